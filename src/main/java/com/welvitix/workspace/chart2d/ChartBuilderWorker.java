/*
 * Extracts chart series from a trajectory map in the background. A caller first sets a frame
 * window with one of the calculateFrameRange methods, then runs the worker. doInBackground walks
 * the frames from startFrame to endFrame in frameStep strides, loads each frame still missing from
 * the shared ExtractedData, and adds one (x, y) point per needed dependent. A passed-in semaphore
 * serialises workers, and the chemical sample stays locked during the run and is reloaded with its
 * original frame afterwards. Progress events feed a ProgressMonitor whose cancel button sets
 * isCancelled, and selectDataInto and isAllDataAvailable reuse the same window afterwards.
 */
package com.welvitix.workspace.chart2d;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.FrameAccessException;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GeometryLabel;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.TrajectoryPart;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.jfreeproxy.ExtractedData;
import com.welvitix.jfreeproxy.Range;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.Semaphore;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingworker.SwingWorker;

public class ChartBuilderWorker extends SwingWorker<Boolean,Object> implements PropertyChangeListener
{

  private static Logger m_log = LogManager.getLogger(ChartBuilderWorker.class);
  private IMap map;
  private MapIndependentVariable xVar;
  private Dependent[] yVar;
  /**
   * Per-dependent flags, rewritten by isFrameNeeded for each frame, telling the extraction loop
   * which series still lack a value at the current x.
   */
  private boolean[] yVarNeeded;
  private ExtractedData extractedData;
  /**
   * Frame read failure recorded on the background thread and shown by done on the event thread.
   */
  private FrameAccessException fae;
  private MDIChildWindow parent;
  private ProgressMonitor progressBar;
  /**
   * Set by propertyChange once the monitor is cancelled and checked after each frame of the
   * extraction loop.
   */
  private volatile boolean isCancelled;
  private volatile Exception error;
  /**
   * Frame window in map frame indices, including the shift of one when an initial configuration
   * occupies frame 0; every traversal reads these three fields.
   */
  private int startFrame;
  private int frameStep;
  private int endFrame;
  private Semaphore semaphore;
  /**
   * Counts atoms lying beyond 1.5 in absolute value on an axis without periodic conditions.
   */
  private int outsideAtomsCount;

  public ChartBuilderWorker(IMap map, MapIndependentVariable xVar,
      ExtractedData extractedData, Dependent yVar[], MDIChildWindow parent,Semaphore semaphore)
  {
    this.map = map;
    this.xVar = xVar;
    this.yVar = yVar;
    this.yVarNeeded = new boolean[yVar.length];
    this.extractedData = extractedData;
    this.parent = parent;
    this.semaphore = semaphore;
    // The worker listens to its own property changes so that setProgress values reach the monitor.
    addPropertyChangeListener(this);
    // The 0 to 100 range matches the percentages passed to setProgress.
    progressBar = new ProgressMonitor(parent, "Extracting data", null, 0, 100);
    progressBar.setMillisToPopup(200);
    progressBar.setMillisToDecideToPopup(200);
  }

