/*
 * Stand-in for org.netbeans.spi.wizard.ResultProgressHandle of the NetBeans Wizard library (no registry serves it).
 * Part of the project's small wizard replacement: pages in order, Next/Back/Finish/Cancel, a
 * settings map shared by the pages, the problem text blocking Next and Finish, and the result.
 */
package org.netbeans.spi.wizard;

/**
 * Handed to a {@link DeferredWizardResult} while it runs in the background: it reports progress
 * and, at the end, exactly one of finished or failed.
 */
public interface ResultProgressHandle {

	/** Reports progress: current of total steps done. */
	void setProgress(int currentStep, int totalSteps);

	/** Reports progress with a description of the current step. */
	void setProgress(String description, int currentStep, int totalSteps);

	/** Reports work of unknown length, with a description. */
	void setBusy(String description);

	/** Reports success; the wizard closes and returns the result. */
	void finished(Object result);

	/**
	 * Reports failure with a message; with canNavigateBack the wizard goes back to its last page,
	 * otherwise it closes.
	 */
	void failed(String message, boolean canNavigateBack);

	/** Returns true until finished or failed has been called. */
	boolean isRunning();
}
