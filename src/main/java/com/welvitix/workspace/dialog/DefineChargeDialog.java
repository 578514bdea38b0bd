/*
 * Modal dialog that asks for an integer charge and a van der Waals radius; OK closes it only when
 * both values pass validation, while Cancel or closing the window leaves it marked cancelled.
 * Callers show it, check wasCancelled, then read the values through the getters, which parse the
 * text fields directly.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.workspace.Workspace;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class DefineChargeDialog extends JDialog
	{
	/**
	 * Starts true, so a dialog closed without either button reports cancelled.
	 */
	private boolean	m_cancelled = true;

	private int		m_charge;

	private float	m_vdwRadius;

	/**
	 * Parses the field on every call, so blank or non-integer text throws NumberFormatException;
	 * validateInput relies on that to reject input.
	 */
	public int getCharge()
		{
		return Integer.parseInt(m_chargeField.getText());
		}

	public void setCharge(int charge)
		{
		m_chargeField.setText(Integer.toString(charge));
		}

	private JTextField		m_chargeField;

	/**
	 * Same parsing rule as getCharge, throwing NumberFormatException for text that is not a float.
	 */
	public float getVdwRadius()
		{
		return Float.parseFloat(m_vdwRadiusField.getText());
		}

	public void setVdwRadius(float vdwRadius)
		{
		m_vdwRadiusField.setText(Float.toString(vdwRadius));
		}

	private JTextField	m_vdwRadiusField;

	/**
	 * Modal and owned by the workspace main frame, so setVisible(true) blocks the caller until the
	 * dialog is disposed or hidden.
	 */
	public DefineChargeDialog()
		{
		super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("DEFINE_CHARGE"), true);

		setSize(250, 125);

		Box b = Box.createHorizontalBox();
		b.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
		JPanel body = new JPanel(new GridLayout(2, 2, 5, 10));

		body.add(new JLabel(ResourceManager.getResource("CHARGE")));

		m_chargeField = new JTextField();
		body.add(m_chargeField);

		body.add(new JLabel(ResourceManager.getResource("VDW_RADIUS")));

		m_vdwRadiusField = new JTextField();
		body.add(m_vdwRadiusField);

		ButtonPanel buttons = new ButtonPanel(2, 1, 3);
		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		ok.addActionListener(new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent evt)
				{
				// Set only after validation, so a failed check leaves the dialog open and
				// still cancelled.
				if (validateInput())
					{
					m_cancelled = false;
					dispose();
					}
				}
			});

		buttons.addButton(ok);
		// Enter triggers OK, which still goes through validation.
		getRootPane().setDefaultButton(ok);

		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent evt)
				{
				m_cancelled = true;
				dispose();
				}
			});

		buttons.addButton(cancel);
		b.add(body);
		// Both columns are top-aligned so the buttons line up with the first field row.
		body.setAlignmentY(0.0f);
		b.add(Box.createHorizontalStrut(10));
		buttons.setAlignmentY(0.0f);
		b.add(buttons);

		getContentPane().add(b, "North");
		}

	/**
	 * Checks the charge first and stops at the first failure, so only one error message shows; the
	 * radius must parse and lie above 0 and at most 10, so 0 and 10.5 are rejected while 10 is
	 * accepted.
	 */
	private boolean validateInput()
		{
		try
			{
			getCharge();
			}
		catch (Exception e)
			{
			JOptionPane.showMessageDialog(this, ResourceManager.getResource("INTEGER_ONLY"), ResourceManager.getResource("VALIDATION_ERROR"),
					JOptionPane.ERROR_MESSAGE);
			return false;
			}
		try
			{
			float f = getVdwRadius();
			if (f <= 0 || f > 10)
				{
				throw new Exception("Radius must be in the range of 0 - 10");
				}
			return true;
			}
		catch (Exception e)
			{
			JOptionPane.showMessageDialog(this, ResourceManager.getResource("RADIUS_LIMIT"), ResourceManager.getResource("VALIDATION_ERROR"),
					JOptionPane.ERROR_MESSAGE);
			return false;
			}
		}

	/**
	 * For testing/dev
	 */
	public static void main(String[] args)
		{

		JDialog dialog = new DefineChargeDialog();

		dialog.setVisible(true);
		}

	/**
	 * True unless OK passed validation, including when the window was closed without pressing a
	 * button.
	 */
	public boolean wasCancelled()
		{
		return m_cancelled;
		}

	}
