/*
 * Collects double values, tracking their minimum and maximum, and bins them into equal-width
 * classes with counts and percentages. Values go in through addValue, and calculateStep can
 * suggest a width from the range. calculateHistogram then sets the bounds and fills both arrays,
 * which the getters and compareNormalized read. readHistogram instead builds one from
 * comma-separated text that holds only percentages and no raw values.
 */
package com.welvitix.workspace.md.analysis;

import com.welvitix.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

import junit.framework.Assert;

public class Histogram
{
    /**
     * Storage grows by this many slots at a time.
     */
    private static final int CHUNK_SIZE = 1000;
    private double[] data;
    /**
     * NaN marks that no value has been added yet.
     */
    private double lowestValue = Double.NaN;
    private double lowBound;
    private double highestValue = Double.NaN;
    private double highBound;
    private int dataCount;
    private int stepCount;
    private int[] histogram;
    private double[] normalizedHistogram;

    public Histogram()
    {
	data = new double[CHUNK_SIZE];
    }
    
    public void addValue(double value)
    {
	ensureCapacity();
	data[dataCount++] = value;
	
	//keep track of the min and max
	if (Double.isNaN(lowestValue))
	{
	    lowestValue = value;
	    highestValue = value;
	}
	else
	{
	    lowestValue = Math.min(lowestValue, value);
	    highestValue = Math.max(highestValue, value);
	}
    }
    
    public double getRange()
    {
	return highestValue - lowestValue;
    }
    
    public double calculateStep()
    {
        // The step is one tenth of the power of ten below the range: a range of 37 gives
        // floor(log10 37) = 1 and a step of 1.0.
        double histogramStep = Math.floor(Math.log10(highestValue - lowestValue));
        return Math.pow(10, histogramStep) / 10.0;
    }
    
    public void calculateHistogram(double stepSize)
    {
        // Bounds snap outward to multiples of the step: values from 0.3 to 2.7 with step 0.5 give
        // bounds 0.0 and 3.0, and so 6 classes.
        lowBound = Math.floor(lowestValue / stepSize) * stepSize;
        highBound = Math.ceil(highestValue / stepSize) * stepSize;
        calculateHistogram(stepSize, lowBound, highBound);
    }
    
    public void calculateHistogram(double stepSize, double lowBound, double highBound)
    {
        this.lowBound = lowBound;
        this.highBound = highBound;
        stepCount = (int) Math.round((highBound - lowBound) / stepSize);
        
        histogram = new int[stepCount];
        for (int i = 0; i < dataCount; i++)
        {
            // With those bounds, 2.7 falls in class floor(5.4) = 5.
            int histogramStep = (int)Math.floor( (data[i] - lowBound) / stepSize);
            //a value lying exactly on the high bound belongs to the last class
            if (histogramStep == stepCount)
            {
                histogramStep--;
            }
            histogram[histogramStep]++;
        }
        
        normalizedHistogram = new double[stepCount];
        for (int i = 0; i < stepCount; i++)
        {
            // Each class is stored as a percentage of all values added.
            normalizedHistogram[i] = (double)histogram[i] / (double)dataCount * 100.0;
        }
    }
    

    public double getStepSize()
    {
	// The width is recovered from the bounds and the class count, so it matches the step passed in
	// only up to the rounding of stepCount.
	return (highBound - lowBound) / stepCount;
    }
    
    public int getClassCount()
    {
	return histogram.length;
    }
    
    public int getClassAbundance(int classNumber)
    {
	return histogram[classNumber];
    }
    
    public double getLowBound()
    {
	return lowBound;
    }
    
    public double getHighBound()
    {
	return highBound;
    }
    
    /**
     * Compares bounds, class count and percentages with JUnit assertions, so a mismatch throws an
     * assertion failure instead of returning a result.
     */
    public void compareNormalized(Histogram other)
    {
	//bounds must be the same
	Assert.assertEquals(lowBound, other.lowBound, 1.0e-8);
	Assert.assertEquals(highBound, other.highBound, 1.0e-8);
	Assert.assertEquals(stepCount, other.stepCount);
	for (int i = 0; i < stepCount; i++)
	{
	    Assert.assertEquals(normalizedHistogram[i], other.normalizedHistogram[i], 1.0e-3);
	}
    }
    
    private void ensureCapacity()
    {
	if (dataCount == data.length)
	{
	    // Grows to the next multiple of CHUNK_SIZE, for example from 1000 to 2000 slots, and keeps
	    // the existing values.
	    int newSize = CHUNK_SIZE * (1 + data.length/CHUNK_SIZE);
	    double[] newData = new double[newSize];
	    System.arraycopy(data, 0, newData, 0, data.length);
	    data = newData;
	}
    }
    
    
	public static Histogram readHistogram(BufferedReader br) throws IOException
	{
		Histogram hist = new Histogram();
		// A histogram read from text has no raw values, and dataCount stays 0.
		hist.data = null;
		String line = null;
		double firstClassStart = Double.NaN;
		double secondClassStart = Double.NaN;
		double lastClassStart = Double.NaN;
		ArrayList<Double> abundance = new ArrayList<Double>();
		
		int counter = 0;
		while ( (line = br.readLine()) != null)
		{
			line = line.trim();
			
			//this is the end of the Histogram's section
			if (line.length() == 0)
			{
				// The reader is left just after the blank line that ends the section.
				break;
			}
			
			String[] items = line.split(",");
			
			double classValue = Util.parseDouble(items[0]);
			if (counter == 0)
			{
				firstClassStart = classValue;
			}
			if (counter == 1)
			{
				secondClassStart = classValue;
			}
			lastClassStart = classValue;
			
			abundance.add(Util.parseDouble(items[1]));
			counter++;
		}
		
		double classWidth = secondClassStart - firstClassStart;
		// The last row is not taken as a class: its start moves back one width. Rows at 0, 0.5,
		// 1.0 and 1.5 give 3 classes with bounds 0 and 1.5, and only the first 3 abundances are
		// kept.
		lastClassStart -= classWidth;
		
		hist.stepCount = (int) Math.round((lastClassStart - firstClassStart) / classWidth) + 1;
		assert hist.stepCount == abundance.size() - 1;
		hist.lowBound = firstClassStart;
		hist.highBound = lastClassStart + classWidth;
		
		hist.normalizedHistogram = new double[hist.stepCount];
		for (int i = 0; i < hist.stepCount; i++)
		{
			hist.normalizedHistogram[i] = abundance.get(i);
		}
		
		return hist;
	}

	public int getDataCount() {
		return dataCount;
	}

	public double getData(int index) {
		return data[index];
	}

}
