/*
 * Reads and writes a brace-delimited text input format as a list of top-level PhaseInputBlock
 * trees. Parsing goes line by line. A line whose comment-stripped text has a name before "{"
 * starts a block, which parseInputBlock consumes up to its closing "}". Inside it, the parser
 * recurses into child blocks, or into parseInputTable when isTableBlock finds #tag or #default
 * lines. The parsers use BufferedReader mark/reset to look ahead and then rewind to a block's
 * opening line. getBlock resolves slash-separated paths case-insensitively.
 */
package com.welvitix.workspace.phase.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class PhaseInputData {
	
	private File inputfile;
	private ArrayList<PhaseInputBlock> blocks=new ArrayList<PhaseInputBlock>();
	

	public static PhaseInputData read(File file) throws Exception {
	  
		PhaseInputData data=new PhaseInputData();
		data.parse(file);
		
		return data;
	}

	/**
	 * Uses the platform default charset, as parse does; each top-level block is followed by a
	 * blank line.
	 */
	public void write(File file) throws Exception {
		
		BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));

		for (int i=0; i<blocks.size(); i++) {
			blocks.get(i).write(writer);
			writer.newLine();
		}
		
		writer.close();
	}
	
	
	public PhaseInputBlock getBlock(String name) {
		
		// Spaces are removed and empty segments dropped, so " /a/ b " and "a//b" both become [a,
		// b]; a path with no segments returns null.
		String[] path=name.replaceAll(" ", "").split("/");
		
		ArrayList<String> ar=new ArrayList<String>();
		for (int i=0; i<path.length; i++) {
			if (0<path[i].length()) ar.add(path[i]);
		}
		
		if (0<ar.size()) {
			for (int i=0; i<blocks.size(); i++) {
				// Only the first top-level block whose name matches is followed; if the rest of
				// the path misses, null is returned without trying later blocks of the same name.
				if (blocks.get(i).getName().equalsIgnoreCase(ar.get(0))) {
					return getBlock(ar, 1, blocks.get(i));
				}
			}
		} 
		
		return  null;
	}
	
    public void addBlock(PhaseInputBlock block) {
		
		blocks.add(block);
		
	}
    
    /**
     * pos counts the segments already matched; for [a, b] the search descends into a, then b, and
     * returns b when pos reaches 2.
     */
    private PhaseInputBlock getBlock(ArrayList<String> path, int pos, PhaseInputBlock block) {
    	if (pos==path.size()) return block;
    	else if (pos<path.size()) {
    		PhaseInputBlock b=block.getBlock(path.get(pos));
    		if (b!=null) return getBlock(path, pos+1, b);
    	} 
    	return null;
    }
    

	/* parse input data file */
	private void parse(File file) throws Exception{
		inputfile=file;
		BufferedReader reader= null;
		
		try {
			reader=new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			blocks.clear();
			while(true) {
				// Marks the line so reset can hand it back to parseInputBlock as the block header;
				// the limit must exceed the line's length or reset fails.
				reader.mark(200);
				String line=reader.readLine();
				if (line==null) break;
				
				// The test is 0< rather than 0<=, so a name must come before "{"; lines with no
				// "{", or that start with it, are skipped at top level.
				if (0<trimComment(line).indexOf("{")) {
					reader.reset();
					addBlock(parseInputBlock(reader));
					
				}
			}
		} finally {
			if (reader!=null) try {reader.close();} catch(Exception e) {}
		}
	}
	
	/* return true if following block is a table block*/
	private boolean isTableBlock(BufferedReader reader, ArrayList<String> cols, HashMap<String, String> defaults) throws Exception {
		
		boolean isTable=false;
		String line=null;
		// Allows up to 30000 characters of look-ahead across the header and body before reset
		// rewinds to the header line.
		reader.mark(30000);
		int i=0;
		
		while(true) {
			line=reader.readLine();
			if (line==null) break;
			
			line=trimComment(line);
			// On the header line, everything up to and including "{" is dropped so that the block
			// name is not scanned.
			if (i==0) {
				int startPos=line.indexOf("{");
				line=line.substring(startPos+1).trim();
			}
			
			// Scanning stops at the first brace after the header, i.e. at this block's end or at a
			// nested block, so only the lines before it decide.
			if (0<=line.indexOf("}") || 0<=line.indexOf("{")) break;
			
			if (line.toLowerCase().startsWith("#tag")) {
				StringTokenizer st=new StringTokenizer(line.substring(4), " ");
				while(st.hasMoreElements()) {
					cols.add(st.nextToken());
				}
				isTable=true;
				
			} else if (line.toLowerCase().startsWith("#default")) {
				// "#default x=1, y=2" stores x->1 and y->2 with lower-cased keys; an item without
				// "=" throws ArrayIndexOutOfBoundsException.
				StringTokenizer st=new StringTokenizer(line.substring(8), ",");
				while(st.hasMoreElements()) {
					String []  items=st.nextToken().split("=");
					defaults.put(items[0].trim().toLowerCase(), items[1].trim());
				}
				isTable=true;
			}
			
			i++;
		}
		// reset to the line where the block is started.
		reader.reset();
		
		return isTable;
	}
	
	
	/* parse the input block*/
	private PhaseInputBlock parseInputBlock(BufferedReader reader) throws Exception{
		return parseInputBlock(null, reader);
	}

	/**
	 * Property lines are collected first and stored only after the closing "}", so nested blocks
	 * and tables are attached before this block's own properties are set.
	 */
	private PhaseInputBlock parseInputBlock(PhaseInputBlock parentBlock, BufferedReader reader) throws Exception{
		
		ArrayList<String>  lines=new ArrayList<String>();
		PhaseInputBlock block=null;
		
		while(true) {
			reader.mark(200);
			String line=reader.readLine();
			if (line==null) break;
			
			line=trimComment(line);
			
			// has not found the name block yet.
			if (block==null) {
				int openPos=line.indexOf("{");
				if (0<openPos) {
					String blockName=line.substring(0, openPos).trim();
					if (blockName.length()==0) throw new Exception("'"+line+"' does not contain tag name.");
					else {
						block=new PhaseInputBlock(blockName, null);
						// A nested block is attached at once, so siblings keep their file order; a
						// top-level block is added by the caller.
						if (parentBlock!=null) parentBlock.addBlock(block);	
					}
					
					// remove name block part and to be processed as properties
					line=line.substring(openPos+1).trim();
				} else {
					throw new Exception("'"+line+"' does not contain tag name.");
				}
				
			} 
			
			// it is nested block
			int openPos=line.indexOf("{");
			// A "{" starts a nested block; reset rewinds to the marked line so that isTableBlock
			// and the nested parser both read its header again.
			if (0<=openPos) {
				reader.reset();
				
				ArrayList<String> cols=new ArrayList<String>();
				HashMap<String, String> defaults=new HashMap<String, String>();
				if (isTableBlock(reader, cols, defaults)) {
					parseInputTable(block, reader, cols, defaults);
							
				} else {
					// it is a block just for grouping
					parseInputBlock(block, reader);
				}
			} else {
			
				// it is closing block 
				int closePos=line.indexOf("}");
				// Text before a "}" on the same line, as in "x = 1}", is still processed before
				// the loop stops.
				if (0<=closePos) {
					line=line.substring(0, closePos).trim();
				}
				
				if (0<line.length()) {
					
					if (line.toLowerCase().startsWith("#units")) {
						ArrayList<String> units=new ArrayList<String>();
						StringTokenizer st=new StringTokenizer(line.substring(6), " ");
						while(st.hasMoreElements()) units.add (st.nextToken());
						
						block.setUnits(units.toArray(new String[0]));
					} else {
						// Requires text before the comma; "a=1, b=2" becomes two entries.
						if (0<line.indexOf(",")) {
							// properties are listed in one line with ","
							StringTokenizer st=new StringTokenizer(line, ",");
							while(st.hasMoreTokens()) lines.add(st.nextToken());
						} else {
							lines.add(line);
						}	
					}
				}
					
				// Breaking only here means a nested call returns after consuming its own closing
				// line, and the parent continues with the next line.
				if (0<=closePos) break;
			}
		}
		
		for (int i=0; i<lines.size(); i++) {
			// Only entries that split into exactly two parts are stored, so "key = value" is kept
			// while "flag" or "a=b=c" is dropped without notice.
			String []  items=lines.get(i).split("=");
			if (items.length==2) {
				block.setProperty(items[0].trim(), items[1].trim());
			}
		}

		// Null only when the reader ends before a header line is read.
		return block;
	}
		
	/* parse the Input Table block*/
	private PhaseInputTable parseInputTable(PhaseInputBlock parentBlock, 
			BufferedReader reader, 
			ArrayList<String> cols, 
			HashMap<String, String> defaults) throws Exception{
		

		String line=null;
		PhaseInputTable table=null;
		
		while(true) {
			line=reader.readLine();
			if (line==null) break;

			
			line=trimComment(line);
			
			// has not found the name block yet.
			if (table==null) {
				int openPos=line.indexOf("{");
				if (0<openPos) {
					String tableName=line.substring(0, openPos).trim();
					if (tableName.length()==0) throw new Exception("'"+line+"' does not contain tag name.");
					else {
						table=new PhaseInputTable(tableName, cols.toArray(new String[0]), defaults, null);
						// The table is attached to its parent here; parseInputBlock ignores the
						// value returned.
						parentBlock.addTable(table);
					}
				} else {
					throw new Exception("'"+line+"' does not contain tag name.");
				}
				
			} else {	
				int closePos=line.indexOf("}");
				if (0<=closePos) {
					line=line.substring(0, closePos).trim();
				}
				
				if (line.toLowerCase().startsWith("#units")) {
					StringTokenizer st=new StringTokenizer(line.substring(6), " ");
					ArrayList<String> units=new ArrayList<String>();
					while(st.hasMoreElements()) units.add (st.nextToken());
					
					table.setUnits(units.toArray(new String[0]));
				} else if (!line.toLowerCase().startsWith("#tag") 
					&& !line.toLowerCase().startsWith("#default") 
					&& 0<line.length()) {
					// it is data line.
					ArrayList<String> data =new ArrayList<String>();
					// Tokens are split on spaces only, so "1 2.0 x" becomes the row [1, 2.0, x],
					// while tab-separated values stay joined in one token.
					StringTokenizer st=new StringTokenizer(line, " ");
					while(st.hasMoreElements()) {
						String tkn=st.nextToken();
						data.add(tkn);
					}
					table.addRow(data.toArray(new String[0]));
				}

				if (0<=closePos) break;
				
			}
		}
		
		
		return table;
	}
	
	private String trimComment (String line) {
		// Text from "!" onward is a comment, so "a = 1 ! note" gives "a = 1". If the line contains
		// "!#", every "!#" becomes "#" and the whole line is kept, so "!#units a" reads as the
		// directive "#units a".
		int pos=line.indexOf("!#");
		if (0<=pos) {
			return line.replaceAll("!#", "#").trim();
		} else {
			pos=line.indexOf("!");
			if (0<=pos) return line.substring(0, pos).trim();
		}
		
		return line.trim();
	}
}
