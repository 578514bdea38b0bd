package com.welvitix.procedure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.commonplatform.plugin.PluginManager;
import com.commonplatform.plugin.Procedures;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.install.KnownEngines;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The procedure library: the index of the install folder with the plug-ins' procedures, stripped
 * to the procedures whose engines are at hand unless raw, narrowed by a filter.
 */
public class ProcedureLibraryTest {

    private File m_root;
    private String m_oldCachePath;
    private String m_oldUserPath;

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileUtils.writeStringToFile(f, text, StandardCharsets.UTF_8);
    }

    @Before
    public void setUp() throws Exception {
        m_root = Files.createTempDirectory("p13lib").toFile();
        File install = new File(m_root, "install");
        String index = "<PropertyIndex>\n"
                + " <category name=\"chemical sample\">\n"
                + "  <property name=\"optimized geometry\">\n"
                + "   <procedure id=\"TEST_OK\" name=\"standard procedure\" licensedProducts=\"StandIn\"/>\n"
                + "   <procedure id=\"TEST_ABSENT\" name=\"absent engine\" licensedProducts=\"Absent\"/>\n"
                + "  </property>\n"
                + "  <property name=\"molecular dynamics\">\n"
                + "   <procedure id=\"TEST_MD\" name=\"md\" licensedProducts=\"" + KnownEngines.MD_ME.getName() + "\"/>\n"
                + "  </property>\n"
                + " </category>\n"
                + "</PropertyIndex>\n";
        File zip = new File(install, "Procedure Library/Procedures.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.xml"));
            out.write(index.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        File plugin = new File(install, "Plugins/StandIn");
        write(new File(plugin, "plugin.xml"), "<plugin name=\"StandIn\" maxProcesses=\"3\">\n"
                + " <command>/bin/sh run.sh</command>\n"
                + " <procedures subsystem=\"0\" index=\"procedures.xml\"/>\n</plugin>\n");
        write(new File(plugin, "procedures.xml"), "<PropertyIndex><category name=\"chemical sample\">"
                + "<property name=\"optimized geometry\"><procedure id=\"PLUGIN_PROC\" name=\"plug-in procedure\" "
                + "licensedProducts=\"StandIn\"/></property></category></PropertyIndex>");
        write(new File(plugin, "Procedures/PLUGIN_PROC/PLUGIN_PROC.xml"),
                "<procedure id=\"PLUGIN_PROC\"><step engine=\"StandIn\"><file type=\"SETTINGS\">p.set</file></step></procedure>");
        write(new File(plugin, "Procedures/PLUGIN_PROC/p.set"), "a = 1\n");

        m_oldCachePath = WELVITIXPreferences.getCAChePath();
        m_oldUserPath = WELVITIXPreferences.getCACheUserPath();
        WELVITIXPreferences.setCACheUserPath(new File(m_root, "user").getAbsolutePath());
        WELVITIXPreferences.setCAChePath(install.getAbsolutePath());
        PluginManager pm = new PluginManager(true);
        assertTrue(pm.loadLocalPlugins(null, install, null).isEmpty());
        SelectServer.setAvailableLocalEngines(pm.getEnginesInfo(false));
    }

    @After
    public void tearDown() throws Exception {
        WELVITIXPreferences.setCAChePath(m_oldCachePath);
        WELVITIXPreferences.setCACheUserPath(m_oldUserPath);
        FileUtils.deleteQuietly(m_root);
    }

    @Test
    public void copyKeepsOnlyProceduresWhoseEnginesAreAtHand() throws Exception {
        ProcedureLibrary library = ProcedureLibrary.getCopy(0);
        assertNotNull(library.getIndexElement("TEST_OK"));
        assertNull(library.getIndexElement("TEST_ABSENT"));
        assertNull("no MD-ME plug-in is loaded", library.getIndexElement("TEST_MD"));
        // the lists start on the first category and pick the standard procedure
        assertEquals("chemical sample", library.getCategoryList().getSelectedValue().getName());
        assertEquals("TEST_OK", library.getSelectedProcedureInfo().getId());
        assertTrue(library.setCurrentProcedure("chemical sample", "optimized geometry", "plug-in procedure"));
        IndexElement plugin = library.getSelectedProcedureInfo();
        assertEquals("PLUGIN_PROC", plugin.getId());
        assertEquals("optimized geometry", plugin.getPropertyName());
        // a plug-in procedure is fetched from its plug-in folder
        File work = Procedures.retrieveProcedure(plugin.getId(), plugin.getBasePath(), new File("."), null);
        assertTrue(new File(work, "p.set").isFile());
        Procedures.deleteDirectory(work);
    }

    @Test
    public void rawCopyKeepsEverythingAndFilterNarrows() throws Exception {
        ProcedureLibrary raw = ProcedureLibrary.getRawCopy(0);
        assertNotNull(raw.getIndexElement("TEST_ABSENT"));
        assertArrayEquals(new String[] {"Absent"}, raw.getEngineNames("TEST_ABSENT"));
        ProcedureLibrary md = ProcedureLibrary.getCopy(0, true,
                new ProcedureFilter(null, null, new KnownEngines[] {KnownEngines.MD_ME}));
        assertNotNull(md.getIndexElement("TEST_MD"));
        assertNull(md.getIndexElement("TEST_OK"));
        assertEquals(1, md.getPropertyList().getModel().getSize());
    }
}
