/*
 * Builds a modal dialog that selects the rows of one table of the chemical sample whose chosen
 * property meets a comparison, then applies the display options to the owning window's view.
 * Choosing a table fills the property combo with that table's non-system columns. Choosing a
 * property loads the comparison list for its data type, and choosing a comparison enables the one
 * or two value fields it needs. The constructor replays this chain by restoring the indices
 * remembered from the last successful search. The Find button checks the inputs, snapshots the
 * selection and calls doit, which writes the USELECT flag with TSELECT3 as scratch space; the
 * snapshot is restored if a number fails to parse.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DFlagProperty;
import com.welvitix.chemicalsample.DataType;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.IDSampleProperty;
import com.welvitix.chemicalsample.IntProperty;
import com.welvitix.chemicalsample.NameProperty;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.SavedSelection;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.StringProperty;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.ChemicalSampleChildWindow;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * <p>Dialog used for selecting items of a Chemical Sample by property value.</p>
 */

public class Find extends JDialog {

	private static final long serialVersionUID = -3406922156490611853L;
	/**
	 * Recreated by each constructor and read by doit; unlike the other static check boxes, it
	 * starts each time from the view's current show-selection-only setting.
	 */
	private static JCheckBox m_showSelection;
    /**
     * These widgets are static, so every Find dialog shares one instance of each, and their
     * checked states and typed text carry over from one opening to the next; each constructor adds
     * them to its own new panel.
     */
    private static JCheckBox m_lookInSelection = new JCheckBox(ResourceManager.getResource("SELECTION_ONLY"));
    private static JCheckBox m_addToSelection = new JCheckBox(ResourceManager.getResource("SELECTION_ADD"));
    private static JCheckBox m_zoomToSelection = new JCheckBox(ResourceManager.getResource("ZOOM_SELECTION"));
    private static JTextField m_text = new JTextField();
    private static JTextField m_highText = new JTextField();
    /**
     * Combo indices from the last search that neither failed nor was cancelled. The constructor
     * reapplies them only when they are below the new item counts, so a shorter list keeps its
     * default selection.
     */
    private static int m_previousFindIndex = 0;
    private static int m_previousWhereIndex = 0;
    private static int m_previousConditionsIndex = 0;
    
    /**
     * Stays true unless doit completes from the Find button, so closing the dialog any other way
     * reports a cancellation through isCancelled.
     */
    private boolean m_cancelled = true;
    private ChemicalSampleChildWindow m_window;
    private ChemicalSample m_cs;
    private JComboBox<String> m_find;
    /**
     * Holds only the non-system columns of m_currentSamplePart, each carrying the property that
     * doit searches.
     */
    private JComboBox<PropertyColumn> m_where;
    /**
     * Set only by PartSelectionActionListener when a table is chosen; doit treats null as not
     * being the group table.
     */
    private SamplePart m_currentSamplePart;
    /**
     * Its items depend on the data type of the chosen property, and doit dispatches on the
     * selected index alone, so each resource list's order must match the switch cases in doit.
     */
    private JComboBox<String> m_conditions;

