package com.commonplatform.plugin;

import com.commonplatform.iplugin.IPlugin;

/**
 * Told about each plug-in while the plug-in manager loads them.
 */
public interface PluginLoaderListener {

    /**
     * @param plugin the plug-in being loaded
     */
    void loadingPlugin(IPlugin plugin);
}
