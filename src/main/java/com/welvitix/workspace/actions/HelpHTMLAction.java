/*
 * Opens the page intro.html inside a help folder beneath WELVITIXPreferences.getCAChePath() in the
 * system's default browser through java.awt.Desktop. The folder name is fixed per instance when
 * the action is built.
 */
package com.welvitix.workspace.actions;

import com.welvitix.CACheException;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HelpHTMLAction extends CACheAction {


    private static final long serialVersionUID = 1L;
    Logger m_log = LogManager.getLogger( HelpHTMLAction.class );
    private String helpFolder;

    /**
     * helpFolder is resolved against the CAChe path on each click rather than stored as a full
     * path.
     */
    public HelpHTMLAction( String name, String unSelectedIconName, String selectedIconName, String toolTip, String helpFolder ) {
        super( name, unSelectedIconName, selectedIconName, toolTip );
        this.helpFolder = helpFolder;
    }

    @Override
	public void destroy() {
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        m_log.trace( "actionPerformed() --> Start" );

        File helpPath = new File( WELVITIXPreferences.getCAChePath(), helpFolder );
        File helpFile = new File( helpPath, "intro.html" );
        
        try {
            // Where desktop integration is unsupported, getDesktop() would throw, so the action
            // quietly does nothing instead.
            if( Desktop.isDesktopSupported() ) {
                Desktop desktop = Desktop.getDesktop();
                desktop.browse( helpFile.toURI() );
            }
        } catch( CACheException exception ) {
            exception.printStackTrace();
        } catch( IOException ioe ) {
            ioe.printStackTrace();
        }

        m_log.trace( "actionPerformed() --> End" );
    }
}
