/*
 * Modal Swing dialog that edits four analysis parameters: three integers, each held by a slider
 * paired with a text field, and a decimal value typed as text. The sliders hold the real values;
 * any slider change rewrites all three text fields and calls the optional listener with a null
 * event. Typed integers reach a slider only when committed with Enter or on focus loss, and only
 * if they are in range. Showing the dialog snapshots the current values into a Data object; OK
 * checks that the decimal text parses and hides the dialog, while Cancel or the close control
 * hides it and restores the snapshot. numberOfFrames must be set before initGUI runs because it
 * fixes the slider maxima.
 */
package com.welvitix.workspace.md.analysis.dialog;

import com.welvitix.Util;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.ViscFuncSettings;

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
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ViscosityFunctionMoreDialog extends JDialog {
    private static final long serialVersionUID = -6881631449331481876L;
    /**
     * Frame count that bounds the sliders. initGUI reads it once, so changing it later does not
     * move the maxima. With the default 100, the interval and number sliders span 1 to 99 and the
     * shift slider spans 1 to 98.
     */
    private int numberOfFrames = 100;
    /**
     * Optional callback run after slider changes with a null ActionEvent, so it must read values
     * through the getters rather than from the event. When null, no one is notified.
     */
    private ActionListener listener;
    /**
     * Values captured by the last setVisible(true), which Cancel restores. Stays null until the
     * dialog has been shown once.
     */
    private Data copy;

    /**
     * Auto-generated main method to display this JDialog
     */
    public static void main(String[] args) {
        // Stand-alone launcher that builds the dialog on the event dispatch thread, with an
        // unshown parent frame, the default frame count and no listener.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame frame = new JFrame();
                try {
                    // If this look-and-feel class cannot be set, the exception is swallowed and
                    // the current look and feel stays.
                    UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
                } catch (Exception e) {
                }
                ViscosityFunctionMoreDialog inst = new ViscosityFunctionMoreDialog(frame);
                inst.setVisible(true);
            }
        });
    }

    /**
     * Keeps the default numberOfFrames of 100 and leaves listener null, so slider changes notify
     * no one.
     */
    public ViscosityFunctionMoreDialog(JFrame frame) {
        super(frame);
        initGUI();
    }

    public ViscosityFunctionMoreDialog(JDialog frame, ActionListener listener, int numberOfFrames) {
        super(frame);
        // numberOfFrames must be assigned before initGUI, because that is where the slider maxima
        // are computed. For example, 50 frames gives interval and number ranges of 1 to 49 and a
        // shift range of 1 to 48.
        this.numberOfFrames = numberOfFrames;
        this.listener = listener;
        initGUI();
        // Centred on the owning dialog, using the size that pack gave the window at the end of
        // initGUI.
        setLocationRelativeTo(frame);
    }

    /* (non-Javadoc)
     * @see java.awt.Window#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible) {
        // Because initGUI makes the dialog modal, super.setVisible(true) blocks until the dialog
        // is hidden, so the snapshot has to be taken before that call.
        if (visible) {
            // snapshot current values so Cancel can restore them
            this.copy = new Data();
        }
        super.setVisible(visible);
    }

    /**
     * The three integer getters read the sliders, not the text fields, so text that was typed but
     * not committed, or was out of range, is not reported.
     */
    public int getIntervalValue() {
        return intervalSlider.getValue();
    }

    public int getShiftValue() {
        return shiftSlider.getValue();
    }

    public int getNumberValue() {
        return numberSlider.getValue();
    }

    public double getBetaValue() {
        // Parses the current text on every call with the same Util.parseDouble that validateInput
        // uses, so if OK closed the dialog, this parse succeeded for the text shown at that
        // moment.
        return Util.parseDouble(betaTextField.getText());
    }

    /**
     * Each slider whose value changes fires sliderStateChanged, so the listener may run up to
     * three times here, and JSlider clamps values outside its range. The beta text is set last and
     * triggers no notification.
     */
    public void setSettings(ViscFuncSettings settings) {
        intervalSlider.setValue(settings.getInterval());
        shiftSlider.setValue(settings.getShift());
        numberSlider.setValue(settings.getNumber());
        betaTextField.setText(Double.toString(settings.getBeta()));
    }

    /**
     * Initializes the GUI.
     */
    private void initGUI() {
        // All labels are read from ResourceManager before any component is built; titleString is
        // also reused as the title of the error message in the OK handler.
        String titleString = ResourceManager.getString("ANA_COND_MORE");
        String okString = ResourceManager.getString("OK_BUTTON");
        String cancelString = ResourceManager.getString("CANCEL_BUTTON");
        String intervalString = ResourceManager.getString("ANA_COND_TIME_INTERVAL");
        String shiftTimeString = ResourceManager.getString("ANA_COND_SHIFT_TIME");
        String numTimeSeriesString = ResourceManager.getString("ANA_COND_NUM_TIME_SERIES");
        String betaIntvString = ResourceManager.getString("ANA_COND_BETA_INTV") + ":";
        try {
            // Modal, so that setVisible(true) blocks its caller until OK or Cancel hides the
            // dialog.
            this.setModal(true);
            // Closing with the window's close control is the same as Cancel.
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent evt) {
                    // doClick runs the Cancel handler, so closing the window restores the snapshot
                    // exactly as Cancel does.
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
                    intervalSlider.setMinimum(1);
                    // The interval range is 1 to numberOfFrames - 1; the shift slider below stops
                    // one lower, at numberOfFrames - 2.
                    intervalSlider.setMaximum(numberOfFrames - 1);
                    intervalSlider.setValue(1);
                    intervalSlider.addChangeListener(new ChangeListener() {
                        @Override
                        public void stateChanged(ChangeEvent evt) {
                            sliderStateChanged(evt);
                        }
                    });
                    intervalPanel.add(intervalSlider, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    intervalTextField = new JTextField();
                    // The text starts equal to the slider value; from then on sliderStateChanged
                    // keeps the two in step.
                    intervalTextField.setText(String.valueOf(intervalSlider.getValue()));
                    intervalTextField.setEditable(true);
                    intervalTextField.setEnabled(true);
                    intervalTextField.setColumns(6);
                    intervalTextField.addFocusListener(new FocusListener() {

                        @Override
                        public void focusGained(FocusEvent e) {
                        }

                        @Override
                        public void focusLost(FocusEvent e) {
                            // Commit on focus loss. Non-integer text, or a value outside the
                            // slider range, is ignored: the slider keeps its value and the typed
                            // text stays until the next slider change rewrites it. With 100
                            // frames, typing 150 does nothing, while typing 40 moves the slider
                            // and so fires sliderStateChanged.
                            try {
                                int value = Integer.parseInt(intervalTextField.getText());
                                if (value >= intervalSlider.getMinimum() && value <= intervalSlider.getMaximum()) {
                                    if (value != intervalSlider.getValue()) {
                                        intervalSlider.setValue(value);
                                    }
                                }
                            } catch (NumberFormatException e1) {
                            }

                        }
                    });

                    intervalTextField.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Enter applies the same range-checked rule as focus loss.
                            try {
                                int value = Integer.parseInt(intervalTextField.getText());
                                if (value >= intervalSlider.getMinimum() && value <= intervalSlider.getMaximum()) {
                                    if (value != intervalSlider.getValue()) {
                                        intervalSlider.setValue(value);
                                    }
                                }
                            } catch (NumberFormatException e1) {
                            }
                        }
                    });
                    intervalPanel.add(intervalTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    // The slider column takes 0.99 of the spare width and the text field column
                    // 0.01, so resizing mostly stretches the slider; the 7-pixel sizes act as
                    // minimums.
                    intervalPanelLayout.rowWeights = new double[]{0.1};
                    intervalPanelLayout.rowHeights = new int[]{7};
                    intervalPanelLayout.columnWeights = new double[]{0.99, 0.01};
                    intervalPanelLayout.columnWidths = new int[]{7, 7};
                }
            }
            {
                shiftPanel = new JPanel();
                GridBagLayout shiftPanelLayout = new GridBagLayout();
                shiftPanel.setBorder(BorderFactory.createTitledBorder(shiftTimeString));

                shiftPanel.setLayout(shiftPanelLayout);
                {
                    shiftSlider = new JSlider();
                    shiftSlider.setMinimum(1);
                    // The shift maximum is numberOfFrames - 2, one less than the interval and
                    // number sliders; with 100 frames it is 98.
                    shiftSlider.setMaximum(numberOfFrames - 2);
                    shiftSlider.setValue(1);
                    shiftSlider.addChangeListener(new ChangeListener() {
                        @Override
                        public void stateChanged(ChangeEvent evt) {
                            sliderStateChanged(evt);
                        }
                    });
                    shiftPanel.add(shiftSlider, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    shiftTextField = new JTextField();
                    shiftTextField.setText(String.valueOf(shiftSlider.getValue()));
                    shiftTextField.setColumns(6);
                    shiftTextField.setEditable(true);
                    shiftTextField.setEnabled(true);
                    shiftTextField.addFocusListener(new FocusListener() {

                        @Override
                        public void focusGained(FocusEvent e) {
                        }

                        @Override
                        public void focusLost(FocusEvent e) {
                            // Same commit rule as the interval field: only integers between 1 and
                            // the shift maximum reach the slider.
                            try {
                                int value = Integer.parseInt(shiftTextField.getText());
                                if (value >= shiftSlider.getMinimum() && value <= shiftSlider.getMaximum()) {
                                    if (value != shiftSlider.getValue()) {
                                        shiftSlider.setValue(value);
                                    }
                                }
                            } catch (NumberFormatException e1) {
                            }
                        }
                    });
                    shiftTextField.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            try {
                                int value = Integer.parseInt(shiftTextField.getText());
                                if (value >= shiftSlider.getMinimum() && value <= shiftSlider.getMaximum()) {
                                    if (value != shiftSlider.getValue()) {
                                        shiftSlider.setValue(value);
                                    }
                                }
                            } catch (NumberFormatException e1) {
                            }
                        }
                    });
                    shiftPanel.add(shiftTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    shiftPanelLayout.rowWeights = new double[]{0.1};
                    shiftPanelLayout.rowHeights = new int[]{7};
                    shiftPanelLayout.columnWeights = new double[]{0.99, 0.01};
                    shiftPanelLayout.columnWidths = new int[]{7, 7};
                }
            }
            {
                numberPanel = new JPanel();
                GridBagLayout numberPanelLayout = new GridBagLayout();
                numberPanel.setBorder(BorderFactory.createTitledBorder(numTimeSeriesString));
                numberPanel.setLayout(numberPanelLayout);
                {
                    numberSlider = new JSlider();
                    numberSlider.setMinimum(1);
                    // The number slider shares the interval range, 1 to numberOfFrames - 1.
                    numberSlider.setMaximum(numberOfFrames - 1);
                    numberSlider.setValue(1);
                    numberSlider.addChangeListener(new ChangeListener() {
                        @Override
                        public void stateChanged(ChangeEvent evt) {
                            sliderStateChanged(evt);
                        }
                    });
                    numberPanel.add(numberSlider, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    numberTextField = new JTextField();
                    numberTextField.setText(String.valueOf(numberSlider.getValue()));
                    numberTextField.setEditable(true);
                    numberTextField.setEnabled(true);
                    numberTextField.setColumns(6);
                    numberTextField.addFocusListener(new FocusListener() {

                        @Override
                        public void focusGained(FocusEvent e) {
                        }

                        @Override
                        public void focusLost(FocusEvent e) {
                            // Same range-checked commit as the other two text fields.
                            try {
                                int value = Integer.parseInt(numberTextField.getText());
                                if (value >= numberSlider.getMinimum() && value <= numberSlider.getMaximum()) {
                                    if (value != numberSlider.getValue()) {
                                        numberSlider.setValue(value);
                                    }
                                }
                            } catch (NumberFormatException e1) {
                            }

                        }
                    });
                    numberTextField.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            try {
                                int value = Integer.parseInt(numberTextField.getText());
                                if (value >= numberSlider.getMinimum() && value <= numberSlider.getMaximum()) {
                                    if (value != numberSlider.getValue()) {
                                        numberSlider.setValue(value);
                                    }
                                }
                            } catch (NumberFormatException e1) {
                            }
                        }
                    });
                    numberPanel.add(numberTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    numberPanelLayout.rowWeights = new double[]{0.1};
                    numberPanelLayout.rowHeights = new int[]{7};
                    numberPanelLayout.columnWeights = new double[]{0.99, 0.01};
                    numberPanelLayout.columnWidths = new int[]{7, 7};
                }
            }
            {
                betaPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                betaLabel = new JLabel(betaIntvString);
                betaPanel.add(betaLabel);
                {
                    betaTextField = new JTextField();
                    // The beta default is 0.01. This field has no slider, so its text is only
                    // checked by validateInput when OK is pressed.
                    betaTextField.setText(Double.toString(0.01));
                    betaTextField.setColumns(5);
                    betaTextField.setEnabled(true);
                    betaPanel.add(betaTextField);
                }
            }
            {
                buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                // A one-row grid with a 5-pixel gap gives OK and Cancel equal widths, and the
                // outer right-aligned flow panel keeps them at the right edge.
                buttonGridPanel = new JPanel(new GridLayout(1, 2, 5, 5));
                buttonPanel.add(buttonGridPanel);
                {
                    okButton = new JButton(okString);
                    okButton.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            // Only the beta text can fail here, since the integers come from
                            // sliders whose values stay within their ranges.
                            String error = validateInput();
                            if (error != null) {
                                // On error the dialog stays open, and the snapshot taken when it
                                // was shown remains available to a later Cancel.
                                JOptionPane.showMessageDialog(ViscosityFunctionMoreDialog.this, error, titleString, JOptionPane.ERROR_MESSAGE);
                            } else {
                                // OK just hides the dialog and keeps the current values. Closing
                                // the window is Cancel.
                                setVisible(false);
                            }
                        }
                    });
                    buttonGridPanel.add(okButton);
                }
                {
                    cancelButton = new JButton(cancelString);
                    cancelButton.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            // The dialog is hidden first, then the snapshot is restored. copy is
                            // null only if Cancel runs before the dialog was ever shown, and in
                            // that case nothing is changed.
                            setVisible(false);
                            if (copy != null) {
                                copy.apply();
                            }
                        }
                    });
                    buttonGridPanel.add(cancelButton);
                }
            }
            // Five panels are stacked in one column, in rows 0 to 4. The slider panels fill both
            // ways, the beta and button panels fill only horizontally, and the buttons get a
            // 20-pixel gap above them.
            getContentPane().add(intervalPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            getContentPane().add(shiftPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            getContentPane().add(numberPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            getContentPane().add(betaPanel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            getContentPane().add(buttonPanel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(20, 5, 5, 5), 0, 0));

            thisLayout.rowWeights = new double[]{0.1, 0.1, 0.1, 0.1, 0.1};
            thisLayout.rowHeights = new int[]{7, 7, 7, 7, 7};
            thisLayout.columnWeights = new double[]{0.1};
            thisLayout.columnWidths = new int[]{7};
            // pack sizes the dialog to these layouts, and the constructor's setLocationRelativeTo
            // relies on that size.
            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared handler for all three sliders. It rewrites every text field, not just the one whose
     * slider moved, so after any change all three show the slider values; it then tells the
     * listener once per event.
     */
    private void sliderStateChanged(ChangeEvent evt) {
        intervalTextField.setText(String.valueOf(intervalSlider.getValue()));
        shiftTextField.setText(String.valueOf(shiftSlider.getValue()));
        numberTextField.setText(String.valueOf(numberSlider.getValue()));
        if (listener != null) {
            // The null event means the listener has to pull values through the getters.
            listener.actionPerformed(null);
        }
    }

    /**
     * Validate inputs and return error message.
     *
     * @return the error message, or null if the input is valid
     */
    private String validateInput() {
        // Validation is only a parse: a NumberFormatException from Util.parseDouble is the only
        // failure detected, and its message is appended to the localized prefix.
        try {
            Util.parseDouble(betaTextField.getText());
        } catch (NumberFormatException nfe) {
            String strErr = ResourceManager.getString("ANA_COND_ERR_001") + " : ";
            return strErr + nfe.getLocalizedMessage();
        }
        return null;
    }

    /**
     * Snapshot of the dialog's four values. Constructing it reads the current sliders and the beta
     * text, and apply writes them back.
     */
    private class Data {
        private int interval;
        private int shift;
        private int number;
        private String x;

        public Data() {
            interval = intervalSlider.getValue();
            shift = shiftSlider.getValue();
            number = numberSlider.getValue();
            x = betaTextField.getText();
        }

        public void apply() {
            // The listener is detached while restoring, so the up to three slider changes do not
            // each notify it; sliderStateChanged still updates the text fields.
            ActionListener handle = listener;
            listener = null;
            betaTextField.setText(x);
            intervalSlider.setValue(interval);
            shiftSlider.setValue(shift);
            numberSlider.setValue(number);
            // The listener is reattached and called once, so it sees the restored values in a
            // single notification, even when nothing changed.
            listener = handle;
            if (listener != null) {
                listener.actionPerformed(null);
            }
        }
    }

    private JPanel intervalPanel;
    private JSlider intervalSlider;
    private JTextField intervalTextField;
    private JPanel shiftPanel;
    private JTextField shiftTextField;
    private JLabel betaLabel;
    private JButton cancelButton;
    private JPanel buttonGridPanel;
    private JPanel buttonPanel;
    private JButton okButton;
    private JTextField betaTextField;
    private JPanel betaPanel;
    private JTextField numberTextField;
    private JSlider numberSlider;
    private JPanel numberPanel;
    private JSlider shiftSlider;
}
