package com.welvitix.workspace.chemicalspreadsheet.project.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBViewFootnoteAction;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Workbook options menu with items that only apply to workbooks.
 */
public class WBOptionsMenu extends CSSOptionsMenu
{
   /**
    * Logger for this class
    */
   static private Logger m_log = LogManager.getLogger(WBOptionsMenu.class);


   /**
    * Created only in loadChildren, and both menu listener paths dereference it. Leaving it without
    * an initializer matters if loadChildren runs from the superclass constructor, because an
    * initializer would run afterwards and reset it.
    */
   private JCheckBoxMenuItem m_viewFootnotes ;

   public WBOptionsMenu(final WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, HashMap tools)
   {
	   super( parentWindow, projectWindow, labelKey ,tools );
	   addMenuListener(new MenuListener()
	   {
		   public void menuSelected(MenuEvent e)
		   {
			   // Only a PLWorksheet tab in an active project window updates the footnote item.
			   ProjectWindow pw = Workspace.getInstance().getActiveProjectWindow();
			   Component c = (pw != null) ? pw.getActiveTab() : null;
			   if(c instanceof PLWorksheet)
			   {
				   setMenusEnabled(true);
				   PLWorksheet parent = (PLWorksheet) c ;
				   checkViewFootnotes(parent);
			   }

		   }
		   public void menuDeselected(MenuEvent e){}
		   public void menuCanceled(MenuEvent e){}
	   }
	   );
   }
   private void setMenusEnabled(boolean value)
   {
	   Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
	   // Enables the footnote item only for a worksheet tab. Otherwise its state is left
	   // unchanged.
	   if(c instanceof PLWorksheet)
	   {
		   m_viewFootnotes.setEnabled(value);
	   }
   }

   private void checkViewFootnotes(PLWorksheet parent )
   {
	   // Refreshed on every open, so the check mark follows whichever worksheet is active rather
	   // than the one last toggled.
	   m_viewFootnotes.setSelected(parent.getFootnotesVisible());
   }


   /**
    * Set the direct sub-menu children of this menu.
    */

   protected void loadChildren(HashMap tools)
   {


       CACheAction tmpAction = new WBViewFootnoteAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(), "WBVIEWFOOTNOTE", "WBVIEWFOOTNOTE_TOOLTIP");
       m_viewFootnotes = new JCheckBoxMenuItem(tmpAction);
       m_viewFootnotes.setIcon(null);
       assignMnemonic(m_viewFootnotes, "WBVIEWFOOTNOTE");
       add( m_viewFootnotes );

   }

   /**
    * Assign the mnemonic to the supplied JMenuItem. If there is no char
    * defined in the resources propertes then no mnemonic is assigned.
    *
    * @param tmpItem
    * @param labelKey
    */
   protected void assignMnemonic(JMenuItem tmpItem, String labelKey)
   {
       Character mne = ResourceManager.getMnemonicChar(labelKey);
       if(mne != null)
           tmpItem.setMnemonic(mne.charValue());
   }








}
