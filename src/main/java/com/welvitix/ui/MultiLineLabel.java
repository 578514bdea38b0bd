package com.welvitix.ui;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A read-only label whose text wraps at word boundaries over several lines.
 */
public class MultiLineLabel extends JTextArea {

	private static final long serialVersionUID = 1L;

	/**
	 * @param text the text
	 * @param bordered true to draw an etched border around the text (a description area)
	 */
	public MultiLineLabel(String text, boolean bordered) {
		super(text);
		setEditable(false);
		setFocusable(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(false);
		setFont(UIManager.getFont("Label.font"));
		setForeground(UIManager.getColor("Label.foreground"));
		setBorder(bordered ? BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(3, 3, 3, 3)) : BorderFactory.createEmptyBorder());
	}
}
