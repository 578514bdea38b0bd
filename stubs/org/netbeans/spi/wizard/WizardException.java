/*
 * Stand-in for org.netbeans.spi.wizard.WizardException of the NetBeans Wizard library (no registry serves it).
 * Part of the project's small wizard replacement: pages in order, Next/Back/Finish/Cancel, a
 * settings map shared by the pages, the problem text blocking Next and Finish, and the result.
 */
package org.netbeans.spi.wizard;

/**
 * Thrown by a wizard's finish when the result cannot be made; the wizard stays open and shows the
 * message, on the step named by getStepToReturnTo if there is one.
 */
public class WizardException extends Exception {
	private static final long serialVersionUID = 1L;
	private final String m_step;

	/** Creates the exception with a message for the user. */
	public WizardException(String message) {
		this(message, null);
	}

	/** Creates the exception with a message and the step to go back to. */
	public WizardException(String message, String stepToReturnTo) {
		super(message);
		m_step = stepToReturnTo;
	}

	/** Returns the step to go back to, or null to stay on the current one. */
	public String getStepToReturnTo() {
		return m_step;
	}
}
