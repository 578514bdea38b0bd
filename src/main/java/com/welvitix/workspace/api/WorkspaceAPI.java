package com.welvitix.workspace.api;

import com.commonplatform.chemistry.Beautifier;
import com.commonplatform.dataio.InstalledFormats;
import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.MoleculeReader;
import com.commonplatform.plugin.PluginManager;
import com.welvitix.CACheFileType;
import com.welvitix.ImportLog;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.install.License;
import com.welvitix.install.LicenseData;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.procedure.ProcedureDispatcher;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentException;

/**
 * API for interaction between the workspace and python application for chemistry and data science
 *
 */
public class WorkspaceAPI {

    /**
     * Get a license to interact with the APIs from a give file
     *
     * @param licenseFile the string giving the path of a valid license file
     * @return the License object from the file or RuntimeException if the file is invalid or doesn't contain
     * the required license
     */
    public static License getLicense(String licenseFile) throws RuntimeException {
        // The file path is wrapped as a LICENSE4J_FILE license, and the PYTHON feature is
        // requested when the license instance is created.
        LicenseData licenseData = new LicenseData(License.Type.LICENSE4J_FILE, new File(licenseFile));
        License license = WELVITIXLicense.getInitialInstance(licenseData, License.Feature.PYTHON);

        return  license;
    }

    /**
     * Load all local plugins.
     *
     * @param  license the valid license to use for loading
     */
    public static void loadPlugins(License license) {
        // Plugins load only for a license that grants the PYTHON feature. The same feature gates
        // all scripting.
        if (!license.isFeatureLicensed(License.Feature.PYTHON)) throw  new RuntimeException("This is not a valid license for scripting");

        // The search order is "Plugins" under the working directory first, then "Plugins" under
        // the configured CAChe path. If neither exists, nothing is loaded.
        File baseFolder = new File (".");

        //Plugins are assumed to be located in the Plugins folder in the working directory
        File pluginsFolder = new File(baseFolder, "Plugins");
        if (!pluginsFolder.exists()) {
            //Search for plugins starting from the WelviTix folder
            baseFolder = new File(WELVITIXPreferences.getCAChePath());
            pluginsFolder = new File(baseFolder, "Plugins");
            if (!pluginsFolder.exists()) throw new RuntimeException("Cannot locate plugins");
        }

        // The base folder is passed to the loader, not the Plugins folder itself.
        PluginManager plMgr = new PluginManager(true);
        System.out.println("Loading plugins from " + baseFolder.getAbsolutePath());
        List<String> messages = plMgr.loadLocalPlugins(null, baseFolder,null);
        for (String message : messages) {
            System.out.println(message);
        }
        // Later procedure dispatch uses this manager, so a second call to loadPlugins replaces it.
        ProcedureDispatcher.setPluginManager(plMgr);

        //Add shutdown hook to clean up after ourselves in case of JVM shutdown
        Runtime.getRuntime().addShutdownHook(new Thread (() -> {
                            System.out.println("JVM shutdown, cleaning up resources...");
                            ProcedureDispatcher.getInstance().killLocalExecutables();
                        }
                ));
    }
    
    /**
     * Check whether a given engine is available.
     *
     * @param engineName name of the engine
     * @return true if the engine is available
     */
    public static boolean is_engine_available(String engineName) {
        // Returns false for any name that getEngine does not resolve, unknown or not loaded alike.
        return PluginManager.getInstance().getEngine(engineName) != null;
    }

    /**
     * Check whether a given CACHE license includes a given feature
     *
     * @param license a CACHE license
     * @param featureName the name of a constant of the Feature enumeration (case-insensitive), e.g. PYTHON
     * @return true if the license is valid and includes that feature
     */
    public static boolean is_feature_licensed(License license, String featureName) {
        try {
            // The name is upper-cased before lookup, so "python" and "Python" both map to PYTHON.
            License.Feature feature = License.Feature.valueOf(featureName.toUpperCase());
            return license.isFeatureLicensed(feature);
        }
        catch(IllegalArgumentException iae) {
            System.out.println(String.format("%s is not a recognized license feature.", featureName));
            return false;
        }
    }

