/*
 * Wraps a chemical sample in a document that the multi-window framework can open, edit, save and
 * close. The sample is reached only through a shared container, and the document listens to it so
 * the two modified flags stay in step. Opening either turns a simulation output into a map file
 * and builds a MapProcessor for it, or reads the file with a format reader. save() writes CSF and
 * map paths in place and otherwise falls back to saveAs(boolean), which picks a file and type and
 * then calls saveAs(File, CACheFileType, boolean) to write the file and rebind the document.
 * createSharedContainer or setChemicalSample(container) must run first, since many methods
 * dereference the sample without a null check.
 */
package com.welvitix.workspace;

import com.commonplatform.chemistry.CheckValenceEngine;
import com.commonplatform.chemistry.PartialChargeEngine;
import com.commonplatform.dataio.GromacsGROReader;
import com.commonplatform.dataio.InstalledFormats;
import com.commonplatform.dataio.LAMMPSbdl2ldt;
import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.MoleculeReader;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectManager;
import com.commonplatform.dataio.Project.ProjectObject;
import com.commonplatform.dataio.ZipFilter;
import com.commonplatform.dataio.qeif.QEOutputConverter;
import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.View;
import com.commonplatform.framework.ui.ApplicationEvent;
import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.DocumentType;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ExtractChooser;
import com.welvitix.FileAdaptorPlugin;
import com.welvitix.FragmentChooser;
import com.welvitix.ImportLog;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.AtomAttributes;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondAttributes;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleChangeEvent;
import com.welvitix.chemicalsample.ChemicalSampleChangeListener;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SamplePartHeader;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.StructuralError;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.datadictionary.TableID;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.dialog.MessageDialog;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.util.FileSystemUtility;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.chemicalspreadsheet.ChemicalSamplePool;
import com.welvitix.workspace.dialog.SaveAsDialog;
import com.welvitix.workspace.dialog.SaveToCSFDialog;
import com.welvitix.workspace.util.FileUtil;
import com.welvitix.workspace.window3d.actions.MDMEActionTool;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Registered as a change listener on its sample, so sampleChange keeps the document's modified
 * flag in line with the sample's.
 */
public class ChemicalSampleDocument extends Document implements ChemicalSampleChangeListener {

	private static Logger m_log = LogManager.getLogger(ChemicalSampleDocument.class);
	

	/**
	 * Samples with at least this many atoms get their views stripped and lightweight display
	 * attributes in adjustForBigSamples; smaller ones are left as they are.
	 */
	private static final int BIG_SAMPLE_ATOM_COUNT = 500000;

	/**
	 * Null before a container is created or adopted and again after onClose; getChemicalSample
	 * then returns null.
	 */
	ChemSampSharedContainer m_chemSampSharedContainer = null;
	/**
	 * Built eagerly by open for map-type files and lazily by getMapProcessor from the first map;
	 * cleared by saveAsChemicalSample and by getMapProcessor(true).
	 */
	private MapProcessor mapProcessor;
	/**
	 * Set by open only when the input was converted to another file, and handed out by
	 * getOpenMessage.
	 */
	private String openMessage;


	/**
	 * Syncs the stored path from the sample's path on every call, so a path set directly on the
	 * sample shows up here. With no sample it returns an empty-path File and leaves the stored
	 * path unchanged.
	 */
	@Override
	public File getFilePath() {

		if (getChemicalSample() == null) {
			return new File("");
		}

		setFilePath(new File(getChemicalSample().getPath()));

		return super.getFilePath();
	}

	/**
	 * The base-class flag is ignored; the answer comes only from the sample, and is false when
	 * there is no sample.
	 */
	@Override
	public boolean isModified() {

		return getChemicalSample() != null && getChemicalSample().isModified();
	}

	/**
	 * Writes both flags; sampleChange handles the other direction, from sample to document.
	 */
	@Override
	public void setModified(boolean modified) {

		super.setModified(modified);

		if (getChemicalSample() != null) {
			getChemicalSample().setIsModified(modified);
		}
	}


	/**
	 * Tells the container it is closed and drops it, so getChemicalSample returns null from here
	 * on. The sample is destroyed only when the pool holds no reference under its path; otherwise
	 * it stays alive for the pool, and only this document and any child-window listeners are
	 * removed from it.
	 */
	@Override
	public void onClose() {
		if (m_chemSampSharedContainer == null) {
			return;
		}
		
		m_chemSampSharedContainer.closed();
		ChemicalSample chemSamp = m_chemSampSharedContainer.getChemicalSample();
		m_chemSampSharedContainer = null;
		if(ChemicalSamplePool.getInstance().getChemicalSampleReference(chemSamp.getPath()) == null) {
			chemSamp.destroy();
		} else {// still referenced by the pool: only detach listeners
			chemSamp.removeChangeListener(this);
			ChemicalSampleChangeListener[] otherListeners = chemSamp.getChangeListeners();
			for (ChemicalSampleChangeListener listener: otherListeners) {
				if (listener instanceof ChemicalSampleChildWindow) {
					chemSamp.removeChangeListener(listener);
				}
			}
		}
	}

	/**
	 * Replaces any existing container. This document is not removed as a listener from the sample
	 * it held before.
	 */
	public void createSharedContainer(ChemicalSample chemicalSample){
		m_chemSampSharedContainer = new ChemSampSharedContainer(chemicalSample);

		chemicalSample.addChangeListener(this);
	}
	/**
	 * Returns the main frame's active view only when it belongs to this document and is a 3D view;
	 * otherwise it returns null.
	 */
	public Workspace3DView getActiveChemicalSampleView() {
		WorkspaceMainFrame mainFrame = Workspace.getInstance().getMainFrame();
		View activeView = mainFrame.getActiveChildWindow().getView();
	
	
		View[] view = getViews(false);
	
		for (int i = 0; i < view.length; i++) {
	
			if (view[i] == activeView && view[i] instanceof Workspace3DView) {
				return (Workspace3DView) view[i];
			}
		}
	
	
		return null;
	
	
	}

