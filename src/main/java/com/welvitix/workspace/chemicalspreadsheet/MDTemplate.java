/*
 * Gives the template for the MD spreadsheet: its display name, its document name and a new project
 * document of the MD_SPREADSHEET subtype.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.framework.mdi.Document;

public class MDTemplate extends ProjectLeaderWindowTemplate {
  @Override
  public String getName() {
    return "MD Spreadsheet Template";
    }

  @Override
  public String getDocumentName() {
    return "MD Spreadsheet";
  }


  @Override
  public Document createDocument() {
    return new ProjectLeaderDocument(ProjectLeaderDocument.SubType.MD_SPREADSHEET);
  }

}
