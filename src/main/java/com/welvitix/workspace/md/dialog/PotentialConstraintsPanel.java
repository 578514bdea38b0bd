/*
 * Builds a Swing panel of constraint settings: a choice between the shake and matrix method radio
 * buttons, and a grid holding a convergence criterion and a maximum iteration count for the
 * lattice coordinates and for the metric tensor. Every input is a public static field assigned in
 * initGUI, so it refers to the widgets of the most recently built instance. No listeners are
 * attached and the text fields start empty, so the panel holds only what the user types or
 * selects.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.workspace.md.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class PotentialConstraintsPanel extends JPanel {

	private static final long serialVersionUID = -8799112483799690769L;
	public static JRadioButton shakeBtn;
	public static JRadioButton matrixBtn;
	public static JTextField latCoordConvCrit;
	public static JTextField latCoordMaxIter;
	public static JTextField metrTensConvCrit;
	public static JTextField metrTensMaxIter;
	private JPanel methodPanel;
	private JPanel iterCalcPanel;
	private JLabel lattLabel;
	private JLabel metrTensLabel;
	private JLabel convCritLabel;
	private JLabel maxIterLabel;

	/**
	 * Main method that creates this panel and makes it visible.
	 * 
	 * @param args
	 *            String[]
	 */
	public static void main(String[] args) {
		// Shows the panel alone in a packed frame on the event dispatch thread, disposing the
		// frame on close.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				PotentialConstraintsPanel inst = new PotentialConstraintsPanel();
				frame.getContentPane().add(inst);
				frame.pack();
				frame.setVisible(true);
			}
		});
	}

	/**
	 * Creates an instance of PotentialConstraintsPanel.
	 *
	 */
	public PotentialConstraintsPanel() {
		// All widgets are created here, including the static ones.
		initGUI();
	}


	/**
	 * Initializes the GUI.
	 */
	private void initGUI() {
		String paraItrString = ResourceManager.getString("MD_POT_PARA_ITERATIVE");
		String maxItrString = ResourceManager.getString("MD_POT_MAX_ITERATION");

		String convCriString = ResourceManager.getString("MD_POT_CONV_CRITERIA");
		String metricString = ResourceManager.getString("MD_POT_METRIC_TENSOR") + ":";
		String lattCrdString = ResourceManager.getString("MD_POT_LATT_COORD") + ":";

		String methodString = ResourceManager.getString("MD_POT_METHOD");
		String matrixString = ResourceManager.getString("MD_POT_MATRIX");
		String shakeString = ResourceManager.getString("MD_POT_SHAKE");

		GridBagLayout gridBagLayout = new GridBagLayout();
		// Three rows with a minimum height of 7 each. The third row is never filled but has weight
		// 1, so the extra height goes below the two panels and they stay at the top. The single
		// column's weight lets the WEST anchor hold both panels at the left edge.
		gridBagLayout.rowHeights = new int[] { 7, 7, 7 };
		gridBagLayout.rowWeights = new double[] { 0.001, 0.001, 1 };
		gridBagLayout.columnWidths = new int[] { 1 };
		gridBagLayout.columnWeights = new double[] { 0.1 };
		setLayout(gridBagLayout);

		methodPanel = new JPanel();
		methodPanel.setBorder(BorderFactory.createTitledBorder(methodString));
		GridBagConstraints gbc_methodPanel = new GridBagConstraints();
		gbc_methodPanel.gridx = 0;
		gbc_methodPanel.gridy = 0;
		gbc_methodPanel.insets = new Insets(5, 5, 5, 5);
		gbc_methodPanel.ipadx = 0;
		gbc_methodPanel.ipady = 0;
		// Fills only vertically with zero weights, so the panel keeps its preferred width.
		gbc_methodPanel.fill = GridBagConstraints.VERTICAL;
		gbc_methodPanel.anchor = GridBagConstraints.WEST;
		gbc_methodPanel.weightx = 0.0;
		gbc_methodPanel.weighty = 0.0;
		add(methodPanel, gbc_methodPanel);
		methodPanel.setLayout(new GridLayout(0, 2, 0, 0));
		final ButtonGroup buttongroup = new ButtonGroup();
		shakeBtn = new JRadioButton(shakeString);
		methodPanel.add(shakeBtn);
		matrixBtn = new JRadioButton(matrixString);
		// Grouping makes the two methods exclusive, and selecting shake below ensures that one
		// method is always chosen.
		buttongroup.add(shakeBtn);
		buttongroup.add(matrixBtn);
		methodPanel.add(matrixBtn);
		shakeBtn.setSelected(true); // initially this is selected

		iterCalcPanel = new JPanel();
		iterCalcPanel.setBorder(BorderFactory.createTitledBorder(paraItrString));
		iterCalcPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc_iterCalcPanel = new GridBagConstraints();
		gbc_iterCalcPanel.gridx = 0;
		gbc_iterCalcPanel.gridy = 1;
		gbc_iterCalcPanel.insets = new Insets(5, 5, 5, 5);
		gbc_iterCalcPanel.ipadx = 0;
		gbc_iterCalcPanel.ipady = 0;
		gbc_iterCalcPanel.fill = GridBagConstraints.VERTICAL;
		gbc_iterCalcPanel.anchor = GridBagConstraints.WEST;
		gbc_iterCalcPanel.weightx = 0.0;
		gbc_iterCalcPanel.weighty = 0.0;
		add(iterCalcPanel, gbc_iterCalcPanel);

		// Row 0 holds the column headers in columns 1 and 2 and leaves column 0 empty above the
		// row labels.
		GridBagConstraints gbc_convCritLabel = new GridBagConstraints();
		gbc_convCritLabel.insets = new Insets(5, 5, 5, 5);
		gbc_convCritLabel.gridx = 1;
		gbc_convCritLabel.gridy = 0;
		convCritLabel = new JLabel(convCriString);
		iterCalcPanel.add(convCritLabel, gbc_convCritLabel);

		GridBagConstraints gbc_maxIterLabel = new GridBagConstraints();
		gbc_maxIterLabel.insets = new Insets(5, 5, 5, 5);
		gbc_maxIterLabel.gridx = 2;
		gbc_maxIterLabel.gridy = 0;
		maxIterLabel = new JLabel(maxItrString);
		iterCalcPanel.add(maxIterLabel, gbc_maxIterLabel);

		GridBagConstraints gbc_lattLabel = new GridBagConstraints();
		gbc_lattLabel.insets = new Insets(5, 5, 5, 5);
		gbc_lattLabel.gridx = 0;
		gbc_lattLabel.gridy = 1;
		gbc_lattLabel.anchor = GridBagConstraints.WEST;
		lattLabel = new JLabel(lattCrdString);
		iterCalcPanel.add(lattLabel, gbc_lattLabel);

		GridBagConstraints gbc_latCoordConvCrit = new GridBagConstraints();
		gbc_latCoordConvCrit.insets = new Insets(5, 5, 5, 5);
		gbc_latCoordConvCrit.fill = GridBagConstraints.BOTH;
		gbc_latCoordConvCrit.gridx = 1;
		gbc_latCoordConvCrit.gridy = 1;
		// BOTH fill stretches each field to the width of its column, which the header label above
		// sets, because an empty field's preferred width is small.
		latCoordConvCrit = new JTextField();
		iterCalcPanel.add(latCoordConvCrit, gbc_latCoordConvCrit);

		GridBagConstraints gbc_latCoordMaxIter = new GridBagConstraints();
		gbc_latCoordMaxIter.insets = new Insets(5, 5, 5, 5);
		gbc_latCoordMaxIter.fill = GridBagConstraints.BOTH;
		gbc_latCoordMaxIter.gridx = 2;
		gbc_latCoordMaxIter.gridy = 1;
		latCoordMaxIter = new JTextField();
		iterCalcPanel.add(latCoordMaxIter, gbc_latCoordMaxIter);

		GridBagConstraints gbc_metrTensLabel = new GridBagConstraints();
		gbc_metrTensLabel.insets = new Insets(5, 5, 5, 5);
		gbc_metrTensLabel.gridx = 0;
		gbc_metrTensLabel.gridy = 2;
		gbc_metrTensLabel.anchor = GridBagConstraints.WEST;
		metrTensLabel = new JLabel(metricString);
		iterCalcPanel.add(metrTensLabel, gbc_metrTensLabel);

		GridBagConstraints gbc_metrTensConvCrit = new GridBagConstraints();
		gbc_metrTensConvCrit.insets = new Insets(5, 5, 5, 5);
		gbc_metrTensConvCrit.fill = GridBagConstraints.BOTH;
		gbc_metrTensConvCrit.gridx = 1;
		gbc_metrTensConvCrit.gridy = 2;
		metrTensConvCrit = new JTextField();
		iterCalcPanel.add(metrTensConvCrit, gbc_metrTensConvCrit);

		GridBagConstraints gbc_metrTensMaxIter = new GridBagConstraints();
		gbc_metrTensMaxIter.insets = new Insets(5, 5, 5, 5);
		gbc_metrTensMaxIter.fill = GridBagConstraints.BOTH;
		gbc_metrTensMaxIter.gridx = 2;
		gbc_metrTensMaxIter.gridy = 2;
		metrTensMaxIter = new JTextField();
		iterCalcPanel.add(metrTensMaxIter, gbc_metrTensMaxIter);
	}
}
