package com.welvitix.workspace.phase.dialog;

import com.welvitix.workspace.phase.workspace.BandKpoint;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.commons.io.FileUtils;

@SuppressWarnings("serial")

public class SettingsDialog extends JDialog {
    private JRadioButton jRadioButtonAutomatic = null;
    private JRadioButton jRadioButtonManual = null;
    private JRadioButton jRadioButtonPararellSpin = null;
    private JRadioButton jRadioButtonAntiFerro = null;
    private JRadioButton jRadioButtonFerro = null;
    private JTextField jTextFieldNumBand = null;
    private JButton jButtonNumBand = null;
    private JComboBox jComboBoxSamplingMethod = null;
    private JButton jButtonSamplingMethod = null;
    private JTextField jTextFieldNumExtraBands = null;
    private JTextField jTextFieldNumMaxIte = null;
    private JTextField jTextFieldSwEval = null;
    private JComboBox jComboBoxSwEvalUnit = null;
    private JTextField jTextFieldEkSuccession = null;
    private StructureAuto structureAuto = null;
    private StructureManual structureManual = null;
    private Kpoint kPoint = null;
    private DefaultStructure dStr;
    private DefaultAccuracy dAcr;
    private PhaseData phaseData;
    /**
     * Items for the ekcal sampling combo. The chosen string goes into dAcr unchanged, and only
     * "file" (any case) takes the template-import path in the setting button.
     */
    private String[] sSamplingMethodItem = {"monk", "mesh", "file", "direct_in", "gamma"};
    private SettingsDialog thisDialog;
    private JRadioButton jRadioButtonPrimitive = null;
    private JRadioButton jRadioButtonBravais = null;
    private JTextField jTextFieldAlpha = null;
    private JTextField jTextFieldBcell = null;
    private JTextField jTextFieldBeta = null;
    private JTextField jTextFieldCcell = null;
    private JTextField jTextFieldGamma = null;
    private JComboBox jComboBoxUnit1 = null;
    private JComboBox jComboBoxCoodinateSym = null;
    private JPanel jPanelEkcalCheck = null;
    private JCheckBox jCheckBoxEkcal = null;
    private JPanel jPanelEkNumBands = null;
    private JTextField jTextFieldEkNumBands = null;
    private JPanel jPanelEkcalSmplingMethod = null;
    private JComboBox jComboBoxEkcalSamplingMethod = null;
    private JButton jButtonEkcalSamplingMethod = null;
    private JButton jButtonEkcalNumBand = null;
    private JButton jButtonSymmetryDetails = null;
    private File kpointTemplateFile = null;
    private File kpointFile = null;

    public JTextField getJTextFieldAlpha() {
        if (jTextFieldAlpha == null) {
            jTextFieldAlpha = new JTextField();
            jTextFieldAlpha.setLocation(new Point(49, 67));
            jTextFieldAlpha.setPreferredSize(new Dimension(100, 20));
            jTextFieldAlpha.setText("");
            jTextFieldAlpha.setEditable(true);
            jTextFieldAlpha.setSize(new Dimension(100, 20));
            // Enabled only when the unit cell type is Bravais (any case) and getSelectBravais() is
            // true. This is checked once, when the field is created, so a later change in dStr
            // does not re-enable it.
            if (dStr.getUnitCellType().equalsIgnoreCase("Bravais") || dStr.getUnitCellType().equalsIgnoreCase("bravais")) {

                if (dStr.getSelectBravais()) {


                    jTextFieldAlpha.setEnabled(true);
                } else {
                    jTextFieldAlpha.setEnabled(false);
                }
            } else {
                jTextFieldAlpha.setEnabled(false);
            }
        }
        return jTextFieldAlpha;
    }

    public JTextField getJTextFieldBcell() {
        if (jTextFieldBcell == null) {
            jTextFieldBcell = new JTextField();
            jTextFieldBcell.setLocation(new Point(192, 42));
            jTextFieldBcell.setPreferredSize(new Dimension(100, 20));
            jTextFieldBcell.setEditable(true);
            jTextFieldBcell.setSize(new Dimension(100, 20));
            if (dStr.getUnitCellType().equalsIgnoreCase("Bravais") || dStr.getUnitCellType().equalsIgnoreCase("bravais")) {

                if (dStr.getSelectBravais()) {


                    jTextFieldBcell.setEnabled(true);
                } else {
                    jTextFieldBcell.setEnabled(false);
                }
            } else {
                jTextFieldBcell.setEnabled(false);
            }
        }
        return jTextFieldBcell;
    }

