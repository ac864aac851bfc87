/* Stand-in for the plugin framework's running instance: wraps an Apache Felix framework. */
package org.spark.apkplug.framework;

import org.apache.felix.framework.Felix;
import org.apache.felix.framework.Logger;
import org.osgi.framework.BundleContext;

public class FrameworkInstance {
    private final Felix felix;
    private final Logger logger;

    FrameworkInstance(Felix felix, Logger logger) {
        this.felix = felix;
        this.logger = logger;
    }

    public void setLogEnabled(boolean enabled) {
        logger.setLogLevel(enabled ? Logger.LOG_INFO : 0);
    }

    public BundleContext getSystemBundleContext() {
        return felix.getBundleContext();
    }
}
