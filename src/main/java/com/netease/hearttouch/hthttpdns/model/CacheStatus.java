/*
 * Freshness states of a cache entry; DNSEntity.getStatus yields all but NOCACHE.
 */
package com.netease.hearttouch.hthttpdns.model;

public enum CacheStatus {
    CACHED, EXPIRING, EXPIRED, NOCACHE
}
