/*
 * Shows one chemical sample in an OpenGL view through a ChemicalSampleDisplay and keeps this
 * window's view state in the sample, keyed by the window part ref. The constructor sets the window
 * part ref, then finds or creates the molecule view connected to it, then caps the undo history by
 * atom count. initWindow3D must follow: it builds the canvas, registers this window and the
 * property ribbon as sample listeners and picks the starting mouse tool. The other methods insert
 * fragments, recolor and rescale the selected atoms and bonds, print, export JPEG images and swap
 * samples on undo. destroy unregisters the listeners and drops the references.
 */
package com.welvitix.workspace.window3d;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.ZipFilter;
import com.commonplatform.visualization.BackboneStyle;
import com.commonplatform.visualization.ChemicalSampleRenderer;
import com.commonplatform.visualization.GLDisplay;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.awt.GLJPanel;
import com.welvitix.CACheException;
import com.welvitix.ExtractChooser;
import com.welvitix.FileAdaptorPlugin;
import com.welvitix.FragmentChooser;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.AtomAttributes;
import com.welvitix.chemicalsample.AtomNeighborMap;
import com.welvitix.chemicalsample.AtomView;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondAttributes;
import com.welvitix.chemicalsample.BondMap;
import com.welvitix.chemicalsample.BondView;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.DFlagProperty;
import com.welvitix.chemicalsample.GeometryLabelAttributes;
import com.welvitix.chemicalsample.GroupAttributes;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.IDSampleProperty;
import com.welvitix.chemicalsample.MoleculeView;
import com.welvitix.chemicalsample.MouseMode;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SelectSimilarOptions;
import com.welvitix.chemicalsample.SurfaceAttributes;
import com.welvitix.chemicalsample.Transform4D;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.dialog.PrintPreview;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.window.ChemicalSampleClosedEvent;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceWindow;
import com.welvitix.workspace.util.FileUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**** main 3D window
 * Displays a chemical sample in a 3D view and handles printing, image export
 * and the view attributes of the sample for this window.
 */
@SuppressWarnings("serial")
public class Window3D extends WorkspaceWindow implements Printable, ChemSampSharedContainerListener {
	private static Logger m_log = LogManager.getLogger(Window3D.class);

	private static boolean firstWindowCreation = true;
	/**
	 * Set to 1 by printData before printing; print itself answers only page index 0.
	 */
	private int m_maxNumPag;

	// Multi-Purpose Components
	protected ChemicalPropertyRibbon m_chemPropRibbon;
	/**
	 * The MoleculeView part connected to this window's part ref. It is resolved in the
	 * constructor, looked up again lazily by getMoleculeViewPartRef when null, and cleared by
	 * destroy.
	 */
	private PartRef m_moleculeViewPartRef;
	// Graphic Objects
	protected GLCapabilities m_glCapabilities = null;

	/**
	 * Created once per window in the constructor and handed out by getTransform4D; destroy sets it
	 * to null.
	 */
	private Transform4D m_transform4D;

	private boolean m_showSelectionOnly = false;
	private boolean m_showElectrons = false;
	private boolean m_autoBeautify = false;
	/**
	 * Replaced in the constructor by getSimilarOptions, which reads the preferences again, and
	 * updated by setSelectSimilarOptions.
	 */
	private SelectSimilarOptions m_similarOptions = new SelectSimilarOptions(WELVITIXPreferences.getSimilarSettings());

	/**
	 * Written by the background thread started in initWindow3D and by printSetup on the caller's
	 * thread. Volatile makes a format stored by one thread visible when printData later reads the
	 * field directly.
	 */
	private volatile PageFormat m_pf;

	/**
	 * xSize and ySize start at 1000. printData sets them to the page's imageable size and
	 * saveAsJPEG sets them to twice the display size.
	 */
	int xSize = 1000;
	int ySize = 1000;
	public static Font sFont = new Font("Serif", Font.PLAIN, 64);

	private boolean m_displayAtoms = true;
	private boolean m_displayBonds = true;
	private boolean m_displayGeometryLabels = true;

	// Tools and Tool state
	private MouseMode m_currentMouseTool = MouseMode.EDIT;

	private boolean m_mouseDragged = false;
	private boolean m_doSelection = false;
	private int m_mouseButton = MouseEvent.NOBUTTON;
	private boolean m_modKeyDown = false;
	// last view position and size, reset on undo
	private int lastx = -1, lasty = -1;
	private int lastwidth = -1, lastheight = -1;
	private int prevMouseX, prevMouseY;

	private boolean m_addAtom = false;
	private boolean m_connectToPreviousAtom = false;
	private boolean hasFocus = true;
	protected boolean m_animating = false;
	protected Thread m_animatorThread = null;
	private int m_currentAtomCharge = 0;
	/**
	 * Defaults to 7 and changes only through setSequenceWindowSize.
	 */
	private int m_sequenceWindowSize = 7;
	/**
	 * Offscreen panel built anew by each accepted printData call, sized to the imageable area,
	 * with the display as its GL listener. destroy removes that listener before dropping the
	 * panel.
	 */
	private GLJPanel printable;
	private ChemicalSample m_copyForUndo = null;
	private boolean m_needsSnapshot = false;
	private BufferedImage m_capturedImage = null;

	/************* new tool stuff ******************/
	private boolean m_pendingInvocation;
	JPopupMenu m_toolSelectionPopup = null;
	private NameID m_selectedBondOrder;
	private boolean m_popupIsActive = false;
	/*************** end new tool stuff ************/

	private boolean m_glAutoDrawable_hasBeenInited = false;
	protected ChemicalSampleDisplay m_ChemicalSampleDisplay = null;

