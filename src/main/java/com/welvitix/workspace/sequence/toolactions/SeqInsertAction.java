/*
 * Switches the sequence tool into residue-insert mode when the action fires. It swaps the sequence
 * view's cursor, sets the editing mode shared through static SequenceWindow accessors, and
 * repaints the view.
 */
package com.welvitix.workspace.sequence.toolactions;

import com.welvitix.actions.CACheAction;
import com.welvitix.images.IconUtil;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class SeqInsertAction extends CACheAction
{

	private SequenceWindow m_sequence;
	private Icon m_pressedIcon;

	public SeqInsertAction(SequenceWindow sequence)
	{

		super("ACTION_INSERT_RESIDUE", "InsertResidue.png", "InsertResidue.png", "SEQ_TOOL_INSERT_RESIDUE_TOOLTIP");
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

		SequenceWindow.get_seqView()
				.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(IconUtil.loadImage("selectCursor.gif").getImage(), new Point(0, 0), "Edit sequense"));
		SequenceWindow.set_editingMode(SequenceWindow.INSERT_RESIDUE_MODE);
		SequenceWindow.get_seqView().repaint();
		// Unlike the select tools, this action also moves focus to the view, so the key presses
		// that follow are delivered to it.
		SequenceWindow.get_seqView().requestFocus();
	}
	public Icon getPressedIcon()
	{

		return m_pressedIcon;
	}
}
