package com.welvitix.ui;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A dialog that checks its input fields through validators before it accepts them: the first
 * validator that fails shows its message, and its field gets the focus.
 */
public class ValidableDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * A check of one input of a dialog.
	 */
	public interface Validator {

		/**
		 * @return true when the input is valid
		 */
		boolean isValid();

		/**
		 * @return the message shown when the input is not valid
		 */
		String getErrorMessage();

		/**
		 * Moves the focus to the input checked.
		 */
		void focus();
	}

	private final List<Validator> m_validators = new ArrayList<Validator>();

	/**
	 * @param owner the owner window
	 */
	public ValidableDialog(Window owner) {
		super(owner);
	}

	/**
	 * @param validator a check to run in {@link #checkValidators()}
	 */
	public void addValidator(Validator validator) {
		if (validator != null && !m_validators.contains(validator)) {
			m_validators.add(validator);
		}
	}

	/**
	 * Runs the validators in the order they were added and stops at the first failure, whose
	 * message is shown.
	 * @return true when every validator passes
	 */
	public boolean checkValidators() {
		for (Validator validator : m_validators) {
			if (!validator.isValid()) {
				JOptionPane.showMessageDialog(this, validator.getErrorMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
				validator.focus();
				return false;
			}
		}
		return true;
	}
}
