/*
 * A thin view over a GNUDocument that casts the framework's document and window to the GNU types;
 * repaint and update both just repaint the window.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.View;

public class GNUView extends View {

	public GNUView(GNUDocument document) {
		super(document);
	}
	
	public GNUDocument getDocument() {
		return (GNUDocument)super.getDocument();
	}
	
	public GNUWindow getWindow()  {
		return (GNUWindow)super.getWindow();
	}
	
	public void repaint() {
		getWindow().repaint();
	}

	public void update() {
		getWindow().repaint();
	}

}
