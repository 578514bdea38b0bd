package com.welvitix.workspace.actions;

import com.welvitix.CACheException;
import com.welvitix.actions.SelectionUndoableEdit;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.MapProcessor;
import com.welvitix.workspace.Workspace;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Undoable edit for selecting a conformation (map position) in a map.
 */
public class SelectConformationUndoableEdit extends SelectionUndoableEdit {

	/**
	 * Logger
	 */
	private static Logger m_log = LogManager
			.getLogger(SelectConformationUndoableEdit.class);

	/**
	 * The map whose position is changed.
	 */
	private MapProcessor m_CACheMap = null;

	/**
	 * Axis values of the chemical sample in the Map.
	 */
	private int[] axisValues;

	/**
	 * Constructs a <code>SelectConformationUndoableEdit</code> object.
	 * 
	 * @param originalAxisValues
	 *            the axis values of the map.
	 * @param label
	 * @param parentWindow
	 */
	public SelectConformationUndoableEdit(int[] originalAxisValues, String label, MapProcessor parentWindow) {
		super(label);
		// The array is kept by reference and later swapped with the map's current values.
		this.axisValues = originalAxisValues;
		this.m_CACheMap = parentWindow;
	}

	/**
	 * Performs the undo of the data change.
	 */
	public void undo() {
		m_log.trace("undo() --> Start");
		// reverseAxisValues
		try {
			MapProcessor chemicalSampleMap = m_CACheMap;
			// The current position is captured before moving and then stored, so the next call
			// moves back. Undo and redo are the same swap.
			int[] currentAxisValues = chemicalSampleMap.getAxisValues();
			chemicalSampleMap.updateChemicalSampleForMapPosition(axisValues,
					false);
			axisValues = currentAxisValues;
			ChemSampSharedContainer chemSampSharedContainer = chemicalSampleMap
					.getChemSampSharedContainer();
			if (chemSampSharedContainer != null) {
				ChemicalSample chemicalSample = chemSampSharedContainer
						.getChemicalSample();
				if (chemicalSample != null)
					chemicalSample.fireAllTablesDataChanged();
			}
		} catch (CACheException cre) {
			// Undo failures are logged at debug level and shown in a modal error, as in redo.
			m_log.debug(cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		}

		m_log.trace("undo() --> End");
	}

	@Override
	public void redo() {
		m_log.trace("redo() --> Start");

		try {
			MapProcessor chemicalSampleMap = m_CACheMap;
			int[] currentAxisValues = chemicalSampleMap.getAxisValues();
			chemicalSampleMap.updateChemicalSampleForMapPosition(axisValues,
					false);
			axisValues = currentAxisValues;
			ChemSampSharedContainer chemSampSharedContainer = chemicalSampleMap
					.getChemSampSharedContainer();

			ChemicalSample chemicalSample = chemSampSharedContainer.getChemicalSample();
			if (chemicalSample != null)
				chemicalSample.fireAllTablesDataChanged();

		} catch (CACheException cre) {
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		}

		m_log.trace("redo() --> End");
	}

	@Override
	public void die() {
		super.die();
		// Drops the references so the map is not held after the edit is discarded.
		m_CACheMap = null;
		axisValues = null;
	}

	@Override
	public boolean canUndo() {
		// Undo and redo are allowed only while the workspace still holds this map's shared
		// container.
		return Workspace.getInstance().hasChemicalSampleSharedContainer(
				m_CACheMap);
	}

	@Override
	public boolean canRedo() {
		return Workspace.getInstance().hasChemicalSampleSharedContainer(
				m_CACheMap);
	}

}
