/*
 * Builds a narrow vertical toolbar for a 3D conformation window. Select, rotate, translate and
 * scale are toggle buttons in one ButtonGroup, so only one stays pressed. Three press buttons view
 * along X, Y and Z, and an auto-rotate toggle sits outside the group. Every button made by
 * addActionToToolBar shares a press handler that switches auto-rotate off, so choosing any other
 * tool or view stops the rotation.
 */
package com.welvitix.workspace.map3d;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;
import com.welvitix.workspace.window3d.W3DAutoRotateAction;
import com.welvitix.workspace.window3d.W3DViewAlongAction;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class M3DToolPalette extends JToolBar {

	private Conformation3DChildWindow m_parentWindow;
	private AbstractButton m_autoRotateButton;
	private ButtonGroup m_buttonGroup;
	
	private enum ButtonType {
		TOGGLE,
		PRESS
	}
	
	
	public M3DToolPalette(Conformation3DChildWindow parent) {
		super("Map Tool Palette",JToolBar.VERTICAL);
	
		// The width is capped at 23 pixels and the height is left effectively unbounded.
		setMaximumSize(new Dimension(23, 2000));
		m_parentWindow = parent;
		m_buttonGroup = new ButtonGroup();
		
		M3DSelectAction selectAction = new M3DSelectAction(m_parentWindow);
		AbstractButton button = addActionToToolBar(this, selectAction, ButtonType.TOGGLE);
		// The window is put on the select tool before any button is clicked.
		m_parentWindow.setSelectTool();
		m_buttonGroup.add(button);
		
		this.addSeparator();
		M3DRotateAction rotateAction = new M3DRotateAction(m_parentWindow);
		AbstractButton rbutton = addActionToToolBar(this, rotateAction, ButtonType.TOGGLE);
		m_buttonGroup.add(rbutton);
		
		M3DTranslateAction translateAction = new M3DTranslateAction(m_parentWindow);
		m_buttonGroup.add(addActionToToolBar(this, translateAction, ButtonType.TOGGLE));
		
		M3DScaleAction scaleAction = new M3DScaleAction(m_parentWindow);
		m_buttonGroup.add(addActionToToolBar(this, scaleAction, ButtonType.TOGGLE));
		
		this.addSeparator();
		// these buttons are not toggles
		addActionToToolBar(this, new W3DViewAlongAction(m_parentWindow, W3DViewAlongAction.Axis.X), ButtonType.PRESS);
		addActionToToolBar(this, new W3DViewAlongAction(m_parentWindow, W3DViewAlongAction.Axis.Y), ButtonType.PRESS);
		addActionToToolBar(this, new W3DViewAlongAction(m_parentWindow, W3DViewAlongAction.Axis.Z), ButtonType.PRESS);
		
		W3DAutoRotateAction autoRotateAction = new W3DAutoRotateAction(m_parentWindow.getView());
		m_autoRotateButton = addActionToToolBar(this, autoRotateAction, ButtonType.TOGGLE);
		m_autoRotateButton.addMouseListener(
				Workspace.getInstance().getMainFrame().getMouseOverActionHandler());
		// This marks the rotate button as pressed through the group model. It sets only the
		// selection state and does not run the rotate action.
		m_buttonGroup.setSelected(rbutton.getModel(), true);
	}

	private AbstractButton addActionToToolBar(final JToolBar tools, Action caCheAction, ButtonType buttonType ){

		// PRESS makes a plain button, and TOGGLE makes a button that keeps its pressed state.
		AbstractButton button = buttonType == ButtonType.PRESS ? new JButton(caCheAction) : new JToggleButton(caCheAction);
		
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// m_autoRotateButton is read when the button is pressed, after the constructor has
				// assigned it, so buttons created before it still see it. Calling doClick on the
				// selected toggle runs its action and clears its selection.
				if (button != m_autoRotateButton) {
					if (m_autoRotateButton.isSelected()) {
						m_autoRotateButton.doClick();
					}
				}
			}
		});
  
		// Every action passed in must be a CACheAction, or this cast throws. The action's
		// unselected icon becomes the button's icon.
		button.setIcon(((CACheAction)caCheAction).getUnSelectedIcon());
		button.setBorder(null);
		button.setBorderPainted(false);
		// The action text is suppressed and the label cleared, so the button shows only its icon.
		button.putClientProperty("hideActionText" , Boolean.TRUE);
		button.setText(null);
		tools.add(button);
		return button;
	}
	
}
