package com.netease.caipiao.publicservice;

/**
 * Public service through which plugins report user events to the host app.
 */
public interface EventWatcherService {
    void addEvent(String name, String tag);
}
