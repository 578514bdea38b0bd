/*
 * Activates the select-similar tool of the sequence view. On each action event it loads the
 * similar-selection cursor image, installs it with hotspot (0,0), sets SELECT_SIMILAR_MODE as
 * SequenceWindow's static editing mode, and repaints.
 */
package com.welvitix.workspace.sequence.toolactions;

import com.welvitix.actions.CACheAction;
import com.welvitix.images.IconUtil;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class SeqSelectSimilarAction extends CACheAction
{

	private SequenceWindow m_sequence;
	private Icon m_pressedIcon;

	public SeqSelectSimilarAction(SequenceWindow sequence)
	{

		super("ACTION_SELECT_SIMILAR", "SelectSimilar.png", "SelectSimilar.png", "SEQ_TOOL_SIMILAR_TOOLTIP");

		m_sequence = sequence;
	}
	@Override
	public void destroy()
	{

		m_sequence = null;
		m_pressedIcon = null;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{

		// A new cursor is built from the image loaded by IconUtil on every activation; nothing is
		// cached here.
		SequenceWindow.get_seqView().setCursor(Toolkit.getDefaultToolkit().createCustomCursor(
				IconUtil.loadImage("selectSimilarCursor.gif").getImage(), new Point(0, 0), "Select similar"));
		SequenceWindow.set_editingMode(SequenceWindow.SELECT_SIMILAR_MODE);
		SequenceWindow.get_seqView().repaint();
	}
	public Icon getPressedIcon()
	{

		return m_pressedIcon;
	}

}
