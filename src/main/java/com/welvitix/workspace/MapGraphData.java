/*
 * Holds the buffers for one rendered map graph: vertices, colours, normals, texture coordinates,
 * triangle indices and a copy of the original vertices. It also holds the index and triangle
 * counts and a per-vertex on-screen flag array. Setters store the reference as given. Each buffer
 * getter rewinds before returning, so every caller reads from position zero even if an earlier
 * reader left it at the end.
 */
package com.welvitix.workspace;

import java.nio.ByteBuffer;

public class MapGraphData
{
	private ByteBuffer m_verticesBuffer = null;

	private ByteBuffer m_colorBuffer = null;

	private ByteBuffer m_normalsBuffer = null;

	private ByteBuffer m_texCoordBuffer = null;

	private int m_indexCount = 0;

	private ByteBuffer m_indices = null;

	private int m_triCount = 0;

	/**
	 * The array is stored and returned as the same reference, not copied.
	 */
	private boolean[] m_positionOnScreen = null;
	
	private ByteBuffer m_originalVertices = null;
	
	public void setPositionOnScreen(boolean[] positionOnScreen)
	{
		m_positionOnScreen = positionOnScreen;
	}

	public boolean[] getPositionOnScreen()
	{
		return m_positionOnScreen;
	}

	public ByteBuffer getVerticesBuffer()
	{
		// The null check lets callers test for an absent buffer; rewind resets the position to 0
		// and drops the mark, leaving the limit and contents as they are.
		if (m_verticesBuffer != null)
		{
			m_verticesBuffer.rewind();
		}
		return m_verticesBuffer;
	}

	public void setVerticesBuffer(ByteBuffer verticesBuffer)
	{
		this.m_verticesBuffer = verticesBuffer;
	}

	public ByteBuffer getTexCoordBuffer()
	{
		if (m_texCoordBuffer != null)
		{
			m_texCoordBuffer.rewind();
		}
		return m_texCoordBuffer;
	}

	public void setTexCoordBuffer(ByteBuffer uvBuffer)
	{
		this.m_texCoordBuffer = uvBuffer;
	}

	public ByteBuffer getColorBuffer()
	{
		if (m_colorBuffer != null)
		{
			m_colorBuffer.rewind();
		}
		return m_colorBuffer;
	}

	public void setColorBuffer(ByteBuffer colorIntBuffer)
	{
		this.m_colorBuffer = colorIntBuffer;
	}

	public ByteBuffer getNormalsBuffer()
	{
		if (m_normalsBuffer != null)
		{
			m_normalsBuffer.rewind();
		}
		return m_normalsBuffer;
	}

	public void setNormalsBuffer(ByteBuffer normalsBuffer)
	{
		this.m_normalsBuffer = normalsBuffer;
	}

	public int getTriCount()
	{
		return m_triCount;
	}

	public void setTriCount(int triCount)
	{
		this.m_triCount = triCount;
	}

	public int getIndexCount()
	{
		return m_indexCount;
	}

	public void setIndexCount(int m_indexCount)
	{
		this.m_indexCount = m_indexCount;
	}

	public ByteBuffer getIndices()
	{
		if (m_indices != null)
		{
			m_indices.rewind();
		}
		return m_indices;
	}

	public void setIndices(ByteBuffer indices)
	{
		this.m_indices = indices;
	}
	
	public void setOriginalVertices(ByteBuffer orig) {
		m_originalVertices = orig;
	}
	
	public ByteBuffer originalVertices() {
		m_originalVertices.rewind();
		return m_originalVertices;
	}
}