  /**
   * Clamps the axis range to the variable's span and converts each bound with round((value -
   * beginning) / stepSize), plus one when an initial configuration is present; for example,
   * beginning 0, step 0.5 and range 1.2 to 3.0 with an initial configuration give startFrame
   * round(2.4) + 1 = 3 and endFrame 6 + 1 = 7. A null range takes the whole map.
   */
  public void calculateFrameRange(Range domainAxisRange)
  {
    if(domainAxisRange == null)
    {
      startFrame = map.isInitialConfigPresent() ? 1 : 0; // may not have initial
                                                         // config
      endFrame = map.getNumberOfFrames() - 1;
    }
    else
    {
      int initConfShift = map.isInitialConfigPresent() ? 1 : 0; // may not have
                                                                // initial
                                                                // config
      double lowerBound = Math.max(xVar.getBeginningValue(),
          domainAxisRange.getLowLimit());
      startFrame = (int) Math.round((lowerBound - xVar.getBeginningValue())
          / xVar.getStepSize())
          + initConfShift;
      double upperBound = Math.min(xVar.getEndingValue(),
          domainAxisRange.getHighLimit());
      endFrame = (int) Math.round((upperBound - xVar.getBeginningValue())
          / xVar.getStepSize())
          + initConfShift;
    }
    if(map.isContentChanging()) // these data are computed over all atoms in 
      frameStep=1;              // structure so we compute them for every frame
    else
    {
      // Samples about one frame per four pixels of window width: 2000 frames in a 500 pixel window
      // give a step of 16, so 125 points; a small window can give 0, which the next line raises to
      // 1.
      frameStep = ((endFrame - startFrame + 1) * 4) / parent.getWidth();
      frameStep = Math.max(frameStep, 1); // step is at least one frame
    }
  }   

  /**
   * Uses the same rounding and initial configuration shift as the other overload, but without
   * clamping to the variable span, and swaps reversed bounds first.
   */
  public void calculateFrameRange(double lowX, double highX)
  {
    if(lowX > highX)
    {
      double temp = highX;
      highX = lowX;
      lowX = temp;
    }
    int initConfShift = map.isInitialConfigPresent() ? 1 : 0; // may not have initial config
    startFrame = (int) Math.round((lowX - xVar.getBeginningValue())
        / xVar.getStepSize())
        + initConfShift;
    endFrame = (int) Math.round((highX - xVar.getBeginningValue())
        / xVar.getStepSize())
        + initConfShift;
    
    frameStep=1;              // plot data for every frame
  }   
  
