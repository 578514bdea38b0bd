/*
 * Stand-in for org.netbeans.spi.wizard.WizardPage of the NetBeans Wizard library (no registry serves it).
 * Part of the project's small wizard replacement: pages in order, Next/Back/Finish/Cancel, a
 * settings map shared by the pages, the problem text blocking Next and Finish, and the result.
 */
package org.netbeans.spi.wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * One page of a wizard made with {@link #createWizard}. While the page is shown, every change in
 * its input components (text, buttons, combos, lists, tables, trees, spinners, sliders) calls
 * {@link #validateContents}, whose answer becomes the page's problem.
 */
public class WizardPage extends JPanel {
	private static final long serialVersionUID = 1L;

	/** Makes the result of a page wizard when the user presses Finish or Cancel. */
	public interface WizardResultProducer {
		/** Makes the result (or a DeferredWizardResult) from the settings. */
		Object finish(Map wizardData) throws WizardException;

		/** Called when the user cancels; returning true lets the wizard close. */
		boolean cancel(Map settings);
	}

	private final String m_stepId;
	private final String m_description;
	private Wizard m_wizard = null;
	private boolean m_listening = false;
	private String m_longDescription = null;

	/** Creates a page whose id and description are its class name. */
	public WizardPage() {
		this(null, null);
	}

	/** Creates a page with a description that is also its id. */
	public WizardPage(String stepDescription) {
		this(stepDescription, stepDescription);
	}

	/** Creates a page with an id and a description. */
	public WizardPage(String stepId, String stepDescription) {
		m_stepId = stepId != null ? stepId : getClass().getName();
		m_description = stepDescription != null ? stepDescription : m_stepId;
	}

	/** Returns the step id of the page. */
	public String getStepId() {
		return m_stepId;
	}

	/** Sets the longer text shown above the page's components. */
	protected void setLongDescription(String longDescription) {
		m_longDescription = longDescription;
	}

	/** Returns the description of the page (its name in the step list). */
	public String getStepDescription() {
		return m_description;
	}

	/**
	 * Makes a wizard of pages, in order; the producer makes the result (null: the result is the
	 * settings map).
	 */
	public static Wizard createWizard(final WizardPage[] pages, final WizardResultProducer producer) {
		if (pages == null || pages.length == 0)
			throw new IllegalArgumentException("no pages");
		final String[] steps = new String[pages.length];
		for (int i = 0; i < pages.length; i++)
			steps[i] = pages[i].getStepId();
		Wizard wizard = new Wizard(new Wizard.Source() {
			public String[] steps() {
				return steps;
			}

			private WizardPage page(String step) {
				for (WizardPage p : pages)
					if (p.getStepId().equals(step))
						return p;
				throw new IllegalArgumentException("unknown step " + step);
			}

			public String description(String step) {
				return page(step).getStepDescription();
			}

			public String longDescription(String step) {
				return page(step).m_longDescription;
			}

			public JComponent panel(String step, WizardController controller, Map settings, Wizard w) {
				WizardPage p = page(step);
				p.renderingPage();
				p.startListening();
				p.setProblem(p.validateContents(null, null));
				return p;
			}

			public WizardPanelNavResult allowNext(String step, Map settings, Wizard w) {
				return page(step).allowNext(step, settings, w);
			}

			public WizardPanelNavResult allowBack(String step, Map settings, Wizard w) {
				return page(step).allowBack(step, settings, w);
			}

			public WizardPanelNavResult allowFinish(String step, Map settings, Wizard w) {
				return page(step).allowFinish(step, settings, w);
			}

			public Object finish(Map settings) throws WizardException {
				return producer == null ? settings : producer.finish(settings);
			}

			public boolean cancel(Map settings) {
				return producer == null || producer.cancel(settings);
			}
		}, null);
		for (WizardPage p : pages)
			p.m_wizard = wizard;
		return wizard;
	}

	/** Makes a wizard of pages whose result is the settings map. */
	public static Wizard createWizard(WizardPage[] pages) {
		return createWizard(pages, null);
	}

	/** Called each time the page is about to be shown; it may refresh itself from the settings. */
	protected void renderingPage() {
	}

	/**
	 * Checks the page's input after a change in component (null when the page is shown); returns
	 * the problem to show, or null if the input is fine.
	 */
	protected String validateContents(Component component, Object event) {
		return null;
	}

	/** Sets the page's problem (null: none); a problem blocks Next and Finish. */
	protected final void setProblem(String problem) {
		if (m_wizard != null)
			m_wizard.getController().setProblem(problem);
	}

	/** Sets the forward navigation mode (WizardController.MODE_*) of the page. */
	protected final void setForwardNavigationMode(int mode) {
		if (m_wizard != null)
			m_wizard.getController().setForwardNavigationMode(mode);
	}

	/** Returns a value from the settings shared by the pages, or null. */
	protected Object getWizardData(Object key) {
		return m_wizard == null ? null : m_wizard.getSettings().get(key);
	}

	/**
	 * Puts a value into the settings shared by the pages; a page that is shown checks its input
	 * again (a selection handler of the page may store what it read after the change was seen).
	 */
	@SuppressWarnings("unchecked")
	protected void putWizardData(Object key, Object value) {
		if (m_wizard != null) {
			m_wizard.getSettings().put(key, value);
			if (m_listening)
				setProblem(validateContents(null, null));
		}
	}

	/** Returns the settings shared by the pages. */
	protected Map getWizardDataMap() {
		return m_wizard == null ? null : m_wizard.getSettings();
	}

	/** Asked when the user presses Next on this page. */
	public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
		return WizardPanelNavResult.PROCEED;
	}

	/** Asked when the user presses Back on this page. */
	public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard) {
		return WizardPanelNavResult.PROCEED;
	}

	/** Asked when the user presses Finish on this page. */
	public WizardPanelNavResult allowFinish(String stepName, Map settings, Wizard wizard) {
		return WizardPanelNavResult.PROCEED;
	}

	/** Called for every change in one of the page's input components. */
	protected void userInputReceived(Component source, Object event) {
		setProblem(validateContents(source, event));
	}

	private void startListening() {
		if (m_listening)
			return;
		m_listening = true;
		listenTo(this);
	}

	private void listenTo(Container c) {
		for (Component comp : c.getComponents()) {
			attach(comp);
			if (comp instanceof Container && !(comp instanceof JComboBox) && !(comp instanceof JSpinner))
				listenTo((Container) comp);
		}
	}

	private void attach(final Component comp) {
		if (comp instanceof JTextComponent) {
			((JTextComponent) comp).getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					userInputReceived(comp, e);
				}

				public void removeUpdate(DocumentEvent e) {
					userInputReceived(comp, e);
				}

				public void changedUpdate(DocumentEvent e) {
					userInputReceived(comp, e);
				}
			});
		} else if (comp instanceof AbstractButton) {
			((AbstractButton) comp).addActionListener(e -> userInputReceived(comp, e));
		} else if (comp instanceof JComboBox) {
			ActionListener l = e -> userInputReceived(comp, e);
			((JComboBox<?>) comp).addActionListener(l);
		} else if (comp instanceof JList) {
			((JList<?>) comp).addListSelectionListener(e -> userInputReceived(comp, e));
		} else if (comp instanceof JTable) {
			((JTable) comp).getSelectionModel().addListSelectionListener(e -> userInputReceived(comp, e));
			((JTable) comp).getModel().addTableModelListener(e -> userInputReceived(comp, e));
		} else if (comp instanceof JTree) {
			((JTree) comp).addTreeSelectionListener(e -> userInputReceived(comp, e));
		} else if (comp instanceof JSpinner) {
			((JSpinner) comp).addChangeListener(e -> userInputReceived(comp, e));
		} else if (comp instanceof JSlider) {
			((JSlider) comp).addChangeListener(e -> userInputReceived(comp, e));
		}
	}
}
