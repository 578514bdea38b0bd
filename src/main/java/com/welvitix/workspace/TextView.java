/*
 * View for a TextDocument whose repaint and update both repaint its TextWindow; the getters narrow
 * the base types by cast.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.View;

public class TextView extends View  {

	@Override
	public TextDocument getDocument() {
		return (TextDocument) super.getDocument();
	}

	@Override
	public TextWindow getWindow() {
		return (TextWindow) super.getWindow();
	}

	public TextView(TextDocument document) {
		super(document);
	}

	@Override
	public void repaint() {
		getWindow().repaint();
	}

	public void update() {
		getWindow().repaint();
	}

}
