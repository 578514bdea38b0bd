/*
 * Subclasses the JOGL GLCanvas and overrides display so that each redraw request is passed
 * straight to the base canvas rendering.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.jogamp.opengl.awt.GLCanvas;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChemicalSampleMicroscopeGLCanvas extends GLCanvas
{
  private static Logger        m_log = LogManager
                                         .getLogger(ChemicalSampleMicroscopeGLCanvas.class);
  @Override
  public void display()
  {
    super.display();
  }
}
