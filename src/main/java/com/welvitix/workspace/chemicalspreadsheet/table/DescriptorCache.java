/*
 * Memoizes PropertyColumn instances for one source column, keyed by the beautified property name.
 * Repeated requests for the same property, ID and procedure therefore return the same object. New
 * columns receive model indices counting up from 200. checkValid compares a per-row digest of each
 * source cell's chemical sample with the digests recorded last time. On the first call, or on any
 * difference, it drops every cached column and validation mark and records fresh digests. The
 * counters only feed toString.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleUtil;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DescriptorCache
{
    private static Logger log = LogManager.getLogger( DescriptorCache.class );

    private DataModel model;
    private Column sourceColumn;
    /**
     * One digest per source row, null where there is no cell or no sample. The array stays null
     * until checkValid first runs.
     */
    private String[] sampleDigest;
    private int modelIndex;
    private Map<String, PropertyColumn> columnCache;
    private Set<PropertyColumn> columnValidated;

    private int createdColumnsCount;
    private int cacheHitsCount;

    public DescriptorCache( DataModel model, Column sourceColumn )
    {
        this.model = model;
        this.sourceColumn = sourceColumn;
        // Indices come from this counter, which starts at 200 and grows by one per created column,
        // not from the model.
        this.modelIndex = 200;

        this.columnCache = new LinkedHashMap<String, PropertyColumn>();
        this.columnValidated = new HashSet<PropertyColumn>();
    }

    public PropertyColumn getPropertyColumn( String propertyOf,
                                             String propertyName,
                                             String propertyID,
                                             String procedureID,
                                             String procedureName )
    {
        // The key ignores propertyOf and procedureName, so requests that differ only in those
        // share one column.
        String key = PropertyColumn.getBeautifiedPropertyName( propertyName, propertyID, procedureID );
        PropertyColumn column = columnCache.get( key );

        if( column == null )
        {
            column = new PropertyColumn( model, modelIndex++, propertyOf, propertyName, propertyID, procedureID, procedureName, false );
            createdColumnsCount++;
            columnCache.put( key, column );
        }
        else
        {
            cacheHitsCount++;
        }

        return column;
    }

    /**
     * Uses the same key as the plain overload, so a hit returns whatever is cached, possibly a
     * plain PropertyColumn, and the transform arguments are then ignored.
     */
    public PropertyColumn getPropertyColumn( String propertyOf, String propertyName, String propertyID, String procedureID, String procedureName, PropertyColumn propertyColumnToTransform, PropertyColumn scalingPropertyColumn, Double clippingDouble )
    {
        String key = PropertyColumn.getBeautifiedPropertyName( propertyName, propertyID, procedureID );
        PropertyColumn column = columnCache.get( key );

        if( column == null )
        {
            column = new TransformedPropertyColumn(
                model, modelIndex++, propertyOf, propertyName, propertyID, procedureID, procedureName,
                propertyColumnToTransform, scalingPropertyColumn, clippingDouble, false );

            createdColumnsCount++;
            columnCache.put( key, column );
        }
        else
        {
            cacheHitsCount++;
        }

        return column;
    }

    public void setColumnValidated( PropertyColumn column )
    {
        // Only columns held in the cache can be marked; any other column is just logged as a
        // warning.
        if( columnCache.values().contains( column ) )
        {
            columnValidated.add( column );
        }
        else
        {
            log.warn( String.format( "Column supposedly validated but NOT cachced: %s", column.getBeautifiedPropertyName() ) );
        }
    }

    public boolean isColumnValidated( PropertyColumn column )
    {
        return columnValidated.contains( column );
    }

    public void checkValid()
    {
        boolean invalid = false;

        // A null digest array means nothing has been recorded yet, so the cache counts as invalid.
        if( sampleDigest == null )
        {
            invalid = true;
        }
        else if( sampleDigest.length != sourceColumn.getSize() )
        {
            invalid = true;
        }
        else
        {
            for( int i = 0; i < sampleDigest.length; i++ )
            {
                Cell cell = sourceColumn.getCellAt( i );
                ChemicalSample cs = cell != null ? cell.getChemicalSample() : null;
                String oldDigest = sampleDigest[i];
                String newDigest = cs != null ? ChemicalSampleUtil.getDigest( cs ) : null;

                // A row has changed when exactly one digest is null, or both are non-null and
                // unequal; two nulls count as unchanged.
                if( oldDigest == null && newDigest != null ||
                    oldDigest != null && newDigest == null ||
                    oldDigest != null && newDigest != null && !oldDigest.equals( newDigest ) )
                {
                    invalid = true;
                    break;
                }
            }
        }

        if( invalid )
        {
            // The cache and the validated set are cleared together, so no mark outlives its
            // column.
            columnCache.clear();
            columnValidated.clear();

            // Re-sized to the current row count, which lets the length check above detect added or
            // removed rows next time.
            sampleDigest = new String[sourceColumn.getSize()];

            for( int i = 0; i < sampleDigest.length; i++ )
            {
                Cell cell = sourceColumn.getCellAt( i );
                ChemicalSample cs = cell != null ? cell.getChemicalSample() : null;
                sampleDigest[i] = cs != null ? ChemicalSampleUtil.getDigest( cs ) : null;
            }
        }
    }

    public Iterable<PropertyColumn> getCachedColumns()
    {
        // Returns the map's values view, in insertion order, which reflects later puts and clears.
        return columnCache.values();
    }

    @Override
    public String toString()
    {
        return String.format( "%d columns created, %d columns cached, %d cache hits",
                createdColumnsCount,
                columnCache.size(),
                cacheHitsCount );
    }
}