    public JTextField getJTextFieldBeta() {

        if (jTextFieldBeta == null) {
            jTextFieldBeta = new JTextField();
            jTextFieldBeta.setLocation(new Point(192, 67));
            jTextFieldBeta.setPreferredSize(new Dimension(100, 20));
            jTextFieldBeta.setText("");
            jTextFieldBeta.setEditable(true);
            jTextFieldBeta.setSize(new Dimension(100, 20));
            if (dStr.getUnitCellType().equalsIgnoreCase("Bravais") || dStr.getUnitCellType().equalsIgnoreCase("bravais")) {

                if (dStr.getSelectBravais()) {

                    jTextFieldBeta.setEnabled(true);
                } else {
                    jTextFieldBeta.setEnabled(false);
                }
            } else {
                jTextFieldBeta.setEnabled(false);
            }
        }
        return jTextFieldBeta;
    }

    public JTextField getJTextFieldCcell() {
        if (jTextFieldCcell == null) {
            jTextFieldCcell = new JTextField();
            jTextFieldCcell.setLocation(new Point(353, 40));
            jTextFieldCcell.setPreferredSize(new Dimension(100, 20));
            jTextFieldCcell.setEditable(true);
            jTextFieldCcell.setSize(new Dimension(100, 20));
            if (dStr.getUnitCellType().equalsIgnoreCase("Bravais") || dStr.getUnitCellType().equalsIgnoreCase("bravais")) {

                if (dStr.getSelectBravais()) {

                    jTextFieldCcell.setEnabled(true);
                } else {
                    jTextFieldCcell.setEnabled(false);
                }
            } else {
                jTextFieldCcell.setEnabled(false);

            }
        }
        return jTextFieldCcell;
    }

    public JTextField getJTextFieldGamma() {
        if (jTextFieldGamma == null) {
            jTextFieldGamma = new JTextField();
            jTextFieldGamma.setLocation(new Point(353, 67));
            jTextFieldGamma.setPreferredSize(new Dimension(100, 20));
            jTextFieldGamma.setText("");
            jTextFieldGamma.setEditable(true);
            jTextFieldGamma.setSize(new Dimension(100, 20));
            if (dStr.getUnitCellType().equalsIgnoreCase("Bravais") || dStr.getUnitCellType().equalsIgnoreCase("bravais")) {
                if (dStr.getSelectBravais()) {
                    jTextFieldGamma.setEnabled(true);
                } else {
                    jTextFieldGamma.setEnabled(false);
                }
            } else {
                jTextFieldGamma.setEnabled(false);
            }
        }
        return jTextFieldGamma;
    }

    public JComboBox getJComboBoxUnit1() {
        if (jComboBoxUnit1 == null) {
            String[] sUnit = new String[]{"bohr", "angstrom", "nm"};
            jComboBoxUnit1 = new JComboBox(sUnit);
            jComboBoxUnit1.setSize(new Dimension(150, 20));
            // The match is case-sensitive. A unit not among these three leaves the combo on its
            // first entry, because a non-editable JComboBox ignores unknown items.
            jComboBoxUnit1.setSelectedItem(dStr.getCellLengthUnit());
        }
        return jComboBoxUnit1;
    }

    public JComboBox getJComboBoxCoodinateSym() {
        if (jComboBoxCoodinateSym == null) {



            String[] sItem = new String[]{"internal", "cartesian"};

            jComboBoxCoodinateSym = new JComboBox(sItem);
            jComboBoxCoodinateSym.setSelectedItem(dStr.getCoordinateSys().toString());

            jComboBoxCoodinateSym.setPreferredSize(new Dimension(100, 20));

        }
        return jComboBoxCoodinateSym;
    }

    private JPanel getJPanelEkcalCheck() {
        if (jPanelEkcalCheck == null) {
            jPanelEkcalCheck = new JPanel();
            // With a null layout, every child needs explicit bounds, which is why the check box
            // calls setBounds.
            jPanelEkcalCheck.setLayout(null);
            jPanelEkcalCheck.setPreferredSize(new Dimension(170, 40));
            jPanelEkcalCheck.add(getJCheckBoxEkcal(), null);
        }
        return jPanelEkcalCheck;
    }

