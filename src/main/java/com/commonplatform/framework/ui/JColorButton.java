package com.commonplatform.framework.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * A button that shows a color. Pressing it opens a color chooser; when the user picks a color
 * the button takes it and then notifies its action listeners, which read it with
 * {@link #getColor()}. Cancelling the chooser notifies nobody.
 */
public class JColorButton extends JButton
{
  private static final long serialVersionUID = 1L;

  /** the color shown */
  private Color m_color;

  /**
   * Creates a button showing a color.
   * 
   * @param color the initial color
   */
  public JColorButton(Color color)
  {
    super(" ");
    setPreferredSize(new Dimension(40, 20));
    setFocusPainted(false);
    setContentAreaFilled(false);
    setOpaque(true);
    setBackground(color);
  }

  /**
   * @return the color shown by the button
   */
  public Color getColor()
  {
    return m_color;
  }

  /**
   * Sets the color shown by the button.
   */
  @Override
  public void setBackground(Color color)
  {
    m_color = color;
    super.setBackground(color);
  }

  /**
   * Lets the user choose a color before the listeners are told.
   */
  @Override
  protected void fireActionPerformed(ActionEvent event)
  {
    Color chosen = JColorChooser.showDialog(this, getToolTipText() != null ? getToolTipText() : "Color", m_color);
    if (chosen == null) return;
    setBackground(chosen);
    super.fireActionPerformed(event);
  }
}
