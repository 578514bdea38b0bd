package com.welvitix.workspace.chart2d;

import com.welvitix.FrameAccessException;
import com.welvitix.chemicalsample.AngleLabel;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleChangeEvent;
import com.welvitix.chemicalsample.ChemicalSampleChangeListener;
import com.welvitix.chemicalsample.DihedralLabel;
import com.welvitix.chemicalsample.DistanceLabel;
import com.welvitix.chemicalsample.GeometryLabel;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.ImproperTorsionLabel;
import com.welvitix.chemicalsample.IntProperty;
import com.welvitix.chemicalsample.LabelType;
import com.welvitix.chemicalsample.MapDependent;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.TrajectoryView;
import com.welvitix.chemicalsample.WindowView;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.jfreeproxy.MapVarViewBase;
import com.welvitix.util.RangeInt;
import com.welvitix.workspace.AnimatedView;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.MapProcessor;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingworker.SwingWorker;

/**
 * View plotting the dependents of a one-dimensional mapping against its
 * {@link MapIndependentVariable}, with animation support.
 */
public class MapVarView extends ChemicalSampleView implements AnimatedView, Runnable, ChemicalSampleChangeListener, ActionListener
{
	private MapVarControlPanel controller;
	private IMap map; //mapped to a particular frame
	private MapProcessor mapProcessor;
	private ChemicalSample cs;
	private Map<Dependent, Boolean> currSelection;
	private Set<PartRef> labels;
	private boolean animating;
	private Thread animatorThread;
	private double requestedFrameTime = 100; // in milliseconds
	private boolean animationForward = true;
	private int stepBy = 1;
	private Semaphore chartBuilderSemaphore;
	private MapVarPlotInfoDialog infoDialog;
	private static final Logger m_log = LogManager.getLogger(MapVarView.class);
	public MapVarViewHelper helper = new MapVarViewHelper(); 
	
	/**
	 * MapVarView constructor.
	 *
	 * @param document the document containing the Chemical Sample
	 */
	public MapVarView(ChemicalSampleDocument document)
	{
		super(document);
		map = document.getChemicalSample().getMap(0);
		mapProcessor = document.getMapProcessor();
		cs = document.getChemicalSample();
		labels = new HashSet<PartRef>();
		document.getChemicalSample().addChangeListener(this);
		// One fair permit shared by every ChartBuilderWorker this view creates, for both the chart
		// and the info dialog, so data loads run one at a time and in request order.
		chartBuilderSemaphore = new Semaphore(1, true);
		infoDialog = new MapVarPlotInfoDialog(Workspace.getInstance().getFrame());
	}
	
	/**
	 * Returns the JPanel containing this chart.
	 *
	 * @return the panel
	 */
    public JPanel getPanel() 
    {
        return helper.panel;
    }

    /**
     * Sets the controller panel used to operate this chart.
     *
     * @param controller the controller panel
     */
	public void setController(MapVarControlPanel controller) 
	{
		this.controller = controller;	
	}
	
	/**
	 * Updates selected value on the chart, refreshes tables with label data and resets chart
	 */
	public void frameChanged()
	{
		//refresh map source
		IMap map = getDocument().getChemicalSample().getMap(0);
		int curFrame = map.getCurrentlyMappedFrame();
		
		// The frame number comes from a freshly fetched getMap(0); the overload then works on the
		// field map.
		frameChanged(curFrame);
	}
	
	/**
	 * Updates selected value on the chart, refreshes tables with label data and resets chart
	 */
	private void frameChanged(int curFrame)
	{
		MapIndependentVariable xVar = map.getMapIndependentVariables().get(0);
		helper.plot.setSelectedValue(xVar.getValueOfTick(curFrame));
		controller.updateLabels();
		//deactivate dialog items if in "-1" frame (using initial configuration)
		boolean initialConfigFrame = (curFrame == 0 && map.isInitialConfigPresent());
		controller.setItemsEnabled(!initialConfigFrame, false);
		map.close();
		
		//update info dialog data
		if (helper.selecting2ndValue)
			helper.selected2ndValue = helper.plot.getSelectedValue();
		else
			helper.selected1stValue = helper.plot.getSelectedValue();
		if (infoDialog.isVisible())
			updateInfoDialog();
		
		//store the selected frame in the WindowView SpecialPoint property
		ChemicalSample cs = map.getChemicalSample();
		// The frame is stored per window part ref in SpecialPoint; getSavedSpecialPoint() reads it
		// back on the initial chart build.
		WindowView windowView = (WindowView)cs.getOrMakeSamplePart(DataDictionary.WINDOWVIEWID);
		IntProperty specialPointProp = (IntProperty)windowView.getOrMakeProperty("SpecialPoint");
		specialPointProp.set(this.getWindow().getWindowPartRef(), curFrame);
	}

