package com.welvitix.procedure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * One entry of the procedure index: a category, a property or a procedure element with its
 * attributes (id, name, description, basePath, source, type, licensedProducts, evalClass). The
 * category and property names of a procedure are those of its parent elements unless set.
 */
public class IndexElement implements Serializable {

    private static final long serialVersionUID = 1L;

    /** the wrapped element (serialized as text) */
    private transient Element m_element;
    private String m_xml;
    private String m_categoryName;
    private String m_propertyName;
    private transient ProcedureLibrary m_library;
    private String m_parentColumnId;

    /**
     * A new procedure entry.
     *
     * @param id the procedure id
     */
    public IndexElement(String id) {
        m_element = DocumentHelper.createElement("procedure");
        m_element.addAttribute("id", id);
    }

    /**
     * @param element an element of the index
     */
    public IndexElement(Element element) {
        m_element = element;
        Element parent = element.getParent();
        if ("procedure".equals(element.getName()) && parent != null) {
            m_propertyName = parent.attributeValue("name");
            if (parent.getParent() != null) {
                m_categoryName = parent.getParent().attributeValue("name");
            }
        } else if ("property".equals(element.getName()) && parent != null) {
            m_propertyName = element.attributeValue("name");
            m_categoryName = parent.attributeValue("name");
        } else if ("category".equals(element.getName())) {
            m_categoryName = element.attributeValue("name");
        }
    }

    /**
     * @param element an element of the index
     * @param library the library it belongs to
     */
    IndexElement(Element element, ProcedureLibrary library) {
        this(element);
        m_library = library;
    }

    private Element element() {
        if (m_element == null && m_xml != null) {
            try {
                m_element = DocumentHelper.parseText(m_xml).getRootElement();
            } catch (org.dom4j.DocumentException e) {
                m_element = DocumentHelper.createElement("procedure");
            }
        }
        return m_element;
    }

    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        m_xml = element().asXML();
        out.defaultWriteObject();
    }

    private void set(String name, String value) {
        Element e = element();
        Attribute a = e.attribute(name);
        if (value == null) {
            if (a != null) {
                e.remove(a);
            }
        } else {
            e.addAttribute(name, value);
        }
    }

    /**
     * @param name attribute name
     * @return the attribute value, or null
     */
    public String attributeValue(String name) {
        return element().attributeValue(name);
    }

    /**
     * @param name child element name
     * @return the child elements of this name
     */
    public List<Element> elements(String name) {
        return element().elements(name);
    }

    /**
     * Adds a child element.
     *
     * @param child the element
     */
    public void add(Element child) {
        element().add(child);
    }

    /** @return the id (for a category or property without one, its name) */
    public String getId() {
        String id = attributeValue("id");
        if (id == null && !"procedure".equals(element().getName())) {
            return attributeValue("name");
        }
        return id;
    }

    /** @param id the procedure id */
    public void setId(String id) {
        set("id", id);
    }

    /** @return the display name */
    public String getName() {
        String name = attributeValue("name");
        return name != null ? name : attributeValue("id");
    }

    /** @param name the display name */
    public void setName(String name) {
        set("name", name);
    }

    /** @return the description */
    public String getDescription() {
        String d = attributeValue("description");
        return d != null ? d : "";
    }

    /** @param description the description */
    public void setDescription(String description) {
        set("description", description);
    }

    /** @return the folder of a plug-in or user procedure; null for the library */
    public String getBasePath() {
        return attributeValue("basePath");
    }

    /** @param basePath the folder of a plug-in or user procedure */
    public void setBasePath(String basePath) {
        set("basePath", basePath);
    }

    /** @return where the entry came from */
    public String getSource() {
        return attributeValue("source");
    }

    /** @param source where the entry came from */
    public void setSource(String source) {
        set("source", source);
    }

    /** @return the entry type */
    public String getType() {
        return attributeValue("type");
    }

    /** @param type the entry type */
    public void setType(String type) {
        set("type", type);
    }

    /** @return the class that evaluates a spreadsheet property, or null */
    public String getEvalClass() {
        return attributeValue("evalClass");
    }

    /** @return the engines the procedure needs; null when none are named */
    public String[] getLicensedProducts() {
        String products = attributeValue("licensedProducts");
        return products == null || products.isEmpty() ? null : products.split(",");
    }

    /** @param products the engines the procedure needs */
    public void setLicensedProducts(String[] products) {
        if (products == null) {
            set("licensedProducts", null);
            return;
        }
        List<String> unique = new ArrayList<String>();
        for (String p : products) {
            if (!unique.contains(p)) {
                unique.add(p);
            }
        }
        set("licensedProducts", String.join(",", unique));
    }

    /** @return the category of the entry */
    public String getCategoryName() {
        return m_categoryName;
    }

    /** @param name the category of the entry */
    public void setCategoryName(String name) {
        m_categoryName = name;
    }

    /** @return the property of the entry */
    public String getPropertyName() {
        return m_propertyName;
    }

    /** @param name the property of the entry */
    public void setPropertyName(String name) {
        m_propertyName = name;
    }

    /** @return the spreadsheet column the entry belongs to, or null */
    public String getParentColumnId() {
        return m_parentColumnId;
    }

    /** @param id the spreadsheet column the entry belongs to */
    public void setParentColumnId(String id) {
        m_parentColumnId = id;
    }

    /** @return the library the entry was read from, or null */
    public ProcedureLibrary getProcedureLibrary() {
        return m_library;
    }

    /** @return the steps listed in the entry (step elements), may be empty */
    public List<Element> getSteps() {
        return elements("step");
    }

    /** @return a detached copy of the element, carrying the category and property names */
    public Element toElement() {
        Element copy = element().createCopy();
        if (m_categoryName != null) {
            copy.addAttribute("categoryName", m_categoryName);
        }
        if (m_propertyName != null) {
            copy.addAttribute("propertyName", m_propertyName);
        }
        return copy;
    }

    /** @return an independent copy of the entry */
    public IndexElement copy() {
        IndexElement copy = new IndexElement(element().createCopy());
        copy.m_categoryName = m_categoryName;
        copy.m_propertyName = m_propertyName;
        copy.m_library = m_library;
        copy.m_parentColumnId = m_parentColumnId;
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IndexElement)) {
            return false;
        }
        IndexElement other = (IndexElement) obj;
        return java.util.Objects.equals(getId(), other.getId()) && java.util.Objects.equals(getName(), other.getName())
                && java.util.Objects.equals(m_propertyName, other.m_propertyName)
                && java.util.Objects.equals(m_categoryName, other.m_categoryName);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(getId(), getName(), m_propertyName);
    }

    @Override
    public String toString() {
        return getName();
    }
}
