package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.commonplatform.dataio.InstalledFormats;
import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.plugin.ProcedureState;
import com.welvitix.CACheFileType;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.StandInInstall;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.api.WorkspaceAPI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A docking run of Dock into Active Site brings back the map of poses as
 * DockProcedure.postProcess rewrote it (restyled), not the engine's raw map. Its
 * FastDock procedure, run on the engine stand-in, docks the sample's ligand group into its site.
 */
public class DockResultMapTest {

    private StandInInstall m_install;

    @Before
    public void setUp() throws Exception {
        StartedWorkspace.get();
        m_install = new StandInInstall(new String[] {"DockStandIn", "FastDockStandIn"});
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

        File tmpFolder = Util.createUniqueFile(csFile, "tmp");
        StandInInstall.write(new File(tmpFolder, "FastDock.xml"), "<procedure id=\"FastDock\">\n"
                + "  <step engine=\"DockStandIn\" processes=\"1\">\n    <file type=\"SETTINGS\">FastDock.set</file>\n  </step>\n</procedure>\n");
        StandInInstall.write(new File(tmpFolder, "FastDock.set"), "task = dock\n");
        CACheProcedure proc = dock(tmpFolder, csFile);
        File map = new File(new File(project, "site.map"), "dock.map.map");
        assertEquals(map, proc.getAutoOpenItems().get(0));
        assertNotEquals("the map opened is the restyled one", raw, FileUtils.readFileToString(map, StandardCharsets.UTF_8));
        ProcedureTableModel.getInstance().removeProcedure(proc, true);
    }

    /** Runs the procedure of the work folder on the sample as W3DAnalyzeDockIntoActiveSiteAction prepares and runs it. */
    private static CACheProcedure dock(File tmpFolder, File csFile) throws Exception {
        FileUtils.copyFileToDirectory(csFile, tmpFolder);
        CACheProcedure proc = new DockProcedure(tmpFolder, csFile, true);
        ProcedureTableModel.getInstance().registerProcedure(proc);
        ProcedureDispatcher.getInstance().runProcedure(proc, true);
        StandInInstall.waitDone(proc);
        assertEquals(proc.getMessage(), ProcedureState.FINISHED, proc.getState());
        return proc;
    }

    @Test(timeout = 120000)
    public void ligandGroupIsDockedOntoTheSiteGrid() throws Exception {
        // a site of six oxygens 3 A around the origin and, in the same sample, a ligand O-H away from it
        ChemicalSample cs = new ChemicalSample();
        Atoms atoms = cs.getAtomsTable();
        PartRefList site = new PartRefList();
        for (double[] p : new double[][] {{3, 0, 0}, {-3, 0, 0}, {0, 3, 0}, {0, -3, 0}, {0, 0, 3}, {0, 0, -3}}) {
            site.add(atoms.addAtom(8, p, null, 0, null));
        }
        cs.getGroups().groupAtoms("ActiveSite", GroupType.AS, site);
        PartRefList ligand = new PartRefList();
        ligand.add(atoms.addAtom(8, new double[] {10, 10, 10}, null, 0, null));
        ligand.add(atoms.addAtom(1, new double[] {10.96, 10, 10}, null, 0, null));
        cs.connectAtoms(ligand.get(0), ligand.get(1), BondType.Single);
        cs.getGroups().groupAtoms("Ligand", GroupType.LIG, ligand);
        File csFile = new File(m_install.root, "project/complex.csf");
        FileUtils.moveFile(ModelBuilder.saveSample(cs, null, "complex"), csFile);
        // the installed procedure of Dock into Active Site, its step on the stand-in's plug-in
        File tmpFolder = Util.createUniqueFile(csFile, "tmp");
        try (ZipFile installed = new ZipFile("install/Procedure Library/Procedures.zip")) {
            for (String name : new String[] {"FastDock_Dock1_FL_FT.xml", "FastDock.set"}) {
                StandInInstall.write(new File(tmpFolder, name), new String(installed.getInputStream(installed.getEntry(
                        "Procedures/FastDock_Dock1_FL_FT/" + name)).readAllBytes(), StandardCharsets.UTF_8).replace("\"FastDock\"", "\"FastDockStandIn\""));
            }
        }
        StandInInstall.write(new File(m_install.install, "Plugins/FastDockStandIn/standin.sh"), "#!/bin/sh\nexec sh '"
                + new File("stubs/engines/engine-standin.sh").getAbsolutePath() + "' FastDock \"$1\" \"$2\" \"$3\"\n");
        dock(tmpFolder, csFile);

        ChemicalSample docked = MoleculeIO.createChemicalSample(csFile.getPath());
        Atoms a = docked.getAtomsTable();
        assertArrayEquals("the site stays", new double[] {3, 0, 0}, a.getAtomXYZ(0), 1e-6);
        double[] o = a.getAtomXYZ(6);
        assertEquals("the ligand keeps its shape", o[0] + 0.96, a.getAtomXYZ(7)[0], 1e-6);
        for (int i = 0; i < 3; i++) {
            double c = (o[i] + a.getAtomXYZ(7)[i]) / 2;
            assertTrue("its centre is on the 0.5 A grid within 3 A of the site's centre: " + c,
                    Math.abs(c) <= 3 && Math.abs(c * 2 - Math.round(c * 2)) < 1e-6);
        }
        SamplePart history = docked.getSamplePart(DataDictionary.CALCULATIONID);
        assertTrue("its dock_score", history.getProperty("dock_score") instanceof DoubleProperty);
    }
}
