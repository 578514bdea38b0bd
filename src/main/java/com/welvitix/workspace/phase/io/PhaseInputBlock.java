/*
 * Node in an in-memory tree of named input blocks, each holding ordered key/value properties,
 * child blocks and tables, plus optional units from PhaseInputTag. Property keys are stored
 * lower-cased so that lookups ignore case. Child blocks and tables are found by a case-insensitive
 * linear search on name that returns the first match. write serialises the node and then,
 * recursively, its tables and its child blocks, indenting each level by one tab per ancestor.
 */
package com.welvitix.workspace.phase.io;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PhaseInputBlock extends PhaseInputTag{
	 
	private ArrayList<PhaseInputBlock> blocks = new ArrayList<PhaseInputBlock>();
	private ArrayList<PhaseInputTable> tables = new ArrayList<PhaseInputTable>();
	private LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
	
	public PhaseInputBlock(String name, String [] units) {
		super(name);
		
		if (units!=null) {
			setUnits(units);
		}
	}
	
	/**
	 * The key is lower-cased, so "Ab" and "ab" share one entry; the previous value is returned, or
	 * null if there was none, and a key that is put again keeps its original position in the
	 * LinkedHashMap.
	 */
	public String setProperty(String key, String value) {
		
		String lastVal=properties.get(key.toLowerCase());
		properties.put(key.toLowerCase(), value);
		return lastVal;
	}
	
	
	/**
	 * A key mapped to null also yields defaultValue.
	 */
	public String getProperty(String key, String defaultValue) {		
		String lastVal=properties.get(key.toLowerCase());
		if (lastVal==null) return defaultValue;
		else return lastVal;
	}


	public String getProperty(String key) {		
		return properties.get(key.toLowerCase());
	}
	
	public PhaseInputTable getTable(String key) {
		for (int i=0; i<tables.size(); i++) {
			if (tables.get(i).getName().equalsIgnoreCase(key)) return tables.get(i);
		}
		return null;
	}
	
	public PhaseInputBlock getBlock(String key) {
		for (int i=0; i<blocks.size(); i++) {
			if (blocks.get(i).getName().equalsIgnoreCase(key)) return blocks.get(i);
		}
		return null;
	}
	
	
	/**
	 * Setting the parent here is what write relies on, through getParents, to compute the
	 * indentation.
	 */
	public void addBlock(PhaseInputBlock block) {
		block.setParent(this);
		blocks.add(block);
	}
	
	public void addTable(PhaseInputTable table) {
		table.setParent(this);
		tables.add(table);
	}
	
	/**
	 * Returns the live map, not a copy; keys put into it directly skip the lower-casing.
	 */
	public LinkedHashMap<String, String> getProperties(){
		return properties;
	}
	
	public boolean hasProperty(String key) {
		return properties.containsKey(key.toLowerCase());
	}

	
	/**
	 * With two ancestors, the header gets two tabs ("\t\tname{"), the units and property lines get
	 * three ("\t\t\tkey = value"), and the closing "}" gets two again; tables come before child
	 * blocks.
	 */
	void write(BufferedWriter writer) throws IOException {
		ArrayList<PhaseInputBlock> parents=getParents();
		
		// write the beginning part of the block.
		for (int i=0; i<parents.size(); i++) writer.write("\t"); 
		writer.write(getName()+"{"); writer.newLine();
		
		// write units.
		String [] units=getUnits();
		if (units!=null && 0<units.length) {
			for (int i=0; i<=parents.size(); i++) writer.write("\t");
			writer.write("#units "+units[0]);
			for (int i=1; i<units.length; i++) writer.write(" "+units[i]);
			writer.newLine();
		}
		
		// write properties
		Iterator<Map.Entry<String, String>> it=properties.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String, String> me=it.next();
		
			for (int i=0; i<=parents.size(); i++) writer.write("\t");
			
			String key=me.getKey();
			String value=me.getValue();
			if (value!=null) {
				writer.write(key); writer.write(" = "); writer.write(value);writer.newLine();
			} else {
				// A null value is reported on standard error and its key/value pair is not
				// written.
				System.err.println("PhaseInputBlock#write warning: null value for "+key);
			}
		}
		
		
		// write tables
		for (int i=0; i<tables.size(); i++) tables.get(i).write(writer);

		// write blocks 
		for (int i=0; i<blocks.size(); i++) blocks.get(i).write(writer);
		
		
		for (int i=0; i<parents.size(); i++) writer.write("\t"); 
		writer.write("}"); writer.newLine();
		
	}

	private ArrayList<PhaseInputBlock> getInputBlocks() {
		return blocks;
	}
	
	private ArrayList<PhaseInputTable> getInputTables() {
		return tables;
	}

}
