/*
 * Holds one spreadsheet's DataModel and moves it between disk and the MDI framework. open either
 * restores a saved .cis JSON file into the model, or clears the model and imports an SD file or
 * SMILES CSV. In both cases newContent then renames the document and its windows to a .cis path.
 * save writes the model as indented JSON to that name, and getModelsFolder derives a sibling
 * folder for accompanying models from the same path.
 */
package com.welvitix.workspace.cheminfospreadsheet;

import com.commonplatform.dataio.ImportMOLTask;
import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.View;
import com.welvitix.CACheFileType;
import com.welvitix.CACheFileTypeFamily;
import com.welvitix.ImportLog;
import com.welvitix.Util;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.ProgressMonitorInputStream;
import javax.swing.SwingUtilities;

import org.json.JSONObject;

public class ChemInformaticsDocument extends Document {

    /**
     * Appended to the document's base name by getModelsFolder.
     */
    private static final String MODELS_FOLDER_SUFFIX = " models";

    /**
     * Shared with views through getDataModel. The no-argument constructor builds an empty model,
     * while the other constructor keeps the caller's model as given.
     */
    private DataModel dataModel;

    public ChemInformaticsDocument() {
        createNew();
    }

    public ChemInformaticsDocument(DataModel dataModel) {
        this.dataModel = dataModel;
    }

    /**
     * Keeps any existing model, so only a null field gets a fresh DataModel. It always reports
     * success.
     */
    public boolean createNew() {
        if (dataModel == null) {
            dataModel = new DataModel();
        }

        return true;
    }

    @Override
    public boolean open(Component progressParent, final String filepath, CACheFileType selectedFileType, ImportLog log) throws Exception {
        super.open(progressParent, filepath, selectedFileType, log);
        boolean opened = false;

        // If opening existing ChemInformatics document, read contents from JSON
        // file.

        if (CACheFileType.CIS.matches(filepath)) {
            StringBuilder jsonContent = new StringBuilder();
            try (InputStream inStream = new FileInputStream(filepath)) {
                // ProgressMonitorInputStream may show a progress dialog over progressParent while
                // the file is read.
                ProgressMonitorInputStream progressStream = new ProgressMonitorInputStream(progressParent, "Reading " + new File(filepath).getName(), inStream);
                InputStreamReader inputStream = new InputStreamReader(progressStream);
                BufferedReader br = new BufferedReader(inputStream);
                // Lines are joined with no separator. JSON needs none, because save's indentation
                // puts line breaks only between tokens.
                for (String line; (line = br.readLine()) != null; ) {
                    jsonContent.append(line);
                }
                br.close();
            }

            JSONObject jsonObject = new JSONObject(jsonContent.toString());
            dataModel.deserialize(jsonObject);

            // newContent changes window titles, so it runs on the event thread. invokeAndWait
            // blocks until it finishes, which means open must not itself be called on the event
            // thread.
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    // false keeps the opened path, so a later save writes back to the same .cis
                    // file.
                    newContent(filepath, false);
                }
            });

            opened = true;
        }

        // If opening SDFile or CSV, new data should be imported into new
        // document.

        if (CACheFileTypeFamily.SDF.isMember(filepath) || selectedFileType == CACheFileType.CSV_SMILES) {
            // Imports start from an empty model rather than adding rows to the current one.
            dataModel.clear();

            DataImporter importer = new DataImporter(progressParent, dataModel, log);
            if (selectedFileType == CACheFileType.CSV_SMILES) {
                importer.importCSV(new File(filepath));
            } else {
                importer.importSDF(new File(filepath), ImportMOLTask.NameSampleBy.MDL_MOL_NAME, null);
            }

            // A cancelled import leaves opened false and writes nothing.
            if (!importer.isCancelled()) {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        newContent(filepath, true);
                    }
                });
                // Runs after invokeAndWait returns, so getName already holds the .cis path set in
                // newContent.
                save();
                opened = true;
            }
        }

        return opened;
    }

    // Set up canvas for new content.
    private void newContent(String filepath, boolean unique) {
        dataModel.fireNewContent();

        // Update window title to reflect new file

        File chemInfo = Util.changeExtension(new File(filepath), CACheFileType.CIS);
        // Only imports pass the derived name, for example /data/set.sdf to /data/set.cis, through
        // Util.createUniqueFile. Opened .cis files keep their own path.
        if (unique) {
            chemInfo = Util.createUniqueFile(chemInfo);
        }
        // save writes to getName(), and getModelsFolder reads getFilePath(), so both must point at
        // the .cis file.
        setName(chemInfo.getAbsolutePath());
        setFilePath(chemInfo);

        for (View view : getViewIterator()) {
            view.getWindow().setTitle(chemInfo.getAbsolutePath());
        }
    }

    @Override
    public boolean save() throws IOException {
        JSONObject dataModelObject = dataModel.serialize();

        // Overwrites the file named by getName() with the model's JSON indented four spaces. Write
        // failures propagate as IOException rather than as a false result.
        try (FileWriter file = new FileWriter(getName())) {
            file.write(dataModelObject.toString(4));
            file.flush();
        }

        return true;
    }

    public DataModel getDataModel() {
        return dataModel;
    }

    // Returns folder to which accompanying models should be saved.
    public File getModelsFolder() {
        // Drops everything from the last dot on. For example, /data/set.cis gives base "set" and
        // the folder /data/set models.
        String nameCore = getFilePath().getName().substring(0, getFilePath().getName().lastIndexOf('.'));
        return new File(getFilePath().getParentFile(), String.format("%s%s", nameCore, MODELS_FOLDER_SUFFIX));
    }
}
