/*
 * Computes summary statistics over a column's numeric cells: the count, the signed mean, the mean
 * of absolute values, the sample variance, the standard deviation, the minimum, the maximum and
 * the Euclidean norm. It also carries these values through copying, XML and display text. init
 * makes two passes over the cells, first for sums, extremes and the sum of squares, then for
 * squared deviations from the finished mean. toElement and the Element constructor use the same
 * attribute names. The two description methods print with four decimals and leave out min and max
 * while those still hold their starting sentinels.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.PrintfFormat;
import com.welvitix.ResourceManager;
import com.welvitix.Util;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Column statistics (min, max, mean, etc.)
 */
public class ColumnStatistics {
	
	/**
	 * Shared by both description methods and prints four digits after the decimal point, so 2.5
	 * appears as "2.5000".
	 */
	static PrintfFormat labelFormat = new PrintfFormat("%.4lf");
	
	/**
	 * init sets this to the number of cells for which Column.getDoubleFromCell returned a non-null
	 * value.
	 */
	int numberOfValues = 0;	//may be different from number of rows

	double dataAverage = 0;	//signed average
	/**
	 * Mean of absolute values: for the values -2 and 4 this is 3, while dataAverage is 1.
	 */
	double dataUnsignedAverage = 0;
	
	double dataVariance = 0;
	double dataStandardDeviation = 0;
	
	/**
	 * The minimum starts at the largest double and the maximum at its negative, so the first real
	 * value replaces both. If no value is found, both stay put, and the description methods
	 * compare against these exact values to hide min and max.
	 */
	double dataMin = Double.MAX_VALUE;
	double dataMax = -Double.MAX_VALUE;
	
	/**
	 * After init, the square root of the sum of squares of the numeric values; for example, the
	 * values 3 and 4 give 5.
	 */
	double normalization = 1.0;


	/**
	 * Computes the statistics of the given column
	 * @param propertyColumn
	 */
	public ColumnStatistics(Column propertyColumn) {
		super();
		// init resets every field itself, so re-running it on an existing instance gives the same
		// result as building a new one.
		init(propertyColumn);
	}
	
	/**
	 * Clone
	 * @param columnStatistics
	 */
	public ColumnStatistics(ColumnStatistics columnStatistics) {
		// All eight fields are primitives, so the copy is fully independent of the source.
		dataAverage = columnStatistics.dataAverage;
		dataUnsignedAverage = columnStatistics.dataUnsignedAverage;
		dataVariance = columnStatistics.dataVariance;
		dataStandardDeviation = columnStatistics.dataStandardDeviation;
		dataMin = columnStatistics.dataMin;
		dataMax = columnStatistics.dataMax;
		normalization = columnStatistics.normalization;
		numberOfValues = columnStatistics.numberOfValues;
	}
	
	
	/**
	 * Returns XML
	 * @return
	 */
	public Element toElement()
	{
		// These attribute names must stay in step with the ones read by the Element constructor.
		Element columnStatistics = DocumentHelper.createElement("columnStatistics");
		
		columnStatistics.addAttribute("numberOfValues", Integer.toString(numberOfValues));
		columnStatistics.addAttribute("dataAverage", Double.toString(dataAverage));
		columnStatistics.addAttribute("dataUnsignedAverage", Double.toString(dataUnsignedAverage));
		columnStatistics.addAttribute("dataVariance", Double.toString(dataVariance));
		columnStatistics.addAttribute("dataStandardDeviation", Double.toString(dataStandardDeviation));
		columnStatistics.addAttribute("dataMax", Double.toString(dataMax));
		columnStatistics.addAttribute("dataMin", Double.toString(dataMin));
		columnStatistics.addAttribute("normalization", Double.toString(normalization));
		
		return columnStatistics;
	}
	
