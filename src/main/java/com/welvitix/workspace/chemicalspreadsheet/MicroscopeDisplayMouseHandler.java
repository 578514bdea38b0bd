/*
 * Receives every mouse event of a GL display, covering each button, entry, exit, drag, movement
 * and the wheel, and each method body is empty, so no event changes any state. Each cursor getter
 * returns null, so the handler supplies no cursor for any mouse state.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.visualization.GLDisplay;
import com.commonplatform.visualization.MouseEventHandler;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

public class MicroscopeDisplayMouseHandler implements MouseEventHandler {
  /**
   * The left, right and middle buttons each have separate clicked, pressed and released callbacks,
   * and all of them are empty.
   */
  @Override
  public void onMouseClicked(GLDisplay parent, MouseEvent e) {
  }

  @Override
  public void onMousePressed(GLDisplay parent, MouseEvent e) {
  }

  @Override
  public void onMouseReleased(GLDisplay parent, MouseEvent e) {
  }

  @Override
  public void onMouseRightClicked(GLDisplay parent, MouseEvent e) {
  }

  @Override
  public void onMouseRightPressed(GLDisplay parent, MouseEvent e) {
  }

  @Override
  public void onMouseRightReleased(GLDisplay parent, MouseEvent e) {
  }

  @Override
  public void onMouseMiddleClicked(GLDisplay parent, MouseEvent e) {
  }

  @Override
  public void onMouseMiddlePressed(GLDisplay parent, MouseEvent e) {
  }

  @Override
  public void onMouseMiddleReleased(GLDisplay parent, MouseEvent e) {
  }

  @Override
  public void onMouseEntered(GLDisplay parent, MouseEvent e) {
  }

  @Override
  public void onMouseExited(GLDisplay parent, MouseEvent e) {
  }

  @Override
  public void onMouseDragged(GLDisplay parent, MouseEvent e) {
  }

  /* (non-Javadoc)
   * @see com.commonplatform.visualization.MouseEventHandler
   * #onMouseMoved(com.commonplatform.visualization.GLDisplay, java.awt.event.MouseEvent)
   */
  public void onMouseMoved(GLDisplay parent, MouseEvent mouseEvent) {
  }

  /* (non-Javadoc)
   * @see com.commonplatform.visualization.MouseEventHandler
   * #onMouseWheelMoved(com.commonplatform.visualization.GLDisplay, java.awt.event.MouseWheelEvent)
   */
  public void onMouseWheelMoved(GLDisplay parent, MouseWheelEvent mouseEvent) {
  }

  /**
   * Like the other cursor getters below it, this one returns null for its state.
   */
  @Override
  public Cursor getClickedCursor() {
    return null;
  }

  @Override
  public Cursor getPressedCursor() {
    return null;
  }

  @Override
  public Cursor getReleasedCursor() {
    return null;
  }

  @Override
  public Cursor getEnteredCursor() {
    return null;
  }

  @Override
  public Cursor getExitedCursor() {
    return null;
  }

  @Override
  public Cursor getDraggedCursor() {
    return null;
  }

  /* (non-Javadoc)
   * @see com.commonplatform.visualization.MouseEventHandler#getMovedCursor()
   */
  @Override
  public Cursor getMovedCursor() {
    return null;
  }

}
