/*
 * Receives the typed, pressed and released key events of a GL display and ignores all three, so
 * key input on that display triggers no action here.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.visualization.GLDisplay;
import com.commonplatform.visualization.KeyEventHandler;

import java.awt.event.KeyEvent;

public class MicroscopeDisplayKeyHandler implements KeyEventHandler {
  @Override
  public void onKeyTyped(GLDisplay display, KeyEvent e) {
  }

  @Override
  public void onKeyPressed(GLDisplay display, KeyEvent e) {
  }

  @Override
  public void onKeyReleased(GLDisplay display, KeyEvent e) {
  }
}
