package com.welvitix.workspace.chemicalspreadsheet.table;

import com.commonplatform.chemistry.BeautifyGeometryEngine;
import com.commonplatform.dataio.HTMLFilter;
import com.welvitix.CACheApplication;
import com.welvitix.CACheFileType;
import com.welvitix.CPApplication;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.chemicalsample.ChemicalSampleUtil;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.ChemicalSampleMicroscopeFrame;
import com.welvitix.workspace.chemicalspreadsheet.ChemicalSamplePool;
import com.welvitix.workspace.chemicalspreadsheet.workbook.Footnote;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Element;

/**Cell which stores chemical sample references to the .csf files, thereby linking
 * the chemical samples to the excel table.  The cell interacts with the chemical 
 * sample pool to open the sample files if necessary and keep track of the background
 * image.
 */
public class SampleCell extends Cell {

	/**
	 * Logger for this class.
	 */
	private static Logger m_log = LogManager.getLogger(SampleCell.class);	

	private static final int VERSION = 1;
	
	/*The image which shows the chemical sample
	 */
	private ImageIcon m_imageIcon = null;
	
	/**
	 * Create a new Cell containing the given chemical sample reference.
	 * 
	 * @param ref The chemical sample reference of the Cell.
	 */
	public SampleCell( ChemicalSampleReference ref ) {
		super( ref );
		init();
	}
	
	/**
	 * value must be a non-null reference. It is registered with the pool, and this cell listens
	 * for its status changes.
	 */
	private void init() {
		ChemicalSampleReference ref = (ChemicalSampleReference)value;
		ChemicalSamplePool.getInstance().addReference( ref );
		ref.addListener( this );
		
		//if the workspace has the sample open then we're editing
		ChemicalSample cs = Workspace.getInstance().getOpenChemicalSample( ref.getAbsolutePath() );

		// A sample already open in the workspace marks the reference as editing, using the digest
		// of the open sample.
		if( cs != null ) {
			ref.setEditing( true, ChemicalSampleUtil.getDigest( cs ));
		}
		if( ref.isEditing() )
			text = ResourceManager.getResource( "EDITING" ) + ref.getName();
		else 
			text = ref.getName();
		text = CACheFileType.trimCSFType( text );
		
		setDocument( null );
	}
	
	public ImageIcon getImage() { 
		return m_imageIcon; 
	}
	
	public void setImage( ImageIcon image ) { 
		m_imageIcon = image; 
	}
	
	/**Returns the file for the chemical sample at the present
	 * time.  This method does NOT check whether the file exists
	 * and may therefore return a file that does not exist on 
	 * the disk.
	 */
	public File getSampleFile() {
		// The reference must not be null here, unlike in getVerifiedSampleFile.
		ChemicalSampleReference ref = (ChemicalSampleReference)value;
		return new File( ref.getAbsolutePath() );
	}
	
