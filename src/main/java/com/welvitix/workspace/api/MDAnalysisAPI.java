package com.welvitix.workspace.api;

import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.dataio.SIMMap;
import com.welvitix.CACheFileType;
import com.welvitix.ProgressListener;
import com.welvitix.Util;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.jfreeproxy.AnalysisXYResult;
import com.welvitix.workspace.md.analysis.AnalysisXYResultReader;
import com.welvitix.workspace.md.analysis.DensityDistributionFunc;
import com.welvitix.workspace.md.analysis.DensityDistributionSettings;
import com.welvitix.workspace.md.analysis.DiffFunc;
import com.welvitix.workspace.md.analysis.DiffFuncSettings;
import com.welvitix.workspace.md.analysis.IAnalyzerXY;
import com.welvitix.workspace.md.analysis.PairFunc;
import com.welvitix.workspace.md.analysis.PairFuncSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Tool to apply molecular dynamics simulation analysis.
 */
public class MDAnalysisAPI {

    /**
     * Calculate the mean squared displacement.
     *
     * @param simulationFile Simulation file path, either .sim or .map.
     * @param axTailFraction Fraction from the end of simulation to be analyzed,
     *                       e.g. 0.3 will analyze the last 30% of frames.
     * @throws java.io.IOException
     */
    public static void meanSquareDisplacement(String simulationFile,
                                              double axTailFraction) throws IOException {
        // A null map means the file type was not recognised; getMap has already printed the
        // reason, so nothing is analysed and nothing is thrown.
        IMap map = getMap(simulationFile);
        if (map != null) {
            try {
                // When an initial configuration is stored, it occupies one of the frames and is
                // not counted as an analysable frame.
                int availableFrameCount = map.getNumberOfFrames();
                if (map.isInitialConfigPresent()) {
                    availableFrameCount--;
                }
                // This start frame is counted from 1 whether or not an initial configuration is
                // present. For example, 101 frames and a fraction of 0.3 give 1 + round(0.7 * 100)
                // = 71.
                int startFrame = 1 + (int) Math.round((1 - axTailFraction) * (availableFrameCount - 1));
                // The cap keeps at least two frames in the window. A fraction of 0 would otherwise
                // give a start of n and only one frame.
                startFrame = Math.min(startFrame, availableFrameCount - 1);
                // The count includes both ends. With 101 frames and a start of 71, that is 101 -
                // 71 + 1 = 31 frames.
                int analyzedFrameCount = availableFrameCount - startFrame + 1;
                DiffFuncSettings settings = new DiffFuncSettings(startFrame, 1, 1, 1,
                        analyzedFrameCount, 0, 0, 0, DiffFuncSettings.VFlag.UNIFORM_XYZ);

                DiffFunc func = new DiffFunc(map, settings);
                func.calc(new AnalysisProgressListener());

                // Results are written before close in the finally block, while the map is still
                // open.
                writeResults(map, func);
            } finally {
                map.close();
            }
        }
    }

    /**
     * Calculate the density distribution along selected coordinate.
     *
     * @param simulationFile Simulation file path, either .sim or .map.
     * @param axTailFraction Fraction from the end of simulation to be analyzed,
     *                       e.g. 0.3 will analyze the last 30% of frames.
     * @param axis Coordinate direction ("X", "Y" or "Z")
     * @param divLength Selected bin segment length.
     * @throws java.io.IOException
     */
    public static void densityDistribution(String simulationFile,
                                           double axTailFraction,
                                           String axis,
                                           double divLength) throws IOException {
        DensityDistributionSettings.Axis ddAxis = null;
        try {
            // The axis name is matched case-insensitively, so "y" and "Y" both select Y.
            ddAxis = DensityDistributionSettings.Axis.valueOf(axis.toUpperCase());
        }
        catch (IllegalArgumentException iae) {
            // An unknown axis is reported and the call returns without opening the simulation
            // file.
            System.err.println(String.format("Invalid axis: %s", axis));
        }

        if (ddAxis != null) {
            IMap map = getMap(simulationFile);
            if (map != null) {
                try {
                    int availableFrameCount = map.getNumberOfFrames();
                    if (map.isInitialConfigPresent()) {
                        availableFrameCount--;
                    }

                    // Frames count from 1: index 0 holds the initial configuration when one is
                    // present, and without one DensityDistributionFunc reads frame 1 at index 0.
                    int firstFrame = 1;
                    // For example, 101 frames with an initial configuration leave 100 available. A
                    // fraction of 1/3 then gives 1 + round(0.6667 * 99) = 67 and an end of 100, so
                    // 34 frames are analysed.
                    int startFrame = firstFrame + (int) Math.round((1 - axTailFraction) * (availableFrameCount - 1));
                    int endFrame = firstFrame + availableFrameCount - 1;

                    DensityDistributionSettings settings = new DensityDistributionSettings(startFrame,
                            endFrame, ddAxis, divLength);

                    DensityDistributionFunc func = new DensityDistributionFunc(map, settings);
                    func.calc(new AnalysisProgressListener());

                    writeResults(map, func);
                } finally {
                    map.close();
                }
            }
        }
    }

