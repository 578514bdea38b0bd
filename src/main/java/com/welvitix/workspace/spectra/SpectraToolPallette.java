package com.welvitix.workspace.spectra;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.spectra.toolactions.SpectraSelectAction;
import com.welvitix.workspace.spectra.toolactions.SpectraSelectMoleculeAction;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

@SuppressWarnings("serial")
public class SpectraToolPallette extends JToolBar{
	
	private Spectra m_spectra;
	private ButtonGroup m_buttonGroup;

	public SpectraToolPallette(Spectra w3D) {
		super("Tool Palette",VERTICAL);
		// The 23 pixel maximum width keeps the vertical palette narrow, and the 2000 height lets
		// it stretch vertically.
		Dimension toolBarSize = new Dimension(23,2000);
		setMaximumSize(toolBarSize);
		m_spectra = w3D;
		
		m_buttonGroup=new ButtonGroup();
		
	
		SpectraSelectAction action=new SpectraSelectAction(m_spectra);
		
		JToggleButton jtb=addActionToToolBar(this,action);
		// The button group keeps the two tool toggles mutually exclusive.
		m_buttonGroup.add(jtb);
		
		SpectraSelectMoleculeAction action1=new SpectraSelectMoleculeAction(m_spectra);
		
		jtb=addActionToToolBar(this,action1);
		m_buttonGroup.add(jtb);
	

	}
	/**
	 * The action must be a CACheAction, or the cast that fetches the unselected icon throws.
	 */
	private JToggleButton addActionToToolBar(JToolBar tools,Action CACheAction)
	{
		JToggleButton button=new JToggleButton(CACheAction);
		
		
		/* this listener handles mouseEntered and mouseExited to make the outside border
		 * on the button visible or invisible depending on whether it's selected.
		 */
		button.addMouseListener(new MouseAdapter() {
		    public void mouseEntered(MouseEvent e) {
		           if (!button.isSelected()) {//only make the button look like its raised if it's not already selected
		              button.setBorderPainted(true);
		           }
		     }
		     public void mouseExited(MouseEvent e) {
		           if (!button.isSelected()) {//only make the button look normal if it's not already selected
		              button.setBorderPainted(false);
		           }
		     }
		  }); //end addMouseLister

		/* this listener handles the mouse press, making the clicked on button the selected button
		 * and hiding the border of all other buttons in the group.
		 */
		button.addMouseListener(new MouseAdapter() {
		    public void mousePressed(MouseEvent e) {
	          // The button group deselects the other toggles, but their borders may still be
	          // painted from hover, so the loop below hides them.
	          button.setSelected(true);//set this button as the only one
		      
		      Enumeration e1 = m_buttonGroup.getElements();
		      JToggleButton jb=null;
		      while (e1.hasMoreElements())
		      {
		    	  jb = (JToggleButton)e1.nextElement();
		    	  // Only the pressed button keeps its border.
		    	  if(!jb.equals(button))
		    		  jb.setBorderPainted(false);
		      }

		    }
		  }); //end addMouseLister
		
		button.setIcon(((CACheAction)CACheAction).getUnSelectedIcon());
		button.setBorder(null);
	    button.setBorderPainted(false);
		// Together with the null text, this makes the button show its icon alone.
		button.putClientProperty("hideActionText",Boolean.TRUE);
		button.setText(null);
		tools.add(button);
		return button;
	}

}
