/*
 * Base mouse handler for the 3D view that records the pointer position on left click, press,
 * release and drag, so subclasses can work out how far the pointer moved. It ignores all other
 * events and reports the default cursor for every state. The constructor captures the view, its
 * document's shared chemical sample container and the window part reference. Subclasses override
 * the handlers they need, call super to keep the stored position current, and use loadImage to get
 * cursor images from the classpath.
 */
package com.welvitix.workspace.conformation3d;

import com.commonplatform.visualization.GLDisplay;
import com.commonplatform.visualization.MouseEventHandler;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MouseMode;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.ChemicalSampleView;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.net.URL;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class  C3DMouseTool implements MouseEventHandler
  {
    private static Logger m_log = LogManager.getLogger(C3DMouseTool.class);

    /**
     * Last recorded pointer position in component pixels. Subclasses call super at the end of
     * their handlers, so during their own work these fields still hold the previous event's
     * position.
     */
    protected int m_prevMouseX;
    protected int m_prevMouseY;

    protected ChemicalSampleView m_parentView;
    private ChemSampSharedContainer m_ChemSampSharedContainer;

    protected PartRef m_windowPartRef = null;

    /**
     * Returns null when no container was captured; otherwise the sample is read through the
     * container on every call.
     */
    public ChemicalSample getChemicalSample() {
      if (m_ChemSampSharedContainer == null)
          return null;

      return m_ChemSampSharedContainer.getChemicalSample();
    }

    //====================================================================================
    // C3DMouseTool Implementation
    //====================================================================================
    public C3DMouseTool(ChemicalSampleView parent) {
      m_parentView			    = parent;
      // The parent view and its document are dereferenced here, so both must exist when the tool
      // is built.
      m_ChemSampSharedContainer     = parent.getDocument().getChemSampSharedContainer();
      m_windowPartRef               = parent.getWindowPartRef();
    }

    //====================================================================================
    // MouseEventHandler Implementation
    //====================================================================================
    public void onMouseClicked(GLDisplay parent, MouseEvent e) {
      m_prevMouseX = e.getX();
      m_prevMouseY = e.getY();
    }

    public void onMousePressed(GLDisplay parent, MouseEvent e) {
      m_prevMouseX = e.getX();
      m_prevMouseY = e.getY();
    }

    public void onMouseReleased(GLDisplay parent, MouseEvent e) {
      m_prevMouseX = e.getX();
      m_prevMouseY = e.getY();
    }

    /**
     * Right and middle buttons, enter, exit, plain moves and the wheel do nothing here; subclasses
     * override the ones they need.
     */
    public void onMouseRightClicked(GLDisplay parent, MouseEvent e) {

    }

    public void onMouseRightPressed(GLDisplay parent, MouseEvent e) {

    }

    public void onMouseRightReleased(GLDisplay parent, MouseEvent e) {

    }

    public void onMouseMiddleClicked(GLDisplay parent, MouseEvent e) {

    }

    public void onMouseMiddlePressed(GLDisplay parent, MouseEvent e) {

    }

    public void onMouseMiddleReleased(GLDisplay parent, MouseEvent e) {

    }

    public void onMouseEntered(GLDisplay parent, MouseEvent e) {

    }

    public void onMouseExited(GLDisplay parent, MouseEvent e) {

    }

    public void onMouseDragged(GLDisplay parent, MouseEvent e) {
      m_prevMouseX = e.getX();
      m_prevMouseY = e.getY();
    }

    public void onMouseMoved(GLDisplay parent, MouseEvent e) {

    }

    public void onMouseWheelMoved(GLDisplay parent, MouseWheelEvent e) {

    }

    /**
     * Every cursor getter here returns the default cursor; subclasses replace the states they care
     * about.
     */
    public Cursor getClickedCursor() {
      return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }

    public Cursor getPressedCursor() {
      return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }

    public Cursor getReleasedCursor() {
      return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }

    public Cursor getEnteredCursor() {
      return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }

    public Cursor getExitedCursor() {
      return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }

    public Cursor getDraggedCursor() {
      return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }

    public Cursor getMovedCursor() {
      return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }

    /**
     * Returns null if the name is null, if no resource exists at the path (logged as a warning) or
     * if loading throws (logged as an error).
     */
    protected ImageIcon loadImage(String imageName) {
      ImageIcon theImage = null;

      if (imageName != null) {
        // The leading slash makes Class.getResource resolve from the classpath root, not relative
        // to MouseMode's package.
        String fullPath = "/com/welvitix/chemicalsample/images/" + imageName;

        try {
          URL url = MouseMode.class.getResource(fullPath);

          if (url == null)
            m_log.warn("Could not find image: " + fullPath);
          else
            theImage = new ImageIcon(url);
        } catch (Exception e) {
          m_log.error("Caught an exception while trying to load image at " + fullPath, e);
        }
      }

      return theImage;
    }

  }
