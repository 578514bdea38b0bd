/*
 * Exercises the phase input API in two passes. It reads input_dos_Si.data, looks up blocks by
 * slash-separated paths, and prints the control cpumax value, the ksampling method with all mesh
 * properties, and each row of the atom table. It then adds a kshift block with three properties
 * and a kpoints table to the ksampling block and writes out_1.dat. Finally it builds a new
 * document holding a wavefunction_solver block with a solvers table and writes it to out_2.dat.
 */
package com.welvitix.workspace.phase.io;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class Sample {
	public static void main(String[] args) throws Exception {
		Sample obj = new Sample();
		obj.foo();
	}
	void foo() throws Exception {
		File file = new File( "input_dos_Si.data" );
		PhaseInputData data = PhaseInputData.read( file );
		PhaseInputBlock contBlock = data.getBlock( "control" );
		if (contBlock != null) {
			String value = contBlock.getProperty( "cpumax" );
			System.out.println( "cpumax = " + value );
		}
		PhaseInputBlock ksampBlock = data.getBlock( "accuracy/ksampling" );
		if (ksampBlock != null) {
			String value = ksampBlock.getProperty( "method" );
			System.out.println( "method = " + value );

			PhaseInputBlock meshBlock = ksampBlock.getBlock( "mesh" );
			HashMap<String,String> hm_properties = meshBlock.getProperties();
			// Entries print in the HashMap's iteration order.
			Iterator<Map.Entry<String, String>> it = hm_properties.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> me = it.next();
				System.out.print( me.getKey() );
				System.out.print( " = " );
				System.out.println( me.getValue() );
			}
		} 
		PhaseInputBlock alistBlock = data.getBlock( "structure/atom_list" );
		if (alistBlock != null) {
			PhaseInputTable atomsTable = alistBlock.getTable( "atoms" );
			if ( atomsTable != null ) {
				int nRows = atomsTable.getNumberOfRows();
				for (int i = 0; i < nRows; i++ ) {
					// getRow returns cells as stored, so a "*" cell is printed as is, not resolved
					// through defaults as getValue would do.
					String[] row = atomsTable.getRow(i);
					// Rows are numbered from zero.
					System.out.print( i + ":" );
					for ( int j = 0; j < row.length; j++ ) {
						System.out.print( " " + row[j] );
					}
					System.out.println();
				}
			}
		} 
		if (ksampBlock != null) {

			// Properties
			PhaseInputBlock kshiftBlock = new PhaseInputBlock( "kshift", null );
			ksampBlock.addBlock( kshiftBlock );
			kshiftBlock.setProperty( "k1", "0.5" );
			kshiftBlock.setProperty( "k2", "0.5" );
			kshiftBlock.setProperty( "k3", "0.5" );

			// Table
			PhaseInputTable kpointsTable = new PhaseInputTable( "kpoints", new String[] { "kx", "ky", "kz", "denom", "weight" }, null, null );
			ksampBlock.addTable( kpointsTable );
			kpointsTable.addRow( new String[] { "0", "0", "0", "8", "1" } );
			kpointsTable.addRow( new String[] { "4", "0", "0", "8", "3" } );
			kpointsTable.addRow( new String[] { "0", "0", "4", "8", "1" } );
			kpointsTable.addRow( new String[] { "4", "0", "4", "8", "3" } );
		}
		data.write( new File( "out_1.dat" ) );

		PhaseInputData data2 = new PhaseInputData();
		PhaseInputBlock waveBlock = new PhaseInputBlock( "wavefunction_solver", null );
		data2.addBlock(waveBlock);
		String[] colNames = {
				"sol",
				"till_n",
				"dts",
				"dte",
				"itr",
				"var",
				"prec",
				"cmix",
			};
		// With null defaults, the "*" cells in the rows below stay literal asterisks when written,
		// since there is no default map to resolve them through.
		PhaseInputTable solversTable = new PhaseInputTable( "solvers", colNames, null, null );
		waveBlock.addTable( solversTable );

		solversTable.addRow( new String[] { "MSD", "5", "0.2", "1.0", "40", "linear", "on", "3" } );
		solversTable.addRow( new String[] { "lm+MSD", "18", "0.2", "*", "*", "*", "on", "3" } );
		solversTable.addRow( new String[] { "RMM2P", "251", "1.0", "*", "*", "*", "on", "1" } );
		solversTable.addRow( new String[] { "MSD", "-1", "0.2", "1.00", "60", "tanh", "*", "2" } );
		data2.write( new File( "out_2.dat" ) );
	}
}
