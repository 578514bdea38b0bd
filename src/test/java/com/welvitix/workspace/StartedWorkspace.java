package com.welvitix.workspace;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Assume;

import com.welvitix.workspace.dialog.LicenseDataDialog;
import com.welvitix.workspace.dialog.StartupDialog;

/**
 * Test support (not a test): the program started once per JVM as its users start it, with
 * {@link Workspace#main(String[])} on the install folder of the repository, the start dialogs
 * answered ("Run demo", OK on the demo-mode notice, Open on the startup project). Tests that need
 * the main frame with its menus and an open project use it; it needs a display.
 */
public final class StartedWorkspace {

	private static final long START_TIMEOUT_MS = 180000;

	private static boolean s_started;

	/** The answers given to the start dialogs, in order. */
	static final List<String> ANSWERED = new ArrayList<String>();

	private StartedWorkspace() {
	}

	/**
	 * Starts the program unless it runs already with its menus.
	 * @return the running workspace
	 */
	public static synchronized Workspace get() throws Exception {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		Workspace running = Workspace.getInstance();
		if (s_started || (running != null && running.getMainFrame() != null && running.getMainFrame().getJMenuBar() != null)) {
			return Workspace.getInstance();
		}
		if (System.getProperty("java.util.prefs.userRoot") == null) {
			System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("wsprefs").toString());
		}
		File install = new File("install").getAbsoluteFile();
		assertTrue("install folder of the repository", new File(install, "StartupProject").isDirectory());
		System.setProperty("CACHE_PATH", install.getPath());
		System.setProperty("CACHE_USER_PATH", Files.createTempDirectory("wsuser").toString());
		System.setProperty("WELVITIX_TESTING", "true");
		final Throwable[] failure = new Throwable[1];
		Thread starter = new Thread(() -> {
			try {
				Workspace.main(new String[] { "NO_SPLASH" });
			} catch (Throwable t) {
				failure[0] = t;
			}
		}, "Workspace.main");
		starter.setDaemon(true);
		starter.start();
		List<String> answered = ANSWERED;
		long deadline = System.currentTimeMillis() + START_TIMEOUT_MS;
		while (starter.isAlive() && System.currentTimeMillis() < deadline) {
			String unexpected = answerDialogs(answered);
			if (unexpected != null) {
				fail("Unexpected dialog during the start: " + unexpected);
			}
			Thread.sleep(200);
		}
		assertTrue("the start did not end; answered " + answered, !starter.isAlive());
		assertNull("Workspace.main threw " + failure[0], failure[0]);
		s_started = true;
		return Workspace.getInstance();
	}

	/**
	 * Answers the dialogs of the start the way a user does: "Run demo" in the licence dialog, OK
	 * on the demo-mode message, Open in the startup dialog.
	 *
	 * @return the text of a dialog that is none of these, or null
	 */
	public static String answerDialogs(List<String> answered) throws Exception {
		final String[] unexpected = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (!(w instanceof Dialog) || !w.isShowing()) {
					continue;
				}
				if (w instanceof LicenseDataDialog) {
					if (click(w, "Run demo")) {
						answered.add("Run demo");
					}
				} else if (w instanceof StartupDialog) {
					if (click(w, com.welvitix.ResourceManager.getResource("BUTTON_OPEN"))) {
						answered.add("Open");
					}
				} else if (text(w).contains("demo mode")) {
					if (click(w, "OK")) {
						answered.add("demo OK");
					}
				} else if (String.valueOf(((Dialog) w).getTitle()).startsWith("Copying")) {
					continue; // the progress of copying the startup project
				} else if (findOptionPane(w) != null || text(w).length() > 0) {
					unexpected[0] = ((Dialog) w).getTitle() + ": " + text(w);
				}
			}
		});
		return unexpected[0];
	}

	private static boolean click(Container c, String label) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && label.equals(((AbstractButton) child).getText())
					&& child.isShowing() && child.isEnabled()) {
				((AbstractButton) child).doClick();
				return true;
			}
			if (child instanceof Container && click((Container) child, label)) {
				return true;
			}
		}
		return false;
	}

	private static JOptionPane findOptionPane(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JOptionPane) {
				return (JOptionPane) child;
			}
			if (child instanceof Container) {
				JOptionPane p = findOptionPane((Container) child);
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	private static String text(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Component child : c.getComponents()) {
			if (child instanceof javax.swing.JLabel) {
				sb.append(((javax.swing.JLabel) child).getText()).append(' ');
			} else if (child instanceof JTextComponent) {
				sb.append(((JTextComponent) child).getText()).append(' ');
			}
			if (child instanceof Container) {
				sb.append(text((Container) child));
			}
		}
		return sb.toString().trim();
	}

}
