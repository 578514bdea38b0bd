/*
 * Plain holder for the options of a QSAR run, filled by setters and read back by getters with no
 * checks or derived values.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

public class QSARSettings
{
	private boolean m_inWater;
	private boolean m_previouslyPreconditioned = false;
	private int m_moleculeColumnModelIndex = 0;
	/**
	 * The boxed fields stay null until their setters run, so the getters return null to mean not
	 * set; the setters take primitives, so once a value is set it cannot be cleared back to null.
	 */
	private Integer m_testDataModelIndex = null;
	private Long m_fixedSeed = null;
	
	public QSARSettings()
	{
		
	}

	public void setInWater(boolean inWater)
	{
		m_inWater = inWater;
	}
	
	public boolean isInWater()
	{
		return m_inWater;
	}

	public void setPreviouslyPreconditioned(boolean previouslyPreconditioned)
	{
		m_previouslyPreconditioned = previouslyPreconditioned;
	}

	public boolean isPreviouslyPreconditioned()
	{
		return m_previouslyPreconditioned;
	}

	public void setMoleculeColumnModelIndex(int moleculeColumnModelIndex)
	{
		m_moleculeColumnModelIndex = moleculeColumnModelIndex;
	}

	public int getMoleculeColumnModelIndex()
	{
		return m_moleculeColumnModelIndex;
	}

	public void setTestDataModelIndex(int testDataModelIndex)
	{
		m_testDataModelIndex = testDataModelIndex;
	}

	public Integer getTestDataModelIndex()
	{
		return m_testDataModelIndex;
	}

	public void setFixedSeed(long fixedSeed)
	{
		m_fixedSeed = fixedSeed;
	}

	public Long getFixedSeed()
	{
		return m_fixedSeed;
	}
}
