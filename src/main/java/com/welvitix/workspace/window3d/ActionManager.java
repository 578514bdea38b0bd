/*
 * Declares three void callbacks, one of which takes a boolean flag.
 */
package com.welvitix.workspace.window3d;

public interface ActionManager {

	public void undoCancelledAction(boolean doEdits);
	
	public void addEditsAfterAction();
	
	public void finishAfterCACheProcedure();
	
}
