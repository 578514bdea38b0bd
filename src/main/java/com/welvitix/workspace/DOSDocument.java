/*
 * Loads a file into a DOS chart. open runs the base document open, passes the file path to the
 * chart, builds the chart, and then records the absolute path as the document name that windows
 * show as their title.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.ImportLog;
import com.welvitix.jfreeproxy.DOSChart;

import java.awt.Component;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DOSDocument extends Document{
	
	public static final Logger log = LogManager.getLogger(DOSDocument.class);
	
	   private String name;
	   private DOSChart chart = new DOSChart(false);
	   
	   
	   public boolean open(Component pc, String filename, CACheFileType selectedFileType, ImportLog activityLog) throws Exception
	   {
		      super.open(pc, filename, selectedFileType, activityLog);

		      try
		      {
		    	  chart.setData(getFilePath());
		    	  chart.buildChart();
		    	  // This is set last, so if setData or buildChart throws, the name stays null.
		    	  name = getFilePath().getAbsolutePath();
		      }
		      catch(Exception e)
		      {
		    	  log.error("Failed to open " + filename, e);
		    	  // Only the message goes into the rethrown exception; the full stack trace is
		    	  // kept in the log entry above.
		    	  throw new CACheException(e.getMessage());
		      }
		      
		      
		      return true;
	   }
	   
	   
	   public String getName()
	   {
		   return this.name;
	   }//end getName()
	   
	   public DOSChart getChart()
	   {
		   return this.chart;
	   }

}//end class DOSDocument
