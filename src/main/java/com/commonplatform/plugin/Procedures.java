package com.commonplatform.plugin;

import com.commonplatform.iplugin.IComputeEngine;
import com.welvitix.WELVITIXPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * Procedure files: reading and writing a procedure definition (<code>&lt;id&gt;.xml</code>, a
 * <code>procedure</code> element with <code>step</code> elements naming an engine and its
 * <code>file</code>s with their roles), and fetching a procedure and its parameter files from the
 * procedure library (<code>&lt;install&gt;/Procedure Library/Procedures.zip</code>, entries
 * <code>Procedures/&lt;id&gt;/...</code>) or from a plug-in or user folder.
 */
public class Procedures {

    private static final Logger logger = LogManager.getLogger(Procedures.class);

    /** folder of the procedure library inside the install folder */
    public static final String LIBRARY_FOLDER = "Procedure Library";
    /** archive of the procedure library */
    public static final String LIBRARY_ARCHIVE = "Procedures.zip";
    /** folder of procedures inside the archive (or beside it, unpacked) */
    public static final String PROCEDURES_ENTRY = "Procedures";
    /** folder of parameter files inside the archive (or beside it, unpacked) */
    public static final String PARAMETERS_ENTRY = "Parameters";

    private Procedures() {
    }

    /**
     * @param dir a folder
     * @param suffix a suffix without the dot
     * @return the first file of the folder with this suffix (by name), or null
     * @throws IOException when the folder cannot be read
     */
    public static File findFile(File dir, String suffix) throws IOException {
        if (dir == null || !dir.isDirectory() || !dir.canRead()) {
            throw new IOException("Cannot read the folder " + dir);
        }
        File[] files = getFiles(dir, suffix);
        return files.length > 0 ? files[0] : null;
    }

