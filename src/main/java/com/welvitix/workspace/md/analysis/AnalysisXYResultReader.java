package com.welvitix.workspace.md.analysis;

import com.welvitix.CACheFileType;
import com.welvitix.jfreeproxy.AnalysisXYResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Class to read in the XY data from external file.  It reads both the settings
 * and the data, choosing the parser by the file suffix.
 */
public class AnalysisXYResultReader {
	private AnalysisSettings settings;
	
	public AnalysisXYResultReader( ) {
		
	}
	
	/** Read data from the specified source file.
	 * 
	 * @param source The source file.
	 * @return 
	 * @throws IOException
	 */
	public AnalysisXYResult read(File source) throws IOException {
		BufferedReader br = null;
		AnalysisXYResult result = null;
		try {
			br = new BufferedReader(new FileReader(source));
			// The parser is chosen by file suffix. Each parser reads its settings and then its
			// result from the same reader, in that order.
			if (source.getName().endsWith(CACheFileType.VSC.getDotSuffix())) {
				settings = ViscFunc.parseSettings(br);
				result = ViscFunc.parseResult(br);
			} else if (source.getName().endsWith(CACheFileType.PAR.getDotSuffix()) ||
					source.getName().endsWith(CACheFileType.RIN.getDotSuffix()) ||
					source.getName().endsWith(CACheFileType.PCF.getDotSuffix())) {
				settings = PairFunc.parseSettings(br);
				result = PairFunc.parseResult(br, source.getName());
			} else if (source.getName().endsWith(CACheFileType.MSD.getDotSuffix())) {
				settings = DiffFunc.parseSettings(br);
				result = DiffFunc.parseResult(br);
			} else if (source.getName().endsWith(CACheFileType.DD.getDotSuffix())) {
				settings = DensityDistributionFunc.parseSettings(br);
				result = DensityDistributionFunc.parseResult(br,
						(DensityDistributionSettings) settings);
			} else if (source.getName().endsWith(CACheFileType.XIN.getDotSuffix()) ||
					source.getName().endsWith(CACheFileType.NIN.getDotSuffix())) {
				settings = InterferenceFunction.parseSettings(br);
				result = InterferenceFunction.parseResult(br, source.getName());
			} else if (source.getName().endsWith(CACheFileType.RCF.getDotSuffix()) ||
					source.getName().endsWith(CACheFileType.RSD.getDotSuffix())) {
				settings = RacfFunc.parseSettings(br);
				result = RacfFunc.parseResult(br, source.getName());
			} else if (source.getName().endsWith(CACheFileType.SFF.getDotSuffix())) {
				settings = SffFunc.parseSettings(br);
				result = SffFunc.parseResult(br);
			} else if (source.getName().endsWith(CACheFileType.VCF.getDotSuffix()) ||
					source.getName().endsWith(CACheFileType.VSD.getDotSuffix())) {
					settings = VacfFunc.parseSettings(br);
					result = VacfFunc.parseResult(br, source.getName());
			} else if (source.getName().endsWith(CACheFileType.RG_NM.getDotSuffix())) {
				settings = RadiusOfGyration.parseSettings(br);
				result = RadiusOfGyration.parseResult(br);	
			}

			else {
				// With assertions disabled, an unsupported suffix returns null and leaves settings
				// unchanged.
				assert (false) : "Unsupported extension: " + source.getName();
			}

		} finally {
			if (br != null) {
				br.close();
			}

		}
		
		return result;
	}
	
	public AnalysisSettings getSettings() {
		return settings;
	}
	
	/** Write the analysis output to a file.
	 * 
	 * @param analyzer The analyzer.
	 * @param result The result.
	 * @param resultFile The file to hold the output.
	 * @throws IOException If an error occurs.
	 */
	public void write(IAnalyzerXY analyzer, AnalysisXYResult result, File resultFile) throws IOException {
		PrintWriter pw = null;
		try {
			pw = new PrintWriter( new FileWriter(resultFile));
			// Write out all of the settings information
			analyzer.writeSettings(pw);
			
			// Write the results out in columnar form
			List<String> yAxisLabels = result.getYAxisLabels();
			// One "%.6f" for x plus one "%.6g" per y axis, so two axes give "%.6f     %.6g
			// %.6g".
			String formatString = "%.6f";
			for ( int i=0; i<yAxisLabels.size(); i++) {
				formatString += "     %.6g";
			}
			// Series labels from all axes are merged, kept in first-seen order so the output order
			// is stable.
			Set<String> allYLabels = new LinkedHashSet<>();
			for ( String yAxisLabel : yAxisLabels) {
				allYLabels.addAll( result.getYLabelData(yAxisLabel).keySet());
			}
			double[] xValues = result.getXData();
			Object[] entry = new Object[yAxisLabels.size()+1];
			for ( String yLabel : allYLabels ) {
				// Each series is written as its label line, followed by one row per x value.
				pw.println( yLabel );
				for ( int i=0; i<xValues.length; i++) {
					int y=0;
					entry[y++] = xValues[i];
					for ( String yAxisLabel : yAxisLabels) {
						double[] labelValues = 
								result.getYLabelData(yAxisLabel).get(yLabel);
						if ( labelValues != null ) {
							// Labels might not match
							entry[y++] = labelValues[i];
						} else {
							// An axis without this series gets NaN, so every row keeps the same
							// column count.
							entry[y++] = Double.NaN;
						}
					}
					// Locale.US forces a dot as the decimal separator whatever the default locale
					// is.
					pw.println( String.format(Locale.US, formatString, entry));
				}
			}
			if ( pw.checkError()) {
				throw new IOException("Error writing " + resultFile);
			}
		} finally {
			if ( pw != null) {
				pw.close();
			}
		}
	}
}