    /**
     * Attempts to update the chart in this view. Some data may need to be loaded from disk and
     * this task is handed over to a {@link ChartBuilderWorker}. The function returns immediately
     * when data loading is required and a property change listener will refresh the chart after
     * load completes.  
     *
     * @param selection the selection of dependent values to be plotted
     * @param initial whether this is the initial build of the chart (full frame range)
     * @param fireDataChanged whether to force update
     * @param preserveAxes true to preserve user-defined axes, false to auto-adjust axes 
     * @param clearSliceData whether to clear the data cache
     */
	public void updateChart(Map<Dependent, Boolean> selection, boolean initial, boolean fireDataChanged, boolean preserveAxes, boolean clearSliceData)
	{
		currSelection = selection;
		helper.initializeChart(this);
		if(controller != null)
		{
			// Before setController() there is no controller to receive labels, so the rescan is
			// skipped; no new label is auto-selected here.
			scanOrUpdateGeometryLabels(false);			
		}
		MapIndependentVariable xVar = map.getMapIndependentVariables().get(0);
		Dependent[] deps = selection.keySet().toArray(new Dependent[selection.size()]);
		
		ChartBuilderWorker worker = new ChartBuilderWorker(map, xVar, helper.extractedData, deps, getWindow(), chartBuilderSemaphore);
		// A null range means the full frame range; otherwise only the frames inside the visible
		// domain axis are loaded.
		worker.calculateFrameRange(initial? null: helper.getDomainAxisRange());
		// Cached data is drawn at once; otherwise loading is handed to the worker and drawing
		// happens in its DONE listener.
		if(worker.isAllDataAvailable())
		{
			//all data available - select and start chart run
			worker.selectDataInto(helper.plotSlice, clearSliceData);
			helper.updateChart(this.getWindow(), getSimplifiedSelection(selection), helper.plotSlice, initial, fireDataChanged, preserveAxes, worker.getOutsideAtomsCount());
		}
		else
		{
			//dependent tables data out-of-sync or unavailable
			worker.addPropertyChangeListener(new PropertyChangeListener() 
			{
				@Override
				public void propertyChange(PropertyChangeEvent evt) 
				{
					// Property change listeners also fire for progress and other state changes, so
					// only the transition to DONE is handled.
					if(evt.getNewValue() == SwingWorker.StateValue.DONE)
					{
						//select loaded data into MapSlices and draw trajectory. Note that updateChart() may have
						//been called when the worker was still running - in this case the new worker's initialization
						//will wait until the old one has finished. 
						map.close();
						if(controller != null)
						{
							controller.setItemsEnabled(true, true);
							controller.updateLabels();
						}
						try
						{
							// get() yields the worker's own cancelled flag; the chart is redrawn
							// only if the worker also reports no cancellation and no error.
							Boolean cancelled = worker.get();
							if(!cancelled && !worker.wasCancelled() && !worker.wasError())
							{
								worker.selectDataInto(helper.plotSlice, clearSliceData);
								helper.updateChart(MapVarView.this.getWindow(), getSimplifiedSelection(selection), helper.plotSlice, initial, fireDataChanged, preserveAxes, worker.getOutsideAtomsCount());
							}
						}
						catch(ExecutionException | InterruptedException ee)
						{
							// Release only while the permit is held, because Semaphore.release()
							// can push the count above 1 and let two workers load at once.
							if(chartBuilderSemaphore.availablePermits() == 0)
								chartBuilderSemaphore.release();
							JOptionPane.showMessageDialog(getWindow(), "Execution error: " + ee.getLocalizedMessage(), "Update chart", JOptionPane.ERROR_MESSAGE);
							m_log.error("ChartBuilderWorker execution error", ee);
						}
					}					
				}				
			});
			// Controls stay disabled while the worker loads; the DONE listener turns them back on
			// whatever the outcome.
			if(controller != null)
				controller.setItemsEnabled(false, true);
			worker.execute();
		}
	}
	
