/*
 * Builds a modal dialog for setting one measured geometry value (a distance or one of three angle
 * kinds) on a chemical sample, with optional unlock, lock or search settings and a search range
 * split into steps. The constructor assembles three panels, wires listeners that keep the radio
 * buttons mutually exclusive and gate controls on the checkbox and on canAdjustLabel, then packs
 * the dialog. Subclasses supply doApply and canAdjustLabel, and may override getStep, which the
 * inner spinner model uses to snap stepped values. The shared flag m_canAdjustLabel is refreshed
 * by the radio listener and processLabel and read by the enable helpers, so it must be current
 * before those helpers run.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.ui.ComponentTitledBorder;
import com.welvitix.ui.RightAlignedTextField;
import com.welvitix.workspace.ChemicalSampleChildWindow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * Abstract base for the geometry dialogs; concrete subclasses decide what the measured value means
 * and how it is written back to the sample.
 */
public abstract class AdjustGeometry extends JDialog

{



    private static final long serialVersionUID = 1L;
    protected ChemicalSample m_chemicalSample;
    protected SpinnerNumberModel m_spinnerDistanceModel;
    JSpinner spinner;
    protected JCheckBox m_defineCheckBox;
    protected JRadioButton m_unlock;
    protected JRadioButton m_lock;
    protected JRadioButton m_search;
    protected JTextField m_searchStart;
    protected JTextField m_searchEnd;
    protected JTextField m_steps;
    protected JLabel m_stepSize;
    JPanel mainPanel;
    /**
     * Cached result of canAdjustLabel; starts true so the checkbox can enable search before any
     * radio button has been pressed.
     */
    boolean m_canAdjustLabel = true;
    /**
     * Set false by OK and Apply and true by Cancel; callers read it through isCancelled once the
     * modal dialog returns.
     */
    boolean m_cancelled;
    protected DecimalFormat m_format;

    /**
     * Values accepted by the constructor's geometryType switch; any other value leaves the
     * measurement and unit labels empty and the title unset.
     */
    public static final int ATOM_DISTANCE = 0;
    public static final int BOND_ANGLE = 1;
    public static final int DIHEDRAL_ANGLE = 2;
    public static final int IMPROPER_TORSION_ANGLE = 3;

