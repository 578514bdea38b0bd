package com.welvitix.actions;

import com.welvitix.ResourceManager;
import com.welvitix.images.IconUtil;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.InputEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the menu and toolbar actions of the workspace. Labels and tool tips are given as
 * ResourceManager keys (or plain text, which the ResourceManager returns unchanged), icons as
 * image names loaded through {@link IconUtil}, accelerators as characters combined with the
 * platform's menu shortcut key. Mnemonics are given by the menus that show the actions.
 * <p>
 * Actions that change a sample are marked with {@link #setDisableWhenLocked(boolean)}; the menus
 * disable them while the sample is locked.
 */
public abstract class CACheAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(CACheAction.class);

	/** The key (or plain text) the label was given as. */
	private String m_labelKey;

	/** The displayed label. */
	private String m_label;

	/** The displayed tool tip. */
	private String m_toolTip;

	/** Icon of the normal state. */
	private Icon m_unSelectedIcon;

	/** Icon of the selected (pressed) state. */
	private Icon m_selectedIcon;

	/** Icon of the disabled state, made from the normal icon on first use. */
	private Icon m_disabledIcon;

	/** True for the actions that write to the sample and so are disabled while it is locked. */
	private boolean m_disableWhenLocked = false;

	/**
	 * @param labelKey key (or text) of the label
	 */
	public CACheAction(String labelKey) {
		super(ResourceManager.getResource(labelKey));
		m_labelKey = labelKey;
		m_label = ResourceManager.getResource(labelKey);
	}

	/**
	 * @param label the label, already translated
	 * @param unSelectedIcon the icon of the normal state
	 */
	public CACheAction(String label, Icon unSelectedIcon) {
		super(label, unSelectedIcon);
		m_labelKey = label;
		m_label = label;
		m_unSelectedIcon = unSelectedIcon;
		m_selectedIcon = unSelectedIcon;
	}

	/**
	 * @param labelKey key (or text) of the label
	 * @param toolTipKey key (or text) of the tool tip
	 */
	public CACheAction(String labelKey, String toolTipKey) {
		this(labelKey);
		setToolTip(ResourceManager.getResource(toolTipKey));
	}

	/**
	 * @param labelKey key (or text) of the label
	 * @param toolTipKey key (or text) of the tool tip
	 * @param accelerator accelerator character (upper-case letter or digit), 0 for none
	 */
	public CACheAction(String labelKey, String toolTipKey, char accelerator) {
		this(labelKey, toolTipKey);
		setAccelerator(accelerator);
	}

	/**
	 * @param labelKey key (or text) of the label
	 * @param unSelectedIconName image name of the normal state, null or empty for none
	 * @param selectedIconName image name of the pressed state, null or empty for the normal one
	 * @param toolTipKey key (or text) of the tool tip
	 */
	public CACheAction(String labelKey, String unSelectedIconName, String selectedIconName, String toolTipKey) {
		this(labelKey, toolTipKey);
		m_unSelectedIcon = loadIcon(unSelectedIconName);
		m_selectedIcon = loadIcon(selectedIconName);
		if (m_selectedIcon == null) {
			m_selectedIcon = m_unSelectedIcon;
		}
		if (m_unSelectedIcon != null) {
			putValue(Action.SMALL_ICON, m_unSelectedIcon);
		}
	}

	/**
	 * @param labelKey key (or text) of the label
	 * @param unSelectedIconName image name of the normal state, null or empty for none
	 * @param selectedIconName image name of the pressed state, null or empty for the normal one
	 * @param toolTipKey key (or text) of the tool tip
	 * @param accelerator accelerator character (upper-case letter or digit), 0 for none
	 */
	public CACheAction(String labelKey, String unSelectedIconName, String selectedIconName, String toolTipKey,
			char accelerator) {
		this(labelKey, unSelectedIconName, selectedIconName, toolTipKey);
		setAccelerator(accelerator);
	}

	private static Icon loadIcon(String name) {
		if (name == null || name.trim().isEmpty()) {
			return null;
		}
		ImageIcon icon = IconUtil.loadImage(name);
		if (icon == null) {
			logger.warn("loadIcon() --> no image " + name);
		}
		return icon;
	}

	private void setAccelerator(char accelerator) {
		if (accelerator == 0) {
			return;
		}
		int mask;
		try {
			mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		} catch (HeadlessException e) {
			mask = InputEvent.CTRL_DOWN_MASK;
		}
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(Character.toUpperCase(accelerator), mask));
	}

	/**
	 * @return the displayed label
	 */
	public String getLabel() {
		return m_label;
	}

	/**
	 * @return the key (or text) the label was given as
	 */
	public String getLabelKey() {
		return m_labelKey;
	}

	/**
	 * Changes the displayed label, also on the menu items and buttons that show this action.
	 * @param label the new label, already translated
	 */
	public void setLabel(String label) {
		m_label = label;
		putValue(Action.NAME, label);
	}

	/**
	 * @return the displayed tool tip, or null
	 */
	public String getToolTip() {
		return m_toolTip;
	}

	/**
	 * Changes the displayed tool tip.
	 * @param toolTip the new tool tip, already translated
	 */
	public void setToolTip(String toolTip) {
		m_toolTip = toolTip;
		putValue(Action.SHORT_DESCRIPTION, toolTip);
	}

	/**
	 * @return the icon of the normal state, or null
	 */
	public Icon getUnSelectedIcon() {
		return m_unSelectedIcon;
	}

	/**
	 * @return the icon of the pressed state, or null
	 */
	public Icon getSelectedIcon() {
		return m_selectedIcon;
	}

	/**
	 * Tool actions override this to give the icon of their pressed button.
	 * @return the pressed icon; here the selected icon
	 */
	public Icon getPressedIcon() {
		return m_selectedIcon;
	}

	/**
	 * @return a grayed copy of the normal icon, or null when there is no icon
	 */
	public Icon getDisabledIcon() {
		if (m_disabledIcon == null && m_unSelectedIcon instanceof ImageIcon) {
			m_disabledIcon = new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon) m_unSelectedIcon).getImage()));
		}
		return m_disabledIcon;
	}

	/**
	 * @return true when the menus disable this action while the sample is locked
	 */
	public boolean isDisableWhenLocked() {
		return m_disableWhenLocked;
	}

	/**
	 * @param disableWhenLocked true for an action that writes to the sample
	 */
	public void setDisableWhenLocked(boolean disableWhenLocked) {
		m_disableWhenLocked = disableWhenLocked;
	}

	/**
	 * Releases what this action holds when its window closes. Subclasses that hold references
	 * override it and call {@link #destroyCACheAction()}.
	 */
	public void destroy() {
		destroyCACheAction();
	}

	/**
	 * Releases the icons and the property-change listeners of this action.
	 */
	public void destroyCACheAction() {
		for (java.beans.PropertyChangeListener l : getPropertyChangeListeners()) {
			removePropertyChangeListener(l);
		}
		m_unSelectedIcon = null;
		m_selectedIcon = null;
		m_disabledIcon = null;
	}
}
