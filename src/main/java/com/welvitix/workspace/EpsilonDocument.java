/*
 * Loads a file into an epsilon chart. After the base open, the chart takes the file path and is
 * calculated with DEFAULT_REFR_TYPE and DEFAULT_DOMAIN_TYPE. It is then built, and the absolute
 * path becomes the document name.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.CACheFileType;
import com.welvitix.ImportLog;
import com.welvitix.jfreeproxy.EpsilonChart;

import java.awt.Component;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EpsilonDocument extends Document{
	
	
	 public static final Logger log = LogManager.getLogger(EpsilonDocument.class);
	 private String name;
	   private EpsilonChart chart = new EpsilonChart();
	   
	   
	   public boolean open(Component pc, String filename, CACheFileType selectedFileType, ImportLog activityLog) throws Exception
	   {
		      super.open(pc, filename, selectedFileType, activityLog);

		    	  // There is no local catch here, so any exception from these steps propagates as
		    	  // thrown, and the name stays null.
		    	  chart.setData(getFilePath());
		    	  chart.calculate(EpsilonChart.DEFAULT_REFR_TYPE, EpsilonChart.DEFAULT_DOMAIN_TYPE);
		    	  chart.buildChart();
		    	  name = getFilePath().getAbsolutePath();
		      
		      
		      return true;
	   }
	   
	   
	   public String getName()
	   {
		   return this.name;
	   }//end getName()
	   
	   public EpsilonChart getChart()
	   {
		   return this.chart;
	   }

}//end class EpsilonDocument
