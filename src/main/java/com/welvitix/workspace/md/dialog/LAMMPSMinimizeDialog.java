/*
 * A modal Swing dialog that edits the energy-minimization settings held in a LAMMPSConditions
 * object. It covers stopping tolerances and iteration caps, the minimizer and line-search choices,
 * and an optional pressure or per-component stress target. The constructor builds the widgets in
 * initGUI, copies the object's current values into them with loadValues, and then makes the dialog
 * modal with OK as the default button. OK runs storeValues, which parses the fields and writes
 * directly into the same object; only on success does it set the flag that isSave reports and
 * close the dialog, while Cancel just closes it. While the dialog is open, one shared listener
 * re-runs setPressureComponentsEnabled after each click on the pressure checkbox, the
 * pressure-type radios or the stress checkboxes, so only the inputs that matter for the current
 * choice are editable.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.PrintfFormat;
import com.welvitix.Util;
import com.welvitix.chemicalsample.LAMMPSConditions;
import com.welvitix.ui.ComponentTitledBorder;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Each instance is used once: the caller constructs it around a conditions object, calls
 * setVisible(true), which blocks because the dialog is modal, and then checks isSave to learn
 * whether the object now holds the user's values.
 */
public class LAMMPSMinimizeDialog extends javax.swing.JDialog
{
	private javax.swing.JPanel mainPanel;
	private javax.swing.JButton cancelButton;
	private javax.swing.JLabel ftolLabel;
	private javax.swing.JPanel minStrsPanel;
	/**
	 * Each of the six stress components has a checkbox, a text field and a unit label. They map to
	 * LAMMPSConditions stress slots x=0, y=1, z=2, xy=3, xz=4 and yz=5, so yz uses index 5 and xz
	 * uses index 4 even though yz is laid out before xz.
	 */
	private javax.swing.JLabel xzStrsUnitLabel;
	private javax.swing.JLabel yzStrsUnitLabel;
	private javax.swing.JLabel xyStrsUnitLabel;
	private javax.swing.JLabel zStrsUnitLabel;
	private javax.swing.JLabel yStrsUnitLabel;
	private javax.swing.JLabel xStrsUnitLabel;
	private javax.swing.JTextField xzStrsField;
	private javax.swing.JTextField yzStrsField;
	private javax.swing.JTextField xyStrsField;
	private javax.swing.JTextField zStrsField;
	private javax.swing.JTextField yStrsField;
	private javax.swing.JTextField xStrsField;
	private javax.swing.JCheckBox xzStrsCheckBox;
	private javax.swing.JCheckBox yzStrsCheckBox;
	private javax.swing.JCheckBox xyStrsCheckBox;
	private javax.swing.JCheckBox zStrsCheckBox;
	private javax.swing.JCheckBox yStrsCheckBox;
	private javax.swing.JCheckBox xStrsCheckBox;
	private javax.swing.JButton detailsButton;
	private javax.swing.JLabel minVMaxUnitLabel;
	private javax.swing.JTextField minVMaxField;
	private javax.swing.JPanel vmaxPanel;
	private javax.swing.JLabel minPresUnitLabel;
	private javax.swing.JTextField minPresField;
	private javax.swing.JRadioButton stressPresTypeButton;
	private javax.swing.JRadioButton isoPresTypeButton;
	private javax.swing.JRadioButton anisoPresTypeButton;
	private javax.swing.JRadioButton triPresTypeButton;
	private javax.swing.JPanel presTypePanel;
	private javax.swing.JPanel applyPressurePanel;
	private javax.swing.JComboBox lineCombo;
	private javax.swing.JLabel lineLabel;
	private javax.swing.JLabel dmaxUnitLabel;
	private javax.swing.JTextField dmaxField;
	private javax.swing.JLabel dmaxLabel;
	private javax.swing.JPanel lineSearchPanel;
	private javax.swing.JComboBox styleCombo;
	private javax.swing.JLabel algorithmLabel;
	private javax.swing.JPanel minStylePanel;
	private javax.swing.JLabel ftolUnitLabel;
	private javax.swing.JTextField maxEvalField;
	private javax.swing.JTextField maxIterField;
	private javax.swing.JTextField ftolField;
	private javax.swing.JTextField etolField;
	private javax.swing.JLabel maxEvalLabel;
	private javax.swing.JLabel maxIterLabel;
	private javax.swing.JLabel etolLabel;
	private javax.swing.JPanel upperBoundPanel;
	private javax.swing.JButton okButton;
	private javax.swing.JPanel buttonGridPanel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JCheckBox applyPressureCheckbox;
	
