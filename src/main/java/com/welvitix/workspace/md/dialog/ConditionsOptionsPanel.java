/*
 * Builds the option controls for the conditions dialog on a GridBagLayout. Rows 0 to 10 each hold
 * either a label sub-panel in column 0 beside a control sub-panel in column 1, or one sub-panel
 * spanning both columns. Radio buttons fall into four ButtonGroups, so each pair is mutually
 * exclusive. The integrator and temperature-control buttons run handlers that enable or disable
 * the dependent fields: Hernandez locks most Gear-only controls and forces the first-derivative
 * choice to the zero option, while Nose and scaling swap which of the interval and heat-bath
 * fields is editable. No selection is made at construction, so every control starts enabled until
 * one of those handlers runs. The component fields are public so the dialog can read and preset
 * them.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.workspace.md.ResourceManager;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * This panel contains the options to set in the {@link ConditionsDialog}.
 */
public class ConditionsOptionsPanel extends JPanel {
    private static final long serialVersionUID = 6477561923281190806L;
    public JComboBox<String> cmbOrder;
    public JCheckBox chkDataCheck;
    public JCheckBox chkEliminate;
    public JRadioButton rbGear;
    public JRadioButton rbHernandez;
    public JRadioButton rbNonZero;
    public JRadioButton rbNose;
    public JRadioButton rbScaling;
    public JRadioButton rb0;
    public JRadioButton rbRandomFixed;
    public JRadioButton rbRandomVariable;
    public JTextField txtInterval;
    public JTextField txtScalingFactor;
    public JTextField txtScalingFactorForPiston;
    public JTextField txtShellThickness;
    private JButton btnNotice;
    private JLabel integratorLabel;
    private JLabel orderGearLabel;
    private JLabel tempControlLabel;
    private JLabel scalingIntvLabel;
    private JLabel stepsLabel;
    private JLabel sfHeatBathLabel;
    private JLabel sfPistonMassLabel;
    private JLabel randSeedLabel;
    private JLabel n1stDrvHmatLabel;
    private JLabel shellThickLabel;
    private ButtonGroup grpIntegrator;
    private ButtonGroup grpTempControl;
    private ButtonGroup grpFirstDerivative;
    private ButtonGroup grpRandomNumber;