    public AdjustGeometry(int geometryType, ChemicalSampleChildWindow parentWindow, ChemicalSample chemicalSample)
    {
        // Modal, owned by the parent's own window, so a null parentWindow fails here before any
        // component is built.
        super(parentWindow.getParentWindow(), true);

        m_chemicalSample = chemicalSample;

        GridBagConstraints constraints;

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

        // create the top panel
        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        labelPanel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        JLabel units = new JLabel();
        JLabel measurement = new JLabel();
        switch (geometryType)
        {
            case ATOM_DISTANCE:
                measurement.setText(ResourceManager.getResource("DISTANCE_LABEL"));
                units.setText(ResourceManager.getResource("ANGSTROM"));
                this.setTitle(ResourceManager.getResource("ADJUST_ATOM_DISTANCE"));
                break;
            case BOND_ANGLE:
                measurement.setText(ResourceManager.getResource("ANGLE_LABEL"));
                units.setText(ResourceManager.getResource("DEGREES"));
                this.setTitle(ResourceManager.getResource("ADJUST_BOND_ANGLE"));
                break;
            case DIHEDRAL_ANGLE:
                measurement.setText(ResourceManager.getResource("ANGLE_LABEL"));
                units.setText(ResourceManager.getResource("DEGREES"));
                this.setTitle(ResourceManager.getResource("ADJUST_DIHEDRAL_ANGLE"));
                break;
            case IMPROPER_TORSION_ANGLE:
                measurement.setText(ResourceManager.getResource("ANGLE_LABEL"));
                units.setText(ResourceManager.getResource("DEGREES"));
                this.setTitle(ResourceManager.getResource("ADJUST_TORSION_ANGLE"));
                break;
        }
        // getStep is called from this constructor, so a subclass override runs before that
        // subclass's own instance fields are initialized and must not depend on them.
        m_spinnerDistanceModel = new GeometryNumberModel(1.234, this.getStep());
        spinner = new JSpinner(m_spinnerDistanceModel);
        // Widens the spinner to 1.5 times its natural width, keeping the natural height.
        spinner.setPreferredSize(new Dimension((int) (1.5 * spinner.getPreferredSize().width), spinner.getPreferredSize().height));
        labelPanel.add(measurement);
        labelPanel.add(spinner);
        labelPanel.add(units);

        // create the middle panel
        JPanel defineLabelPanel = new JPanel(new GridBagLayout());
        defineLabelPanel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

        constraints = new GridBagConstraints();
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        constraints.gridy = GridBagConstraints.RELATIVE;

        m_defineCheckBox = new JCheckBox(ResourceManager.getResource("DEFINE_GEO_LABEL"));
        m_defineCheckBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Checking enables the three radio buttons (search only if adjustable) and, when
                // search is already chosen, its fields; unchecking disables all of them.
                if (m_defineCheckBox.isSelected())
                {
                    AdjustGeometry.this.setGeometryLabelOptionsEnabled(true);
                    if (m_search.isSelected())
                    {
                        AdjustGeometry.this.setSearchOptionsEnabled(m_canAdjustLabel);
                    }
                }
                else
                {
                    AdjustGeometry.this.setGeometryLabelOptionsEnabled(false);
                    AdjustGeometry.this.setSearchOptionsEnabled(false);
                }
            }
        });
        m_defineCheckBox.setFocusPainted(false);
        ComponentTitledBorder componentBorder = new ComponentTitledBorder(m_defineCheckBox, defineLabelPanel, BorderFactory.createTitledBorder(""));
        defineLabelPanel.setBorder(componentBorder);

        m_unlock = new JRadioButton(ResourceManager.getResource("UNLOCK_GEOMETRY"));
        m_lock = new JRadioButton(ResourceManager.getResource("LOCK_GEOMETRY"));
        m_search = new JRadioButton(ResourceManager.getResource("SEARCH"));
        // Shared by all three radio buttons: re-queries canAdjustLabel, enables the search fields
        // only for the search choice, and enables the spinner only when adjusting is allowed.
        ActionListener tmpListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                m_canAdjustLabel = AdjustGeometry.this.canAdjustLabel();
                if (m_search.isSelected())
                {
                    AdjustGeometry.this.setSearchOptionsEnabled(m_canAdjustLabel);
                }
                else
                {
                    AdjustGeometry.this.setSearchOptionsEnabled(false);
                }
                spinner.setEnabled(m_canAdjustLabel);
            }
        };
        m_unlock.addActionListener(tmpListener);
        m_lock.addActionListener(tmpListener);
        m_search.addActionListener(tmpListener);

        // The buttons are not in a ButtonGroup, so these three listeners clear the other two
        // choices by hand to keep at most one selected.
        m_search.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (m_search.isSelected())
                {
                    m_lock.setSelected(false);
                    m_unlock.setSelected(false);
                    mainPanel.repaint();
                }
            }
        });
        m_lock.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (m_lock.isSelected())
                {
                    m_unlock.setSelected(false);
                    m_search.setSelected(false);
                    mainPanel.repaint();
                }
            }
        });
        m_unlock.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (m_unlock.isSelected())
                {
                    m_lock.setSelected(false);
                    m_search.setSelected(false);
                    mainPanel.repaint();
                }
            }
        });

        m_lock.setMargin(new Insets(0, 4, 0, 0));
        m_unlock.setMargin(new Insets(0, 4, 0, 0));

        // The search radio button is drawn as the title of this box's border, so it sits above the
        // range and step fields.
        JPanel searchBox = new JPanel(new GridBagLayout());
        m_search.setFocusPainted(false);
        ComponentTitledBorder componentBorder2 = new ComponentTitledBorder(m_search, searchBox, BorderFactory.createTitledBorder(""));
        searchBox.setBorder(componentBorder2);

        GridBagConstraints searchConstraints = new GridBagConstraints();
        searchConstraints.anchor = GridBagConstraints.WEST;
        searchConstraints.gridx = 0;
        searchConstraints.gridy = GridBagConstraints.RELATIVE;

        JPanel line1 = new JPanel(new FlowLayout());
        line1.setBorder(new EmptyBorder(new Insets(3, 3, 3, 3)));
        line1.add(new JLabel(ResourceManager.getResource("BETWEEN")));
        m_searchStart = new RightAlignedTextField();
        m_searchStart.setColumns(6);
        line1.add(m_searchStart);
        line1.add(new JLabel(ResourceManager.getResource("GEOMETRY_AND")));
        m_searchEnd = new RightAlignedTextField();
        m_searchEnd.setColumns(6);
        line1.add(m_searchEnd);

        JPanel line2 = new JPanel(new FlowLayout());
        line2.setBorder(new EmptyBorder(new Insets(3, 3, 3, 3)));
        line2.add(new JLabel(ResourceManager.getResource("GEOMETRY_USING")));
        m_steps = new RightAlignedTextField();
        m_steps.setColumns(6);
        line2.add(m_steps);
        line2.add(new JLabel(ResourceManager.getResource("STEPS")));
        line2.add(new JLabel(ResourceManager.getResource("GEOMETRY_OF")));

        // fix the label's size to fit a wide value, so the step size
        // feedback shown here does not resize the layout.
        m_stepSize = new JLabel("100.001", JLabel.RIGHT);
        m_stepSize.setMinimumSize(m_stepSize.getPreferredSize());
        m_stepSize.setPreferredSize(m_stepSize.getPreferredSize());
        m_stepSize.setMaximumSize(m_stepSize.getPreferredSize());
        m_stepSize.setText("0.050");
        line2.add(m_stepSize);
        // Reuses the unit text chosen by the geometryType switch, so the step size shows the same
        // units as the spinner.
        line2.add(new JLabel(units.getText()));

        searchBox.add(line1, searchConstraints);
        searchBox.add(line2, searchConstraints);

        // Create the command panel

        JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
        ok.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // The dialog is disposed and the sample marked modified only when doApply reports
                // success; on failure it stays open for correction.
                m_cancelled = false;
                // check for validity
                if (doApply())
                {
                    AdjustGeometry.this.dispose();
                    m_chemicalSample.setIsModified(true);
                }
            }
        });
        // Enter in the dialog triggers OK.
        this.getRootPane().setDefaultButton(ok);

        JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
        cancel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                m_cancelled = true;
                AdjustGeometry.this.dispose();
            }
        });

        JButton apply = new JButton(ResourceManager.getResource("BUTTON_APPLY"));
        apply.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // The result of doApply is not consulted here; the dialog stays open and the
                // sample is marked modified either way.
                AdjustGeometry.this.doApply();
                m_cancelled = false;
                m_chemicalSample.setIsModified(true);
            }
        });
        JPanel buttonPanel = new JPanel(new GridLayout(1, 3, 5, 5));
        buttonPanel.add(apply);
        buttonPanel.add(cancel);
        buttonPanel.add(ok);
        controlPanel.add(buttonPanel);

        defineLabelPanel.add(m_unlock, constraints);
        defineLabelPanel.add(m_lock, constraints);
        defineLabelPanel.add(searchBox, constraints);

        mainPanel.add(labelPanel, BorderLayout.NORTH);
        mainPanel.add(defineLabelPanel, BorderLayout.CENTER);
        mainPanel.add(controlPanel, BorderLayout.SOUTH);

        this.getContentPane().add(mainPanel);
        // Everything under the checkbox starts disabled until the checkbox is ticked.
        this.setGeometryLabelOptionsEnabled(false);
        this.setSearchOptionsEnabled(false);

        // Uses the default locale's number format, cast to DecimalFormat; up to three decimals and
        // no grouping, so 0.05 prints as 0.05 and 1234.5678 as 1234.568.
        m_format = (DecimalFormat) NumberFormat.getInstance();
        m_format.setMaximumFractionDigits(3);
        m_format.setMinimumFractionDigits(0);
        m_format.setGroupingUsed(false);
        this.pack();

    }

    /**
     * Enable or disable the lock, unlock and search options.
     * 
     * @param state
     *            Should the options be enabled (true) or disabled
     */
    public void setGeometryLabelOptionsEnabled(boolean state)
    {
        // Lock and unlock follow state alone, while search also needs m_canAdjustLabel to be true.
        m_lock.setEnabled(state);
        m_unlock.setEnabled(state);
        m_search.setEnabled(state && m_canAdjustLabel);
    }

    /**
     * All three search fields need both the requested state and m_canAdjustLabel, so passing true
     * cannot enable them while adjusting is disallowed.
     */
    private void setSearchOptionsEnabled(boolean state)
    {
        m_searchStart.setEnabled(state && m_canAdjustLabel);
        m_searchEnd.setEnabled(state && m_canAdjustLabel);
        m_steps.setEnabled(state && m_canAdjustLabel);
    }

    /**
     * Opens an improper torsion dialog on its own with null arguments.
     */
    public static void main(String args[])
    {
        JDialog dialog = new AdjustImproperTorsionDialog(null, null);
        dialog.setVisible(true);
    }

    public void setMeasurement(double angle)
    {
        // The double is boxed to a Double before it reaches the model.
        m_spinnerDistanceModel.setValue(angle);
    }

    public double getMeasurement()
    {
        // Unboxes the model value, which this model keeps as a Double because it is created from
        // one and its step methods return Doubles.
        return (Double) m_spinnerDistanceModel.getValue();
    }

    public boolean isCancelled()
    {
        return m_cancelled;
    }

    /**
     * Apply any changes to the 3d structure.
     * 
     * @return true if apply is successful. If not successful, the dialog should not be closed.
     */
    protected abstract boolean doApply();

    /**
     * Subclasses report whether the current geometry may be changed; the result drives the spinner
     * and the search controls.
     */
    protected abstract boolean canAdjustLabel();

    /**
     * Refreshes the sample's tables, re-queries canAdjustLabel, and re-gates the spinner and
     * search controls; unlike the radio listener it does not check whether search is the selected
     * choice.
     */
    public void processLabel()
    {
        m_chemicalSample.fireAllTablesDataChanged();
        m_canAdjustLabel = this.canAdjustLabel();
        spinner.setEnabled(m_canAdjustLabel);
        m_search.setEnabled(m_canAdjustLabel && m_defineCheckBox.isSelected());
        m_searchStart.setEnabled(m_canAdjustLabel && m_defineCheckBox.isSelected());
        m_searchEnd.setEnabled(m_canAdjustLabel && m_defineCheckBox.isSelected());
        m_steps.setEnabled(m_canAdjustLabel && m_defineCheckBox.isSelected());
    }

    /**
     * Divides the search range by the step count, e.g. start 1, end 2 and 20 steps give 0.05,
     * shown as 0.05.
     */
    protected void updateStepSize()
    {
        try
        {
            double startValue = Util.parseDouble(m_searchStart.getText());
            double endValue = Util.parseDouble(m_searchEnd.getText());
            // Integer.parseInt rejects empty or non-integer text with a NumberFormatException,
            // which falls to the catch below.
            int steps = Integer.parseInt(m_steps.getText());
            // Dividing a double by zero steps does not throw; it yields an infinite or NaN value
            // that is formatted as is.
            double stepSize = (endValue - startValue) / steps;
            m_stepSize.setText(m_format.format(stepSize));
        }
        catch (NumberFormatException e)
        {
            // Shown whenever a NumberFormatException is thrown while parsing any of the three
            // fields.
            m_stepSize.setText("???");
        }
    }

    /**
     * Return the step by which this geometry will be changed. For example, if the geometry to adjust is the measurement of an angle, and the step is 2, then the angle will be allowed to be incremented and decremented by steps of 2 degrees: 180, 178, 176, ...
     * 
     * @return the step size
     */
    protected double getStep()
    {
        // Default of one unit per spinner click; subclasses may override.
        return 1;
    }

    protected double getLowLimit()
    {
        // Default lower limit of -360; the spinner model built in the constructor has no minimum.
        return -360;
    }



    /**
     * Spinner model that snaps positive values to multiples of the geometry step.
     */
    private class GeometryNumberModel extends SpinnerNumberModel
    {

        /**
         * Inner class, so getStep here resolves to the enclosing dialog's getStep rather than to a
         * method of SpinnerNumberModel.
         */
        private static final long serialVersionUID = 1L;

        public GeometryNumberModel(double value, double minimum, double maximum, double stepSize)
        {
            super(value, minimum, maximum, stepSize);
        }

        public GeometryNumberModel(double value, double stepSize)
        {
            // Null minimum and maximum leave the model unbounded, so the base step methods do not
            // return null for range limits.
            super(Double.valueOf(value), null, null, Double.valueOf(stepSize));
        }

        /**
         * Stepping up from a positive value rounds down to a multiple of getStep. With step 1 at
         * 1.234, the base model gives 2.234 and floor makes it 2.0. Values at or below about zero
         * keep the plain base result.
         */
        @Override
        public Object getNextValue()
        {
            Object value = super.getNextValue();
            // A null from the base model means the step would leave its range; the current value
            // is kept instead.
            if (value == null)
            {
                value = this.getValue();
            }
            else
            {
                double val = ((Number) value).doubleValue();
                // Snapping applies only to results above about zero, e.g. with step 1 from -0.766
                // the base result 0.234 becomes 0.0, while from -1.766 the result -0.766 stays
                // unsnapped.
                if (val / getStep() > 1e-06)
                {
                    // Adding 1e-06 before floor keeps a result just under a multiple, such as
                    // 2.9999999, at 3 rather than dropping it to 2.
                    int multiplier = (int) Math.floor(val / AdjustGeometry.this.getStep() + 1e-06);
                    value = Double.valueOf(multiplier * AdjustGeometry.this.getStep());
                }
            }
            return value;
        }

        /**
         * Stepping down from a positive value rounds up to a multiple of the step. With step 1
         * at 1.234, the base model gives 0.234 and ceil makes it 1.0.
         */
        @Override
        public Object getPreviousValue()
        {
            Object value = super.getPreviousValue();
            if (value == null)
            {
                // Keeps the current value when the base model has no previous value.
                value = this.getValue();
            }
            else
            {
                double val = ((Number) value).doubleValue();
                // With step 1 from 1.0 the base result 0.0 fails this test and is returned
                // unchanged, so zero itself is never snapped.
                if (val / getStep() > 1e-06)
                {
                    // Subtracting 1e-06 before ceil keeps a result just over a multiple, such as
                    // 2.0000001, at 2 rather than raising it to 3.
                    int multiplier = (int) Math.ceil(val / AdjustGeometry.this.getStep() - 1e-06);
                    value = Double.valueOf(multiplier * AdjustGeometry.this.getStep());
                }
            }
            return value;
        }

    }
}
