/*
 * Builds a Swing panel with a titled group of two file-output check boxes (force file and
 * simulation file) and an italic size note under the first. The check box fields are public so
 * outside code can read and set them. Toggling the force-file box calls back into the
 * ConditionsDialog given to the constructor to refresh its estimated size. A filler panel below
 * the group takes the spare height, so the group stays at the top. main shows the panel on its own
 * in a frame, with no dialog attached.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.workspace.md.ResourceManager;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ConditionsFileOutputPanel extends JPanel {
    /**
     * Owning dialog that is told when the force-file box toggles. It is null when the panel comes
     * from the no-argument constructor, so the listener checks it before each call.
     */
    private ConditionsDialog conditionsDialog;

    private JPanel panelFileOutput;
    public JCheckBox chkOutputForceFile;
    public JCheckBox chkOutputSimFile;

    /**
     * Creates this panel on the event dispatch thread and makes it visible.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                ConditionsFileOutputPanel inst = new ConditionsFileOutputPanel();
                frame.getContentPane().add(inst);
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                frame.pack();
                frame.setVisible(true);
            }
        });
    }

    public ConditionsFileOutputPanel() {
        // Passes null as the dialog so the panel can be shown alone, as main does; the force-file
        // listener then does nothing.
        this(null);
    }

    public ConditionsFileOutputPanel(ConditionsDialog conditionsDialog) {
        this.conditionsDialog = conditionsDialog;
        initGUI();
    }

    private void initGUI() {

        String fileOutString = ResourceManager.getString("MD_COND_FILE_OUT");
        String outFrcString = ResourceManager.getString("MD_COND_OUT_FRC");
        String outSimString = ResourceManager.getString("MD_COND_OUT_SIM");

        GridBagLayout myLayout = new GridBagLayout();
        // Two rows in one column: row 0 holds the titled group and row 1 a filler. Row weights of
        // 0.01 against 1.0 give almost all spare height to the filler, which keeps the group at
        // the top.
        myLayout.rowHeights = new int[]{7, 7};
        myLayout.rowWeights = new double[]{0.01, 1.0};
        myLayout.columnWidths = new int[]{1};
        myLayout.columnWeights = new double[]{1.0};
        setLayout(myLayout);
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        {
            // File Output Panel

            panelFileOutput = new JPanel(new GridBagLayout());
            // Once setLayout runs further down, this layout replaces the one passed to the JPanel
            // constructor, so its arrays are what size the group.
            GridBagLayout panelFileOutputLayout = new GridBagLayout();
            panelFileOutput.setBorder(BorderFactory
                    .createTitledBorder(fileOutString));
            GridBagConstraints fileOutputTabConstraints = new GridBagConstraints();
            // Horizontal fill combined with a column weight of 1.0 stretches the titled group
            // across the whole panel width.
            fileOutputTabConstraints.fill = GridBagConstraints.HORIZONTAL;
            this.add(panelFileOutput, fileOutputTabConstraints);
            // Six rows each get a 7-pixel minimum height and a 0.1 weight. Rows 3 to 5 hold no
            // component, but they still reserve 7 pixels each, 21 in all, below the simulation
            // box.
            panelFileOutputLayout.rowWeights = new double[]{0.1, 0.1, 0.1,
                    0.1, 0.1, 0.1};
            panelFileOutputLayout.rowHeights = new int[]{7, 7, 7, 7, 7, 7};
            panelFileOutputLayout.columnWeights = new double[]{0.1};
            panelFileOutputLayout.columnWidths = new int[]{7};
            panelFileOutput.setLayout(panelFileOutputLayout);

            {
                GridBagConstraints constraints = new GridBagConstraints();
                // Constraints for the force-file box: anchored west, with 5 pixels above it and 10
                // on each side.
                constraints.anchor = GridBagConstraints.WEST;
                constraints.insets = new Insets(5, 10, 0, 10);

                // Output Force File
                chkOutputForceFile = new JCheckBox();
                chkOutputForceFile.setText(outFrcString);
                constraints.gridx = 0;
                constraints.gridy = 0;
                panelFileOutput.add(chkOutputForceFile, constraints);

                // Each toggle asks the dialog to recompute its estimated size so the estimate
                // follows this choice. Nothing happens when no dialog was supplied.
                chkOutputForceFile.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (ConditionsFileOutputPanel.this.conditionsDialog != null)
                            ConditionsFileOutputPanel.this.conditionsDialog
                                    .updateEstimatedSize();
                    }
                });

                JLabel warningLabel = new JLabel();
                // The note goes in row 1, directly under the force-file box. Its 20-pixel left
                // inset indents it past the box's 10 pixels, and its 5-pixel bottom inset spaces
                // it from the next box.
                panelFileOutput
                        .add(warningLabel, new GridBagConstraints(0, 1, 1, 1,
                                0.0, 0.0, GridBagConstraints.WEST,
                                GridBagConstraints.NONE, new Insets(0, 20, 5,
                                10), 0, 0));
                warningLabel.setText("(creates file about 10x bigger than trajectory!)");
                // Font style 2 is Font.ITALIC, so the note renders as 11-point italic text.
                warningLabel.setFont(new java.awt.Font("Tahoma", 2, 11));

                // Output Simulation File
                chkOutputSimFile = new JCheckBox();
                chkOutputSimFile.setText(outSimString);
                constraints.gridx = 0;
                constraints.gridy = 1;
                // Explicit constraints put this box in row 2, below the note, with the same insets
                // as the force-file box.
                panelFileOutput
                        .add(chkOutputSimFile, new GridBagConstraints(0, 2, 1,
                                1, 0.0, 0.0, GridBagConstraints.WEST,
                                GridBagConstraints.NONE, new Insets(5, 10, 0,
                                10), 0, 0));
            }
        }
        // Filler in row 1 with weight 1.0 in both directions and BOTH fill; it soaks up spare
        // space so the titled group neither stretches vertically nor drifts to the center.
        this.add(new JPanel(),
                new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));
    }

}