    /**
     * Imports a list of samples stored in supported chemistry file formats in the CACHE own format
     *
     * @param importedSamples: an array with the paths of the samples to be imported
     * @param scriptDirectory: the directory where the imported samples should be saved
     * @param formBonds: flag indicating whether bonds should always be calculated for file formats
     *                 that do not store bond information such as Gaussian origin file
     * @param addMissingHydrogens: flag indicating whether missing hydrogen atoms should always be added
     *                           to correctly complete valence for atoms
     *
     * @return a boolean indicating whether all the samples have been imported successfully
     *
     */
    public static boolean importSamples(String[] importedSamples, String scriptDirectory, boolean formBonds, boolean addMissingHydrogens) {
        // One log collects messages for all inputs. Any message at all, from a missing reader or
        // from the reader itself, makes the result false.
        ImportLog importLog = new ImportLog();
        for (String importedSample : importedSamples) {
            MoleculeReader reader = InstalledFormats.getMoleculeReader(importedSample);
            // A file with no matching reader is skipped. The others are still imported.
            if (reader == null) {
                importLog.addMessage(String.format("Do not know how to import %s", importedSample));
                continue;
            }

            ChemicalSample cs = reader.read(importedSample, importLog);
            cs.getConnectorsTable().getRowCount();

            //force counting number of selected atoms
            cs.selectAll();

            //Determine whether bonds must be formed
            if (formBonds) {
                // The bond table is created if absent. Bonds are formed only when it is empty, so
                // bonds stored in the file are kept.
                Bonds bondTable = (Bonds) cs.getOrMakeSamplePart(DataDictionary.BONDID);
                if (bondTable.size() == 0) bondTable.formBonds(cs.getAtomsTable(), 0);
            }

            // Beautify
            if (addMissingHydrogens) Beautifier.beautifyValence(cs, false);
            else {
                Beautifier.beautifyElectrons(cs);
                Beautifier.beautifyHybridConfiguration(cs);
            }

            //Save in the directory as a CACHE file
            File target = new File(scriptDirectory, (new File (importedSample)).getName());
            // The base name is kept and the extension becomes CSF. For example, /data/a.mol
            // becomes <scriptDirectory>/a.csf. Inputs a.mol and a.pdb therefore map to the same
            // target, and the later one overwrites the earlier.
            target = Util.changeExtension(target, CACheFileType.CSF);
            MoleculeIO.write(cs, target.getAbsolutePath(), CACheFileType.CSF, false);
        }
        // An empty input array counts as failure even though nothing was logged.
        boolean success = importedSamples.length > 0 && importLog.isEmpty();

        // Messages are printed only after all files are processed.
        for(String entry : importLog.getMessages()) System.out.println(entry);

        return success;
    }

    /**
     * Imports a single sample stored in a CACHE supported chemistry file formats in the CACHE own format
     *     The samples is provided as a string pertaining to the sample format
     *
     * @param importedSampleSource: the content of the sample to be imported, in the given input format
     * @param inputFormat: the input file format
     * @param targetPath: the path with the name of the the file produced by the import
     * @param formBonds: flag indicating whether bonds should always be calculated for file formats
     *                 that do not store bond information such as Gaussian origin file
     * @param addMissingHydrogens: flag indicating whether missing hydrogen atoms should always be added
     *                           to correctly complete valence for atoms
     *
     * @return a boolean indicating whether the sample has been imported successfully
     *
     */
    public static boolean importSample(String importedSampleSource, CACheFileType inputFormat, String targetPath,
                                                boolean formBonds, boolean addMissingHydrogens) {
        ImportLog importLog = new ImportLog();

        MoleculeReader reader = InstalledFormats.getMoleculeReader(inputFormat);
        if (reader == null) {
            // A format with no reader logs a message, so the method returns false and nothing is
            // written.
            importLog.addMessage(String.format("Do not know how to import %s", inputFormat.toString()));
        } else {
            // getBytes() encodes with the platform default charset.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(importedSampleSource.getBytes());
            ChemicalSample cs = reader.read(inputStream, "unknown", importLog);
            cs.getConnectorsTable().getRowCount();

            //force counting number of selected atoms
            cs.selectAll();

            //Determine whether bonds must be formed
            if (formBonds) {
                Bonds bondTable = (Bonds) cs.getOrMakeSamplePart(DataDictionary.BONDID);
                if (bondTable.size() == 0) bondTable.formBonds(cs.getAtomsTable(), 0);
            }

            // Beautify
            if (addMissingHydrogens) Beautifier.beautifyValence(cs, false);
            else {
                Beautifier.beautifyElectrons(cs);
                Beautifier.beautifyHybridConfiguration(cs);
            }

            //Save in the file as a CACHE file
            MoleculeIO.write(cs, targetPath, CACheFileType.CSF, false);
        }
        for(String entry : importLog.getMessages()) System.out.println(entry);

        return importLog.isEmpty();
    }

