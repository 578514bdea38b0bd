package com.commonplatform.plugin;

import com.commonplatform.iplugin.IComputeEngine;
import com.welvitix.install.License;
import com.welvitix.install.PluginLicense;
import com.welvitix.install.WELVITIXLicense;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the engine plug-ins: an engine lives in its plug-in folder, is described by the
 * folder's <code>plugin.xml</code> (name, process limit, description, the command that starts
 * its program) and runs under the interface licence of its engine.
 */
public abstract class AbstractEngine implements IComputeEngine {

    private static final Logger logger = LogManager.getLogger(AbstractEngine.class);

    /** licence features (names of License.Feature) of the engines, keyed by upper-case engine name */
    private static final Map<String, String> ENGINE_FEATURES = new HashMap<String, String>();
    static {
        String[][] pairs = {
            {"ADF", "ADF_IF"}, {"ADFBAND", "ADF_IF"}, {"AMBERTOOLS", "AMBERTOOLS_IF"},
            {"AUTODOCK", "AUTODOCK_IF"}, {"CONFLEX", "CONFLEX_IF"}, {"CONFLEX6", "CONFLEX6_IF"},
            {"CONF_S", "CONFS_IF"}, {"CONF-S", "CONFS_IF"}, {"DEEPMD", "DEEPMD_IF"},
            {"DGAUSS", "DGAUSS_IF"}, {"DYNAMICS", "DYNAMICS_IF"}, {"EHT", "EHT_IF"},
            {"FASTDOCK", "FASTDOCK_IF"}, {"GAMESS", "GAMESS_IF"}, {"GAUSSIAN", "GAUSSIAN_IF"},
            {"GROMACS", "GROMACS_IF"}, {"LAMMPS", "LAMMPS_IF"}, {"LOCALSCF", "LOCALSCF_IF"},
            {"MD-ME", "MD_IF"}, {"MD-ME ANALYSIS", "MD_IF"}, {"MD-ME_ANALYSIS", "MD_IF"},
            {"MECHANICS", "MECHANICS_IF"}, {"MOPAC", "MO_IF"}, {"MOPAC2012", "MO_IF"},
            {"MO-G", "MO_IF"}, {"MO-S", "MO_IF"}, {"NIEDOIDA", "NIEDOIDA_IF"},
            {"PHASE", "PHASE_IF"}, {"PUBCHEM", "PUBCHEM_IF"}, {"QUANTUM ESPRESSO", "QE_IF"},
            {"QUANTUM_ESPRESSO", "QE_IF"}, {"QE", "QE_IF"}, {"TABULATOR", "TABULATOR_IF"},
            {"ZINDO", "ZINDO_IF"}};
        for (String[] pair : pairs) {
            ENGINE_FEATURES.put(pair[0], pair[1]);
        }
    }

    /** engine name */
    protected final String m_name;
    /** plug-in folder */
    protected final File m_pluginDirectory;
    /** most processes the engine may use */
    protected int m_maxProcesses = 1;
    /** short description */
    protected String m_description = "";
    /** how the engine runs in parallel */
    protected EngineInfo.ParallelStatus m_parallelStatus = EngineInfo.ParallelStatus.SERIAL;
    /** licence feature name, null when the engine needs none */
    protected String m_featureName;

    /**
     * @param name engine name
     * @param pluginDirectory plug-in folder
     */
    protected AbstractEngine(String name, File pluginDirectory) {
        m_name = name;
        m_pluginDirectory = pluginDirectory;
        m_featureName = ENGINE_FEATURES.get(name.toUpperCase(Locale.ROOT));
    }

    @Override
    public String getName() {
        return m_name;
    }

    /** @return the plug-in folder of the engine */
    @Override
    public File getPluginDirectory() {
        return m_pluginDirectory;
    }

    @Override
    public int getMaxProcesses() {
        return m_maxProcesses;
    }

    @Override
    public String getDescription() {
        return m_description;
    }