	/**Retrieves the file from disk and verifies that it's there.
	 * If it can't find the file, the returned file is null.
	 */
	public File getVerifiedSampleFile() {
		ChemicalSampleReference ref = (ChemicalSampleReference)value;
		//the sample could possibly be null
		if( ref == null )
			return null;
		ChemicalSample sample =  ChemicalSamplePool.getInstance().getChemicalSample( ref );
		// The lookup order is the pool, then the same file name in the column's saved folder, then
		// the user.
		if( sample == null ) {
			String optionalPath = ((SampleColumn)column).getOptionalOpenFromPath();
			if( optionalPath != null ) {
				try {
					// The path is read as a file URL and decoded, so escapes become characters,
					// e.g. "C:/My%20Samples" gives "C:/My Samples".
					URL url = new URL( "file:" + optionalPath);
					File parentFolder =  new File( URLDecoder.decode(url.getPath(), "UTF-8") );
					if( parentFolder.exists() ) {
						File alternateFile = new File( parentFolder.getPath() + Util.FILE_SEPARATOR + ref.getName() );
						if( alternateFile.exists() ) {
							// The reference moves to the found file, and the file is returned
							// without reloading the sample.
							updatePath( alternateFile.getPath() );
							return alternateFile;
						}
					}
				} catch (Exception e) {
					// A failure here falls through to the locate prompt.
					m_log.error( "Could not retrieve file at: " + optionalPath );
				}
			}
			int choice = JOptionPane.showConfirmDialog( CACheApplication.getApplication(), ResourceManager.
					getMessage( "LOCATE_FILE_PROMPT", new String[] {ref.getAbsolutePath() } ), 
					ResourceManager.getResource( "FILE_NOT_FOUND_TITLE" ), JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE); 
			// Declining to locate offers removal instead. Null is returned whether or not the cell
			// is cleared.
			if( choice == JOptionPane.NO_OPTION ) {
				choice = JOptionPane.showConfirmDialog( CACheApplication.getApplication(), 
						"Do you want to remove this chemical sample?", 
						ResourceManager.getResource( "FILE_NOT_FOUND_TITLE" ), JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE ); 
				if( choice == JOptionPane.YES_OPTION ) {
					clear();
					column.getDataModel().fireTableChanged();
				}
				return null;
			}
			String title = ResourceManager.getResource( "LOCATE_CHEMSAMP" ) + " " + ref.getName();
			File f = CPApplication.locateFile(  title, null );
			
			if( f == null ) {
				// If the user cancels the file chooser, the cell is footnoted as not found.
				setFootnote( column.getDataModel().getOrMakeFootnote( ResourceManager.getResource( "ORIGINAL_FILE_NOT_FOUND" )));
				return null;
			}

			// The chosen folder becomes the column's saved folder, so later missing samples in
			// this column are looked for there first without a prompt.
			String newFilePath = f.getParent();
			( (SampleColumn)column ).setOptionalOpenFromPath( newFilePath );
			updatePath( f.getPath() );
			sample = ChemicalSamplePool.getInstance().getChemicalSample( ref );
			if( sample == null )
				return null;
		}
		return new File( sample.getPath() );
	}

	/**
	 * Gets and returns the chemical sample. 
	 */
	public ChemicalSample getChemicalSample() {
		return ChemicalSamplePool.getInstance().getChemicalSample( (ChemicalSampleReference)value );
	}
	
	public ChemicalSampleReference getChemicalSampleReference() { 
		return (ChemicalSampleReference)value; 
	}

	public String getCellDescription() {
		//GUIQA: The following code determines what gets shown as 'information' for 
		//the cell when it is selected
		StringBuffer result  = new StringBuffer();
		result.append( "File: " );
		// Assumes the cell still holds a reference.
		result.append( ((ChemicalSampleReference)value).getPath() );
		result.append( "\n" );	
		result.append( "Modified: " ); 
		result.append( getModifiedDateString() ); 
		return result.toString();
	}

	public boolean isEditable() {
		return false;
	}

	/**
	 * Returns a copy of this cell.
	 * 
	 * @return A copy of this cell.
	 */
	public Cell copy() {
		// The copy shares the same reference object, which is registered and listened to again.
		Cell result = new SampleCell( (ChemicalSampleReference)value );
		copyStandardAttrs( result );
		return result;
	}
	
	public void stopEvaluation() { }
	
	/**
	 * Clears the contents of this cell.
	 */
	public void clear() {
		super.clear();
		// value is cleared after super.clear, so toString and getText fall back to the text.
		value = null;
	}

	/**
	 * Returns a dom4j Element encoding of this Cell.
	 * 
	 * @return A dom4j Element encoding of this Cell.
	 */
	public Element toElement() {
		Element cell = super.toElement();
		cell.addAttribute( "type", "sample" );
		cell.addAttribute( "version", String.valueOf( VERSION ) );
		if( value != null ) {
			Element val = cell.addElement( "value" );
			val.setText( ((ChemicalSampleReference)value).getAbsolutePath() );
		}
		return cell;
	}
	
	/**Returns just the filename for the sample.
	 */
	public String toString() {
		// Calling toString also rewrites text from the reference's current name and editing state.
		if( value == null && text == null )
			return "";
		ChemicalSampleReference ref = (ChemicalSampleReference)value;
		if( ref != null ) {
			if( ref.isEditing() ) {
				text = ResourceManager.getResource( "EDITING" ) + " " + ref.getName();
				text = CACheFileType.trimCSFType( text );
				return text;
			} else {
				text = ref.getName();
				text = CACheFileType.trimCSFType( text );
				return text;
			}
		}
		return CACheFileType.trimCSFType( super.getText() );
	}
	
