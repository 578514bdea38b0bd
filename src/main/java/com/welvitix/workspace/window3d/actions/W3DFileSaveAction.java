/*
 * Saves the document in the active MDI child window, but only when it is a chemical sample
 * document or a text document. After a text document saves successfully, savedTextDocument
 * refreshes the window title and the main frame. It also copies the document's modified flag onto
 * the matching project tree item. The cast to TextWindow relies on a window holding a TextDocument
 * being a TextWindow.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.TextDocument;
import com.welvitix.workspace.TextWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

public class W3DFileSaveAction extends WorkspaceAction
{
    private static final long serialVersionUID = 1L;

    public W3DFileSaveAction( WorkspaceMainFrame parentWindow,
                              String labelKey,
                              String iconName,
                              String iconPressedName,
                              String tooltipKey,
                              char accelerator )
    {
        super( parentWindow,
               labelKey,
               iconName,
               iconPressedName,
               tooltipKey,
               accelerator );
    }

    protected void performAction( ActionEvent e ) throws Exception
    {
        boolean saved = false;
        MDIChildWindow activeWindow = m_parentWindow.getActiveChildWindow();
        // A missing active window yields a null document, so the action does nothing.
        Document document = ( activeWindow != null ) ? activeWindow.getDocument() : null;

        if ( document != null &&
             ( document instanceof ChemicalSampleDocument ||
               document instanceof TextDocument ) )
        {
            // The tree update runs only when save() returns true, so a failed or declined save
            // leaves the project item's modified flag unchanged.
            saved = document.save();

            if ( saved &&
                 document instanceof TextDocument )
            {
                // Reflect the newly saved text document in the project tree
                savedTextDocument( ( TextWindow ) activeWindow );
            }
        }
    }

    /**
     * Update the window title and the project tree item of the newly saved document
     * 
     * @param window Window of the recently saved document
     */
    private void savedTextDocument( TextWindow window )
    {
        window.updateTitle();
        m_parentWindow.updateFrame();

        TextDocument doc = window.getDocument();
        
        // The project tree node is found by the document's file path, so a file that is not in any
        // project gives null.
        DefaultProjectTreeNode node = 
        	ProjectExplorer.getInstance().getProjectPaths().getNode( doc.getFilePath() );
        
        // With no node, only the title and frame are refreshed.
        if ( node != null )
        {
           // The document's own modified flag is copied rather than forcing false, so the tree
           // matches whatever state save() left.
           node.getProjectItem().setModified( doc.isModified() );
        }
    }
}