  //Main task. Executed in background thread.
  @Override
  protected Boolean doInBackground() throws Exception
  {
    try
    {
    	
       // Blocks until the shared permit is free; the finally block releases it and unlocks the
       // sample.
       semaphore.acquire();
       
    int cnt;
    ChemicalSample cs = map.getChemicalSample();
    TrajectoryPart trajectories = (TrajectoryPart)cs.getSamplePart(DataDictionary.TRAJECTORYID);
    boolean collectTrajectoryData = false;
    Supergroups sgTable = cs.getSupergroups();
    // Trajectory frames are processed if any supergroup asks for trajectory data.
    for(cnt = 0; cnt < sgTable.size(); cnt++)
      collectTrajectoryData |= sgTable.isCollectTrajectoryData(sgTable
          .getPartRef(cnt));

    // The sample is locked while frames are loaded into it.
    cs.setReadLocked(true);
    cs.setWriteLocked(true);    

    boolean updateCSF = false;
    // The sample must be loaded with each frame when a series measures a CSF label or when the map
    // content changes per frame.
    for(cnt = 0; cnt < yVar.length; cnt++)
      updateCSF |= (yVar[cnt].getType() == Dependent.Type.CSF);
    updateCSF |= map.isContentChanging();
    
    boolean csfUpdated = false;
    // Kept so that the sample can be returned to this frame after the loop.
    int originalMappedFrame = map.getCurrentlyMappedFrame();
    int[] index = new int[yVar.length];
    // For each MAP series, finds the position of its dependent in the map's dependent list by
    // identity, which later gives the element offset inside a frame.
    for(int j = 0; j < yVar.length; j++)
    {
      if(yVar[j].getType() == Dependent.Type.MAP)
      {
        for(int i = 0; i < map.getMapDependents().size(); i++)
        {
          if(yVar[j].getMapDependent() == map.getMapDependents().get(i))
          {
            index[j] = i;
            break;
          }
        }
        assert index[j] >= 0 : "Did not identify dependent "
            + yVar[j].getMapDependent().getDependentVariableName();
      }
    }

    // Walks upward whichever order start and end were given in.
    int startPos = (startFrame < endFrame) ? startFrame : endFrame;
    int endPos = (startFrame < endFrame) ? endFrame : startFrame;
    for(int i = startPos; i <= endPos; i += frameStep)
    {
      double x = getX(i);
      // Frames whose points are all already stored and whose trajectory data is present are
      // skipped.
      if(isFrameNeeded(x, i, trajectories))
      {
        MapFrame currentFrame = null;
        try
        {
          currentFrame = map.getFrame(i);
        }
        catch(FrameAccessException fae)
        {
          // A read failure ends the loop; points gathered so far remain in extractedData.
          m_log.error("Failed to read a frame",fae);
          this.fae = fae;
          break;
        }
        if(updateCSF)
        {
          map.setChemicalSampleToMapFrame(currentFrame);
          csfUpdated = true;
        }
        if(trajectories != null && collectTrajectoryData)
          trajectories.processFrame(i, map);
        for(int j = 0; j < yVar.length; j++)
        {
          if(yVarNeeded[j])
          {
            double y = 0;
            if(yVar[j].getType() == Dependent.Type.MAP)
            {
              // Reads the raw element at this dependent's offset in the frame, then converts it to
              // the units the user expects.
              y = currentFrame.valueAt(map.getOffsetToElement(index[j]));

              y = yVar[j].getMapDependent().convertToUserExpectedUnits(y,
                  map.getSource().isUnitAutoConversionExpected());
            }
            else
              y = getLabelValue(yVar[j].getPartRef());
            // Each series is keyed by its dependent's toString.
            extractedData.add(yVar[j].toString(), x, y);
          }
        }
      }
      // Percentage of the window covered so far: with start 10 and end 110, frame 60 gives 50.
      int progress = (int)Math.round(100*((double)(i-startFrame))/((double)(endFrame-startFrame)));
      setProgress(progress);
      // Cancellation is checked only after the current frame's points are stored, so partial
      // series remain.
      if(isCancelled)
        break;
    }

    // check whether the map has atoms that are out of the boundaries:
    IMap.Source mapSource = map.getSource();
    // Only SIM and MD_ME maps are checked.
    if(mapSource == IMap.Source.SIM || mapSource == IMap.Source.MD_ME)
    {
      boolean[] periodic = map.getPeriodicConditionAxes();
      float[] x = map.getX();
      float[] y = map.getY();
      float[] z = map.getZ();

      int i = 0;
      while(i < x.length)
      {
        // TODO check whether other atoms will be also out of boundaries after
        // application of boundary conditions
        if((!periodic[0] && (Math.abs(x[i]) > 1.5f))
            || (!periodic[1] && (Math.abs(y[i]) > 1.5f))
            || (!periodic[2] && (Math.abs(z[i]) > 1.5f)))
        {
          outsideAtomsCount++;
        }
        i++;
      }
    }

    // Puts the frame that was mapped before extraction back into the sample.
    if(csfUpdated || map.isContentChanging())
    
      try
      {
        MapFrame originalFrame = map.getFrame(originalMappedFrame);
        map.setChemicalSampleToMapFrame(originalFrame);
      }
      catch(FrameAccessException fae)
      {
        m_log.error("Failed to restore an original frame",fae);
        this.fae = fae;
      }
    }
    catch(Exception ex)
    {
      // Any other exception is kept for wasError, logged, and shown in a dialog.
      error = ex;
      ex.printStackTrace();
      m_log.error(ex);
      JOptionPane.showMessageDialog(
          null, 
          ex.toString(), 
          "WELVITIX", 
          JOptionPane.ERROR_MESSAGE);
    }
    finally
    {
        semaphore.release();
        map.getChemicalSample().setReadLocked(false);
        map.getChemicalSample().setWriteLocked(false);
    }

    // Returns the cancel flag rather than a success indicator.
    return isCancelled;
  }

