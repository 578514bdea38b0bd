/*
 * Registers the text document type with the MDI framework. The factory methods create an empty
 * TextDocument, a TextView over it and a TextWindow over that view. The class and name getters
 * identify this set. createView casts its argument, so it expects TextDocument instances.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.MDIDocumentTemplate;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;

public class TextWindowTemplate extends MDIDocumentTemplate {

	@Override
	public Document createDocument() {
		return new TextDocument();
	}

	@Override
	public View createView(Document document) {
		return new TextView((TextDocument) document);
	}

	@Override
	public MDIChildWindow createWindow(View view, MDIMainFrame parent) {
		return new TextWindow(view, parent);
	}

	@Override
	public Class<? extends Document> getDocumentClass() {
		return TextDocument.class;
	}

	@Override
	public String getDocumentName() {
		return "Text";
	}

	@Override
	public String getName() {
		return "TextWindow";
	}

	@Override
	public Class<? extends View> getViewClass() {
		return TextView.class;
	}
}
