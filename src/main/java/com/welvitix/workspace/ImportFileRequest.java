/*
 * Carries what the workspace needs to open or import an external file. This includes the source
 * and target files and their types, the target folder, whether to open a window, an optional
 * spreadsheet to create, and post-processing flags. Three constructors cover three cases: opening
 * an existing file without import, importing one file described by an ImportFileSpec, and
 * importing a batch of specs. Fields that the chosen constructor does not set stay null or false,
 * so getters that belong to another case return those defaults.
 */
package com.welvitix.workspace;

import com.welvitix.CACheFileType;
import com.welvitix.ImportFileSpec;
import com.welvitix.NewProjectItems;

import java.io.File;

/**
 * Class providing information about external file which has to be imported.
 *
 */
public class ImportFileRequest {

    private ImportFileSpec[] importSpec;
    private ImportFileSpec.ImportType importType;
    private CACheFileType importedFileType;
    private CACheFileType targetFileType;
    private File targetFolder;
    private File toBeImported;
    private File toBeOpened;
    private NewProjectItems newItems;
    /**
     * True for both import constructors and false for a plain open.
     */
    private boolean imported;
    private boolean openWindow;
    private File toBeCreatedSpreadsheetFile;
    private AdditionalProcessing additionalProcessing;

    /**
     * Plain open: there is no import spec, no file types and no target folder, and all processing
     * flags are false.
     */
    public ImportFileRequest(File toBeOpened, boolean openWindow, File toBeCreatedSpreadsheetFile) {
        this.toBeOpened = toBeOpened;
        imported = false;
        this.openWindow = openWindow;
        additionalProcessing = new AdditionalProcessing();
        this.toBeCreatedSpreadsheetFile = toBeCreatedSpreadsheetFile;
    }

    public ImportFileRequest(ImportFileSpec importSpec, ImportFileSpec.ImportType importType, File targetFolder,
            AdditionalProcessing additionalProcessing, boolean openWindow, File toBeCreatedSpreadsheetFile) {
        this.toBeImported = importSpec.getToBeImported();
        // The file to open is the imported copy's location inside targetFolder, as reported by the
        // spec.
        this.toBeOpened = importSpec.getImported(targetFolder);
        this.newItems = importSpec.getNewItems();
        this.importType = importType;
        this.importedFileType = importSpec.getSourceFileType();
        this.targetFileType = importSpec.getTargetFileType();
        this.targetFolder = targetFolder;
        this.imported = true;
        this.openWindow = openWindow;
        this.additionalProcessing = additionalProcessing;
        this.toBeCreatedSpreadsheetFile = toBeCreatedSpreadsheetFile;
    }

    /**
     * Batch import: only the spec array is kept, so per-file getters such as getImported and
     * getOpened return null, and openWindow is forced to false.
     */
    public ImportFileRequest(ImportFileSpec[] importSpec, ImportFileSpec.ImportType importType, File targetFolder,
            AdditionalProcessing additionalProcessing, File toBeCreatedSpreadsheetFile) {
        this.importSpec = importSpec;
        this.importType = importType;
        this.targetFolder = targetFolder;
        this.imported = true;
        this.openWindow = false;
        this.additionalProcessing = additionalProcessing;
        this.toBeCreatedSpreadsheetFile = toBeCreatedSpreadsheetFile;
    }

    public File getImported() {
        return toBeImported;
    }

    public CACheFileType getImportedFileType() {
        return importedFileType;
    }

    public File getOpened() {
        return toBeOpened;
    }

    public NewProjectItems getNewProjectItems() {
        return newItems;
    }

    public File getSpreadsheetFileToBeCreated() {
        return toBeCreatedSpreadsheetFile;
    }

    public String getSpreadsheetName() {
        if (toBeCreatedSpreadsheetFile == null) {
            return null;
        }
        String name = toBeCreatedSpreadsheetFile.getName();
        // Strips the text after the last dot, but only when a dot appears after the first
        // character. "bands.v2.csv" gives "bands.v2", "data" stays "data", and ".hidden" stays
        // ".hidden" because indexOf returns 0.
        if (name.indexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        return name;
    }

    public File getTargetFolder() {
        return targetFolder;
    }

    public CACheFileType getTargetFileType() {
        return targetFileType;
    }

    public ImportFileSpec[] getImportSpec() {
        return importSpec;
    }

    public ImportFileSpec.ImportType getImportType() {
        return importType;
    }

    public boolean isImported() {
        return imported;
    }

    /**
     * A spreadsheet is to be created exactly when its file is non-null; there is no separate flag.
     */
    public boolean isCreateSpreadsheet() {
        return toBeCreatedSpreadsheetFile != null;
    }

    public boolean isOpenWindow() {
        return openWindow;
    }

    public AdditionalProcessing getAdditionalProcessing() {
        return additionalProcessing;
    }

    /**
     * All flags default to false. Each constructor sets only its own subset, so no constructor
     * sets generateSymmetricAtoms together with any of the other four.
     */
    public static class AdditionalProcessing {
        private boolean formBonds;
        private boolean beautifyValence;
        private boolean convert2D3D;
        private boolean importSource;
        private boolean generateSymmetricAtoms;
        

        public AdditionalProcessing() {

        }

        public AdditionalProcessing(boolean generateSymmetricAtoms) {
        	this.generateSymmetricAtoms = generateSymmetricAtoms;

        }

        public AdditionalProcessing(boolean formBonds, boolean beautifyValence, boolean convert2D3D,
                boolean importSource) {
            this.formBonds = formBonds;
            this.beautifyValence = beautifyValence;
            this.convert2D3D = convert2D3D;
            this.importSource = importSource;
        }

        public boolean isFormBonds() {
            return formBonds;
        }

        public boolean isBeautifyValence() {
            return beautifyValence;
        }

        public boolean isConvert2D3D() {
            return convert2D3D;
        }

        public boolean isImportSource() {
            return importSource;
        }

        public boolean isGenerateSymmetricAtoms() {
            return generateSymmetricAtoms;
        }
        
    }

}
