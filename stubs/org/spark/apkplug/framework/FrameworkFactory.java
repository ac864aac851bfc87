/*
 * Stand-in for the plugin framework's entry point: starts one Apache Felix framework whose system
 * bundle context is the service registry, and registers there a BundleManagerService that installs
 * and starts the plugin bundles (*.apk, *.jar) found in the assets folder "plugins".
 */
package org.spark.apkplug.framework;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.apache.felix.framework.Logger;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.spark.apkplug.service.AsyncEventListener;
import org.spark.apkplug.service.BundleManagerService;

public class FrameworkFactory {
    private static final String TAG = "FrameworkFactory";
    private static final String PLUGINS = "plugins";
    private static final FrameworkFactory instance = new FrameworkFactory();
    private FrameworkInstance framework;

    public static FrameworkFactory getInstance() {
        return instance;
    }

    public synchronized void start(Context context, PropertyInstance property) {
        if (framework != null) {
            return;
        }
        Logger logger = new Logger();
        Map<String, Object> config = new HashMap<String, Object>();
        config.put(Constants.FRAMEWORK_STORAGE, new File(context.getCacheDir(), "felix").getAbsolutePath());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        config.put("felix.log.logger", logger);
        String hostVersionCode = property.getProperty("hostVersionCode");
        if (hostVersionCode != null) {
            config.put("hostVersionCode", hostVersionCode);
        }
        Felix felix = new Felix(config);
        try {
            felix.start();
        } catch (BundleException e) {
            throw new IllegalStateException("plugin framework did not start", e);
        }
        BundleContext systemContext = felix.getBundleContext();
        systemContext.registerService(BundleManagerService.class.getName(),
                new PluginLoader(systemContext), null);
        framework = new FrameworkInstance(felix, logger);
    }

    public synchronized FrameworkInstance getFramework() {
        return framework;
    }

    private static class PluginLoader implements BundleManagerService {
        private final BundleContext bundleContext;

        PluginLoader(BundleContext bundleContext) {
            this.bundleContext = bundleContext;
        }

        public void init(Context context, AsyncEventListener listener) {
            String[] names;
            try {
                names = context.getAssets().list(PLUGINS);
            } catch (IOException e) {
                names = new String[0];
            }
            int all = 0;
            for (String name : names) {
                if (name.endsWith(".apk") || name.endsWith(".jar")) {
                    all++;
                }
            }
            int loaded = 0;
            for (String name : names) {
                if (!name.endsWith(".apk") && !name.endsWith(".jar")) {
                    continue;
                }
                String path = PLUGINS + "/" + name;
                try {
                    InputStream in = context.getAssets().open(path);
                    Bundle bundle = bundleContext.installBundle("assets:" + path, in);
                    bundle.start();
                    loaded++;
                } catch (Exception e) {
                    Log.w(TAG, "plugin " + path + " not loaded", e);
                }
                listener.onProgress(loaded, all);
            }
            listener.onFinish(loaded);
        }
    }
}
