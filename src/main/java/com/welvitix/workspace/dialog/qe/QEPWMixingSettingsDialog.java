/*
 * Edits three self-consistency mixing parameters of a QESettings object in a modal dialog:
 * mixing_beta as a floating-point value, and mixing_ndim and mixing_fixed_ns as whole numbers. The
 * constructor builds the components first and then fills the text fields from the settings, so the
 * placeholder texts set while building are replaced before the dialog is shown. OK parses the
 * fields in order and writes each one into the settings, and it closes the dialog only when all
 * three succeed. Cancel closes the dialog without writing anything further. Because the dialog is
 * modal, the caller's setVisible(true) returns once either button disposes it.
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
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class QEPWMixingSettingsDialog extends JDialog {

	// settings being edited and formatters for floats and integers.
	private QESettings settings;
	/**
	 * Used only by setupValues, to render mixing_beta with the pattern %.16g.
	 */
	private PrintfFormat floatFormatter;
	/**
	 * Shared by setupValues for display and by saveValues for parsing. Both uses therefore follow
	 * the default locale that NumberFormat.getInstance() picks.
	 */
	private NumberFormat intFormatter;

	/**
	 * Main method to display this JDialog
	 * 
	 */
	public static void main(String[] args) {
		// Builds the dialog on the event dispatch thread, where Swing components belong. The frame
		// is never shown and serves only as the owner.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				QEPWMixingSettingsDialog inst = new QEPWMixingSettingsDialog(
						frame, new QESettings(
								KnownProcedures.QECalcType.getDefault()));
				// The dialog is modal, so this call blocks until OK or Cancel disposes it.
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Creates the dialog for the given parent and settings.
	 */
	public QEPWMixingSettingsDialog(Window parent, QESettings settings) {
		super(parent);
		this.settings = settings;
		// Must run before setupValues and setDefaultButton, because they use the text fields and
		// okButton that initGUI creates. The formatters are created next because setupValues needs
		// them as well.
		initGUI();
		// create new PrintfFormat object for formatting floating point numbers
		floatFormatter = new PrintfFormat("%.16g");
		intFormatter = NumberFormat.getInstance();
		intFormatter.setMinimumFractionDigits(0); // for rounding values like
													// 3.00000 to 3
		intFormatter.setMaximumFractionDigits(7); // for tiny values that
													// string representation
													// in scientific notation
		// the grouping switch is turned off, so 1000 prints as 1000 instead of
		// 1,000 or 1.000
		intFormatter.setGroupingUsed(false);
		// set current values
		setupValues();
		// With no action listener on the text fields, pressing Enter in any of them activates OK
		// and so runs saveValues.
		getRootPane().setDefaultButton(okButton);
		// Centers the dialog over the parent; a null parent centers it on the screen.
		setLocationRelativeTo(parent);
	}

	/**
	 * Construct the main GUI for this dialog.
	 */
	private void initGUI() {
		// Modal, so the code that opens the dialog waits until it is disposed.
		setModal(true);
		setTitle(ResourceManager.getResource("QE_MIXING_SETTINGS"));
		mainPanel = new JPanel();
		GridBagLayout mainPanelLayout = new GridBagLayout();
		mainPanelLayout.columnWidths = new int[] { 7 };
		mainPanelLayout.rowHeights = new int[] { 7, 7, 7, 7 };
		mainPanelLayout.columnWeights = new double[] { 0.1 };
		// Four rows: the three parameter panels fill rows 0 to 2. Row 3 holds no component but
		// carries 0.97 of the weight, so it takes most of any extra height and the panels stay
		// packed at the top.
		mainPanelLayout.rowWeights = new double[] { 0.01, 0.01, 0.01, 0.97 };
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.setLayout(mainPanelLayout);
		{
			mixingFactorPanel = new JPanel();
			// With a nonzero row count, GridLayout ignores the column count and gives each added
			// component its own equal-width cell. Here that means two cells: the label panel and
			// the text field each get half the width.
			GridLayout smearingPanelLayout = new GridLayout(1, 1);
			smearingPanelLayout.setColumns(1);
			smearingPanelLayout.setHgap(5);
			smearingPanelLayout.setVgap(5);
			mainPanel.add(mixingFactorPanel, new GridBagConstraints(0, 0, 1,
					1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
			mixingFactorPanel.setLayout(smearingPanelLayout);
			// The empty inner border adds 20 pixels below the row, inside the titled frame.
			mixingFactorPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory
							.createTitledBorder("Mixing factor for self-consistency"), 
					BorderFactory.createEmptyBorder(0, 0, 20, 0)));
			{
				mixingBetaLabelPanel = new JPanel();
				FlowLayout smearingLabelPanelLayout = new FlowLayout();
				// Right alignment places the label text next to the text field in the adjoining
				// cell.
				smearingLabelPanelLayout.setAlignment(FlowLayout.RIGHT);
				mixingFactorPanel.add(mixingBetaLabelPanel);
				mixingBetaLabelPanel.setLayout(smearingLabelPanelLayout);
				{
					mixingBetaLabel = new JLabel();
					mixingBetaLabelPanel.add(mixingBetaLabel);
					mixingBetaLabel.setText("mixing_beta = ");
				}
			}
			{
				mixingBetaTextField = new JTextField();
				mixingFactorPanel.add(mixingBetaTextField);
				// Placeholder only; setupValues overwrites it from settings right after initGUI
				// returns.
				mixingBetaTextField.setText("0.7D0");
			}
		}
		{
			mixingNdimPanel = new JPanel();
			GridLayout degaussPanelLayout = new GridLayout(1, 1);
			degaussPanelLayout.setColumns(1);
			degaussPanelLayout.setHgap(5);
			degaussPanelLayout.setVgap(5);
			mainPanel.add(mixingNdimPanel, new GridBagConstraints(0, 1, 1, 1,
					0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(10, 5, 0, 5), 0,
					0));
			mixingNdimPanel.setLayout(degaussPanelLayout);
			mixingNdimPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory
							.createTitledBorder("Number of iterations used in mixing scheme"), 
					BorderFactory.createEmptyBorder(0, 0, 20, 0)));
			{
				mixingNdimLabelPanel = new JPanel();
				FlowLayout degaussLabelPanelLayout = new FlowLayout();
				degaussLabelPanelLayout.setAlignment(FlowLayout.RIGHT);
				mixingNdimPanel.add(mixingNdimLabelPanel);
				mixingNdimLabelPanel.setLayout(degaussLabelPanelLayout);
				{
					mixingNdimLabel = new JLabel();
					mixingNdimLabelPanel.add(mixingNdimLabel);
					mixingNdimLabel.setText("mixing_ndim = ");
				}
			}
			{
				mixingNdimTextField = new JTextField();
				mixingNdimPanel.add(mixingNdimTextField);
				mixingNdimTextField.setText("8");
			}
		}
		{
			mixingNSPanel = new JPanel();
			GridLayout mixingNSPanelLayout = new GridLayout(1, 1);
			mixingNSPanelLayout.setColumns(1);
			mixingNSPanelLayout.setHgap(5);
			mixingNSPanelLayout.setVgap(5);
			mainPanel.add(mixingNSPanel, new GridBagConstraints(0, 2, 1, 1,
					0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(10, 5, 0, 5), 0,
					0));
			mixingNSPanel.setLayout(mixingNSPanelLayout);
			mixingNSPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory
							.createTitledBorder("Number of iterations with fixed " +
							        "atomic density appearing in the Hubbard term"),
					BorderFactory.createEmptyBorder(0, 0, 20, 0)));
			{
				mixingNSLabelPanel = new JPanel();
				FlowLayout mixingNSLabelPanelLayout = new FlowLayout();
				mixingNSLabelPanelLayout.setAlignment(FlowLayout.RIGHT);
				mixingNSPanel.add(mixingNSLabelPanel);
				mixingNSLabelPanel.setLayout(mixingNSLabelPanelLayout);
				{
					mixingNSLabel = new JLabel();
					mixingNSLabelPanel.add(mixingNSLabel);
					mixingNSLabel.setText("mixing_fixed_ns = ");
				}
			}
			{
				mixingNSTextField = new JTextField();
				mixingNSPanel.add(mixingNSTextField);
				mixingNSTextField.setText("0");
			}
		}
		{
			buttonPanel = new JPanel();
			FlowLayout buttonPanelLayout = new FlowLayout();
			buttonPanelLayout.setAlignment(FlowLayout.RIGHT);
			buttonPanelLayout.setAlignOnBaseline(true);
			buttonPanelLayout.setVgap(10);
			buttonPanelLayout.setHgap(10);
			// The buttons sit on the content pane's south edge, outside mainPanel's grid.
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
							// The dialog stays open when any field is rejected, so the user can
							// correct it after the error message.
							if (saveValues()) {
								dispose();
							}
						}
					});
				}
				{
					cancelButton = new JButton();
					buttonGridPanel.add(cancelButton);
					cancelButton.setText("Cancel");
					cancelButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Closes without parsing anything. Values already written by an
							// earlier OK that failed partway stay in settings.
							dispose();
						}
					});
				}
			}
		}
		// A fixed size rather than pack(), so all rows must fit within 400 by 343 pixels.
		setSize(400, 343);
	}

	/**
	 * Updates internal QESettings object according to current values in text
	 * field.
	 * 
	 * @return true on successful update, false if any of text fields cannot be
	 *         parsed properly and the user is presented with an error message.
	 */
	private boolean saveValues() {
		// mixingBeta
		try {
			// Fields are checked and written one at a time, in this order, and the method returns
			// at the first failure. Earlier fields may therefore already be stored: a valid beta
			// with "abc" in mixing_ndim updates mixing_beta and then shows the mixing_ndim error.
			// Only a NumberFormatException from QESettingsDialog.getDouble counts as bad input
			// here.
			settings.setMixingBeta(QESettingsDialog
					.getDouble(mixingBetaTextField.getText()));
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(this,
					"Invalid value of mixing_beta", ResourceManager
							.getString("QEPW_SETTINGS_ERROR"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// mixingNdim
		try {
			// NumberFormat.parse reads only a leading number, and intValue truncates it. So
			// "12abc" stores 12 and "7.9" stores 7, while an empty or non-numeric field raises
			// ParseException.
			settings.setMixingNdim(intFormatter.parse(
					mixingNdimTextField.getText()).intValue());
		} catch (ParseException pe) {
			JOptionPane.showMessageDialog(this,
					"Invalid value of mixing_ndim", ResourceManager
							.getString("QEPW_SETTINGS_ERROR"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// mixingNS
		try {
			settings.setMixingFixedNS(intFormatter.parse(
					mixingNSTextField.getText()).intValue());
			// Reached only when all three fields have parsed, which makes it the single success
			// path.
			return true;
		} catch (ParseException pe) {
			JOptionPane.showMessageDialog(this,
					"Invalid value of mixing_fixed_ns", ResourceManager
							.getString("QEPW_SETTINGS_ERROR"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Updates text fields in this panel with current values from QESettings
	 * object.
	 */
	private void setupValues() {
		// Runs once, from the constructor. The text fields and both formatters must already exist
		// when it is called.
		mixingBetaTextField.setText(floatFormatter.sprintf(settings
				.getMixingBeta()));
		mixingNdimTextField.setText(intFormatter.format(settings
				.getMixingNdim()));
		mixingNSTextField.setText(intFormatter.format(settings.getMixingFixedNS()));
	}

	private JTextField mixingBetaTextField;
	private JPanel mixingBetaLabelPanel;
	private JLabel mixingBetaLabel;
	private JPanel mixingFactorPanel;
	private JButton cancelButton;
	private JButton okButton;
	private JPanel mainPanel;
	private JPanel buttonGridPanel;
	private JPanel buttonPanel;
	private JTextField mixingNdimTextField;
	private JPanel mixingNdimLabelPanel;
	private JLabel mixingNdimLabel;
	private JPanel mixingNdimPanel;
	private JTextField mixingNSTextField;
	private JLabel mixingNSLabel;
	private JPanel mixingNSLabelPanel;
	private JPanel mixingNSPanel;

}
