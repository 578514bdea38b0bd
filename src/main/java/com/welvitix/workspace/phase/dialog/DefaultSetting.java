/*
 * Copies default values from eight holder objects into the widgets of a settings dialog, and all
 * of this work happens in one constructor call. It fills the sections in a fixed order: structure,
 * accuracy, charge mixing, wave function, structure evolution, control, post-processing and
 * output, then the Ekcal accuracy options. The event string decides whether geometry the user has
 * entered is wiped: "New", in any case, blanks the cell-vector table, the lattice text fields and
 * the atom and element tables, while any other value leaves them as they are. The class keeps no
 * state beyond the stored references, so the defaults are applied again only by building a new
 * instance.
 */
package com.welvitix.workspace.phase.dialog;

import javax.swing.table.DefaultTableModel;

public class DefaultSetting {
    /**
     * References to the dialog and the default holders, kept as fields; the constructor reads from
     * its parameters directly rather than from these fields.
     */
    SettingsDialog settingsDialog;
    DefaultStructure dStr;
    DefaultAccuracy dAcr;
    DefaultChargeMixing dChr;
    DefaultWavefunction dWav;
    DefaultStructureEvolution dEvo;
    DefaultControl dCon;
    DefaultPostprocessing dPos;
    DefaultOutput dOut;

