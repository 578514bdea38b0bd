/*
 * Modal editor for a wavefunction solver settings object. It builds a fixed-position form from the
 * values held in a DefaultWavefunction and enables or disables the per-solver fields as the solver
 * choice changes. On OK it validates the fields and writes them back. Lazy getters create each
 * control once, and they all read dWav, so initialize must store it before the content pane is
 * built. The solver combo's listener writes the new solver into dWav at once, while the other
 * fields are copied only by the OK handler, which then calls back into the owning SettingsDialog
 * as an edit or an add and closes.
 */
package com.welvitix.workspace.phase.dialog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

/**
 * Dialog for editing the wavefunction solver settings.
 */
public class Wavefunction extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPaneWaveFunction = null;
	private JPanel jPanelWavePicture = null;
	private JPanel jPanelSolver = null;
	private JPanel jPanelSolverButtons = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	private JLabel jLabelSol = null;
	private JLabel jLabelTillN = null;
	private JTextField jTextFieldTillN = null;
	private JLabel jLabelDts = null;
	private JLabel jLabelDte = null;
	private JTextField jTextFieldDts = null;
	private JTextField jTextFieldDte = null;
	private JLabel jLabelItr = null;
	private JTextField jTextFieldItr = null;
	private JLabel jLabelVar = null;
	private JComboBox jComboBoxVar = null;
	private JLabel jLabelCmix = null;
	private JComboBox jComboBoxSol = null;
	private JCheckBox jCheckBoxSubmat= null;
	private JCheckBox jCheckBoxPrec= null;
	private BgImagePanel bPanel;
	/**
	 * Holds the name of the field being validated. The OK handler sets it, together with the error
	 * number below, before checking each field, so the generic error dialog and
	 * HalfSizeCharException can report which field failed.
	 */
	private String sReadingValue = null;
	private int iErrorNum = 0;
	/**
	 * Shared model. The dialog reads its initial values from it and writes edits into it, and its
	 * isOk flag decides whether the OK handler closes the dialog.
	 */
	DefaultWavefunction dWav;
	SettingsDialog settingsDialog;
	private JTextField jTextFieldCmix = null;

	/**
	 * This is the constructor
	 */
	public Wavefunction(SettingsDialog settingsDialog,DefaultWavefunction d) {
		// Modal, so the owner's window is blocked until this dialog is disposed.
		super(settingsDialog, true);
		this.settingsDialog = settingsDialog;
		initialize(d);
		// Placed after initialize because centring needs the size set there.
		this.setLocationRelativeTo(settingsDialog);
	}

	/**
	 * This method initializes this
	 */
	private void initialize(DefaultWavefunction d) {
		// Must come before the content pane is built, because every lazy control getter reads
		// dWav.
		this.dWav = d;
		this.setMinimumSize(new Dimension(530, 530));
		this.setSize(530, 530);
		this.setContentPane(getJContentPaneWaveFunction());
		this.setTitle("Wavefunction Solver");
	}

	/**
	 * This method initializes jContentPaneWaveFunction
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPaneWaveFunction() {
		if (jContentPaneWaveFunction == null) {
			jContentPaneWaveFunction = new JPanel();
			// Null layout: every child below is placed by explicit location and size, and the 530
			// by 530 window is sized to fit them.
			jContentPaneWaveFunction.setLayout(null);
			jContentPaneWaveFunction.add(getJPanelWavePicture(), null);
			jContentPaneWaveFunction.add(getJPanelSolver(), null);
			jContentPaneWaveFunction.add(getJPanelSolverButtons(), null);
		}
		return jContentPaneWaveFunction;
	}

	/**
	 * This method initializes jPanelWavePicture
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelWavePicture() {
		if (jPanelWavePicture == null) {

			jPanelWavePicture = new JPanel();
			jPanelWavePicture.setLayout(null);
			jPanelWavePicture.setSize(new Dimension(510, 214));
			jPanelWavePicture.setLocation(new Point(8, 3));

			bPanel = new BgImagePanel();
			bPanel.setLocation(new Point(12, 8));
			bPanel.setSize(new Dimension(487, 200));
			jPanelWavePicture.add(bPanel, null);

			// To display the Wave Image //
			Class myClass = this.getClass();
			// Resolved relative to this class's package on the classpath; getResource returns null
			// when no such resource exists.
			URL url = myClass.getResource("Solver.bmp");
			bPanel.bgImagePanelShow(url);
		}
		return jPanelWavePicture;

	}

	/**
	 * This method initializes jPanelSolver
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelSolver() {
		if (jPanelSolver == null) {
			jLabelCmix = new JLabel();
			jLabelCmix.setText("Parameter to Design ChargeMixing");
			jLabelCmix.setBounds(new Rectangle(14, 176, 198, 16));
			jLabelVar = new JLabel();
			jLabelVar.setText("Method for Interpolation (var)");
			jLabelVar.setBounds(new Rectangle(14, 122, 164, 16));
			jLabelItr = new JLabel();
			jLabelItr.setText("Count Changed Time-Step width (itr)");
			jLabelItr.setBounds(new Rectangle(14, 99, 204, 16));
			jLabelDte = new JLabel();
			jLabelDte.setText("Final Time Step (dte)");
			jLabelDte.setBounds(new Rectangle(14, 76, 115, 16));
			jLabelDts = new JLabel();
			jLabelDts.setText("Initial Time Step (dts)");
			jLabelDts.setBounds(new Rectangle(14, 53, 119, 16));
			jLabelTillN = new JLabel();
			jLabelTillN.setText("Final SCF Count (till_n)");
			jLabelTillN.setBounds(new Rectangle(14, 30, 125, 16));
			jLabelSol = new JLabel();
			jLabelSol.setText("Solvers");
			jLabelSol.setBounds(new Rectangle(14, 7, 43, 16));
			jPanelSolver = new JPanel();
			jPanelSolver.setLayout(null);
			jPanelSolver.setPreferredSize(new Dimension(150, 20));
			jPanelSolver.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			jPanelSolver.setLocation(new Point(19, 222));
			jPanelSolver.setSize(new Dimension(485, 235));
			jPanelSolver.add(jLabelSol, null);
			jPanelSolver.add(jLabelTillN, null);
			jPanelSolver.add(jLabelDts, null);
			jPanelSolver.add(jLabelDte, null);
			jPanelSolver.add(jLabelItr, null);
			// The text fields are created here, before the solver combo, so they already exist
			// whenever its listener runs.
			jPanelSolver.add(getJTextFieldTillN(), null);
			jPanelSolver.add(getJTextFieldDts(), null);
			jPanelSolver.add(getJTextFieldDte(), null);
			jPanelSolver.add(getJTextFieldItr(), null);
			jPanelSolver.add(jLabelVar, null);
			jPanelSolver.add(jLabelCmix, null);
			jPanelSolver.add(getJComboBoxVar(), null);
			jPanelSolver.add(getJComboBoxSol(), null);
			jPanelSolver.add(getJCheckBoxSubmat(), null);
			jPanelSolver.add(getJCheckBoxPrec(), null);
			jPanelSolver.add(getJTextFieldCmix(), null);
		}
		return jPanelSolver;
	}

	/**
	 * This method initializes jPanelSolverButtons
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelSolverButtons() {
		if (jPanelSolverButtons == null) {
			FlowLayout flowLayout = new FlowLayout();
			// Right alignment with a 10-pixel gap keeps OK and Cancel at the right edge of this
			// strip.
			flowLayout.setAlignment(FlowLayout.RIGHT);
			flowLayout.setHgap(10);
			jPanelSolverButtons = new JPanel();
			jPanelSolverButtons.setPreferredSize(new Dimension(150, 25));
			jPanelSolverButtons.setLocation(new Point(8, 461));
			jPanelSolverButtons.setSize(new Dimension(496, 33));
			jPanelSolverButtons.setLayout(flowLayout);
			jPanelSolverButtons.add(getJButtonOK(), null);
			jPanelSolverButtons.add(getJButtonCancel(), null);
		}
		return jPanelSolverButtons;
	}

	/**
	 * This method initializes jButtonOK
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setText("OK");
			jButtonOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// To Check the Final SCF Count (till_n) //
						sReadingValue = "till_n";
						iErrorNum = 504;
						if (jTextFieldTillN.getText().length() > 0) {
							// The raw text is stored before it is parsed, so a rejected value
							// still replaces the stored string form.
							dWav.setsTill_n(jTextFieldTillN.getText());
							// A value of '*' skips parsing and is kept only as the string form;
							// the numeric value stays as it was.
							if (!dWav.getsTill_n().equals("*")) {
								// A character that is not single-byte raises
								// HalfSizeCharException, whose constructor already shows its own
								// message.
								if (!halfSizeChar(jTextFieldTillN.getText()))
									throw new HalfSizeCharException(sReadingValue);// Input the Half Size
								if (halfSizeChar(jTextFieldTillN.getText())) {
									// A parse failure throws NumberFormatException, which lands in
									// the generic catch and shows 'Please Check till_n Value.
									// Error No. : 504'.
									int i = Integer.parseInt(jTextFieldTillN.getText());// Input the Integer
									// Accepts -1 or any positive count. For example 0 or -5 is
									// rejected, while 1 and -1 pass.
									if (!(i == -1 |0 < i))  throw new Exception(); 
									dWav.setTill_n(i); 
								}
							}
						} else if (jTextFieldTillN.getText().length() == 0) {
							// An empty field is stored as '*'.
							dWav.setsTill_n("*");									
						}

						// To Check the Initial Time Step (dts) //
						sReadingValue = "Dst";
						iErrorNum = 505;
						if (jTextFieldDts.getText().length() > 0) {
							dWav.setsDts(jTextFieldDts.getText());
							if (!dWav.getsDts().equals("*")) {
								if (!halfSizeChar(jTextFieldDts.getText()))
									throw new HalfSizeCharException(sReadingValue);
								if (halfSizeChar(jTextFieldDts.getText())) {
									double d = Double.parseDouble(jTextFieldDts.getText());// Input the Double
									// Rejects negatives. Every comparison with NaN is false, so
									// the text 'NaN' parses but also fails here.
									if (!(0 <= d)) throw new Exception(); 
									dWav.setDts(d); 
								}
							}
						} else if (jTextFieldDts.getText().length() == 0) {
							dWav.setsDts("*");									
						}

						// To Check the Final Time Step (dte) //
						sReadingValue = "Dte";
						iErrorNum = 506;		
						if (jTextFieldDte.getText().length() > 0) {
							dWav.setsDte(jTextFieldDte.getText());
							if (!dWav.getsDte().equals("*")) {
								if (!halfSizeChar(jTextFieldDte.getText()))
									throw new HalfSizeCharException(sReadingValue);
								if (halfSizeChar(jTextFieldDte.getText())) {
									double d = Double.parseDouble(jTextFieldDte.getText());// Input the Double
									if (!(0 <= d)) throw new Exception(); 
									dWav.setDte(d); 
								}
							}
						} else if (jTextFieldDte.getText().length() == 0) {
							dWav.setsDte("*");									
						}

						// To Check the Count Changed Time-Step width (itr) //
						sReadingValue = "Itr";
						iErrorNum = 507;
						if (jTextFieldItr.getText().length() > 0) {
							dWav.setsItr(jTextFieldItr.getText());
							if (!dWav.getsItr().equals("*")) {
								if (!halfSizeChar(jTextFieldItr.getText()))
									throw new HalfSizeCharException(sReadingValue);
								if (halfSizeChar(jTextFieldItr.getText())) {
									int i = Integer.parseInt(jTextFieldItr.getText());// Input the Integer
									// Only positive counts are accepted.
									if (!(0 < i)) throw new Exception(); 
									dWav.setItr(i); 
								}
							}
						} else if (jTextFieldItr.getText().length() == 0) {
							dWav.setsItr("*");									
						}
						
						
						// To Check the Cmix //
						sReadingValue = "Cmix";
						iErrorNum = 508;
						if (jTextFieldCmix.getText().length() > 0) {
							dWav.setsCmix(jTextFieldCmix.getText());
							if (!dWav.getsCmix().equals("*")) {
								if (!halfSizeChar(jTextFieldCmix.getText()))
									throw new HalfSizeCharException(sReadingValue);
								if (halfSizeChar(jTextFieldCmix.getText())) {
									int i = Integer.parseInt(jTextFieldCmix.getText());// Input the Integer
									// Cmix must be a positive integer. For example '3' is stored,
									// while '0' or '2.5' goes to the generic error dialog with
									// number 508.
									if (!(0 < i)) throw new Exception(); 
									dWav.setCmix(i); 
								}
							}
						} 
						else if (jTextFieldCmix.getText().length() != 0) 
						{
							throw new Exception();
						}
						else
						{
							// An empty Cmix is stored as '*', like the other fields.
							dWav.setsCmix("*");									
						}
						

						
						// To check the only when use the "MSD" or "SD" parameter //
						if (jComboBoxSol.getSelectedItem().equals("MSD")|| jComboBoxSol.getSelectedItem().equals("SD")) {
							dWav.setVar(jComboBoxVar.getSelectedItem().toString());
						}

						// To check the "prec" //
						if (jCheckBoxPrec.isSelected()) {
							dWav.setPrec(true);
							dWav.setsPrec("on");
						}
						if (!jCheckBoxPrec.isSelected()) {
							dWav.setPrec(false);
							dWav.setsPrec("off");
						}

						// To check the "submat" //
						if (jCheckBoxSubmat.isSelected()) {
							dWav.setSubmat(true);
							dWav.setsSubmat("on");
						}
						if (!jCheckBoxSubmat.isSelected()) {
							dWav.setSubmat(false);
							dWav.setsSubmat("off");
						}
						// Reached only when no field threw, so isOk marks a complete, validated
						// pass.
						dWav.setIsOk(true);// If all of the input[boxes] are true, this value is true.
					} catch (NullPointerException ew) {
						ew.printStackTrace();
						dWav.isOk = false;
					} catch (NoValueException ew) {
						ew.printStackTrace();
						dWav.isOk = false;
					} catch (HalfSizeCharException ew) {
						// HalfSizeCharException has already shown its message when it was
						// constructed, so only the stack trace is printed here. Without this
						// catch, the generic handler below would show a second dialog.
						ew.printStackTrace();
						dWav.isOk = false;
					} catch (Exception ew) {// Internal Occur when another values are inputted.
						String sTitle = "Error Message";
							String msg = "Please Check  " + sReadingValue
									+ " Value.";
						int type = JOptionPane.ERROR_MESSAGE;
						// This changes the global default OK label for every option pane shown
						// afterwards, not only this one.
						UIManager.put("OptionPane.okButtonText", "OK");
						JOptionPane.showMessageDialog(getContentPane(), msg
								+ " Error No. : " + iErrorNum, sTitle, type);
						// Clearing isOk keeps the dialog open so the user can correct the field.
						dWav.isOk = false;
					}
					// A failed pass leaves isOk false and the dialog open. A valid pass whose
					// button name is neither Edit nor Add also leaves it open.
					if (dWav.isOk
							&& dWav.getButtonName().equalsIgnoreCase("Edit")) {
						// Tells the owner which action to complete, and dispose follows so the
						// dialog closes once the owner has been notified.
						settingsDialog.wavEdit(true);
						dispose();
					}
					if (dWav.isOk
							&& dWav.getButtonName().equalsIgnoreCase("Add")) {						
						settingsDialog.wavAdd(true);						
						dispose();
					}
				}
			});
		}
		return jButtonOK;
	}

	/**
	 * This method initializes jButtonCancel
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText("Cancel");
			jButtonCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Closes without copying the fields back. A solver change made in the combo
					// has already been written to dWav by its listener and is not undone.
					dispose();
				}
			});
		}
		return jButtonCancel;
	}

	/**
	 * This method initializes jTextFieldTillN
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldTillN() {
		if (jTextFieldTillN == null) {
			jTextFieldTillN = new JTextField();
			if (dWav.getsTill_n().equals(null)) {
				jTextFieldTillN.setText(Integer.toString(dWav.getTill_n()));
			} else {
				jTextFieldTillN.setText(dWav.getsTill_n());
			}
			jTextFieldTillN.setPreferredSize(new Dimension(120, 20));
			jTextFieldTillN.setSize(new Dimension(120, 20));
			jTextFieldTillN.setLocation(new Point(356, 28));
		}
		
		return jTextFieldTillN;
	}

	/**
	 * This method initializes jTextFieldDts
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldDts() {
		if (jTextFieldDts == null) {
			jTextFieldDts = new JTextField();
			jTextFieldDts.setPreferredSize(new Dimension(120, 20));
			jTextFieldDts.setSize(new Dimension(120, 20));
			jTextFieldDts.setLocation(new Point(356, 51));
		}
		// Re-evaluated on every call, not only at creation. MatrixDiagonal, submat and Davidson
		// (any case) take no initial step, so the field shows '*' and is locked.
		if (dWav.getSol().equalsIgnoreCase("MatrixDiagonal") || dWav.getSol().equalsIgnoreCase("submat") || dWav.getSol().equalsIgnoreCase("Davidson")) {
				jTextFieldDts.setText("*");
				jTextFieldDts.setEnabled(false);
		}
		else {
			// A field that already shows '*' is refilled with the numeric dts. A freshly created
			// field is empty, so it shows the stored string form instead.
			if (dWav.getsDts().equals(null) || jTextFieldDts.getText().trim().equals("*")) {
					jTextFieldDts.setText(Double.toString(dWav.getDts()));
			}
			else jTextFieldDts.setText(dWav.getsDts());
			jTextFieldDts.setEnabled(true); 
		} 	
		
		return jTextFieldDts;
	}

	/**
	 * This method initializes jTextFieldDte
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldDte() {
		if (jTextFieldDte == null) {
			jTextFieldDte = new JTextField();
			jTextFieldDte.setPreferredSize(new Dimension(120, 20));
			jTextFieldDte.setSize(new Dimension(120, 20));
			jTextFieldDte.setLocation(new Point(356, 74));
		}
		// The final step is used only by MSD and SD. For every other solver the field is locked at
		// '*', which the OK handler then stores as the string form without parsing.
		if (dWav.getSol().equalsIgnoreCase("MSD") || dWav.getSol().equalsIgnoreCase("SD")) {				
				
				if (dWav.getsDte().equals(null) || jTextFieldDte.getText().trim().equals("*")) {
						jTextFieldDte.setText(Double.toString(dWav.getDte()));
				}
				else
				{	jTextFieldDte.setText(dWav.getsDte());
				}
				jTextFieldDte.setEnabled(true); 
		} 
		else {
				jTextFieldDte.setText("*");
				jTextFieldDte.setEnabled(false);
		}
		return jTextFieldDte;
	}

	/**
	 * This method initializes jTextFieldItr
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldItr() {
		if (jTextFieldItr == null) {
			jTextFieldItr = new JTextField();
			jTextFieldItr.setPreferredSize(new Dimension(100, 20));
			jTextFieldItr.setSize(new Dimension(120, 20));
			jTextFieldItr.setLocation(new Point(356, 97));
		}
		// Same rule as dte: only MSD and SD make the step-change count editable.
		if (dWav.getSol().equalsIgnoreCase("MSD") || dWav.getSol().equalsIgnoreCase("SD")) {
			
			if (dWav.getsItr().equals(null) || jTextFieldItr.getText().trim().equals("*")) {
			jTextFieldItr.setText(Integer.toString(dWav.getItr()));
			}
			else
			{
				jTextFieldItr.setText(dWav.getsItr());
			}
			jTextFieldItr.setEnabled(true);
		} 
		else {
			jTextFieldItr.setText("*");
			jTextFieldItr.setEnabled(false);
		}
		return jTextFieldItr;
	}

	/**
	 * This method initializes jComboBoxVar
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBoxVar() {
		if (jComboBoxVar == null) {
			jComboBoxVar = new JComboBox();
			jComboBoxVar.setPreferredSize(new Dimension(60, 20));
			jComboBoxVar.setSize(new Dimension(120, 20));
			jComboBoxVar.setLocation(new Point(356, 120));
			jComboBoxVar.addItem("linear");
			jComboBoxVar.addItem("tanh");
			// On a non-editable combo, a value that is not one of the two items leaves the
			// selection unchanged, which is then 'linear', the first item added.
			jComboBoxVar.setSelectedItem(dWav.getVar());
		}
		// Editable only for MSD and SD, matching the OK handler, which copies var only for those
		// solvers.
		if (dWav.getSol().equalsIgnoreCase("MSD") | dWav.getSol().equalsIgnoreCase("SD")) {
			jComboBoxVar.setEnabled(true);
			jComboBoxVar.setSelectedItem(dWav.getVar());
		} 
		else {
			jComboBoxVar.setEnabled(false);
		}
		return jComboBoxVar;
	}

	/**
	 * This method initializes jComboBoxSol
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBoxSol() {
		if (jComboBoxSol == null) {
			jComboBoxSol = new JComboBox();
			jComboBoxSol.setPreferredSize(new Dimension(120, 20));
			jComboBoxSol.setSize(new Dimension(120, 20));
			jComboBoxSol.setLocation(new Point(356, 5));
			jComboBoxSol.addItem("MatrixDiagonal");
			jComboBoxSol.addItem("lm+MSD");
			jComboBoxSol.addItem("RMM2P");
			jComboBoxSol.addItem("RMM2");
			jComboBoxSol.addItem("RMM3");
			jComboBoxSol.addItem("MSD");
			jComboBoxSol.addItem("SD");
			jComboBoxSol.addItem("lm+SD");
			jComboBoxSol.addItem("CG");
			jComboBoxSol.addItem("lm+CG");
			jComboBoxSol.addItem("submat");
			jComboBoxSol.addItem("Davidson");
			// Set before the listener is added, so building the dialog fires no item event and
			// does not rewrite dWav's solver.
			jComboBoxSol.setSelectedItem(dWav.getSol());
			jComboBoxSol.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Swing fires this listener twice per change, once for the deselected item and
					// once for the selected one. Both runs read the current selection, so the
					// outcome is the same. The solver is written to dWav here, not on OK.
					dWav.setSol((String) jComboBoxSol.getSelectedItem());
					 // Each group below resets the dependent controls for one set of solvers.
					 // Fields re-enabled here get dWav's numeric value rather than any stored
					 // string.
					 if (jComboBoxSol.getSelectedItem().toString().equalsIgnoreCase("MatrixDiagonal") || jComboBoxSol.getSelectedItem().toString().equalsIgnoreCase("submat")) {
							jTextFieldDts.setText("*");
							jTextFieldDts.setEnabled(false);
							jTextFieldDte.setText("*");
							jTextFieldDte.setEnabled(false);
							jTextFieldItr.setText("*");
							jTextFieldItr.setEnabled(false);
							 jComboBoxVar.setEnabled(false);
							 jTextFieldCmix.setText(Integer.toString(dWav.getCmix()));
							 jTextFieldCmix.setEnabled(true);
							 jCheckBoxPrec.setEnabled(false);
							 jCheckBoxSubmat.setEnabled(false);
						}
					
					 // Reference comparison matches here because the items are the same interned
					 // string literals added above. This group leaves only the initial time step
					 // editable among the step fields.
					 if (jComboBoxSol.getSelectedItem() == "lm+MSD" || jComboBoxSol.getSelectedItem() == "lm+SD" || jComboBoxSol.getSelectedItem() == "CG" || jComboBoxSol.getSelectedItem() == "lm+CG"|| jComboBoxSol.getSelectedItem() == "RMM2P" || jComboBoxSol.getSelectedItem() == "RMM2"|| jComboBoxSol.getSelectedItem() == "RMM3")
						{
						 jTextFieldDts.setText(Double.toString(dWav.getDts()));
							jTextFieldDts.setEnabled(true);
							jTextFieldDte.setText("*");
							jTextFieldDte.setEnabled(false);
							jTextFieldItr.setText("*");
							jTextFieldItr.setEnabled(false);
							 jComboBoxVar.setEnabled(false);
							 jTextFieldCmix.setText(Integer.toString(dWav.getCmix()));
							 jTextFieldCmix.setEnabled(true);
							 jCheckBoxPrec.setEnabled(true);
							 jCheckBoxSubmat.setEnabled(true);
						}

					// MSD and SD enable every step field and the var combo.
					if (jComboBoxSol.getSelectedItem() == "MSD"
							|| jComboBoxSol.getSelectedItem() == "SD") {
						jTextFieldDts.setText(Double.toString(dWav.getDts()));
						jTextFieldDts.setEnabled(true);
						jTextFieldDte.setText(Double.toString(dWav.getDte()));
						jTextFieldDte.setEnabled(true);
						jTextFieldItr.setText(Integer.toString(dWav.getItr()));
						jTextFieldItr.setEnabled(true);
						jComboBoxVar.setEnabled(true);
						 jTextFieldCmix.setText(Integer.toString(dWav.getCmix()));
						 jTextFieldCmix.setEnabled(true);
						 jCheckBoxPrec.setEnabled(true);
						 jCheckBoxSubmat.setEnabled(true);
					}

					// Davidson keeps prec editable but locks submat, while MatrixDiagonal and
					// submat lock both.
					if (jComboBoxSol.getSelectedItem() == "Davidson") {
						jTextFieldDts.setText("*");
						jTextFieldDts.setEnabled(false);
						jTextFieldDte.setText("*");
						jTextFieldDte.setEnabled(false);
						jTextFieldItr.setText("*");
						jTextFieldItr.setEnabled(false);						 
						jComboBoxVar.setEnabled(false);
						 jTextFieldCmix.setText(Integer.toString(dWav.getCmix()));
						 jTextFieldCmix.setEnabled(true);
						 jCheckBoxPrec.setEnabled(true);
						 jCheckBoxSubmat.setEnabled(false);
					}
				}
			});
		}
		return jComboBoxSol;
	}

	/**
	 * This method initializes jCheckBoxSubmat
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBoxSubmat() {
		if (jCheckBoxSubmat == null) {
			jCheckBoxSubmat = new JCheckBox("Subspace Rotation (submat)");
			// The initial selection follows the boolean flag; the string form below overrides it
			// when the solver allows submat.
			if (dWav.getSubmat()) {
				jCheckBoxSubmat.setSelected(true);
			}
			if (!dWav.getSubmat()) {
				jCheckBoxSubmat.setSelected(false);
			}
			jCheckBoxSubmat.setLocation(new Point(14, 199));
			jCheckBoxSubmat.setSize(new Dimension(186, 24));
		}
		if (!dWav.getSol().equalsIgnoreCase("MatrixDiagonal") && !dWav.getSol().equalsIgnoreCase("submat") && !dWav.getSol().equalsIgnoreCase("Davidson")) {
			jCheckBoxSubmat.setEnabled(true);
			// Only 'on' or 'off' (any case) changes the selection; any other string keeps the
			// selection set from the boolean.
			if (dWav.getsSubmat().equalsIgnoreCase("on")) {
				jCheckBoxSubmat.setSelected(true);
			}
			if (dWav.getsSubmat().equalsIgnoreCase("off")) {
				jCheckBoxSubmat.setSelected(false);
			}
		} 
		else {
			// Disabling keeps the current check state, and the OK handler still reads it.
			jCheckBoxSubmat.setEnabled(false);
		}
		
		return jCheckBoxSubmat;
	}

	/**
	 * This method initializes jCheckBoxPrec
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBoxPrec() {
		if (jCheckBoxPrec == null) {
			jCheckBoxPrec = new JCheckBox("Preparation (prec)");
			if (dWav.getPrec()) {
				jCheckBoxPrec.setSelected(true);
			}
			if (!dWav.getPrec()) {
				jCheckBoxPrec.setSelected(false);
			}
			jCheckBoxPrec.setBounds(new Rectangle(14, 145, 129, 24));
		}
		// Prec is locked only for MatrixDiagonal and submat. Davidson leaves it editable, matching
		// the combo listener.
		if (dWav.getSol().equalsIgnoreCase("MatrixDiagonal")|| dWav.getSol().equalsIgnoreCase("submat")) {
			jCheckBoxPrec.setEnabled(false);
		} else {
			if (dWav.getsPrec().equalsIgnoreCase("on")) {
				jCheckBoxPrec.setSelected(true);
			}
			if (dWav.getsPrec().equalsIgnoreCase("off")) {
				jCheckBoxPrec.setSelected(false);
			}
			jCheckBoxPrec.setEnabled(true);
		}
		return jCheckBoxPrec;
	}

	/**
	 * This method initializes jTextFieldCmix	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldCmix() 
	{
		if (jTextFieldCmix == null) 
		{
			jTextFieldCmix = new JTextField();
			jTextFieldCmix.setLocation(new Point(356, 174));
			jTextFieldCmix.setSize(new Dimension(120, 20));
			// Cmix does not depend on the solver and stays enabled. It shows the stored string
			// form when one exists, else the numeric value.
			if (dWav.getsCmix() == null) 
			{
				jTextFieldCmix.setText(Integer.toString(dWav.getCmix()));
			} else 
			{
				jTextFieldCmix.setText(dWav.getsCmix());
			}
		}
		return jTextFieldCmix;
	}

	/**
	 *  class created for determining the lack of input on the showing dialog
	 */
	class NoValueException extends Exception {
		/**
		 * Constructing this exception shows the error dialog immediately, before it is thrown.
		 */
		NoValueException(String sReadingValue) {
			UIManager.put("OptionPane.okButtonText", "OK");
			String sTitle = "Error_Message";
			String msg = "Please Input " + sReadingValue + ".";
			int type = JOptionPane.ERROR_MESSAGE;
			JOptionPane.showMessageDialog(getContentPane(), msg, sTitle, type);
		}
	}

	/**
	 *  class created for determining to input in half size
	 */
	class HalfSizeCharException extends Exception {
		/**
		 * The message uses iErrorNum as the OK handler set it just before this was constructed, so
		 * it names the field being checked.
		 */
		HalfSizeCharException(String sReadingValue) {
			UIManager.put("OptionPane.okButtonText", "OK");
			String sTitle = "Error_Message";
			String msg = "Please Check " + sReadingValue;
			int type = JOptionPane.ERROR_MESSAGE;
			JOptionPane.showMessageDialog(getContentPane(), msg + ". Error No. : "+ iErrorNum, sTitle, type);
		}
	}

	/**
	 * This method checks whether the string inputted with keyboard is in half size.
	 *
	 * @param sStr The string inputted with keyboard
	 * @return boolean True when every character of the string is encoded in a single byte, otherwise false
	 */
	private boolean halfSizeChar(String sStr) {
		// Encodes with the platform default charset; equal char and byte counts mean each
		// character took one byte. For example '128' gives 3 chars and 3 bytes, so the result is
		// true, while a full-width digit takes several bytes in UTF-8, so the counts differ and
		// the result is false.
		byte[] bt = sStr.getBytes();
		int i = sStr.length();
		if (i == bt.length)
			return true;
		else
			return false;
	}

}
