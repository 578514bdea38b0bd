package com.commonplatform.iplugin;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * A computational engine plug-in. The engine starts its outside program for one procedure step
 * in the experiment's work folder; the procedure manager reads its output and waits for it.
 */
public interface IComputeEngine extends IPlugin {

    /**
     * Roles of the files a procedure step reads or writes.
     */
    enum TransferrableFiles {
        /** engine settings file (*.set) */
        SETTINGS("set"),
        /** chemical sample (*.csf) */
        CSF("csf"),
        /** map file of a trajectory or scan (*.map) */
        MAPFILE("map"),
        /** map of an external MD run used as input */
        EXTERNAL_MD_MAP("map"),
        /** MD analysis results */
        MD_ANALYSIS("sim"),
        /** trained potential (*.pb) */
        PB_POTENTAL("pb"),
        /** parameter file (*.prm) */
        PARAMETERS("prm"),
        /** any other output (logs, listings) */
        OUTPUT("out");

        private final String m_suffix;

        TransferrableFiles(String suffix) {
            m_suffix = suffix;
        }

        /** @return the usual file suffix of this role, without the dot */
        public String getSuffix() {
            return m_suffix;
        }

        /**
         * @param name a role name, case-insensitive
         * @return the role, or null for an unknown name
         */
        public static TransferrableFiles forName(String name) {
            if (name == null) {
                return null;
            }
            for (TransferrableFiles role : values()) {
                if (role.name().equalsIgnoreCase(name.trim())) {
                    return role;
                }
            }
            return null;
        }
    }

    /**
     * How a running calculation is ended.
     */
    enum TerminateMethod {
        /** kill the engine and delete the work files */
        KILL_AND_DISCARD_FILES,
        /** kill the engine and bring back what it wrote so far */
        KILL_AND_RETURN_FILES,
        /** ask the engine to stop (stop file) and bring back its files */
        STOP_AND_RETURN_FILES
    }

    /**
     * Channels of engine output; a line on a channel starts with the channel's prefix.
     */
    enum MessageChannel {
        /** the main output, no prefix */
        STANDARD(""),
        /** detailed messages */
        DETAILS("[d]"),
        /** error messages */
        ERROR("[e]");

        private final String m_prefix;

        MessageChannel(String prefix) {
            m_prefix = prefix;
        }

        /** @return the prefix that starts each line of this channel */
        public String getChannelPrefix() {
            return m_prefix;
        }
    }

    /**
     * Lets the user edit the engine's settings file.
     *
     * @param settingsFile path of the settings file
     * @param parent parent component of the editor
     * @return true when the settings were accepted
     */
    boolean editSettings(String settingsFile, Component parent);

    /**
     * @param checkout true to check out the engine's interface licence now
     * @return true when the engine may run under the current licence
     */
    boolean isLicensed(boolean checkout);

    /**
     * @return the maximum number of processes the engine may use
     */
    int getMaxProcesses();

    /**
     * @return a short description of the engine
     */
    String getDescription();

    /**
     * Builds the command line that runs one step in the work folder.
     *
     * @param workDir the experiment's work folder
     * @param settingsFile the step's settings file name, may be null
     * @param inputFile the main input file name
     * @param processes the number of processes requested
     * @return the command and its arguments
     * @throws IOException when the engine's program cannot be found
     */
    List<String> getCommand(File workDir, String settingsFile, String inputFile, int processes) throws IOException;
}
