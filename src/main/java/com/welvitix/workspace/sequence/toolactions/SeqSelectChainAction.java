/*
 * Switches the sequence view into chain-selection mode. actionPerformed installs the
 * molecule-selection cursor, sets SequenceWindow's static editing mode to SELECT_CHAIN_MODE, and
 * repaints so the view shows the new tool.
 */
package com.welvitix.workspace.sequence.toolactions;

import com.welvitix.actions.CACheAction;
import com.welvitix.images.IconUtil;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class SeqSelectChainAction extends CACheAction
{

	private SequenceWindow m_sequence;
	private Icon m_pressedIcon;

	public SeqSelectChainAction(SequenceWindow sequence)
	{

		super("ACTION_SELECT_MOLECULE", "SelectMolecule.png", "SelectMolecule.png", "ACTION_SELECT_MOLECULE_TOOLTIP");

		m_sequence = sequence;
	}
	@Override
	public void destroy()
	{

		// destroy only clears the two references; the editing mode and cursor set by
		// actionPerformed are left unchanged.
		m_sequence = null;
		m_pressedIcon = null;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{

		SequenceWindow.get_seqView()
				.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(
						IconUtil.loadImage("selectMoleculeCursor.gif").getImage(), new Point(0, 0), "Select molecule"));
		SequenceWindow.set_editingMode(SequenceWindow.SELECT_CHAIN_MODE);
		SequenceWindow.get_seqView().repaint();
	}
	public Icon getPressedIcon()
	{

		return m_pressedIcon;
	}

}
