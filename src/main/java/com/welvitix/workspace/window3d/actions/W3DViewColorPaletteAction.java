package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.CPApplication;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DeadViewOption;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;
import com.welvitix.workspace.dialog.ColorPalette;

import java.awt.event.ActionEvent;

/**
 * View for button to display dialog that displays color choices.
 */
@DeadViewOption(tableName = "3DDLPView", propertyName = "UserColors")
public class W3DViewColorPaletteAction extends WorkspaceAction
{
    private static final long serialVersionUID = 1L;


    /**
     * Constructor.
     * 
     * @param parentWindow
     *            parent frame object
     * @param labelKey
     *            Key for entry in resource that is used for label.
     * @param tooltipKey
     *            Key for tooltip text; if not null, removes tooltip.
     */
    public W3DViewColorPaletteAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
    {
        super(parentWindow, labelKey, tooltipKey);
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.welvitix.workspace.WorkspaceAction#destroy()
     */
    @Override
    public void destroy()
    {
        // Only the parent frame reference is dropped. performAction dereferences m_parentWindow,
        // so it must not run after destroy.
        m_parentWindow = null;
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.welvitix.workspace.WorkspaceAction#performAction(java.awt.event.ActionEvent)
     */
    @Override
    protected void performAction(ActionEvent e) throws Exception
    {
    	ColorPalette dialog = new ColorPalette(m_parentWindow);
        dialog.setLocationRelativeTo(m_parentWindow);
        dialog.setVisible(true);

        // Palette changes are pushed to views only when the dialog is confirmed. A cancel leaves
        // every document untouched.
        if (!dialog.isCancelled())
        {	
        	// color change
        	
        	ChemicalSampleView activeView = m_parentWindow.getActiveChemicalSampleView() ;
    		// With no active view, no view settings change, but all documents are still refreshed
    		// below.
    		if (activeView != null) {
    			ChemicalSample chemsamp = activeView.getChemicalSample() ;
    			ViewSettings vset = chemsamp.getViewSettings(activeView.getWindowPartRef()) ;
    			// background is color index 13
    			
                float[] currentBcgColor = DataDictionary.indexedColor(13); ;
            	// text is color index 12
                
            	float[] currentTextColor = DataDictionary.indexedColor(12); ;
            	
            	// Only the active view's settings receive the palette's background and text
            	// colors. The refresh below still covers every open document.
            	vset.setSpecialColors(currentBcgColor, currentTextColor) ;
            	
            	chemsamp.setIsModified(true);
    		}
    		
        	// refresh all chemical sample documents
        	
			for (Document doc : CPApplication.getInstance().getDocuments())
			{
				// Only chemical sample documents are refreshed. Their caches are marked stale and
				// their tables notified so the new palette shows on the next draw.
				if (doc instanceof ChemicalSampleDocument)
				{
					((ChemicalSampleDocument) doc).getChemicalSample().setNeedsNewVerticesAndVisibleCaches(true) ;
					((ChemicalSampleDocument) doc).getChemicalSample().fireAllTablesDataChanged() ;
				}
			}
        }
    }
}
