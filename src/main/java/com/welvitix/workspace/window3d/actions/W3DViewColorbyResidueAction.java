/*
 * Opens a residue-coloring dialog filled from the active window's MoleculeView settings, then
 * applies the chosen scheme on each Apply press and once more on OK. Both paths run
 * colorResidueAtoms, which reads the dialog's current values and stores them in the MoleculeView
 * table. It then recolors the sample through ChemicalSampleDisplayTypeSetter, updates the sequence
 * window if one exists and records an undo edit. The dialog field is shared by performAction and
 * colorResidueAtoms, so colorResidueAtoms may only run after performAction has built the dialog.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.visualization.ChemicalSampleDisplayTypeSetter;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MoleculeView;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.ResidueColors;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Specifies that molecule be colored according to residue.
 */
public class W3DViewColorbyResidueAction extends WorkspaceUndoableAction
{
    /** log4j logger for this class */
    private static Logger m_log = LogManager.getLogger(W3DViewColorbyResidueAction.class);
    
    /**
     * Replaced on every performAction, and read by colorResidueAtoms from both the Apply listener
     * and the OK path.
     */
    private ResidueColors dialog;

    /**
     * Constructor.
     * 
     * @param parentWindow
     *            parent frame object
     * @param labelKey
     *            Key for entry in resource that is used for label.
     * @param tooltipKey
     *            Key for tooltip text; if not null, removes tooltip.
     */
    public W3DViewColorbyResidueAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
    {
        super(parentWindow, labelKey, tooltipKey);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.welvitix.workspace.WorkspaceUndoableAction#performAction(java.awt.event.ActionEvent,
     * com.welvitix.chemicalsample.ChemicalSample, com.welvitix.workspace.CACheUndoManager)
     */
    @Override
    protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception
    {
    	// A final local lets the anonymous listener below refer to the sample.
    	final ChemicalSample chemSamp = chemicalSample;
    	
    	PartRef moleculeViewPartRef = m_chemicalSampleWindow.getView().getMoleculeViewPartRef();
    	MoleculeView moleculeView = chemicalSample.getMoleculeViewTable();
    	// Apply recolors and refreshes the tables while the dialog stays open, and each press
    	// makes its own undo edit.
    	ActionListener applyActionListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
            	colorResidueAtoms();
                chemSamp.fireAllTablesDataChanged();
            }
        };
        
        // The dialog's initial choices come from the settings already stored for this molecule
        // view part.
        dialog = new ResidueColors(m_chemicalSampleWindow, moleculeView.getResTypeMethod(moleculeViewPartRef), moleculeView.getSeqProtocol(moleculeViewPartRef),
                moleculeView.getResBoxColor(moleculeViewPartRef), applyActionListener, true);

        // modal - this will block until user hits OK or Cancel
        dialog.setLocationRelativeTo(m_parentWindow);
        dialog.setVisible(true);
        
        // Cancel skips this, but any earlier Apply presses keep their effect and their undo edits.
        if (!dialog.cancelled())
        {

        	colorResidueAtoms();
        	chemSamp.fireAllTablesDataChanged();

        }
    }
    
    /**
     * The sample and part ref are read fresh from the window on each call, so an Apply press uses
     * the window's state at that moment.
     */
    private void colorResidueAtoms() {
        ChemicalSample chemsamp = m_chemicalSampleWindow.getChemicalSample();
    	MoleculeView moleculeView = chemsamp.getMoleculeViewTable();
    	PartRef moleculeViewPartRef = m_chemicalSampleWindow.getView().getMoleculeViewPartRef();
        int seqProtocol = dialog.getSeqProtocol();
        int resBoxColor = dialog.getResBoxColor();
        int resTypeMethod = dialog.getResTypeMethod();
        int windowSize = dialog.getWindowSize();
        
        moleculeViewPartRef = m_chemicalSampleWindow.getView().getMoleculeViewPartRef();
        // With no molecule view part, the method returns before any snapshot, settings change or
        // undo edit.
        if (moleculeViewPartRef == null) {
        	return ;
        }
        // The snapshot is taken on every call before the new settings are stored, so each Apply
        // gets its own restore point.
        m_copyForUndo = CACheUndoManager.copyAll(chemsamp);
        // The settings are stored first, and colorbyResidue is then called with the same molecule
        // view part ref.
        moleculeView.setResTypeMethod(moleculeViewPartRef, resTypeMethod);
        moleculeView.setSeqProtocol(moleculeViewPartRef, seqProtocol);
        moleculeView.setResBoxColor(moleculeViewPartRef, resBoxColor);
        
    	chemsamp = m_chemicalSampleWindow.getChemicalSample() ;

        ChemicalSampleDisplayTypeSetter.colorbyResidue(chemsamp, m_chemicalSampleWindow.getWindowPartRef(), m_chemicalSampleWindow.getView().getMoleculeViewPartRef());
        chemsamp.setIsModified(true);
        m_chemicalSampleWindow.repaint();
        SequenceWindow sv = SequenceWindow.getInstance() ;
        // getInstance can return null; the 3D view is recolored either way, and windowSize is used
        // only by the sequence window.
        if (sv != null) {
        	sv.setResidueColorScheme(resBoxColor, resTypeMethod, seqProtocol, windowSize) ;
        	sv.repaint() ;
        }
		// The undo manager comes from the Workspace singleton because this method also runs from
		// the listener, where performAction's manager is not at hand.
		CACheUndoManager um = Workspace.getInstance().getUndoManager() ;
        um.undoableEditHappened(new UndoableEditEvent(m_parentWindow, new WorkspaceUndoableEdit(m_copyForUndo, "Color By " + super.getLabel(), m_chemicalSampleWindow)));
        // The field is cleared once the edit holds the snapshot, so the action does not keep a
        // reference to the copy.
        m_copyForUndo = null ;
    }
}
