/*
 * Sets the bond angle between three atoms and manages the angle label attached to them. The
 * constructor finds the three atoms from the current atom selection or from a selected angle
 * label, and reconciles their order with any existing label. It then measures the current angle in
 * degrees and fills the lock, unlock and search controls from that label. doApply validates the
 * typed values, moves the atoms to the requested angle in radians, updates or deletes the label
 * through processLabel, and measures again. m_atomPartRefs is the atom triple every step reads,
 * and its order is the one used for measuring, adjusting and labelling.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.AngleLabel;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Connectors;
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

/**
 * 
 * The Class AdjustAngleDialog.
 */
public class AdjustAngleDialog extends AdjustGeometry {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The Constant m_log. */
	private static Logger m_log = LogManager.getLogger(AdjustAngleDialog.class);

	/** The m_angle. */
	double m_angle = 0;

	/** The m_atom part refs. */
	PartRef[] m_atomPartRefs = m_chemicalSample
			.getOrderedSelectedPartRefs(DataDictionary.ATOMID, 3);

	/**
	 * Instantiates a new adjust angle dialog.
	 * 
	 * @param window
	 *            the window
	 * @param chemicalSample
	 *            the chemical sample
	 */
	public AdjustAngleDialog(ChemicalSampleChildWindow window,
			ChemicalSample chemicalSample) {
		// Field initializers, including m_atomPartRefs built from the ordered atom selection, run
		// after this call, so the triple is ready when the body starts.
		super(1, window, chemicalSample);

		Connectors connectors = m_chemicalSample.getConnectorsTable();

		AngleLabel angleLabels = (AngleLabel) m_chemicalSample
				.getOrMakeSamplePart(DataDictionary.BONDANGLEID);

		// With fewer than three atoms selected, the code falls back to the first selected angle
		// label and takes its atoms in connector order. It then selects those atoms so the sample
		// selection matches the dialog.
		if (m_atomPartRefs.length != 3 || m_atomPartRefs[2] == null) {
			PartRef[] labelPartRefs = m_chemicalSample
					.getOrderedSelectedPartRefs(DataDictionary.BONDANGLEID, 1);

			connectors = m_chemicalSample.getConnectorsTable();
			m_atomPartRefs = connectors.getConnectedObjectsInConnectorOrder(
					labelPartRefs[0], DataDictionary.ATOMID);
			// A label without three atoms is only logged, and the code goes on with whatever array
			// was returned.
			if (m_atomPartRefs.length != 3) {
				m_log.error("Angle label does not have three connected atoms.");
			}
			chemicalSample.selectPartRefs(m_atomPartRefs);

		} else {
			// With three atoms selected, a label that covers them in another order lets the user
			// keep the label's order or cancel. Cancelling returns before the controls and key
			// listeners are set up.
			m_cancelled = doesLabelExistWithSameOrdering(angleLabels,
					connectors);
			if (m_cancelled) {
				return;
			}
		}

		
		// The angle is measured only once the triple is final, so the shown angle uses the same
		// atom order as the later steps.
		measureThenSetAngleText(chemicalSample);

		m_chemicalSample.flagObjectsMovedByThisAtom(SelFlag.TSELECT1,
				m_atomPartRefs[0], m_atomPartRefs[1]);

		// canAdjustLabel always returns true in this class, so the spinner and search fields are
		// enabled whenever a label exists.
		m_canAdjustLabel = canAdjustLabel();

		spinner.setEnabled(m_canAdjustLabel);

		m_defineCheckBox.setEnabled(true);

		if (angleLabels != null) {

			PartRef geometryLabel = angleLabels.getLabel(m_atomPartRefs);

			if (geometryLabel != null) {

				m_defineCheckBox.setSelected(true);
				m_lock.setEnabled(true);
				m_unlock.setEnabled(true);
				m_search.setEnabled(m_canAdjustLabel);
				m_searchStart.setEnabled(m_canAdjustLabel);
				m_searchEnd.setEnabled(m_canAdjustLabel);

				if (angleLabels.isSearchLabel(geometryLabel)) {

					m_lock.setSelected(false);
					m_unlock.setSelected(false);
					m_search.setSelected(true);

					m_searchStart.setEnabled(m_canAdjustLabel);
					m_searchEnd.setEnabled(m_canAdjustLabel);
					m_steps.setEnabled(m_canAdjustLabel);

					IntProperty stepsProperty = (IntProperty) angleLabels
							.getProperty("Steps");

					// Stored step counts below 2 are shown as 2; processLabel applies the same
					// floor when saving.
					int steps = stepsProperty.getAsInt(geometryLabel);
					if (steps < 2) {
						steps = 2;
					}
					m_steps.setText(Integer.toString(steps));

					DoubleProperty rangeProperty = (DoubleProperty) angleLabels
							.getProperty("AngleRange");

					double[] range = rangeProperty.getAsDoublesInUnits(
							geometryLabel, 2);

					if (range.length == 2) {

						m_searchStart.setText(m_format.format(range[0]));
						m_searchEnd.setText(m_format.format(range[1]));
						// Example: a range of 100 to 130 with 6 steps gives a step size of 5.
						double stepSize = (range[1] - range[0]) / steps;
						m_stepSize.setText(m_format.format(stepSize));
					}
				} else {
					// For a fixed label, the radio buttons reflect its lock state, and the
					// disabled search fields are prefilled with a 30 degree window around the
					// current angle.
					if (angleLabels.isLocked(geometryLabel)) {
						m_lock.setSelected(true);
					} else {
						m_unlock.setSelected(true);
					}

					m_search.setSelected(false);
					m_searchStart.setEnabled(false);
					m_searchEnd.setEnabled(false);
					m_steps.setEnabled(false);

					int steps = 6;

					m_steps.setText(Integer.toString(steps));

					double[] range = new double[2];
					// Example: a measured 109.5 degrees gives a range of 94.5 to 124.5, split into
					// 6 steps.
					range[0] = m_angle - 15;
					range[1] = m_angle + 15;

					m_searchStart.setText(m_format.format(range[0]));
					m_searchEnd.setText(m_format.format(range[1]));

					updateStepSize();
				}
			} else {
				// With no label yet, search is preselected but its fields stay disabled, using the
				// same defaults of 6 steps and 15 degrees either side.
				m_unlock.setSelected(false);
				m_lock.setSelected(false);
				m_search.setSelected(true);
				m_searchStart.setEnabled(false);
				m_searchEnd.setEnabled(false);
				m_steps.setEnabled(false);

				int steps = 6;

				m_steps.setText(Integer.toString(steps));

				double[] range = new double[2];
				range[0] = m_angle - 15;
				range[1] = m_angle + 15;

				m_searchStart.setText(m_format.format(range[0]));
				m_searchEnd.setText(m_format.format(range[1]));

				updateStepSize();
			}
		}

		// Each key release in the start, end or steps field recomputes the step size, so the shown
		// value follows the typed text.
		m_searchStart.addKeyListener(new KeyListener() {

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
	 * Measure then set angle text.
	 * 
	 * @param chemicalSample
	 *            the chemical sample
	 */
	private void measureThenSetAngleText(ChemicalSample chemicalSample) {
		Double angle = chemicalSample.measureAngle(m_atomPartRefs[0],
				m_atomPartRefs[1], m_atomPartRefs[2]);
		if (angle != null) {
			// measureAngle yields radians or null; on null, m_angle keeps its previous value,
			// which is 0 on the first call. Example: PI/2 becomes 90.
			m_angle = angle * (180 / Math.PI);
		}

		setMeasurement(m_angle);
	}

	/**
	 * The Apply command.
	 * 
	 * @return true, if successful
	 */
	@Override
	protected boolean doApply() {

		double startValue = 0;
		double endValue = 0;

		// checking for valid input
		try {
			// Search values are parsed only when search is selected, and parsing steps here only
			// checks that the text is an integer. Otherwise start and end stay 0 for the range
			// check below.
			if (m_search.isSelected()) {
				startValue = Util.parseDouble(m_searchStart.getText());

				endValue = Util.parseDouble(m_searchEnd.getText());
				int steps = Integer.valueOf(m_steps.getText());
			}

		} catch (NumberFormatException nfe) {
			m_log.error(nfe);
			nfe.printStackTrace();
			String message = ResourceManager.getResource("VALUE_NOT_A_NUMBER");
			JOptionPane.showMessageDialog(this, message, ResourceManager
					.getResource("VALUE_MUST_ERROR_TITLE"),
					JOptionPane.ERROR_MESSAGE);
			return false;

		}

		double angle = getMeasurement();

		// The angle and both search bounds must lie within the inclusive limits. On failure the
		// message shows the limits, and the sample is left unchanged.
		if (!checkInRange(angle) || !checkInRange(startValue)
				|| !checkInRange(endValue)

		) {
			String message = ResourceManager
					.getResource("VALUE_MUST_BE_IN_THE_RANGE")
					+ " "
					+ getLowLimit()
					+ " and "
					+ getHighLimit()
					+ ".";
			JOptionPane.showMessageDialog(this, message, ResourceManager
					.getResource("VALUE_MUST_ERROR_TITLE"),
					JOptionPane.ERROR_MESSAGE);
			return false;

		}

		// set angle
		m_chemicalSample.adjustGeom(DataDictionary.BONDANGLEID, m_atomPartRefs,
				angle * (Math.PI / 180));

		// The label is written after the geometry change. The angle is then measured again so the
		// display shows the resulting geometry, and the superclass label handling runs last.
		processLabel();

		measureThenSetAngleText(m_chemicalSample);

		super.processLabel();

		return true;
	}

	/**
	 * Gets the high limit.
	 * 
	 * @return the high limit
	 */
	protected double getHighLimit() {
		return 360;
	}

	/**
	 * Check in range.
	 * 
	 * @param value
	 *            the value
	 * @return true, if successful
	 */
	protected boolean checkInRange(double value) {
		// Both ends are inclusive: 360 passes and 360.1 fails.
		return getLowLimit() <= value && value <= getHighLimit();
	}

	@Override
	protected boolean canAdjustLabel() {

		return true;
	}

	@Override
	public void processLabel() {

		AngleLabel angleLabels = (AngleLabel) m_chemicalSample
				.getOrMakeSamplePart(DataDictionary.BONDANGLEID);
		PartRef[] atomPartRefs = m_atomPartRefs;
		PartRef geometryLabelPartRef = null;

		// An unchecked define box means no label is wanted: any existing label for this triple is
		// deleted and nothing else is stored.
		if (!m_defineCheckBox.isSelected()) {

			geometryLabelPartRef = angleLabels.getLabel(atomPartRefs);

			if (geometryLabelPartRef != null) {
				m_chemicalSample.delete(geometryLabelPartRef);
			}
			return;

		}
		if (m_search.isSelected()) {
			double startValue = Util.parseDouble(m_searchStart.getText());
			double endValue = Util.parseDouble(m_searchEnd.getText());
			int numberOfSteps = Integer.valueOf(m_steps.getText());

			// Counts below 2 are raised to 2, matching how the constructor shows such a value.
			// The corrected count is written back to the field.
			if (numberOfSteps < 2) {
				numberOfSteps = 2;
			}

			m_steps.setText(Integer.toString(numberOfSteps));

			// Search labels are always stored unlocked.
			geometryLabelPartRef = angleLabels.getOrMakeSearchLabel(
					atomPartRefs, null, startValue, endValue, numberOfSteps);
			angleLabels.setLock(geometryLabelPartRef, false);

		} else {

			geometryLabelPartRef = angleLabels.getOrMakeLabel(atomPartRefs,
					null);
			// A fixed label gets its angle value from the atom triple.
			angleLabels.setAngleValue(geometryLabelPartRef, atomPartRefs);

			IntProperty stepsProperty = (IntProperty) angleLabels
					.getProperty("Steps");
			if (stepsProperty != null) {
				// Clearing Steps drops any step count left over from an earlier search label.
				stepsProperty.invalidate(geometryLabelPartRef);
			}

			boolean lockState = false;
			if (m_lock.isSelected()) {
				lockState = true;
			}

			angleLabels.setLock(geometryLabelPartRef, lockState);
		}

	}

	/**
	 * Does label exist with same ordering.
	 * 
	 * @param angleLabels
	 *            the angle labels
	 * @param connectors
	 *            the connectors
	 * @return true, if successful
	 */
	private boolean doesLabelExistWithSameOrdering(AngleLabel angleLabels,
			Connectors connectors) {
		// Returns true only when a label exists with another atom order and the user answers No.
		PartRef existingLabel = angleLabels.getLabel(m_atomPartRefs);

		if (existingLabel != null) {
			PartRef[] existingAtomPartRefs = connectors
					.getConnectedObjectsInConnectorOrder(existingLabel,
							DataDictionary.ATOMID);

			if (existingAtomPartRefs.length != 3) {
				m_log.error("angle label does not have three connected atoms.");
			}

			boolean matchingOrder = true;

			for (int i = 0; i < existingAtomPartRefs.length; i++) {
				// The != compares references, so atoms match only when they are the same PartRef
				// objects.
				if (existingAtomPartRefs[i] != m_atomPartRefs[i]) {
					matchingOrder = false;
					break;
				}
			}

			if (!matchingOrder) {
				int choice = JOptionPane.showConfirmDialog(this,
						ResourceManager.getResource("ADJUST_SWAP_ATOMS"),
						ResourceManager.getResource("ADJUST_SWAP_ATOMS_TITLE"),
						JOptionPane.YES_NO_OPTION);

				if (choice == JOptionPane.NO_OPTION) {
					return true;
				}
			}
			// After a match or a Yes, the label's atom order replaces the selection order for all
			// later steps.
			m_atomPartRefs = existingAtomPartRefs;
			return false;
		}
		return false;
	}

}
