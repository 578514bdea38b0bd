/*
 * Adapts a MapProcessor to a Swing spinner: the current, next and previous values are all read
 * from the processor for one variable index, and setting a value moves the processor's position.
 * The model also listens to the processor's shared sample container, so sample modifications
 * refresh the spinner's editors. Two flags, inStateChange and inSampleChangeEvent, stop a listener
 * that reacts to a notification from feeding a value straight back in. fireStateChanged can limit
 * notification to listeners whose class package name starts with "java".
 */
package com.welvitix.workspace.dialog;

import com.welvitix.PrintfFormat;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.window.ChemicalSampleClosedEvent;
import com.welvitix.workspace.CACheMapVariableSpinnerValue;
import com.welvitix.workspace.MapProcessor;

import java.util.ArrayList;

import javax.swing.AbstractSpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Map3DPropertySpinnerModel extends AbstractSpinnerModel implements ChemSampSharedContainerListener {

	private static final long serialVersionUID = 7337865941638765314L;
	private MapProcessor mapProcessor = null;
	private int mapIndependentOrDependent = 0;// if negative, we are not the independent so next/previous values are null.
	private ArrayList<ChangeListener> listeners;
	
	public Map3DPropertySpinnerModel(MapProcessor cacheMap, int mapIndependentOrDependentIndex){
		listeners = new ArrayList<ChangeListener>();
		mapProcessor = cacheMap;
		mapIndependentOrDependent = mapIndependentOrDependentIndex;
		// Registering here is what makes sampleChanged run when the shared container reports a
		// modification.
		mapProcessor.getChemSampSharedContainer().addChemSampSharedContainerListener(this);
	}

	static int digitsAfter = 3;
	/**
	 * Built once when the class loads as "%10.3lf", width 10 with three digits after the point, so
	 * a later change to digitsAfter does not alter it.
	 */
	static PrintfFormat spinnerFormat = new PrintfFormat("%10." + digitsAfter + "lf");;

	
	public Object getValue(){
		return mapProcessor.getSpinnerValueForVariable(mapIndependentOrDependent);
	}
	boolean inStateChange = false;
	public void setValue(Object value){
		setValue(value, false);
	}
	/**Ignored while a state change or a sample change event is being handled, to avoid re-entrant events.
	 */
	public void setValue(Object value, boolean silent){
		if (inSampleChangeEvent || inStateChange)
			return;
		// Values of any other type are ignored.
		if (value instanceof CACheMapVariableSpinnerValue){
			inStateChange = true;
			mapProcessor.setPosition((CACheMapVariableSpinnerValue)value);
			// The model is detached while the sample's tables are told their data changed, so any
			// container events raised by that refresh do not reach sampleChanged; it is reattached
			// afterwards.
			mapProcessor.getChemSampSharedContainer().removeChemSampSharedContainerListener(this);
			if (!silent)
				mapProcessor.getChemSampSharedContainer().getChemicalSample().fireAllTablesDataChanged();
			// With silent set, only listeners from packages starting with "java" are told; that
			// prefix also matches javax.swing, so the spinner's own Swing listeners still hear it.
			fireStateChanged(silent);
			mapProcessor.getChemSampSharedContainer().addChemSampSharedContainerListener(this);
			inStateChange = false;
		}
	}

	public Object getNextValue(){
		// A negative index marks a variable that cannot be stepped, and returning null tells the
		// spinner there is no next value, so its arrow does nothing.
		if(mapIndependentOrDependent<0)
			return null;
		return mapProcessor.getNextFrameValueForIndependentVariable(mapIndependentOrDependent);
	}

	public Object getPreviousValue(){
		if(mapIndependentOrDependent<0)
			return null;
		return mapProcessor.getPreviousFrameValueForIndependentVariable(mapIndependentOrDependent);
	}

	public void addChangeListener(ChangeListener l){
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l){
		listeners.remove(l);
	}

	boolean inSampleChangeEvent = false;

	public void sampleChanged(ChemSampModifiedEvent e) {
		// closed samples need no update; otherwise notify only the java listeners.
		if(e instanceof ChemicalSampleClosedEvent)
			return;
		// The flag makes any setValue that a notified listener calls in response return at once.
		inSampleChangeEvent = true;
		fireStateChanged(true);
		inSampleChangeEvent = false;
	}

	public void setMapIndependentOrDependent(int mapIndependentOrDependent) {
		this.mapIndependentOrDependent = mapIndependentOrDependent;
	}
	public boolean isIndependentVariable(int whichAxis){
		return mapProcessor.isIndependentVariable(whichAxis);
	}

	private void fireStateChanged(boolean javaOnly){
		for (ChangeListener l: listeners)
		{
			// With javaOnly, listeners whose package name does not start with "java", such as
			// com.welvitix classes, are skipped; each notified listener gets its own new
			// ChangeEvent.
			if ((javaOnly && !l.getClass().getPackage().getName().startsWith("java")))
				continue;
			l.stateChanged(new ChangeEvent(this));
		}
	}	
}
