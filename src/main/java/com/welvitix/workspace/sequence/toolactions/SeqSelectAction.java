/*
 * Puts the sequence view into single-selection mode when the action fires. It sets a custom select
 * cursor with its hotspot at the image's top-left corner, stores the mode in SequenceWindow's
 * static editing state, and repaints.
 */
package com.welvitix.workspace.sequence.toolactions;

import com.welvitix.actions.CACheAction;
import com.welvitix.images.IconUtil;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class SeqSelectAction extends CACheAction
{

	private SequenceWindow m_sequence;
	private Icon m_pressedIcon;

	public SeqSelectAction(SequenceWindow sequence)
	{

		super("ACTION_SELECT", "Select.png", "Select.png", "SEQ_TOOL_SELECT_TOOLTIP");
		m_sequence = sequence;
	}
	@Override
	public void destroy()
	{

		m_pressedIcon = null;
		m_sequence = null;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{

		SequenceWindow.get_seqView()
				.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(IconUtil.loadImage("selectCursor.gif").getImage(), new Point(0, 0), "Select"));
		// The mode is held statically in SequenceWindow, so it applies to the shared sequence
		// view, not to the instance kept in m_sequence.
		SequenceWindow.set_editingMode(SequenceWindow.SELECT_SINGLE_MODE);
		SequenceWindow.get_seqView().repaint();
	}
	public Icon getPressedIcon()
	{

		return m_pressedIcon;
	}
}
