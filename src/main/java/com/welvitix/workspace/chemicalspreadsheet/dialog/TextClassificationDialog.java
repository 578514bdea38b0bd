/*
 * Builds a modal dialog that sorts a set of text values into two named classes, for example before
 * a text column is treated as a yes/no property. The constructor lays out the widgets, sizes and
 * places the dialog, then fills two list models, putting each value on the true side when it
 * exactly matches a built-in true word and on the false side otherwise. The user moves values
 * between the lists with the arrow buttons and may rename both classes. OK checks the names and
 * clears the cancelled flag. After the dialog closes, the caller reads isCancelled and then
 * getClassification, which turns the two lists into a map from value set to class name.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.welvitix.ResourceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * This class enables a user to classify text as "true" or "false". It presents
 * a list of possible "true" and "false" values and allows the user to modify
 * them. The class also allows users to change the class names (the default ones
 * are "true" and "false").
 */
public class TextClassificationDialog extends JDialog {
	/**
	 * The match is exact and case-sensitive: "yes" and "1" start on the true side, while "Yes",
	 * "TRUE" or " 1" start on the false side.
	 */
	private static final String[] KNOWN_TRUE = { "true", "yes", "+", "1" };

	/**
	 * Starts as true, and only OK with valid class names sets it to false, so Cancel and closing
	 * the window both leave it true.
	 */
	private boolean cancelled = true;
	private JPanel buttonPanel;
	private JPanel buttonGridPanel;
	private JButton cancelButton;
	private JPanel classesPanel;
	private JTextField trueClassName;
	private JButton true2falseButton;
	private JButton false2trueButton;
	private JPanel transferButtonPanel;
	private JList trueList;
	private DefaultListModel trueListModel;
	private JScrollPane trueScrollPane;
	private JScrollPane falseScrollPane;
	private JLabel trueClassLabel;
	private JLabel falseClassLabel;
	private JTextField falseClassName;
	private JLabel trueLabel;
	private JLabel falseLabel;
	private JList falseList;
	private DefaultListModel falseListModel;
	private JButton okButton;

	/**
	 * With an empty set both lists start empty, and the user can only rename the classes.
	 */
	public TextClassificationDialog(JFrame frame) {
		this(frame, new HashSet<String>());
	}

	/**
	 * @param frame the owner frame
	 * @param textEntries the text values to classify
	 */
	public TextClassificationDialog(JFrame frame, Set<String> textEntries) {
		super(frame);
		initGUI();
		// This runs after initGUI has set the final size, so the dialog is centred using its real
		// dimensions.
		setLocationRelativeTo(frame);
		// Entries are loaded last because the list models only exist once initGUI has built them.
		loadEntries(textEntries);
	}

	/**
	 * @return cancelled (true if the dialog was cancelled, false otherwise)
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Gets the classification specified by the user: a hash map where true
	 * entries are mapped to the corresponding class and false entries are
	 * mapped to the other class (thus, the map normally has two entries).
	 * 
	 * @return userClassification
	 */
	public Map<Set<String>, String> getClassification() {
		// The keys are sets that compare by content, so if both lists hold the same contents (for
		// example both empty) the second put replaces the first, and the map has one entry: the
		// true class name.
		Map<Set<String>, String> classification = new HashMap<Set<String>, String>();

		Set<String> falseEntries = new HashSet<String>();
		for (Enumeration falseEnum = falseListModel.elements(); falseEnum
				.hasMoreElements();) {
			falseEntries.add((String) falseEnum.nextElement());
		}
		// Names are trimmed in the same way as in verifyInput, so the returned names are the ones
		// that were checked.
		classification.put(falseEntries, falseClassName.getText().trim());

		Set<String> trueEntries = new HashSet<String>();
		for (Enumeration trueEnum = trueListModel.elements(); trueEnum
				.hasMoreElements();) {
			trueEntries.add((String) trueEnum.nextElement());
		}
		classification.put(trueEntries, trueClassName.getText().trim());

		return classification;
	}

