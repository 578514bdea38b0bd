/*
 * Stand-in for org.netbeans.api.wizard.WizardDisplayer of the NetBeans Wizard library (no registry
 * serves it). Part of the project's small wizard replacement: a modal dialog with the step list,
 * the current step's panel, its problem text and Back/Next/Finish/Cancel, which also runs a
 * deferred result with a progress bar.
 */
package org.netbeans.api.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.netbeans.spi.wizard.DeferredWizardResult;
import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;

/**
 * Shows a {@link Wizard} in a modal dialog and returns its result. The side bar lists the steps
 * (over the image stored under the UIManager key "wizard.sidebar.image", if any).
 */
public final class WizardDisplayer {
	private static final Logger logger = LogManager.getLogger(WizardDisplayer.class);

	/** UIManager key of the side bar image. */
	public static final String SIDEBAR_IMAGE_KEY = "wizard.sidebar.image";

	private final Wizard m_wizard;
	private final JDialog m_dialog;
	private final JPanel m_center = new JPanel(new BorderLayout());
	private final JLabel m_stepTitle = new JLabel();
	private final JLabel m_problem = new JLabel(" ");
	private final JButton m_back = new JButton("< Back");
	private final JButton m_next = new JButton("Next >");
	private final JButton m_finish = new JButton("Finish");
	private final JButton m_cancel = new JButton("Cancel");
	private final JList<String> m_stepList;
	private final JProgressBar m_progress = new JProgressBar();
	private final JLabel m_progressLabel = new JLabel(" ");
	private Object m_result = null;
	private DeferredWizardResult m_running = null;

