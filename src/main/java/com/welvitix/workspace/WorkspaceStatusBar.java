/*
 * Provides the workspace status bar, made of six locked panes keyed by the constants below:
 * measurement, tool, net charge, atom count, formula and error information. Each setter formats
 * text for one pane. clear() blanks every pane except the error pane.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.ui.JStatusBar;
import com.welvitix.ResourceManager;

import java.awt.event.MouseListener;

public class WorkspaceStatusBar extends JStatusBar
{

	
	/** Serial version id. */
	private static final long serialVersionUID = 1L;
	
	/**
	 * These keys name the panes. They are passed to the super constructor and later used with
	 * getPane and setPaneText.
	 */
	public static final String MEASUREMENT ="MEASUREMENT",
								TOOL = "TOOL",
								CHARGE = "CHARGE",
								ATOMCOUNT = "ATOMCOUNT",
								FORMULA="FORMULA",
								ERRORCOUNT = "ERRORCOUNT";
	

	public WorkspaceStatusBar()
	{
		super(new String[]{ MEASUREMENT, TOOL,CHARGE, ATOMCOUNT,FORMULA,ERRORCOUNT} ,true,true,true,"Ready");
		
		
		getPane(MEASUREMENT).setLocked(true);
		getPane(MEASUREMENT).setToolTipText("Displays calculated property of the selected atoms");
		
		
		
		getPane(TOOL).setLocked(true);
		getPane(TOOL).setToolTipText("Displays the selected tool");
		
	
		
		getPane(CHARGE).setLocked(true);
		getPane(CHARGE).setToolTipText("Displays net charge in model");
		
		getPane(ATOMCOUNT).setLocked(true);
		getPane(ATOMCOUNT).setToolTipText("Displays number of atoms in model");
		
		
		getPane(FORMULA).setLocked(true);
		getPane(FORMULA).setToolTipText("Displays the molecular formula");
		
		// The error pane gets no tooltip. Its text comes only from setExceptionsInfo.
		getPane(ERRORCOUNT).setLocked(true);

		setPaneText(MEASUREMENT, "");
		setPaneText(TOOL, "");
		setPaneText(CHARGE, "");
		setPaneText(ATOMCOUNT, "");
		setPaneText(FORMULA, "");
		setPaneText(ERRORCOUNT, "");
		
	}
	
	public void setMeasurement(String measurement)
	{
		setPaneText(MEASUREMENT, measurement);
	}
	
	public void setTool(String tool)
	{
		setPaneText(TOOL, tool);
	}
	
	public void setNetCharge(int n) 

	{
		// For example, n = -2 gives " Net Charge: -2 ".
		setPaneText(CHARGE, " Net Charge: " + Integer.toString(n) + " ");
	}
	
	public void setNumberOfAtoms(int n) 

	{
		// The word after the count comes from the "atoms" resource. With n = 12 the pane shows "
		// 12 " followed by that word and a space.
		setPaneText(ATOMCOUNT," " +  Integer.toString(n) + " " + ResourceManager.getResource("atoms") + " " );
	}
	
	/**
	 * Shows the formula, truncated to 32 characters, or clears the pane when null.
	 */
	public void setMolecularFormula(StringBuffer molFormula)

	{
		
		
	    if ( molFormula != null )
	    {
			
	      String molecularFormula = molFormula.toString();
	      
	      // A 40-character formula keeps its first 32 characters plus "...", so 35 characters are
	      // shown between the padding spaces.
	      if ( molecularFormula.length() > 32 )
			{
				molecularFormula = molecularFormula.substring(0, 32) + "...";
			}
	      
	      setPaneText(FORMULA," " +  molecularFormula + " " );
	    } 
	    else
	    {
	      setPaneText(FORMULA,"");
	    }



	}
	
	
	public void setExceptionsInfo(String paneText)
	{
		setPaneText(ERRORCOUNT, paneText);
	}
	
	/**
	 * The listener is attached to the error pane only, so clicks elsewhere on the bar do not reach
	 * it.
	 */
	public void addExceptionsMouseListener(MouseListener listener)
	{
		getPane(ERRORCOUNT).addMouseListener(listener);
	}
	
	
	
	
	/**
	 * Clears all panes except the error count.
	 */
	public void clear()
	{
		setPaneText(MEASUREMENT, "");
		setPaneText(TOOL, "");
		setPaneText(CHARGE, "");
		setPaneText(ATOMCOUNT, "");
		setPaneText(FORMULA, "");
	}

}
