package com.netease.hearttouch.hthttpdns.http;

/** A non-2xx answer from the HTTPDNS server. */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }
}