    /**
     * Every getter that is checked with equalsIgnoreCase below must return a non-null string,
     * because calling equalsIgnoreCase on null throws a NullPointerException and stops the rest of
     * the filling.
     */
    public DefaultSetting(String sEventCom, SettingsDialog settingsDialog, DefaultStructure dStr, DefaultAccuracy dAcr, DefaultChargeMixing dChr,
                             DefaultWavefunction dWav, DefaultStructureEvolution dEvo,
                             DefaultControl dCon, DefaultPostprocessing dPos, DefaultOutput dOut
                             ){

        this.settingsDialog = settingsDialog;
        this.dStr = dStr;
        this.dChr = dChr;
        this.dWav = dWav;
        this.dEvo = dEvo;
        this.dCon = dCon;
        this.dPos = dPos;
        this.dOut = dOut;

        System.out.println("---DefaultSetteing:Structure---");
        //Structure
        if(dStr.getUnitCellType().equalsIgnoreCase("primitive") || dStr.getUnitCellType().equalsIgnoreCase("Primitive")) {
            // equalsIgnoreCase lets any casing of "primitive" reach here; if the type matches
            // neither word, both radio buttons keep their previous state.
            settingsDialog.getJRadioButtonPrimitive().setSelected(true);
            settingsDialog.getJRadioButtonBravais().setSelected(false);
        }
        if(dStr.getUnitCellType().equalsIgnoreCase("Bravais") || dStr.getUnitCellType().equalsIgnoreCase("bravais")) {
            settingsDialog.getJRadioButtonPrimitive().setSelected(false);
            settingsDialog.getJRadioButtonBravais().setSelected(true);
        }

        // Vector input is always switched off and its table disabled, so the lattice-parameter
        // mode selected further down is the one left active.
        settingsDialog.getJRadioButtonVector().setSelected(false);
        settingsDialog.getJTableCellVector().setEnabled(false);
        // For any event other than "New", the three-by-three vector cells keep their current
        // contents.
        if (sEventCom.equalsIgnoreCase("New")) {
            for(int i=1; i<4; i++) {
                for (int j=0; j<3; j++) {  //j should change from 0 to 2
                    settingsDialog.getJTableCellVector().setValueAt("",j,i);  //row j=0,1,2, column i=1,2,3
                }
            }
        }

        settingsDialog.getJRadioButtonLattice().setSelected(true);
        settingsDialog.getJComboBoxUnit1().setEnabled(true);
        // For a non-editable JComboBox, setSelectedItem with a value that is not in its list
        // leaves the current selection unchanged; the same holds for every combo box filled this
        // way below.
        settingsDialog.getJComboBoxUnit1().setSelectedItem(dStr.getCellLengthUnit());
        settingsDialog.getJTextFieldAcell().setEnabled(true);
        settingsDialog.getJTextFieldBcell().setEnabled(true);
        settingsDialog.getJTextFieldCcell().setEnabled(true);
        settingsDialog.getJTextFieldAlpha().setEnabled(true);
        settingsDialog.getJTextFieldBeta().setEnabled(true);
        settingsDialog.getJTextFieldGamma().setEnabled(true);

        // The lattice lengths and angles are cleared only for "New", but they are enabled for
        // every event.
        if (sEventCom.equalsIgnoreCase("New")) {
            settingsDialog.getJTextFieldAcell().setText("");
            settingsDialog.getJTextFieldBcell().setText("");
            settingsDialog.getJTextFieldCcell().setText("");
            settingsDialog.getJTextFieldAlpha().setText("");
            settingsDialog.getJTextFieldBeta().setText("");
            settingsDialog.getJTextFieldGamma().setText("");
        }

        // A symmetry method other than "automatic" or "manual" leaves both buttons as they were.
        if(dStr.getSymmetryMethod().equalsIgnoreCase("automatic")) {
            settingsDialog.getJRadioButtonAutomatic().setSelected(true);
            settingsDialog.getJRadioButtonManual().setSelected(false);
        }
        if(dStr.getSymmetryMethod().equalsIgnoreCase("manual")) {
            settingsDialog.getJRadioButtonAutomatic().setSelected(false);
            settingsDialog.getJRadioButtonManual().setSelected(true);
        }

        settingsDialog.getJComboBoxCoodinateSym().setSelectedItem(dStr.getCoordinateSys());

        // Only the matching button is set to true and no button is explicitly cleared; "antiferro"
        // and "af" both select antiferro, and an unknown state changes nothing.
        if(dStr.getMagneticState().equalsIgnoreCase("para")) {
            settingsDialog.getJRadioButtonPararellSpin().setSelected(true);
        }
        if(dStr.getMagneticState().equalsIgnoreCase("antiferro") || dStr.getMagneticState().equalsIgnoreCase("af")) {
            settingsDialog.getJRadioButtonAntiFerro().setSelected(true);
        }
        if(dStr.getMagneticState().equalsIgnoreCase("ferro")) {
            settingsDialog.getJRadioButtonFerro().setSelected(true);
        }

        System.out.println("---DefaultSetteing:Accuracy---");
        //Accuracy

        settingsDialog.getJTextFieldWaveFunction().setText(Double.toString(dAcr.getCutoffWf()));
        settingsDialog.getJComboBoxWaveFunctionUnit().setSelectedItem(dAcr.getCutoffWfUnit());

        // Numeric defaults become text through Double.toString, so a cutoff of 25 is shown as
        // "25.0".
        settingsDialog.getJTextFieldChargeDensity().setText(Double.toString(dAcr.getCutoffCd()));
        settingsDialog.getJComboBoxChargeDensityUnit().setSelectedItem(dAcr.getCutoffCdUnit());

        // The band count always starts blank; whether this field is enabled is decided later by
        // the Ekcal block.
        settingsDialog.getJTextFieldNumBand().setText("");
        settingsDialog.getJComboBoxExchangeCorrectionEnergy().setSelectedItem(dAcr.getXctype());
        settingsDialog.getJComboBoxSamplingMethod().setSelectedItem(dAcr.getSmearingMethod());

        settingsDialog.getJTextFieldDeltaTotalEnergy().setText(Double.toString(dAcr.getDeltaTotalEnergy()));
        settingsDialog.getJComboBoxDeltaTotalEnergyUnit().setSelectedItem(dAcr.getDeltaTotalEnergyUnit());

        // Counts use Integer.toString, so they appear without a decimal part, for example "3".
        settingsDialog.getJTextFieldSuccession().setText(Integer.toString(dAcr.getSuccession()));

        settingsDialog.getJTextFieldMaxForce().setText(Double.toString(dAcr.getMaxForce()));
        settingsDialog.getJComboBoxMaxForceUnit().setSelectedItem(dAcr.getMaxForceUnit());



        System.out.println("---DefaultSetteing:ChargeMixing---");
        //Charge Mixing
        DefaultTableModel modelCharge = (DefaultTableModel) settingsDialog.getJTableChargeMixing().getModel(); //table model
        modelCharge.setRowCount(0); //Initializing the table
        // The first cell is the literal "1", and the table was just emptied, so it ends up with
        // exactly this one row; the other nine cells come straight from the holder's string
        // getters in this order.
        String[] sChargeDefaultData = {"1", dChr.getMixingMethod(),dChr.getsRmxs(),
                dChr.getsRmxe(), dChr.getsItr(), dChr.getVar(),
                dChr.getsPrec(), dChr.getsIstr(),
                dChr.getsNbmix(), dChr.getUpdate()};

        modelCharge.addRow(sChargeDefaultData); //the data set is added to the table
        // The two pretreatment values a and b are shown through Double.toString, for example 0.5
        // becomes "0.5".
        settingsDialog.getJTextFieldPretreatmentVariable_a().setText(Double.toString(dChr.getAmix()));
        settingsDialog.getJTextFieldPretreatmentVariable_b().setText(Double.toString(dChr.getBmix()));


        System.out.println("---DefaultSetteing:WaveFunction---");
        //Wave Function
        DefaultTableModel modelWave = (DefaultTableModel) settingsDialog.getJTableWaveFunction().getModel(); //table model
        // Because the table is emptied before the solver checks, a solver name that none of the
        // branches below matches leaves the table with no rows.
        modelWave.setRowCount(0); //Initializing the table

        //Wave Function
        if (dWav.getSol().equalsIgnoreCase("MatrixDiagonal") || dWav.getSol().equalsIgnoreCase("submat")) {
            // "*" fills the columns that this solver does not use; for MatrixDiagonal or submat
            // only the iteration limit and cmix are filled in.
            String[] sWaveDefaultData = {Integer.toString(1), dWav.getSol(),dWav.getsTill_n(),
                    "*", "*", "*", "*", "*",
                    dWav.getsCmix(), "*"};
            modelWave.addRow(sWaveDefaultData); //the data set is added to the table
        }
        if (dWav.getSol().equalsIgnoreCase("lm+MSD") || dWav.getSol().equalsIgnoreCase("lm+SD") || dWav.getSol().equalsIgnoreCase("CG")
                || dWav.getSol().equalsIgnoreCase("lm+CG") || dWav.getSol().equalsIgnoreCase("RMM2P")
                || dWav.getSol().equalsIgnoreCase("RMM2") || dWav.getSol().equalsIgnoreCase("RMM3")){
            // These seven solvers share one layout: they fill dts, prec, cmix and submat, and mark
            // the three middle columns with "*".
            String[] sWaveDefaultData = {Integer.toString(1), dWav.getSol(),dWav.getsTill_n(),
                    dWav.getsDts(), "*", "*", "*",
                    dWav.getsPrec(), dWav.getsCmix(), dWav.getsSubmat()};
            modelWave.addRow(sWaveDefaultData);
        }
        if(dWav.getSol().equalsIgnoreCase("MSD") || dWav.getSol().equalsIgnoreCase("SD")){
            // MSD and SD are the only solvers that fill all ten columns; dte is a double and is
            // converted here, while the other values are already strings.
            String[] sWaveDefaultData = {Integer.toString(1), dWav.getSol(),dWav.getsTill_n(),
                    dWav.getsDts(), Double.toString(dWav.getDte()), dWav.getsItr(), dWav.getVar(),
                    dWav.getsPrec(), dWav.getsCmix(), dWav.getsSubmat()};
            modelWave.addRow(sWaveDefaultData);
        }
        if (dWav.getSol().equalsIgnoreCase("Davidson")) {
            // Davidson fills the iteration limit, prec and cmix, and marks the rest with "*".
            String[] sWaveDefaultData = {Integer.toString(1), dWav.getSol(),dWav.getsTill_n(),
                    "*", "*", "*", "*",
                    dWav.getsPrec(), dWav.getsCmix(), "*"};
            modelWave.addRow(sWaveDefaultData);
        }

        // modelWave is the same object that was taken from this table above, so this reinstalls
        // the model the table already holds.
        settingsDialog.getJTableWaveFunction().setModel(modelWave);


        System.out.println("---DefaultSetteing:StructureEvolution---");
        //Structure Evolution:
        if (dEvo.getTempCheck()) {
            // With temperature control on, the second method combo replaces the first; the default
            // method is selected only in the first combo, in the branch below.
            settingsDialog.getJCheckBoxTemperatureControl().setSelected(true);
            settingsDialog.getJComboBoxCalculationMethod1().setVisible(false);
            settingsDialog.getJComboBoxCalculationMethod2().setVisible(true);
        }
        if (!dEvo.getTempCheck()) {
            settingsDialog.getJCheckBoxTemperatureControl().setSelected(false);
            settingsDialog.getJComboBoxCalculationMethod1().setVisible(true);
            // The method is set while the first combo is visible, and the second combo's selection
            // is not touched.
            settingsDialog.getJComboBoxCalculationMethod1().setSelectedItem(dEvo.getMethod());
            settingsDialog.getJComboBoxCalculationMethod2().setVisible(false);
        }

        settingsDialog.getJTextFieldTimeStepWidth().setText(Double.toString(dEvo.getDt()));
        settingsDialog.getJComboBoxTimeStepWidthUnit().setSelectedItem(dEvo.getDtUnit());

        // The two opposite tests together always leave the stress box in the state given by the
        // holder.
        if (dEvo.getSwStress()) settingsDialog.getJCheckBoxTheStressCalculation().setSelected(true);
        if (!dEvo.getSwStress()) settingsDialog.getJCheckBoxTheStressCalculation().setSelected(false);

        System.out.println("---DefaultSetteing:Control---");
        //Control:
        settingsDialog.getJTextFieldMaxCPUTime().setText(Double.toString(dCon.getCpumax()));
        settingsDialog.getJComboBoxMaxCPUTimeUnit().setSelectedItem(dCon.getCpumaxUnit());
        settingsDialog.getJTextFieldMaxIterCount().setText(Integer.toString(dCon.getMaxIteration()));
        // The combo index is the condition plus one; for example, condition 2 selects index 3. A
        // value outside -1 to 3 leaves the current selection unchanged.
        if (dCon.getCondition() == -1) settingsDialog.getJComboBoxCondion().setSelectedIndex(0);
        else if (dCon.getCondition() == 0) settingsDialog.getJComboBoxCondion().setSelectedIndex(1);
        else if (dCon.getCondition() == 1) settingsDialog.getJComboBoxCondion().setSelectedIndex(2);
        else if (dCon.getCondition() == 2) settingsDialog.getJComboBoxCondion().setSelectedIndex(3);
        else if (dCon.getCondition() == 3) settingsDialog.getJComboBoxCondion().setSelectedIndex(4);

        System.out.println("---DefaultSetteing:PostProcessing---");
        //Post-processing:
        if (dPos.getSwDos()){
            settingsDialog.getJCheckBoxDensityOfState().setSelected(true);
            settingsDialog.getJComboBoxCalculationMethod().setEnabled(true);
            settingsDialog.getJTextFieldEnergyAccuracy().setEnabled(true);
            settingsDialog.getJComboBoxEnergyAccuracyUnit().setEnabled(true);
        }
        if (!dPos.getSwDos()){
            settingsDialog.getJCheckBoxDensityOfState().setSelected(false);
            settingsDialog.getJComboBoxCalculationMethod().setEnabled(false);
            settingsDialog.getJTextFieldEnergyAccuracy().setEnabled(false);
            settingsDialog.getJComboBoxEnergyAccuracyUnit().setEnabled(false);
        }
        // The DOS values are written whether or not the widgets are enabled, so they are already
        // filled in when the box is checked later.
        settingsDialog.getJComboBoxCalculationMethod().setSelectedItem(dPos.getSwDosMethod());
        // getDeltaEdos returns an object whose doubleValue gives the number shown, for example
        // "0.001".
        settingsDialog.getJTextFieldEnergyAccuracy().setText(Double.toString(dPos.getDeltaEdos().doubleValue()));
        settingsDialog.getJComboBoxEnergyAccuracyUnit().setSelectedItem(dPos.getDeltaEdosUnit());
        // The charge box mirrors the rspace flag; the file type is selected whatever the flag is.
        if (dPos.getChargeSwChargeRspace()) settingsDialog.getJCheckBoxCharge().setSelected(true);
        if (!dPos.getChargeSwChargeRspace()) settingsDialog.getJCheckBoxCharge().setSelected(false);
        settingsDialog.getJComboBoxFileType().setSelectedItem(dPos.getChrgeFileType());
        // The title is always cleared, whatever the event.
        settingsDialog.getJTextFieldTitle().setText("");

        System.out.println("---DefaultSetteing:Output---");

        // Each output flag checks its box only when it equals 1; 0 or any other value leaves the
        // box unchecked.
        if (dOut.getSpg()==1) settingsDialog.getJCheckBoxSPaceGroup().setSelected(true);
        else settingsDialog.getJCheckBoxSPaceGroup().setSelected(false);
        if (dOut.getEigenvalue()==1) settingsDialog.getJCheckBoxEigenvalue().setSelected(true);
        else settingsDialog.getJCheckBoxEigenvalue().setSelected(false);
        if (dOut.getEvdff()==1) settingsDialog.getJCheckBoxEigenenergyDifference().setSelected(true);
        else settingsDialog.getJCheckBoxEigenenergyDifference().setSelected(false);
        if (dOut.getStrcfctr()==1) settingsDialog.getJCheckBoxStructureFactor().setSelected(true);
        else settingsDialog.getJCheckBoxStructureFactor().setSelected(false);
        if (dOut.getTiming()==1) settingsDialog.getJCheckBoxTiming().setSelected(true);
        else settingsDialog.getJCheckBoxTiming().setSelected(false);
        if (dOut.getGdiis()==1) settingsDialog.getJCheckBoxGDIISMethod().setSelected(true);
        else settingsDialog.getJCheckBoxGDIISMethod().setSelected(false);
        if (dOut.getPulay()==1) settingsDialog.getJCheckBoxPulayChargeMixing().setSelected(true);
        else settingsDialog.getJCheckBoxPulayChargeMixing().setSelected(false);
        if (dOut.getSolver()==1) settingsDialog.getJCheckBoxSolver().setSelected(true);
        else settingsDialog.getJCheckBoxSolver().setSelected(false);
        if (dOut.getTotalcharge()==1) settingsDialog.getJCheckBoxElectronDensity().setSelected(true);
        else settingsDialog.getJCheckBoxElectronDensity().setSelected(false);
        if (dOut.getRmm()==1) settingsDialog.getJCheckBoxRMM().setSelected(true);
        else settingsDialog.getJCheckBoxRMM().setSelected(false);
        if (dOut.getMatdiagon()==1) settingsDialog.getJCheckBoxDiagonalMatrix().setSelected(true);
        else settingsDialog.getJCheckBoxDiagonalMatrix().setSelected(false);
        if (dOut.getSubmat()==1) settingsDialog.getJCheckBoxSubmatrix().setSelected(true);
        else settingsDialog.getJCheckBoxSubmatrix().setSelected(false);
        if (dOut.getSnl()==1) settingsDialog.getJCheckBoxNonlocalPotential().setSelected(true);
        else settingsDialog.getJCheckBoxNonlocalPotential().setSelected(false);
        if (dOut.getVlhxcq()==1) settingsDialog.getJCheckBoxLocalPotential().setSelected(true);
        else settingsDialog.getJCheckBoxLocalPotential().setSelected(false);
        if (dOut.getKp()==1) settingsDialog.getJCheckBoxKpoint().setSelected(true);
        else settingsDialog.getJCheckBoxKpoint().setSelected(false);
        if (dOut.getParallel()==1) settingsDialog.getJCheckBoxParallel().setSelected(true);
        else settingsDialog.getJCheckBoxParallel().setSelected(false);
        if (dOut.getInputFile()==1) settingsDialog.getJCheckBoxFINP().setSelected(true);
        else settingsDialog.getJCheckBoxFINP().setSelected(false);
        if (dOut.getParallelDebug()==1) settingsDialog.getJCheckBoxParallelDebug().setSelected(true);
        else settingsDialog.getJCheckBoxParallelDebug().setSelected(false);
        if (dOut.getJobstatus()==1) settingsDialog.getJCheckBoxJobStatus().setSelected(true);
        else settingsDialog.getJCheckBoxJobStatus().setSelected(false);

        // This runs after the accuracy section, and enablement of the band count and sampling
        // widgets is decided only here; with Ekcal on, those four widgets are disabled.
        if (dAcr.isBEkcalCheck()) {
            settingsDialog.getJCheckBoxEkcal().setSelected(true);
            settingsDialog.getJTextFieldNumBand().setEnabled(false);
            settingsDialog.getJButtonNumBand().setEnabled(false);
            settingsDialog.getJComboBoxSamplingMethod().setEnabled(false);
            settingsDialog.getJButtonSamplingMethod().setEnabled(false);
        }
        if (!dAcr.isBEkcalCheck()){
            settingsDialog.getJCheckBoxEkcal().setSelected(false);
            settingsDialog.getJTextFieldNumBand().setEnabled(true);
            settingsDialog.getJButtonNumBand().setEnabled(true);
            settingsDialog.getJComboBoxSamplingMethod().setEnabled(true);
            settingsDialog.getJButtonSamplingMethod().setEnabled(true);
        }
        // The Ekcal parameters are filled whatever the check state, using Integer.toString for
        // counts and Double.toString for the eigenvalue tolerance.
        settingsDialog.getJTextFieldNumExtraBands().setText(Integer.toString(dAcr.getNumExtraBands()));
        settingsDialog.getJTextFieldNumMaxIte().setText(Integer.toString(dAcr.getNumMaxIteration()));
        settingsDialog.getJTextFieldSwEval().setText(Double.toString(dAcr.getDeltaEigenvalue()));
        settingsDialog.getJComboBoxSwEvalUnit().setSelectedItem(dAcr.getDeltaEigenvalueUnit());
        settingsDialog.getJTextFieldEkSuccession().setText(Integer.toString(dAcr.getEkSuccession()));

        // The Ekcal band count starts blank, like the main band count.
        settingsDialog.getJTextFieldEkNumBands().setText("");
        settingsDialog.getJComboBoxEkcalSamplingMethod().setSelectedItem(dAcr.getKsamplingMethod());

        // Only "New" empties the atom and element tables; for any other event their rows are kept.
        if (sEventCom.equalsIgnoreCase("New")) {
            DefaultTableModel modelAtom = (DefaultTableModel) settingsDialog.getJTableAtomList().getModel(); //table model
            modelAtom.setRowCount(0); //Initializing the table

            DefaultTableModel modelElement = (DefaultTableModel) settingsDialog.getJTableElementList().getModel(); //table model
            modelElement.setRowCount(0); //Initializing the table
        }
    }
}
