/*
 * Modal Swing dialog for the extra settings of a velocity autocorrelation run. It holds three
 * integer sliders (interval, shift, number), each mirrored by an editable text field, a frequency
 * interval text, and an optional projection vector that two radio buttons switch on or off. The
 * opener fills it with setSettings or a listener and frame count, shows it, and reads the result
 * through the getters once OK has hidden it. Every slider change rewrites all three text fields
 * and calls the listener with a null event, so the opener can follow edits live. Showing the
 * dialog takes a Data snapshot, which Cancel restores.
 */
package com.welvitix.workspace.md.analysis.dialog;

import com.welvitix.Util;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.VacfFuncSettings;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class VelocityAutocorrelationFunctionMoreDialog extends JDialog {
	private static final long serialVersionUID = -6830304506501747110L;

	/**
	 * Upper bound for the sliders, read only inside initGUI, so it must be set before initGUI
	 * runs. With the default 100, interval and number range 1..99 and shift ranges 1..98.
	 */
	private int numberOfFrames = 100;
	private ButtonGroup projectionButtonGroup;
	private JPanel radioPanel;
	private JPanel vectorPanel;
	private JPanel buttonGridPanel;
	private JPanel buttonPanel;
	/**
	 * Called with a null event after each slider change and after a Cancel restore. It stays null
	 * for the one-argument constructor, and then nothing is notified.
	 */
	private ActionListener listener;
	/**
	 * State captured each time the dialog is shown, and put back by Cancel. It is null until the
	 * first setVisible(true).
	 */
	private Data copy;

	/**
	 * Standalone launcher: a bare frame becomes the owner, the frame count stays at 100, and there
	 * is no listener.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				try {
					UIManager
							.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
				} catch (Exception e) {
					// not worry, use default
				}
				VelocityAutocorrelationFunctionMoreDialog inst = new VelocityAutocorrelationFunctionMoreDialog(
						frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * No listener is set here, so slider moves notify no one, and the slider bounds come from the
	 * default frame count.
	 */
	public VelocityAutocorrelationFunctionMoreDialog(JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	 * The fields are assigned before initGUI because initGUI reads numberOfFrames for the slider
	 * maxima. The dialog is centred on its owner only after initGUI has packed it to its final
	 * size.
	 */
	public VelocityAutocorrelationFunctionMoreDialog(JDialog frame,
			ActionListener listener, int numberOfFrames) {
		super(frame);
		this.numberOfFrames = numberOfFrames;
		this.listener = listener;
		initGUI();
		setLocationRelativeTo(frame);
	}

	/**
	 * For a modal dialog, super.setVisible(true) blocks until the dialog is hidden again. The
	 * snapshot is therefore taken before that call so that it records the state from before the
	 * user's edits.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			copy = new Data();
		}
		super.setVisible(visible);
	}

	public int getIntervalValue() {
		return intervalSlider.getValue();
	}

	public int getShiftValue() {
		return shiftSlider.getValue();
	}

	public int getNumberValue() {
		return numberSlider.getValue();
	}

	public boolean isProjection() {
		return onRadioButton.isSelected();
	}

	/**
	 * Gives 0.0 whenever projection is off, whatever the text field holds. The same holds for Y
	 * and Z.
	 */
	public double getProjectionX() {
		return onRadioButton.isSelected() ? Util.parseDouble(xTextField
				.getText()) : 0.0;
	}

	public double getProjectionY() {
		return onRadioButton.isSelected() ? Util.parseDouble(yTextField
				.getText()) : 0.0;
	}

	public double getProjectionZ() {
		return onRadioButton.isSelected() ? Util.parseDouble(zTextField
				.getText()) : 0.0;
	}

	/**
	 * The text is parsed as it stands; validateInput checks that it parses.
	 */
	public double getFreq() {
		double freq = 0.0;
		freq= Util.parseDouble(frequencyTextField.getText());
		return freq;
	}

	/**
	 * The flag is read inverted: isVflag true selects Off and resets the vector texts to "0.000",
	 * while false selects On and shows the stored vector. Each slider setValue that changes a
	 * value fires sliderStateChanged, so the listener can be called up to three times here.
	 * JSlider clamps values that fall outside the slider's range.
	 */
	public void setSettings(VacfFuncSettings settings) {
		intervalSlider.setValue(settings.getInterval());
		shiftSlider.setValue(settings.getShift());
		numberSlider.setValue(settings.getNumber());
		frequencyTextField.setText(Double.toString(settings.getDeltaS()));

		if (settings.isVflag()) {
			// doClick fires the radio button's action listener, so the enabled state of the vector
			// fields follows the choice.
			offRadioButton.doClick();
			xTextField.setText("0.000");
			yTextField.setText("0.000");
			zTextField.setText("0.000");
		} else {
			onRadioButton.doClick();
			xTextField.setText(Double.toString(settings.getVecX()));
			yTextField.setText(Double.toString(settings.getVecY()));
			zTextField.setText(Double.toString(settings.getVecZ()));
		}
	}

	private JPanel frequencyPanel;
	private JLabel frequencyLabel;
	private JTextField frequencyTextField;
	private JPanel directionPanel;
	private JTextField zTextField;
	private JTextField yTextField;
	private JTextField xTextField;
	private JLabel projectionLabel;
	private JRadioButton offRadioButton;
	private JRadioButton onRadioButton;
	private JButton cancelButton;
	private JButton okButton;

	private JPanel shiftPanel;
	private JTextField shiftTextField;

	private JSlider shiftSlider;

	private JPanel numberPanel;
	private JTextField numberTextField;
	private JSlider numberSlider;

	private JPanel intervalPanel;
	private JTextField intervalTextField;
	private JSlider intervalSlider;

	/**
	 * Builds six stacked rows in one GridBagLayout: interval, shift, number, frequency, direction
	 * and buttons. Any exception during construction is printed and construction stops at that
	 * point.
	 */
	private void initGUI() {

		final String titleString = ResourceManager.getString("ANA_COND_MORE");

		final String intervalString = ResourceManager
				.getString("ANA_COND_TIME_INTERVAL");
		final String shiftTimeString = ResourceManager
				.getString("ANA_COND_SHIFT_TIME");
		final String numTimeSeriesString = ResourceManager
				.getString("ANA_COND_NUM_TIME_SERIES");
		final String freqIntvString = ResourceManager
				.getString("ANA_COND_FREQ_INTV");
		final String n1cmString = "[" + ResourceManager.getString("ANA_COND_1CM") + "]";
		final String specDirString = ResourceManager
				.getString("ANA_COND_SPEC_DIR");

		try {
			// Being modal, setVisible(true) holds the caller until OK or Cancel hides the dialog.
			this.setModal(true);
			// Closing with the window's close control is the same as Cancel.
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					cancelButton.doClick();
				}
			});
			this.setTitle(titleString);
			GridBagLayout thisLayout = new GridBagLayout();
			getContentPane().setLayout(thisLayout);
			{
				intervalPanel = new JPanel();
				GridBagLayout intervalPanelLayout = new GridBagLayout();
				intervalPanel.setLayout(intervalPanelLayout);
				intervalPanel.setBorder(BorderFactory
						.createTitledBorder(intervalString));
				{
					intervalSlider = new JSlider();
					intervalSlider.setMinimum(1);
					intervalSlider.setMaximum(numberOfFrames - 1);
					// The start value is set before a change listener exists, so building the
					// dialog notifies no one.
					intervalSlider.setValue(1);
					// sliderStateChanged writes to all three text fields. If this slider changed
					// before the shift and number fields were built, that call would fail, which
					// is why the sliders are never moved until the whole dialog is built.
					intervalSlider.addChangeListener(new ChangeListener() {
						public void stateChanged(ChangeEvent evt) {
							sliderStateChanged(evt);
						}
					});
					intervalPanel.add(intervalSlider, new GridBagConstraints(0,
							0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
									0), 0, 0));
				}
				{
					intervalTextField = new JTextField();
					intervalTextField.setText(String.valueOf(intervalSlider
							.getValue()));
					intervalTextField.setColumns(6);
					intervalTextField.setEditable(true);
					intervalTextField.setEnabled(true);
					intervalTextField.addFocusListener(new FocusListener() {

						// Typed text reaches the slider only when it parses as an int, lies within
						// the slider's range and differs from the current value. Otherwise the
						// text stays as typed until the next slider change overwrites it. For
						// example, with 100 frames, typing 150 leaves the slider at its old value.
						public void focusLost(FocusEvent e) {
							try {
								int value = Integer
										.parseInt(intervalTextField.getText());
								if (value >= intervalSlider.getMinimum()
										&& value <= intervalSlider.getMaximum()
										&& value != intervalSlider.getValue()) {
									intervalSlider.setValue(value);
								}
							} catch (NumberFormatException nfe) {
							}
						}

						public void focusGained(FocusEvent e) {
						}
					});

					// Pressing Enter applies the same checks as leaving the field.
					intervalTextField.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							try {
								int value = Integer
										.parseInt(intervalTextField.getText());
								if (value >= intervalSlider.getMinimum()
										&& value <= intervalSlider.getMaximum()
										&& value != intervalSlider.getValue()) {
									intervalSlider.setValue(value);
								}
							} catch (NumberFormatException nfe) {
							}
						}
					});
					intervalPanel.add(intervalTextField,
							new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
									GridBagConstraints.CENTER,
									GridBagConstraints.NONE, new Insets(0, 0,
											0, 0), 0, 0));
				}
				{
					// The 0.99 to 0.01 column weights give almost all spare width to the slider,
					// so the text field keeps its six-column width. The shift and number panels
					// repeat this layout.
					intervalPanelLayout.rowWeights = new double[] { 0.1 };
					intervalPanelLayout.rowHeights = new int[] { 7 };
					intervalPanelLayout.columnWeights = new double[] { 0.99,
							0.01 };
					intervalPanelLayout.columnWidths = new int[] { 7, 7 };
				}
			}
			{
				shiftPanel = new JPanel();
				GridBagLayout shiftPanelLayout = new GridBagLayout();
				shiftPanel.setBorder(BorderFactory
						.createTitledBorder(shiftTimeString));
				shiftPanel.setLayout(shiftPanelLayout);
				{
					shiftSlider = new JSlider();
					shiftSlider.setMinimum(1);
					// Shift tops out one below interval. With 100 frames that is 98.
					shiftSlider.setMaximum(numberOfFrames - 2);
					shiftSlider.setValue(1);
					shiftSlider.addChangeListener(new ChangeListener() {
						public void stateChanged(ChangeEvent evt) {
							sliderStateChanged(evt);
						}
					});
					shiftPanel.add(shiftSlider, new GridBagConstraints(0, 0, 1,
							1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
									0), 0, 0));
				}
				{
					shiftTextField = new JTextField();
					shiftTextField.setText(String.valueOf(shiftSlider
							.getValue()));
					shiftTextField.setColumns(6);
					shiftTextField.setEditable(true);
					shiftTextField.setEnabled(true);
					shiftTextField.addFocusListener(new FocusListener() {

						// Same commit rule as the interval field, checked against the shift
						// slider's own bounds.
						public void focusLost(FocusEvent e) {
							try {
								int value = Integer.parseInt(shiftTextField
										.getText());
								if (value >= shiftSlider.getMinimum()
										&& value <= shiftSlider.getMaximum()
										&& value != shiftSlider.getValue()) {
									shiftSlider.setValue(value);
								}
							} catch (NumberFormatException nfe) {
							}
						}

						public void focusGained(FocusEvent e) {
						}
					});
					shiftTextField.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							try {
								int value = Integer.parseInt(shiftTextField
										.getText());
								if (value >= shiftSlider.getMinimum()
										&& value <= shiftSlider.getMaximum()
										&& value != shiftSlider.getValue()) {
									shiftSlider.setValue(value);
								}
							} catch (NumberFormatException nfe) {
							}
						}
					});
					shiftPanel.add(shiftTextField, new GridBagConstraints(1, 0,
							1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
							0, 0));
				}
				{
					shiftPanelLayout.rowWeights = new double[] { 0.1 };
					shiftPanelLayout.rowHeights = new int[] { 7 };
					shiftPanelLayout.columnWeights = new double[] { 0.99, 0.01 };
					shiftPanelLayout.columnWidths = new int[] { 7, 7 };
				}
			}
			{
				numberPanel = new JPanel();
				GridBagLayout numberPanelLayout = new GridBagLayout();
				numberPanel.setBorder(BorderFactory
						.createTitledBorder(numTimeSeriesString));
				numberPanel.setLayout(numberPanelLayout);
				{
					numberSlider = new JSlider();
					numberSlider.setMinimum(1);
					// Number shares the interval slider's bounds, 1..numberOfFrames-1.
					numberSlider.setMaximum(numberOfFrames - 1);
					numberSlider.setValue(1);
					numberSlider.addChangeListener(new ChangeListener() {
						public void stateChanged(ChangeEvent evt) {
							sliderStateChanged(evt);
						}
					});
					numberPanel.add(numberSlider, new GridBagConstraints(0, 0,
							1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
									0), 0, 0));
				}
				{
					numberTextField = new JTextField();
					numberTextField.setText(String.valueOf(numberSlider
							.getValue()));
					numberTextField.setColumns(6);
					numberTextField.setEditable(true);
					numberTextField.setEnabled(true);
					numberTextField.addFocusListener(new FocusListener() {

						// Same commit rule as the interval field, checked against the number
						// slider's bounds.
						public void focusLost(FocusEvent e) {
							try {
								int value = Integer
										.parseInt(numberTextField.getText());
								if (value >= numberSlider.getMinimum()
										&& value <= numberSlider.getMaximum()
										&& value != numberSlider.getValue()) {
									numberSlider.setValue(value);
								}
							} catch (NumberFormatException nfe) {
							}
						}

						public void focusGained(FocusEvent e) {
						}
					});
					numberTextField.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							try {
								int value = Integer.parseInt(numberTextField
										.getText());
								if (value >= numberSlider.getMinimum()
										&& value <= numberSlider.getMaximum()
										&& value != numberSlider.getValue()) {
									numberSlider.setValue(value);
								}
							} catch (NumberFormatException nfe) {
							}
						}
					});
					numberPanel.add(numberTextField, new GridBagConstraints(1,
							0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
							0));
				}
				{
					numberPanelLayout.rowWeights = new double[] { 0.1 };
					numberPanelLayout.rowHeights = new int[] { 7 };
					numberPanelLayout.columnWeights = new double[] { 0.99, 0.01 };
					numberPanelLayout.columnWidths = new int[] { 7, 7 };
				}
			}
			{
				frequencyPanel = new JPanel();
				FlowLayout frequencyPanelLayout = new FlowLayout();
				frequencyPanel.setLayout(frequencyPanelLayout);
				frequencyPanel.setBorder(BorderFactory.createTitledBorder(null,
						freqIntvString, TitledBorder.LEADING,
						TitledBorder.TOP));
				frequencyPanelLayout.setAlignment(FlowLayout.LEFT);
				{
					// The unit label is created first but added after the text field, so it
					// appears to the right of the field.
					frequencyLabel = new JLabel(n1cmString);
				}
				{
					frequencyTextField = new JTextField();
					// Default frequency interval text. getFreq parses it as it stands.
					frequencyTextField.setText("1");
					frequencyTextField.setColumns(5);
					frequencyTextField.setEnabled(true);
					frequencyPanel.add(frequencyTextField);

				}

				frequencyPanel.add(frequencyLabel);

			}

			{
				// The on/off choice sits in the upper row and the X/Y/Z vector fields in the lower
				// one.
				directionPanel = new JPanel();
				GridBagLayout directionPanelLayout = new GridBagLayout();
				directionPanel.setLayout(directionPanelLayout);
				directionPanel.setBorder(BorderFactory.createTitledBorder(null,
						specDirString, TitledBorder.LEADING,
						TitledBorder.TOP));
				{
					directionPanel.add(getRadioPanel(), new GridBagConstraints(
							0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
									0), 0, 0));
				}
				{
					directionPanel.add(getVectorPanel(),
							new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
									GridBagConstraints.CENTER,
									GridBagConstraints.HORIZONTAL, new Insets(
											0, 0, 0, 0), 0, 0));
				}
				{
					directionPanelLayout.rowWeights = new double[] { 0.1, 0.1 };
					directionPanelLayout.rowHeights = new int[] { 7, 7 };
					directionPanelLayout.columnWeights = new double[] { 0.1 };
					directionPanelLayout.columnWidths = new int[] { 7 };
				}
			}

			getContentPane()
					.add(
							intervalPanel,
							new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
									GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(5, 5,
											5, 5), 0, 0));
			getContentPane()
					.add(
							shiftPanel,
							new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
									GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(5, 5,
											5, 5), 0, 0));
			getContentPane()
					.add(
							numberPanel,
							new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
									GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(5, 5,
											5, 5), 0, 0));

			getContentPane()
					.add(
							frequencyPanel,
							new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
									GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(5, 5,
											5, 5), 0, 0));

			getContentPane()
					.add(
							directionPanel,
							new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
									GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(5, 5,
											5, 5), 0, 0));

			// The larger top inset sets the OK and Cancel row apart from the settings above it.
			getContentPane()
					.add(
							getButtonPanel(),
							new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
									GridBagConstraints.CENTER,
									GridBagConstraints.HORIZONTAL,
									new Insets(20, 5, 5, 5), 0, 0));
			{
				// One weight and one height per row, matching the six rows added above at gridy
				// 0..5.
				thisLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1,
						0.1, 0.1 };
				thisLayout.rowHeights = new int[] { 7, 7, 7, 7, 7, 7 };
				thisLayout.columnWeights = new double[] { 0.1 };
				thisLayout.columnWidths = new int[] { 7 };
			}

			pack();
			// Grouping makes On and Off exclusive. Off was already selected in getRadioPanel, so
			// Off stays chosen as the initial state.
			getProjectionButtonGroup().add(onRadioButton);
			getProjectionButtonGroup().add(offRadioButton);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on first use and reused by both calls in initGUI.
	 */
	private ButtonGroup getProjectionButtonGroup() {
		if (projectionButtonGroup == null) {
			projectionButtonGroup = new ButtonGroup();
		}
		return projectionButtonGroup;
	}

	/**
	 * Refreshes all three fields from the sliders, whichever slider moved, so any stale or
	 * rejected text in another field is replaced as well. The listener receives a null event and
	 * must not read it.
	 */
	private void sliderStateChanged(ChangeEvent evt) {
		intervalTextField.setText(String.valueOf(intervalSlider.getValue()));
		shiftTextField.setText(String.valueOf(shiftSlider.getValue()));
		numberTextField.setText(String.valueOf(numberSlider.getValue()));
		if (listener != null)
			listener.actionPerformed(null);
	}

	/**
	 * Shared by both radio buttons: the vector fields are editable only while On is selected,
	 * since getProjectionX/Y/Z ignore them otherwise.
	 */
	private void onRadioButtonActionPerformed(ActionEvent evt) {
		xTextField.setEnabled(onRadioButton.isSelected());
		yTextField.setEnabled(onRadioButton.isSelected());
		zTextField.setEnabled(onRadioButton.isSelected());
	}

	/**
	 * Returns null when the input is acceptable, or a localized message otherwise. The frequency
	 * text is always checked, the vector texts only when projection is on, and the first
	 * NumberFormatException ends the check. For example, a frequency of "abc" gives the
	 * ANA_COND_ERR_001 text, " : " and the exception's message.
	 */
	private String validateInput() {
		try {
			Util.parseDouble(frequencyTextField.getText());
			if (offRadioButton.isSelected())
				return null;

			Util.parseDouble(xTextField.getText());
			Util.parseDouble(yTextField.getText());
			Util.parseDouble(zTextField.getText());
			return null;
		} catch (NumberFormatException nfe) {
			String strErr = ResourceManager.getString("ANA_COND_ERR_001") + " : ";
			return strErr
					+ nfe.getLocalizedMessage();
		}
	}

	/**
	 * The right-aligned flow keeps the two-cell grid at its preferred size, so OK and Cancel have
	 * equal widths and sit at the right edge.
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.add(getButtonGridPanel());
		}
		return buttonPanel;
	}

	private JPanel getButtonGridPanel() {
		if (buttonGridPanel == null) {
			buttonGridPanel = new JPanel(new GridLayout(1, 2, 5, 5));
			{
				okButton = new JButton();
				okButton.setText(ResourceManager.getString("OK_BUTTON"));
				okButton.addActionListener(new ActionListener() {
					// Keeps the dialog open while the frequency or vector text does not parse. On success it
					// only hides; the opener reads the values through the getters.
					public void actionPerformed(ActionEvent evt) {
						// When the check fails, an error box is shown over this dialog and the
						// dialog stays visible.
						String error = validateInput();
						if (error != null) {
							JOptionPane
									.showMessageDialog(
											VelocityAutocorrelationFunctionMoreDialog.this,
											error, "Input validation",
											JOptionPane.ERROR_MESSAGE);
						} else {
							setVisible(false);
						}
					}
				});
				buttonGridPanel.add(okButton);
			}
			{
				cancelButton = new JButton();
				cancelButton
						.setText(ResourceManager.getString("CANCEL_BUTTON"));
				// Hides the dialog first, which releases the modal wait, and then restores the
				// snapshot. apply calls the listener once afterwards, so the opener sees the
				// restored values.
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						setVisible(false);
						if (copy != null)
							copy.apply();
					}
				});
				buttonGridPanel.add(cancelButton);
			}
		}
		return buttonGridPanel;
	}

	/**
	 * Built lazily from initGUI. The fields start disabled with "0.000", matching Off as the
	 * default choice, and four columns keep them narrow.
	 */
	private JPanel getVectorPanel() {
		if (vectorPanel == null) {
			final String projVectorString = ResourceManager.getString("ANA_COND_PROJ_VECTOR") + ":";
			vectorPanel = new JPanel();
			FlowLayout vectorPanelLayout = new FlowLayout();
			vectorPanelLayout.setAlignment(FlowLayout.LEFT);
			vectorPanel.setLayout(vectorPanelLayout);
			{
				projectionLabel = new JLabel();
				vectorPanel.add(projectionLabel);
				projectionLabel.setText(projVectorString);
			}
			{
				xTextField = new JTextField();
				vectorPanel.add(xTextField);
				xTextField.setText("0.000");
				xTextField.setEnabled(false);
				xTextField.setColumns(4);
			}
			{
				yTextField = new JTextField();
				vectorPanel.add(yTextField);
				yTextField.setText("0.000");
				yTextField.setEnabled(false);
				yTextField.setColumns(4);
			}
			{
				zTextField = new JTextField();
				vectorPanel.add(zTextField);
				zTextField.setText("0.000");
				zTextField.setEnabled(false);
				zTextField.setColumns(4);
			}
		}
		return vectorPanel;
	}

	/**
	 * Built lazily from initGUI. Off starts selected, and both buttons route to
	 * onRadioButtonActionPerformed.
	 */
	private JPanel getRadioPanel() {
		if (radioPanel == null) {
			radioPanel = new JPanel();
			FlowLayout radioPanelLayout = new FlowLayout();
			radioPanelLayout.setAlignment(FlowLayout.LEFT);
			radioPanel.setLayout(radioPanelLayout);
			{
				onRadioButton = new JRadioButton();
				radioPanel.add(onRadioButton);
				onRadioButton.setText(ResourceManager.getString("ANA_COND_ON"));
				onRadioButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						onRadioButtonActionPerformed(evt);
					}
				});
			}
			{
				offRadioButton = new JRadioButton();
				radioPanel.add(offRadioButton);
				offRadioButton.setText(ResourceManager.getString("ANA_COND_OFF"));
				offRadioButton.setSelected(true);
				offRadioButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						onRadioButtonActionPerformed(evt);
					}
				});
			}
		}
		return radioPanel;
	}

	/**
	 * Snapshot of the slider values, the projection choice, the raw vector text and the frequency
	 * text, taken when the dialog is shown and restored by Cancel.
	 */
	private class Data {
		/**
		 * The vector and frequency values are stored as raw strings, so even text that does not
		 * parse is restored exactly.
		 */
		private int interval, shift, number;
		private boolean projection;
		private String x, y, z, freq;

		public Data() {
			interval = intervalSlider.getValue();
			shift = shiftSlider.getValue();
			number = numberSlider.getValue();
			projection = onRadioButton.isSelected();
			x = xTextField.getText();
			y = yTextField.getText();
			z = zTextField.getText();
			freq = frequencyTextField.getText();
		}

		/**
		 * Restores every control from the snapshot while the opener is detached, then reattaches
		 * it.
		 */
		public void apply() {
			// don't have to notify opener
			ActionListener handle = listener;
			// With the field cleared, the three slider setValue calls below fire
			// sliderStateChanged without reaching the opener.
			listener = null;

			// The texts are set before the radio click, and doClick then sets the enabled state of
			// the vector fields to match the restored choice.
			xTextField.setText(x);
			yTextField.setText(y);
			zTextField.setText(z);
			frequencyTextField.setText(freq);
			if (projection) {
				onRadioButton.doClick();
			} else {
				offRadioButton.doClick(); // ok to call even though already
				// selected
			}
			// Each slider change rewrites all three text fields from the slider values, so the
			// fields end up matching the restored numbers.
			intervalSlider.setValue(interval);
			shiftSlider.setValue(shift);
			numberSlider.setValue(number);

			// The opener is reattached and called once with a null event, instead of up to three
			// times during the restore.
			listener = handle;
			if (listener != null)
				listener.actionPerformed(null);
		}
	}
}
