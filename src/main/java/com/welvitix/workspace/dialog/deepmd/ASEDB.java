/*
 * Runs helper Python scripts against an ASE database file, and either echoes their output or
 * parses it into a status per row; it also promotes a results database to the main one. Each
 * script call builds a command from the configured Python interpreter, the script in the plugin
 * directory and a database file name, and starts it in workdir through CommandUtilWorker. The
 * calling thread then blocks on a zero-permit Semaphore until the listener's done() releases it,
 * so queryAll has filled its map before the wait returns.
 */
package com.welvitix.workspace.dialog.deepmd;

import com.welvitix.WELVITIXPreferences;
import com.welvitix.util.CommandUtilWorker;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The class includes 1) constants related to the ASE db, 2) utility methods for retrieving info
 * from the db, 3) scripts for python commands, etc.
 */
public class ASEDB
{
    private static final Logger log = LogManager.getLogger(ASEDB.class);

    /**
     * When introducing new statuses don't forget to update the the python scripts that provide
     * these statuses
     */
    public static enum Status
    {
        /**
         * queryAll assigns this when the row has no DFT calculator and remain is False.
         */
        DISCARDED,
        /**
         * Assigned when the row has no DFT calculator but remain is True.
         */
        SELECTED_FOR_CALCULATION,
        /**
         * Assigned whenever the row has a DFT calculator, whatever remain says.
         */
        CALCULATED
    }

    public static final String QUERY_ALL_SCRIPT_NAME = "asedb_query_all.py";
    public static final String ASEDB_FILE_NAME = "deepmd_structures.db";
    public static final String TMP_ASE_DB = "results.db";
    /**
     * Compile-time switch for both debugPrint overloads; while it is true, every call runs the
     * query script and prints its output.
     */
    private static final boolean DEBUG_MODE = true;

    /**
     * Prints the main database file, deepmd_structures.db.
     */
    public static void debugPrint(File pluginDirectory, File workdir) {
        if ( !DEBUG_MODE ) {
            return;
        }
        debugPrint(pluginDirectory, workdir, ASEDB_FILE_NAME);
    }

    public static void debugPrint(File pluginDirectory, File workdir, String dbFileName) {
        if ( !DEBUG_MODE ) {
            return;
        }
        // Starts with no permits, so acquire below waits until done() releases one, whatever state
        // or exit value the script ends with.
        Semaphore pythonScriptSemaphore = new Semaphore(0);
        String scriptPath = new File(pluginDirectory, QUERY_ALL_SCRIPT_NAME).getAbsolutePath();
        String py = WELVITIXPreferences.getDeePMDPythonPath();
        CommandUtilWorker.OutputListener listener = new CommandUtilWorker.OutputListener() {
            @Override
            public void output(String line, boolean error) {
                if ( !error ) {
                    System.out.println(line);
                } else {
                    System.out.println(String.format("[error] %s", line));
                }
            }

            @Override
            public String collectAnswer(String line) {
                return null;
            }

            @Override
            public void done(CommandUtilWorker.State state, Integer exitValue) {
                pythonScriptSemaphore.release();
            }
        };
        CommandUtilWorker storeDataWorker = new CommandUtilWorker(workdir, listener,
                new String[] { py, "-u", scriptPath, dbFileName });
        storeDataWorker.start();
        try {
            pythonScriptSemaphore.acquire();
        } catch (InterruptedException ie) {
            // An interrupt ends only the wait, and the interrupt flag is restored for the caller.
            log.error("Failed waiting until the script finishes.", ie);
            Thread.currentThread().interrupt();
        }
    }

    public static Map<Integer, Status> queryAll(File pluginDirectory, File workdir, String dbFileName) {
        Map<Integer, Status> statusMap = new HashMap<>();
        // Matches lines such as "row ID: 3 energy: -1.5", then a tab, then
        // "dft_calculator_present: False remain: True", giving the groups 3, False and True. The
        // energy text must be followed by a tab, and find() lets the match start anywhere in the
        // line.
        Pattern linePattern = Pattern.compile(
                "row ID:\\s*(\\d+)\\s+energy:[^\\t]*\\tdft_calculator_present:\\s*(True|False)\\s+remain:\\s*(True|False)", Pattern.CASE_INSENSITIVE);
        Semaphore pythonScriptSemaphore = new Semaphore(0);
        String scriptPath = new File(pluginDirectory, QUERY_ALL_SCRIPT_NAME).getAbsolutePath();
        String py = WELVITIXPreferences.getDeePMDPythonPath();
        CommandUtilWorker.OutputListener listener = new CommandUtilWorker.OutputListener() {
            @Override
            public void output(String line, boolean error) {
                // Standard-error lines and lines that do not match are ignored, so unrelated
                // script output never reaches the map.
                if ( error ) {
                    return;
                }
                Matcher m = linePattern.matcher(line);
                if ( !m.find() ) {
                    return;
                }
                try {
                    int id = Integer.parseInt(m.group(1));
                    boolean hasCalc = Boolean.parseBoolean(m.group(2));
                    boolean remain = Boolean.parseBoolean(m.group(3));

                    // Traced: False then True gives SELECTED_FOR_CALCULATION, True then anything
                    // gives CALCULATED, and False then False gives DISCARDED. parseBoolean ignores
                    // case, in line with the case-insensitive pattern.
                    Status status = hasCalc       ? Status.CALCULATED :
                            remain ? Status.SELECTED_FOR_CALCULATION : Status.DISCARDED;

                    // A repeated row ID overwrites the earlier status.
                    statusMap.put(id, status);
                } catch (RuntimeException ex) {
                    log.warn("Cannot parse '{}' \u0096\u00a0skipping", line, ex);
                }

            }

            @Override
            public String collectAnswer(String line) {
                return null;
            }

            @Override
            public void done(CommandUtilWorker.State state, Integer exitValue) {
                pythonScriptSemaphore.release();
            }
        };
        CommandUtilWorker storeDataWorker = new CommandUtilWorker(workdir, listener,
                new String[] { py, "-u", scriptPath, dbFileName });
        storeDataWorker.start();
        try {
            pythonScriptSemaphore.acquire();
        } catch (InterruptedException ie) {
            log.error("Failed waiting until the script finishes.", ie);
            Thread.currentThread().interrupt();
            // On interrupt a fresh empty map is returned instead of the partly filled one.
            return new HashMap<>();
        }
        return statusMap;
    }

    /**
     * Overwrites deepmd_structures.db in workdir with results.db from the same directory; a
     * missing source or a failed copy surfaces as an IOException from FileUtils.copyFile.
     */
    public static void acceptSelection(File workdir) throws IOException {
        File tmpDB = new File(workdir, TMP_ASE_DB);
        File realDB = new File(workdir, ASEDB_FILE_NAME);
        FileUtils.copyFile(tmpDB, realDB);

    }
}
