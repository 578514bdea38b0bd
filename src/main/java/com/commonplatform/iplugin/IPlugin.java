package com.commonplatform.iplugin;

/**
 * A plug-in loaded by the plug-in manager from the install folder.
 */
public interface IPlugin {

    /**
     * @return the name of the plug-in, as shown while plug-ins load
     */
    String getName();

    /**
     * @return the folder the plug-in was loaded from
     */
    java.io.File getPluginDirectory();
}
