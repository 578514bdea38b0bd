package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.map3d.MapDocument;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.visualization.SetAtomicConfigurationDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Action that opens the atomic-configuration dialog for the sample of the active map document.
 */
public class W3DAnalyzeAtomicPropertiesAction extends WorkspaceUndoableAction {

    private static final long serialVersionUID = 1L;
    private static Logger m_log = LogManager.getLogger(W3DAnalyzeLabelHbondsAction.class);

    /**
     * Constructor.
     *
     * @param parentWindow
     *            window, the parent window that contains this action
     * @param labelKey
     *            String, the key into properties that holds the text for the menu
     *            entry associated with this action
     * @param tooltipKey
     *            String, key into properties that holds
     *            the tool tip text for the menu entry associated with this action
     */
    public W3DAnalyzeAtomicPropertiesAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);
    }

    /**
     * Perform the operation.
     *
     * @param e
     *            ActionEvent, holds information about the event
     * @param chemicalSample
     *            ChemicalSample, the sample to be used
     * @param um
     *            UndoManager, holds information required for undo and redo
     */
    @Override
    protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {

        JFrame owner = Workspace.getInstance().getFrame();
        Document document = Workspace.getInstance().getActiveDocument();

        // Only a MapDocument is accepted, and a null document fails this test too. The sample
        // argument is not used; the dialog works on the map document's sample.
        if (!(document instanceof MapDocument))
        {
            MDMEActionTool.showErrorOfActiveDocClass(owner, document);
            return;
        }
        MapDocument mapDoc = (MapDocument) document;

        MDIChildWindow activeWindow = Workspace.getInstance().getMainFrame().getActiveChildWindow();
        // The dialog also needs the part reference of the active 3D child window. Any other kind
        // of child window, or none, gives the same error as a wrong document type.
        if (activeWindow instanceof ChemicalSampleChildWindow) {
            PartRef windowRef = ((ChemicalSampleChildWindow) activeWindow).getWindowPartRef();
            SetAtomicConfigurationDialog dialog = new SetAtomicConfigurationDialog(owner, mapDoc.getChemicalSample(), windowRef, ResourceManager.getString("ATOMIC_PROPERTIES"));
            dialog.setVisible(true);
        }
        else
        {
            MDMEActionTool.showErrorOfActiveDocClass(owner, document);
            return;
        }
    }
}