	/**
	 * Initialize the GUI.
	 */
	private void initGUI() {
		// Because the dialog is modal, setVisible(true) on it blocks the caller until dispose, so
		// results can be read right after that call returns.
		setModal(true);
		setTitle(ResourceManager.getString("TEXT_CLASSIFICATION_DLG_TITLE"));

		buttonPanel = new JPanel();
		FlowLayout buttonPanelLayout = new FlowLayout();
		buttonPanelLayout.setAlignment(FlowLayout.RIGHT);
		buttonPanelLayout.setHgap(10);
		buttonPanelLayout.setVgap(10);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.setLayout(buttonPanelLayout);
		{
			buttonGridPanel = new JPanel();
			GridLayout buttonGridPanelLayout = new GridLayout(1, 2);
			buttonGridPanelLayout.setHgap(5);
			buttonGridPanelLayout.setVgap(5);
			buttonGridPanelLayout.setColumns(2);
			buttonPanel.add(buttonGridPanel);
			buttonGridPanel.setLayout(buttonGridPanelLayout);
			{
				okButton = new JButton();
				buttonGridPanel.add(okButton);
				okButton.setText(ResourceManager.getString("BUTTON_OK"));
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// On invalid names the dialog stays open and cancelled stays true.
						if (verifyInput()) {
							cancelled = false;
							dispose();
						}
					}
				});
			}
			{
				cancelButton = new JButton();
				buttonGridPanel.add(cancelButton);
				cancelButton.setText(ResourceManager.getString("BUTTON_CANCEL"));
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				});
			}
		}
		{
			classesPanel = new JPanel();
			GridBagLayout classesPanelLayout = new GridBagLayout();
			// Each column and row has a 7-pixel minimum. Spare width goes 45% to each list column
			// and 10% to the button column, and the list row (row 3) takes 85% of the spare
			// height.
			classesPanelLayout.columnWidths = new int[] { 7, 7, 7 };
			classesPanelLayout.rowHeights = new int[] { 7, 7, 7, 7 };
			classesPanelLayout.columnWeights = new double[] { 0.45, 0.1, 0.45 };
			classesPanelLayout.rowWeights = new double[] { 0.05, 0.05, 0.05,
					0.85 };
			getContentPane().add(classesPanel, BorderLayout.CENTER);
			classesPanel.setLayout(classesPanelLayout);
			{
				falseLabel = new JLabel();
				// Rows are: 0, class-name labels; 1, class-name fields; 2, value-list headers; 3,
				// the lists. The false side is column 0 on the left, and the true side is column 2
				// on the right.
				classesPanel.add(falseLabel, new GridBagConstraints(0, 2, 1, 1,
						0.0, 0.0, GridBagConstraints.LAST_LINE_START,
						GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
				falseLabel.setText(ResourceManager
						.getString("TEXT_CLSFN_FALSE_VALUES"));
			}
			{
				trueLabel = new JLabel();
				classesPanel.add(trueLabel, new GridBagConstraints(2, 2, 1, 1,
						0.0, 0.0, GridBagConstraints.LAST_LINE_START,
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				trueLabel.setText(ResourceManager
						.getString("TEXT_CLSFN_TRUE_VALUES"));
			}
			{
				falseClassName = new JTextField();
				classesPanel.add(falseClassName, new GridBagConstraints(0, 1,
						1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 10, 0, 0), 0, 0));
				// These defaults are what getClassification returns unless the user edits the
				// fields.
				falseClassName.setText("false");
				falseClassName.setColumns(10);
			}
			{
				trueClassName = new JTextField();
				classesPanel.add(trueClassName, new GridBagConstraints(2, 1, 1,
						1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10),
						0, 0));
				trueClassName.setText("true");
				trueClassName.setColumns(10);
			}
			{
				falseClassLabel = new JLabel();
				classesPanel.add(falseClassLabel, new GridBagConstraints(0, 0,
						1, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_START,
						GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
				falseClassLabel.setText(ResourceManager
						.getString("TEXT_CLSFN_FALSE_CLS_NAME"));
			}
			{
				trueClassLabel = new JLabel();
				classesPanel.add(trueClassLabel, new GridBagConstraints(2, 0,
						1, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_START,
						GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
				trueClassLabel.setText(ResourceManager
						.getString("TEXT_CLSFN_TRUE_CLS_NAME"));
			}
			{
				falseScrollPane = new JScrollPane();
				classesPanel.add(falseScrollPane, new GridBagConstraints(0, 3,
						1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 10, 10, 0), 0,
						0));
				falseScrollPane
						.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
				{
					falseListModel = new DefaultListModel<String>();
					falseList = new JList<String>(falseListModel);
					falseScrollPane.setViewportView(falseList);
					falseList.setModel(falseListModel);
					// Multiple-interval selection lets one button click move several values at
					// once.
					falseList
							.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				}
			}
			{
				trueScrollPane = new JScrollPane();
				classesPanel.add(trueScrollPane, new GridBagConstraints(2, 3,
						1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 10, 10), 0,
						0));
				trueScrollPane
						.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
				{
					trueListModel = new DefaultListModel<String>();
					trueList = new JList<String>(trueListModel);
					trueScrollPane.setViewportView(trueList);
					trueList.setModel(trueListModel);
					trueList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				}
			}
			{
				transferButtonPanel = new JPanel();
				GridLayout transferButtonPanelLayout = new GridLayout(2, 1);
				transferButtonPanelLayout.setRows(2);
				transferButtonPanelLayout.setHgap(5);
				transferButtonPanelLayout.setVgap(5);
				transferButtonPanelLayout.setColumns(1);
				// The transfer buttons sit between the two lists in row 3. With fill NONE they
				// keep their preferred size instead of stretching.
				classesPanel.add(transferButtonPanel, new GridBagConstraints(1,
						3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				transferButtonPanel.setLayout(transferButtonPanelLayout);
				{
					false2trueButton = new JButton();
					transferButtonPanel.add(false2trueButton);
					// The arrows point from the left (false) list to the right (true) list, which
					// matches the column placement.
					false2trueButton.setText("> > >");
					false2trueButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							transfer2true();
						}
					});
				}
				{
					true2falseButton = new JButton();
					transferButtonPanel.add(true2falseButton);
					true2falseButton.setText("< < <");
					true2falseButton.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							transfer2false();
						}
					});
				}
			}
		}

		try {
			this.setSize(440, 346);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Load the specified text entries, populating the "true" and "false" lists
	 * appropriately.
	 */
	private void loadEntries(Set<String> textEntries) {
		// Create a set of "true" values with which all other
		// values are compared.
		HashSet<String> knownTrue = new HashSet<String>();
		// The array is copied into a set so that each entry is checked with a hash lookup.
		for (String value : KNOWN_TRUE) {
			knownTrue.add(value);
		}

		// Values appear in the set's iteration order. For input {"yes", "Yes", "0"}, the true list
		// gets "yes" and the false list gets "Yes" and "0".
		for (String textEntry : textEntries) {
			if (knownTrue.contains(textEntry)) {
				trueListModel.addElement(textEntry);
			} else {
				falseListModel.addElement(textEntry);
			}
		}
	}

	/*
	 * Verify the user's input: the two class names are not empty and are not
	 * the same.
	 */
	private boolean verifyInput() {
		String falseClass = falseClassName.getText().trim();
		String trueClass = trueClassName.getText().trim();
		// The names are trimmed first, so a blank name counts as empty and " true" equals "true".
		// The comparison is case-sensitive, so "True" and "true" are accepted as two different
		// classes.
		if (falseClass.length() == 0 || trueClass.length() == 0
				|| falseClass.equals(trueClass)) {
			JOptionPane
					.showMessageDialog(
							this,
							ResourceManager
									.getString("TEXT_CLASSIFICATION_INV_CLASS"),
							ResourceManager
									.getString("TEXT_CLASSIFICATION_DLG_TITLE"),
							JOptionPane.INFORMATION_MESSAGE);
			// Returning false keeps the OK handler from disposing the dialog, so the user can
			// correct the names.
			return false;
		}
		return true;
	}

	/*
	 * Transfer selected values from false to true.
	 */
	private void transfer2true() {
		// getSelectedValues returns an array, so removing elements from the model inside the loop
		// does not disturb the iteration. Each moved value is appended to the end of the true
		// list. With nothing selected, nothing happens.
		for (Object o : falseList.getSelectedValues()) {
			falseListModel.removeElement(o);
			trueListModel.addElement(o);
		}
	}

	/*
	 * Transfer selected values from true to false.
	 */
	private void transfer2false() {
		// This mirrors transfer2true: selected true values are removed and appended to the end of
		// the false list.
		for (Object o : trueList.getSelectedValues()) {
			trueListModel.removeElement(o);
			falseListModel.addElement(o);
		}
	}
}
