/*
 * Shows a titled panel with two radio buttons that choose how the docking box is defined: from an
 * existing ligand-target complex or by visual inspection. Each button's listener sets the other
 * button to the opposite state. When its own button ends up selected, the listener records the
 * matching DefineBoxOption both in this panel and in the wizard model.
 */
package com.welvitix.workspace.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class DockingOptionPanel extends JPanel {

    private static final long serialVersionUID = 1L;
	public DockingWizardDialog wizardDialog;
    private JRadioButton useLigand;
    private JRadioButton defineBox;
    /**
     * Null until the user picks a button, and returned as-is by getDefiningBoxOption.
     */
    private DefineBoxOption defineBoxOption;
    /**
     * Must be set through setModel before either button is clicked, because both listeners write
     * the choice into it.
     */
    private DockingWizardDialog.SimpleWizardModel simpleModel;

    public static enum DefineBoxOption {
        USING_COMPLEX, MANUALLY;
    }

    public DockingOptionPanel(DockingWizardDialog wizardDialog) {
        this.wizardDialog = wizardDialog;
        initGUI();
    }

    private void initGUI() {
        setLayout(new GridBagLayout());
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Define active site for docking:"),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(5,5,5,5);
        // A RELATIVE gridy with gridx 0 stacks each added button below the previous one in a
        // single column.
        constraints.gridx = 0;constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.anchor = GridBagConstraints.LINE_START;
        //----------------------------------------
        useLigand = new JRadioButton("Using existing ligand-target complex");
        useLigand.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The buttons are not in a ButtonGroup, so this line and its counterpart below
                // keep them in opposite states.
                defineBox.setSelected(!useLigand.isSelected());
                if (useLigand.isSelected()){
                    defineBoxOption = DefineBoxOption.USING_COMPLEX;
                    simpleModel.setDefineBoxOption(defineBoxOption);
                }
            }
        });
        panel.add(useLigand, constraints);
        //----------------------------------------
        defineBox = new JRadioButton("Using visual inspection (box)");
        defineBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                useLigand.setSelected(!defineBox.isSelected());
                if (defineBox.isSelected()){
                    defineBoxOption = DefineBoxOption.MANUALLY;
                    simpleModel.setDefineBoxOption(defineBoxOption);
                }
            }
        });
        panel.add(defineBox, constraints);
        //----------------------------------------
        add(panel, new GridBagConstraints());
    }

    public DefineBoxOption getDefiningBoxOption(){
        return defineBoxOption;
    }

    public void setModel(DockingWizardDialog.SimpleWizardModel simpleModel) {
        this.simpleModel = simpleModel;

    }
}
