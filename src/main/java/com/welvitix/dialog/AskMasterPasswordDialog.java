package com.welvitix.dialog;

import com.welvitix.ResourceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Asks the master password that unlocks the stored credentials of the remote servers. When
 * detached remote experiments are re-attached at start-up, it also asks whether their finished
 * results should be downloaded.
 */
public class AskMasterPasswordDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** Why the password is asked. */
	public enum UseCase {
		/** A remote server is used for the first time in this session. */
		DEFAULT,
		/** Detached remote experiments are re-attached at start-up. */
		INITIAL_REATTACH
	}

	private final JPasswordField m_password = new JPasswordField(20);

	private final JCheckBox m_downloadResults;

	private boolean m_cancelled = true;

	/**
	 * @param owner the owner frame
	 * @param useCase why the password is asked
	 */
	public AskMasterPasswordDialog(Frame owner, UseCase useCase) {
		super(owner, text("MASTER_PASSWORD_TITLE", "Master password"), true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel content = new JPanel(new BorderLayout(10, 10));
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		String prompt = useCase == UseCase.INITIAL_REATTACH
				? text("MASTER_PASSWORD_REATTACH", "Enter the master password to re-attach the remote experiments:")
				: text("MASTER_PASSWORD_PROMPT", "Enter the master password of the stored server credentials:");
		JPanel fields = new JPanel(new GridLayout(0, 1, 4, 4));
		fields.add(new JLabel(prompt));
		fields.add(m_password);
		m_downloadResults = new JCheckBox(text("MASTER_PASSWORD_DOWNLOAD", "Download the results of finished experiments"), true);
		if (useCase == UseCase.INITIAL_REATTACH) {
			fields.add(m_downloadResults);
		}
		content.add(fields, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(text("BUTTON_OK", "OK"));
		ok.addActionListener(e -> {
			m_cancelled = false;
			dispose();
		});
		JButton cancel = new JButton(text("BUTTON_CANCEL", "Cancel"));
		cancel.addActionListener(e -> {
			m_cancelled = true;
			dispose();
		});
		buttons.add(ok);
		buttons.add(cancel);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(owner);
	}

	private static String text(String key, String fallback) {
		String value = ResourceManager.getResource(key);
		return value == null || value.equals(key) ? fallback : value;
	}

	/**
	 * @return true when the dialog was closed without OK
	 */
	public boolean isCancelled() {
		return m_cancelled;
	}

	/**
	 * @return the password typed (a copy), or null when cancelled; the field is cleared
	 */
	public char[] getPassword() {
		if (m_cancelled) {
			return null;
		}
		char[] password = m_password.getPassword();
		m_password.setText("");
		return password;
	}

	/**
	 * @return true when the results of finished re-attached experiments should be downloaded
	 */
	public boolean isDownloadResults() {
		return !m_cancelled && m_downloadResults.isSelected();
	}
}
