package com.welvitix.dialog;

import com.welvitix.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A modal dialog that shows an exception: its message, and its stack trace on demand.
 */
public class ErrorDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JLabel m_message = new JLabel();

	private final JTextArea m_details = new JTextArea(15, 60);

	private final JScrollPane m_detailsPane = new JScrollPane(m_details);

	/**
	 * Creates the dialog; call {@link #setException(Exception)} before showing it.
	 */
	public ErrorDialog() {
		setTitle(ResourceManager.getResource("ERROR_TITLE_KEY"));
		setModal(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel content = new JPanel(new BorderLayout(10, 10));
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		m_message.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
		content.add(m_message, BorderLayout.NORTH);
		m_details.setEditable(false);
		m_detailsPane.setVisible(false);
		content.add(m_detailsPane, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		final JButton details = new JButton(ResourceManager.getResource("DETAILS"));
		details.addActionListener(e -> {
			m_detailsPane.setVisible(!m_detailsPane.isVisible());
			pack();
		});
		JButton close = new JButton(ResourceManager.getResource("BUTTON_CLOSE"));
		close.addActionListener(e -> dispose());
		buttons.add(details);
		buttons.add(close);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(close);
		setMinimumSize(new Dimension(350, 120));
		pack();
	}

	/**
	 * @param exception the exception shown: its message, and its stack trace as details
	 */
	public void setException(Exception exception) {
		String message = exception.getMessage();
		m_message.setText(message == null || message.isEmpty() ? exception.getClass().getName() : message);
		StringWriter trace = new StringWriter();
		exception.printStackTrace(new PrintWriter(trace));
		m_details.setText(trace.toString());
		m_details.setCaretPosition(0);
		pack();
	}
}
