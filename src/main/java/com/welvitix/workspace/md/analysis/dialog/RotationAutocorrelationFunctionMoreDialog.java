/*
 * A modal dialog for editing a set of rotation autocorrelation options. Three sliders (interval,
 * shift, number) are each paired with an integer text field, and there is a frequency text field
 * and two radio groups. Every slider change updates the three text fields and calls the caller's
 * ActionListener at once, so the caller sees edits live rather than on OK. Each time the dialog is
 * shown it snapshots the slider values and the frequency text into a Data object. Cancel, or
 * closing the window, hides the dialog and restores that snapshot. Callers push stored settings in
 * with setSettings and read results back through the getters.
 */
package com.welvitix.workspace.md.analysis.dialog;

import com.welvitix.Util;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.RacfFuncSettings;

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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RotationAutocorrelationFunctionMoreDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = -2765793303241444764L;
	/**
	 * Read only inside initGUI to set the slider maxima, so changing it after construction has no
	 * effect; the single-argument constructor keeps this default of 100.
	 */
	private int numberOfFrames = 100;
	/**
	 * Called with a null event whenever a slider value changes and after Cancel restores a
	 * snapshot; null when built through the single-argument constructor, in which case nothing is
	 * notified.
	 */
	private ActionListener listener;
	/**
	 * Null until the dialog is first shown, which is why the Cancel handler checks it before
	 * restoring.
	 */
	private Data copy;

	/**
	 * Displays this dialog in a standalone frame.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Builds and shows the dialog on the Swing event thread with an empty owner frame and no
		// listener, so slider changes notify nobody.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				try {
					// A failure to load this look and feel is ignored and the default look and
					// feel stays in effect.
					javax.swing.UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
				} catch (Exception e) {

				}
				RotationAutocorrelationFunctionMoreDialog inst = new RotationAutocorrelationFunctionMoreDialog(frame);
				inst.setVisible(true);
			}
		});
	}

	public RotationAutocorrelationFunctionMoreDialog(javax.swing.JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	 * numberOfFrames must be assigned before initGUI, because the slider ranges are computed from
	 * it there; centring relative to the owner runs after initGUI, because pack inside it sets the
	 * size.
	 */
	public RotationAutocorrelationFunctionMoreDialog(javax.swing.JDialog frame, ActionListener listener,
			int numberOfFrames) {

		super(frame);
		this.numberOfFrames = numberOfFrames;
		this.listener = listener;
		initGUI();

		setLocationRelativeTo(frame);

	}

	/**
	 * The snapshot is taken before super.setVisible because the dialog is modal, so showing it
	 * blocks until it is hidden again. Each showing replaces the snapshot, while hiding leaves the
	 * old one in place for Cancel.
	 */
	public void setVisible(boolean visible) {
		if (visible)
			copy = new Data();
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

	/**
	 * The 0.0 starting value is always overwritten by the parse result, so an unparseable
	 * frequency text does not come back as 0.0.
	 */
	public double getFreq() {
		double freq = 0.0;
		freq = Util.parseDouble(frequencyTextField.getText());
		return freq;
	}

	/**
	 * True when the P2 button is selected, which is the initial choice; false means P1.
	 */
	public boolean getLegendre() {
		return p2RadioButton.isSelected();
	}

	/**
	 * Maps ev1, ev2 and ev3 to 0, 1 and 2. The button group starts with ev1 selected, so the
	 * fallback of 0 matches the first case.
	 */
	public int getPrincipalValue() {
		int principalValue = 0;
		if (ev1RadioButton.isSelected())
			principalValue = 0;
		else if (ev2RadioButton.isSelected())
			principalValue = 1;
		else if (ev3RadioButton.isSelected())
			principalValue = 2;

		return principalValue;
	}

	/**
	 * Each setValue that changes a slider fires sliderStateChanged, so the listener can be
	 * notified up to three times here. JSlider clamps out-of-range values into its model's range;
	 * for example, an interval of 150 with 100 frames ends up as 99.
	 */
	public void setSettings(RacfFuncSettings settings) {
		intervalSlider.setValue(settings.getInterval());
		shiftSlider.setValue(settings.getShift());
		numberSlider.setValue(settings.getNumber());

		// An ev value outside 0 to 2 matches no case and leaves the current principal-axis
		// selection unchanged.
		switch (settings.getEv()) {

		case 0:
			ev1RadioButton.doClick();
			break;

		case 1:
			ev2RadioButton.doClick();
			break;

		case 2:
			ev3RadioButton.doClick();
			break;

		}

		if (settings.isVflag())
			p2RadioButton.doClick();
		else
			p1RadioButton.doClick();

		// The frequency is written back as Double.toString text, for example 1.0, so the field can
		// later differ in format from what the user typed.
		frequencyTextField.setText(Double.toString(settings.getDeltaS()));

	}

	private void initGUI() {
		// All visible labels come from the resource lookup. Only the unit label is wrapped in
		// square brackets.
		final String titleString = ResourceManager.getString("ANA_COND_MORE");
		final String okString = ResourceManager.getString("OK_BUTTON");
		final String cancelString = ResourceManager.getString("CANCEL_BUTTON");
		final String intervalString = ResourceManager.getString("ANA_COND_TIME_INTERVAL");
		final String shiftTimeString = ResourceManager.getString("ANA_COND_SHIFT_TIME");
		final String numTimeSeriesString = ResourceManager.getString("ANA_COND_NUM_TIME_SERIES");
		final String freqIntvString = ResourceManager.getString("ANA_COND_FREQ_INTV");
		final String n1cmString = "[" + ResourceManager.getString("ANA_COND_1CM") + "]";
		final String legendPolyString = ResourceManager.getString("ANA_COND_LEGEND_POLY");
		final String princAxesString = ResourceManager.getString("ANA_COND_PRINC_AXES");
		final String p1String = ResourceManager.getString("ANA_COND_P1");
		final String p2String = ResourceManager.getString("ANA_COND_P2");
		final String ev1String = ResourceManager.getString("ANA_COND_EV1");
		final String ev2String = ResourceManager.getString("ANA_COND_EV2");
		final String ev3String = ResourceManager.getString("ANA_COND_EV3");

		try {

			// Being modal is what makes setVisible(true) block, and setVisible relies on that when
			// it takes its snapshot.
			setModal(true);
			// Closing with the window's close control is the same as Cancel.
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					cancelButton.doClick();
				}
			});
			setTitle(titleString);
			GridBagLayout thisLayout = new GridBagLayout();
			getContentPane().setLayout(thisLayout);

			{
				intervalPanel = new JPanel();
				GridBagLayout intervalPanelLayout = new GridBagLayout();
				intervalPanel.setLayout(intervalPanelLayout);
				intervalPanel.setBorder(BorderFactory.createTitledBorder(intervalString));
				{
					intervalSlider = new JSlider();
					intervalPanel.add(intervalSlider, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					intervalSlider.setMinimum(1);
					// With the default 100 frames, the interval and number sliders span 1 to 99
					// and the shift slider spans 1 to 98. Every slider starts at 1.
					intervalSlider.setMaximum(numberOfFrames - 1);
					intervalSlider.setValue(1);

					intervalSlider.addChangeListener(new ChangeListener() {
						public void stateChanged(ChangeEvent evt) {
							sliderStateChanged(evt);
						}
					});

				}
				{
					intervalTextField = new JTextField();
					intervalPanel.add(intervalTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					// Starts with the slider's value. After this, sliderStateChanged rewrites the
					// field on every change of any slider.
					intervalTextField.setText(String.valueOf(intervalSlider.getValue()));
					intervalTextField.setColumns(6);
					intervalTextField.setEditable(true);
					intervalTextField.setEnabled(true);

					intervalTextField.addFocusListener(new FocusListener() {

						@Override
						public void focusLost(FocusEvent e) {

							try {
								// Text that is not an integer, lies outside the slider range or
								// equals the current value is left in the field unchanged. In that
								// case the field can show a different number from the slider until
								// some slider next changes.
								int value = Integer.parseInt(intervalTextField.getText());

								if (value >= intervalSlider.getMinimum() && value <= intervalSlider.getMaximum()
										&& value != intervalSlider.getValue())
									intervalSlider.setValue(value);
							} catch (NumberFormatException e1) {

							}

						}

						@Override
						public void focusGained(FocusEvent e) {

						}

					});

					intervalTextField.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							try {
								// Pressing Enter applies the same rule as leaving the field, so a
								// value is committed either way.
								int value = Integer.parseInt(intervalTextField.getText());

								if (value >= intervalSlider.getMinimum() && value <= intervalSlider.getMaximum()
										&& value != intervalSlider.getValue())
									intervalSlider.setValue(value);
							} catch (NumberFormatException e1) {

							}

						}

					});

				}
				intervalPanelLayout.rowWeights = new double[] { 0.1 };
				intervalPanelLayout.rowHeights = new int[] { 7 };
				// The weights give nearly all spare width to the slider column, so the text field
				// keeps its six-column width.
				intervalPanelLayout.columnWeights = new double[] { 0.99, 0.010 };
				intervalPanelLayout.columnWidths = new int[] { 7, 7 };
			}
			{
				shiftPanel = new JPanel();
				GridBagLayout shiftPanelLayout = new GridBagLayout();
				shiftPanel.setBorder(BorderFactory.createTitledBorder(shiftTimeString));
				shiftPanel.setLayout(shiftPanelLayout);
				{
					shiftSlider = new JSlider();
					shiftPanel.add(shiftSlider, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					shiftSlider.setMinimum(1);
					// The shift range ends one below the other two sliders' maximum.
					shiftSlider.setMaximum(numberOfFrames - 2);
					shiftSlider.setValue(1);
					shiftSlider.addChangeListener(new ChangeListener() {
						public void stateChanged(ChangeEvent evt) {
							sliderStateChanged(evt);
						}
					});
				}
				{
					shiftTextField = new JTextField();
					shiftPanel.add(shiftTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					shiftTextField.setText(String.valueOf(shiftSlider.getValue()));
					shiftTextField.setColumns(6);
					shiftTextField.setEditable(true);
					shiftTextField.setEnabled(true);

					shiftTextField.addFocusListener(new FocusListener() {

						@Override
						public void focusLost(FocusEvent e) {

							try {
								// Same parse-and-range check as the interval field, using the
								// shift slider's own bounds.
								int value = Integer.parseInt(shiftTextField.getText());

								if (value >= shiftSlider.getMinimum() && value <= shiftSlider.getMaximum()
										&& value != shiftSlider.getValue())
									shiftSlider.setValue(value);
							} catch (NumberFormatException e1) {

							}

						}

						@Override
						public void focusGained(FocusEvent e) {

						}

					});

					shiftTextField.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							try {
								int value = Integer.parseInt(shiftTextField.getText());

								if (value >= shiftSlider.getMinimum() && value <= shiftSlider.getMaximum()
										&& value != shiftSlider.getValue())
									shiftSlider.setValue(value);
							} catch (NumberFormatException e1) {

							}

						}

					});

				}
				shiftPanelLayout.rowWeights = new double[] { 0.1 };
				shiftPanelLayout.rowHeights = new int[] { 7 };
				shiftPanelLayout.columnWeights = new double[] { 0.99, 0.01 };
				shiftPanelLayout.columnWidths = new int[] { 7, 7 };
			}
			{
				numberPanel = new JPanel();
				GridBagLayout numberPanelLayout = new GridBagLayout();
				numberPanel.setBorder(BorderFactory.createTitledBorder(numTimeSeriesString));
				numberPanel.setLayout(numberPanelLayout);
				{
					numberSlider = new JSlider();
					numberPanel.add(numberSlider, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					numberSlider.setMinimum(1);
					// Same range as the interval slider: 1 to numberOfFrames minus one.
					numberSlider.setMaximum(numberOfFrames - 1);
					numberSlider.setValue(1);
					numberSlider.addChangeListener(new ChangeListener() {
						public void stateChanged(ChangeEvent evt) {
							sliderStateChanged(evt);
						}
					});
				}
				{
					numberTextField = new JTextField();
					numberPanel.add(numberTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					numberTextField.setText(String.valueOf(numberSlider.getValue()));
					numberTextField.setColumns(6);
					numberTextField.setEditable(true);
					numberTextField.setEnabled(true);

					numberTextField.addFocusListener(new FocusListener() {

						@Override
						public void focusLost(FocusEvent e) {

							try {
								// A value here that is above the number slider's maximum is
								// ignored rather than clamped.
								int value = Integer.parseInt(numberTextField.getText());

								if (value >= numberSlider.getMinimum() && value <= numberSlider.getMaximum()
										&& value != numberSlider.getValue())
									numberSlider.setValue(value);
							} catch (NumberFormatException e1) {

							}

						}

						@Override
						public void focusGained(FocusEvent e) {

						}

					});

					numberTextField.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							try {
								int value = Integer.parseInt(numberTextField.getText());

								if (value >= numberSlider.getMinimum() && value <= numberSlider.getMaximum()
										&& value != numberSlider.getValue())
									numberSlider.setValue(value);
							} catch (NumberFormatException e1) {

							}

						}

					});

				}
				numberPanelLayout.rowWeights = new double[] { 0.1 };
				numberPanelLayout.rowHeights = new int[] { 7 };
				numberPanelLayout.columnWeights = new double[] { 0.99, 0.01 };
				numberPanelLayout.columnWidths = new int[] { 7, 7 };
			}
			{
				frequencyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				frequencyPanel
						.setBorder(BorderFactory.createTitledBorder(null, freqIntvString, TitledBorder.LEADING, TitledBorder.TOP));
				frequencyLabel = new JLabel(n1cmString);

				frequencyTextField = new JTextField();
				// Free text that nothing checks until OK is pressed. The getter parses it again on
				// every call.
				frequencyTextField.setText("1");
				frequencyTextField.setColumns(5);
				frequencyTextField.setEnabled(true);
				frequencyPanel.add(frequencyTextField);
				frequencyPanel.add(frequencyLabel);
			}
			{
				legendrePanel = new JPanel();
				GridLayout legendrePanelLayout = new GridLayout(1, 2, 35, 5);
				legendrePanel.setLayout(legendrePanelLayout);
				legendrePanel.setBorder(
						BorderFactory.createTitledBorder(null, legendPolyString, TitledBorder.LEADING, TitledBorder.TOP));
				{
					p1RadioButton = new JRadioButton(p1String);
					legendrePanel.add(p1RadioButton);
				}
				{
					p2RadioButton = new JRadioButton(p2String);
					legendrePanel.add(p2RadioButton);
					// Selecting before the button group exists is kept when the button is added to
					// the group later.
					p2RadioButton.setSelected(true);

				}
			}
			{
				principalValuePanel = new JPanel();
				GridLayout principalValuePanelLayout = new GridLayout(1, 3, 10, 5);
				principalValuePanel.setLayout(principalValuePanelLayout);
				principalValuePanel.setBorder(
						BorderFactory.createTitledBorder(null, princAxesString, TitledBorder.LEADING, TitledBorder.TOP));
				{
					ev1RadioButton = new JRadioButton(ev1String);
					principalValuePanel.add(ev1RadioButton);
					// ev1 starts selected, which matches getPrincipalValue's fallback of 0.
					ev1RadioButton.setSelected(true);
				}
				{
					ev2RadioButton = new JRadioButton(ev2String);
					principalValuePanel.add(ev2RadioButton);
				}
				{
					ev3RadioButton = new JRadioButton(ev3String);
					principalValuePanel.add(ev3RadioButton);
				}
			}
			{
				buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				{
					buttonGridPanel = new JPanel(new GridLayout(1, 2, 5, 5));
					buttonPanel.add(buttonGridPanel);
					{
						okButton = new JButton(okString);
						// OK only hides the dialog, once the frequency parses. Slider changes have
						// already reached the listener as they happened, so there is nothing left
						// to commit.
						okButton.addActionListener(new ActionListener() {
							// Only the frequency text is checked, because the sliders cannot hold
							// out-of-range values. On a parse failure an error dialog names the
							// problem and the dialog stays open with no values changed.
							public void actionPerformed(ActionEvent evt) {
								try {
									Util.parseDouble(frequencyTextField.getText());
								} catch (NumberFormatException nfe) {
									JOptionPane.showMessageDialog(RotationAutocorrelationFunctionMoreDialog.this,
											ResourceManager.getString("ANA_COND_ERR_001") + " : " + nfe.getLocalizedMessage(),
											"Input validation", JOptionPane.ERROR_MESSAGE);
									return;
								}
								setVisible(false);
							}
						});
						buttonGridPanel.add(okButton);
					}
					{
						cancelButton = new JButton(cancelString);
						// Hiding first keeps the modal loop from blocking the restore. The restore
						// then resets the sliders and frequency text to the values from when the
						// dialog was last shown.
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
			}

			// The content grid holds the three slider panels and the frequency panel in rows 0 to
			// 3, each spanning both columns. Row 4 holds the Legendre and principal-axis panels
			// side by side, and row 5 holds the buttons.
			getContentPane().add(legendrePanel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));
			getContentPane().add(principalValuePanel, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));
			getContentPane().add(intervalPanel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			getContentPane().add(shiftPanel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			getContentPane().add(numberPanel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			getContentPane().add(frequencyPanel, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			getContentPane().add(buttonPanel, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(20, 5, 5, 5), 0, 0));
			// The five option rows share nearly all spare height equally, and the button row takes
			// only a small share.
			thisLayout.rowWeights = new double[] { 0.19, 0.19, 0.19, 0.19, 0.19, 0.05 };
			thisLayout.rowHeights = new int[] { 7, 7, 7, 7, 7, 7 };
			thisLayout.columnWeights = new double[] { 0.1, 0.1 };
			thisLayout.columnWidths = new int[] { 7, 7 };
			// The groups make each set of radio buttons mutually exclusive, so exactly one of P1
			// and P2, and one of ev1 to ev3, is selected at a time.
			legendreButtonGroup = new ButtonGroup();
			principalValueButtonGroup = new ButtonGroup();
			legendreButtonGroup.add(p1RadioButton);
			legendreButtonGroup.add(p2RadioButton);
			principalValueButtonGroup.add(ev1RadioButton);
			principalValueButtonGroup.add(ev2RadioButton);
			principalValueButtonGroup.add(ev3RadioButton);
			// Sizes the dialog to its contents. The constructor's positioning depends on this
			// size.
			pack();

		} catch (Exception e) {
			// Any exception during building is printed, and the dialog keeps whatever parts were
			// built before it.
			e.printStackTrace();
		}
	}

	/**
	 * Syncs the text fields with the sliders and notifies the listener.
	 */
	private void sliderStateChanged(ChangeEvent evt) {

		// All three fields are rewritten whichever slider fired. This also replaces any rejected
		// text still showing in a field.
		intervalTextField.setText(String.valueOf(intervalSlider.getValue()));
		shiftTextField.setText(String.valueOf(shiftSlider.getValue()));
		numberTextField.setText(String.valueOf(numberSlider.getValue()));
		if (listener != null) {
			// The event is always null, so the listener has to read the new values through the
			// getters rather than from its argument.
			listener.actionPerformed(null);
		}

	}

	private JPanel intervalPanel;
	private JSlider intervalSlider;
	private JTextField intervalTextField;
	private JPanel shiftPanel;
	private JTextField shiftTextField;
	private JButton cancelButton;
	private JButton okButton;
	private JTextField numberTextField;
	private JSlider numberSlider;
	private JPanel numberPanel;
	private JSlider shiftSlider;
	private JPanel frequencyPanel;
	private JLabel frequencyLabel;
	private JTextField frequencyTextField;
	private JPanel legendrePanel;
	private JRadioButton p1RadioButton;
	private JRadioButton p2RadioButton;
	private JPanel principalValuePanel;
	private JRadioButton ev1RadioButton;
	private JRadioButton ev2RadioButton;
	private JRadioButton ev3RadioButton;
	private JPanel buttonGridPanel;
	private JPanel buttonPanel;
	private ButtonGroup legendreButtonGroup;
	private ButtonGroup principalValueButtonGroup;

	// Slider values and the frequency text taken when the dialog is shown, restored on cancel
	private class Data {

		/**
		 * Hold the values captured at the moment the dialog is shown. The frequency is kept as raw
		 * text, so Cancel restores exactly what was typed.
		 */
		private int interval;
		private int shift;
		private int number;
		private String freq;

		/**
		 * Reads the live widgets, so it can only be built after initGUI has created them.
		 */
		public Data() {

			interval = intervalSlider.getValue();
			shift = shiftSlider.getValue();
			number = numberSlider.getValue();
			freq = frequencyTextField.getText();

		}

		public void apply() {
			// The listener is detached while the sliders are reset so that the restore does not
			// send up to three separate notifications. The text fields still update through
			// sliderStateChanged.
			ActionListener handle = listener;
			listener = null;
			intervalSlider.setValue(interval);
			shiftSlider.setValue(shift);
			numberSlider.setValue(number);
			frequencyTextField.setText(freq);
			// Once the listener is reattached it is notified once, so the caller sees the restored
			// state as a single change.
			listener = handle;
			if (listener != null) {
				listener.actionPerformed(null);
			}
		}
	}
}
