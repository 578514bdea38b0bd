package com.welvitix.workspace.conformation3d;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.MapProcessor;
import com.welvitix.workspace.MapWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.SelectConformationUndoableEdit;
import com.welvitix.workspace.conformation3d.menus.Conformation3DMenuBar;
import com.welvitix.workspace.map3d.Map3DAxisControl;
import com.welvitix.workspace.map3d.Map3DAxisControlListener;
import com.welvitix.workspace.window3d.Window3D;

import java.awt.Dimension;
import java.awt.event.WindowEvent;

import javax.swing.event.UndoableEditEvent;

/**
 * Window that shows one conformation of a map. Each map axis has a step index, and the axis
 * control chooses which ones are shown.
 */
public class Conformation3D extends Window3D implements Map3DAxisControlListener, MapWindow
{
	private Map3DAxisControl m_axisControl;
	private MapProcessor mapProcessor;
	private int[] m_currentAxes;
	private int[] m_currentAxisValues;
	private boolean m_animatingAllConformations = false;

	private boolean m_pendingInvocation;

	private int m_stepBy = 1;

	private Conformation3DMenuBar m_menuBar;

	/**
	 * Instantiates a new conformation3 d.
	 *
	 * @param aChemSamp the ChemicalSample this Conformation3D displays
	 * @param newW3D    the new w3 d
	 * @param resizeable is window resizable
	 * @param closeable is window closeable
	 * @param maximizable is window maximizable
	 * @param iconifiable is window iconifiable
	 */
	public Conformation3D(ChemSampSharedContainer aChemSamp,
						  PartRef newW3D, boolean resizeable, boolean closeable, boolean maximizable,
						  boolean iconifiable, Workspace workspace, MapProcessor mapProcessor)
	{
		super(null, aChemSamp, resizeable, closeable, maximizable, iconifiable);

		this.mapProcessor = mapProcessor;
	}

	/**
	 * Destroy.
	 */
	public void destroy()
	{
		mapProcessor = null;
		m_currentAxes = null;
		m_currentAxisValues = null;

		if (m_axisControl != null)
			m_axisControl.setAxisControlListener(null);
		m_axisControl = null;
		m_animating = false;
		m_animatingAllConformations = false;
	}

	/**
	 * Inits the window3 d.
	 */
	@Override
	public void initWindow3D()
	{
		super.initWindow3D();

		GriddedPanel controlPane = new GriddedPanel();

		m_axisControl = null;
		controlPane.addComponent(m_axisControl, 1, 1, 2, 1, 17, 1);

		controlPane.addComponent(m_statusLine, 2, 1, 2, 1, 17, 1);
		controlPane.setMinimumSize(new Dimension(500, 500));

		m_axisControl.initializeSpinners();
		m_currentAxes = new int[2];
		// Starts with axes 0 and 1 as the two axes the control edits.
		m_currentAxes[1] = 1;
		m_currentAxisValues = mapProcessor.axisPositions();
		mapProcessor.updateAxisControl(m_axisControl, m_currentAxes, m_currentAxisValues, false);
		m_axisControl.setAxisControlListener(this);

		m_chemPropRibbon.setEnabled(false);
	}

	/**
	 * Create the canvas
	 */
	@Override
	public void createCanvas()
	{
		if (m_ChemicalSampleDisplay == null)
			return;
	}

	/**
	 * Gets the chemical sample.
	 *
	 * @return the chemical sample
	 */
	public ChemicalSample getChemicalSample()
	{
		if (getChemSampSharedContainer() != null)
			return getChemSampSharedContainer().getChemicalSample();

		return null;
	}

	/**
	 * Axis control changed.
	 */
	public void axisControlChanged()
	{
		// Read before anything changes, so the undo edit can restore the previous conformation.
		int originalAxisValues[] = mapProcessor.getAxisValues();

		int newAxisOne = m_axisControl.selectedAxisOneIndex();
		int newAxisTwo = m_axisControl.selectedAxisTwoIndex();

		// Saves the tick values of the axes that were selected, before the control switches to the
		// new axes.
		if (m_currentAxes[0] < m_currentAxisValues.length)
			m_currentAxisValues[m_currentAxes[0]] =	m_axisControl.selectedAxisOneTick();
 
		if ((m_currentAxes.length > 1) && (m_currentAxes[1] < m_currentAxisValues.length))
			m_currentAxisValues[m_currentAxes[1]] = m_axisControl.selectedAxisTwoTick();

		// Detached while the control is updated so that any change events it raises do not
		// re-enter this method.
		m_axisControl.setAxisControlListener(null);
		m_currentAxes[0] = newAxisOne;
		if (m_currentAxes.length > 1)
			m_currentAxes[1] = newAxisTwo;

		mapProcessor.updateAxisControl(m_axisControl, m_currentAxes, m_currentAxisValues, false);
		m_axisControl.setAxisControlListener(this);

		updateChemicalSampleForMapPosition();

		if(getChemSampSharedContainer() != null)
		{
			ChemicalSample cs = getChemSampSharedContainer().getChemicalSample();
			if (cs != null)
				cs.fireAllTablesDataChanged();
		}

		CACheUndoManager um = Workspace.getInstance().getUndoManager();
		um.undoableEditHappened(new UndoableEditEvent(this,
				new SelectConformationUndoableEdit(originalAxisValues, ResourceManager.getResource("CONFORMATION_CHANGE"), mapProcessor)));
	}
	
