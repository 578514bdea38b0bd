/*
 * Builds or adjusts a periodic MD cell for the active document's sample in one of two modes chosen
 * at construction: the create-cell dialog, or a density dialog shown after createMDBox runs. The
 * active document must be a chemical sample document and the active window a 3D window; otherwise
 * an error is shown and nothing changes. A full snapshot taken before grouping serves both
 * outcomes. On cancel it is restored into the document; on acceptance it is registered as the undo
 * state, the view is refit and listeners are told the document is now a cell.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.ui.ApplicationEvent;
import com.welvitix.DocumentType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.dialog.CreatePeriodicCellDialog;
import com.welvitix.workspace.md.dialog.DensityDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * <h1>W3DEditCreatePeriodicCellAction</h1>
 * This action class is used to handle density for Crystal and Create Periodic Cell commands.
 */
public class W3DEditCreatePeriodicCellAction extends WorkspaceUndoableAction {

	private static final long serialVersionUID = 1L;

	/////////////////////////////////////
	// ENUM __ STYLE
	/////////////////////////////////////
	public enum Style {

		/**
		 * Creates an MD box right away, then lets the user set the density in a dialog.
		 */
		DENSITY_DIALOG,

		/**
		 * Lets the user define the cell in the create-cell dialog.
		 */
		CREATE_PERIODIC_CELL

	}// enum style

	// ////////////////////////////
	// VARIABLES
	// ////////////////////////////

	private Style style;

	/////////////////////////////////////
	// CONSTRUCTOR
	/////////////////////////////////////
	public W3DEditCreatePeriodicCellAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey, Style style) {
		super(parentWindow, labelKey , tooltipKey);
		this.style = style;
	}

	/////////////////////////////////////
    // PERFORM ACTION
    /////////////////////////////////////
	@Override
	protected void performAction(ActionEvent e, ChemicalSample cs1, CACheUndoManager um) throws Exception {

		JFrame owner = Workspace.getInstance().getFrame();

		// the cell can be created only in a chemical sample window/document
		Document document = Workspace.getInstance().getActiveDocument();
		if (!(document instanceof ChemicalSampleDocument)) {
			MDMEActionTool.showErrorOfActiveDocClass(owner, document);
			return;
		}

		ChemicalSampleDocument csDoc = (ChemicalSampleDocument) document;

		ChemicalSample cs2 = csDoc.getChemicalSample();
		
		MDIChildWindow activeWindow = Workspace.getInstance().getMainFrame().getActiveChildWindow();
		String title =  getLabel(); 
		if (!(activeWindow instanceof Workspace3DChildWindow)) {
			MDMEActionTool.showErrorOfActiveWinClass(owner, activeWindow, title);
			return;
		}
		
		Workspace3DChildWindow childWindow = (Workspace3DChildWindow) activeWindow;
		
		// check the fact of MD Box presence 
		if (cs2.getMDBox() != null) {
			// Only an explicit No stops here; Yes, or closing the dialog (CLOSED_OPTION),
			// continues.
			int reply = JOptionPane.showConfirmDialog(owner, ResourceManager.getString("CREATE_MD_BOX_WRN_EXIST"), title, JOptionPane.YES_NO_OPTION);
			if (reply == JOptionPane.NO_OPTION)
				return;
		}
		
		
		// Taken before grouping and any box change, so both cancel and undo return the sample to
		// the state it was in.
		ChemicalSample cs3 = CACheUndoManager.copyAll(cs2);

		Groupper groupper = new Groupper(cs2);
		groupper.groupAtoms();
		
		MDMEActionTool.showInfoOfGroupingResults(owner, groupper);
		
		// depending on the dialogStyle calling the correct dialog
		boolean cancelled = false;
		if (this.style == Style.CREATE_PERIODIC_CELL) {
			CreatePeriodicCellDialog dd = new CreatePeriodicCellDialog(owner, cs2);
			dd.setVisible(true);
			cancelled = dd.isCancelled();
		} else if (this.style == Style.DENSITY_DIALOG) {
			MDBoxTools.createMDBox( cs2);
			csDoc.getActiveChemicalSampleView().centerInWindow();
			csDoc.updateAllViews();
			DensityDialog dd = new DensityDialog(owner, cs2);
			dd.setVisible(true);
			cancelled = dd.isCancelled();
		}


		// With a null style neither dialog runs, cancelled stays false and the accept path is
		// taken.
		if (cancelled) {
			csDoc.undoChemicalSample(cs3);
			csDoc.updateAllViews();
		} else {
			cs2.setIsModified(true);
			
			// Vertex regeneration is flagged so the cell geometry is rebuilt on the next draw,
			// before the view is fit to it.
			ViewSettings vset = childWindow.getChemicalSample().getViewSettings(childWindow.getWindowPartRef());
			vset.setVertexRegenerationNeeded(true);

			childWindow.fitInWindow(ViewSettings.ResetViewStyle.RESET);
			Workspace.getInstance().getMainFrame().updateMenuBar(childWindow);

			MDMEActionTool.registerUndoableEvent( this, cs3, title, true);

			// Listeners get the sample's path with DocumentType.CELL so they can treat the
			// document as a cell from now on.
			ApplicationEvent event = new ApplicationEvent(cs2.getPath(), DocumentType.CELL);

			Workspace.getInstance().fireDocumentTypeChangedEvent(event);
		}

	}

}// class
