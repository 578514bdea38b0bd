package com.welvitix.scripting;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.EngineInfo;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ProcedureParams;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * Script command that prepares an experiment (its work folder) for a sample of the project, to be
 * run later as a batch.
 */
public class BatchExperimentWorkdirOnlyCommand extends ScriptCommand {

    private final String m_relativeSamplePath;
    private final String m_categoryName;
    private final String m_propertyName;
    private final String m_procedureName;
    private final String m_server;
    private final boolean m_parallel;

    /**
     * @param relativeSamplePath the sample, relative to the project folder
     * @param categoryName the category of the procedure
     * @param propertyName the property of the procedure
     * @param procedureName the procedure name
     * @param server the server it runs on
     * @param parallel true to give each step as many processes as its engine may use
     */
    public BatchExperimentWorkdirOnlyCommand(String relativeSamplePath, String categoryName, String propertyName,
            String procedureName, String server, boolean parallel) {
        super(ScriptCommandName.BATCH_EXPERIMENT_WORKDIR_ONLY);
        m_relativeSamplePath = relativeSamplePath;
        m_categoryName = categoryName;
        m_propertyName = propertyName;
        m_procedureName = procedureName;
        m_server = server;
        m_parallel = parallel;
    }

    static BatchExperimentWorkdirOnlyCommand read(Element e) {
        String sample = e.attributeValue("sample");
        String procedure = e.attributeValue("procedure");
        if (sample == null || procedure == null) {
            throw new IllegalArgumentException("A batch experiment needs a sample and a procedure");
        }
        return new BatchExperimentWorkdirOnlyCommand(sample, e.attributeValue("category"), e.attributeValue("property"),
                procedure, e.attributeValue("server", "localhost"), Boolean.parseBoolean(e.attributeValue("parallel")));
    }

    @Override
    protected void writeArguments(Element element) {
        element.addAttribute("sample", m_relativeSamplePath.replace('\\', '/'));
        element.addAttribute("category", m_categoryName);
        element.addAttribute("property", m_propertyName);
        element.addAttribute("procedure", m_procedureName);
        element.addAttribute("server", m_server);
        element.addAttribute("parallel", Boolean.toString(m_parallel));
    }

    /** @return the server the experiment runs on */
    public String getServer() {
        return m_server;
    }

    /**
     * Prepares the experiment.
     *
     * @param projectPath the project folder
     * @param availableEngines the engines of the server by name
     * @return the experiment, or null when the procedure is not in the library
     * @throws IOException when the sample is missing, an engine is not on the server, or the
     *         work folder cannot be prepared
     * @throws DocumentException when the procedure cannot be read
     */
    public CACheProcedure getProcedure(String projectPath, Map<String, EngineInfo> availableEngines)
            throws IOException, DocumentException {
        File sample = new File(projectPath, m_relativeSamplePath);
        if (!sample.isFile()) {
            throw new IOException("The sample " + sample + " does not exist");
        }
        IndexElement ie = ProcedureLibrary.getRawCopy(0).getIndexElement(m_categoryName, m_propertyName, m_procedureName);
        if (ie == null) {
            return null;
        }
        String[] engines = ie.getLicensedProducts();
        if (engines != null) {
            for (String engine : engines) {
                if (availableEngines == null || !availableEngines.containsKey(engine)) {
                    throw new IOException("The engine " + engine + " is not available on " + m_server);
                }
            }
        }
        ProcedureParams params = new ProcedureParams(new String[] {sample.getAbsolutePath()}, ie, m_server);
        CACheProcedure proc = new CACheProcedure(params, IComputeEngine.TransferrableFiles.CSF);
        for (int i = 0; i < proc.getStepCount(); i++) {
            EngineInfo info = availableEngines == null ? null : availableEngines.get(proc.getStep(i).getEngineName());
            proc.getStep(i).setNumberOfRequestedProcesses(m_parallel && info != null ? info.getMaxProcesses() : 1);
        }
        return proc;
    }
}