    /**
     * Instantiates a new find.
     *
     * @param window the CS window
     */
    public Find(ChemicalSampleChildWindow window) {
        // The dialog is modal, so showing it blocks the caller until one of the buttons calls
        // dispose.
        super(window.getParentWindow(), ResourceManager.getResource("FIND_DIALOG"), true);
        this.m_window = window;
        m_cs = m_window.getChemicalSample();

        String findString = ResourceManager.getResource("SEARCH_LABEL");
        String whereString = ResourceManager.getResource("WHERE_LABEL");

        EmptyBorder spacer = new EmptyBorder(new Insets(0, 0, 0, 10));
        EmptyBorder emptyBorder = new EmptyBorder(new Insets(10, 10, 10, 10));

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(emptyBorder);

        GriddedPanel main = new GriddedPanel();
        main.setBorder(new EmptyBorder(new Insets(10, 0, 10, 0)));

        JPanel body = new JPanel(new GridLayout(3, 1));
        body.setBorder(emptyBorder);

        // Searchable tables arrive in the document's order, while the combo shows their localized
        // names sorted alphabetically; PartSelectionActionListener therefore maps a chosen name
        // back to its table by comparing localized names, not by index.
        Object[] findOptions = m_window.getDocument().getSearchableTables();
        ArrayList<String> sampleParts = new ArrayList<String>();
        for (int i = 0; i < findOptions.length; i++) {
            sampleParts.add(ResourceManager.getResource("object_class_" + ((SamplePart) findOptions[i]).getName()));
        }
        Collections.sort(sampleParts);
        String[] samplePartsArray = sampleParts.toArray(new String[sampleParts.size()]);
        
        m_find = new JComboBox<String>(samplePartsArray);
        // Resets a remembered index that no longer fits the list, for example index 3 when only
        // two tables are searchable.
        if (m_previousFindIndex >= samplePartsArray.length) {
        	m_previousFindIndex = 0;
        }
        // The listener is attached after the combo is filled, so building the combo fires nothing;
        // m_where is first filled when the constructor calls setSelectedIndex near its end.
        m_find.addActionListener(new PartSelectionActionListener(findOptions));

        JLabel findLabel = new JLabel(findString);
        findLabel.setBorder(spacer);

        m_where = new JComboBox<PropertyColumn>();
        m_where.addActionListener(new PropertyActionListener());

        JLabel whereLabel = new JLabel(whereString);
        whereLabel.setBorder(spacer);

        main.addComponent(findLabel, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL);
        main.addComponent(m_find, 1, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
        main.addComponent(whereLabel, 2, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL);
        main.addComponent(m_where, 2, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);

        m_conditions = new JComboBox<String>();
        m_conditions.addActionListener(new ConditionActionListener());
        
        // Row three puts the comparison combo beside the low and high value fields that
        // ConditionActionListener enables or disables.
        main.addComponent(m_conditions, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        main.addComponent(m_text, 3, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        main.addComponent(m_highText, 3, 3, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        main.addComponent(m_lookInSelection, 4, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        main.addComponent(m_addToSelection, 4, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);

        JPanel optionsPanel = new JPanel(new GridLayout(1, 2));
        optionsPanel.setBorder(new TitledBorder(new EtchedBorder(), ResourceManager.getResource("DISPLAY_BORDER")));

        m_showSelection = new JCheckBox(ResourceManager.getResource("SHOW_SELECTION"));
        m_showSelection.setSelected(m_window.getView().getShowSelectionOnly());

        optionsPanel.add(m_showSelection);
        optionsPanel.add(m_zoomToSelection);

        JPanel vbp = new JPanel();
        JPanel buttonPanel = new JPanel(new GridLayout(2, 1, 10, 10));

        JButton findNext = new JButton(ResourceManager.getResource("BUTTON_FIND"));
        findNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Comparisons 0 to 5 compare against a typed value, so the first field must hold
                // non-blank text; for strings and names this also rules out searching for an empty
                // value.
                if (m_conditions.getSelectedIndex() <=5 && m_text.getText().trim().length() <= 0) {
                    JOptionPane.showMessageDialog(Find.this, ResourceManager.getResource("NEED_SEARCH_VALUE"));
                    return;
                }
                // Indices 4 and 5 are range comparisons and also need an upper bound; with both
                // fields filled, index 4 on a FLOAT property searches between the two parsed
                // numbers.
                if ((m_conditions.getSelectedIndex() > 3 && m_conditions.getSelectedIndex() <= 5)
                		&& m_highText.getText().trim().length() <= 0) {
                    JOptionPane.showMessageDialog(Find.this, ResourceManager.getResource("NEED_SEARCH_VALUE"));
                    return;
                }
                // The snapshot is taken before doit touches any flags, because doit empties or
                // rewrites the selection before it parses the typed numbers.
                SavedSelection savedSelection = m_cs.saveSelection();
                try {
                    doit();
                } catch (NumberFormatException ex) {
                    // Put back the selection of every table as it was before doit began.
                    m_cs.restoreSelection(savedSelection);
                    JOptionPane.showMessageDialog(Find.this, ResourceManager.getResource("NEED_SEARCH_VALUE"));
                    return;
                }
                // Indices are remembered only on success, so a failed or cancelled search leaves
                // the earlier choices in place for the next dialog.
                m_cancelled = false;
                m_previousFindIndex = m_find.getSelectedIndex();
                m_previousWhereIndex = m_where.getSelectedIndex();
                m_previousConditionsIndex = m_conditions.getSelectedIndex();
                dispose();
            }
        });

        // Cancel disposes without touching the selection or the remembered indices.
        JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_cancelled = true;
                dispose();
            }
        });

