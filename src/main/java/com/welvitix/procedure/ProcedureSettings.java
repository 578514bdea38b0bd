package com.welvitix.procedure;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.ProcedureData;
import com.commonplatform.plugin.ProcedureStep;
import com.commonplatform.plugin.Procedures;
import com.commonplatform.plugin.SettingsTool;
import com.commonplatform.plugin.settings.mdme.MDMEAnalysisSettingsBean;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.install.KnownEngines;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;


/**
 * The steps of a library procedure with the settings of each step, read from the procedure's
 * settings files (MD-ME analysis steps as {@link MDMEAnalysisSettingsBean}).
 */
public class ProcedureSettings {

    private final IndexElement m_indexElement;
    private final ProcedureStep[] m_steps;
    private final List<SettingsTool.Settings> m_settings = new ArrayList<SettingsTool.Settings>();

    private ProcedureSettings(IndexElement element, ProcedureStep[] steps) {
        m_indexElement = element;
        m_steps = steps;
    }

    /**
     * Reads the steps and settings of a procedure of the library.
     *
     * @param element the procedure
     * @return its settings
     * @throws IOException when the procedure cannot be fetched or read
     */
    public static ProcedureSettings parse(IndexElement element) throws IOException {
        File tmp = Procedures.retrieveProcedure(element.getId(), element.getBasePath(),
                new File(WELVITIXPreferences.getCAChePath()), null);
        try {
            File xml = new File(tmp, element.getId() + ".xml");
            ProcedureData data = Procedures.parseProcedure(xml.isFile() ? xml : Procedures.findFile(tmp, "xml"));
            ProcedureSettings result = new ProcedureSettings(element, data.getSteps());
            for (ProcedureStep step : data.getSteps()) {
                String name = step.getFile(IComputeEngine.TransferrableFiles.SETTINGS);
                File file = name == null ? null : new File(tmp, name);
                if (file == null || !file.isFile()) {
                    result.m_settings.add(null);
                } else if (step.getEngineName().equals(KnownEngines.MD_ME_ANALYSIS.getName())) {
                    result.m_settings.add(new MDMEAnalysisSettingsBean(file));
                } else {
                    result.m_settings.add(new SettingsTool.Settings(file));
                }
            }
            return result;
        } finally {
            Procedures.deleteDirectory(tmp);
        }
    }

    /** @return the procedure */
    public IndexElement getIndexElement() {
        return m_indexElement;
    }

    /**
     * Applies a customization (a spreadsheet footnote) to the MD-ME analysis settings.
     *
     * @param customization the text
     */
    public void adjustSettings(String customization) {
        for (SettingsTool.Settings s : m_settings) {
            if (s instanceof MDMEAnalysisSettingsBean) {
                ((MDMEAnalysisSettingsBean) s).customize(customization);
            }
        }
    }

    /** @return the number of steps */
    public int getCount() {
        return m_steps.length;
    }

    /**
     * @param i step index
     * @return the step
     */
    public ProcedureStep getStep(int i) {
        return m_steps[i];
    }

    /**
     * @param i step index
     * @return the settings of the step, or null when it has none
     */
    public SettingsTool.Settings getSettings(int i) {
        return m_settings.get(i);
    }
}
