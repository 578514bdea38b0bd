/*
 * Opens the potential library manager for the MD/ME compute engine. actionPerformed looks up the
 * engine through the plugin manager and throws a CACheException if it is not present. Otherwise it
 * opens PotentialManagerDialog on the PotLib folder inside the engine's plugin directory, parented
 * to the workspace main frame.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.AbstractEngine;
import com.commonplatform.plugin.PluginManager;
import com.welvitix.CACheException;
import com.welvitix.actions.CACheAction;
import com.welvitix.install.KnownEngines;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.md.potential.editor.PotentialManagerDialog;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFrame;

public class W3DEditPotentialEditorAction extends CACheAction
{
    private static final long serialVersionUID = 1L;

    public W3DEditPotentialEditorAction(String labelKey, String tooltipKey)
    {
        super(labelKey, tooltipKey);  // No accelerator
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        final JFrame frame = Workspace.getInstance().getMainFrame();
        
        // Retrieve MD/ME engine
        final IComputeEngine mdmeEngine = PluginManager.getInstance().getEngine(KnownEngines.MD_ME);
        if (mdmeEngine == null)
        {
            // The exception is thrown straight out of actionPerformed, and no dialog is shown.
            throw new CACheException("Missing " + KnownEngines.MD_ME.getName() + " engine");
        }
        
        // Retrieve PotLib directory
        final File pluginDirectory = ((AbstractEngine) mdmeEngine).getPluginDirectory();
        final File potlibDirectory = new File(pluginDirectory, "PotLib");
        
        // Launch dialog
        final PotentialManagerDialog manager = new PotentialManagerDialog(frame, potlibDirectory);
        manager.setVisible(true);
    }
}