    /**
     * Constructs the panel on the Swing event dispatch thread, where Swing components are meant to
     * be created.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ConditionsOptionsPanel inst = new ConditionsOptionsPanel();
                inst.setVisible(true);
            }
        });

    }

    public ConditionsOptionsPanel() {
        initGUI();
    }

    /**
     * Initialize the GUI
     */
    private void initGUI() {

        // Label texts get a trailing colon, the steps unit is wrapped in square brackets, and the
        // notice button text ends in "..." because it opens a message dialog.
        String stepsString = "[" + ResourceManager.getString("MD_COND_STEPS")
                + "]";
        String variableString = ResourceManager
                .getString("MD_COND_VARIABLE");
        String integratorString = ResourceManager.getString("MD_COND_INTEGRATOR") + ":";
        String gearString = ResourceManager.getString("MD_COND_GEAR");
        String hernandezString = ResourceManager.getString("MD_COND_HERNANDEZ");
        String noticeString = ResourceManager.getString("MD_COND_NOTICE") + "...";
        String orderGearString = ResourceManager.getString("MD_COND_ORDER_GEAR") + ":";
        String tempControlString = ResourceManager.getString("MD_COND_TEMP_CONTROL") + ":";
        String noseString = ResourceManager.getString("MD_COND_NOSE");
        String scalingString = ResourceManager.getString("MD_COND_SCALING");
        String scalingIntvString = ResourceManager.getString("MD_COND_SCALING_INTV") + ":";
        String elimRigidRotString = ResourceManager.getString("MD_COND_ELIM_RIGID_ROT");
        String sfHeatBathString = ResourceManager.getString("MD_COND_SF_HEAT_BATH") + ":";
        String sfPistonMassString = ResourceManager.getString("MD_COND_SF_PISTON_MASS") + ":";
        String randSeedString = ResourceManager.getString("MD_COND_RAND_SEED") + ":";
        String fixedString = ResourceManager.getString("MD_COND_FIXED");
        String n1stDrvHmatString = ResourceManager.getString("MD_COND_1ST_DRV_HMAT") + ":";
        String n0String = ResourceManager.getString("MD_COND_0");
        String nonzeroString = ResourceManager.getString("MD_COND_NONZERO");
        String shellThickString = ResourceManager.getString("MD_COND_SHELL_THICK") + ":";
        String dataCheckString = ResourceManager.getString("MD_COND_DATA_CHECK");

        GridBagLayout conditionsLayout = new GridBagLayout();
        // Twelve rows: rows 0 to 10 carry components with a weight of 0.01 each. Row 11 has no
        // component but exists through these arrays, and its weight of 1.0 collects the spare
        // height below the controls. Column 1, weighted 1.0, takes the spare width. Column 2
        // receives no component, but the arrays keep it at a 1-pixel minimum width.
        conditionsLayout.rowHeights = new int[]{7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7};
        conditionsLayout.rowWeights = new double[]{0.01, 0.01, 0.01, 0.01, 0.01, 0.01, 0.01, 0.01, 0.01, 0.01, 0.01, 1.0};
        conditionsLayout.columnWidths = new int[]{1, 1, 1};
        conditionsLayout.columnWeights = new double[]{0.01, 1.0, 0.01};
        this.setLayout(conditionsLayout);
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        {
            // The four groups are created before any button is built, because each button block
            // below adds its buttons to one of them.
            grpIntegrator = new ButtonGroup();
            grpTempControl = new ButtonGroup();
            grpRandomNumber = new ButtonGroup();
            grpFirstDerivative = new ButtonGroup();
        }
        {
            JPanel integratorPanel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc_integratorPanel = new GridBagConstraints();
            gbc_integratorPanel.anchor = GridBagConstraints.WEST;
            gbc_integratorPanel.fill = GridBagConstraints.HORIZONTAL;
            // Spanning two columns lets the integrator row lay out its label, buttons and notice
            // button across the label and control columns together.
            gbc_integratorPanel.gridwidth = 2;
            gbc_integratorPanel.gridx = 0;
            gbc_integratorPanel.gridy = 0;
            this.add(integratorPanel, gbc_integratorPanel);
            {
                JPanel integratorLabelPanel = new JPanel();
                GridBagConstraints gbc_integratorLabelPanel = new GridBagConstraints();
                // A weight of 1 for the label cell, against 0.5 for the buttons and 10 for the
                // notice cell, is one of the three shares the comment further down works out.
                gbc_integratorLabelPanel.weightx = 1;
                gbc_integratorLabelPanel.anchor = GridBagConstraints.WEST;
                gbc_integratorLabelPanel.gridx = 0;
                gbc_integratorLabelPanel.gridy = 0;
                integratorPanel.add(integratorLabelPanel, gbc_integratorLabelPanel);
                {
                    integratorLabel = new JLabel(integratorString);
                    integratorLabelPanel.add(integratorLabel);
                }
            }
            {
                JPanel integratorButtonsPanel = new JPanel();
                GridBagConstraints gbc_integratorButtonsPanel = new GridBagConstraints();
                gbc_integratorButtonsPanel.fill = GridBagConstraints.HORIZONTAL;
                gbc_integratorButtonsPanel.anchor = GridBagConstraints.WEST;
                gbc_integratorButtonsPanel.weightx = 0.5;
                gbc_integratorButtonsPanel.gridx = 1;
                gbc_integratorButtonsPanel.gridy = 0;
                integratorPanel.add(integratorButtonsPanel, gbc_integratorButtonsPanel);
                // GridLayout(0, 2) gives the Gear and Hernandez buttons two equal-width cells side
                // by side.
                integratorButtonsPanel.setLayout(new GridLayout(0, 2, 0, 0));
                {
                    rbGear = new JRadioButton(gearString);
                    // Selecting Gear re-enables the Gear-specific controls through
                    // rbGearActionPerformed.
                    rbGear.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            rbGearActionPerformed(evt);
                        }
                    });
                    grpIntegrator.add(rbGear);
                    integratorButtonsPanel.add(rbGear);
                }
                {
                    rbHernandez = new JRadioButton(hernandezString);
                    // Selecting Hernandez disables the Gear-only controls through
                    // rbHernandezActionPerformed.
                    rbHernandez.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            rbHernandezActionPerformed(evt);
                        }
                    });
                    grpIntegrator.add(rbHernandez);
                    integratorButtonsPanel.add(rbHernandez);
                }
            }
            {
                JPanel noticePanel = new JPanel();
                GridBagConstraints gbc_noticePanel = new GridBagConstraints();
                gbc_noticePanel.anchor = GridBagConstraints.WEST;
                // Weights 1, 0.5 and 10 split integratorPanel's spare width. The notice sub-panel
                // gets 10 / 11.5, about 87%, which pushes the button away from the radio buttons.
                gbc_noticePanel.weightx = 10;
                gbc_noticePanel.gridx = 2;
                gbc_noticePanel.gridy = 0;
                integratorPanel.add(noticePanel, gbc_noticePanel);
                {
                    btnNotice = new JButton(noticeString);
                    noticePanel.add(btnNotice);
                    // Opens the Hernandez warning text; the Gear handler disables this button and
                    // the Hernandez handler enables it.
                    btnNotice.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            btnNoticeActionPerformed(evt);
                        }
                    });
                }
            }
        }
        {
            {
                JPanel panel2a = new JPanel(new FlowLayout(FlowLayout.LEFT));
                GridBagConstraints gbc_panel2a = new GridBagConstraints();
                gbc_panel2a.fill = GridBagConstraints.HORIZONTAL;
                gbc_panel2a.anchor = GridBagConstraints.WEST;
                gbc_panel2a.gridx = 0;
                gbc_panel2a.gridy = 1;
                // The 20-pixel left inset indents the Gear order label under the integrator row,
                // because the order applies only to the Gear choice.
                gbc_panel2a.insets = new Insets(0, 20, 0, 0);
                {
                    orderGearLabel = new JLabel(orderGearString);
                    panel2a.add(orderGearLabel);
                }
                this.add(panel2a, gbc_panel2a);
            }
            {
                // Two columns with only the combo box makes it fill the left half of column 1, so
                // it lines up with the half-width text fields in the rows below.
                JPanel panel2b = new JPanel(new GridLayout(0, 2));
                GridBagConstraints gbc_panel2b = new GridBagConstraints();
                gbc_panel2b.insets = new Insets(5, 5, 5, 5);
                gbc_panel2b.fill = GridBagConstraints.HORIZONTAL;
                gbc_panel2b.gridx = 1;
                gbc_panel2b.gridy = 1;
                {
                    cmbOrder = new JComboBox<String>();
                    // Orders 3 to 7 are stored as strings, so the selected item comes back as a
                    // String rather than a number.
                    cmbOrder.setModel(new DefaultComboBoxModel<String>(new String[]{"3", "4", "5", "6", "7"}));
                    panel2b.add(cmbOrder);
                }
                this.add(panel2b, gbc_panel2b);
            }
        }
        {
            {
                JPanel panel3a = new JPanel(new FlowLayout(FlowLayout.LEFT));
                GridBagConstraints gbc_panel3a = new GridBagConstraints();
                gbc_panel3a.fill = GridBagConstraints.HORIZONTAL;
                gbc_panel3a.gridx = 0;
                gbc_panel3a.gridy = 2;
                {
                    tempControlLabel = new JLabel(tempControlString);
                    panel3a.add(tempControlLabel);
                }
                this.add(panel3a, gbc_panel3a);
            }
            {
                JPanel panel3b = new JPanel(new GridLayout(0, 2, 0, 0));
                GridBagConstraints gbc_panel3b = new GridBagConstraints();
                gbc_panel3b.insets = new Insets(0, 5, 0, 5);
                // BOTH fill lets the two thermostat buttons fill the row height as well as the
                // width of column 1.
                gbc_panel3b.fill = GridBagConstraints.BOTH;
                gbc_panel3b.gridx = 1;
                gbc_panel3b.gridy = 2;
                {
                    rbNose = new JRadioButton(noseString);
                    grpTempControl.add(rbNose);
                    // Choosing Nose makes the heat-bath scaling factor editable and the scaling
                    // interval read-only.
                    rbNose.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            rbNoseActionPerformed(evt);
                        }
                    });
                    panel3b.add(rbNose);
                }
                {
                    rbScaling = new JRadioButton(scalingString);
                    grpTempControl.add(rbScaling);
                    // Choosing scaling makes the scaling interval editable and the heat-bath
                    // factor read-only.
                    rbScaling.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            rbScalingActionPerformed(evt);
                        }
                    });
                    panel3b.add(rbScaling);
                }
                this.add(panel3b, gbc_panel3b);
            }
        }
        {
            {
                JPanel panel4a = new JPanel(new FlowLayout(FlowLayout.LEFT));
                GridBagConstraints gbc_panel4a = new GridBagConstraints();
                gbc_panel4a.fill = GridBagConstraints.BOTH;
                gbc_panel4a.gridx = 0;
                gbc_panel4a.gridy = 3;
                // The 20-pixel left inset indents the interval label under the temperature-control
                // row it depends on.
                gbc_panel4a.insets = new Insets(0, 20, 0, 0);
                {
                    scalingIntvLabel = new JLabel(scalingIntvString);
                    panel4a.add(scalingIntvLabel);
                }
                this.add(panel4a, gbc_panel4a);
            }
            {
                // Two grid cells with a 5-pixel gap put the interval field on the left and the
                // steps unit label on the right.
                JPanel panel4b = new JPanel(new GridLayout(0, 2, 5, 0));
                GridBagConstraints gbc_panel4b = new GridBagConstraints();
                gbc_panel4b.insets = new Insets(0, 5, 0, 5);
                gbc_panel4b.fill = GridBagConstraints.HORIZONTAL;
                gbc_panel4b.gridx = 1;
                gbc_panel4b.gridy = 3;
                {
                    // The argument 6 is a column count that sets the field's preferred width, not
                    // a length limit.
                    txtInterval = new JTextField(6);
                    panel4b.add(txtInterval);
                }
                {
                    stepsLabel = new JLabel(stepsString);
                    panel4b.add(stepsLabel);
                }
                this.add(panel4b, gbc_panel4b);
            }
        }
        {
            JPanel eliminatePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            GridBagConstraints gbc_eliminatePanel = new GridBagConstraints();
            // Spans both columns so the check box and its long label get a whole row.
            gbc_eliminatePanel.gridwidth = 2;
            gbc_eliminatePanel.anchor = GridBagConstraints.WEST;
            gbc_eliminatePanel.fill = GridBagConstraints.HORIZONTAL;
            gbc_eliminatePanel.gridx = 0;
            gbc_eliminatePanel.gridy = 4;
            {
                chkEliminate = new JCheckBox();
                chkEliminate.setText(elimRigidRotString);
                eliminatePanel.add(chkEliminate);
            }
            this.add(eliminatePanel, gbc_eliminatePanel);
        }
        {
            {
                JPanel panel6a = new JPanel(new FlowLayout(FlowLayout.LEFT));
                GridBagConstraints gbc_panel6a = new GridBagConstraints();
                gbc_panel6a.fill = GridBagConstraints.BOTH;
                gbc_panel6a.gridx = 0;
                gbc_panel6a.gridy = 5;
                {
                    sfHeatBathLabel = new JLabel(sfHeatBathString);
                    panel6a.add(sfHeatBathLabel);
                }
                this.add(panel6a, gbc_panel6a);
            }
            {
                // A two-column grid holding one field leaves the right cell empty, so this field
                // gets the same half width as the interval field above.
                JPanel panel6b = new JPanel(new GridLayout(0, 2, 5, 0));
                GridBagConstraints gbc_panel6b = new GridBagConstraints();
                gbc_panel6b.insets = new Insets(0, 5, 0, 5);
                gbc_panel6b.fill = GridBagConstraints.HORIZONTAL;
                gbc_panel6b.gridx = 1;
                gbc_panel6b.gridy = 5;
                {
                    txtScalingFactor = new JTextField(6);
                    panel6b.add(txtScalingFactor);
                }
                this.add(panel6b, gbc_panel6b);
            }
        }
        {
            {
                JPanel panel7a = new JPanel(new FlowLayout(FlowLayout.LEFT));
                GridBagConstraints gbc_panel7a = new GridBagConstraints();
                gbc_panel7a.fill = GridBagConstraints.HORIZONTAL;
                gbc_panel7a.gridx = 0;
                gbc_panel7a.gridy = 6;
                {
                    sfPistonMassLabel = new JLabel(sfPistonMassString);
                    panel7a.add(sfPistonMassLabel);
                }
                this.add(panel7a, gbc_panel7a);
            }
            {
                // Same single-field, half-width grid as the heat-bath row, so the piston factor
                // field lines up with it.
                JPanel panel7b = new JPanel(new GridLayout(0, 2, 5, 0));
                GridBagConstraints gbc_panel7b = new GridBagConstraints();
                gbc_panel7b.insets = new Insets(0, 5, 0, 5);
                gbc_panel7b.fill = GridBagConstraints.HORIZONTAL;
                gbc_panel7b.gridx = 1;
                gbc_panel7b.gridy = 6;
                {
                    txtScalingFactorForPiston = new JTextField(6);
                    panel7b.add(txtScalingFactorForPiston);
                }
                this.add(panel7b, gbc_panel7b);
            }
        }
        {
            {
                JPanel panel8a = new JPanel(new FlowLayout(FlowLayout.LEFT));
                GridBagConstraints gbc_panel8a = new GridBagConstraints();
                gbc_panel8a.fill = GridBagConstraints.BOTH;
                gbc_panel8a.gridx = 0;
                gbc_panel8a.gridy = 7;
                {
                    randSeedLabel = new JLabel(randSeedString);
                    panel8a.add(randSeedLabel);
                }
                this.add(panel8a, gbc_panel8a);
            }
            {
                // No listener is attached to the random-seed buttons; their only coupling is the
                // group, which allows one selection at a time.
                JPanel panel8b = new JPanel(new GridLayout(0, 2, 0, 0));
                GridBagConstraints gbc_panel8b = new GridBagConstraints();
                gbc_panel8b.insets = new Insets(0, 5, 0, 5);
                gbc_panel8b.fill = GridBagConstraints.BOTH;
                gbc_panel8b.gridx = 1;
                gbc_panel8b.gridy = 7;
                {
                    rbRandomFixed = new JRadioButton(fixedString);
                    panel8b.add(rbRandomFixed);
                    grpRandomNumber.add(rbRandomFixed);
                }
                {
                    rbRandomVariable = new JRadioButton(variableString);
                    panel8b.add(rbRandomVariable);
                    grpRandomNumber.add(rbRandomVariable);
                }
                this.add(panel8b, gbc_panel8b);
            }
        }
        {
            {
                JPanel panel9a = new JPanel(new FlowLayout(FlowLayout.LEFT));
                GridBagConstraints gbc_panel9a = new GridBagConstraints();
                gbc_panel9a.fill = GridBagConstraints.HORIZONTAL;
                gbc_panel9a.gridx = 0;
                gbc_panel9a.gridy = 8;
                {
                    n1stDrvHmatLabel = new JLabel(n1stDrvHmatString);
                    panel9a.add(n1stDrvHmatLabel);
                }
                this.add(panel9a, gbc_panel9a);
            }
            {
                // The zero and nonzero buttons have no listeners of their own.
                // rbHernandezActionPerformed selects the zero one and then locks both.
                JPanel panel9b = new JPanel(new GridLayout(0, 2, 0, 0));
                GridBagConstraints gbc_panel9b = new GridBagConstraints();
                gbc_panel9b.fill = GridBagConstraints.HORIZONTAL;
                gbc_panel9b.insets = new Insets(0, 5, 0, 5);
                gbc_panel9b.gridx = 1;
                gbc_panel9b.gridy = 8;
                {
                    rb0 = new JRadioButton(n0String);
                    grpFirstDerivative.add(rb0);
                    panel9b.add(rb0);
                }
                {
                    rbNonZero = new JRadioButton(nonzeroString);
                    grpFirstDerivative.add(rbNonZero);
                    panel9b.add(rbNonZero);
                }
                this.add(panel9b, gbc_panel9b);
            }
        }
        {
            {
                JPanel panel10a = new JPanel(new FlowLayout(FlowLayout.LEFT));
                GridBagConstraints gbc_panel10a = new GridBagConstraints();
                gbc_panel10a.fill = GridBagConstraints.BOTH;
                gbc_panel10a.gridx = 0;
                gbc_panel10a.gridy = 9;
                {
                    shellThickLabel = new JLabel(shellThickString);
                    panel10a.add(shellThickLabel);
                }
                this.add(panel10a, gbc_panel10a);
            }
            {
                // Same single-field, half-width grid, so the shell thickness field lines up with
                // the other numeric fields.
                JPanel panel10b = new JPanel(new GridLayout(0, 2, 5, 0));
                GridBagConstraints gbc_panel10b = new GridBagConstraints();
                gbc_panel10b.insets = new Insets(0, 5, 0, 5);
                gbc_panel10b.fill = GridBagConstraints.HORIZONTAL;
                gbc_panel10b.gridx = 1;
                gbc_panel10b.gridy = 9;
                {
                    txtShellThickness = new JTextField(6);
                    panel10b.add(txtShellThickness);
                }
                this.add(panel10b, gbc_panel10b);
            }
        }
        {
            {
                JPanel dataCheckPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                GridBagConstraints gbc_dataCheckPanel = new GridBagConstraints();
                // Spans both columns, like the rigid-rotation row, so the data-check box and its
                // label sit on a full row.
                gbc_dataCheckPanel.gridwidth = 2;
                gbc_dataCheckPanel.anchor = GridBagConstraints.WEST;
                gbc_dataCheckPanel.fill = GridBagConstraints.HORIZONTAL;
                gbc_dataCheckPanel.gridx = 0;
                gbc_dataCheckPanel.gridy = 10;
                {
                    chkDataCheck = new JCheckBox();
                    chkDataCheck.setText(dataCheckString);
                    chkDataCheck.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                        }
                    });
                    dataCheckPanel.add(chkDataCheck);
                }
                this.add(dataCheckPanel, gbc_dataCheckPanel);
            }
        }
    }

    /**
     * Handle enable/disable when Gear integrator is selected
     */
    private void rbGearActionPerformed(ActionEvent evt) {
        // Gear enables the order combo box, both thermostat buttons, the interval, rigid-rotation
        // elimination and both first-derivative buttons. It disables the notice button and the
        // heat-bath factor, without looking at which thermostat button is selected.
        btnNotice.setEnabled(false);
        cmbOrder.setEnabled(true);
        rbNose.setEnabled(true);
        rbScaling.setEnabled(true);

        txtInterval.setEnabled(true);
        chkEliminate.setEnabled(true);

        // The heat-bath factor is disabled here, and only the Nose handler turns it back on while
        // Gear is active.
        txtScalingFactor.setEnabled(false);
        rb0.setEnabled(true);
        rbNonZero.setEnabled(true);
    }

    /**
     * Handle enable/disable when Hernandez integrator is selected
     */
    private void rbHernandezActionPerformed(ActionEvent evt) {
        // Hernandez enables the notice button and the heat-bath factor. It disables the order
        // combo box, thermostat buttons, interval and elimination, which reverses the Gear
        // handler.
        btnNotice.setEnabled(true);
        cmbOrder.setEnabled(false);
        rbNose.setEnabled(false);
        rbScaling.setEnabled(false);

        txtInterval.setEnabled(false);
        chkEliminate.setEnabled(false);

        txtScalingFactor.setEnabled(true);
        // The zero option has to be clicked before the buttons are disabled, because doClick has
        // no effect on a disabled button. Selecting it through the group also clears the nonzero
        // option. The check avoids firing an extra action when zero is already selected.
        if (!rb0.isSelected())
            rb0.doClick();
        // Both first-derivative buttons stay locked until Gear is selected again, so the zero
        // choice cannot be changed while Hernandez is active.
        rb0.setEnabled(false);
        rbNonZero.setEnabled(false);
    }

    /**
     * Handle enable/disable when Nose thermostat option is selected
     */
    private void rbNoseActionPerformed(ActionEvent evt) {
        // Nose needs the heat-bath scaling factor rather than a scaling interval, so the interval
        // is disabled and the factor enabled.
        txtInterval.setEnabled(false);
        txtScalingFactor.setEnabled(true);
    }

    /**
     * Handle enable/disable when scaling thermostat option is selected
     */
    private void rbScalingActionPerformed(ActionEvent evt) {
        // The scaling thermostat uses the step interval and not the heat-bath factor, the reverse
        // of the Nose case.
        txtInterval.setEnabled(true);
        txtScalingFactor.setEnabled(false);
    }


    /**
     * Show notice for the Hernandez integrator
     */
    private void btnNoticeActionPerformed(ActionEvent evt) {
        // Every text shown in the warning comes from ResourceManager, so the dialog appears in the
        // current resource language.
        String titleString = ResourceManager.getString("MD_COND");
        String noticeString = ResourceManager.getString("MD_COND_HER_NOTICE");
        String expString = ResourceManager.getString("MD_COND_HER_NOTICE_EXP");
        String notice1String = ResourceManager.getString("MD_COND_HER_NOTICE1");
        String notice2String = ResourceManager.getString("MD_COND_HER_NOTICE2");
        String notice3String = ResourceManager.getString("MD_COND_HER_NOTICE3");
        String notice4String = ResourceManager.getString("MD_COND_HER_NOTICE4");

        // The message is assembled as the notice heading, a blank line, the explanation, another
        // blank line, then the four notice lines one per line; the option pane shows each newline
        // as a line break.
        String msg = noticeString + "\n\n";
        msg += expString + "\n\n";
        msg += notice1String + "\n";
        msg += notice2String + "\n";
        msg += notice3String + "\n";
        msg += notice4String;
        // Passing this panel as the parent positions the modal warning dialog relative to it.
        JOptionPane.showMessageDialog(this, msg, titleString, JOptionPane.WARNING_MESSAGE);
    }
}
