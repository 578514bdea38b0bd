package com.welvitix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * ModalProgressMonitor shows the progress of a long task in a modal dialog
 * with a cancel button. Like javax.swing.ProgressMonitor it may be fed from any
 * thread, pops up only when the task lasts, and reports a cancel through
 * {@link #isCanceled()}; unlike it, it keeps the user from working in the
 * parent window meanwhile.
 */
public class ModalProgressMonitor {

	private static final int DEFAULT_MILLIS_TO_POPUP = 500;

	private final int m_min;
	private final int m_max;
	private volatile boolean m_canceled = false;
	private volatile boolean m_closed = false;
	private JDialog m_dialog;
	private JProgressBar m_bar;
	private JLabel m_noteLabel;
	private Timer m_timer;

	/**
	 * Creates the monitor; the dialog shows up after half a second.
	 * 
	 * @param parent the parent component
	 * @param title the title (also shown in the dialog)
	 * @param note the first note (may be null)
	 * @param min the smallest progress value
	 * @param max the largest progress value
	 * @param indeterminate true for a progress bar without values
	 */
	public ModalProgressMonitor(Component parent, String title, String note, int min, int max, boolean indeterminate) {
		this(parent, title, note, min, max, DEFAULT_MILLIS_TO_POPUP, DEFAULT_MILLIS_TO_POPUP, indeterminate);
	}

	/**
	 * Creates the monitor.
	 * 
	 * @param parent the parent component
	 * @param title the title
	 * @param note the first note (may be null)
	 * @param min the smallest progress value
	 * @param max the largest progress value
	 * @param millisToDecideToPopup kept for the ProgressMonitor convention; the
	 *            dialog shows up after the longer of the two delays
	 * @param millisToPopup the delay before the dialog shows up
	 */
	public ModalProgressMonitor(Component parent, String title, String note, int min, int max, int millisToDecideToPopup,
			int millisToPopup) {
		this(parent, title, note, min, max, millisToDecideToPopup, millisToPopup, false);
	}

	private ModalProgressMonitor(final Component parent, final String title, final String note, int min, int max,
			final int millisToDecideToPopup, final int millisToPopup, final boolean indeterminate) {
		m_min = min;
		m_max = max;
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		runOnEDT(new Runnable() {
			public void run() {
				build(parent, title, note, indeterminate);
				m_timer = new Timer(Math.max(millisToDecideToPopup, millisToPopup), e -> {
					if (!m_closed) {
						m_dialog.setVisible(true);
					}
				});
				m_timer.setRepeats(false);
				m_timer.start();
			}
		});
	}

	private void build(Component parent, String title, String note, boolean indeterminate) {
		Window owner = (parent == null) ? null : (parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent));
		m_dialog = new JDialog(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
		m_dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		m_bar = new JProgressBar(m_min, m_max);
		m_bar.setIndeterminate(indeterminate);
		m_bar.setStringPainted(!indeterminate);
		m_noteLabel = new JLabel(note == null ? " " : note);
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(e -> m_canceled = true);
		m_dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				m_canceled = true;
			}
		});
		JPanel panel = new JPanel(new BorderLayout(8, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel(title), BorderLayout.NORTH);
		JPanel center = new JPanel(new BorderLayout(4, 4));
		center.add(m_noteLabel, BorderLayout.NORTH);
		center.add(m_bar, BorderLayout.CENTER);
		panel.add(center, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.add(cancel);
		panel.add(buttons, BorderLayout.SOUTH);
		m_dialog.setContentPane(panel);
		m_dialog.pack();
		m_dialog.setSize(Math.max(360, m_dialog.getWidth()), m_dialog.getHeight());
		m_dialog.setLocationRelativeTo(parent);
	}

	private static void runOnEDT(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * Sets the progress; the maximum closes the monitor.
	 * 
	 * @param value the progress between min and max
	 */
	public void setProgress(final int value) {
		if (m_closed) {
			return;
		}
		if (value >= m_max) {
			close();
			return;
		}
		runOnEDT(() -> {
			if (m_bar != null) {
				m_bar.setValue(value);
			}
		});
	}

	/**
	 * Sets the note shown above the bar.
	 * 
	 * @param note the note
	 */
	public void setNote(final String note) {
		runOnEDT(() -> {
			if (m_noteLabel != null) {
				m_noteLabel.setText(note == null ? " " : note);
			}
		});
	}

	/**
	 * Switches the bar between indeterminate and valued.
	 * 
	 * @param indeterminate true for a bar without values
	 */
	public void setIndeterminate(final boolean indeterminate) {
		runOnEDT(() -> {
			if (m_bar != null) {
				m_bar.setIndeterminate(indeterminate);
				m_bar.setStringPainted(!indeterminate);
			}
		});
	}

	/**
	 * @return true when the user has cancelled
	 */
	public boolean isCanceled() {
		return m_canceled;
	}

	/**
	 * Closes the monitor.
	 */
	public void close() {
		m_closed = true;
		runOnEDT(() -> {
			if (m_timer != null) {
				m_timer.stop();
			}
			if (m_dialog != null) {
				m_dialog.setVisible(false);
				m_dialog.dispose();
			}
		});
	}
}