	/**
	 * Needs an existing container. A null sample is ignored, and this document listens to the new
	 * sample without detaching from the old one.
	 */
	public void setChemicalSample(ChemicalSample chemSamp) {

		if (chemSamp != null) {
			m_chemSampSharedContainer.setChemicalSample(chemSamp);

			getChemicalSample().addChangeListener(this);

		}
	}
	/**
	 * Adopts a container built elsewhere. It must already hold a sample, because that sample is
	 * dereferenced straight away.
	 */
	public void setChemicalSample(ChemSampSharedContainer container) {

		m_chemSampSharedContainer = container;
		getChemicalSample().addChangeListener(this);

	}

	/**
	 * Both branches rename the document and the sample. Window titles are renumbered only when the
	 * document already had a non-empty name.
	 */
	@Override
	public void setName(String name) {

		String oldName = super.getName();

		if ((oldName == null) || (oldName.length() == 0)) {
			super.setName(name);
			if (getChemicalSample() != null) {
				getChemicalSample().setName(name);
			}

		} else {

			super.setName(name);

			if (getChemicalSample() != null) {
				getChemicalSample().setName(name);
			}

			// If there are multiple views, then number them as well.

			View[] views = getViews(false);

			// The first view gets the plain name and later views get a 1-based suffix. For
			// example, three views of "a.csf" are titled "a.csf", "a.csf:2" and "a.csf:3".
			for (int i = 0; i < views.length; i++) {
				View view = views[i];
				MDIChildWindow window = (MDIChildWindow) view.getWindow();

				if (i == 0) {
					window.setTitle(getName());
				} else {
					window.setTitle(getName() + ":" + (i + 1));
				}
			}

		}

	}

	public ChemicalSample getChemicalSample() {

		if (m_chemSampSharedContainer == null) {
			return null;
		}

		return m_chemSampSharedContainer.getChemicalSample();

	}

	public ChemSampSharedContainer getChemSampSharedContainer() {

		return m_chemSampSharedContainer;

	}

	/**
	 * Builds an empty sample named after the document. Returns true whenever the new container
	 * holds that sample.
	 */
	public boolean createNew() {

		ChemicalSample chemicalSample = new ChemicalSample();
		createSharedContainer(chemicalSample);

		chemicalSample.setName(getName());

		return m_chemSampSharedContainer != null && m_chemSampSharedContainer.getChemicalSample() != null;
		
	}


	/**
	 * Map-type inputs are converted to a map file first and get a MapProcessor; any other file is
	 * read with the reader registered for its path. Returns false only when no reader exists for a
	 * non-map file, and in that case no container is created.
	 */
	@Override
	public boolean open(Component progressParent, String filepath, CACheFileType selectedFileType, ImportLog log) 
			throws Exception {
		
		// The base class runs first, before any conversion or read.
		super.open(progressParent, filepath, selectedFileType, log);

			try {
				MoleculeReader reader = InstalledFormats.getMoleculeReader(filepath);
				
				// Chosen by the IMAP-compatible suffix or by the selected type. The reader looked
				// up above is not used on this path.
				if(CACheFileType.endsWithIMAPCompatibleSuffix(filepath.toLowerCase())
						|| (selectedFileType == CACheFileType.QE_MD_OUT) 
						|| (selectedFileType == CACheFileType.QE_CP_MD_OUT)
						|| (selectedFileType == CACheFileType.GRO_MAP)) {
					
					// A LAMMPS binary output is converted, and the converted file's path replaces
					// filepath. A non-null error message from the converter aborts the open.
					if (CACheFileType.LAMMPS_BINARY_OUTPUT.matches(filepath)) {					
						LAMMPSbdl2ldt converter = new LAMMPSbdl2ldt();	
						File simFile = converter.convertLAMMPSOutput(new File(filepath));
						String errorMessage = converter.getErrorMessage();
						if (errorMessage != null) {
							throw new CACheException(errorMessage);
						}
						filepath = simFile.getAbsolutePath();
						this.openMessage = ResourceManager.getMessage("FILE_CONVERTED_TO", new String[]{simFile.getName()});
						
	
					} else if (selectedFileType == CACheFileType.GRO_MAP) {
						GromacsGROReader converter = new GromacsGROReader();
						// The map is written next to the input, with the input's extension changed
						// to the map type. For the energy file, a same-named energy file is
						// preferred, then "energy.xvg" in the same folder, and otherwise none is
						// used.
						File convertedMap = Util.changeExtension(new File(filepath), CACheFileType.MAP);
						File matchingEnergyFile = Util.changeExtension(new File(filepath), CACheFileType.GRO_XVG);
						File defaultEnergyFile = new File(new File(filepath).getParentFile(), "energy.xvg");
						File energyFile = matchingEnergyFile.exists() ? matchingEnergyFile : 
							defaultEnergyFile.exists() ? defaultEnergyFile : null;
						String errorMessage = converter.convertSimulation(new File(filepath), energyFile, convertedMap);
						if (errorMessage != null) {
							throw new CACheException(ResourceManager.getMessage("MAP_CONVERSION_FAILED_DUE_TO", errorMessage));
						}
						filepath = convertedMap.getAbsolutePath();

						// The open message tells whether an energy file was used; when none was
						// found it lists both paths that were tried.
						if (energyFile != null) {
							this.openMessage = ResourceManager.getMessage("FILE_CONVERTED_TO", new String[]{convertedMap.getName()});
						} else {
							this.openMessage = ResourceManager.getMessage("GRO_CONVERTED_NO_ENERGY", new String[] {
									matchingEnergyFile.getAbsolutePath(),
									defaultEnergyFile.getAbsolutePath()
							});
						}
						
					} else  if ((selectedFileType == CACheFileType.QE_MD_OUT) 
							|| (selectedFileType == CACheFileType.QE_CP_MD_OUT)){
						QEOutputConverter converter = new QEOutputConverter(new File(filepath));
						
						// The selected type picks regular or Car-Parrinello conversion. An error
						// message or a missing converted file aborts the open.
						if (selectedFileType == CACheFileType.QE_MD_OUT) {
							converter.convertRegularMD();
						} else if (selectedFileType ==  CACheFileType.QE_CP_MD_OUT) {
							converter.convertCarParrinelloMD();
						}
						if (converter.getErrorMessage() != null) {
							throw new CACheException(converter.getErrorMessage());
						} 
						if (converter.getConvertedFile() == null) {
							throw new CACheException(ResourceManager.getResource("MAP_CONVERSION_FAILED"));
						}
						filepath = converter.getConvertedFile().getAbsolutePath();
						this.openMessage = ResourceManager.getMessage("FILE_CONVERTED_TO", new String[]{converter.getConvertedFile().getName()});
						
					} 
					// Built from the path that may have been converted, so the name and the
					// MapProcessor refer to the converted file rather than the one the user
					// picked.
					ChemicalSample chemicalSample = new ChemicalSample(filepath, CACheFileType.getFileType(filepath));
					createSharedContainer(chemicalSample);
					setName(filepath);
					this.mapProcessor = new MapProcessor(new File(filepath), getChemSampSharedContainer());
					this.mapProcessor.possiblyReadFrames();

					return true;
				} 
				if (reader == null) {
					return false;
				}
				ChemicalSample chemicalSample = reader.read(progressParent, filepath, log);

				createSharedContainer(chemicalSample);
				setName(filepath);
				return true;
			} catch (Exception e) {
				m_log.error("Failed to open " + filepath, e);
				throw new CACheException(e.getMessage());
			}
		
	}

