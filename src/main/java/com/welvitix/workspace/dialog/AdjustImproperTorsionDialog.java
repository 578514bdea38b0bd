/*
 * Dialog that reads, edits and applies an improper torsion angle over four atoms, and creates,
 * updates or removes the matching improper torsion label. The constructor takes the four atoms
 * either from a four-atom selection or from the atoms connected to a selected label. It measures
 * the current angle in degrees and sets the lock, unlock and search controls from any existing
 * label. On apply, doApply checks the fields, moves the geometry to the entered angle in radians,
 * then calls processLabel to store the label state. All of these steps share m_atomPartRefs, and
 * its order decides whether an existing label matches as it stands.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.ImproperTorsionLabel;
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

public class AdjustImproperTorsionDialog extends AdjustGeometry {

    private static final long serialVersionUID = 1L;
    private static Logger m_log = LogManager.getLogger(AdjustImproperTorsionDialog.class);
    /**
     * The four torsion atoms in the order used for measuring, adjusting and label lookup; the
     * constructor may replace it with the order stored by an existing label.
     */
    PartRef []m_atomPartRefs;
    /**
     * Current angle in degrees; stays 0.0 when the measurement returns null.
     */
    double m_angle = 0.0;

    @Override
    protected boolean canAdjustLabel() {
        // Always true here, so the constructor enables the spinner and the search fields whenever
        // it reads this.
        return true;
    }

    public AdjustImproperTorsionDialog(ChemicalSampleChildWindow window, ChemicalSample chemicalSample) {
        super(3,window,chemicalSample);
        // Asks for four selected atoms in order; the branch below treats anything other than four
        // entries with a non-null last one as a label selection.
        m_atomPartRefs = m_chemicalSample.getOrderedSelectedPartRefs(DataDictionary.ATOMID, 4);

        Connectors connectors = m_chemicalSample.getConnectorsTable();
        ImproperTorsionLabel angleLabels = (ImproperTorsionLabel) m_chemicalSample.getOrMakeSamplePart(DataDictionary.IMPROPERTORSIONID);

        // With four atoms selected, an existing label over them decides the order; otherwise the
        // atoms come from the single selected label.
        if(m_atomPartRefs.length == 4 && m_atomPartRefs[3] != null) {

            // see if a label already exists with the selected atoms in this order. If so just change its value
            m_cancelled = doesLabelExistWithSameOrdering(angleLabels,connectors);
            // The user declined the existing label's order, so the dialog stays cancelled and none
            // of the fields or controls below are set up.
            if(m_cancelled) return;

        } else {

            // get the selected label
            PartRef []labelPartRefs = m_chemicalSample.getOrderedSelectedPartRefs(DataDictionary.IMPROPERTORSIONID, 1);

            // get the connected atoms in connector order.
            connectors = m_chemicalSample.getConnectorsTable();
            // Connector order is the order the label stored, so measuring and adjusting follow the
            // label rather than the selection.
            m_atomPartRefs = connectors.getConnectedObjectsInConnectorOrder(labelPartRefs[0], DataDictionary.ATOMID);
            if(m_atomPartRefs.length != 4) {
                m_log.error("Improper torsion label does not have four connected atoms.");
            }

            // select the correct atoms
            chemicalSample.selectPartRefs(m_atomPartRefs);
        }


        Double angle = chemicalSample.measureImproperTorsion(m_atomPartRefs[0], m_atomPartRefs[1], m_atomPartRefs[2], m_atomPartRefs[3]);
        if (angle != null) {
            // Example: a measured π/2 radians shows as 90 degrees; doApply converts back to
            // radians before adjusting.
            m_angle = angle * (180.0 / Math.PI); // convert radians to degrees for display.
        }
        setMeasurement(m_angle);

        // Marks with TSELECT1 the objects tied to the first two atoms, before any fields are
        // filled.
        m_chemicalSample.flagObjectsMovedByThisAtom(SelFlag.TSELECT1, m_atomPartRefs[0], m_atomPartRefs[1] );

        m_canAdjustLabel = canAdjustLabel();
        spinner.setEnabled(m_canAdjustLabel);
        m_defineCheckBox.setEnabled(true);

        if(angleLabels != null) {

            // see if an angle label exists that includes the selected atoms. If it does set the dialog fields to match it
            PartRef geometryLabel = angleLabels.getLabel(m_atomPartRefs);
            if(geometryLabel != null) {
                m_defineCheckBox.setSelected(true);

                m_lock.setEnabled(true);
                m_unlock.setEnabled(true);

                m_search.setEnabled(m_canAdjustLabel);
                m_searchStart.setEnabled(m_canAdjustLabel);
                m_searchEnd.setEnabled(m_canAdjustLabel);

                // A search label restores its stored step count and angle range; a plain label
                // restores its lock state instead.
                if(angleLabels.isSearchLabel(geometryLabel)) {
                    m_lock.setSelected(false);
                    m_unlock.setSelected(false);
                    m_search.setSelected(true);
                    m_searchStart.setEnabled(m_canAdjustLabel);
                    m_searchEnd.setEnabled(m_canAdjustLabel);
                    m_steps.setEnabled(m_canAdjustLabel);
                    IntProperty stepsProperty = (IntProperty) angleLabels.getProperty("Steps");
                    int steps = stepsProperty.getAsInt(geometryLabel);
                    // A stored count below two is raised to two, the same floor processLabel
                    // applies.
                    if(steps < 2) {
                        steps = 2;
                    }
                    m_steps.setText(Integer.toString(steps));
                    DoubleProperty rangeProperty = (DoubleProperty) angleLabels.getProperty("AngleRange");
                    double []range = rangeProperty.getAsDoublesInUnits(geometryLabel, 2);
                    if(range.length == 2) {
                        m_searchStart.setText(m_format.format(range[0]));
                        m_searchEnd.setText(m_format.format(range[1]));
                        // Example: a range of 0 to 60 over 6 steps shows a step size of 10.
                        double stepSize = (range[1]-range[0])/steps;
                        m_stepSize.setText(m_format.format(stepSize));
                    }
                } else {

                    // not a search label
                    if(angleLabels.isLocked(geometryLabel)) {
                        m_lock.setSelected(true);
                    } else {
                        m_unlock.setSelected(true);
                    }
                    m_search.setSelected(false);
                    m_searchStart.setEnabled(false);
                    m_searchEnd.setEnabled(false);
                    m_steps.setEnabled(false);

                    // Without a search label the search fields get default values but stay
                    // disabled.
                    int steps = 6;
                    m_steps.setText(Integer.toString(steps));
                    double []range = {0, 43.315197};
                    m_searchStart.setText(m_format.format(range[0]));
                    m_searchEnd.setText(m_format.format(range[1]));
                    updateStepSize();

                }

            } else {
                // lock unlock is deselected, free to move next to steps is default
                m_unlock.setSelected(false);
                m_lock.setSelected(false);
                // With no label yet, search starts ticked while its fields stay disabled and get
                // the same defaults as a plain label.
                m_search.setSelected(true);
                m_searchStart.setEnabled(false);
                m_searchEnd.setEnabled(false);
                m_steps.setEnabled(false);

                int steps = 6;
                m_steps.setText(Integer.toString(steps));
                double []range = {0, 43.315197};
                m_searchStart.setText(m_format.format(range[0]));
                m_searchEnd.setText(m_format.format(range[1]));
                updateStepSize();

            }
        }

        // Each key release in the start, end or steps field recomputes the shown step size, so it
        // follows typing without waiting for a focus change.
        m_searchStart.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }
            public void keyPressed(KeyEvent e) {
            }
            public void keyReleased(KeyEvent e) {
                updateStepSize();
            }
        });

        m_searchEnd.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }
            public void keyPressed(KeyEvent e) {
            }
            public void keyReleased(KeyEvent e) {
                updateStepSize();
            }
        });

        m_steps.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }
            public void keyPressed(KeyEvent e) {
            }
            public void keyReleased(KeyEvent e) {
                updateStepSize();
            }
        });

    }

    @Override
    protected boolean doApply() {

        // When search is off these stay 0.0 and still go through the range check below.
        double startValue = 0.0;
        double endValue = 0.0;
        try {
            if(m_search.isSelected()) {
                startValue = Util.parseDouble(m_searchStart.getText());
                endValue = Util.parseDouble(m_searchEnd.getText());
                // Parsed only so that a non-integer step count raises NumberFormatException here;
                // processLabel reads the value again.
                Integer.valueOf(m_steps.getText()).intValue();
            }
        } catch (NumberFormatException nfe) {
            String message = ResourceManager.getResource("VALUE_NOT_A_NUMBER");
            JOptionPane.showMessageDialog(this,
                    message,
                    ResourceManager.getResource("VALUE_MUST_ERROR_TITLE"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        double angle = getMeasurement();
        // All three values must lie within the inclusive limits; any failure shows one error and
        // leaves the geometry untouched.
        if (!checkInRange(angle) || !checkInRange(startValue) || !checkInRange(endValue)) {
            String message = ResourceManager.getResource("VALUE_MUST_BE_IN_THE_RANGE") +" "+
                    getLowLimit() + " and " + getHighLimit() + ".";
            JOptionPane.showMessageDialog(this,
                    message,
                    ResourceManager.getResource("VALUE_MUST_ERROR_TITLE"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // convert from degrees to radians.
        m_chemicalSample.adjustGeom(DataDictionary.IMPROPERTORSIONID, m_atomPartRefs, angle * (Math.PI / 180.0));
        // Runs this class's label update, then the base class's.
        processLabel();
        super.processLabel();
        return true;
    }

    protected double getHighLimit() {
        return 360.0;
    }

    protected boolean checkInRange(double value) {
        // Inclusive at both ends, so 360.0 itself is accepted.
        return (getLowLimit() <= value && value <= getHighLimit());
    }

    /**
     * Returns true only when a label over these atoms exists with a different atom order and the
     * user answers No; otherwise it adopts any existing label's order and returns false.
     */
    private boolean doesLabelExistWithSameOrdering(ImproperTorsionLabel angleLabels,Connectors connectors) {

        PartRef existingLabel = angleLabels.getLabel(m_atomPartRefs);
        if(existingLabel != null) {
            // get the connected atoms in connector order
            PartRef []existingAtomPartRefs = connectors.getConnectedObjectsInConnectorOrder(existingLabel, DataDictionary.ATOMID);
            if(existingAtomPartRefs.length != 4) {
                m_log.error("improper torsion label does not have four connected atoms.");
            }

            boolean matchingOrder = true;
            for (int i = 0; i < existingAtomPartRefs.length; ++i) {
                // Compares entries by reference, position by position, across the label's atoms.
                if(existingAtomPartRefs[i] != m_atomPartRefs[i]) {
                    matchingOrder = false;
                    break;
                }
            }
            if(!matchingOrder) {
                int choice = JOptionPane.showConfirmDialog(this,
                        ResourceManager.getResource("ADJUST_SWAP_ATOMS"),
                        ResourceManager.getResource("ADJUST_SWAP_ATOMS_TITLE"),
                        JOptionPane.YES_NO_OPTION);
                if(choice == JOptionPane.NO_OPTION) {
                    return true;
                }
            }
            // From here on the torsion uses the label's atom order, even when it differed from the
            // selection.
            m_atomPartRefs = existingAtomPartRefs;
            return false;
        }
        return false;
    }

    @Override
    public void processLabel() {
        ImproperTorsionLabel angleLabels = (ImproperTorsionLabel) m_chemicalSample.getOrMakeSamplePart(DataDictionary.IMPROPERTORSIONID);

        PartRef []atomPartRefs = m_atomPartRefs;
        PartRef geometryLabelPartRef = null;

        // With define unticked, any label over these atoms is deleted and nothing else is stored.
        if(!m_defineCheckBox.isSelected()) {
            geometryLabelPartRef = angleLabels.getLabel(m_atomPartRefs);
            if(geometryLabelPartRef != null) {
                m_chemicalSample.delete(geometryLabelPartRef);
            }
            return;
        }

        if(m_search.isSelected()) {
            double startValue = Util.parseDouble(m_searchStart.getText());
            double endValue = Util.parseDouble(m_searchEnd.getText());
            int numberOfSteps = Integer.valueOf(m_steps.getText()).intValue();
            // A step count below 2 becomes 2 and is written back to the field.
            if(numberOfSteps < 2) {
                numberOfSteps = 2;
            }
            m_steps.setText(Integer.toString(numberOfSteps));
            // Reuses or creates a search label with the entered range and steps; search labels are
            // always unlocked.
            geometryLabelPartRef = angleLabels.getOrMakeSearchLabel(
                    atomPartRefs,null, startValue, endValue, numberOfSteps);
            angleLabels.setLock(geometryLabelPartRef, false);
        } else {
            // A plain label gets the current angle, its Steps value is invalidated, and its lock
            // follows the lock radio button.
            geometryLabelPartRef = angleLabels.getOrMakeLabel(atomPartRefs,null);
            angleLabels.setAngleValue(geometryLabelPartRef, atomPartRefs);
            IntProperty stepsProperty = (IntProperty) angleLabels.getProperty("Steps");
            if(stepsProperty != null) {
                stepsProperty.invalidate(geometryLabelPartRef);
            }
            boolean lockState = false;
            if(m_lock.isSelected()) {
                lockState = true;
            }
            angleLabels.setLock(geometryLabelPartRef, lockState);

        }

    }
}
