package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.workspace.chemicalspreadsheet.RegressionQuality;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps up to MAX_NUMBER_BEST_QSARS regressions. Slot i pairs bestCoefficients[i] with
 * regressionQuality[i]. Filled slots sit at the front, in descending order of r^2.
 */
public class BestQSARs {
	private static final Logger m_log = LogManager.getLogger(BestQSARs.class);


	/**
	 * The arrays below are sized from this value when an instance is created. Changing it
	 * afterwards does not resize existing instances.
	 */
	public static int MAX_NUMBER_BEST_QSARS = 25;
	
	String methodUsedToDetermineBestQSARs = "";
	
	int numBestCoefficients;
	double[][] bestCoefficients = new double[MAX_NUMBER_BEST_QSARS][];
	ArrayList dependents;
	
	RegressionQuality[] regressionQuality = new RegressionQuality[MAX_NUMBER_BEST_QSARS];
	
	BestQSARs(int numCoefficients, ArrayList dependents, String methodUsedToDetermineBestQSARs)
	{
		this.methodUsedToDetermineBestQSARs = methodUsedToDetermineBestQSARs;
		numBestCoefficients = numCoefficients;
		this.dependents = dependents;
		
		for (int b=0; b<MAX_NUMBER_BEST_QSARS; b++)
		{
		bestCoefficients[b] = new double[numBestCoefficients];
		for (int i=0; i<numBestCoefficients; i++)
		{
			bestCoefficients[b][i] = 0;
		}
		}
	}
	/**
	 * Returns one past the last non-null quality slot, which is the entry count because slots fill
	 * from the front. Returns 0 when empty.
	 */
	public int size()
	{
		for (int i = MAX_NUMBER_BEST_QSARS; --i >= 0;)
		{
			if(regressionQuality[i] != null)
			{
				return i+1;
			}
		}
		return 0;
	}
	
	
	public String getMethodUsedToDetermineBestQSARs() {
		return methodUsedToDetermineBestQSARs;
	}
	public void setMethodUsedToDetermineBestQSARs(
			String methodUsedToDetermineBestQSARs) {
		this.methodUsedToDetermineBestQSARs = methodUsedToDetermineBestQSARs;
	}
	public double getRSquared(int i) {
		return regressionQuality[i].rSquare;
	}
	public String toString()
	{
		StringBuffer string = new StringBuffer();
		for(int i=0; i<MAX_NUMBER_BEST_QSARS; i++)
		{
			if(regressionQuality[i] != null)
			{
				string.append(i).append(": ")
				.append(regressionQuality[i].rSquare).append("\n");
			}
		}
		
		return string.toString();
	}
	
	public String topFive()
	{
		StringBuffer string = new StringBuffer();
		for(int i=0; i<5; i++)
		{
			if(regressionQuality[i] != null)
			{
				string.append(i).append(": ")
				.append(regressionQuality[i].rSquare).append(";  ");
			}
		}
		
		return string.toString();
	}
	
	/**
	 * Each incoming entry goes through the same duplicate check and ordered insert as a single
	 * addition.
	 */
	public void mergeWith(BestQSARs bestQSARs)
	{
		int n = bestQSARs.size();
		for(int i=0; i<n; i++)
		{
			if (bestQSARs.regressionQuality[i] != null)
			{
				setBestCoeffients(bestQSARs.bestCoefficients[i],bestQSARs.regressionQuality[i]);
			}
		}
	}
	
