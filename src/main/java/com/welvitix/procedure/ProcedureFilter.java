package com.welvitix.procedure;

import com.welvitix.install.KnownEngines;

import java.util.HashSet;
import java.util.Set;

import org.dom4j.Element;

/**
 * Narrows a procedure library to one category and property and to the procedures whose engines
 * are among given ones.
 */
public class ProcedureFilter {

    private final String m_categoryName;
    private final String m_propertyName;
    private final boolean m_anyEngine;
    private final Set<String> m_engineNames = new HashSet<String>();
    private final boolean m_filterEngines;

    /**
     * Keeps the procedures that use no engine outside the given ones.
     *
     * @param categoryName the category, or null for all
     * @param propertyName the property, or null for all
     * @param engines the engines, or null for all
     */
    public ProcedureFilter(String categoryName, String propertyName, KnownEngines[] engines) {
        this(categoryName, propertyName, false, engines);
    }

    /**
     * @param categoryName the category, or null for all
     * @param propertyName the property, or null for all
     * @param anyEngine true to keep the procedures that use at least one of the engines, false
     *        to keep those that use no other engine
     * @param engines the engines, or null for all
     */
    public ProcedureFilter(String categoryName, String propertyName, boolean anyEngine, KnownEngines[] engines) {
        m_categoryName = categoryName;
        m_propertyName = propertyName;
        m_anyEngine = anyEngine;
        m_filterEngines = engines != null;
        if (engines != null) {
            for (KnownEngines e : engines) {
                m_engineNames.add(e.getName());
            }
        }
    }

    /** @return the only property shown, or null when all are */
    public String getSinglePropertyName() {
        return m_propertyName;
    }

    /** @return the only category shown, or null when all are */
    public String getCategoryName() {
        return m_categoryName;
    }

    /**
     * @param category a category element
     * @return true when the filter keeps it
     */
    public boolean acceptsCategory(Element category) {
        return m_categoryName == null || m_categoryName.equals(category.attributeValue("name"));
    }

    /**
     * @param property a property element
     * @return true when the filter keeps it
     */
    public boolean acceptsProperty(Element property) {
        return m_propertyName == null || m_propertyName.equals(property.attributeValue("name"));
    }

    /**
     * @param procedure a procedure element
     * @return true when the filter keeps it
     */
    public boolean acceptsProcedure(Element procedure) {
        if (!m_filterEngines) {
            return true;
        }
        String products = procedure.attributeValue("licensedProducts");
        if (products == null || products.trim().isEmpty()) {
            return false;
        }
        boolean any = false;
        boolean all = true;
        for (String engine : products.split(",")) {
            boolean in = m_engineNames.contains(engine.trim());
            any |= in;
            all &= in;
        }
        return m_anyEngine ? any : all;
    }
}
