package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.commonplatform.dataio.InstalledFormats;
import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.plugin.ProcedureState;
import com.welvitix.CACheFileType;
import com.welvitix.Util;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.StandInInstall;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.api.WorkspaceAPI;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Issue 134: a docking run of Dock into Active Site brings back the map of poses as
 * DockProcedure.postProcess rewrote it (restyled), not the engine's raw map.
 */
public class DockResultMapTest {

    private StandInInstall m_install;

    @Before
    public void setUp() throws Exception {
        StartedWorkspace.get();
        m_install = new StandInInstall(new String[] {"DockStandIn"});
        // the map window's Analyze menu lists the installed Tabulator procedures
        try (java.util.zip.ZipFile installed = new java.util.zip.ZipFile("install/Procedure Library/Procedures.zip")) {
            FileUtils.copyInputStreamToFile(installed.getInputStream(installed.getEntry("index_tab.xml")),
                    new File(m_install.install, "Procedure Library/index_tab.xml"));
        }
    }

    @After
    public void tearDown() throws Exception {
        m_install.close();
    }

    @Test(timeout = 120000)
    public void dockingMapComesBackAsPostProcessShapedIt() throws Exception {
        File project = new File(m_install.root, "project");
        StandInInstall.write(new File(project, "site.xyz"), "4\nsite\nN 0 0 0\nH 1.0 0 0\nH -0.33 0.94 0\nH -0.33 -0.47 0.82\n");
        WorkspaceAPI.importSamples(new String[] {new File(project, "site.xyz").getPath()}, project.getPath(), true, true);
        File csFile = new File(project, "site.csf");
        // the engine writes a map of two poses
        File poses = new File(m_install.root, "poses.map");
        InstalledFormats.getMoleculeWriter(CACheFileType.MAP).write(MoleculeIO.createChemicalSample(csFile.getPath()), poses.getPath());
        String raw = FileUtils.readFileToString(poses, StandardCharsets.UTF_8);
        raw += raw.substring(raw.lastIndexOf("frame\t"));
        FileUtils.writeStringToFile(poses, raw, StandardCharsets.UTF_8);
        StandInInstall.write(new File(m_install.install, "Plugins/DockStandIn/standin.sh"),
                "#!/bin/sh\ncp '" + poses.getAbsolutePath() + "' dock.map\necho docked\n");

        // as W3DAnalyzeDockIntoActiveSiteAction prepares and runs it
        File tmpFolder = Util.createUniqueFile(csFile, "tmp");
        StandInInstall.write(new File(tmpFolder, "FastDock.xml"), "<procedure id=\"FastDock\">\n"
                + "  <step engine=\"DockStandIn\" processes=\"1\">\n    <file type=\"SETTINGS\">FastDock.set</file>\n  </step>\n</procedure>\n");
        StandInInstall.write(new File(tmpFolder, "FastDock.set"), "task = dock\n");
        FileUtils.copyFileToDirectory(csFile, tmpFolder);
        CACheProcedure proc = new DockProcedure(tmpFolder, csFile, true);
        ProcedureTableModel.getInstance().registerProcedure(proc);
        ProcedureDispatcher.getInstance().runProcedure(proc, true);
        StandInInstall.waitDone(proc);

        assertEquals(proc.getMessage(), ProcedureState.FINISHED, proc.getState());
        File map = new File(new File(project, "site.map"), "dock.map.map");
        assertEquals(map, proc.getAutoOpenItems().get(0));
        assertNotEquals("the map opened is the restyled one", raw, FileUtils.readFileToString(map, StandardCharsets.UTF_8));
        ProcedureTableModel.getInstance().removeProcedure(proc, true);
    }
}
