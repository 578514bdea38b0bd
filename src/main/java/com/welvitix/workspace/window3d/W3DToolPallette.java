/*
 * Builds the narrow, vertical, fixed tool palette of a 3D child window. Each button is made by
 * addActionToToolBar from a CACheAction that is bound to the parent window or its view. The
 * pencil, selection, rotate, translate and scale toggles share one ButtonGroup, so only one of
 * them stays selected. The three view-along buttons are plain press buttons. The auto-rotate
 * toggle is outside the group, so it can stay on next to any tool. Every button carries a press
 * listener that switches auto-rotation off when a different button is pressed. The set...Tool
 * methods select tools from code by clicking the button, and showLock/hideLock show a lock icon
 * and toggle the pencil button.
 */
package com.welvitix.workspace.window3d;

import com.welvitix.actions.CACheAction;
import com.welvitix.images.IconUtil;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class W3DToolPallette extends JToolBar{
	
	private Workspace3DChildWindow m_parent;
	private AbstractButton m_translateButton;
	private ButtonGroup m_buttonGroup;
	private AbstractButton m_selectButton;
	private AbstractButton m_scaleButton;
	private AbstractButton m_rotateButton;
	private AbstractButton m_autoRotateButton;
	private AbstractButton m_editButton;
	
	private AbstractButton m_selectMoleculeButton;
	private AbstractButton m_selectSimilarButton;
	private AbstractButton m_selectGroupButton;
	
	
	private enum ButtonType {
		TOGGLE,
		PRESS
	}
	
	/**
	 * Lock icon placed at the bottom of the palette; it stays hidden until showLock is called.
	 */
	private JLabel m_lock = new JLabel(IconUtil.loadImage("lock.gif"));
	
	public W3DToolPallette(Workspace3DChildWindow parent){
		super("Tool Palette", JToolBar.VERTICAL);
		
        this.setFloatable(false);
        
        // This is a global Swing setting: every JPopupMenu created afterwards is heavyweight, so
        // popups can paint over heavyweight components.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        
        
        // The width cap of 32 keeps the vertical toolbar one icon wide; 2000 leaves the height
        // unlimited in practice.
        setMaximumSize(new Dimension(32, 2000));
		m_parent = parent;
		
		m_lock.setHorizontalAlignment(SwingConstants.RIGHT);
		m_lock.setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 0));
		m_lock.setVisible(false);
		
		m_buttonGroup = new ButtonGroup();
		
		//pencil tool		
		W3DPencilAction pencilAction = new W3DPencilAction(m_parent);
		m_editButton = addActionToToolBar(this, pencilAction, ButtonType.TOGGLE);
		m_editButton.addMouseListener(Workspace.getInstance().getMainFrame().getMouseOverActionHandler());
		
		// The popup trigger is checked on both press and release because platforms differ in which
		// of the two events reports it.
		m_editButton.addMouseListener(new MouseListener(){

			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
				if(e.isPopupTrigger()){
					m_parent.popupElementChoice(m_editButton, e.getPoint());
				}				
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if(e.isPopupTrigger()){
					m_parent.popupElementChoice(m_editButton, e.getPoint());
				}					
			}
			
		});
		m_buttonGroup.add(m_editButton);

		addSeparator();
		
		//selection tool		
		W3DSelectAction selectAction = new W3DSelectAction(m_parent);
		m_selectButton = addActionToToolBar(this, selectAction, ButtonType.TOGGLE);
		m_selectButton.addMouseListener(Workspace.getInstance().getMainFrame().getMouseOverActionHandler());
		m_buttonGroup.add(m_selectButton);
		
		W3DSelectMoleculeAction selectMoleculeAction = new W3DSelectMoleculeAction(m_parent);
		m_selectMoleculeButton = addActionToToolBar(this, selectMoleculeAction, ButtonType.TOGGLE);
		m_selectMoleculeButton.addMouseListener(Workspace.getInstance().getMainFrame().getMouseOverActionHandler());
		m_buttonGroup.add(m_selectMoleculeButton);	
		
		W3DSelectGroupAction selectGroupAction = new W3DSelectGroupAction(m_parent);
		m_selectGroupButton = addActionToToolBar(this, selectGroupAction, ButtonType.TOGGLE);
		m_selectGroupButton.addMouseListener(Workspace.getInstance().getMainFrame().getMouseOverActionHandler());
		m_buttonGroup.add(m_selectGroupButton);	
		
		W3DSelectSimilarAction selectSimilarAction = new W3DSelectSimilarAction(m_parent);
		m_selectSimilarButton = addActionToToolBar(this, selectSimilarAction, ButtonType.TOGGLE);
		m_selectSimilarButton.addMouseListener(Workspace.getInstance().getMainFrame().getMouseOverActionHandler());
		m_buttonGroup.add(m_selectSimilarButton);	

		addSeparator();
				
		//rotate tool
		W3DRotateAction rotateAction = new W3DRotateAction(m_parent);
		m_rotateButton = addActionToToolBar(this, rotateAction, ButtonType.TOGGLE);
		m_rotateButton.addMouseListener(Workspace.getInstance().getMainFrame().getMouseOverActionHandler());
		m_buttonGroup.add(m_rotateButton);
		
		//translate		
		W3DTranslateAction translateAction = new W3DTranslateAction(m_parent);
		m_translateButton = addActionToToolBar(this, translateAction, ButtonType.TOGGLE);
		m_translateButton.addMouseListener(Workspace.getInstance().getMainFrame().getMouseOverActionHandler());
		m_buttonGroup.add(m_translateButton);
		
		//scale tool
		W3DScaleAction scaleAction = new W3DScaleAction(m_parent);
		m_scaleButton = addActionToToolBar(this, scaleAction, ButtonType.TOGGLE);
		m_scaleButton.addMouseListener(Workspace.getInstance().getMainFrame().getMouseOverActionHandler());
		m_buttonGroup.add(m_scaleButton);

		addSeparator();
		
		addActionToToolBar(this, new W3DViewAlongAction(m_parent, W3DViewAlongAction.Axis.X), ButtonType.PRESS);
		addActionToToolBar(this, new W3DViewAlongAction(m_parent, W3DViewAlongAction.Axis.Y), ButtonType.PRESS);
		addActionToToolBar(this, new W3DViewAlongAction(m_parent, W3DViewAlongAction.Axis.Z), ButtonType.PRESS);
		
		// Built from the parent's view rather than the window, and never added to m_buttonGroup,
		// so it toggles independently of the selected tool.
		W3DAutoRotateAction autoRotateAction = new W3DAutoRotateAction(m_parent.getView());
		m_autoRotateButton = addActionToToolBar(this, autoRotateAction, ButtonType.TOGGLE);
		m_autoRotateButton.addMouseListener(Workspace.getInstance().getMainFrame().getMouseOverActionHandler());
		
        add(Box.createVerticalStrut(15));
        add(m_lock);
	}
	
	/**
	 * Disables the pencil tool while the lock is shown; the null checks make this a no-op after
	 * destroy.
	 */
	public void showLock(){
		if(m_lock != null) m_lock.setVisible(true);
		if(m_editButton != null) m_editButton.setEnabled(false);
	}
	
	public void hideLock(){
		if(m_lock != null) m_lock.setVisible(false);
		if(m_editButton != null) m_editButton.setEnabled(true);
	}
	
	/**
	 * Wraps the action in a JButton for PRESS or a JToggleButton for TOGGLE, shows only its
	 * unselected icon, adds it to tools and returns it.
	 */
	private AbstractButton addActionToToolBar(JToolBar tools, Action caCheAction, ButtonType buttonType)
    {
		final AbstractButton button = buttonType == ButtonType.PRESS ? new JButton(caCheAction) : new JToggleButton(caCheAction);
        // pressing any other tool stops a running auto-rotation
        button.addMouseListener(new MouseAdapter() {
        	@Override
        	public void mousePressed(MouseEvent e) {
        		// Excluding the auto-rotate button stops its own press from clicking it off before
        		// the click toggles it. Only real mouse presses reach this, so doClick from
        		// setButton leaves auto-rotation running. m_autoRotateButton is null while the
        		// constructor runs, which is harmless because no press can happen then.
        		if(button != m_autoRotateButton && m_autoRotateButton.isSelected())
        			m_autoRotateButton.doClick();
        	}


        });
        // The action must be a CACheAction, or this cast throws ClassCastException.
        button.setIcon(((CACheAction)caCheAction).getUnSelectedIcon());
        button.setFocusPainted(false);
        button.setFocusable(false);
        // The hideActionText property together with a null text leaves the button showing only its
        // icon.
        button.putClientProperty("hideActionText", Boolean.TRUE);
        button.setText(null);
        tools.add(button);
        return button;
    }
	
	public void setSelectTool(){
		setButton(m_selectButton);
	}
	
	public void setSelectMoleculeTool(){
		setButton(m_selectMoleculeButton);
	}
	
	public void setSelectGroupTool(){
		setButton(m_selectGroupButton);
	}
	
	public void setSelectSimilarTool(){
		setButton(m_selectSimilarButton);
	}
	
	public void setPencilTool(){
		setButton(m_editButton);
	}
	
	public void setRotateTool(){
		setButton(m_rotateButton);
	}
	
	public void setTranslateTool(){
		setButton(m_translateButton);
	}
	
	public void setScaleTool(){
		setButton(m_scaleButton);
	}

	/**
	 * Each call flips auto-rotation, on if it was off and off if it was on.
	 */
	public void toggleAnimate() {
		m_autoRotateButton.doClick();
	}
	
	/**
	 * doClick fires the button's action and updates the group selection the same way a user click
	 * does, but without mouse events.
	 */
	private void setButton(AbstractButton button){
		button.doClick();		
	}
	
	/**
	 * Drops references for release. m_autoRotateButton is kept, and the set...Tool methods do not
	 * check for null.
	 */
	public void destroy(){
		m_buttonGroup = null;
		m_editButton = null;
		m_lock = null;
		m_rotateButton = null;
		m_scaleButton = null;
		m_selectButton = null;
		m_selectGroupButton = null;
		m_selectMoleculeButton = null;
		m_selectSimilarButton = null;
		m_translateButton = null;		
		m_parent = null;
	}

}
