/*
 * Contract for a window that can hand out its MapProcessor.
 */
package com.welvitix.workspace;

public interface MapWindow
{
	public MapProcessor getMap();
}
