package com.welvitix.procedure;

import com.commonplatform.plugin.PluginManager;
import com.welvitix.WELVITIXPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * A throw-away install folder in the layout of the real one (Plugins/&lt;engine&gt;/plugin.xml,
 * Procedure Library/Procedures.zip with index.xml and Procedures/&lt;id&gt;/), made the install
 * and user folders of the program and its plug-ins loaded. Each engine is a small shell
 * stand-in started the way the real engine program is started: it echoes its settings, writes
 * &lt;input&gt;.out and appends "# optimized" to the sample it was given.
 */
public final class StandInInstall {

    /** the temporary root (install/ and user/ under it) */
    public final File root;
    /** the install folder */
    public final File install;
    private final String m_oldCachePath;
    private final String m_oldUserPath;

    /**
     * @param engines engine names, one plug-in each
     * @param procedures pairs of procedure id and engine name (one step each), listed in the
     *        index under category "Optimized Geometry", property "Energy"
     */
    public StandInInstall(String[] engines, String... procedures) throws Exception {
        root = Files.createTempDirectory("standin").toFile();
        install = new File(root, "install");
        for (String engine : engines) {
            File plugin = new File(install, "Plugins/" + engine);
            write(new File(plugin, "plugin.xml"), "<plugin name=\"" + engine + "\" maxProcesses=\"4\" description=\"stand-in\">\n"
                    + "  <command>/bin/sh {plugin}/standin.sh {settings} {input} {processes}</command>\n</plugin>\n");
            write(new File(plugin, "standin.sh"), "#!/bin/sh\n"
                    + "echo \"" + engine + " stand-in: settings $1, input $2, $3 process(es)\"\n"
                    + "[ -f \"$1\" ] && cat \"$1\"\n"
                    + "echo \"" + engine + " output\" > \"${2%.*}.out\"\n"
                    + "case \"$2\" in *.csf) echo '# optimized' >> \"$2\";; esac\n"
                    + "echo done\n");
        }
        StringBuilder index = new StringBuilder("<PropertyIndex>\n <category name=\"Optimized Geometry\">\n"
                + "  <property name=\"Energy\">\n");
        File zip = new File(install, "Procedure Library/Procedures.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i + 1 < procedures.length; i += 2) {
                String id = procedures[i];
                String engine = procedures[i + 1];
                index.append("   <procedure id=\"").append(id).append("\" name=\"").append(id)
                        .append("\" licensedProducts=\"").append(engine).append("\"/>\n");
                put(out, "Procedures/" + id + "/" + id + ".xml", "<procedure id=\"" + id + "\">\n"
                        + "  <step engine=\"" + engine + "\" processes=\"1\">\n"
                        + "    <file type=\"SETTINGS\">" + engine + ".set</file>\n  </step>\n</procedure>\n");
                put(out, "Procedures/" + id + "/" + engine + ".set", "method = " + id + "\n");
            }
            index.append("  </property>\n </category>\n</PropertyIndex>\n");
            put(out, "index.xml", index.toString());
        }
        m_oldCachePath = WELVITIXPreferences.getCAChePath();
        m_oldUserPath = WELVITIXPreferences.getCACheUserPath();
        WELVITIXPreferences.setCACheUserPath(new File(root, "user").getAbsolutePath());
        WELVITIXPreferences.setCAChePath(install.getAbsolutePath());
        PluginManager pm = new PluginManager(true);
        if (!pm.loadLocalPlugins(null, install, null).isEmpty()) {
            throw new IllegalStateException("stand-in plug-ins did not load");
        }
        ProcedureDispatcher.setPluginManager(pm);
        // as the program does in demo mode: every loaded engine is listed
        SelectServer.setAvailableLocalEngines(pm.getEnginesInfo(true, true));
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** Writes a text file, making its folder. */
    public static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileUtils.writeStringToFile(f, text, StandardCharsets.UTF_8);
    }

    /** Waits (at most 30 s) until the experiment is done. */
    public static void waitDone(CACheProcedure proc) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!proc.getState().isDone() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    /**
     * Puts the old install and user folders back and deletes the temporary one (a finished run's
     * threads may still be writing into it: what they leave is left to the temporary folder).
     */
    public void close() throws Exception {
        if (m_oldCachePath != null) {
            WELVITIXPreferences.setCAChePath(m_oldCachePath);
        }
        if (m_oldUserPath != null) {
            WELVITIXPreferences.setCACheUserPath(m_oldUserPath);
        }
        FileUtils.deleteQuietly(root);
    }
}
