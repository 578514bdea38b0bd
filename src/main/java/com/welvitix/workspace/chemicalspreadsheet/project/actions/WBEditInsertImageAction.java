/*
 * Asks for an image location and, when the active tab is a note edited as HTML, inserts that image
 * at its caret. The typed text is turned into a URL. Text starting with a slash gets a file
 * scheme, text already starting with http:, https: or file: is kept, and anything else is resolved
 * as a local file path. Other tab types and other editor kits are left untouched.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.PLNote;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEditInsertImageAction extends PLUndoableAction
{
    private static Logger m_log = LogManager.getLogger(WBEditInsertImageAction.class);

    private WorkspaceMainFrame m_parentWindow;

    public WBEditInsertImageAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow,
                                   String labelKey, String tooltipKey)
    {
        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        m_log.trace("actionPerformed() --> Start");

        Workspace.getInstance().getUndoManager();
        try
        {
            Component activeTab = Workspace.getInstance().getActiveProjectWindow()
                    .getActiveTab();

            if (activeTab instanceof PLNote)
            {
                PLNote plNote = (PLNote) activeTab;
                JEditorPane editor = plNote.getEditorComponent();
                EditorKit editorKit = editor.getEditorKit();

                if (editorKit instanceof HTMLEditorKit)
                {
                    String fileName = JOptionPane.showInputDialog(m_parentWindow,
                            "Image url:");

                    // StringUtils.isEmpty is true for null as well as for an empty string, so
                    // cancelling the dialog or confirming blank input does nothing.
                    if (!StringUtils.isEmpty(fileName))
                    {
                        if (fileName.startsWith("/"))
                            fileName = "file://" + fileName;
                        else if (!fileName.startsWith("http:") && !fileName.startsWith("https:")
                                && !fileName.startsWith("file:"))
                        {
                            // Relative names, and drive-letter paths such as C:\img\a.png, land
                            // here; getAbsoluteFile resolves a relative name against the current
                            // working directory before the file URI is built.
                            File file = new File(fileName);
                            fileName = file.getAbsoluteFile().toURI().toURL().toString();
                        }

                        // A string that is still not a valid URL raises MalformedURLException,
                        // which the general catch shows with its message.
                        URL url = new URL(fileName);

                        plNote.insertImageAtCurrentCaret(url);
                    }

                }
                else if (editorKit instanceof RTFEditorKit)
                {
                    // images are not inserted into RTF notes
                }
            }

        }
        catch (CACheException cre)
        {
            // Application exceptions show their own modal; other exceptions, including URL and
            // file errors from above, are reported by their message.
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(m_parentWindow);
        }
        catch (Exception cee)
        {
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(),
                    ResourceManager.getResource("ERROR_TITLE_KEY"),
                    JOptionPane.ERROR_MESSAGE);
        }
        m_log.trace("actionPerformed() --> End");
    }

}