	/**
	 * Stores the coefficients array itself, not a copy, and keeps the r^2 order. Returns 1 minus
	 * the lowest stored r^2, or 1 when nothing is stored.
	 */
	public double setBestCoeffients(double[] coefficients, RegressionQuality regressionQual)
	{
		double error = 1;
		RegressionQuality rQuality = null;
		// Both arrays are always locked in this order, qualities first, so concurrent callers
		// cannot deadlock here.
		synchronized (regressionQuality)
		{
		synchronized (bestCoefficients) {
			
			if(Math.abs(regressionQual.rSquare-1) < 0.000001)
			{
				m_log.error("Unbelievable perfect r^2: " + regressionQual.rSquare);
			}
		
		//if an entry with the same r^2 (to 0.001) and the same coefficients
		//(to 0.001) is already stored, do not add this one
		boolean notPresent = true;
		for (int i = 0; i < regressionQuality.length && notPresent; i++)
		{
			rQuality = regressionQuality[i];

			if(rQuality != null)
			{
		
			// Example: r^2 values of 0.8505 and 0.8500 differ by 0.0005 and count as equal. The
			// entry is then a duplicate only if every coefficient also matches within 0.001.
			if ( Math.abs(regressionQual.rSquare - rQuality.rSquare) < 0.001 )
			{
				notPresent = false;
				for(int j=0; j < coefficients.length; j++)
				{
					if (Math.abs(bestCoefficients[i][j] - coefficients[j]) > 0.001) 
					{
						notPresent = true;;
						break;
					}
				}
			}
			}
		}
		
		//if this is not present, insert it in descending order of r^2
		
		if(notPresent )
		{
		for (int i = 0; i < regressionQuality.length ; i++)
		{
			rQuality = regressionQuality[i];

			if(rQuality != null)
			{
		
			// Same duplicate test as above. A match here ends the scan without inserting.
			if ( Math.abs(regressionQual.rSquare - rQuality.rSquare) < 0.001 )
			{
				notPresent = false;
				for(int j=0; j < coefficients.length; j++)
				{
					if (Math.abs(bestCoefficients[i][j] - coefficients[j]) > 0.001) 
					{
						notPresent = true;;
						break;
					}
				}
				if( ! notPresent) break;
			}
			
			if(regressionQual.rSquare > rQuality.rSquare )
			{
				// Moving from the last slot down to i+1 shifts each entry one place later and
				// drops the last one. Example: inserting at 2 moves 23 to 24, and so on down to 2
				// to 3.
				for(int j = regressionQuality.length; --j > i; )
				{
					bestCoefficients[j] = bestCoefficients[j-1];
				}
				
				bestCoefficients[i] = coefficients;
				
				for(int j = regressionQuality.length; --j > i; )
				{
					regressionQuality[j] = regressionQuality[j-1];
				}
				regressionQuality[i] = regressionQual;
				
				break;
			}
			}
			else
			{
				// The first empty slot is reached only when every stored entry has a higher r^2,
				// so appending here keeps the order.
				bestCoefficients[i] = coefficients;
				regressionQuality[i] = regressionQual;
				break;
			}
		}
		
		// Example: if the worst stored r^2 is 0.72, the return value is 0.28.
		for (int i = regressionQuality.length; --i >= 0; )
		{
			rQuality = regressionQuality[i];
			if(rQuality != null)
			{
				error = 1 - rQuality.rSquare;
				break;
			}
		}
		}
		
		}
		}
		return error;
	}

	/**
	 * returns an array of coefficients in the order of the specified dependents
	 * @param dependents
	 * @return
	 */
	public double[] getBest(ArrayList dependents)
	{
		// Always reads slot 0, the best QSAR. dependents.size() must not exceed the coefficient
		// count given at construction.
		int i=0,j=0,m=0;
		
		double[] coefficients = new double[dependents.size()];
		m = dependents.size();
		for(j=0; j<m; j++)
		{
			coefficients[j] = bestCoefficients[i][j];
		}
				
		return coefficients;
	}

