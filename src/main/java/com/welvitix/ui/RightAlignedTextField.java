package com.welvitix.ui;

import javax.swing.JTextField;

/**
 * A text field whose text is aligned to the right, for numbers.
 */
public class RightAlignedTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an empty right-aligned field.
	 */
	public RightAlignedTextField() {
		super();
		setHorizontalAlignment(JTextField.RIGHT);
	}
}
