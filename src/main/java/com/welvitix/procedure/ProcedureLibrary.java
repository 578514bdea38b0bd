package com.welvitix.procedure;

import com.commonplatform.plugin.EngineInfo;
import com.commonplatform.plugin.PluginManager;
import com.welvitix.Util;

import java.awt.event.MouseEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * A copy of the procedure library of a subsystem (0 sample procedures, 2 spreadsheet
 * procedures, 4 surface procedures): the global index with the procedures of the plug-ins and of
 * the user, as a category / property / procedure tree. Unless raw, the copy keeps only the
 * procedures whose engines are available and licensed. It offers three linked lists (category,
 * property, procedure) for the dialogs that pick a procedure.
 */
public class ProcedureLibrary {

    private static final Logger logger = LogManager.getLogger(ProcedureLibrary.class);

    private final int m_subSystem;
    private final boolean m_raw;
    private final ProcedureFilter m_filter;
    /** the index with every procedure */
    private Document m_fullDoc;
    /** the index as shown (stripped and filtered) */
    private Document m_doc;
    private Map<String, EngineInfo> m_availableEngines;
    private XMLJList m_categoryList;
    private XMLJList m_propertyList;
    private XMLJList m_procedureList;
    private boolean m_updating;

    private ProcedureLibrary(int subSystem, boolean raw, ProcedureFilter filter) {
        m_subSystem = subSystem;
        m_raw = raw;
        m_filter = filter;
        m_fullDoc = loadIndex(subSystem);
        m_availableEngines = availableLocalEngines();
        rebuild();
    }

    /** @return a copy of the sample procedures */
    public static ProcedureLibrary getCopy() {
        return getCopy(0);
    }

    /**
     * @param subSystem the subsystem
     * @return a copy with the procedures that can run
     */
    public static ProcedureLibrary getCopy(int subSystem) {
        return getCopy(subSystem, false, null);
    }

    /**
     * @param subSystem the subsystem
     * @param raw true to keep every procedure, whether it can run or not
     * @return a copy
     */
    public static ProcedureLibrary getCopy(int subSystem, boolean raw) {
        return getCopy(subSystem, raw, null);
    }

    /**
     * @param subSystem the subsystem
     * @param raw true to keep every procedure, whether it can run or not
     * @param filter narrows the copy, may be null
     * @return a copy
     */
    public static ProcedureLibrary getCopy(int subSystem, boolean raw, ProcedureFilter filter) {
        return new ProcedureLibrary(subSystem, raw, filter);
    }

    /**
     * @param subSystem the subsystem
     * @return a copy with every procedure
     */
    public static ProcedureLibrary getRawCopy(int subSystem) {
        return getCopy(subSystem, true, null);
    }

    /**
     * @param url an XML file
     * @return the document
     * @throws DocumentException when it is not XML
     */
    public static Document parse(URL url) throws DocumentException {
        return new SAXReader().read(url);
    }

    private static Map<String, EngineInfo> availableLocalEngines() {
        Map<String, EngineInfo> map = new HashMap<String, EngineInfo>();
        Map<String, EngineInfo> local = SelectServer.getAvailableLocalEngines();
        if (local != null) {
            map.putAll(local);
        }
        if (map.isEmpty()) {
            for (EngineInfo info : PluginManager.getInstance().getEnginesInfo(false)) {
                map.put(info.getEngineName(), info);
            }
        }
        return map;
    }

    private static Document loadIndex(int subSystem) {
        File index = Util.loadGlobalIndex(subSystem);
        Document doc = null;
        if (index != null && index.isFile()) {
            try {
                doc = parse(index.toURI().toURL());
            } catch (DocumentException | MalformedURLException e) {
                logger.error("Cannot read the procedure index " + index, e);
            }
        } else {
            logger.error("No procedure index for subsystem " + subSystem);
        }
        if (doc == null) {
            doc = DocumentHelper.createDocument();
            doc.addElement("PropertyIndex");
        }
        try {
            PluginManager.getInstance().loadPluginProcedures(subSystem, doc);
            Util.addUserProcs(subSystem, doc);
        } catch (RuntimeException e) {
            logger.error("Cannot add plug-in and user procedures", e);
        }
        return doc;
    }

