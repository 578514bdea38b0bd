/*
 * Panel of a potential-optimization dialog that shows a chemical sample's potential parameters in
 * a table, with a mixing-rules check box and a variability percentage field above it. Toggling the
 * check box rebuilds the table model from the sample and function data, and getSelectedParameters
 * reads whichever model is current.
 */
package com.welvitix.workspace.md.paramopt;

import com.commonplatform.dataio.FuncTypeDat;
import com.commonplatform.framework.ui.GriddedPanel;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class PotentialOptimizationDialogPotentialPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Starts selected, so the first model is built with mixing rules applied.
     */
    private JCheckBox applyMixingRulesCheckBox = new JCheckBox(ResourceManager.getString("PARAM_OPT_APPLY_MIXING"), true);
    private JTextField variabilityTextField;

    /**
     * Replaced on every check-box toggle, which is why it is not final.
     */
    private PotentialParameterTableModel model;

    public PotentialOptimizationDialogPotentialPanel(final ChemicalSample cs, final FuncTypeDat functionData) {

        super(new BorderLayout());

        model = new PotentialParameterTableModel(cs, applyMixingRulesCheckBox.isSelected(), functionData);

        final JTable potentialTable = new JTable(model);
        JScrollPane scrollPane = new JScrollPane(potentialTable);
        add(scrollPane, BorderLayout.CENTER);

        GriddedPanel potentialControlPanel = new GriddedPanel();
        potentialControlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        applyMixingRulesCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Builds a new model and swaps it into the table; the old model instance, and any
                // state held in it, is dropped.
                model = new PotentialParameterTableModel(cs,
                                                        applyMixingRulesCheckBox.isSelected(),
                                                        functionData);
                potentialTable.setModel(model);
            }
        });
        potentialControlPanel.addComponent(applyMixingRulesCheckBox, 0, 0);

        potentialControlPanel.addComponent(new JLabel(ResourceManager.getString("PARAM_OPT_VARIABILITY")), 1, 0);
        // Defaults to 10 and is shown with a trailing % label.
        variabilityTextField = new JTextField("10", 5);
        potentialControlPanel.addComponent(variabilityTextField, 1, 1);
        potentialControlPanel.addComponent(new JLabel("%"), 1, 2);

        // Empty panels with horizontal fill take up the spare width, so the controls stay packed
        // together.
        potentialControlPanel.addFilledComponent(new JPanel(), 0, 1, 3, 1, GridBagConstraints.HORIZONTAL);
        potentialControlPanel.addFilledComponent(new JPanel(), 1, 3, 1, 1, GridBagConstraints.HORIZONTAL);

        add(potentialControlPanel, BorderLayout.NORTH);
    }

    public List<SelectedParameter> getSelectedParameters() {
        return model.getSelectedParameters();
    }

    /**
     * Returns the field text as typed, without parsing; a caller that converts it must handle
     * non-numeric input.
     */
    public String getVariabilityPerc() {
        return variabilityTextField.getText();
    }

}
