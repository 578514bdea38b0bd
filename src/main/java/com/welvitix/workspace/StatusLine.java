/*
 * Builds a horizontal status toolbar with an optional draggable file label and a message on the
 * left. Glue pushes the net charge, atom count and molecular formula to the right. Each setter
 * replaces one label's text, setEmpty blanks all four text labels, and setNumberOfAtoms also
 * records whether the molecule counts as big.
 */
package com.welvitix.workspace;

import com.welvitix.ResourceManager;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JToolBar;

public class StatusLine extends JToolBar
{

	private StatusLine m_statusLine;

	private JLabel m_netCharge;

	private JLabel m_numAtoms;

	private boolean m_isBigMolecule = false;
	
	private JLabel m_molFormula;

	private JLabel m_message;
	
	/**
	 * Spaces rather than an empty string keep the message label's width when there is nothing to
	 * show.
	 */
	private static String blankMessage = "                          ";

	public StatusLine()
	{
		super("Status Line", JToolBar.HORIZONTAL);
		init(null);
	}
	
	public StatusLine(DragableCACheFileLabel fileLabel)	{
		super("Status Line", JToolBar.HORIZONTAL);
		init(fileLabel);		
	}
	
	private void init(DragableCACheFileLabel fileLabel) {
	
		Box bar = Box.createHorizontalBox();

		bar.add(Box.createHorizontalStrut(9));
		
		// Without a file label, a single-space label takes its slot.
		if (fileLabel != null) {
			
			bar.add(fileLabel);
		} else {
			bar.add(new JLabel(" "));
		}

		bar.add(new JLabel("  "));
		m_message = new JLabel(blankMessage);

		bar.add(m_message);
		bar.add(Box.createHorizontalStrut(7));
		// The glue absorbs extra width, so the charge, atom and formula labels stay at the right
		// end.
		bar.add(Box.createHorizontalGlue());
		m_netCharge = new JLabel("     ");
		bar.add(m_netCharge);
		bar.add(Box.createHorizontalStrut(7));
		m_numAtoms = new JLabel("     ");
		bar.add(m_numAtoms);
		bar.add(Box.createHorizontalStrut(7));
		m_molFormula = new JLabel("                    ");
		bar.add(m_molFormula);
		bar.add(Box.createHorizontalStrut(10));

		add(bar);
	}

	public void setMessage(String message)
	{
		m_message.setText(message);
	}

	public void blankMessage()
	{
		m_message.setText(blankMessage);
	}

	public void setNetCharge(int n)
	{
		m_netCharge
				.setText(" " + ResourceManager.getResource("Net chrg:") + " " + Integer.toString(n)	+ " ");
	}

	public void setNumberOfAtoms(int n)
	{
		// More than 5000 atoms counts as big: 5001 sets the flag and 5000 clears it. setEmpty
		// leaves the flag unchanged.
		m_isBigMolecule = n > 5000;
		m_numAtoms.setText(" " + Integer.toString(n) + " " + ResourceManager.getResource("atoms") + " ");
	}
	
	public void setMolecularFormula(StringBuffer molFormula) {
		// A null formula restores the same 20-space placeholder used at start.
		if (molFormula != null) {
			m_molFormula.setText(" " + molFormula.toString() + " ");
		} else {
			m_molFormula.setText("                    ");
		}
	}

	public StatusLine getInstance()
	{
		if (m_statusLine == null)
			m_statusLine = new StatusLine();
		return m_statusLine;
	}

	public void setEmpty()
	{
		m_message.setText(blankMessage);
		m_netCharge.setText("      ");
		m_numAtoms.setText("      ");
		m_molFormula.setText("                    ");
		
	}

	public boolean isBigMolecule()
	{
		return m_isBigMolecule;
	}

}
