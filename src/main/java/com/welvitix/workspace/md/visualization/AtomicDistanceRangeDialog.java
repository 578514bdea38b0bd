/*
 * Modal dialog that asks for a low and a high distance limit and a label color, starting from 4,
 * 16 and red. A caller builds it, calls setVisible(true), which blocks while the modal dialog is
 * open, then reads isCancelled and, if that is false, getLowLimit, getHighLimit and getColor. OK
 * hides the dialog only when validateContent accepts both fields. Cancel and the window's close
 * control set the cancelled flag instead. The chosen color lives in the icon shared by the color
 * button and getColor, so whatever the chooser picks is what getColor returns.
 */
package com.welvitix.workspace.md.visualization;

import com.welvitix.Util;
import com.welvitix.graphics.ColorSquareIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The dialog for setting the range for atomic distance values.
 * 
 */
public class AtomicDistanceRangeDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves both as the color button's image and as the store of the selected color; getColor
	 * reads it back.
	 */
	private ColorSquareIcon icon;

	/**
	 * Set to true by Cancel or by closing the window; nothing in this class sets it back to false.
	 */
	private boolean cancelled;

	private JButton okButton;
	private JButton cancelButton;
	private JLabel lowLimitLabel;
	private JTextField lowRangeTextField;
	private JLabel colorLabel;
	private JButton changeColorButton;
	private JLabel highLimitLabel;
	private JTextField highRangeTextField;

	/**
	 * Main method to display this JDialog.
	 */
	public static void main(String[] args) {
		// Builds the dialog on the event dispatch thread with an empty owner frame, so the layout
		// can be viewed on its own.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				AtomicDistanceRangeDialog inst = new AtomicDistanceRangeDialog(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Constructor.
	 * 
	 * @param frame
	 *            The frame.
	 */
	public AtomicDistanceRangeDialog(JFrame frame) {
		super(frame);
		initGUI();
		// Runs after initGUI because initGUI sets the dialog size, and centering on the owner
		// needs that size.
		setLocationRelativeTo(frame);
	}

	/**
	 * Indicates if the dialog was cancelled.
	 * 
	 * @return True if the dialog was cancelled.
	 */
	public boolean isCancelled() {
		// Stays false after a valid OK, and also if the dialog was never shown.
		return cancelled;
	}

	/**
	 * @return The low range limit.
	 */
	public double getLowLimit() {
		// Parses the field text again on every call, so the value has been checked by
		// validateContent only if the user left with OK.
		return Util.parseDouble(lowRangeTextField.getText());
	}

	/**
	 * @return The high range limit.
	 */
	public double getHighLimit() {
		// Like getLowLimit, the text is checked only when the dialog closed through OK.
		return Util.parseDouble(highRangeTextField.getText());
	}

	/**
	 * @return The color.
	 */
	public Color getColor() {
		// Red unless the user picked another color through the color button.
		return icon.getColor();
	}

	/**
	 * Initialize the dialog.
	 */
	private void initGUI() {
		try {
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			// Modal so that the caller's setVisible(true) returns only after OK, Cancel or close
			// hides the dialog.
			setModal(true);
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					// Closing with the window's close control counts as Cancel.
					cancelled = true;
				}
			});
			{
				GroupLayout thisLayout = new GroupLayout(getContentPane());
				getContentPane().setLayout(thisLayout);
				setTitle("Set Distance Range");
				{
					lowLimitLabel = new JLabel();
					lowLimitLabel.setText("Low Range Limit:");
				}
				{
					cancelButton = new JButton();
					cancelButton.setText("Cancel");
					cancelButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// The flag is set before hiding, so it is already true when the
							// caller's blocked setVisible call returns.
							cancelled = true;
							setVisible(false);
						}
					});
				}
				{
					okButton = new JButton();
					okButton.setText("OK");
					okButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// On invalid input validateContent has already shown an error, and the
							// dialog stays open with the user's text kept for correction.
							if (validateContent()) {
								setVisible(false);
							}
						}
					});
				}
				{
					lowRangeTextField = new JTextField();
					// The defaults 4 and 16 pass validateContent, so OK works without any edits.
					lowRangeTextField.setText("4");
				}
				{
					highRangeTextField = new JTextField();
					highRangeTextField.setText("16");
				}
				{
					highLimitLabel = new JLabel();
					highLimitLabel.setText("High Range Limit:");
				}
				{
					icon = new ColorSquareIcon(Color.RED, 20, 10, false);
					changeColorButton = new JButton(icon);
					changeColorButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// showDialog returns null when the user cancels the chooser; in that
							// case the current color is kept.
							Color newColor = JColorChooser.showDialog(AtomicDistanceRangeDialog.this,
									"Choose Another Color", icon.getColor());
							if (newColor != null)
								icon.setColor(newColor);
						}
					});
				}
				{
					colorLabel = new JLabel();
					colorLabel.setText("Label Color:");
				}
				// Horizontally there is a label column 105 wide, then a column 57 wide for the
				// fields and the color button, followed by a 39-pixel gap. Below them a
				// stretchable gap (0 to Short.MAX_VALUE, preferred 74) pushes OK and Cancel to the
				// right.
				thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup().addContainerGap().add(
						thisLayout.createParallelGroup().add(
								thisLayout.createSequentialGroup().add(
										thisLayout.createParallelGroup().add(GroupLayout.LEADING, colorLabel,
												GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE).add(
												GroupLayout.LEADING, highLimitLabel, GroupLayout.PREFERRED_SIZE, 105,
												GroupLayout.PREFERRED_SIZE).add(GroupLayout.LEADING, lowLimitLabel,
												GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.RELATED).add(
												thisLayout.createParallelGroup().add(GroupLayout.LEADING,
														changeColorButton, GroupLayout.PREFERRED_SIZE, 57,
														GroupLayout.PREFERRED_SIZE).add(GroupLayout.LEADING,
														highRangeTextField, GroupLayout.PREFERRED_SIZE, 57,
														GroupLayout.PREFERRED_SIZE).add(GroupLayout.LEADING,
														lowRangeTextField, GroupLayout.PREFERRED_SIZE, 57,
														GroupLayout.PREFERRED_SIZE)).add(39)).add(
								GroupLayout.LEADING,
								thisLayout.createSequentialGroup().add(0, 74, Short.MAX_VALUE).add(okButton,
										GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE).addPreferredGap(
										LayoutStyle.UNRELATED, 1, GroupLayout.PREFERRED_SIZE).add(cancelButton,
										GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))).addContainerGap());
				// Vertically the rows are low limit, high limit, then color. The color label is
				// offset 7 pixels to line up with the 21-pixel button, and a 56-pixel gap comes
				// before the baseline-aligned OK and Cancel.
				thisLayout.setVerticalGroup(thisLayout.createSequentialGroup().addContainerGap().add(
						thisLayout.createParallelGroup(GroupLayout.BASELINE).add(GroupLayout.BASELINE,
								lowRangeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
								GroupLayout.PREFERRED_SIZE).add(GroupLayout.BASELINE, lowLimitLabel,
								GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.UNRELATED).add(
								thisLayout.createParallelGroup(GroupLayout.BASELINE).add(GroupLayout.BASELINE,
										highRangeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
										GroupLayout.PREFERRED_SIZE).add(GroupLayout.BASELINE, highLimitLabel,
										GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
										GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.UNRELATED).add(
								thisLayout.createParallelGroup().add(GroupLayout.LEADING, changeColorButton,
										GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).add(
										GroupLayout.LEADING,
										thisLayout.createSequentialGroup().add(7).add(colorLabel,
												GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
												GroupLayout.PREFERRED_SIZE))).add(0, 56,
								GroupLayout.PREFERRED_SIZE).add(
								thisLayout.createParallelGroup(GroupLayout.BASELINE).add(GroupLayout.BASELINE,
										cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
										GroupLayout.PREFERRED_SIZE).add(GroupLayout.BASELINE, okButton,
										GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
										GroupLayout.PREFERRED_SIZE)).addContainerGap());

				// Gives OK and Cancel the same width, the larger of their sizes, so the 53-wide OK
				// matches the 75-wide Cancel.
				thisLayout.linkSize(new Component[] { okButton, cancelButton }, GroupLayout.HORIZONTAL);
			}
			// A fixed size chosen to fit the layout above; the dialog is not packed.
			setSize(244, 214);
		} catch (Exception e) {
			// An exception during setup is only printed, so the dialog may be left partly built.
			e.printStackTrace();
		}
	}

	/**
	 * Validates the values entered by the user in the dialog.
	 * 
	 * @return True if the dialog has proper values.
	 */
	private boolean validateContent() {
		// Order is checked before sign. For example, 5 and 3 fail the order check, and so do 4 and
		// 4 because equal limits are rejected. -2 and 3 fail the sign check. -2 and -5 report the
		// order error, since -2 >= -5. Once low < high and low >= 0 both hold, high is positive.
		double lowLimit = 0;
		double highLimit = 0;

		try {
			// If the low text does not parse, the high text is never parsed, and either failure
			// gives the same "Not a valid number" message.
			lowLimit = Util.parseDouble(lowRangeTextField.getText());
			highLimit = Util.parseDouble(highRangeTextField.getText());

			if (lowLimit >= highLimit) {
				JOptionPane.showMessageDialog(AtomicDistanceRangeDialog.this,
						"Low limit must be lower than high limit.", "Set Distance Range", JOptionPane.ERROR_MESSAGE);

				return false;
			}
			if (lowLimit < 0) {
				JOptionPane.showMessageDialog(AtomicDistanceRangeDialog.this, "Limits cannot be negative.",
						"Set Distance Range", JOptionPane.ERROR_MESSAGE);

				return false;
			}
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(AtomicDistanceRangeDialog.this, "Not a valid number.", "Set Distance Range",
					JOptionPane.ERROR_MESSAGE);

			return false;
		}

		// Reached only when both values parse, low >= 0 and low < high.
		return true;
	}

}
