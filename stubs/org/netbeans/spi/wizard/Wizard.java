/*
 * Stand-in for org.netbeans.spi.wizard.Wizard of the NetBeans Wizard library (no registry serves it).
 * Part of the project's small wizard replacement: pages in order, Next/Back/Finish/Cancel, a
 * settings map shared by the pages, the problem text blocking Next and Finish, and the result.
 */
package org.netbeans.spi.wizard;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * A wizard: its steps in order, the settings map the steps share, the current step and its
 * problem. Made by {@link WizardPage#createWizard} or {@link WizardPanelProvider#createWizard} and
 * shown by org.netbeans.api.wizard.WizardDisplayer.
 */
public final class Wizard {

	/** What a wizard is made from: its steps, their panels and the finish and cancel handling. */
	interface Source {
		String[] steps();

		String description(String step);

		String longDescription(String step);

		JComponent panel(String step, WizardController controller, Map settings, Wizard wizard);

		WizardPanelNavResult allowNext(String step, Map settings, Wizard wizard);

		WizardPanelNavResult allowBack(String step, Map settings, Wizard wizard);

		WizardPanelNavResult allowFinish(String step, Map settings, Wizard wizard);

		Object finish(Map settings) throws WizardException;

		boolean cancel(Map settings);
	}

	private final Source m_source;
	private final String m_title;
	private final Map m_settings = new HashMap();
	private final WizardController m_controller = new WizardController(this);
	private final EventListenerList m_listeners = new EventListenerList();
	private String m_current = null;

	Wizard(Source source, String title) {
		m_source = source;
		m_title = title;
	}

	/** Returns the title of the wizard (may be null). */
	public String getTitle() {
		return m_title;
	}

	/** Returns the ids of all steps, in order. */
	public String[] getAllSteps() {
		return m_source.steps().clone();
	}

	/** Returns the short description (the name shown in the step list) of a step. */
	public String getStepDescription(String step) {
		return m_source.description(step);
	}

	/** Returns the long description of a step (shown above its panel), or null. */
	public String getLongDescription(String step) {
		return m_source.longDescription(step);
	}

	/** Returns the settings map shared by all steps. */
	public Map getSettings() {
		return m_settings;
	}

	/** Returns the current step, or null before the first navigation. */
	public String getCurrentStep() {
		return m_current;
	}

	/** Returns the step after the current one, or null on the last step. */
	public String getNextStep() {
		int i = indexOf(m_current);
		String[] steps = m_source.steps();
		return i + 1 < steps.length ? steps[i + 1] : null;
	}

	/** Returns the step before the current one, or null on the first step. */
	public String getPreviousStep() {
		int i = indexOf(m_current);
		return i > 0 ? m_source.steps()[i - 1] : null;
	}

	/**
	 * Makes a step the current one and returns its panel (created on the first visit, recycled
	 * afterwards). The problem is cleared first; the step may set it again.
	 */
	public JComponent navigatingTo(String step) {
		if (indexOf(step) < 0)
			throw new IllegalArgumentException("unknown step " + step);
		m_current = step;
		m_controller.reset();
		JComponent panel = m_source.panel(step, m_controller, m_settings, this);
		fireChanged();
		return panel;
	}

	/** Returns the problem of the current step, or null. */
	public String getProblem() {
		return m_controller.getProblem();
	}

	/** Returns true if Next is possible now. */
	public boolean canContinue() {
		return m_controller.getProblem() == null && !m_controller.isBusy() && getNextStep() != null
				&& (m_controller.getForwardNavigationMode() & WizardController.MODE_CAN_CONTINUE) != 0;
	}

	/** Returns true if Finish is possible now. */
	public boolean canFinish() {
		if (m_controller.getProblem() != null || m_controller.isBusy())
			return false;
		return getNextStep() == null
				|| (m_controller.getForwardNavigationMode() & WizardController.MODE_CAN_FINISH) != 0;
	}

	/** Asks the current step whether Next may leave it. */
	public WizardPanelNavResult allowNext() {
		return m_source.allowNext(m_current, m_settings, this);
	}

	/** Asks the current step whether Back may leave it. */
	public WizardPanelNavResult allowBack() {
		return m_source.allowBack(m_current, m_settings, this);
	}

	/** Asks the current step whether Finish may leave it. */
	public WizardPanelNavResult allowFinish() {
		return m_source.allowFinish(m_current, m_settings, this);
	}

	/**
	 * Makes the result from the settings: the final object, or a DeferredWizardResult whose work
	 * is still to run.
	 */
	public Object finish() throws WizardException {
		return m_source.finish(m_settings);
	}

	/** Asks whether the wizard may close without a result; true closes it. */
	public boolean cancel() {
		return m_source.cancel(m_settings);
	}

	/** Adds a listener told when the problem, the navigation mode or the step changes. */
	public void addChangeListener(ChangeListener l) {
		m_listeners.add(ChangeListener.class, l);
	}

	/** Removes a change listener. */
	public void removeChangeListener(ChangeListener l) {
		m_listeners.remove(ChangeListener.class, l);
	}

	/** Returns the controller of the wizard's steps. */
	WizardController getController() {
		return m_controller;
	}

	void fireChanged() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : m_listeners.getListeners(ChangeListener.class))
			l.stateChanged(e);
	}

	private int indexOf(String step) {
		return step == null ? -1 : Arrays.asList(m_source.steps()).indexOf(step);
	}
}
