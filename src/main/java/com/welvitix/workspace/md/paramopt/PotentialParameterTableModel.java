/*
 * Builds a Swing table of intermolecular potential parameters for a chemical sample, so the user
 * can flag parameters to optimize. The constructor runs extractData, which walks supergroup pairs.
 * For each matched atom-type combination, processPair appends one row. The first match fixes
 * functionInfo and the column names, and any later match must use the same function. Each row also
 * keeps hidden cells for the library name and the plain atom strings, which getSelectedParameters
 * reads back with the parsed values and flags to build one SelectedParameter per distinct set of
 * values.
 */
package com.welvitix.workspace.md.paramopt;

import com.commonplatform.dataio.FuncTypeDat;
import com.commonplatform.dataio.PotentialFunctionInfo;
import com.welvitix.CACheException;
import com.welvitix.PrintfFormat;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.LibraryMatch;
import com.welvitix.chemicalsample.MEMDPotentialMatchData;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.md.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class PotentialParameterTableModel extends AbstractTableModel {

   private static final long serialVersionUID = 1L;

   private ChemicalSample cs;
   private boolean applyMixingRules;
   private FuncTypeDat   funcData;

   /**
    * Stays null, as do data and columnNames, until processPair meets the first intermolecular
    * match; until then the count methods report zero.
    */
   private PotentialFunctionInfo functionInfo;
   /**
    * Each row is wider than columnNames: the visible atom, value and flag columns come first, then
    * the library name, then one plain atom string per atom.
    */
   private Object[][]            data;
   private String[]              columnNames;
   private PrintfFormat          paramFmt;


   public PotentialParameterTableModel( ChemicalSample cs, boolean applyMixingRules, FuncTypeDat funcData ) {
      this.cs = cs;
      this.applyMixingRules = applyMixingRules;
      this.funcData = funcData;

      // Eight significant digits; values are held as these strings and parsed back in
      // getSelectedParameters, so this precision is what reaches SelectedParameter.
      paramFmt = new PrintfFormat( "%.8g" );

      extractData();
   }

   @Override
   public int getColumnCount() {
      return columnNames != null ? columnNames.length : 0;
   }

   @Override
   public int getRowCount() {
      return data != null ? data.length : 0;
   }

   @Override
   public Object getValueAt( int rowIndex, int columnIndex ) {
      return data[rowIndex][columnIndex];
   }

   @Override
   public void setValueAt( Object aValue, int rowIndex, int columnIndex ) {
      data[rowIndex][columnIndex] = aValue;

      // check for identical parameter values
      for( int i = 0; i < data.length; i++ ) {
         if( i != rowIndex ) {
            boolean identical = true;
            for( int j = 0; j < functionInfo.getParametersCount(); j++ ) {
               int paramColumnIndex = functionInfo.getAtomsCount() + j * 2;
               if( !data[i][paramColumnIndex].equals( data[rowIndex][paramColumnIndex] ) ) {
                  identical = false;
                  break;
               }
            }
            if( identical ) {
               data[i][columnIndex] = aValue;
               fireTableCellUpdated( i, columnIndex );
            }
         }
      }
   }

   @Override
   public String getColumnName( int column ) {
      return columnNames != null ? columnNames[column] : null;
   }

   @Override
   public Class< ? > getColumnClass( int columnIndex ) {
      // The first row decides each column's class, so flag columns report Boolean and value
      // columns String; with no rows every column is Object.
      if( data != null && data.length > 0 ) {
         return data[0][columnIndex].getClass();
      }
      else {
         return Object.class;
      }
   }

   @Override
   public boolean isCellEditable( int rowIndex, int columnIndex ) {
      // Only the flag columns are editable: with 2 atoms, column 3 gives paramIndex 1 and is
      // editable, while column 2 gives 0 and is a value column.
      int paramIndex = columnIndex - functionInfo.getAtomsCount();
      return paramIndex > 0 && paramIndex % 2 == 1;
   }

   public List< SelectedParameter > getSelectedParameters() {
      List< SelectedParameter > selectedParams = new ArrayList<>();
      // Arrays hash by identity, so the set alone would not catch equal values; isPresent compares
      // contents instead.
      Set< double[] > processedParams = new HashSet<>();
      if( data == null ) {
         return selectedParams;
      }

      for( Object[] row : data ) {
         // extract parameter values and check whether there are selected
         // parameters in the row
         double[] params = new double[functionInfo.getParametersCount()];
         boolean[] selected = new boolean[functionInfo.getParametersCount()];
         boolean anySelected = false;
         for( int i = 0; i < params.length; i++ ) {
            // Values are parsed from the formatted strings the table holds, not from the original
            // doubles.
            params[i] = Util.parseDouble( (String)row[functionInfo.getAtomsCount() + i * 2] );
            selected[i] = (Boolean)row[functionInfo.getAtomsCount() + i * 2 + 1];
            anySelected |= selected[i];
         }

         // only process the row if there are selected parameters and the
         // parameter values haven't been processed already
         if( anySelected && !isPresent( params, processedParams ) ) {
            String[] atoms = new String[functionInfo.getAtomsCount()];
            for( int i = 0; i < functionInfo.getAtomsCount(); i++ ) {
               // Plain atom strings sit right after the library name cell, past the visible
               // columns.
               atoms[i] =
                  row[functionInfo.getAtomsCount() + 2 * functionInfo.getParametersCount() + 1 + i].toString();
            }
            String libraryName = row[functionInfo.getAtomsCount() + 2 * functionInfo.getParametersCount()].toString();
            selectedParams.add( new SelectedParameter( functionInfo.getID(), params, selected, atoms, libraryName ) );
            processedParams.add( params );
         }
      }

      return selectedParams;
   }

   private void extractData() {
      Supergroups sgTable = cs.getSupergroups();
      // With mixing rules only each supergroup paired with itself is visited; otherwise every
      // unordered pair, self pairs included, so three supergroups give six calls.
      if( applyMixingRules ) {
         for( PartRef sgRef : sgTable.getAllSupergroups() ) {
            processPair( sgRef, sgRef );
         }
      }
      else {
         // process all supergroup pairs
         for( int i = 0; i < sgTable.size(); i++ ) {
            for( int j = 0; j <= i; j++ ) {
               processPair( sgTable.getPartRef( i ), sgTable.getPartRef( j ) );
            }
         }
      }
   }

   private void processPair( PartRef sgRef1, PartRef sgRef2 ) {
      // get the matched data
      MEMDPotentialMatchData matchDataTable = cs.getMEMDPotentialMatchData();
      PartRef matchRef = matchDataTable.getMatchedData( new PartRef[] { sgRef1, sgRef2 } );
      if( matchRef == null ) {
         // no data here, nothing interesting
         return;
      }

      LibraryMatch matchData = matchDataTable.getMatchData( matchRef );

      // only intermolecular potentials are taken into account
      if( !matchData.isIntermolecular() ) {
         return;
      }

      // this table must contain interactions governed by a single function type
      String errMsg = ResourceManager.getString( "PARAM_OPT_INCONSITENT_FUNC" );
      // A match holding more than one function type, or a type other than the first one seen,
      // aborts the whole table with an exception.
      if( matchData.getMatches().keySet().size() != 1 ) {
         throw new CACheException( errMsg );
      }

      Integer thisPairFunctionID = matchData.getMatches().keySet().iterator().next();

      if( functionInfo == null ) {
         // for the first interaction we encounted set up the function info
         // and the column names; every interaction is checked to be
         // governed by the same function
         functionInfo = funcData.getInfo( thisPairFunctionID );

         buildColumnNames();
      }
      if( functionInfo.getID() != thisPairFunctionID.intValue() ) {
         throw new CACheException( errMsg );
      }

      // Keys are atom-type ID arrays, one per interaction, each mapped to that interaction's
      // parameter values.
      Map< int[], double[] > allFunctionMatches = (Map)matchData.getMatches().get( thisPairFunctionID );
      Map< int[], double[] > interestingMatches = getInterestingFunctionMatches( allFunctionMatches );

      Atoms atomTable = cs.getAtomsTable();
      Supergroups sgTable = cs.getSupergroups();

      for( int[] atomTypeIDs : interestingMatches.keySet() ) {
         // Row layout: a display name per atom, then a value and a flag per parameter, then the
         // library name, then the plain atom strings.
         Object[] row = new Object[columnNames.length + atomTypeIDs.length + 1];

         for( int i = 0; i < atomTypeIDs.length; i++ ) {
            PartRef atomRef = atomTable.getAtomByMDAtomTypeID( atomTypeIDs[i] );
            PartRef sgRef = atomTable.getParentSupergroup( atomRef );

            // The visible atom cell joins the parent supergroup's name and the atom string with a
            // comma.
            row[i] = sgTable.getName( sgRef ) + "," + atomTable.toMEMDString( atomRef );
            row[atomTypeIDs.length + 2 * functionInfo.getParametersCount() + 1 + i] = atomTable.toMEMDString( atomRef );
         }

         // parameter values are stored as formatted strings, the optimize
         // flags start cleared
         double[] paramValues = interestingMatches.get( atomTypeIDs );
         for( int i = 0; i < functionInfo.getParametersCount(); i++ ) {
            row[atomTypeIDs.length + i * 2] = paramFmt.sprintf( paramValues[i] );
            row[atomTypeIDs.length + i * 2 + 1] = false;
         }

         row[atomTypeIDs.length + 2 * functionInfo.getParametersCount()] = matchData.getLibraryName();

         // The array grows by one copy per row, keeping rows in the order they were appended.
         if( data == null ) {
            data = new Object[1][];
            data[0] = row;
         }
         else {
            Object[][] temp = new Object[data.length + 1][];
            System.arraycopy( data, 0, temp, 0, data.length );
            temp[temp.length - 1] = row;
            data = temp;
         }
      }
   }

   private Map< int[], double[] > getInterestingFunctionMatches( Map< int[], double[] > allFunctionMatches ) {
      // LinkedHashMap keeps the source map's iteration order, so rows follow it.
      Map< int[], double[] > interesting = new LinkedHashMap<>();

      if( applyMixingRules ) {
         // when mixing rules are applied within a single supergroup
         // we are only interested in interactions within the supergroup,
         // therefore all atoms should reside in the same supergroup and
         // the atom type IDs must be identical
         for( int[] atomTypeIDs : allFunctionMatches.keySet() ) {
            // Only keys whose IDs are all equal, such as {5,5}, are kept; {5,7} is dropped.
            if( isAllIdentical( atomTypeIDs ) ) {
               interesting.put( atomTypeIDs, allFunctionMatches.get( atomTypeIDs ) );
            }
         }
      }
      else {
         interesting.putAll( allFunctionMatches );
      }

      return interesting;
   }

   private void buildColumnNames() {
      // With 2 atoms and 2 parameters this gives six columns: two atom columns numbered from 1,
      // then each parameter's name followed by an optimize column.
      columnNames = new String[functionInfo.getAtomsCount() + functionInfo.getParametersCount() * 2];
      for( int i = 0; i < functionInfo.getAtomsCount(); i++ ) {
         String colName = ResourceManager.getString( "PARAM_OPT_ATOM", new String[] { String.valueOf( i + 1 ) } );
         columnNames[i] = colName;
      }
      String optColName = ResourceManager.getString( "PARAM_OPT_OPTIMIZE_COL_NAME" );
      for( int i = 0; i < functionInfo.getParametersCount(); i++ ) {
         columnNames[functionInfo.getAtomsCount() + i * 2] = functionInfo.getParameterNames()[i];
         columnNames[functionInfo.getAtomsCount() + i * 2 + 1] = optColName;
      }
   }

   private boolean isAllIdentical( int[] values ) {
      // Arrays of length zero or one count as identical.
      for( int i = 1; i < values.length; i++ ) {
         if( values[0] != values[i] ) {
            return false;
         }
      }
      return true;
   }

   private boolean isPresent( double[] params, Set< double[] > processed ) {
      for( double[] candidate : processed ) {
         if( Arrays.equals( candidate, params ) ) {
            return true;
         }
      }
      return false;
   }
}