    /** Makes the shown index from the full one and refreshes the lists. */
    private void rebuild() {
        Document doc = (Document) m_fullDoc.clone();
        strip(doc.getRootElement());
        m_doc = doc;
        refreshLists();
    }

    private void strip(Element root) {
        for (Iterator<Element> cats = root.elements("category").iterator(); cats.hasNext();) {
            Element category = cats.next();
            if (m_filter != null && !m_filter.acceptsCategory(category)) {
                cats.remove();
                continue;
            }
            for (Iterator<Element> props = category.elements("property").iterator(); props.hasNext();) {
                Element property = props.next();
                if (m_filter != null && !m_filter.acceptsProperty(property)) {
                    props.remove();
                    continue;
                }
                for (Iterator<Element> procs = property.elements("procedure").iterator(); procs.hasNext();) {
                    Element procedure = procs.next();
                    if ((m_filter != null && !m_filter.acceptsProcedure(procedure))
                            || (!m_raw && !canRun(procedure))) {
                        procs.remove();
                    }
                }
                if (property.elements("procedure").isEmpty()) {
                    props.remove();
                }
            }
            if (category.elements("property").isEmpty()) {
                cats.remove();
            }
        }
    }

    /**
     * A procedure can run when every engine it names is among the available engines. Those
     * already hold the licence's word: the program publishes only the licensed local engines
     * (every loaded one in demo mode, so that the library can be browsed; runs stay barred there),
     * and a server lists its own.
     */
    private boolean canRun(Element procedure) {
        String products = procedure.attributeValue("licensedProducts");
        if (products == null) {
            return true;
        }
        for (String engineName : products.split(",")) {
            if (m_availableEngines == null || !m_availableEngines.containsKey(engineName.trim())) {
                return false;
            }
        }
        return true;
    }

    /** @return the index as shown */
    public Document getGlobalIndex() {
        return m_doc;
    }

    /** @return the subsystem */
    public int getSubSystem() {
        return m_subSystem;
    }

    /** @return the engines the copy is made for, by name */
    public Map<String, EngineInfo> getAvailableEngines() {
        return m_availableEngines;
    }

    /**
     * Makes the copy for other engines (a server's) and refreshes the lists.
     *
     * @param engines the engines, by name
     */
    public void setAvailableEngines(Map<String, EngineInfo> engines) {
        m_availableEngines = engines == null ? new HashMap<String, EngineInfo>() : engines;
        IndexElement selected = getSelectedProcedureInfo();
        rebuild();
        if (selected != null) {
            setCurrentProcedure(selected.getCategoryName(), selected.getPropertyName(), selected.getName());
        }
    }

    /**
     * @param engines engines by name
     * @return true when they are the engines the copy is made for
     */
    public boolean isSameSet(Map<String, EngineInfo> engines) {
        return m_availableEngines != null && engines != null && engines.equals(m_availableEngines);
    }

    private static String quote(String s) {
        return "\"" + Util.escapeJava(s) + "\"";
    }

    /**
     * @param id a procedure id
     * @return the first procedure with the id (other than a "standard procedure" alias), or null
     */
    public IndexElement getIndexElement(String id) {
        Element e = (Element) m_doc.selectSingleNode(
                "//procedure[(@id=" + quote(id) + ") and not(@name=\"standard procedure\")]");
        if (e == null) {
            e = (Element) m_doc.selectSingleNode("//procedure[@id=" + quote(id) + "]");
        }
        return e == null ? null : new IndexElement(e, this);
    }

    /**
     * @param id a procedure id
     * @param name the procedure name
     * @return the procedure with the id and name, or the first with the id, or null
     */
    public IndexElement getIndexElement(String id, String name) {
        if (name != null) {
            Element e = (Element) m_doc.selectSingleNode(
                    "//procedure[(@id=" + quote(id) + ") and (@name=" + quote(name) + ")]");
            if (e != null) {
                return new IndexElement(e, this);
            }
        }
        return getIndexElement(id);
    }