	private void updateChemicalSampleForMapPosition()
	{
		mapProcessor.updateChemicalSampleForMapPosition(m_currentAxisValues, false);
	}

	/**
	 * Sample changed.
	 *
	 * @param e the ChemSampModifiedEvent
	 */
	@Override
	public void sampleChanged(ChemSampModifiedEvent e)
	{
		super.sampleChanged(e);
	}

	/**
	 * Sets the step size when animating
	 *
	 * @param stepBy                the new step by
	 */
	public void setStepBy(int stepBy)
	{
		// Keeps the current direction. While animating backward, the new step is stored negated.
		if (m_stepBy > 0)
			m_stepBy = stepBy;
		else
			m_stepBy = -stepBy;
	}

	/**
	 * Sets the animation direction when animating
	 *
	 * @param isForward                the new animation direction
	 */
	public void setAnimationDirection(boolean isForward)
	{
		m_stepBy = Math.abs(m_stepBy);
		if (!isForward) m_stepBy = -m_stepBy;
	}

	/**
	 * Gets the step by.
	 *
	 * @return the step by
	 */
	public int getStepBy()
	{
		// Only the size is returned. The sign holds the direction.
		return Math.abs(m_stepBy);
	}

	/**
	 * Gets the total viewable confs.
	 *
	 * @return the total viewable confs
	 */
	public int getTotalViewableConfs()
	{
		return mapProcessor.getNumberOfFrames();
	}

	/**
	 * Sets the parameter bar visible.
	 *
	 * @param visible the new parameter bar visible
	 */
	public void setParameterBarVisible(boolean visible)
	{
		m_axisControl.setVisible(visible);
	}

	/**
	 * Checks if is parameter bar visible.
	 *
	 * @return true, if is parameter bar visible
	 */
	public boolean isParameterBarVisible()
	{
		if (m_axisControl != null)
		{
			return m_axisControl.isVisible();
		}
		// Counts as visible when there is no axis control.
		return true;
	}

	/**
	 * Set Last Conformation.
	 */
	public void setLastConformation()
	{
		for(int i=0; i<m_currentAxisValues.length; i++)
			m_currentAxisValues[i] = mapProcessor.getNumberOfStepsOnAxis(i)-1;
		mapProcessor.updateChemicalSampleForMapPosition(m_currentAxisValues, false);
	}

	/**
	 * Set First Conformation.
	 */
	public void setFirstConformation()
	{
		for(int i=0; i<m_currentAxisValues.length; i++)
			m_currentAxisValues[i] = 0;
		mapProcessor.updateChemicalSampleForMapPosition(m_currentAxisValues, false);
	}

	/**
	 * Flattens the axis indices into one frame number, with the last axis changing fastest. For
	 * example, with 3 and 4 steps and indices {2, 1}, the result is 2*4 + 1 = 9.
	 */
	public int getCurrentPosition()
	{
		int currentPosition = 0;

		for(int i=0; i<m_currentAxisValues.length; i++)
		{
			int axisStride = 1;
			for(int j=i+1; j<m_currentAxisValues.length; j++)
			{
				axisStride *= mapProcessor.getNumberOfStepsOnAxis(j);
			}

			currentPosition += (axisStride*m_currentAxisValues[i]);
		}

		return currentPosition;
	}

	public int getLastPosition()
	{
		return mapProcessor.getNumberOfFrames();
	}

	/**
	 * Inverse of getCurrentPosition. For example, with 3 and 4 steps, 9 gives axis 0 = (9 - 1) / 4
	 * = 2, leaving 1 for axis 1.
	 */
	public void setCurrentPosition(int pos) {
		int[] positions = new int[m_currentAxisValues.length];

		for(int i=0; i<m_currentAxisValues.length; i++)
		{
			int axisStride = 1;
			for(int j=i+1; j<m_currentAxisValues.length; j++)
			{
				axisStride *= mapProcessor.getNumberOfStepsOnAxis(j);
			}

			int mod = pos % axisStride;
			positions[i] = (pos-mod) / axisStride;
			pos -= (positions[i]*axisStride);
		}

		System.arraycopy(positions, 0, m_currentAxisValues, 0, positions.length);

		updateChemicalSampleForMapPosition();
	}

	@Override
	public MapProcessor getMap()
	{
		return mapProcessor;
	}

	/**
	 * Window closed.
	 *
	 * @param e the WindowEvent
	 */
	public void windowClosed(WindowEvent e)
	{
		destroy();
	}

}
