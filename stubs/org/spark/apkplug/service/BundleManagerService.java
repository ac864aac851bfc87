/* Stand-in for the plugin framework's service that loads the plugins shipped with the app. */
package org.spark.apkplug.service;

import android.content.Context;

public interface BundleManagerService {
    void init(Context context, AsyncEventListener listener);
}