    /**
     * Calculate pair correlation function.
     *
     * @param simulationFile Simulation file path, either .sim or .map.
     * @param axTailFraction Fraction from the end of simulation to be analyzed,
     *                       e.g. 0.3 will analyze the last 30% of frames.
     * @throws java.io.IOException
     */
    public static void pairCorrelationFunction(String simulationFile,
                                               double axTailFraction) throws IOException {
        IMap map = getMap(simulationFile);
        if (map != null) {
            try {
                int availableFrameCount = map.getNumberOfFrames();
                if (map.isInitialConfigPresent()) {
                    availableFrameCount--;
                }

                // This uses the same frame window as densityDistribution: frames count from 1
                // (PairFunc reads them in turn after any initial configuration).
                int firstFrame = 1;
                int startFrame = firstFrame + (int) Math.round((1 - axTailFraction) * (availableFrameCount - 1));
                int endFrame = firstFrame + availableFrameCount - 1;

                // The map's own cut-off distance is passed to the pair function settings.
                PairFuncSettings settings = new PairFuncSettings(startFrame,
                        endFrame, 1, true, map.getCutOffDistance(), 0.05);

                PairFunc func = new PairFunc(map, settings);
                func.calc(new AnalysisProgressListener());

                writeResults(map, func);
            } finally {
                map.close();
            }
        }
    }

    /**
     * Writes analysis results to files.
     *
     * @param map Original simulation.
     * @param analyzer The analyzer of the simulation.
     * @throws java.io.IOException
     */
    private static void writeResults(IMap map, IAnalyzerXY analyzer) throws IOException {
        AnalysisXYResultReader writer = new AnalysisXYResultReader();
        for (AnalysisXYResult result : analyzer.getResults()) {
            // Each result is named after its title plus the source file's extension and placed in
            // the simulation's folder. createUniqueFile then turns that name into the actual
            // output file with the result's own extension.
            File renamedFile = new File(map.getSourceFile().getParentFile(),
                    result.getTitle() + map.getSourceFileExtension());
            File resultFile = Util.createUniqueFile(renamedFile, result.getResultFileExtension());
            writer.write(analyzer, result, resultFile);
        }
    }

    /**
     * Load simulation file.
     *
     * @param simulationFile Simulation file path, either .sim or .map.
     * @return Loaded molecular simulation.
     * @throws java.io.IOException
     */
    private static IMap getMap(String simulationFile) throws IOException {
        // Returns null for any path that is neither .sim nor .map. The caller owns the returned
        // map and must close it.
        IMap map = null;
        if (CACheFileType.SIM.matches(simulationFile)) {
            map = new SIMMap(new File(simulationFile));
        }
        else if (CACheFileType.MAP.matches(simulationFile)) {
            map = new WELVITIXMap(new File(simulationFile));
        }
        else {
            System.err.println(String.format("Do not know how to process a file of type %s", simulationFile));
        }
        return map;
    }

    /**
     * Ignores all progress reports and answers true on every step.
     */
    private static class AnalysisProgressListener implements ProgressListener {

        @Override
        public boolean calcProgressed(int step, int total, String note) {
            return true;
        }
    }

    public static void main(String[] argv) throws IOException {
        if (argv.length < 1) {
            System.err.println("You need to specify a script working directory.");
            System.exit(1);
        }

        String scriptWorkdir = argv[0];
        if (!new File(scriptWorkdir).isDirectory()) {
            System.err.println(String.format("The specified script working directory does not exist or is not a directory: %s", scriptWorkdir));
            System.exit(1);
        }

        ArrayList<String> simulations = new ArrayList<>();
        // Only one nesting level is searched: each .map entry in the working directory must be a
        // folder, and only .map entries directly inside it are analysed.
        for (String fileName : new File(scriptWorkdir).list()) {
            if (fileName.endsWith(".map")) {
                File mapFolder = new File(scriptWorkdir, fileName);
                if (!mapFolder.isDirectory()) {
                    System.err.println(String.format("This is not a folder, skipping: %s", mapFolder));
                }
                else {
                    for (String sampleName : mapFolder.list()) {
                        if (sampleName.endsWith(".map")) {
                            simulations.add(new File(mapFolder, sampleName).getAbsolutePath());
                        }
                    }
                }
            }
        }

        System.out.println(String.format("%d simulations will be analyzed.", simulations.size()));
        // Every simulation goes through all three analyses in turn, each with its own tail
        // fraction.
        for (String simulation : simulations) {
            MDAnalysisAPI.meanSquareDisplacement(simulation, 0.3);
            MDAnalysisAPI.densityDistribution(simulation, 0.33333333, "Y", 0.2);
            MDAnalysisAPI.pairCorrelationFunction(simulation, 0.3333333);
        }
    }
}
