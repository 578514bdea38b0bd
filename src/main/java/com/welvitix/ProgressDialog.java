package com.welvitix;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * ProgressDialog shows the progress of a worker in a window that does not
 * block the caller. The work may be split into weighted steps (a message and a
 * share of 100 each): {@link #setProgressValue(int)} sets the progress inside
 * the current step (0 to 100), {@link #nextStep()} moves to the next step. A
 * cancel shows the cancel message and is reported by {@link #isCancelled()}.
 */
public class ProgressDialog {

	private final List<String> m_stepMessages = new ArrayList<>();
	private final List<Integer> m_stepWeights = new ArrayList<>();
	private final String m_cancelMessage;
	private volatile boolean m_cancelled = false;
	private int m_step = 0;
	private JDialog m_dialog;
	private JLabel m_messageLabel;
	private JProgressBar m_bar;
	private JButton m_cancelButton;

	/**
	 * Creates a dialog with one step.
	 * 
	 * @param owner the owner window
	 * @param title the title
	 * @param message the message
	 * @param cancelMessage the message shown after a cancel
	 */
	public ProgressDialog(Window owner, String title, String message, String cancelMessage) {
		this(owner, title, cancelMessage, singleStep(message));
	}

	/**
	 * Creates a dialog with weighted steps.
	 * 
	 * @param owner the owner window
	 * @param title the title
	 * @param cancelMessage the message shown after a cancel
	 * @param steps the step messages with their shares (in order)
	 */
	public ProgressDialog(final Window owner, final String title, String cancelMessage, Map<String, Integer> steps) {
		m_cancelMessage = cancelMessage;
		for (Map.Entry<String, Integer> e : steps.entrySet()) {
			m_stepMessages.add(e.getKey());
			m_stepWeights.add(e.getValue() == null ? 0 : e.getValue());
		}
		if (m_stepMessages.isEmpty()) {
			m_stepMessages.add(" ");
			m_stepWeights.add(100);
		}
		if (!GraphicsEnvironment.isHeadless()) {
			runOnEDT(() -> build(owner, title));
		}
	}

	private static Map<String, Integer> singleStep(String message) {
		Map<String, Integer> steps = new LinkedHashMap<>();
		steps.put(message == null ? " " : message, 100);
		return steps;
	}

	private void build(Window owner, String title) {
		m_dialog = new JDialog(owner, title, Dialog.ModalityType.MODELESS);
		m_dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		m_messageLabel = new JLabel(m_stepMessages.get(0));
		m_bar = new JProgressBar(0, 100);
		m_bar.setStringPainted(true);
		m_cancelButton = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		m_cancelButton.addActionListener(e -> cancel());
		m_dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
		JPanel panel = new JPanel(new BorderLayout(8, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(m_messageLabel, BorderLayout.NORTH);
		panel.add(m_bar, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.add(m_cancelButton);
		panel.add(buttons, BorderLayout.SOUTH);
		m_dialog.setContentPane(panel);
		m_dialog.pack();
		m_dialog.setSize(Math.max(380, m_dialog.getWidth()), m_dialog.getHeight());
		m_dialog.setLocationRelativeTo(owner);
	}

	private void cancel() {
		m_cancelled = true;
		if (m_messageLabel != null && m_cancelMessage != null) {
			m_messageLabel.setText(m_cancelMessage);
		}
		if (m_cancelButton != null) {
			m_cancelButton.setEnabled(false);
		}
	}

	private static void runOnEDT(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * Shows or hides the dialog.
	 * 
	 * @param visible true to show
	 */
	public void setVisible(final boolean visible) {
		runOnEDT(() -> {
			if (m_dialog != null) {
				m_dialog.setVisible(visible);
			}
		});
	}

	/**
	 * Sets the progress within the current step.
	 * 
	 * @param value the progress of the step, 0 to 100
	 */
	public void setProgressValue(int value) {
		final int overall = overallProgress(value);
		runOnEDT(() -> {
			if (m_bar != null) {
				m_bar.setValue(overall);
			}
		});
	}

	/**
	 * Returns the overall progress (0 to 100) for a progress within the current
	 * step.
	 * 
	 * @param stepValue the progress of the step, 0 to 100
	 * @return the overall progress
	 */
	synchronized int overallProgress(int stepValue) {
		int total = 0;
		int done = 0;
		for (int i = 0; i < m_stepWeights.size(); i++) {
			total += m_stepWeights.get(i);
			if (i < m_step) {
				done += m_stepWeights.get(i);
			}
		}
		if (total <= 0) {
			return 0;
		}
		int clamped = Math.max(0, Math.min(100, stepValue));
		double value = done + m_stepWeights.get(Math.min(m_step, m_stepWeights.size() - 1)) * clamped / 100.0;
		return (int) Math.round(100.0 * value / total);
	}

	/**
	 * Moves to the next step and shows its message.
	 */
	public void nextStep() {
		final String message;
		final int overall;
		synchronized (this) {
			if (m_step < m_stepMessages.size() - 1) {
				m_step++;
			}
			message = m_stepMessages.get(m_step);
		}
		overall = overallProgress(0);
		runOnEDT(() -> {
			if (m_messageLabel != null && !m_cancelled) {
				m_messageLabel.setText(message);
			}
			if (m_bar != null) {
				m_bar.setValue(overall);
			}
		});
	}

	/**
	 * Replaces the message of the current step.
	 * 
	 * @param message the message
	 */
	public void setProgressMessage(final String message) {
		runOnEDT(() -> {
			if (m_messageLabel != null && !m_cancelled) {
				m_messageLabel.setText(message);
			}
		});
	}

	/**
	 * @return true when the user has cancelled
	 */
	public boolean isCancelled() {
		return m_cancelled;
	}

	/**
	 * Closes the dialog.
	 */
	public void close() {
		runOnEDT(() -> {
			if (m_dialog != null) {
				m_dialog.setVisible(false);
				m_dialog.dispose();
			}
		});
	}
}
