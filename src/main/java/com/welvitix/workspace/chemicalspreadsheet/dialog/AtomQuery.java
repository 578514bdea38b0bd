/*
 * Modal dialog that lets the user pick an element, an atom property and a comparison, and turns
 * those choices into a one-line query string. Choosing a property loads a comparison list that
 * suits its data type. Choosing a comparison enables or disables the low and high value fields. On
 * OK the inputs are checked and doit builds the string into a static field. The three selections
 * are saved in static fields so the next dialog opens with them, and the dialog closes. Callers
 * check isCancelled after the modal show returns, then read getQuery.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.DataType;
import com.welvitix.chemicalsample.ElementChoice;
import com.welvitix.chemicalsample.IDSampleProperty;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.ElementCombo;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class AtomQuery extends JDialog {

	/**
	 * Stays true unless OK passes validation, so closing the window with its frame control also
	 * counts as cancelled.
	 */
	private boolean m_cancelled = true;
	private PLProcedureBrowser m_window;
	private ElementCombo m_findElement;
	private JComboBox m_whereProperty;
	private JComboBox m_conditions;
	private JTextField m_text, m_highText;
	/**
	 * The three m_previous indexes are static, so they carry across dialog instances. They are
	 * written only after a successful OK and restored at the end of the constructor. Condition
	 * index 6 is the maximum criterion in doit's numeric switches.
	 */
	private static int m_previousFindIndex = 0;
	private static int m_previousWhereIndex = 0;
	private static int m_previousConditionsIndex = 6;
	/**
	 * Static too: getQuery returns the string built by the most recent OK of any instance, and
	 * null before the first one.
	 */
	private static String m_atomQuery;

	public AtomQuery(PLProcedureBrowser window, Column orig) {
		super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("ATOM_QUERY_DIALOG"), true);
		this.setSize(470, 170);
		this.setResizable(false);
		this.setModal(true);
		m_window = window;
		String findLabel = ResourceManager.getResource("SEARCH_LABEL");
		String whereLabel = ResourceManager.getResource("WHERE_LABEL");
		EmptyBorder spacer = new EmptyBorder(new Insets(0, 0, 0, 10));
		EmptyBorder emptyBorder = new EmptyBorder(new Insets(10, 10, 10, 10));
		JPanel p = new JPanel(new BorderLayout());
		Box bottom = Box.createHorizontalBox();
		GriddedPanel main = new GriddedPanel();
		main.setBorder(new EmptyBorder(new Insets(10, 0, 10, 0)));
		p.setBorder(emptyBorder);
		JPanel body = new JPanel(new GridLayout(3, 1));
		body.setBorder(emptyBorder);
		Dimension textFieldDimension = new Dimension(120, 20);
		Dimension highTextFieldDimension = new Dimension(120, 20);
		int[] initialElements = new int[]{0, 1, 6, 7, 8, 9, 15, 16, 0xffffffff};
		m_findElement = new ElementCombo(this, initialElements);
		m_findElement.setMaximumRowCount(10);
		m_findElement.setPreferredSize(textFieldDimension);
		JLabel fl = new JLabel(findLabel);
		fl.setBorder(spacer);
		m_whereProperty = new JComboBox();
		// This Atoms object only supplies the SampleProperty instances for the property list.
		// Their data types drive both listeners and doit.
		Atoms atoms = new Atoms("atom", null);
		SampleProperty[] props = {atoms.getOrMakeProperty("pchrg"), atoms.getOrMakeProperty("E-FrontierDensity"),
				atoms.getOrMakeProperty("N-FrontierDensity"), atoms.getOrMakeProperty("R-FrontierDensity"),
				atoms.getOrMakeProperty("E-Superdelocalizability"), atoms.getOrMakeProperty("N-Superdelocalizability"),
				atoms.getOrMakeProperty("R-Superdelocalizability"), atoms.getOrMakeProperty("HOMOdensity"),
				atoms.getOrMakeProperty("LUMOdensity"), atoms.getOrMakeProperty("chrg"),
				atoms.getOrMakeProperty("anum"), atoms.getOrMakeProperty("accessibleSurfaceArea"),
				atoms.getOrMakeProperty("name"), atoms.getOrMakeProperty("PDBName")};
		m_whereProperty.setModel(new DefaultComboBoxModel(props));
		m_whereProperty.setPreferredSize(textFieldDimension);
		m_whereProperty.setMaximumRowCount(props.length);
		m_whereProperty.addActionListener(new PropertyActionListener());
		JLabel rl = new JLabel(whereLabel);
		rl.setBorder(spacer);
		main.addComponent(fl, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		main.addComponent(m_findElement, 1, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		main.addComponent(rl, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		main.addComponent(m_whereProperty, 2, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		m_conditions = new JComboBox();
		m_conditions.setMinimumSize(textFieldDimension);
		m_text = new JTextField();
		m_text.setMinimumSize(textFieldDimension);
		m_text.setPreferredSize(textFieldDimension);
		m_highText = new JTextField();
		m_highText.setPreferredSize(highTextFieldDimension);
		m_highText.setMinimumSize(highTextFieldDimension);
		m_highText.setVisible(true);
		main.addComponent(m_conditions, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		main.addComponent(m_text, 3, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		main.addComponent(m_highText, 3, 3, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
		m_text.setVisible(true);
		ButtonPanel vbp = new ButtonPanel(2, 0, 5);
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				m_cancelled = true;
				dispose();
			}
		});
		JButton okButton = new JButton(ResourceManager.getResource("BUTTON_OK"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Indexes 0 to 5 are comparisons that need a value, so a blank low field blocks
				// OK. Indexes 4 and 5 are the range forms and also need the high value. For
				// example, index 4 with low 0.1 and a blank high field shows the message and
				// leaves the dialog open. Index 6 or 7 skips both checks.
				if (m_conditions.getSelectedIndex() <= 5 && m_text.getText().trim().length() <= 0) {
					JOptionPane.showMessageDialog(AtomQuery.this, ResourceManager.getResource("NEED_SEARCH_VALUE"));
					return;
				} else if (m_conditions.getSelectedIndex() > 3 && m_conditions.getSelectedIndex() <= 5
						&& m_highText.getText().trim().length() <= 0) {
					JOptionPane.showMessageDialog(AtomQuery.this, ResourceManager.getResource("NEED_SEARCH_VALUE"));
					return;
				}
				// The query is built while the components still hold the user's choices. Only
				// after that are the selections saved, so cancelling leaves the remembered state
				// untouched.
				doit();
				m_cancelled = false;
				m_previousFindIndex = m_findElement.getSelectedIndex();
				m_previousWhereIndex = m_whereProperty.getSelectedIndex();
				m_previousConditionsIndex = m_conditions.getSelectedIndex();
				dispose();
			}
		});
		vbp.addButton(cancel);
		vbp.addButton(okButton);
		bottom.add(Box.createVerticalGlue());
		bottom.add(vbp);
		p.add(main, "North");
		p.add(bottom, "South");
		getContentPane().add(p, "North");
		// Order matters here. Selecting the property fires PropertyActionListener even when the
		// index is unchanged, and that listener installs the comparison list. The condition combo
		// starts with an empty model, so setPreviousCondition can only select an index after this
		// step. The condition listener is attached after this step, so the restore below fires it
		// once and sets the fields' enabled state.
		m_findElement.setSelectedIndex(m_previousFindIndex);
		m_whereProperty.setSelectedIndex(m_previousWhereIndex);
		m_conditions.addActionListener(new ConditionActionListener());
		setPreviousCondition();
	}

	/**
	 * Restores the condition chosen at the last OK. The index must exist in the list installed for
	 * the currently selected property.
	 */
	void setPreviousCondition() {
		m_conditions.setSelectedIndex(m_previousConditionsIndex);
	}

	/**
	 * Meant to be read after the modal dialog returns; false only when OK passed validation.
	 */
	public boolean isCancelled() {
		return m_cancelled;
	}

	/**
	 * Swaps in the comparison list that matches the selected property's data type. Numeric types
	 * start at index 6; string and name types start at 0.
	 * Any other data type leaves the list as it was.
	 */
	private class PropertyActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The property list holds only SampleProperty objects, so this cast holds. Once
			// ConditionActionListener is attached, the setSelectedIndex calls below also fire it
			// and update the value fields.
			SampleProperty sp = (SampleProperty) m_whereProperty.getSelectedItem();
			DataType type = sp.getDataType();
			if (type == DataType.FLOAT || type == DataType.INTEGER || type == DataType.HEX) {
				Object[] numberComparisonOptoins = ResourceManager.getResourceList("NUMBER_COMPARISON_OPTIONS",
						false);
				m_conditions.setModel(new DefaultComboBoxModel(numberComparisonOptoins));
				m_conditions.setSelectedIndex(6);
				m_text.grabFocus();
			} else if (type == DataType.STRING) {
				m_conditions.setModel(new DefaultComboBoxModel(
						ResourceManager.getResourceList("STRING_COMPARISON_OPTIONS", false)));
				m_conditions.setSelectedIndex(0);
				m_text.grabFocus();
			} else if (type == DataType.NAME) {
				m_conditions.setModel(new DefaultComboBoxModel(
						ResourceManager.getResourceList("NAME_COMPARISON_OPTIONS", false)));
				m_conditions.setSelectedIndex(0);
				m_text.grabFocus();
			}
		}
	}

	private class ConditionActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The index ranges match doit. Above 5 (maximum, minimum) no value is needed, so both
			// fields are disabled. Indexes 4 and 5 are range tests using both fields, and 0 to 3
			// use only the low field.
			int item = m_conditions.getSelectedIndex();
			if (item > 5) {
				m_highText.setEnabled(false);
				m_text.setEnabled(false);
				m_text.setEditable(true);
			} else if (item > 3) {
				m_highText.setEnabled(true);
				m_text.setEnabled(true);
				m_text.setEditable(true);
				m_text.grabFocus();
			} else {
				m_highText.setEnabled(false);
				m_text.setEditable(true);
				m_text.setEnabled(true);
				m_text.grabFocus();
			}
		}
	}

	/* builds a query such as "Aggregate 1 anum moreThan 6" */
	public void doit() {
		// The query is assembled left to right: the keyword, the chosen element's atomic number,
		// the property name, then a criterion chosen by data type and condition index. For
		// example, atomic number 8, a property whose name is pchrg, and condition 4 with low -0.5
		// and high 0.1 gives Aggregate 8 pchrg inRange -0.5 0.1.
		ElementChoice elementChoice = m_findElement.getSelectedElement();
		int atomicNumber = elementChoice.getAtomicNumber();
		SampleProperty sampleProperty = (SampleProperty) m_whereProperty.getSelectedItem();
		DataType type = sampleProperty.getDataType();
		m_atomQuery = "Aggregate " + Integer.toString(atomicNumber) + " " + sampleProperty.getName() + " ";
		int selectedIndex = m_conditions.getSelectedIndex();
		String criterion = null;
		// The low value is used exactly as typed, while the high value is trimmed. The OK check
		// trims only to test for blankness.
		String findString = m_text.getText();
		String highString = m_highText.getText().trim();
		if (type == DataType.FLOAT) {
			switch (selectedIndex) {
				case 0 :
					criterion = "equals " + findString;
					break;
				case 1 :
					criterion = "notEqual " + findString;
					break;
				case 2 :
					criterion = "lessThan " + findString;
					break;
				case 3 :
					criterion = "moreThan " + findString;
					break;
				case 4 :
					criterion = "inRange " + findString + " " + highString;
					break;
				case 5 :
					criterion = "outOfRange " + findString + " " + highString;
					break;
				case 6 :
					// The aggregate criteria take no value, so the query ends with a trailing
					// space.
					criterion = "maximum ";
					break;
				case 7 :
					criterion = "minimum ";
					break;
			}
		} else if (type == DataType.INTEGER) {
			// ID properties map indexes to the same criteria as other integer properties.
			if (sampleProperty instanceof IDSampleProperty) {
				switch (selectedIndex) {
					case 0 :
						criterion = "equals " + findString;
						break;
					case 1 :
						criterion = "notEqual " + findString;
						break;
					case 2 :
						criterion = "lessThan " + findString;
						break;
					case 3 :
						criterion = "moreThan " + findString;
						break;
					case 4 :
						criterion = "inRange " + findString + " " + highString;
						break;
					case 5 :
						criterion = "outOfRange " + findString + " " + highString;
						break;
					case 6 :
						criterion = "maximum ";
						break;
					case 7 :
						criterion = "minimum ";
						break;
				}
			} else {
				switch (selectedIndex) {
					case 0 :
						criterion = "equals " + findString;
						break;
					case 1 :
						criterion = "notEqual " + findString;
						break;
					case 2 :
						criterion = "lessThan " + findString;
						break;
					case 3 :
						criterion = "moreThan " + findString;
						break;
					case 4 :
						criterion = "inRange " + findString + " " + highString;
						break;
					case 5 :
						criterion = "outOfRange " + findString + " " + highString;
						break;
					case 6 :
						criterion = "maximum ";
						break;
					case 7 :
						criterion = "minimum ";
						break;
				}
			}
		} else if (type == DataType.HEX) {
			switch (selectedIndex) {
				case 0 :
					criterion = "equals " + findString;
					break;
			}
		} else if (type == DataType.STRING) {
			// String and name properties share four text comparisons at indexes 0 to 3.
			switch (selectedIndex) {
				case 0 :
					criterion = "equals " + findString;
					break;
				case 1 :
					criterion = "notEqual " + findString;
					break;
				case 2 :
					criterion = "contains " + findString;
					break;
				case 3 :
					criterion = "doesNotContain " + findString;
					break;
			}
		} else if (type == DataType.NAME) {
			switch (selectedIndex) {
				case 0 :
					criterion = "equals " + findString;
					break;
				case 1 :
					criterion = "notEqual " + findString;
					break;
				case 2 :
					criterion = "contains " + findString;
					break;
				case 3 :
					criterion = "doesNotContain " + findString;
					break;
			}
		}
		// The static field now holds the complete query until the next successful OK in any
		// instance.
		m_atomQuery += criterion;
	}

	public String getQuery() {
		return m_atomQuery;
	}
}
