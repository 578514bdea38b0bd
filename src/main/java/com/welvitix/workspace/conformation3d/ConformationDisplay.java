package com.welvitix.workspace.conformation3d;

import com.commonplatform.visualization.MouseEventHandler;
import com.welvitix.workspace.window3d.ChemicalSampleDisplay;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * @file ConformationDisplay.java
 * @brief A class that contains an OpenGL display used for generating 3D output.
 */
@SuppressWarnings("serial")
public class ConformationDisplay extends ChemicalSampleDisplay {
    /**
     * Back-reference used to hand mouse presses to the owning view.
     */
    Conformation3DView m_Parent;

    /**
     * Constructor for ConformationDisplay.
     *
     * @param parent            The parent Component.
     * @param parentView        The parent View. For now is a Conformation3DView.
     * @param mouseCommMed      A mouse communications mediator.
     * @param rotateTool        A mouse event handler for rotation events.
     * @param scaleTool         A mouse event handler for scaling events.
     * @param translateTool     A mouse event handler for translate events.
     */
    public ConformationDisplay(Component parent, Conformation3DView parentView,
                       MouseEventHandler mouseCommMed,
                       MouseEventHandler rotateTool,
                       MouseEventHandler scaleTool,
                       MouseEventHandler translateTool) {
    	
        // The view must already have its document and window part, because the shared container
        // and part reference are read from them here.
        super(parent, parentView.getDocument().getChemSampSharedContainer(), parentView.getWindowPartRef(),
                mouseCommMed, rotateTool, scaleTool, translateTool);

        m_Parent = parentView;
    }

    /**
     * Pass control back to parent.
     *
     * @param event The MouseEvent.
     */
    @Override
    public void mousePressed(MouseEvent event) {
        // The view is activated first, and the base class then handles the press.
        m_Parent.mousePressed(event);
        super.mousePressed(event);
    }

    /**
     * Update the control responsible for handling mouse events.
     *
     * @param tool The MouseEventHandler that will handle the mouse events.
     */
    public void setMouseTool(MouseEventHandler tool) {
        // Swaps the inherited handler directly; the new tool applies from the next mouse event on.
        m_MouseEventHandler = tool;
    }
}