	/**Gets the text, without the trailing csf if present.
	 */
	public String getText() {
		// The ".csf" suffix is trimmed on every read, whatever was stored.
		return CACheFileType.trimCSFType( text );
	}

	
	/**Gets called if the reference has been saved to a file in which case the 
	 * reference gives the new location, or if the status of the reference is
	 * no longer editing, which means it has been closed or is in a way 'read-only'.
	 */
	public void statusChanged( ChemicalSampleReference ref, boolean sampleChanged ) {
		if( value != ref )
			return;
		if( ((ChemicalSampleReference)value).isEditing() )
			text = ResourceManager.getResource( "EDITING" ) + ((ChemicalSampleReference)value).getName();
		else
			text = (((ChemicalSampleReference)value).getName());
		
		//trims the csf if present
		text = CACheFileType.trimCSFType( text );
		
		setDocument( null );
		if( column != null ) {
			try {
				// The last argument is true here and false in PropertyCell.statusChanged.
				column.m_tableDataModel.fireCellChanged( getRowIndex(), column.getModelIndex(), sampleChanged, true );
			} catch( Exception e ) {
				m_log.error( "Caught an exception trying to fire tableChangedEvent: " + e.getMessage() );
			}
		}
	}
	
	/**Updates the path to an existing sample file shown in the spreadsheet.
	 */
	public void updatePath( String path ) {
		ChemicalSampleReference ref = (ChemicalSampleReference)value;
		if( ref != null ) {
			// The reference leaves the pool while its path changes and rejoins it with the new
			// path.
			ChemicalSamplePool.getInstance().removeReference( ref );
			ref.setAbsolutePath( path );
			text = CACheFileType.trimCSFType( ref.getName() );
			ChemicalSamplePool.getInstance().addReference( ref );
			setDocument( null );
		}
	}
	
	/**Checks geometry on the contained chemical sample.  This method is used to check geometry as part of
	 * building the sample table.
	 * 
	 * @return boolean, true if the sample could be retrieved so that it was checked
	 */
	public boolean checkSampleGeometry() {
		// The result is true whenever the sample loads, whether or not warnings were found.
		boolean aChemicalSampleChecked = false;
		ChemicalSample chemicalSample = getChemicalSample();
		if( chemicalSample != null ) {
			BeautifyGeometryEngine beautifyGeometry = new BeautifyGeometryEngine();
			String structureWarnings = beautifyGeometry.checkSampleGeometry( chemicalSample );
			aChemicalSampleChecked = true;
			if( !StringUtils.isEmpty( structureWarnings )) {
				Footnote footnote = getFootnote();
				
//				if the sample had a previous conformance or inversion warning that is no longer relevant, remove it from the sample.
				if( footnote != null ) {
					String footnoteString = footnote.getText();
					// These phrases mark footnotes from earlier geometry checks. Such footnotes
					// are dropped before new warnings are handled.
					if( StringUtils.contains( footnoteString, " may be inverted." ) 
							|| StringUtils.contains( footnoteString, " is square planar." )
							|| StringUtils.contains( footnoteString, " is very different from the standard of " )
							|| StringUtils.contains( footnoteString, " are too close." )
							|| ( footnoteString.startsWith( "Only" ) && footnoteString.endsWith( "are selected." ))) {
						setFootnote( null );
						footnote = null;
					}
				}
				
//				if there is an existing footnote, put the footnote plus the returned string in the structureWarnings
				if( footnote != null ) {
					String footnoteString = footnote.getText();
					if( !StringUtils.contains( footnoteString, structureWarnings ))
						structureWarnings = structureWarnings + footnoteString;
					setFootnote( column.m_tableDataModel.getOrMakeFootnote( structureWarnings ));
				}
				else {
//					if the footnote does not exist yet, make a new footnote with the structureWarnings and attach it. 
					footnote = column.m_tableDataModel.getOrMakeFootnote( structureWarnings );
					setFootnote( footnote );
				}
			}
			else {
				// With no new warnings, only footnotes from earlier geometry checks are removed;
				// other footnotes stay.
				Footnote footnote = getFootnote();
				if( footnote != null ) {
					String footnoteString = footnote.getText();
					if( StringUtils.contains( footnoteString, " may be inverted." ) 
							|| StringUtils.contains( footnoteString, " is square planar." )
							|| StringUtils.contains( footnoteString, " is very different from the standard of " )
							|| StringUtils.contains( footnoteString, " are too close." )
							|| ( footnoteString.startsWith( "Only" ) && footnoteString.endsWith( "are selected." ))) {
						setFootnote( null );
					}
				}
			}
		}
		return aChemicalSampleChecked;
	}
	
