/*
 * Names the ADMET window template and, on each call, creates a new project leader document of
 * ADMET subtype.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.framework.mdi.Document;

public class ADMETTemplate extends ProjectLeaderWindowTemplate {
	
	public String getName() {
		return "ADMET Template";
	}

	public String getDocumentName() {
		return "ADMET";
	}

	public Document createDocument() {
		return new ProjectLeaderDocument(ProjectLeaderDocument.SubType.ADMET);
	}
}
