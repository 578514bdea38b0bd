package com.welvitix.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A modal message with a "Don't show this message again" check box. Each message has a key; once
 * the user checks the box, the key is stored as a user preference (true) and the message is no
 * longer shown (the Reset Dialogs dialog clears such keys).
 */
public class MessageDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** Width of the message text in columns. */
	private static final int COLUMNS = 50;

	/** Key under which the don't-show flag is stored, or null. */
	private final String m_dontShowKey;

	private final JCheckBox m_dontShowAgain;

	/** The JOptionPane option chosen (OK_OPTION, CANCEL_OPTION, YES_OPTION, NO_OPTION, CLOSED_OPTION). */
	private int m_choice = JOptionPane.CLOSED_OPTION;

	private boolean m_cancelled = true;

	/**
	 * @param parent the component over which the dialog is shown
	 * @param title the title
	 * @param message the message
	 * @param dontShowKey the preference key of the don't-show flag; null hides the check box
	 * @param messageType a JOptionPane message type (its icon is shown)
	 * @param optionType JOptionPane.DEFAULT_OPTION (OK), OK_CANCEL_OPTION or YES_NO_OPTION
	 */
	protected MessageDialog(Component parent, String title, String message, String dontShowKey, int messageType,
			int optionType) {
		super(parent instanceof Window ? (Window) parent : parent == null ? null : SwingUtilities.getWindowAncestor(parent),
				title, ModalityType.APPLICATION_MODAL);
		m_dontShowKey = dontShowKey;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel content = new JPanel(new BorderLayout(12, 12));
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		Icon icon = iconOf(messageType);
		if (icon != null) {
			content.add(new JLabel(icon), BorderLayout.WEST);
		}
		JTextArea text = new JTextArea(message == null ? "" : message);
		text.setEditable(false);
		text.setOpaque(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setColumns(COLUMNS);
		text.setFont(UIManager.getFont("Label.font"));
		content.add(text, BorderLayout.CENTER);

		JPanel south = new JPanel(new BorderLayout());
		m_dontShowAgain = new JCheckBox(text("DONT_SHOW_MESSAGE_AGAIN", "Don't show this message again"));
		m_dontShowAgain.setVisible(dontShowKey != null);
		south.add(m_dontShowAgain, BorderLayout.WEST);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
		if (optionType == JOptionPane.YES_NO_OPTION || optionType == JOptionPane.YES_NO_CANCEL_OPTION) {
			buttons.add(button(text("BUTTON_YES", "Yes"), JOptionPane.YES_OPTION, false));
			buttons.add(button(text("BUTTON_NO", "No"), JOptionPane.NO_OPTION, true));
		} else {
			buttons.add(button(text("BUTTON_OK", "OK"), JOptionPane.OK_OPTION, false));
			if (optionType == JOptionPane.OK_CANCEL_OPTION) {
				buttons.add(button(text("BUTTON_CANCEL", "Cancel"), JOptionPane.CANCEL_OPTION, true));
			}
		}
		south.add(buttons, BorderLayout.EAST);
		content.add(south, BorderLayout.SOUTH);
		setContentPane(content);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				m_choice = JOptionPane.CLOSED_OPTION;
				m_cancelled = true;
			}
		});
		pack();
		setResizable(false);
		setLocationRelativeTo(parent);
	}

	private JButton button(String label, final int choice, final boolean cancels) {
		JButton b = new JButton(label);
		b.addActionListener(e -> {
			m_choice = choice;
			m_cancelled = cancels;
			rememberChoice();
			dispose();
		});
		if (!cancels) {
			getRootPane().setDefaultButton(b);
		}
		return b;
	}

	/** Stores the don't-show flag when the box is checked. */
	private void rememberChoice() {
		if (m_dontShowKey != null && m_dontShowAgain.isSelected()) {
			WELVITIXPreferences.setBooleanPreference(m_dontShowKey, true, WELVITIXPreferences.USER);
		}
	}

	private static String text(String key, String fallback) {
		String value = ResourceManager.getResource(key);
		return value == null || value.equals(key) ? fallback : value;
	}

	private static Icon iconOf(int messageType) {
		switch (messageType) {
		case JOptionPane.ERROR_MESSAGE:
			return UIManager.getIcon("OptionPane.errorIcon");
		case JOptionPane.WARNING_MESSAGE:
			return UIManager.getIcon("OptionPane.warningIcon");
		case JOptionPane.QUESTION_MESSAGE:
			return UIManager.getIcon("OptionPane.questionIcon");
		case JOptionPane.INFORMATION_MESSAGE:
			return UIManager.getIcon("OptionPane.informationIcon");
		default:
			return null;
		}
	}

	/**
	 * @param dontShowKey a preference key, or null
	 * @return true when the user asked not to see the message of the key again
	 */
	public static boolean isSuppressed(String dontShowKey) {
		return dontShowKey != null && WELVITIXPreferences.getBooleanPreference(dontShowKey, WELVITIXPreferences.USER);
	}

	/**
	 * Shows an information message unless the user asked not to see it again.
	 * @param parent the component over which it is shown
	 * @param title the title
	 * @param message the message
	 * @param dontShowKey the preference key of the don't-show flag
	 * @param messageType a JOptionPane message type
	 */
	public static void showMessage(Component parent, String title, String message, String dontShowKey, int messageType) {
		if (isSuppressed(dontShowKey)) {
			return;
		}
		MessageDialog dialog = new MessageDialog(parent, title, message, dontShowKey, messageType, JOptionPane.DEFAULT_OPTION);
		dialog.setVisible(true);
	}

	/**
	 * Shows a message with OK and Cancel unless the user asked not to see it again.
	 * @param parent the component over which it is shown
	 * @param title the title
	 * @param message the message
	 * @param dontShowKey the preference key of the don't-show flag
	 * @param messageType a JOptionPane message type
	 * @return the closed dialog (see {@link #isCancelled()}), or null when the message was not shown
	 */
	public static MessageDialog showCancellableMessage(Component parent, String title, String message, String dontShowKey,
			int messageType) {
		if (isSuppressed(dontShowKey)) {
			return null;
		}
		MessageDialog dialog = new MessageDialog(parent, title, message, dontShowKey, messageType, JOptionPane.OK_CANCEL_OPTION);
		dialog.setVisible(true);
		return dialog;
	}

	/**
	 * Asks for a confirmation unless the user asked not to see the question again, in which case
	 * the question counts as accepted.
	 * @param parent the component over which it is shown
	 * @param title the title
	 * @param message the message
	 * @param optionType JOptionPane.YES_NO_OPTION (0), OK_CANCEL_OPTION (2) or DEFAULT_OPTION (-1)
	 * @param dontShowKey the preference key of the don't-show flag
	 * @param messageType a JOptionPane message type
	 * @return JOptionPane.OK_OPTION/YES_OPTION when accepted (or not shown), otherwise NO_OPTION,
	 *         CANCEL_OPTION or CLOSED_OPTION
	 */
	public static int showConfirmMessage(Component parent, String title, String message, int optionType, String dontShowKey,
			int messageType) {
		if (isSuppressed(dontShowKey)) {
			return JOptionPane.OK_OPTION;
		}
		MessageDialog dialog = new MessageDialog(parent, title, message, dontShowKey, messageType, optionType);
		dialog.setVisible(true);
		return dialog.m_choice;
	}

	/**
	 * @return true when the dialog was closed with Cancel, No or the close box
	 */
	public boolean isCancelled() {
		return m_cancelled;
	}

	/**
	 * @return true when the user checked "Don't show this message again"
	 */
	public boolean isDontShowMessageAgain() {
		return m_dontShowAgain.isSelected();
	}
}
