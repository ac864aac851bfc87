/*
 * Callback told which hosts a query failed for, the failure kind and its exception.
 */
package com.netease.hearttouch.hthttpdns.utils;

import com.netease.hearttouch.hthttpdns.model.QueryErrorType;

import java.util.Set;

public interface RequestFailedListener {

    void onRequestFailed(Set<String> hosts, QueryErrorType type, Exception e);
}
