/*
 * Holds histogram data for one of three molecular dynamics analyses and builds AnalysisHistResult
 * chart data from it. The three analyses are Voronoi polyhedron/polygon counts, internal
 * coordinates and radius of gyration. Data comes either from the matching constructor or from
 * open, which picks what to read by the file type of the path (VOR, ICR or RGH_NM). The runtime
 * type of settings tells which build method applies. buildVoronoiResult uses the two maps,
 * buildInternalCoordResult uses histogramData with InternalCoordinatesSettings, and
 * buildRadiusOfGyrationResult uses histogramData alone. Fields a given kind does not fill keep
 * null, NaN or Integer.MIN_VALUE.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.ImportLog;
import com.welvitix.jfreeproxy.AnalysisHistResult;
import com.welvitix.jfreeproxy.AnalysisHistResultUtil;
import com.welvitix.workspace.md.analysis.AnalysisHistResultReader;
import com.welvitix.workspace.md.analysis.AnalysisSettings;
import com.welvitix.workspace.md.analysis.InternalCoordinatesSettings;
import com.welvitix.workspace.md.analysis.RadiusOfGyrationSettings;
import com.welvitix.workspace.md.analysis.VoroFuncSettings;

import java.awt.Component;
import java.io.File;
import java.util.SortedMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Document for histogram charts in molecular dynamics analysis
 */
public class AnalysisHistResultDocument extends Document {

    private static final Logger log = LogManager.getLogger(AnalysisHistResultDocument.class);

    /**
     * Set only for Voronoi data, from a VOR file or the VoroFuncSettings constructor; null
     * otherwise.
     */
    private SortedMap<Integer, int[]> polyhedronResult;

    private SortedMap<Integer, int[]> polygonResult;

    /**
     * Set for internal coordinate and radius of gyration data; null for Voronoi data.
     */
    private double[] histogramData;

    /**
     * NaN means not set. It stays NaN for radius of gyration documents, whether built by
     * constructor or read from RGH_NM.
     */
    private double timeStep = Double.NaN;

    /**
     * Integer.MIN_VALUE means not set, under the same rules as timeStep.
     */
    private int stepIntervalForOutput = Integer.MIN_VALUE;

    /**
     * settings of the analysis
     */
    private AnalysisSettings settings;


    /**
     * Used by the window template; every field stays at its default until open reads a file.
     */
    public AnalysisHistResultDocument() {
    }


    public AnalysisHistResultDocument(SortedMap<Integer, int[]> polyhedronResult, SortedMap<Integer, int[]> polygonResult,
                                      File source, VoroFuncSettings settings, double timeStep, int stepIntervalForOutput) {
        this.polyhedronResult = polyhedronResult;
        this.polygonResult = polygonResult;
        setFilePath(source);
        this.settings = settings;
        this.timeStep = timeStep;
        this.stepIntervalForOutput = stepIntervalForOutput;
    }


    public AnalysisHistResultDocument(double[] intCoordResult, File source, InternalCoordinatesSettings settings) {
        this.histogramData = intCoordResult;
        setFilePath(source);
        this.settings = settings;
        // Takes the time step and output interval from the settings. The radius of gyration
        // constructor leaves both at their defaults.
        timeStep = settings.getTimeStep();
        stepIntervalForOutput = settings.getStepIntervalForOutput();
    }


    public AnalysisHistResultDocument(double[] histogramData, File source, RadiusOfGyrationSettings settings) {
        this.histogramData = histogramData;
        setFilePath(source);
        this.settings = settings;
    }


    @Override
    public boolean open(Component progressParent, String filepath, CACheFileType selectedFileType, ImportLog importLog) throws Exception {
        // The base open runs first; the reads below then use getFilePath() rather than the
        // filepath argument.
        super.open(progressParent, filepath, selectedFileType, importLog);
        boolean opened = false;
        try {
            AnalysisHistResultReader reader = new AnalysisHistResultReader();
            // Types are tried in order. A path matching none reads nothing, and open returns
            // false.
            if (CACheFileType.VOR.matches(filepath)) {
                reader.read(getFilePath());
                polyhedronResult = reader.getPolyhedronResult();
                polygonResult = reader.getPolygonResult();
                timeStep = reader.getTimeStep();
                stepIntervalForOutput = reader.getStepIntervalForOutput();
                settings = reader.getSettings();
                opened = true;
            } else if (CACheFileType.ICR.matches(filepath)) {
                reader.read(getFilePath());
                timeStep = reader.getTimeStep();
                stepIntervalForOutput = reader.getStepIntervalForOutput();
                this.histogramData = reader.getHistogramData();
                settings = reader.getSettings();
                opened = true;
            } else if (CACheFileType.RGH_NM.matches(filepath)) {
                // RGH_NM data carries no time step or interval here, so both keep their defaults.
                reader.read(getFilePath());
                settings = reader.getSettings();
                this.histogramData = reader.getHistogramData();
                opened = true;
            }

            return opened;

        } catch (Exception e) {
            log.error("Failed to open " + filepath, e);
            // Any failure, including a reader error, is logged with its stack trace and rethrown
            // as CACheException carrying only the message.
            throw new CACheException(e.getMessage());
        }
    }


    /**
     * Needs Voronoi data; for other document kinds both maps are null.
     */
    public AnalysisHistResult buildVoronoiResult(boolean polygon, int step) {
        AnalysisHistResult result = AnalysisHistResultUtil.buildVoronoiResult(
                this.polygonResult,
                this.polyhedronResult,
                polygon,
                step,
                3,
                4
        );
        return result;
    }


    public AnalysisHistResult buildInternalCoordResult(int startFrame, int endFrame, int binsCount) {
        // Throws ClassCastException unless this document holds InternalCoordinatesSettings. Call
        // it only for internal coordinate documents.
        InternalCoordinatesSettings icSettings = (InternalCoordinatesSettings) this.settings;
        AnalysisHistResultUtil.Type settingsType = null;
        // A type outside the four listed cases leaves settingsType null.
        switch (icSettings.getType()) {
            case BOND:
                settingsType = AnalysisHistResultUtil.Type.BOND;
                break;
            case ANGLE:
                settingsType = AnalysisHistResultUtil.Type.ANGLE;
                break;
            case TORSION:
                settingsType = AnalysisHistResultUtil.Type.TORSION;
                break;
            case OUT_OF_PLANE:
                settingsType = AnalysisHistResultUtil.Type.OUT_OF_PLANE;
                break;
        }
        // The requested frame range and bin count are passed together with the frame range stored
        // in the settings.
        AnalysisHistResult result = AnalysisHistResultUtil.buildInternalCoordResult(
                this.histogramData,
                startFrame, endFrame, binsCount,
                icSettings.getStartFrame(), icSettings.getEndFrame(),
                settingsType
        );
        return result;
    }


    public AnalysisHistResult buildRadiusOfGyrationResult() {
        // Uses only histogramData and fixed axis labels; settings, time step and interval are not
        // consulted.
        AnalysisHistResult result = AnalysisHistResultUtil.buildGenericResult(
                this.histogramData,
                null, null, 20,
                "Rg [nm]",
                "Distribution [x100%]",
                false
        );
        return result;
    }


    @Override
    public String getName() {
        // The document name is the full path string of its file.
        return getFilePath().getPath();
    }


    /**
     * NaN when the data came without a time step.
     */
    public double getTimeStep() {
        return timeStep;
    }


    /**
     * Integer.MIN_VALUE when the data came without an interval.
     */
    public int getStepIntervalForOutput() {
        return stepIntervalForOutput;
    }


    public AnalysisSettings getSettings() {
        return settings;
    }
}
