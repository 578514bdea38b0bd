package com.welvitix.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.ProcedureState;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.Util;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.procedure.StandInInstall;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.api.WorkspaceAPI;
import com.welvitix.workspace.dialog.CACheGUIProcedure;
import com.welvitix.workspace.dialog.ProcedureBrowser;
import com.welvitix.workspace.workbook.WorkbookView;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractListModel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An experiment on a sample, built as the Run dialog builds it (a CACheGUIProcedure of
 * the library procedure), registered with the Procedure Explorer's model, watched by a status
 * view and run locally by the dispatcher with a stand-in engine: it finishes, the view shows the
 * engine's output and the optimised sample replaces the sample. A step on an engine whose
 * interface licence is not granted (MO-G in demo mode) fails with that reason. The estimate's values
 * applied in the dialog its status window opens at the end are kept in the sample.
 */
public class RunProcedureOnSampleTest {

    private StandInInstall m_install;

    @Before
    public void setUp() throws Exception {
        StartedWorkspace.get();
        m_install = new StandInInstall(new String[] {"StandIn", "MO-G"}, "OG_MO-G-PM6", "StandIn", "OG_MO-G-AM1", "MO-G",
                "MDME_Estimate", "StandIn");
        // the sample window's Analyze > Tabulator menu lists the installed Tabulator procedures
        try (java.util.zip.ZipFile installed = new java.util.zip.ZipFile("install/Procedure Library/Procedures.zip")) {
            FileUtils.copyInputStreamToFile(installed.getInputStream(installed.getEntry("index_tab.xml")),
                    new File(m_install.install, "Procedure Library/index_tab.xml"));
        }
    }

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(SpreadsheetImportOpenTest::closeDocuments);
        m_install.close();
    }

    /** The status view the window shows, with the text it displays. */
    private static class WatchedView extends ProcedureStatusView {
        WatchedView(Document doc) {
            super(doc);
        }

        String shown() {
            return text(m_Form);
        }
    }

    private static String text(Component c) {
        StringBuilder sb = new StringBuilder();
        if (c instanceof JTextArea) {
            sb.append(((JTextArea) c).getText());
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                sb.append(text(child));
            }
        }
        return sb.toString();
    }

    @Test
    public void experimentRunsAndItsStatusViewShowsTheOutput() throws Exception {
        File project = new File(m_install.root, "project");
        StandInInstall.write(new File(project, "water.xyz"), "3\nwater\nO 0.0 0.0 0.0\nH 0.96 0.0 0.0\nH -0.24 0.93 0.0\n");
        assertTrue(WorkspaceAPI.importSamples(new String[] {new File(project, "water.xyz").getPath()}, project.getPath(), true, true));
        File sample = new File(project, "water.csf");

        ProcedureParams params = new ProcedureParams(new String[] {sample.getAbsolutePath()},
                ProcedureLibrary.getCopy(0).getIndexElement("OG_MO-G-PM6"), "localhost");
        final CACheProcedure proc = new CACheGUIProcedure(params, IComputeEngine.TransferrableFiles.CSF);
        final WatchedView[] view = new WatchedView[1];
        SwingUtilities.invokeAndWait(() -> {
            Document doc = new Document();
            doc.setFilePath(sample);
            view[0] = new WatchedView(doc);
            new ProcedureStatusWindow(view[0], null);
            view[0].setSelectedProcedure(params.getSelectedProcedure());
            view[0].setProcedure(proc);
            view[0].initialize();
            proc.addProcedureListener(view[0]);
        });
        ProcedureTableModel.getInstance().registerProcedure(proc);
        ProcedureDispatcher.getInstance().runProcedure(proc, true);
        StandInInstall.waitDone(proc);
        SwingUtilities.invokeAndWait(() -> { });

        assertEquals(proc.getMessage(), ProcedureState.FINISHED, proc.getState());
        String shown = view[0].shown();
        assertTrue(shown, shown.contains("StandIn stand-in: settings"));
        assertTrue(shown, shown.contains("method = OG_MO-G-PM6"));
        assertTrue(FileUtils.readFileToString(sample, StandardCharsets.UTF_8).contains("# optimized"));
        int row = -1;
        for (int i = 0; i < ProcedureTableModel.getInstance().getRowCount(); i++) {
            if (ProcedureTableModel.getInstance().getProcedureAtRow(i) == proc) {
                row = i;
            }
        }
        assertTrue("listed in the Procedure Explorer", row >= 0);
        ProcedureTableModel.getInstance().removeProcedure(proc, true);
        assertTrue(!proc.getWorkDir().exists());

        CACheProcedure gated = new CACheGUIProcedure(new ProcedureParams(new String[] {sample.getAbsolutePath()},
                ProcedureLibrary.getRawCopy(0).getIndexElement("OG_MO-G-AM1"), "localhost"), IComputeEngine.TransferrableFiles.CSF);
        ProcedureDispatcher.getInstance().runProcedure(gated, true);
        StandInInstall.waitDone(gated);
        assertEquals(ProcedureState.FAILED, gated.getState());
        assertTrue(gated.getMessage(), gated.getMessage().contains("MO-G is not licensed"));
    }

    /**
     * The procedure browser lists the procedures of the property in the category asked for (two
     * user categories share the property), and closing it with the window button is a cancel.
     */
    @Test
    public void procedureBrowserTakesTheCategoryAndCountsCloseAsCancel() throws Exception {
        for (String cat : new String[] {"First", "Second"}) {
            StandInInstall.write(new File(Util.PROC_PATH, cat + ".xml"), "<PropertyIndex><category name=\"" + cat
                    + "\"><property name=\"Energy\"><procedure id=\"" + cat + "\"/></property></category></PropertyIndex>");
        }
        SwingUtilities.invokeAndWait(() -> {
            ProcedureBrowser browser = ProcedureBrowser.getInstance();
            AbstractListModel procs = browser.getProcedureListForProperty("Second", "Energy");
            assertEquals("Second", ((IndexElement) procs.getElementAt(0)).getId());
            browser.dispatchEvent(new WindowEvent(browser, WindowEvent.WINDOW_CLOSING));
            assertTrue("closed as cancelled", browser.wasCancelled());
        });
    }

    /**
     * The result of a run on an imported sample (not saved) that comes back while its
     * 3D window and its Sample Properties window are open is saved with a window table the
     * program opens again: after closing it, the sample opens with a 3D window.
     */
    @Test(timeout = 180000)
    public void resultBackWithSamplePropertiesOpenOpensAgain() throws Exception {
        Workspace ws = Workspace.getInstance();
        File project = new File(m_install.root, "project");
        StandInInstall.write(new File(project, "hcn.mol"), "hcn\n\n\n  3  2  0  0  0  0  0  0  0  0999 V2000\n"
                + "   -1.0650    0.0000    0.0000 H   0  0\n    0.0000    0.0000    0.0000 C   0  0\n"
                + "    1.1560    0.0000    0.0000 N   0  0\n  1  2  1  0\n  2  3  3  0\nM  END\n");
        assertTrue(WorkspaceAPI.importSamples(new String[] {new File(project, "hcn.mol").getPath()}, project.getPath(), false, false));
        String path = new File(project, "hcn.csf").getAbsolutePath();
        SwingUtilities.invokeAndWait(() -> {
            ws.openChemicalSampleInThread(path);
            ChemicalSampleDocument doc = ws.getOpenChemicalSampleDocument(path);
            assertTrue(ws.getWorkspace3DChildWindow(path) != null);
            try {
                ws.createNewDocumentView(doc, WorkbookView.class);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        ChemicalSample before = ws.getOpenChemicalSampleDocument(path).getChemicalSample();
        CACheProcedure proc = new CACheProcedure(new ProcedureParams(new String[] {path},
                ProcedureLibrary.getCopy(0).getIndexElement("OG_MO-G-PM6"), "localhost"), IComputeEngine.TransferrableFiles.CSF);
        ProcedureTableModel.getInstance().registerProcedure(proc);
        ProcedureDispatcher.getInstance().runProcedure(proc, true);
        StandInInstall.waitDone(proc);
        for (int i = 0; i < 100 && ws.getOpenChemicalSampleDocument(path).getChemicalSample() == before; i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> {
            assertTrue("the result is shown", ws.getOpenChemicalSampleDocument(path).getChemicalSample() != before);
            SpreadsheetImportOpenTest.closeDocuments();
            ws.openChemicalSampleInThread(path);
            assertTrue("a 3D window on the reopened sample", ws.getWorkspace3DChildWindow(path) != null);
        });
    }

    /**
     * Apply in the Estimation Results dialog that the status window of an MD-ME estimate
     * (run as the Run dialog runs it) opens at the end leaves the sample modified, with the time step.
     */
    @Test(timeout = 180000)
    public void appliedEstimateLeavesTheSampleModified() throws Exception {
        Workspace ws = Workspace.getInstance();
        File project = new File(m_install.root, "project");
        StandInInstall.write(new File(project, "water.xyz"), "3\nwater\nO 0.0 0.0 0.0\nH 0.96 0.0 0.0\nH -0.24 0.93 0.0\n");
        assertTrue(WorkspaceAPI.importSamples(new String[] {new File(project, "water.xyz").getPath()}, project.getPath(), true, true));
        String path = new File(project, "water.csf").getAbsolutePath();
        // the estimate MD-ME leaves (the stand-in step here writes none)
        StandInInstall.write(new File(project, "water.io/MD-ME.msg"), "          0.86  ESTIMATED TIME INTERVAL (FS)\n");
        CACheProcedure proc = new CACheGUIProcedure(new ProcedureParams(new String[] {path},
                ProcedureLibrary.getCopy(0).getIndexElement("MDME_Estimate"), "localhost"), IComputeEngine.TransferrableFiles.CSF);
        SwingUtilities.invokeAndWait(() -> {
            ws.openChemicalSampleInThread(path);
            ProcedureTableModel.createProcedureStatusWindow(proc).setVisible(true);
        });
        ProcedureTableModel.getInstance().registerProcedure(proc);
        ProcedureDispatcher.getInstance().runProcedure(proc, true);
        SpreadsheetImportOpenTest.answer("Apply");
        SpreadsheetImportOpenTest.answer("Yes");
        StandInInstall.waitDone(proc);
        SwingUtilities.invokeAndWait(() -> {
            ChemicalSampleDocument doc = ws.getOpenChemicalSampleDocument(path);
            assertTrue("the applied estimate is kept", doc.isModified());
            assertEquals(0.86, doc.getChemicalSample().getMEMDConditions().get().getTimeStep(), 1e-9);
        });
    }
}
