/*
 * Toggles whether geometry locks are enabled on the workbook window's chemical sample. Each call
 * reads the current setting and writes its opposite. Unlike the other adjust actions, it takes no
 * snapshot, posts no undo edit and does not call setDisableWhenLocked, even though it extends
 * UndoableCACheAction. Failures are logged and shown to the user.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Action for the enable locks menu item; toggles the geometry locks
 */
public class WBAdjustEnableLocksAction extends UndoableCACheAction
{
    //
    // Private Members
    //
    private static Logger m_log = LogManager.getLogger(WBAdjustEnableLocksAction.class);
    /**
     * Only field; cleared by destroy, after which actionPerformed would fail on a null window.
     */
    private WorkbookWindow  m_parentWindow;

    /**
     * WBAdjustEnableLocksAction -- Constructor
     * 
     * @param parentWindow
     * @param labelKey
     * @param tooltipKey
     */
    public WBAdjustEnableLocksAction(WorkbookWindow parentWindow, String labelKey, String tooltipKey)
    {
        // setDisableWhenLocked is not called here, unlike the sibling adjust actions.
        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
    }

    /**
     * destroy
     */
    public void destroy()
    {
        m_parentWindow = null;
    }

    /**
     * actionPerformed
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        m_log.trace("actionPerformed() --> Start");

        Workspace.getInstance().getUndoManager();

        try
        {
            // The sample is fetched from the window twice, once to read the setting and once to
            // write its negation; for example, true becomes false and the next call makes it true
            // again.
            boolean enabled = m_parentWindow.getChemicalSample().geometryLocksEnabled();
            m_parentWindow.getChemicalSample().enableGeometryLocks(!enabled);
        }
        catch (CACheException cre)
        {
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            // CACheException is caught before Exception so that it uses its own modal display.
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
        }
        catch (Exception cee)
        {
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            // Other failures show only the exception message, under the localized error title.
            JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
                    ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        }

        m_log.trace("actionPerformed() --> End");
    }

}