    /** @return how the engine runs in parallel */
    public EngineInfo.ParallelStatus getParallelStatus() {
        return m_parallelStatus;
    }

    /** @return what a server tells about this engine */
    public EngineInfo getEngineInfo() {
        return new EngineInfo(m_name, m_maxProcesses, m_description, m_parallelStatus);
    }

    /**
     * Asks the licence whether the engine's interface feature is granted. With checkout the
     * feature is checked out now (a floating licence takes a seat).
     */
    @Override
    public boolean isLicensed(boolean checkout) {
        if (m_featureName == null) {
            return true;
        }
        try {
            License.Feature feature = License.Feature.valueOf(m_featureName);
            if (checkout) {
                return PluginLicense.getInstance(feature, true) != null;
            }
            return WELVITIXLicense.isFeatureLicensed(feature);
        } catch (RuntimeException e) {
            logger.info(m_name + " is not licensed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Shows the settings file in a text editor; OK writes it back.
     */
    @Override
    public boolean editSettings(String settingsFile, Component parent) {
        final File file = new File(settingsFile);
        final String text;
        try {
            text = file.exists() ? FileUtils.readFileToString(file, StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            logger.error("Cannot read " + file, e);
            return false;
        }
        if (GraphicsEnvironment.isHeadless()) {
            return file.exists();
        }
        final boolean[] accepted = {false};
        Runnable show = () -> {
            Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
            if (parent instanceof Window) {
                owner = (Window) parent;
            }
            final JDialog dialog = new JDialog(owner, m_name + " settings - " + file.getName(),
                    JDialog.ModalityType.APPLICATION_MODAL);
            final JTextArea area = new JTextArea(text, 25, 70);
            area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
            JButton ok = new JButton("OK");
            JButton cancel = new JButton("Cancel");
            ok.addActionListener(e -> {
                try {
                    FileUtils.writeStringToFile(file, area.getText(), StandardCharsets.UTF_8);
                    accepted[0] = true;
                    dialog.dispose();
                } catch (IOException ioe) {
                    JOptionPane.showMessageDialog(dialog, "Cannot save " + file + ": " + ioe.getMessage(),
                            m_name, JOptionPane.ERROR_MESSAGE);
                }
            });
            cancel.addActionListener(e -> dialog.dispose());
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(ok);
            buttons.add(cancel);
            dialog.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
            dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
            dialog.pack();
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
        };
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(show);
            } catch (Exception e) {
                logger.error("Settings editor failed", e);
                return false;
            }
        }
        return accepted[0];
    }

    /**
     * @return the command template of the engine's program; words may hold {settings},
     *         {input}, {processes}, {workdir} and {plugin}
     */
    protected abstract List<String> getCommandTemplate();

    @Override
    public List<String> getCommand(File workDir, String settingsFile, String inputFile, int processes) throws IOException {
        List<String> template = getCommandTemplate();
        if (template == null || template.isEmpty()) {
            throw new IOException("The engine " + m_name + " has no program to start");
        }
        List<String> command = new ArrayList<String>();
        for (int i = 0; i < template.size(); i++) {
            String word = template.get(i)
                    .replace("{settings}", settingsFile == null ? "" : settingsFile)
                    .replace("{input}", inputFile == null ? "" : inputFile)
                    .replace("{processes}", Integer.toString(Math.max(1, processes)))
                    .replace("{workdir}", workDir.getAbsolutePath())
                    .replace("{plugin}", m_pluginDirectory.getAbsolutePath());
            if (i == 0) {
                File program = new File(word);
                if (!program.isAbsolute()) {
                    File local = new File(m_pluginDirectory, word);
                    if (local.exists()) {
                        program = local;
                        word = local.getAbsolutePath();
                    }
                }
                if (program.isAbsolute() && !program.exists()) {
                    throw new IOException("The program of " + m_name + " is missing: " + program);
                }
            }
            if (!word.isEmpty()) {
                command.add(word);
            }
        }
        return command;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
