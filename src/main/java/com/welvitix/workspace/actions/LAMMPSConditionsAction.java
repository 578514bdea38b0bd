package com.welvitix.workspace.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.LAMMPSConditions;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.dialog.LAMMPSConditionsDialog;
import com.welvitix.workspace.md.dialog.LAMMPSMinimizeDialog;
import com.welvitix.workspace.window3d.actions.MDMEActionTool;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * <p>
 * LAMMPSConditionsAction lets the user edit the LAMMPS conditions of the
 * active Chemical Sample, which must have an MD cell.
 * </p>
 * <p>
 * The conditions are read from the file associated with the document, if it
 * exists. Depending on the requested calculation type (MD or minimization),
 * either {@code LAMMPSConditionsDialog} or {@code LAMMPSMinimizeDialog} is
 * shown. If the user chooses to save, the conditions are written back to
 * the associated file.
 * </p>
 * 
 * @see com.commonplatform.framework.mdi.ActiveDocumentType
 */

public class LAMMPSConditionsAction extends CACheAction {

	private static final long serialVersionUID = 1L;
	/**
	 * Reading accepts only classes under com.welvitix and java. Any other class in the conditions
	 * file is rejected.
	 */
	private static final ObjectInputFilter CONDITIONS_FILTER =
			ObjectInputFilter.Config.createFilter( "com.welvitix.**;java.**;!*" );
	private LAMMPSConditions.CalcType requestedCalcType;

	/**
	 * Action constructor that delegates construction of parent classes.
	 * 
	 * @param requestedCalcType Requested calculation type at that stage: MD or minimize
	 */
	public LAMMPSConditionsAction(LAMMPSConditions.CalcType requestedCalcType, 
				String label, String unSelectedIconName, String selectedIconName, String toolTip) {
		super(label, unSelectedIconName, selectedIconName, toolTip);
		this.requestedCalcType = requestedCalcType;
		setDisableWhenLocked( true );
	}

	/**{@inheritDoc} */
	@Override
	public void destroy() {
	}

	/**{@inheritDoc} */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		JFrame owner = Workspace.getInstance().getFrame();
		Document document = Workspace.getInstance().getActiveDocument();

		if (!(document instanceof ChemicalSampleDocument)) {
		    MDMEActionTool.showErrorOfActiveDocClass(owner, document);
			return;
		}

		ChemicalSample cs = ((ChemicalSampleDocument) document).getChemicalSample();
		
		// an MD cell is required
		MDBox currentMDBox = cs.getMDBoxPart().getBox();
		if (currentMDBox == null) {
			    MDMEActionTool.showErrorOfMDCellPresence(owner, ResourceManager.getString( "MD_COND" ));
			return;
		}

		// The conditions file is derived from the document's path with the "lco" extension.
		File conditionsFile = Util.getAssociatedFile( document.getFilePath(), "lco");
		
		// Defaults are used when no file exists or reading fails. A read failure is reported, but
		// the dialog still opens with these defaults.
		LAMMPSConditions cond = new LAMMPSConditions();
		try {
			if (conditionsFile.exists()) {
				FileInputStream fis = new FileInputStream(conditionsFile);
				ObjectInputStream ois = null;
				try {
					ois = new ObjectInputStream(fis);
					// The filter must be set before readObject. It then applies to every object
					// read from the stream.
					ois.setObjectInputFilter( CONDITIONS_FILTER );
					cond = (LAMMPSConditions)ois.readObject();
				} finally {
					if (ois != null) {
						ois.close();
					} else {
						fis.close();
					}
				}
			}
		} catch ( Exception ex ) {
			String errMsg = ResourceManager.getString("LAMMPS_COND_READ_FAILED", new String[] { ex.getLocalizedMessage()	} );
			JOptionPane.showMessageDialog(owner, errMsg, ResourceManager.getString("LAMMPS_COND_TITLE"), JOptionPane.WARNING_MESSAGE);
		}
		
		// A requested type other than MD or MINIMIZE shows no dialog and leaves save false, so
		// nothing is written.
		boolean save = false;
		
		if ( requestedCalcType == LAMMPSConditions.CalcType.MD) {
			LAMMPSConditionsDialog dialog = new LAMMPSConditionsDialog( Workspace.getInstance().getFrame(), cond );
			dialog.setVisible( true );
		    save = dialog.isSave();
		} else if ( requestedCalcType == LAMMPSConditions.CalcType.MINIMIZE) {
			LAMMPSMinimizeDialog dialog = new LAMMPSMinimizeDialog( Workspace.getInstance().getFrame(), cond );
			dialog.setVisible( true );
		    save = dialog.isSave();
		}
		
		if ( save ) {
			try {
				// This replaces the whole file with cond as the dialog left it. Edits therefore
				// count only if they are made on this same object.
				ObjectOutputStream oos = new ObjectOutputStream( new FileOutputStream(conditionsFile) );
				try {
					oos.writeObject( cond );
				} finally {
					if (oos != null) {
						oos.close();
					}
				}
			} catch ( Exception ex ) {
				String errMsg = ResourceManager.getString("LAMMPS_COND_WRITE_FAILED", new String[] { ex.getLocalizedMessage()	} );
				JOptionPane.showMessageDialog(owner, errMsg, ResourceManager.getString( "LAMMPS_COND_TITLE" ), JOptionPane.WARNING_MESSAGE);
			}
		}
		
	}

}
