package com.welvitix.workspace;

/**
 *  when a sample is generated, modified, or changes location for any reason, the GUI should be 
 *  informed of the logic it should apply when refreshing windows/viewsettings.
 *  this class does just that.
 */

public class WindowUpdateType {

	/**just redraw the window*/
	public static final WindowUpdateType REDRAW = new WindowUpdateType(0);
	/**redraw and recenter*/
	public static final WindowUpdateType CENTER = new WindowUpdateType(1);
	/**redraw centered and fit window size*/
	public static final WindowUpdateType FITTOWINODW = new WindowUpdateType(2);

	/**
	 * Only tells the constants apart. The private constructor makes these three the only
	 * instances, so compare by identity.
	 */
	private final int m_updateType;

	private WindowUpdateType(int val) {
		m_updateType = val;
	}
}