	/**
	 * Loads statistics from XML
	 * @param elementArg
	 */
	public ColumnStatistics(Element elementArg) {
		
		// The argument is the parent that holds a "columnStatistics" child, not the element that
		// toElement returns. The child must exist, because its attributes are read without a null
		// check.
		Element columnStatistics = elementArg.element("columnStatistics");

		String numberOfValuesString = columnStatistics.attributeValue("numberOfValues");
		// A missing count leaves 0. An unparsable count prints a stack trace and also leaves 0.
		if (numberOfValuesString !=null) {
			try {
				numberOfValues = Integer.parseInt(numberOfValuesString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		// Handling of absent or malformed values for the remaining attributes is left to
		// Util.parseDouble.
		dataAverage = Util.parseDouble(columnStatistics.attributeValue("dataAverage"));
		
		//unsigned average may be absent
		String unsignedAvDouble=columnStatistics.attributeValue("dataUnsignedAverage");
		// An element without this attribute keeps the field initializer's 0.
		if (unsignedAvDouble!=null)
		{
			dataUnsignedAverage=Util.parseDouble(unsignedAvDouble);
		}
		dataVariance = Util.parseDouble(columnStatistics.attributeValue("dataVariance"));
		dataStandardDeviation = Util.parseDouble(columnStatistics.attributeValue("dataStandardDeviation"));
		dataMax = Util.parseDouble(columnStatistics.attributeValue("dataMax"));
		dataMin = Util.parseDouble(columnStatistics.attributeValue("dataMin"));
		normalization = Util.parseDouble(columnStatistics.attributeValue("normalization"));
	}	
	
	/**
	 * Initialization
	 * @param propertyColumn
	 */
	public void init(Column propertyColumn)
	{
		int numEligibleRowsUsed=0;
		// First accumulates the sum of squares, which is square-rooted after the loop.
		normalization = 0;
		
		dataAverage=0.0;
		dataUnsignedAverage=0.0;
		dataVariance=0.0;
		dataStandardDeviation=0.0;
		dataMin=Double.MAX_VALUE;
		dataMax=-Double.MAX_VALUE;
		numberOfValues=0;
	
		int n=propertyColumn.getSize();
		for(int i=0;i<n;i++)
		{
			// Cells that give null are skipped completely, so they count toward neither the total
			// nor min/max.
			Double dataDoubleValue=Column.getDoubleFromCell(propertyColumn, i);
			if(dataDoubleValue!=null)
			{
				double dataValue=dataDoubleValue.doubleValue();
				dataAverage+=dataValue;
				dataUnsignedAverage+=Math.abs(dataValue);
				if(dataValue<dataMin)
				{
					dataMin=dataValue;
				}
				if(dataValue>dataMax)
				{
					dataMax=dataValue;
				}
				numEligibleRowsUsed++;
				
				normalization += dataValue*dataValue;
			}
		}
		numberOfValues=numEligibleRowsUsed;
		
		normalization = Math.sqrt(normalization);
		
		// With no numeric values, the averages, variance and deviation stay 0 and min/max keep
		// their sentinels, which also avoids dividing by zero.
		if(numberOfValues!=0)
		{
			dataAverage/=numberOfValues;
			dataUnsignedAverage/=numberOfValues;
			double delta;
			// A second pass is needed because each deviation uses the final mean. Each cell is
			// read again through getDoubleFromCell.
			for(int i=0;i<n;i++)
			{
				Double dataValue =Column.getDoubleFromCell(propertyColumn, i);
				if(dataValue!=null)
				{
					delta=dataValue-dataAverage;
					dataVariance+=delta*delta;
				}
			}
			// Uses the sample variance, dividing by n-1. For 1, 2 and 3 the mean is 2, the squared
			// deviations sum to 2, and the variance and deviation are both 1. A single value
			// leaves the sum, and so the variance, at 0.
			if(numEligibleRowsUsed>1)
			{
				dataVariance=dataVariance/(numberOfValues-1);
			}
			dataStandardDeviation=Math.sqrt(dataVariance);
		}

	}
	
	/**
	 * Clone
	 * @return
	 */
	public ColumnStatistics copy() {
		return new ColumnStatistics(this);
	}

	
	/**
	 * @return Returns the dataAverage.
	 */
	public double getDataAverage() {
		return dataAverage;
	}
	
	/**
	 * @return Returns the dataMax.
	 */
	public double getDataMax() {
		return dataMax;
	}
	
	/**
	 * @return Returns the dataMin.
	 */
	public double getDataMin() {
		return dataMin;
	}
	
	/**
	 * @return Returns the dataStandardDeviation.
	 */
	public double getDataStandardDeviation() {
		return dataStandardDeviation;
	}
	
	/**
	 * @return Returns the dataVariance.
	 */
	public double getDataVariance() {
		return dataVariance;
	}
	
	public double getNormalization() {
		return normalization;
	}

	/**
	 * Get formatted text describing the statistics (without sqrt()
	 * or squaring)
	 * @return statistics description
	 */
	public String getDescriptionText() {
		// Each entry is a localized label from ResourceManager, a space, the value and a newline,
		// and the text starts with an empty line.
		StringBuffer result = new StringBuffer();
		result.append("\n");
		result.append(ResourceManager.getResource("NUMBEROFVALUES"));
		result.append(" ");
		result.append(numberOfValues);
		result.append("\n");
		result.append(ResourceManager.getResource("AVERAGE"));
		result.append(" ");
		result.append(labelFormat.sprintf(dataAverage));
		result.append("\n");
		result.append(ResourceManager.getResource("UNSIGNEDAVERAGE"));
		result.append(" ");
		result.append(labelFormat.sprintf(dataUnsignedAverage));
		result.append("\n");
		result.append(ResourceManager.getResource("STANDARD_DEVIATION"));
		result.append(" ");
		result.append(labelFormat.sprintf(dataStandardDeviation));
		result.append("\n");
		result.append(ResourceManager.getResource("VARIANCE"));
		result.append(" ");
		result.append(labelFormat.sprintf(dataVariance));
		result.append("\n");
		// Skipped when no numeric value was seen, so the sentinel is never printed.
		if (dataMin != Double.MAX_VALUE) {
			result.append(ResourceManager.getResource("MINIMUM"));
			result.append(" ");
			result.append(labelFormat.sprintf(dataMin));
			result.append("\n");
		}
		if (dataMax != -Double.MAX_VALUE) {
			result.append(ResourceManager.getResource("MAXIMUM"));
			result.append(" ");
			result.append(labelFormat.sprintf(dataMax));
			result.append("\n");
		}
		
		return result.toString();
	}

	/**
	 * Get formatted text describing the statistics (without sqrt()
	 * or squaring)
	 * @return statistics description
	 */
	public String getDescriptionForAFootnote() {
		// Same items as getDescriptionText on one line separated by "; ". Only the maximum ends in
		// ".", so without it the text ends with "; ".
		StringBuffer result = new StringBuffer();
		result.append(ResourceManager.getResource("NUMBEROFVALUES"));
		result.append(" ");
		result.append(numberOfValues);
		result.append("; ");
		result.append(ResourceManager.getResource("AVERAGE"));
		result.append(" ");
		result.append(labelFormat.sprintf(dataAverage));
		result.append("; ");
		result.append(ResourceManager.getResource("UNSIGNEDAVERAGE"));
		result.append(" ");
		result.append(labelFormat.sprintf(dataUnsignedAverage));
		result.append("; ");
		result.append(ResourceManager.getResource("STANDARD_DEVIATION"));
		result.append(" ");
		result.append(labelFormat.sprintf(dataStandardDeviation));
		result.append("; ");
		result.append(ResourceManager.getResource("VARIANCE"));
		result.append(" ");
		result.append(labelFormat.sprintf(dataVariance));
		result.append("; ");
		if (dataMin != Double.MAX_VALUE) {
			result.append(ResourceManager.getResource("MINIMUM"));
			result.append(" ");
			result.append(labelFormat.sprintf(dataMin));
			result.append("; ");
		}
		if (dataMax != -Double.MAX_VALUE) {
			result.append(ResourceManager.getResource("MAXIMUM"));
			result.append(" ");
			result.append(labelFormat.sprintf(dataMax));
			result.append(".");
		}
		
		return result.toString();
	}

	
}
