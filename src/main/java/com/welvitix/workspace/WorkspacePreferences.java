/*
 * Keeps workspace settings in a java.util.prefs node under the user root, created on first use and
 * reused afterwards. Only the status bar's visibility is written, under the STATUSBAR key.
 */
package com.welvitix.workspace;

import java.util.prefs.Preferences;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WorkspacePreferences 
{
   private static Logger m_log = LogManager.getLogger(WorkspacePreferences.class);

   private static Preferences m_Preferences  = null;
   
   /**
    * The node path below the user root that holds every workspace key.
    */
   private static String   m_PackageName   = new String("Fujitsu/Welvitix/Workspace");

   private static  String STATUSBAR  = "STATUSBAR";
   
   public final static String CHILDWINDOW = "ChildWindow/State";
   
   public static Preferences getInstance()  throws RuntimeException
   {
      if(m_Preferences == null)
      {
         if(m_PackageName == null || m_PackageName.length()==0)
            throw new NullPointerException("ApplicationPreferences requires a valid root.\nCheck the constructor in your derived class");
         
         // Preferences.node creates the path if it does not exist yet.
         m_Preferences = Preferences.userRoot().node(m_PackageName);
      }

      return m_Preferences;
      
   }
   public static String getPackageName()
   {
      return m_PackageName;
   }
   
   public static void   restore()
   {

   }

   public static void   save()
   {  

  
   }
   
   public static void   restoreStatusbar()
   {
      // When nothing is stored, the value defaults to true.
      Boolean state = getInstance().getBoolean(STATUSBAR, true);
   }
   
   public static void   saveStatusbar()
   {
      // The current visibility is read from the main frame's status bar, then stored.
      Boolean state = Workspace.getInstance().getMainFrame().getStatusBar().isVisible();
      
      getInstance().putBoolean(STATUSBAR, state);
   }
   
}
