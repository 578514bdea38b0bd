/*
 * Names the QSAR document template and builds a new QSAR project document whenever the framework
 * asks this template for one.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.framework.mdi.Document;

/** 
 * A template for creating a new QSAR document
 */
public class QSARTemplate extends ProjectLeaderWindowTemplate {
	
	@Override
	public String getName() {
		return "QSAR Template" ;
	}
	
	@Override
	public String getDocumentName() {
		return "QSAR" ;
	}
	
	@Override
	public Document createDocument() {
		return new ProjectLeaderDocument( ProjectLeaderDocument.SubType.QSAR) ;
	}
	
}
