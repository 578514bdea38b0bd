/*
 * Contract for the tabs of a project window. A tab serializes itself to a dom4j element, creates a
 * fresh tab of its own kind, answers and handles drag-and-drop, exports HTML, supplies its menu
 * bar and updates the main frame, and runs find/replace.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.project.menus.PLWorkbookMenuBar;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;

import org.dom4j.Element;

public interface PLTab {

	public abstract Element toElement();

	public abstract PLTab createNewTab();

	public abstract boolean canAcceptDrop(DropTargetDragEvent dropTargetDropEvent);

	public abstract boolean handleDrop(DropTargetDropEvent dropTargetDropEvent);

	public abstract void exportHTML(File exportDirectory);

	public abstract PLWorkbookMenuBar getMenuBar();

	public abstract ProjectWindow getProjectWindow();

	public abstract String getName();

	public abstract void updateMainFrame(MDIMainFrame parentFrame, boolean enabled);

	public abstract void onActivated(MDIMainFrame parentFrame, boolean activated);

	/**
	 * startOfToBeSearched and the returned int carry search state from one call to the next; each
	 * implementation defines their values, as PLNote does for notes.
	 */
	public abstract int findNext(String findString, String replaceString, int startOfToBeSearched, boolean searchUp,
			boolean caseInsensitive);

}