    // processing the [ekcal calculation] check box
    public JCheckBox getJCheckBoxEkcal() {
        if (jCheckBoxEkcal == null) {
            jCheckBoxEkcal = new JCheckBox();
            jCheckBoxEkcal.setBounds(new Rectangle(15, 12, 142, 21));
            jCheckBoxEkcal.setText("ekcal calculation");


        }
        // This sync runs on every call, not only on creation, so each call re-reads the flag from
        // dAcr.
        if (dAcr.isBEkcalCheck()) {
            jCheckBoxEkcal.setSelected(true);
        }
        // When ekcal is off, the plain band and sampling controls must already exist, or this
        // throws. The ekcal-only fields are not disabled here; their own getters do that.
        if (dAcr.isBEkcalCheck() == false) {
            jCheckBoxEkcal.setSelected(false);
            jTextFieldNumBand.setEnabled(true);
            jButtonNumBand.setEnabled(true);
            jComboBoxSamplingMethod.setEnabled(true);
            jButtonSamplingMethod.setEnabled(true);
        }

        // Another listener is registered on each call. Selecting the box enables every ekcal field
        // and disables the plain Num Band and sampling controls; clearing it does the reverse. The
        // two groups are never enabled together by this listener.
        jCheckBoxEkcal.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                if (jCheckBoxEkcal.isSelected()) {
                    dAcr.setBEkcalCheck(true);
                    jCheckBoxEkcal.setSelected(true);

                    jTextFieldNumExtraBands.setEnabled(true);
                    jTextFieldNumMaxIte.setEnabled(true);
                    jTextFieldSwEval.setEnabled(true);
                    jComboBoxSwEvalUnit.setEnabled(true);
                    jTextFieldEkSuccession.setEnabled(true);

                    jTextFieldEkNumBands.setEnabled(true);
                    jButtonEkcalNumBand.setEnabled(true);

                    jComboBoxEkcalSamplingMethod.setEnabled(true);
                    jButtonEkcalSamplingMethod.setEnabled(true);


                    jTextFieldNumBand.setEnabled(false);
                    jButtonNumBand.setEnabled(false);
                    jComboBoxSamplingMethod.setEnabled(false);
                    jButtonSamplingMethod.setEnabled(false);


                }

                if (jCheckBoxEkcal.isSelected() == false) {
                    dAcr.setBEkcalCheck(false);

                    jTextFieldNumExtraBands.setEnabled(false);
                    jTextFieldNumMaxIte.setEnabled(false);
                    jTextFieldSwEval.setEnabled(false);
                    jComboBoxSwEvalUnit.setEnabled(false);
                    jTextFieldEkSuccession.setEnabled(false);

                    jTextFieldEkNumBands.setEnabled(false);
                    jButtonEkcalNumBand.setEnabled(false);

                    jComboBoxEkcalSamplingMethod.setEnabled(false);
                    jButtonEkcalSamplingMethod.setEnabled(false);

                    jTextFieldNumBand.setEnabled(true);
                    jButtonNumBand.setEnabled(true);
                    jComboBoxSamplingMethod.setEnabled(true);
                    jButtonSamplingMethod.setEnabled(true);


                }

            }
        });
        return jCheckBoxEkcal;
    }

    private JPanel getJPanelEkNumBands() {
        if (jPanelEkNumBands == null) {
            jPanelEkNumBands = new JPanel();
            jPanelEkNumBands.setLayout(null);
            jPanelEkNumBands.setPreferredSize(new Dimension(170, 50));
            jPanelEkNumBands.setBorder(BorderFactory.createTitledBorder(null, "Num Band", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
            jPanelEkNumBands.add(getJTextFieldEkNumBands(), null);
            jPanelEkNumBands.add(getJButtonEkcalNumBand(), null);
        }
        return jPanelEkNumBands;
    }

    public JTextField getJTextFieldEkNumBands() {

        if (jTextFieldEkNumBands == null) {
            jTextFieldEkNumBands = new JTextField();
            jTextFieldEkNumBands.setPreferredSize(new Dimension(150, 20));
            jTextFieldEkNumBands.setSize(new Dimension(150, 20));
            jTextFieldEkNumBands.setLocation(new Point(14, 20));
        }
        // Refreshed from dAcr on every call, so calling this getter replaces whatever the user has
        // typed.
        jTextFieldEkNumBands.setText(Integer.toString(dAcr.getNumBand()));
        if (dAcr.isBEkcalCheck()) {
            jTextFieldEkNumBands.setEnabled(true);

        }
        if (dAcr.isBEkcalCheck() == false) {
            jTextFieldEkNumBands.setEnabled(false);


        }

        return jTextFieldEkNumBands;
    }

    private JPanel getJPanelEkcalSmplingMethod() {
        if (jPanelEkcalSmplingMethod == null) {
            jPanelEkcalSmplingMethod = new JPanel();
            jPanelEkcalSmplingMethod.setLayout(null);
            jPanelEkcalSmplingMethod.setToolTipText("");
            jPanelEkcalSmplingMethod.setBorder(BorderFactory.createTitledBorder(null, "Sampling Method", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
            jPanelEkcalSmplingMethod.setPreferredSize(new Dimension(450, 50));
            jPanelEkcalSmplingMethod.add(getJComboBoxEkcalSamplingMethod(), null);
            jPanelEkcalSmplingMethod.add(getJButtonEkcalSamplingMethod(), null);
        }
        return jPanelEkcalSmplingMethod;
    }

    public JComboBox getJComboBoxEkcalSamplingMethod() {
        if (jComboBoxEkcalSamplingMethod == null) {
            jComboBoxEkcalSamplingMethod = new JComboBox(sSamplingMethodItem);
            jComboBoxEkcalSamplingMethod.setPreferredSize(new Dimension(120, 20));
            jComboBoxEkcalSamplingMethod.setSize(new Dimension(120, 20));
            jComboBoxEkcalSamplingMethod.setLocation(new Point(10, 23));
        }
        if (dAcr.isBEkcalCheck()) {
            jComboBoxEkcalSamplingMethod.setEnabled(true);
        }
        if (dAcr.isBEkcalCheck() == false) {
            jComboBoxEkcalSamplingMethod.setEnabled(false);
        }


        // JComboBox fires this for the deselected item and then for the selected one. dAcr
        // therefore ends up holding the newly selected method.
        jComboBoxEkcalSamplingMethod.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {

                dAcr.setKsamplingMethod((e.getItem()).toString());


            }
        });
        return jComboBoxEkcalSamplingMethod;
    }

    private JButton getJButtonEkcalSamplingMethod() {
        if (jButtonEkcalSamplingMethod == null) {
            jButtonEkcalSamplingMethod = new JButton();
            jButtonEkcalSamplingMethod.setPreferredSize(new Dimension(90, 26));
            jButtonEkcalSamplingMethod.setSize(new Dimension(90, 26));
            jButtonEkcalSamplingMethod.setText("setting...");
            jButtonEkcalSamplingMethod.setLocation(new Point(137, 18));
        }

        if (dAcr.isBEkcalCheck()) {

            jButtonEkcalSamplingMethod.setEnabled(true);
        }
        if (dAcr.isBEkcalCheck() == false) {
            jButtonEkcalSamplingMethod.setEnabled(false);
        }

        jButtonEkcalSamplingMethod.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The current choice is stored before branching, so dAcr matches the combo even if
                // no change event fired.
                dAcr.setKsamplingMethod(jComboBoxEkcalSamplingMethod.getSelectedItem().toString());
                if (jComboBoxEkcalSamplingMethod.getSelectedItem().toString().equalsIgnoreCase("file")) {
                    try {
                        // A null result ends the action with no message and leaves both files
                        // untouched.
                        File file = getUserSelectedFile();
                        if (file != null) {
                            BandKpoint bandKpoint = new BandKpoint();
                            // The file is parsed before anything is written. If parsing throws,
                            // neither kpointFile nor the template copy is touched.
                            BandKpoint.KpointData kpointData = bandKpoint.parse(file);
                            // The parsed k-points are written first and the raw file is copied
                            // after. If the write fails, the template is not replaced, but an
                            // earlier write may have already happened.
                            bandKpoint.write(kpointFile, kpointData);

                            FileUtils.copyFile(file, kpointTemplateFile);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        String sTitle = "Reading Kpoint Template";
                        int iType = JOptionPane.ERROR_MESSAGE;
                        JOptionPane.showMessageDialog(getContentPane(), "Invalid kpoint template file.", sTitle, iType);
                    }
                } else {
                    dAcr.setKsamplingMethod(jComboBoxEkcalSamplingMethod.getSelectedItem().toString());
                    // Every method other than "file" opens a new Kpoint dialog, which edits dAcr
                    // directly.
                    kPoint = new Kpoint(thisDialog, dAcr);
                    kPoint.setVisible(true);
                }
            }
        });

        return jButtonEkcalSamplingMethod;
    }

    private JButton getJButtonEkcalNumBand() {
        if (jButtonEkcalNumBand == null) {
            jButtonEkcalNumBand = new JButton();
            jButtonEkcalNumBand.setLocation(new Point(180, 17));
            jButtonEkcalNumBand.setText("Check");
            jButtonEkcalNumBand.setSize(new Dimension(90, 26));
            jButtonEkcalNumBand.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    if (jTextFieldEkNumBands.getText().trim() == null) ;
                    // Blank text after trimming skips the check and shows no message.
                    if (jTextFieldEkNumBands.getText().trim().length() != 0) {
                        int iBAND = Integer.parseInt(jTextFieldEkNumBands.getText().trim());
                        // A count equal to the threshold passes. For example, with getBandCheck()
                        // at 20, a value of 20 is OK and 19 triggers checkMessage(206).
                        if (iBAND >= phaseData.getBandCheck()) {
                            infoMessage("Num Band is OK.");
                        }
                        if (iBAND < phaseData.getBandCheck()) {
                            checkMessage(206);
                        }
                    }
                }
            });
        }

        // Unlike the listener above, which is added once inside the null check, the enabled state
        // is re-synced with dAcr on every call.
        if (dAcr.isBEkcalCheck()) {

            jButtonEkcalNumBand.setEnabled(true);
        }
        if (dAcr.isBEkcalCheck() == false) {
            jButtonEkcalNumBand.setEnabled(false);
        }
        return jButtonEkcalNumBand;
    }