	/**
	 * Returns the message from the last conversion, or null when there was none. Passing true
	 * clears it, so a second call then returns null.
	 */
	public String getOpenMessage(boolean reset) {
		
		String tmpMessage = this.openMessage;
		
		if (reset) {
			this.openMessage = null;
		}
		return tmpMessage;
	}

	/**
	 * Lets the user pick entries from FragmentLibrary.zip. Each entry is read, all its atoms and
	 * bonds are put into one group of type LIG, and the fragment is pasted into the given window
	 * part. Any exception ends the loop and returns false, but fragments already pasted stay in
	 * the sample.
	 */
	public boolean insertChemicalSample(PartRef windowPartRef) {

		WorkspaceMainFrame mainFrame = Workspace.getInstance().getMainFrame();

		String zipFilename = FileUtil.validateOrFixPath("/FragmentLibrary.zip");



		FragmentChooser chooser = new FragmentChooser(Workspace.getInstance().getMainFrame(), zipFilename);

		chooser.setSize(new Dimension(420, 460));
		chooser.setVisible(true);

		try {

			if (chooser.cancelled()) {
				return false;
			}

			String[] entries = chooser.getSelectedEntries();

			Util.setWaitCursor(mainFrame, true);

			for (int i = 0; i < entries.length; i++) {

				ChemicalSample fragment = MoleculeIO.readFragment(zipFilename, entries[i]);

				// Everything is selected first, so that gathering the selected atoms and bonds
				// with USELECT covers the whole fragment.
				fragment.selectAll();
				Atoms atoms = fragment.getAtomsTable();
				PartRefList selectedAtomsOrBonds = new PartRefList();
				atoms.getSelectedPartRefs(selectedAtomsOrBonds, SelFlag.USELECT);
				Bonds bonds = fragment.getBondsTable();
				bonds.getSelectedPartRefs(selectedAtomsOrBonds, SelFlag.USELECT);
				Groups groups = fragment.getGroups();
				String name = entries[i];
				// The group name is the entry's file name without folder and extension. For
				// example, "amino/glycine.mol" gives beginIndex 6 and the name "glycine".
				int beginIndex = name.lastIndexOf('/') + 1;
				name = name.substring(beginIndex, name.lastIndexOf('.'));

				groups.groupAtoms(name, GroupType.LIG, selectedAtomsOrBonds);

				fragment.selectAll();

				if (getChemSampSharedContainer() != null) {
					ChemicalSample chemicalSample = getChemSampSharedContainer().getChemicalSample();
					if (chemicalSample != null) {
						chemicalSample.paste(windowPartRef, fragment);
						chemicalSample.fireAllTablesDataChanged();
					}
				}

			}

			Util.setWaitCursor(mainFrame, false);

			return true;

		} catch (Exception e) {
			e.printStackTrace();
			// The wait cursor is reset here as well, so a failed insert does not leave it busy.
			Util.setWaitCursor(mainFrame, false);
			return false;
		}

	}

	/**
	 * Adds one file filter for each registered file adaptor to the shared chooser. On approval it
	 * remembers the folder, reads every chosen file first, and then groups and pastes each one. A
	 * CACheException during grouping or pasting is shown in a dialog for that file and the loop
	 * carries on, so the method still returns true after partial failures.
	 */
	public boolean insertChemicalSampleFromFile() {

		WorkspaceMainFrame mainFrame = Workspace.getInstance().getMainFrame();

		CACheFileChooser chooser = Workspace.getInstance().getFileChooser();

		chooser.setCurrentDirectory(WELVITIXPreferences.getCACheOpenFromPath());

		FileAdaptorPlugin tmpPlugin = null;

		Hashtable<String, FileAdaptorPlugin> fileAdaptors = Workspace.getInstance().getFileAdaptors();

		if (fileAdaptors != null) {
			Collection<FileAdaptorPlugin> adaptors = fileAdaptors.values();

			Iterator<FileAdaptorPlugin> adaptorList = adaptors.iterator();

			while (adaptorList.hasNext()) {

				tmpPlugin = adaptorList.next();

				chooser.addChoosableFileFilter(tmpPlugin.getFileFilter());
			}
		}

		tmpPlugin = null;

		int result = chooser.showOpenDialog();

		// the dialog was approved
		if (result == JFileChooser.APPROVE_OPTION) {
			WELVITIXPreferences.setCACheOpenFromPath(chooser.getCurrentDirectory());

			File[] files = chooser.getSelectedFiles();

			ChemicalSample[] fragments = new ChemicalSample[files.length];

			for (int i = 0; i < files.length; i++) {

				fragments[i] = MoleculeIO.createChemicalSample(files[i].getPath());
			}
			String fileName = null;
			Util.setWaitCursor(mainFrame, true);

			for (int i = 0; i < fragments.length; i++) {

				try {
					fileName = files[i].getName();

					ChemicalSample fragment = fragments[i];

					fragment.selectAll();
					Atoms atoms = fragment.getAtomsTable();
					PartRefList selectedAtomsOrBonds = new PartRefList();
					atoms.getSelectedPartRefs(selectedAtomsOrBonds, SelFlag.USELECT);
					Bonds bonds = fragment.getBondsTable();
					bonds.getSelectedPartRefs(selectedAtomsOrBonds, SelFlag.USELECT);
					Groups groups = fragment.getGroups();
					String name = files[i].getName();
					// The group is named after the file without its extension, so "benzene.mol"
					// gives "benzene".
					name = name.substring(0, name.lastIndexOf('.'));
					groups.groupAtoms(name, GroupType.LIG, selectedAtomsOrBonds);

					fragment.selectAll();

					ChemicalSample chemicalSample = getChemSampSharedContainer().getChemicalSample();
					if (chemicalSample != null) {
						// Pastes into the window part of the active 3D view of this document.
						chemicalSample.paste(getActiveChemicalSampleView().getWindowPartRef(), fragment);
						chemicalSample.fireAllTablesDataChanged();
					}
				} catch (CACheException e) {
					JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
							ResourceManager.getResource("FILE_OPEN_ERROR") + " " + fileName + ": " + e.getMessage(),
							ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
				}
			}
			Util.setWaitCursor(mainFrame, false);
			return true;
		} else {

			return false;
		}
	}

