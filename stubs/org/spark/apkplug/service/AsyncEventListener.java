/* Stand-in for the plugin framework's progress callback while plugins load. */
package org.spark.apkplug.service;

public interface AsyncEventListener {
    void onFinish(int loaded);

    void onProgress(int loaded, int all);
}