    /**
     * Main method used for testing and development purpose
     *
     * @param argv: a String array with parameter from the command line passed in the following order:
     *            license file, script working directory, directory of samples. The entries of the
     *            sample directory are imported (at most 100 of them)
     *
     * @throws IOException
     * @throws DocumentException
     */
    public static void main(String[] argv) throws IOException, DocumentException {
        // api license-file script-workdir samples-directory

        if (argv.length < 3) {
            System.err.println("You need to specify a license file, a script working directory and a location of imported samples.");
            System.exit(1);
        }
        String licenseFile = argv[0];
        if (!new File(licenseFile).exists()) {
            System.err.println(String.format("The specified license file does not exist: %s", licenseFile));
            System.exit(1);
        }

        String scriptWorkdir = argv[1];
        // The working directory must exist, be a directory and be empty. Every .csf in it later
        // becomes an experiment, and its experiments are purged between runs.
        if (!new File(scriptWorkdir).exists()) {
            System.err.println(String.format("The specified script working directory does not exist: %s", scriptWorkdir));
            System.exit(1);
        } else if (!(new File(scriptWorkdir).isDirectory())) {
            System.err.println(String.format("Specified script working directory %s is not a directory.", scriptWorkdir));
            System.exit(1);
        } else if (new File(scriptWorkdir).list().length > 0) {
            System.err.println(String.format("Specified script working directory %s is not empty.", scriptWorkdir));
            System.exit(1);
        }

        File importedSamplesLocation = new File(argv[2]);
        if (!importedSamplesLocation.exists()) {
            System.err.println(String.format("The specified sample location does not exist: %s", importedSamplesLocation));
            System.exit(1);
        } else if (!importedSamplesLocation.isDirectory()) {
            System.err.println(String.format("The specified sample location is not a directory: %s", importedSamplesLocation));
            System.exit(1);
        } else if (importedSamplesLocation.list().length == 0) {
            System.err.println(String.format("The specified sample location is empty: %s", importedSamplesLocation));
            System.exit(1);
        }

        //Read all the entries in the sample list folder and store them in an array
        int testLimit = 100;
        ArrayList<String> importedSamplesList = new ArrayList<String>();
        for (String sampleName : importedSamplesLocation.list()) {
            File importedFile = new File(importedSamplesLocation, sampleName);
            importedSamplesList.add(importedFile.getAbsolutePath());
            if (importedSamplesList.size() == testLimit) break;
        }
        String[] importedSamples = importedSamplesList.toArray(new String[importedSamplesList.size()]);

        //Start from reading the license

        License license = getLicense(licenseFile);
        loadPlugins(license);

        //Import the samples
        boolean allImported = importSamples(importedSamples, scriptWorkdir, true, true);
        if (allImported) {
            System.out.println("All samples imported, creating experiments for basic optimization with Mechanics");
            // The MM3 run must finish and pass the local status check before the PM6 run starts on
            // the same .csf files.
            boolean mmDone = createAndRunExperiments(license, scriptWorkdir, "OG_MM-MM3");
            if (mmDone) {
                if (CalculationsAPI.checkLocalStatus(scriptWorkdir, true)) {
                    System.out.println("Basic optimization finished successfully, creating experiments for advanced optimization");
                    // MM3 experiments are removed so the PM6 status check sees only the new
                    // experiments.
                    CalculationsAPI.purgeExperiments(scriptWorkdir);

                    boolean mogDone = createAndRunExperiments(license, scriptWorkdir, "OG_MO-G-PM6");
                    if (mogDone) {
                        //Advanced optimization finished
                        if (!CalculationsAPI.checkLocalStatus(scriptWorkdir, true)) {
                            System.err.println("Some experiments of the advanced optimization failed");
                        } else System.out.println("Advanced optimization finished successfully");
                    } else System.err.println("Failed to accomplish the advanced optimization within the alloted time");
                } else System.err.println("Some experiments of the basic optimization failed, processing stopped");
            } else System.err.println("Failed to accomplish the basic optimization within the alloted time");
        } else System.err.println("Some imports failed, processing stopped.");

        // The license is released only when main reaches this point. Exits above skip it.
        license.release();
    }

