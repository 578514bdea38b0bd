package com.welvitix.workspace.chemicalspreadsheet.actions;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.images.IconUtil;

import java.awt.Toolkit;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Base for spreadsheet actions. It resolves label and tooltip keys through ResourceManager and
 * keeps the key, the text and the icons for menus and toolbars.
 */
public abstract class PLAction extends CACheAction{

	/**
	 * Constructor
	 * 
	 * @param labelKey
	 * @param toolTipKey 
	 */
	public PLAction(String labelKey, String toolTipKey) {
		super(ResourceManager.getResource(labelKey));
		// The key is stored alongside the resolved text so that callers can look it up again.
		m_labelKey = labelKey;
		m_label = ResourceManager.getResource(labelKey);
		m_toolTip = ResourceManager.getResource(toolTipKey);
		this.putValue(SHORT_DESCRIPTION, m_toolTip);
	}

	/**
	 * Constructor
	 * 
	 * @param name
	 * @param unSelectedIconName
	 * @param selectedIconName
	 * @param toolTip
	 */
	public PLAction(String name, String unSelectedIconName,
			String selectedIconName, String toolTip) {
		super(ResourceManager.getResource(name), IconUtil
				.loadImage(unSelectedIconName));
		m_labelKey = name;
		m_label = ResourceManager.getResource(name);
		m_iconPressed = IconUtil.loadImage(selectedIconName);
		m_icon = IconUtil.loadImage(unSelectedIconName);
		m_toolTip = ResourceManager.getResource(toolTip);
		this.putValue(SHORT_DESCRIPTION, m_toolTip);
	}
	/**
	 * Constructor
	 * 
	 * @param labelKey
	 * @param toolTipKey
	 * @param acceleratorKey
	 */
	public PLAction(String labelKey, String toolTipKey, char acceleratorKey) {
		super(ResourceManager.getResource(labelKey));
		
				
		m_labelKey = labelKey;
		m_label = ResourceManager.getResource(labelKey);
		m_toolTip = ResourceManager.getResource(toolTipKey);
		this.putValue(SHORT_DESCRIPTION, m_toolTip);
		// The char widens to an int key code. 'Z' is 90, which equals KeyEvent.VK_Z, so pass
		// upper-case letters or digits. 'z' is 122, which is VK_F11.
		putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(acceleratorKey,
				(Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())));
	}

	/**
	 * Constructor
	 * 
	 * @param labelKey
	 * @param toolTipKey
	 * @param acceleratorKey
	 */
	public PLAction(String labelKey, String toolTipKey, int acceleratorKey) {
		super(ResourceManager.getResource(labelKey));
		
				
		m_labelKey = labelKey;
		m_label = ResourceManager.getResource(labelKey);
		m_toolTip = ResourceManager.getResource(toolTipKey);
		this.putValue(SHORT_DESCRIPTION, m_toolTip);
		// acceleratorKey is a KeyEvent virtual key code, combined with the menu shortcut key.
		putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(acceleratorKey,
				(Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())));
	}

	/**
	 * Constructor
	 * 
	 * @param name
	 * @param unSelectedIconName
	 * @param selectedIconName
	 * @param toolTip
	 * @param acceleratorKey
	 */
	public PLAction(String name, String unSelectedIconName,
			String selectedIconName, String toolTip, char acceleratorKey) {
		super(ResourceManager.getResource(name), IconUtil
				.loadImage(unSelectedIconName));
		
		m_labelKey = name;
		m_label = ResourceManager.getResource(name);
		m_iconPressed = IconUtil.loadImage(selectedIconName);
		m_icon = IconUtil.loadImage(unSelectedIconName);
		m_toolTip = ResourceManager.getResource(toolTip);
		this.putValue(SHORT_DESCRIPTION, m_toolTip);
		putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(acceleratorKey,
				(Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())));
	}
	/**
	 * Label for main property key
	 */
	private String m_labelKey;

	/**
	 * Label for main property
	 */
	private String m_label;

	/**
	 * Selected (pressed) state icon
	 */
	private Icon m_iconPressed;

	/**
	 * UnSelected (unpressed) state icon
	 */
	private Icon m_icon;
	/**
	 * Tool tip for main property
	 */
	private String m_toolTip;
	/**
	 * boolean representing if this is a write operation or not
	 */
	private boolean m_isWriteOperation;

	/**
	 * Constructor
	 * 
	 * @param key
	 */
	public PLAction(String key) {
		// Only the action name is set. The label key, label, tooltip and icons stay null.
		super(ResourceManager.getResource(key));
	}

	/**
	 * @return Returns the labelKey.
	 */
	public String getLabelKey() {
		return m_labelKey;
	}

	/**
	 * @param labelKey
	 *            The labelKey to set.
	 */
	public void setLabelKey(String labelKey) {
		// Changes only the stored field, not the Action name.
		this.m_labelKey = labelKey;
	}

	
	/**
	 * @return Returns the label.
	 */
	public String getLabel() {
		return m_label;
	}


	/**
	 * @param label  The label to set.
	 */
	public void setLabel(String label) {
		// Does not update the Action NAME that buttons and menu items display.
		this.m_label = label;
	}

	
	/**
	 * @return Returns the selectedIcon.
	 */
	public Icon getSelectedIcon() {
		return m_iconPressed;
	}

	/**
	 * @param selectedIcon
	 *            The selectedIcon to set.
	 */
	public void setSelectedIcon(Icon selectedIcon) {
		// Stored only and not pushed into the Action's icon properties.
		this.m_iconPressed = selectedIcon;
	}

	/**
	 * @return Returns the unSelectedIcon.
	 */
	public Icon getUnSelectedIcon() {
		return m_icon;
	}

	/**
	 * @param unSelectedIcon
	 *            The unSelectedIcon to set.
	 */
	public void setUnSelectedIcon(Icon unSelectedIcon) {
		this.m_icon = unSelectedIcon;
	}

	
	/**
	 * @return Returns the toolTip.
	 */
	public String getToolTip() {
		return m_toolTip;
	}

	/**
	 * @param toolTip
	 *            The toolTip to set.
	 */
	public void setToolTip(String toolTip) {
		// Does not update SHORT_DESCRIPTION, so the displayed tooltip keeps its old text.
		this.m_toolTip = toolTip;
	}

	/**
	 * @return true if this action is a write operation
	 */
	public boolean isDisableWhenLocked() {
		// Defaults to false, because no constructor sets it.
		return m_isWriteOperation;
	}

	/**
	 * @param isWriteOp true if this action is a write operation
	 */
	public void setDisableWhenLocked(boolean isWriteOp) {
		m_isWriteOperation = isWriteOp;

	}
}
