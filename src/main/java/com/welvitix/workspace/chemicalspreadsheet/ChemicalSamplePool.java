/*
 * Keeps one shared pool of chemical sample references in two collections: a cache that maps
 * references to loaded samples, and a map from absolute path to references that have no loaded
 * sample. The getOrMake methods look a path up across both collections and register new references
 * in the empty map. getChemicalSample loads a sample from disk when none is cached or the file's
 * modification time no longer matches. Loaded samples are geometry-checked, cached, and then
 * replace and destroy the older sample. destroyAllOpenChemicalSamples unloads everything but keeps
 * each reference findable by moving it back to the empty map.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.chemistry.BeautifyGeometryEngine;
import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleCache;
import com.welvitix.chemicalsample.ChemicalSampleReference;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChemicalSamplePool
{
  private static Logger                                  m_log              = LogManager
                                                                                .getLogger(ChemicalSamplePool.class);
  /**
   * Created lazily on the first getInstance call and returned by every later call.
   */
  private static ChemicalSamplePool                      m_instance;
  // References that currently have a chemical sample in the cache
  private ChemicalSampleCache<ChemicalSampleReference>   m_referencedSamples = new ChemicalSampleCache<ChemicalSampleReference>();
  // A reference for which we do not currently have a chemical sample in cache
  private HashMap<String, ChemicalSampleReference>       m_emptyReferences  = new HashMap<String, ChemicalSampleReference>();

  private ChemicalSamplePool()
  {

  }
  public static ChemicalSamplePool getInstance()
  {
    if (null == m_instance)
    {
      m_instance = new ChemicalSamplePool();
    }
    return m_instance;
  }

  /**
   * A cached sample is returned only while its file still exists with an unchanged modification
   * time; otherwise the file is reloaded, and null is returned if the file is missing.
   */
  public ChemicalSample getChemicalSample(ChemicalSampleReference ref)
  {
    ChemicalSample openSamp = m_referencedSamples.get(ref);
    if ((openSamp != null)
        && (referenceIsCurrent(openSamp, ref.getAbsolutePath())))
    {
      return openSamp;
    }
    File f = new File(ref.getAbsolutePath());
    ChemicalSample cs = null;
    if (f.exists())
    {
      m_log.debug("loading csf: " + f.getPath());
      BeautifyGeometryEngine beautifyGeometry = new BeautifyGeometryEngine();
      cs = MoleculeIO.createChemicalSample(f.getPath());
      // The geometry check runs on the newly loaded sample before it enters the cache.
      beautifyGeometry.checkSampleGeometry(cs);
      m_referencedSamples.put(ref, cs);
      // The outdated sample is destroyed only after its replacement is stored under the same
      // reference.
      if (openSamp != null) openSamp.destroy();
      m_emptyReferences.remove(ref.getPath());
    }
    else
    {
      m_log.warn(ref.getAbsolutePath() + " does not exist!");
    }
    return cs;
  }
  /**
   * Returns true only if the file exists and its lastModified equals the time recorded in the
   * sample, so touching the file on disk forces a reload.
   */
  private boolean referenceIsCurrent(ChemicalSample cs, String path)
  {
    File f = new File(path);
    if (f.exists())
    {
      long lmdtm = f.lastModified();
      if (lmdtm == cs.getFileSystemModifiedDTM())
      {
        return true;
      }
    }
    return false;
  }
  /**
   * Unlike getChemicalSample, a cached sample is reloaded with no timestamp comparison and no
   * geometry check.
   */
  public void refreshChemicalSample(ChemicalSampleReference ref)
  {
    ChemicalSample sample = m_referencedSamples.get(ref);
    if (sample!=null)
    {
      // The new sample is stored before the old one is destroyed, so the cache never holds a
      // destroyed sample.
      m_referencedSamples.put(ref, MoleculeIO.createChemicalSample(ref.getAbsolutePath()));
      sample.destroy();
    }else
    {
      getChemicalSample(ref);
    }
    m_emptyReferences.remove(ref.getPath());
  }
  public ChemicalSampleReference getOrMakeChemicalSampleReference(
      File projectDirectory, String relativePath)
  {
    File referencedFile = new File(projectDirectory, relativePath);
    ChemicalSampleReference ref = getChemicalSampleReference(referencedFile
        .getAbsolutePath());
    if (null == ref)
    {
      ref = new ChemicalSampleReference(projectDirectory, relativePath);
      m_emptyReferences.put(ref.getAbsolutePath(), ref);
    }
    return ref;
  }
  public ChemicalSampleReference getOrMakeChemicalSampleReference(String path)
  {
    ChemicalSampleReference ref = getChemicalSampleReference(path);
    if (null == ref)
    {
      ref = new ChemicalSampleReference(path);
      m_emptyReferences.put(ref.getAbsolutePath(), ref);
    }
    return ref;
  }
  /**
   * Scans the cache keys linearly, comparing absolute paths, then falls back to the empty map;
   * returns null when neither collection holds the path.
   */
  public ChemicalSampleReference getChemicalSampleReference(String path)
  {
    Iterator<ChemicalSampleReference> refIter = m_referencedSamples.keySet()
        .iterator();
    while (refIter.hasNext())
    {
      ChemicalSampleReference ref = refIter.next();
      if (ref.getAbsolutePath().equals(path))
      {
        return ref;
      }
    }
    return m_emptyReferences.get(path);
  }
  public void removeReference(ChemicalSampleReference ref)
  {
    m_referencedSamples.remove(ref);
    m_emptyReferences.remove(ref.getAbsolutePath());
  }
  public void addReference(ChemicalSampleReference ref)
  {
    m_emptyReferences.put(ref.getAbsolutePath(), ref);
  }
  public void destroyAllOpenChemicalSamples()
  {
    Iterator<ChemicalSampleReference> refIter = m_referencedSamples.keySet()
        .iterator();
    while (refIter.hasNext())
    {
      ChemicalSampleReference ref = refIter.next();
      // Each loaded sample is destroyed, and its reference is then registered as empty so later
      // lookups by path still find it.
      m_referencedSamples.get(ref).destroy();
      m_emptyReferences.put(ref.getAbsolutePath(), ref);
    }
    // The cache is cleared only after the loop, because removing keys during iteration over its
    // key set would disturb the iterator.
    m_referencedSamples.clear();
  }
  public int getReferenceCount()
  {
    return m_referencedSamples.size() + m_emptyReferences.size();
  }
}
