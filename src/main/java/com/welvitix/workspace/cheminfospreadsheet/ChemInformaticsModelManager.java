/*
 * Keeps the catalogue of stored models and their optional reports, backed by a JSON array file in
 * a folder under the preferences' user path. The constructor creates that folder if needed and
 * reads the catalogue. addModel, deleteModel and ManagedModel.updateDescription change files or
 * the in-memory list, but only saveModelData rewrites the catalogue file, so callers must call it
 * after each change to keep the change on disk. ManagedModel holds each entry's file paths and
 * editable description.
 */
package com.welvitix.workspace.cheminfospreadsheet;

import com.welvitix.WELVITIXPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * This is class stores information about all models available in the
 * ChemInformatics module and the reports that are associated with them.
 */
public class ChemInformaticsModelManager {

    /**
     * Holds the copied model and report files together with the catalogue file.
     */
    private static final String FOLDER_NAME = "ChemInformatics Models";
    private static final String MODEL_DATA_FILENAME = "model data.json";

    // The parent folder where all model files and report files are stored.
    private File modelsFolder;

    /**
     * In-memory catalogue in load-then-add order. getModels returns this same list, so callers see
     * later changes.
     */
    private ArrayList<ManagedModel> managedModels;

    public ChemInformaticsModelManager() throws IOException {
        this.modelsFolder = new File(WELVITIXPreferences.getCACheUserPath(), FOLDER_NAME);
        if (!modelsFolder.exists()) {
            // A false return from mkdirs aborts construction with an IOException, before anything
            // is loaded.
            if (!modelsFolder.mkdirs()) {
                throw new IOException(String.format("Failed to create %s", modelsFolder.getAbsolutePath()));
            }
        }

        this.managedModels = new ArrayList<>();

        loadModelData();
    }

    public Iterable<ManagedModel> getModels() {
        return managedModels;
    }

    /**
     * Matches by file name only, not by path. modelName is compared with model files only, and
     * reportName, when not null, with report files only.
     */
    public boolean isNamePresent(String modelName, String reportName) {
        for (ManagedModel model : managedModels) {
            if (model.modelFile.getName().equals(modelName)) {
                return true;
            }
        }
        if (reportName != null) {
            for (ManagedModel model : managedModels) {
                if (model.reportFile != null && model.reportFile.getName().equals(reportName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addModel(File modelFile, File reportFile, String description) throws IOException {
        // The new entry points at the copy inside modelsFolder, not at the caller's file. For
        // example, /tmp/a.model becomes modelsFolder/a.model.
        FileUtils.copyFileToDirectory(modelFile, modelsFolder);
        ManagedModel model = new ManagedModel(new File(modelsFolder, modelFile.getName()), description);

        if (reportFile != null) {
            FileUtils.copyFileToDirectory(reportFile, modelsFolder);
            model.reportFile = new File(modelsFolder, reportFile.getName());
        }

        managedModels.add(model);
    }

    /**
     * Files already missing from disk are skipped. The result says whether the entry was still in
     * the list. ManagedModel does not override equals, so the object must be one obtained from
     * getModels.
     */
    public boolean deleteModel(ManagedModel model) throws IOException {
        if (model.modelFile.exists()) {
            FileUtils.delete(model.modelFile);
        }
        if (model.reportFile != null && model.reportFile.exists()) {
            FileUtils.delete(model.reportFile);
        }
        return managedModels.remove(model);
    }

    // Loads list of models and associated reports, if found.
    private void loadModelData() throws IOException {
        // Clearing first means a reload never duplicates entries.
        managedModels.clear();

        File modelDataFile = new File(modelsFolder, MODEL_DATA_FILENAME);
        if (modelDataFile.exists()) {
            StringBuilder jsonContent = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new FileReader(modelDataFile, Charset.forName("UTF-8")))) {
                // Lines are joined without separators. Parsing is unaffected because the writer's
                // indentation breaks fall between tokens.
                for (String line; (line = br.readLine()) != null;) {
                    jsonContent.append(line);
                }
                br.close();
            }

            // Expects an array of objects with "model file", "description" and an optional "report
            // file". A missing model file or description key makes getString throw.
            JSONArray modelDataArray = new JSONArray(jsonContent.toString());
            for (int i = 0; i < modelDataArray.length(); i++) {
                JSONObject modelObject = modelDataArray.getJSONObject(i);

                File modelFile = new File(modelObject.getString("model file"));
                String description = modelObject.getString("description");

                ManagedModel model = new ManagedModel(modelFile, description);

                // isNull is true for an absent key as well as for an explicit JSON null.
                // org.json's put with a null value leaves the key out, so models without a report
                // load back with a null reportFile.
                if (!modelObject.isNull("report file")) {
                    model.reportFile = new File(modelObject.getString("report file"));
                }

                managedModels.add(model);
            }
        }
    }

    public void saveModelData() throws IOException {
        JSONArray modelDataArray = new JSONArray();

        for (ManagedModel model : managedModels) {
            JSONObject modelObject = new JSONObject();
            // Paths are written as absolute paths, so loading does not depend on the working
            // directory.
            modelObject.put("model file", model.getModelFile().getAbsolutePath());
            modelObject.put("report file", model.getReportFile() != null ? model.getReportFile().getAbsolutePath() : null);
            modelObject.put("description", model.getDescription());

            modelDataArray.put(modelObject);
        }

        File modelDataFile = new File(modelsFolder, MODEL_DATA_FILENAME);
        // Rewrites the whole catalogue in UTF-8, matching the charset that loadModelData reads
        // with.
        try (FileWriter file = new FileWriter(modelDataFile, Charset.forName("UTF-8"))) {
            file.write(modelDataArray.toString(4));
            file.flush();
        }
    }

    /**
     * One catalogue entry. modelFile and description come from the constructor, and reportFile
     * stays null unless the manager assigns it.
     */
    public static class ManagedModel {

        private File modelFile;
        private File reportFile;
        private String description;

        public ManagedModel(File modelFile, String description) {
            this.modelFile = modelFile;
            this.description = description;
        }

        @Override
        public String toString() {
            // The JList in the models dialog shows this file name for each entry.
            return modelFile.getName();
        }

        public File getModelFile() {
            return modelFile;
        }

        public File getReportFile() {
            return reportFile;
        }

        public String getDescription() {
            return description;
        }

        public void updateDescription(String description) {
            // Changes memory only. saveModelData must follow for the change to persist.
            this.description = description;
        }
    }
}