// processing the [Details] Structure
    private JButton getJButtonSymmetryDetails() {
        if (jButtonSymmetryDetails == null) {
            jButtonSymmetryDetails = new JButton();


            jButtonSymmetryDetails.setText("Details...");

            jButtonSymmetryDetails.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int iMagneticState = 0;

                    // Radio choices are written into dStr before a child dialog opens, so that
                    // dialog starts from the current selections.
                    if (jRadioButtonPrimitive.isSelected()) {
                        dStr.setUnitCellType("primitive");
                    }
                    if (jRadioButtonBravais.isSelected()) {
                        // Stored with a capital B. The cell-field getters compare ignoring case,
                        // so either spelling enables them.
                        dStr.setUnitCellType("Bravais");
                    }
                    if (jRadioButtonAutomatic.isSelected()) {

                        dStr.setSymmetryMethod("automatic");
                    }
                    if (jRadioButtonManual.isSelected()) {

                        dStr.setSymmetryMethod("manual");
                    }

                    if (jRadioButtonPararellSpin.isSelected()) {

                        dStr.setMagneticState("para");
                    }
                    if (jRadioButtonAntiFerro.isSelected()) {

                        dStr.setMagneticState("antiferro");
                    }
                    if (jRadioButtonFerro.isSelected()) {

                        dStr.setMagneticState("ferro");
                    }


                    // iMagneticState stays 0 when no magnetic radio is selected.
                    if (jRadioButtonPararellSpin.isSelected()) {
                        iMagneticState = StructureManual.MAGNETIC_PARA;
                    } else if (jRadioButtonAntiFerro.isSelected()) {
                        iMagneticState = StructureManual.MAGNETIC_ANTIFERRO;
                    } else if (jRadioButtonFerro.isSelected()) {
                        iMagneticState = StructureManual.MAGNETIC_FERRO;
                    }

                    // The comparison is case-sensitive. A symmetry method other than exactly
                    // "automatic" or "manual" opens no dialog.
                    if (dStr.getSymmetryMethod().equals("automatic")) {
                        structureAuto = new StructureAuto(thisDialog, dStr);
                        structureAuto.setVisible(true);
                    } else if (dStr.getSymmetryMethod().equals("manual")) {
                        // Only the manual dialog receives the magnetic state. The automatic one
                        // gets dStr alone.
                        structureManual = new StructureManual(thisDialog, dStr, iMagneticState);

                        structureManual.setVisible(true);
                    }
                }
            });
        }
        return jButtonSymmetryDetails;
    }


}
