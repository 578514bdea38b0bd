/*
 * A spinner model that stores no value of its own and instead reads and sets the current
 * conformation of a 3D conformation window. The spinner uses 1-based numbers and the window's view
 * uses 0-based positions. It listens to the document's shared chemical-sample container so the
 * spinner refreshes when the sample changes, and two flags stop that listener and setValue from
 * triggering each other. destroy detaches the listener.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConformationSpinnerModel extends SpinnerNumberModel implements ChemSampSharedContainerListener
{
    private static Logger m_log = LogManager.getLogger(ConformationSpinnerModel.class);

    Conformation3DChildWindow m_conformationWindow = null;

    public ConformationSpinnerModel(Conformation3DChildWindow conformationWindow)
    {

	m_conformationWindow = conformationWindow;
	m_conformationWindow.getDocument().getChemSampSharedContainer().addChemSampSharedContainerListener(this);
	setMinimum(1);
	// The range is 1 to the number of viewable conformations.
	setMaximum(conformationWindow.getTotalViewableConfs());
    }

    public void destroy()
    {
	if (m_conformationWindow != null)
	    m_conformationWindow.getDocument().getChemSampSharedContainer().removeChemSampSharedContainerListener(this);
    }

    public Object getValue()
    {
	int confNum = m_conformationWindow.getConformation3DView().getCurrentPosition() + 1;

	return confNum;
    }

    boolean inSetValue = false;

    public void setValue(Object value)
    {
	// This ignores calls made while a state change is being fired, so a spinner that writes its
	// value back in response does not move the view again.
	if (inSampleChangeEvent || inSetValue)
	    return;

	inSetValue = true;
	if (value instanceof Integer)
	{
	    int val = ((Integer) value).intValue() - 1;

	    setConformation(val);

	}
	// Long values are handled the same way as Integer, and other types are ignored.
	if (value instanceof Long)
	{
	    int val = ((Long) value).intValue() - 1;

	    setConformation(val);

	}
	inSetValue = false;
    }

    private void setConformation(int conf)
    {

	m_conformationWindow.getConformation3DView().setCurrentPosition(conf);
	// The model detaches itself while the selection change fires, so it does not receive its own
	// change back through sampleChanged, and reattaches afterwards.
	m_conformationWindow.getDocument().getChemSampSharedContainer().removeChemSampSharedContainerListener(this);
	m_conformationWindow.getChemicalSample().fireSelectionChanged();
	fireStateChanged();
	m_conformationWindow.getDocument().getChemSampSharedContainer().addChemSampSharedContainerListener(this);
    }

    public Object getNextValue()
    {
	int confNum = m_conformationWindow.getConformation3DView().getCurrentPosition() + 1;

	// With 5 conformations and position 4, confNum is 5, which wraps to 0, so the next value is 1.
	if (confNum >= m_conformationWindow.getTotalViewableConfs())
	    confNum = 0;

	return confNum + 1;
    }

    public Object getPreviousValue()
    {
	int confNum = m_conformationWindow.getConformation3DView().getCurrentPosition() - 1;

	// From position 0, confNum -1 wraps to total-1, so with 5 conformations the previous value is
	// 5.
	if (confNum < 0)
	    confNum = m_conformationWindow.getTotalViewableConfs() - 1;

	return confNum + 1;
    }

    public void addChangeListener(ChangeListener l)
    {
	super.addChangeListener(l);
    }

    public void removeChangeListener(ChangeListener l)
    {
	super.removeChangeListener(l);
    }

    boolean inSampleChangeEvent = false;

    /**
     * Firing stateChanged makes the spinner call getValue again and show the view's current
     * position.
     */
    public void sampleChanged(ChemSampModifiedEvent e)
    {
	inSampleChangeEvent = true;
	fireStateChanged();
	inSampleChangeEvent = false;
    }
}
