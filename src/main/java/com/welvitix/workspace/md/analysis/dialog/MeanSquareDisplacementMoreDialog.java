/*
 * A modal Swing dialog that collects extra settings for a displacement analysis: a time interval
 * and a shift, each set by a slider or a text field, and a direction chosen from seven axis
 * combinations or a typed projection vector. initGUI builds the panels through lazy getters, and
 * only then groups the radio buttons and clicks XYZ as the starting choice. Every slider change
 * rewrites both text fields and calls the caller's listener with a null event. Showing the dialog
 * saves its state in a Data snapshot, which Cancel or closing the window restores. OK only checks
 * that the vector components parse, and callers then read the result through the getters or
 * preload it with setSettings.
 */
package com.welvitix.workspace.md.analysis.dialog;

import com.welvitix.Util;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.DiffFunc;
import com.welvitix.workspace.md.analysis.DiffFuncSettings;
import com.welvitix.workspace.md.analysis.DiffFuncSettings.VFlag;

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
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class MeanSquareDisplacementMoreDialog extends javax.swing.JDialog {
		     
	private static final long serialVersionUID = -2805945235544001213L;
	/**
	 * Static, so the localized title is looked up once, when the class loads, and is reused as the
	 * title of the error message box.
	 */
	private static final String titleString  = ResourceManager.getString("ANA_COND_MORE");
	/**
	 * Sets the slider bounds in initGUI: interval runs 1 to numberOfFrames-1 and shift runs 1 to
	 * numberOfFrames-2, so the default 100 gives 1..99 and 1..98.
	 */
	private int numberOfFrames = 100;
	private javax.swing.JPanel dimensionsPanel;
	private javax.swing.JPanel vectorPanel;
	/**
	 * Notified with a null ActionEvent after every slider change; it is null with the frame
	 * constructor, and Data.apply clears it for a short time.
	 */
	private ActionListener listener;
	/**
	 * Replaced each time the dialog is shown and replayed by Cancel; it stays null until the first
	 * setVisible(true).
	 */
	private Data copy;
	private javax.swing.JPanel intervalPanel;
	private javax.swing.JSlider intervalSlider;
	private javax.swing.JTextField intervalTextField;
	private javax.swing.JPanel shiftPanel;
	private javax.swing.JTextField shiftTextField;
	private javax.swing.JRadioButton xyzRadioButton;
	private javax.swing.JRadioButton xyRadioButton;
	private javax.swing.JRadioButton yzRadioButton;
	private javax.swing.JRadioButton xzRadioButton;
	private javax.swing.JRadioButton xRadioButton;
	private javax.swing.JRadioButton yRadioButton;
	private javax.swing.JRadioButton zRadioButton;
	private javax.swing.JRadioButton projVectorRadioButton;
	private javax.swing.JButton cancelButton;
	private javax.swing.JPanel buttonGridPanel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JButton okButton;
	private javax.swing.JTextField zTextField;
	private javax.swing.JTextField yTextField;
	private javax.swing.JTextField xTextField;
	private javax.swing.JPanel directionPanel;
	private javax.swing.JSlider shiftSlider;
	/**
	 * Only the three-argument constructor creates it, so with the frame constructor initGUI
	 * registers a null reference on the radio buttons.
	 */
	private DimensionsListener dimensionsListener;
	
	/**
	 * Main method to display this JDialog
	 */
	public static void main(String[] args) {
		// Standalone preview: it uses the frame constructor, so there are 100 frames and no
		// listener. If the Windows look and feel cannot be loaded, the exception is swallowed and
		// the default look stays.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				try {
					UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
				} catch (Exception e) {
					
				}
				MeanSquareDisplacementMoreDialog inst = new MeanSquareDisplacementMoreDialog(frame);
				inst.setVisible(true);
			}
		});
	}

	public MeanSquareDisplacementMoreDialog(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	/**
	 * The fields are assigned before initGUI because initGUI reads numberOfFrames for the slider
	 * bounds and adds dimensionsListener to each radio button.
	 */
	public MeanSquareDisplacementMoreDialog(JDialog frame, ActionListener listener, int numberOfFrames) {
		super(frame);
		this.numberOfFrames = numberOfFrames;
		this.listener = listener;
		this.dimensionsListener = new DimensionsListener();
		initGUI();
		setLocationRelativeTo(frame);
	}
	
	/**
	 * Since initGUI makes the dialog modal, super.setVisible(true) blocks until the dialog is
	 * hidden. The snapshot is therefore taken before the user can change anything.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			copy = new Data();
		}
		super.setVisible(visible);
	}
	
	/**
	 * @return the intervalValue
	 */
	public int getIntervalValue() {
	    // The slider model keeps the value inside the slider bounds, so this is never below 1,
	    // whatever was typed in the text field.
	    return intervalSlider.getValue();
	}

	/**
	 * @return the shiftValue
	 */
	public int getShiftValue() {
	    return shiftSlider.getValue();
	}
	
	public DiffFunc.ProjectionVector getProjectionVector() {
		// Only the projection radio button yields VECTOR_XYZ; any axis combination reports
		// VECTOR_OFF.
		return projVectorRadioButton.isSelected() ? DiffFunc.ProjectionVector.VECTOR_XYZ : DiffFunc.ProjectionVector.VECTOR_OFF;
	}
	
	public double getProjectionX() {
		// Returns 0 unless the projection button is selected. OK closes the dialog only after all
		// three fields parse, but a call made while the dialog is open can still hit unparsable
		// text and throw.
		return projVectorRadioButton.isSelected() ? Util.parseDouble(xTextField.getText()) : 0;
	}
	
	public double getProjectionY() {
		return projVectorRadioButton.isSelected() ? Util.parseDouble(yTextField.getText()) : 0;
	}
	
	public double getProjectionZ() {
		return projVectorRadioButton.isSelected() ? Util.parseDouble(zTextField.getText()) : 0;
	}
	
	/**
	 * The projection button is checked first, then the axis buttons. Each branch chooses the
	 * uniform or non-uniform variant of its flag from the argument. The result is null only when
	 * no button is selected, and the XYZ click in initGUI rules that out after construction.
	 */
	public VFlag getVFlag(boolean nonUniform) {
		VFlag vflag = null;
		if (projVectorRadioButton.isSelected()) {
			vflag = nonUniform ? VFlag.NON_UNIFORM_VECTOR : VFlag.UNIFORM_VECTOR;
		} else if (xyzRadioButton.isSelected()) {
			vflag = nonUniform ? VFlag.NON_UNIFORM_XYZ : VFlag.UNIFORM_XYZ;
		}  else if (xyRadioButton.isSelected()) {
			vflag = nonUniform ? VFlag.NON_UNIFORM_XY : VFlag.UNIFORM_XY;
		}  else if (yzRadioButton.isSelected()) {
			vflag = nonUniform ? VFlag.NON_UNIFORM_YZ : VFlag.UNIFORM_YZ;
		}  else if (xzRadioButton.isSelected()) {
			vflag = nonUniform ? VFlag.NON_UNIFORM_XZ : VFlag.UNIFORM_XZ;
		}  else if (xRadioButton.isSelected()) {
			vflag = nonUniform ? VFlag.NON_UNIFORM_X : VFlag.UNIFORM_X;
		}  else if (yRadioButton.isSelected()) {
			vflag = nonUniform ? VFlag.NON_UNIFORM_Y : VFlag.UNIFORM_Y;
		}  else if (zRadioButton.isSelected()) {
			vflag = nonUniform ? VFlag.NON_UNIFORM_Z : VFlag.UNIFORM_Z;
		}
		return vflag;
	}
	
	/**
	 * The slider setValue calls fire sliderStateChanged, so the listener is notified for each
	 * change. A value out of range is clamped by the slider model; an interval of 150 with 100
	 * frames becomes 99. For a non-uniform calculation the shift slider is disabled and keeps its
	 * current value. doClick fires DimensionsListener, so the vector fields are enabled before
	 * their text is set. A flag that matches no branch leaves the current selection as it is.
	 */
	public void setSettings(DiffFuncSettings settings) {
		intervalSlider.setValue(settings.getInterval());
		if (settings.isNonUniformCalculation()) {
			shiftSlider.setEnabled(false);
		} else {
			shiftSlider.setValue(settings.getShift());
		}
		if (settings.getVFlag() == VFlag.NON_UNIFORM_VECTOR || settings.getVFlag() == VFlag.UNIFORM_VECTOR) {
			projVectorRadioButton.doClick();
			xTextField.setText(Double.toString(settings.getProjectionVector().x));
			yTextField.setText(Double.toString(settings.getProjectionVector().y));
			zTextField.setText(Double.toString(settings.getProjectionVector().z));
		} else if (settings.getVFlag() == VFlag.UNIFORM_XYZ || settings.getVFlag() == VFlag.NON_UNIFORM_XYZ) {
			xyzRadioButton.doClick();
		} else if (settings.getVFlag() == VFlag.UNIFORM_XY || settings.getVFlag() == VFlag.NON_UNIFORM_XY) {
			xyRadioButton.doClick();
		} else if (settings.getVFlag() == VFlag.UNIFORM_YZ || settings.getVFlag() == VFlag.NON_UNIFORM_YZ) {
			yzRadioButton.doClick();
		} else if (settings.getVFlag() == VFlag.UNIFORM_XZ || settings.getVFlag() == VFlag.NON_UNIFORM_XZ) {
			xzRadioButton.doClick();
		} else if (settings.getVFlag() == VFlag.UNIFORM_X || settings.getVFlag() == VFlag.NON_UNIFORM_X) {
			xRadioButton.doClick();
		} else if (settings.getVFlag() == VFlag.UNIFORM_Y || settings.getVFlag() == VFlag.NON_UNIFORM_Y) {
			yRadioButton.doClick();
		} else if (settings.getVFlag() == VFlag.UNIFORM_Z || settings.getVFlag() == VFlag.NON_UNIFORM_Z) {
			zRadioButton.doClick();
		} 
	}
	
	private void initGUI() {
		
		String intervalString = ResourceManager.getString("ANA_COND_TIME_INTERVAL");
		String shiftTimeString = ResourceManager.getString("ANA_COND_SHIFT_TIME");
		String specDirString = ResourceManager.getString("ANA_COND_SPEC_DIR");
		// Modal is required for setVisible(true) to block the caller until OK or Cancel hides the
		// dialog.
		setModal(true);
		// Closing with the window's close control is the same as Cancel.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				// Clicking Cancel programmatically runs its whole handler, including the snapshot
				// restore.
				cancelButton.doClick();
			}
		});
		setTitle(titleString);
		GridBagLayout thisLayout = new GridBagLayout();
		getContentPane().setLayout(thisLayout);
		{
			intervalPanel = new javax.swing.JPanel();
			GridBagLayout jPanel1Layout1 = new GridBagLayout();
			intervalPanel.setLayout(jPanel1Layout1);
			intervalPanel.setBorder(BorderFactory.createTitledBorder(intervalString));
			{
				intervalSlider = new javax.swing.JSlider();
				intervalSlider.setMinimum(1);
				// With numberOfFrames 100 the interval range is 1..99.
				intervalSlider.setMaximum(numberOfFrames-1);
				intervalSlider.setValue(1);
				intervalSlider.addChangeListener(new javax.swing.event.ChangeListener() {
					public void stateChanged(javax.swing.event.ChangeEvent evt) {
						sliderStateChanged(evt);
					}
				});
				intervalPanel.add(intervalSlider, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				intervalTextField = new javax.swing.JTextField();
				intervalTextField.setText(String.valueOf(intervalSlider.getValue()));
				intervalTextField.setColumns(6);
				intervalTextField.setEditable(true);
				intervalTextField.setEnabled(true);
				// A typed value reaches the slider on focus loss or Enter. Text that is not an
				// integer or is out of range is ignored: with a maximum of 99, typing 150 leaves
				// the slider unchanged and the field showing 150 until a slider moves.
				intervalTextField.addFocusListener(new FocusListener() {
					
					public void focusLost(FocusEvent e) {
						try {
							int value = Integer.parseInt(intervalTextField.getText());
							// Skipping a value equal to the current one avoids setValue calls that
							// would not change the slider.
							if (value >= intervalSlider.getMinimum() && value <= intervalSlider.getMaximum() && value != intervalSlider.getValue()) {
								intervalSlider.setValue(value);
							}
						} catch (NumberFormatException e1) {
						}
					}
					
					public void focusGained(FocusEvent e) {
					
					}
					
				});
				intervalTextField.addActionListener(new ActionListener() {
					
					public void actionPerformed(ActionEvent e) {
						try {
							int value = Integer.parseInt(intervalTextField.getText());
							if (value >= intervalSlider.getMinimum() && value <= intervalSlider.getMaximum() && value != intervalSlider.getValue()) {
								intervalSlider.setValue(value);
							}
						} catch (NumberFormatException e1) {
						}
					}
					
				});
				intervalPanel.add(intervalTextField, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			}
			jPanel1Layout1.rowWeights = new double[] {0.1};
			jPanel1Layout1.rowHeights = new int[] {7};
			// The 0.99/0.01 weights give almost all extra width to the slider, and the text field
			// keeps its 6-column width.
			jPanel1Layout1.columnWeights = new double[] {0.99, 0.01};
			jPanel1Layout1.columnWidths = new int[] {7, 7};
		}
		{
			shiftPanel = new javax.swing.JPanel();
			GridBagLayout jPanel2Layout = new GridBagLayout();
			shiftPanel.setBorder(BorderFactory.createTitledBorder(shiftTimeString));
			shiftPanel.setLayout(jPanel2Layout);
			{
				shiftSlider = new javax.swing.JSlider();
				shiftSlider.setMinimum(1);
				// One below the interval maximum: with 100 frames the shift range is 1..98.
				shiftSlider.setMaximum(numberOfFrames-2);
				shiftSlider.setValue(1);
				shiftSlider.addChangeListener(new javax.swing.event.ChangeListener() {
					public void stateChanged(javax.swing.event.ChangeEvent evt) {
						sliderStateChanged(evt);
					}
				});
				shiftPanel.add(shiftSlider, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			}
			shiftTextField = new javax.swing.JTextField();
			shiftTextField.setText(String.valueOf(shiftSlider.getValue()));
			shiftTextField.setColumns(6);
			shiftTextField.setEditable(true);
			shiftTextField.setEnabled(true);
			shiftTextField.addFocusListener(new FocusListener() {
				
				// Same parsing and range rules as the interval field, checked against the shift
				// slider's bounds.
				public void focusLost(FocusEvent e) {
					try {
						int value = Integer.parseInt(shiftTextField.getText());
						if (value >= shiftSlider.getMinimum() && value <= shiftSlider.getMaximum() && value != shiftSlider.getValue()) {
							shiftSlider.setValue(value);
						}
					} catch (NumberFormatException e1) {
					}
				}
				
				public void focusGained(FocusEvent e) {
				
				}
				
			});
			shiftTextField.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					try {
						int value = Integer.parseInt(shiftTextField.getText());
						if (value >= shiftSlider.getMinimum() && value <= shiftSlider.getMaximum() && value != shiftSlider.getValue()) {
							shiftSlider.setValue(value);
						}
					} catch (NumberFormatException e1) {
					}
				}
				
			});
			shiftPanel.add(shiftTextField, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			jPanel2Layout.rowWeights = new double[] {0.1};
			jPanel2Layout.rowHeights = new int[] {7};
			jPanel2Layout.columnWeights = new double[] {0.99, 0.01};
			jPanel2Layout.columnWidths = new int[] {7, 7};
		}
		{
			directionPanel = new javax.swing.JPanel();
			GridBagLayout jPanel3Layout = new GridBagLayout();
			directionPanel.setLayout(jPanel3Layout);
			directionPanel.setBorder(BorderFactory.createTitledBorder(null, specDirString, TitledBorder.LEADING, TitledBorder.TOP));
			// These calls create every radio button, so they must come before the ButtonGroup and
			// the XYZ click below, which would otherwise hit null fields.
			directionPanel.add(getDimensionsPanel(), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			directionPanel.add(getVectorPanel(), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			jPanel3Layout.rowWeights = new double[] {0.1, 0.1};
			jPanel3Layout.rowHeights = new int[] {7, 7};
			jPanel3Layout.columnWeights = new double[] {0.1};
			jPanel3Layout.columnWidths = new int[] {7};
		}
		getContentPane().add(intervalPanel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		getContentPane().add(shiftPanel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		getContentPane().add(directionPanel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		getContentPane().add(getButtonPanel(), new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(20, 5, 5, 5), 0, 0));
		thisLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
		thisLayout.rowHeights = new int[] {7, 7, 7, 7};
		thisLayout.columnWeights = new double[] {0.1};
		thisLayout.columnWidths = new int[] {7};
		
		// Putting all eight buttons, the projection button included, in one group makes the axis
		// choices and the vector choice mutually exclusive.
		ButtonGroup dimensionsGroup = new ButtonGroup();
		
		dimensionsGroup.add(xyzRadioButton);
		dimensionsGroup.add(xyRadioButton);
		dimensionsGroup.add(yzRadioButton);
		dimensionsGroup.add(xzRadioButton);
		dimensionsGroup.add(xRadioButton);
		dimensionsGroup.add(yRadioButton);
		dimensionsGroup.add(zRadioButton);
		dimensionsGroup.add(projVectorRadioButton);
		
		// The click selects XYZ and runs DimensionsListener, so the vector fields start disabled
		// when that listener exists.
		xyzRadioButton.doClick();
		
		pack();
		
	}

	/**
	 * Both fields are rewritten whichever slider moved, and the listener gets a null event, so it
	 * must not read the event.
	 */
	private void sliderStateChanged(javax.swing.event.ChangeEvent evt) {
		intervalTextField.setText(String.valueOf(intervalSlider.getValue()));
		shiftTextField.setText(String.valueOf(shiftSlider.getValue()));
		if (listener != null) {
			listener.actionPerformed(null);
		}
	}
	
	/**
	 * Returns null when the input is acceptable. Only the projection choice is checked; any axis
	 * choice always passes. The message joins a localized prefix with the parser's own message.
	 */
	private String validateInput() {
		String errMessage = null;
		if (projVectorRadioButton.isSelected()) {
			try {
				Util.parseDouble(xTextField.getText());
				Util.parseDouble(yTextField.getText());
				Util.parseDouble(zTextField.getText());

			} catch(NumberFormatException nfe) {
				String strErr = ResourceManager.getString("ANA_COND_ERR_001") + " : ";
				errMessage = strErr + nfe.getLocalizedMessage();
			}	
		}
		
		return errMessage;
	}

	private javax.swing.JPanel getButtonPanel() {
		if(buttonPanel == null) {
			buttonPanel = new javax.swing.JPanel();
			FlowLayout buttonPanelLayout = new FlowLayout();
			buttonPanelLayout.setAlignment(FlowLayout.RIGHT);
			buttonPanel.setLayout(buttonPanelLayout);
			buttonPanel.add(getButtonGridPanel());
		}
		return buttonPanel;
	}
	
	private javax.swing.JPanel getButtonGridPanel() {
		if(buttonGridPanel == null) {
			String okString = ResourceManager.getString("OK_BUTTON");
			String cancelString = ResourceManager.getString("CANCEL_BUTTON");
			buttonGridPanel = new javax.swing.JPanel();
			// With 1 row and 2 buttons, GridLayout works out (2 + 1 - 1) / 1 = 2 columns, so the
			// buttons sit side by side despite setColumns(1).
			GridLayout buttonGridPanelLayout = new GridLayout(1, 1, 5, 5);
			buttonGridPanelLayout.setColumns(1);
			buttonGridPanel.setLayout(buttonGridPanelLayout);
			{
				okButton = new javax.swing.JButton(okString);
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						String error = validateInput();
						// On an error the dialog stays open, so the modal setVisible call in the
						// caller has not returned yet.
						if (error !=	null) {
							JOptionPane.showMessageDialog(MeanSquareDisplacementMoreDialog.this, error, titleString, JOptionPane.ERROR_MESSAGE);
						} else {
							// OK leaves copy untouched; the next time the dialog is shown, a new
							// snapshot replaces it.
							setVisible(false);
						}
					}
				});
				buttonGridPanel.add(okButton);
			}
			{
				cancelButton = new javax.swing.JButton(cancelString);
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// The dialog is hidden first, then the snapshot is replayed. The replay
						// fires one listener notification, so the caller sees the restored state.
						setVisible(false);
						if (copy != null) {
							copy.apply();
						}
					}
				});
				buttonGridPanel.add(cancelButton);
			}
		}
		return buttonGridPanel;
	}
	
	private javax.swing.JPanel getDimensionsPanel() {
		if (dimensionsPanel == null) {
			// A 3x3 grid: XYZ then two empty labels fill the first row, then XY, YZ and XZ, then
			// X, Y and Z.
			dimensionsPanel = new javax.swing.JPanel(new GridLayout(3, 3));
			xyzRadioButton = new javax.swing.JRadioButton("XYZ");
			xyzRadioButton.addActionListener(dimensionsListener);
			dimensionsPanel.add(xyzRadioButton);
			dimensionsPanel.add(new javax.swing.JLabel());
			dimensionsPanel.add(new javax.swing.JLabel());
			xyRadioButton = new javax.swing.JRadioButton("XY");
			xyRadioButton.addActionListener(dimensionsListener);
			dimensionsPanel.add(xyRadioButton);
			yzRadioButton = new javax.swing.JRadioButton("YZ");
			yzRadioButton.addActionListener(dimensionsListener);
			dimensionsPanel.add(yzRadioButton);
			xzRadioButton = new javax.swing.JRadioButton("XZ");
			xzRadioButton.addActionListener(dimensionsListener);
			dimensionsPanel.add(xzRadioButton);
			xRadioButton = new javax.swing.JRadioButton("X");
			xRadioButton.addActionListener(dimensionsListener);
			dimensionsPanel.add(xRadioButton);
			yRadioButton = new javax.swing.JRadioButton("Y");
			yRadioButton.addActionListener(dimensionsListener);
			dimensionsPanel.add(yRadioButton);
			zRadioButton = new javax.swing.JRadioButton("Z");
			zRadioButton.addActionListener(dimensionsListener);
			dimensionsPanel.add(zRadioButton);
		}
		return dimensionsPanel;
	}


	private javax.swing.JPanel getVectorPanel() {
		if (vectorPanel == null) {
			vectorPanel = new JPanel();
			vectorPanel.setLayout(new BoxLayout(vectorPanel, BoxLayout.X_AXIS));
			String projVectorString = ResourceManager.getString("ANA_COND_PROJ_VECTOR");
			projVectorRadioButton = new javax.swing.JRadioButton(projVectorString);
			vectorPanel.add(projVectorRadioButton);
			projVectorRadioButton.addActionListener(dimensionsListener);
			vectorPanel.add(Box.createHorizontalStrut(5));
			// Each component field starts at "0.000" with a width of 4 columns, and stays disabled
			// until the projection button is chosen.
			xTextField = new javax.swing.JTextField("0.000", 4);
			vectorPanel.add(xTextField);
			vectorPanel.add(Box.createHorizontalStrut(5));
			yTextField = new javax.swing.JTextField("0.000", 4);
			vectorPanel.add(yTextField);
			vectorPanel.add(Box.createHorizontalStrut(5));
			zTextField = new javax.swing.JTextField("0.000", 4);
			vectorPanel.add(zTextField);
		}
		return vectorPanel;
	}

	
	// Snapshot of the dialog state taken when shown, restored on cancel
	private class Data {
		private int interval;
		private int shift;
		private boolean projection;
		private javax.swing.JRadioButton selected;
		private String x;
		private String y;
		private String z;

		/**
		 * The loop leaves out the projection button, so selected stays null when projection is
		 * chosen, and it also stays null if no axis button is selected.
		 */
		public Data() {
			interval = intervalSlider.getValue();
			shift = shiftSlider.getValue();
			projection = projVectorRadioButton.isSelected();
			for (javax.swing.JRadioButton b : new javax.swing.JRadioButton[] {xyzRadioButton, xyRadioButton, yzRadioButton, xzRadioButton, xRadioButton, yRadioButton, zRadioButton}) {
				if (b.isSelected()) {
					selected = b;
				}
			}
			x = xTextField.getText();
			y = yTextField.getText();
			z = zTextField.getText();
		}

		public void apply() {
			// listener is detached while restoring so it is notified only once at the end
			ActionListener handle = listener;
			listener = null;
			// The text is restored before any click, so the vector fields already hold their old
			// values when DimensionsListener enables or disables them.
			xTextField.setText(x);
			yTextField.setText(y);
			zTextField.setText(z);
			if (projection) {
				projVectorRadioButton.doClick();
			} else {
				(selected != null ? selected : xyzRadioButton).doClick();
			}
			// With listener null, these calls only refresh the two text fields through
			// sliderStateChanged.
			intervalSlider.setValue(interval);
			shiftSlider.setValue(shift);
			listener = handle;
			if (listener != null) {
				listener.actionPerformed(null);
			}
		}
	}
	
	private class DimensionsListener implements ActionListener {
		/**
		 * Registered on all eight radio buttons; whichever one is clicked, the three vector fields
		 * are enabled only while the projection button is selected.
		 */
		public void actionPerformed(ActionEvent e) {
			xTextField.setEnabled(projVectorRadioButton.isSelected());
			yTextField.setEnabled(projVectorRadioButton.isSelected());
			zTextField.setEnabled(projVectorRadioButton.isSelected());
		}
	}
    
}
