/*
 * Builds a modal Swing dialog with five tabs for editing the post-processing settings in a
 * DefaultPostprocessing object, and writes the edited values back into that object when OK is
 * pressed. Each component is built lazily by its own getter, which reads its starting value and
 * enabled state from dPos. getJContentPane brings the whole tree into existence through nested
 * getter calls. While the dialog is open, item listeners on the 'on' radio buttons and on the
 * range check box enable and disable related inputs, and most of them also write their switch into
 * dPos at once. On OK, the handler walks the tabs in order. For each field it checks the text with
 * halfSizeChar, parses it, then stores the value and a flag saying whether the field was given. If
 * a check or parse fails, an error names the field and a number, and the dialog stays open.
 * Otherwise the dialog is disposed.
 */
package com.welvitix.workspace.phase.dialog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Extends JDialog so it can be modal over the owning SettingsDialog. All dialog state lives in the
 * component fields below, and each of them stays null until its getter first runs.
 */
public class Postprocessing extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Each lazy getter uses a null field as its signal to build the component once. Setting one
	 * back to null would make the next call build a second copy that is not attached to any panel.
	 */
	private JPanel jContentPane = null;
	private JPanel jPanelPostProcessing = null;
	private JPanel jPanelPostProcessingButtons = null;
	private JButton jButtonOK = null;
	private JButton jButtonPostCancel = null;
	private JTabbedPane jTabbedPanePostProcessing = null;
	private JPanel jPanelDensityOfStates = null;
	private JPanel jPanelDos = null;
	private JPanel jPanelVariance = null;
	private JPanel jPanelNwdDosWidth = null;
	private JTextField jTextFieldVariance = null;
	private JTextField jTextFieldNwdDosWidth = null;
	private JLabel jLabelNwdDosWidth = null;
	private JPanel jPanelLocalDensityOfState = null;
	private JPanel jPanelLocalDensityOfStateOptions = null;
	private JPanel jPanelCrtdst = null;
	private JPanel jPanelNaldos = null;
	private JPanel jPanelSwAldos = null;
	private JPanel jPanelLdosMethod = null;
	/**
	 * The on/off pair for the atom local DOS switch. Only the 'on' button carries a listener.
	 * Because of the ButtonGroup, clicking 'off' deselects 'on', and that is what runs the
	 * listener's off branch.
	 */
	private JRadioButton jRadioButtonSwAldosOn = null;
	private JRadioButton jRadioButtonSwAldosOff = null;
	private JComboBox jComboBoxLdosMethod = null;
	private JTextField jTextFieldNaldosFrom = null;
	private JLabel jLabelNaldos = null;
	private JTextField jTextFieldNaldosTo = null;
	private JTextField jTextFieldCrtdst = null;
	private JComboBox jComboBoxCrtdstUnit = null;
	private JPanel jPanelDensityOfStatesFiller = null;
	private JPanel jPanelLocalDensityOfStateAtomLayer = null;
	private JPanel jPanelLayerDos = null;
	private JPanel jPanelSwLayerdos = null;
	private JRadioButton jRadioButtonSwLayerDosOn = null;
	private JRadioButton jRadioButtonSwLayerDosOff = null;
	private JTextField jTextFieldSlicingWay = null;
	private JComboBox jComboBoxNormalAxisWinlay = null;
	private JTextField jTextFieldCrtdstWinlay = null;
	private JComboBox jComboBoxCrtdstWinlayUnit = null;
	private JPanel jPanelPartialChargeDensity = null;
	private JPanel jPanelErange = null;
	private JPanel jPanelSwPartialCharge = null;
	private JRadioButton jRadioButtonSwPartialChargeOn = null;
	private JRadioButton jRadioButtonSwPartialChargeOff = null;
	private JPanel jPanelSetEnergyDivisionRange = null;
	private JPanel jPanelEnergyDivisionRnage = null;
	private JCheckBox jCheckBoxErangeCheck = null;
	private JPanel jPanelEnergyDidvisionRange = null;
	private JPanel jPanelErangeDelta_FileType = null;
	private JPanel jPanelErangeDelta = null;
	private JPanel jPanelPartialChargeFileType = null;
	private JPanel jPanelErangeMin = null;
	private JPanel jPanelErangeMax = null;
	private JTextField jTextFieldErangeMin = null;
	private JTextField jTextFieldErangeMax = null;
	private JComboBox jComboBoxErangeMinUnit = null;
	private JComboBox jComboBoxErangeMaxUnit = null;
	private JTextField jTextFieldErangeDelta = null;
	private JComboBox jComboBoxErangeDeltaUnit = null;
	private JComboBox jComboBoxChargeFileType = null;
	private JPanel jPanelSTM = null;
	private JPanel jPanelDestm = null;
	private JPanel jPanelSwSTMImages = null;
	private JRadioButton jRadioButtonSTMimagesOn = null;
	private JRadioButton jRadioButtonSTMimagesOff = null;
	private JTextField jTextFieldDestm = null;
	private JComboBox jComboBoxDestmUnit = null;
	/**
	 * There is one ButtonGroup per on/off pair. Each is created in the panel getter that adds its
	 * two buttons, so only one button of each pair can be selected at a time.
	 */
	private ButtonGroup groupAldos = null;
	private ButtonGroup groupLayerDos = null;
	private ButtonGroup groupPartialCharge = null;
	private ButtonGroup groupStm = null;
	/**
	 * The label and number of the field being checked in the OK handler. Both are set before each
	 * field's checks, so the message shown by HalfSizeCharException's constructor or by the
	 * generic catch names the field that failed.
	 */
	private String sReadingValue = null;
	private int iErrorNum = 0;
	/**
	 * The settings object shared with the caller. Getters read starting values from it, listeners
	 * and the OK handler write into it, and its BIsOk flag records whether OK finished without
	 * error.
	 */
	DefaultPostprocessing dPos;
	SettingsDialog settingsDialog; 
	private JPanel jPanelDeltazWinlay = null;
	private JPanel jPanelNormalAxisWinlay = null; 
	private JPanel jPanelCrtdstWinlay = null;

	/**
	 * Passing true to super makes the dialog modal over its owner. Positioning comes after
	 * initialize, because initialize ends with pack and setLocationRelativeTo centers the window
	 * using the packed size.
	 */
	public Postprocessing(SettingsDialog freqFrame,DefaultPostprocessing dPos) {
		super(freqFrame, true);
		settingsDialog = freqFrame;
		initialize(dPos);
		this.setLocationRelativeTo(freqFrame);
	}

	private void initialize(DefaultPostprocessing defaultPos) {
		// dPos must be assigned before getJContentPane runs. Almost every component getter reads a
		// start value or an enabled state from it and would throw a NullPointerException if it
		// were still null.
		this.dPos = defaultPos;
		// Window.pack enlarges the result up to this minimum, so the window is at least 380 by 380
		// pixels even when the tabs prefer a smaller size.
		this.setMinimumSize(new Dimension(380, 380));
		this.setContentPane(getJContentPane());
		this.setTitle("PostProcessing");
		// pack sizes the window to the preferred size of the whole component tree built by
		// getJContentPane just above.
		this.pack();
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// The BoxLayout gets its target panel by calling getJContentPane() again. That
			// recursive call returns at once because the field was assigned on the line above.
			// Every BoxLayout getter below uses the same pattern, so the assignment must stay
			// before setLayout, or the getter recurses until the stack overflows.
			jContentPane
					.setLayout(new BoxLayout(getJContentPane(),
							BoxLayout.Y_AXIS));
			// The tabs come first and the buttons second, stacked top to bottom by the Y-axis
			// BoxLayout.
			jContentPane.add(getJPanelPostProcessing(), null);
			jContentPane.add(getJPanelPostProcessingButtons(), null);
		}
		return jContentPane;
	}

	private JPanel getJPanelPostProcessing() {
		if (jPanelPostProcessing == null) {
			// A single grid cell with fill BOTH and weight 1.0 in both directions lets the tabbed
			// pane take all the free space when the window grows.
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.gridx = 0;
			jPanelPostProcessing = new JPanel();
			jPanelPostProcessing.setLayout(new GridBagLayout());
			jPanelPostProcessing.add(getJTabbedPanePostProcessing(),
					gridBagConstraints);
		}
		return jPanelPostProcessing;
	}

	private JPanel getJPanelPostProcessingButtons() {
		if (jPanelPostProcessingButtons == null) {
			FlowLayout flowLayout = new FlowLayout();
			// Right alignment with a 10-pixel gap puts OK and Cancel at the lower right, in that
			// order.
			flowLayout.setAlignment(FlowLayout.RIGHT);
			flowLayout.setHgap(10);
			jPanelPostProcessingButtons = new JPanel();
			jPanelPostProcessingButtons.setLayout(flowLayout);
			jPanelPostProcessingButtons.add(getJButtonOK(), null);
			jPanelPostProcessingButtons.add(getJButtonPostCancel(), null);
		}
		return jPanelPostProcessingButtons;
	}

	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setText("OK");
			// This handler is the only place in the dialog that copies text-field contents into
			// dPos. The listeners write only on/off switches and the range check.
			jButtonOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					System.out.println("actionPerformed():Ok");
					try {
						// The flag is set true first. Every later line that sets it false is
						// followed by a throw, so the flag ends false only when a check or parse
						// fails.
						dPos.setBIsOk(true);
						// DOS Speactra
						// Gauss Function Variance
						if (dPos.getSwDos()) {

							// Each field follows the same pattern. First the label and number for
							// error messages are set. Then, only for non-empty trimmed text, text
							// with multi-byte characters is rejected, and the rest is parsed and
							// stored and its flag raised. For example, '0.5' stores 0.5 and sets
							// bVarience true. 'abc' passes halfSizeChar but fails parseDouble, so
							// the generic catch shows 'Please Check Density of States/Gauss
							// Function Variance. Error No. : 750'.
							sReadingValue = "Density of States/Gauss Function Variance";

							iErrorNum = 750;
							if (jTextFieldVariance.getText().trim().length() > 0) {
								if (halfSizeChar(jTextFieldVariance.getText()
										.trim()) == false) {
									dPos.setBIsOk(false);
									throw new HalfSizeCharException(
											sReadingValue);
								}

								// This second halfSizeChar call repeats the first test. It is
								// reached only when the first call returned true, because a false
								// result has already thrown.
								if (halfSizeChar(jTextFieldVariance.getText()
										.trim()) == true) {
									dPos.setBIsOk(true);
									dPos.setVariance(Double
											.parseDouble(jTextFieldVariance
													.getText().trim()));

									dPos.setbVarience(true);
								}
							}
							
							// Blank text is not an error. It clears the flag so dPos records that
							// no variance was given, and setVariance is not called, so the stored
							// number is left as it was.
							if (jTextFieldVariance.getText().trim().length() == 0) {
								dPos.setbVarience(false);
							}
							
							sReadingValue = "Density of States/Energy Width";

							iErrorNum = 752;
							// The energy width is parsed with Integer.parseInt. A decimal such as
							// '2.5' passes halfSizeChar but fails the parse, and the message shows
							// number 752.
							if (jTextFieldNwdDosWidth.getText().trim().length() > 0) {

								if (halfSizeChar(jTextFieldNwdDosWidth
										.getText().trim()) == false) {
									dPos.setBIsOk(false);
									throw new HalfSizeCharException(
											sReadingValue);
								}

								if (halfSizeChar(jTextFieldNwdDosWidth.getText()
										.trim()) == true) {
									dPos.setBIsOk(true);
									dPos.setNwdDosWindowWidth(Integer
											.parseInt(jTextFieldNwdDosWidth
													.getText().trim()));

									dPos.setbNwdDosWindowWidth(true);
								}
							}
							if (jTextFieldNwdDosWidth.getText().trim().length() == 0) {
								dPos.setbNwdDosWindowWidth(false);
							}
						}

						// Local Density of State
						sReadingValue = "Local Density of State/Critical Distance";

						iErrorNum = 754;

						// The atom local DOS fields are read only while 'on' is selected. The
						// method combo's current item is stored first without a text check, since
						// the combo offers only its two fixed items.
						if (jRadioButtonSwAldosOn.isSelected()) {
							dPos.setSwAldos(true);

							dPos.setLdosMethod(jComboBoxLdosMethod
									.getSelectedItem().toString());

							if (jTextFieldCrtdst.getText().trim().length() > 0) {
								if (halfSizeChar(jTextFieldCrtdst.getText()
										.trim()) == false) {
									throw new HalfSizeCharException(
											sReadingValue);
								}

								if (halfSizeChar(jTextFieldCrtdst.getText()
										.trim()) == true) {
									double dCrtdst = Double
											.parseDouble(jTextFieldCrtdst
													.getText().trim());

									// Writing the test as !(0 <= x) also rejects NaN, because
									// parseDouble('NaN') succeeds but 0 <= NaN is false. Zero is
									// accepted. An input of '-1' throws a plain Exception, which
									// shows number 754.
									if (!(0 <= dCrtdst)) {
										throw new Exception();
									} else {
										// The unit is taken from the combo only together with a
										// valid distance, so the distance and its unit are always
										// written to dPos as a pair.
										dPos.setAldosCrtdst(dCrtdst);
										dPos.setAldosCrtdstUnit(jComboBoxCrtdstUnit
												.getSelectedItem().toString());
										dPos.setbCrtdst(true);
									}
								}
							}

							if (jTextFieldCrtdst.getText().trim().length() == 0) {
								dPos.setbCrtdst(false);
							}

							// Both ends of the atom range share this label. The lower end is
							// reported as number 756 and the upper end as number 758.
							sReadingValue = "Local Density of State/Atomic Range Calculation";

							iErrorNum = 756;
							if (jTextFieldNaldosFrom.getText().trim().length() > 0 && 
									jTextFieldNaldosFrom.getText().trim().length() > 0 ) {
								if (halfSizeChar(jTextFieldNaldosFrom.getText()
										.trim()) == false) {
									throw new HalfSizeCharException(
											sReadingValue);
								}
								if (halfSizeChar(jTextFieldNaldosFrom.getText()
										.trim()) == true) {
									int iNaldosFrom = Integer
											.parseInt(jTextFieldNaldosFrom
													.getText().trim());

									// Integer parsing rejects decimals and this test rejects
									// negatives. For example, '3' stores 3 and sets bNaldosFrom,
									// while both '-1' and '3.0' end in the error dialog with
									// number 756.
									if (!(0 <= iNaldosFrom)) {
										throw new Exception();
									} else {
										dPos.setAldosNaldosFrom(iNaldosFrom);
										dPos.setbNaldosFrom(true);
									}
								}
							}

							if (jTextFieldNaldosFrom.getText().trim().length() == 0) {
								dPos.setbNaldosFrom(false);
							}

							// The upper end is parsed without the halfSizeChar test or the sign
							// test. Text such as 'x' still fails inside parseInt and is reported
							// as number 758 under the 'Atomic Range Calculation' label.
							iErrorNum = 758;
							if (jTextFieldNaldosTo.getText().trim().length() > 0) {
								dPos.setAldosNaldosTo(Integer
										.parseInt(jTextFieldNaldosTo.getText()
												.trim()));
								dPos.setbNaldosTo(true);
							}
							
							if (jTextFieldNaldosTo.getText().trim().length() == 0) {
								dPos.setbNaldosTo(false);
							}
						}

						// This test and the one at the top of the section read the same button, so
						// exactly one of setSwAldos(true) and setSwAldos(false) runs. dPos
						// therefore matches the selected button when the handler ends.
						if (jRadioButtonSwAldosOn.isSelected() == false) {
							dPos.setSwAldos(false);
						}

						// Local Density of State - Atomic-layer
						if (jRadioButtonSwLayerDosOn.isSelected()) {
							dPos.setSwLayerdos(true);

							sReadingValue = "LocalDensity of State/Atomic-layer Tickness";

							iErrorNum = 760;
							if (jTextFieldSlicingWay.getText().trim().length() > 0) {
								if (halfSizeChar(jTextFieldSlicingWay.getText()
										.trim()) == false) {
									throw new HalfSizeCharException(
											sReadingValue);
								}

								if (halfSizeChar(jTextFieldSlicingWay.getText()
										.trim()) == true) {
									double dDeltaz = Double
											.parseDouble(jTextFieldSlicingWay
													.getText().trim());

									// Zero and positive thickness values are stored. NaN and
									// negative values throw and are reported as number 760.
									if (!(0 <= dDeltaz)) {
										throw new Exception();
									} else {
										dPos.setLayerdosDeltazWinlay(dDeltaz);
										dPos.setbDeltazWinlay(true);
									}
								}
							}

							if (jTextFieldSlicingWay.getText().trim().length() == 0) {
								dPos.setbDeltazWinlay(false);
							}

							sReadingValue = "Local Density of State/Critical Distance";

							// The label repeats the atom tab's critical-distance text, so in the
							// message only the number 762 tells the two fields apart.
							iErrorNum = 762;
							if (jTextFieldCrtdstWinlay.getText().trim()
									.length() > 0) {
								if (halfSizeChar(jTextFieldCrtdstWinlay
										.getText().trim()) == false) {
									throw new HalfSizeCharException(
											sReadingValue);
								}

								if (halfSizeChar(jTextFieldCrtdstWinlay
										.getText().trim()) == true) {
									double dCrtdst = Double
											.parseDouble(jTextFieldCrtdstWinlay
													.getText().trim());

									if (!(0 <= dCrtdst)) {
										throw new Exception();
									} else {
										dPos.setLayerdosCrtdstWinlay(dCrtdst);
										dPos.setLayerdosCrtdstWinlayUnit(jComboBoxCrtdstWinlayUnit
												.getSelectedItem().toString());
										// This writes the same bCrtdst flag as the atom section
										// does. When both tabs are on, the value set here, later
										// in the handler, is the one dPos keeps.
										dPos.setbCrtdst(true);
									}
								}
							}

							if (jTextFieldCrtdstWinlay.getText().trim()
									.length() == 0) {
								dPos.setbCrtdst(false);
							}

							// The axis label is mapped back to a number: 'x(1)' gives 1, 'y(2)'
							// gives 2 and 'z(3)' gives 3. These are the combo's only three items,
							// so exactly one branch matches.
							if (jComboBoxNormalAxisWinlay.getSelectedItem()
									.toString().equalsIgnoreCase("x(1)")) {
								dPos.setLayerdosNormalAxisWinlay(1);
							}

							if (jComboBoxNormalAxisWinlay.getSelectedItem()
									.toString().equalsIgnoreCase("y(2)")) {
								dPos.setLayerdosNormalAxisWinlay(2);
							}

							if (jComboBoxNormalAxisWinlay.getSelectedItem()
									.toString().equalsIgnoreCase("z(3)")) {
								dPos.setLayerdosNormalAxisWinlay(3);
							}
						}

						if (jRadioButtonSwLayerDosOn.isSelected() == false) {
							dPos.setSwLayerdos(false);
						}

						// Partial Charge Density
						if (jRadioButtonSwPartialChargeOn.isSelected()) {

							// The partial charge listener never writes dPos, so this is the only
							// place the switch reaches it. The switch is stored both as a boolean
							// and as the text 'on'. The off branch below stores false and 'off',
							// which keeps the two forms in step.
							dPos.setPartialChargeSwPartialCharge(true);

							dPos.setsPartialChargeSwPartialCharge("on");

							// The minimum and maximum are read only while the range box is
							// checked. With the box unchecked, their stored values and flags are
							// left as they were.
							if (jCheckBoxErangeCheck.isSelected()) {

								dPos.setErangeCheck(true);

								sReadingValue = "PartialChargeDensity/Minimum";

								iErrorNum = 766;
								if (jTextFieldErangeMin.getText().trim()
										.length() > 0) {
									if (halfSizeChar(jTextFieldErangeMin
											.getText().trim()) == false) {
										throw new HalfSizeCharException(
												sReadingValue);
									}

									if (halfSizeChar(jTextFieldErangeMin
											.getText().trim()) == true) {
										// Energies are not sign-checked. A minimum such as -0.5 is
										// stored as given, together with the unit selected next to
										// it.
										dPos.setErangeMin(Double
												.parseDouble(jTextFieldErangeMin
														.getText().trim()));
										dPos.setErangeMinUnit(jComboBoxErangeMinUnit
												.getSelectedItem().toString());
										dPos.setbErangeMin(true);
										dPos.setBIsOk(true);
									}
								}
								
								if (jTextFieldErangeMin.getText().trim()
										.length() == 0) {
									dPos.setbErangeMin(false);
								}

								sReadingValue = "PartialChargeDensity/Maximum";

								iErrorNum = 768;
								if (jTextFieldErangeMax.getText().trim()
										.length() > 0) {
									if (halfSizeChar(jTextFieldErangeMax
											.getText().trim()) == false) {
										throw new HalfSizeCharException(
												sReadingValue);
									}

									if (halfSizeChar(jTextFieldErangeMax
											.getText().trim()) == true) {
										dPos.setErangeMax(Double
												.parseDouble(jTextFieldErangeMax
														.getText().trim()));
										dPos.setErangeMaxUnit(jComboBoxErangeMaxUnit
												.getSelectedItem().toString());
										dPos.setbErangeMax(true);
										dPos.setBIsOk(true);
									}
								}

								
								if (jTextFieldErangeMax.getText().trim()
										.length() == 0) {
									dPos.setbErangeMax(false);
								}
							}

							if (jCheckBoxErangeCheck.isSelected() == false) {
								dPos.setErangeCheck(false);
							}

							// The division width is read whenever partial charge is on, whether or
							// not the range box is checked.
							sReadingValue = "PartialChargeDensity/Davision Width";

							iErrorNum = 770;
							if (jTextFieldErangeDelta.getText().trim()
									.length() > 0) {
								if (halfSizeChar(jTextFieldErangeDelta
										.getText().trim()) == false) {
									throw new HalfSizeCharException(
											sReadingValue);
								}

								if (halfSizeChar(jTextFieldErangeDelta
										.getText().trim()) == true) {
									double dErangeDelta = Double
											.parseDouble(jTextFieldErangeDelta
													.getText().trim());

									// Zero and positive widths are stored with their unit. A
									// negative width or NaN throws and is reported as number 770.
									if (!(0 <= dErangeDelta)) {
										throw new Exception();
									} else {
										dPos.setPartialChargeErangeDelta(dErangeDelta);
										dPos.setPartialChargeErangeDeltaUnit(jComboBoxErangeDeltaUnit
												.getSelectedItem().toString());
										dPos.setbErangeDelta(true);
									}
								}
							}

							if (jTextFieldErangeDelta.getText().trim()
									.length() == 0) {
								dPos.setbErangeDelta(false);
							}

							// The output format is always stored while partial charge is on, as
							// the combo text 'separate' or 'integrated'.
							dPos.setPartialChargeFiletype(jComboBoxChargeFileType
									.getSelectedItem().toString());

						}

						if (jRadioButtonSwPartialChargeOn.isSelected() == false) {
							dPos.setPartialChargeSwPartialCharge(false);

							dPos.setsPartialChargeSwPartialCharge("off");

						}

						// Scanning Tunneling Microscope Images
						if (jRadioButtonSTMimagesOn.isSelected()) {
							// The STM section stores its switch and then reads one energy field,
							// following the same pattern as the earlier sections.
							dPos.setSwSTMImages(true);

							sReadingValue = "STM/Fermi Level";

							iErrorNum = 771;
							if (jTextFieldDestm.getText().trim().length() > 0) {
								if (halfSizeChar(jTextFieldDestm.getText()
										.trim()) == false) {
									throw new HalfSizeCharException(
											sReadingValue);
								}

								if (halfSizeChar(jTextFieldDestm.getText()
										.trim()) == true) {
									// The value is parsed with Integer.parseInt. '2' stores 2 with
									// the chosen unit, while '0.1' fails and shows number 771.
									dPos.setSTMDestm(Integer
											.parseInt(jTextFieldDestm.getText()
													.trim()));
									dPos.setSTMDestmUnit(jComboBoxDestmUnit
											.getSelectedItem().toString());
									dPos.setbDestm(true);
								}
							}
							
							if (jTextFieldDestm.getText().trim().length() == 0) {
								dPos.setbDestm(false);
							}
						}

						if (jRadioButtonSTMimagesOn.isSelected() == false) {
							dPos.setSwSTMImages(false);
						}
					} catch (NullPointerException e1) {
					} catch (HalfSizeCharException err) {
						dPos.setBIsOk(false);
					} catch (Exception ep) {	
						// The UIManager setting is global, so the 'OK' button text also applies to
						// any later option pane in the application.
						UIManager.put("OptionPane.okButtonText", "OK");
						String sTitle = "Error_Message";
						String sMsg = "Please Check " + sReadingValue;
						int iType = JOptionPane.ERROR_MESSAGE;
						JOptionPane.showMessageDialog(
								Postprocessing.this.getContentPane(), sMsg
										+ ". Error No. : " + iErrorNum, sTitle,
								iType);
						dPos.setBIsOk(false);
					}
					// The dialog closes only when BIsOk is true. Within this handler, BIsOk is set
					// true before parsing starts, and false when a parse error is caught.
					if (dPos.isBIsOk()) {
						Postprocessing.this.dispose();
					}
				}
			});
		}
		return jButtonOK;
	}

	/**
	 * Cancel only disposes the dialog. Switch values that the item listeners already wrote into
	 * dPos stay there, and BIsOk keeps whatever value it had.
	 */
	private JButton getJButtonPostCancel() {
		if (jButtonPostCancel == null) {
			jButtonPostCancel = new JButton();
			jButtonPostCancel.setText("Cancel");
			jButtonPostCancel
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							System.out.println("actionPerformed():Cancel");
							Postprocessing.this.dispose();
						}

					});
		}
		return jButtonPostCancel;
	}

	/**
	 * The order of the addTab calls fixes the tab indices: 0 density of states, 1 atom local DOS,
	 * 2 atomic-layer local DOS, 3 partial charge, 4 STM.
	 */
	private JTabbedPane getJTabbedPanePostProcessing() {
		if (jTabbedPanePostProcessing == null) {
			jTabbedPanePostProcessing = new JTabbedPane();
			jTabbedPanePostProcessing.addTab("Density of states", null,
					getJPanelDensityOfStates(), null);
			jTabbedPanePostProcessing.addTab(
					"Local Density of State (Atom)", null,
					getJPanelLocalDensityOfState(), null);
			jTabbedPanePostProcessing.addTab(
					"Local Density of State (Atomic Layer)", null,
					getJPanelLocalDensityOfStateAtomLayer(), null);
			jTabbedPanePostProcessing.addTab("Partial Charge Density", null,
					getJPanelPartialChargeDensity(), null);
			jTabbedPanePostProcessing.addTab("STM", null, getJPanelSTM(), null);
		}

		return jTabbedPanePostProcessing;
	}

	private JPanel getJPanelDensityOfStates() {
		if (jPanelDensityOfStates == null) {
			jPanelDensityOfStates = new JPanel();
			jPanelDensityOfStates.setLayout(new BoxLayout(
					getJPanelDensityOfStates(), BoxLayout.Y_AXIS));
			jPanelDensityOfStates.add(getJPanelDos(), null);
			// The filler panel has no components. It sits below the two DOS field groups in the
			// tab's Y-axis box.
			jPanelDensityOfStates.add(getJPanelDensityOfStatesFiller(), null);
		}

		return jPanelDensityOfStates;
	}

	/**
	 * Stacks the variance group above the energy-width group.
	 */
	private JPanel getJPanelDos() {
		if (jPanelDos == null) {
			jPanelDos = new JPanel();
			jPanelDos.setLayout(new BoxLayout(getJPanelDos(), BoxLayout.Y_AXIS));

			jPanelDos.add(getJPanelVariance(), null);
			jPanelDos.add(getJPanelNwdDosWidth(), null);
		}

		return jPanelDos;
	}

	/**
	 * A left-aligned flow panel with a titled border. Most of the titled groups below use the same
	 * bold 12-point Dialog font and dark grey title color.
	 */
	private JPanel getJPanelVariance() {
		if (jPanelVariance == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);

			jPanelVariance = new JPanel();
			jPanelVariance.setLayout(flowLayout);
			jPanelVariance.setBorder(BorderFactory
					.createTitledBorder(
							null,
							"Gauss Function Variance",
							javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
							javax.swing.border.TitledBorder.DEFAULT_POSITION,
							new java.awt.Font("Dialog", java.awt.Font.BOLD, 12),
							new java.awt.Color(51, 51, 51)));
			jPanelVariance.add(getJTextFieldVariance(), null);
		}
		return jPanelVariance;
	}

	private JPanel getJPanelNwdDosWidth() {
		if (jPanelNwdDosWidth == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);

			jLabelNwdDosWidth = new JLabel();
			// The label is added after the text field, so it reads as a note to the right of the
			// width value.
			jLabelNwdDosWidth.setText("  * Energy Accuracy ");

			jPanelNwdDosWidth = new JPanel();
			jPanelNwdDosWidth.setLayout(flowLayout);
			jPanelNwdDosWidth.setBorder(BorderFactory
					.createTitledBorder(
							null,
							"Energy Width",
							javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
							javax.swing.border.TitledBorder.DEFAULT_POSITION,
							new java.awt.Font("Dialog", java.awt.Font.BOLD, 12),
							new java.awt.Color(51, 51, 51)));
			jPanelNwdDosWidth.add(getJTextFieldNwdDosWidth(), null);
			jPanelNwdDosWidth.add(jLabelNwdDosWidth, null);
		}
		return jPanelNwdDosWidth;
	}

	private JTextField getJTextFieldVariance() {
		if (jTextFieldVariance == null) {
			jTextFieldVariance = new JTextField();
			// The stored variance is shown through Double.toString. A stored 0.01 appears as
			// '0.01', which round-trips unchanged through the parseDouble call in the OK handler.
			jTextFieldVariance.setText(Double.toString(dPos.getVariance()));
			jTextFieldVariance.setPreferredSize(new java.awt.Dimension(150, 20));
			jTextFieldVariance.setText(Double.toString(dPos.getVariance()));
		}

		// The enabled state is applied outside the null check, from dPos.getSwDos(). Nothing in
		// this dialog changes that flag, so both DOS fields keep the state they were given when
		// built.
		if ( dPos.getSwDos() == true ) {
			jTextFieldVariance.setEnabled(true);
		}
		
		if ( dPos.getSwDos() != true ) {
			jTextFieldVariance.setEnabled(false);
		}
		return jTextFieldVariance;
	}

	private JTextField getJTextFieldNwdDosWidth() {
		if (jTextFieldNwdDosWidth == null) {
			jTextFieldNwdDosWidth = new JTextField();
			// The stored width is shown through Integer.toString, so a stored 8 appears as '8' and
			// passes the handler's parseInt unchanged.
			jTextFieldNwdDosWidth.setText(Integer.toString(dPos
					.getNwdDosWindowWidth()));
			jTextFieldNwdDosWidth.setPreferredSize(new java.awt.Dimension(150,
					20));
			jTextFieldNwdDosWidth.setText(Integer.toString(dPos
					.getNwdDosWindowWidth()));
		}

		if ( dPos.getSwDos() ) {
			jTextFieldNwdDosWidth.setEnabled(true);
		}
		
		if ( (dPos.getSwDos() != true) ) {
			jTextFieldNwdDosWidth.setEnabled(false);
		}
		return jTextFieldNwdDosWidth;
	}

	private JPanel getJPanelLocalDensityOfState() {
		if (jPanelLocalDensityOfState == null) {
			jPanelLocalDensityOfState = new JPanel();
			jPanelLocalDensityOfState.setLayout(new BoxLayout(
					getJPanelLocalDensityOfState(), BoxLayout.Y_AXIS));
			// Only the options panel is added. Its four groups stack top to bottom as switch,
			// method, critical distance and atom range.
			jPanelLocalDensityOfState.add(getJPanelLocalDensityOfStateOptions(), null);
		}
		return jPanelLocalDensityOfState;
	}

	private JPanel getJPanelLocalDensityOfStateOptions() {
		if (jPanelLocalDensityOfStateOptions == null) {
			jPanelLocalDensityOfStateOptions = new JPanel();
			jPanelLocalDensityOfStateOptions.setLayout(new BoxLayout(
					getJPanelLocalDensityOfStateOptions(), BoxLayout.Y_AXIS));
			jPanelLocalDensityOfStateOptions.add(getJPanelSwAldos(), null);
			jPanelLocalDensityOfStateOptions.add(getJPanelLdosMethod(), null);
			jPanelLocalDensityOfStateOptions.add(getJPanelCrtdst(), null);
			jPanelLocalDensityOfStateOptions.add(getJPanelNaldos(), null);
		}

		return jPanelLocalDensityOfStateOptions;
	}

	private JPanel getJPanelCrtdst() {
		if (jPanelCrtdst == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);

			jPanelCrtdst = new JPanel();
			jPanelCrtdst.setLayout(flowLayout);
			jPanelCrtdst.setBorder(BorderFactory
					.createTitledBorder(
							null,
							"Critical Distance",
							javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
							javax.swing.border.TitledBorder.DEFAULT_POSITION,
							new java.awt.Font("Dialog", java.awt.Font.BOLD, 12),
							new java.awt.Color(51, 51, 51)));
			jPanelCrtdst.add(getJTextFieldCrtdst(), null);
			jPanelCrtdst.add(getJComboBoxCrtdstUnit(), null);
		}

		return jPanelCrtdst;
	}

	private JPanel getJPanelNaldos() {
		if (jPanelNaldos == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);

			// The '-' label sits between the two atom index fields, so the group reads as a 'from
			// - to' range.
			jLabelNaldos = new JLabel();
			jLabelNaldos.setText("-");

			jPanelNaldos = new JPanel();
			jPanelNaldos.setLayout(flowLayout);
			jPanelNaldos.setBorder(BorderFactory
					.createTitledBorder(
							null,
							"Atomic Range Calculated",
							javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
							javax.swing.border.TitledBorder.DEFAULT_POSITION,
							new java.awt.Font("Dialog", java.awt.Font.BOLD, 12),
							new java.awt.Color(51, 51, 51)));
			jPanelNaldos.add(getJTextFieldNaldosFrom(), null);
			jPanelNaldos.add(jLabelNaldos, null);
			jPanelNaldos.add(getJTextFieldNaldosTo(), null);
		}

		return jPanelNaldos;
	}

	/**
	 * Builds the on/off switch for the atom local DOS. Its listener enables the method, distance
	 * and range inputs together and writes the switch into dPos.
	 */
	private JPanel getJPanelSwAldos() {
		if (jPanelSwAldos == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			flowLayout.setHgap(10);

			jPanelSwAldos = new JPanel();
			jPanelSwAldos.setLayout(flowLayout);
			jPanelSwAldos.setBorder(BorderFactory
					.createTitledBorder(
							null,
							"Calculation",
							javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
							javax.swing.border.TitledBorder.DEFAULT_POSITION,
							new java.awt.Font("Dialog", java.awt.Font.BOLD, 12),
							new java.awt.Color(51, 51, 51)));
			jPanelSwAldos.add(getJRadioButtonSwAldosOn(), null);
			jPanelSwAldos.add(getJRadioButtonSwAldosOff(), null);

			// The group is filled after both buttons exist and already carry their starting
			// selection from dPos. One getter selects 'on' when the flag is true and the other
			// selects 'off' when it is false, so exactly one button starts selected.
			groupAldos = new ButtonGroup();
			groupAldos.add(jRadioButtonSwAldosOn);
			groupAldos.add(jRadioButtonSwAldosOff);
		}

		// Added on every call of this getter, outside the null check. The getter is reached once,
		// through getJPanelLocalDensityOfStateOptions, so one listener is registered. It is added after
		// the buttons were selected from dPos, so building the dialog does not fire it.
		jRadioButtonSwAldosOn
				.addItemListener(new java.awt.event.ItemListener() {
					public void itemStateChanged(java.awt.event.ItemEvent e) {
						System.out.println("itemStateChanged()");
						// The listener writes the switch into dPos as soon as it changes, not only
						// on OK. The components it touches are all created by
						// getJPanelLocalDensityOfStateOptions before a user can click.
						if (jRadioButtonSwAldosOn.isSelected()) {
							dPos.setSwAldos(true);
							System.out.println("true");
							jComboBoxLdosMethod.setEnabled(true);
							jTextFieldCrtdst.setEnabled(true);
							jComboBoxCrtdstUnit.setEnabled(true);
							jTextFieldNaldosFrom.setEnabled(true);
							jTextFieldNaldosTo.setEnabled(true);
						}
						if (jRadioButtonSwAldosOn.isSelected() == false) {
							dPos.setSwAldos(false);
							System.out.println("false");
							jComboBoxLdosMethod.setEnabled(false);
							jTextFieldCrtdst.setEnabled(false);
							jComboBoxCrtdstUnit.setEnabled(false);
							jTextFieldNaldosFrom.setEnabled(false);
							jTextFieldNaldosTo.setEnabled(false);
						}
					}
				});

		return jPanelSwAldos;
	}

	private JPanel getJPanelLdosMethod() {
		if (jPanelLdosMethod == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			flowLayout.setHgap(5);

			jPanelLdosMethod = new JPanel();
			jPanelLdosMethod.setLayout(flowLayout);
			jPanelLdosMethod.setBorder(BorderFactory
					.createTitledBorder(
							null,
							"Method",
							javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
							javax.swing.border.TitledBorder.DEFAULT_POSITION,
							new java.awt.Font("Dialog", java.awt.Font.BOLD, 12),
							new java.awt.Color(51, 51, 51)));
			jPanelLdosMethod.add(getJComboBoxLdosMethod(), null);
		}

		return jPanelLdosMethod;
	}

	private JRadioButton getJRadioButtonSwAldosOn() {
		if (jRadioButtonSwAldosOn == null) {
			jRadioButtonSwAldosOn = new JRadioButton("on");
			// Only the true case is handled here. getJRadioButtonSwAldosOff selects its button in
			// the false case.
			if (dPos.getSwAldos()) {
				jRadioButtonSwAldosOn.setSelected(true);
			}
		}

		return jRadioButtonSwAldosOn;
	}

	private JRadioButton getJRadioButtonSwAldosOff() {
		if (jRadioButtonSwAldosOff == null) {
			jRadioButtonSwAldosOff = new JRadioButton("off");
			if (dPos.getSwAldos() == false) {
				jRadioButtonSwAldosOff.setSelected(true);
			}
		}

		return jRadioButtonSwAldosOff;
	}

	private JComboBox getJComboBoxLdosMethod() {
		if (jComboBoxLdosMethod == null) {
			jComboBoxLdosMethod = new JComboBox();
			jComboBoxLdosMethod.setPreferredSize(new java.awt.Dimension(150, 20));
			jComboBoxLdosMethod.addItem("tetrahedral");
			jComboBoxLdosMethod.addItem("Gaussian");
			// setSelectedItem runs after both items are added. On a non-editable combo, a stored
			// method that matches neither item leaves the first item, 'tetrahedral', selected.
			jComboBoxLdosMethod.setSelectedItem(dPos.getLdosMethod());
		}
		// The enabled state follows the atom switch in dPos here. After construction it is changed
		// only by the switch listener.
		if ( dPos.getSwAldos() == true ) {
			jComboBoxLdosMethod.setEnabled(true);
		}
		
		if ( dPos.getSwAldos() != true ) {
			jComboBoxLdosMethod.setEnabled(false);
		}
		return jComboBoxLdosMethod;
	}

	private JTextField getJTextFieldNaldosFrom() {
		if (jTextFieldNaldosFrom == null) {
			jTextFieldNaldosFrom = new JTextField();
			// The lower atom index is shown through Integer.toString, so a stored 1 appears as '1'
			// and passes the handler's parseInt unchanged.
			jTextFieldNaldosFrom.setText(Integer.toString(dPos
					.getAldosNaldosFrom()));
			jTextFieldNaldosFrom.setPreferredSize(new java.awt.Dimension(120,
					20));
		}
		if ( dPos.getSwAldos() == true ) {
			jTextFieldNaldosFrom.setEnabled(true);
		}
		
		if ( dPos.getSwAldos() != true ) {
			jTextFieldNaldosFrom.setEnabled(false);
		}
		return jTextFieldNaldosFrom;
	}

	private JTextField getJTextFieldNaldosTo() {
		if (jTextFieldNaldosTo == null) {
			jTextFieldNaldosTo = new JTextField();
			jTextFieldNaldosTo.setPreferredSize(new java.awt.Dimension(120, 20));
			// The upper atom index is shown the same way as the lower one. The OK handler reads it
			// back with parseInt.
			jTextFieldNaldosTo.setText(Integer.toString(dPos
					.getAldosNaldosTo()));
		}
		if ( dPos.getSwAldos() == true ) {
			jTextFieldNaldosTo.setEnabled(true);
		}
		
		if ( dPos.getSwAldos() != true ) {
			jTextFieldNaldosTo.setEnabled(false);
		}
		return jTextFieldNaldosTo;
	}

	private JTextField getJTextFieldCrtdst() {
		if (jTextFieldCrtdst == null) {
			jTextFieldCrtdst = new JTextField();
			// Double.toString shows a stored 0.0 as '0.0'. That text passes both handler checks
			// and is stored back unchanged, because zero is allowed.
			jTextFieldCrtdst.setText(Double.toString(dPos.getAldosCrtdst()));
			jTextFieldCrtdst.setPreferredSize(new java.awt.Dimension(100, 20));
		}
		if ( dPos.getSwAldos() == true ) {
			jTextFieldCrtdst.setEnabled(true);
		}
		
		if ( dPos.getSwAldos() != true ) {
			jTextFieldCrtdst.setEnabled(false);
		}
		return jTextFieldCrtdst;
	}

	private JComboBox getJComboBoxCrtdstUnit() {
		if (jComboBoxCrtdstUnit == null) {
			jComboBoxCrtdstUnit = new JComboBox();
			jComboBoxCrtdstUnit.setPreferredSize(new java.awt.Dimension(120, 20));
			jComboBoxCrtdstUnit.addItem("bohr");
			jComboBoxCrtdstUnit.addItem("angstrom");
			jComboBoxCrtdstUnit.addItem("nm");
			// select only after the items exist, otherwise the stored unit is ignored
			jComboBoxCrtdstUnit.setSelectedItem(dPos.getAldosCrtdstUnit());
		}
		
		// This uses the same atom-switch rule as the distance field, so the unit can be changed
		// only while the distance field can be edited.
		if ( dPos.getSwAldos() == true) {
			jComboBoxCrtdstUnit.setEnabled(true);
		}
		
		if (dPos.getSwAldos() != true ) {
			jComboBoxCrtdstUnit.setEnabled(false);
		}
		return jComboBoxCrtdstUnit;
	}

	private JPanel getJPanelDensityOfStatesFiller() {
		if (jPanelDensityOfStatesFiller == null) {
			jPanelDensityOfStatesFiller = new JPanel();
			jPanelDensityOfStatesFiller.setLayout(new GridBagLayout());
		}
		return jPanelDensityOfStatesFiller;
	}

	private JPanel getJPanelLocalDensityOfStateAtomLayer() {
		if (jPanelLocalDensityOfStateAtomLayer == null) {
			jPanelLocalDensityOfStateAtomLayer = new JPanel();
			jPanelLocalDensityOfStateAtomLayer.setLayout(new BoxLayout(
					getJPanelLocalDensityOfStateAtomLayer(), BoxLayout.Y_AXIS));

			// The switch group goes above the three layer input groups, matching the atom tab's
			// layout.
			jPanelLocalDensityOfStateAtomLayer.add(getJPanelSwLayerdos(), null);
			jPanelLocalDensityOfStateAtomLayer.add(getJPanelLayerDos(), null);
		}

		return jPanelLocalDensityOfStateAtomLayer;
	}

	private JPanel getJPanelLayerDos() {
		if (jPanelLayerDos == null) {
			jPanelLayerDos = new JPanel();
			jPanelLayerDos.setLayout(new BoxLayout(getJPanelLayerDos(), BoxLayout.Y_AXIS));
			// The thickness, axis and distance groups stack in the order that the OK handler reads
			// them.
			jPanelLayerDos.add(getJPanelDeltazWinlay(), null);
			jPanelLayerDos.add(getJPanelNormalAxisWinlay(), null);
			jPanelLayerDos.add(getJPanelCrtdstWinlay(), null);
		}
		return jPanelLayerDos;
	}

	private JPanel getJPanelSwLayerdos() {
		if (jPanelSwLayerdos == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			flowLayout.setHgap(10);

			jPanelSwLayerdos = new JPanel();
			jPanelSwLayerdos.setLayout(flowLayout);
			jPanelSwLayerdos.setBorder(BorderFactory.createTitledBorder(null,
					"Calculation",
					javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION,
					new java.awt.Font("Dialog", java.awt.Font.BOLD, 12),
					new java.awt.Color(51, 51, 51)));
			jPanelSwLayerdos.add(getJRadioButtonSwLayerDosOn(), null);
			jPanelSwLayerdos.add(getJRadioButtonSwLayerDosOff(), null);

			groupLayerDos = new ButtonGroup();
			groupLayerDos.add(jRadioButtonSwLayerDosOn);
			groupLayerDos.add(jRadioButtonSwLayerDosOff);
		}

		// This uses the same scheme as the atom switch, and the getter is likewise reached only
		// once, from getJPanelLocalDensityOfStateAtomLayer. The listener writes setSwLayerdos into
		// dPos at once and toggles the thickness, axis and distance inputs. Clicking 'off'
		// deselects 'on' through the group, which runs the second branch.
		jRadioButtonSwLayerDosOn
				.addItemListener(new java.awt.event.ItemListener() {
					public void itemStateChanged(java.awt.event.ItemEvent e) {
						System.out.println("itemStateChanged()");
						if (jRadioButtonSwLayerDosOn.isSelected()) {
							dPos.setSwLayerdos(true);
							jTextFieldSlicingWay.setEnabled(true);
							jComboBoxNormalAxisWinlay.setEnabled(true);
							jTextFieldCrtdstWinlay.setEnabled(true);
							jComboBoxCrtdstWinlayUnit.setEnabled(true);
						}
						
						if (jRadioButtonSwLayerDosOn.isSelected() == false) {
							dPos.setSwLayerdos(false);
							jTextFieldSlicingWay.setEnabled(false);
							jComboBoxNormalAxisWinlay.setEnabled(false);
							jTextFieldCrtdstWinlay.setEnabled(false);
							jComboBoxCrtdstWinlayUnit.setEnabled(false);
						}
					}
				});

		return jPanelSwLayerdos;
	}

	private JRadioButton getJRadioButtonSwLayerDosOn() {
		if (jRadioButtonSwLayerDosOn == null) {
			jRadioButtonSwLayerDosOn = new JRadioButton("on");
			if (dPos.getSwLayerdos()) {
				jRadioButtonSwLayerDosOn.setSelected(true);
			}
		}

		return jRadioButtonSwLayerDosOn;
	}

	private JRadioButton getJRadioButtonSwLayerDosOff() {
		if (jRadioButtonSwLayerDosOff == null) {
			jRadioButtonSwLayerDosOff = new JRadioButton("off");
			if (dPos.getSwLayerdos() == false) {
				jRadioButtonSwLayerDosOff.setSelected(true);
			}
		}

		return jRadioButtonSwLayerDosOff;
	}

	private JTextField getJTextFieldSlicingWay() {
		if (jTextFieldSlicingWay == null) {
			jTextFieldSlicingWay = new JTextField();
			// The stored thickness is shown through Double.toString. The handler accepts only zero
			// or positive values when it reads the text back.
			jTextFieldSlicingWay.setText(Double.toString(dPos
					.getLayerdosDeltazWinlay()));
			jTextFieldSlicingWay.setPreferredSize(new java.awt.Dimension(80, 20));
		}

		if ( dPos.getSwLayerdos() ) {
			jTextFieldSlicingWay.setEnabled(true);
		}
		
		if (dPos.getSwLayerdos() == false) {
			jTextFieldSlicingWay.setEnabled(false);
		}
		return jTextFieldSlicingWay;
	}

	private JComboBox getJComboBoxNormalAxisWinlay() {
		if (jComboBoxNormalAxisWinlay == null) {
			jComboBoxNormalAxisWinlay = new JComboBox();
			jComboBoxNormalAxisWinlay.setPreferredSize(new java.awt.Dimension(100, 20));
			jComboBoxNormalAxisWinlay.addItem("x(1)");
			jComboBoxNormalAxisWinlay.addItem("y(2)");
			jComboBoxNormalAxisWinlay.addItem("z(3)");

			// Stored axis numbers 1, 2 and 3 map to indices 0, 1 and 2. Any other number leaves
			// index 0, 'x(1)', which the first addItem selected, so pressing OK would then store
			// 1.
			if (dPos.getLayerdosNormalAxisWinlay() == 1) {
				jComboBoxNormalAxisWinlay.setSelectedIndex(0);
			}
			if (dPos.getLayerdosNormalAxisWinlay() == 2) {
				jComboBoxNormalAxisWinlay.setSelectedIndex(1);
			}
			if (dPos.getLayerdosNormalAxisWinlay() == 3) {
				jComboBoxNormalAxisWinlay.setSelectedIndex(2);
			}
		}

		if ( dPos.getSwLayerdos() == true) {
			jComboBoxNormalAxisWinlay.setEnabled(true);
		}
		
		if ( dPos.getSwLayerdos() != true ) {
			jComboBoxNormalAxisWinlay.setEnabled(false);
		}
		return jComboBoxNormalAxisWinlay;
	}

	private JTextField getJTextFieldCrtdstWinlay() {
		if (jTextFieldCrtdstWinlay == null) {
			jTextFieldCrtdstWinlay = new JTextField();
			jTextFieldCrtdstWinlay.setText(Double.toString(dPos
					.getLayerdosCrtdstWinlay()));
			jTextFieldCrtdstWinlay.setPreferredSize(new java.awt.Dimension(80, 20));
		}

		if ( dPos.getSwLayerdos() ) {
			jTextFieldCrtdstWinlay.setEnabled(true);
		}
		
		if (dPos.getSwLayerdos() == false) {
			jTextFieldCrtdstWinlay.setEnabled(false);
		}
		return jTextFieldCrtdstWinlay;
	}

	private JComboBox getJComboBoxCrtdstWinlayUnit() {
		if (jComboBoxCrtdstWinlayUnit == null) {
			jComboBoxCrtdstWinlayUnit = new JComboBox();
			jComboBoxCrtdstWinlayUnit.setPreferredSize(new java.awt.Dimension(100, 20));
			jComboBoxCrtdstWinlayUnit.addItem("bohr");
			jComboBoxCrtdstWinlayUnit.addItem("angstrom");
			jComboBoxCrtdstWinlayUnit.addItem("nm");
			// On this non-editable combo, a stored unit other than 'bohr', 'angstrom' or 'nm'
			// leaves 'bohr', the first item, selected.
			jComboBoxCrtdstWinlayUnit.setSelectedItem(dPos
					.getLayerdosCrtdstWinlayUnit());
		}
		
		if ( dPos.getSwLayerdos()) {
			jComboBoxCrtdstWinlayUnit.setEnabled(true);
		}
		
		if ( dPos.getSwLayerdos() != true) {
			jComboBoxCrtdstWinlayUnit.setEnabled(false);
		}
		return jComboBoxCrtdstWinlayUnit;
	}

	private JPanel getJPanelPartialChargeDensity() {
		if (jPanelPartialChargeDensity == null) {
			jPanelPartialChargeDensity = new JPanel();
			jPanelPartialChargeDensity.setLayout(new BoxLayout(
					getJPanelPartialChargeDensity(), BoxLayout.Y_AXIS));
			// The output switch goes above the range, width and format inputs.
			jPanelPartialChargeDensity.add(getJPanelSwPartialCharge(), null);
			jPanelPartialChargeDensity.add(getJPanelErange(), null);
		}

		return jPanelPartialChargeDensity;
	}

	private JPanel getJPanelErange() {
		if (jPanelErange == null) {
			jPanelErange = new JPanel();
			jPanelErange.setLayout(new BoxLayout(getJPanelErange(), BoxLayout.Y_AXIS));
			jPanelErange.add(getJPanelSetEnergyDivisionRange(), null);
			jPanelErange.add(getJPanelEnergyDivisionRnage(), null);
		}

		return jPanelErange;
	}

	private JPanel getJPanelSwPartialCharge() {
		if (jPanelSwPartialCharge == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setHgap(10);
			flowLayout.setAlignment(FlowLayout.LEFT);

			jPanelSwPartialCharge = new JPanel();
			jPanelSwPartialCharge.setLayout(flowLayout);
			jPanelSwPartialCharge.setBorder(BorderFactory.createTitledBorder(
					null,
					"Output",
					javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION,
					new java.awt.Font("Dialog", java.awt.Font.BOLD, 12),
					new java.awt.Color(51, 51, 51)));
			jPanelSwPartialCharge.add(getJRadioButtonSwPartialChargeOn(), null);
			jPanelSwPartialCharge
					.add(getJRadioButtonSwPartialChargeOff(), null);

			groupPartialCharge = new ButtonGroup();
			groupPartialCharge.add(jRadioButtonSwPartialChargeOn);
			groupPartialCharge.add(jRadioButtonSwPartialChargeOff);
		}

		// The switch buttons are enabled from getChargeSwChargeRspace. The inputs beneath them
		// follow getPartialChargeSwPartialCharge and this switch's listener instead.
		if ( dPos.getChargeSwChargeRspace() == true ) {
			jRadioButtonSwPartialChargeOn.setEnabled(true);
			jRadioButtonSwPartialChargeOff.setEnabled(true);
		}
		
		if (  dPos.getChargeSwChargeRspace() != true) {
			jRadioButtonSwPartialChargeOn.setEnabled(false);
			jRadioButtonSwPartialChargeOff.setEnabled(false);
		}
		
		// This listener only toggles components and does not write dPos. The minimum and maximum
		// follow the range check box. For example, switching on with the box unchecked enables the
		// box, width, units and file type, but leaves the minimum and maximum disabled.
		jRadioButtonSwPartialChargeOn
				.addItemListener(new java.awt.event.ItemListener() {
					public void itemStateChanged(java.awt.event.ItemEvent e) {
						System.out.println("itemStateChanged()");
						if (jRadioButtonSwPartialChargeOn.isSelected()) {
							jCheckBoxErangeCheck.setEnabled(true);
							jTextFieldErangeMax.setEnabled(jCheckBoxErangeCheck.isSelected());
							jComboBoxErangeMaxUnit.setEnabled(jCheckBoxErangeCheck.isSelected());
							jTextFieldErangeMin.setEnabled(jCheckBoxErangeCheck.isSelected());
							jComboBoxErangeMinUnit.setEnabled(jCheckBoxErangeCheck.isSelected());
							jTextFieldErangeDelta.setEnabled(true);
							jComboBoxErangeDeltaUnit.setEnabled(true);
							jComboBoxChargeFileType.setEnabled(true);
						}
						if (jRadioButtonSwPartialChargeOn.isSelected() == false) {
							jCheckBoxErangeCheck.setEnabled(false);
							jTextFieldErangeMax.setEnabled(false);
							jComboBoxErangeMaxUnit.setEnabled(false);
							jTextFieldErangeMin.setEnabled(false);
							jComboBoxErangeMinUnit.setEnabled(false);
							jTextFieldErangeDelta.setEnabled(false);
							jComboBoxErangeDeltaUnit.setEnabled(false);
							jComboBoxChargeFileType.setEnabled(false);
						}
					}
				});

		return jPanelSwPartialCharge;
	}

	private JRadioButton getJRadioButtonSwPartialChargeOn() {
		if (jRadioButtonSwPartialChargeOn == null) {
			jRadioButtonSwPartialChargeOn = new JRadioButton("on");
			// The starting selection comes from the stored boolean. The handler writes that
			// boolean back along with its 'on' or 'off' text form.
			if (dPos.getPartialChargeSwPartialCharge()) {
				jRadioButtonSwPartialChargeOn.setSelected(true);
			}
		}
		return jRadioButtonSwPartialChargeOn;
	}

	private JRadioButton getJRadioButtonSwPartialChargeOff() {
		if (jRadioButtonSwPartialChargeOff == null) {
			jRadioButtonSwPartialChargeOff = new JRadioButton("off");
			if (dPos.getPartialChargeSwPartialCharge() == false) {
				jRadioButtonSwPartialChargeOff.setSelected(true);
			}
		}
		return jRadioButtonSwPartialChargeOff;
	}

	private JPanel getJPanelSetEnergyDivisionRange() {
		if (jPanelSetEnergyDivisionRange == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);

			jPanelSetEnergyDivisionRange = new JPanel();
			jPanelSetEnergyDivisionRange.setLayout(flowLayout);
			jPanelSetEnergyDivisionRange.add(getJCheckBoxErangeCheck(), null);
		}

		return jPanelSetEnergyDivisionRange;
	}

	private JPanel getJPanelEnergyDivisionRnage() {
		if (jPanelEnergyDivisionRnage == null) {
			jPanelEnergyDivisionRnage = new JPanel();
			jPanelEnergyDivisionRnage.setLayout(new BoxLayout(
					getJPanelEnergyDivisionRnage(), BoxLayout.X_AXIS));
			// The range group and the width-and-format column sit side by side in this X-axis box.
			jPanelEnergyDivisionRnage.add(getJPanelEnergyDidvisionRange(), null);
			jPanelEnergyDivisionRnage.add(getJPanelErangeDelta_FileType(), null);
		}
		return jPanelEnergyDivisionRnage;
	}

	private JCheckBox getJCheckBoxErangeCheck() {
		if (jCheckBoxErangeCheck == null) {
			jCheckBoxErangeCheck = new JCheckBox();
			jCheckBoxErangeCheck.setText("Setting the Energy Division Rnage");
			if (dPos.getErangeCheck() == true ) {
				jCheckBoxErangeCheck.setSelected(true);
			}
			if (dPos.getErangeCheck() != true ) {
				jCheckBoxErangeCheck.setSelected(false);
			}
		}
		
		// The box can be used only while partial charge is on in dPos. Later the partial charge
		// listener toggles it.
		if ( dPos.getPartialChargeSwPartialCharge() == true  ) {
			jCheckBoxErangeCheck.setEnabled(true);
		}
		
		if ( dPos.getPartialChargeSwPartialCharge() != true) {
			jCheckBoxErangeCheck.setEnabled(false);
		}
		
		// This listener writes setErangeCheck into dPos on each toggle and switches the minimum,
		// maximum and their units together. It is added outside the null check, but the getter is
		// reached once, through getJPanelSetEnergyDivisionRange. It is added after the selection
		// was set, so building the box does not fire it. That matters because the min and max
		// fields it touches do not exist yet at this point.
		jCheckBoxErangeCheck.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				System.out.println("itemStateChanged()");
				if (jCheckBoxErangeCheck.isSelected()) {
					dPos.setErangeCheck(true);
					jTextFieldErangeMin.setEnabled(true);
					jComboBoxErangeMinUnit.setEnabled(true);
					jTextFieldErangeMax.setEnabled(true);
					jComboBoxErangeMaxUnit.setEnabled(true);
				}
				if (jCheckBoxErangeCheck.isSelected() == false) {
					dPos.setErangeCheck(false);
					jTextFieldErangeMin.setEnabled(false);
					jComboBoxErangeMinUnit.setEnabled(false);
					jTextFieldErangeMax.setEnabled(false);
					jComboBoxErangeMaxUnit.setEnabled(false);
				}
			}
		});

		return jCheckBoxErangeCheck;
	}

	private JPanel getJPanelEnergyDidvisionRange() {
		if (jPanelEnergyDidvisionRange == null) {
			jPanelEnergyDidvisionRange = new JPanel();
			jPanelEnergyDidvisionRange.setLayout(new BoxLayout(
					getJPanelEnergyDidvisionRange(), BoxLayout.Y_AXIS));
			jPanelEnergyDidvisionRange
					.setBorder(BorderFactory
							.createTitledBorder(
									null,
									"Energy Division Range",
									javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
									javax.swing.border.TitledBorder.DEFAULT_POSITION,
									new java.awt.Font("Dialog",
											java.awt.Font.BOLD, 12),
									new java.awt.Color(51, 51, 51)));
			// The maximum group is added above the minimum group, so the box shows the maximum
			// first.
			jPanelEnergyDidvisionRange.add(getJPanelErangeMax(), null);
			jPanelEnergyDidvisionRange.add(getJPanelErangeMin(), null);
		}

		return jPanelEnergyDidvisionRange;
	}

	private JPanel getJPanelErangeDelta_FileType() {
		if (jPanelErangeDelta_FileType == null) {
			jPanelErangeDelta_FileType = new JPanel();
			jPanelErangeDelta_FileType.setLayout(new BoxLayout(
					getJPanelErangeDelta_FileType(), BoxLayout.Y_AXIS));
			// The width group goes above the file-format group in this column.
			jPanelErangeDelta_FileType.add(getJPanelErangeDelta(), null);
			jPanelErangeDelta_FileType.add(getJPanelPartialChargeFileType(),
					null);
		}
		return jPanelErangeDelta_FileType;
	}

	private JPanel getJPanelErangeDelta() {
		if (jPanelErangeDelta == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setVgap(5);
			flowLayout.setAlignment(FlowLayout.LEFT);
			flowLayout.setHgap(5);

			jPanelErangeDelta = new JPanel();
			jPanelErangeDelta.setPreferredSize(new java.awt.Dimension(165, 56));
			jPanelErangeDelta.setLayout(flowLayout);
			jPanelErangeDelta.setBorder(BorderFactory.createTitledBorder(null,
					"Division Width",
					javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION,
					new java.awt.Font("Dialog", java.awt.Font.BOLD, 12),
					new java.awt.Color(51, 51, 51)));
			jPanelErangeDelta.add(getJTextFieldErangeDelta(), null);
			jPanelErangeDelta.add(getJComboBoxErangeDeltaUnit(), null);
		}
		
		// The enabled state of the width field and its unit is set here, right after the null
		// check has created them, rather than in their own getters.
		if ( dPos.getPartialChargeSwPartialCharge() == true) {
			jTextFieldErangeDelta.setEnabled(true);
			jComboBoxErangeDeltaUnit.setEnabled(true);
		}
		
		if ( dPos.getPartialChargeSwPartialCharge() != true) {
			jTextFieldErangeDelta.setEnabled(false);
			jComboBoxErangeDeltaUnit.setEnabled(false);
		}
		return jPanelErangeDelta;
	}

	private JPanel getJPanelPartialChargeFileType() {
		if (jPanelPartialChargeFileType == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			flowLayout.setHgap(5);
			flowLayout.setVgap(5);

			jPanelPartialChargeFileType = new JPanel();
			jPanelPartialChargeFileType.setLayout(flowLayout);
			jPanelPartialChargeFileType.setBorder(BorderFactory
					.createTitledBorder(
							null,
							"File Output Format",
							javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
							javax.swing.border.TitledBorder.DEFAULT_POSITION,
							new java.awt.Font("Dialog", java.awt.Font.BOLD, 12),
							new java.awt.Color(51, 51, 51)));
			jPanelPartialChargeFileType.add(getJComboBoxChargeFileType(), null);
		}

		return jPanelPartialChargeFileType;
	}

	private JPanel getJPanelErangeMin() {
		if (jPanelErangeMin == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			flowLayout.setVgap(5);

			jPanelErangeMin = new JPanel();
			jPanelErangeMin.setLayout(flowLayout);
			jPanelErangeMin.setBorder(BorderFactory
					.createTitledBorder(
							null,
							"Minimum",
							javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
							javax.swing.border.TitledBorder.DEFAULT_POSITION,
							new java.awt.Font("Dialog", java.awt.Font.BOLD, 12),
							new java.awt.Color(51, 51, 51)));
			jPanelErangeMin.add(getJTextFieldErangeMin(), null);
			jPanelErangeMin.add(getJComboBoxErangeMinUnit(), null);
		}
		
		// The minimum is enabled only when partial charge is on and the range box is checked. With
		// partial charge on and the box unchecked, both inputs stay disabled.
		if ( (dPos.getPartialChargeSwPartialCharge() == true ) && (dPos.getErangeCheck() == true) ) 
		{
			jTextFieldErangeMin.setEnabled(true);
			jComboBoxErangeMinUnit.setEnabled(true);
		}
		else 
		{
			jTextFieldErangeMin.setEnabled(false);
			jComboBoxErangeMinUnit.setEnabled(false);
			
		}
		
		return jPanelErangeMin;
	}

	private JPanel getJPanelErangeMax() {
		if (jPanelErangeMax == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);

			jPanelErangeMax = new JPanel();
			jPanelErangeMax.setLayout(flowLayout);
			jPanelErangeMax.setBorder(BorderFactory
					.createTitledBorder(
							null,
							"Maximum",
							javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
							javax.swing.border.TitledBorder.DEFAULT_POSITION,
							new java.awt.Font("Dialog", java.awt.Font.BOLD, 12),
							new java.awt.Color(51, 51, 51)));
			jPanelErangeMax.add(getJTextFieldErangeMax(), null);
			jPanelErangeMax.add(getJComboBoxErangeMaxUnit(), null);
		}
		// This uses the same two-flag rule as the minimum, so both ends of the range are always
		// enabled or disabled together.
		if ( (dPos.getPartialChargeSwPartialCharge() == true ) && (dPos.getErangeCheck() == true) ) 
		{
			jTextFieldErangeMax.setEnabled(true);
			jComboBoxErangeMaxUnit.setEnabled(true);
		}
		else 
		{
			jTextFieldErangeMax.setEnabled(false);
			jComboBoxErangeMaxUnit.setEnabled(false);
		}

		return jPanelErangeMax;
	}

	private JTextField getJTextFieldErangeMin() {
		if (jTextFieldErangeMin == null) {
			jTextFieldErangeMin = new JTextField();
			jTextFieldErangeMin.setPreferredSize(new java.awt.Dimension(50, 20));
		}
		// The text is reloaded from dPos outside the null check. The getter is reached only while
		// getJPanelErangeMin builds its panel, so text the user typed is never overwritten.
		jTextFieldErangeMin.setText(Double.toString(dPos.getErangeMin()));
		return jTextFieldErangeMin;
	}

	private JTextField getJTextFieldErangeMax() {
		if (jTextFieldErangeMax == null) {
			jTextFieldErangeMax = new JTextField();
			jTextFieldErangeMax.setPreferredSize(new java.awt.Dimension(50, 20));
		}
		// This is loaded the same way as the minimum field and reached only once, from
		// getJPanelErangeMax.
		jTextFieldErangeMax.setText(Double.toString(dPos.getErangeMax()));

		return jTextFieldErangeMax;
	}

	private JComboBox getJComboBoxErangeMinUnit() {
		if (jComboBoxErangeMinUnit == null) {
			jComboBoxErangeMinUnit = new JComboBox();
			jComboBoxErangeMinUnit.setPreferredSize(new java.awt.Dimension(90, 20));
			jComboBoxErangeMinUnit.addItem("hartree");
			jComboBoxErangeMinUnit.addItem("eV");
			jComboBoxErangeMinUnit.addItem("rydberg");

		}
		// The null guard matters because setSelectedItem(null) clears the selection, and the OK
		// handler calls toString on the selected unit. With the guard, a missing unit leaves
		// 'hartree' selected.
		if(dPos.getErangeMinUnit() != null){
		jComboBoxErangeMinUnit.setSelectedItem(dPos.getErangeMinUnit());
		}
		return jComboBoxErangeMinUnit;
	}

	private JComboBox getJComboBoxErangeMaxUnit() {
		if (jComboBoxErangeMaxUnit == null) {
			jComboBoxErangeMaxUnit = new JComboBox();
			jComboBoxErangeMaxUnit.setPreferredSize(new java.awt.Dimension(90, 20));
			jComboBoxErangeMaxUnit.addItem("hartree");
			jComboBoxErangeMaxUnit.addItem("eV");
			jComboBoxErangeMaxUnit.addItem("rydberg");
		}
		// This guard works the same way as the minimum unit's guard. A null stored unit keeps
		// 'hartree', the first item.
		if(dPos.getErangeMaxUnit() != null){
		jComboBoxErangeMaxUnit.setSelectedItem(dPos.getErangeMaxUnit());
		}
		return jComboBoxErangeMaxUnit;
	}

	private JTextField getJTextFieldErangeDelta() {
		if (jTextFieldErangeDelta == null) {
			jTextFieldErangeDelta = new JTextField();
			// Enabling of this field is handled in getJPanelErangeDelta, not here.
			jTextFieldErangeDelta.setText(Double.toString(dPos
					.getPartialChargeErangeDelta()));
			jTextFieldErangeDelta.setPreferredSize(new java.awt.Dimension(50, 20));
		}
		return jTextFieldErangeDelta;
	}

	private JComboBox getJComboBoxErangeDeltaUnit() {
		if (jComboBoxErangeDeltaUnit == null) {
			jComboBoxErangeDeltaUnit = new JComboBox();
			jComboBoxErangeDeltaUnit.setPreferredSize(new java.awt.Dimension(90, 20));
			jComboBoxErangeDeltaUnit.addItem("hartree");
			jComboBoxErangeDeltaUnit.addItem("eV");
			jComboBoxErangeDeltaUnit.addItem("rydberg");
			// A stored unit that is not one of the three items leaves 'hartree' selected.
			jComboBoxErangeDeltaUnit.setSelectedItem(dPos
					.getPartialChargeErangeDeltaUnit());
		}
		return jComboBoxErangeDeltaUnit;
	}

	private JComboBox getJComboBoxChargeFileType() {
		if (jComboBoxChargeFileType == null) {
			jComboBoxChargeFileType = new JComboBox();
			jComboBoxChargeFileType.setPreferredSize(new java.awt.Dimension(120, 20));
			jComboBoxChargeFileType.addItem("separate");
			jComboBoxChargeFileType.addItem("integrated");
			// The chosen text is stored back unchanged by the OK handler, so dPos holds either
			// 'separate' or 'integrated'.
			jComboBoxChargeFileType.setSelectedItem(dPos
					.getPartialChargeFiletype());
		}
		
		if ( dPos.getPartialChargeSwPartialCharge() == true) {
			jComboBoxChargeFileType.setEnabled(true);
		}
		
		if ( dPos.getPartialChargeSwPartialCharge() != true) {
			jComboBoxChargeFileType.setEnabled(false);
		}
		return jComboBoxChargeFileType;
	}

	private JPanel getJPanelSTM() {
		if (jPanelSTM == null) {
			jPanelSTM = new JPanel();
			jPanelSTM.setLayout(new BoxLayout(getJPanelSTM(), BoxLayout.Y_AXIS));
			jPanelSTM.add(getJPanelSwSTMImages(), null);
			// The output switch goes above the energy-level group.
			jPanelSTM.add(getJPanelDestm(), null);
		}
		return jPanelSTM;
	}

	private JPanel getJPanelDestm() {
		if (jPanelDestm == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);

			jPanelDestm = new JPanel();
			jPanelDestm.setLayout(flowLayout);
			jPanelDestm.setBorder(BorderFactory
					.createTitledBorder(
							null,
							"Relative Energy Level from the Fermi Level",
							javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
							javax.swing.border.TitledBorder.DEFAULT_POSITION,
							new java.awt.Font("Dialog", java.awt.Font.BOLD, 12),
							new java.awt.Color(51, 51, 51)));
			jPanelDestm.add(getJTextFieldDestm(), null);
			jPanelDestm.add(getJComboBoxDestmUnit(), null);
		}
		return jPanelDestm;
	}

	private JPanel getJPanelSwSTMImages() {
		if (jPanelSwSTMImages == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			flowLayout.setHgap(10);
			flowLayout.setVgap(5);

			jPanelSwSTMImages = new JPanel();
			// The fixed preferred size of 119 by 60 sets how much room the switch row takes in the
			// STM tab's Y-axis box.
			jPanelSwSTMImages.setPreferredSize(new java.awt.Dimension(119, 60));
			jPanelSwSTMImages.setLayout(flowLayout);
			jPanelSwSTMImages.setBorder(BorderFactory.createTitledBorder(null,
					"Output",
					javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION,
					new java.awt.Font("Dialog", java.awt.Font.BOLD, 12),
					new java.awt.Color(51, 51, 51)));
			jPanelSwSTMImages.add(getJRadioButtonSTMimagesOn(), null);
			jPanelSwSTMImages.add(getJRadioButtonSTMimagesOff(), null);

			groupStm = new ButtonGroup();
			groupStm.add(jRadioButtonSTMimagesOn);
			groupStm.add(jRadioButtonSTMimagesOff);
		}

		// This is reached once, from getJPanelSTM. The listener writes setSwSTMImages into dPos at
		// once and toggles the energy field and its unit together.
		jRadioButtonSTMimagesOn
				.addItemListener(new java.awt.event.ItemListener() {
					public void itemStateChanged(java.awt.event.ItemEvent e) {
						System.out.println("itemStateChanged()");
						if (jRadioButtonSTMimagesOn.isSelected()) {
							dPos.setSwSTMImages(true);
							jTextFieldDestm.setEnabled(true);
							jComboBoxDestmUnit.setEnabled(true);
						}
						if (jRadioButtonSTMimagesOn.isSelected() == false) {
							dPos.setSwSTMImages(false);
							jTextFieldDestm.setEnabled(false);
							jComboBoxDestmUnit.setEnabled(false);
						}
					}
				});

		return jPanelSwSTMImages;
	}

	private JRadioButton getJRadioButtonSTMimagesOn() {
		if (jRadioButtonSTMimagesOn == null) {
			jRadioButtonSTMimagesOn = new JRadioButton("on");
			if (dPos.getSwSTMImages()) {
				jRadioButtonSTMimagesOn.setSelected(true);
			}
		}
		return jRadioButtonSTMimagesOn;
	}

	private JRadioButton getJRadioButtonSTMimagesOff() {
		if (jRadioButtonSTMimagesOff == null) {
			jRadioButtonSTMimagesOff = new JRadioButton("off");
			if (dPos.getSwSTMImages() == false) {
				jRadioButtonSTMimagesOff.setSelected(true);
			}
		}
		return jRadioButtonSTMimagesOff;
	}

	private JTextField getJTextFieldDestm() {
		if (jTextFieldDestm == null) {
			jTextFieldDestm = new JTextField();
			jTextFieldDestm.setPreferredSize(new java.awt.Dimension(120, 20));
		}
		// The text is reloaded from dPos outside the null check. The getter is reached once, from
		// getJPanelDestm, so this only sets the starting text.
		jTextFieldDestm.setText(Integer.toString(dPos.getSTMDestm()));
		if ( dPos.getSwSTMImages() == true ) {
			jTextFieldDestm.setEnabled(true);
		}
		
		if ( dPos.getSwSTMImages() != true ) {
			jTextFieldDestm.setEnabled(false);
		}
		return jTextFieldDestm;
	}

	private JComboBox getJComboBoxDestmUnit() {
		if (jComboBoxDestmUnit == null) {
			jComboBoxDestmUnit = new JComboBox();
			jComboBoxDestmUnit.setPreferredSize(new java.awt.Dimension(120, 20));
			jComboBoxDestmUnit.addItem("hartree");
			jComboBoxDestmUnit.addItem("eV");
			jComboBoxDestmUnit.addItem("rydberg");

		}
		// The selection is reloaded from dPos outside the null check, just like the text field. A
		// stored unit not in the list leaves 'hartree' selected.
		jComboBoxDestmUnit.setSelectedItem(dPos.getSTMDestmUnit());
		
		
		if ( dPos.getSwSTMImages() == true ) {
			jComboBoxDestmUnit.setEnabled(true);
		}
		
		if ( dPos.getSwSTMImages() != true ) {
			jComboBoxDestmUnit.setEnabled(false);
		}
		return jComboBoxDestmUnit;
	}

	// true when every character encodes to a single byte in the default charset
	private boolean halfSizeChar(String str) {
		// getBytes uses the platform default charset, so the result depends on it. '1.5' gives 3
		// bytes for 3 characters and passes. Under UTF-8, any non-ASCII character gives at least
		// two bytes, so text containing one fails.
		byte[] bytes = str.getBytes();
		int charCount = str.length();
		if (charCount == bytes.length)
			return true;

		return false;
	}

	/**
	 * The constructor shows the error dialog itself, so the message appears when the exception
	 * object is created, before any throw or catch takes place.
	 */
	class NoValueException extends Exception {

		NoValueException(String sValue) {
			UIManager.put("OptionPane.okButtonText", "OK");
			String sTitle = "Error_Message";
			String sMsg = "Please Input " + sValue + ".";
			int iType = JOptionPane.ERROR_MESSAGE;
			JOptionPane.showMessageDialog(
					Postprocessing.this.getContentPane(), sMsg, sTitle, iType);
		}
	}

	/**
	 * The constructor shows the error dialog and reads iErrorNum at that moment. For that reason
	 * the catch for it in the OK handler only clears the OK flag.
	 */
	class HalfSizeCharException extends Exception {

		/**
		 * The message is built when the object is created, so iErrorNum must already hold the
		 * field's number before the new expression. The OK handler sets it that way for every
		 * field.
		 */
		HalfSizeCharException(String sValue) {
			UIManager.put("OptionPane.okButtonText", "OK");
			String sTitle = "Error_Message";
			String sMsg = "Please Check " + sValue;
			int iType = JOptionPane.ERROR_MESSAGE;
			JOptionPane.showMessageDialog(
					Postprocessing.this.getContentPane(), sMsg
							+ ". Error No. : " + iErrorNum, sTitle, iType);
		}
	}

	/**
	 * This panel holds only the thickness field. Its fixed preferred size of 283 by 56 pixels sets
	 * the height it takes in the layer tab's Y-axis box.
	 */
	private JPanel getJPanelDeltazWinlay() {
		if (jPanelDeltazWinlay == null) {

			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);

			jPanelDeltazWinlay = new JPanel();
			jPanelDeltazWinlay.setLayout(flowLayout);
			jPanelDeltazWinlay.setPreferredSize(new java.awt.Dimension(283, 56));
			jPanelDeltazWinlay.setBorder(BorderFactory
					.createTitledBorder(
							null,
							"Atomic-layer Thickness",
							javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
							javax.swing.border.TitledBorder.DEFAULT_POSITION,
							new java.awt.Font("Dialog", java.awt.Font.BOLD, 12),
							new java.awt.Color(51, 51, 51)));
			jPanelDeltazWinlay.add(getJTextFieldSlicingWay(), null);
		}
		return jPanelDeltazWinlay;
	}

	/**
	 * Wraps the axis combo in a titled group.
	 */
	private JPanel getJPanelNormalAxisWinlay() {
		if (jPanelNormalAxisWinlay == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);

			jPanelNormalAxisWinlay = new JPanel();
			jPanelNormalAxisWinlay.setLayout(flowLayout);
			jPanelNormalAxisWinlay
					.setBorder(BorderFactory
							.createTitledBorder(
									null,
									"Vertical Axis to Atomic Layer",
									javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
									javax.swing.border.TitledBorder.DEFAULT_POSITION,
									new java.awt.Font("Dialog",
											java.awt.Font.BOLD, 12),
									new java.awt.Color(51, 51, 51)));
			jPanelNormalAxisWinlay.add(getJComboBoxNormalAxisWinlay(), null);
		}
		return jPanelNormalAxisWinlay;
	}

	/**
	 * This group has the same layout as the atom tab's critical-distance group, but it uses its
	 * own text field and unit combo, which write to the layer settings in dPos.
	 */
	private JPanel getJPanelCrtdstWinlay() {
		if (jPanelCrtdstWinlay == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);

			jPanelCrtdstWinlay = new JPanel();
			jPanelCrtdstWinlay.setLayout(flowLayout);
			jPanelCrtdstWinlay.setBorder(BorderFactory
					.createTitledBorder(
							null,
							"Critical Distance",
							javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
							javax.swing.border.TitledBorder.DEFAULT_POSITION,
							new java.awt.Font("Dialog", java.awt.Font.BOLD, 12),
							new java.awt.Color(51, 51, 51)));
			jPanelCrtdstWinlay.add(getJTextFieldCrtdstWinlay(), null);
			jPanelCrtdstWinlay.add(getJComboBoxCrtdstWinlayUnit(), null);
		}

		return jPanelCrtdstWinlay;
	}

}
