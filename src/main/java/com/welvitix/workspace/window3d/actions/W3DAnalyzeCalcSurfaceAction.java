/*
 * Starts a Tabulator surface calculation on the active chemical sample and, when it finishes,
 * shows the new surfaces in the window that was active at launch. performAction runs a chain of
 * guards first: demo mode, a last calculation that is not MOZYME or LocalSCF, and orbitals plus a
 * basis set being present. It then builds a procedure for the library entry named by tabProc, may
 * let the Tabulator engine edit its settings file, and registers and dispatches it. The inner
 * listener acts only in procedureFinished, where it makes matching surfaces visible, selects them,
 * repaints, may show a notice and saves the sample.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.View;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.CalculatedProperties;
import com.commonplatform.plugin.PluginManager;
import com.commonplatform.plugin.ProcedureStep;
import com.commonplatform.plugin.Procedures;
import com.welvitix.KnownProcedures;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.CalculationHistory;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.dialog.MessageDialog;
import com.welvitix.install.KnownEngines;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.CACheProcedureListener;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * 3D Workspace action to calculate surfaces with the Tabulator engine
 */
public class W3DAnalyzeCalcSurfaceAction extends WorkspaceUndoableAction {

    private static final long serialVersionUID = 1L;
    /**
     * Preference key passed to MessageDialog so the user can suppress the selected-surfaces notice
     * shown after a finished run.
     */
    public static String DO_NOT_SHOW_SELECTED_SURFACES_KEY = "DoNotShowSelectedSurfaces";

    /** The strategy - what exactly we tabulate */
    private KnownProcedures.TabulatorProcedures tabProc;
    /** Pointer to the main window */
    private WorkspaceMainFrame parentWindow;
    /** If we need to open a dialog for user to tweak some settings. */
    private boolean doSettings;
    /** If user cancelled during settings edit, we shouldn't do anything else. */
    private boolean cancelled;

    /**
     * @param parentWindow                      Pointer to main window
     * @param labelKey     Label for the 'Analyze' menu
     * @param tooltipKey   Tool tip for the menu item
     * @param tabProc      Procedure id or option id.
     * @param doSettings   Show settings dialog before submitting for calculations
     */
    public W3DAnalyzeCalcSurfaceAction(WorkspaceMainFrame parentWindow,
                                String labelKey,
                                String tooltipKey,
                                KnownProcedures.TabulatorProcedures tabProc,
                                boolean doSettings) {
        super(parentWindow, labelKey, tooltipKey);
        this.parentWindow = parentWindow;
        this.tabProc = tabProc;
        this.doSettings = doSettings;
    }

