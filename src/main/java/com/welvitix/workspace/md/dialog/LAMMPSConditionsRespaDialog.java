/*
 * Edits a Respa setting in a modal dialog: the number of levels, the iteration counts between
 * adjacent levels, and which level the bond, angle, dihedral, improper, pair and kspace terms are
 * assigned to. The constructor builds the fields with defaults, then loadValues replaces every
 * field with the values from the Respa object. OK runs storeValues, which parses and checks all
 * input and writes to the Respa object only after every check has passed. The dialog closes only
 * if that succeeds. Cancel closes it without writing anything.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.LAMMPSConditions.Respa;
import com.welvitix.chemicalsample.LAMMPSConditions.RespaLevel;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LAMMPSConditionsRespaDialog extends JDialog {

	/**
	 * The dialog edits this object in place; it is not copied.
	 */
	private Respa respa; 
	private JPanel levelsPanel;
	private JLabel nLevelLabel;
	private JTextField angleTextField;
	private JTextField kspaceTextField;
	private JLabel kspaceLabel;
	private JTextField pairTextField;
	private JLabel pairLabel;
	private JTextField improperTextField;
	private JLabel improperLabel;
	private JTextField dihedralTextField;
	private JLabel dihedralLabel;
	private JButton cancelButton;
	private JLabel angleLabel;
	private JTextField bondTextField;
	private JLabel bondLabel;
	private JButton okButton;
	private JTextField nIterTextField;
	private JTextField nLevelTextField;
	private JLabel nIterLabel;

	public LAMMPSConditionsRespaDialog(JDialog jd, Respa respa) {
		super(jd);
		this.respa = respa; 
		initGUI();
		loadValues();
		// Pressing Enter triggers OK, so the same validation runs.
		getRootPane().setDefaultButton(okButton);
		this.setTitle(ResourceManager.getString("LAMMPS_RESPA_TITLE"));
		setModal(true);
		this.setLocationRelativeTo(jd);
	}

	private void initGUI() {
		
		GridBagLayout thisLayout = new GridBagLayout();
		// The third row holds the levels panel and takes most of the extra height. Column 3 holds
		// the OK and Cancel buttons.
		thisLayout.rowWeights = new double[] {0.1, 0.1, 0.8};
		thisLayout.rowHeights = new int[] {7, 7, 7};
		thisLayout.columnWeights = new double[] {0.1, 0.1, 0.7, 0.1};
		thisLayout.columnWidths = new int[] {7, 7, 7, 7};
		getContentPane().setLayout(thisLayout);
		
		nLevelLabel = new JLabel();
		getContentPane().add(nLevelLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		nLevelLabel.setText(ResourceManager.getString("LAMMPS_RESPA_NUM_LEVELS"));
		
		nIterLabel = new JLabel();
		getContentPane().add(nIterLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		nIterLabel.setText(ResourceManager.getString("LAMMPS_RESPA_NUM_ITERS"));
		
		nLevelTextField = new JTextField();
		getContentPane().add(nLevelTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
		// These defaults never appear on screen, because loadValues sets every field, including
		// blank ones, right after initGUI.
		nLevelTextField.setText("4");
		nLevelTextField.setColumns(5);
		
		nIterTextField = new JTextField();
		getContentPane().add(nIterTextField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
		nIterTextField.setText("4 2 2");
		nIterTextField.setColumns(10);
		
		okButton = new JButton();
		getContentPane().add(okButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 10), 0, 0));
		okButton.setText(ResourceManager.getString("OK_BUTTON"));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(storeValues())
					dispose();
			}
		});
		
		cancelButton = new JButton();
		getContentPane().add(cancelButton, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 10), 0, 0));
		cancelButton.setText(ResourceManager.getString("CANCEL_BUTTON"));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		
		levelsPanel = new JPanel();
		GridBagLayout levelsPanelLayout = new GridBagLayout();
		levelsPanelLayout.rowWeights = new double[] {0.1, 0.1};
		levelsPanelLayout.rowHeights = new int[] {7, 7};
		// The eight columns are four label-and-field pairs. Bond, angle, dihedral and improper are
		// in row 0; pair and kspace are in row 1.
		levelsPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
		levelsPanelLayout.columnWidths = new int[] {7, 7, 7, 7, 7, 7, 7, 7};
		getContentPane().add(levelsPanel, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(20, 10, 10, 10), 0, 0));
		levelsPanel.setLayout(levelsPanelLayout);
		levelsPanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("LAMMPS_RESPA_LEVELS_TITLE")));
		
		kspaceLabel = new JLabel();
		levelsPanel.add(kspaceLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		kspaceLabel.setText(ResourceManager.getString("LAMMPS_RESPA_KSPACE"));
		
		kspaceTextField = new JTextField();
		levelsPanel.add(kspaceTextField, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0, 0));
		kspaceTextField.setText("4");
		kspaceTextField.setColumns(5);
		
		pairLabel = new JLabel();
		levelsPanel.add(pairLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		pairLabel.setText(ResourceManager.getString("LAMMPS_RESPA_PAIR"));
		
		pairTextField = new JTextField();
		levelsPanel.add(pairTextField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0, 0));
		pairTextField.setText("3");
		pairTextField.setColumns(5);
		
		improperLabel = new JLabel();
		levelsPanel.add(improperLabel, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		improperLabel.setText(ResourceManager.getString("LAMMPS_RESPA_IMPROPER"));
		
		improperTextField = new JTextField();
		levelsPanel.add(improperTextField, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0, 0));
		improperTextField.setColumns(5);
		
		dihedralLabel = new JLabel();
		levelsPanel.add(dihedralLabel, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		dihedralLabel.setText(ResourceManager.getString("LAMMPS_RESPA_DIHEDRAL"));
		
		dihedralTextField = new JTextField();
		levelsPanel.add(dihedralTextField, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0, 0));
		dihedralTextField.setColumns(5);
		
		bondLabel = new JLabel();
		levelsPanel.add(bondLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		bondLabel.setText(ResourceManager.getString("LAMMPS_RESPA_BOND"));
		
		bondTextField = new JTextField();
		levelsPanel.add(bondTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0, 0));
		bondTextField.setText("1");
		bondTextField.setColumns(5);
		
		angleLabel = new JLabel();
		levelsPanel.add(angleLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		angleLabel.setText(ResourceManager.getString("LAMMPS_RESPA_ANGLE"));
		
		angleTextField = new JTextField();
		levelsPanel.add(angleTextField, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0, 0));
		angleTextField.setText("2");
		angleTextField.setColumns(5);
		
		this.pack();
	}
	
	/**
	 * The iteration field lists the first levels-1 entries of the iterations array, separated by
	 * spaces. For example, 3 levels with an array starting 4, 2 gives "4 2", and 1 level gives an
	 * empty field.
	 */
	private void loadValues() {
		int iterCount = respa.getNumberOfLevels();
		nLevelTextField.setText(String.valueOf(iterCount));
		String iterString ="";
		for(int i = 0; i < iterCount-1; i++)
			iterString += String.valueOf(respa.getNumberIterationsBetweenLevels()[i]) + " " ;
		nIterTextField.setText(iterString.trim());

		// A level of zero or less means the term is unassigned, and it is shown as a blank field.
		if(respa.getLevel(RespaLevel.B) > 0)
			bondTextField.setText(String.valueOf(respa.getLevel(RespaLevel.B)));
		else bondTextField.setText("");
		if(respa.getLevel(RespaLevel.A) > 0)
			angleTextField.setText(String.valueOf(respa.getLevel(RespaLevel.A)));
		else angleTextField.setText("");
		if(respa.getLevel(RespaLevel.D) > 0)
			dihedralTextField.setText(String.valueOf(respa.getLevel(RespaLevel.D)));
		else dihedralTextField.setText("");
		if(respa.getLevel(RespaLevel.I) > 0)
			improperTextField.setText(String.valueOf(respa.getLevel(RespaLevel.I)));
		else improperTextField.setText("");
		if(respa.getLevel(RespaLevel.P) > 0)
			pairTextField.setText(String.valueOf(respa.getLevel(RespaLevel.P)));
		else pairTextField.setText("");
		if(respa.getLevel(RespaLevel.K) > 0)
			kspaceTextField.setText(String.valueOf(respa.getLevel(RespaLevel.K)));
		else kspaceTextField.setText("");
	}
	
	/**
	 * Returns false, leaving the dialog open, after showing a message for a level count outside
	 * 1..6, too few iteration values, a level with no term assigned, or any text that is not an
	 * integer. All parsing and checks come before the first write to respa, so a rejected OK
	 * leaves the object unchanged.
	 */
	private boolean storeValues() {

			try {
				int levelNum = Integer.parseInt(nLevelTextField.getText());

				if(levelNum < 1 || levelNum > 6) {
					JOptionPane.showMessageDialog(this, 
							ResourceManager.getString("LAMMPS_RESPA_LEVEL_NUM_1_6"), 
							ResourceManager.getString("LAMMPS_RESPA_TITLE"), JOptionPane.INFORMATION_MESSAGE);
					return false;
				}
				
				// The text is split on single spaces only. "4  2" yields an empty token, and
				// parsing it throws NumberFormatException, which is reported by the catch below.
				// Tokens beyond the first levelNum-1 are ignored.
				String[] iters = nIterTextField.getText().split(" ");
				
				// An empty field still splits into one empty token, so with levelNum 1 the check
				// passes and no values are parsed.
				if(iters.length < levelNum-1 ) {
					JOptionPane.showMessageDialog(this, 
							ResourceManager.getString("LAMMPS_RESPA_ITER_COUNT"), 
							ResourceManager.getString("LAMMPS_RESPA_TITLE"), JOptionPane.INFORMATION_MESSAGE);
					return false;
				}
				
				// There is one iteration count per gap between adjacent levels: levelNum 4 needs
				// three values, for example "4 2 2".
				int[] iterValues = new int[levelNum-1];
				for(int i = 0; i < iterValues.length; i++)
					iterValues[i] = Integer.parseInt(iters[i]);
				
				// A blank field becomes -1, meaning the term is unassigned; anything else must
				// parse as an integer.
				int nBond 		= bondTextField.getText().trim().length() > 0 ? Integer.parseInt(bondTextField.getText()) 			: -1;
				int nAngle 		= angleTextField.getText().trim().length() > 0 ? Integer.parseInt(angleTextField.getText()) 		: -1;
				int nDihedral 	= dihedralTextField.getText().trim().length() > 0 ? Integer.parseInt(dihedralTextField.getText()) 	: -1;
				int nImproper 	= improperTextField.getText().trim().length() > 0 ? Integer.parseInt(improperTextField.getText()) 	: -1;
				int nPair 		= pairTextField.getText().trim().length() > 0 ? Integer.parseInt(pairTextField.getText()) 			: -1;
				int nKspace 	= kspaceTextField.getText().trim().length() > 0 ? Integer.parseInt(kspaceTextField.getText()) 		: -1;
				
				// The map is keyed by level. If two terms share a level, the later put wins in the
				// order B, A, D, I, P, K. The map only serves the level check below; each term is
				// still stored with its own level.
				TreeMap<Integer, RespaLevel> properties = new TreeMap<Integer, RespaLevel>();
				properties.put(nBond, RespaLevel.B);
				properties.put(nAngle, RespaLevel.A);
				properties.put(nDihedral, RespaLevel.D);
				properties.put(nImproper, RespaLevel.I);
				properties.put(nPair, RespaLevel.P);
				properties.put(nKspace, RespaLevel.K);
				
				// Each level from 1 to levelNum needs at least one term. For example, with 3
				// levels, bond 1, angle 2 and pair 3 pass, whatever the other terms hold. With
				// nothing on level 2, the message names level 2. Values outside the range, such as
				// -1 or 5, are allowed here but are dropped later by storeLevel.
				for(int i = 1; i <= levelNum; i++)
					if(!properties.keySet().contains(i)) {
						JOptionPane.showMessageDialog(this, 
								ResourceManager.getString("LAMMPS_RESPA_LIST_INVALID", String.valueOf(i)), 
								ResourceManager.getString("LAMMPS_COND_TITLE"), JOptionPane.INFORMATION_MESSAGE);
						return false;
					}
				
				// From here on the checks have passed, and the Respa object is overwritten.
				respa.setNumberOfLevels(levelNum);
				// Slots beyond levelNum-1 are set to -1 so no earlier iteration counts are left
				// behind. The array must have room for levelNum-1 values.
				Arrays.fill(respa.getNumberIterationsBetweenLevels(), -1);
				for(int i = 0; i < iterValues.length; i++)
					respa.getNumberIterationsBetweenLevels()[i] = iterValues[i];
				// Everything is reset to -1 first, so only terms on levels 1..levelNum end with a
				// level.
				for(RespaLevel r : RespaLevel.values())
					respa.setLevel(r, -1);
				// With levelNum 2 and kspace set to 4, kspace keeps the -1 from the reset above,
				// because storeLevel ignores levels outside 1..levelNum.
				storeLevel(RespaLevel.B, nBond, levelNum);
				storeLevel(RespaLevel.A, nAngle, levelNum);
				storeLevel(RespaLevel.D, nDihedral, levelNum);
				storeLevel(RespaLevel.I, nImproper, levelNum);
				storeLevel(RespaLevel.P, nPair, levelNum);
				storeLevel(RespaLevel.K, nKspace, levelNum);
					
				
			}catch (NumberFormatException nfe) {
				// The parser's message is passed into the localized text so the user can see which
				// value failed.
				JOptionPane.showMessageDialog(this, 
						ResourceManager.getString("LAMMPS_RESPA_PARSE_ERR", nfe.getLocalizedMessage()), 
						ResourceManager.getString("LAMMPS_COND_TITLE"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			return true;
	}

	/**
	 * Stores the level only if it lies in 1..levelNum. Otherwise the term keeps whatever
	 * storeValues left there, which is -1 after its reset.
	 */
	private void storeLevel(RespaLevel r, int level, int levelNum) {
		if(level >= 1 && level <= levelNum)
			respa.setLevel(r, level);
	}

}
