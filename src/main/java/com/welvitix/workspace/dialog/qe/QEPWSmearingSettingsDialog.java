/*
 * Edits the smearing method and the degauss value of a QESettings object in a modal dialog. The
 * constructor builds a combo box listing every QESettings.Smearing value plus a degauss text
 * field, then loads both from the settings. OK validates degauss first and requires a number above
 * zero. The smearing choice is written only after degauss is stored, so a rejected degauss leaves
 * the settings unchanged. Cancel disposes the dialog without writing anything.
 */
package com.welvitix.workspace.dialog.qe;

import com.welvitix.KnownProcedures;
import com.welvitix.PrintfFormat;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.QESettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class QEPWSmearingSettingsDialog extends JDialog {

	// settings being edited and formatter for floats.
	private QESettings settings;
	/**
	 * Used only by setupValues, to render degauss with the pattern %.16g.
	 */
	private PrintfFormat floatFormatter;

	/**
	 * Main method to display this JDialog
	 * 
	 */
	public static void main(String[] args) {
		// Builds the dialog on the event dispatch thread. The frame is never shown and serves only
		// as the owner.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				QEPWSmearingSettingsDialog inst = new QEPWSmearingSettingsDialog(
						frame, new QESettings(KnownProcedures.QECalcType.getDefault()));
				// The dialog is modal, so this call blocks until OK or Cancel disposes it.
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Creates the dialog for the given parent and settings.
	 */
	public QEPWSmearingSettingsDialog(Window parent, QESettings settings) {
		super(parent);
		this.settings = settings;
		// Must run before setupValues and setDefaultButton, because they use the combo box, the
		// text field and okButton created here.
		initGUI();
		// create new PrintfFormat object for formatting floating point numbers
		floatFormatter = new PrintfFormat("%.16g");
		// set current values
		setupValues();
		// Pressing Enter in the degauss field activates OK and so runs saveValues.
		getRootPane().setDefaultButton(okButton);
		// Centers the dialog over the parent; a null parent centers it on the screen.
		setLocationRelativeTo(parent);
	}

	/**
	 * Construct the main GUI for this dialog.
	 */
	private void initGUI() {
		setModal(true);
		setTitle(ResourceManager.getResource("QE_SMEARING_SETTINGS"));
		{
			mainPanel = new JPanel();
			GridBagLayout mainPanelLayout = new GridBagLayout();
			mainPanelLayout.columnWidths = new int[] { 7 };
			mainPanelLayout.rowHeights = new int[] { 7, 7, 7};
			mainPanelLayout.columnWeights = new double[] { 0.1 };
			// Only rows 0 and 1 hold panels. The empty row 2 carries 0.98 of the weight and takes
			// most of any extra height, so both panels stay at the top.
			mainPanelLayout.rowWeights = new double[] { 0.01, 0.01, 0.98 };
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			mainPanel.setLayout(mainPanelLayout);
			{
				smearingPanel = new JPanel();
				// With a nonzero row count, GridLayout ignores the column count and gives each of
				// the two components an equal cell: the right-aligned label panel and the combo
				// box.
				GridLayout smearingPanelLayout = new GridLayout(1, 1);
				smearingPanelLayout.setColumns(1);
				smearingPanelLayout.setHgap(5);
				smearingPanelLayout.setVgap(5);
				mainPanel.add(smearingPanel, new GridBagConstraints(0, 0, 1, 1, 0.0,
						0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
				smearingPanel.setLayout(smearingPanelLayout);
				// The empty inner border adds 20 pixels below the row, inside the titled frame.
				smearingPanel.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder("Smearing method"), 
						BorderFactory.createEmptyBorder(0, 0, 20, 0)));
				{
					smearingLabelPanel = new JPanel();
					FlowLayout smearingLabelPanelLayout = new FlowLayout();
					smearingLabelPanelLayout.setAlignment(FlowLayout.RIGHT);
					smearingPanel.add(smearingLabelPanel);
					smearingLabelPanel.setLayout(smearingLabelPanelLayout);
					{
						smearingLabel = new JLabel();
						smearingLabelPanel.add(smearingLabel);
						smearingLabel.setText("smearing = ");
					}
				}
				{
					ComboBoxModel<QESettings.Smearing> smearingComboBoxModel = 
						new DefaultComboBoxModel<QESettings.Smearing>(QESettings.Smearing.values());
					smearingComboBox = new JComboBox<QESettings.Smearing>();
					smearingPanel.add(smearingComboBox);
					smearingComboBox.setModel(smearingComboBoxModel);
				}
			}
			{
				degaussPanel = new JPanel();
				GridLayout degaussPanelLayout = new GridLayout(1, 1);
				degaussPanelLayout.setColumns(1);
				degaussPanelLayout.setHgap(5);
				degaussPanelLayout.setVgap(5);
				mainPanel.add(degaussPanel, new GridBagConstraints(0, 1, 1, 1, 0.0,
						0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(10, 5, 0, 5), 0, 0));
				degaussPanel.setLayout(degaussPanelLayout);
				degaussPanel.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder("Value of Gaussian spreading (Ry)"), 
						BorderFactory.createEmptyBorder(0, 0, 20, 0)));
				{
					degaussLabelPanel = new JPanel();
					FlowLayout degaussLabelPanelLayout = new FlowLayout();
					degaussLabelPanelLayout.setAlignment(FlowLayout.RIGHT);
					degaussPanel.add(degaussLabelPanel);
					degaussLabelPanel.setLayout(degaussLabelPanelLayout);
					{
						degaussLabel = new JLabel();
						degaussLabelPanel.add(degaussLabel);
						degaussLabel.setText("degauss = ");
					}
				}
				{
					degaussTextField = new JTextField();
					degaussPanel.add(degaussTextField);
					// Placeholder only; setupValues replaces it with the stored degauss.
					degaussTextField.setText("0.D0");
				}
			}
			{
				buttonPanel = new JPanel();
				FlowLayout buttonPanelLayout = new FlowLayout();
				buttonPanelLayout.setAlignment(FlowLayout.RIGHT);
				buttonPanelLayout.setAlignOnBaseline(true);
				buttonPanelLayout.setVgap(10);
				buttonPanelLayout.setHgap(10);
				// The button panel is added to the content pane's south edge, not to mainPanel,
				// even though it is built inside mainPanel's block.
				getContentPane().add(buttonPanel, BorderLayout.SOUTH);
				buttonPanel.setLayout(buttonPanelLayout);
				{
					buttonGridPanel = new JPanel();
					// Equal cells keep OK and Cancel the same width.
					GridLayout buttonGridPanelLayout = new GridLayout(1, 2);
					buttonGridPanelLayout.setColumns(2);
					buttonGridPanelLayout.setHgap(5);
					buttonGridPanelLayout.setVgap(10);
					buttonPanel.add(buttonGridPanel);
					buttonGridPanel.setLayout(buttonGridPanelLayout);
					{
						okButton = new JButton();
						buttonGridPanel.add(okButton);
						okButton.setText("OK");
						okButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								// The dialog stays open after a rejected value so the user can
								// edit it.
								if (saveValues()) dispose();
							}
						});
					}
					{
						cancelButton = new JButton();
						buttonGridPanel.add(cancelButton);
						cancelButton.setText("Cancel");
						cancelButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								// Closes without reading either control, so settings keep their
								// previous values.
								dispose();
							}
						});
					}
				}
			}
		}
		// A fixed size rather than pack(), so both rows must fit within 400 by 277 pixels.
		setSize(400, 277);
	}

	/**
	 * Updates internal QESettings object according to current values in text
	 * field.
	 * 
	 * @return true on successful update, false if any of text fields cannot be
	 *         parsed properly and the user is presented with an error message.
	 */
	private boolean saveValues() {
		// degauss
		try {
			double degauss = QESettingsDialog.getDouble(degaussTextField.getText());
			// Zero and negative values are refused here, before setDegauss runs. An entry of 0 or
			// -0.01 shows this message, returns false and leaves settings untouched.
			if (degauss <= 0) {
				JOptionPane.showMessageDialog(this,
						"Please provide a value greater than 0.\n" +
						"According to QE documentation, 0 as a value of degauss " +
						"is legitimate but calculations fail.", 
						ResourceManager.getString("QEPW_SETTINGS_ERROR"),
						JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			settings.setDegauss(degauss);
		} catch (NumberFormatException nfe) {
			// Reached when QESettingsDialog.getDouble throws NumberFormatException, for example on
			// an empty field.
			JOptionPane.showMessageDialog(this, "Invalid value of degauss",
					ResourceManager.getString("QEPW_SETTINGS_ERROR"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// smearing
		settings.setSmearing((QESettings.Smearing) smearingComboBox.getSelectedItem());
		return true;
	}

	/**
	 * Updates text fields in this panel with current values from QESettings
	 * object.
	 */
	private void setupValues() {
		// Runs once, from the constructor. initGUI must already have created the combo box and
		// text field, and the formatter must already be assigned.
		smearingComboBox.setSelectedItem(settings.getSmearing());
		degaussTextField.setText(
				floatFormatter.sprintf(settings.getDegauss()));
	}

	private JPanel mainPanel;
	private JLabel smearingLabel;
	private JButton okButton;
	private JPanel smearingLabelPanel;
	private JPanel smearingPanel;
	private JLabel degaussLabel;
	private JPanel degaussLabelPanel;
	private JPanel degaussPanel;
	private JButton cancelButton;
	private JPanel buttonGridPanel;
	private JPanel buttonPanel;
	private JTextField degaussTextField;
	private JComboBox<com.welvitix.chemicalsample.QESettings.Smearing> smearingComboBox;

}
