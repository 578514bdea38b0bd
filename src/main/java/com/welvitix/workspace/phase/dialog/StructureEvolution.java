/*
 * Builds a modal dialog that edits a structure-evolution settings object in one of two modes. The
 * GDIIS controls are editable only when the temperature check is off and the method is gdiis. The
 * initial-temperature and thermostat-table controls are editable only when the check is on and the
 * method is temperature_control. Each lazily built getter reads the mode from the settings object
 * to decide whether its control is enabled. OK validates the active section and writes it back,
 * closing only when the settings object reports success; Cancel undoes the live initial-velocity
 * writes and closes.
 */
package com.welvitix.workspace.phase.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Each control is created on the first call to its getter and cached in the matching field.
 * Building the content pane in initialize reaches every getter, so all component fields are
 * non-null once the constructor returns.
 */
public class StructureEvolution extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPaneStrEvo = null;
	private JPanel jPanelGdiisA = null;
	private JPanel jPanelNoseHooverMethod = null;
	private JPanel jPanelStrEvoB = null;
	private JButton jButtonStrEvoOk = null;
	private JButton jButtonStrEvoCancel = null;
	private JPanel jPanelGdiisB = null;
	private JPanel jPanelJudgeMentCondition = null;
	private JPanel jPanelUpdateMethod = null;
	private JPanel jPaneBoxSize = null;
	private JPanel jPanelRelaxationPricedure = null;
	private JPanel jPanelForce = null;
	private JPanel jPanelIteration = null;
	private JTextField jTextFieldGdiisBoxSize = null;
	private JComboBox jComboBoxGdiisInitialMethod = null;
	private JTextField jTextFieldGdiisForce = null;
	private JComboBox jComboBoxGdiisForceUnit = null;
	private JTextField jTextFieldGdiisIteration = null;
	private JComboBox jComboBoxGdiisHownew = null;
	private JPanel jPanelInitialTempA = null;
	private JPanel jPanelThermostat = null;
	private JCheckBox jCheckBoxTempVelocity = null;
	private JPanel jPanelInitialTempB = null;
	private JButton jButtonThermoTableClear = null;
	private JTextField jTextFieldTempInitialTemp = null;
	private JScrollPane jScrollPane = null;
	private JTable jTable = null;
	
	/**
	 * Settings object shared with the caller. OK writes validated values into it, the checkbox
	 * listener writes the initial-velocity flag into it at once, and every getter reads its mode
	 * to enable or disable its control.
	 */
	DefaultStructureEvolution dEvo;
	SettingsDialog settingsDialog;
	/**
	 * Snapshot of the initial-velocity flag and its on/off text, taken in initialize. Cancel uses
	 * it to undo the checkbox listener's live writes.
	 */
	private boolean bInitialVelocityAtOpen;
	private String sInitialVelocityAtOpen;
	
	// Create TableModel.
	private String columnName[] = { "no.", "TEMP", "mass"};
	/**
	 * Copy of row 0 of the default thermostat values, filled in initialize.
	 */
	private String sThermoDefaultValue[][];
	private String sAddNewData[][] = { { "","",""} };
	/**
	 * Model behind jTable, built once in getJTable. The OK handler reads cells from this model,
	 * and the Clear button writes through the view. Column reordering is disabled, so view and
	 * model column indexes stay the same.
	 */
	private DefaultTableModel defaultTableModel;
	private JPanel jPanelClear = null;
	
	//error message
	String sReadingValue = null;
	/**
	 * Error context. The OK handler sets both values before validating each section, so any
	 * exception thrown inside a section is reported with that section's label and number.
	 * HalfSizeCharException reads iErrorNum when it is constructed.
	 */
	int iErrorNum = 0;
	private JPanel jPanelThermoTable = null;
	
	public StructureEvolution(SettingsDialog settingsDialog,DefaultStructureEvolution d) {
		// Modal, so showing the dialog blocks the caller until OK or Cancel disposes it.
		super(settingsDialog, true);
		this.settingsDialog = settingsDialog;
		initialize(d);
		// Runs after initialize so the 480x500 size is already set when the dialog is centred on
		// its owner.
		this.setLocationRelativeTo(settingsDialog);
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize(DefaultStructureEvolution d) {
		// Taken before the content pane is built, so the snapshot records the state at open,
		// before the user can toggle the checkbox.
		dEvo = d;
		bInitialVelocityAtOpen = d.getbSetInitialVelocity();
		sInitialVelocityAtOpen = d.getSetInitialVelocity();
		// The copy for a default value
		sThermoDefaultValue = new String[1][3];
		// Copies the three cells of row 0 only; getThermoDefaultValue must return at least one row
		// of three entries or this indexing throws.
		for (int i = 0; i < 3; i++) {
			sThermoDefaultValue[0][i] = d.getThermoDefaultValue()[0][i];
		}
			
		this.setMinimumSize(new Dimension(480,500));
		this.setSize(480, 500);
		// Building the content pane here runs the whole getter chain, including the table model
		// and every field the OK handler reads.
		this.setContentPane(getJContentPaneStrEvo());
		this.setTitle("Structure Evolution");
		
	
	}
	/**
	 * This method initializes jContentPaneStrEvo	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPaneStrEvo() {
		// Stacks the GDIIS section, the temperature section and the OK/Cancel row top to bottom.
		if (jContentPaneStrEvo == null) {
			jContentPaneStrEvo = new JPanel();
			// The field was assigned on the line above, so this nested getter call returns the
			// same panel rather than recursing.
			jContentPaneStrEvo.setLayout(new BoxLayout(getJContentPaneStrEvo(), BoxLayout.Y_AXIS));
			jContentPaneStrEvo.setPreferredSize(new Dimension(698,785));
			jContentPaneStrEvo.add(getJPanelGdiisA(), null);
			jContentPaneStrEvo.add(getJPanelNoseHooverMethod(), null);
			jContentPaneStrEvo.add(getJPanelStrEvoB(), null);
		}
		return jContentPaneStrEvo;
	}
	/**
	 * This method initializes jPanelGdiisA	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelGdiisA() {
		// GDIIS section: box size beside relaxation procedure, then judgement condition, then
		// update method.
		if (jPanelGdiisA == null) {
			jPanelGdiisA = new JPanel();
			// The field is already set here, so the nested getter returns this panel.
			jPanelGdiisA.setLayout(new BoxLayout(getJPanelGdiisA(), BoxLayout.Y_AXIS));
			jPanelGdiisA.setBorder(BorderFactory.createTitledBorder(null, "GDIIS", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelGdiisA.setPreferredSize(new Dimension(380,200));
			jPanelGdiisA.add(getJPanelGdiisB(), null);
			jPanelGdiisA.add(getJPanelJudgeMentCondition(), null);
			jPanelGdiisA.add(getJPanelUpdateMethod(), null);
		}
		return jPanelGdiisA;
	}
	/**
	 * This method initializes jPanelNoseHooverMethod	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelNoseHooverMethod() {
		// Left to right: initial-temperature panel, then thermostat table.
		if (jPanelNoseHooverMethod == null) {
			jPanelNoseHooverMethod = new JPanel();
			// The field is already set here, so the nested getter returns this panel.
			jPanelNoseHooverMethod.setLayout(new BoxLayout(getJPanelNoseHooverMethod(), BoxLayout.X_AXIS));
			jPanelNoseHooverMethod.setBorder(BorderFactory.createTitledBorder(null, "Nose-Hoover Method", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelNoseHooverMethod.setPreferredSize(new Dimension(698,660));
			jPanelNoseHooverMethod.add(getJPanelInitialTempA(), null);
			jPanelNoseHooverMethod.add(getJPanelThermostat(), null);
		}
		return jPanelNoseHooverMethod;
	}
	/**
	 * This method initializes jPanelStrEvoB	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelStrEvoB() {
		// Right-aligned row holding OK then Cancel.
		if (jPanelStrEvoB == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.RIGHT);
			jPanelStrEvoB = new JPanel();
			jPanelStrEvoB.setPreferredSize(new Dimension(139,35));
			jPanelStrEvoB.setLayout(flowLayout);
			jPanelStrEvoB.add(getJButtonStrEvoOk(), null);
			jPanelStrEvoB.add(getJButtonStrEvoCancel(), null);
		}
		return jPanelStrEvoB;
	}
	/**
	 * This method initializes jButtonStrEvoOk	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonStrEvoOk() {
		if (jButtonStrEvoOk == null) {
			jButtonStrEvoOk = new JButton();
			jButtonStrEvoOk.setText("OK");
			jButtonStrEvoOk.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					System.out.println("actionPerformed():OK");

					// Values go into dEvo as each field passes. A failure later in the sequence
					// therefore leaves the earlier values stored, and Cancel restores only the
					// initial-velocity pair.
					try {
						// GDIIS
						// Box size
						sReadingValue = "GDIIS/Box Size";
						iErrorNum = 603;
						// GDIIS fields are read only in GDIIS mode, the same test that enables
						// those controls.
						if (dEvo.getTempCheck() == false && dEvo.getMethod().equalsIgnoreCase("gdiis")) {
							if (jTextFieldGdiisBoxSize.getText().trim().length() > 0) {
								// halfSizeChar rejects text whose encoded byte length differs from
								// its char count. HalfSizeCharException shows its dialog in its
								// own constructor, so the matching catch below only logs it.
								if (halfSizeChar(jTextFieldGdiisBoxSize.getText().trim()) == false) {
									dEvo.setIsOk(false);
									throw new HalfSizeCharException(sReadingValue);
								} else if (halfSizeChar(jTextFieldGdiisBoxSize.getText().trim())) {
									// Text such as abc passes the byte check, but parseInt then
									// throws NumberFormatException. That reaches the generic catch
									// and reports GDIIS/Box Size with number 603.
									int i = Integer.parseInt(jTextFieldGdiisBoxSize.getText().trim()); // Read the value. 
									
									// Zero and negatives throw, so 0 is rejected while 5 is stored
									// and flagged as set.
									if (0 >= i) {
										throw new Exception();
									} else {
										dEvo.setGdiisBoxSize(i); // Set the value.
										dEvo.setbGdiisBoxSize(true);
									}
								}
							}
							
							// An empty field does not call the value setter. dEvo keeps its
							// previous box size but marks it unset.
							if (jTextFieldGdiisBoxSize.getText().trim().length() == 0) {
								dEvo.setbGdiisBoxSize(false);
								System.out.println("dEvo.setbGdiisBoxSize" + dEvo.getbGdiisBoxSize());
							}
							// JudgeMent Condition
							// Force
							sReadingValue = "JudgeMent Condition/Force";
							iErrorNum = 605;
							if (jTextFieldGdiisForce.getText().trim().length() > 0) {
								if (halfSizeChar(jTextFieldGdiisForce.getText().trim()) == false) {
									dEvo.setIsOk(false);
									throw new HalfSizeCharException(sReadingValue);
								} else if (halfSizeChar(jTextFieldGdiisForce.getText().trim())) {
									// Any parseable double is stored here with no range test. The
									// unit is copied from the combo box only when a value was
									// entered.
									dEvo.setCForc2gdiis(Double.parseDouble(jTextFieldGdiisForce.getText().trim())); // Set the value.
									dEvo.setCForc2gdiisUnit((String) jComboBoxGdiisForceUnit.getSelectedItem());
									dEvo.setbCForc2gdiis(true);
								}
							}
							
							if (jTextFieldGdiisForce.getText().trim().length() == 0) {
								dEvo.setbCForc2gdiis(false);
							}

							// Iteration
							sReadingValue = "JudgeMent Condition/Iteration";
							iErrorNum = 607;
							if (jTextFieldGdiisIteration.getText().trim().length() > 0) {
								if (halfSizeChar(jTextFieldGdiisIteration.getText().trim()) == false) {
									dEvo.setIsOk(false);
									throw new HalfSizeCharException(sReadingValue);
								} else if (halfSizeChar(jTextFieldGdiisIteration.getText().trim())) {
									// Same rule as box size: the text must parse as an int greater
									// than zero.
									int i = Integer.parseInt(jTextFieldGdiisIteration.getText().trim()); // Read the value. 
									if (0 >= i) {
										throw new Exception();
									} else {
										dEvo.setCIteration2GDIIS(i); // Set the value.
										dEvo.setbCIteration2GDIIS(true);
									}
								}
							}
							if (jTextFieldGdiisIteration.getText().trim().length() == 0) {
								dEvo.setbCIteration2GDIIS(false);
							}
							
							// Stored as the displayed item text; the combo is not editable, so it
							// is one of the four items added in its getter.
							dEvo.setInitialMethod(jComboBoxGdiisInitialMethod.getSelectedItem().toString());
							// Set the value.
							if (jComboBoxGdiisHownew.getSelectedItem().toString().equals("After deleting all data, write new data.(anew)")) {
								dEvo.setGdiisHownew("anew");
							}
							if (jComboBoxGdiisHownew.getSelectedItem().toString().equals("After deleting the oldest data, write new data.(renew)")) {
								dEvo.setGdiisHownew("renew");
							}	
							// To judge whether OK button is pressed.								
							dEvo.setIsOk(true);
						}								
						// Nose-Hoover Method
						// initial Temperature
						if (dEvo.getTempCheck() && dEvo.getMethod().equalsIgnoreCase("temperature_control")) {
							sReadingValue = "Nose-Hoover Method/Initial Temerature";
							iErrorNum = 609;
							// With the box ticked, the initial temperature is validated: 0 and 300
							// are accepted, -1 throws, and an empty field clears the temperature
							// flag. With the box unticked, the field is not read.
							if (jCheckBoxTempVelocity.isSelected()) {
								dEvo.setbSetInitialVelocity(true);
								dEvo.setSetInitialVelocity("on");
								if (jTextFieldTempInitialTemp.getText().trim().length() > 0) {
									if (halfSizeChar( jTextFieldTempInitialTemp.getText().trim()) == false) {
										dEvo.setIsOk(false);
										throw new HalfSizeCharException(sReadingValue);			
									} else if (halfSizeChar( jTextFieldTempInitialTemp.getText().trim())) { 
										double d = Double.parseDouble(jTextFieldTempInitialTemp.getText().trim());
										if (0 <= d) {
											dEvo.setInitialTemperature(d); // Set the value.
											dEvo.setbInitialTemperature(true);
										} else {
											throw new Exception();											
										}
									}
								} else {
									dEvo.setbInitialTemperature(false);
								}
							}
							
							// Writes the same off state as the checkbox listener, so dEvo matches
							// the box even if the listener never fired.
							if (!jCheckBoxTempVelocity.isSelected()) {
								dEvo.setbSetInitialVelocity(false);
								dEvo.setSetInitialVelocity("off");
							}
					
							// Theremostat
							sReadingValue = "Termostat";
							iErrorNum = 611;
							
							// Read the value. (TEMP and mass)
							if (jTable.isEditing()) { jTable.getCellEditor().stopCellEditing(); }
							int iRow = jTable.getRowCount();
							System.out.println("Row = " + iRow);
							// All rows and all three columns are checked, including the read-only
							// no. column.
							String[][] s = new String[iRow][3];
							
							for (int i = 0; i < iRow; i++) {
								for (int j = 0; j < 3; j++) {
									// A null cell makes toString throw NullPointerException, which
									// the first catch reports as Termostat with number 611.
									s[i][j] = defaultTableModel.getValueAt(i, j).toString();
									System.out.println("s [" + i + "][" + j + "] = " + s[i][j] + ", length = " + s[i][j].length());
									int iSLength = s[i][j].length();
									char[] cS = new char[iSLength];
									
									// Scans each character: a '.' or '/' anywhere in a cell
									// throws, so 300 passes and 300.5 is rejected.
									for (int k= 0; k < iSLength; k++) {
										cS[k] = s[i][j].charAt(k);
										
										if (Character.toString(cS[k]).equals(".") || Character.toString(cS[k]).equals("/")) {
											System.out.println(cS[k]);
											dEvo.setIsOk(false);
											
											throw new Exception();
										}
										dEvo.setIsOk(true);
									}

									// An empty cell also rejects the whole table, for example a
									// row blanked by the Clear button.
									if (s[i][j].length() == 0) {
										dEvo.setIsOk(false);
										throw new Exception();
									}
								}
							}
							// Row count and data are stored only after every cell passes, so a
							// rejected table leaves dEvo's previous thermostat data in place.
							dEvo.setThermoRowCount(iRow);
							dEvo.setThermoData(s); // Set the value.
							dEvo.setIsOk(true);
						}
					} catch (NullPointerException eEv) {
						eEv.printStackTrace();
						UIManager.put("OptionPane.okButtonText", "OK");
						JOptionPane.showMessageDialog(getContentPane(), "Please Chack " + sReadingValue + ". Error No. : " + iErrorNum, "Error_Message", JOptionPane.ERROR_MESSAGE);
						dEvo.setIsOk(false);
					} catch (NoValueException eEv) {
						eEv.printStackTrace();
					} catch (HalfSizeCharException eEv) {
						eEv.printStackTrace();
					} catch (Exception eEv) {
						eEv.printStackTrace();
						UIManager.put("OptionPane.okButtonText", "OK");

						String sTitle = "Error_Message";	
						String sMsg = "Please Chack " + sReadingValue;
						int iType = JOptionPane.ERROR_MESSAGE;
						
						JOptionPane.showMessageDialog(getContentPane(), sMsg + ". Error No. : " + iErrorNum, sTitle, iType);							
						
						dEvo.setIsOk(false);
					}								

					// On any failure the dialog stays open so the user can correct the field named
					// in the message.
					if (dEvo.getIsOk()) 
						dispose();
					
				}
			});
		}
		return jButtonStrEvoOk;
	}
	/**
	 * This method initializes jButtonStrEvoCancel	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonStrEvoCancel() {
		if (jButtonStrEvoCancel == null) {
			jButtonStrEvoCancel = new JButton();
			jButtonStrEvoCancel.setText("Cancel");
			jButtonStrEvoCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Restores the snapshot from initialize to undo the checkbox listener's live
					// writes; no other dEvo value is touched.
					dEvo.setbSetInitialVelocity(bInitialVelocityAtOpen);
					dEvo.setSetInitialVelocity(sInitialVelocityAtOpen);
					dispose();
					System.out.println("actionPerformed()"); 
				}
			});
		}
		return jButtonStrEvoCancel;
	}
	/**
	 * This method initializes jPanelGdiisB	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelGdiisB() {
		// Box size and relaxation procedure placed side by side.
		if (jPanelGdiisB == null) {
			jPanelGdiisB = new JPanel();
			// Same self-reference as the other box panels: the field is set, so no recursion
			// occurs.
			jPanelGdiisB.setLayout(new BoxLayout(getJPanelGdiisB(), BoxLayout.X_AXIS));
			jPanelGdiisB.add(getJPaneBoxSize(), null);
			jPanelGdiisB.add(getJPanelRelaxationPricedure(), null);
		}
		return jPanelGdiisB;
	}
	/**
	 * This method initializes jPanelJudgeMentCondition	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelJudgeMentCondition() {
		// Force row above iteration row, stacked vertically.
		if (jPanelJudgeMentCondition == null) {
			jPanelJudgeMentCondition = new JPanel();
			// Nested getter returns the panel assigned just above.
			jPanelJudgeMentCondition.setLayout(new BoxLayout(getJPanelJudgeMentCondition(), BoxLayout.Y_AXIS));
			jPanelJudgeMentCondition.setBorder(BorderFactory.createTitledBorder(null, "JudgeMent Condition", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelJudgeMentCondition.setPreferredSize(new Dimension(180,100));
			jPanelJudgeMentCondition.add(getJPanelForce(), null);
			jPanelJudgeMentCondition.add(getJPanelIteration(), null);
		}
		return jPanelJudgeMentCondition;
	}
	/**
	 * This method initializes jPanelUpdateMethod	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelUpdateMethod() {
		// Holds only the update-method combo, left-aligned.
		if (jPanelUpdateMethod == null) {
			FlowLayout jPanelUpdateMethodLayout = new FlowLayout();
			jPanelUpdateMethodLayout.setAlignment(FlowLayout.LEFT);
			jPanelUpdateMethod = new JPanel();
			jPanelUpdateMethod.setPreferredSize(new Dimension(370,35));
			jPanelUpdateMethod.setLayout(jPanelUpdateMethodLayout);
			jPanelUpdateMethod.setBorder(BorderFactory.createTitledBorder(null, "Update Method", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelUpdateMethod.add(getJComboBoxGdiisHownew(), null);
		}
		return jPanelUpdateMethod;
	}
	/**
	 * This method initializes jPaneBoxSize	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPaneBoxSize() {
		if (jPaneBoxSize == null) {
			FlowLayout jPaneBoxSizeLayout = new FlowLayout();
			jPaneBoxSizeLayout.setAlignment(FlowLayout.LEFT);
			jPaneBoxSize = new JPanel();
			jPaneBoxSize.setPreferredSize(new Dimension(170,35));
			jPaneBoxSize.setLayout(jPaneBoxSizeLayout);
			jPaneBoxSize.setBorder(BorderFactory.createTitledBorder(null, "Box Size", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			// The getter also applies the GDIIS enable test.
			jPaneBoxSize.add(getJTextFieldGdiisBoxSize(), null);
		}
		return jPaneBoxSize;
	}
	/**
	 * This method initializes jPanelRelaxationPricedure	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelRelaxationPricedure() {
		if (jPanelRelaxationPricedure == null) {
			FlowLayout jPanelRelaxationPricedureLayout = new FlowLayout();
			jPanelRelaxationPricedureLayout.setAlignment(FlowLayout.LEFT);
			jPanelRelaxationPricedure = new JPanel();
			jPanelRelaxationPricedure.setPreferredSize(new Dimension(170,35));
			jPanelRelaxationPricedure.setLayout(jPanelRelaxationPricedureLayout);
			jPanelRelaxationPricedure.setBorder(BorderFactory.createTitledBorder(null, "Relaxation Procedure", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelRelaxationPricedure.add(getJComboBoxGdiisInitialMethod(), null);
		}
		return jPanelRelaxationPricedure;
	}
	/**
	 * This method initializes jPanelForce	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelForce() {
		if (jPanelForce == null) {
			FlowLayout jPanelForceLayout = new FlowLayout();
			jPanelForceLayout.setAlignment(FlowLayout.LEFT);
			jPanelForce = new JPanel();
			jPanelForce.setPreferredSize(new Dimension(170,35));
			jPanelForce.setLayout(jPanelForceLayout);
			jPanelForce.setBorder(BorderFactory.createTitledBorder(null, "Force", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelForce.add(getJTextFieldGdiisForce(), null);
			jPanelForce.add(getJComboBoxGdiisForceUnit(), null);
		}
		return jPanelForce;
	}
	/**
	 * This method initializes jPanelIteration	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelIteration() {
		if (jPanelIteration == null) {
			FlowLayout jPanelIterationLayout = new FlowLayout();
			jPanelIterationLayout.setAlignment(FlowLayout.LEFT);
			jPanelIteration = new JPanel();
			jPanelIteration.setPreferredSize(new Dimension(170,35));
			jPanelIteration.setLayout(jPanelIterationLayout);
			jPanelIteration.setBorder(BorderFactory.createTitledBorder(null, "Iteration", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelIteration.add(getJTextFieldGdiisIteration(), null);
		}
		return jPanelIteration;
	}
	/**
	 * This method initializes jTextFieldGdiisBoxSize	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldGdiisBoxSize() {
		// Text starts from dEvo's stored box size. The enable test below runs on every call, not
		// only when the field is created.
		if (jTextFieldGdiisBoxSize == null) {
			jTextFieldGdiisBoxSize = new JTextField();
			jTextFieldGdiisBoxSize.setText(Integer.toString(dEvo.getGdiisBoxSize()));
			jTextFieldGdiisBoxSize.setPreferredSize(new Dimension(150,20));
		}

		// GDIIS controls are editable only when tempCheck is false and the method equals gdiis,
		// ignoring case. Each GDIIS getter repeats this test.
		if (dEvo.getTempCheck() == false && dEvo.getMethod().equalsIgnoreCase("gdiis")) {
			jTextFieldGdiisBoxSize.setEnabled(true);
		} else {
			jTextFieldGdiisBoxSize.setEnabled(false);
		}
		return jTextFieldGdiisBoxSize;
	}
	/**
	 * This method initializes jComboBoxGdiisInitialMethod	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJComboBoxGdiisInitialMethod() {
		if (jComboBoxGdiisInitialMethod == null) {
			jComboBoxGdiisInitialMethod = new JComboBox();
			jComboBoxGdiisInitialMethod.setPreferredSize(new Dimension(150,20));
			jComboBoxGdiisInitialMethod.addItem("-");
			jComboBoxGdiisInitialMethod.addItem("quench");
			jComboBoxGdiisInitialMethod.addItem("cg");
			jComboBoxGdiisInitialMethod.addItem("sd");
			// If the stored value is not one of the four items, the non-editable combo keeps its
			// first item, "-".
			jComboBoxGdiisInitialMethod.setSelectedItem(dEvo.getInitialMethod());
		}

		if (dEvo.getTempCheck() == false && dEvo.getMethod().equalsIgnoreCase("gdiis")) {
			jComboBoxGdiisInitialMethod.setEnabled(true);
		} else {
			jComboBoxGdiisInitialMethod.setEnabled(false);
		}
		return jComboBoxGdiisInitialMethod;
	}
	/**
	 * This method initializes jTextFieldGdiisForce	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldGdiisForce() {
		if (jTextFieldGdiisForce == null) {
			jTextFieldGdiisForce = new JTextField();
			// Double.toString shows 0.001 as 0.001 and 0.0005 as 5.0E-4; both forms parse back in
			// the OK handler.
			jTextFieldGdiisForce.setText(Double.toString(dEvo.getCForc2gdiis()));
			jTextFieldGdiisForce.setPreferredSize(new Dimension(150,20));
		}

		if (dEvo.getTempCheck() == false && dEvo.getMethod().equalsIgnoreCase("gdiis")) {
			jTextFieldGdiisForce.setEnabled(true);
		} else {
			jTextFieldGdiisForce.setEnabled(false);
		}
		return jTextFieldGdiisForce;
	}
	/**
	 * This method initializes jComboBoxGdiisForceUnit	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJComboBoxGdiisForceUnit() {
		if (jComboBoxGdiisForceUnit == null) {
			jComboBoxGdiisForceUnit = new JComboBox();
			jComboBoxGdiisForceUnit.setPreferredSize(new Dimension(150,20));
			jComboBoxGdiisForceUnit.addItem("hartree/bohr");
			jComboBoxGdiisForceUnit.addItem("hartree/angstrom");
			jComboBoxGdiisForceUnit.addItem("hartree/nm");
			jComboBoxGdiisForceUnit.addItem("eV/bohr");
			jComboBoxGdiisForceUnit.addItem("eV/angstrom");
			jComboBoxGdiisForceUnit.addItem("eV/nm");
			jComboBoxGdiisForceUnit.addItem("rydberg/bohr");
			jComboBoxGdiisForceUnit.addItem("rydberg/angstrom");
			jComboBoxGdiisForceUnit.addItem("rydberg/nm");		
			// An unknown stored unit leaves the first item, hartree/bohr, selected.
			jComboBoxGdiisForceUnit.setSelectedItem(dEvo.getCForc2gdiisUnit());
		}

		if (dEvo.getTempCheck() == false && dEvo.getMethod().equalsIgnoreCase("gdiis")) {
			jComboBoxGdiisForceUnit.setEnabled(true);
		} else {
			jComboBoxGdiisForceUnit.setEnabled(false);
		}
		return jComboBoxGdiisForceUnit;
	}
	/**
	 * This method initializes jTextFieldGdiisIteration	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldGdiisIteration() {
		if (jTextFieldGdiisIteration == null) {
			jTextFieldGdiisIteration = new JTextField();
			jTextFieldGdiisIteration.setText(Integer.toString(dEvo.getCIteration2GDIIS()));
			jTextFieldGdiisIteration.setPreferredSize(new Dimension(150,20));
		}

		if (dEvo.getTempCheck() == false && dEvo.getMethod().equalsIgnoreCase("gdiis")) {
			jTextFieldGdiisIteration.setEnabled(true);
		} else {
			jTextFieldGdiisIteration.setEnabled(false);
		}
		return jTextFieldGdiisIteration;
	}
	/**
	 * This method initializes jComboBoxGdiisHownew	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJComboBoxGdiisHownew() {
		if (jComboBoxGdiisHownew == null) {
			jComboBoxGdiisHownew = new JComboBox();
			jComboBoxGdiisHownew.setPreferredSize(new Dimension(350,20));
			jComboBoxGdiisHownew.addItem("After deleting all data, write new data.(anew)");
			jComboBoxGdiisHownew.addItem("After deleting the oldest data, write new data.(renew)");

			// Any stored value other than anew or renew leaves the first item selected. The
			// comparison ignores case, while the OK handler writes the lowercase keywords.
			if (dEvo.getGdiisHownew().equalsIgnoreCase("anew")) {
				jComboBoxGdiisHownew.setSelectedItem("After deleting all data, write new data.(anew)");
			} 
			
			if (dEvo.getGdiisHownew().equalsIgnoreCase("renew")) {
				jComboBoxGdiisHownew.setSelectedItem("After deleting the oldest data, write new data.(renew)");
			}
		}

		if (dEvo.getTempCheck() == false && dEvo.getMethod().equalsIgnoreCase("gdiis")) {
			jComboBoxGdiisHownew.setEnabled(true);
		} else {
			jComboBoxGdiisHownew.setEnabled(false);
		}
		return jComboBoxGdiisHownew;
	}
	/**
	 * This method initializes jPanelInitialTempA	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelInitialTempA() {
		// Vertical box holding only the initial-temperature panel.
		if (jPanelInitialTempA == null) {
			jPanelInitialTempA = new JPanel();
			// The field is set above, so this returns the same panel.
			jPanelInitialTempA.setLayout(new BoxLayout(getJPanelInitialTempA(), BoxLayout.Y_AXIS));
			jPanelInitialTempA.add(getJPanelInitialTempB(), null);
		}
		return jPanelInitialTempA;
	}
	/**
	 * This method initializes jPanelThermostat	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelThermostat() {
		// Absolute layout: the table panel and the Clear panel are placed by their own setBounds
		// values.
		if (jPanelThermostat == null) {
			jPanelThermostat = new JPanel();
			jPanelThermostat.setLayout(null);
			jPanelThermostat.setBorder(BorderFactory.createTitledBorder(null, "Thermostat", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelThermostat.add(getJPanelClear(), null);
			jPanelThermostat.add(getJPanelThermoTable(), null);
		}
		return jPanelThermostat;
	}
	/**
	 * This method initializes jCheckBoxTempVelocity	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCheckBoxTempVelocity() {
		if (jCheckBoxTempVelocity == null) {
			// Initial selection mirrors dEvo's initial-velocity flag.
			jCheckBoxTempVelocity = new JCheckBox("Set Initial Velocity");
			jCheckBoxTempVelocity.setBounds(new Rectangle(10, 26, 125, 24));
			if (dEvo.getbSetInitialVelocity()) {jCheckBoxTempVelocity.setSelected(true);}
			if (!dEvo.getbSetInitialVelocity()) {jCheckBoxTempVelocity.setSelected(false);}
		}
		
		// Editable only when tempCheck is true and the method is temperature_control.
		if (dEvo.getTempCheck() && dEvo.getMethod().equalsIgnoreCase("temperature_control")) {
			jCheckBoxTempVelocity.setEnabled(true);
		} else {
			jCheckBoxTempVelocity.setEnabled(false);
		}
		
		// ItemListener
		jCheckBoxTempVelocity.addItemListener(new ItemListener() {
			
			// Enables the temperature field to follow the box; the Clear button keeps the enabled
			// state it got when built. The text field is created just after this checkbox, but the
			// listener runs only on user changes, by which time the field exists.
			@Override
			public void itemStateChanged(ItemEvent e) {
				System.out.println("itemStateChanged():" + "ThermoCheck");
				if (jCheckBoxTempVelocity.isSelected()) {
					jTextFieldTempInitialTemp.setEnabled(true);
					// The new state goes straight into dEvo. Cancel restores the state the dialog
					// opened with.
					dEvo.setbSetInitialVelocity(true);
					dEvo.setSetInitialVelocity("on");
				}
				
				if (!jCheckBoxTempVelocity.isSelected()) {
					jTextFieldTempInitialTemp.setEnabled(false);
					dEvo.setbSetInitialVelocity(false);
					dEvo.setSetInitialVelocity("off");
				}
			}
		});
		return jCheckBoxTempVelocity;
	}
	/**
	 * This method initializes jPanelInitialTempB	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelInitialTempB() {
		if (jPanelInitialTempB == null) {
			jPanelInitialTempB = new JPanel();
			// Null layout: the checkbox and text field sit at their setBounds positions inside the
			// titled border.
			jPanelInitialTempB.setPreferredSize(new Dimension(1,1));
			jPanelInitialTempB.setLayout(null);
			jPanelInitialTempB.setBorder(BorderFactory.createTitledBorder(null, "Initial Temperature", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelInitialTempB.add(getJCheckBoxTempVelocity(), null);
			jPanelInitialTempB.add(getJTextFieldTempInitialTemp(), null);
		}
		return jPanelInitialTempB;
	}
	/**
	 * This method initializes jButtonThermoTableClear	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonThermoTableClear() {
		if (jButtonThermoTableClear == null) {
			jButtonThermoTableClear = new JButton();
			jButtonThermoTableClear.setText(" Clear");
			jButtonThermoTableClear.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					System.out.println("actionPerformed(): Clear");

					// Set the column number and row number on display cell.
					int iRow = jTable.getSelectedRow();
					int iSelectedRow = jTable.getSelectedRow();

					if (iSelectedRow != -1) {
						// Blanks TEMP and mass but keeps the row number; the OK handler rejects
						// the empty cells until they are refilled.
						jTable.setValueAt("", iRow, 1);
						jTable.setValueAt("", iRow, 2);
					}
				}
			});
		}

		// Enabled only in temperature_control mode with the initial-velocity flag set, evaluated
		// when this getter runs.
		if (dEvo.getTempCheck() &&  dEvo.getMethod().equalsIgnoreCase("temperature_control") && dEvo.getbSetInitialVelocity()) {
			jButtonThermoTableClear.setEnabled(true);
		} else {
			jButtonThermoTableClear.setEnabled(false);
		}
		return jButtonThermoTableClear;
	}
	/**
	 * This method initializes jTextFieldTempInitialTemp	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldTempInitialTemp() {
		if (jTextFieldTempInitialTemp == null) {
			jTextFieldTempInitialTemp = new JTextField();
			// Starts from dEvo's stored temperature; it is enabled under the same three conditions
			// as the Clear button.
			jTextFieldTempInitialTemp.setText(Double.toString(dEvo.getInitialTemperature()));
			jTextFieldTempInitialTemp.setPreferredSize(new Dimension(100,20));
			jTextFieldTempInitialTemp.setBounds(new Rectangle(14, 60, 100, 20));
		}

		if (  dEvo.getTempCheck() && dEvo.getMethod().equalsIgnoreCase("temperature_control") && dEvo.getbSetInitialVelocity()) {
			jTextFieldTempInitialTemp.setEnabled(true);
		} else {
			jTextFieldTempInitialTemp.setEnabled(false);
		}
		return jTextFieldTempInitialTemp;
	}
	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			// Wrapping the table in a scroll pane makes Swing show its column header.
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}
	/**
	 * This method initializes jTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getJTable() {
		if (jTable == null) {
			System.out.println("dEvo.getThermoRowCount() = " + dEvo.getThermoRowCount());
			jTable = new JTable();
			jTable.getTableHeader().setReorderingAllowed(false); // Column name can't move.
			
			// Set the preserved value.
			String[][] sData = new String[dEvo.getThermoRowCount()][3];
			
			// Only in temperature_control mode is the stored data loaded and the table enabled;
			// otherwise it gets an empty, disabled model.
			if (dEvo.getTempCheck() && dEvo.getMethod().equalsIgnoreCase("temperature_control")) {
				jTable.setEnabled(true);
				jTable.setPreferredSize(new Dimension(375, 90));

				for (int i = 0; i < dEvo.getThermoRowCount(); i++) {
					for (int j = 0; j < 3; j++) {
						sData[i][j] = dEvo.getThermoData()[i][j];
					}
				}
				
				defaultTableModel = new DefaultTableModel(sData, columnName) {
					private static final long serialVersionUID = 1L;
		
					// Column 0 (no.) is read-only, so users edit only TEMP and mass.
					@Override
					public boolean isCellEditable(int row, int column) {
						if (column == 0) {
							return false;
						} else {
							return true;
						}
					}
				};
			} else {
				jTable.setEnabled(false);
				
				// Zero-row model with the same headers. The OK handler's table section runs only
				// in temperature_control mode, so it never reads this model.
				defaultTableModel = new DefaultTableModel(columnName, 0);
				defaultTableModel.setRowCount(0);
			}
			jTable.setModel(defaultTableModel);
		}
		return jTable;
	}
	/**
	 * This method initializes jPanelClear	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelClear() {
		if (jPanelClear == null) {
			// One cell anchored at the bottom, so the Clear button sits at the lower edge of its
			// fixed 67x26 area.
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.anchor = GridBagConstraints.SOUTH;
			gridBagConstraints1.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints1.gridy = 0;
			jPanelClear = new JPanel();
			jPanelClear.setLayout(new GridBagLayout());
			jPanelClear.setBounds(new Rectangle(158, 88, 67, 26));
			jPanelClear.add(getJButtonThermoTableClear(), gridBagConstraints1);
		}
		return jPanelClear;
	}
	/**
	 * This method initializes jPanelThermoTable	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelThermoTable() {
		if (jPanelThermoTable == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			// gridx and gridy of -1 equal RELATIVE. With BOTH fill and weights of 1, the scroll
			// pane fills the 144x94 panel.
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = -1;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.anchor = GridBagConstraints.CENTER;
			gridBagConstraints.gridx = -1;
			jPanelThermoTable = new JPanel();
			jPanelThermoTable.setLayout(new GridBagLayout());
			jPanelThermoTable.setBounds(new Rectangle(7, 19, 144, 94));
			jPanelThermoTable.add(getJScrollPane(), gridBagConstraints);
		}
		return jPanelThermoTable;
	}
	
	// NoValueException
	class NoValueException extends Exception {
		/**
		 * Shows the Please Input dialog as soon as it is constructed, before it is thrown.
		 */
		NoValueException(String s) {
			UIManager.put("OptionPane.okButtonText", "OK");

			// Error Message
			String sTitle = "Error_Message";	
			String sMsg = "Please Input " + s + ".";
			int iType = JOptionPane.ERROR_MESSAGE;
			
			JOptionPane.showMessageDialog(getContentPane(), sMsg, sTitle, iType);
		}
	}
	// Half Size Char Exception
	class HalfSizeCharException extends Exception {
		/**
		 * Shows its dialog on construction using the current iErrorNum, so the throwing code must
		 * set that number first, as each OK section does.
		 */
		HalfSizeCharException(String s) {
			UIManager.put("OptionPane.okButtonText", "OK");
	
			// Error Message
			String sTitle = "Error_Message";	
			String sMsg = "Please Check " + s;
			int iType = JOptionPane.ERROR_MESSAGE;
		
			JOptionPane.showMessageDialog(getContentPane(), sMsg + ". Error No. : " + iErrorNum, sTitle, iType);							
		}
	}
	
	//半角文字判定
	private boolean halfSizeChar(String s) {
		// Returns true only when the default-charset encoding has one byte per char: 12 gives 2
		// chars and 2 bytes. Under UTF-8 a full-width digit takes three bytes, so the counts
		// differ and the result is false. An empty string gives 0 and 0, but callers test for
		// empty text first.
		byte bytes[] = s.getBytes(); 
		int charCount = s.length();
		
		if (charCount == bytes.length) {
			return true;
		} else {
			return false;
		}
	}
}