	/**
	 * Attempts to update the data displayed on the info dialog.
	 */
	private void updateInfoDialog()
	{
		Dependent[] deps = currSelection.keySet().toArray(new Dependent[currSelection.size()]);
		MapIndependentVariable xVar = map.getMapIndependentVariables().get(0);
		ChartBuilderWorker worker = new ChartBuilderWorker(map, xVar, helper.extractedData, deps, getWindow(), chartBuilderSemaphore);
		// With no second value selected (NaN), the range collapses to the single first value.
		worker.calculateFrameRange(helper.selected1stValue, Double.isNaN(helper.selected2ndValue)? helper.selected1stValue: helper.selected2ndValue);
		
		if(worker.isAllDataAvailable())
		{
			worker.selectDataInto(helper.plotInfoSlice, true);
			infoDialog.display(helper.plotInfoSlice, helper.selected1stValue, helper.selected2ndValue);
			// Cleared after display so the next dialog update starts from an empty slice.
			helper.plotInfoSlice.clear();
		}
		else
		{
			worker.addPropertyChangeListener(new PropertyChangeListener() 
			{
				@Override
				public void propertyChange(PropertyChangeEvent evt) 
				{
					if(evt.getNewValue() == SwingWorker.StateValue.DONE)
					{
						//select loaded data into plotInfoSlice and display  
						map.close();
						if(controller != null)
						{
							controller.setItemsEnabled(true, true);
							controller.updateLabels();
						}
						// The controls are already re-enabled at this point, so a cancelled or
						// failed load just leaves the dialog as it was.
						if(worker.wasCancelled() || worker.wasError())
							return;
						try
						{
							Boolean cancelled = worker.get();
							if(!cancelled)
							{
								worker.selectDataInto(helper.plotInfoSlice, true);
								infoDialog.display(helper.plotInfoSlice, helper.selected1stValue, helper.selected2ndValue);
								helper.plotInfoSlice.clear();
							}
						}
						catch(ExecutionException ee)
						{
							if(chartBuilderSemaphore.availablePermits() == 0)
								chartBuilderSemaphore.release();
							JOptionPane.showMessageDialog(getWindow(), "Execution error: " + ee.getLocalizedMessage(), "Update chart", JOptionPane.ERROR_MESSAGE);
							m_log.error("ChartBuilderWorker execution error", ee);
						}
						catch (InterruptedException ie) 
						{
							// Released only if still held, so the count cannot exceed the single
							// permit.
							if(chartBuilderSemaphore.availablePermits() == 0)
								chartBuilderSemaphore.release();
							JOptionPane.showMessageDialog(getWindow(), "Execution error: " + ie.getLocalizedMessage(), "Update chart", JOptionPane.ERROR_MESSAGE);
							m_log.error("ChartBuilderWorker interrupted exception", ie);
						}
					}
				}				
			});
			if(controller != null)
				controller.setItemsEnabled(false, true);
			worker.execute();
		}
	}
	
	/**
	 * Updates axes visibility according to selection.
	 *
	 * @param selection the selection
	 */
	public void updateAxes(Map<Dependent, Boolean> selection)
	{
		Dependent[] deps = selection.keySet().toArray(new Dependent[selection.size()]);
		// Range axis i belongs to the i-th key in iteration order. Every value must be non-null,
		// since setVisible unboxes it.
		for (int i = 0; i < deps.length; i++)
		{
			if(helper.plot.getRangeAxis(i) != null)
				helper.plot.getRangeAxis(i).setVisible(selection.get(deps[i]));
		}
	}

