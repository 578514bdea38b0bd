package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.SelectSimilarOptions;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Settings dialog for similiarity matching performed by SelectSimilar. Establish the settings
 * for both atoms and bonds. The settings are saved into the
 * com.welvitix.WELVITIXPreferences class when the OK button is pressed.
 */
public class SelectSimilarSettings extends JDialog {

	private static final long serialVersionUID = 1L;

	/** A flag storing the final status of the dialog (true = cancel / cross)*/
	private boolean m_cancelled = true;

	/** The charge check box */
	private JCheckBox charge;
	/** The element check box */
	private JCheckBox element;
	/** The hybridization check box */
	private JCheckBox hybridization;
	/** The bonded atoms check box */
	private JCheckBox bondedAtoms;
	/** The bond type check box */
	private JCheckBox bondType;
	/** The bonded element check box */
	private JCheckBox bondedElement;
	/** The bond types check box */
	private JCheckBox bondTypes;

	/** The OK button. This button may become disabled, depending on the current settings */
	private JButton okButton;

	/**
	 * Loaded from preferences. It only seeds the initial checkbox states.
	 */
	private SelectSimilarOptions similarOptions;

	public SelectSimilarSettings(WorkspaceMainFrame parentWindow) {
		super(parentWindow, ResourceManager.getResource("SELECT_SIMILAR_SETTINGS_DIALOG"), true);
		// Fixed size; the dialog is never packed.
		setSize(318, 278);

		// Create a listener that makes sure the settings are valid every time a setting is changed
		SettingListener settingListener = new SettingListener();

		// Create a tabbed pane component. First tab will contain all the settings for the atoms
		// second tab will contain all the settings for the bonds connected to the similar atoms
		JTabbedPane tp = new JTabbedPane(JTabbedPane.TOP);

		// Five rows, one for each atom checkbox added below.
		JPanel atomsPanel = new JPanel(new GridLayout(5, 1));
		atomsPanel.setBorder(new TitledBorder(new EtchedBorder(), ResourceManager.getResource("SELECT_SIMILAR_ATOMS_BORDER")));

		// Element
		element = new JCheckBox(ResourceManager.getResource("SELECT_SIMILAR_ELEMENT_LABEL"));
		element.addActionListener(settingListener);
		// Hybridization
		hybridization = new JCheckBox(ResourceManager.getResource("SELECT_SIMILAR_HYBRIDIZATION_LABEL"));
		hybridization.addActionListener(settingListener);
		// Charge
		charge = new JCheckBox(ResourceManager.getResource("SELECT_SIMILAR_CHARGE_LABEL"));
		charge.addActionListener(settingListener);
		// Number of bonded atoms
		bondedAtoms = new JCheckBox(ResourceManager.getResource("NUMBER_BONDED_ATOMS"));
		bondedAtoms.addActionListener(settingListener);
		// Number of types of bonded atoms
		bondTypes = new JCheckBox(ResourceManager.getResource("NUMBER_TYPES"));
		bondTypes.addActionListener(settingListener);

		atomsPanel.add(element);
		atomsPanel.add(hybridization);
		atomsPanel.add(charge);
		atomsPanel.add(bondedAtoms);
		atomsPanel.add(bondTypes);

		// Must run after the checkboxes exist, because the following lines set their states from
		// these options.
		similarOptions=getSimilarOptions();

		element.setSelected(similarOptions.element);
		hybridization.setSelected(similarOptions.hybridization);
		charge.setSelected(similarOptions.charge);
		bondedAtoms.setSelected(similarOptions.bondedAtoms);
		bondTypes.setSelected(similarOptions.bondTypes);

		JPanel bondsPanel = new JPanel();
		bondsPanel.setLayout(new BoxLayout(bondsPanel, BoxLayout.Y_AXIS));
		bondsPanel.setBorder(new TitledBorder(new EtchedBorder(), ResourceManager.getResource("SELECT_SIMILAR_BONDS_BORDER")));

		// Bond type
		bondType = new JCheckBox(ResourceManager.getResource("BOND_TYPE_LABEL"));
		bondType.addActionListener(settingListener);
		// Bonded element
		bondedElement = new JCheckBox(ResourceManager.getResource("ELEMENT_BONDED_LABEL"));
		bondedElement.addActionListener(settingListener);

		bondsPanel.add(bondType);
		bondsPanel.add(bondedElement);
		bondsPanel.add(Box.createVerticalGlue());
		bondType.setSelected(similarOptions.bondType);
		bondedElement.setSelected(similarOptions.bondedElement);

		tp.addTab(ResourceManager.getResource("ATOMS_LABEL"), atomsPanel);
		tp.addTab(ResourceManager.getResource("BONDS_LABEL"), bondsPanel);

		// Create the bottom panel
		JPanel vbp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 10));
		okButton = new JButton(ResourceManager.getResource("BUTTON_OK"));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Create an array of integers, each integer representing which elements are checked / unchecked
				// Both true and false values will need to be saved in order to be able to create the checkboxes
				// with the correct settings from the user's saved preferences
				int[] vals=new int[7];
				vals[0] = element.isSelected()?1:0;
				vals[1] = hybridization.isSelected()?1:0;
				vals[2] = charge.isSelected()?1:0;
				vals[3] = bondedAtoms.isSelected()?1:0;
				vals[4] = bondTypes.isSelected()?1:0;
				vals[5] = bondType.isSelected()?1:0;
				vals[6] = bondedElement.isSelected()?1:0;
				WELVITIXPreferences.setSelectSimilarSettings(vals);
				// Only OK clears the flag. Cancel and closing the window both leave the dialog
				// counted as cancelled.
				m_cancelled = false;
				dispose();
			}
		});
		// Enter triggers OK, which saves the settings.
		getRootPane().setDefaultButton(okButton);

		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				m_cancelled = true;
				dispose();
			}
		});

		buttonPanel.add(okButton);
		buttonPanel.add(cancel);
		vbp.add(buttonPanel);

		tp.setBorder(new EmptyBorder(new Insets(10, 10, 0, 10)));
		vbp.setBorder(new EmptyBorder(new Insets(7, 10, 10, 10)));
		getContentPane().add(tp, BorderLayout.CENTER);
		getContentPane().add(vbp, BorderLayout.SOUTH);
	}

	private SelectSimilarOptions getSimilarOptions() {

		int[] count = WELVITIXPreferences.getSimilarSettings();
		return new SelectSimilarOptions(count);
	}

	/**
	 * Main method, for testing
	 * @param args command-line arguments
	 */
	public static void main(String[] args) {
		// A null parent lets the dialog run standalone for testing.
		JDialog dialog = new SelectSimilarSettings(null);
		dialog.setVisible(true);
	}

	/**
	 * Returns the cancel status of this dialog
	 * @return true if the dialog has been cancelled, false otherwise
	 */
	public boolean isCancelled() {
		return m_cancelled;
	}

	/**
	 * Listener class : sets the state of the {@link #okButton} depending on whether the current settings
	 * are valid.
	 */
	private class SettingListener implements ActionListener {
		/** {@inheritDoc} */
		@Override
		public void actionPerformed(ActionEvent e) {
			// OK is allowed only when at least one atom setting and one bond setting are checked.
			// This runs on user clicks only: setSelected in the constructor fires no action event,
			// so OK starts enabled whatever the loaded settings are.
			boolean anyAtomSettingSelected = element.isSelected() || hybridization.isSelected() || charge.isSelected()
					|| bondedAtoms.isSelected() || bondTypes.isSelected();
			boolean anyBondSettingSelected = bondType.isSelected() || bondedElement.isSelected();
			okButton.setEnabled(anyAtomSettingSelected && anyBondSettingSelected);
		}
	}
}