    /**
     * @param dir a folder
     * @param suffix a suffix without the dot
     * @return the files of the folder with this suffix, sorted by name
     */
    public static File[] getFiles(File dir, String suffix) {
        if (dir == null || !dir.isDirectory()) {
            return new File[0];
        }
        final String dotSuffix = "." + suffix.toLowerCase();
        File[] files = dir.listFiles(f -> f.isFile() && f.getName().toLowerCase().endsWith(dotSuffix));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    /**
     * Reads a procedure definition file.
     *
     * @param file the <code>&lt;id&gt;.xml</code> file
     * @return the procedure
     * @throws IOException when the file cannot be read or is not a procedure definition
     */
    public static ProcedureData parseProcedure(File file) throws IOException {
        if (file == null || !file.isFile()) {
            throw new IOException("Procedure file not found: " + file);
        }
        try {
            Document doc = new SAXReader().read(file);
            Element root = doc.getRootElement();
            if (!"procedure".equals(root.getName())) {
                root = root.element("procedure");
                if (root == null) {
                    throw new DocumentException("No procedure in " + file);
                }
            }
            ProcedureData data = parseProcedureStepMetaData(root);
            if (data.getProcedureID() == null) {
                String name = file.getName();
                data = new ProcedureData(data.getSteps(), name.substring(0, name.length() - 4));
            }
            return data;
        } catch (DocumentException de) {
            throw new IOException("Cannot read the procedure " + file + ": " + de.getMessage(), de);
        }
    }

    /**
     * Reads the steps of a <code>procedure</code> element.
     *
     * @param procedure the element
     * @return the procedure
     * @throws DocumentException when a step names no engine
     * @throws IOException when the step files cannot be read
     */
    public static ProcedureData parseProcedureStepMetaData(Element procedure) throws DocumentException, IOException {
        List<ProcedureStep> steps = new ArrayList<ProcedureStep>();
        for (Element stepElem : procedure.elements("step")) {
            if (stepElem.attributeValue("engine") == null) {
                throw new DocumentException("A step of " + procedure.attributeValue("id") + " names no engine");
            }
            ProcedureStep step = new ProcedureStep(stepElem.attributeValue("engine"));
            step.setNumberOfRequestedProcesses(parseInt(stepElem.attributeValue("processes"), 1));
            step.setNumberOfRequestedNodes(parseInt(stepElem.attributeValue("nodes"), 1));
            for (Element fileElem : stepElem.elements("file")) {
                IComputeEngine.TransferrableFiles role =
                        IComputeEngine.TransferrableFiles.forName(fileElem.attributeValue("type"));
                String name = fileElem.getTextTrim();
                if (role == null) {
                    role = roleForName(name);
                }
                step.addFile(name, role);
            }
            steps.add(step);
        }
        ProcedureData data = new ProcedureData(steps.toArray(new ProcedureStep[steps.size()]),
                procedure.attributeValue("id"));
        data.setBasePath(procedure.attributeValue("basePath"));
        data.setSource(procedure.attributeValue("source"));
        return data;
    }

    private static IComputeEngine.TransferrableFiles roleForName(String name) {
        String lower = name.toLowerCase();
        for (IComputeEngine.TransferrableFiles role : IComputeEngine.TransferrableFiles.values()) {
            if (lower.endsWith("." + role.getSuffix())) {
                return role;
            }
        }
        return IComputeEngine.TransferrableFiles.OUTPUT;
    }

    private static int parseInt(String text, int def) {
        try {
            return text == null ? def : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Writes a procedure definition file.
     *
     * @param data the procedure
     * @param file the target file
     * @throws IOException when the file cannot be written
     */
    public static void writeProcedure(ProcedureData data, File file) throws IOException {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("procedure");
        if (data.getProcedureID() != null) {
            root.addAttribute("id", data.getProcedureID());
        }
        for (ProcedureStep step : data.getSteps()) {
            Element stepElem = root.addElement("step");
            stepElem.addAttribute("engine", step.getEngineName());
            stepElem.addAttribute("processes", Integer.toString(step.getNumberOfRequestedProcesses()));
            stepElem.addAttribute("nodes", Integer.toString(step.getNumberOfRequestedNodes()));
            for (String name : step.getFiles()) {
                Element fileElem = stepElem.addElement("file");
                IComputeEngine.TransferrableFiles role = step.getFileType(name);
                if (role != null) {
                    fileElem.addAttribute("type", role.name());
                }
                fileElem.setText(name);
            }
        }
        // A brand new user procedure has no folder yet: its file is the first thing written there.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
            writer.write(doc);
            writer.flush();
        }
    }

    /**
     * Copies a procedure into a work folder: from its base folder (plug-in and user procedures)
     * or from the procedure library of the install folder.
     *
     * @param id the procedure id
     * @param basePath the folder holding the procedure, or null for the library
     * @param installDir the install folder
     * @param workDir the target folder, or null for a new temporary folder
     * @return the folder the procedure was copied into
     * @throws IOException when the procedure cannot be found or copied
     */
    public static File retrieveProcedure(String id, String basePath, File installDir, File workDir) throws IOException {
        if (workDir == null) {
            workDir = createTempDir(id);
        }
        if (!workDir.exists() && !workDir.mkdirs()) {
            throw new IOException("Cannot create " + workDir);
        }
        if (basePath != null) {
            File base = new File(basePath);
            if (!base.isDirectory()) {
                throw new IOException("Procedure folder not found: " + basePath);
            }
            File sub = new File(base, id);
            File source = new File(base, id + ".xml").isFile() || !sub.isDirectory() ? base : sub;
            for (File f : source.listFiles()) {
                if (f.isFile()) {
                    FileUtils.copyFileToDirectory(f, workDir);
                }
            }
            return workDir;
        }
        copyFromLibrary(installDir, PROCEDURES_ENTRY + "/" + id + "/", workDir, true);
        return workDir;
    }

    /**
     * Copies the parameter files that the steps list into the work folder.
     *
     * @param steps the steps
     * @param installDir the install folder
     * @param workDir the work folder
     * @throws IOException when a listed file cannot be found or copied
     */
    public static void retrieveParametersFiles(ProcedureStep[] steps, File installDir, File workDir) throws IOException {
        List<String> names = new ArrayList<String>();
        for (ProcedureStep step : steps) {
            for (String name : step.getFiles()) {
                if (step.getFileType(name) == IComputeEngine.TransferrableFiles.PARAMETERS
                        && !new File(workDir, name).exists() && !names.contains(name)) {
                    names.add(name);
                }
            }
        }
        retrieveParametersFiles(names.toArray(new String[names.size()]), installDir, workDir);
    }

    /**
     * Copies parameter files of the procedure library into the work folder.
     *
     * @param names the file names
     * @param installDir the install folder
     * @param workDir the work folder
     * @throws IOException when a file cannot be found or copied
     */
    public static void retrieveParametersFiles(String[] names, File installDir, File workDir) throws IOException {
        for (String name : names) {
            copyFromLibrary(installDir, PARAMETERS_ENTRY + "/" + name, workDir, false);
        }
    }

    /**
     * Copies one entry (a file, or a folder when the name ends with '/') of the library into a
     * folder: from the unpacked library folder when it holds the entry, else from the archive.
     */
    private static void copyFromLibrary(File installDir, String entry, File target, boolean folder) throws IOException {
        File library = new File(installDir, LIBRARY_FOLDER);
        if (!library.isDirectory() && WELVITIXPreferences.getCAChePath() != null) {
            // the scripting programs pass their working folder ("."), which is the install folder
            // only when they are started there; else the configured install folder serves, as it
            // does for their plug-ins
            library = new File(WELVITIXPreferences.getCAChePath(), LIBRARY_FOLDER);
        }
        File unpacked = new File(library, entry.replace('/', File.separatorChar));
        if (folder && unpacked.isDirectory()) {
            FileUtils.copyDirectory(unpacked, target);
            return;
        }
        if (!folder && unpacked.isFile()) {
            FileUtils.copyFileToDirectory(unpacked, target);
            return;
        }
        File archive = new File(library, LIBRARY_ARCHIVE);
        if (!archive.isFile()) {
            throw new IOException("Procedure library not found: " + archive);
        }
        boolean found = false;
        try (ZipFile zip = new ZipFile(archive)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry ze = entries.nextElement();
                String name = ze.getName().replace('\\', '/');
                if (ze.isDirectory()) {
                    continue;
                }
                if (folder ? name.startsWith(entry) : name.equals(entry)) {
                    String rel = folder ? name.substring(entry.length()) : name.substring(name.lastIndexOf('/') + 1);
                    File out = new File(target, rel);
                    if (!out.getCanonicalPath().startsWith(target.getCanonicalPath())) {
                        throw new IOException("Bad entry in the procedure library: " + name);
                    }
                    out.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(ze); OutputStream os = new FileOutputStream(out)) {
                        IOUtils.copy(in, os);
                    }
                    found = true;
                }
            }
        }
        if (!found) {
            throw new IOException("Not in the procedure library: " + entry);
        }
        logger.debug("Copied " + entry + " into " + target);
    }

    /**
     * @param prefix name prefix of the folder
     * @return a new empty temporary folder
     * @throws IOException when it cannot be made
     */
    public static File createTempDir(String prefix) throws IOException {
        String safe = prefix == null ? "proc" : prefix.replaceAll("[^A-Za-z0-9_.-]", "_");
        if (safe.length() < 3) {
            safe = safe + "___";
        }
        return Files.createTempDirectory(safe).toFile();
    }

    /**
     * Deletes a folder and everything in it.
     *
     * @param dir the folder
     * @return true when it is gone
     */
    public static boolean deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        try {
            FileUtils.deleteDirectory(dir);
        } catch (IOException e) {
            logger.warn("Cannot delete " + dir, e);
        }
        return !dir.exists();
    }
}
