package com.welvitix.workspace.phase.dialog;
import java.io.File;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.commons.io.FileUtils;

/**
 * Collects calculation settings from its tabs into the Default* models and phaseData, then saves
 * them through SaveNfinp.
 */
@SuppressWarnings("serial")
public class SettingsDialog extends JDialog {
	private JRadioButton jRadioButtonAutomatic = null;
	private JRadioButton jRadioButtonManual = null;
	private JRadioButton jRadioButtonPararellSpin = null;
	private JRadioButton jRadioButtonAntiFerro = null;
	private JRadioButton jRadioButtonFerro = null;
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
	private JCheckBox jCheckBoxTemperatureControl = null;
	private JTextField jTextFieldTimeStepWidth = null;
	private JComboBox jComboBoxTimeStepWidthUnit = null;
	private JCheckBox jCheckBoxTheStressCalculation = null;
	private JTextField jTextFieldMaxCPUTime = null;
	private JComboBox jComboBoxMaxCPUTimeUnit = null;
	private JTextField jTextFieldMaxIterCount = null;
	private JCheckBox jCheckBoxSPaceGroup = null;
	private JCheckBox jCheckBoxEigenenergyDifference = null;
	private JCheckBox jCheckBoxStructureFactor = null;
	private JCheckBox jCheckBoxTiming = null;
	private JCheckBox jCheckBoxGDIISMethod = null;
	private JCheckBox jCheckBoxPulayChargeMixing = null;
	private JCheckBox jCheckBoxSolver = null;
	private JCheckBox jCheckBoxRMM = null;
	private JCheckBox jCheckBoxDiagonalMatrix = null;
	private JCheckBox jCheckBoxSubmatrix = null;
	private JCheckBox jCheckBoxNonlocalPotential = null;
	private JCheckBox jCheckBoxLocalPotential = null;
	private JCheckBox jCheckBoxKpoint = null;
	private JCheckBox jCheckBoxParallel = null;
	private JCheckBox jCheckBoxFINP = null;
	private JCheckBox jCheckBoxParallelDebug = null;
	private JCheckBox jCheckBoxCharge = null;
	private JComboBox jComboBoxFileType = null;
	private JTextField jTextFieldTitle = null;
	private JCheckBox jCheckBoxDensityOfState = null;
	private JCheckBox jCheckBoxWaveFunction = null;
	private JCheckBox jCheckBoxChargeMixing = null;
	private JComboBox jComboBoxCalculationMethod = null;
	private JTextField jTextFieldEnergyAccuracy = null;
	private JComboBox jComboBoxEnergyAccuracyUnit = null;
	private JTextField jTextFieldNumExtraBands = null;
	private JTextField jTextFieldNumMaxIte = null;
	private JTextField jTextFieldSwEval = null;
	private JComboBox jComboBoxSwEvalUnit = null;
	private JTextField jTextFieldEkSuccession = null;
	private JCheckBox jCheckBoxJobStatus = null;
	private JTextField jTextFieldPretreatmentVariable_a = null;
	private JTextField jTextFieldPretreatmentVariable_b = null;
	

	private SaveNfinp saveNfinp = null;
	private JTable jTableAtomList = null;
	
	private JTable jTableElementList = null;
	
	private JTable jTableChargeMixing = null;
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
	
	
	
	private JTable jTableCellVector = null;
	private JRadioButton jRadioButtonPrimitive = null;
	private JRadioButton jRadioButtonBravais = null;
	private JTextField jTextFieldAcell = null;
	private JTextField jTextFieldAlpha = null;
	private JTextField jTextFieldBcell = null;
	private JTextField jTextFieldBeta = null;
	private JTextField jTextFieldCcell = null;
	private JTextField jTextFieldGamma = null;	
	private JComboBox jComboBoxUnit1 = null;
	private JComboBox jComboBoxCoodinateSym = null;
	/**
	 * Label of the field currently being read. When an exception leaves saveSettings, this names
	 * where reading stopped.
	 */
	private String sReadingTab = null;
	//Used to identify where the input text field has an error with the entered value.
	private  int iError = 0;
	
	//100~200:Cell Tab
	//200~300:Accuracy Tab. 
	//300~400:ChargeMixing Tab
	//600~700:Control Tab
	//700~800:PostProsessing Tab
	private  JComboBox jComboBoxCondion = null;
	private File phaseDataDir = null;	
	/**
	 * Suffix matched against file names in iodir and used in the fixed-charge file name. It is
	 * compared after those names are lower-cased.
	 */
	private String computationMode = "";
	
