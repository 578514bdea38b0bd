package com.welvitix.workspace.md.dialog;

import com.welvitix.workspace.md.ResourceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for one point of a schedule: the step at which a parameter takes a value. OK accepts a
 * positive whole step and a number; otherwise the dialog stays open.
 */
public class ScheduleAddDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JTextField m_step = new JTextField(10);
	private final JTextField m_value = new JTextField(10);
	private final JLabel m_valueLabel = new JLabel();
	private final JLabel m_unitLabel = new JLabel();
	private boolean m_cancelled = true;
	private Integer m_time;
	private Double m_val;

	/**
	 * @param parent the parent frame (may be null)
	 * @param modal true for a modal dialog
	 */
	public ScheduleAddDialog(Frame parent, boolean modal) {
		super(parent, modal);
		JPanel fields = new JPanel(new GridBagLayout());
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		fields.add(new JLabel(ResourceManager.getString("MD_COND_STEP")), c);
		c.gridx = 1;
		fields.add(m_step, c);
		c.gridx = 0;
		c.gridy = 1;
		fields.add(m_valueLabel, c);
		c.gridx = 1;
		fields.add(m_value, c);
		c.gridx = 2;
		fields.add(m_unitLabel, c);

		JButton ok = new JButton(ResourceManager.getString("OK_BUTTON"));
		JButton cancel = new JButton(ResourceManager.getString("CANCEL_BUTTON"));
		ok.addActionListener(e -> accept());
		cancel.addActionListener(e -> {
			m_cancelled = true;
			dispose();
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getRootPane().setDefaultButton(ok);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}

	private void accept() {
		try {
			int step = Integer.parseInt(m_step.getText().trim());
			double value = Double.parseDouble(m_value.getText().trim());
			if (step < 1) {
				throw new NumberFormatException();
			}
			m_time = step;
			m_val = value;
			m_cancelled = false;
			dispose();
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, ResourceManager.getString("MD_COND_INVALID_VALUE"), getTitle(),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Fills the fields.
	 * @param step the step
	 * @param value the value at that step
	 */
	public void setVal(Integer step, Double value) {
		m_step.setText(step == null ? "" : step.toString());
		m_value.setText(value == null ? "" : value.toString());
	}

	/**
	 * Names the parameter and its unit.
	 */
	public void setLabels(String paramName, String unitName) {
		m_valueLabel.setText(paramName == null ? "" : paramName);
		m_unitLabel.setText(unitName == null ? "" : unitName);
		pack();
	}

	/** @return the step entered (valid after OK) */
	public Integer getTime() {
		return m_time;
	}

	/** @return the value entered (valid after OK) */
	public Double getValue() {
		return m_val;
	}

	/** @return true when the dialog was cancelled or closed */
	public boolean isCancelled() {
		return m_cancelled;
	}
}