	/**
	 * The window part ref has to be set before getOrMakeMoleculeView runs, because that lookup
	 * finds the molecule view through connections to the window part ref.
	 */
	public Window3D(Workspace3DChildWindow parent, ChemSampSharedContainer aChemSamp, boolean resizeable, boolean closeable, boolean maximizable,
			boolean iconifiable) {
		super(parent, aChemSamp, resizeable, closeable, maximizable, iconifiable);
		m_log.debug("Window3D called");

		boolean firstWindowView = false;
		

		ChemicalSample chemicalSample = aChemSamp.getChemicalSample();

		setWindowPartRef(parent.getWindowPartRef());// the windowPartRef for window3D isn't set until after chemSample.
		// store the transformation matrix and cached values in a new object
		m_transform4D = new Transform4D();

		// get the moleculeViewPartRef having set the windowPartRef
		m_moleculeViewPartRef = getOrMakeMoleculeView();

		// Reads the select-similar settings from the preferences again, replacing the value set by
		// the field initializer.
		m_similarOptions = getSimilarOptions();

		chemicalSample = aChemSamp.getChemicalSample();
		Atoms atoms = chemicalSample.getAtomsTable();
		// Counts valid atoms only. The undo limits below depend on this count.
		int atomCount = atoms.countValid();

		if (firstWindowView && atomCount > 7500) {
			// trace backbone & hide nucleotides
			chemicalSample.selectTraceBackbone();
			ViewSettings viewSet = chemicalSample.getViewSettings(parent.getWindowPartRef());

			viewSet.getCachedDisplayableAtoms();

			chemicalSample.extendSelectionToResidues(SelFlag.USELECT, SelFlag.USELECT);

			Bonds bonds = chemicalSample.getBondsTable();
			BondView bondView = chemicalSample.getBondViewTable();

			// There should be a setting for whether the main view is showing trace or all atoms
			bonds.getVisiblePartToViewConnectorsNullTerminated(chemicalSample.getViewSettings(parent.getWindowPartRef()), bondView);

			colorByMolecule();
			chemicalSample.hideSelected(parent.getWindowPartRef());

			chemicalSample.selectOPBackbone();
			chemicalSample.hideUnSelected(parent.getWindowPartRef());

			m_ChemicalSampleDisplay.getChemicalSampleRenderer().setBackBoneStyle(BackboneStyle.SOLID_RIBBON);

			MoleculeView moleculeView = chemicalSample.getMoleculeViewTable();

			PartRef moleculeViewPartRef = getMoleculeViewPartRef();
			int resTypeMethod = 16;
			int seqProtocol = 0;
			int resBoxColor = 0;
			moleculeView.setResTypeMethod(moleculeViewPartRef, resTypeMethod);
			moleculeView.setSeqProtocol(moleculeViewPartRef, seqProtocol);
			moleculeView.setResBoxColor(moleculeViewPartRef, resBoxColor);
		}

		// limit the undo history for large samples:
		// 1 keeps only the last undo, 2 keeps the last two, and so on.
		if (atomCount > 15000) {
			// Example: a sample of 20000 atoms is above 15000, so it keeps one undo step. Undo
			// stays enabled because 20000 is not above 25000.
			Workspace.getInstance().getUndoManager().setLimit(1);
		} else if (atomCount > 7500) {
			Workspace.getInstance().getUndoManager().setLimit(2);
		}
		// no undo at all for very large samples
		if (atomCount > 25000) {
			// Checked on its own after the limits, so a sample of 30000 atoms first gets limit 1
			// and then has undo turned off. A sample of exactly 7500 atoms matches no branch and
			// keeps the undo manager's current limit.
			Workspace.getInstance().getUndoManager().setEnabled(false);
		}
		m_log.debug("Window3D done");
	}

	/**
	 * Returns the first MoleculeView part connected to the window part ref. If none is connected,
	 * it adds a new MoleculeView part and connects it with the window connector type. Returns null
	 * when the container holds no sample.
	 */
	private PartRef getOrMakeMoleculeView() {
		PartRef result = null;

		ChemicalSample cs = getChemSampSharedContainer().getChemicalSample();

		if (cs != null) {

			PartRef[] partRefs = cs.getObsConnectedToOb(getWindowPartRef(), DataDictionary.MOLECULEVIEWID);

			// get the first moleculeview part connected
			if (partRefs != null && partRefs.length > 0) {
				if (partRefs.length != 1) {
					// More than one connected view is only logged here and the first is used,
					// whereas getMoleculeViewPartRef throws in the same case.
					m_log.debug(new CACheException("only one MoleculeView can be connected."));
				}

				result = partRefs[0];
			}

			if (result == null) {
				// make a moleculeview
				MoleculeView molView = cs.getMoleculeViewTable();
				// The new part is connected right away, so later lookups through
				// getObsConnectedToOb find it and do not add a second view.
				result = molView.addNewPart();
				// connect the molecule view to the window part ref.
				cs.getConnectorsTable().connect(getWindowPartRef(), result, MoleculeView.WINDOW_CONNECTOR_TYPE);
			}
		}

		return result;
	}

	public ChemicalSampleDisplay getChemicalSampleDisplay() {
		return m_ChemicalSampleDisplay;
	}

