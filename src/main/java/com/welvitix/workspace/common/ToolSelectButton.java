/*
 * Icon-only radio button for picking a tool from a CACheAction: it shows the action's unselected
 * icon and switches to its selected icon when chosen.
 */
package com.welvitix.workspace.common;

import com.welvitix.actions.CACheAction;

import java.awt.Insets;

import javax.swing.JRadioButton;

public class ToolSelectButton extends JRadioButton{
		  public ToolSelectButton(CACheAction action) 
		  {
			    super(action.getUnSelectedIcon());			    
			    setMargin(createInsets());
			    setToolTipText(action.getToolTip());
			 
			    // Clicking the button does not move keyboard focus to it.
			    setRequestFocusEnabled(false);			    
			    setSelectedIcon(action.getSelectedIcon());
			    
			    setAction(action);
			    
			    // setAction copies the action's name into the button text, so clearing the text
			    // afterwards keeps the button icon-only.
			    setText(null);
			    
			  }
		
		  public static  Insets createInsets() 
			  {
			    Insets is = null;
			    // Mac JVMs get zero margins, and other platforms get a negative margin that pulls
			    // the border in around the icon.
			    if (System.getProperty("mrj.version") != null) { // true on Mac OS X
			      is = new Insets(0, 0, 0, 0);
			    } else {
			      is = new Insets(-2, -2, -2, -2);
			    }
			    return is;
			  }		 
		    
		  public ToolSelectButton(CACheAction action, boolean isSelected) 
		  {
		        super(action.getUnSelectedIcon(), isSelected);
		        
		        setMargin(createInsets());
		        setToolTipText(action.getToolTip());
		        setRequestFocusEnabled(false);
		        setSelectedIcon(action.getSelectedIcon());
		        		        
		        setAction(action);
		        setText(null);
		        
		      }
		  
		  /**
		   * A fixed 0.5 centres the button vertically in box layouts, whatever the look and feel
		   * reports.
		   */
		  public float getAlignmentY() {
		        return 0.5f;
		      }

}