    /**
     * Create and run experiment related to a procedure in a script working folder
     *
     * @param license a license for CACHE operations
     * @param scriptWorkdir a folder containing the samples to process with the experiments
     * @param procID the ID of the procedure to use
     * @return true if the experiments have finished successfully (i.e., they have written results in their folder)
     * @throws IOException
     * @throws DocumentException
     */
    public static boolean createAndRunExperiments(License license, String scriptWorkdir, String procID) throws IOException, DocumentException {
        List<String> sampleFullPaths = new ArrayList<>();
        // Only top-level names that CSF matches are picked up. Subfolders are not searched.
        for (String sampleName : new File(scriptWorkdir).list()) if (CACheFileType.CSF.matches(sampleName)) sampleFullPaths.add((new File(scriptWorkdir, sampleName)).getAbsolutePath());

        boolean processed = false;
        if (sampleFullPaths.size() == 0) System.out.println(String.format("No samples detected in %s", scriptWorkdir));
        else processed = createAndRunExperiments(new CalculationsAPI.CalculationProcessor(license), sampleFullPaths, procID);

        return processed;
    }

    /**
     * Create and run experiment related to a procedure in a specific list of samples. All of the sample files
     * must be located in the same directory. The origin folder's path can be obtained by the first sample in the list.
     *
     * @param license a license for CACHE operations
     * @param sampleFullPaths the list of full path of the samples (i.e., .csf files) to process
     * @param procID the ID of the procedure to use
     * @return true if the experiments have finished successfully (i.e., they have written results in their folder)
     * @throws IOException
     * @throws DocumentException
     */
    public static boolean createAndRunExperiments(License license, List<String> sampleFullPaths, String procID) throws IOException, DocumentException {
        return createAndRunExperiments(new CalculationsAPI.CalculationProcessor(license), sampleFullPaths, procID);
    }

    /**
     * Create and run experiment related to a procedure in a specific list of samples. All of the sample files
     * must be located in the same directory. The origin folder's path can be obtained by the first sample in the list.
     *
     * @param processor a calculation processor
     * @param sampleFullPaths the list of full path of the samples (i.e., .csf files) to process
     * @param procID the ID of the procedure to use
     * @return true if the experiments have finished successfully (i.e., they have written results in their folder)
     * @throws IOException
     */
    public static boolean createAndRunExperiments(CalculationsAPI.CalculationProcessor processor, List<String> sampleFullPaths, String procID) throws IOException, DocumentException {
        //Check all the samples are in a same folder
        File commonFolder = null;
        for (String sampleFullPath : sampleFullPaths) {
            File sampleFile = new File(sampleFullPath);
            if (commonFolder == null) commonFolder = sampleFile.getParentFile();
            else {
                // File.compareTo compares the path text without resolving it, so one folder
                // spelled two ways counts as two folders.
                if (commonFolder.compareTo(sampleFile.getParentFile()) != 0) {
                    throw new IOException(String.format("Inconsistent samples: %s is not located in %s like other ones.",
                            sampleFullPath, commonFolder.getAbsolutePath()));
                }
            }
        }

        //Purge all existing experiments
        CalculationsAPI.purgeExperiments(commonFolder.getAbsolutePath());

        //Create experiment folders
        for (String sampleFullPath : sampleFullPaths) {
            String  workdir = CreateExperimentAPI.setupWorkdir(sampleFullPath);
            CreateExperimentAPI.createGeneralExperiment(workdir, sampleFullPath, procID);
        }

        //Submit all the experiments at once for speeding up
        boolean calcDone = false;
        System.out.println("Submitting experiments in " + commonFolder.getAbsolutePath());
        // A single submit covers every experiment under the common folder.
        processor.submit(commonFolder.getAbsolutePath());

        //Check for results
        int sleepTimeSeconds = processor.isRemote() ? 20 : 5;
        int maxIter = 86400 / sleepTimeSeconds; //timeout set to 1 day

        for (int i=0; i<maxIter; i++) {
            calcDone |= processor.checkStatus(commonFolder.getAbsolutePath());
            if (calcDone) break;
            // An interrupt stops polling and keeps the thread's interrupt status set.
            try {Thread.sleep(sleepTimeSeconds * 1000L);} catch (InterruptedException ie) {Thread.currentThread().interrupt(); break;}
        }

        //Download new and/or updated results
        processor.download(commonFolder.getAbsolutePath());

        return calcDone;
    }

}