	/**
	 * Pastes the whole given sample, moved by offset, into the active view's window part. The
	 * sample is marked modified explicitly. Returns false when there is no sample or when the
	 * paste throws.
	 */
	public boolean insertChemicalSample(ChemicalSample sample, double[] offset) {

		try {
			sample.selectAll();

			ChemicalSample chemicalSample = getChemSampSharedContainer().getChemicalSample();

			if (chemicalSample == null) {
				return false;
			}

			chemicalSample.paste(getActiveChemicalSampleView().getWindowPartRef(), sample, offset);

			chemicalSample.setIsModified(true);

			chemicalSample.fireAllTablesDataChanged();

			return true;

		} catch (CACheException e) {

			e.printStackTrace();

			return false;

		}

	}

	/**
	 * The chooser shows only zip archives, because the accept-all filter is removed, and allows a
	 * single selection. Only the first selected entry is read, and it is pasted without grouping.
	 */
	public void insertChemicalSampleViaChooser() {

		WorkspaceMainFrame mainFrame = Workspace.getInstance().getMainFrame();

		ExtractChooser chooser = new ExtractChooser();

		chooser.setCurrentDirectory(new File(WELVITIXPreferences.getCAChePath()));

		ZipFilter zipFilter = new ZipFilter();
		chooser.addChoosableFileFilter(zipFilter);
		chooser.setFileFilter(zipFilter);
		FileFilter ft = chooser.getAcceptAllFileFilter();
		chooser.removeChoosableFileFilter(ft);

		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setDialogTitle("Choose Fragment from Library");
		chooser.setMultiSelectionEnabled(false);
		chooser.setPreferredSize(new Dimension(470, 560));

		int result = chooser.showDialog(mainFrame, "Insert Fragment");

		if (result == JFileChooser.APPROVE_OPTION) {

			File archiveFile = chooser.getSelectedFile();
			String[] entries = chooser.getSelectedEntries();

			String zipFilename = archiveFile.getPath();

			Util.setWaitCursor(mainFrame, true);

			ChemicalSample fragment = MoleculeIO.readFragment(zipFilename, entries[0]);

			ChemicalSample chemicalSample = ChemSampSharedContainer.getChemicalSample(getChemSampSharedContainer());
			if (chemicalSample != null) {
				chemicalSample.paste(getActiveChemicalSampleView().getWindowPartRef(), fragment);
			}

			Util.setWaitCursor(mainFrame, false);
		}

	}

	/**
	 * Puts copyForUndo into the container and returns the sample it replaced. A null copy changes
	 * nothing and simply returns the current sample.
	 */
	public ChemicalSample undoChemicalSample(ChemicalSample copyForUndo) {

		ChemicalSample samp = getChemicalSample();

		if (copyForUndo != null && getChemSampSharedContainer() != null) {
			getChemSampSharedContainer().setChemicalSample(copyForUndo);
			// The XOR is true only when exactly one of the two samples has an MD box. For example,
			// undoing the creation of a box gives true ^ false, so listeners get the recomputed
			// document type.
			boolean docTypeChanged = (samp.getMDBox() != null) ^ (copyForUndo.getMDBox() != null);
			
			if (docTypeChanged) {
				//refresh tree node for that document
				DocumentType newDocType = getDocumentType();
				ApplicationEvent docTypeChangedEvent = new ApplicationEvent(copyForUndo.getPath(), newDocType);
				Workspace.getInstance().fireDocumentTypeChangedEvent(docTypeChangedEvent);
				
			}
			
		}

		return samp;

	}

	/**
	 * Returns one SamplePart for each object class key whose header is not a system property. With
	 * no container it returns an empty SamplePart array.
	 */
	public Object[] getSearchableTables() {

		if (m_chemSampSharedContainer == null) {
			return new SamplePart[0];
		} else {

			ChemicalSample samp = m_chemSampSharedContainer.getChemicalSample();

			Object[] tableNames = samp.getObjectClassKeys();

			ArrayList<SamplePart> samplePartList = new ArrayList<SamplePart>(10);

			for (int i = 0; i < tableNames.length; i++) {

				TableID tableID = DataDictionary.getInstance().getTableID((String) tableNames[i]);

				SamplePartHeader samplePartHeader = DataDictionary.getInstance().getSamplePartHeader(tableID);

				if (!samplePartHeader.isSystemProperty()) {
					samplePartList.add(samp.getSamplePart((String) tableNames[i]));
				}

			}

			return samplePartList.toArray();
		}

	}

	public int checkSaveAsCSF() {
		SaveToCSFDialog dialog = new SaveToCSFDialog(Workspace.getInstance().getMainFrame(),
				ResourceManager.getResource("SAVE_CHANGES") + " " + getName());
		dialog.setVisible(true);
		int result = dialog.getResult();

		return result;
	}

