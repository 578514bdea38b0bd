/*
 * Binds an EpsilonDocument to its EpsilonWindow in the MDI framework. It narrows the inherited
 * document and window getters by cast, and it forwards both repaint and update to the window.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.View;

public class EpsilonView extends View
{

	public EpsilonView(EpsilonDocument epsilonDocument)
	{
		super(epsilonDocument);
		
	}

	
	@Override
	public EpsilonDocument getDocument()
	{
		
		return (EpsilonDocument)super.getDocument();
	}
	
	
	@Override
	public EpsilonWindow getWindow()
	{
		
		return (EpsilonWindow)super.getWindow();
	}

	@Override
	public void repaint()
	{
		getWindow().repaint();
	}
	
	public void update()
	{
		getWindow().repaint();
	}
}
