package com.welvitix.workspace.phase.dialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class SettingsDialog extends JDialog
{
    private JRadioButton jRadioButtonAutomatic = null;

    private JRadioButton jRadioButtonManual = null;

    private JRadioButton jRadioButtonPararellSpin = null;

    private JRadioButton jRadioButtonAntiFerro = null;

    private JTextField jTextFieldWaveFunction = null;

    private JComboBox jComboBoxWaveFunctionUnit = null;

    private JTextField jTextFieldChargeDensity = null;

    private JComboBox jComboBoxChargeDensityUnit = null;

    private JTextField jTextFieldNumBand = null;

    private JComboBox jComboBoxExchangeCorrectionEnergy = null;

    private JComboBox jComboBoxSamplingMethod = null;

    private JTextField jTextFieldDeltaTotalEnergy = null;

    private JComboBox jComboBoxDeltaTotalEnergyUnit = null;

    private JTextField jTextFieldSuccession = null;

    private JTextField jTextFieldMaxForce = null;

    private JComboBox jComboBoxMaxForceUnit = null;

    private JComboBox jComboBoxCalculationMethod1 = null;

    private JTextField jTextFieldTimeStepWidth = null;

    private JComboBox jComboBoxTimeStepWidthUnit = null;

    private JCheckBox jCheckBoxTheStressCalculation = null;

    private JTextField jTextFieldMaxCPUTime = null;

    private JComboBox jComboBoxMaxCPUTimeUnit = null;

    private JTextField jTextFieldMaxIterCount = null;

    private JCheckBox jCheckBoxSPaceGroup = null;

    private JCheckBox jCheckBoxEigenvalue = null;

    private JCheckBox jCheckBoxEigenenergyDifference = null;

    private JCheckBox jCheckBoxStructureFactor = null;

    private JCheckBox jCheckBoxTiming = null;

    private JCheckBox jCheckBoxGDIISMethod = null;

    private JCheckBox jCheckBoxPulayChargeMixing = null;

    private JCheckBox jCheckBoxSolver = null;

    private JCheckBox jCheckBoxElectronDensity = null;

    private JCheckBox jCheckBoxRMM = null;

    private JCheckBox jCheckBoxDiagonalMatrix = null;

    private JCheckBox jCheckBoxSubmatrix = null;

    private JCheckBox jCheckBoxNonlocalPotential = null;

    private JCheckBox jCheckBoxLocalPotential = null;

    private JCheckBox jCheckBoxKpoint = null;

    private JCheckBox jCheckBoxParallel = null;

    private JCheckBox jCheckBoxFINP = null;

    private JCheckBox jCheckBoxCharge = null;

    private JComboBox jComboBoxFileType = null;

    private JTextField jTextFieldTitle = null;

    private JCheckBox jCheckBoxDensityOfState = null;

    private JComboBox jComboBoxCalculationMethod = null;

    private JTextField jTextFieldEnergyAccuracy = null;

    private JComboBox jComboBoxEnergyAccuracyUnit = null;

    private JCheckBox jCheckBoxJobStatus = null;

    private JTextField jTextFieldPretreatmentVariable_a = null;

    private JTextField jTextFieldPretreatmentVariable_b = null;

    private JComboBox jComboBoxCalculationMethod2 = null;

    private JTable jTableWaveFunction = null;

    private DefaultStructure dStr;

    private DefaultAccuracy dAcr;

    private DefaultChargeMixing dChr;

    private DefaultWavefunction dWav;

    private DefaultStructureEvolution dEvo;

    private DefaultControl dCon;

    private DefaultPostprocessing dPos;

    private DefaultOutput dOut;

    private PhaseData phaseData;

    /**
     * This is the row that wavEdit overwrites. It defaults to the first row.
     */
    int iSelectedRow = 0;

    private DefaultTableModel defaultTableModel;

    private DefaultTableModel defaultTableModel2;

    private DefaultTableModel defaultTableModel3;

    private int iWaveRowCount;

    /**
     * The order is significant: the item index is always the condition value plus one, e.g.
     * continuation(1) sits at index 2.
     */
    private String[] sConditionItem =
    { "automatic(-1)", "initial(0)", "continuation(1)", "fixed_charge(2)", "fixed_charge_continuation(3)" };

    /**
     * Every item parses as an int, so the parseInt calls in the MPI listeners cannot fail on these
     * values.
     */
    private String[] sMpiNodesItem =
    { "1", "2", "3", "4", "5", "6", "7", "8" };

    /**
     * At least one integer digit and exactly eight decimals, e.g. "0.5" becomes "0.50000000" and
     * "-12.25" becomes "-12.25000000".
     */
    DecimalFormat coordTableFormat = new DecimalFormat("##0.00000000");

    private JRadioButton jRadioButtonPrimitive = null;

    private JRadioButton jRadioButtonBravais = null;

    private JComboBox jComboBoxCoodinateSym = null;

    private JTextField jTextFieldEkNumBands = null;

    private JComboBox jComboBoxCondion = null;

    private JComboBox jComboBoxMpiNe = null;

    private JComboBox jComboBoxMpiNk = null;

    /**
     * Compared case-insensitively with "dos" and "band" to set BEkcalCheck on the accuracy data.
     */
    private String computationMode = "";

    private File iodir;

    /**
     * Set by the condition listener, and reset to null when a non-fixed condition is chosen or no
     * file is picked.
     */
    private File fixedChargeFile = null;

    private int mpi_ne = 1;

    private int mpi_nk = 1;

    /*
     * This method initializes jComboBoxCondion
     * 
     * @return javax.swing.JComboBox
     */
    public JComboBox getJComboBoxCondion()
    {
        if (jComboBoxCondion == null)
        {
            jComboBoxCondion = new JComboBox(sConditionItem);
            jComboBoxCondion.setPreferredSize(new Dimension(210, 20));
            jComboBoxCondion.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    String str = (String) jComboBoxCondion.getSelectedItem();
                    // This prefix matches both fixed_charge(2) and fixed_charge_continuation(3),
                    // so both require a charge file.
                    if (str.startsWith("fixed_charge"))
                    {
                        String title = "Fixed Charge File";
                        int type = JOptionPane.INFORMATION_MESSAGE;
                        String msg = "Please select the charge file for fixed charge calculation.";
                        JOptionPane.showMessageDialog(null, msg, title, type);
                        fixedChargeFile = getUserSelectedFile(iodir);

                        if (fixedChargeFile == null)
                        {
                            // Falling back to automatic(-1) re-enters this listener through the
                            // else branch, which leaves fixedChargeFile null.
                            jComboBoxCondion.setSelectedIndex(0);
                            type = JOptionPane.WARNING_MESSAGE;
                            msg = "Charge file is not selected. Computation mode is reset to -1";
                            JOptionPane.showMessageDialog(null, msg, title, type);
                        }
                    }
                    else
                    {
                        // Any non-fixed condition drops a previously chosen file, so
                        // fixedChargeFile is non-null only while a fixed_charge item is selected.
                        fixedChargeFile = null;
                    }
                }
            });
        }

        // This runs on every call, not only on first creation, so the selection is re-synced from
        // dCon each time and dCon must already be set. Condition values -1 to 3 map to index value
        // + 1; any other value leaves the current selection untouched. In Swing, a programmatic
        // selection still fires the action listener, so restoring condition 2 or 3 prompts the
        // user for a charge file.
        if (dCon.getCondition() == -1)
        {
            this.jComboBoxCondion.setSelectedIndex(0);
        }
        else if (dCon.getCondition() == 0)
        {
            this.jComboBoxCondion.setSelectedIndex(1);
        }
        else if (dCon.getCondition() == 1)
        {
            this.jComboBoxCondion.setSelectedIndex(2);
        }
        else if (dCon.getCondition() == 2)
        {
            this.jComboBoxCondion.setSelectedIndex(3);
        }
        else if (dCon.getCondition() == 3)
        {
            this.jComboBoxCondion.setSelectedIndex(4);
        }
        return this.jComboBoxCondion;
    }

    /*
     * This method initializes jComboBoxMpiNe
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox getJComboBoxMpiNe()
    {
        if (this.jComboBoxMpiNe == null)
        {
            this.jComboBoxMpiNe = new JComboBox(this.sMpiNodesItem);
            this.jComboBoxMpiNe.setPreferredSize(new Dimension(50, 20));
            this.jComboBoxMpiNe.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    String str = (String) jComboBoxMpiNe.getSelectedItem();
                    // mpi_ne keeps its initial 1, which matches the first item, until the user
                    // changes the selection.
                    mpi_ne = Integer.parseInt(str);
                }
            });
        }

        return this.jComboBoxMpiNe;
    }

    /*
     * This method initializes jComboBoxMpiNk
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox getJComboBoxMpiNk()
    {
        if (this.jComboBoxMpiNk == null)
        {
            this.jComboBoxMpiNk = new JComboBox(this.sMpiNodesItem);
            this.jComboBoxMpiNk.setPreferredSize(new Dimension(50, 20));
            this.jComboBoxMpiNk.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    String str = (String) jComboBoxMpiNk.getSelectedItem();
                    // mpi_nk keeps its initial 1, which matches the first item, until the user
                    // changes the selection.
                    mpi_nk = Integer.parseInt(str);
                }
            });
        }

        return this.jComboBoxMpiNk;
    }

    // Appends a row to the wavefunction solver table
    void wavAdd(boolean b)
    {

        // New rows are numbered from 1, so a table with 3 rows gets row number 4. Both values are
        // written back into the shared dWav before the row is built.
        iWaveRowCount = this.jTableWaveFunction.getRowCount() + 1;
        dWav.setNo(iWaveRowCount);
        dWav.setsNo(Integer.toString(dWav.getNo()));

        // The ten entries must keep the column order that wavEdit writes by index.
        String[] sWaveDefaultData =
        {
        dWav.getsNo(),
        dWav.getSol(),
        dWav.getsTill_n(),
        dWav.getsDts(),
        dWav.getsDte(),
        dWav.getsItr(),
        dWav.getVar(),
        dWav.getsPrec(),
        dWav.getsCmix(),
        dWav.getsSubmat(), };

        defaultTableModel3.addRow(sWaveDefaultData);
    }

    // Updates the selected row of the wavefunction solver table
    void wavEdit(boolean b)
    {

        // iSelectedRow must be a valid row of jTableWaveFunction, or JTable throws for an
        // out-of-range index.
        jTableWaveFunction.setValueAt(dWav.getsNo(), iSelectedRow, 0);
        jTableWaveFunction.setValueAt(dWav.getSol(), iSelectedRow, 1);
        jTableWaveFunction.setValueAt(dWav.getsTill_n(), iSelectedRow, 2);
        jTableWaveFunction.setValueAt(dWav.getsDts(), iSelectedRow, 3);
        jTableWaveFunction.setValueAt(dWav.getsDte(), iSelectedRow, 4);
        jTableWaveFunction.setValueAt(dWav.getsItr(), iSelectedRow, 5);
        jTableWaveFunction.setValueAt(dWav.getVar(), iSelectedRow, 6);
        jTableWaveFunction.setValueAt(dWav.getsPrec(), iSelectedRow, 7);
        jTableWaveFunction.setValueAt(dWav.getsCmix(), iSelectedRow, 8);
        jTableWaveFunction.setValueAt(dWav.getsSubmat(), iSelectedRow, 9);
    }

    // Dialog View
    void setDataFile(DefaultStructure s, DefaultAccuracy a, DefaultWavefunction w, DefaultChargeMixing c,
            DefaultStructureEvolution e, DefaultControl co, DefaultPostprocessing p, DefaultOutput o, PhaseData f)
            throws IOException
    {
        dStr = s;
        dAcr = a;
        dWav = w;
        dChr = c;
        dEvo = e;
        dCon = co;
        dPos = p;
        dOut = o;
        phaseData = f;

        // The comparison ignores case and is the only place dAcr's BEkcalCheck is decided. With
        // the default empty mode it is always cleared.
        if (this.computationMode.equalsIgnoreCase("dos") || this.computationMode.equalsIgnoreCase("band"))
        {
            dAcr.setBEkcalCheck(true);
        }
        else
        {
            dAcr.setBEkcalCheck(false);
        }
    }

    /**
     * This stores the same references as setDataFile and then fills every widget from them, so all
     * widgets must already be created. Null strings such as dEvo's method or dPos's charge switch
     * cause a NullPointerException.
     */
    void setDataFile2(DefaultStructure s, DefaultAccuracy a, DefaultWavefunction w, DefaultChargeMixing c,
            DefaultStructureEvolution e, DefaultControl co, DefaultPostprocessing p, DefaultOutput o, PhaseData f)
            throws IOException
    {
        dStr = s;
        dAcr = a;
        dWav = w;
        dChr = c;
        dEvo = e;
        dCon = co;
        dPos = p;
        dOut = o;
        phaseData = f;

        if (this.computationMode.equalsIgnoreCase("dos") || this.computationMode.equalsIgnoreCase("band"))
        {
            dAcr.setBEkcalCheck(true);
        }
        else
        {
            dAcr.setBEkcalCheck(false);
        }

        if (dStr.getUnitCellType() != null)
        {

            if (dStr.getUnitCellType().equalsIgnoreCase("primitive"))
            {
                this.jRadioButtonPrimitive.setSelected(true);
            }
            if (dStr.getUnitCellType().equalsIgnoreCase("Bravais"))
            {
                this.jRadioButtonBravais.setSelected(true);

                // Exactly one of setUnitCell and setVector runs, chosen by getSelectBravais.
                if (dStr.getSelectBravais())
                {
                    setUnitCell();
                }
                if (!dStr.getSelectBravais())
                {
                    setVector();
                }

            }
        }

        if (dStr.getSymmetryMethod() != null)
        {

            if (dStr.getSymmetryMethod().equalsIgnoreCase("manual"))
            {
                this.jRadioButtonManual.setSelected(true);
            }
            if (dStr.getSymmetryMethod().equalsIgnoreCase("automatic"))
            {
                this.jRadioButtonAutomatic.setSelected(true);
            }
        }

        if (dStr.getMagneticState() != null)
        {

            if (dStr.getMagneticState().equalsIgnoreCase("para"))
            {
                this.jRadioButtonPararellSpin.setSelected(true);
            }
            // Both "antiferro" and the short form "af" select the antiferromagnetic button.
            if (dStr.getMagneticState().equalsIgnoreCase("antiferro") || dStr.getMagneticState().equalsIgnoreCase("af"))
            {
                this.jRadioButtonAntiFerro.setSelected(true);
            }
        }

        this.jComboBoxCoodinateSym.setSelectedItem(dStr.getCoordinateSys());

        String[] sAtomNewRow =
        { "", "", "", "", "", "", "", "" };
        // The atom table is rebuilt from scratch on every call rather than appended to.
        defaultTableModel.setRowCount(0);

        // Each row reads index i from every phaseData list, so all lists need at least getAtomSum
        // entries.
        for (int i = 0; i < phaseData.getAtomSum(); i++)
        {
            try
            {
                // The same blank array can be reused because each added row becomes a new row in
                // the model.
                defaultTableModel.addRow(sAtomNewRow);
                defaultTableModel.setValueAt(phaseData.getSAtomListNo().get(i), i, 0);
                defaultTableModel.setValueAt(
                        coordTableFormat.format(Double.parseDouble((String) phaseData.getSXcoord().get(i))), i, 1);
                defaultTableModel.setValueAt(
                        coordTableFormat.format(Double.parseDouble((String) phaseData.getSYcoord().get(i))), i, 2);
                defaultTableModel.setValueAt(
                        coordTableFormat.format(Double.parseDouble((String) phaseData.getSZcoord().get(i))), i, 3);
                defaultTableModel.setValueAt(phaseData.getSAtomNames().get(i), i, 4);
                // Only "1" or "yes" count as mobile; any other value, including "0", is shown as
                // "no".
                if (phaseData.getSMobile().get(i).equals("1") || phaseData.getSMobile().get(i).equals("yes"))
                {
                    defaultTableModel.setValueAt("yes", i, 5);
                }
                else
                {
                    defaultTableModel.setValueAt("no", i, 5);
                }
                defaultTableModel.setValueAt(phaseData.getSWeight().get(i), i, 6);
                defaultTableModel.setValueAt(phaseData.getSThermo().get(i), i, 7);
            }
            catch (Exception eAtomCoordsSet)
            {
                // A failure such as a non-numeric coordinate keeps the cells already written,
                // leaves later ones blank and puts "0" in column 7. The loop then moves to the
                // next atom.
                defaultTableModel.setValueAt("0", i, 7);
            }
        }

        updateDialogView();

        this.jTextFieldWaveFunction.setText(Double.toString(dAcr.getCutoffWf()));
        this.jComboBoxWaveFunctionUnit.setSelectedItem(dAcr.getCutoffWfUnit());
        this.jTextFieldChargeDensity.setText(Double.toString(dAcr.getCutoffCd()));
        this.jComboBoxChargeDensityUnit.setSelectedItem(dAcr.getCutoffCdUnit());
        this.jTextFieldNumBand.setText(Integer.toString(dAcr.getNumBand()));
        // Both band-count fields show the same getNumBand value.
        this.jTextFieldEkNumBands.setText(Integer.toString(dAcr.getNumBand()));
        this.jComboBoxExchangeCorrectionEnergy.setSelectedItem(dAcr.getXctype());
        this.jComboBoxSamplingMethod.setSelectedItem(dAcr.getKsamplingMethod());
        this.jTextFieldDeltaTotalEnergy.setText(Double.toString(dAcr.getDeltaTotalEnergy()));
        this.jComboBoxDeltaTotalEnergyUnit.setSelectedItem(dAcr.getDeltaTotalEnergyUnit());
        this.jComboBoxDeltaTotalEnergyUnit.setSelectedItem(dAcr.getDeltaTotalEnergyUnit());
        this.jTextFieldSuccession.setText(Integer.toString(dAcr.getSuccession()));
        this.jTextFieldMaxForce.setText(Double.toString(dAcr.getMaxForce()));
        this.jComboBoxMaxForceUnit.setSelectedItem(dAcr.getMaxForceUnit());

        String[] sChargeNewRow =
        { "", "", "", "", "", "", "", "", "" };
        defaultTableModel2.setRowCount(0);
        // Unlike the solver table below, a failing cell here is not caught and ends the rest of
        // this method.
        for (int i = 0; i < dChr.getChargeRow(); i++)
        {
            defaultTableModel2.addRow(sChargeNewRow);

            for (int j = 0; j < 10; j++)
            {
                defaultTableModel2.setValueAt(dChr.getMixingMethos()[i][j], i, j);
            }
        }
        this.jTextFieldPretreatmentVariable_a.setText(Double.toString(dChr.getAmix()));
        this.jTextFieldPretreatmentVariable_b.setText(Double.toString(dChr.getBmix()));

        String[] sSolversNewRow =
        { "", "", "", "", "", "", "", "", "" };
        defaultTableModel3.setRowCount(0);
        for (int i = 0; i < dWav.getWaveFunctionRow(); i++)
        {

            defaultTableModel3.addRow(sSolversNewRow);

            for (int j = 0; j < 10; j++)
            {
                try
                {
                    defaultTableModel3.setValueAt(dWav.getSolvers()[i][j], i, j);
                }
                catch (Exception eSolver)
                {
                    eSolver.printStackTrace();
                    // "*" marks a cell whose value could not be set
                    defaultTableModel3.setValueAt("*", i, j);
                }
            }
        }

        // Methods in this list go to jComboBoxCalculationMethod1 and the two below go to
        // jComboBoxCalculationMethod2. Any other method leaves both combos unchanged.
        if (dEvo.getMethod().equalsIgnoreCase("quench") || dEvo.getMethod().equalsIgnoreCase("quench")
                || dEvo.getMethod().equalsIgnoreCase("cg") || dEvo.getMethod().equalsIgnoreCase("steepest_descent")
                || dEvo.getMethod().equalsIgnoreCase("quench_with_constraint"))
        {
            this.jComboBoxCalculationMethod1.setSelectedItem(dEvo.getMethod());
        }

        if (dEvo.getMethod().equalsIgnoreCase("temperature_control")
                || dEvo.getMethod().equalsIgnoreCase("velocity_verlet"))
        {
            this.jComboBoxCalculationMethod2.setSelectedItem(dEvo.getMethod());
        }

        this.jTextFieldTimeStepWidth.setText(Double.toString(dEvo.getDt()));
        this.jComboBoxTimeStepWidthUnit.setSelectedItem(dEvo.getDtUnit());
        this.jCheckBoxTheStressCalculation.setSelected(dEvo.getSwStress());

        this.jTextFieldMaxCPUTime.setText(Double.toString(dCon.getCpumax()));
        this.jComboBoxMaxCPUTimeUnit.setSelectedItem(dCon.getCpumaxUnit());
        this.jTextFieldMaxIterCount.setText(Integer.toString(dCon.getMaxIteration()));

        // This repeats the condition-to-index mapping in getJComboBoxCondion and must stay in step
        // with it and with the order of sConditionItem. Selecting index 3 or 4 here fires the
        // listener and opens the charge file prompt.
        if (dCon.getCondition() == -1)
        {
            this.jComboBoxCondion.setSelectedIndex(0);
        }
        else if (dCon.getCondition() == 0)
        {
            this.jComboBoxCondion.setSelectedIndex(1);
        }
        else if (dCon.getCondition() == 1)
        {
            this.jComboBoxCondion.setSelectedIndex(2);
        }
        else if (dCon.getCondition() == 2)
        {
            this.jComboBoxCondion.setSelectedIndex(3);
        }
        else if (dCon.getCondition() == 3)
        {
            this.jComboBoxCondion.setSelectedIndex(4);
        }

        this.jCheckBoxDensityOfState.setSelected(dPos.getSwDos());
        this.jComboBoxCalculationMethod.setSelectedItem(dPos.getSwDosMethod());
        this.jTextFieldEnergyAccuracy.setText(Double.toString(dPos.getDeltaEdos().doubleValue()));
        this.jComboBoxEnergyAccuracyUnit.setSelectedItem(dPos.getDeltaEdosUnit());
        // Only "on" or "off", ignoring case, change the checkbox; any other value keeps its
        // current state.
        if (dPos.getsChargeSwChargeRspace().equalsIgnoreCase("on"))
        {
            this.jCheckBoxCharge.setSelected(true);
        }
        if (dPos.getsChargeSwChargeRspace().equalsIgnoreCase("off"))
        {
            this.jCheckBoxCharge.setSelected(false);
        }
        this.jComboBoxFileType.setSelectedItem(dPos.getChrgeFileType());
        // A null title keeps whatever text the field already holds.
        if (dPos.getTitle() != null)
        {
            this.jTextFieldTitle.setText(dPos.getTitle());
        }

        /*
         * Output Control
         */
        if (dOut.getBase() == 0)
        {
            this.jCheckBoxPulayChargeMixing.setSelected(false);
        }
        if (dOut.getBase() == 1)
        {
            this.jCheckBoxPulayChargeMixing.setSelected(true);
        }
        if (dOut.getTiming() == 0)
        {
            this.jCheckBoxTiming.setSelected(false);
        }
        if (dOut.getTiming() == 1)
        {
            this.jCheckBoxTiming.setSelected(true);
        }
        if (dOut.getSolver() == 0)
        {
            this.jCheckBoxSolver.setSelected(false);
        }
        if (dOut.getSolver() == 1)
        {
            this.jCheckBoxSolver.setSelected(true);
        }
        if (dOut.getEvdff() == 0)
        {
            this.jCheckBoxEigenenergyDifference.setSelected(false);
        }
        if (dOut.getEvdff() == 1)
        {
            this.jCheckBoxEigenenergyDifference.setSelected(true);
        }
        if (dOut.getRmm() == 0)
        {
            this.jCheckBoxRMM.setSelected(false);
        }
        if (dOut.getRmm() == 1)
        {
            this.jCheckBoxRMM.setSelected(true);
        }
        if (dOut.getSnl() == 0)
        {
            this.jCheckBoxNonlocalPotential.setSelected(false);
        }
        if (dOut.getSnl() == 1)
        {
            this.jCheckBoxNonlocalPotential.setSelected(true);
        }
        if (dOut.getGdiis() == 0)
        {
            this.jCheckBoxGDIISMethod.setSelected(false);
        }
        if (dOut.getGdiis() == 1)
        {
            this.jCheckBoxGDIISMethod.setSelected(true);
        }
        if (dOut.getEigenvalue() == 0)
        {
            this.jCheckBoxEigenvalue.setSelected(false);
        }
        if (dOut.getEigenvalue() == 1)
        {
            this.jCheckBoxEigenvalue.setSelected(true);
        }
        if (dOut.getSpg() == 0)
        {
            this.jCheckBoxSPaceGroup.setSelected(false);
        }
        if (dOut.getSpg() == 1)
        {
            this.jCheckBoxSPaceGroup.setSelected(true);
        }
        if (dOut.getKp() == 0)
        {
            this.jCheckBoxKpoint.setSelected(false);
        }
        if (dOut.getKp() == 1)
        {
            this.jCheckBoxKpoint.setSelected(true);
        }
        if (dOut.getMatdiagon() == 0)
        {
            this.jCheckBoxDiagonalMatrix.setSelected(false);
        }
        if (dOut.getMatdiagon() == 1)
        {
            this.jCheckBoxDiagonalMatrix.setSelected(true);
        }
        if (dOut.getVlhxcq() == 0)
        {
            this.jCheckBoxLocalPotential.setSelected(false);
        }
        if (dOut.getVlhxcq() == 1)
        {
            this.jCheckBoxLocalPotential.setSelected(true);
        }
        if (dOut.getTotalcharge() == 0)
        {
            this.jCheckBoxElectronDensity.setSelected(false);
        }
        if (dOut.getTotalcharge() == 1)
        {
            this.jCheckBoxElectronDensity.setSelected(true);
        }
        if (dOut.getSubmat() == 0)
        {
            this.jCheckBoxSubmatrix.setSelected(false);
        }
        if (dOut.getSubmat() == 1)
        {
            this.jCheckBoxSubmatrix.setSelected(true);
        }
        if (dOut.getStrcfctr() == 0)
        {
            this.jCheckBoxStructureFactor.setSelected(false);
        }
        if (dOut.getStrcfctr() == 1)
        {
            this.jCheckBoxStructureFactor.setSelected(true);
        }
        if (dOut.getParallel() == 0)
        {
            this.jCheckBoxParallel.setSelected(false);
        }
        if (dOut.getParallel() == 1)
        {
            this.jCheckBoxParallel.setSelected(true);
        }
        if (dOut.getInputFile() == 0)
        {
            this.jCheckBoxFINP.setSelected(false);
        }
        if (dOut.getInputFile() == 1)
        {
            this.jCheckBoxFINP.setSelected(true);
        }
        if (dOut.getJobstatus() == 0)
        {
            this.jCheckBoxJobStatus.setSelected(false);
        }
        if (dOut.getJobstatus() == 1)
        {
            this.jCheckBoxJobStatus.setSelected(true);
        }
    }
}