  /**
   * Measures a CSF label on the sample as it is currently loaded, and yields 0 when the label's
   * table is absent.
   */
  private double getLabelValue(PartRef labelRef)
  {
    GeometryLabel labelTable = (GeometryLabel)map.getChemicalSample()
        .getSamplePart(labelRef.getTableID());
    if(labelTable != null)
      return labelTable.measureValue(labelRef);
    return 0;
  }

  /**
   * Refills yVarNeeded for this x as a side effect, which the extraction loop reads right after
   * the call; a frame is needed when any series lacks a point at x or the trajectory part reports
   * the frame missing.
   */
  private boolean isFrameNeeded(double x, int frameNumber,
      TrajectoryPart trajectories)
  {
    boolean neededForYVar = false;
    for(int i = 0; i < yVar.length; i++)
    {
      yVarNeeded[i] = extractedData.isFrameNeeded(yVar[i].toString(), x);
      neededForYVar |= yVarNeeded[i];
    }
    return neededForYVar || (trajectories != null
        && trajectories.isFrameMissing(frameNumber));
  }

  //Executed in event dispatching thread
  @Override
  protected void done()
  {
    super.done();
    // Closes the monitor whether the run finished, failed or was cancelled.
    progressBar.close();
    if(fae != null)
    {
      JOptionPane.showMessageDialog(parent, "Error during reading frames: "
          + fae.getLocalizedMessage(), "I/O error",
          JOptionPane.ERROR_MESSAGE);
    }
  }

  // /
  // PropertyChangeListener implementation
  // /
  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    if("progress".equals(evt.getPropertyName()))
    {
      progressBar.setProgress((Integer)evt.getNewValue());
    }
    // Cancellation is polled on every property event, not only on progress events.
    isCancelled |= progressBar.isCanceled();
  }

  public boolean wasCancelled()
  {
    return isCancelled;
  }

  public boolean wasError()
  {
    // True after a frame read failure or any other exception caught in doInBackground.
    return fae != null || error != null;
  }


  /**
   * Copies from extractedData into slice the points of every dependent at each x of the current
   * window and step.
   */
  public void selectDataInto(ExtractedData slice,boolean clearSliceData)
  {
    if(clearSliceData)
      slice.clear();
    for(Dependent dep : yVar)
    {
      int startPos = (startFrame < endFrame) ? startFrame : endFrame;
      int endPos = (startFrame < endFrame) ? endFrame : startFrame;
      for(int i=startPos;i<=endPos;i+=frameStep)
      {
        double x = getX(i);
        slice.add(extractedData, dep.toString(), x);
      }
    }
    
  }
  
  /**
   * True only when no frame in the window is needed, which means extraction can be skipped; also
   * rewrites yVarNeeded.
   */
  public boolean isAllDataAvailable()
  {
    boolean allDataAvailable = true;
    int startPos = (startFrame < endFrame) ? startFrame : endFrame;
    int endPos = (startFrame < endFrame) ? endFrame : startFrame;

    ChemicalSample cs = map.getChemicalSample();
    TrajectoryPart trajectories = (TrajectoryPart)cs.getSamplePart(DataDictionary.TRAJECTORYID);

    for(int i=startPos;i<=endPos;i+=frameStep)
    {
      double x = getX(i);
      allDataAvailable &= !isFrameNeeded(x, i, trajectories);
      if(!allDataAvailable) 
        break;
    }
    
    return allDataAvailable;
  }
  
  public int getOutsideAtomsCount()
  {
    return outsideAtomsCount;
  }
  
  /**
   * Inverse of the frame mapping: with an initial configuration, frame 1 maps to the beginning
   * value, so beginning 0, step 0.5 and frame 7 give 3.0.
   */
  private double getX(int mapFrame)
  {
    double x;
    if (map.isInitialConfigPresent())
      x = xVar.getBeginningValue() + (mapFrame - 1) * xVar.getStepSize();
    else
      x = xVar.getBeginningValue() + mapFrame * xVar.getStepSize();
    return x;
  }
}
