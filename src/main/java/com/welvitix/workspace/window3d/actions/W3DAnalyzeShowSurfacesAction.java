/*
 * Lets the user choose which of a chemical sample's surface graphics files are shown in the active
 * 3D window. performAction reads the graphics-file table and builds one display name and one
 * visibility flag for each entry with a valid filename, then opens the ShowSurfaces dialog. Each
 * visibility flag is looked up through this window's surface-to-view map. If the dialog is not
 * cancelled, updateSurfaceDisplay matches the chosen names back to table rows and sets each row's
 * USELECT flag and view visibility. The surfaceNames field carries the dialog's list between the
 * two methods, so updateSurfaceDisplay relies on performAction having filled it first.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DFlagProperty;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.IDSampleProperty;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.StringProperty;
import com.welvitix.chemicalsample.SurfaceView;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.dialog.ShowSurfaces;

import java.awt.event.ActionEvent;
import java.util.HashMap;

/**
 * Brings up the ShowSurfaces Dialogue.
 */
public class W3DAnalyzeShowSurfacesAction extends WorkspaceUndoableAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Names listed in the dialog; the selected indices returned by the dialog index into this
	 * array.
	 */
	private String[] surfaceNames;

	public W3DAnalyzeShowSurfacesAction(WorkspaceMainFrame aMainFrame, String label, String iconName) {
		super(aMainFrame, label, iconName);
	}

	protected void performAction(ActionEvent e, ChemicalSample aChemicalSample, CACheUndoManager aUndoManager)
			throws Exception {
		StringProperty filenames = null;
		surfaceNames = null;
		StringProperty names = null;

		GraphicsFiles graphicsFiles = (GraphicsFiles) aChemicalSample.getSamplePart(DataDictionary.GRAPHICSFILESID);

		if (graphicsFiles != null) {
			filenames = (StringProperty) graphicsFiles.getProperty("GF_Filename");
			names = (StringProperty) graphicsFiles.getProperty("name");

			// When the name property is missing or empty, makeNames supplies generated names so
			// the index lookups below have something to read.
			if (names == null || names.size() == 0) {
				names = graphicsFiles.makeNames();
			}

			SurfaceView surfaceView = aChemicalSample.getSurfaceViewTable();
			IDSampleProperty idProperty = graphicsFiles.getIDProperty();

			HashMap<PartRef, PartRef> surfaceToViewMap = graphicsFiles
					.getSurfaceToViewMap(m_chemicalSampleWindow.getWindowPartRef());

			int numValid = 0;

			// The first pass counts valid filenames to size the dialog arrays; any row whose name
			// is not valid makes the whole name property be regenerated through makeNames.
			for (int i = 0; i < filenames.size(); i++) {
				if (filenames.isValid(i)) {
					numValid++;
				}
				if (!names.isValid(i)) {
					names = graphicsFiles.makeNames();
				}
			}

			surfaceNames = new String[numValid];
			boolean[] visible = new boolean[numValid];

			// j indexes the compact dialog arrays while i walks every table row: if rows 0 and 2
			// are valid and row 1 is not, surfaceNames[0] comes from row 0 and surfaceNames[1]
			// from row 2.
			int j = 0;
			for (int i = 0; i < filenames.size(); i++) {
				if (filenames.isValid(i)) {
					surfaceNames[j] = names.getAsCleanedString(i);
					// An empty or null cleaned name falls back to the filename, so every listed
					// surface has a non-empty label.
					if (surfaceNames[j] == null || surfaceNames[j].length() <= 0) {
						surfaceNames[j] = filenames.getAsString(i);
					}

					PartRef partRef = idProperty.getPartRef(i);
					PartRef viewPartRef = surfaceToViewMap.get(partRef);

					// Entries in visible start false, so only surfaces whose mapped view reports
					// visible start checked.
					if (surfaceView.isVisible(viewPartRef)) {
						visible[j] = true;
					}
					j++;
				}
			}

			ShowSurfaces dialog = new ShowSurfaces(m_chemicalSampleWindow, this, surfaceNames, visible);
			dialog.setLocationRelativeTo(m_parentWindow);
			dialog.setVisible(true);

			if (!dialog.isCancelled()) {
				if (filenames != null) {
					updateSurfaceDisplay(dialog);
				}
			}
		}
	}

	/**
	 * Applies the dialog's choice to every row of the graphics-file table. A row is flagged
	 * USELECT and shown when its cleaned name or its filename equals a selected entry of
	 * surfaceNames. Any other row has the flag cleared, its view hidden and its surface reload
	 * forced. Matching is by string, so rows with equal names all follow the same choice.
	 */
	public void updateSurfaceDisplay(ShowSurfaces aShowSurfaces) {
		GraphicsFiles graphicsFiles = (GraphicsFiles) m_chemicalSampleWindow.getChemicalSample()
				.getSamplePart(DataDictionary.GRAPHICSFILESID);
		DFlagProperty dFlagProperty = graphicsFiles.getDFlagProperty();

		StringProperty filenames = (StringProperty) graphicsFiles.getProperty("GF_Filename");
		StringProperty names = (StringProperty) graphicsFiles.getProperty("name");

		if (names == null || names.size() == 0) {
			names = graphicsFiles.makeNames();
		}

		SurfaceView surfaceView = m_chemicalSampleWindow.getChemicalSample().getSurfaceViewTable();
		IDSampleProperty idProperty = graphicsFiles.getIDProperty();

		HashMap<PartRef, PartRef> surfaceToViewMap = graphicsFiles
				.getSurfaceToViewMap(m_chemicalSampleWindow.getWindowPartRef());

		int[] selectedSurfaces = aShowSurfaces.getSelectedSurfaceIndicies();

		for (int j = 0; j < filenames.size(); j++) {

			boolean invisible = true;

			for (int i = 0; i < selectedSurfaces.length; i++) {
				if (surfaceNames[selectedSurfaces[i]].equals(names.getAsCleanedString(j))
						|| surfaceNames[selectedSurfaces[i]].equals(filenames.getAsString(j))) {
					dFlagProperty.setSelectionFlag(j, SelFlag.USELECT);
					PartRef partRef = idProperty.getPartRef(j);
					PartRef viewPartRef = surfaceToViewMap.get(partRef);
					surfaceView.setVisible(viewPartRef, true);
					invisible = false;
					// One match is enough; leaving the inner loop keeps invisible false for this
					// row.
					break;
				}
			}
			if (invisible == true) {
				dFlagProperty.clearSelectionFlag(j, SelFlag.USELECT);
				PartRef partRef = idProperty.getPartRef(j);
				PartRef viewPartRef = surfaceToViewMap.get(partRef);
				surfaceView.setVisible(viewPartRef, false);
				graphicsFiles.forceSurfaceReload(partRef);
			}
		}
		// Tables are refreshed once after all rows are updated rather than per row.
		m_chemicalSampleWindow.getChemicalSample().fireAllTablesDataChanged();
	}
}
