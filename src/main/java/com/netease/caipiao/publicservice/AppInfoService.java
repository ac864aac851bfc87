package com.netease.caipiao.publicservice;

/**
 * Public service that plugins look up to learn about the host app.
 */
public interface AppInfoService {
}
