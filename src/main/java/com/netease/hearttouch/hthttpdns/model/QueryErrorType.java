/*
 * Failure kinds that RequestFailedListener receives along with the hosts.
 */
package com.netease.hearttouch.hthttpdns.model;

public enum QueryErrorType {
    NDQueryIPErrorNetwork, NDQueryIPErrorServerError, NDQueryIPErrorUnknown
}
