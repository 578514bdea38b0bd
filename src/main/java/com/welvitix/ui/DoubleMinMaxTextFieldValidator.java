package com.welvitix.ui;

import com.welvitix.ResourceManager;

import javax.swing.JTextField;

/**
 * Checks that a text field holds a number within a closed range.
 */
public class DoubleMinMaxTextFieldValidator implements ValidableDialog.Validator {

	private final JTextField m_field;

	private final double m_min;

	private final double m_max;

	private final String m_name;

	/**
	 * @param field the field checked
	 * @param min the lowest valid value
	 * @param max the highest valid value
	 * @param name the name of the field, used in the message
	 */
	public DoubleMinMaxTextFieldValidator(JTextField field, double min, double max, String name) {
		m_field = field;
		m_min = min;
		m_max = max;
		m_name = name;
	}

	/**
	 * @return true when the field holds a number from min to max (a disabled field always passes)
	 */
	@Override
	public boolean isValid() {
		if (!m_field.isEnabled()) {
			return true;
		}
		try {
			double value = Double.parseDouble(m_field.getText().trim());
			return value >= m_min && value <= m_max;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public String getErrorMessage() {
		String name = m_name == null ? "" : m_name.trim();
		if (name.endsWith(":")) {
			name = name.substring(0, name.length() - 1);
		}
		String message = ResourceManager.getMessage("VALUE_OUT_OF_RANGE", name, String.valueOf(m_min), String.valueOf(m_max));
		if ("VALUE_OUT_OF_RANGE".equals(message)) {
			message = name + " must be a number from " + m_min + " to " + m_max + ".";
		}
		return message;
	}

	@Override
	public void focus() {
		m_field.requestFocusInWindow();
		m_field.selectAll();
	}
}