	/**
	 * Returns false when the path already ends in CSF or a map-compatible suffix, or when the
	 * sample reports that it need not be saved as CSF. Otherwise it returns true, for example for
	 * an imported file in another format.
	 */
	public boolean shouldSaveAsCSF() {
		String path = getChemicalSample().getPath();

		if ((CACheFileType.endsWithCSF(path) || CACheFileType.endsWithMAPCompatibleSuffix(path))
				|| (!getChemicalSample().shouldSaveAsCSF())) {

			return false;
		}
		return true;
	}

	/**
	 * Clears the modified mark on the matching project item; if no item matches the path, nothing
	 * happens.
	 */
	protected void updateProjectItem(String thePath) {
		ProjectObject theItem = ProjectManager.findProjectItem(thePath);

		if (theItem != null) {
			theItem.setModified(false);
		}
	}

	/**
	 * Save the document
	 *
	 * @return true if everything is ok, false otherwise
	 * @throws IOException
	 */
	@Override
	public boolean save() throws IOException {
		boolean result = false;
		// check first to see if the document needs to first be saved as...
		if (!canBeSaved() && canBeSavedWithDifferentName()) {
			return saveAs(false) != null;
		} else if (!canBeSaved() && !canBeSavedWithDifferentName()) {

			m_log.warn("Attempted to save a non-saveable document: " + getFilePath().getAbsolutePath());
			return false;
		}

		ChemicalSample chemSamp = getChemicalSample();

		File file = new File(chemSamp.getPath());
		// A path that names a folder, or a sample with an empty name, cannot be written in place,
		// so Save As is used instead.
		if (file.isDirectory() || chemSamp.getName().length() == 0) {
			return saveAs(false) != null;
		}

		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);

		String path = chemSamp.getPath();

