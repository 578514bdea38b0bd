/*
 * Stand-in for org.netbeans.spi.wizard.DeferredWizardResult of the NetBeans Wizard library (no registry serves it).
 * Part of the project's small wizard replacement: pages in order, Next/Back/Finish/Cancel, a
 * settings map shared by the pages, the problem text blocking Next and Finish, and the result.
 */
package org.netbeans.spi.wizard;

import java.util.Map;

/**
 * A wizard result whose work is done after Finish, in the background, while the wizard shows its
 * progress. A finish method returns one of these instead of the final result.
 */
public abstract class DeferredWizardResult {
	private final boolean m_canAbort;

	/** Creates a result whose work cannot be aborted. */
	public DeferredWizardResult() {
		this(false);
	}

	/** Creates a result; with canAbort the user may abort the work with Cancel. */
	public DeferredWizardResult(boolean canAbort) {
		m_canAbort = canAbort;
	}

	/**
	 * Does the work (on a background thread), reporting through the progress handle and ending with
	 * its finished or failed.
	 */
	public abstract void start(Map settings, ResultProgressHandle progress);

	/** Asks the running work to stop; called on the event thread when the user cancels. */
	public void abort() {
	}

	/** Returns true if the work may be aborted. */
	public boolean canAbort() {
		return m_canAbort;
	}
}
