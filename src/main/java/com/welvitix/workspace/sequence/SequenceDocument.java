package com.welvitix.workspace.sequence;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.View;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleChangeEvent;
import com.welvitix.chemicalsample.ChemicalSampleChangeListener;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.ChemicalSampleDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The commonplatform Document interface can accommodate multiple
 * views of document content.  Here, we use only one view which contains
 * all sequences. 
 */
public class SequenceDocument extends Document implements ChemicalSampleChangeListener{

	private static Logger m_log = LogManager.getLogger(SequenceDocument.class);
	
	/**
	 * Construct a SharedContainer for a ChemicalSample.
	 * @return the new container
	 */
	private ChemSampSharedContainer createSharedContainer(
			ChemicalSample chemicalSample){
		return new ChemSampSharedContainer(chemicalSample);
	}
	
	/**
	 * Get the view if exists
	 * @return The view
	 */
	private SequenceView getView(){
		// Always view 0. The cast requires that view to be a SequenceView.
		return (SequenceView)getView(0);
	}
	
	public boolean createNew() {
		return true;
	}

	/**
	 * Every id maps to view 0, because this document holds a single view.
	 */
	@Override
	public View getView(int viewId) {
		return super.getView(0);
	}
	
	@Override
	public void addView(View view){
		// Only the first view is added. Later calls are ignored, which keeps the single-view rule.
		if(getViewCount(false) == 0){
			super.addView(view);
		}
	}
	
	/**
	 * Remove a given sequence from the list of sequences.
	 * @param chemSampSharedContainer
	 */
	public void removeSample(ChemSampSharedContainer chemSampSharedContainer){
		getView().removeSample(chemSampSharedContainer);
	}
	
	/**
	 * Remove the active ChemicalSampleDocument
	 */
	public void removeActiveChemicalSample(){
		getView().removeActiveChemicalSample();
	}
	
	/**
	 * Add a sequence to the list of sequences.
	 * @param document
	 */
	public void addSequence(ChemicalSampleDocument document){
		// With no view or window yet, the sample is not added and nothing reports it.
		SequenceView view = getView();
		if(view != null){
			SequenceWindow window = view.getWindow();
			if(window != null){
				window.addChemicalSample(document);
			}			
		}		
	}

	@Override
	public void setName(String name){
		String oldName = super.getName();
		// Titles change only when a document that already had a non-empty name is renamed. The
		// first view gets the plain name, and the others get ":n" with a 1-based index, as in
		// "Doc:2".
		if( oldName != null && oldName.length() != 0 ){
			super.setName(name);
			View[] views = getViews(false);
			for(int i = 0; i < views.length; i++){
				View v = views[i];
				MDIChildWindow window = (MDIChildWindow)v.getWindow();
				if(i == 0){
					window.setTitle(getName());
				}else{
					window.setTitle(getName() + ":" + (i+1));
				}
			}		
		}else{
			super.setName(name);
		}		
	}

public void sampleChange(ChemicalSampleChangeEvent event) {
	
	// Compared with ==, so only the identical String instance, such as the same interned literal,
	// matches. The new value must then be a Boolean.
	if(event.getPropertyName() == "SAMPLE_MODIFIED"){
		Boolean modified = (Boolean)event.getNewValue();
		super.setModified(modified);
	}
	
}
}
