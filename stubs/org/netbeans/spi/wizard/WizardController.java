/*
 * Stand-in for org.netbeans.spi.wizard.WizardController of the NetBeans Wizard library (no registry serves it).
 * Part of the project's small wizard replacement: pages in order, Next/Back/Finish/Cancel, a
 * settings map shared by the pages, the problem text blocking Next and Finish, and the result.
 */
package org.netbeans.spi.wizard;

/**
 * Handed to the panels of a {@link WizardPanelProvider}: they report a problem (which blocks Next
 * and Finish) and whether Finish is possible before the last step.
 */
public final class WizardController {
	/** Next is possible, Finish only on the last step. */
	public static final int MODE_CAN_CONTINUE = 1;
	/** Finish is possible here; Next is not. */
	public static final int MODE_CAN_FINISH = 2;
	/** Next and Finish are both possible. */
	public static final int MODE_CAN_CONTINUE_OR_FINISH = 3;

	private final Wizard m_wizard;
	private String m_problem = null;
	private int m_mode = MODE_CAN_CONTINUE;
	private boolean m_busy = false;

	WizardController(Wizard wizard) {
		m_wizard = wizard;
	}

	/** Sets the problem shown to the user (null: none); a problem blocks Next and Finish. */
	public void setProblem(String problem) {
		m_problem = problem;
		m_wizard.fireChanged();
	}

	/** Returns the current problem, or null. */
	public String getProblem() {
		return m_problem;
	}

	/** Sets one of the MODE_* constants for the current step. */
	public void setForwardNavigationMode(int mode) {
		m_mode = mode;
		m_wizard.fireChanged();
	}

	/** Returns the forward navigation mode of the current step. */
	public int getForwardNavigationMode() {
		return m_mode;
	}

	/** Marks the panel busy (all navigation blocked) or not. */
	public void setBusy(boolean busy) {
		m_busy = busy;
		m_wizard.fireChanged();
	}

	/** Returns true while busy. */
	public boolean isBusy() {
		return m_busy;
	}

	/** Called by the wizard when a step is entered: no problem, default mode. */
	void reset() {
		m_problem = null;
		m_mode = MODE_CAN_CONTINUE;
		m_busy = false;
	}
}
