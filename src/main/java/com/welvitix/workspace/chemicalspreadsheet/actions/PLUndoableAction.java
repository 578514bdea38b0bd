package com.welvitix.workspace.chemicalspreadsheet.actions;

/**
 * Base for actions whose effect can be undone. It adds the m_alive flag to PLAction.
 */
public abstract class PLUndoableAction extends PLAction {

	protected boolean m_alive;

	/**
	 * Constructor
	 */
	public PLUndoableAction(String name, String unSelectedIconName,
			String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
		// Only this constructor sets m_alive to true. The other constructors leave it false.
		m_alive = true;
	}
	/**
	 * Constructor
	 * 
	 * @param labelKey
	 * @param toolTipKey
	 */
	public PLUndoableAction(String labelKey, String toolTipKey) {
		// m_alive is left false here.
		super(labelKey, toolTipKey);
	
	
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
	public PLUndoableAction(String name, String unSelectedIconName,
			String selectedIconName, String toolTip, char acceleratorKey) {
		// The char accelerator is mapped as in PLAction, so pass an upper-case letter.
		super(name, unSelectedIconName, selectedIconName, toolTip,acceleratorKey);
	}

	/**
	 * Constructor
	 * 
	 * @param labelKey
	 * @param toolTipKey
	 * @param acceleratorKey
	 */
	public PLUndoableAction(String labelKey, String toolTipKey, char acceleratorKey) {
		super(labelKey, toolTipKey, acceleratorKey);
	}
	/**
	 * Constructor
	 * 
	 * @param labelKey
	 * @param toolTipKey
	 * @param acceleratorKey
	 */
	public PLUndoableAction(String labelKey, String toolTipKey, int acceleratorKey) {
		super(labelKey, toolTipKey, acceleratorKey);
	}
}