    @Override
    protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um)
            throws Exception {

        // Demo mode stops here, before any data check or procedure is built.
        if(WELVITIXLicense.isDemoMode()){
            Workspace.showDemoModeMessage();
            return;
        }

        // isTabulatorReady looks only at the most recent calculation history entry, so an older
        // MOZYME run does not block the action.
        if(!isTabulatorReady(chemicalSample)){
            JOptionPane.showMessageDialog(m_parentWindow, "This property is not available for LocalSCF " +
                    "or MOZYME calculations", "Invalid data", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        SamplePart moPart = chemicalSample.getSamplePart(DataDictionary.MOLECULARORBITALID);
        SamplePart stoPart = chemicalSample.getSamplePart(DataDictionary.STOBASISFUNCTIONID);
        SamplePart gtoPart = chemicalSample.getSamplePart(DataDictionary.GTOBASISFUNCTIONID);
        // Orbitals are required plus at least one basis set of either kind. For example, 3 MO
        // rows, no STO part and 5 GTO rows gives true, while MO rows with both basis parts null or
        // empty gives false.
        boolean dataAvailable = (moPart != null) && (moPart.size() > 0);
        dataAvailable &= ((stoPart != null && stoPart.size() > 0) || (gtoPart != null && gtoPart.size() > 0));
        if(!dataAvailable){
            JOptionPane.showMessageDialog(m_parentWindow, "Calculate molecular orbitals", "Insufficient data",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // The library entry is looked up by the enum constant's name, so each TabulatorProcedures
        // constant must match an entry name there.
        IndexElement selectedProcedure = ProcedureLibrary.getRawCopy(4)
                .getIndexElement(tabProc.name());
        // The parameters carry only this sample's path, and the procedure runs on "localhost".
        ProcedureParams params = new ProcedureParams(new String[]{chemicalSample.getPath()}, selectedProcedure, "localhost");

        CACheProcedure procedure = new CACheProcedure(params, IComputeEngine.TransferrableFiles.CSF);

        // The settings file is the SETTINGS file of the procedure's first step, resolved inside
        // the work directory created for this run.
        if(doSettings) {
            ProcedureStep data = procedure.getStep(0);
            String settingsFileName = data.getFile(IComputeEngine.TransferrableFiles.SETTINGS);
            assert settingsFileName != null : "All procedures that we use for a single engine rely on settings file, right?";
            File settingsFile = new File(procedure.getWorkDir(), settingsFileName);

            IComputeEngine engine = PluginManager.getInstance().getEngine("Tabulator");
            View activeView = Workspace.getInstance().getActiveView();
            // editSettings returning false counts as a user cancel. The cast needs the active view
            // to be a ChemicalSampleView, otherwise it throws ClassCastException.
            cancelled = !engine.editSettings(settingsFile.getAbsolutePath(), ((ChemicalSampleView)activeView).getWindow());
        }

        // A cancelled run deletes its work directory, so nothing is registered or dispatched for
        // this attempt.
        if(cancelled){
            Procedures.deleteDirectory(procedure.getWorkDir());
        } else {
            MDIChildWindow childWindow = parentWindow.getActiveChildWindow();
            // Without an active ChemicalSampleChildWindow the procedure still runs, but no
            // listener updates the surface view afterwards.
            if (childWindow != null && childWindow instanceof ChemicalSampleChildWindow csWindow) {
                // update the surface view when we are done calculating
                CalcSurfaceProcedureListener listener = new CalcSurfaceProcedureListener(csWindow);
                procedure.addProcedureListener(listener);
            }

            // The procedure is registered with the procedure table model before it is dispatched.
            ProcedureTableModel.getInstance().registerProcedure(procedure);
            // run it right now
            ProcedureDispatcher.getInstance().runProcedure(procedure, true);
        }

    }

    /**
     * Track when procedure ends to update the surface view
     */
    private class CalcSurfaceProcedureListener implements CACheProcedureListener{
        /**
         * The window captured at launch; its sample and view are updated on finish even if another
         * window is active by then.
         */
        private ChemicalSampleChildWindow csWindow;

        public CalcSurfaceProcedureListener(ChemicalSampleChildWindow csWindow) {
            this.csWindow = csWindow;
        }

        /**
         * Only procedureFinished does any work; the other callbacks are left empty.
         */
        @Override
        public void procedureSubmitted(CACheProcedure e) {

        }

        @Override
        public void procedureCancelled(CACheProcedure e) {

        }

        @Override
        public void procedureStarted(CACheProcedure e) {

        }

        @Override
        public void updateChemicalSample(CACheProcedure e, String path, boolean partialResult, boolean partialResultFailed){}

        @Override
        public void statusChanged(CACheProcedure e) {

        }

        @Override
        public void handleOutput(String output) {

        }

        @Override
        public void updatedCoordinates(Map<Integer, double[]> coordinates) {

        }

        @Override
        public void procedureFinished(CACheProcedure e) {
            // Find surface view
            ChemicalSample chemicalSample = csWindow.getChemicalSample();

            GraphicsFiles gf  = chemicalSample.getGraphicsFilesTable();
            // A sample without a graphics files table has no surfaces to show, so nothing is
            // redrawn or saved.
            if (gf == null) {
                return;
            }

            boolean redrawAndSaveNeeded = false;
            // Walks the graphics files from last to first, acting only on surfaces whose name
            // tabProc reports as displayed.
            for (int i = gf.size() - 1; i >= 0; i--) {
                PartRef surfacePartRef = gf.getPartRef(i);
                String surfaceName = gf.getName(surfacePartRef, false);

                if (tabProc.isDisplayed(surfaceName)) {
                    // The surface view is looked up for this window's part ref. A surface with no
                    // view in this window is skipped and triggers no redraw or save.
                    PartRef surfaceViewRef = gf.getSurfaceView(surfacePartRef, csWindow.getWindowPartRef());

                    if (surfaceViewRef != null) {
                        chemicalSample.getSurfaceViewTable().setVisible(surfaceViewRef, true);
                        // The surface is given the user-selection flag along with being made
                        // visible.
                        gf.getDFlagProperty().setSelectionFlag(surfacePartRef, SelFlag.USELECT);
                        redrawAndSaveNeeded = true; // update only if visible!
                    }
                }
            }
            if (redrawAndSaveNeeded) {
                // Vertex data is marked for regeneration before the repaint, so the newly visible
                // surfaces are drawn again.
                csWindow.getChemicalSample().setVertexRegenerationNeeded();
                csWindow.getView().repaint();
            }

            // The notice appears only for procedures flagged as selected-surfaces ones, and only
            // when at least one surface view was made visible.
            if (redrawAndSaveNeeded && tabProc.isSelectedSurfaces()) {
                // show message in UI Thread
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        MessageDialog.showMessage(W3DAnalyzeCalcSurfaceAction.this.m_parentWindow,
                                ResourceManager
                                        .getResource("SELECTED_SURFACES_DISPLAYED_TITLE"),
                                ResourceManager.getResource(
                                        "SELECTED_SURFACES_DISPLAYED"),
                                DO_NOT_SHOW_SELECTED_SURFACES_KEY,
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                });
            }

            if (redrawAndSaveNeeded)
            {
                try {
                    // The sample is saved only when a surface view changed. A save IOException is
                    // reported through AWTExceptionHandler with the CS_SAVE_ERROR text and does
                    // not propagate out of the listener.
                    MoleculeIO.save(chemicalSample);
                }
                catch (IOException ioe)
                {
                    AWTExceptionHandler ceh = new AWTExceptionHandler();
                    ceh.handle(m_parentWindow, ioe, ResourceManager.getResource("CS_SAVE_ERROR"));
                }
            }
        }

        @Override
        public void procedureFailed(CACheProcedure e, String reason) {

        }

        @Override
        public void procedureDetached(CACheProcedure e) {

        }

        @Override
        public void outputFileDownloading(long current, long total, String fileName, int attempt, long fileCurrent, long fileTotal) {
        }

        @Override
        public void propertiesCalculated(CalculatedProperties calcProperties) {

        }
    }



    /**
     * @param cs Chemical sample
     * @return Whether the last calculation was neither a MOZYME nor a LocalSCF calculation.
     */
    private boolean isTabulatorReady(ChemicalSample cs) {
        // With no calculation history part there is no earlier calculation to rule out, so the
        // sample counts as ready.
        CalculationHistory calcHistPart = (CalculationHistory) cs.getSamplePart(DataDictionary.CALCULATIONID);
        if(calcHistPart == null) {
            return true;
        }
        boolean isReady = true;
        // Only the most recent history entry is checked; if there is none, the result stays true.
        PartRef calcHistRef = calcHistPart.getMostRecent();
        if (calcHistRef != null) {
            String comment = calcHistPart.getCalcComment(calcHistRef);
            if (comment != null){
                // The comment is split on whitespace and each token is compared exactly. "PM6
                // MOZYME 1SCF" yields false, while tokens like "MOZYME," or "mozyme" do not match
                // and leave the result true.
                String[] commentTokens = comment.split("\\s+");
                for(String token : commentTokens) {
                    if ( token.equals("MOZYME")) {
                        isReady &= false;
                    }
                }
            }

            String calcSource = calcHistPart.getCalcSource(calcHistRef);
            // A null source counts as not LocalSCF. A source equal to the LocalSCF engine name
            // clears readiness, independent of the comment check.
            boolean localSCF = calcSource != null && calcSource.equals(KnownEngines.LOCALSCF.getName());
            isReady &= !localSCF;
        }

        return isReady;

    }

}