	private WizardDisplayer(Wizard wizard, Rectangle bounds) {
		m_wizard = wizard;
		Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		m_dialog = new JDialog(owner, wizard.getTitle() != null ? wizard.getTitle() : "Wizard",
				JDialog.ModalityType.APPLICATION_MODAL);
		m_dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		m_dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				onCancel();
			}
		});

		DefaultListModel<String> steps = new DefaultListModel<String>();
		for (String s : wizard.getAllSteps())
			steps.addElement(wizard.getStepDescription(s));
		m_stepList = new JList<String>(steps);
		m_stepList.setEnabled(false);
		m_stepList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_stepList.setOpaque(false);
		m_stepList.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				JLabel l = (JLabel) super.getListCellRendererComponent(list, (index + 1) + ". " + value, index, false,
						false);
				l.setOpaque(false);
				l.setFont(l.getFont().deriveFont(index == list.getSelectedIndex() ? Font.BOLD : Font.PLAIN));
				l.setEnabled(true);
				l.setForeground(Color.BLACK);
				return l;
			}
		});
		JPanel side = new JPanel(new BorderLayout());
		side.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		JLabel stepsLabel = new JLabel("Steps");
		stepsLabel.setFont(stepsLabel.getFont().deriveFont(Font.BOLD));
		side.add(stepsLabel, BorderLayout.NORTH);
		side.add(m_stepList, BorderLayout.CENTER);
		Object img = UIManager.get(SIDEBAR_IMAGE_KEY);
		if (img instanceof Image)
			side.add(new JLabel(new ImageIcon((Image) img)), BorderLayout.SOUTH);
		side.setPreferredSize(new Dimension(Math.max(180, side.getPreferredSize().width), 10));

		m_stepTitle.setFont(m_stepTitle.getFont().deriveFont(Font.BOLD, m_stepTitle.getFont().getSize2D() + 2f));
		m_stepTitle.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		m_problem.setForeground(Color.RED.darker());
		m_problem.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
		JPanel main = new JPanel(new BorderLayout());
		main.add(m_stepTitle, BorderLayout.NORTH);
		main.add(m_center, BorderLayout.CENTER);
		JPanel south = new JPanel(new BorderLayout());
		JPanel progress = new JPanel(new BorderLayout());
		progress.add(m_progressLabel, BorderLayout.NORTH);
		progress.add(m_progress, BorderLayout.CENTER);
		progress.setVisible(false);
		south.add(m_problem, BorderLayout.NORTH);
		south.add(progress, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(m_back);
		buttons.add(m_next);
		buttons.add(m_finish);
		buttons.add(m_cancel);
		south.add(buttons, BorderLayout.SOUTH);
		main.add(south, BorderLayout.SOUTH);

		m_dialog.getContentPane().add(side, BorderLayout.WEST);
		m_dialog.getContentPane().add(main, BorderLayout.CENTER);

		m_back.addActionListener(e -> onBack());
		m_next.addActionListener(e -> onNext());
		m_finish.addActionListener(e -> onFinish(progress));
		m_cancel.addActionListener(e -> onCancel());
		wizard.addChangeListener(e -> updateButtons());

		show(wizard.getAllSteps()[0]);
		m_dialog.pack();
		if (bounds != null) {
			m_dialog.setBounds(bounds);
		} else {
			Dimension d = m_dialog.getSize();
			m_dialog.setSize(Math.max(d.width, 700), Math.max(d.height, 450));
			m_dialog.setLocationRelativeTo(owner);
		}
	}

	/**
	 * Shows the wizard in a modal dialog and returns its result: what its finish made (or what a
	 * deferred result reported as finished), or null if it was cancelled or failed.
	 */
	public static Object showWizard(Wizard wizard) {
		return showWizard(wizard, null);
	}

	/** Shows the wizard in a modal dialog with the given bounds (null: packed and centred). */
	public static Object showWizard(Wizard wizard, Rectangle bounds) {
		WizardDisplayer d = new WizardDisplayer(wizard, bounds);
		d.m_dialog.setVisible(true);
		return d.m_result;
	}

	private void show(String step) {
		JComponent panel = m_wizard.navigatingTo(step);
		m_center.removeAll();
		m_center.add(panel, BorderLayout.CENTER);
		String longDesc = m_wizard.getLongDescription(step);
		m_stepTitle.setText(longDesc != null ? longDesc : m_wizard.getStepDescription(step));
		m_stepList.setSelectedIndex(java.util.Arrays.asList(m_wizard.getAllSteps()).indexOf(step));
		m_center.revalidate();
		m_center.repaint();
		updateButtons();
	}

	private void updateButtons() {
		boolean idle = m_running == null;
		String problem = m_wizard.getProblem();
		m_problem.setText(problem == null || problem.isEmpty() ? " " : problem);
		m_back.setEnabled(idle && m_wizard.getPreviousStep() != null);
		m_next.setEnabled(idle && m_wizard.canContinue());
		m_finish.setEnabled(idle && m_wizard.canFinish());
		m_cancel.setEnabled(idle || m_running.canAbort());
		if (idle)
			m_dialog.getRootPane().setDefaultButton(m_wizard.canContinue() ? m_next : m_finish);
	}

	private void onBack() {
		String prev = m_wizard.getPreviousStep();
		if (prev != null && m_wizard.allowBack().isProceed())
			show(prev);
	}

	private void onNext() {
		String next = m_wizard.getNextStep();
		if (next != null && m_wizard.canContinue() && m_wizard.allowNext().isProceed())
			show(next);
	}

	private void onFinish(JPanel progressPanel) {
		if (!m_wizard.canFinish() || !m_wizard.allowFinish().isProceed())
			return;
		Object result;
		try {
			result = m_wizard.finish();
		} catch (WizardException ex) {
			JOptionPane.showMessageDialog(m_dialog, ex.getMessage(), m_dialog.getTitle(), JOptionPane.ERROR_MESSAGE);
			if (ex.getStepToReturnTo() != null)
				show(ex.getStepToReturnTo());
			return;
		}
		if (result instanceof DeferredWizardResult)
			runDeferred((DeferredWizardResult) result, progressPanel);
		else
			close(result);
	}

	private void onCancel() {
		if (m_running != null) {
			if (m_running.canAbort())
				m_running.abort();
			return;
		}
		if (m_wizard.cancel())
			close(null);
	}

	private void close(Object result) {
		m_result = result;
		m_dialog.setVisible(false);
		m_dialog.dispose();
	}

	private void runDeferred(final DeferredWizardResult deferred, final JPanel progressPanel) {
		m_running = deferred;
		progressPanel.setVisible(true);
		m_progress.setIndeterminate(true);
		m_center.setEnabled(false);
		updateButtons();
		final AtomicBoolean running = new AtomicBoolean(true);
		ResultProgressHandle handle = new ResultProgressHandle() {
			public void setProgress(int current, int total) {
				setProgress(null, current, total);
			}

			public void setProgress(final String description, final int current, final int total) {
				SwingUtilities.invokeLater(() -> {
					m_progress.setIndeterminate(false);
					m_progress.setMaximum(Math.max(total, 1));
					m_progress.setValue(Math.min(current, total));
					if (description != null)
						m_progressLabel.setText(description);
				});
			}

			public void setBusy(final String description) {
				SwingUtilities.invokeLater(() -> {
					m_progress.setIndeterminate(true);
					m_progressLabel.setText(description == null ? " " : description);
				});
			}

			public void finished(final Object result) {
				if (!running.getAndSet(false))
					return;
				SwingUtilities.invokeLater(() -> close(result));
			}

			public void failed(final String message, final boolean canNavigateBack) {
				if (!running.getAndSet(false))
					return;
				SwingUtilities.invokeLater(() -> {
					JOptionPane.showMessageDialog(m_dialog, message, m_dialog.getTitle(), JOptionPane.ERROR_MESSAGE);
					if (canNavigateBack) {
						m_running = null;
						progressPanel.setVisible(false);
						updateButtons();
					} else {
						close(null);
					}
				});
			}

			public boolean isRunning() {
				return running.get();
			}
		};
		Thread worker = new Thread(() -> {
			try {
				deferred.start(m_wizard.getSettings(), handle);
			} catch (RuntimeException ex) {
				logger.error("Wizard result failed", ex);
				handle.failed(ex.toString(), false);
			}
			// a result that returns without reporting counts as finished without a value
			handle.finished(null);
		}, "wizard-result");
		worker.setDaemon(true);
		worker.start();
	}
}
