/*
 * Read-only legend dialog that shows five labels, each with a colored square icon. Four colors
 * come from constants of AtomType.MDMEAtomRestriction and the "Fixed" color comes from
 * getFixedColor. A Close button only hides the dialog. Both constructors, one for a JDialog owner
 * and one for a JFrame owner, build the same content through initGUI. Unlike the distance range
 * dialog, it sets neither modality nor position relative to its owner.
 */
package com.welvitix.workspace.md.visualization;

import com.welvitix.chemicalsample.AtomType;
import com.welvitix.graphics.ColorSquareIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The dialog which lists the various types of configuration of particles that can be
 * represented.
 * 
 */
public class SetAtomicConfigurationAttributesDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Reassigned once per label in initGUI, so afterwards it refers only to the last icon made
	 * (for "None"); each label holds its own icon.
	 */
	private ColorSquareIcon icon;

	private JLabel externalForceLabel;
	private JLabel fixedLabel;
	private JLabel constantVelocityLabel;
	private JLabel constantTemperatureLabel;
	private JLabel noneLabel;
	private JButton closeButton;

	/**
	 * Main method to display this JDialog.
	 */
	public static void main(String[] args) {
		// Builds the dialog on the event dispatch thread with an empty owner frame, so the legend
		// can be viewed on its own.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				SetAtomicConfigurationAttributesDialog inst = new SetAtomicConfigurationAttributesDialog(frame);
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
	public SetAtomicConfigurationAttributesDialog(JDialog frame) {
		// Accepts a dialog as owner, so the legend can be opened from another dialog as well as
		// from a frame.
		super(frame);
		initGUI();
	}

	/**
	 * Constructor.
	 * 
	 * @param frame
	 *            The frame.
	 */
	public SetAtomicConfigurationAttributesDialog(JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	 * Initialize the dialog.
	 */
	private void initGUI() {
		try {
			{
				GroupLayout thisLayout = new GroupLayout(getContentPane());
				getContentPane().setLayout(thisLayout);
				setTitle("Attributes");
				{
					closeButton = new JButton();
					closeButton.setText("Close");
					closeButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// Hides rather than disposes, so the same instance can be shown again
							// with setVisible(true).
							setVisible(false);
						}
					});
				}
				{
					// Each color is read once, when the dialog is built.
					icon = new ColorSquareIcon(AtomType.MDMEAtomRestriction.EXTERNAL_FORCE.getColor(), 20, 10, false);
					externalForceLabel = new JLabel(icon);
					externalForceLabel.setText("External Force");
				}
				{
					// Unlike the other four labels, "Fixed" takes its color from the static
					// getFixedColor rather than from an enum constant's getColor.
					icon = new ColorSquareIcon(AtomType.MDMEAtomRestriction.getFixedColor(), 20, 10, false);
					fixedLabel = new JLabel(icon);
					fixedLabel.setText("Fixed");
				}
				{
					icon = new ColorSquareIcon(AtomType.MDMEAtomRestriction.VELOCITY.getColor(), 20, 10, false);
					constantVelocityLabel = new JLabel(icon);
					constantVelocityLabel.setText("Constant Velocity");
				}
				{
					icon = new ColorSquareIcon(AtomType.MDMEAtomRestriction.TEMPERATURE.getColor(), 20, 10, false);
					constantTemperatureLabel = new JLabel(icon);
					constantTemperatureLabel.setText("Constant Temperature");
				}
				{
					icon = new ColorSquareIcon(AtomType.MDMEAtomRestriction.NONE.getColor(), 20, 10, false);
					noneLabel = new JLabel(icon);
					noneLabel.setText("None");
				}
				// Stacks the labels top to bottom as None, Constant Temperature, Constant
				// Velocity, Fixed, External Force, which is the reverse of the order they are
				// created. External Force is pinned to 14 pixels high, and a 19-pixel gap
				// separates it from Close.
				thisLayout.setVerticalGroup(thisLayout.createSequentialGroup().addContainerGap().add(noneLabel,
						GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.UNRELATED).add(constantTemperatureLabel, GroupLayout.PREFERRED_SIZE,
								GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(
								LayoutStyle.UNRELATED).add(constantVelocityLabel, GroupLayout.PREFERRED_SIZE,
								GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(
								LayoutStyle.UNRELATED).add(fixedLabel, GroupLayout.PREFERRED_SIZE,
								GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(
								LayoutStyle.UNRELATED).add(externalForceLabel, GroupLayout.PREFERRED_SIZE, 14,
								GroupLayout.PREFERRED_SIZE).add(19).add(closeButton, GroupLayout.PREFERRED_SIZE,
								GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap());
				// Rows are padded to a common width. None and Fixed are 52 + 54 = 106, External
				// Force is 100 + 6 = 106, matching Constant Velocity's preferred 106. Constant
				// Temperature takes 134 + 32 = 166, and Close is 60 wide in the inner column.
				thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup().addContainerGap().add(
						thisLayout.createParallelGroup().add(
								GroupLayout.LEADING,
								thisLayout.createSequentialGroup().add(constantTemperatureLabel, 0, 134,
										Short.MAX_VALUE).add(32)).add(
								GroupLayout.LEADING,
								thisLayout.createSequentialGroup().add(
										thisLayout.createParallelGroup().add(GroupLayout.LEADING,
												constantVelocityLabel, 0, 106, Short.MAX_VALUE).add(
												GroupLayout.LEADING,
												thisLayout.createSequentialGroup().add(noneLabel,
														GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
														.add(54)).add(
												GroupLayout.LEADING,
												thisLayout.createSequentialGroup().add(fixedLabel,
														GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
														.add(54)).add(
												GroupLayout.LEADING,
												thisLayout
														.createSequentialGroup()
														.add(externalForceLabel, GroupLayout.PREFERRED_SIZE, 100,
																GroupLayout.PREFERRED_SIZE).add(6))).add(closeButton,
												GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))).addContainerGap());
				// A fixed size rather than pack, so longer label text than this would need a
				// larger size here.
				setSize(197, 208);
			}
		} catch (Exception e) {
			// A setup failure is only printed, leaving the dialog possibly without some of its
			// labels.
			e.printStackTrace();
		}
	}

}
