/*
 * Stand-in for org.netbeans.spi.wizard.WizardPanelNavResult of the NetBeans Wizard library (no registry serves it).
 * Part of the project's small wizard replacement: pages in order, Next/Back/Finish/Cancel, a
 * settings map shared by the pages, the problem text blocking Next and Finish, and the result.
 */
package org.netbeans.spi.wizard;

/**
 * Answer of a page asked whether the user may leave it (Next, Back or Finish).
 */
public final class WizardPanelNavResult {
	/** The user may go on. */
	public static final WizardPanelNavResult PROCEED = new WizardPanelNavResult(true, "PROCEED");
	/** The user stays on the page. */
	public static final WizardPanelNavResult REMAIN_ON_PAGE = new WizardPanelNavResult(false, "REMAIN_ON_PAGE");

	private final boolean m_proceed;
	private final String m_name;

	private WizardPanelNavResult(boolean proceed, String name) {
		m_proceed = proceed;
		m_name = name;
	}

	/** Returns true for PROCEED. */
	public boolean isProceed() {
		return m_proceed;
	}

	@Override
	public String toString() {
		return m_name;
	}
}