    /**
     * @param categoryName a category
     * @param propertyName a property
     * @param procedureName a procedure name
     * @return the procedure, or null
     */
    public IndexElement getIndexElement(String categoryName, String propertyName, String procedureName) {
        Element e = (Element) m_doc.selectSingleNode("//category[@name=" + quote(categoryName) + "]/property[@name="
                + quote(propertyName) + "]/procedure[@name=" + quote(procedureName) + "]");
        return e == null ? null : new IndexElement(e, this);
    }

    /**
     * @param name a property name or id
     * @return the property, or null
     */
    public IndexElement getPropertyIndexElement(String name) {
        Element e = (Element) m_doc.selectSingleNode("//property[(@name=" + quote(name) + ") or (@id=" + quote(name) + ")]");
        return e == null ? null : new IndexElement(e, this);
    }

    /**
     * @param propertyID a property id or name, or null for all
     * @param procedureID a procedure id
     * @param unique true to list each procedure name once
     * @return the procedures with the id
     */
    public List<IndexElement> getIndexElements(String propertyID, String procedureID, boolean unique) {
        List<IndexElement> result = new ArrayList<IndexElement>();
        List<String> names = new ArrayList<String>();
        for (org.dom4j.Node node : m_doc.selectNodes("//procedure[@id=" + quote(procedureID) + "]")) {
            Element e = (Element) node;
            Element property = e.getParent();
            if (propertyID != null && (property == null || !(propertyID.equals(property.attributeValue("id"))
                    || propertyID.equals(property.attributeValue("name"))))) {
                continue;
            }
            IndexElement ie = new IndexElement(e, this);
            if (unique && names.contains(ie.getName())) {
                continue;
            }
            names.add(ie.getName());
            result.add(ie);
        }
        return result;
    }

    /**
     * @param id a procedure id
     * @return the engines the procedure needs, or an empty array
     */
    public String[] getEngineNames(String id) {
        Element e = (Element) m_doc.selectSingleNode("//procedure[@id=" + quote(id) + "]");
        if (e == null) {
            e = (Element) m_fullDoc.selectSingleNode("//procedure[@id=" + quote(id) + "]");
        }
        String engines = e == null ? null : e.attributeValue("licensedProducts");
        return engines == null ? new String[0] : engines.split(",");
    }

