/*
 * Measures and sets the dihedral angle between four atoms of a chemical sample, and creates,
 * updates or removes a dihedral label on those atoms that either locks or unlocks the angle or
 * scans it over a range. The constructor resolves the four atoms from one of three sources: four
 * selected atoms, the atoms connected to a selected dihedral label, or the dihedral atoms around a
 * selected bond. It sets m_cancelled when they cannot be resolved or lie in a line. It then shows
 * the current angle in degrees and seeds the lock, unlock and search controls from any existing
 * label. doApply checks the fields, moves the geometry to the entered angle, then runs this
 * class's processLabel and then the superclass's; all of them share the atom order held in
 * m_atomPartRefs.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.DihedralLabel;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.IntProperty;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.ChemicalSampleChildWindow;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AdjustDihedralDialog extends AdjustGeometry {

private static final long serialVersionUID = 1L;

private static Logger m_log = LogManager.getLogger(AdjustDihedralDialog.class);

private static final double DEFAULT_LOWER_LIMIT = -180.0;

private static final double DEFAULT_UPPER_LIMIT = 180.0;

/**
 * Angle shown in the dialog, in degrees; it stays 0.0 when measureDihedral returns null.
 */
double m_angle = 0.0;

    /**
     * The four atoms that define the dihedral, in order; the order matters because label lookup
     * and the connector-order comparison both depend on it.
     */
    PartRef [] m_atomPartRefs;

    /**
     * Always true here; the constructor copies it into m_canAdjustLabel, which enables the spinner
     * and the search fields.
     */
    protected boolean canAdjustLabel() {
      return true;
    }

    public AdjustDihedralDialog(ChemicalSampleChildWindow window, ChemicalSample chemicalSample) {
      super(2, window, chemicalSample);
      // Selected parts in selection order, at most four; the branches below test the first entry's
      // table, so this array is not assumed to hold only atoms.
      m_atomPartRefs = m_chemicalSample.getOrderedSelectedPartRefs(DataDictionary.ATOMID, 4);
      Connectors connectors = m_chemicalSample.getConnectorsTable();
      // Gets the dihedral label table, creating it if the sample has none, so labels can be looked
      // up and made later.
      DihedralLabel angleLabels = (DihedralLabel) m_chemicalSample.getOrMakeSamplePart(DataDictionary.DIHEDRALID);
      if ((m_atomPartRefs.length == 4)
          && (m_atomPartRefs[0] != null)
          && (m_atomPartRefs[1] != null)
          && (m_atomPartRefs[2] != null)
          && (m_atomPartRefs[3] != null)) {
        // user selected four atoms.
        m_cancelled = doesLabelExistWithSameOrdering(angleLabels, connectors);
        // True when a label already covers these atoms in another order and the user declined to
        // adopt it; otherwise m_atomPartRefs may now hold the label's order.
        if (m_cancelled) {
          return;
        }
      } else {
        // Fewer than four atoms were selected, so the first selected part decides where the atoms
        // come from.
        if (m_atomPartRefs[0].isTable(DataDictionary.DIHEDRALID)) {
          // if selection was a dihedral label get four atoms directly
          // attached to the label
          PartRef[] labelPartRefs =
              m_chemicalSample.getOrderedSelectedPartRefs(DataDictionary.DIHEDRALID, 1);
          m_atomPartRefs =
              connectors.getConnectedObjectsInConnectorOrder(labelPartRefs[0], DataDictionary.ATOMID);
          // A label without exactly four atoms is only logged here; the length check after these
          // branches cancels when fewer than four came back.
          if (m_atomPartRefs.length == 4) {
            chemicalSample.selectPartRefs(m_atomPartRefs);
          } else {
            m_log.error("dihedral label does not have four connected atoms.");
          }

        } else {
          if (m_atomPartRefs[0].isTable(DataDictionary.BONDID)) {
            Bonds bonds = m_chemicalSample.getBondsTable();
            // find a selected bond
            PartRef bondPartRef = m_atomPartRefs[0];
            if (!bondPartRef.isTable(DataDictionary.BONDID)) {
              for (int i = 1; i < m_atomPartRefs.length; ++i) {
                if (m_atomPartRefs[i] != null && m_atomPartRefs[i].isTable(DataDictionary.BONDID)) {
                  bondPartRef = m_atomPartRefs[i];
                  break;
                }
              }
            }
            // Atoms that span a dihedral around the bond; any count other than four shows a
            // message and cancels.
            m_atomPartRefs = bonds.getDihedralAtoms(bondPartRef);
            if (m_atomPartRefs.length != 4) {
              JOptionPane.showMessageDialog(this,
                  ResourceManager.getResource("BOND_DOES_NOT_HAVE_ENOUGH_ATTACHED_ATOMS"),
                  ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.INFORMATION_MESSAGE);
              m_cancelled = true;
              return;
            }
          }
        }
      }
      // Final guard for every path: fewer than four atoms cannot define a dihedral.
      if (m_atomPartRefs.length < 4) {
        m_cancelled = true;
        return;
      }
      // A dihedral is undefined when the atoms are collinear, so the dialog reports it and cancels
      // instead of measuring.
      if (m_chemicalSample.pointsInLine(
          m_atomPartRefs[0], m_atomPartRefs[1], m_atomPartRefs[2], m_atomPartRefs[3])) {
        threeAtomsInALineErrorDialog(this);
        m_cancelled = true;
        return;
      }
      // show the dihedral angle.
      Double angle = chemicalSample.measureDihedral(m_atomPartRefs[0], m_atomPartRefs[1],
          m_atomPartRefs[2], m_atomPartRefs[3]);
      if (angle != null) {
    	  // measureDihedral returns radians; for example pi/2 becomes 90.0 degrees.
    	  m_angle=angle*(180.0/Math.PI);
        
      }
      setMeasurement(m_angle);
      // flag the atom being moved
      m_chemicalSample.flagObjectsMovedByThisAtom(
          SelFlag.TSELECT1, m_atomPartRefs[0], m_atomPartRefs[1]);
      // Must be set before the label branch below, which uses it to enable the search controls.
      m_canAdjustLabel = canAdjustLabel();
      spinner.setEnabled(m_canAdjustLabel);
      m_defineCheckBox.setEnabled(true);

      // With an existing label the define box starts checked and the lock, unlock and search
      // choices become available.
      if (angleLabels != null) {
        PartRef geometryLabel = angleLabels.getLabel(m_atomPartRefs);
        if (geometryLabel != null) {
          m_defineCheckBox.setSelected(true);
          m_lock.setEnabled(true);
          m_unlock.setEnabled(true);
          m_search.setEnabled(m_canAdjustLabel);
          m_searchStart.setEnabled(m_canAdjustLabel);
          m_searchEnd.setEnabled(m_canAdjustLabel);

          // Search label: restore its step count and angle range so the fields show what the label
          // stores.
          if (angleLabels.isSearchLabel(geometryLabel)) {
            m_lock.setSelected(false);
            m_unlock.setSelected(false);
            m_search.setSelected(true);
            m_searchStart.setEnabled(m_canAdjustLabel);
            m_searchEnd.setEnabled(m_canAdjustLabel);
            m_steps.setEnabled(m_canAdjustLabel);
            IntProperty stepsProperty = (IntProperty) angleLabels.getProperty("Steps");
            int steps = stepsProperty.getAsInt(geometryLabel);
            // Step counts below 2 are raised to 2, the same floor processLabel enforces when
            // saving.
            if (steps < 2) {
              steps = 2;
            }
            m_steps.setText(Integer.toString(steps));
            DoubleProperty rangeProperty = (DoubleProperty) angleLabels.getProperty("AngleRange");
            // Two range values in display units; if the label does not return two, the start and
            // end fields keep their previous text.
            double[] range = rangeProperty.getAsDoublesInUnits(geometryLabel, 2);
            if (range.length == 2) {
              m_searchStart.setText(m_format.format(range[0]));
              m_searchEnd.setText(m_format.format(range[1]));
              updateStepSize();
            }

          } else {
            // Lock or unlock label: the search fields are disabled but filled with 24 steps over
            // -180 to 180, ready if the user switches to search.
            if (angleLabels.isLocked(geometryLabel)) {
              m_lock.setSelected(true);
            } else {
              m_unlock.setSelected(true);
            }
            m_search.setSelected(false);
            m_searchStart.setEnabled(false);
            m_searchEnd.setEnabled(false);
            m_steps.setEnabled(false);
            int steps = 24;
            m_steps.setText(Integer.toString(steps));
            double[] range = new double[]{DEFAULT_LOWER_LIMIT, DEFAULT_UPPER_LIMIT};
            if (range.length == 2) {
              m_searchStart.setText(m_format.format(range[0]));
              m_searchEnd.setText(m_format.format(range[1]));
            }
            updateStepSize();
          }
        } else {
          // No label yet: search is preselected with the default range, but its fields stay
          // disabled.
          m_unlock.setSelected(false);
          m_lock.setSelected(false);
          m_search.setSelected(true);
          m_searchStart.setEnabled(false);
          m_searchEnd.setEnabled(false);
          m_steps.setEnabled(false);
          int steps = 24;
          m_steps.setText(Integer.toString(steps));
          double[] range = new double[]{DEFAULT_LOWER_LIMIT, DEFAULT_UPPER_LIMIT};
          if (range.length == 2) {
            m_searchStart.setText(m_format.format(range[0]));
            m_searchEnd.setText(m_format.format(range[1]));
          }
          updateStepSize();
        }
        // Recomputes the step size after each key release in the start, end and step fields; these
        // listeners are added only when the label table is non-null.
        m_searchStart.addKeyListener(
            new KeyListener() {
              public void keyTyped(KeyEvent e) {}

              public void keyPressed(KeyEvent e) {}

              public void keyReleased(KeyEvent e) {
                updateStepSize();
              }
            });
        m_searchEnd.addKeyListener(
            new KeyListener() {
              public void keyTyped(KeyEvent e) {}

              public void keyPressed(KeyEvent e) {}

              public void keyReleased(KeyEvent e) {
                updateStepSize();
              }
            });
        m_steps.addKeyListener(
            new KeyListener() {
              public void keyTyped(KeyEvent e) {}

              public void keyPressed(KeyEvent e) {}

              public void keyReleased(KeyEvent e) {
                updateStepSize();
              }
            });
      }
    }

    /**
     * Returns true when the user refuses to adopt an existing label's atom order, telling the
     * constructor to cancel. Otherwise, when a label exists, m_atomPartRefs is replaced by that
     * label's connector order. Atoms are compared by reference, position by position, and only up
     * to the length of the label's atom list.
     */
    private boolean doesLabelExistWithSameOrdering(
        DihedralLabel angleLabels, Connectors connectors) {
      PartRef existingLabel = angleLabels.getLabel(m_atomPartRefs);
      if (existingLabel != null) {
        PartRef[] existingAtomPartRefs =
            connectors.getConnectedObjectsInConnectorOrder(existingLabel, DataDictionary.ATOMID);
        if (existingAtomPartRefs.length != 4) {
          m_log.error("dihedral label does not have four connected atoms.");
        }
        boolean matchingOrder = true;
        for (int i = 0; i < existingAtomPartRefs.length; ++i) {
          if (existingAtomPartRefs[i] != m_atomPartRefs[i]) {
            matchingOrder = false;
            break;
          }
        }
        if (!matchingOrder) {
          final int YES_NO_OPTION = JOptionPane.YES_NO_OPTION;
          int choice = 
              JOptionPane.showConfirmDialog(
                  this,
                  ResourceManager.getResource("ADJUST_SWAP_ATOMS"),
                  ResourceManager.getResource("ADJUST_SWAP_ATOMS_TITLE"),
                  YES_NO_OPTION);
          // Only an explicit No cancels; closing the confirm dialog returns CLOSED_OPTION and
          // proceeds as if Yes.
          if (choice == JOptionPane.NO_OPTION) {
            // user does not want to redefine the label if the order of
            // the atoms is different.
            return true;
          }
        }
        // set the atomPartRefs to the existing PartRefs.
        m_atomPartRefs = existingAtomPartRefs;
      }
      return false;
    }

    /**
     * Parses all three search fields before touching the geometry, so any bad number leaves the
     * sample unchanged and only shows an error. The angle and both range ends must each lie in
     * -180 to 180; for example an end value of 200 fails and shows the range message. Returns true
     * only when the geometry and label were updated.
     */
    protected boolean doApply() {
      boolean applied = false;
      double angle = getMeasurement();
      try {
        double startValue = Util.parseDouble(m_searchStart.getText());
        double endValue = Util.parseDouble(m_searchEnd.getText());
        // validates the step count; throws if it is not a number
        Integer.valueOf(m_steps.getText()).intValue();
        if (checkInRange(angle) && checkInRange(startValue) && checkInRange(endValue)) {
          // Spinner values are in degrees and adjustGeom takes radians; for example 90 becomes
          // pi/2.
          m_chemicalSample.adjustGeom(DataDictionary.DIHEDRALID, m_atomPartRefs, angle*(Math.PI/180.0));
          // This class's label handling runs first, then the superclass's.
          processLabel();
          super.processLabel();
          applied = true;
        } else {
          String message =
              ResourceManager.getResource("VALUE_MUST_BE_IN_THE_RANGE")
                  + " "
                  + minValue()
                  + " and "
                  + maxValue()
                  + ".";
          JOptionPane.showMessageDialog(
              this,
              message,
              ResourceManager.getResource("VALUE_MUST_ERROR_TITLE"),
              JOptionPane.ERROR_MESSAGE);
        }
      } catch (NumberFormatException nfe) {
        String message = ResourceManager.getResource("VALUE_NOT_A_NUMBER");
        JOptionPane.showMessageDialog(
            this, message,
            ResourceManager.getResource("VALUE_MUST_ERROR_TITLE"),
            JOptionPane.ERROR_MESSAGE);
      }
      return applied;
    }

    /**
     * Inclusive at both ends, so -180.0 and 180.0 are accepted.
     */
    protected boolean checkInRange(double value) {
      return DEFAULT_LOWER_LIMIT <= value && value <= DEFAULT_UPPER_LIMIT;
    }

    /**
     * Gives "-180.0", which is placed in the out-of-range message.
     */
    protected String minValue() {
      return Double.toString(DEFAULT_LOWER_LIMIT);
    }

    /**
     * Gives "180.0", which is placed in the out-of-range message.
     */
    protected String maxValue() {
      return Double.toString(DEFAULT_UPPER_LIMIT);
    }

	@Override
	protected double getLowLimit() {
		return DEFAULT_LOWER_LIMIT;
	}

    protected double getHighLimit() {
        return DEFAULT_UPPER_LIMIT;
      }

	/**
	 * Brings the dihedral label in line with the dialog. With define unchecked, any existing label
	 * on these atoms is deleted. With search selected, a search label is made or reused with the
	 * range and a step count of at least 2, and it is unlocked. Otherwise a plain label records
	 * the current angle, its stored step count is invalidated, and it is locked or unlocked from
	 * the radio buttons. A null label from either make call means the atoms are in a line.
	 */
	@Override
	public void processLabel() {
	    DihedralLabel angleLabels =
	        (DihedralLabel) m_chemicalSample.getOrMakeSamplePart(DataDictionary.DIHEDRALID);
	    PartRef[] atomPartRefs = m_atomPartRefs;
	    PartRef geometryLabelPartRef = null;
	    if (!m_defineCheckBox.isSelected()) {
	      geometryLabelPartRef = angleLabels.getLabel(m_atomPartRefs);
	      if (geometryLabelPartRef != null) {
	        m_chemicalSample.delete(geometryLabelPartRef);
	      }
	      return;
	    }
	    if (m_search.isSelected()) {
	      try {
	        double startValue = Util.parseDouble(m_searchStart.getText());
	        double endValue = Util.parseDouble(m_searchEnd.getText());
	        // An unparsable step count skips the label update and only shows the not-a-number
	        // message.
	        int numberOfSteps = Integer.valueOf(m_steps.getText()).intValue();
	        // A count below 2 becomes 2. The corrected count is written back to the
	        // field.
	        if (numberOfSteps < 2) {
	          numberOfSteps = 2;
	        }
	        // Writes the clamped count back so the field shows the value that was stored; for
	        // example 1 becomes 2.
	        m_steps.setText(Integer.toString(numberOfSteps));
	        geometryLabelPartRef =
	            angleLabels.getOrMakeSearchLabel(
	                m_atomPartRefs, null, startValue, endValue, numberOfSteps);
	        if (geometryLabelPartRef == null) {
	            threeAtomsInALineErrorDialog(this);
	        }
	        angleLabels.setLock(geometryLabelPartRef, false);
	      } catch (NumberFormatException nfe) {
	        String message = ResourceManager.getResource("VALUE_NOT_A_NUMBER");
	        JOptionPane.showMessageDialog(
	            this, message,
	            ResourceManager.getResource("VALUE_MUST_ERROR_TITLE"),
	            JOptionPane.ERROR_MESSAGE);
	      }
	    } else {
	      geometryLabelPartRef = angleLabels.getOrMakeLabel(m_atomPartRefs, null);
	      angleLabels.setAngleValue(geometryLabelPartRef,m_atomPartRefs);
	      if (geometryLabelPartRef != null) {
	        // need to invalidate values.
	        IntProperty stepsProperty = (IntProperty) angleLabels.getProperty("Steps");
	        if (stepsProperty != null) {
	          stepsProperty.invalidate(geometryLabelPartRef);
	        }
	        boolean lockState = false;
	        if (m_lock.isSelected()) {
	          lockState = true;
	        }
	        angleLabels.setLock(geometryLabelPartRef, lockState);
	      } else {
	        threeAtomsInALineErrorDialog(this);
	      }
	    }
	  	}
	  	/**
	  	 * Shared collinear-atoms error, shown from the constructor and from both label branches of
	  	 * processLabel.
	  	 */
	  	protected static void threeAtomsInALineErrorDialog(Component parentComponent) {
	      String errorMessage =
	            ResourceManager.getResource("THREE_ATOMS_IN_A_STRAIGHT_LINE");
	      JOptionPane.showMessageDialog(
	          parentComponent,
	          errorMessage,
	          ResourceManager.getResource("ERROR_TITLE_KEY"),
	          JOptionPane.ERROR_MESSAGE);
	    }
    
    
	  
}