        buttonPanel.add(cancel);
        buttonPanel.add(findNext);

        vbp.add(buttonPanel);

        Box bottom = Box.createHorizontalBox();
        bottom.add(optionsPanel);
        bottom.add(Box.createHorizontalGlue());
        bottom.add(vbp);

        panel.add(main, BorderLayout.NORTH);
        panel.add(bottom, BorderLayout.SOUTH);

        getContentPane().add(panel, BorderLayout.NORTH);
        // Pressing Enter in the dialog triggers the Find button.
        getRootPane().setDefaultButton(findNext);
        
        // JComboBox.setSelectedIndex fires an action event even when the index is unchanged. This
        // call therefore runs PartSelectionActionListener, which fills m_where, selects its first
        // entry and so loads the comparisons. The three restores must stay in this order, because
        // each combo's items exist only after the previous one has fired.
        if (m_previousFindIndex < m_find.getItemCount()) {
        	m_find.setSelectedIndex(m_previousFindIndex);
        }
        if (m_previousWhereIndex < m_where.getItemCount()) {
        	m_where.setSelectedIndex(m_previousWhereIndex);
        }
        if (m_previousConditionsIndex < m_conditions.getItemCount()) {
        	m_conditions.setSelectedIndex(m_previousConditionsIndex);
        }
        // Packing after every combo is filled sizes the dialog for the restored contents.
        pack();
    }

    /**
     * <p>Checks if is cancelled.</p>
     *
     * @return true, if is cancelled
     */
    public boolean isCancelled() {
        return m_cancelled;
    }

    /**
     * 
     * <p>PartSelectionActionListener class.</p>
     *
     */
    private class PartSelectionActionListener implements ActionListener {
        /**
         * Tables in the document's unsorted order; each element is cast to SamplePart.
         */
        private final Object[] findOptions;

        /**
         * Constructs a <code>PartSelectionActionListener</code>.
         *
         * @param findOptions an array of <code>object</code>s
         */
        public PartSelectionActionListener(Object[] findOptions) {
            this.findOptions = findOptions;
        }

        /** {@inheritDoc} */
        public void actionPerformed(ActionEvent e) {
            // Scans for the table whose localized name equals the selected text. If two tables
            // share a localized name, the first in document order wins; if none matches, m_where
            // keeps its old model.
            for (int i = 0; i < findOptions.length; i++) {
                String partName = ((SamplePart) findOptions[i]).getName();
                if (ResourceManager.getResource("object_class_" + partName).equals(m_find.getSelectedItem())) {
                    // The table to search is fetched from the sample by name rather than taken
                    // from the options array.
                    m_currentSamplePart = m_cs.getSamplePart(partName);
                    int count = m_currentSamplePart.getColumnCount();
                    ArrayList<PropertyColumn> props = new ArrayList<PropertyColumn>();
                    for (int j = 0; j < count; j++) {
                        String columnKey = m_currentSamplePart.getColumnName(j);
                        // Column names use a zero-based index but properties use j + 1, so column
                        // j pairs with property j + 1.
                        SampleProperty tmpSp = m_currentSamplePart.getProperty(j + 1);
                        // System properties are left out and so cannot be searched from this
                        // dialog.
                        if (!tmpSp.isSystemProperty()) {
                            props.add(new PropertyColumn(columnKey, tmpSp));
                        }
                    }
                    // The explicit selection below fires PropertyActionListener, so the comparison
                    // list follows the new first column; a table with no searchable columns leaves
                    // the comparison combo unchanged.
                    m_where.setModel(new DefaultComboBoxModel<PropertyColumn>(props.toArray(new PropertyColumn[props.size()])));
                    if (!props.isEmpty()) {
                        m_where.setSelectedIndex(0);
                    }
                    return;
                }
            }
        }
    }

    /**
     * 
     * <p>PropertyColumn class.</p>
     *
     */
    private class PropertyColumn {
        /**
         * Raw column key; it names the resource for the label and may carry an element index in
         * brackets.
         */
        private String columnKey;
        private String columnName;
        private SampleProperty sp;

        /**
         * Constructs a <code>PropertyColumn</code>.
         *
         * @param columnKey a <code>String</code>
         * @param sp a <code>SampleProperty</code>
         */
        private PropertyColumn(String columnKey, SampleProperty sp) {
            this.columnKey = columnKey;
            this.columnName = ResourceManager.getResource("property_" + columnKey);
            this.sp = sp;
        }

        /**
         * <p>getInternalIndex.</p>
         *
         * @return an int
         */
        public int getInternalIndex() {
            // Returns the number between the first '[' and the first ']', for example 2 for a key
            // such as name[2]. It returns 0 when there is no '[' or when '[' is the first
            // character. Non-digits inside the brackets throw NumberFormatException, which the
            // Find button handles like a bad search value.
            int index = 0;
            if (columnKey.indexOf('[') > 0) {
                index = Integer.valueOf(columnKey.substring(columnKey.indexOf('[') + 1, columnKey.indexOf(']')));
            }
            return index;
        }

        /**
         * {@inheritDoc}
         *
         * <p>toString.</p>
         */
        public String toString() {
            // The combo displays the localized name, not the key.
            return columnName;
        }
    }

    /**
     * <p>PropertyActionListener class.</p>
     *
     */
    private class PropertyActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Number, string and name types each get their own comparison list; any other data
            // type keeps the previous list.
            PropertyColumn column = (PropertyColumn) m_where.getSelectedItem();
            DataType type = column.sp.getDataType();
            // FLOAT, INTEGER and HEX share the number list, although doit acts on HEX only for
            // index 0.
            if (type == DataType.FLOAT || type == DataType.INTEGER || type == DataType.HEX) {
                m_conditions.setModel(new DefaultComboBoxModel<String>(ResourceManager.getResourceList("NUMBER_COMPARISON_OPTIONS", false)));
            } else if (type == DataType.STRING) {
                m_conditions.setModel(new DefaultComboBoxModel<String>(ResourceManager.getResourceList("STRING_COMPARISON_OPTIONS", false)));
            } else if (type == DataType.NAME) {
                m_conditions.setModel(new DefaultComboBoxModel<String>(ResourceManager.getResourceList("NAME_COMPARISON_OPTIONS", false)));
            }
            // Reselecting the current index fires ConditionActionListener, so the value fields
            // match the new list; a fresh model preselects its first entry.
            m_conditions.setSelectedIndex(m_conditions.getSelectedIndex());
        }
    }
    
    /**
     * 
     * <p>ConditionActionListener class.</p>
     *
     */
    private class ConditionActionListener implements ActionListener {
        
        public void actionPerformed(ActionEvent e) {
            // Conditions 4 and 5 are ranges needing both values; those above 5 need none
            int item = m_conditions.getSelectedIndex();
            if (item > 5) {
            	m_highText.setEnabled(false);
            	m_text.setEnabled(false);
            } else if (item > 3) {
            	m_highText.setEnabled(true);
            	m_text.setEnabled(true);
            } else {
            	// Indices 0 to 3 compare with a single value, so only the first field is used.
            	m_highText.setEnabled(false);
            	m_text.setEnabled(true);
            }
        }
    }

    /**
     * Performs selection.
     */
    public void doit() {
        // Reads the widget state directly and assumes a column is selected; the chosen property
        // supplies both the data type and the selection flags that the searches write.
        PropertyColumn column = (PropertyColumn) m_where.getSelectedItem();
        SampleProperty sampleProperty = column.sp;
        DataType type = sampleProperty.getDataType();

        // Every flag step in doit goes through this one selection property.
        DFlagProperty selectionProperty = sampleProperty.getSelectionProperty();

        /* Save old selection flags */
        selectionProperty.clearAllSelectionFlag(SelFlag.TSELECT3);
        // Clearing TSELECT3 first makes the backup hold exactly the current USELECT items, with
        // nothing left over from earlier use.
        selectionProperty.flagIfFlagged(SelFlag.TSELECT3, SelFlag.USELECT);

        // When replacing, the whole sample selection is emptied. With look-in-selection set, the
        // backed-up items are put back into USELECT so that searches given that flag have the
        // previous selection to work from. When adding, USELECT is left as it is and merged with
        // the backup after the search.
        if (m_addToSelection.isSelected() == false) {
            m_cs.emptySelection();
            if (m_lookInSelection.isSelected() == true) {
                selectionProperty.flagIfFlagged(SelFlag.USELECT, SelFlag.TSELECT3);
            }
        }

        // Each branch below maps the comparison index to a search call that writes USELECT; an
        // index with no case selects nothing new.
        int selectedIndex = m_conditions.getSelectedIndex();
        if (type == DataType.FLOAT) {
        	// Upper bound used only when the high field is enabled but blank; when doit runs from
        	// the Find button, indices 4 and 5 always bring a typed bound.
        	Double highValue = 10.0;
            String findString = m_text.getText();
            DoubleProperty doubleProperty = (DoubleProperty) sampleProperty;
            Double value = null;
            // With indices 6 and 7 the field is disabled and value stays null; the maximum and
            // minimum calls do not take it.
            if (m_text.isEnabled()) {
                // Non-numeric text throws NumberFormatException here, after the selection was
                // already changed above; the Find button catches it and restores its snapshot.
                value = Double.parseDouble(findString.trim());
                if (m_highText.isEnabled()) {
                	String highString =  m_highText.getText().trim();
                    if (highString.length() > 0) {
                    	highValue = Double.parseDouble(highString);
                    }
                }
            }
            
           switch (selectedIndex) {
                case 0:
                    // The column's bracket index tells the double property which element to
                    // compare.
                    doubleProperty.selectByPropertyEquals(column.getInternalIndex(), value, SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
                case 1:
                    doubleProperty.selectByPropertyDoesNotEqual(column.getInternalIndex(), value, SelFlag.USELECT,
                            m_lookInSelection.isSelected());
                    break;
                case 2:
                    doubleProperty.selectByPropertyLessThan(column.getInternalIndex(), value, SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
                case 3:
                    doubleProperty.selectByPropertyMoreThan(column.getInternalIndex(), value, SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
                case 4:
                    doubleProperty.selectByPropertyInRange(column.getInternalIndex(), value, highValue, SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
                case 5:
                    doubleProperty.selectByPropertyOutOfRange(column.getInternalIndex(), value, highValue, SelFlag.USELECT,
                            m_lookInSelection.isSelected());
                    break;
                case 6:
                    doubleProperty.selectByPropertyMaximum(column.getInternalIndex(), SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
                case 7:
                    doubleProperty.selectByPropertyMinimum(column.getInternalIndex(), SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
            }
        } else if (type == DataType.INTEGER) {
        	// For ID properties, lowValue mirrors the typed value so that the range calls get
        	// plain ints; the default of 10 applies only to a blank high field.
        	int lowValue = 0;
        	int highValue = 10;
            String findString = m_text.getText();
            if (sampleProperty instanceof IDSampleProperty) {
                IDSampleProperty idSampleProperty = (IDSampleProperty) sampleProperty;
                Integer value = null;
                if (m_text.isEnabled()) {
                	value = Integer.parseInt(findString.trim());
                	lowValue = value;
                	if (m_highText.isEnabled()) {
                		String highString = m_highText.getText().trim();
                        if (highString.length() > 0) {
                        	highValue = Integer.parseInt(highString);
                        }
                	}
                	
                }
                switch (selectedIndex) {
                case 0:
                    idSampleProperty.selectByPropertyEquals(value, SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
                case 1:
                    idSampleProperty.selectByPropertyDoesNotEqual(value, SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
                case 2:
                    idSampleProperty.selectByPropertyLessThan(value, SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
                case 3:
                    idSampleProperty.selectByPropertyMoreThan(value, SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
                case 4:
                    idSampleProperty.selectByPropertyInRange(lowValue, highValue, SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
                case 5:
                    idSampleProperty.selectByPropertyOutOfRange(lowValue, highValue, SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
                case 6:
                    idSampleProperty.selectByPropertyMaximum(SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
                case 7:
                    idSampleProperty.selectByPropertyMinimum(SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
                }
            } else {
                // Other integer properties receive Integer objects, so a blank high field reaches
                // the range calls as null rather than as a default.
                IntProperty intProperty = ((IntProperty) sampleProperty);
                Integer value = null;
                Integer hiValue = null;
                if (m_text.isEnabled()) {
                	value = Integer.parseInt(findString.trim());
                	if (m_highText.isEnabled()) {
                		String highString = m_highText.getText().trim();
                        if (highString.length() > 0) {
                        	hiValue = Integer.parseInt(highString);
                        }
                	}
                	
                }
                switch (selectedIndex) {
                case 0:
                    intProperty.selectByPropertyEquals(value, SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
                case 1:
                    intProperty.selectByPropertyDoesNotEqual(value, SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
                case 2:
                    intProperty.selectByPropertyLessThan(value, SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
                case 3:
                    intProperty.selectByPropertyMoreThan(value, SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
                case 4:
                    intProperty.selectByPropertyInRange(value, hiValue, SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
                case 5:
                    intProperty.selectByPropertyOutOfRange(value, hiValue, SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
                case 6:
                    intProperty.selectByPropertyMaximum(SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
                case 7:
                    intProperty.selectByPropertyMinimum(SelFlag.USELECT, m_lookInSelection.isSelected());
                    break;
                }
            }
        } else if (type == DataType.HEX) {
            String findString = m_text.getText();
            // The text is parsed as a decimal integer when the field is enabled, and only condition 0 selects
            // anything. Other conditions leave USELECT as prepared above.
            Integer value = null;
            if (m_text.isEnabled()) {
                value = Integer.parseInt(findString.trim());
            }
            switch (selectedIndex) {
            case 0:
                sampleProperty.selectByPropertyEquals(value, SelFlag.USELECT, m_lookInSelection.isSelected());
                break;
            }
        } else if (type == DataType.STRING) {
            // The text is passed untrimmed, so leading and trailing spaces take part in the
            // comparison.
            String findString = m_text.getText();
            StringProperty stringProperty = (StringProperty) sampleProperty;
            switch (selectedIndex) {
            case 0:
                stringProperty.selectByPropertyEquals(findString, SelFlag.USELECT, m_lookInSelection.isSelected());
                break;
            case 1:
                stringProperty.selectByPropertyDoesNotEqual(findString, SelFlag.USELECT, m_lookInSelection.isSelected());
                break;
            case 2:
                stringProperty.selectByPropertyContains(findString, SelFlag.USELECT, m_lookInSelection.isSelected());
                break;
            case 3:
                stringProperty.selectByPropertyDoesNotContain(findString, SelFlag.USELECT, m_lookInSelection.isSelected());
                break;
            }
        } else if (type == DataType.NAME) {
            String findString = m_text.getText();
            NameProperty nameProperty = (NameProperty) sampleProperty;
            switch (selectedIndex) {
            case 0:
                // Equality compares against the NameID that the data dictionary returns for the
                // text and selects nothing new when it returns null; the other comparisons pass
                // the raw text.
                NameID nameID = DataDictionary.getInstance().getOrMakeNameID(findString);
                if (nameID != null) {
                    nameProperty.selectByPropertyEquals(nameID, SelFlag.USELECT, m_lookInSelection.isSelected());
                }
                break;
            case 1:
                nameProperty.selectByPropertyDoesNotEqual(findString, SelFlag.USELECT, m_lookInSelection.isSelected());
                break;
            case 2:
                nameProperty.selectByPropertyContains(findString, SelFlag.USELECT, m_lookInSelection.isSelected());
                break;
            case 3:
                nameProperty.selectByPropertyDoesNotContain(findString, SelFlag.USELECT, m_lookInSelection.isSelected());
                break;
            }
        }

        // Merges the backed-up previous selection into USELECT, so adding yields the old items
        // plus the new matches.
        if (m_addToSelection.isSelected() == true) {
            selectionProperty.flagIfFlagged(SelFlag.USELECT, SelFlag.TSELECT3);
        }

        // Only for the group table, the selection is further processed by Groups after the search;
        // the cast relies on that table being a Groups instance.
        if (m_currentSamplePart != null && m_currentSamplePart.isTableID(DataDictionary.MOLGROUPID)) {
            Groups groups = (Groups) m_currentSamplePart;
            groups.extendSelectionInSelectedGroups();
        }

        // View options are applied last, once all flags are final, so show-only and zoom act on
        // the finished selection.
        m_window.getView().setShowSelectionOnly(m_showSelection.isSelected());
        if (m_zoomToSelection.isSelected()) {
            m_window.getView().fitInWindow(ViewSettings.ResetViewStyle.FIT);
        }
    }
}