	/**
	 * The conditions being edited. They are read into the widgets on construction and written back
	 * in place on OK, and the details dialog is handed this same reference.
	 */
	private LAMMPSConditions cond;
	/**
	 * Formats every floating-point value shown in a field with the printf pattern %.16g, that is
	 * up to 16 significant digits, so a stored double is shown close to full precision instead of
	 * rounded to a few places.
	 */
	private PrintfFormat floatFormatter;
	/**
	 * Both shows and parses the iteration and evaluation limits. It uses the default locale, and
	 * grouping is off so 10000 is shown as "10000" without separators.
	 */
	private NumberFormat intFormatter;
	/**
	 * Set to true only when OK passes storeValues. It stays false after Cancel or after the window
	 * is closed from its frame.
	 */
	private boolean save;
	/**
	 * A single instance shared by the pressure checkbox, the four pressure-type radios and the six
	 * stress checkboxes.
	 */
	private PressureListener pressureListener;


	/**
	* Displays this JDialog.
	*/
	public static void main(String[] args) {
		// Runs on the event dispatch thread as Swing requires. It loads Japanese resources and
		// tries the Windows look and feel, ignoring any failure so the default look and feel
		// stays, then shows the dialog with a default LAMMPSConditions over a frame that is never
		// made visible, so the dialog is centred on the screen.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				ResourceManager.initialize(Locale.JAPANESE);
				try 
				{
					UIManager.setLookAndFeel ("com.sun.java.swing.plaf.windows."+
							"WindowsLookAndFeel");
				}
				catch (Exception e) { }
				LAMMPSMinimizeDialog inst = new LAMMPSMinimizeDialog(frame, new LAMMPSConditions());
				inst.setVisible(true);
			}
		});
	}
	
	public LAMMPSMinimizeDialog(JFrame frame, LAMMPSConditions cond) 
	{
		super(frame);
		this.cond=cond;
		// Prints doubles with 16 significant digits so values written back unchanged round-trip
		// with almost no loss.
		floatFormatter=new PrintfFormat("%.16g");
		intFormatter=NumberFormat.getInstance();
		intFormatter.setMinimumFractionDigits(0);
		// Parsing still accepts a fractional entry, and storeValues truncates it with intValue, so
		// "12.9" is stored as 12.
		intFormatter.setMaximumFractionDigits(7);
		intFormatter.setGroupingUsed(false);
		// Must exist before initGUI, which registers it on the pressure widgets. Swing silently
		// ignores a null listener, so the enable and disable logic would otherwise never run.
		pressureListener=new PressureListener();
		initGUI();
		// Has to follow initGUI: it fills every widget and ends by calling
		// setPressureComponentsEnabled, which touches all the pressure components.
		loadValues();
		// Comes after initGUI's pack so the dialog already has its final size when it is centred
		// over the frame.
		setLocationRelativeTo(frame);
		// Being modal makes the caller's setVisible(true) block until OK or Cancel calls dispose,
		// after which isSave can be read.
		setModal(true);
		// Pressing Enter in any field triggers OK and therefore validation.
		getRootPane().setDefaultButton(okButton);
	}
	
	/**
	 * True means storeValues finished and the conditions hold the new values. False does not mean
	 * they are untouched: an OK attempt that stopped on a bad field has already run the setters
	 * for the fields before it.
	 */
	public boolean isSave()
	{
		return save;
	}

	/**
	 * Builds the widget tree: a GridBag main panel with the limits panel at top left, the style
	 * panel at top right and the pressure panel spanning both columns below, plus a right-aligned
	 * OK/Cancel row in the content pane's south area. Label texts come from ResourceManager keys,
	 * except the pressure-type names, which come from the enum's toString, and the stress axis
	 * names.
	 */
	private void initGUI() 
	{
		setTitle(ResourceManager.getString("LAMMPS_COND_TITLE"));
		{
			mainPanel = new JPanel();
			GridBagLayout mainPanelLayout = new GridBagLayout();
			mainPanelLayout.columnWidths = new int[] {7, 7};
			mainPanelLayout.rowHeights = new int[] {7, 7};
			mainPanelLayout.columnWeights = new double[] {0.1, 0.1};
			mainPanelLayout.rowWeights = new double[] {0.1, 0.1};
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			mainPanel.setLayout(mainPanelLayout);
			{
				upperBoundPanel = new JPanel();
				GridBagLayout upperBoundPanelLayout = new GridBagLayout();
				upperBoundPanelLayout.columnWidths = new int[] {7, 7, 7};
				upperBoundPanelLayout.rowHeights = new int[] {7, 7, 7, 7};
				upperBoundPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1};
				upperBoundPanelLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				// Vertical fill stretches the limits panel to the height of the taller style panel
				// beside it in row 0.
				mainPanel.add(upperBoundPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 5), 0, 0));
				upperBoundPanel.setLayout(upperBoundPanelLayout);
				upperBoundPanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("LAMMPS_MIN_UP_BOUND_TITLE")));
				{
					// Rows 0 to 3 pair each limit's label in column 0 with its field in column 1;
					// only the force tolerance has a unit label, in column 2.
					etolLabel = new JLabel();
					upperBoundPanel.add(etolLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
					etolLabel.setText(ResourceManager.getString("LAMMPS_MIN_ETOL"));
				}
				{
					ftolLabel = new JLabel();
					upperBoundPanel.add(ftolLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
					ftolLabel.setText(ResourceManager.getString("LAMMPS_MIN_FTOL"));
				}
				{
					maxIterLabel = new JLabel();
					upperBoundPanel.add(maxIterLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
					maxIterLabel.setText(ResourceManager.getString("LAMMPS_MIN_MAX_ITER"));
				}
				{
					maxEvalLabel = new JLabel();
					upperBoundPanel.add(maxEvalLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
					maxEvalLabel.setText(ResourceManager.getString("LAMMPS_MIN_MAX_EVAL"));
				}
				{
					etolField = new JTextField();
					upperBoundPanel.add(etolField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
					etolField.setColumns(8);
				}
				{
					ftolField = new JTextField();
					upperBoundPanel.add(ftolField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
					ftolField.setColumns(8);
				}
				{
					maxIterField = new JTextField();
					upperBoundPanel.add(maxIterField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
					maxIterField.setColumns(8);
				}
				{
					maxEvalField = new JTextField();
					upperBoundPanel.add(maxEvalField, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
					maxEvalField.setColumns(8);
				}
				{
					ftolUnitLabel = new JLabel();
					upperBoundPanel.add(ftolUnitLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 3, 0, 5), 0, 0));
					ftolUnitLabel.setText(ResourceManager.getString("LAMMPS_MIN_FTOL_UNIT"));
				}
			}
			{
				minStylePanel = new JPanel();
				GridBagLayout minStylePanelLayout = new GridBagLayout();
				minStylePanelLayout.columnWidths = new int[] {7, 7};
				minStylePanelLayout.rowHeights = new int[] {7, 7};
				minStylePanelLayout.columnWeights = new double[] {0.1, 0.1};
				minStylePanelLayout.rowWeights = new double[] {0.1, 0.1};
				mainPanel.add(minStylePanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
				minStylePanel.setLayout(minStylePanelLayout);
				minStylePanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("LAMMPS_MIN_STYLE_TITLE")));
				{
					algorithmLabel = new JLabel();
					minStylePanel.add(algorithmLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
					algorithmLabel.setText(ResourceManager.getString("LAMMPS_MIN_STYLE_ALG"));
				}
				{
					// The combo items are the MinimizationStyle constants themselves, so
					// loadValues can select the stored constant directly and storeValues can cast
					// getSelectedItem straight back.
					ComboBoxModel styleComboModel = 
							new DefaultComboBoxModel(LAMMPSConditions.MinimizationStyle.values());
					styleCombo = new JComboBox();
					minStylePanel.add(styleCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 20, 0));
					styleCombo.setModel(styleComboModel);
				}
				{
					lineSearchPanel = new JPanel();
					GridBagLayout lineSearchPanelLayout = 
							new GridBagLayout();
					// The line-search group sits inside the style panel on its second row,
					// spanning both of its columns under the algorithm selector.
					minStylePanel.add(lineSearchPanel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
					lineSearchPanelLayout.rowWeights = new double[] {0.1, 0.1};
					lineSearchPanelLayout.rowHeights = new int[] {7, 7};
					// The third column gets most of the spare width, keeping the dmax field and
					// its unit packed to the left.
					lineSearchPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.8};
					lineSearchPanelLayout.columnWidths = new int[] {7, 7, 7};
					lineSearchPanel.setLayout(lineSearchPanelLayout);
					lineSearchPanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("LAMMPS_MIN_LINE_TITLE")));
					{
						dmaxLabel = new JLabel();
						lineSearchPanel.add(dmaxLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
						dmaxLabel.setText(ResourceManager.getString("LAMMPS_MIN_LINE_DMAX"));
					}
					{
						dmaxField = new JTextField();
						lineSearchPanel.add(dmaxField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
						dmaxField.setColumns(6);
					}
					{
						dmaxUnitLabel = new JLabel();
						lineSearchPanel.add(dmaxUnitLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
						dmaxUnitLabel.setText(ResourceManager.getString("LAMMPS_MIN_LINE_DMAX_UNIT"));
					}
					{
						lineLabel = new JLabel();
						lineSearchPanel.add(lineLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
						lineLabel.setText(ResourceManager.getString("LAMMPS_MIN_LINE_ALG"));
					}
					{
						// Like the style combo, this holds LineSearchStyle constants so the stored
						// value can be selected and cast back without conversion.
						ComboBoxModel lineComboModel = 
								new DefaultComboBoxModel(LAMMPSConditions.LineSearchStyle.values());
						lineCombo = new JComboBox();
						lineSearchPanel.add(lineCombo, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 20, 0));
						lineCombo.setModel(lineComboModel);
					}
				}
			}
			{
				applyPressurePanel = new JPanel();
				GridBagLayout applyPressurePanelLayout = new GridBagLayout();
				applyPressurePanelLayout.columnWidths = new int[] {7, 7, 7, 7, 7, 7};
				applyPressurePanelLayout.rowHeights = new int[] {7, 7};
				// The last of the six columns takes 0.95 of any spare width, so the columns in use
				// stay packed against the left edge.
				applyPressurePanelLayout.columnWeights = new double[] {0.01, 0.01, 0.01, 0.01, 0.01, 0.95};
				applyPressurePanelLayout.rowWeights = new double[] {0.1, 0.1};
				// Spans both main columns so the pressure settings run the full width under the
				// two upper panels.
				mainPanel.add(applyPressurePanel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 10, 0), 0, 0));
				applyPressurePanel.setLayout(applyPressurePanelLayout);
				{
					// The checkbox is never added to the panel as a child; it is only passed to
					// ComponentTitledBorder, which is set as the panel's border. Its clicks go to
					// the shared pressure listener like the other pressure widgets.
					applyPressureCheckbox=new JCheckBox(ResourceManager.getString("LAMMPS_MIN_APPLY_PRES"));
					applyPressureCheckbox.setFocusPainted(false);
					applyPressureCheckbox.addActionListener(pressureListener);
					ComponentTitledBorder componentBorder = new ComponentTitledBorder
							(applyPressureCheckbox, applyPressurePanel, BorderFactory.createTitledBorder(""));
					applyPressurePanel.setBorder(componentBorder);
				}
				{
					presTypePanel = new JPanel();
					// A 4 by 1 grid stacks the four pressure-type radios vertically; the
					// setColumns and setRows calls repeat the constructor's values.
					GridLayout presTypePanelLayout = new GridLayout(4, 1);
					presTypePanelLayout.setColumns(1);
					presTypePanelLayout.setHgap(5);
					presTypePanelLayout.setVgap(5);
					presTypePanelLayout.setRows(4);
					// Spans both rows of the pressure panel, next to the scalar-pressure row and
					// the stress grid.
					applyPressurePanel.add(presTypePanel, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
					presTypePanel.setLayout(presTypePanelLayout);
					{
						triPresTypeButton = new JRadioButton();
						presTypePanel.add(triPresTypeButton);
						triPresTypeButton.setText(LAMMPSConditions.PressureType.TRI.toString());
						triPresTypeButton.addActionListener(pressureListener);
					}
					{
						anisoPresTypeButton = new JRadioButton();
						presTypePanel.add(anisoPresTypeButton);
						anisoPresTypeButton.setText(LAMMPSConditions.PressureType.ANISO.toString());
						anisoPresTypeButton.addActionListener(pressureListener);
					}
					{
						isoPresTypeButton = new JRadioButton();
						presTypePanel.add(isoPresTypeButton);
						isoPresTypeButton.setText(LAMMPSConditions.PressureType.ISO.toString());
						isoPresTypeButton.addActionListener(pressureListener);
					}
					{
						stressPresTypeButton = new JRadioButton();
						presTypePanel.add(stressPresTypeButton);
						stressPresTypeButton.setText(LAMMPSConditions.PressureType.STRESS.toString());
						stressPresTypeButton.addActionListener(pressureListener);
					}
					// The group makes the four radios mutually exclusive. None is selected until
					// loadValues clicks one.
					ButtonGroup presTypeGroup=new ButtonGroup();
					presTypeGroup.add(triPresTypeButton);
					presTypeGroup.add(anisoPresTypeButton);
					presTypeGroup.add(isoPresTypeButton);
					presTypeGroup.add(stressPresTypeButton);
				}
				{
					minPresField = new JTextField();
					applyPressurePanel.add(minPresField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
					minPresField.setColumns(6);
				}
				{
					minPresUnitLabel = new JLabel();
					applyPressurePanel.add(minPresUnitLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
					minPresUnitLabel.setText(ResourceManager.getString("LAMMPS_MIN_PRES_UNIT"));
				}
				{
					// Holds the vmax field and its unit in a titled box in column 3 of the
					// pressure panel's first row.
					vmaxPanel = new JPanel();
					GridBagLayout vmaxPanelLayout = new GridBagLayout();
					vmaxPanelLayout.columnWidths = new int[] {7, 7};
					vmaxPanelLayout.rowHeights = new int[] {7};
					vmaxPanelLayout.columnWeights = new double[] {0.1, 0.1};
					vmaxPanelLayout.rowWeights = new double[] {0.1};
					applyPressurePanel.add(vmaxPanel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,5,5,5), 0, 0));
					vmaxPanel.setLayout(vmaxPanelLayout);
					vmaxPanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("LAMMPS_MIN_VMAX_TITLE")));
					{
						minVMaxField = new JTextField();
						vmaxPanel.add(minVMaxField, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,10,5,0), 0, 0));
						minVMaxField.setColumns(6);
					}
					{
						minVMaxUnitLabel = new JLabel();
						vmaxPanel.add(minVMaxUnitLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 30), 0, 0));
						minVMaxUnitLabel.setText(ResourceManager.getString("LAMMPS_MIN_VMAX_UNIT"));
					}
				}
				{
					detailsButton = new JButton();
					applyPressurePanel.add(detailsButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
					detailsButton.setText(ResourceManager.getString("LAMMPS_MIN_PRES_DETAILS"));
					// Opens a further dialog on the same conditions object, with this dialog as
					// its owner. Whatever it changes goes into that object whether or not this
					// dialog is later confirmed.
					detailsButton.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							LAMMPSMinimizeDetailsDialog detailsDialog=
									new LAMMPSMinimizeDetailsDialog(LAMMPSMinimizeDialog.this, cond);
							detailsDialog.setVisible(true);
						}
					});
				}
				{
					minStrsPanel = new JPanel();
					GridBagLayout minStrsPanelLayout = new GridBagLayout();
					// Nine columns hold three checkbox/field/unit triples per row: x, y and z on
					// row 0, and xy, yz and xz on row 1.
					minStrsPanelLayout.columnWidths = new int[] {7, 7, 7, 7, 7, 7, 7, 7, 7};
					minStrsPanelLayout.rowHeights = new int[] {7, 7};
					minStrsPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
					minStrsPanelLayout.rowWeights = new double[] {0.1, 0.1};
					// The stress grid fills the pressure panel's second row across columns 1 to 5,
					// under the pressure field, the vmax box and the details button.
					applyPressurePanel.add(minStrsPanel, new GridBagConstraints(1, 1, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					minStrsPanel.setLayout(minStrsPanelLayout);
					{
						xStrsCheckBox = new JCheckBox();
						minStrsPanel.add(xStrsCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
						xStrsCheckBox.setText("x");
						// Ticking a stress checkbox must re-run the enable logic so its text field
						// becomes editable.
						xStrsCheckBox.addActionListener(pressureListener);
					}
					{
						yStrsCheckBox = new JCheckBox();
						minStrsPanel.add(yStrsCheckBox, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
						yStrsCheckBox.setText("y");
						yStrsCheckBox.addActionListener(pressureListener);
					}
					{
						zStrsCheckBox = new JCheckBox();
						minStrsPanel.add(zStrsCheckBox, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
						zStrsCheckBox.setText("z");
						zStrsCheckBox.addActionListener(pressureListener);
					}
					{
						xyStrsCheckBox = new JCheckBox();
						minStrsPanel.add(xyStrsCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
						xyStrsCheckBox.setText("xy");
						xyStrsCheckBox.addActionListener(pressureListener);
					}
					{
						yzStrsCheckBox = new JCheckBox();
						minStrsPanel.add(yzStrsCheckBox, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
						yzStrsCheckBox.setText("yz");
						yzStrsCheckBox.addActionListener(pressureListener);
					}
					{
						xzStrsCheckBox = new JCheckBox();
						minStrsPanel.add(xzStrsCheckBox, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
						xzStrsCheckBox.setText("xz");
						xzStrsCheckBox.addActionListener(pressureListener);
					}
					{
						xStrsField = new JTextField();
						minStrsPanel.add(xStrsField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0,2, 3), 0, 0));
						xStrsField.setColumns(6);
					}
					{
						yStrsField = new JTextField();
						minStrsPanel.add(yStrsField, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0,2, 3), 0, 0));
						yStrsField.setColumns(6);
					}
					{
						zStrsField = new JTextField();
						minStrsPanel.add(zStrsField, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0,2, 3), 0, 0));
						zStrsField.setColumns(6);
					}
					{
						xyStrsField = new JTextField();
						minStrsPanel.add(xyStrsField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0,2, 3), 0, 0));
						xyStrsField.setColumns(6);
					}
					{
						yzStrsField = new JTextField();
						minStrsPanel.add(yzStrsField, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0,2, 3), 0, 0));
						yzStrsField.setColumns(6);
					}
					{
						xzStrsField = new JTextField();
						minStrsPanel.add(xzStrsField, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0,2, 3), 0, 0));
						xzStrsField.setColumns(6);
					}
					{
						xStrsUnitLabel = new JLabel();
						minStrsPanel.add(xStrsUnitLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						xStrsUnitLabel.setText(ResourceManager.getString("LAMMPS_MIN_PRES_UNIT"));
					}
					{
						yStrsUnitLabel = new JLabel();
						minStrsPanel.add(yStrsUnitLabel, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						yStrsUnitLabel.setText(ResourceManager.getString("LAMMPS_MIN_PRES_UNIT"));
					}
					{
						zStrsUnitLabel = new JLabel();
						minStrsPanel.add(zStrsUnitLabel, new GridBagConstraints(8, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						zStrsUnitLabel.setText(ResourceManager.getString("LAMMPS_MIN_PRES_UNIT"));
					}
					{
						xyStrsUnitLabel = new JLabel();
						minStrsPanel.add(xyStrsUnitLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						xyStrsUnitLabel.setText(ResourceManager.getString("LAMMPS_MIN_PRES_UNIT"));
					}
					{
						yzStrsUnitLabel = new JLabel();
						minStrsPanel.add(yzStrsUnitLabel, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						yzStrsUnitLabel.setText(ResourceManager.getString("LAMMPS_MIN_PRES_UNIT"));
					}
					{
						xzStrsUnitLabel = new JLabel();
						minStrsPanel.add(xzStrsUnitLabel, new GridBagConstraints(8, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						xzStrsUnitLabel.setText(ResourceManager.getString("LAMMPS_MIN_PRES_UNIT"));
					}
				}
			}
		}
		{
			// FlowLayout.RIGHT with 10-pixel gaps keeps the button pair at the dialog's lower
			// right.
			buttonPanel = new JPanel();
			FlowLayout buttonPanelLayout = new FlowLayout(FlowLayout.RIGHT, 10, 10);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			buttonPanel.setLayout(buttonPanelLayout);
			{
				buttonGridPanel = new JPanel();
				// A one-row grid gives OK and Cancel equal widths.
				GridLayout buttonGridPanelLayout = new GridLayout(1, 2);
				buttonGridPanelLayout.setColumns(2);
				buttonGridPanelLayout.setHgap(5);
				buttonGridPanelLayout.setVgap(5);
				buttonPanel.add(buttonGridPanel);
				buttonGridPanel.setLayout(buttonGridPanelLayout);
				{
					okButton = new JButton();
					buttonGridPanel.add(okButton);
					okButton.setText(ResourceManager.getString("OK_BUTTON"));
					okButton.addActionListener(new ActionListener() {
						// If storeValues fails, it has already shown a message, and the dialog
						// stays open for correction with save still false.
						public void actionPerformed(ActionEvent arg0) {
							if(storeValues())
							{
								save=true;
								dispose();
							}
						}
					});
				}
				{
					cancelButton = new JButton();
					buttonGridPanel.add(cancelButton);
					cancelButton.setText(ResourceManager.getString("CANCEL_BUTTON"));
					cancelButton.addActionListener(new ActionListener() {
						// Leaves save false. Values already written by an earlier failed OK
						// attempt stay in the conditions object.
						public void actionPerformed(ActionEvent arg0) {
							dispose();
						}
					});
				}
			}
		}
		// Sizes the dialog to its preferred layout; the constructor relies on this before centring
		// it.
		pack();
	}
	
	private void loadValues()
	{
		// Doubles are shown through the %.16g formatter and the two limits through the integer
		// formatter, which is the same one storeValues parses them with.
		etolField.setText(floatFormatter.sprintf(cond.getEtol()));
		ftolField.setText(floatFormatter.sprintf(cond.getFtol()));
		maxIterField.setText(intFormatter.format(cond.getMaxIter()));
		maxEvalField.setText(intFormatter.format(cond.getMaxEval()));
		styleCombo.setSelectedItem(cond.getMinStyle());
		dmaxField.setText(floatFormatter.sprintf(cond.getDmax()));
		lineCombo.setSelectedItem(cond.getLine());
		minPresField.setText(floatFormatter.sprintf(cond.getMinPress()));
		minVMaxField.setText(floatFormatter.sprintf(cond.getMinVMax()));
		// All six stress flags and values are loaded even when pressure is not applied, so they
		// reappear if the user ticks the pressure checkbox. Indices 4 and 5 go to xz and yz
		// respectively.
		xStrsCheckBox.setSelected(cond.isMinStrs(0));
		yStrsCheckBox.setSelected(cond.isMinStrs(1));
		zStrsCheckBox.setSelected(cond.isMinStrs(2));
		xyStrsCheckBox.setSelected(cond.isMinStrs(3));
		yzStrsCheckBox.setSelected(cond.isMinStrs(5));
		xzStrsCheckBox.setSelected(cond.isMinStrs(4));
		xStrsField.setText(floatFormatter.sprintf(cond.getMinStrs(0)));
		yStrsField.setText(floatFormatter.sprintf(cond.getMinStrs(1)));
		zStrsField.setText(floatFormatter.sprintf(cond.getMinStrs(2)));
		xyStrsField.setText(floatFormatter.sprintf(cond.getMinStrs(3)));
		yzStrsField.setText(floatFormatter.sprintf(cond.getMinStrs(5)));
		xzStrsField.setText(floatFormatter.sprintf(cond.getMinStrs(4)));
		// doClick is used instead of setSelected so the shared listener fires as if the user
		// clicked. Any type other than ANISO, ISO or STRESS, including NOT_APPLY, selects TRI, so
		// a radio is already chosen if the user later turns pressure on.
		if(cond.getMinPressType()==LAMMPSConditions.PressureType.ANISO)
			anisoPresTypeButton.doClick();
		else if(cond.getMinPressType()==LAMMPSConditions.PressureType.ISO)
			isoPresTypeButton.doClick();
		else if(cond.getMinPressType()==LAMMPSConditions.PressureType.STRESS)
			stressPresTypeButton.doClick();
		else
			triPresTypeButton.doClick();
		// setSelected does not fire action listeners, so the enable state computed during the
		// doClick above still reflects an unticked checkbox; the explicit call below brings it in
		// line.
		applyPressureCheckbox.setSelected(cond.getMinPressType()
				!=LAMMPSConditions.PressureType.NOT_APPLY);
		setPressureComponentsEnabled();
	}
	
	/**
	 * Validates and writes the fields in a fixed order and stops at the first bad input, showing a
	 * message and returning false. Setters already called by then are not rolled back, so the
	 * conditions object can be left partly updated.
	 */
	private boolean storeValues()
	{
		String msgTitle=ResourceManager.getString("LAMMPS_MIN_TITLE");
		try
		{
			// A failure in Util.parseDouble is reported through the NumberFormatException handler
			// below with the generic value message.
			cond.setEtol(Util.parseDouble(etolField.getText()));
			cond.setFtol(Util.parseDouble(ftolField.getText()));
			cond.setDmax(Util.parseDouble(dmaxField.getText()));
			// NumberFormat.parse reads the leading number and ignores the rest, so "250 steps"
			// stores 250. Text with no leading number throws ParseException, which gets the
			// integer-specific message.
			cond.setMaxIter(intFormatter.parse(maxIterField.getText()).intValue());
			cond.setMaxEval(intFormatter.parse(maxEvalField.getText()).intValue());
		}
		catch(NumberFormatException nfe)
		{
			JOptionPane.showMessageDialog(this, ResourceManager.
					getString("LAMMPS_MIN_ERR_VALUE", nfe.getLocalizedMessage()), 
					msgTitle, JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		catch(ParseException pe)
		{
			JOptionPane.showMessageDialog(this, ResourceManager.
					getString("LAMMPS_MIN_ERR_INT_VALUE", pe.getLocalizedMessage()), 
					msgTitle, JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		// The casts hold because both combo models contain only the enum constants installed in
		// initGUI.
		cond.setLine((LAMMPSConditions.LineSearchStyle)lineCombo.getSelectedItem());
		cond.setMinStyle((LAMMPSConditions.MinimizationStyle)styleCombo.getSelectedItem());
		// An unticked checkbox always means NOT_APPLY, whatever radio is selected. Otherwise the
		// selected radio decides the type.
		if(!applyPressureCheckbox.isSelected())
			cond.setMinPressType(LAMMPSConditions.PressureType.NOT_APPLY);
		else if(triPresTypeButton.isSelected())
			cond.setMinPressType(LAMMPSConditions.PressureType.TRI);
		else if(anisoPresTypeButton.isSelected())
			cond.setMinPressType(LAMMPSConditions.PressureType.ANISO);
		else if(isoPresTypeButton.isSelected())
			cond.setMinPressType(LAMMPSConditions.PressureType.ISO);
		else if(stressPresTypeButton.isSelected())
			cond.setMinPressType(LAMMPSConditions.PressureType.STRESS);
		else
		{
			// Reached only when pressure is ticked but no pressure-type radio is selected.
			JOptionPane.showMessageDialog(this, ResourceManager.
					getString("LAMMPS_MIN_ERR_PRES_TYPE"), msgTitle, JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		// When pressure is not applied, the stress flags and values, the scalar pressure and vmax
		// keep whatever the object already held.
		if(applyPressureCheckbox.isSelected())
		{
			// All six flags are written, so unticking a component clears it in the conditions even
			// though its number is kept.
			cond.setMinStrs(xStrsCheckBox.isSelected(), 0);
			cond.setMinStrs(yStrsCheckBox.isSelected(), 1);
			cond.setMinStrs(zStrsCheckBox.isSelected(), 2);
			cond.setMinStrs(xyStrsCheckBox.isSelected(), 3);
			cond.setMinStrs(yzStrsCheckBox.isSelected(), 5);
			cond.setMinStrs(xzStrsCheckBox.isSelected(), 4);
			try
			{
				// Only ticked components have their numbers parsed and stored. For example, with x
				// ticked and y not, slot 0 gets the parsed x text, while slot 1 keeps its old
				// value with its flag set false, and an invalid y text is never read.
				if(xStrsCheckBox.isSelected())
					cond.setMinStrs(Util.parseDouble(xStrsField.getText()), 0);
				if(yStrsCheckBox.isSelected())
					cond.setMinStrs(Util.parseDouble(yStrsField.getText()), 1);
				if(zStrsCheckBox.isSelected())
					cond.setMinStrs(Util.parseDouble(zStrsField.getText()), 2);
				if(xyStrsCheckBox.isSelected())
					cond.setMinStrs(Util.parseDouble(xyStrsField.getText()), 3);
				if(yzStrsCheckBox.isSelected())
					cond.setMinStrs(Util.parseDouble(yzStrsField.getText()), 5);
				if(xzStrsCheckBox.isSelected())
					cond.setMinStrs(Util.parseDouble(xzStrsField.getText()), 4);
				// The scalar pressure and vmax are parsed whenever pressure is applied, whatever
				// the type. That includes STRESS, where the pressure field is disabled but its
				// text must still be a valid number.
				cond.setMinPress(Util.parseDouble(minPresField.getText()));
				cond.setMinVMax(Util.parseDouble(minVMaxField.getText()));
			}
			catch(NumberFormatException nfe)
			{
				JOptionPane.showMessageDialog(this, ResourceManager.
						getString("LAMMPS_MIN_ERR_VALUE", nfe.getLocalizedMessage()), 
						msgTitle, JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		}
		// Every successful save also marks the conditions as a minimization run.
		cond.setCalcType(LAMMPSConditions.CalcType.MINIMIZE);

		return true;
	}
	
	/**
	 * Recomputes the enabled state of every pressure widget from the current selections, so it can
	 * be called in any order and any number of times. With pressure on and STRESS chosen, the
	 * stress checkboxes, vmax and details are enabled and the scalar pressure is disabled. With
	 * ISO chosen, that is reversed for the stress checkboxes and the pressure field. With pressure
	 * off, everything except the checkbox itself is disabled.
	 */
	private void setPressureComponentsEnabled()
	{
		// These flags are read before any enabling changes, and they depend only on the radio
		// selection, not on whether pressure is ticked.
		boolean stress=stressPresTypeButton.isSelected(),
				nonStress=triPresTypeButton.isSelected() 
					|| anisoPresTypeButton.isSelected()
					|| isoPresTypeButton.isSelected();
		triPresTypeButton.setEnabled(applyPressureCheckbox.isSelected());
		anisoPresTypeButton.setEnabled(applyPressureCheckbox.isSelected());
		isoPresTypeButton.setEnabled(applyPressureCheckbox.isSelected());
		stressPresTypeButton.setEnabled(applyPressureCheckbox.isSelected());
		// A single scalar pressure is editable only for the TRI, ANISO and ISO types.
		minPresField.setEnabled(applyPressureCheckbox.isSelected() && nonStress);
		minVMaxField.setEnabled(applyPressureCheckbox.isSelected());
		detailsButton.setEnabled(applyPressureCheckbox.isSelected());
		// Each stress checkbox is usable only in STRESS mode, and its field needs that checkbox
		// ticked as well. For example, STRESS with only xy ticked enables all six checkboxes but
		// only the xy field.
		xStrsCheckBox.setEnabled(applyPressureCheckbox.isSelected() && stress);
		xStrsField.setEnabled(applyPressureCheckbox.isSelected() 
				&& stress && xStrsCheckBox.isSelected());
		yStrsCheckBox.setEnabled(applyPressureCheckbox.isSelected() && stress);
		yStrsField.setEnabled(applyPressureCheckbox.isSelected() 
				&& stress && yStrsCheckBox.isSelected());
		zStrsCheckBox.setEnabled(applyPressureCheckbox.isSelected() && stress);
		zStrsField.setEnabled(applyPressureCheckbox.isSelected() 
				&& stress && zStrsCheckBox.isSelected());
		xyStrsCheckBox.setEnabled(applyPressureCheckbox.isSelected() && stress);
		xyStrsField.setEnabled(applyPressureCheckbox.isSelected() 
				&& stress && xyStrsCheckBox.isSelected());
		yzStrsCheckBox.setEnabled(applyPressureCheckbox.isSelected() && stress);
		yzStrsField.setEnabled(applyPressureCheckbox.isSelected() 
				&& stress && yzStrsCheckBox.isSelected());
		xzStrsCheckBox.setEnabled(applyPressureCheckbox.isSelected() && stress);
		xzStrsField.setEnabled(applyPressureCheckbox.isSelected() 
				&& stress && xzStrsCheckBox.isSelected());
	}
	
	
	/**
	 * Any click on a pressure-related widget simply re-derives the whole enable state instead of
	 * tracking which widget changed.
	 */
	private class PressureListener implements ActionListener
	{

		public void actionPerformed(ActionEvent e) 
		{
			setPressureComponentsEnabled();
		}
	}

}
