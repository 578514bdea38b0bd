/*
 * Copies the selection of the current sample into the workspace clip sample and, outside demo
 * mode, also onto the system clipboard. The copy keeps the source window's part reference. The
 * system clipboard entry combines an image of the 3D or conformation view with a plain-text
 * listing of atoms and coordinates, which is built for CSF samples only; either part may be null.
 * No undo entry is registered.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.CACheFileType;
import com.welvitix.MoleculeTransferable;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.Workspace3DView;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;
import com.welvitix.workspace.conformation3d.Conformation3DView;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

public class W3DEditCopyAction extends WorkspaceUndoableAction {

	/**
	 * Constructor
	 * 
	 * @param parentWindow
	 */
	public W3DEditCopyAction(WorkspaceMainFrame parentWindow, String labelKey, String iconName, 
			String iconPressedName, String tooltipKey, char accelerator ) {
		super( parentWindow, labelKey ,  iconName,  iconPressedName,  tooltipKey,  accelerator);
	}

	@Override
	public void destroy() {
		super.destroyCACheAction();
	}

	/**
	 * performAction
	 * 
	 * @param e
	 * @throws Exception
	 */
	@Override
	protected void performAction(ActionEvent e, ChemicalSample cs, CACheUndoManager um) throws Exception {
		 Util.setWaitCursor( m_parentWindow, true);
		 
		 SelFlag selFlag = SelFlag.USELECT;
		 
		 // When hydrogens are suppressed, the selection is extended through the temporary flag
		 // TSELECT1, and the copy then reads TSELECT1 instead of the user selection, so it follows
		 // the extended selection.
		 if( WELVITIXPreferences.isSuppressHydrogens()) {
			 cs.extendSelectionForSuppressedHydrogens(true, false, SelFlag.TSELECT1, selFlag);
			 selFlag = SelFlag.TSELECT1;
		 }
		 
		 ChemicalSample clipSample = cs.copy(m_chemicalSampleWindow.getWindowPartRef(), selFlag);
		 clipSample.setClipWindowPartRef(m_chemicalSampleWindow.getWindowPartRef());
		 Workspace.setClipSample(clipSample);
		 if (!WELVITIXLicense.isDemoMode()) {
			 // the clipboard transferable must contain an image of the current canvas
			 BufferedImage bufferedImage = null;
			 // Any other window type leaves the image null.
			 if (this.m_chemicalSampleWindow instanceof Workspace3DChildWindow) {
				 bufferedImage = ((Workspace3DView) this.m_chemicalSampleWindow.getView()).getBufferedImage();
			 }
			 else if (this.m_chemicalSampleWindow instanceof Conformation3DChildWindow) {
				 bufferedImage = ((Conformation3DView) this.m_chemicalSampleWindow.getView()).getBufferedImage();
			 }
			 
			 String text = null;
			 if (clipSample.getFileType() == CACheFileType.CSF) {
				 String name = cs.getName();
				 // Only the text after the last occurrence of the first character of
				 // Util.FILE_SEPARATOR is kept, so a path-like name is cut to its last segment;
				 // with no such character, lastIndexOf gives -1 and the name is used whole.
				 int location = name.lastIndexOf(Util.FILE_SEPARATOR.charAt(0));
				 if (0 <= location) {
					 name = name.substring(location + 1);
				 }
				 String lineSeparator = System.getProperty("line.separator");
				 StringBuilder mol = new StringBuilder();
				 Atoms atoms = clipSample.getAtomsTable();
				 int natoms = atoms.size();
				 // Text layout: the atom count, then the name, then one line per atom with the
				 // symbol and x y z separated by spaces; for example, three atoms give 5 lines.
				 mol.append(natoms + lineSeparator);
				 mol.append(name + lineSeparator);
				 
				 for (int i = 0; i < natoms; i++) {
					 PartRef atom = atoms.getPartRef(i);
					 String atSym = atoms.getAtomSymbol(atom);
					 double[] coords = atoms.getXYZ(atom);
					 mol.append(atSym);
					 mol.append(" " + coords[0]);
					 mol.append(" " + coords[1]);
					 mol.append(" " + coords[2]);
					 mol.append(lineSeparator);
				 }

				 text = mol.toString();
			 }
		 
			 Transferable molTransferable = new MoleculeTransferable(text, bufferedImage);
			 Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
			 // Workspace is passed as the ClipboardOwner, so it is notified when another program
			 // replaces these contents.
			 clipBoard.setContents(molTransferable, Workspace.getInstance());
		 } // not demo mode condition
		
	}
}