	private File iodir;
	private File fixedChargeFile = null;
	private String[] usingPotentialFileNames = null;
	

	/**
	 * Reads every tab in a fixed order and stores the values in the Default* models. It then
	 * writes the input file and the file-names file, and finally prepares or clears the files for
	 * this computation mode. It stops at the first bad field. Most fields set iError before
	 * throwing, and sReadingTab always names the last field reached.
	 */
	private void saveSettings(File inputFile, File fileNamesFile) throws Exception {
		removeGarbageFiles(phaseDataDir);
	
		
		// Sized by the atom total with 8 columns. It is filled only in the atom list step near the
		// end.
		String[][] sAtomList = new String[phaseData.getAtomSum()][8];
		
		int iAtomKind = phaseData.getAtomKind();
		// Holds one entry per atom kind, in element-table row order. It is passed to getNumBands
		// and to makeFileNamesFile.
		usingPotentialFileNames = new String[iAtomKind];
		// Check for potential file names
		for (int i = 0; i < iAtomKind; i++) {
			boolean ok = true;
			if (jTableElementList.getValueAt(i, 6) != null){
				usingPotentialFileNames[i] = jTableElementList.getValueAt(i, 6).toString().trim();
				if (usingPotentialFileNames[i].equalsIgnoreCase("Not Found") || usingPotentialFileNames[i].length() == 0) {
					ok = false;
				}
			}else{
				ok = false;
			}
			if (!ok) {
				String atomName = jTableElementList.getValueAt(i, 1).toString();
				throw new Exception("Potential file does not exist for '" + atomName + "'.");
			}
		}
		
		//CellType tab		
		
		sReadingTab = "UnitCellType";
		// If neither radio button is selected, the unit cell type saved earlier is kept.
		if(jRadioButtonBravais.isSelected()){
			dStr.setUnitCellType("Bravais");
		}
		if(jRadioButtonPrimitive.isSelected()){
			dStr.setUnitCellType("Primitive");				
		}
		
		//CellLength_Unit tab
		
		if(dStr.getUnitCellType().trim().equalsIgnoreCase("Bravais") && dStr.getSelectBravais()){
			double a = -1.0;
			double b = -1.0;
			double c = -1.0;
			double alpha = -1.0;
			double beta = -1.0;
			double gamma = -1.0;
			
			sReadingTab = "ACell";
			String str = jTextFieldAcell.getText().trim();
			// In the cell and accuracy tabs an empty field sets an odd code and a field failing
			// halfSizeChar sets the even code just below it, such as 101 and 100 here.
			if (str.length() == 0) {				
				iError = 101;
				throw new NoValueException("Unit ACell");
			} else {
				if (!halfSizeChar(str)) {
					iError = 100;
					throw new HalfSizeCharException("Unit ACell");
				} else {
					// Text that passes halfSizeChar but is not a number makes parseDouble throw
					// NumberFormatException. That exception leaves the method without setting
					// iError.
					a = Double.parseDouble(str);
					phaseData.setdX(a);
				}
			}
			sReadingTab = "BCell";
			str = jTextFieldBcell.getText().trim();
			if (str.length() == 0) {				
				iError = 103;
				throw new NoValueException("Unit BCell");
			} else {
				if (!halfSizeChar(str)) {
					iError = 102;
					throw new HalfSizeCharException("Unit BCell");
				} else {
					b = Double.parseDouble(str);
					phaseData.setdY(b);
				}
			}
			sReadingTab = "CCell";
			str = jTextFieldCcell.getText().trim();
			if (str.length() == 0) {				
				iError = 105;
				throw new NoValueException("Unit CCell");
			} else {
				if (!halfSizeChar(str)) {
					iError = 104;
					throw new HalfSizeCharException("Unit CCell");
				} else {
					c = Double.parseDouble(str);
					phaseData.setdZ(c);
				}
			}
			sReadingTab = "Alpha";
			str = jTextFieldAlpha.getText().trim();
			if (str.length() == 0) {				
				iError = 107;
				throw new NoValueException("Unit Alpha");
			} else {				
				if (!halfSizeChar(str)) {
					iError = 106;
					throw new HalfSizeCharException("Unit Alpha");
				} else {
					alpha = Double.parseDouble(str);
					phaseData.setAlpha(alpha);
				}
			}
			sReadingTab = "Beta";
			str = jTextFieldBeta.getText().trim();
			if (str.length() == 0) {				
				iError = 109;
				throw new NoValueException("Unit Beta");
			} else {
				if (!halfSizeChar(str)) {
					iError = 108;
					throw new HalfSizeCharException("Unit Beta");
				} else {
					beta = Double.parseDouble(str);
					phaseData.setBeta(beta);
				}
			}
			sReadingTab = "Gamma";
			str = jTextFieldGamma.getText().trim();
			if (str.length() == 0) {				
				iError = 111;
				throw new NoValueException("Unit Gamma");
			} else {
				if (!halfSizeChar(str)) {
					iError = 110;
					throw new HalfSizeCharException("Unit Gamma");
				} else {
					gamma = Double.parseDouble(str);
					phaseData.setGamma(gamma);
				}
			}

		}else{
			
			double[] sA = new double[3];
			double[] sB = new double[3];
			double[] sC = new double[3];		
			
			// Columns 1 to 3 of the cell vector table hold the three components, and column 0 is
			// skipped. Each vector is passed on after every component, so only the last call
			// carries the full vector. For example, row 0 holding 1, 0, 0 gives {1, 0, 0}.
			for(int i= 1;i<4;i++){
				sReadingTab = "a_Vector";
				if (jTableCellVector.getValueAt(0,i).toString().trim().length() == 0) {					
					iError = 113;
					throw new NoValueException("a_Vector");
				} else {
					if (!halfSizeChar(jTableCellVector.getValueAt(0,i).toString().trim())) {
						iError = 112;
						throw new HalfSizeCharException("a_Vector");
					} else {
						
						if(halfSizeChar(jTableCellVector.getValueAt(0,i).toString().trim())){
						sA[i-1] = Double.parseDouble(jTableCellVector.getValueAt(0,i).toString().trim()); 
						phaseData.setAVec(sA);
						}
					}
				}
	
				sReadingTab = "b_Vector";
				if (jTableCellVector.getValueAt(1,i).toString().trim().length() == 0) {
					iError = 115;
					throw new NoValueException("b_Vector");
				} else {
					if (!halfSizeChar(jTableCellVector.getValueAt(1,i).toString().trim())) {
						iError = 114;
						throw new HalfSizeCharException("b_Vector");
					} else {
						
						
						if(halfSizeChar(jTableCellVector.getValueAt(1,i).toString().trim())){
							sB[i-1] = Double.parseDouble(jTableCellVector.getValueAt(1,i).toString().trim());
							phaseData.setBVec(sB);
							}
						
						
						}
				}
				
				sReadingTab = "c_Vector";
				if (jTableCellVector.getValueAt(2,i).toString().trim().length() == 0) {					
					iError = 117;
					throw new NoValueException("c_Vector");
				} else {
					if (!halfSizeChar(jTableCellVector.getValueAt(2,i).toString().trim())) {
						iError = 116;
						throw new HalfSizeCharException("c_Vector");
					} else {
						
						if(halfSizeChar(jTableCellVector.getValueAt(2,i).toString().trim())){
							sC[i-1] = Double.parseDouble(jTableCellVector.getValueAt(2,i).toString().trim());
							phaseData.setCVec(sC);
							}
											
					}
				}
				
			}
		}

		// Symmetry tab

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
		
		// A null selection leaves the coordinate system saved earlier unchanged.
		if(jComboBoxCoodinateSym.getSelectedItem()!=null){
			dStr.setCoordinateSys(jComboBoxCoodinateSym.getSelectedItem().toString());
		}
		
		if(jComboBoxUnit1.getSelectedItem()!=null){
			dStr.setCellLengthUnit(jComboBoxUnit1.getSelectedItem().toString());
		}
			

		// Accuracy tab
		sReadingTab = "Accuracy";
		sReadingTab = "Accuracy / CutOff Energy/Wave Function";
			if (jTextFieldWaveFunction.getText().trim().length() == 0) {
				iError = 201;
				throw new NoValueException("CutOff Energy/Wave Function");
			} else {
				if (jTextFieldWaveFunction.getText().trim().length() > 0) {
					if(!halfSizeChar(jTextFieldWaveFunction.getText().trim())){						
						iError = 200;
						throw new HalfSizeCharException("CutOff Energy/WaveFunction");						
					}else{					
						if(halfSizeChar(jTextFieldWaveFunction.getText().trim())){
							
							double d = Double.parseDouble(jTextFieldWaveFunction.getText().trim());
							// Both cutoffs must be strictly positive. A zero or negative value
							// throws a bare Exception and leaves iError at its previous value.
							if(d>0){
								//Input TextField
								dAcr.setCutoffWf(d);
								dAcr.setCutoffWfUnit(jComboBoxWaveFunctionUnit.getSelectedItem().toString());							
							}else{
								throw new Exception();
							}
						}
					}
				}
			}

		sReadingTab = "Accuracy / CutOff Energy/Charge Density";

			if (jTextFieldChargeDensity.getText().trim().length() == 0) {
				iError = 203;
				throw new NoValueException("CutOff Energy/Charge Density");
			} else {
				if (jTextFieldChargeDensity.getText().trim().length() > 0) {
					if(!halfSizeChar(jTextFieldChargeDensity.getText().trim())){
						iError = 202;
						throw new HalfSizeCharException("CutOff Energy/ChargeDensity");
					}else{					
						if(halfSizeChar(jTextFieldChargeDensity.getText().trim())){
							
							double d = Double.parseDouble(jTextFieldChargeDensity.getText().trim());
							if(d>0){
								//Input TextField
								dAcr.setCutoffCd(Double.parseDouble(jTextFieldChargeDensity.getText().trim()));
								dAcr.setCutoffCdUnit(jComboBoxChargeDensityUnit.getSelectedItem().toString());
							}else{
								throw new Exception();
							}
							
						}
					}
				}
			}

		// The two cutoffs are checked as a pair only after both have been stored in dAcr, so dAcr
		// already holds the new values even when this check fails.
		boolean validCutoff = validateCutoff(dAcr.getCutoffWf(), dAcr.getCutoffCd());
			if(!validCutoff){
				throw new Exception("Invalid cutoff energy for wavefunction and charge density.");
			}
		
		sReadingTab = "Accuracy / Num Band";
		if (jTextFieldNumBand.getText().trim().length() == 0) {			
			iError = 205;
			throw new NoValueException("Num Band");
		} else {
			if (jTextFieldNumBand.getText().trim().length() > 0) {
				if(!halfSizeChar(jTextFieldNumBand.getText().trim())){
					iError = 204;
					throw new HalfSizeCharException("Num Band");
				}else{
					// Use at least the number of bands computed from the potential files
					int ptentialBandNum = Integer.parseInt(jTextFieldNumBand.getText().trim());
					int myBandNum = getNumBands(usingPotentialFileNames);
					if (ptentialBandNum < myBandNum) {
						dAcr.setNumBand(myBandNum);
					} else {
						dAcr.setNumBand(ptentialBandNum);
					}
				}
			}
		}
		dAcr.setXctype(jComboBoxExchangeCorrectionEnergy.getSelectedItem().toString());
		dAcr.setKsamplingMethod(jComboBoxSamplingMethod.getSelectedItem().toString());
		sReadingTab = "Accuracy / Calculation Error";
		// If a field is absent, its check is skipped and dAcr keeps its earlier value.
		if (jTextFieldDeltaTotalEnergy != null) {
			if (jTextFieldDeltaTotalEnergy.getText().trim().length() == 0) {
				iError = 208;				
				throw new NoValueException("Calculation Error");
			} else {
				if(!halfSizeChar(jTextFieldDeltaTotalEnergy.getText().trim())){
					iError = 207;			
					throw new HalfSizeCharException("DeltaTotalEnergy");
				}else{
					//Input TextField
					dAcr.setDeltaTotalEnergy(Double.parseDouble(jTextFieldDeltaTotalEnergy.getText().trim()));
					dAcr.setDeltaTotalEnergyUnit(jComboBoxDeltaTotalEnergyUnit.getSelectedItem().toString());
				}
			}
		}

		sReadingTab = "Accuracy / Succession";
		if (jTextFieldSuccession != null) {
			if (jTextFieldSuccession.getText().trim().length() == 0) {
				iError = 210;
				throw new NoValueException("Accuracy / Succession");
			} else {
				if (!halfSizeChar(jTextFieldSuccession.getText().trim())) {
					iError = 209;
					throw new HalfSizeCharException("Accuracy / Succession");
				} else {
					//Input TextField
					dAcr.setSuccession(Integer.parseInt(jTextFieldSuccession.getText().trim()));
				}
			}
		}

		sReadingTab = "Accuracy / Force";
		if (jTextFieldMaxForce != null) {
			if (jTextFieldMaxForce.getText().trim().length() == 0) {
				iError = 212;
				throw new NoValueException("Force");
			} else {
				if (!halfSizeChar(jTextFieldMaxForce.getText().trim())) {
					iError = 211;
					throw new HalfSizeCharException("Force");
				} else {
					//Input TextField
					dAcr.setMaxForce(Double.parseDouble(jTextFieldMaxForce.getText().trim()));
					dAcr.setMaxForceUnit(jComboBoxMaxForceUnit.getSelectedItem().toString());
				}
			}
		}

		// Charge Mixing tab
		sReadingTab = "ChargeMixing";
		// The row count is reset so that an unchecked box, or an empty table, leaves no mixing
		// rows from an earlier save.
		dChr.setChargeRow(0); // Default.
		if (jCheckBoxChargeMixing != null) {
			if (jCheckBoxChargeMixing.isSelected()) {				
					dChr.setChargeRow(jTableChargeMixing.getRowCount());
					if (dChr.getChargeRow() > 0) {
						// Rows get 11 slots but only columns 0 to 9 are copied, so index 10 of
						// every row stays null.
						String[][] sMixingMethos = new String[dChr.getChargeRow()][11];
						for (int i = 0; i < dChr.getChargeRow(); i++) {
							for (int j = 0; j < 10; j++) {
								sMixingMethos[i][j] = jTableChargeMixing.getValueAt(i, j).toString();
							}
						}
						dChr.setMixingMethod(sMixingMethos);
					}
				
					sReadingTab = "ChargeMixing / PretreatmentVariable_a";
					String str = jTextFieldPretreatmentVariable_a.getText().trim();
					if (str.length() == 0) {
						iError = 304;
						throw new NoValueException("PretreatmentVariable_a");
					} else {
						if (!halfSizeChar(str)) {
							iError = 303;
							throw new HalfSizeCharException("PretreatmentVariable_a");
						} else {
							//Input TextField
							double d = Double.parseDouble(str);
							// Zero is accepted for variable a, while negative values are rejected.
							if (d >= 0.0) {
								dChr.setAmix(Double.parseDouble(jTextFieldPretreatmentVariable_a.getText().trim()));
							} else {
								iError = 303;
								throw new Exception();
							}
						}
					}

					sReadingTab = "ChargeMixing / PretreatmentVariable_b";
					if (jTextFieldPretreatmentVariable_b.getText().trim().length() == 0) {						
						iError = 306;
						throw new NoValueException("PretreatmentVariable_b");
					} else {
						if (jTextFieldPretreatmentVariable_b.getText().trim().length() > 0) {
							if(!halfSizeChar(jTextFieldPretreatmentVariable_b.getText().trim())){
								iError = 305;
								throw new HalfSizeCharException("PretreatmentVariable_b");
							}else{
								if(halfSizeChar(jTextFieldPretreatmentVariable_b.getText().trim())){
									//Input TextField
									dChr.setBmix(Double.parseDouble(jTextFieldPretreatmentVariable_b.getText().trim()));
								}
							}
						}
					}

				}
			}

		

		// WaveFunction tab
		sReadingTab = "Wavefunction";
		// The row count is reset so that an unchecked box leaves no solver rows from an earlier
		// save.
		dWav.setWaveFunctionRow(0); // Default
		if (jCheckBoxWaveFunction.isSelected()) {
				dWav.setWaveFunctionRow(jTableWaveFunction.getRowCount());
				if (dWav.getWaveFunctionRow() > 0) {
					String[][] sSolvers = new String[dWav.getWaveFunctionRow()][10];
					for (int i = 0; i < dWav.getWaveFunctionRow(); i++) {
						for (int j = 0; j < 10; j++) {
							sSolvers[i][j] = jTableWaveFunction.getValueAt(i, j).toString();
						}
					}
					dWav.setSolvers(sSolvers);
				}
		}

		// Molecular Dynamics tab

		if (jCheckBoxTemperatureControl.isSelected()) {
		}

		if (!jCheckBoxTemperatureControl.isSelected()) {
		}

		// Every step after this one is nested inside the positive time-step branch. A time step of
		// zero or less skips the control, post-processing, output and structure steps, and no file
		// is written.
		sReadingTab = "Wavefunction /Time-Step Width at Updating Atomic Coordinates";
		String str = jTextFieldTimeStepWidth.getText().trim();
		if (str.length() == 0) {
			iError = 600;
			throw new NoValueException("Time-Step Width at Updating Atomic Coordinates.");
		} else {
			if (!halfSizeChar(str)) {
				iError = 601;
				throw new HalfSizeCharException("Time-Step Width at Updating Atomic Coordinates.");
			} else {
				
				double d = Double.parseDouble(str);
				if (0.0 < d) {
					dEvo.setDt(d);
					dEvo.setDtUnit(jComboBoxTimeStepWidthUnit.getSelectedItem().toString());
					if (jCheckBoxTheStressCalculation.isSelected()) {
						dEvo.setSwStress(true);
					}
					if (!jCheckBoxTheStressCalculation.isSelected()) {
						dEvo.setSwStress(false);
					}

					sReadingTab = "Control";

					sReadingTab = "Control / Maximum CPU time";
					str = jTextFieldMaxCPUTime.getText().trim();
					if (str.length() == 0) {
						iError = 601;
						throw new NoValueException("Maximum CPU time");
					} else {
						if (!halfSizeChar(str)) {
							iError = 600;
							throw new HalfSizeCharException("Maximum CPU time");
						} else {
							double d1 = Double.parseDouble(str);
							// Zero CPU time is accepted, and only negative values are rejected.
							if (0.0 <= d1) {
								dCon.setCpumax(d1);
								dCon.setCpumaxUnit(jComboBoxMaxCPUTimeUnit.getSelectedItem().toString());

							} else {
								throw new Exception();
							}

						}
					}

					sReadingTab = "Control / Maximum Iteration Count";
					str = jTextFieldMaxIterCount.getText().trim();
					if (str.length() == 0) {
						iError = 603;
						throw new NoValueException("Maximum Iteration Count");
					} else {
						if (!halfSizeChar(str)) {
							iError = 602;
							throw new HalfSizeCharException("Maximum Iteration Count");
						} else {
							int i = Integer.parseInt(str);
							if (0 < i) {
								dCon.setMaxIteration(i);
								// The combo box index is shifted down by one, so the first entry
								// gives condition -1. For example, index 0 gives -1 and index 3
								// gives 2. Conditions -1, 1 and 3 are treated as continuations
								// below.
								int condition = jComboBoxCondion.getSelectedIndex() - 1;
								dCon.setCondition(condition);

								if (iodir != null && iodir.exists()) {
									// Conditions 0 and 2 clear earlier results for this mode
									// before the new input is written. File names are lower-cased
									// before the suffix test, so a computationMode containing
									// upper-case letters never matches here.
									if (condition == 0 || condition == 2) {
										// Not a continuation: delete the files saved
										// earlier for this computation mode
										File[] files = iodir.listFiles();
										for (int i1 = 0; i1 < files.length; i1++) {
											String fname = files[i1].getName().toLowerCase();
											if (fname.endsWith(computationMode + ".dat") || fname.endsWith(computationMode)) {
												files[i1].delete();
											}
										}
									}
								}

								// PostProcessing tab
								if (jCheckBoxDensityOfState.isSelected()) {
									dPos.setSwDos(true);
									dPos.setSwDosMethod(jComboBoxCalculationMethod.getSelectedItem().toString());
									sReadingTab = "PostProcessing";
									str = jTextFieldEnergyAccuracy.getText().trim();
									if (str.length() == 0) {

										iError = 701;
										throw new NoValueException("Energy Accuracy");
									} else {
										if (!halfSizeChar(str)) {
											iError = 700;
											throw new HalfSizeCharException("Energy Accuracy");
										} else {
											//Input TextField
											dPos.setDeltaEdos(Double.parseDouble(str));
											dPos.setDeltaEdosUnit(jComboBoxEnergyAccuracyUnit.getSelectedItem().toString());
										}
									}
								}

								if (!jCheckBoxDensityOfState.isSelected()) {
									dPos.setSwDos(false);
								}

								if (jCheckBoxCharge.isSelected()) {
									dPos.setChargeSwChargeRspace(true);
									dPos.setsChargeSwChargeRspace("on");
									dPos.setChrgeFileType(jComboBoxFileType.getSelectedItem().toString());

									// A blank title clears the title flag, and the previous title
									// text is left in dPos.
									if (jTextFieldTitle.getText().trim().length() > 0) {
										dPos.setTitile(jTextFieldTitle.getText().trim());
										dPos.setbTitle(true);
									}
									if (jTextFieldTitle.getText().trim().length() == 0) {

										dPos.setbTitle(false);
									}
								}

								if (!jCheckBoxCharge.isSelected()) {
									dPos.setChargeSwChargeRspace(false);
									dPos.setsChargeSwChargeRspace("off");
								}

								//Output
								if(jCheckBoxPulayChargeMixing.isSelected()){
									dOut.setPulay(1);
								}
								if(!jCheckBoxPulayChargeMixing.isSelected()){
									dOut.setPulay(0);
								}
								if(jCheckBoxTiming.isSelected()){
									dOut.setTiming(1);
								}
								if(!jCheckBoxTiming.isSelected()){
									dOut.setTiming(0);
								}
								if(jCheckBoxSolver.isSelected()){
									dOut.setSolver(1);
								}
								if(!jCheckBoxSolver.isSelected()){
									dOut.setSolver(0);
								}
								// This check box drives both the evdff and the eigenvalue output
								// flags.
								if(jCheckBoxEigenenergyDifference.isSelected()){
									dOut.setEvdff(1);
								
								}
								if(!jCheckBoxEigenenergyDifference.isSelected()){
									dOut.setEvdff(0);
									
								}
								if(jCheckBoxRMM.isSelected()){
									dOut.setRmm(1);
								}
								if(!jCheckBoxRMM.isSelected()){
									dOut.setRmm(0);
								}
								if(jCheckBoxNonlocalPotential.isSelected()){
									dOut.setSnl(1);
								}
								if(!jCheckBoxNonlocalPotential.isSelected()){
									dOut.setSnl(0);
								}
								if(jCheckBoxGDIISMethod.isSelected()){
									dOut.setGdiis(1);
								}
								if(!jCheckBoxGDIISMethod.isSelected()){
									dOut.setGdiis(0);
								}
								
								if(jCheckBoxEigenenergyDifference.isSelected()){
									dOut.setEigenvalue(1);
								}
								if(!jCheckBoxEigenenergyDifference.isSelected()){
									dOut.setEigenvalue(0);
								}
								if(jCheckBoxSPaceGroup.isSelected()){
									dOut.setSpg(1);
								}
								if(!jCheckBoxSPaceGroup.isSelected()){
									dOut.setSpg(0);
								}
								if(jCheckBoxKpoint.isSelected()){
									dOut.setKp(1);
								}
								if(!jCheckBoxKpoint.isSelected()){
									dOut.setKp(0);
								}
								if(jCheckBoxDiagonalMatrix.isSelected()){
									dOut.setMatdiagon(1);
								}
								if(!jCheckBoxDiagonalMatrix.isSelected()){
									dOut.setMatdiagon(0);
								}
								if(jCheckBoxLocalPotential.isSelected()){
									dOut.setVlhxcq(1);
								}
								if(!jCheckBoxLocalPotential.isSelected()){
									dOut.setVlhxcq(0);
								}
								// The charge check box drives both the real-space charge output
								// and the total charge flag.
								if(jCheckBoxCharge.isSelected()){
									dOut.setTotalcharge(1);
								}
								if(!jCheckBoxCharge.isSelected()){
									dOut.setTotalcharge(0);
								}
								if(jCheckBoxSubmatrix.isSelected()){
									dOut.setSubmat(1);
								}
								if(!jCheckBoxSubmatrix.isSelected()){
									dOut.setSubmat(0);
								}
								if(jCheckBoxStructureFactor.isSelected()){
									dOut.setStrcfctr(1);
								}
								if(!jCheckBoxStructureFactor.isSelected()){
									dOut.setStrcfctr(0);
								}
								if(jCheckBoxParallel.isSelected()){
									dOut.setParallel(1);
								}
								if(!jCheckBoxParallel.isSelected()){
									dOut.setParallel(0);
								}
								if(jCheckBoxFINP.isSelected()){
									dOut.setInputFile(1);

								}
								if(!jCheckBoxFINP.isSelected()){
									dOut.setInputFile(0);
								}
								if(jCheckBoxParallelDebug.isSelected()){
									dOut.setParallelDebug(1);
								}
								if(!jCheckBoxParallelDebug.isSelected()){
									dOut.setParallelDebug(0);
								}
								if(jCheckBoxJobStatus.isSelected()){
									dOut.setJobstatus(1);
								}
								if(!jCheckBoxJobStatus.isSelected()){
									dOut.setJobstatus(0);	
								}
								

								sReadingTab = "ekcal";
								sReadingTab = "ekcal / Num extra bands";
								// The ekcal fields set no iError and make no halfSizeChar check.
								// Non-numeric text surfaces as NumberFormatException, and integer
								// values must be greater than zero.
								if (jTextFieldNumExtraBands.getText().trim().length() == 0) {
									throw new NoValueException("Num extra bands");
								} else if (jTextFieldNumExtraBands.getText().trim().length() > 0) {
									int i1 = Integer.parseInt(jTextFieldNumExtraBands.getText().trim());
									if (0 < i1) {
										dAcr.setNumExtraBands(i1);
									} else {
										throw new Exception();
									}
								}

								sReadingTab = "ekcal / Number of Maximum Update Iteration";
								if (jTextFieldNumMaxIte.getText().trim().length() == 0) {
									throw new NoValueException("Number of Maximum Update Iteration");
								} else if (jTextFieldNumMaxIte.getText().trim().length() > 0) {
									int i1 = Integer.parseInt(jTextFieldNumMaxIte.getText().trim());
									if (0 < i1) {
										dAcr.setNumMaxIteration(i1);
									} else {
										throw new Exception();
									}
								}

								sReadingTab = "ekcal / Eigenvalue allowable error";
								if (jTextFieldSwEval.getText().trim().length() == 0) {
									throw new NoValueException("Eigenvalue allowable error");
								} else if (jTextFieldSwEval.getText().trim().length() > 0) {
									//Input TextField
									dAcr.setDeltaEigenvalue(Double.parseDouble(jTextFieldSwEval.getText().trim()));
									dAcr.setDeltaEigenvalueUnit(jComboBoxSwEvalUnit.getSelectedItem().toString());
								}

								sReadingTab = "ekcal/Succession";
								if (jTextFieldEkSuccession.getText().trim().length() == 0) {
									throw new NoValueException("ekcal/Succession");
								} else if (jTextFieldEkSuccession.getText().trim().length() > 0) {
									int i1 = Integer.parseInt(jTextFieldEkSuccession.getText().trim());
									if (0 < i1) {
										dAcr.setEkSuccession(i1);
									} else {
										throw new Exception();
									}
								}

								// Structure tab
								// AtomList tab													
								
								sReadingTab = "AtomList";
								if (jTableAtomList.getRowCount() > 0) {

									// The loop runs over phaseData.getAtomSum() rows, so the atom
									// table must hold at least that many rows. Exact "yes" and
									// "no" become "1" and "0", and any other text is kept as
									// entered.
									for (int i1 = 0; i1 < phaseData.getAtomSum(); i1++) {
										for (int j = 0; j < 8; j++) {
											sAtomList[i1][j] = jTableAtomList.getValueAt(i1, j).toString();	
											if(sAtomList[i1][j].equals("yes")){
												sAtomList[i1][j] = "1";
											}else if(sAtomList[i1][j].equals("no")){
												sAtomList[i1][j] = "0";
											}									
											
											dStr.setAtomList(sAtomList);
										}
										
									}
								}

								// ElementList Tab
								sReadingTab = "ElementList";
								// Element columns 1 to 4 are copied into slots 0 to 3, and slots 4
								// to 6 stay null. The potential file names go to the file-names
								// file separately.
								dStr.setElementRow(jTableElementList.getRowCount());
								String[][] sElement = new String[dStr.getElementRow()][7];
								if (jTableElementList.getRowCount() > 0) {
									for (int i1 = 0; i1 < dStr.getElementRow(); i1++) {

										sElement[i1][0] = jTableElementList.getValueAt(i1, 1).toString();
										sElement[i1][1] = jTableElementList.getValueAt(i1, 2).toString();
										sElement[i1][2] = jTableElementList.getValueAt(i1, 3).toString();
										sElement[i1][3] = jTableElementList.getValueAt(i1, 4).toString();

										dStr.setElementList(sElement);

									}
								}

								// SaveNfinp
								removeGarbageFiles(phaseDataDir);
								saveNfinp = new SaveNfinp(dStr, dAcr, dChr, dWav, dEvo, dCon, dPos, dOut, phaseData);
								saveNfinp.save(inputFile);

								makeFileNamesFile(fileNamesFile, iAtomKind, usingPotentialFileNames);

								// In ev mode the continuation and fixed-charge handling is skipped
								// in favour of the previous-calculation check and the volume
								// ratio.
								if (computationMode.equalsIgnoreCase("ev")) {
									checkPreviousCalculation();
									saveEvVolumeRatio();
								} else {
									// Conditions -1, 1 and 3 copy the continuation files into
									// phaseDataDir. Every other condition, including 0 and 2,
									// removes them instead.
									if (dCon.getCondition() == -1 || dCon.getCondition() == 1 || dCon.getCondition() == 3) {
										copyFilesForContinuation(computationMode, iodir, phaseDataDir);
									}else{
										removeFilesForContinuation(computationMode, iodir);
									}
									// Condition 3 takes both the continuation copy above and this
									// fixed-charge copy. fixedChargeFile must already be set
									// whenever condition 2 or 3 is chosen.
									if (dCon.getCondition() == 2 || dCon.getCondition() == 3) {
										// fixed charge
										File toDir = phaseDataDir;
										File toFile = new File(toDir, "nfchgt_" + computationMode + ".dat");
										FileUtils.copyFile(fixedChargeFile, toFile);
									}
								}

							} else {
								throw new Exception();
							}
						}
					}
				} else {
					throw new Exception();
				}
			}
		}
	}
}
