/*
 * Stand-in for org.netbeans.spi.wizard.WizardPanelProvider of the NetBeans Wizard library (no registry serves it).
 * Part of the project's small wizard replacement: pages in order, Next/Back/Finish/Cancel, a
 * settings map shared by the pages, the problem text blocking Next and Finish, and the result.
 */
package org.netbeans.spi.wizard;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Makes a wizard from a fixed list of steps whose panels it creates on the first visit to each
 * step. Subclasses create the panels and the result.
 */
public abstract class WizardPanelProvider {
	private final String m_title;
	private final String[] m_steps;
	private final String[] m_descriptions;

	/** Creates a provider for steps (ids) and their descriptions, in order. */
	protected WizardPanelProvider(String[] steps, String[] descriptions) {
		this(null, steps, descriptions);
	}

	/** Creates a provider with a title for steps (ids) and their descriptions, in order. */
	protected WizardPanelProvider(String title, String[] steps, String[] descriptions) {
		if (steps == null || descriptions == null || steps.length != descriptions.length || steps.length == 0)
			throw new IllegalArgumentException("steps and descriptions must be non-empty and of the same length");
		m_title = title;
		m_steps = steps.clone();
		m_descriptions = descriptions.clone();
	}

	/** Creates the panel of a step on its first visit. */
	protected abstract JComponent createPanel(WizardController controller, String id, Map settings);

	/** Called instead of createPanel when a step is visited again; the panel may be refreshed. */
	protected void recycleExistingPanel(String id, WizardController controller, Map wizardData, JComponent panel) {
	}

	/** Makes the result when the user presses Finish. */
	protected abstract Object finish(Map settings) throws WizardException;

	/** Called when the user cancels; returning true lets the wizard close. */
	public boolean cancel(Map settings) {
		return true;
	}

	/** Returns the long description of a step, shown above its panel, or null. */
	public String getLongDescription(String stepId) {
		return null;
	}

	/** Makes a new wizard of these steps. */
	public final Wizard createWizard() {
		final Map<String, JComponent> panels = new HashMap<String, JComponent>();
		return new Wizard(new Wizard.Source() {
			public String[] steps() {
				return m_steps;
			}

			public String description(String step) {
				for (int i = 0; i < m_steps.length; i++)
					if (m_steps[i].equals(step))
						return m_descriptions[i];
				return step;
			}

			public String longDescription(String step) {
				return getLongDescription(step);
			}

			public JComponent panel(String step, WizardController controller, Map settings, Wizard wizard) {
				JComponent panel = panels.get(step);
				if (panel == null) {
					panel = createPanel(controller, step, settings);
					panels.put(step, panel);
				} else {
					recycleExistingPanel(step, controller, settings, panel);
				}
				return panel;
			}

			public WizardPanelNavResult allowNext(String step, Map settings, Wizard wizard) {
				return WizardPanelNavResult.PROCEED;
			}

			public WizardPanelNavResult allowBack(String step, Map settings, Wizard wizard) {
				return WizardPanelNavResult.PROCEED;
			}

			public WizardPanelNavResult allowFinish(String step, Map settings, Wizard wizard) {
				return WizardPanelNavResult.PROCEED;
			}

			public Object finish(Map settings) throws WizardException {
				return WizardPanelProvider.this.finish(settings);
			}

			public boolean cancel(Map settings) {
				return WizardPanelProvider.this.cancel(settings);
			}
		}, m_title);
	}
}
