/*
 * Reads the given stream line by line to its end and discards the content, which leaves the line
 * field null. I/O errors are printed rather than thrown.
 */
package com.welvitix.workspace.phase.dialog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class KpointFileSelect {
	private String line;
	
	public KpointFileSelect(FileInputStream is)
	{
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			
			line = br.readLine();
			while( line != null )
			{
				line = br.readLine();
			}
			// This also closes the caller's stream.
			br.close();}
			
			catch ( FileNotFoundException e ){
				e.printStackTrace();
				System.out.println("Can Not Open");
				
			}catch ( IOException e ){
			e.printStackTrace();
			System.out.println("Error");
		}
	  }

}