	/**
	 * Gets a value of a specific dependent at the current domain value
	 *
	 * @param dependent the Dependent
	 * @return the value at
	 */
	public Double getValueAt(Dependent dependent)
	{
		MapIndependentVariable xVar = map.getMapIndependentVariables().get(0);
		// Converts the selected x value back to a frame index.
		int xStep = xVar.getTick(helper.plot.getSelectedValue());		
		//return null for frame "-1" (initial configuration)
		if(xStep == 0 && map.isInitialConfigPresent())
			return null;
		MapFrame currentFrame = null;
		try
		{
			currentFrame = map.getFrame(xStep);
		}
		catch (FrameAccessException fae)
		{
			JOptionPane.showMessageDialog(this.getWindow(), "Error during reading frames: " + fae.getLocalizedMessage(), "I/O error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		if(dependent.getType() == Dependent.Type.MAP)
		{
			MapDependent mapDependent = dependent.getMapDependent();
			//find out at which offset is the particular dependent persisted in the MapFrame 
			int valueOffset = map.getOffsetToElement(mapDependent.getDependentVariableName());
			// Checked only when assertions are enabled; otherwise a negative offset reaches
			// valueAt().
			assert valueOffset >= 0: "Did not identify dependent " + mapDependent.getDependentVariableName();
			double value = currentFrame.valueAt(valueOffset);
			return mapDependent.convertToUserExpectedUnits(value, map.getSource().isUnitAutoConversionExpected());
		}
		else
		{
			// Geometry labels are measured on the sample itself, so the sample is first moved to
			// the selected frame and stays there.
			map.setChemicalSampleToMapFrame(currentFrame);
			PartRef labelRef = dependent.getPartRef();
			GeometryLabel labelTable = (GeometryLabel)map.getChemicalSample().getSamplePart(labelRef.getTableID());
			if(labelTable != null)
				return labelTable.measureValue(labelRef);
			else
				return null;
		}
	}
	

	/**
	 * Stop animation axis.
	 */
	@Override
	public void stopAnimationAxis()
	{
		// Only clears the flag; run() closes the IMap once it notices. If the animation
		// thread is not running, forget it so that a later start creates a new one
		if(!animating)
			animatorThread = null;
		animating = false;
	}
	
	/**
	 * Start animate axis.
	 */
	@Override
	public void startAnimateAxis()
	{
		// The flag is set before the thread check. If a stopped thread has not yet noticed the
		// stop, it keeps running and no second thread is started.
		animating = true;
		if(animatorThread == null)
		{
			animatorThread = new Thread(this);
			animatorThread.start();				
		}
	}
	
	/* (non-Javadoc)
	 * @see com.welvitix.workspace.AnimatedView#setStepBy(int)
	 */
	@Override
	public void setStepBy(int stepBy) 
	{
	}
	
	/**
	 * Sets the frame time.
	 *
	 * @param time the new frame time
	 */
	@Override
	public void setFrameTime(double time) 
	{
		requestedFrameTime = time;
	}
	
	/**
	 * Sets the animation direction.
	 *
	 * @param forward the new animation direction
	 */
	@Override
	public void setAnimationDirection(boolean forward) 
	{
		animationForward = forward;
	}

	/**
	 * Indicate to the MapProcessor what the current map frame should be, and
	 * set the currently displayed position on the ChemicalSample.
	 * 
	 * @param curPos New frame position to display
	 */
	@Override
	public void setCurrentPositionOnCurrentAxis(int curPos) 
	{
		int[] currentAxisValues = new int[1];
		currentAxisValues[0] = curPos;
		mapProcessor.updateChemicalSampleForMapPosition(currentAxisValues, false);
		frameChanged(curPos);	
	}
	
	/**
	 * This is the animation worker process.
	 */
	@Override
	public void run() 
	{
		// Below Thread.NORM_PRIORITY (5), so animation yields CPU to the UI.
		Thread.currentThread().setPriority(3);
		while(!Thread.interrupted())
		{
			try
			{
				if(animating)
				{
					long beforeFrame = System.currentTimeMillis();
					// The frame change runs on the event dispatch thread. Waiting for it makes the
					// measured frame time include the redraw.
					SwingUtilities.invokeAndWait(new Runnable()
					{
						@Override
						public void run()
						{
							//advance to the next frame, wrapping around at both ends
							MapIndependentVariable xVar = map.getMapIndependentVariables().get(0);
							int currentFrame = map.getCurrentlyMappedFrame();
							currentFrame += animationForward? stepBy: -stepBy;
							// Wraps at both ends. With 10 ticks and stepBy 1, forward from 9 goes
							// to 0 and backward from 0 goes to 9. With stepBy 3, forward from 8
							// reaches 11 and restarts at 0.
							if (currentFrame >= xVar.getTickCount()) 
								currentFrame = 0;
							else if(currentFrame < 0)
								currentFrame = xVar.getTickCount() - 1;
							setCurrentPositionOnCurrentAxis(currentFrame);
							// Tables are refreshed on every animation frame.
							MapVarView.this.getDocument().getChemicalSample().fireAllTablesDataChanged();
						}
					});	
					long afterFrame = System.currentTimeMillis();
					long actualFrameTime = afterFrame - beforeFrame;
					// Sleeps off whatever is left of the requested frame time. Example: requested
					// 100 ms, frame took 30 ms, sleep 70 ms.
					if(requestedFrameTime > actualFrameTime)
					{
						long sleepTime = (long)requestedFrameTime - actualFrameTime;
						Thread.sleep(sleepTime);
					} 
					else
						stepBy = (int)(actualFrameTime / requestedFrameTime);
				} 
				else
				{
					// A stop request ends the loop and closes the map.
					map.close();
					break;
				}					
			} 
			catch (Exception e)
			{
				// Any failure, including an interrupt during sleep, ends the animation.
				map.close();
				m_log.error("Error in animation thread", e);
				break;
			}
		}
		
		// Clearing the thread lets the next startAnimateAxis() start a new one.
		animating = false;
		animatorThread = null;
	}
	
	/**
	 * Gets the current axis size.
	 *
	 * @return the current axis size
	 */
	@Override
	public int getCurrentAxisSize()
	{
		MapIndependentVariable xVar = map.getMapIndependentVariables().get(0);
		return xVar.getTickCount();
	}
	
	/**
	 * Gets the step by.
	 *
	 * @return the step by
	 */
	@Override
	public int getStepBy() 
	{
		return 0;
	}
	
	/**
	 * Gets the current position on current axis.
	 *
	 * @return the current position on current axis
	 */
	@Override
	public int getCurrentPositionOnCurrentAxis() 
	{
		return map.getCurrentlyMappedFrame();
	}
	
	/**
	 * Callback resulting from notification that sample was changed.
	 *
	 * @param event the ChemicalSampleChange event
	 */
	public void sampleChange(ChemicalSampleChangeEvent event) 
	{
		if(event.getPropertyName() == "SAMPLE_MODIFIED")
		{
			scanOrUpdateGeometryLabels(true);	
		}
	}
	
	/**
	 * Checks selection of Geometry Labels that depend on this mapping.
	 *
	 * @param autoSelect true to select all dependencies if a new dependency is identified 
	 */
	private void scanOrUpdateGeometryLabels(boolean autoSelect)
	{
		//test for all labels that are selected dependents if they still exist
		Iterator<PartRef> labelIter = labels.iterator();
		while(labelIter.hasNext())
		{
			PartRef currLabelRef = labelIter.next();
			GeometryLabel labelTable = (GeometryLabel)cs.getSamplePart(currLabelRef.getTableID());
			// A negative index means the label was deleted from the sample. It is removed through
			// the iterator so the loop over labels stays valid.
			if(labelTable.getIDProperty().IDtoIndex(currLabelRef) < 0)
			{
				//label does not exist - remove it from local storage and from controller selection
				controller.removeDependent(currLabelRef);
				labelIter.remove();
			}
		}
		
		//scan for new labels
		DistanceLabel distTable = (DistanceLabel)cs.getSamplePart(DataDictionary.getInstance().getTableName(DataDictionary.ATOMDISTANCEID));
		scanLabels(distTable, autoSelect);
		AngleLabel angleTable = (AngleLabel)cs.getSamplePart(DataDictionary.getInstance().getTableName(DataDictionary.BONDANGLEID));
		scanLabels(angleTable, autoSelect);
		DihedralLabel dihedralTable = (DihedralLabel)cs.getSamplePart(DataDictionary.getInstance().getTableName(DataDictionary.DIHEDRALID));
		scanLabels(dihedralTable, autoSelect);
		ImproperTorsionLabel torsionTable = (ImproperTorsionLabel)cs.getSamplePart(DataDictionary.getInstance().getTableName(DataDictionary.IMPROPERTORSIONID));
		scanLabels(torsionTable, autoSelect);
	}
	
	/**
	 * Scans a specific geometry table for labels not yet known to this view.
	 *
	 * @param geomTable the geom table
	 * @param autoSelect whether to select newly found dependents
	 */
	private void scanLabels(GeometryLabel geomTable, boolean autoSelect)
	{
		if(geomTable == null)
			return;
		for(int i = 0; i < geomTable.size(); i++)
		{
			PartRef labelRef = geomTable.getPartRef(i);
			if(labelRef != null)
			{
				if(!labels.contains(labelRef))
					addLabel(geomTable, labelRef, autoSelect);
			}
		}
	}
	
	/**
	 * Adds a newly found label to internal storage and to the controller,
	 * selecting it if autoSelect is true.
	 *
	 * @param geomTable the geom table
	 * @param labelRef the label ref
	 * @param autoSelect whether to select the new dependent
	 */
	private void addLabel(GeometryLabel geomTable, PartRef labelRef, boolean autoSelect)
	{
		if(geomTable instanceof DistanceLabel)
		{
			// Distance labels of type VISIBLE_IN_RANGE are never offered as dependents.
			if(((DistanceLabel)geomTable).getType(labelRef) == LabelType.VISIBLE_IN_RANGE)
				return; //do not consider as dependent
		}
		// The dependent's name is the table's simple name followed by the label's part ID.
		Dependent dep = new Dependent(labelRef, geomTable.getSimpleName() + labelRef.getPartIDasInt());
		controller.addDependent(dep, autoSelect);
		// Recording the ref keeps scanLabels() from adding the same label twice.
		labels.add(labelRef);
	}
	
	/**
	 * Deletes all labels known to this instance of MapVarView from the chemical sample.
	 */
	public void clearGeometryLabels()
	{
		// TSELECT3 serves as a scratch flag. It is cleared first so that only this view's labels
		// are deleted.
		cs.clearAllSelectionFlag(SelFlag.TSELECT3);
		for(PartRef partRef: labels)
			cs.selectPartRef(partRef, SelFlag.TSELECT3.getSelFlag());
		cs.deleteSelectedObjectsCore(SelFlag.TSELECT3);
	}
	
	/**
	 * Stops the animation, removes the listener to the chemical
	 * sample and closes the map.
	 */
	public void close() {
		// Animation is stopped before the map is closed; run() also closes it once it sees the
		// flag.
		stopAnimationAxis();
		cs.removeChangeListener(this);
		helper.plotSlice.clear();
		helper.plotInfoSlice.clear();
		map.close();
	}
	
	/**
	 * Shows the Plot Info dialog for selected data points
	 *
	 * @param event the ActionEvent event
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		infoDialog.setVisible(true);	
		updateInfoDialog();
	}

	public boolean isInitialConfigurationFrame()
	{
		return map.getCurrentlyMappedFrame() == 0 && map.isInitialConfigPresent();
	}

	@Override
	public ChemicalSample getChemicalSample()
	{
		return cs;
	}

	
	public class MapVarViewHelper extends MapVarViewBase {

		@Override
		protected void axisChanged(double axisLowerBound, double axisUpperBound) {
			//when zoomed in, apply the visible frame range to all trajectories - otherwise set it to null for the full range
			MapIndependentVariable xVar = map.getMapIndependentVariables().get(0);
			// Axis bounds become frame indices. Example: beginning 0, step 0.5, bound 1.0 gives
			// frame 2; 1.2 rounds to 2 as well.
			int lowAxisFrame = (int) Math.round(((axisLowerBound - xVar.getBeginningValue()) / xVar.getStepSize()));
			int highAxisFrame = (int) Math.round(((axisUpperBound - xVar.getBeginningValue()) / xVar.getStepSize()));
			int lowVarFrame = 0;
			int highVarFrame = xVar.getTickCount() - 1;
			// Zoomed in means the axis no longer spans frames 0 to tickCount-1. Only then do
			// trajectories get a frame range; null restores the full range.
			boolean zoomedIn = lowAxisFrame != lowVarFrame || highAxisFrame != highVarFrame;
			TrajectoryView trajView = (TrajectoryView)cs.getSamplePart(DataDictionary.TRAJECTORYVIEWID);
			if(trajView != null)
			{
				RangeInt trajRange = null;
				if(lowAxisFrame != lowVarFrame || highAxisFrame != highVarFrame)
				{
					trajRange = new RangeInt(lowAxisFrame, highAxisFrame);
				}
				for(int i = 0; i < trajView.size(); i++)
				{
					trajView.setFrameRange(i, trajRange);				
				}					
			}
			// The slice cache is cleared only when the full range is shown again, and user axes
			// are kept.
			MapVarView.this.updateChart(controller.getSelection(), false, trajView != null, true, !zoomedIn);
		}

		@Override
		protected void chartMouseClicked() {
			MapIndependentVariable xVar = map.getMapIndependentVariables().get(0);
			int selectedFrame = xVar.getTick(plot.getSelectedValue());
			// clicks outside the plot area are clamped to the first or last tick
			selectedFrame = Math.max(selectedFrame, 0);
			selectedFrame = Math.min(selectedFrame, xVar.getTickCount() - 1);
			chartMouseClicked(selectedFrame);
			
		}

		// moves the map to the given frame and refreshes the tables
		protected void chartMouseClicked(int selectedFrame) {
			int[] variablePos = new int[1];
			variablePos[0] = selectedFrame;
			mapProcessor.updateChemicalSampleForMapPosition(variablePos, false);
			frameChanged(selectedFrame);
			ChemicalSample chemicalSample = getDocument().getChemicalSample();
			if (chemicalSample != null) {
				chemicalSample.fireAllTablesDataChanged();
			}
		}

		@Override
		protected String getXAxisLabel() {
			MapIndependentVariable xVar = map.getMapIndependentVariables().get(0);
			return xVar.getVariableDisplayName() + ((xVar.getVariableDisplayUnit() == null) ? "" : " [" + xVar.getVariableDisplayUnit() + "]");
		}

		@Override
		protected boolean isXAxisInteger() {
			MapIndependentVariable xVar = map.getMapIndependentVariables().get(0);
			return xVar.isInteger();
		}

		@Override
		protected void updateChart(boolean initial, boolean fireDataChanged) {
			Integer specialPoint = null;
			if(initial)
			{
				//try and restore the frame saved in the WindowView
				specialPoint = getSavedSpecialPoint();
			}
			// The saved frame is restored only on the initial build; that path also refreshes the
			// tables, so no repaint is needed there.
			if(initial && specialPoint != null)
			{
				chartMouseClicked(specialPoint.intValue());
			}
			else
			{
				panel.repaint();
				if(fireDataChanged)
					cs.fireAllTablesDataChanged();
			}
			//update info dialog data
			if (selecting2ndValue)
				selected2ndValue = plot.getSelectedValue();
			else
				selected1stValue = plot.getSelectedValue();
			if (infoDialog.isVisible())
				updateInfoDialog();
		}

		@Override
		protected double getBeginningX() {
			MapIndependentVariable xVar = map.getMapIndependentVariables().get(0);
			return xVar.getBeginningValue();
		}

		@Override
		protected double getEndingX() {
			MapIndependentVariable xVar = map.getMapIndependentVariables().get(0);
			return xVar.getEndingValue();
		}

		@Override
		protected double getCurrentX() {
			int curFrame = map.getCurrentlyMappedFrame();
			MapIndependentVariable xVar = map.getMapIndependentVariables().get(0);
			return xVar.getValueOfTick(curFrame);
		}
		
		@Override
		protected String getDependentUnitFormated(String depName) {
			Map<Dependent, Boolean> deps = controller.getSelection();
			// Dependents are matched by display name; with no match the name itself is returned.
			for (Dependent dep: deps.keySet())
				if (dep.toString().equals(depName))
					return dep.getDependentUnitFormated(map.getSource().isUnitAutoConversionExpected());
			return depName;
		}
	};

	/**
	 * Restores the data point (frame) last saved to file as current point
	 *
	 * @return the saved special point, or null if none is saved or it is out of range
	 */
	private Integer getSavedSpecialPoint()
	{
		Integer specialPoint = null;

		ChemicalSample cs = map.getChemicalSample();
		WindowView windowView = (WindowView)cs.getOrMakeSamplePart(DataDictionary.WINDOWVIEWID);
		IntProperty specialPointProp = (IntProperty)windowView.getProperty("SpecialPoint");
		if(specialPointProp != null)
		{
			MapIndependentVariable xVar = map.getMapIndependentVariables().get(0);
			int lastFrame = xVar.getTickCount() - 1;
			specialPoint = specialPointProp.getAsInt(this.getWindow().getWindowPartRef());
			// A saved 0 or a value beyond the last tick gives null, so the current frame is kept.
			if(specialPoint < 1 || specialPoint > lastFrame) //consider only frames 1-last
				specialPoint = null;
		}

		return specialPoint;
	}

	/**
	 * Simplifies Dependent-based selection into <String, Boolean> format
	 * in order to simplify reuse in non-inheritance based classes
	 *
	 * @return the simplified map
	 */
	private Map<String, Boolean> getSimplifiedSelection(Map<Dependent, Boolean> selection)
	{
		// Keeps the selection's iteration order, which matches the range axis indices. Dependents
		// with equal names collapse into one entry.
		Map<String, Boolean> simplifiedSelection = new LinkedHashMap<String, Boolean>();
		for(Dependent dep: selection.keySet())
			simplifiedSelection.put(dep.toString(), selection.get(dep));
		return simplifiedSelection;
	}


}
