/*
 * Lets the user set the distance between two atoms of a chemical sample and define how a distance
 * label for that pair behaves. The constructor finds the atom pair from two selected atoms, or
 * from a selected distance label's connected atoms. It measures the pair and loads the pair's
 * label state into the inherited controls: search, lock or unlock, steps and range. doApply first
 * checks the typed values, then moves the geometry to the chosen distance, and then calls this
 * class's processLabel followed by the superclass's. processLabel creates, updates or deletes the
 * label to match the controls.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.DistanceLabel;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.IntProperty;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.ChemicalSampleChildWindow;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AdjustDistanceDialog extends AdjustGeometry {
	private static final long serialVersionUID = 1L;

	private static Logger m_log = LogManager.getLogger(AdjustDistanceDialog.class);

	/**
	 * Distance measured in the constructor; it stays at the default 0.0 when either atom reference
	 * is null.
	 */
	double m_dist;

	/**
	 * Holds up to two selected atoms in selection order. Java runs this initializer after the
	 * super(...) call returns, and the constructor body may then replace it with a label's atoms.
	 */
	PartRef[] m_atomPartRefs = m_chemicalSample.getOrderedSelectedPartRefs(
			DataDictionary.ATOMID, 2);

	@Override
	protected boolean canAdjustLabel() {
		return true;
	}

	public AdjustDistanceDialog(ChemicalSampleChildWindow window,
			ChemicalSample chemicalSample) {
		super(0, window, chemicalSample);

		Connectors connectors = m_chemicalSample.getConnectorsTable();

		DistanceLabel distanceLabels = (DistanceLabel) m_chemicalSample
				.getOrMakeSamplePart(DataDictionary.ATOMDISTANCEID);

		// With fewer than two atoms selected, the atoms come from the first selected distance
		// label instead, in the order its connectors store them.
		if (m_atomPartRefs.length != 2 || m_atomPartRefs[1] == null) {
			// One or no atoms are selected. Check label selection
			PartRef[] labelPartRefs = m_chemicalSample
					.getOrderedSelectedPartRefs(DataDictionary.ATOMDISTANCEID,
							1);

			connectors = m_chemicalSample.getConnectorsTable();

			// get the atoms connected to this label
			m_atomPartRefs = connectors.getConnectedObjectsInConnectorOrder(
					labelPartRefs[0], DataDictionary.ATOMID);

			if (m_atomPartRefs.length != 2)
				m_log.error("distance label does not have two connected atoms.");

			// select the two atoms
			chemicalSample.selectPartRefs(m_atomPartRefs);
		} else {
			// With two atoms selected, an existing label for the pair may swap m_atomPartRefs into
			// the label's order. The dialog is cancelled instead if the user declines the swap.
			m_cancelled = doesLabelExistWithSameOrdering(distanceLabels,
					connectors);
			
			// Returning here skips measuring, flagging and listener setup, so a cancelled dialog
			// never gets its key listeners.
			if (m_cancelled)
				return;
			
		}
		
		// The single & evaluates both null checks. If either atom is null, the measurement shows
		// 0.0.
		if (m_atomPartRefs[0] != null & m_atomPartRefs[1] != null)
			m_dist = chemicalSample
				.measureDistance(m_atomPartRefs[0], m_atomPartRefs[1]);

		setMeasurement(m_dist);

		// flag objects to be moved by atom
		m_chemicalSample.flagObjectsMovedByThisAtom(SelFlag.TSELECT1,
				m_atomPartRefs[0], m_atomPartRefs[1]);

		m_canAdjustLabel = canAdjustLabel();
		spinner.setEnabled(m_canAdjustLabel);

		m_defineCheckBox.setEnabled(true);

		if (distanceLabels != null) {
			// is there a label defined for this yet
			PartRef geometryLabel = distanceLabels.getLabel(m_atomPartRefs);

			if (geometryLabel != null) {
				// we have a label
				m_defineCheckBox.setSelected(true);
				m_lock.setEnabled(true);
				m_unlock.setEnabled(true);
				m_search.setEnabled(m_canAdjustLabel);
				m_searchStart.setEnabled(m_canAdjustLabel);
				m_searchEnd.setEnabled(m_canAdjustLabel);

				if (distanceLabels.isSearchLabel(geometryLabel)) {
					// we have a search label
					m_lock.setSelected(false);
					m_unlock.setSelected(false);
					m_search.setSelected(true);
					m_searchStart.setEnabled(m_canAdjustLabel);
					m_searchEnd.setEnabled(m_canAdjustLabel);
					m_steps.setEnabled(m_canAdjustLabel); // get steps for this
															// search label

					// Steps
					int steps;

					IntProperty stepsProperty = (IntProperty) distanceLabels
							.getProperty("Steps");

					steps = stepsProperty.getAsInt(geometryLabel);

					// A stored step count below 2 is shown as 2, the same floor that processLabel
					// applies when saving.
					if (steps < 2) {
						steps = 2;
					}

					m_steps.setText(Integer.toString(steps));

					// distance range
					DoubleProperty rangeProperty = (DoubleProperty) distanceLabels
							.getProperty("DistanceRange");

					double[] range = rangeProperty
							.getAsDoubles(geometryLabel);

					if (range.length == 2 ) {
						m_searchStart.setText(m_format.format(range[0]));
						m_searchEnd.setText(m_format.format(range[1]));

						// Step size is the range divided by the step count; for example, a range
						// of 1.0 to 2.0 with 4 steps gives 0.25.
						double stepSize = (range[1] - range[0]) / steps;

						m_stepSize.setText(m_format.format(stepSize));
					}

				} else {
					/*
					 * We have a label, but it is not a search label
					 */

					if (distanceLabels.isLocked(geometryLabel)) {
						m_lock.setSelected(true);
					} else {
						m_unlock.setSelected(true);
					}

					m_search.setSelected(false);

					m_searchStart.setEnabled(false);
					m_searchEnd.setEnabled(false);
					m_steps.setEnabled(false);

					// Steps
					int steps = 6;
					m_steps.setText(Integer.toString(steps));

					// Default search values are 6 steps over ±10% of the current distance. For
					// example, a distance of 1.50 gives 1.35 to 1.65, ready for when the user
					// switches to search.
					double[] range = new double[2];

					range[0] = 0.9 * m_dist;
					range[1] = 1.1 * m_dist;

					m_searchStart.setText(m_format.format(range[0]));
					m_searchEnd.setText(m_format.format(range[1]));

					updateStepSize();
				}
			} else {
				/*
				 * We have no label, initialize default values
				 */

				m_unlock.setSelected(false);
				m_lock.setSelected(false);

				// With no label the search option is preselected, though the range and steps
				// fields start disabled; the defaults match those of the non-search branch.
				m_search.setSelected(true);

				m_searchStart.setEnabled(false);
				m_searchEnd.setEnabled(false);
				m_steps.setEnabled(false);

				// Steps
				int steps = 6;
				m_steps.setText(Integer.toString(steps));

				double[] range = new double[2];

				range[0] = 0.9 * m_dist;
				range[1] = 1.1 * m_dist;

				m_searchStart.setText(m_format.format(range[0]));
				m_searchEnd.setText(m_format.format(range[1]));

				updateStepSize();
			}
		} // end if (distanceLabels != null)
		
		// Update when search start, search end, or steps are changed

		m_searchStart.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
				

			}

			@Override
			public void keyPressed(KeyEvent e) {
				
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// Recomputing on key release rather than key press lets the field's text include
				// the key just typed.
				updateStepSize();

			}
		});

		m_searchEnd.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
				

			}

			@Override
			public void keyPressed(KeyEvent e) {
				

			}

			@Override
			public void keyReleased(KeyEvent e) {
				updateStepSize();

			}
		});

		m_steps.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
				

			}

			@Override
			public void keyPressed(KeyEvent e) {
				

			}

			@Override
			public void keyReleased(KeyEvent e) {
				updateStepSize();

			}
		});
	}
	
	/**
	 * Returns true, which cancels the dialog, only when the pair already has a label, the
	 * selection order differs and the user answers No. Closing the prompt returns CLOSED_OPTION,
	 * which is not NO_OPTION, so that case goes ahead with the swap.
	 */
	private boolean doesLabelExistWithSameOrdering(DistanceLabel distanceLabels, Connectors connectors) {
		PartRef existingLabel = distanceLabels.getLabel(m_atomPartRefs);
		
		if (existingLabel != null) {
			// This pair of atoms already has a distance label so
			// we need to see if the order of the atoms we have selected agrees with the label 
			
			PartRef[] existingAtomPartRefs = connectors.getConnectedObjectsInConnectorOrder(existingLabel, DataDictionary.ATOMID);
			if (existingAtomPartRefs.length != 2)
				m_log.error("distance label does not have two connected atoms.");
			
			boolean matchingOrder = true;
			for (int i=0; i<existingAtomPartRefs.length; i++) {
				// Atoms are compared by reference, position by position in connector order.
				if (existingAtomPartRefs[i] != m_atomPartRefs[i] ) {
						matchingOrder = false;
						break;
				}
			}
			
			if(!matchingOrder) {
				// ask the user if the atom selection should be swapped
				
				int swap = JOptionPane.showConfirmDialog(this, ResourceManager.getResource("ADJUST_SWAP_ATOMS"), 
						ResourceManager.getResource("ADJUST_SWAP_ATOMS_TITLE"), JOptionPane.YES_NO_OPTION);
				
				if(swap == JOptionPane.NO_OPTION) {
					// user clicked on "No". We will cancel the dialog
					return true;
				}
			}
			
			// Whether the order matched or the user accepted the swap, the dialog now edits the
			// atoms in the label's order.
			m_atomPartRefs = existingAtomPartRefs;
		}
		
		return false;
	}
	
	/**
	 * Returns false, leaving the sample unchanged, when a search field fails to parse or a value
	 * is below zero. Otherwise it applies the distance and the label changes and returns true.
	 */
	@Override
	protected boolean doApply() {

		double startValue = 0;
		double endValue = 0;

		// check that start and end and steps can be parsed correctly
		// before doing anything

		try {
			if (m_search.isSelected()) {
				startValue = Util.parseDouble(m_searchStart.getText());
				endValue = Util.parseDouble(m_searchEnd.getText());
				// The parsed step count is discarded; this call only checks that the text is an
				// integer before anything changes.
				Integer.valueOf(m_steps.getText());
			}
		} catch (NumberFormatException nfe) {
			m_log.error(nfe);
			nfe.printStackTrace();
			String message = ResourceManager
					.getResource("VALUE_NOT_A_NUMBER");
			JOptionPane.showMessageDialog(this, message, ResourceManager.getResource("VALUE_MUST_ERROR_TITLE"),
					  JOptionPane.ERROR_MESSAGE);
			return false;
		}

		double dist = getMeasurement();

		
		// When search is not selected, start and end stay 0, which passes the check; any value
		// below getLowLimit() fails.
		if (!checkInRange(dist) || !checkInRange(startValue) || !checkInRange(endValue)) {
			String message = "Distance values must be non-negative.";
			JOptionPane.showMessageDialog(this, message, ResourceManager.getResource("VALUE_MUST_ERROR_TITLE"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		

		// The geometry moves first, then this class's label handling runs, then the superclass's.
		m_chemicalSample.adjustGeom(DataDictionary.ATOMDISTANCEID, m_atomPartRefs,
				dist);

		processLabel();
		
		super.processLabel();

		return true;
	}

	@Override
	public void processLabel() {
		DistanceLabel distanceLabels = (DistanceLabel) m_chemicalSample
				.getOrMakeSamplePart(DataDictionary.ATOMDISTANCEID);
		PartRef[] atomPartRefs = m_atomPartRefs;
		PartRef geometryLabelPartRef = distanceLabels.getLabel(atomPartRefs);
		
		if (!m_defineCheckBox.isSelected()) {
			// Label is not defined
			if (geometryLabelPartRef != null) {
				m_chemicalSample.delete(geometryLabelPartRef);
			}

			return;
		}

		if (m_search.isSelected()) {
			// this is a search label
			double startValue = (Util
					.parseDouble(m_searchStart.getText()));
			double endValue = (Util.parseDouble(m_searchEnd.getText()));
					
			int numberOfSteps = Integer.valueOf(m_steps.getText()); 
			
			// Steps below 2 become 2 and are written back to the field.
			if(numberOfSteps < 2)
				numberOfSteps = 2;

			// Writing the clamped value back keeps the field matching the label; for example, a
			// typed 1 is saved and shown as 2.
			m_steps.setText(Integer.toString(numberOfSteps));

			geometryLabelPartRef = distanceLabels.getOrMakeSearchLabel( 
					 atomPartRefs, null, startValue, endValue, numberOfSteps);

			// search label is not locked
			distanceLabels.setLock(geometryLabelPartRef, false);
		}

		else {
			// this is not a search label
			geometryLabelPartRef = distanceLabels.getOrMakeLabel( 
					atomPartRefs, null);

			// make sure that the label value is set
			distanceLabels.setDistanceValue(geometryLabelPartRef, atomPartRefs);
			  
			// set Steps to undefined for this non-search label
			IntProperty stepsProperty = (IntProperty) distanceLabels.getProperty("Steps");
	        
	        // Steps is cleared for a non-search label so that it holds no leftover search count.
	        if (stepsProperty != null)
	        	stepsProperty.invalidate(geometryLabelPartRef); // undefine steps

			boolean lockState = false;

			if (m_lock.isSelected()) {
				lockState = true;
			}

			// The lock follows the Lock radio; any other selection leaves the label unlocked.
			distanceLabels.setLock(geometryLabelPartRef, lockState);
		}
		
	}

	@Override
	protected double getStep() {
		return 0.1;
	}

	@Override
	protected double getLowLimit() {
		return 0.0;
	}
	
	/**
	 * Accepts any value at or above getLowLimit(), which is 0.0 here, so zero itself passes.
	 */
	protected boolean checkInRange(double value) {
		return (value >= getLowLimit());
	}
	
	

	
}
