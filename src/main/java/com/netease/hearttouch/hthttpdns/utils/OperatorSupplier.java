package com.netease.hearttouch.hthttpdns.utils;

/** Supplied by the app: the device's operator, sent with each query as "operator". */
public interface OperatorSupplier {

    String getOperator();
}
