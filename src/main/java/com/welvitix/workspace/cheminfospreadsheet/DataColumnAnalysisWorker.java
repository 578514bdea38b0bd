/*
 * Converts a column's values in the background into a parallel array. Each value that parses as a
 * double becomes a Double, any other non-null value becomes its string, and null stays null. A
 * ProgressMonitor tracks percent done, and the result goes to the PostProcessor.
 */
package com.welvitix.workspace.cheminfospreadsheet;

import java.awt.Component;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

public class DataColumnAnalysisWorker extends SwingWorker<Void, Integer> {
	public interface PostProcessor {
		public void doneSuccessfully(Object[] convertedData, int numericDataCount);
		public void failed(Exception exception);
	}
	
	private DataColumn column;
	private Object[] convertedData;
	private int numericDataCount;
	private PostProcessor postProcessor;
	private ProgressMonitor progressMonitor;
	
	public DataColumnAnalysisWorker(Component parent, DataColumn column, PostProcessor postProcessor) {
		super();
		this.column = column;
		this.postProcessor = postProcessor;
		progressMonitor = new ProgressMonitor(parent, "Creating input", null, 0, 100);
		progressMonitor.setMillisToPopup(200);
		progressMonitor.setMillisToDecideToPopup(200);
	}
	
	@Override
	protected Void doInBackground() throws Exception {
		convertedData = new Object[column.getDataCount()];
		numericDataCount = 0;
		int reportedProgress = 0;
		
		for(int i = 0; i < convertedData.length; i++) {
			Object value = column.getValueAt(i);
			
			if(value != null) {
				try {
					// Double.valueOf also accepts forms such as "1e3", "NaN" and "Infinity", and
					// each of these counts as numeric.
					convertedData[i] = Double.valueOf(value.toString());
					numericDataCount++;
				}
				catch (NumberFormatException nfe) {
					convertedData[i] = value.toString();
				}
			}
			
			// Percent done, rounded, is published only when it rises. With three values the steps
			// are 33, 67 and 100. An empty column publishes nothing.
			int progress = (int)Math.round((double)(i + 1)/(double)convertedData.length * 100.0);
			
			if(progress > reportedProgress) {
				publish(progress);
				reportedProgress = progress;
			}
		}
		
		return null;
	}
	
	@Override
	protected void process(List<Integer> chunks) {
		for(final int number : chunks) {
			progressMonitor.setProgress(number);
		}
	}
	
	@Override
	protected void done() {
		// done runs on the event thread after the background work ends. get() rethrows any
		// exception from doInBackground wrapped in an ExecutionException, and that exception goes
		// to failed instead of to doneSuccessfully.
		progressMonitor.close();
		try {
			get();
			postProcessor.doneSuccessfully(convertedData, numericDataCount);
		}
		catch (ExecutionException | InterruptedException ee) {
			postProcessor.failed(ee);
		}
	}
}