	/**
	 * removes any QSARs that are not linear
	 * @param dependents
	 */
	public void removeNonLinear(ArrayList dependents)
	{
				
		// Scans slots from last to first. A slot with a non-zero coefficient on a property named
		// with ^, 1.0/, ln( or sqrt( is dropped by shifting the later coefficient rows up one. The
		// quality slots move with them, and the last slot is cleared.
		int i=MAX_NUMBER_BEST_QSARS, ii=0, j=0,jj=0, m=0;
		
		nonLinear:
		while(--i >= 0)
		{
			m = dependents.size();
			for(j=0; j<m; j++)
			{
				if(bestCoefficients[i][j] != 0)
				{
					PropertyColumn dependent = (PropertyColumn)dependents.get(j);
					String propertyName = dependent.getPropertyName();
					if(StringUtils.contains(propertyName,'^') ||
							StringUtils.contains(propertyName,"1.0/") ||
							StringUtils.contains(propertyName,"ln(") ||
							StringUtils.contains(propertyName,"sqrt("))
							{
						for(ii=i+1; ii < MAX_NUMBER_BEST_QSARS; ii++)
							{
							bestCoefficients[ii-1] = bestCoefficients[ii];
							regressionQuality[ii-1] = regressionQuality[ii];
						}
						bestCoefficients[MAX_NUMBER_BEST_QSARS-1] = new double[numBestCoefficients];
						regressionQuality[MAX_NUMBER_BEST_QSARS-1] = null;
				
						continue nonLinear;
					}
				}
			}
		}
		
		
	}

	
	
	
	
	/**
	 * returns an array of descriptors indices that have non-zero coefficients
	 * @param dependents
	 * @return
	 */
	public int[] getBestDescriptors(ArrayList dependents)
	{
		// Counts non-zero coefficients per dependent over all slots; empty slots hold zeros and
		// add nothing. Example: non-zero counts {0,3,0,1} give {1,3}.
		int i=MAX_NUMBER_BEST_QSARS, j=0, m=0;
		
		int[] descriptorIndices = new int[dependents.size()];
		while(--i >= 0)
		{
			m = dependents.size();
			for(j=0; j<m; j++)
			{
				if(bestCoefficients[i][j] != 0)
				{
					descriptorIndices[j]++;
					
				}
			}
		}
		
		j=0;
		for(i=0; i<descriptorIndices.length; i++)
		{
			if(descriptorIndices[i] > 0) j++;
		}
		
		int[] bestDescriptorIndices = new int[j];
		
		j=0;
		for(i=0; i<descriptorIndices.length; i++)
		{
			if(descriptorIndices[i] > 0) 
			{
				bestDescriptorIndices[j] = i;
				j++;
			}
		}
				
		return bestDescriptorIndices;
	}
	
	
	
	/*
	 * returns the r-squared value of the best QSAR.  
	 * if there are no QSARs, return 0
	 */
	public double getBestRSquared()
	{
		RegressionQuality regressionQuality0 = 
    		regressionQuality[0];
		if (regressionQuality0 != null)
		{
			return regressionQuality0.rSquare;
			
		}
		else
		{
			return 0;
		}
	}

	/*
	 * returns the r-squared value of the worst QSAR.  
	 * if there are no QSARs, return 0
	 */
	public double getWorstRSquared()
	{
		// The worst entry is the last non-null slot, because entries are kept in descending r^2.
		double worst = 0;
		for (int i = MAX_NUMBER_BEST_QSARS; --i >= 0; )
		{
			if (regressionQuality[i] != null)
			{
				worst =  regressionQuality[i].rSquare;
				break;
			}
		}
		
		return worst;
		
	}

	/**
	 * returns the coefficients of the given QSAR in the order of the dependents
	 * (the best QSAR if the index is out of range)
	 * @param whichQSAR
	 * @return
	 */
	public double[] getBest(int whichQSAR)
	{
		int i=0,j=0,m=0;
		// An index outside 0..MAX_NUMBER_BEST_QSARS-1 falls back to slot 0, the best QSAR.
		if (whichQSAR >= 0 && whichQSAR < MAX_NUMBER_BEST_QSARS)
		{
			i = whichQSAR;
		}
		
		double[] coefficients = new double[dependents.size()];
		m = dependents.size();
		for(j=0; j<m; j++)
		{
			coefficients[j] = bestCoefficients[i][j];
		}
				
		return coefficients;
	}
	
	public RegressionQuality getRegressionQuality(int i)
	{
		return regressionQuality[i];
	}
}
