package org.netbeans.spi.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.Map;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * A page wizard as the MD and library wizards build it: a page's problem blocks Next, typing
 * clears it, the settings map is shared and Finish gives the producer's result.
 */
public class WizardPageTest {

	/** A page that needs a name and stores it in the settings. */
	private static class NamePage extends WizardPage {
		private static final long serialVersionUID = 1L;
		final JTextField m_field = new JTextField();

		NamePage() {
			super("Name");
			add(m_field);
		}

		@Override
		protected String validateContents(Component component, Object event) {
			if (m_field.getText().isEmpty())
				return "Enter a name";
			putWizardData("name", m_field.getText());
			return null;
		}
	}

	/** A page that reads what the first page stored. */
	private static class ShowPage extends WizardPage {
		private static final long serialVersionUID = 1L;
		Object m_seen;

		ShowPage() {
			super("Show");
		}

		@Override
		protected void renderingPage() {
			m_seen = getWizardData("name");
		}
	}

	@Test
	public void problemBlocksNextAndFinishGivesResult() throws Exception {
		NamePage first = new NamePage();
		ShowPage second = new ShowPage();
		Wizard wizard = WizardPage.createWizard(new WizardPage[] { first, second },
				new WizardPage.WizardResultProducer() {
					public Object finish(Map wizardData) {
						return "made " + wizardData.get("name");
					}

					public boolean cancel(Map settings) {
						return true;
					}
				});
		assertSame(first, wizard.navigatingTo(wizard.getAllSteps()[0]));
		assertEquals("Enter a name", wizard.getProblem());
		assertFalse(wizard.canContinue());

		first.m_field.setText("water"); // the page hears the document change
		assertNull(wizard.getProblem());
		assertTrue(wizard.canContinue());
		assertFalse(wizard.canFinish());

		wizard.navigatingTo(wizard.getNextStep());
		assertEquals("water", second.m_seen);
		assertTrue(wizard.canFinish());
		assertEquals("made water", wizard.finish());
	}
}
