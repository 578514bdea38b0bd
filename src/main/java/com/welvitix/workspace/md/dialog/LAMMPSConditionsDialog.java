/*
 * A modal Swing dialog that edits one LAMMPSConditions object in place across three tabs: a
 * general tab handled by LAMMPSConditionsGeneralPanel, an external-field tab (electrostatic
 * vector, gravity magnitude and direction) and an options tab (integrator, random seed, spatial
 * sorting). The constructor builds the components in initGUI and then loadValues copies the
 * conditions into the widgets as text. On OK, the general panel stores its values first, then
 * storeValues parses every field back into the same object, and only when both succeed is save set
 * and the dialog disposed. Callers read isSave once the modal setVisible call returns.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.PrintfFormat;
import com.welvitix.Util;
import com.welvitix.chemicalsample.LAMMPSConditions;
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
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class LAMMPSConditionsDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Shared with the general panel and the respa dialog and written to directly, so changes land
	 * in the caller's object rather than in a copy held here.
	 */
	private LAMMPSConditions cond;
	
	private JTabbedPane tabPanel;
	private JLabel zGraviDirLabel;
	private JLabel yGraviDirLabel;
	private JLabel xGraviDirLabel;
	private JPanel graviDirPanel;
	private JLabel magnUnitLabel;
	private JTextField graviMagnField;
	private JPanel graviMagnPanel;
	private JPanel graviFieldPanel;
	private JLabel electroUnit3Label;
	private JLabel electroUnit2Label;
	private JLabel electroUnit1Label;
	private JLabel sortCutoffUnit;
	private JLabel sortIntervalUnit;
	private JTextField sortCutoffField;
	private JTextField sortIntervalField;
	private JLabel sortCutoffLabel;
	private JLabel sortIntervalLabel;
	private JPanel spatialSortingPanel;
	private JTextField seedField;
	private JRadioButton varSeedButton;
	private JRadioButton fixedSeedButton;
	private JLabel seedLabel;
	private JPanel seedPanel;
	private JRadioButton respaButton;
	private JRadioButton verletButton;
	private JPanel integratorPanel;
	private JPanel optionsTitlePanel;
	private JTextField zGraviDirField;
	private JTextField yGraviDirField;
	private JTextField xGraviDirField;
	private JTextField zElectroField;
	private JTextField yElectroField;
	private JTextField xElectroField;
	private JLabel zElectroLabel;
	private JLabel yElectroLabel;
	private JLabel xElectroLabel;
	private JPanel electroFieldPanel;
	private JButton okButton;
	private JButton cancelButton;
	private JPanel buttonGridPanel;
	private JPanel buttonPanel;
	private JPanel optionsPanel;
	private JPanel extFieldPanel;
	private JButton setRespaButton;
	private JTextField respaTextField;
	/**
	 * Owns the general tab's widgets; its own storeValues returns null on success or an error
	 * message, which the OK handler shows instead of continuing.
	 */
	private LAMMPSConditionsGeneralPanel generalPanel;
	
	/**
	 * One listener instance serves both integrator radio buttons, so either click resyncs the
	 * respa controls.
	 */
	private IntegratorListener integratorListener;
	
	/**
	 * Formats every double shown in the dialog with a printf-style %g pattern of 16 significant
	 * digits.
	 */
	private PrintfFormat floatFormatter;
	/**
	 * Used both to show and to parse the integer seed and sorting interval, so display and parsing
	 * follow the same locale rules.
	 */
	private NumberFormat intFormatter;
	
	/**
	 * Set only when OK passes both store steps; Cancel or closing the window leaves it false.
	 */
	private boolean save;
	
	/**
	 * Stand-alone launcher that shows the dialog over an empty frame with fresh default
	 * conditions, running on the event thread as Swing requires.
	 */
	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				// Must run before the dialog is built, because initGUI and loadValues look up
				// every label through ResourceManager.
				ResourceManager.initialize(Locale.JAPANESE);
				// A failure to load this look and feel is ignored, leaving the default one in
				// place; it is set before the dialog is built so its components pick it up.
				try {UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");} 
				catch (Exception e) {}
				LAMMPSConditionsDialog inst = new LAMMPSConditionsDialog(frame, new LAMMPSConditions());
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * Builds the widgets, fills them from cond and centres the dialog on the frame; nothing is
	 * written back to cond until OK is pressed.
	 */
	public LAMMPSConditionsDialog(JFrame frame, LAMMPSConditions cond) {
		super(frame);
		
		this.cond = cond;
		
		integratorListener = new IntegratorListener();
		
		// %.16g keeps up to 16 significant digits, so the text shown is close to the stored double
		// instead of being rounded to a few places.
		floatFormatter = new PrintfFormat("%.16g");
		intFormatter = NumberFormat.getInstance();
		// Allowing up to 7 fraction digits lets parse accept decimal input, for example "3.7",
		// which parses to 3.7 and then becomes 3 through intValue in storeValues.
		intFormatter.setMinimumFractionDigits(0);
		intFormatter.setMaximumFractionDigits(7);
		// Without grouping, 4928459 is shown as "4928459" rather than with separators, and a
		// separator typed by the user stops parsing at that point.
		intFormatter.setGroupingUsed(false);
		
		// initGUI must come first because loadValues writes into the text fields and buttons it
		// creates.
		initGUI();
		loadValues();
		
		// Placed after initGUI, whose pack call has already fixed the dialog size that centring
		// relies on.
		setLocationRelativeTo(frame);
		// Making the dialog modal here means a later setVisible(true) blocks the caller until
		// dispose runs from OK or Cancel.
		setModal(true);
	}
	
	/**
	 * Meaningful only after the modal dialog has closed: true means cond now holds the values from
	 * every tab.
	 */
	public boolean isSave() {
		return save;
	}
	
	/**
	 * Lays out the three tabs and the OK and Cancel row; the literal "0" and seed texts set here
	 * are only placeholders that loadValues replaces straight away.
	 */
	private void initGUI() {
		setTitle(ResourceManager.getString("LAMMPS_COND_TITLE"));
			tabPanel = new JTabbedPane();
			getContentPane().add(tabPanel, BorderLayout.CENTER);

				// The general panel gets this dialog and the same cond object, so both tabs edit
				// one shared conditions instance.
				generalPanel = new LAMMPSConditionsGeneralPanel(this, cond);
				tabPanel.addTab(ResourceManager.getString("LAMMPS_COND_GENERAL"), null, generalPanel, null);
				
				extFieldPanel = new JPanel();
				GridBagLayout extFieldPanelLayout = new GridBagLayout();
				extFieldPanelLayout.columnWidths = new int[] {7, 7, 7};
				extFieldPanelLayout.rowHeights = new int[] {7};
				// The third column carries almost all the weight, so extra width goes to empty
				// space and the two field boxes stay packed at the left.
				extFieldPanelLayout.columnWeights = new double[] {0.01, 0.01, 0.98};
				extFieldPanelLayout.rowWeights = new double[] {0.1};
				tabPanel.addTab(ResourceManager.getString("LAMMPS_COND_EXT_FIELD"), null, extFieldPanel, null);
				extFieldPanel.setLayout(extFieldPanelLayout);
					electroFieldPanel = new JPanel();
					GridBagLayout electroFieldPanelLayout = new GridBagLayout();
					electroFieldPanelLayout.columnWidths = new int[] {7, 7, 7};
					electroFieldPanelLayout.rowHeights = new int[] {7, 7, 7};
					electroFieldPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1};
					electroFieldPanelLayout.rowWeights = new double[] {0.1, 0.1, 0.1};
					// The electrostatic box sits in column 0 and the gravity box in column 1 of
					// the same row, both anchored to the top-left corner.
					extFieldPanel.add(electroFieldPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(15, 15, 0, 10), 0, 0));
					electroFieldPanel.setLayout(electroFieldPanelLayout);
					electroFieldPanel.setBorder(BorderFactory
							.createTitledBorder(ResourceManager.getString("LAMMPS_COND_ELE_FIELD")));
						// Rows 0 to 2 hold the X, Y and Z components in that order, matching
						// indices 0, 1 and 2 used in loadValues and storeValues.
						xElectroLabel = new JLabel();
						electroFieldPanel.add(xElectroLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 20, 5, 5), 0, 0));
						xElectroLabel.setText("X:");
						yElectroLabel = new JLabel();
						electroFieldPanel.add(yElectroLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 20, 5, 5), 0, 0));
						yElectroLabel.setText("Y:");
						zElectroLabel = new JLabel();
						electroFieldPanel.add(zElectroLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 20, 20, 5), 0, 0));
						zElectroLabel.setText("Z:");
						xElectroField = new JTextField();
						electroFieldPanel.add(xElectroField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 0, 5, 0), 0, 0));
						xElectroField.setColumns(6);
						yElectroField = new JTextField();
						electroFieldPanel.add(yElectroField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
						yElectroField.setColumns(6);
						zElectroField = new JTextField();
						electroFieldPanel.add(zElectroField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 20, 0), 0, 0));
						zElectroField.setColumns(6);
						electroUnit1Label = new JLabel();
						electroFieldPanel.add(electroUnit1Label, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 5, 5, 20), 0, 0));
						electroUnit1Label.setText(ResourceManager.getString("LAMMPS_COND_VA_LBL"));
						electroUnit2Label = new JLabel();
						electroFieldPanel.add(electroUnit2Label, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 20), 0, 0));
						electroUnit2Label.setText(ResourceManager.getString("LAMMPS_COND_VA_LBL"));
						electroUnit3Label = new JLabel();
						electroFieldPanel.add(electroUnit3Label, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 20, 20), 0, 0));
						electroUnit3Label.setText(ResourceManager.getString("LAMMPS_COND_VA_LBL"));
	
					graviFieldPanel = new JPanel();
					GridBagLayout graviFieldPanelLayout = new GridBagLayout();
					graviFieldPanelLayout.columnWidths = new int[] {7};
					graviFieldPanelLayout.rowHeights = new int[] {7, 7};
					graviFieldPanelLayout.columnWeights = new double[] {0.1};
					graviFieldPanelLayout.rowWeights = new double[] {0.1, 0.1};
					extFieldPanel.add(graviFieldPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(15, 0, 0, 0), 0, 0));
					graviFieldPanel.setLayout(graviFieldPanelLayout);
					graviFieldPanel.setBorder(BorderFactory
							.createTitledBorder(ResourceManager.getString("LAMMPS_COND_GRAVI_FIELD")));
						// Gravity is entered as a magnitude in its own titled box plus a separate
						// X, Y, Z direction box underneath.
						graviMagnPanel = new JPanel();
						GridBagLayout graviMagnPanelLayout = new GridBagLayout();
						graviMagnPanelLayout.columnWidths = new int[] {7};
						graviMagnPanelLayout.rowHeights = new int[] {7};
						graviMagnPanelLayout.columnWeights = new double[] {0.1};
						graviMagnPanelLayout.rowWeights = new double[] {0.1};
						graviFieldPanel.add(graviMagnPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						graviMagnPanel.setLayout(graviMagnPanelLayout);
						graviMagnPanel.setBorder(BorderFactory
								.createTitledBorder(ResourceManager.getString("LAMMPS_COND_MAGNITUDE")));
							graviMagnField = new JTextField();
							graviMagnPanel.add(graviMagnField, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
							graviMagnField.setText("0");
							graviMagnField.setColumns(8);
							magnUnitLabel = new JLabel();
							graviMagnPanel.add(magnUnitLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 5, 10), 0, 0));
							magnUnitLabel.setText(ResourceManager.getString("LAMMPS_COND_KCALGA_LBL"));

						graviDirPanel = new JPanel();
						GridBagLayout graviDirPanelLayout = new GridBagLayout();
						graviDirPanelLayout.columnWidths = new int[] {7, 7, 7};
						graviDirPanelLayout.rowHeights = new int[] {7, 7, 7};
						graviDirPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.8};
						graviDirPanelLayout.rowWeights = new double[] {0.1, 0.1, 0.1};
						graviFieldPanel.add(graviDirPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						graviDirPanel.setLayout(graviDirPanelLayout);
						graviDirPanel.setBorder(BorderFactory
								.createTitledBorder(ResourceManager.getString("LAMMPS_COND_DIRECTION")));
							xGraviDirLabel = new JLabel();
							graviDirPanel.add(xGraviDirLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0, 0));
							xGraviDirLabel.setText("X:");
							yGraviDirLabel = new JLabel();
							graviDirPanel.add(yGraviDirLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
							yGraviDirLabel.setText("Y:");
							zGraviDirLabel = new JLabel();
							graviDirPanel.add(zGraviDirLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 10, 0), 0, 0));
							zGraviDirLabel.setText("Z:");
							xGraviDirField = new JTextField();
							graviDirPanel.add(xGraviDirField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 5, 0), 0, 0));
							xGraviDirField.setText("0");
							xGraviDirField.setColumns(6);
							yGraviDirField = new JTextField();
							graviDirPanel.add(yGraviDirField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
							yGraviDirField.setText("0");
							yGraviDirField.setColumns(6);
							zGraviDirField = new JTextField();
							graviDirPanel.add(zGraviDirField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 10, 0), 0, 0));
							zGraviDirField.setText("0");
							zGraviDirField.setColumns(6);

				optionsPanel = new JPanel();
				GridBagLayout optionsPanelLayout = new GridBagLayout();
				optionsPanelLayout.columnWidths = new int[] {7};
				optionsPanelLayout.rowHeights = new int[] {7};
				optionsPanelLayout.columnWeights = new double[] {0.1};
				optionsPanelLayout.rowWeights = new double[] {0.1};
				tabPanel.addTab(ResourceManager.getString("LAMMPS_COND_OPTIONS"), null, optionsPanel, null);
				optionsPanel.setLayout(optionsPanelLayout);
					optionsTitlePanel = new JPanel();
					GridBagLayout optionsTitlePanelLayout = new GridBagLayout();
					optionsTitlePanelLayout.columnWidths = new int[] {7};
					optionsTitlePanelLayout.rowHeights = new int[] {7, 7, 7};
					optionsTitlePanelLayout.columnWeights = new double[] {0.1};
					optionsTitlePanelLayout.rowWeights = new double[] {0.1, 0.1, 0.1};
					optionsPanel.add(optionsTitlePanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(15, 15, 0, 0), 0, 0));
					optionsTitlePanel.setLayout(optionsTitlePanelLayout);
					optionsTitlePanel.setBorder(BorderFactory
							.createTitledBorder(ResourceManager.getString("LAMMPS_COND_OPTIONS")));
						integratorPanel = new JPanel();
						GridBagLayout integratorPanelLayout = new GridBagLayout();
						integratorPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
						integratorPanelLayout.rowHeights = new int[] {7, 7};
						integratorPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.7, 0.1};
						integratorPanelLayout.rowWeights = new double[] {0.1, 0.1};
						optionsTitlePanel.add(integratorPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
						integratorPanel.setLayout(integratorPanelLayout);
						integratorPanel.setBorder(BorderFactory
								.createTitledBorder(ResourceManager.getString("LAMMPS_COND_INTEGRATOR")));
							respaButton = new JRadioButton();
							integratorPanel.add(respaButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
							respaButton.setText(ResourceManager.getString("LAMMPS_COND_RESPA"));
							respaButton.addActionListener(integratorListener);
							verletButton = new JRadioButton();
							integratorPanel.add(verletButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
							verletButton.setText(ResourceManager.getString("LAMMPS_COND_VERLET"));
							verletButton.addActionListener(integratorListener);
							// Read-only: it only shows cond.getRespa() as text, and its content is
							// changed by the integrator listener or the Set button, never by
							// typing.
							respaTextField = new JTextField();
							integratorPanel.add(respaTextField, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
							respaTextField.setColumns(30);
							respaTextField.setEditable(false);
							setRespaButton = new JButton();
							integratorPanel.add(setRespaButton, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
							setRespaButton.setText(ResourceManager.getString("LAMMPS_COND_BUTTON_SET"));
							setRespaButton.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									// The respa object from cond is passed directly, and the field
									// is refreshed from cond.getRespa() right after setVisible
									// returns, showing whatever state that object has then.
									LAMMPSConditionsRespaDialog respaDialog = new LAMMPSConditionsRespaDialog(LAMMPSConditionsDialog.this, cond.getRespa());
									respaDialog.setVisible(true);
									respaTextField.setText(cond.getRespa().toString());
								}
							});
							
							// Grouping makes Verlet and RESPA mutually exclusive, which is what
							// lets storeValues treat "not Verlet" as RESPA.
							ButtonGroup integratorGroup = new ButtonGroup();
							integratorGroup.add(verletButton);
							integratorGroup.add(respaButton);
						
						seedPanel = new JPanel();
						GridBagLayout seedPanelLayout = new GridBagLayout();
						seedPanelLayout.columnWidths = new int[] {7, 7, 7};
						seedPanelLayout.rowHeights = new int[] {7, 7};
						seedPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1};
						seedPanelLayout.rowWeights = new double[] {0.1, 0.1};
						optionsTitlePanel.add(seedPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(10, 15, 0, 15), 0, 0));
						seedPanel.setLayout(seedPanelLayout);
							seedLabel = new JLabel();
							seedPanel.add(seedLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
							seedLabel.setText(ResourceManager.getString("LAMMPS_COND_SEED"));
							fixedSeedButton = new JRadioButton();
							seedPanel.add(fixedSeedButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
							fixedSeedButton.setText(ResourceManager.getString("LAMMPS_COND_FIXED"));
							varSeedButton = new JRadioButton();
							seedPanel.add(varSeedButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
							varSeedButton.setText(ResourceManager.getString("LAMMPS_COND_VAR"));
							// The variable option is disabled, so the user can only pick the fixed
							// seed.
							varSeedButton.setEnabled(false);
							
							// The two seed options are exclusive; storeValues records only whether
							// the fixed one is selected.
							ButtonGroup seedGroup = new ButtonGroup();
							seedGroup.add(fixedSeedButton);
							seedGroup.add(varSeedButton);
							
							// Spans the two option columns under the radio buttons; its text is
							// replaced by the stored seed in loadValues.
							seedField = new JTextField();
							seedPanel.add(seedField, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
							seedField.setText("4928459");
							seedField.setColumns(8);
							
						spatialSortingPanel = new JPanel();
						GridBagLayout spatialSortingPanelLayout = new GridBagLayout();
						spatialSortingPanelLayout.columnWidths = new int[] {7, 7, 7};
						spatialSortingPanelLayout.rowHeights = new int[] {7, 7};
						spatialSortingPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1};
						spatialSortingPanelLayout.rowWeights = new double[] {0.1, 0.1};
						optionsTitlePanel.add(spatialSortingPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(15, 10, 10, 15), 0, 0));
						spatialSortingPanel.setLayout(spatialSortingPanelLayout);
						spatialSortingPanel.setBorder(BorderFactory
								.createTitledBorder(ResourceManager.getString("LAMMPS_COND_SPATIAL")));
							sortIntervalLabel = new JLabel();
							spatialSortingPanel.add(sortIntervalLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 0, 0));
							sortIntervalLabel.setText(ResourceManager.getString("LAMMPS_COND_STEP_INTV"));
							sortCutoffLabel = new JLabel();
							spatialSortingPanel.add(sortCutoffLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 10, 5), 0, 0));
							sortCutoffLabel.setText(ResourceManager.getString("LAMMPS_COND_CUTOFF_RAD"));
							sortIntervalField = new JTextField();
							spatialSortingPanel.add(sortIntervalField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 5, 0), 0, 0));
							sortIntervalField.setText("0");
							sortIntervalField.setColumns(6);
							sortCutoffField = new JTextField();
							spatialSortingPanel.add(sortCutoffField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 10, 0), 0, 0));
							sortCutoffField.setText("0");
							sortCutoffField.setColumns(6);
							sortIntervalUnit = new JLabel();
							spatialSortingPanel.add(sortIntervalUnit, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(10, 5, 5, 10), 0, 0));
							sortIntervalUnit.setText(ResourceManager.getString("LAMMPS_COND_STEPS_LBL"));
							sortCutoffUnit = new JLabel();
							spatialSortingPanel.add(sortCutoffUnit, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 10, 10), 0, 0));
							sortCutoffUnit.setText(ResourceManager.getString("LAMMPS_COND_A_LBL"));
			
			buttonPanel = new JPanel();
			FlowLayout buttonPanelLayout = new FlowLayout();
			buttonPanelLayout.setAlignment(FlowLayout.RIGHT);
			buttonPanelLayout.setVgap(10);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			buttonPanel.setLayout(buttonPanelLayout);
				buttonGridPanel = new JPanel();
				GridLayout buttonGridPanelLayout = new GridLayout(1, 2);
				buttonGridPanelLayout.setHgap(5);
				buttonGridPanelLayout.setVgap(5);
				buttonGridPanelLayout.setColumns(2);
				buttonPanel.add(buttonGridPanel);
				buttonGridPanel.setLayout(buttonGridPanelLayout);
					okButton = new JButton();
					buttonGridPanel.add(okButton);
					okButton.setText(ResourceManager.getString("OK_BUTTON"));
					// Stores the general tab first and stops at its error message, so this
					// dialog's own fields are written only after the general panel accepts its
					// input.
					okButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent arg0) {		
							String generalErrorMessage = generalPanel.storeValues();
							if (generalErrorMessage != null) {
								JOptionPane.showMessageDialog(LAMMPSConditionsDialog.this, 
										generalErrorMessage, 
										ResourceManager.getString("LAMMPS_COND_TITLE"), 
										JOptionPane.ERROR_MESSAGE);
							}
							else if (storeValues()) {
								save = true;
								dispose();
							}
						}
					});
					cancelButton = new JButton();
					buttonGridPanel.add(cancelButton);
					cancelButton.setText(ResourceManager.getString("CANCEL_BUTTON"));
					cancelButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent arg0) {		
							// Leaves save false, but any values that an earlier failed OK attempt
							// already wrote into cond stay there.
							dispose();
						}
					});

			pack();
	}
	
	/**
	 * Copies cond into the widgets; vector components are read by index, 0 to 2 for X to Z.
	 */
	private void loadValues() {
		xElectroField.setText(floatFormatter.sprintf(cond.getElectrostaticField(0)));
		yElectroField.setText(floatFormatter.sprintf(cond.getElectrostaticField(1)));
		zElectroField.setText(floatFormatter.sprintf(cond.getElectrostaticField(2)));
		
		graviMagnField.setText(floatFormatter.sprintf(cond.getGravitationalFieldMagnitude()));
		xGraviDirField.setText(floatFormatter.sprintf(cond.getGravitationalFieldDirection(0)));
		yGraviDirField.setText(floatFormatter.sprintf(cond.getGravitationalFieldDirection(1)));
		zGraviDirField.setText(floatFormatter.sprintf(cond.getGravitationalFieldDirection(2)));
		
		// doClick is used instead of setSelected so the action listener runs and the respa field
		// and Set button match the loaded integrator; any integrator other than VERLET selects
		// RESPA.
		if (cond.getIntegrator() == LAMMPSConditions.Integrator.VERLET)
			verletButton.doClick();
		else
			respaButton.doClick();
		
		// doClick on the disabled variable-seed button does not select it, so a non-fixed seed
		// loads with neither option selected and storeValues then writes false.
		if (cond.isFixedRandomNumberSeed())
			fixedSeedButton.doClick();
		else
			varSeedButton.doClick();
		
		// The seed and sorting interval are integers, so they use intFormatter, while the cutoff
		// radius is a double and uses the %g formatter.
		seedField.setText(intFormatter.format(cond.getRandomNumberSeed()));
		sortIntervalField.setText(intFormatter.format(cond.getAtomSortingStepInterval()));
		sortCutoffField.setText(floatFormatter.sprintf(cond.getAtomSortingCutoffRadius()));
	}
	
	/**
	 * Parses the fields into cond in three groups (electrostatic, gravity, options), each with its
	 * own error message that includes the exception text, and returns false at the first failure.
	 * Setters run one by one, so values parsed before the failing field stay written; for example,
	 * if the Y electrostatic text is invalid, the X component has already been updated.
	 */
	private boolean storeValues() {
		try {
			cond.setElectrostaticField(0, Util.parseDouble(xElectroField.getText()));
			cond.setElectrostaticField(1, Util.parseDouble(yElectroField.getText()));
			cond.setElectrostaticField(2, Util.parseDouble(zElectroField.getText()));
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(this, ResourceManager.getString(
					"LAMMPS_COND_ELECTRO_ERR", nfe.getLocalizedMessage()),
					ResourceManager.getString("LAMMPS_COND_TITLE"), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Reached only when all three electrostatic components parsed; a bad value in any of the
		// four gravity fields reports the gravity error instead.
		try {
			cond.setGravitationalFieldMagnitude(Util.parseDouble(graviMagnField.getText()));
			cond.setGravitationalFieldDirection(0, Util.parseDouble(xGraviDirField.getText()));
			cond.setGravitationalFieldDirection(1, Util.parseDouble(yGraviDirField.getText()));
			cond.setGravitationalFieldDirection(2, Util.parseDouble(zGraviDirField.getText()));
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(this, ResourceManager.getString(
					"LAMMPS_COND_GRAVI_ERR", nfe.getLocalizedMessage()),
					ResourceManager.getString("LAMMPS_COND_TITLE"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// The integrator and seed flag come from button state and cannot fail, so they are written
		// even if the numeric options below then fail.
		if (verletButton.isSelected())
			cond.setIntegrator(LAMMPSConditions.Integrator.VERLET);
		else
			cond.setIntegrator(LAMMPSConditions.Integrator.RESPA);
		
		// Written before the seed text is parsed, so the flag is kept even when the seed is
		// rejected.
		cond.setFixedRandomNumberSeed(fixedSeedButton.isSelected());
		try {
			// NumberFormat.parse reads the longest leading number and ignores trailing text, so
			// "12abc" stores 12, and only text with no leading number raises ParseException;
			// fractions are cut off by intValue.
			cond.setRandomNumberSeed(intFormatter.parse(seedField.getText()).intValue());
			cond.setAtomSortingStepInterval(intFormatter.parse(sortIntervalField.getText()).intValue());
			cond.setAtomSortingCutoffRadius(Util.parseDouble(sortCutoffField.getText()));
		} catch (ParseException pe) {
			JOptionPane.showMessageDialog(this, 
					ResourceManager.getString("LAMMPS_COND_OPT_ERR", pe.getLocalizedMessage()),
					ResourceManager.getString("LAMMPS_COND_TITLE"), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(this, 
					ResourceManager.getString("LAMMPS_COND_OPT_ERR", nfe.getLocalizedMessage()),
					ResourceManager.getString("LAMMPS_COND_TITLE"), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Keeps the respa controls consistent with the selected integrator; it runs both on user
	 * clicks and on the doClick calls in loadValues.
	 */
	private class IntegratorListener implements ActionListener {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// The Set button works only while RESPA is selected, so respa settings cannot be
			// edited under Verlet.
			setRespaButton.setEnabled(respaButton.isSelected());
			// Under RESPA the field shows the current respa settings from cond; under Verlet it is
			// cleared, while the respa object in cond is left as it is.
			if (respaButton.isSelected())
				respaTextField.setText(cond.getRespa().toString());
			else
				respaTextField.setText("");
		}
	}

}
