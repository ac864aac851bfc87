package com.netease.hearttouch.hthttpdns.utils;

import java.util.regex.Pattern;

/**
 * RFC 1123 host names: dot separated labels of letters, digits and inner hyphens, at least two
 * labels, an alphabetic top level label. IP literals fail on the last rule.
 */
public class DomainValidator {

    private static final DomainValidator INSTANCE = new DomainValidator();
    private static final Pattern HOST = Pattern.compile(
            "(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,63}");

    public static DomainValidator getInstance() {
        return INSTANCE;
    }

    public boolean isValid(String host) {
        return host != null && HOST.matcher(host).matches();
    }
}