		// Only CSF and map-compatible paths are written in place; any other format goes through
		// saveAs(false).
		if (path != null && path.length() > 0
				&& (CACheFileType.endsWithCSF(path) || CACheFileType.endsWithMAPCompatibleSuffix(path))) {

			// When the user cancels in the valence dialog, nothing is written, result stays false
			// and the modified flag is left as it was.
			if (verifyValenceBeforeSaving(chemSamp)) {
				// eliminate invalid connectors
				int invalidConnectorsCount = chemSamp.getConnectorsTable().deleteInvalid();
				if(invalidConnectorsCount > 0) {
					m_log.warn("Detected " + invalidConnectorsCount + " invalid connectors!");
				}
				assert (invalidConnectorsCount == 0): "Detected " + invalidConnectorsCount + " invalid connectors!";
				// always re-calculate partial charges
				PartialChargeEngine partialChargeEngine = new PartialChargeEngine(chemSamp);
				partialChargeEngine.evaluatePartialCharges(); // calculate and write to molecule

				result = save(chemSamp, path);
				if (result) {
					setModified(false);
					updateProjectItem(chemSamp.getPath());
				}
			}
		} else {
			result = saveAs(false) != null;
		}

		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
		return result;

	}


	/**
	 * When the first map has frames not held in memory, the sample is written to "temp.map" in the
	 * target directory. The original is replaced only if that write succeeded. The sample's path
	 * and name are always restored, and a leftover temporary file is removed while the original
	 * still exists.
	 */
	private boolean save(ChemicalSample chemSamp, String path) throws IOException {
		boolean result = false;

		// Reads the first map of the document's current sample, which is the same sample that
		// save() passes in.
		IMap map = getChemicalSample().getMap(0);

		// Maps held fully in memory, and any path without a map-compatible suffix, are written
		// directly to the sample's own path.
		if (CACheFileType.endsWithMAPCompatibleSuffix(path) && (map != null) && !map.areAllFramesInMemory()) {
			File target = new File(path);
			File temporary = new File(target.getParentFile(), "temp.map");
			String originalPath = chemSamp.getPath();
			String originalName = chemSamp.getName();

			try { // save to a temporary file first; the original is only replaced once that succeeded.

				chemSamp.setPath(temporary.getAbsolutePath());
				chemSamp.setName(temporary.getName());

				result = MoleculeIO.save(chemSamp);

				// Closed after the write and before the original is deleted and replaced.
				map.close();

				if (result) {
					target.delete(); // delete original file first
					// If the rename fails after the original was deleted, result becomes false and
					// the temporary file is kept, because the cleanup below removes it only while
					// the target exists.
					result &= temporary.renameTo(target); // then rename temporary file
				}

			} finally {
				//restore path and name.
				chemSamp.setPath(originalPath);
				chemSamp.setName(originalName);

				// After a failed write the target still exists, so a partial temporary file is
				// removed. After a successful rename the temporary file no longer exists.
				if (temporary.exists() && target.exists()) {
					temporary.delete();
				}

			}

		} else {
			result = MoleculeIO.save(chemSamp);
		}
		return result;
	}

	/**
	 * Returns false only when valence exceptions are found and the user cancels; in every other
	 * case saving goes ahead. With the warning turned off in preferences, no check runs at all.
	 */
	private boolean verifyValenceBeforeSaving(ChemicalSample chemSamp) {
		if (WELVITIXPreferences.isDontShowSaveWarnOnUnsatisfiedValence()) {
			return true;
		}

		boolean valenceResolved = true;

		CheckValenceEngine checkValence = new CheckValenceEngine();
		// For periodic systems ignore non-bonded valencies
		boolean ignoreNonBonded = (MDBoxTools.getMDBox(chemSamp) != null);
		int numExceptions;
		if ((numExceptions = checkValence.checkValence(chemSamp, false, SelFlag.TSELECT1, null, null, true, false,
				ignoreNonBonded)) != 0) {
			// The count comes first and the resource text follows it, so 3 exceptions read as "3"
			// followed by that text.
			String msg = numExceptions + ResourceManager.getResource("FILE_VALENCE_EXCEPTIONS_FOUND_TEXT");
			MessageDialog dialog = MessageDialog.showCancellableMessage(Workspace.getInstance().getMainFrame(),
					ResourceManager.getResource("FILE_VALENCE_EXCEPTIONS_FOUND"), msg, "DontShowSaveWarnUnsatValence",
					2);
			if (dialog != null && dialog.isCancelled()) {
				checkValence.handleValenceProblems(chemSamp, true, ignoreNonBonded);
				valenceResolved = false;
			} else {
				checkValence.handleValenceProblems(chemSamp, false, ignoreNonBonded);
			}
			// The "don't show again" choice is stored in preferences, and an information dialog
			// then tells the user how to turn the warning back on.
			if (dialog != null && dialog.isDontShowMessageAgain()) {
				WELVITIXPreferences.setDontShowSaveWarnOnUnsatisfiedValence(true); // remember choice
				String info = ResourceManager.getResource("FILE_VALENCE_EXCEPTIONS_REENABLE");
				JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), info,
						ResourceManager.getResource("FILE_VALENCE_EXCEPTIONS_FOUND"), JOptionPane.INFORMATION_MESSAGE);
			}

		} else if (StructuralError.deleteErrors(chemSamp, new StructuralError.Type[] { StructuralError.Type.BAD_VALENCE })) {
			chemSamp.setNeedsNewVerticesAndVisibleCaches(true);
			chemSamp.setIsModified(true);
		}

		return valenceResolved;
	}


	/**
	 *
	 * @param export - true if the file is to be exported, false if the file is to be saved.
	 * @return the file written, or null if nothing was written
	 * @throws IOException
	 */
	public File saveAs(boolean export) throws IOException {

		File theFile = null;
		CACheFileType selectedType = null;
		ChemicalSample chemSamp = getChemicalSample();
		File oldPath = new File(chemSamp.getPath());
		File parentFile = null;

		WorkspaceMainFrame mainFrame = Workspace.getInstance().getMainFrame();
		Project activeProject = ProjectExplorer.getInstance().getActiveProject();
		String title = (export ? ResourceManager.getResource("EXPORT_AS_DIALOG_TITLE") : ResourceManager.getResource("SAVE_AS"));

		if ((activeProject != null) && (!export)) {

			SaveAsDialog dialog = new SaveAsDialog(mainFrame, activeProject, this);
			dialog.setVisible(true);
			theFile = dialog.getFinalChoice();
			if (theFile == null) {
				return null;
			}
			String suffix = theFile.getName().substring(theFile.getName().lastIndexOf('.'));
			selectedType = CACheFileType.forSuffix(suffix);
			parentFile = dialog.getParentFile();

		} else {

			if (!verifyValenceBeforeSaving(chemSamp)) {
				return null;
			}

			CACheFileChooser chooser = new CACheFileChooser(Workspace.getInstance().getActiveProjectWindow());
			chooser.setCurrentDirectory(WELVITIXPreferences.getCACheOpenFromPath());
			chooser.setFile(getName());
			int result;
			if (export) {
				result = chooser.showSaveDialog(CACheFileChooser.UseCase.EXPORT);
			} else {
				result = chooser.showSaveDialog(CACheFileChooser.UseCase.SAVE_AS);
			}
			chooser.setTitle(title);
			// anything else means the dialog was not approved
			if (result != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			theFile = chooser.getSelectedFile();
			if (theFile == null) {
				return null;
			}
			selectedType = chooser.getSelectedType();

			// When the chooser gives no type, the fallback is MAP for samples whose own type is
			// MAP and CSF for all others.
			if (selectedType == null) {

				selectedType = chemSamp.getFileType() == CACheFileType.MAP ? CACheFileType.MAP : CACheFileType.CSF;
			}
			String[] splitPath = FileSystemUtility.splitPath(theFile);
			// append the default extension of the selected type if none was provided
			if (splitPath[FileSystemUtility.EXTENSION] == null || splitPath[FileSystemUtility.EXTENSION].length() == 0) {
				splitPath[FileSystemUtility.EXTENSION] = selectedType.getDotSuffix();
				theFile = FileSystemUtility.makePath(splitPath[0], splitPath[1], splitPath[2]);
			}

			if (!suitableExtension(theFile)) {
				return null;
			} else if (!permissionToOverwriteIfFileExists(theFile)) {
				return null;
			}

			// The folder is remembered only after the extension and overwrite checks have passed.
			WELVITIXPreferences.setCACheOpenFromPath(chooser.getCurrentDirectory());

		}
		boolean sampleReady = true;
		// CIF and TRIPOS exports with supergroups need every atom in a group. The atoms reached
		// through each supergroup's members are counted; with 120 atoms of which 100 are grouped,
		// the message shows "100" and "120" and nothing is written.
		if ((selectedType == CACheFileType.CIF || selectedType == CACheFileType.TRIPOS)
				&& chemSamp.getSupergroups().size() > 0) {
			int groupedCount = 0;
			Map<PartRef, Map<PartRef, PartRef[]>> groupedAtoms = Groupper.getGroupedAtoms(chemSamp);
			for (PartRef sgRef : groupedAtoms.keySet()) {
				Map<PartRef, PartRef[]> sgMembers = groupedAtoms.get(sgRef);
				for (PartRef sgMember : sgMembers.keySet()) {
					groupedCount += sgMembers.get(sgMember).length;
				}
			}
			if (groupedCount < chemSamp.getAtomsTable().size()) {
				sampleReady = false;
				String[] numbers = { String.valueOf(groupedCount), String.valueOf(chemSamp.getAtomsTable().size()) };
				String message = ResourceManager.getMessage("EXPORT_ATOMS_PARTLY_GROUPED", numbers);
				JOptionPane.showMessageDialog(mainFrame, message, title, JOptionPane.INFORMATION_MESSAGE);
			}
		}

		// The document-renamed event carries the old path so listeners can match the previous
		// entry.
		if (sampleReady && saveAs(theFile, selectedType, export)) {

			if (!export) {
				ApplicationEvent docTypeChangedEvent = new ApplicationEvent(theFile.getAbsolutePath(),
						getDocumentType(), oldPath);

				Workspace.getInstance().fireDocumentRenamedEvent(docTypeChangedEvent);
			}

			// Reached only through the project dialog branch, since it needs an active project and
			// no export, so parentFile is the folder chosen in that dialog. The old node is marked
			// closed, and the new file is either added to the project or, if it is already there,
			// its node is marked open.
			if ((!export) && (activeProject != null) && (theFile.getAbsolutePath().startsWith(activeProject.getPath()))) {

              DefaultProjectTreeNode oldNode =
                  ProjectExplorer.getInstance().getProjectPaths().getNode(oldPath);

              if (oldNode != null) {
                  oldNode.getProjectItem().setOpen(false);
              }
			  
				if (!activeProject.contains(theFile.getPath())) {
					DefaultProjectTreeNode parentNode = ProjectExplorer.getInstance()
							.getProjectPaths().getNode(parentFile);
					if (parentNode == null) {
						// file might have been deleted from the explorer
						parentNode = (DefaultProjectTreeNode) ProjectExplorer.getInstance().getActiveProjectNode();
					}
					ProjectExplorer.getInstance().addItemsToProject(parentNode, theFile, getDocumentType(),
							true);

				} else {

					DefaultProjectTreeNode overwrittenNode = ProjectExplorer.getInstance()
							.getProjectPaths().getNode(theFile);

					if (overwrittenNode != null) {

						overwrittenNode.getProjectItem().setOpen(true);
					}
				}
			}

			return theFile;

		}

		return null;

	}

	/**
	 * Compares the full path with the name of each open sample document; open and saveAs set those
	 * names to paths. On the first exact match it shows an error and returns true.
	 */
	public boolean checkIsFileOpen(File theFile) {
		Vector<Document> allOpen =
				Workspace.getInstance().getAllOpenChemicalSamples();

		if (allOpen.size() > 0) {
			String filename = theFile.getPath();

			for (Document doc : allOpen) {
				String title = doc.getName();

				if (filename.compareTo(title) == 0) {
					String msg = filename + " " + ResourceManager.getResource("FILE_CURRENTLY_OPEN");
					JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), msg,
							ResourceManager.getResource("FILE_CURRENTLY_OPEN_TITLE"),
							JOptionPane.ERROR_MESSAGE);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Only when some view is a procedure status view, a single copy of the sample is made in a new
	 * workspace document on the first such view. All such views are then pointed at that copy, so
	 * running procedures keep the sample as it was before the rename.
	 */
	protected void reassignRunningProcedures(ChemicalSample chemSamp) {
		ChemicalSampleDocument documentProcessedByProcedures = null;

		View[] views = getViews(false);

		for (View view : views) {
			if (view instanceof ProcedureStatusView) {
				if (documentProcessedByProcedures == null) {
					documentProcessedByProcedures =
							(ChemicalSampleDocument) Workspace.getWorkspaceWindowTemplate().createDocument();

					ChemicalSample sampleProcessedByProcedures = chemSamp.copyAll();

					documentProcessedByProcedures.createSharedContainer(sampleProcessedByProcedures);

					documentProcessedByProcedures.setName(sampleProcessedByProcedures.getPath());

					Workspace.getInstance().addDocument(documentProcessedByProcedures);
				}
				ProcedureStatusView procView = (ProcedureStatusView) view;
				procView.reassignDocument(documentProcessedByProcedures);
			}

		}
	}

	@Override
	public boolean saveAs(File theFile, CACheFileType selectedType, boolean export) throws IOException {

		
		// Saving fails when no file is given, or when the target differs from this document's path
		// and is already open in another document.
		if (theFile == null) {
			return false;
		} else if (!getFilePath().equals(theFile) && checkIsFileOpen(theFile)) {

			return false;
		}

		ChemicalSample chemSamp = getChemicalSample();
		// Only a real save notifies listeners that the old path is closing and moves procedure
		// views to a copy, because it will rebind this document.
		if (!export) {
			String path = chemSamp.getPath();

			if (!StringUtils.isEmpty(path)) {
				fireFileClosing(path);
			}

			reassignRunningProcedures(chemSamp);
		}

		// we calculate partial charges only for files that will have atoms and bonds, not for MAPs.
		if (!selectedType.isMap()) {
			// eliminate invalid connectors
			int invalidConnectorsCount = chemSamp.getConnectorsTable().deleteInvalid();
			if(invalidConnectorsCount > 0) {
				m_log.warn("Detected " + invalidConnectorsCount + " invalid connectors!");
			}
			assert (invalidConnectorsCount == 0): "Detected " + invalidConnectorsCount + " invalid connectors!";
			// always re-calculate partial charges
			PartialChargeEngine partialChargeEngine = new PartialChargeEngine(chemSamp);
			partialChargeEngine.evaluatePartialCharges(); // calculate and write to molecule
		}

		MoleculeIO.write(chemSamp, theFile.getPath(), selectedType, export);

		// After an export or an image write, the document stays bound to its old file. After a
		// save, it is unlocked, marked unmodified and renamed to the sample's path, and that path
		// is added to the recent-files list.
		if (!MoleculeIO.isImageFormat(theFile.getPath()) && !export) {

			chemSamp.setWriteLocked(false);
			setModified(false);
			setFilePath(theFile);
			updateProjectItem(chemSamp.getPath());
			setName(chemSamp.getPath());
			MRUItems.addElement(chemSamp.getPath(), selectedType);

		}

		return true;
	}

	/**
	 * Copies the sample without its maps and drops the MapProcessor. The copy is renamed with the
	 * CSF type from the name minus its extension (for example "run.map" gives "run"), becomes the
	 * current sample in the same container, and then the normal Save As flow runs.
	 */
	public File saveAsChemicalSample() throws IOException {

		ChemicalSample snapSamp = getChemicalSample().copyAll();

		snapSamp.removeMaps();
		this.mapProcessor = null;
		String oldName = snapSamp.getName();
		String name = oldName.substring(0, oldName.lastIndexOf("."));
		snapSamp.setName(name, CACheFileType.CSF);
		setChemicalSample(snapSamp);
		return saveAs(false);
	}

	/**
	 * Renders the workspace's active view, which need not belong to this document, at four times
	 * the window size; a 300 x 200 window gives 1200 x 800. Returns null when the active view is
	 * not a chemical sample view.
	 */
	public BufferedImage getBufferedImage() {

		View activeView = Workspace.getInstance().getActiveView();

		if (activeView instanceof ChemicalSampleView){
			ChemicalSampleView view = (ChemicalSampleView)activeView;

			int xSize = view.getWindow().getWidth() * 4;
			int ySize = view.getWindow().getHeight() * 4;
			return view.getBufferedImage(xSize, ySize);
		}

		return null;

	}

	/**
	 * Only an explicit No blocks the save. For a file that does not exist, or any other answer,
	 * permission is granted.
	 */
	private boolean permissionToOverwriteIfFileExists(File file) {
		if (file.exists()) {
			String msg = file + " " + ResourceManager.getResource("FILE_OVERWRITE_CONFIRM");
			int retVal = JOptionPane.showConfirmDialog(Workspace.getInstance().getMainFrame(), msg,
					ResourceManager.getResource("FILE_OVERWRITE_CONFIRM_TITLE"),
					JOptionPane.YES_NO_OPTION);
			if (retVal == JOptionPane.NO_OPTION) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only the BDL suffix is checked. It needs an MD box; when there is one, atoms are grouped,
	 * the grouping results are shown, and MD charges are set from the groups. Every other
	 * extension passes unchanged.
	 */
	private boolean suitableExtension(File file) {
		String extension = file.getName().substring(file.getName().lastIndexOf('.'));
		if (extension.equals(CACheFileType.BDLsuffix)) {
			if (getChemicalSample().getMDBox() == null) {
				String msg = ResourceManager.getResource("BDL_REQUIRES_A_BOX");
				JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), msg,
						ResourceManager.getResource("SAVE_AS"), JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			Groupper groupper = new Groupper(getChemicalSample());
			groupper.groupAtoms();
			MDMEActionTool.showInfoOfGroupingResults(Workspace.getInstance().getMainFrame(), groupper);
			boolean sampleModified = getChemicalSample().getAtomsTable().setMDCharge(); // with results of
																						// groupper!
			if (sampleModified) { // if any MDCharge values have changed, mark sample as modified
				getChemicalSample().setIsModified(true);
			}
		}
		return true;
	}

	/**
	 * Has an empty body here; saveAs calls it with the previous path before the document is
	 * rebound.
	 */
	public void fireFileClosing(String path) {

	}

	public void fireFileOpening(String path) {

	}

	@Override
	public void updateAllViews() {

		// The sample's tables fire their change events before the base class updates the views.
		getChemicalSample().fireAllTablesDataChanged();
		super.updateAllViews();
	}

	@Override
	public void sampleChange(ChemicalSampleChangeEvent event) {

		// mirror the sample's modified state in the document
		if(event.getPropertyName() == "SAMPLE_MODIFIED"){
			boolean modified = (Boolean) event.getNewValue();
			boolean previous = (Boolean)event.getOldValue();

			if (modified != previous) {
				super.setModified(modified);
			}
		}
	}

	public MapProcessor getMapProcessor() {
		return getMapProcessor(false);
	}

	/**
	 * Builds a processor lazily from the sample's first map. Returns null when there is no sample
	 * or no map. Passing true discards any existing processor, including the one open built from
	 * the converted file.
	 */
	public MapProcessor getMapProcessor(boolean recreate) {

		if(recreate) {
			this.mapProcessor = null;
		}

		if (this.mapProcessor == null) {
			ChemicalSample cs = getChemicalSample();
			if (cs != null) {
				IMap map = cs.getMap(0);
				if (map != null) {
					this.mapProcessor = new MapProcessor(map);
				}
			}
		}

		return this.mapProcessor;
	}

	public void adjustForBigSamples(PartRef windowPartRef) throws IOException {

		ChemicalSample cs = getChemicalSample();

		// The threshold is inclusive: 499,999 atoms return here unchanged, while 500,000 go on to
		// be adjusted.
		if (cs.getAtomCount() < BIG_SAMPLE_ATOM_COUNT){
			return;
		}

		// clean up existing atom and bond views
		cs.clearAllSelectionFlag(SelFlag.TSELECT1);
		cs.getAtomViewTable().setAllSelectionFlag(SelFlag.TSELECT1);
		cs.getBondViewTable().setAllSelectionFlag(SelFlag.TSELECT1);
		cs.deleteSelectedObjectsCore(SelFlag.TSELECT1);

		// set lightweight display attributes
		PartRef atomViewRef = cs.getAtomViewTable().getDefaultView(windowPartRef);
		PartRef bondViewRef = cs.getBondViewTable().getDefaultView(windowPartRef);

		AtomAttributes atomAttributes = new AtomAttributes();

		atomAttributes.setShapeType(4);
		atomAttributes.setLabelAtomNumber(0);
		atomAttributes.setLabelAlphaNumeric(0);
		atomAttributes.setLabelCharge(1);
		atomAttributes.setLabelSymbol(0);
		atomAttributes.setLabelPartialCharge(0);
		atomAttributes.setColorAtomsBy(0);

		atomAttributes.setAttributes(cs, null, atomViewRef);


		BondAttributes bondAttributes = new BondAttributes();

		bondAttributes.setScaleFactor(0.03d);

		bondAttributes.setDrawType(1);
		bondAttributes.setColorBondsBy(0);
		bondAttributes.setScaleBy(0);

		bondAttributes.setColorBondsBy(1);

		bondAttributes.setAttributes(cs, bondViewRef);

		// The adjusted sample is written to its file straight away.
		MoleculeIO.save(cs);
	}

	/**
	 * Samples with a map are MD_MAP when they also have an MD box and MAP otherwise. Samples
	 * without a map are CELL when they have a cell and MOLECULE otherwise, so a box matters only
	 * when there is a map.
	 */
	public DocumentType getDocumentType() {
		ChemicalSample cs = getChemicalSample();
		if (cs.hasMap()){
			if (cs.getMDBox() != null){
				return DocumentType.MD_MAP;
			} else {
				return DocumentType.MAP;
			}
		}
		else {
			if (cs.hasCell()){
				return DocumentType.CELL;
			}
			return DocumentType.MOLECULE;
		}

	}

	@Override
	public String toString() {

		// Shows the sample's name with its CSF type trimmed by trimCSFType.
		return CACheFileType.trimCSFType(getChemicalSample().getName());

	}
}
