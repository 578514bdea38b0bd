/*
 * Builds and runs a modal Swing dialog that edits the solver settings held in a
 * DefaultWavefunction. Fields are filled from that object's getters and are enabled only when the
 * solver name returned by getSol() matches their group: the RMM names, Davidson, the
 * line-minimization names, or submat. Only the Ok handler writes back. It checks each non-empty
 * enabled-group field, parses it, stores it through the setters and sets the matching boolean
 * flag. It closes the dialog only if isOk is still true at the end. Validation failures clear isOk
 * and show an error dialog naming the field and a number.
 */
package com.welvitix.workspace.phase.dialog;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class Solver extends JDialog{
	private static final long serialVersionUID = 1L;
	private JPanel jContentPaneSolver = null;
	private JPanel jPanelRMM = null;
	private JPanel jPanelDividson = null;
	private JPanel jPanelLineMini_Subspace = null;
	private JPanel jPanelSolverButtons = null;
	private JButton jButtonSolverOk = null;
	private JButton jButtonSolverCancel = null;
	private JPanel jPanelLineMinimization = null;
	private JPanel jPanelSubspaceRotation = null;
	private JLabel jLabelImGSrmm = null,jLabelRrCriticalValue = null,
	jLabelEdeltaChangeToRmm= null,jLabelImGSrmmUnit= null;
	private JTextField jTextFieldImGSrmm= null,jTextFieldRrCriticalValue= null,jTextFieldEdeltaChangeToRmm= null;
	private JPanel jPanelImGSrmm= null,jPanelRrCriticalValue= null,jPanelEdeltaChangeToRmm= null,jPanelNdavid= null,jPanelMaxIter= null;
	private JLabel  jLabelNdavid= null,jLabelMaxIter;
	private JTextField jTextFieldNdavid= null,jTextFieldMaxIterDavid= null;
	private JLabel jLabelMaxSubspace;
	private JPanel jPanelDtUpperCritical = null;
	private JPanel jPanelDtLowerCritical = null;
	private JLabel jLabelDtUpperCritical = null;
	private JTextField jTextFieldDtLowerCritical = null;
	private JLabel jLabelDtLowerCritical = null;
	private JTextField jTextFieldDtUpperCritical = null;
	private JLabel jLabelSubspaceMatrixSize = null;
	private JTextField jTextFieldMatrixSize= null,jTextFieldMaxSubspaceSize = null;
	/**
	 * Label of the field currently being validated. The Ok handler sets it before each field, so
	 * both the catch block and HalfSizeCharException can name the input that failed.
	 */
	private String sReadingValue = null;
	/**
	 * Error number reported with sReadingValue. It is set together with it before each field is
	 * checked.
	 */
	private int iErrorNum=0;
	/**
	 * Both the source of every field's initial text and the target of the Ok handler's setters. It
	 * is assigned in initialize before any field is built.
	 */
	DefaultWavefunction dWav;
	SettingsDialog settingsDialog;

	/**
	 * Passing true to the JDialog constructor makes the dialog modal to the settings dialog.
	 * Positioning comes after initialize because pack() there decides the size that centring uses.
	 */
	public Solver(SettingsDialog settingsDialog, DefaultWavefunction wavefunction) {
		super(settingsDialog, true);

		this.settingsDialog = settingsDialog;
		initialize(wavefunction);
		setLocationRelativeTo(settingsDialog);
	}

	private void initialize(DefaultWavefunction wavefunction) {
		// This must be assigned before getJContentPaneSolver runs, because every text-field getter
		// reached from it reads dWav for default text and for the enabled state.
		dWav = wavefunction;
		
		setMinimumSize(new java.awt.Dimension(550,358));
		setContentPane(getJContentPaneSolver());
		setTitle("Solver");
		pack();
	}

	private JPanel getJContentPaneSolver() {
		if (jContentPaneSolver == null) {
			jContentPaneSolver = new JPanel();
			// The nested getter call returns the panel just assigned above, so BoxLayout gets the
			// same container it lays out. The four sections are stacked top to bottom in the order
			// they are added.
			jContentPaneSolver.setLayout(new BoxLayout(getJContentPaneSolver(), BoxLayout.Y_AXIS));
			jContentPaneSolver.add(getJPanelRMM(), null);
			jContentPaneSolver.add(getJPanelDividson(), null);
			jContentPaneSolver.add(getJPanelLineMini_Subspace(), null);
			jContentPaneSolver.add(getJPanelSolverButtons(), null);
		}
		return jContentPaneSolver;
	}

	private JPanel getJPanelRMM(){
		if(jPanelRMM == null){
			// The four RMM labels are created before the child panel getters run, because those
			// getters add these label fields directly rather than creating them.
			jLabelImGSrmmUnit = new JLabel("-for 1 Times.");
			jLabelEdeltaChangeToRmm = new JLabel("Total Energy Convergence Condition:  ");
			jLabelRrCriticalValue = new JLabel("Band Energy Convergence Condition:  ");
			jLabelImGSrmm = new JLabel("Perform an Orthogonalization Method:");
			jPanelRMM = new JPanel();
			jPanelRMM.setLayout(new BoxLayout(getJPanelRMM(), BoxLayout.Y_AXIS));
			jPanelRMM.setBorder(BorderFactory.createTitledBorder(null, "RMM Method", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelRMM.add(getJPanelImGSrmm(), null);
			jPanelRMM.add(getJPanelRrCriticalValue(), null);
			jPanelRMM.add(getJPanelEdeltaChangeToRmm(), null);
			
			}
		return jPanelRMM;
	}
	
	private JPanel getJPanelDividson(){
		if(jPanelDividson == null){
			jPanelDividson = new JPanel();
			// Stacks the repeat-count row above the row holding the max-iteration and max-subspace
			// fields.
			jPanelDividson.setLayout(new BoxLayout(getJPanelDividson(), BoxLayout.Y_AXIS));
			jPanelDividson.setBorder(BorderFactory.createTitledBorder(null, "Davidson Method Control", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelDividson.add(getJPanelNdavid(), null);
			jPanelDividson.add(getJPanelMaxIter(), null);
			
			}
		return jPanelDividson;
	}

	private JPanel getJPanelLineMini_Subspace() {
		if (jPanelLineMini_Subspace == null) {
			jPanelLineMini_Subspace = new JPanel();
			// X_AXIS places the line-minimization and subspace-rotation boxes side by side in one
			// row under the Davidson box.
			jPanelLineMini_Subspace.setLayout(new BoxLayout(getJPanelLineMini_Subspace(), BoxLayout.X_AXIS));
			jPanelLineMini_Subspace.add(getJPanelLineMinimization(), null);
			jPanelLineMini_Subspace.add(getJPanelSubspaceRotation(), null);
		}
		return jPanelLineMini_Subspace;
	}
	/**
	 * This method initializes jPanelSolverButtons	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getJPanelSolverButtons() {
		if (jPanelSolverButtons == null) {
			// Right alignment keeps Ok and Cancel together at the right edge of the dialog.
			FlowLayout jPanelSolverButtonsLayout = new FlowLayout();
			jPanelSolverButtonsLayout.setAlignment(java.awt.FlowLayout.RIGHT);
			jPanelSolverButtons = new JPanel();
			jPanelSolverButtons.setLayout(jPanelSolverButtonsLayout);
			jPanelSolverButtons.add(getJButtonSolverOk(), null);
			jPanelSolverButtons.add(getJButtonSolverCancel(), null);
		}
		return jPanelSolverButtons;
	}

	/**
	 * This method initializes jButtonSolverOk	
	 * 	
	 * @return javax.swing.JButton	
	 */    
	private JButton getJButtonSolverOk() {
		if (jButtonSolverOk == null) {
			jButtonSolverOk = new JButton();
			jButtonSolverOk.setText("Ok");
			// Validates and stores the fields of the group that matches dWav.getSol(). Each field
			// is handled in the same way. A blank field clears its boolean flag and leaves the
			// stored value as it was. Any other field must pass halfSizeChar, parse, and for most
			// fields be positive before the value and its flag are set. A field that passes is
			// written at once, so when a later field fails, the earlier ones stay stored.
			jButtonSolverOk.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					System.out.println("actionPerformed()");
					try {
						// Starts optimistic. Each failure path clears the flag, and the dispose
						// check at the end of the handler reads it.
						dWav.isOk = true;
						//RMM
						if(dWav.getSol().equalsIgnoreCase("RMM2P")
						||dWav.getSol().equalsIgnoreCase("RMM2")
						||dWav.getSol().equalsIgnoreCase("RMM2P")){
							sReadingValue = "imGsrmm";
							iErrorNum = 551;
							// An empty or whitespace-only field counts as not specified.
							// setbImGSrmm(false) marks it unset, and the previous ImGSrmm value is
							// kept.
							if(jTextFieldImGSrmm.getText().trim().length() > 0){
								if(!halfSizeChar(jTextFieldImGSrmm.getText().trim())){
									dWav.isOk = false;
									// Building this exception shows the error dialog straight
									// away, using the iErrorNum set just above. The catch block
									// then only prints the trace.
									throw new HalfSizeCharException(sReadingValue);
								}
								if(halfSizeChar(jTextFieldImGSrmm.getText().trim())){
									// Text such as "1.5" passes halfSizeChar but fails parseInt.
									// The NumberFormatException goes to the general Exception
									// catch, which reports "Please Check imGsrmm. Error No. :
									// 551".
									dWav.setImGSrmm(Integer.parseInt(jTextFieldImGSrmm.getText().trim()));
									dWav.setbImGSrmm(true);
								}
							} else dWav.setbImGSrmm(false);
							
							sReadingValue = "rr_Critical_Value";
							iErrorNum = 553;
							if(jTextFieldRrCriticalValue.getText().trim().length() > 0){
								if(!halfSizeChar(jTextFieldRrCriticalValue.getText().trim())){
									dWav.isOk = false;
									throw new HalfSizeCharException(sReadingValue);
								}
								if(halfSizeChar(jTextFieldRrCriticalValue.getText().trim())){
									// parseDouble accepts the scientific form that Double.toString
									// produces for the default text, so an unedited value such as
									// "1.0E-4" reads back unchanged.
									dWav.setRrCriticalValue(Double.parseDouble(jTextFieldRrCriticalValue.getText().trim()));
									dWav.setbRrCriticalValue(true);
								}
							} else dWav.setbRrCriticalValue(false);
							
							sReadingValue = "edelta_change_to_rmm";
							iErrorNum = 555;
							if(jTextFieldEdeltaChangeToRmm.getText().trim().length() > 0){
								if(!halfSizeChar(jTextFieldEdeltaChangeToRmm.getText().trim())){
									dWav.isOk = false;
									throw new HalfSizeCharException(sReadingValue);
								}
								if(halfSizeChar(jTextFieldEdeltaChangeToRmm.getText().trim())){
									dWav.setEdeltaChangeToRmm(Double.parseDouble(jTextFieldEdeltaChangeToRmm.getText().trim()));
									dWav.setbEdeltaChangeToRmm(true);
								}
							} else dWav.setbEdeltaChangeToRmm(false);
							
							
						}//end RMM
						
						//Davidson
						if(dWav.getSol().equalsIgnoreCase("Davidson")){
							sReadingValue = "Repeat Count";
							iErrorNum = 557;
							// Davidson group. All three of its fields must be positive integers
							// when filled in.
							if(jTextFieldNdavid.getText().trim().length() > 0){
								if(!halfSizeChar(jTextFieldNdavid.getText().trim())){
									dWav.isOk = false;
									throw new HalfSizeCharException(sReadingValue);
								}
								if(halfSizeChar(jTextFieldNdavid.getText().trim())){
									int i = Integer.parseInt(jTextFieldNdavid.getText().trim());
									// Zero or a negative count throws a plain Exception. The
									// general catch turns it into "Please Check Repeat Count.
									// Error No. : 557" and clears isOk.
									if(i<=0)
										throw new Exception();	
										dWav.setNdavid(Integer.parseInt(jTextFieldNdavid.getText().trim()));
										dWav.setbNdavid(true);
								}
							} else dWav.setbNdavid(false);
							//MaxIteration Davidoson
							sReadingValue = "MaxIteration";
							iErrorNum = 559;
							if(jTextFieldMaxIterDavid.getText().trim().length() > 0){
								if(!halfSizeChar(jTextFieldMaxIterDavid.getText().trim())){
									dWav.isOk = false;
									throw new HalfSizeCharException(sReadingValue);
								}
								if(halfSizeChar(jTextFieldMaxIterDavid.getText().trim())){
									int i = Integer.parseInt(jTextFieldMaxIterDavid.getText().trim());
									if(i<=0)
										throw new Exception();
									dWav.setMaxIterDavid(i);
									dWav.setbMaxIterDavid(true);
								}
							} else dWav.setbMaxIterDavid(false);
							//MaxSubspaceSize
							sReadingValue = "MaxSubspaceSize";
							iErrorNum = 561;
							// The default text here is three times the band count, set in
							// getJTextFieldMaxSubspaceSize. Any positive integer typed by the user
							// is accepted.
							if(jTextFieldMaxSubspaceSize.getText().trim().length() > 0){
								if(!halfSizeChar(jTextFieldMaxSubspaceSize.getText().trim())){
									dWav.isOk = false;
									throw new HalfSizeCharException(sReadingValue);
								}
								if(halfSizeChar(jTextFieldMaxSubspaceSize.getText().trim())){
									int i = Integer.parseInt(jTextFieldMaxSubspaceSize.getText().trim());
									if(i<=0)
										throw new Exception();
									dWav.setMaxSubspaceSize(i);
									dWav.setbMaxSubspaceSize(true);
								}
							} else dWav.setbMaxSubspaceSize(false);
						}//end Davidoson
						
						//lm+MSD
						if(dWav.getSol().equalsIgnoreCase("lm+MSD")
						||dWav.getSol().equalsIgnoreCase("lm+SD")
						||dWav.getSol().equalsIgnoreCase("CG")
						||dWav.getSol().equalsIgnoreCase("lm+CG")){
							
							// Line-minimization group. The min and max time-steps are each checked
							// for being positive. Nothing here compares one against the other.
							sReadingValue = "Min Time-step";
							iErrorNum = 563;
							if(jTextFieldDtLowerCritical.getText().trim().length() > 0){
								if(!halfSizeChar(jTextFieldDtLowerCritical.getText().trim())){
									dWav.isOk = false;
									throw new HalfSizeCharException(sReadingValue);
								}
								if(halfSizeChar(jTextFieldDtLowerCritical.getText().trim())){
									double d =  Double.parseDouble(jTextFieldDtLowerCritical.getText().trim());
									// Written as !(d>0) so that a parsed "NaN" is rejected along
									// with zero and negatives. A parsed "Infinity" passes.
									if(!(d>0))
										throw new Exception();
									dWav.setDtLowerCritical(d);
									dWav.setbDtLowerCritical(true);
								}
							} else dWav.setbDtLowerCritical(false);
							
							sReadingValue = "Max Time-step";
							iErrorNum = 565;
							if(jTextFieldDtUpperCritical.getText().trim().length() > 0){
								if(!halfSizeChar(jTextFieldDtUpperCritical.getText().trim())){
									dWav.isOk = false;
									throw new HalfSizeCharException(sReadingValue);
								}
								if(halfSizeChar(jTextFieldDtUpperCritical.getText().trim())){
									double d =  Double.parseDouble(jTextFieldDtUpperCritical.getText().trim());
									if(!(d>0))
										throw new Exception();
									dWav.setDtUpperCritical(d);
									dWav.setbDtUpperCritical(true);
								}
							} else dWav.setbDtUpperCritical(false);
							
						}//end lm+MSD lm+MSD
						// These two values are set before the solver test. If the solver is not
						// submat, they are simply the last values left set when the handler
						// finishes.
						sReadingValue = "Matrix Size";
						iErrorNum = 567;
						//submat
						if(dWav.getSol().equalsIgnoreCase("submat")){
							if(jTextFieldMatrixSize.getText().trim().length() > 0){
								if(!halfSizeChar(jTextFieldMatrixSize.getText().trim())){
									dWav.isOk = false;
									throw new HalfSizeCharException(sReadingValue);
								}
								if(halfSizeChar(jTextFieldMatrixSize.getText().trim())){
									// Must be a positive integer. For example "0" is rejected with
									// error number 567, and "8" is stored as the subspace matrix
									// size.
									int i =Integer.parseInt(jTextFieldMatrixSize.getText().trim());
									if(i<=0)
										throw new Exception();
									dWav.setSubspaceMatrixsize(i);
									dWav.setbSubspaceMatrixsize(true);
								}
							} else dWav.setbSubspaceMatrixsize(false);
						}
						
					} catch (NullPointerException e1) {
						e1.printStackTrace();
					} catch (HalfSizeCharException e1) {
						e1.printStackTrace();
					} catch( Exception e1) {
						e1.printStackTrace();
						e1.printStackTrace();
						UIManager.put("OptionPane.okButtonText", "OK");
						String sTitle = "Error_Message";
						String sMsg = "Please Check " + sReadingValue;
						int iType = JOptionPane.ERROR_MESSAGE;
						JOptionPane.showMessageDialog(getContentPane(),
								sMsg + ". Error No. : " + iErrorNum, sTitle, iType);

						dWav.isOk = false;
					}
					
					// The dialog closes only after every checked field has passed. When a check
					// fails, it stays open so the user can correct the input.
					if(dWav.isOk)
						dispose();
				}
			});
		}
		return jButtonSolverOk;
	}

	/**
	 * This method initializes jButtonSolverCancel	
	 * 	
	 * @return javax.swing.JButton	
	 */    
	private JButton getJButtonSolverCancel() {
		if (jButtonSolverCancel == null) {
			jButtonSolverCancel = new JButton();
			jButtonSolverCancel.setText("Cancel");
			// Closes without calling any dWav setter and does not touch isOk, so the caller sees
			// whatever isOk held before.
			jButtonSolverCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					System.out.println("actionPerformed():Cancel");
					dispose();
				}
			});
		}
		return jButtonSolverCancel;
	}

	/**
	 * This method initializes jPanelLineMinimization	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getJPanelLineMinimization() {
		if (jPanelLineMinimization == null) {
			jPanelLineMinimization = new JPanel();
			jPanelLineMinimization.setLayout(new BoxLayout(getJPanelLineMinimization(), BoxLayout.Y_AXIS));
			jPanelLineMinimization.setBorder(BorderFactory.createTitledBorder(null, "Line Minimization Control", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelLineMinimization.add(getJPanelDtUpperCritical(), null);
			jPanelLineMinimization.add(getJPanelDtLowerCritical(), null);

		}
		return jPanelLineMinimization;
	}

	/**
	 * This method initializes jPanelSubspaceRotation	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getJPanelSubspaceRotation() {
		if (jPanelSubspaceRotation == null) {
			// Contains only the Matrix Size field, which is enabled only for the submat solver.
			jLabelSubspaceMatrixSize = new JLabel();
			jLabelSubspaceMatrixSize.setText("Matrix Size:");
			jPanelSubspaceRotation = new JPanel();
			jPanelSubspaceRotation.setLayout(new FlowLayout());
			jPanelSubspaceRotation.setBorder(BorderFactory.createTitledBorder(null, "Subspace Rotation Control", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelSubspaceRotation.add(jLabelSubspaceMatrixSize, null);
			jPanelSubspaceRotation.add(getJTextFieldMatrixSize(), null);
		}
		return jPanelSubspaceRotation;
	}

	private JTextField getJTextFieldImGSrmm(){
		if(jTextFieldImGSrmm == null){
			jTextFieldImGSrmm = new JTextField();
			// Shows the current stored value as the starting text. The enable test below runs on
			// every call, but the panels call this getter only once, so the state reflects the
			// solver at dialog creation.
			jTextFieldImGSrmm.setText(Integer.toString(dWav.getImGSrmm()));
			jTextFieldImGSrmm.setPreferredSize(new java.awt.Dimension(120,20));
		}
		if(dWav.getSol().equalsIgnoreCase("RMM2P")
		||dWav.getSol().equalsIgnoreCase("RMM2")
		||dWav.getSol().equalsIgnoreCase("RMM2P"))
			jTextFieldImGSrmm.setEnabled(true);
		else jTextFieldImGSrmm.setEnabled(false);
		return jTextFieldImGSrmm;
	}
	
	private JTextField getJTextFieldRrCriticalValue(){
		if(jTextFieldRrCriticalValue == null){
			jTextFieldRrCriticalValue = new JTextField();
			// Double.toString can produce scientific notation. For example 1.0E-6 is shown as
			// "1.0E-6", which the Ok handler's parseDouble accepts.
			jTextFieldRrCriticalValue.setText(Double.toString(dWav.getRrCriticalValue()));
			jTextFieldRrCriticalValue.setPreferredSize(new java.awt.Dimension(150,20));
		}
		if(dWav.getSol().equalsIgnoreCase("RMM2P")
		||dWav.getSol().equalsIgnoreCase("RMM2")
		||dWav.getSol().equalsIgnoreCase("RMM2P"))	
			jTextFieldRrCriticalValue.setEnabled(true);
		else jTextFieldRrCriticalValue.setEnabled(false);
		return jTextFieldRrCriticalValue;
	}
	
	private JTextField getJTextFieldEdeltaChangeToRmm(){
		if(jTextFieldEdeltaChangeToRmm == null){
			jTextFieldEdeltaChangeToRmm = new JTextField();
			jTextFieldEdeltaChangeToRmm.setText(Double.toString(dWav.getEdeltaChangeToRmm()));
			jTextFieldEdeltaChangeToRmm.setPreferredSize(new java.awt.Dimension(150,20));
		}
		if(dWav.getSol().equalsIgnoreCase("RMM2P")
		||dWav.getSol().equalsIgnoreCase("RMM2")
		||dWav.getSol().equalsIgnoreCase("RMM2P"))	
		jTextFieldEdeltaChangeToRmm.setEnabled(true);
		else jTextFieldEdeltaChangeToRmm.setEnabled(false);
		return jTextFieldEdeltaChangeToRmm;
	}
	
	private JPanel getJPanelImGSrmm(){
		if(jPanelImGSrmm == null){
			FlowLayout jPanelImGSrmmLayout = new FlowLayout();
			jPanelImGSrmmLayout.setAlignment(FlowLayout.LEFT);
			jPanelImGSrmmLayout.setHgap(20);
			jPanelImGSrmmLayout.setVgap(5);
			jPanelImGSrmm = new JPanel();
			jPanelImGSrmm.setLayout(jPanelImGSrmmLayout);
			// Adds labels created earlier in getJPanelRMM. That is why the panel getter there runs
			// only after those labels exist.
			jPanelImGSrmm.add(jLabelImGSrmm, null);
			jPanelImGSrmm.add(getJTextFieldImGSrmm(), null);
			jPanelImGSrmm.add(jLabelImGSrmmUnit, null);
		}
		return jPanelImGSrmm;
	}
	
	private JPanel getJPanelRrCriticalValue(){
		if(jPanelRrCriticalValue == null){
			FlowLayout jPanelRrCriticalValueLayout = new FlowLayout();
			jPanelRrCriticalValueLayout.setAlignment(FlowLayout.LEFT);
			jPanelRrCriticalValueLayout.setHgap(20);
			jPanelRrCriticalValue = new JPanel();
			jPanelRrCriticalValue.setLayout(jPanelRrCriticalValueLayout);
			jPanelRrCriticalValue.add(jLabelRrCriticalValue, null);
			jPanelRrCriticalValue.add(getJTextFieldRrCriticalValue(), null);
		}
		return jPanelRrCriticalValue;
	}
	
	private JPanel getJPanelEdeltaChangeToRmm(){
		if(jPanelEdeltaChangeToRmm == null){
			FlowLayout jPanelEdeltaChangeToRmmLayout = new FlowLayout();
			jPanelEdeltaChangeToRmmLayout.setAlignment(FlowLayout.LEFT);
			jPanelEdeltaChangeToRmmLayout.setHgap(20);
			jPanelEdeltaChangeToRmm = new JPanel();
			jPanelEdeltaChangeToRmm.setLayout(jPanelEdeltaChangeToRmmLayout);
			jPanelEdeltaChangeToRmm.add(jLabelEdeltaChangeToRmm, null);
			jPanelEdeltaChangeToRmm.add(getJTextFieldEdeltaChangeToRmm(), null);
		}
		return jPanelEdeltaChangeToRmm;
	}
	
	private JPanel getJPanelNdavid() {
		if (jPanelNdavid == null) {
			FlowLayout jPanelNdavidLayout = new FlowLayout();
			jPanelNdavidLayout.setAlignment(FlowLayout.LEFT);
			jPanelNdavidLayout.setHgap(20);
			// These labels are created inside their own panel getter, unlike the RMM labels, so no
			// order outside this method matters.
			jLabelNdavid = new JLabel();
			jLabelNdavid.setText("Repeat Count:");
			jPanelNdavid = new JPanel();
			jPanelNdavid.setLayout(jPanelNdavidLayout);
			jPanelNdavid.add(jLabelNdavid, null);
			jPanelNdavid.add(getJTextFieldNdavid(), null);
		}
		return jPanelNdavid;
	}
	
	private JPanel getJPanelMaxIter() {
		if (jPanelMaxIter == null) {
			FlowLayout jPanelMaxIterLayout = new FlowLayout();
			jPanelMaxIterLayout.setAlignment(FlowLayout.LEFT);
			jPanelMaxIterLayout.setHgap(20);
			jLabelMaxSubspace = new JLabel();
			jLabelMaxSubspace.setText("Max Subspace Size:");
			jLabelMaxIter = new JLabel();
			// One row holds two label and field pairs: max iterations first, then max subspace
			// size.
			jLabelMaxIter.setText("Max Iteration Davidoson:");
			jPanelMaxIter = new JPanel();
			jPanelMaxIter.setLayout(jPanelMaxIterLayout);
			jPanelMaxIter.add(jLabelMaxIter, null);
			jPanelMaxIter.add(getJTextFieldMaxIterDavid(), null);
			jPanelMaxIter.add(jLabelMaxSubspace, null);
			jPanelMaxIter.add(getJTextFieldMaxSubspaceSize(), null);
		}
		return jPanelMaxIter;
	}
	
	private JTextField getJTextFieldNdavid(){
		if(jTextFieldNdavid == null){
			jTextFieldNdavid = new JTextField();
			jTextFieldNdavid.setText(Integer.toString(dWav.getNdavid()));
			jTextFieldNdavid.setPreferredSize(new java.awt.Dimension(120,20));
		}
		// Enabled only for the Davidson solver. The same test gates the max-iteration and
		// max-subspace fields.
		if(dWav.getSol().equalsIgnoreCase("Davidson"))
			jTextFieldNdavid.setEnabled(true);
		else jTextFieldNdavid.setEnabled(false);
		return jTextFieldNdavid;
	}
	
	private JTextField getJTextFieldMaxIterDavid(){
		if(jTextFieldMaxIterDavid == null){
			jTextFieldMaxIterDavid = new JTextField();
			jTextFieldMaxIterDavid.setText(Integer.toString(dWav.getMaxIterDavid()));
			jTextFieldMaxIterDavid.setPreferredSize(new java.awt.Dimension(80,20));
		}
		if(dWav.getSol().equalsIgnoreCase("Davidson"))
			jTextFieldMaxIterDavid.setEnabled(true);
		else jTextFieldMaxIterDavid.setEnabled(false);
		return jTextFieldMaxIterDavid;
	}
	
	
	/**
	 * This method initializes jPanelDtUpperCritical	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getJPanelDtUpperCritical() {
		if (jPanelDtUpperCritical == null) {
			FlowLayout jPanelDtUpperCriticalLayout = new FlowLayout();
			jPanelDtUpperCriticalLayout.setAlignment(FlowLayout.LEFT);
			jPanelDtUpperCriticalLayout.setHgap(20);
			jLabelDtUpperCritical = new JLabel();
			jLabelDtUpperCritical.setText("Max Time-step:");
			jPanelDtUpperCritical = new JPanel();
			jPanelDtUpperCritical.setLayout(jPanelDtUpperCriticalLayout);
			jPanelDtUpperCritical.add(jLabelDtUpperCritical, null);
			jPanelDtUpperCritical.add(getJTextFieldDtUpperCritical(), null);
		}
		return jPanelDtUpperCritical;
	}

	/**
	 * This method initializes jPanelDtLowerCritical	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getJPanelDtLowerCritical() {
		if (jPanelDtLowerCritical == null) {
			FlowLayout jPanelDtLowerCriticalLayout = new FlowLayout();
			jPanelDtLowerCriticalLayout.setAlignment(FlowLayout.LEFT);
			jPanelDtLowerCriticalLayout.setHgap(20);
			jLabelDtLowerCritical = new JLabel("Min Time-step: ");
			jPanelDtLowerCritical = new JPanel();
			jPanelDtLowerCritical.setLayout(jPanelDtLowerCriticalLayout);
			jPanelDtLowerCritical.add(jLabelDtLowerCritical, null);
			jPanelDtLowerCritical.add(getJTextFieldDtLowerCritical(), null);
		}
		return jPanelDtLowerCritical;
	}
	
	/**
	 * This method initializes jTextFieldDtLowerCritical	
	 * 	
	 * @return javax.swing.JTextField	
	 */    
	private JTextField getJTextFieldDtLowerCritical() {
		if (jTextFieldDtLowerCritical == null) {
			jTextFieldDtLowerCritical = new JTextField();

			jTextFieldDtLowerCritical.setText(Double.toString(dWav.getDtLowerCritical()));
			jTextFieldDtLowerCritical.setPreferredSize(new java.awt.Dimension(120,20));
		}
		// Enabled for the four line-minimization solver names. This is the same name set the Ok
		// handler checks before reading this field.
		if(dWav.getSol().equalsIgnoreCase("lm+MSD")
		||dWav.getSol().equalsIgnoreCase("lm+SD")
		||dWav.getSol().equalsIgnoreCase("CG")
		||dWav.getSol().equalsIgnoreCase("lm+CG"))
			jTextFieldDtLowerCritical.setEnabled(true);
		else jTextFieldDtLowerCritical.setEnabled(false);
		return jTextFieldDtLowerCritical;
	}

	/**
	 * This method initializes jTextFieldDtUpperCritical	
	 * 	
	 * @return javax.swing.JTextField	
	 */    
	private JTextField getJTextFieldDtUpperCritical() {
		if (jTextFieldDtUpperCritical == null) {
			jTextFieldDtUpperCritical = new JTextField();
			jTextFieldDtUpperCritical.setText(Double.toString(dWav.getDtUpperCritical()));
			
		
			jTextFieldDtUpperCritical.setPreferredSize(new java.awt.Dimension(120,20));
		}
		if(dWav.getSol().equalsIgnoreCase("lm+MSD")
		||dWav.getSol().equalsIgnoreCase("lm+SD")
		||dWav.getSol().equalsIgnoreCase("CG")
		||dWav.getSol().equalsIgnoreCase("lm+CG"))
			jTextFieldDtUpperCritical.setEnabled(true);
		else jTextFieldDtUpperCritical.setEnabled(false);
		return jTextFieldDtUpperCritical;
	}

	/**
	 * This method initializes jTextFieldMatrixSize	
	 * 	
	 * @return javax.swing.JTextField	
	 */    
	private JTextField getJTextFieldMatrixSize() {
		if (jTextFieldMatrixSize == null) {
			jTextFieldMatrixSize = new JTextField();
			// The default matrix size is the band count from dWav. For example, 20 bands gives
			// "20".
			jTextFieldMatrixSize.setText(Integer.toString(dWav.getNumBand()));
		
			jTextFieldMatrixSize.setPreferredSize(new java.awt.Dimension(120,20));
		}
		if(dWav.getSol().equalsIgnoreCase("submat"))
			jTextFieldMatrixSize.setEnabled(true);
		else jTextFieldMatrixSize.setEnabled(false);
		return jTextFieldMatrixSize;
	}

	/**
	 * This method initializes jTextFieldMaxSubspaceSize	
	 * 	
	 * @return javax.swing.JTextField	
	 */    
	private JTextField getJTextFieldMaxSubspaceSize() {
		if (jTextFieldMaxSubspaceSize == null) {
			jTextFieldMaxSubspaceSize = new JTextField();
			// The default is three times the band count. For example, 16 bands gives "48", while
			// any stored MaxSubspaceSize is not shown here.
			jTextFieldMaxSubspaceSize.setText(Integer.toString(dWav.getNumBand()*3));

			jTextFieldMaxSubspaceSize.setPreferredSize(new java.awt.Dimension(80,20));
		}
		if(dWav.getSol().equalsIgnoreCase("Davidson"))
			jTextFieldMaxSubspaceSize.setEnabled(true);
		else jTextFieldMaxSubspaceSize.setEnabled(false);
		return jTextFieldMaxSubspaceSize;
	}
	
	/**
	 * Returns true when the string's character count equals its byte count in the platform default
	 * encoding. With an ASCII-compatible default, "0.25" gives 4 characters and 4 bytes and
	 * returns true. Any character encoded in more than one byte makes the counts differ and
	 * returns false.
	 */
	private boolean halfSizeChar(String string) {
		int nLenTemp = 0;
		int nLen = 0;

		// getBytes() with no argument uses the platform default charset, so the result depends on
		// the JVM's default encoding.
		byte[] bytes = string.getBytes();
		nLenTemp = string.length();
		nLen = bytes.length;
		if (nLenTemp != nLen) {
			return false;
		} else
			return true;
	}
	
	/**
	 * Constructing this exception displays "Please Input <s>." as a modal error dialog over this
	 * dialog's content pane before it is thrown.
	 */
	class NoValueException extends Exception{
		NoValueException(String s){
			UIManager.put("OptionPane.okButtonText", "OK");
			String sTitle = new String("Error_Message");
			String sMsg = new String("Please Input "+s+".");
			int iType = JOptionPane.ERROR_MESSAGE;
			JOptionPane.showMessageDialog(getContentPane(), sMsg, sTitle, iType);

				
		}
	}
	
	/**
	 * Constructing this exception displays the field name and the current iErrorNum as a modal
	 * error dialog. That is why the Ok handler sets both values before any check that can throw
	 * it.
	 */
	class HalfSizeCharException extends Exception{
		HalfSizeCharException(String s){
		UIManager.put("OptionPane.okButtonText", "OK");
		String sTitle = new String("Error_Message");
		String sMsg = new String("Please Check "+s);
		int iType = JOptionPane.ERROR_MESSAGE;
		JOptionPane.showMessageDialog(getContentPane(), sMsg+". Error No. : "+ iErrorNum,sTitle, iType);
			
		}
	}
}
