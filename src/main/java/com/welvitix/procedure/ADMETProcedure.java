package com.welvitix.procedure;

import com.commonplatform.plugin.CalculatedProperties;
import com.commonplatform.plugin.Procedures;
import com.welvitix.Util;
import com.welvitix.WELVITIXPreferences;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.DocumentException;

/**
 * Evaluates ADMET properties of the samples of a spreadsheet: one experiment whose work folder
 * (beside the spreadsheet) holds every sample; the engine writes one
 * <code>&lt;sample&gt;.props</code> file ("name = value" lines) a sample, and each is reported to
 * the listeners as calculated properties.
 */
public class ADMETProcedure extends CACheProcedure {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LogManager.getLogger(ADMETProcedure.class);

    /** suffix of the property files the engine writes */
    public static final String PROPERTIES_SUFFIX = "props";

    /**
     * @param procedureID the procedure of the spreadsheet library
     * @param spreadsheet the spreadsheet the results go to
     * @param inputPaths the samples
     * @throws IOException when the work folder cannot be prepared
     * @throws DocumentException when the procedure cannot be read
     */
    public ADMETProcedure(String procedureID, File spreadsheet, String[] inputPaths)
            throws IOException, DocumentException {
        super(prepare(procedureID, spreadsheet, inputPaths), spreadsheet,
                params(procedureID, spreadsheet, inputPaths));
        setResultTransfer(ResultFilesTransfer.TRANSFER_NOTHING);
        setSpecialRequest(SpecialRequest.NO_COPY_FOR_UNDO, true);
    }

    private static IndexElement procedure(String procedureID) {
        IndexElement element = ProcedureLibrary.getRawCopy(2).getIndexElement(procedureID);
        return element != null ? element : new IndexElement(procedureID);
    }

    private static ProcedureParams params(String procedureID, File spreadsheet, String[] inputPaths) {
        String[] inputs = new String[inputPaths.length + 1];
        inputs[0] = spreadsheet.getAbsolutePath();
        System.arraycopy(inputPaths, 0, inputs, 1, inputPaths.length);
        return new ProcedureParams(inputs, procedure(procedureID), WELVITIXPreferences.getCurrentCalculationServer());
    }

    private static File prepare(String procedureID, File spreadsheet, String[] inputPaths) throws IOException {
        File workDir = Util.createUniqueFile(spreadsheet, "tmp");
        if (!workDir.mkdirs()) {
            throw new IOException("Cannot create " + workDir);
        }
        IndexElement proc = procedure(procedureID);
        Procedures.retrieveProcedure(procedureID, proc.getBasePath(), new File(WELVITIXPreferences.getCAChePath()),
                workDir);
        for (String input : inputPaths) {
            FileUtils.copyFileToDirectory(new File(input), workDir);
        }
        return workDir;
    }

    /**
     * Reports the properties the engine wrote, one sample at a time.
     */
    @Override
    public void postProcess(PostProcessStage stage, boolean isFailed) {
        super.postProcess(stage, isFailed);
        if (stage != PostProcessStage.SWING_CONNECTOR_WORKING_THREAD || isFailed) {
            return;
        }
        final List<CalculatedProperties> results = new ArrayList<CalculatedProperties>();
        for (File f : Procedures.getFiles(getWorkDir(), PROPERTIES_SUFFIX)) {
            String name = f.getName();
            try {
                results.add(CalculatedProperties.parse(name.substring(0, name.length() - PROPERTIES_SUFFIX.length() - 1),
                        FileUtils.readLines(f, StandardCharsets.UTF_8)));
            } catch (IOException e) {
                logger.error("Cannot read " + f, e);
            }
        }
        Runnable fire = () -> {
            for (CalculatedProperties props : results) {
                for (CACheProcedureListener l : new ArrayList<CACheProcedureListener>(getProcedureListeners())) {
                    l.propertiesCalculated(props);
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            fire.run();
        } else {
            SwingUtilities.invokeLater(fire);
        }
    }
}
