package com.welvitix.ui;

import javax.swing.AbstractSpinnerModel;
import javax.swing.JSpinner;

/**
 * A spinner of formal charges. Its value is the charge as text ("-1", "0", "2"); an empty text
 * means "unspecified" (several atoms with different charges). {@link #setValue(Object)} takes an
 * Integer, a String or null. The {@link #shouldUpdate()} flag lets listeners ignore the changes
 * made by the program while they are handling one.
 */
public class ChargeSpinner extends JSpinner {

	private static final long serialVersionUID = 1L;

	/** Lowest charge offered. */
	public static final int MIN_CHARGE = -20;

	/** Highest charge offered. */
	public static final int MAX_CHARGE = 20;

	/** False while the program, not the user, changes the value. */
	private boolean m_shouldUpdate = true;

	/**
	 * Creates a spinner showing no charge.
	 */
	public ChargeSpinner() {
		super(new ChargeModel());
	}

	/**
	 * @param value an Integer, a String holding an integer, or null (or "") for unspecified
	 */
	@Override
	public void setValue(Object value) {
		super.setValue(ChargeModel.toText(value));
	}

	/**
	 * @return true when listeners should act on changes
	 */
	public boolean shouldUpdate() {
		return m_shouldUpdate;
	}

	/**
	 * @param shouldUpdate false while the program changes the value
	 */
	public void setShouldUpdate(boolean shouldUpdate) {
		m_shouldUpdate = shouldUpdate;
	}

	/**
	 * Model of the charges as text, from {@link ChargeSpinner#MIN_CHARGE} to {@link ChargeSpinner#MAX_CHARGE}, plus "".
	 */
	private static class ChargeModel extends AbstractSpinnerModel {

		private static final long serialVersionUID = 1L;

		private String m_value = "";

		static String toText(Object value) {
			if (value == null) {
				return "";
			}
			String text = value.toString().trim();
			if (text.isEmpty()) {
				return "";
			}
			int charge = Integer.parseInt(text.startsWith("+") ? text.substring(1) : text);
			charge = Math.max(MIN_CHARGE, Math.min(MAX_CHARGE, charge));
			return Integer.toString(charge);
		}

		@Override
		public Object getValue() {
			return m_value;
		}

		@Override
		public void setValue(Object value) {
			String text = toText(value);
			if (!text.equals(m_value)) {
				m_value = text;
				fireStateChanged();
			}
		}

		private int current() {
			return m_value.isEmpty() ? 0 : Integer.parseInt(m_value);
		}

		@Override
		public Object getNextValue() {
			if (m_value.isEmpty()) {
				return "0";
			}
			int next = current() + 1;
			return Integer.toString(Math.min(next, MAX_CHARGE));
		}

		@Override
		public Object getPreviousValue() {
			if (m_value.isEmpty()) {
				return "0";
			}
			int previous = current() - 1;
			return Integer.toString(Math.max(previous, MIN_CHARGE));
		}
	}
}
