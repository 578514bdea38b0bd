package com.commonplatform.plugin;

import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.iplugin.IPlugin;
import com.welvitix.install.KnownEngines;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Loads the engine plug-ins from <code>&lt;install&gt;/Plugins</code>: each sub-folder with a
 * <code>plugin.xml</code> is one engine.
 *
 * <pre>
 * &lt;plugin name="MO-G" maxProcesses="4" parallel="MPI" description="..."&gt;
 *   &lt;command&gt;bin/mog {settings} {input}&lt;/command&gt;         (program started for a step)
 *   &lt;class jar="engine.jar"&gt;org.x.Engine&lt;/class&gt;          (or an engine class of its own)
 *   &lt;procedures subsystem="0" index="procedures.xml"/&gt;     (procedures the plug-in adds)
 * &lt;/plugin&gt;
 * </pre>
 *
 * The plug-in's procedure index has the layout of the library index (category / property /
 * procedure); its procedure folders sit under the plug-in's <code>Procedures</code> folder.
 */
public class PluginManager {

    private static final Logger logger = LogManager.getLogger(PluginManager.class);

    /** name of the plug-in folder in the install folder */
    public static final String PLUGINS_FOLDER = "Plugins";
    /** descriptor of a plug-in */
    public static final String DESCRIPTOR = "plugin.xml";

    private static PluginManager s_instance;

    /** engines keyed by upper-case name, in load order */
    private final Map<String, IComputeEngine> m_engines = new LinkedHashMap<String, IComputeEngine>();
    /** descriptors keyed by upper-case engine name */
    private final Map<String, Element> m_descriptors = new LinkedHashMap<String, Element>();
    private File m_pluginsDir;

    /**
     * @param register true to make this the manager that {@link #getInstance()} returns
     */
    public PluginManager(boolean register) {
        if (register) {
            setInstance(this);
        }
    }

    private static synchronized void setInstance(PluginManager manager) {
        s_instance = manager;
    }

    /**
     * @return the registered manager; an empty one when none was registered yet
     */
    public static synchronized PluginManager getInstance() {
        if (s_instance == null) {
            s_instance = new PluginManager(false);
        }
        return s_instance;
    }

    /**
     * Loads the plug-ins of <code>&lt;base&gt;/Plugins</code>.
     *
     * @param application the application (may be null when no GUI runs)
     * @param base the install folder
     * @param listener told about each plug-in, may be null
     * @return a message for each plug-in that failed to load
     */
    public synchronized List<String> loadLocalPlugins(Object application, File base, PluginLoaderListener listener) {
        List<String> messages = new ArrayList<String>();
        m_pluginsDir = new File(base, PLUGINS_FOLDER);
        File[] folders = m_pluginsDir.listFiles(File::isDirectory);
        if (folders == null) {
            logger.warn("No plug-in folder " + m_pluginsDir);
            return messages;
        }
        Arrays.sort(folders);
        for (File folder : folders) {
            File descriptor = new File(folder, DESCRIPTOR);
            if (!descriptor.isFile()) {
                continue;
            }
            try {
                Element root = new SAXReader().read(descriptor).getRootElement();
                IComputeEngine engine = createEngine(folder, root);
                if (listener != null) {
                    listener.loadingPlugin(engine);
                }
                String key = engine.getName().toUpperCase(Locale.ROOT);
                m_engines.put(key, engine);
                m_descriptors.put(key, root);
                logger.info("Loaded plug-in " + engine.getName() + " from " + folder);
            } catch (Exception e) {
                logger.error("Cannot load the plug-in in " + folder, e);
                messages.add(folder.getName() + ": " + e.getMessage());
            }
        }
        return messages;
    }

    private IComputeEngine createEngine(File folder, Element root) throws Exception {
        String name = root.attributeValue("name", folder.getName());
        Element classElem = root.element("class");
        if (classElem != null) {
            String jar = classElem.attributeValue("jar");
            ClassLoader loader = getClass().getClassLoader();
            if (jar != null) {
                loader = new URLClassLoader(new URL[] {new File(folder, jar).toURI().toURL()}, loader);
            }
            Class<?> cls = Class.forName(classElem.getTextTrim(), true, loader);
            try {
                return (IComputeEngine) cls.getConstructor(String.class, File.class).newInstance(name, folder);
            } catch (NoSuchMethodException e) {
                return (IComputeEngine) cls.getConstructor().newInstance();
            }
        }
        return new DescribedEngine(name, folder, root);
    }

    /**
     * @param name engine name, case-insensitive
     * @return the engine, or null when it is not loaded
     */
    public synchronized IComputeEngine getEngine(String name) {
        return name == null ? null : m_engines.get(name.toUpperCase(Locale.ROOT));
    }

    /**
     * @param engine a known engine
     * @return the engine, or null when it is not loaded
     */
    public IComputeEngine getEngine(KnownEngines engine) {
        return engine == null ? null : getEngine(engine.getName());
    }

    /**
     * @param includeUnlicensed true to list engines the licence does not grant too
     * @return the loaded engines
     */
    public EngineInfo[] getEnginesInfo(boolean includeUnlicensed) {
        return getEnginesInfo(includeUnlicensed, false);
    }

