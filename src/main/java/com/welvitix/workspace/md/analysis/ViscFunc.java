/*
 * Computes shear viscosity from a frame sequence read through the map. It correlates the
 * off-diagonal pressure components against several staggered time origins, fits a
 * stretched-exponential (KWW) curve to the averaged correlation, and integrates the fit. calc must
 * run before the getters or getResults, which read the out_ fields it fills; calc closes the map
 * when it ends, even on failure. writeSettings and parseSettings share one line order, and
 * parseResult rebuilds a result from its text form.
 */
package com.welvitix.workspace.md.analysis;

import com.welvitix.CACheFileType;
import com.welvitix.ProgressListener;
import com.welvitix.Util;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.datadictionary.UnitConverter;
import com.welvitix.jfreeproxy.AnalysisXYResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ViscFunc implements IAnalyzerXY{

	/**
	 * Share of the progress bar given to the correlation pass; the KWW fit reports the remaining
	 * 90%.
	 */
	private static final double FIRST_PART_CALC_FRACTION = .1;
	public static final double DEFAULT_BETA = 0.01;
	
	
	public ViscFuncSettings settings;
	
	private boolean continueCalc = true;
	
	private double[] out_visc;
	
	private double out_viscGamma;
	private double out_beta;
	private double out_tau;
	private IMap map;
	
	public ViscFunc(IMap map, ViscFuncSettings settings) {
		this.map = map;
		this.settings = settings;
	}
	
	public double[] getViscosity() {
		return out_visc;
	}
	public double getViscGamma() {
		return out_viscGamma;
	}
	public double getBeta() {
		return out_beta;
	}
	public double getTau() {
		return out_tau;
	}

	@Override
	public void calc(ProgressListener listener) throws IOException {
		try {
			calcImpl(listener);
		}
		finally {
			map.close();
		}
	}
	private void calcImpl(ProgressListener listener) throws IOException {

		double mvol = 0;
		double mtemp = 0;

		// Frames needed so the last origin, starting at (number-1)*shift, still gets length
		// samples; e.g. length 100, shift 10, number 5 gives 140.
		int m_maxStep = settings.getLength() + settings.getShift()*(settings.getNumber()-1);
		
		double[] cpres_xy0 = new double[settings.getNumber()];
		double[] cpres_yz0 = new double[settings.getNumber()];
		double[] cpres_zx0 = new double[settings.getNumber()];

		// reset output data
		
		out_visc = new double[settings.getLength()];

		// skip the snapshots to get to the starting point
		for (int skip=0; skip<settings.getStart()-1; skip++) {
			map.readFrame();
		}

		for (int stepCount = 0; stepCount < m_maxStep; stepCount++) {
		
			//skip non-prescribed snapshots
			if ( stepCount > 0) {
				// With interval 3, two frames are read and discarded between samples, so every
				// third frame is used.
				for (int i=1; i<settings.getInterval(); i++) {
					map.readFrame();
				}
			}

			map.readFrame();

			//get total pressure within one layer
			//in  GPa

			double cpres_xy = map.getPressureXY();
			double cpres_yz = map.getPressureYZ();
			double cpres_zx = map.getPressureZX();
			cpres_xy = UnitConverter.getInstance().convertValue(UnitConverter.PASCAL, cpres_xy, UnitConverter.GPA);
			cpres_yz = UnitConverter.getInstance().convertValue(UnitConverter.PASCAL, cpres_yz, UnitConverter.GPA);
			cpres_zx = UnitConverter.getInstance().convertValue(UnitConverter.PASCAL, cpres_zx, UnitConverter.GPA);
			// set initial values

			if (stepCount % settings.getShift() == 0) {

				int i0 = stepCount/settings.getShift();
				if (i0 < settings.getNumber()) {
					cpres_xy0[i0] = cpres_xy;
					cpres_yz0[i0] = cpres_yz;
					cpres_zx0[i0] = cpres_zx;
					mvol += map.getVol();
					mtemp += map.getTemperature();
				}
			}

			// calculate non-normalized g(t)

			for (int i = 0; i < settings.getNumber(); i++) {

				int istart = i * settings.getShift();

				for (int j = 0; j < settings.getLength(); j++) {
					// Lag j for origin i is stepCount-istart; each sample adds to every origin
					// that started at most length-1 steps earlier.
					if (istart + j == stepCount) {

						// calculate out_visc[j] (not normalized)

						double tmp_visc = this.calcSub(
								cpres_xy0[i], cpres_yz0[i], cpres_zx0[i], 
								cpres_xy, cpres_yz, cpres_zx);

						out_visc[j] += tmp_visc;

					}
				}
			}
			//report progress
			if (listener != null) {
				int progress = (int)Math.round(((double)(stepCount+1)) / m_maxStep * FIRST_PART_CALC_FRACTION * 100);
				continueCalc = listener.calcProgressed(progress, 100, null);
				if (!continueCalc) break;
			}


		} // stepCount

		// normalize g(t)

		if (continueCalc) {
			for (int i = 0; i < settings.getLength(); i++) {
				// Averages over origins, and is skipped when the run was cancelled.
				if (settings.getNumber()!=0) out_visc[i] /= settings.getNumber();
			}
		}

		// fitting KWW

		double beta = 0;
		double kB = 1.3806503;
		double beta_min = 0;
		double tau_min = 0;
		double ef_min = 32767;
		double tau;
		double kww;

		// Number of beta trials; with the default 0.01, beta steps from 0.01 up to 2.0 in 200
		// trials.
		int i_Max = (int)(2/settings.getBeta());
		
		double timeStep = map.getTimeStep();
		int stepIntervalForOutput = map.getStepIntervalForOutput();
		
		for (int i=0; i<i_Max && continueCalc; i++)	{

			beta += settings.getBeta();

			for (int j=1; j<settings.getLength(); j++)	{

				// Solves g(t_j)=exp(-(t_j/tau)^beta) for tau at this lag, so each lag proposes one
				// tau for the current beta. Time is timeStep divided by 1e-15, times output
				// interval, lag and sampling interval.
				tau = timeStep/1e-15*stepIntervalForOutput*j*settings.getInterval()/Math.pow(-Math.log(out_visc[j]),1/beta);

				// A correlation value at or below zero, or above one, makes tau NaN, and NaN fails
				// this test, so such lags are skipped.
				if (tau> 1e-7)	 {

					double ef = 0.0;

					// Scores the candidate by the squared error over all lags; the smallest score
					// seen across every beta and tau wins.
					for (int k=0; k<settings.getLength(); k++) {

						kww = Math.exp(-Math.pow(timeStep/1e-15*stepIntervalForOutput*k*settings.getInterval()/tau,beta));

						ef += Math.pow(out_visc[k] - kww,2);	
					}

					// Errors at or above the 32767 starting bound never replace the initial
					// choice.
					if (ef < ef_min) {
						ef_min = ef;
						beta_min = beta;
						tau_min = tau;
					}
				}	
			}
			if (listener != null) {
				int progress = (int)Math.round( 100 * (FIRST_PART_CALC_FRACTION + (double)(i+1) / i_Max * (1-FIRST_PART_CALC_FRACTION) ));
				continueCalc = listener.calcProgressed(progress, 100, null);
				if (!continueCalc) break;
			}

		}

		if (continueCalc) {
			//continue calculation and get viscosity
			beta = beta_min;
			tau = tau_min;

			// The fitted curve integrates to tau*Gamma(1/beta)/beta, which is why beta appears in
			// the denominator below.
			double gamma = getGamma(1/beta);

			out_viscGamma = tau*gamma*mvol/(beta* kB*mtemp)*0.1;

			out_beta = beta;
			out_tau = tau;
		}
	}

	private double calcSub(
			double cpres_xy0, double cpres_yz0, double cpres_zx0,
			double cpres_xy,  double cpres_yz,  double cpres_zx 
			) {

		double visc = 0;
		// Products with the value at the origin; calcSub returns their mean over the three
		// components.
		double visc_xy = cpres_xy * cpres_xy0; 
		double visc_yz = cpres_yz * cpres_yz0; 
		double visc_zx = cpres_zx * cpres_zx0; 

		visc = (visc_xy+visc_yz+visc_zx)/3;

		return visc;
	}

	private double getGamma(double lambda) {

		// Stirling's series for the gamma function: the leading term
		// sqrt(2*pi)*e^-lambda*lambda^(lambda-0.5) times a power series in 1/lambda.
		double gamma = java.lang.Math.sqrt(2*Math.PI)*
		java.lang.Math.exp(-lambda)*
		java.lang.Math.pow(lambda,lambda-0.5);

		double pterm = 1+1/(12*lambda)+1/(288*lambda*lambda)-
		139/(51840*java.lang.Math.pow(lambda,3))-
		571/(2488320*java.lang.Math.pow(lambda,4))+
		163879/(209018880*java.lang.Math.pow(lambda,5))+
		5246819/(75246796800l*java.lang.Math.pow(lambda,6))-
		534703531/(902961561600l*java.lang.Math.pow(lambda,7));

		return    gamma*pterm;
	}
	@Override
	public List<AnalysisXYResult> getResults() {

		Map<String, double[]> yResults = new LinkedHashMap<String, double[]>();
		// The key holds the viscosity, a line break, then beta and tau, so the label spans two
		// lines; parseResult reads two lines back for it.
		yResults.put("viscosity = "+Float.toString((float) out_viscGamma) + " \ncP ("+ Float.toString((float) out_beta) + ", " +Float.toString((float) out_tau) +")", out_visc);

		AnalysisXYResult result = new AnalysisXYResult(yResults, getX(), "t[ps]", "<pij(t)pij(0)>", CACheFileType.VSC.getSuffix(), getDescription());
		List<AnalysisXYResult> allResults = new ArrayList<AnalysisXYResult>();
		allResults.add(result);
		return allResults;
	}
	
	private double[] getX() {
		double[] x = new double[out_visc.length];
		double step = map.getTimeStep();
		// Width of one lag on the x axis: timeStep scaled by 1e12, times output interval and
		// sampling interval, for the t[ps] label.
		double value = step*1e12*map.getStepIntervalForOutput()*settings.getInterval();
		for (int i=0; i<out_visc.length; i++) {
			x[i] = i*value;
		}
		return x;
	}

	@Override
	public String getDescription() {
		return "Shear Viscosity";
	}

	@Override
	public void writeSettings(PrintWriter pw) {
		// Line order must match parseSettings: start, length, interval, shift, number, beta.
		pw.println(settings.getStart());
		pw.println(settings.getLength());
		pw.println(settings.getInterval());
		pw.println(settings.getShift());
		pw.println(settings.getNumber());
		pw.println(String.format("%.6f", settings.getBeta()));
		
	}

	public static ViscFuncSettings parseSettings(BufferedReader br)
			throws IOException, NumberFormatException {
		int start = Integer.parseInt(br.readLine().trim());
		int length = Integer.parseInt(br.readLine().trim());
		int interval = Integer.parseInt(br.readLine().trim());
		int shift = Integer.parseInt(br.readLine().trim());
		int number = Integer.parseInt(br.readLine().trim());
		double beta = Util.parseDouble(br.readLine().trim());
		// The constructor takes number before shift, so the argument order differs from the file
		// order.
		return new ViscFuncSettings(start, length, interval, number, shift, beta);
	}
	public static AnalysisXYResult parseResult(BufferedReader br)
			throws IOException, NumberFormatException {
		
		String yLabel = br.readLine() + "\n" + br.readLine();
		
		ArrayList<Double> xData = new ArrayList<Double>(200);
		ArrayList<Double> yData = new ArrayList<Double>(200);
		
		String line = null;
		// Each data line gives x from its first space-separated field and y from its last.
		while ((line = br.readLine()) != null) {
			String items[] = line.split(" ");
			if (items.length == 0) break;
			xData.add(Util.parseDouble(items[0]));
			yData.add(Util.parseDouble(items[items.length-1]));
		}
		
		double[] x = new double[xData.size()];
		double[] y = new double[xData.size()];
		for (int i=0; i<x.length; i++) {
			x[i] = xData.get(i);
			y[i] = yData.get(i);
		}
		
		Map<String, double[]> yResults = new LinkedHashMap<String, double[]>();
		yResults.put(yLabel, y);
		
		AnalysisXYResult result = new AnalysisXYResult(yResults, x, "t[ps]", "<pij(t)pij(0)>", CACheFileType.VSC.getSuffix(), "Shear Viscosity");
		
		return result;

	}

}
