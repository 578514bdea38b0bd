/*
 * A thin view over a DOSDocument that narrows the base accessors to DOS types; repaint and update
 * both just repaint the window.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.View;

public class DOSView extends View{
	
	
	
	
	 public DOSView(DOSDocument document) 
	 {
	      super(document);
	 }
	 
	 
	 
	 
	 
	 public DOSDocument getDocument() 
	 {
	      return (DOSDocument)super.getDocument();
	 }
	 
	 
	 public DOSWindow getWindow() 
	 {
	      return (DOSWindow)super.getWindow();
	 }
	 

	 
	 public void repaint() {
		 this.getWindow().repaint();
	 }
	 
	 public void update() {
		 this.getWindow().repaint();
	 }
	 

}
