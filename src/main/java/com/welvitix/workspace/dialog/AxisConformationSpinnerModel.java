/*
 * Drives a spinner from an animated view's position on its current axis, showing the 0-based
 * position as a 1-based number. The model stores no value of its own: reads come from the view and
 * writes move the view. It listens to the document's shared container, and on each sample change
 * fires a state change with a flag set so that a setValue arriving during that notification is
 * ignored. destroy unregisters the listener and drops the view.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.workspace.AnimatedView;
import com.welvitix.workspace.ChemicalSampleDocument;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;

public class AxisConformationSpinnerModel extends SpinnerNumberModel implements ChemSampSharedContainerListener {

	private static final long serialVersionUID = 1L;
	AnimatedView animatedView = null;
	public AxisConformationSpinnerModel(AnimatedView conformation3D) {

		animatedView = conformation3D;
		animatedView.getDocument().getChemSampSharedContainer().addChemSampSharedContainerListener(this);
		setMinimum(1);
		// The maximum is taken once from the axis size here; getNextValue and getPreviousValue
		// read the size afresh on each call.
		setMaximum(conformation3D.getCurrentAxisSize());
	}

	public Object getValue() {
		// A view position of 0 is shown as 1.
		int confNum = animatedView.getCurrentPositionOnCurrentAxis()+1;
		
		return confNum;
	}
	
	public void destroy() {
		
		ChemicalSampleDocument csDoc = animatedView.getDocument();
		if(csDoc != null) {
			ChemSampSharedContainer container = csDoc.getChemSampSharedContainer();
			if(container != null) {
				container.removeChemSampSharedContainerListener(this);
			}
		}
		animatedView = null;
	}
	
	 public void setValue(Object value) {
		// Skips writes that arrive while sampleChanged is notifying listeners, so a refresh is not
		// written back into the view.
		if(!inSampleChangeEvent) {
			if(value instanceof Integer) {
				animatedView.setCurrentPositionOnCurrentAxis(((Integer)value).intValue()-1);
				// The model is unregistered while the selection change is fired, so it does not
				// receive its own sample change; it fires its state change directly, then
				// registers again.
				animatedView.getDocument().getChemSampSharedContainer().removeChemSampSharedContainerListener(this);
				animatedView.getDocument().getChemicalSample().fireSelectionChanged();
				fireStateChanged();
				animatedView.getDocument().getChemSampSharedContainer().addChemSampSharedContainerListener(this);
			}
			// A Long moves the position but fires neither a selection change nor a state change.
			if(value instanceof Long)
				animatedView.setCurrentPositionOnCurrentAxis(((Long)value).intValue()-1);
		}

	    }

	  public Object getNextValue() {
		 
		// Current displayed value plus one, wrapping: with 5 entries and position 4 (shown as 5),
		// 6 exceeds 5 and becomes 1.
		int confNum = animatedView.getCurrentPositionOnCurrentAxis()+2;
		int lastNum = animatedView.getCurrentAxisSize();
		if (confNum > lastNum) {
			confNum = 1;
		}
		
	    return confNum;
	    }
	  public Object getPreviousValue() {

		  // The raw 0-based position equals the displayed value minus one; at position 0 (shown as
		  // 1) it wraps to the axis size, the last entry.
		  int confNum = animatedView.getCurrentPositionOnCurrentAxis();
		  
		  if(confNum < 1 ) {
			  confNum = animatedView.getCurrentAxisSize();
		  }
		 
		  return confNum;
	      }
	  
	  @Override
	  public void addChangeListener(ChangeListener l) {
		  super.addChangeListener(l);
	  }
	  
	  @Override
	  public void removeChangeListener(ChangeListener l) {
		  super.removeChangeListener(l);
	  }
	  // Set while a sample change is forwarded, so that setValue does not write back
	  boolean inSampleChangeEvent = false;
	@Override
	public void sampleChanged(final ChemSampModifiedEvent e) {
		// The flag is cleared right after listeners return, so later setValue calls write through
		// again.
		inSampleChangeEvent = true;
		fireStateChanged();
		inSampleChangeEvent=false;
	}
	 
}
