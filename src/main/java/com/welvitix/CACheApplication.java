package com.welvitix;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.workspace.Workspace;

/**
 * CACheApplication is the frame of a stand-alone application window (the
 * spreadsheet project leader) that keeps a list of its open windows. The last
 * one created is the application that {@link #getApplication()} returns.
 */
public abstract class CACheApplication extends JFrame {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(CACheApplication.class);

	/** Pattern of long dates and times shown to the user. */
	private static final String LONG_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static CACheApplication m_application = null;

	/** The windows this application has open. */
	protected Vector<Object> m_openWindowList = new Vector<>();

	/**
	 * Creates the frame and registers it as the application.
	 */
	protected CACheApplication() {
		super();
		synchronized (CACheApplication.class) {
			m_application = this;
		}
	}

	/**
	 * Returns the application frame; when none was created, a hidden frame
	 * stands for it, so that dialogs always have a parent.
	 * 
	 * @return the application
	 */
	public static synchronized CACheApplication getApplication() {
		if (m_application == null) {
			m_application = new CACheApplication() {
				private static final long serialVersionUID = 1L;

				@Override
				public JMenuBar getMainMenuBar() {
					return null;
				}
			};
		}
		return m_application;
	}

	/**
	 * @return the format of long dates shown to the user (a new instance, as
	 *         SimpleDateFormat is not thread-safe)
	 */
	public static SimpleDateFormat getLongSimpleDateFormat() {
		return new SimpleDateFormat(LONG_DATE_PATTERN);
	}

	/**
	 * Lets the user choose chemical samples and opens them in the workspace.
	 * 
	 * @param parent the parent of the file dialog
	 * @throws Exception when the files cannot be opened
	 */
	public static void openChemicalSample(Component parent) throws Exception {
		Workspace workspace = Workspace.getInstance();
		if (workspace == null) {
			logger.warn("No workspace to open samples in");
			return;
		}
		workspace.openChemicalSample(workspace.getMainFrame());
	}

	/**
	 * Returns the window the user works in: the focused window, else the last
	 * open window of this application, else this frame.
	 * 
	 * @return the active window
	 */
	public Window getActiveWindow() {
		Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		if (active != null) {
			return active;
		}
		for (int i = m_openWindowList.size() - 1; i >= 0; i--) {
			Object o = m_openWindowList.get(i);
			if (o instanceof Window && ((Window) o).isVisible()) {
				return (Window) o;
			}
		}
		return this;
	}

	/**
	 * @return the main menu bar of the application
	 */
	public abstract JMenuBar getMainMenuBar();
}
