/*
 * Toggles the parameter bar of a Conformation3D window. actionPerformed reads the current
 * visibility and sets the opposite, so each invocation flips it. Failures are logged and shown to
 * the user in a modal dialog instead of leaving the event handler.
 */
package com.welvitix.workspace.conformation3d.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.conformation3d.Conformation3D;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class C3DOptionsShowParameterBarAction extends UndoableCACheAction{
    private static Logger m_log= LogManager.getLogger(C3DOptionsShowParameterBarAction.class);
    /**
     * Set once by the constructor and dereferenced directly in actionPerformed, so it must be
     * non-null when the action fires.
     */
    private Conformation3D m_parentWindow;
    public C3DOptionsShowParameterBarAction(Conformation3D parentWindow,
                                            String labelKey,String tooltipKey){
        super(labelKey,tooltipKey);
        m_parentWindow=parentWindow;
    }
    public void actionPerformed(ActionEvent e) {
        m_log.trace("actionPerformed() --> Start");


        Workspace.getInstance().getUndoManager();

        try{
            try{
                // Example: if the bar is visible, isParameterBarVisible returns true and
                // setParameterBarVisible(false) is called.
                m_parentWindow.setParameterBarVisible(!m_parentWindow.isParameterBarVisible());
            }
            catch (CACheException cre){
                m_log.error("actionPerformed() --> Caught an exception: ",cre);
                cre.showErrorModal(null);
            }
            catch (Exception cee){
                m_log.error("actionPerformed() --> Caught an exception: ",cee);
                // With a null parent, Swing uses a default frame; the title text is looked up by
                // resource key.
                JOptionPane.showMessageDialog(null,cee.getMessage(),
                        ResourceManager.getResource("ERROR_TITLE_KEY"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        finally{
        }
        m_log.trace("actionPerformed() --> End");
    }
}
