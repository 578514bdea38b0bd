/*
 * Builds a modal dialog that shows a name and lets the user edit a charge and a mass as text, with
 * a unit label beside each field. The caller opens it with setVisible(true), which returns once
 * the dialog is disposed, then reads isCancelled and, if that is false, getCharge and getMass. OK
 * closes the dialog only after validateInput accepts both fields, so a caller that sees
 * isCancelled false can expect both texts to parse. All labels and error texts come from
 * ResourceManager keys read at the start of initGUI.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.Util;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class EditChargeDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = -8811899709978951790L;
	/**
	 * The Cancel button and the window's close control set this to true. OK leaves it false.
	 */
	private boolean isCancelled;
	/**
	 * Kept as a field because validateInput reuses it as the title of its error boxes, not only as
	 * the window title.
	 */
	private String titleString;
	private String errChargeString;
	/**
	 * Shown both when the mass text fails to parse and when it parses to a negative number.
	 */
	private String errMassString;
	private JLabel nameTitleLabel;
	private JLabel nameLabel;
	private JTextField chargeTextField;
	private JLabel chargeTitleLabel;
	private JLabel chargeUnitLabel;
	private JLabel massTitleLabel;
	private JLabel massUnitLabel;
	private JButton okButton;
	private JButton cancelButton;
	private JTextField massTextField;

	/**
	 * Main method to display this JDialog
	 */
	public static void main(String[] args) {
		// Builds the dialog on the Swing event thread for a standalone look; the fields start
		// empty because no values are passed in.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				EditChargeDialog inst = new EditChargeDialog(frame);
				inst.setVisible(true);
			}
		});
	}

	public EditChargeDialog(Window frame) {
		super(frame);
		initGUI();
	}
	
	/**
	 * The texts are set after initGUI because initGUI creates these components, and before that
	 * they are null. The charge and mass arrive as strings and are shown unchanged, so the
	 * caller's format is what validateInput later parses.
	 */
	public EditChargeDialog(Window owner, String name, String charge, String mass) {
		super(owner);
		initGUI();
		nameLabel.setText(name);
		chargeTextField.setText(charge);
		massTextField.setText(mass);
		setLocationRelativeTo(owner);
	}

	/**
	 * Loads every resource string first, then creates the components, wires the buttons, and lays
	 * everything out with GroupLayout as three label and value rows above the OK and Cancel
	 * buttons.
	 */
	private void initGUI() {
		titleString = ResourceManager.getString("MD_POT_EDIT_CHARGE");
		String nameString = ResourceManager.getString("MD_POT_NAME") + ":";
		String chargeString = ResourceManager.getString("MD_POT_CHARGE") + ":";
		String ecUnitString = ResourceManager.getString("MD_POT_EC_UNIT");
		String massString = ResourceManager.getString("MD_POT_MASS") + ":";
		String gmolUnitString = ResourceManager.getString("MD_POT_GMOL_UNIT");
		String okString = ResourceManager.getString("OK_BUTTON");
		String cancelString = ResourceManager.getString("CANCEL_BUTTON");
		errChargeString = ResourceManager.getString("MD_POT_ERR_002");
		errMassString = ResourceManager.getString("MD_POT_ERR_004");

		try {
			GroupLayout thisLayout = new GroupLayout(getContentPane());
			getContentPane().setLayout(thisLayout);
			
			setTitle(titleString);
			// Modal, so the caller's setVisible(true) returns only after dispose, when the result
			// accessors can be read.
			setModal(true);
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					// Closing from the title bar counts as Cancel.
					isCancelled = true;
				}
			});
			
			nameTitleLabel = new JLabel();
			nameTitleLabel.setText(nameString);

			nameLabel = new JLabel();

			cancelButton = new JButton();
			cancelButton.setText(cancelString);
			// The flag is set before dispose so that it is already true when the caller resumes
			// after setVisible.
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					isCancelled = true;
					dispose();
				}
			});

			okButton = new JButton();
			okButton.setText(okString);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// On invalid input validateInput has already shown an error box, and the
					// dialog stays open with the text unchanged so the user can correct it.
					if (validateInput()) {
						dispose();
					}
				}
			});

			chargeTextField = new JTextField();

			chargeTitleLabel = new JLabel();
			chargeTitleLabel.setText(chargeString);

			chargeUnitLabel = new JLabel();
			chargeUnitLabel.setText(ecUnitString);

			massTextField = new JTextField();

			massTitleLabel = new JLabel();
			massTitleLabel.setText(massString);

			massUnitLabel = new JLabel();
			massUnitLabel.setText(gmolUnitString);

			// Columns from left to right: the three title labels, then the value column with unit
			// labels 7 pixels to its right, then Cancel. nameLabel is padded by 36 to line up with
			// the 70-wide text fields, and OK sits under the value column, pushed right by a
			// stretchable gap.
			thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup()
				.addContainerGap()
				.add(thisLayout.createParallelGroup()
				    .add(GroupLayout.LEADING, massTitleLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.LEADING, chargeTitleLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.LEADING, nameTitleLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(thisLayout.createParallelGroup()
				    .add(thisLayout.createSequentialGroup()
				        .add(thisLayout.createParallelGroup()
				            .add(GroupLayout.LEADING, massTextField, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
				            .add(GroupLayout.LEADING, chargeTextField, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
				            .add(GroupLayout.LEADING, thisLayout.createSequentialGroup()
				                .add(nameLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
				                .add(36)))
				        .add(7)
				        .add(thisLayout.createParallelGroup()
				            .add(GroupLayout.LEADING, massUnitLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				            .add(GroupLayout.LEADING, chargeUnitLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)))
				    .add(GroupLayout.LEADING, thisLayout.createSequentialGroup()
				        .add(0, 23, Short.MAX_VALUE)
				        .add(okButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
				        .add(13)))
				.addPreferredGap(LayoutStyle.RELATED, 0, GroupLayout.PREFERRED_SIZE)
				.add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap());
			// Rows from top to bottom: name, charge and mass, each aligned on the baseline, then a
			// gap of preferred height 34 that can shrink to zero or grow, which keeps the buttons
			// at the bottom.
			thisLayout.setVerticalGroup(thisLayout.createSequentialGroup()
				.addContainerGap()
				.add(thisLayout.createParallelGroup(GroupLayout.BASELINE)
				    .add(GroupLayout.BASELINE, nameTitleLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.BASELINE, nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(thisLayout.createParallelGroup(GroupLayout.BASELINE)
				    .add(GroupLayout.BASELINE, chargeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.BASELINE, chargeTitleLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.BASELINE, chargeUnitLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(thisLayout.createParallelGroup(GroupLayout.BASELINE)
				    .add(GroupLayout.BASELINE, massTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.BASELINE, massTitleLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.BASELINE, massUnitLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
				.add(0, 34, Short.MAX_VALUE)
				.add(thisLayout.createParallelGroup(GroupLayout.BASELINE)
				    .add(GroupLayout.BASELINE, cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.BASELINE, okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap());
			// OK and Cancel get one common width, and the two text fields get one common width,
			// whatever their contents.
			thisLayout.linkSize(new Component[] { okButton, cancelButton }, GroupLayout.HORIZONTAL);
			thisLayout.linkSize(new Component[] { massTextField, chargeTextField }, GroupLayout.HORIZONTAL);
			
			// A fixed size of 280 by 185 is used instead of pack, so the window does not follow
			// the preferred sizes computed above.
			setSize(280, 185);
			
		} catch (Exception e) {
			// A failure here is only printed, so the constructor still returns and the dialog may
			// lack some components.
			e.printStackTrace();
		}
	}

	public boolean isCancelled() {
		return isCancelled;
	}

	/**
	 * Parses the current text again on each call rather than keeping the value checked by
	 * validateInput, so it is meant to be read after OK.
	 */
	public double getCharge() {
		return Util.parseDouble(chargeTextField.getText());
	}

	public double getMass() {
		return Util.parseDouble(massTextField.getText());
	}

	/**
	 * Checks the charge first and stops at the first bad field, so only one message appears at a
	 * time. The charge may be any number that parses, negative included, while the mass must parse
	 * and be zero or more. Example: charge "-1.5" with mass "0" returns true, but mass "-2" shows
	 * errMassString and returns false.
	 */
	private boolean validateInput() {
		try {
			Util.parseDouble(chargeTextField.getText());
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(this, errChargeString, titleString, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		try {
			double mass = Util.parseDouble(massTextField.getText()); 
			if (mass < 0) {
				JOptionPane.showMessageDialog(this, errMassString, titleString, JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}
		catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(this, errMassString, titleString, JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
}