	/**
	 * Must run after the constructor. The canvas is built first, so the display exists for the
	 * renderer and size calls made later. The method ends by sending a change event itself, so the
	 * status line is filled before any real edit arrives.
	 */
	public void initWindow3D() {
		m_log.debug("trying initWindow3D");
		createCanvas();

		// fetch the default page format in the background
		Thread t = new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	getPageFormat();
		    }
		});
		t.start();

		// Registers this window so that sampleChanged receives changes and the closed event.
		// sampleChanged and destroy remove it again.
		getChemSampSharedContainer().addChemSampSharedContainerListener(this);

		m_autoBeautify = WELVITIXPreferences.isAutoSproutToolEnabled();
		m_chemPropRibbon = new ChemicalPropertyRibbon(Workspace.getInstance().getMainFrame(), m_parentFrame);
		m_chemPropRibbon.setFloatable(false);
		getChemSampSharedContainer().addChemSampSharedContainerListener(m_chemPropRibbon);

		Border border = new EmptyBorder(0, 0, 2, 0);
		m_chemPropRibbon.setBorder(border);

		// The select tool is set first, and the branch below then replaces it with the pencil or
		// rotate tool whenever a container exists.
		getParentFrame().setSelectTool();

		updateStatusLine();
		
		m_showSelectionOnly = false;

		// if the chemical sample is empty then use the pencil tool, otherwise use the rotate tool
		if (getChemSampSharedContainer() != null) {
			ChemicalSample chemicalSample = getChemSampSharedContainer().getChemicalSample();
			// A sample with zero atoms starts with the pencil tool. A sample with atoms, or a null
			// sample, starts with the rotate tool.
			if (chemicalSample != null && chemicalSample.getSizeOfAtoms() == 0) {
				getParentFrame().highlightPencilTool();
				getParentFrame().setPencilTool();
			} else {
				getParentFrame().highlightRotateTool();
				getParentFrame().setRotateTool();
			}
		}

		// A synthetic event built from the container, run through the same path as real
		// modifications.
		sampleChanged(new ChemSampModifiedEvent(getChemSampSharedContainer()));
	}

	protected void initializeMenuBar() {
	}

	public ChemicalPropertyRibbon getPropertyRibbon() {
		return m_chemPropRibbon;
	}

	/**
	 * Reads each entry the user picks from the fragment library zip, groups all of its atoms and
	 * bonds as one LIG group and pastes it into the current sample. Returns true unless the
	 * chooser was cancelled, even when no sample is present to paste into.
	 */
	public boolean insertChemicalSample() {
		ChemicalSample chemSamp = null;

		String zipFilename = FileUtil.validateOrFixPath("/FragmentLibrary.zip");

		FragmentChooser chooser = new FragmentChooser(Workspace.getInstance().getMainFrame(), zipFilename);

		chooser.setSize(new Dimension(420, 460));
		chooser.setVisible(true);

		if (!chooser.cancelled()) {
			String[] entries = chooser.getSelectedEntries();
			Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);

			for (int i = 0; i < entries.length; i++) {
				ChemicalSample fragment = MoleculeIO.readFragment(zipFilename, entries[i]);
				// group the parts in the list.
				fragment.selectAll();
				Atoms atoms = fragment.getAtomsTable();
				PartRefList selectedAtomsOrBonds = new PartRefList();

				// Both the atom and bond part refs are gathered into one list, so the group covers
				// bonds as well as atoms.
				atoms.getSelectedPartRefs(selectedAtomsOrBonds, SelFlag.USELECT);

				Bonds bonds = fragment.getBondsTable();
				bonds.getSelectedPartRefs(selectedAtomsOrBonds, SelFlag.USELECT);

				Groups groups = fragment.getGroups();
				String name = entries[i];
				int beginIndex = name.lastIndexOf('/') + 1;
				// The group name is the entry's file name without directory or extension. For
				// example, "rings/benzene.mol" gives beginIndex 6 and the name "benzene". A name
				// with no '/' gives beginIndex 0.
				name = name.substring(beginIndex, name.lastIndexOf('.'));

				// group the selected parts
				groups.groupAtoms(name, GroupType.LIG, selectedAtomsOrBonds);

				fragment.selectAll();

				// Paste molecules on chemical sample
				if (getChemSampSharedContainer() != null) {
					ChemicalSample chemicalSample = getChemSampSharedContainer().getChemicalSample();
					if (chemicalSample != null) {
						chemicalSample.paste(getWindowPartRef(), fragment); // rebuilds part refs and connections
																		// then flags pastedParts.
						chemicalSample.fireAllTablesDataChanged();
					}
				}
			}
			Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
			return true;
		}
		return false;
	}

	public MouseMode getCurrentMouseTool() {
		return m_currentMouseTool;
	}

	public void setCurrentMouseTool(MouseMode mode) {
		m_currentMouseTool = mode;
	}

	/**
	 * Offers every registered adaptor's filter in the shared file chooser, then reads, groups and
	 * pastes each selected file the same way insertChemicalSample handles library entries. Returns
	 * true when the dialog is approved.
	 */
	public boolean insertChemicalSampleFromFile() {
		CACheFileChooser chooser = Workspace.getInstance().getFileChooser();
		chooser.setCurrentDirectory(WELVITIXPreferences.getCACheOpenFromPath());
		Hashtable<String, FileAdaptorPlugin> fileAdaptors = Workspace.getInstance().getFileAdaptors();

		// get a List of the available file adaptors and populate the file chooser
		Collection<FileAdaptorPlugin> adaptors = fileAdaptors.values();
		Iterator<FileAdaptorPlugin> adaptorList = adaptors.iterator();
		FileAdaptorPlugin tmpPlugin = null;
		while (adaptorList.hasNext()) {
			tmpPlugin = adaptorList.next();
			chooser.addChoosableFileFilter(tmpPlugin.getFileFilter());
		}

		tmpPlugin = null;
		// Let the user select the file
		int result = chooser.showOpenDialog();
		if (result == JFileChooser.APPROVE_OPTION) {
			// remember the directory for the next file dialog
			WELVITIXPreferences.setCACheOpenFromPath(chooser.getCurrentDirectory());
			File[] files = chooser.getSelectedFiles();
			// Sized to the selection, so fragments[i] always belongs to files[i], and the error
			// message below names the right file.
			ChemicalSample[] fragments = new ChemicalSample[files.length];

			if (tmpPlugin != null) {
				fragments = tmpPlugin.readFile(files);
			} else {
				// use the default file adaptor
				for (int i = 0; i < files.length; i++) {
					// Each file is read by its path through the workspace reader.
					fragments[i] = Workspace.getInstance().readFile(files[i].getPath());

				}
			}
			String fileName = null;
			Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);
			for (int i = 0; i < fragments.length; i++) {
				fileName = files[i].getName();
				try {
					ChemicalSample fragment = fragments[i];
					// group the parts in the list.
					fragment.selectAll();
					Atoms atoms = fragment.getAtomsTable();
					PartRefList selectedAtomsOrBonds = new PartRefList();

					atoms.getSelectedPartRefs(selectedAtomsOrBonds, SelFlag.USELECT);

					Bonds bonds = fragment.getBondsTable();
					bonds.getSelectedPartRefs(selectedAtomsOrBonds, SelFlag.USELECT);

					Groups groups = fragment.getGroups();
					String name = files[i].getName();
					if (name.lastIndexOf('.') >= 0) {
						// "caffeine.mol" becomes "caffeine". A name with no dot, such as "README",
						// is used whole as the group name.
						name = name.substring(0, name.lastIndexOf('.'));
					}

					// group the selected parts
					groups.groupAtoms(name, GroupType.LIG, selectedAtomsOrBonds);

					fragment.selectAll();

					// Paste molecules on chemical sample
					ChemicalSample chemicalSample = getChemSampSharedContainer().getChemicalSample();
					if (chemicalSample != null) {
						chemicalSample.paste(getWindowPartRef(), fragment); // rebuilds part refs and connections
																		// then flags pastedParts.
						chemicalSample.fireAllTablesDataChanged();
					}
				} catch (CACheException e) {
					JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("FILE_OPEN_ERROR") + " " + fileName + ": " + e.getMessage(),
							ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
				}
			}
			Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
			return true;
		}
		return false;
	}

	/**
	 * Lets the user pick one library zip, reads only the first selected entry, and pastes it into
	 * the current sample if one exists.
	 */
	public void insertChemicalSampleViaChooser() {
		ChemicalSample chemSamp = null;

		ExtractChooser chooser = new ExtractChooser();

		chooser.setCurrentDirectory(new File(WELVITIXPreferences.getCAChePath()));

		// Filters
		// Create a filter for zip files
		ZipFilter zipFilter = new ZipFilter();
		chooser.addChoosableFileFilter(zipFilter);
		chooser.setFileFilter(zipFilter);
		// Remove the AcceptAll filter
		FileFilter ft = chooser.getAcceptAllFileFilter();
		// With the accept-all filter removed, the dialog lists only what the zip filter accepts.
		chooser.removeChoosableFileFilter(ft);

		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setDialogTitle("Choose Fragment from Library");
		chooser.setMultiSelectionEnabled(false);
		chooser.setPreferredSize(new Dimension(470, 560));
		int result = chooser.showDialog(Workspace.getInstance().getMainFrame(), "Insert Fragment");

		if (result == JFileChooser.APPROVE_OPTION) {

			File archiveFile = chooser.getSelectedFile();
			String[] entries = chooser.getSelectedEntries();
			String zipFilename = archiveFile.getPath();
			Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);

			// Multi-selection is off, so only entries[0] is used. Any further entries are ignored.
			ChemicalSample fragment = MoleculeIO.readFragment(zipFilename, entries[0]);

			// Paste molecules on chemical sample
			chemSamp = ChemSampSharedContainer.getChemicalSample(getChemSampSharedContainer());
			if (chemSamp != null) {
				chemSamp.paste(getWindowPartRef(), fragment); // rebuilds part refs and connections
																// then flags pastedParts.
			}

			Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
		}
	}

	public void setCurrentAtomicNumber(int atomicNumber, String symbol) {
		// The current drawing element, charge and hybridization are stored in the sample under
		// this window's part ref. Each window sharing the sample therefore keeps its own values.
		getChemicalSample().setCurrentElement(getWindowPartRef(), atomicNumber, symbol);

	}

	public int getCurrentAtomicNumber() {
		return getChemicalSample().getCurrentElement(getWindowPartRef());
	}

	public void setCurrentCharge(int atomCharge) {

		getChemicalSample().setCurrentCharge(getWindowPartRef(), atomCharge);
	}

	public int getCurrentCharge() {
		return getChemicalSample().getCurrentCharge(getWindowPartRef());
	}

	public void setCurrentHybridization(NameID hybridization) {
		getChemicalSample().setCurrentHybridization(getWindowPartRef(), hybridization);
	}

	public NameID getCurrentHybridization() {
		return getChemicalSample().getCurrentHybridization(getWindowPartRef());
	}

	public void fitInWindow(ViewSettings.ResetViewStyle resetStyle) {
		if (m_ChemicalSampleDisplay != null) {
			m_ChemicalSampleDisplay.fitInWindow(resetStyle);
		}
	}

	/**
	 * Reports the display's size, not the frame's. The display must already exist, so createCanvas
	 * must have run first.
	 */
	public int getWidth() {
		return m_ChemicalSampleDisplay.getWidth();
	}

	public int getHeight() {
		return m_ChemicalSampleDisplay.getHeight();
	}

	public void centerInWindow() {
		if (m_ChemicalSampleDisplay != null) {
			m_ChemicalSampleDisplay.centerInWindow();
		}
	}

	/**
	 * createCanvas does nothing once the display exists. This getter can therefore run before
	 * initWindow3D and still return a canvas.
	 */
	public GLJPanel getCanvas() {
		createCanvas();
		return m_ChemicalSampleDisplay.getGLCanvas();
	}

	public void printPreview() {
		final Window3D win3D = this;

		// The preview is built on a separate thread that shows the wait cursor meanwhile.
		// getPageFormat may block there until the background default-page fetch finishes.
		Thread runner = new Thread() {
			@Override
			public void run() {
				Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);
				new PrintPreview(win3D, "Preview", getPageFormat());
				Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
			}

		};
		runner.start();

	}

	// Shows the page setup dialog and keeps the chosen page format.
	public void printSetup() {
		PrinterJob printerJob = PrinterJob.getPrinterJob();
		// PrinterJob.pageDialog returns the page it was given when the user cancels, so a
		// cancelled setup leaves the stored format as it was.
		m_pf = printerJob.pageDialog(getPageFormat());

	}

	/**
	 * Creates the default page format once and then always returns the stored one. The lock keeps
	 * the background fetch and a print request from both creating it.
	 */
	private synchronized PageFormat getPageFormat() {
		if (m_pf == null) {
			m_pf = PrinterJob.getPrinterJob().defaultPage();
		}
		return m_pf;
	}

	public ChemicalSampleRenderer getChemicalSampleRenderer() {
		return m_ChemicalSampleDisplay.getChemicalSampleRenderer();
	}

	/**
	 * Turns capture mode on, forces one synchronous render with display(), reads the snapshot and
	 * turns capture off again. The snapshot must be read after the render and before capture
	 * stops, or it would not hold the frame just drawn.
	 */
	public BufferedImage getBufferedImage() {
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);
		m_ChemicalSampleDisplay.startImageCapture();
		m_ChemicalSampleDisplay.getGLCanvas().display();
		BufferedImage returnedImage = m_ChemicalSampleDisplay.getSnapshot();
		m_ChemicalSampleDisplay.stopImageCapture();
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
		return returnedImage;
	}

	public void printData() {
		try {
			PrinterJob prnJob = PrinterJob.getPrinterJob();
			// getPageFormat is called here before m_pf is read below, so the field is non-null by
			// the time the imageable size is taken.
			prnJob.setPrintable(this, getPageFormat());

			if (prnJob.printDialog()) {

				m_maxNumPag = 1;

				// The offscreen panel uses the capabilities stored by createCanvas and draws
				// through the same display listener as the window.
				printable = new GLJPanel(m_glCapabilities);
				printable.addGLEventListener(m_ChemicalSampleDisplay);

				xSize = (int) m_pf.getImageableWidth();
				ySize = (int) m_pf.getImageableHeight();
				printable.setSize(new Dimension(xSize, ySize));

				// The printer job calls print(graphics, pageFormat, pageIndex) for each page, and
				// only index 0 produces output.
				prnJob.print();
			}
		} catch (PrinterException e) {
			e.printStackTrace();
			m_log.error("Printing error: " + e.toString());
		}
	}

	/**
	 * Suggests a file name from the sample's path, lets the user choose the target, and writes a
	 * JPEG snapshot of the view. Errors are shown in dialogs instead of being thrown, except a
	 * failure to create the file, which is raised as a CACheException.
	 */
	public void saveAsJPEG() {
		String fileName = getChemicalSample().getPath();

		int endIndex = fileName.lastIndexOf('.');
		// Examples: an empty path gives "untitled.jpg", "/data/mol" gives "/data/mol.jpg", and
		// "/data/mol.csf" gives "/data/mol.jpg".
		if (fileName.length() == 0) {
			fileName = "untitled.jpg";
		} else if (endIndex < 0) {
			fileName += ".jpg";
		} else {
			fileName = fileName.substring(0, endIndex) + ".jpg";
		}

		CACheFileChooser chooser = Workspace.getInstance().getFileChooser();
		//if the correct path is not passed to the chooser, the chooser may open in the wrong directory
		chooser.setCurrentDirectory(WELVITIXPreferences.getCACheOpenFromPath());
		chooser.setFile(fileName);
		int result = chooser.showSaveDialog();
		if (result == JFileChooser.APPROVE_OPTION) {
			WELVITIXPreferences.setCACheOpenFromPath(chooser.getCurrentDirectory());
			File file = chooser.getSelectedFile();
			if (file != null) {
				String filename = file.getPath();

				// The extension check ignores case, so "shot.JPEG" is kept as is, while "shot.png"
				// becomes "shot.png.jpg".
				if (!filename.toLowerCase().endsWith(".jpg") && !filename.toLowerCase().endsWith(".jpeg")) {
					filename += ".jpg";
				}
				file = new File(filename);

				// An empty target file is created before the image is rendered. If createNewFile
				// reports failure, or an IOException occurs, the method stops with a
				// CACheException.
				if (!file.exists()) {
					try {
						if (!file.createNewFile()) {
							throw new CACheException(ResourceManager.getResource("COULD_NOT_CREATE_FILE") + ": " + filename);
						}
					} catch (IOException e) {
						throw new CACheException(e.getMessage());
					}
				}
			}

			xSize = getWidth() * 2;
			ySize = getHeight() * 2;

			try {
				BufferedImage image = getBufferedImage();

				// If no file was selected, file is null and file.getPath() throws here. The
				// NullPointerException handler below shows that in a plain message dialog.
				m_log.debug("Writing jpeg to " + file.getPath());
				ImageIO.write(image, "jpeg", file);
			} catch (NullPointerException e) {
				JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				// A failed write deletes the file, so no empty or partial JPEG is left behind.
				file.delete();
				JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), e.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			}
		}
		// The chooser's directory is saved even when the dialog was cancelled.
		WELVITIXPreferences.setCACheOpenFromPath(chooser.getCurrentDirectory());
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		if (pageIndex > 0) {
			return NO_SUCH_PAGE;
		}

		double destinationWidth = pageFormat.getImageableWidth();
		double destinationHeight = pageFormat.getImageableHeight();

		double sourceWidth = (double) m_ChemicalSampleDisplay.getWidth();
		double sourceHeight = (double) m_ChemicalSampleDisplay.getHeight();

		if (sourceWidth > destinationWidth || sourceHeight > destinationHeight) {
			if (sourceWidth > sourceHeight) {
				double aspect = sourceHeight / sourceWidth;
				if (destinationWidth * aspect <= destinationHeight) {
					destinationHeight = destinationWidth * aspect;
				} else {
					destinationWidth = destinationHeight / aspect;
				}
			} else if (sourceWidth < sourceHeight) {
				// Example for a tall view: 400x1000 on 468x648 gives aspect 0.4, and 648*0.4=259.2
				// fits the width, so the image is 259.2 wide and 648 high.
				double aspect = sourceWidth / sourceHeight;
				if (destinationHeight * aspect <= destinationWidth) {
					destinationWidth = destinationHeight * aspect;
				} else {
					destinationHeight = destinationWidth / aspect;
				}
			} else {
				// A square view that is too large takes the shorter side of the page for both sides.
				destinationHeight = destinationWidth = Math.min(destinationWidth, destinationHeight);
			}
		} else {
			destinationWidth = sourceWidth;
			destinationHeight = sourceHeight;
		}

		// The snapshot is taken at the display's size, and drawImage scales the whole image into
		// the computed rectangle at the imageable origin.
		BufferedImage image = getBufferedImage();
		graphics.drawImage(image, (int) pageFormat.getImageableX(), (int) pageFormat.getImageableY(), (int) (pageFormat.getImageableX() + destinationWidth),
				(int) (pageFormat.getImageableY() + destinationHeight), 0, 0, image.getWidth(), image.getHeight(), m_parentFrame);

		return PAGE_EXISTS;
	}

	/* Replaces the current ChemicalSample with the given copy taken before the command
	 * and returns the ChemicalSample that was replaced.
	 */
	@Override
	public ChemicalSample undoChemicalSample(ChemicalSample copyForUndo) {
		// The current sample is returned whether or not a replacement happens. With a null copy,
		// nothing changes and the caller gets the sample that is still in place.
		ChemicalSample samp = getChemicalSample();
		if (copyForUndo != null) {
			if (getChemSampSharedContainer() != null) {
				getChemSampSharedContainer().setChemicalSample(copyForUndo);

				// The view position and size fields are reset to 0, not to their initial -1, and
				// only when the container really takes the copy.
				lastwidth = lastheight = lasty = lastx = 0;
			}
		}

		return samp;
	}

	/** Creates the canvas for the window.
	 * 
	 */
	public void createCanvas() {
		if (m_ChemicalSampleDisplay == null) {
			m_log.debug("Trying to create ChemicalSampleDisplay " + Thread.currentThread().getName());
			PencilTool mouseCommMed = new PencilTool(m_parentFrame);
			RotateTool rotateTool = new RotateTool(m_parentFrame);
			ScaleTool scaleTool = new ScaleTool(m_parentFrame);
			TranslateTool translateTool = new TranslateTool(m_parentFrame);

			m_ChemicalSampleDisplay = new ChemicalSampleDisplay(m_parentFrame, getChemSampSharedContainer(), getWindowPartRef(), mouseCommMed, rotateTool, scaleTool, translateTool);
			m_log.debug("created ChemicalSampleDisplay");

			m_glCapabilities = GLDisplay.getGLCapabilities();

			m_log.debug("Trying to create GLCanvas");
			m_ChemicalSampleDisplay.createGLCanvas(m_glCapabilities, true);
			m_log.debug("GLCanvas done");

		}

	}

	/**
	 * Sets the bounds of the GL canvas.
	 * 
	 * @param x
	 *            the x coordinate of the new location's top-left corner in the parent's coordinate space
	 * @param y
	 *            the y coordinate of the new location's top-left corner in the parent's coordinate space
	 * @param width
	 *            the new width
	 * @param height
	 *            the new height
	 */
	public void setBounds(int x, int y, int width, int height) {
		// Applies the bounds to the GL canvas only, and needs the display to exist.
		m_ChemicalSampleDisplay.getGLCanvas().setBounds(x, y, width, height);
	}

	public void sampleChanged(ChemSampModifiedEvent e) {
		if (e instanceof ChemicalSampleClosedEvent) {
			// The closed event unregisters this window from the container that fired it and
			// returns before reading a sample, which may no longer be usable.
			ChemSampSharedContainer csc = (ChemSampSharedContainer) e.getSource();
			csc.removeChemSampSharedContainerListener(this);
			return;
		}

		ChemicalSample sample = getChemicalSample();
		m_log.info("sampleChanged: " + sample.getName());
		// Every other change logs the sample name and refreshes the status line.
		updateStatusLine();

	}

	
	public Transform4D getTransform4D() {
		return m_transform4D;
	}

	public void toggleShowSelectionOnly() {
		m_showSelectionOnly = !m_showSelectionOnly;
	}

	@Override
	public boolean getShowSelectionOnly() {
		return m_showSelectionOnly;
	}

	public void toggleShowElectrons() {
		// Reads the value stored in the sample for this window before flipping it, so the toggle
		// acts on the stored state even if the cached field is stale.
		m_showElectrons = getChemSampSharedContainer().getChemicalSample().getShowElectrons(getWindowPartRef());
		m_showElectrons = !m_showElectrons;
		getChemSampSharedContainer().getChemicalSample().setShowElectrons(getWindowPartRef(), m_showElectrons);
	}

	
	public boolean getShowElectrons() {
		// Refreshes the cached field from the sample on each call, so the field follows changes
		// made through other paths.
		m_showElectrons = getChemSampSharedContainer().getChemicalSample().getShowElectrons(getWindowPartRef());
		return m_showElectrons;
	}

	public boolean isAutoBeautify() {
		return m_autoBeautify;
	}

	public void setAutoBeautify(boolean autoBeautify) {
		this.m_autoBeautify = autoBeautify;
		// Stored in the preferences as well, so windows that run initWindow3D later start with
		// this setting.
		WELVITIXPreferences.setAutoSproutToolEnabled(m_autoBeautify);
	}

	public void toggleAutoBeautify() {
		m_autoBeautify = !m_autoBeautify;
		WELVITIXPreferences.setAutoSproutToolEnabled(m_autoBeautify);

	}

	public void hideSelected() {
		getChemicalSample().hideSelected(getWindowPartRef());
	}

	@Override
	public void hideUnSelected() {
		getChemicalSample().hideUnSelected(getWindowPartRef());
	}

	public void showAll() {
		getChemicalSample().showAll(getWindowPartRef());
	}


	
	public boolean isSelectToolSet() {
		// True for any mouse mode that MouseMode counts as a selection mode, not just one tool.
		return MouseMode.isSelectionMode(m_currentMouseTool);
	}


	
	public boolean isPencilToolSet() {
		return m_currentMouseTool == MouseMode.EDIT;
	}

	
	public void setAtomAttributesInChemicalSample(AtomAttributes atomAttributes) {
		ChemicalSample chemicalSample = getChemicalSample();
		// Does nothing when the window has no sample. The same rule holds for the group, bond and
		// geometry-label setters below.
		if (chemicalSample != null) {
			atomAttributes.setInChemicalSample(chemicalSample, getWindowPartRef(), false);
		}
	}

	
	public AtomAttributes getAtomAttributes() {
		return getChemicalSample().getAtomAttributes(getWindowPartRef());
	}

	
	public void setGroupAttributes(GroupAttributes groupAttributes) {
		ChemicalSample chemicalSample = getChemicalSample();
		if (chemicalSample != null) {
			groupAttributes.setInChemicalSample(getChemicalSample(), getWindowPartRef());
		}
	}

	
	public GroupAttributes getGroupAttributes() {
		return getChemicalSample().getGroupAttributes(getWindowPartRef());
	}

	public BondAttributes getBondAttributesFromChemicalSample() {
		return getChemicalSample().getBondAttributes(getWindowPartRef());
	}

	
	public GeometryLabelAttributes getGeomLabelAttributes() {
		return getChemicalSample().getGeomLabelAttributes(getWindowPartRef());
	}

	/**
	 * Method to set the bond attributes of selected bonds
	 * 
	 * @param bondAttributes
	 *            The new bondAttributes which were changed
	 */
	public void setBondAttributesInChemicalSample(BondAttributes bondAttributes) {
		ChemicalSample chemicalSample = getChemicalSample();
		if (chemicalSample != null) {
			bondAttributes.setInChemicalSample(chemicalSample, getWindowPartRef());
		}
	}

	
	/**
	 * Method to set the Geom Label attributes of selected labels
	 * 
	 * @param geomLabelAttributes
	 *            The new geometry label attributes which were changed
	 */
	public void setGeomLabelAttributes(GeometryLabelAttributes geomLabelAttributes) {
		ChemicalSample chemicalSample = getChemicalSample();
		if (chemicalSample != null) {
			geomLabelAttributes.setInChemicalSample(chemicalSample, getWindowPartRef());
		}
	}

	
	public void showSurface(File file) {

	}

	

	/**
	 * Colors each connected branch of the selected atoms with its own color index;
	 * branches of three atoms or fewer get a single uniform color.
	 */
	public void colorByMolecule() {
		ChemicalSample chemSamp = getChemSampSharedContainer().getChemicalSample();

		// Large branches cycle through color indexes 3 to 10 and then 0 to 2, because the index is
		// raised before each use and wraps from 11 to 0. Index 11 never appears in that cycle and
		// is given to every small branch.
		int colorIndex = 2;

		PartRefList atomList = chemSamp.getSelPartRefsInClass(DataDictionary.ATOMID, SelFlag.USELECT);
		// The three temporary selection flags are cleared first, so marks left by earlier work do
		// not make atoms look already processed.
		chemSamp.clearAllSelectionFlag(SelFlag.TSELECT1.getSelFlag() | SelFlag.TSELECT2.getSelFlag() | SelFlag.TSELECT3.getSelFlag());

		AtomView atomView = chemSamp.getAtomViewTable();
		Atoms atoms = chemSamp.getAtomsTable();

		IDSampleProperty idProperty = atoms.getIDProperty();// returns table or pseudotable;
		DFlagProperty dFlagProperty = atoms.getDFlagProperty();

		Connectors connectors = chemSamp.getConnectorsTable();
		ViewSettings viewSet = chemSamp.getViewSettings(getWindowPartRef());

		BondMap bList = viewSet.getCachedBondMap();
		AtomNeighborMap atomNeighborList = connectors.getAtomList(bList);
		int[][] bondedAtoms = connectors.buildBondedAtomsArray(atoms, atomNeighborList, 4);

		int tselect2Flag = SelFlag.TSELECT2.getSelFlag();
		int tselect1Flag = SelFlag.TSELECT1.getSelFlag();

		PartRef windowPartRef = getWindowPartRef();

		int n = atomList.size();
		// Sized to the whole atom table, so any branch fits. It is reused for every branch, and
		// the count returned by flagBranch says how many leading entries are valid.
		int[] branchAtoms = new int[atoms.size()];// the array needs to be long enough to hold an entire molecule's worth of Atoms, but it should
		// be initialized only once, at the start of the process

		for (int i = 0; i < n; i++) {
			PartRef ref = atomList.get(i);
			int branchStartAtomTableIndex = idProperty.IDtoIndex(ref);

			// Atoms already marked with TSELECT2 are skipped, so an atom reached through an
			// earlier branch is not colored again.
			if (!dFlagProperty.flagIsSet(branchStartAtomTableIndex, tselect2Flag)) {

				// Atoms whose bondedAtoms entry is null are left uncolored.
				if (bondedAtoms[branchStartAtomTableIndex] != null) {
					int atomCount = connectors.flagBranch(branchAtoms, bondedAtoms, branchStartAtomTableIndex, SelFlag.TSELECT1, dFlagProperty, true);
					// Example: a four-atom branch is above 3 and takes the next cycle color. A
					// three-atom branch gets index 11 with a view mask of 0.
					if (atomCount > 3) {
						colorIndex++;
						if (colorIndex > 10) {
							colorIndex = 0;
						}
						int viewBoxOnMask = 3;
						atomView.colorPartRefsBy(windowPartRef, atomCount, branchAtoms, viewBoxOnMask, colorIndex);

					} else {
						int viewBoxOnMask = 0;
						int smallBranchColorIndex = 11;
						atomView.colorPartRefsBy(windowPartRef, atomCount, branchAtoms, viewBoxOnMask, smallBranchColorIndex);
					}
					// Called with TSELECT2 and TSELECT1 after each branch, so the atoms just
					// flagged for the branch carry the mark that the check at the top of the loop
					// skips.
					dFlagProperty.setFlag1IfFlag2ThenClearFlag2(tselect2Flag, tselect1Flag, atomCount, branchAtoms);

				}
			}
		}
		BondView bondViews = chemSamp.getBondViewTable();
		// Only the selected bonds are affected, and their ColorBy value is set to 0.
		bondViews.setIntPropertyValues("ColorBy", windowPartRef, 0, SelFlag.USELECT);
	}

	/**
	 * Method to color by Element--Done by setting the color mode of all selected atom and bond parts
	 */
	public void colorByElement() {
		ChemicalSample chemSamp = getChemSampSharedContainer().getChemicalSample();
		AtomView atomView = chemSamp.getAtomViewTable();
		// The two tables get different ColorBy codes here, 0 for atoms and 1 for bonds, so each
		// table is set separately.
		atomView.setIntPropertyValues("ColorBy", getWindowPartRef(), 0, SelFlag.USELECT);

		BondView bondView = chemSamp.getBondViewTable();
		bondView.setIntPropertyValues("ColorBy", getWindowPartRef(), 1, SelFlag.USELECT);

	}

	/**
	 * Method to color selected atom parts by their atom-specific color
	 */
	public void colorByAtomSpecificColor() {
		ChemicalSample chemSamp = getChemSampSharedContainer().getChemicalSample();
		AtomView atomView = chemSamp.getAtomViewTable();
		// Only atoms change. The selected bonds keep their current ColorBy setting.
		atomView.setIntPropertyValues("ColorBy", getWindowPartRef(), 2, SelFlag.USELECT);

	}

	/**
	 * Method to set the Scale Factor property for all selected atom parts
	 * 
	 * @param value
	 */
	public void setAtomScaleFactor(double value) {
		ChemicalSample chemSamp = getChemSampSharedContainer().getChemicalSample();
		AtomView atomView = chemSamp.getAtomViewTable();
		// Applies only to atom parts carrying the USELECT flag, for this window's part ref. The
		// bond version below works the same way on the bond view table.
		atomView.setDoublePropertyValues("ScaleFactor", getWindowPartRef(), value, SelFlag.USELECT);
	}

	/**
	 * Method to set the Scale Factor property for all selected bond parts
	 * 
	 * @param value
	 */
	public void setBondScaleFactor(double value) {
		ChemicalSample chemSamp = getChemSampSharedContainer().getChemicalSample();
		BondView bondView = chemSamp.getBondViewTable();
		bondView.setDoublePropertyValues("ScaleFactor", getWindowPartRef(), value, SelFlag.USELECT);
	}


	public boolean getAnimating() {
		return m_animating;
	}

	@Override
	public void setShowSelectionOnly(boolean b) {
		// Unlike toggleShowSelectionOnly, this also passes the value to the renderer, so the
		// display must exist.
		m_showSelectionOnly = b;
		getChemicalSampleRenderer().setSelectionOnly(b);
	}

	
	/**
	 * Get whether atoms should be displayed
	 * 
	 * @return displayAtoms
	 */
	public boolean getDisplayAtoms() {

		return m_displayAtoms;
	}

	/**
	 * Get whether bonds should be displayed
	 * 
	 * @return displayBonds
	 */
	public boolean getDisplayBonds() {
		return m_displayBonds;
	}

	/**
	 * Get whether geometry labels should be displayed
	 * 
	 * @return displayGeometryLabels
	 */
	public boolean getDisplayGeometryLabels() {
		return m_displayGeometryLabels;
	}

	/**
	 * Set whether atoms will be displayed
	 * 
	 * @param displayAtoms
	 */
	public void setDisplayAtoms(boolean displayAtoms) {
		m_displayAtoms = displayAtoms;

	}

	/**
	 * Set whether bonds will be displayed
	 * 
	 * @param displayBonds
	 */
	public void setDisplayBonds(boolean displayBonds) {
		m_displayBonds = displayBonds;
	}

	/**
	 * Set whether geometry labels will be displayed
	 * 
	 * @param displayGeometryLabels
	 */
	public void setDisplayGeometryLabels(boolean displayGeometryLabels) {
		m_displayGeometryLabels = displayGeometryLabels;
	}

	public SurfaceAttributes getSurfaceAttributes() {
		return getChemicalSample().getSurfaceAttributes(getWindowPartRef());
	}

	
	/**
	 * Method to set the surface attributes of all selected surfaces
	 * 
	 * @param surfaceAttributes
	 *            The new surface attributes which were changed
	 */
	public void setSurfaceAttributes(SurfaceAttributes surfaceAttributes) {
		surfaceAttributes.setInChemicalSample(getChemicalSample(), getWindowPartRef());
	}

	public boolean showNonCarbonHydrogens() {

		return false;
	}

	
	public PartRef getMoleculeViewPartRef() {
		// Resolved lazily when the constructor left it null. This method throws if more than one
		// view is connected, or if none is found.
		if (m_moleculeViewPartRef == null) {
			PartRef[] partRefs = getChemSampSharedContainer().getChemicalSample().getObsConnectedToOb(getWindowPartRef(), DataDictionary.MOLECULEVIEWID);
			// get the connected molecule view
			if (partRefs != null && partRefs.length > 0) {
				if (partRefs.length != 1) {
					throw new CACheException("only one MoleculeView can be connected.");
				}

				m_moleculeViewPartRef = partRefs[0];
			}
		}
		if (m_moleculeViewPartRef == null) {
			throw new CACheException("Molecule View was null");
		}

		return m_moleculeViewPartRef;
	}

	
	public void setSequenceWindowSize(int windowSize) {
		m_sequenceWindowSize = windowSize;
	}

	public void setDefaultAtomAttributes(AtomAttributes atomAttributes) {
		ViewSettings.setDefaultAtomAttributes(atomAttributes);
	}

	public void setDefaultBondAttributes(BondAttributes bondAttributes) {
		ViewSettings.setDefaultBondAttributes(bondAttributes);
	}

	public void setDefaultGroupAttributes(GroupAttributes groupAttributes) {
		ViewSettings.setDefaultGroupAttributes(groupAttributes);
	}

	public void setDefaultGeomLabelAttributes(GeometryLabelAttributes geometryLabelAttributes) {
		ViewSettings.setDefaultGeomLabelAttributes(geometryLabelAttributes);
	}

	public SelectSimilarOptions getSimilarOptions() {
		// Reads the preferences on every call and replaces the cached options. Changes saved by
		// setSelectSimilarOptions therefore come back through here.
		int[] simOptions = WELVITIXPreferences.getSimilarSettings();

		m_similarOptions = new SelectSimilarOptions(simOptions);

		return m_similarOptions;
	}

	public void setSelectSimilarOptions(SelectSimilarOptions similarOptions) {
		// Seven flags in a fixed index order, each stored as 1 for true and 0 for false.
		// getSimilarOptions rebuilds the options from this array through the preferences, so the
		// order is the stored format.
		int[] simOptions = new int[7];
		simOptions[0] = similarOptions.element ? 1 : 0;
		simOptions[1] = similarOptions.hybridization ? 1 : 0;
		simOptions[2] = similarOptions.charge ? 1 : 0;
		simOptions[3] = similarOptions.bondedAtoms ? 1 : 0;
		simOptions[4] = similarOptions.bondTypes ? 1 : 0;
		simOptions[5] = similarOptions.bondType ? 1 : 0;
		simOptions[6] = similarOptions.bondedElement ? 1 : 0;

		WELVITIXPreferences.setSelectSimilarSettings(simOptions);
		m_similarOptions = similarOptions;
	}

	public void setChemicalPropertyRibbonVisible(boolean b) {
		m_chemPropRibbon.setVisible(b);
	}

	public boolean isChemicalPropertyRibbonVisible() {
		return m_chemPropRibbon.isVisible();
	}

	
	public NameID getSelectedBondOrder() {
		return m_selectedBondOrder;
	}

	
	public void setSelectedBondOrder(NameID selectedBondOrder) {
		this.m_selectedBondOrder = selectedBondOrder;
	}

	public void windowActivated(WindowEvent e) {
		// Animation resumes only when an animator thread exists. The display is told about
		// activation either way.
		if (m_animatorThread != null) {
			m_animating = true;
		}

		if (m_ChemicalSampleDisplay != null) {
			m_ChemicalSampleDisplay.onWindowActivated(e);
		}
	}

	public void windowDeactivated(WindowEvent e) {
		// Deactivation always clears the animation flag, even without an animator thread.
		m_animating = false;

		if (m_ChemicalSampleDisplay != null) {
			m_ChemicalSampleDisplay.onWindowDeactivated(e);
		}

	}

	private int m_fasterMotionDisplayList = -1;
	private boolean m_isFasterMotionDisplayListValid = false;

	/**
	 * Marks the window as having the focus.
	 */
	
	public void checkFocus() {
		if (!hasFocus) {
			hasFocus = true;
		}

	}

	// Forward GL event listeners to the canvas
	public void addGLEventListener (GLEventListener glEventListener){
		if(m_ChemicalSampleDisplay.getGLCanvas() != null){
			m_ChemicalSampleDisplay.getGLCanvas().addGLEventListener(glEventListener);
		}
	}
	
	public void removeGLEventListener (GLEventListener glEventListener){
		if(m_ChemicalSampleDisplay.getGLCanvas() != null){
			m_ChemicalSampleDisplay.getGLCanvas().removeGLEventListener(glEventListener);
		}
	}
	
	public boolean needsSnapshot() {
		return m_needsSnapshot;
	}
	
	/**
	 * Releases everything the window holds. The print panel's listener is removed before that
	 * panel is dropped, and the sample listeners are removed while the container is still set.
	 */
	private void destroy() {
		if(printable != null){		
			printable.removeGLEventListener(m_ChemicalSampleDisplay);
		}
		printable = null;
		m_animatorThread = null;
		m_copyForUndo = null;
		m_capturedImage = null;
		if (m_chemPropRibbon != null) {
			m_chemPropRibbon.destroy();
		}
		m_currentMouseTool = null;
		m_glCapabilities = null;
		m_moleculeViewPartRef = null;
		m_pf = null;
		m_selectedBondOrder = null;
		m_similarOptions = null;
		m_statusLine = null;

		if (m_toolSelectionPopup != null) {
			// Destroys any CACheAction attached to the tool popup's items before the popup itself
			// is dropped.
			Component[] menuComponents = m_toolSelectionPopup.getComponents();
			int n = menuComponents.length;
			for (int i = 0; i < n; i++) {
				// level 1
				Component menuItem = menuComponents[i];
				if (menuItem != null) {
					if (menuItem instanceof JMenuItem) {
						Action action = ((JMenuItem) menuItem).getAction();
						if (action instanceof CACheAction) {
							((CACheAction) action).destroy();
						}
					} else if (menuItem instanceof JMenu) {
						// level 2
						Component[] submenuElements = ((JMenu) menuItem).getMenuComponents();
						int m = submenuElements.length;
						for (int j = 0; j < m; j++) {
							// level 2
							Component submenuElement = submenuElements[j];
							if (submenuElement != null) {
								if (submenuElement instanceof JMenuItem) {
									// level 3
									Action action = ((JMenuItem) submenuElement).getAction();
									if (action instanceof CACheAction) {
										((CACheAction) action).destroy();
									}
								}
							}
						}
					}
				}
			}
		}
		m_toolSelectionPopup = null;
		m_transform4D = null;
		// The listener removal needs the container, so it comes before
		// setChemSampSharedContainer(null). It runs only when the ribbon was created.
		if (getChemSampSharedContainer() != null && m_chemPropRibbon != null) {
			getChemSampSharedContainer().removeChemSampSharedContainerListener(m_chemPropRibbon);
			getChemSampSharedContainer().removeChemSampSharedContainerListener(this);
		}
		m_chemPropRibbon = null;
		setChemSampSharedContainer(null);
		// Makes the shared undo manager drop its reference to this window.
		Workspace.getInstance().getUndoManager().clearReference(this);
	}

	/**
	 * The public teardown call. All of the work is done in destroy.
	 */
	public void dispose() {
		destroy();
	}

}
