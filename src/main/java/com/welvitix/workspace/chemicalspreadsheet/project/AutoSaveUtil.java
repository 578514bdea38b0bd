/*
 * Decides when a ProjectWindow is saved while calculations run. submittedForCalculations stamps a
 * start time, and calculationSubmitted and calculationFinished track the IDs still pending. Each
 * finish saves once none remain or once more than five minutes have passed since the last save.
 */
package com.welvitix.workspace.chemicalspreadsheet.project;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AutoSaveUtil
{
  private static final Logger logger = LogManager.getLogger(AutoSaveUtil.class);

  /**
   * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
   */
  private static final long  AUTO_SAVE_SPAN = 5 * 60 * 1000;

  private long lastSaveTime;
  private ProjectWindow pw;
  private Set<String> processedIDs;

  public AutoSaveUtil(ProjectWindow pw)
  {
    this.pw        = pw;
    processedIDs   = Collections.synchronizedSet(new HashSet<String>());
  }

  public void submittedForCalculations()
  {
    lastSaveTime = System.currentTimeMillis();
  }

  public synchronized void calculationSubmitted(String procID)
  {
    processedIDs.add(procID);
  }

  public synchronized void calculationFinished(String procID)
  {
    processedIDs.remove(procID);
    long now = System.currentTimeMillis();
    // Zero means submittedForCalculations was not called first; starting the clock now keeps the
    // span test from firing at once.
    if ( lastSaveTime == 0 )
    {
      logger.warn("Unspecified last save time");
      lastSaveTime = now;
    }
    boolean allFinished = processedIDs.size() == 0;
    if ( allFinished || now - lastSaveTime > AUTO_SAVE_SPAN )
    {
      logger.info("About to" + (allFinished ? " final": "") + " auto-save");
      pw.save();
      lastSaveTime = System.currentTimeMillis();
      logger.info("auto-saved");
    }         

  }
}
