/*
 * Holds the settings for a two-key spreadsheet sort: a primary and a secondary column, each with
 * its own ascending flag, plus whether text compares case-sensitively. It only stores these
 * values, through plain getters and setters.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

/**
 * Sort options for the spreadsheet
 */
public class SortOptions
{
  private boolean m_caseSensText;

  private Column m_primaryColumn;
  private Column m_secondColumn;
  private boolean m_primaryColumnAscend;
  private boolean m_secondColumnAscend;

  /**
   * Defaults: no columns chosen, both keys ascending, and text compared case-insensitively.
   */
  public SortOptions()
  {
    m_caseSensText = false;
    m_primaryColumn = null;
    m_secondColumn = null;

    m_primaryColumnAscend = true;
    m_secondColumnAscend = true;
  }

  public boolean isCaseSensitiveText()
  {
    return m_caseSensText;
  }

  public void setCaseSensitiveText(boolean m_caseSensText)
  {
    this.m_caseSensText = m_caseSensText;
  }

  public Column getPrimaryColumn()
  {
    return m_primaryColumn;
  }

  public void setPrimaryColumn(Column column)
  {
    m_primaryColumn = column;
  }

  public boolean isPrimaryColumnAscending()
  {
    return m_primaryColumnAscend;
  }

  public void setPrimaryColumnAscending(boolean ascending)
  {
    m_primaryColumnAscend = ascending;
  }

  public Column getSecondaryColumn()
  {
    return m_secondColumn;
  }

  public void setSecondaryColumn(Column column)
  {
    m_secondColumn = column;
  }

  public boolean isSecondaryColumnAscending()
  {
    return m_secondColumnAscend;
  }

  public void setSecondaryColumnAscending(boolean ascending)
  {
    m_secondColumnAscend = ascending;
  }
}