    /**
     * @param withBasePath true for the plug-in and user procedures, false for the library's own
     * @return the procedure elements of the full index
     */
    public List<Element> getProceduresByBasePath(boolean withBasePath) {
        List<Element> result = new ArrayList<Element>();
        for (org.dom4j.Node node : m_fullDoc.selectNodes("//procedure")) {
            Element e = (Element) node;
            if ((e.attributeValue("basePath") != null) == withBasePath) {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * Adds a procedure to the index, under the category and property it names (attributes
     * categoryName and propertyName) or else under the selected property; one of the same name
     * there is replaced.
     *
     * @param procedure the procedure element
     * @param replaceName the name of the procedure it replaces, or null
     */
    public void addProcedure(Element procedure, String replaceName) {
        String category = procedure.attributeValue("categoryName");
        String property = procedure.attributeValue("propertyName");
        if (category == null || property == null) {
            IndexElement selected = getSelectedProcedureInfo();
            if (selected != null) {
                category = category == null ? selected.getCategoryName() : category;
                property = property == null ? selected.getPropertyName() : property;
            }
        }
        for (Document doc : new Document[] {m_fullDoc, m_doc}) {
            Element target = findOrAdd(findOrAdd(doc.getRootElement(), "category", category), "property", property);
            String name = replaceName != null ? replaceName : procedure.attributeValue("name");
            for (Iterator<Element> it = target.elements("procedure").iterator(); it.hasNext();) {
                if (name != null && name.equals(it.next().attributeValue("name"))) {
                    it.remove();
                }
            }
            Element copy = procedure.createCopy();
            if (copy.attribute("categoryName") != null) {
                copy.remove(copy.attribute("categoryName"));
            }
            if (copy.attribute("propertyName") != null) {
                copy.remove(copy.attribute("propertyName"));
            }
            target.add(copy);
        }
        refreshLists();
    }

    private static Element findOrAdd(Element parent, String tag, String name) {
        for (Element e : parent.elements(tag)) {
            if (name != null && name.equals(e.attributeValue("name"))) {
                return e;
            }
        }
        Element added = parent.addElement(tag);
        if (name != null) {
            added.addAttribute("name", name);
        }
        return added;
    }

    /**
     * Removes the selected procedure from the index and the list.
     */
    public void deleteSelectedProcedure() {
        if (m_procedureList == null || m_procedureList.isSelectionEmpty()) {
            return;
        }
        IndexElement selected = getSelectedProcedureInfo();
        int index = m_procedureList.getSelectedIndex();
        m_procedureList.getContents().remove(index);
        if (selected != null) {
            for (org.dom4j.Node node : m_fullDoc.selectNodes("//category[@name=" + quote(selected.getCategoryName())
                    + "]/property[@name=" + quote(selected.getPropertyName()) + "]/procedure[@id="
                    + quote(selected.getId()) + "]")) {
                node.detach();
            }
        }
        m_procedureList.clearSelection();
        if (m_procedureList.getModel().getSize() > 0) {
            m_procedureList.setSelectedIndex(Math.min(index, m_procedureList.getModel().getSize() - 1));
        }
        m_procedureList.repaint();
    }

    /** @return the procedure selected in the procedure list, or null */
    public IndexElement getSelectedProcedureInfo() {
        return m_procedureList == null ? null : m_procedureList.getSelectedValue();
    }

    /** @return the category list */
    public XMLJList getCategoryList() {
        if (m_categoryList == null) {
            createLists();
        }
        return m_categoryList;
    }

    /** @return the property list of the selected category */
    public XMLJList getPropertyList() {
        if (m_propertyList == null) {
            createLists();
        }
        return m_propertyList;
    }

    /** @return the procedure list of the selected property */
    public XMLJList getProcedureList() {
        if (m_procedureList == null) {
            createLists();
        }
        return m_procedureList;
    }

    private void createLists() {
        m_categoryList = new XMLJList(new XMLListModel(new ArrayList<Element>()));
        m_propertyList = new XMLJList(new XMLListModel(new ArrayList<Element>()));
        m_procedureList = new XMLJList(new XMLListModel(new ArrayList<Element>()));
        for (XMLJList list : new XMLJList[] {m_categoryList, m_propertyList, m_procedureList}) {
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
        m_categoryList.addListSelectionListener(e -> {
            if (!m_updating && !e.getValueIsAdjusting()) {
                categoryChanged();
            }
        });
        m_propertyList.addListSelectionListener(e -> {
            if (!m_updating && !e.getValueIsAdjusting()) {
                propertyChanged();
            }
        });
        refreshLists();
    }

    private void refreshLists() {
        if (m_categoryList == null) {
            return;
        }
        String category = selectedName(m_categoryList);
        String property = selectedName(m_propertyList);
        String procedure = selectedName(m_procedureList);
        m_updating = true;
        try {
            m_categoryList.setModel(new XMLListModel(m_doc.getRootElement().elements("category")));
        } finally {
            m_updating = false;
        }
        if (!(category != null && setCurrentProcedure(category, property, procedure))) {
            if (m_categoryList.getModel().getSize() > 0) {
                if (m_categoryList.getSelectedIndex() == 0) {
                    categoryChanged();
                } else {
                    m_categoryList.setSelectedIndex(0);
                }
            } else {
                m_propertyList.setModel(new XMLListModel(new ArrayList<Element>()));
                m_procedureList.setModel(new XMLListModel(new ArrayList<Element>()));
            }
        }
    }

    private static String selectedName(XMLJList list) {
        Object value = list.getSelectedValue();
        return value == null ? null : ((IndexElement) value).getName();
    }

    private void categoryChanged() {
        IndexElement category = m_categoryList.getSelectedValue();
        List<Element> properties = new ArrayList<Element>();
        if (category != null) {
            Element e = (Element) m_doc.selectSingleNode("/*/category[@name=" + quote(category.getName()) + "]");
            if (e != null) {
                properties = e.elements("property");
            }
        }
        m_updating = true;
        try {
            m_propertyList.setModel(new XMLListModel(properties));
        } finally {
            m_updating = false;
        }
        if (m_propertyList.getModel().getSize() > 0) {
            m_propertyList.setSelectedIndex(0);
        }
        propertyChanged();
    }

    private void propertyChanged() {
        IndexElement category = m_categoryList.getSelectedValue();
        IndexElement property = m_propertyList.getSelectedValue();
        List<Element> procedures = new ArrayList<Element>();
        if (category != null && property != null) {
            Element e = (Element) m_doc.selectSingleNode("/*/category[@name=" + quote(category.getName())
                    + "]/property[@name=" + quote(property.getName()) + "]");
            if (e != null) {
                procedures = e.elements("procedure");
            }
        }
        m_procedureList.setModel(new XMLListModel(procedures));
        if (m_procedureList.getModel().getSize() > 0 && !selectByName(m_procedureList, "standard procedure")) {
            m_procedureList.setSelectedIndex(0);
        }
    }

    private static boolean selectByName(XMLJList list, String name) {
        if (name == null) {
            return false;
        }
        XMLListModel model = list.getContents();
        for (int i = 0; i < model.getSize(); i++) {
            if (name.equals(model.getElementAt(i).getName())) {
                list.setSelectedIndex(i);
                list.ensureIndexIsVisible(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Selects a procedure in the lists.
     *
     * @param categoryName the category
     * @param propertyName the property
     * @param procedureName the procedure name
     * @return true when the procedure was found and selected
     */
    public boolean setCurrentProcedure(String categoryName, String propertyName, String procedureName) {
        getCategoryList();
        if (!selectByName(m_categoryList, categoryName)) {
            return false;
        }
        categoryChanged();
        if (!selectByName(m_propertyList, propertyName)) {
            return false;
        }
        propertyChanged();
        return selectByName(m_procedureList, procedureName);
    }

    /**
     * The entries of one list of the library.
     */
    public static class XMLListModel extends AbstractListModel<IndexElement> {
        private static final long serialVersionUID = 1L;
        private final List<Element> m_elements;

        /**
         * @param elements the index elements listed
         */
        public XMLListModel(List<Element> elements) {
            m_elements = new ArrayList<Element>(elements);
        }

        @Override
        public int getSize() {
            return m_elements.size();
        }

        @Override
        public IndexElement getElementAt(int index) {
            if (index < 0 || index >= m_elements.size()) {
                return null;
            }
            return new IndexElement(m_elements.get(index));
        }

        /**
         * Removes an entry from the list (not from the index).
         *
         * @param index its position
         */
        public void remove(int index) {
            if (index >= 0 && index < m_elements.size()) {
                m_elements.remove(index);
                fireIntervalRemoved(this, index, index);
            }
        }
    }

    /**
     * A list of index entries with their descriptions as tooltips.
     */
    public class XMLJList extends JList<IndexElement> {
        private static final long serialVersionUID = 1L;

        /**
         * @param model the entries
         */
        public XMLJList(XMLListModel model) {
            super(model);
        }

        @Override
        public String getToolTipText(MouseEvent event) {
            int index = locationToIndex(event.getPoint());
            Object elem = index < 0 ? null : getModel().getElementAt(index);
            return elem instanceof IndexElement ? Util.getWrappedTooltip(((IndexElement) elem).getDescription()) : null;
        }

        /** @return the entries */
        public XMLListModel getContents() {
            return (XMLListModel) getModel();
        }

    }
}