	/**Calculates the count of elements in the sample referred to in this cell and fills the array.
	 * 
	 * @param int[] elementCountArray, the array to be filled with counts by atomic number
	 * @return the elementCountArray
	 */
	public int[] fillElementCountArray( int[] elementCountArray ) {
		ChemicalSample chemicalSample = getChemicalSample();
		if( chemicalSample != null ) {
			// The array is indexed by atomic number. Without a sample, it is returned untouched.
			chemicalSample.getAtomsTable().countElements( elementCountArray );
		}
		return elementCountArray;
	}
	
	/**Replaces the contained chemicalSample reference with the newChemicalSampleReference given.  
	 * 
	 * @param newChemicalSampleReference, ChemicalSampleReference
	 */
	public void updateSampleReference( ChemicalSampleReference newChemicalSampleReference ) {
		// A null reference is accepted, and the text and document are then left as they were.
		value = newChemicalSampleReference;
		if( newChemicalSampleReference != null ) {
			ChemicalSamplePool.getInstance().addReference( newChemicalSampleReference );
			newChemicalSampleReference.addListener( this );
			text = CACheFileType.trimCSFType( newChemicalSampleReference.getName() );
			setDocument( null );
		}
	}
	
	/*
	 * saves the image for the cell as a jpeg in the given directory, or in a user-specified location
	 */
	public File saveJPEG( File exportDirectory, ChemicalSampleMicroscopeFrame sampleMicroscopeFrame ) {
		// The file name comes from the trimmed text. With an export directory there is no dialog,
		// and ".jpg" is appended.
		String fileName = getText();
		CACheFileChooser chooser = null;
		int result = JFileChooser.APPROVE_OPTION;
		if( exportDirectory == null ) {
			chooser = new CACheFileChooser( Workspace.getInstance().getMainFrame());
			chooser.setCurrentDirectory( WELVITIXPreferences.getCACheOpenFromPath() );
			chooser.addChoosableFileFilter( new HTMLFilter() );
			chooser.setFile( fileName );
			result = chooser.showSaveDialog();
		}
			
		File jpegFile = null;
		// A cancelled dialog returns null. A write failure is printed, and null is returned.
		if( result == JFileChooser.APPROVE_OPTION ) {
			if( exportDirectory == null )
				jpegFile = chooser.getSelectedFile();
			else
				jpegFile = new File( exportDirectory, fileName + ".jpg" );
			if( jpegFile != null ) {   
				ChemicalSampleReference chemicalSampleReference = getChemicalSampleReference();
				BufferedImage image = sampleMicroscopeFrame.getBufferedImage( chemicalSampleReference );
				try {
					m_log.debug( "Writing jpeg to " + jpegFile.getPath() );
					if( !ImageIO.write( image, "jpeg", jpegFile) )
						return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return jpegFile;
	}
	
	/**Saves the given buffered image to the named jpeg file in the named directory.
	 * 
	 * @param exportDirectory File, the folder into which the jpeg should be saved
	 * @param image BufferedImage, the image to save
	 * @return File, the jpeg File saved to
	 */
	public File saveJPEG( File exportDirectory, BufferedImage image ) {
		// Same flow as the other overload, but it writes the given image instead of rendering one.
		String fileName = getText();
		CACheFileChooser chooser = null;
		int result = JFileChooser.APPROVE_OPTION;
		if( exportDirectory == null ) {
			chooser = new CACheFileChooser( Workspace.getInstance().getMainFrame());
			chooser.setCurrentDirectory( WELVITIXPreferences.getCACheOpenFromPath() );
			chooser.addChoosableFileFilter( new HTMLFilter() );
			chooser.setFile( fileName );
			result = chooser.showSaveDialog();
		}
			
		File jpegFile = null;
		if( result == JFileChooser.APPROVE_OPTION ) {
			if( exportDirectory == null )
				jpegFile = chooser.getSelectedFile();
			else
				jpegFile = new File( exportDirectory, fileName + ".jpg" );
			if( jpegFile != null ) {
				try {
					m_log.debug( "Writing jpeg to " + jpegFile.getPath() );
					if( !ImageIO.write( image, "jpeg", jpegFile) )
						return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return jpegFile;
	}
}