    /**
     * @param includeUnlicensed true to list engines the licence does not grant too
     * @param includeWithoutProgram true to list engines whose program is missing too
     * @return the loaded engines
     */
    public synchronized EngineInfo[] getEnginesInfo(boolean includeUnlicensed, boolean includeWithoutProgram) {
        List<EngineInfo> infos = new ArrayList<EngineInfo>();
        for (IComputeEngine engine : m_engines.values()) {
            if (!includeUnlicensed && !engine.isLicensed(false)) {
                continue;
            }
            if (!includeWithoutProgram && engine instanceof DescribedEngine
                    && !((DescribedEngine) engine).hasProgram()) {
                continue;
            }
            EngineInfo.ParallelStatus status = engine instanceof AbstractEngine
                    ? ((AbstractEngine) engine).getParallelStatus() : EngineInfo.ParallelStatus.SERIAL;
            infos.add(new EngineInfo(engine.getName(), engine.getMaxProcesses(), engine.getDescription(), status));
        }
        return infos.toArray(new EngineInfo[infos.size()]);
    }

    /**
     * @param engine a known engine
     * @return the folder of its plug-in (where it would be when it is not loaded)
     */
    public synchronized File getPluginFolder(KnownEngines engine) {
        IComputeEngine loaded = getEngine(engine);
        if (loaded != null) {
            return loaded.getPluginDirectory();
        }
        return new File(m_pluginsDir != null ? m_pluginsDir : new File(PLUGINS_FOLDER), engine.getName());
    }

    /**
     * Adds the procedures of the plug-ins for a subsystem to a procedure index: categories and
     * properties are merged by name and each procedure gets the folder it is fetched from as its
     * basePath.
     *
     * @param subsystem 0 sample procedures, 2 spreadsheet procedures, 4 surface procedures
     * @param index the procedure index
     */
    public synchronized void loadPluginProcedures(int subsystem, Document index) {
        for (Map.Entry<String, Element> entry : m_descriptors.entrySet()) {
            IComputeEngine engine = m_engines.get(entry.getKey());
            for (Element procs : entry.getValue().elements("procedures")) {
                if (!Integer.toString(subsystem).equals(procs.attributeValue("subsystem", "0"))) {
                    continue;
                }
                File file = new File(engine.getPluginDirectory(), procs.attributeValue("index", "procedures.xml"));
                try {
                    Document pluginIndex = new SAXReader().read(file);
                    merge(pluginIndex.getRootElement(), index.getRootElement(),
                            new File(engine.getPluginDirectory(), Procedures.PROCEDURES_ENTRY));
                } catch (DocumentException e) {
                    logger.error("Cannot read the procedures of " + engine.getName() + " in " + file, e);
                }
            }
        }
    }

    private static void merge(Element from, Element to, File procedureFolder) {
        for (Element category : from.elements("category")) {
            Element targetCategory = child(to, "category", category.attributeValue("name"), category);
            for (Element property : category.elements("property")) {
                Element targetProperty = child(targetCategory, "property", property.attributeValue("name"), property);
                for (Element procedure : property.elements("procedure")) {
                    Element copy = procedure.createCopy();
                    if (copy.attributeValue("basePath") == null) {
                        copy.addAttribute("basePath",
                                new File(procedureFolder, procedure.attributeValue("id")).getAbsolutePath());
                    }
                    if (copy.attributeValue("source") == null) {
                        copy.addAttribute("source", "plugin");
                    }
                    targetProperty.add(copy);
                }
            }
        }
    }

    private static Element child(Element parent, String tag, String name, Element template) {
        for (Element e : parent.elements(tag)) {
            if (name != null && name.equals(e.attributeValue("name"))) {
                return e;
            }
        }
        Element added = parent.addElement(tag);
        for (org.dom4j.Attribute a : template.attributes()) {
            added.addAttribute(a.getName(), a.getValue());
        }
        return added;
    }

    /**
     * @return every loaded plug-in
     */
    public synchronized List<IPlugin> getPlugins() {
        return new ArrayList<IPlugin>(m_engines.values());
    }

    /**
     * An engine described by its plug-in.xml only: it starts the program its command names.
     */
    private static final class DescribedEngine extends AbstractEngine {
        private final List<String> m_command = new ArrayList<String>();

        DescribedEngine(String name, File folder, Element root) {
            super(name, folder);
            String max = root.attributeValue("maxProcesses");
            m_maxProcesses = max == null ? Runtime.getRuntime().availableProcessors() : Math.max(1, Integer.parseInt(max.trim()));
            m_description = root.attributeValue("description", name);
            String parallel = root.attributeValue("parallel");
            if (parallel != null) {
                m_parallelStatus = EngineInfo.ParallelStatus.valueOf(parallel.trim().toUpperCase(Locale.ROOT));
            }
            if (root.attributeValue("feature") != null) {
                m_featureName = root.attributeValue("feature");
            }
            String command = root.elementTextTrim("command");
            if (command != null && !command.isEmpty()) {
                m_command.addAll(Arrays.asList(command.split("\\s+")));
            }
        }

        boolean hasProgram() {
            if (m_command.isEmpty()) {
                return false;
            }
            File program = new File(m_command.get(0));
            return !program.isAbsolute() || program.exists();
        }

        @Override
        protected List<String> getCommandTemplate() {
            return m_command;
        }
    }
}
