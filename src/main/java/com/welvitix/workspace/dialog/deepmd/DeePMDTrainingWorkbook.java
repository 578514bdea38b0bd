/*
 * Holds the persistent state of a DeePMD training workflow: the current Progress stage, how input
 * structures are generated, the training and validation samples, DFT limits, atom types and the
 * potential library name. save writes everything as indented JSON to the data file, and the static
 * load rebuilds an instance from it, with absent optional keys falling back to the constructor's
 * defaults. File locations are kept as paths relative to the data file's parent directory and
 * converted through getRelativePath and getAbsoluteFile. A sample counts as calculated once its
 * associated QE SCF output file exists, a check shared by the sample getters,
 * getNonCalculatedInputFiles, getSamples and load.
 */
package com.welvitix.workspace.dialog.deepmd;

import com.welvitix.CACheFileType;
import com.welvitix.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeePMDTrainingWorkbook implements Serializable {

    private static final long serialVersionUID = -4469293054366096832L;

    /**
     * Default split for new workbooks; load always replaces it from its required JSON key.
     */
    private static final int DEFAULT_SPLIT = 80;

    /**
     * Default DFT limit; unlike the split, it survives load when the file lacks maxDFTPerIter or
     * holds null there.
     */
    private static final int DEFAULT_MAX_DFT_PER_ITER = 100;

    public static final String BEFORE_IMAGE_NAME = "structural_analysis_before.png";

    public static final String AFTER_IMAGE_NAME = "structural_analysis_after.png";

    /**
     * Stages in workflow order: isAvailable and the promotion in load rely on ordinals, and save
     * and load store the constant name, so reordering changes stage checks and renaming makes
     * loading a file with the old name throw.
     */
    public enum Progress {
        INITIAL, CONFIG_GENERATED, CONFIG_SELECTED, CONFIG_EXPERIMENTS_CREATED, CONFIG_EXTERNAL_DATA_CREATED,
        CONFIG_DATA_CALCULATED, CONFIG_DATA_STORED, CONFIG_DATA_RAW_CONVERTED, TRAINING_DATA_READY,
        TRAINING_TASK_CREATED, TRAINING_TASK_CALCULATED;

        /**
         * True when p is this stage or an earlier one: with this at CONFIG_SELECTED,
         * isAvailable(CONFIG_GENERATED) compares 1 <= 2 and is true, while
         * isAvailable(CONFIG_DATA_STORED) compares 6 <= 2 and is false.
         */
        public boolean isAvailable(Progress p) {
            return p.ordinal() <= this.ordinal();
        }

    }

    public enum InputGeneration {
        RANDOM_PERTURBATION, SNAPHOTS;
    }

    public enum CalculationLocation {
        INTERNAL, EXTERNAL;
    }

    private File dataFile;

    private Progress progress;

    private InputGeneration inputGeneration;

    private String initialSampleRelativePath;

    /**
     * The same list object is kept for the workbook's lifetime; its setter replaces the contents
     * in place.
     */
    private ArrayList<Double> maxDisplacement;

    private ArrayList<String> snapshotMaps;

    /**
     * Relative to the data file's parent; null until set by the two-argument constructor, load or
     * the first getWorkdir call.
     */
    private String workdirRelativePath;

    /**
     * May stay null; save then writes no key and load leaves it null.
     */
    private Integer snaphotsCount;

    private int trainingValidationSplit;

    private ArrayList<DeePMDSample> trainingSamples;

    private ArrayList<DeePMDSample> validationSamples;

    private int maxDFTPerIter;

    private CalculationLocation calculationLocation;

    private boolean trainingAtomDataSet;

    private boolean trainingSettingsSet;

    private ArrayList<String> atomTypeList;

    private String potentialLibraryName;

    public DeePMDTrainingWorkbook(File dataFile) {
        super();
        this.dataFile = dataFile;
        this.progress = Progress.INITIAL;

        this.inputGeneration = InputGeneration.RANDOM_PERTURBATION;

        this.maxDisplacement = new ArrayList<>();
        this.snapshotMaps = new ArrayList<>();
        this.trainingValidationSplit = DEFAULT_SPLIT;

        this.trainingSamples = new ArrayList<>();

        this.validationSamples = new ArrayList<>();

        calculationLocation = CalculationLocation.INTERNAL;

        this.atomTypeList = new ArrayList<>();

        this.maxDFTPerIter = DEFAULT_MAX_DFT_PER_ITER;
    }

    public DeePMDTrainingWorkbook(File dataFile, File workdir) {
        this(dataFile);
        // Stored relative to the data file's parent, so getWorkdir resolves it again against that
        // directory.
        this.workdirRelativePath = getRelativePath(workdir);
    }

    /**
     * @return the dataFile
     */
    public File getDataFile() {
        return dataFile;
    }

    /**
     * @return the progress
     */
    public Progress getProgress() {
        return progress;
    }

    /**
     * @param progress the progress to set
     */
    public void setProgress(Progress progress) {
        this.progress = progress;
    }

    /**
     * @return the inputGeneration
     */
    public InputGeneration getInputGeneration() {
        return inputGeneration;
    }

    /**
     * @param inputGeneration the inputGeneration to set
     */
    public void setInputGeneration(InputGeneration inputGeneration) {
        this.inputGeneration = inputGeneration;
    }

    /**
     * @return the initialSample
     */
    public String getInitialSample() {
        return initialSampleRelativePath;
    }

    /**
     * @param initialSample the initialSample to set
     */
    public void setInitialSample(String initialSample) {
        this.initialSampleRelativePath = initialSample;
    }

    /**
     * @return the maxDisplacement
     */
    public Iterable<Double> getMaximumDisplacement() {
        // Returns the internal list itself, so an Iterable obtained earlier reflects later
        // setMaximumDisplacement calls.
        return maxDisplacement;
    }

    /**
     * @param maxDisplacementList the maxDisplacement to set
     */
    public void setMaximumDisplacement(List<Double> maxDisplacementList) {
        // Clearing first makes this a replacement rather than an append; an empty argument leaves
        // no values.
        maxDisplacement.clear();
        for (int i = 0; i < maxDisplacementList.size(); i++) {
            maxDisplacement.add(maxDisplacementList.get(i));
        }
    }

    /**
     * @return the snaphotMaps
     */
    public Iterable<String> getSnaphotMaps() {
        return snapshotMaps;
    }

    /**
     * @param snapshotMapList the snaphotMaps to set
     */
    public void setSnaphotMaps(List<String> snapshotMapList) {
        snapshotMaps.clear();
        for (int i = 0; i < snapshotMapList.size(); i++) {
            snapshotMaps.add(snapshotMapList.get(i));
        }
    }

    /**
     * @return the snaphotsCount
     */
    public Integer getSnaphotsCount() {
        return snaphotsCount;
    }

    /**
     * @param snaphotsCount the snaphotsCount to set
     */
    public void setSnaphotsCount(Integer snaphotsCount) {
        this.snaphotsCount = snaphotsCount;
    }

    /**
     * @return the trainingValidationSplit
     */
    public int getTrainingValidationSplit() {
        return trainingValidationSplit;
    }

    /**
     * @param trainingValidationSplit the trainingValidationSplit to set
     */
    public void setTrainingValidationSplit(int trainingValidationSplit) {
        this.trainingValidationSplit = trainingValidationSplit;
    }

    /**
     * @param trainingSample the trainingSample to add
     */
    public void addTrainingSample(DeePMDSample trainingSample) {
        // The relative path is fixed from the sample's location at the moment it is added, and it
        // is the value save writes for the sample.
        trainingSample.setRelativePath(getRelativePath(trainingSample.getLocation()));
        trainingSamples.add(trainingSample);
    }

    /**
     * @return the trainingSamples
     */
    public Iterator<DeePMDSample> getTrainingSamples(boolean nonCalculatedOnly) {

        // The filtered case iterates a fresh list, so remove() on it leaves the workbook
        // unchanged; the unfiltered case iterates the live list, where remove() deletes the sample
        // from the workbook.
        if (nonCalculatedOnly) {
            ArrayList<DeePMDSample> nonCalculatedSamples = new ArrayList<>();
            for (DeePMDSample trainingSample : trainingSamples) {
                File sampleFile = trainingSample.getLocation();
                File scfOutFile = Util.getAssociatedFile(sampleFile, CACheFileType.QE_SCF_OUT.getDotSuffix());
                if (!scfOutFile.exists()) {
                    nonCalculatedSamples.add(trainingSample);
                }
            }
            return nonCalculatedSamples.iterator();
        } else {
            return trainingSamples.iterator();
        }

    }

    /**
     * @param validationSample the validationSample to add
     */
    public void addValidationSample(DeePMDSample validationSample) {
        validationSample.setRelativePath(getRelativePath(validationSample.getLocation()));
        validationSamples.add(validationSample);
    }

    /**
     * @return the validationSamples
     */
    public Iterator<DeePMDSample> getValidationSamples(boolean nonCalculatedOnly) {
        // Same rule as getTrainingSamples: a sample is kept only when its associated QE SCF output
        // file is missing.
        if (nonCalculatedOnly) {
            ArrayList<DeePMDSample> nonCalculatedSamples = new ArrayList<>();
            for (DeePMDSample validationSample : validationSamples) {
                File sampleFile = validationSample.getLocation();
                File scfOutFile = Util.getAssociatedFile(sampleFile, CACheFileType.QE_SCF_OUT.getDotSuffix());
                if (!scfOutFile.exists()) {
                    nonCalculatedSamples.add(validationSample);
                }
            }
            return nonCalculatedSamples.iterator();
        } else {
            return validationSamples.iterator();
        }

    }

    /**
     * @return the maxDFTPerIter
     */
    public int getMaxDFTPerIter() {
        return maxDFTPerIter;
    }

    /**
     * @param maxDFTPerIter the maxDFTPerIter to set
     */
    public void setMaxDFTPerIter(int maxDFTPerIter) {
        this.maxDFTPerIter = maxDFTPerIter;
    }

    /**
     * @return the calculationLocation
     */
    public CalculationLocation getCalculationLocation() {
        return calculationLocation;
    }

    /**
     * @param calculationLocation the calculationLocation to set
     */
    public void setCalculationLocation(CalculationLocation calculationLocation) {
        this.calculationLocation = calculationLocation;
    }

    /**
     * @return the trainingAtomDataSet
     */
    public boolean isTrainingAtomDataSet() {
        return trainingAtomDataSet;
    }

    /**
     * One-way flag: nothing here resets it, and only load can bring back false from the data file.
     */
    public void setTrainingAtomDataSet() {
        this.trainingAtomDataSet = true;
    }

    /**
     * @return the trainingSettingsSet
     */
    public boolean isTrainingSettingsSet() {
        return trainingSettingsSet;
    }

    public void setTrainingSettingsSet() {
        this.trainingSettingsSet = true;
    }

    public boolean isPotentialPresent() {
        // getWorkdir may also fix the workdir's relative path as a side effect.
        File potentialFile = new File(getWorkdir(), "frozen_model.pb");
        return potentialFile.exists();
    }

    /**
     * @return the atomTypes
     */
    public String[] getAtomTypes() {
        // Returns a new array, so changing it does not alter the stored types.
        return atomTypeList.toArray(new String[atomTypeList.size()]);
    }

    /**
     * @param atomTypes the atomTypes to set
     */
    public void setAtomTypes(String[] atomTypes) {
        // Replaces rather than merges; an empty array clears the types.
        atomTypeList.clear();
        for (String atomType : atomTypes) {
            atomTypeList.add(atomType);
        }
    }

    /**
     * Overwrites the data file with the whole state as JSON indented by four spaces.
     * JSONObject.put drops a key whose value is null, so a null initial sample, workdir or
     * snapshot count is simply absent, and a null library name is skipped explicitly; load treats
     * every absent key as null.
     */
    public void save() throws IOException {
        JSONObject trainingDataObject = new JSONObject();

        trainingDataObject.put("progress", progress.name());
        trainingDataObject.put("inputGeneration", inputGeneration.name());
        trainingDataObject.put("initialSample", initialSampleRelativePath);

        JSONArray maxDisplacamentArray = new JSONArray();
        for (int i = 0; i < maxDisplacement.size(); i++) {
            maxDisplacamentArray.put(maxDisplacement.get(i));
        }
        trainingDataObject.put("maxDisplacement", maxDisplacamentArray);

        JSONArray snapMapsArray = new JSONArray();
        for (int i = 0; i < snapshotMaps.size(); i++) {
            snapMapsArray.put(snapshotMaps.get(i));
        }
        trainingDataObject.put("snapshotMaps", snapMapsArray);

        trainingDataObject.put("workdir", workdirRelativePath);

        trainingDataObject.put("snaphotsCount", snaphotsCount);

        trainingDataObject.put("trainingValidationSplit", trainingValidationSplit);

        JSONArray trainingSamplesArray = new JSONArray();
        for (DeePMDSample trainingSample : trainingSamples) {
            JSONObject trainingSampleObject = new JSONObject();
            trainingSampleObject.put("relativePath", trainingSample.getRelativePath());
            // A null row ID drops the key, which load reads back as null.
            trainingSampleObject.put("aseDBRowID", trainingSample.getAseDBRowID());
            trainingSamplesArray.put(trainingSampleObject);
        }
        trainingDataObject.put("trainingSamples", trainingSamplesArray);

        JSONArray validationSamplesArray = new JSONArray();
        for (DeePMDSample validationSample : validationSamples) {
            JSONObject validationSampleObject = new JSONObject();
            validationSampleObject.put("relativePath", validationSample.getRelativePath());
            validationSampleObject.put("aseDBRowID", validationSample.getAseDBRowID());
            validationSamplesArray.put(validationSampleObject);
        }
        trainingDataObject.put("validationSamples", validationSamplesArray);

        trainingDataObject.put("maxDFTPerIter", maxDFTPerIter);

        trainingDataObject.put("calculationLocation", calculationLocation.name());

        trainingDataObject.put("trainingAtomDataSet", trainingAtomDataSet);

        trainingDataObject.put("trainingSettingsSet", trainingSettingsSet);

        if (potentialLibraryName != null) {
            trainingDataObject.put("potentialLibraryName", potentialLibraryName);
        }

        JSONArray atomTypeArray = new JSONArray();
        for (int i = 0; i < atomTypeList.size(); i++) {
            atomTypeArray.put(atomTypeList.get(i));
        }
        trainingDataObject.put("atomTypes", atomTypeArray);

        // FileWriter truncates any existing file before the JSON is written.
        try (FileWriter file = new FileWriter(dataFile)) {
            file.write(trainingDataObject.toString(4));
            file.flush();
        }
    }

    /**
     * progress, inputGeneration, maxDisplacement, snapshotMaps, trainingValidationSplit, both
     * sample arrays, calculationLocation and the two flags are required, and a missing one throws
     * JSONException; the other keys are optional and keep constructor defaults when absent or
     * null.
     */
    public static DeePMDTrainingWorkbook load(File dataFile) throws IOException {
        StringBuilder jsonContent = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(dataFile))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are joined without separators; JSON treats line breaks only as whitespace,
                // so parsing is unaffected.
                jsonContent.append(line);
            }
        }

        JSONObject trainingDataObject = new JSONObject(jsonContent.toString());

        // Starts from the constructor defaults, so each list is empty before the stored arrays are
        // appended.
        DeePMDTrainingWorkbook trainingData = new DeePMDTrainingWorkbook(dataFile);

        // getEnum throws JSONException when the key is missing or holds a name that matches no
        // constant.
        trainingData.progress = trainingDataObject.getEnum(Progress.class, "progress");
        trainingData.inputGeneration = trainingDataObject.getEnum(InputGeneration.class, "inputGeneration");
        if (!trainingDataObject.isNull("initialSample")) {
            trainingData.initialSampleRelativePath = trainingDataObject.getString("initialSample");
        }

        JSONArray maxDisplacementArray = trainingDataObject.getJSONArray("maxDisplacement");
        for (int i = 0; i < maxDisplacementArray.length(); i++) {
            trainingData.maxDisplacement.add(maxDisplacementArray.getDouble(i));
        }
        JSONArray snapMapsArray = trainingDataObject.getJSONArray("snapshotMaps");
        for (int i = 0; i < snapMapsArray.length(); i++) {
            trainingData.snapshotMaps.add(snapMapsArray.getString(i));
        }

        if (!trainingDataObject.isNull("workdir")) {
            trainingData.workdirRelativePath = trainingDataObject.getString("workdir");
        }
        if (!trainingDataObject.isNull("snaphotsCount")) {
            trainingData.snaphotsCount = trainingDataObject.getInt("snaphotsCount");
        }
        trainingData.trainingValidationSplit = trainingDataObject.getInt("trainingValidationSplit");

        JSONArray trainingSamplesArray = trainingDataObject.getJSONArray("trainingSamples");
        for (int i = 0; i < trainingSamplesArray.length(); i++) {
            JSONObject trainingSampleObject = trainingSamplesArray.getJSONObject(i);
            String relativePath = trainingSampleObject.getString("relativePath");
            // The location is rebuilt from the stored relative path, and that same string is set
            // back on the sample instead of being recomputed.
            File location = trainingData.getAbsoluteFile(relativePath);
            // A missing aseDBRowID means the sample has no row ID.
            DeePMDSample trainingSample = new DeePMDSample(location,
                    trainingSampleObject.isNull("aseDBRowID") ? null : trainingSampleObject.getInt("aseDBRowID"));
            trainingSample.setRelativePath(relativePath);
            trainingData.trainingSamples.add(trainingSample);
        }

        JSONArray validationSamplesArray = trainingDataObject.getJSONArray("validationSamples");
        for (int i = 0; i < validationSamplesArray.length(); i++) {
            JSONObject validationSampleObject = validationSamplesArray.getJSONObject(i);
            String relativePath = validationSampleObject.getString("relativePath");
            File location = trainingData.getAbsoluteFile(relativePath);
            DeePMDSample validationSample = new DeePMDSample(location,
                    validationSampleObject.isNull("aseDBRowID") ? null : validationSampleObject.getInt("aseDBRowID"));
            validationSample.setRelativePath(relativePath);
            trainingData.validationSamples.add(validationSample);
        }

        // A file without this key keeps DEFAULT_MAX_DFT_PER_ITER from the constructor.
        if (!trainingDataObject.isNull("maxDFTPerIter")) {
            trainingData.maxDFTPerIter = trainingDataObject.getInt("maxDFTPerIter");
        }

        trainingData.calculationLocation = trainingDataObject.getEnum(CalculationLocation.class, "calculationLocation");

        trainingData.trainingAtomDataSet = trainingDataObject.getBoolean("trainingAtomDataSet");

        trainingData.trainingSettingsSet = trainingDataObject.getBoolean("trainingSettingsSet");

        // Absent atomTypes leaves the list empty instead of throwing.
        if (!trainingDataObject.isNull("atomTypes")) {
            JSONArray atomTypeArray = trainingDataObject.getJSONArray("atomTypes");
            for (int i = 0; i < atomTypeArray.length(); i++) {
                trainingData.atomTypeList.add(atomTypeArray.getString(i));
            }
        }

        if (!trainingDataObject.isNull("potentialLibraryName")) {
            trainingData.potentialLibraryName = trainingDataObject.getString("potentialLibraryName");
        }

        // All experiment inputs already have SCF output, so the calculation step is complete
        if (trainingData.progress == Progress.CONFIG_EXPERIMENTS_CREATED
                && trainingData.getNonCalculatedInputFiles().size() == 0) {
            // Example: a file saved at CONFIG_EXPERIMENTS_CREATED whose samples all have SCF
            // output loads as CONFIG_DATA_CALCULATED; a workbook with no samples also yields an
            // empty list and is promoted too. The change stays in memory until save runs.
            trainingData.progress = Progress.CONFIG_DATA_CALCULATED;
        }

        return trainingData;
    }

    /**
     * Paths are relative to the data file's parent directory; getAbsoluteFile reverses this by
     * resolving against that same directory.
     */
    public String getRelativePath(File selectedFile) {
        return Util.convertToRelativePath(this.dataFile.getParentFile().getAbsolutePath(),
                selectedFile.getAbsolutePath());
    }

    public File getAbsoluteFile(String relativePath) {
        return new File(this.dataFile.getParentFile(), relativePath);
    }

    /**
     * @return the workdir
     */
    public File getWorkdir() {
        if (workdirRelativePath == null) {
            // Default to "<data file base name>.io" next to the data file
            String workdirName = this.dataFile.getName().substring(0, this.dataFile.getName().lastIndexOf('.'))
                    + ".io";

            // For a data file named model.json the candidate is model.io; caching its relative
            // path makes later calls skip this branch and lets save write the value.
            File workdirCandidate = new File(this.dataFile.getParentFile(), workdirName);
            workdirRelativePath = getRelativePath(workdirCandidate);
        }
        return getAbsoluteFile(workdirRelativePath);
    }

    public File getTrainingDirectory() {
        // Created on first request along with any missing parents, including the workdir itself.
        File trainingDir = new File(getWorkdir(), "training");
        if (!trainingDir.exists()) {
            trainingDir.mkdirs();
        }
        return trainingDir;
    }

    public File getValidationDirectory() {
        // Created on demand like the training directory.
        File validationDir = new File(getWorkdir(), "validation");
        if (!validationDir.exists()) {
            validationDir.mkdirs();
        }
        return validationDir;
    }

    public File createExperimentDirectory() {
        return Util.createUniqueFile(dataFile, "tmp");
    }

    /**
     * Training inputs come first, then validation inputs; an input is listed when its associated
     * QE SCF output file does not exist, and load uses an empty result to promote progress.
     */
    public ArrayList<File> getNonCalculatedInputFiles() {
        ArrayList<File> allInputFiles = new ArrayList<>();

        for (DeePMDSample trainingSample : trainingSamples) {
            File sampleFile = trainingSample.getLocation();
            File scfOutFile = Util.getAssociatedFile(sampleFile, CACheFileType.QE_SCF_OUT.getDotSuffix());
            if (!scfOutFile.exists()) {
                allInputFiles.add(sampleFile);
            }
        }
        for (DeePMDSample validationSample : validationSamples) {
            File sampleFile = validationSample.getLocation();
            File scfOutFile = Util.getAssociatedFile(sampleFile, CACheFileType.QE_SCF_OUT.getDotSuffix());
            if (!scfOutFile.exists()) {
                allInputFiles.add(sampleFile);
            }
        }

        return allInputFiles;
    }

    /**
     * Keyed by ASE DB row ID, so samples without a row ID never appear. Validation samples are
     * added after training ones, so when both share a row ID the validation sample is the one left
     * in the map.
     */
    public Map<Integer, DeePMDSample> getSamples(boolean nonCalculatedOnly) {
        Map<Integer, DeePMDSample> samples = new HashMap<>();

        for (DeePMDSample trainingSample : trainingSamples) {
            if (trainingSample.getAseDBRowID() != null) {
                if (nonCalculatedOnly) {
                    File sampleFile = trainingSample.getLocation();
                    File scfOutFile = Util.getAssociatedFile(sampleFile, CACheFileType.QE_SCF_OUT.getDotSuffix());
                    if (!scfOutFile.exists()) {
                        samples.put(trainingSample.getAseDBRowID(), trainingSample);
                    }

                } else {
                    samples.put(trainingSample.getAseDBRowID(), trainingSample);
                }
            }
        }
        for (DeePMDSample validationSample : validationSamples) {
            if (validationSample.getAseDBRowID() != null) {
                if (nonCalculatedOnly) {
                    File sampleFile = validationSample.getLocation();
                    File scfOutFile = Util.getAssociatedFile(sampleFile, CACheFileType.QE_SCF_OUT.getDotSuffix());
                    if (!scfOutFile.exists()) {
                        samples.put(validationSample.getAseDBRowID(), validationSample);
                    }
                } else {
                    samples.put(validationSample.getAseDBRowID(), validationSample);
                }
            }
        }

        return samples;
    }

    /**
     * Removes at most one sample: the first training sample with the given row ID, or else the
     * first such validation sample. A null argument matches nothing, because equals(null) is false
     * and samples without an ID are skipped.
     */
    public void discardSample(Integer aseDBRowID) {

        boolean matched = false;

        for (Iterator<DeePMDSample> trainingIter = trainingSamples.iterator(); trainingIter.hasNext();) {
            DeePMDSample trainingSample = trainingIter.next();

            if (trainingSample.getAseDBRowID() != null && trainingSample.getAseDBRowID().equals(aseDBRowID)) {
                trainingIter.remove();
                matched = true;
                break;
            }
        }

        // Returning here keeps a validation sample with the same row ID after a training match.
        if (matched) {
            return;
        }

        for (Iterator<DeePMDSample> validationIter = validationSamples.iterator(); validationIter.hasNext();) {
            DeePMDSample validationSample = validationIter.next();

            if (validationSample.getAseDBRowID() != null && validationSample.getAseDBRowID().equals(aseDBRowID)) {
                validationIter.remove();
                break;
            }
        }
    }

    /**
     * True until a library name is set or loaded; from then on getPotentialLibraryName returns
     * that name instead of deriving one.
     */
    public boolean isNewPotential() {
        return potentialLibraryName == null;
    }

    public String getPotentialLibraryName() {
        if (potentialLibraryName != null) {
            return potentialLibraryName;
        } else {
            // The fallback is derived from the data file through Util.changeExtension with the DPB
            // type; only its name is returned, and it is not stored.
            File potentialFile = Util.changeExtension(dataFile, CACheFileType.DPB);
            return potentialFile.getName();
        }
    }

    /**
     * @param potentialLibraryName the potentialLibraryName to set
     */
    public void setPotentialLibraryName(String potentialLibraryName) {
        this.potentialLibraryName = potentialLibraryName;
    }
}
