/*
 * Modal dialog for editing geometry label attributes: whether values and lock states are shown,
 * which color a label takes and whether labels are visible at all. The constructor copies the
 * value and lock-state flags from the given attributes into int fields and builds a Label tab, a
 * Color tab and a bottom box with the visibility checkbox and the buttons. Checkbox listeners keep
 * the int fields current. getGeomLabelAttributes writes the fields and widget states back into the
 * attributes object passed in and returns that same object. isCancelled tells the caller whether
 * OK or Make Default was pressed.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GeometryLabel;
import com.welvitix.chemicalsample.GeometryLabelAttributes;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.ChemicalSampleChildWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class GeometryLabelAttributesDialog extends JDialog {
  /**
   * Starts true, so closing the window without pressing a button counts as cancelled.
   */
  private boolean m_cancelled = true;

	private ChemicalSampleChildWindow m_parentWindow;

	GeometryLabelAttributes m_geomLabelAttributes;

	JCheckBox displayLabels;

	/**
	 * Working copies of the attribute flags, where 1 means shown and 0 hidden; they reach the
	 * attributes object only through getGeomLabelAttributes.
	 */
	int m_displayLockState;
	int m_displayValue;

	JCheckBox value;
	JCheckBox lockState;
	private JRadioButton m_textColor;
	private JRadioButton m_labelColor;

	public GeometryLabelAttributesDialog(ChemicalSampleChildWindow parentWindow, 
	    GeometryLabelAttributes geomLabelAttributes) {
		// The third argument makes the dialog modal; its owner is the child window's parent
		// window, not the child window itself.
		super(parentWindow.getParentWindow(), ResourceManager.getResource("GEOMETRY_LABEL_ATTRIBUTES_DIALOG"), true);

		m_parentWindow = parentWindow;
		m_geomLabelAttributes = geomLabelAttributes;
		m_displayLockState = geomLabelAttributes.getDisplayLockState();
		m_displayValue = geomLabelAttributes.getDisplayValue();

		// create outer panel
		GriddedPanel panel = new GriddedPanel();
		panel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

		// label and color tabs
		JPanel typePanel = createLabelTab();
		JPanel colorPanel = createColorTab();

		JTabbedPane tp = new JTabbedPane(JTabbedPane.TOP);
		tp.addTab(ResourceManager.getResource("LABEL"), typePanel);
		tp.addTab(ResourceManager.getResource("COLOR"), colorPanel);

		// build button panel
		JPanel vbp = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		JButton makeDefault = new JButton(ResourceManager.getResource("BUTTON_MAKEDEFAULT"));
		makeDefault.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Writes the current widget state into the attributes, applies them to the sample
				// and saves their string form as the preferred default. Unlike OK, this leaves the
				// dialog open, and pressing Cancel afterwards sets m_cancelled back to true even
				// though the attributes were already applied.
				m_geomLabelAttributes = getGeomLabelAttributes();
				m_geomLabelAttributes.
						       setInChemicalSample(m_parentWindow.getChemicalSample(), m_parentWindow.getWindowPartRef());
				WELVITIXPreferences.setLabelAttributes(m_geomLabelAttributes.toString());
        m_cancelled = false;
			}
		});
		vbp.add(makeDefault);
		// OK and cancel buttons
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 5));
		
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
			  m_cancelled = true;
				dispose();
			}
		});
		buttonPanel.add(cancel);
		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
			  m_cancelled = false;
				dispose();
			}
		});
		
		buttonPanel.add(ok);
		vbp.add(buttonPanel);
		// Enter confirms with OK by default; the check below switches it to Cancel when no labels
		// are selected.
		getRootPane().setDefaultButton(ok);
		ChemicalSample chemicalSample = m_parentWindow.getChemicalSample();

		if (chemicalSample != null) {
			GeometryLabel distanceLabels = chemicalSample.getDistanceLabelTable();
			GeometryLabel angleLabels = chemicalSample.getAngleLabelTable();
			GeometryLabel dihedralLabels = chemicalSample.getDihedralLabelTable();
			GeometryLabel improperTorsionLabels = chemicalSample.getImproperTorsionLabelTable();

			boolean hasSelectedLabels = false;

			// Each non-null table can turn the flag on, so one selection anywhere is enough: a
			// null distance table plus an angle table with a user selection gives true. If every
			// table is null, the flag stays false.
			if (distanceLabels != null || angleLabels != null || dihedralLabels != null
			    || improperTorsionLabels != null) {
				if (distanceLabels != null) {
					hasSelectedLabels |= distanceLabels.hasUserSelectedObjects();
				}
				if (angleLabels != null) {
					hasSelectedLabels |= angleLabels.hasUserSelectedObjects();
				}

				if (dihedralLabels != null) {
					hasSelectedLabels |= dihedralLabels.hasUserSelectedObjects();
				}

				if (improperTorsionLabels != null) {
					hasSelectedLabels |= improperTorsionLabels.hasUserSelectedObjects();
				}
			}

			// With nothing selected, OK is disabled, Enter maps to Cancel, and the message appears
			// before the dialog is shown. When the sample is null, this check is skipped and OK
			// stays enabled.
			if (!hasSelectedLabels) {
				ok.setEnabled(false);
				getRootPane().setDefaultButton(cancel);
				JOptionPane.showMessageDialog(m_parentWindow,
						ResourceManager.getResource("NO_GEOMETRY_LABELS_SELECTED"));

			}
		}

		// check box to toggle display of geometry labels
		displayLabels = new JCheckBox(ResourceManager.getResource("DISPLAY_GEOMETRY_LABELS"));
		displayLabels.setBorder(new EmptyBorder(new Insets(20, 10, 20, 0)));
		displayLabels.setSelected(m_geomLabelAttributes.isVisible());

		// create dialog
		getContentPane().add(tp, BorderLayout.CENTER);
		tp.setBorder(new EmptyBorder(new Insets(10, 10, 0, 10)));

		Box bottom = Box.createVerticalBox();
		bottom.setBorder(new EmptyBorder(new Insets(7, 10, 10, 10)));
		displayLabels.setAlignmentX(Component.LEFT_ALIGNMENT);
		vbp.setAlignmentX(Component.LEFT_ALIGNMENT);

		bottom.add(displayLabels);
		bottom.add(vbp);
		getContentPane().add(bottom, BorderLayout.SOUTH);

		// Sizes the dialog to the preferred sizes of the tabs and the bottom box.
		pack();
	}

	private JPanel createLabelTab() {
		JPanel labelPanel = new JPanel();
		labelPanel.setBorder(new TitledBorder(new EtchedBorder(), 
		    ResourceManager.getResource("LABEL_GEOMETRY_BORDER")));
		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.Y_AXIS));

		value = new JCheckBox(ResourceManager.getResource("VALUE"));
		// Checked only for a value of exactly 1; a stored 2 shows unchecked, yet m_displayValue
		// keeps 2 until the box is clicked.
		value.setSelected(m_geomLabelAttributes.getDisplayValue() == 1);
		value.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				// Each click maps the checkbox state to 1 or 0, whatever value was stored before.
				if (value.isSelected()) {
					m_displayValue = 1;
				} else {
					m_displayValue = 0;
				}
			}

		});

		lockState = new JCheckBox(ResourceManager.getResource("LOCK_STATE"));
		// Same rule as the value checkbox: only 1 shows as checked.
		lockState.setSelected(m_geomLabelAttributes.getDisplayLockState() == 1);
		lockState.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				if (lockState.isSelected()) {
					m_displayLockState = 1;
				} else {
					m_displayLockState = 0;
				}
			}

		});

		labelPanel.add(value);
		labelPanel.add(lockState);
		
		return labelPanel;
	}

	
	private JPanel createColorTab() {
		JPanel colorPanel = new JPanel();
		colorPanel.setLayout(new BoxLayout(colorPanel, BoxLayout.Y_AXIS));
		colorPanel.setBorder(new TitledBorder(new EtchedBorder(), ResourceManager
				.getResource("COLOR_GEOMETRY_BORDER")));
		
		m_textColor = new JRadioButton(ResourceManager.getResource("TEXT_COLOR"));
		// A colorLabelWith of 1 selects text color and 0 selects label color; any other value
		// leaves both buttons unselected.
		m_textColor.setSelected(m_geomLabelAttributes.getColorLabelWith() == 1);

		m_labelColor = new JRadioButton(ResourceManager.getResource("GEOMETRY_LABEL_COLOR"));
		m_labelColor.setSelected(m_geomLabelAttributes.getColorLabelWith() == 0);

		// The group makes the two buttons mutually exclusive once either is chosen.
		ButtonGroup bg = new ButtonGroup();

		bg.add(m_labelColor);
		bg.add(m_textColor);
		
		colorPanel.add(m_labelColor);
		colorPanel.add(m_textColor);
		colorPanel.add(Box.createVerticalGlue());

		return colorPanel;
	}

	
	/**
	 * True unless OK or Make Default was the last of the buttons pressed.
	 */
	public boolean isCancelled() {
		return m_cancelled;
	}

	public boolean getDisplayLabels() {
		return displayLabels.isSelected();
	}

	/**
	 * Sets the same display-labels checkbox that getDisplayLabels reads.
	 */
	public void setDisplayBonds(boolean isSelected) {
		displayLabels.setSelected(isSelected);
	}

	/**
	 * Returns -1 only when neither button is selected, which happens when the initial
	 * colorLabelWith was neither 0 nor 1 and the user picked nothing.
	 */
	private int getColorBy() {
		if (m_labelColor.isSelected()) {
			return 0;
		} else if (m_textColor.isSelected()) {
			return 1;
		}
		return -1;
	}

	/**
	 * Changes the object passed to the constructor rather than making a copy, so every holder of
	 * that reference sees the new color source, flags and visibility. Make Default calls this on
	 * each click.
	 */
	public GeometryLabelAttributes getGeomLabelAttributes() {
		m_geomLabelAttributes.setColorLabelWith(getColorBy());
		m_geomLabelAttributes.setValue(m_displayValue);
		m_geomLabelAttributes.setLockState(m_displayLockState);
		m_geomLabelAttributes.setIsVisible(displayLabels.isSelected());
		
		return m_geomLabelAttributes;
	}

}
