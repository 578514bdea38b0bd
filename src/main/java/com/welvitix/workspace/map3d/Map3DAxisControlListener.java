/*
 * Callback that Map3DAxisControl fires when the user changes an axis combo box.
 */
package com.welvitix.workspace.map3d;

public interface Map3DAxisControlListener {
	
	public void axisControlChanged();
	
}
