/* Stand-in for the plugin framework's host properties: what the host hands the framework at start. */
package org.spark.apkplug.framework;

public interface PropertyInstance {
    String getProperty(String key);

    void setProperty(String key, String value);

    boolean Debug();

    String[] AutoStart();

    String[] AutoInstall();
}
