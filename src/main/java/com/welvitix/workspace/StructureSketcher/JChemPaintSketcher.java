/*
 * Keeps a JChemPaint 2D drawing and a bound ChemicalSample in step, inside a Swing editor panel.
 * The inner ChangeListener, given change events from a Controller2D or the JChemPaintModel,
 * compares each molecule's SMILES with the last one seen and strips explicit hydrogens. It then
 * writes the molecules to a temporary MOL file and hands it to Convert2Dto3D; the resulting sample
 * is beautified and replaces the bound sample's contents. The flags m_in2DEdit and m_in3DEdit stop
 * one direction of update from feeding back into the other, and caps of 400 atoms and 400 bonds
 * turn updates off for large samples. The inner Reader turns a MOL file back into a CDK chem file
 * for the opposite direction, and setChemicalSample has to bind a sample before sample-change
 * events arrive, since sampleChange reads it.
 */
package com.welvitix.workspace.StructureSketcher;

import com.commonplatform.chemistry.Beautifier;
import com.commonplatform.dataio.Convert2D3DException;
import com.commonplatform.dataio.Convert2Dto3D;
import com.commonplatform.dataio.MDLReader;
import com.commonplatform.framework.ui.DockableFrameEx;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleChangeEvent;
import com.welvitix.chemicalsample.ChemicalSampleChangeListener;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.util.FileSystemUtility;
import com.welvitix.workspace.Workspace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.undo.UndoManager;
import javax.vecmath.Point2d;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openscience.cdk.AtomContainer;
import org.openscience.cdk.ChemFile;
import org.openscience.cdk.applications.jchempaint.JChemPaintEditorPanel;
import org.openscience.cdk.applications.jchempaint.JChemPaintModel;
import org.openscience.cdk.config.Isotopes;
import org.openscience.cdk.controller.Controller2D;
import org.openscience.cdk.controller.Controller2DModel;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.geometry.GeometryTools;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemFile;
import org.openscience.cdk.interfaces.IChemModel;
import org.openscience.cdk.interfaces.IChemObject;
import org.openscience.cdk.interfaces.IChemSequence;
import org.openscience.cdk.interfaces.IAtomContainerSet;
import org.openscience.cdk.interfaces.IReactionSet;
import org.openscience.cdk.io.DefaultChemObjectReader;
import org.openscience.cdk.io.MDLWriter;
import org.openscience.cdk.io.formats.IResourceFormat;
import org.openscience.cdk.io.formats.MDLV2000Format;
import org.openscience.cdk.layout.HydrogenPlacer;
import org.openscience.cdk.renderer.Renderer2DModel;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.tools.HydrogenAdder;
import org.openscience.cdk.tools.manipulator.BondManipulator;
import org.openscience.cdk.tools.manipulator.ChemModelManipulator;
import org.openscience.cdk.tools.manipulator.ReactionSetManipulator;
import org.openscience.cdk.validate.BasicValidator;
import org.openscience.cdk.validate.CDKValidator;
import org.openscience.cdk.validate.ValencyValidator;
import org.openscience.cdk.validate.ValidatorEngine;

/**
 * Implements the Sketcher interface with the JChemPaint MDI frame.
 */
public class JChemPaintSketcher extends JChemPaintEditorPanel implements ChemicalSampleChangeListener, StructureSketcher {

	private static Logger m_log = LogManager.getLogger(JChemPaintSketcher.class);
	private ChemicalSample m_ChemicalSample = null;
	private PartRef m_WindowPartRef = null;
	/**
	 * True while sketchChanged pushes the drawing into the sample; canUpdateFromSample refuses
	 * while it is set, so sample events raised by that paste are not sent back into the editor.
	 */
	private boolean m_in2DEdit = false;
	/**
	 * True while updateEditorFromSample loads the sample into the drawing; canUpdateFromSketch
	 * returns false while it is set, so the freshly loaded drawing is not written back to the
	 * sample.
	 */
	private boolean m_in3DEdit = false;

	/**
	 * Set only through setEnabledUpdateFrom2D and checked last in canUpdateFromSketch, after the
	 * edit flag, the bound sample and the size caps.
	 */
	private boolean m_UpdateFromSketch = false; // Update from the 2D sketch.
												// Default off.
	private boolean m_UpdateFromSample = false;

	private SketcherListeners m_listeners = new SketcherListeners();

	/**
	 * One reader instance is reused; setReader must give it a new input before each read.
	 */
	private Reader m_Reader = new Reader();

	/**
	 * Last fallback in convert2Dto3D, used when both Convert2Dto3D attempts fail.
	 */
	private MDLReader m_MDLReader = new MDLReader();

	/**
	 * Built lazily by getValidator and then shared by convert2Dto3D and writeAsMOL.
	 */
	private ValidatorEngine m_ValidatorEngine = null;

	private DockableFrameEx m_Frame;

	/**
	 * SMILES last seen for each molecule, where entry i belongs to molecule i of the drawing's
	 * molecule set; clear replaces it with an empty vector, so the next change event counts every
	 * molecule as changed.
	 */
	private Vector<String> m_Smiles = new Vector<String>(10);

	private SmilesGenerator m_SmilesGenerator = new SmilesGenerator();

	private HydrogenAdder m_hydrogenAdder = new HydrogenAdder();

	/**
	 * The atom cap used by both update checks; for example, a sample with 401 atoms makes
	 * canUpdateFromSample false, and sampleChange then detaches the editor's input listeners.
	 */
	private static int MAX_ATOMS = 400;

	/**
	 * The bond cap, applied the same way as MAX_ATOMS.
	 */
	private static int MAX_BONDS = 400;

	/**
	 * Listener arrays captured from the drawing panel by clear; enableEditor removes and re-adds
	 * exactly these to switch editing off and on.
	 */
	MouseListener[] mouseListeners = null;

	KeyListener[] keyListeners = null;

	MouseMotionListener[] mouseMotionListeners = null;

	/**
	 * Records whether the captured listeners are attached, so enableEditor acts only when the
	 * requested state differs from the current one.
	 */
	boolean m_editorEnabled = true;

	/**
	 * The constructor of the class.
	 *
	 * @param parent      - the parent frame
	 * @param undoManager - the undo manager
	 */
	public JChemPaintSketcher(DockableFrameEx parent, UndoManager undoManager) {
		super(3, new Dimension(100, 100));

		m_Frame = parent;

		// hide unwanted buttons
		setShowInsertTextField(false);
		setShowMenuBar(false);
		setShowStatusBar(false);
		setShowToolBar(true);

		// remove basic edit actions from the toolbar
		JToolBar toolbar = getToolBar();
		// Each remove(0) shifts the remaining toolbar items left, so the two calls take out the
		// items that were first and second.
		toolbar.remove(0);
		toolbar.remove(0);

		setPreferredSize(new Dimension(100, 100));
		setSize(new Dimension(100, 100));
		getDrawingPanel().setPreferredSize(new Dimension(100, 100));
		getDrawingPanel().setSize(new Dimension(100, 100));
		// m_editorEnabled starts true, so this call does nothing; clear then builds the empty
		// model and fills the listener arrays that enableEditor(false) iterates, which makes clear
		// a precondition for disabling.
		enableEditor(true);
		clear();
		resetKeyboardActions();

	}

	/**
	 * Returns the validator engine, creating it on first use.
	 *
	 * @return the validator engine
	 */
	protected ValidatorEngine getValidator() {
		// The engine is created once, with the basic, valency and CDK validators added in that
		// order.
		if (m_ValidatorEngine == null) {
			m_ValidatorEngine = new ValidatorEngine();
			m_ValidatorEngine.addValidator(new BasicValidator());
			m_ValidatorEngine.addValidator(new ValencyValidator());
			m_ValidatorEngine.addValidator(new CDKValidator());
		}
		return m_ValidatorEngine;
	}

	@Override
	public void addListener(SketcherListener listener) {
		m_listeners.add(listener);
	}

	@Override
	public void removeListener(SketcherListener listener) {
		m_listeners.remove(listener);
	}

	@Override
	public SketcherListeners getListeners() {
		return m_listeners;
	}

	@Override
	public void removeListeners() {
		m_listeners.removeListeners();
	}

	public void fireSketchChangedEvent() {
		m_listeners.fireSketchChangedEvent();
	}

	/**
	 * Disabling removes the listeners captured by clear from the drawing panel. Enabling re-adds
	 * each kind only when this component itself reports no listeners of that kind, so a second
	 * enable never attaches duplicates while the flag is true.
	 */
	private void enableEditor(boolean enable) {

		if (!enable) {
			if (m_editorEnabled) {
				for (int i = 0; i < mouseListeners.length; i++) {
					getDrawingPanel().removeMouseListener(mouseListeners[i]);
				}
				for (int i = 0; i < keyListeners.length; i++) {
					getDrawingPanel().removeKeyListener(keyListeners[i]);
				}
				for (int i = 0; i < mouseMotionListeners.length; i++) {
					getDrawingPanel().removeMouseMotionListener(mouseMotionListeners[i]);
				}
				m_editorEnabled = false;
			}
		} else {
			if (!m_editorEnabled) {
				if (getMouseListeners().length == 0) {
					for (int i = 0; i < mouseListeners.length; i++) {
						getDrawingPanel().addMouseListener(mouseListeners[i]);
					}
				}
				if (getKeyListeners().length == 0) {
					for (int i = 0; i < keyListeners.length; i++) {
						getDrawingPanel().addKeyListener(keyListeners[i]);
					}
				}
				if (getMouseMotionListeners().length == 0) {
					for (int i = 0; i < mouseMotionListeners.length; i++) {
						getDrawingPanel().addMouseMotionListener(mouseMotionListeners[i]);
					}
				}

				m_editorEnabled = true;
			}
		}
	}

	/**
	 *
	 * @return if it is OK to update the sketch from the molecule
	 *
	 */
	private boolean canUpdateFromSample() {
		// Refuses when either cap is passed or a 2D edit is running; for example, 350 atoms with
		// 401 bonds gives false.
		if (m_ChemicalSample.getAtomCount() > MAX_ATOMS)
			return false;
		if (m_ChemicalSample.getBondCount() > MAX_BONDS)
			return false;
		if (m_in2DEdit)
			return false;
		return true;
	}

	@Override
	public void sampleChange(ChemicalSampleChangeEvent event) {

		// When the checks fail and no 2D edit is in progress, the editor is disabled, leaving the
		// drawing view-only for an oversized sample.
		if (canUpdateFromSample()) {
			ChemicalSample sample = event.getSource();
			if (event.getPropertyName() == "SAMPLE_MODIFIED" && !sample.isBeautifying()
					|| event.getPropertyName() == "SELECTION_CHANGED"
					|| event.getPropertyName() == "ACTIVEVIEW_CHANGED"
					|| event.getPropertyName() == "WRITE_LOCKED") {

			}
		} else {
			// The m_in2DEdit check keeps the editor live while sketchChanged's own paste raises
			// sample events.
			if (!m_in2DEdit) {
				enableEditor(false);
			}
		}

	}

	/**
	 * Writes the sample to a temporary 2D MOL file, reads that file back through the inner Reader
	 * and loads the result with processChemFile. A null sample clears the drawing instead, and
	 * m_in3DEdit is reset after the try block, so it also drops back to false when an exception
	 * was printed.
	 */
	private void updateEditorFromSample(ChemicalSample sample) {

		if (sample != null) {
			try {
				m_in3DEdit = true;

				// The folder and file name are joined by concatenation, so the folder string has
				// to end with a separator; convert2Dto3D uses the same file name.
				String tmpFolder = FileSystemUtility.getTmpFolder();
				File file2D = new File(tmpFolder + "file2D.mol");
				Convert2Dto3D.get2DFileFromChemicalSample(sample, file2D);

				if (file2D.exists()) {
					m_log.debug("Trying to update sketch from: " + file2D);
					m_Reader.setReader(new FileReader(file2D));

					IChemFile chemFile;
					// The Reader returns null when the counts line gives no atoms or no bonds;
					// then nothing is loaded, but the temporary file is still deleted.
					chemFile = (IChemFile) m_Reader.read(new ChemFile());
					if (chemFile != null) {
						processChemFile(chemFile);
						addChangeListener();
					}
					file2D.delete();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			clear();
		}
		m_in3DEdit = false;
	}

	@Override
	public void setChemicalSample(ChemicalSample sample, PartRef windowPartRef) {
		// A null sample leaves the earlier binding untouched; otherwise binding clears the drawing
		// and its SMILES cache and re-enables editing, without filling the drawing from the
		// sample.
		m_log.debug("ChemicalSample set");
		if (sample == null) {
			m_log.debug("ChemicalSample is null, returning.");
			return;
		}
		m_ChemicalSample = sample;
		m_WindowPartRef = windowPartRef;
		clear();

		if (m_ChemicalSample != null) {
			enableEditor(true);
		}
	}

	@Override
	public ChemicalSample getChemicalSample() {
		// Builds a new sample from the drawing without touching the bound one. Atoms are summed
		// over all molecules, for example 0 + 5 = 5, and only a positive total leads to
		// conversion. On failure it turns the drawing red, beeps and posts a status message; it
		// returns null for an empty drawing or a failed conversion.
		JChemPaintModel pmodel = getJChemPaintModel();
		if (pmodel != null) {
			IChemModel model = pmodel.getChemModel();
			if (model != null) {
				IAtomContainerSet molecules = model.getMoleculeSet();
				if (molecules != null) {

					int atoms = 0;
					for (int i = 0; i < molecules.getAtomContainerCount(); i++) {
						m_log.debug("molecule " + i + " atoms = " + molecules.getAtomContainer(i).getAtomCount());
						atoms += molecules.getAtomContainer(i).getAtomCount();
					}

					if (atoms > 0) {
						ChemicalSample sample3D = convert2Dto3D(model);
						Renderer2DModel rendererModel = jchemPaintModel.getRendererModel();
						rendererModel.setForeColor(Color.BLACK);
						if (sample3D != null) {
							// When is2DinZ reports true, the valence, ring and comprehensive
							// passes run in that order; otherwise only the valence pass runs.
							if (sample3D.is2DinZ()) {
								Beautifier.beautifyValence(sample3D, false);
								Beautifier.beautifyRings(sample3D);
								Beautifier.beautifyComprehensive(sample3D);
							} else
								Beautifier.beautifyValence(sample3D, false);
							return sample3D;

						} else {
							Workspace.getInstance().getMainFrame().getStatusBar()
									.setStatusMessage("The 2D Sketch has an error!");
							rendererModel.setForeColor(Color.RED);
							Toolkit.getDefaultToolkit().beep();
						}

					}

				}
			}

		}
		return null;
	}

	/**
	 *
	 * @return if it is OK to update this ChemicalSample
	 *
	 */
	private boolean canUpdateFromSketch() {
		// Checks in order: a running 3D-to-2D load, no bound sample, either size cap, and finally
		// the live-update flag.
		if (m_in3DEdit)
			return false;
		if (m_ChemicalSample == null)
			return false;
		if (m_ChemicalSample.getAtomCount() > MAX_ATOMS)
			return false;
		if (m_ChemicalSample.getBondCount() > MAX_BONDS)
			return false;
		return m_UpdateFromSketch;
	}

	private ChemicalSample convert2Dto3D(IChemModel model) {

		File file2D = null;
		ChemicalSample sample3D = null;
		try {

			IAtomContainerSet molecules = model.getMoleculeSet();
			// An empty or missing molecule set returns null before any file is written.
			if (molecules == null || molecules.getAtomContainerCount() <= 0)
				return null;
			getValidator().validateChemModel(model);


			String tmpFolder = FileSystemUtility.getTmpFolder();
			file2D = new File(tmpFolder + "file2D.mol");
			// When a CDK write error occurs, the writer is closed and the partial file removed
			// before the exception is rethrown; the catch below then prints it and the method
			// returns null.
			MDLWriter writer = new MDLWriter(new FileWriter(file2D));
			try {
				writer.write(molecules);
			} catch (CDKException e) {
				writer.close();
				file2D.delete();
				throw e;
			}
			writer.close();

			try {
				sample3D = Convert2Dto3D.getChemicalSampleFrom2DFile(file2D);
			} catch (Convert2D3DException e) {
				// retry without empty molecules, then fall back to a plain MDL read
				for (int i = 0; i < molecules.getAtomContainerCount(); i++){
					// Removing a container shifts the later ones down, so i steps back to examine
					// the one that moved into slot i. For sizes [0, 0, 3], both empty containers
					// go and the 3-atom one stays at index 0.
					if (molecules.getAtomContainer(i).getAtomCount()==0){
						IAtomContainer mol = molecules.getAtomContainer(i);
						molecules.removeAtomContainer(mol);
						i--;
					}
				}
				// Rewrites the same file with only the non-empty molecules before the second
				// conversion attempt.
				writer = new MDLWriter(new FileWriter(file2D));
				writer.write(molecules);
				writer.close();
				try {
					sample3D = Convert2Dto3D.getChemicalSampleFrom2DFile(file2D);
				} catch (Convert2D3DException e1) {
					// When conversion fails a second time, the file is read as plain MDL, with no
					// 2D-to-3D step.
					sample3D = m_MDLReader.read(file2D.getPath(), null);
				}
			}
			file2D.delete();
			return sample3D;
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (CDKException e1) {
			e1.printStackTrace();
		}
		return null;

	}

	/**
	 * Replaces the whole content of the bound sample with a sample built from the drawing. It runs
	 * only when canUpdateFromSketch allows it and the sample is not being beautified, and it
	 * notifies sketch listeners only on success.
	 */
	private void sketchChanged(IChemModel model) {

		if (!canUpdateFromSketch())
			return;

		if (m_ChemicalSample.isBeautifying())
			return;

		m_in2DEdit = true;

		// The converted sample is checked for null below; a null result turns the drawing red
		// instead of touching the bound sample.
		ChemicalSample sample3D = convert2Dto3D(model);
		Renderer2DModel rendererModel = jchemPaintModel.getRendererModel();
		rendererModel.setForeColor(Color.BLACK);

		if (sample3D == null) {
			Workspace.getInstance().getMainFrame().getStatusBar().setStatusMessage("The 2D Sketch has an error!");

			rendererModel.setForeColor(Color.RED);
			Toolkit.getDefaultToolkit().beep();
		} else {
			// beautify
			if (sample3D.is2DinZ()) {
				Beautifier.beautifyValence(sample3D, false);
				Beautifier.beautifyRings(sample3D);
				Beautifier.beautifyComprehensive(sample3D);
			} else
				Beautifier.beautifyValence(sample3D, false);

			// The path is read before the contents are replaced and set again after the paste. The
			// sample therefore keeps its path across the replacement, or takes its name as the
			// path when no path was set.
			String path = m_ChemicalSample.getPath();
			if (path == null || path.isEmpty())
				path = m_ChemicalSample.getName();

			// Everything is selected and deleted first, so the paste below leaves only the new
			// structure in the sample.
			m_ChemicalSample.selectAll();
			m_ChemicalSample.deleteSelectedObjects(SelFlag.USELECT);

			sample3D.copyAll();

			// The new structure goes in under the window part reference stored by
			// setChemicalSample.
			m_ChemicalSample.paste(m_WindowPartRef, sample3D);
			m_ChemicalSample.setPath(path);
			m_ChemicalSample.fireAllTablesDataChanged();

			fireSketchChangedEvent();
		}
		m_in2DEdit = false;
	}

	/**
	 * Swallows exceptions thrown while painting the editor panel.
	 */
	@Override
	public void paint(Graphics g) {
		try {
			super.paint(g);
		} catch (Exception e) {
		}
	}

	private void dumpFile(File file) {
		FileInputStream fis;
		try {
			m_log.debug("Sketch out\n");
			fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			BufferedReader reader = new BufferedReader(new InputStreamReader(bis), 10000);

			// Lines are logged one readLine per pass, for as long as ready() reports input.
			while (reader.ready()) {
				m_log.debug(reader.readLine());
			}
			reader.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void clear() {
		// Installs a fresh empty model and registers it with the panel, then resets the SMILES
		// cache. The drawing panel's listeners are captured only after the new model is in place.
		setJChemPaintModel(new JChemPaintModel(), null);
		registerModel(getJChemPaintModel());
		m_Smiles = new Vector<String>(10);
		addChangeListener();

		mouseListeners = getDrawingPanel().getMouseListeners();
		keyListeners = getDrawingPanel().getKeyListeners();
		mouseMotionListeners = getDrawingPanel().getMouseMotionListeners();

	}

	private void clearSample() {
		if (m_ChemicalSample != null) {
			// m_UpdateFromSample is off while the sample is emptied and always ends true, whatever
			// its earlier value.
			m_UpdateFromSample = false;
			m_ChemicalSample.selectAll();
			m_ChemicalSample.deleteSelectedObjects(SelFlag.USELECT);
			m_ChemicalSample.fireAllTablesDataChanged();
			m_UpdateFromSample = true;
		}
	}

	private void addChangeListener() {
	}

	@Override
	public void refresh() {
		// Re-binds the same sample and part reference, which clears the drawing and re-enables
		// editing; with no sample bound it returns at once.
		setChemicalSample(m_ChemicalSample, m_WindowPartRef);

	}

	@Override
	public void setEnabledUpdateFrom2D(boolean flag) {
		// The frame visibility is read on every call; for example, flag true with a hidden frame
		// stores false.
		m_UpdateFromSketch = flag & m_Frame.isVisible(); // only allow live
															// update when
															// visible
	}

	@Override
	public void setEnabledUpdateFrom3D(boolean flag) {
		m_UpdateFromSample = flag;
	}

	@Override
	public void setActive(boolean flag) {
	}

	@Override
	public void writeAsMOL(OutputStream stream) throws IOException {

		// Writes every molecule of the drawing to the stream as MOL after validation, wrapping CDK
		// errors in an IOException. An empty or missing molecule set writes nothing.
		JChemPaintModel pmodel = getJChemPaintModel();
		IChemModel model = pmodel.getChemModel();
		IAtomContainerSet molecules = model.getMoleculeSet();
		if (molecules != null && molecules.getAtomContainerCount() > 0) {
			try {
				getValidator().validateChemModel(model);
				MDLWriter writer = new MDLWriter(stream);
				writer.write(molecules);
				writer.close();
			} catch (CDKException e) {
				throw new IOException(e);
			}
		}

	}

	@Override
	public BufferedImage getBufferedImage(int width, int height) {
		BufferedImage image;

		// The selection is swapped for an empty container so no highlight is drawn, and double
		// buffering is off during the paint so the panel draws straight into the image. The old
		// selection is restored only when one existed.
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_BGR);
		IAtomContainer beforePrinting = getJChemPaintModel().getRendererModel().getSelectedPart();
		getJChemPaintModel().getRendererModel().setSelectedPart(new AtomContainer());
		Graphics2D g2d = image.createGraphics();
		getDrawingPanel().setDoubleBuffered(false);
		getDrawingPanel().paint(g2d);
		getDrawingPanel().setDoubleBuffered(true);
		if (beforePrinting != null) {
			getJChemPaintModel().getRendererModel().setSelectedPart(beforePrinting);
		}
		return image;
	}

	/**
	 * Check to see if a molecule has changed
	 *
	 * @param molecules molecule set that contains the changed molecule
	 * @param i         index of the changed molecule
	 * @return true if molecule i changed
	 */
	private boolean sketchMoleculeChanged(IAtomContainerSet molecules, int i) {
		try {
			// Compares molecule i's new SMILES with the cached entry. Callers go through indices
			// upward from 0, so a missing entry is appended at position i and counts as a change.
			// An equal string returns false, a different one replaces the entry and returns true,
			// and a SMILES failure returns false without touching the cache.
			String s = m_SmilesGenerator.createSMILES(molecules.getAtomContainer(i));
			if (m_Smiles.size() < i + 1) {
				m_Smiles.add(s);
				m_log.debug("molecule - " + i + " changed from " + s + " to " + m_Smiles.get(i));
				return true;
			} else {
				if (m_Smiles.get(i).compareTo(s) == 0)
					return false;
				else {
					m_log.debug("molecule - " + i + " changed from " + s + " to " + m_Smiles.get(i));
					m_Smiles.set(i, s);
					return true;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sketch has changed. Verify molecule graph and build molecule(s).
	 */
	private class ChangeListener implements javax.swing.event.ChangeListener {

		@Override
		public void stateChanged(ChangeEvent e) {

			// Only events from the controller or the model are handled. The loop calls
			// sketchMoleculeChanged for every molecule, so each cache entry is refreshed even
			// after a change is found. A changed drawing with atoms is pushed to the sample; a
			// changed drawing with no atoms empties both the sample and the drawing.
			if (e.getSource() instanceof Controller2D || e.getSource() instanceof JChemPaintModel) {
				JChemPaintModel pmodel = getJChemPaintModel();
				IChemModel model = pmodel.getChemModel();
				IAtomContainerSet molecules = model.getMoleculeSet();
				if (molecules != null) {
					boolean update = false;
					int atoms = 0;
					for (int i = 0; i < molecules.getAtomContainerCount(); i++) {
						m_log.debug("molecule " + i + " atoms = " + molecules.getAtomContainer(i).getAtomCount());
						atoms += molecules.getAtomContainer(i).getAtomCount();
						if (sketchMoleculeChanged(molecules, i))
							update = true;

					}
					if (update) {
						if (atoms > 0) {
							makeExplicitImplicit(molecules);

							sketchChanged(model);
						} else {
							clearSample();
							clear();
						}
					}
				}
			}

		}
	}

	/**
	 * Make explicit hydrogen, implicit hydrogen.
	 */
	private void makeExplicitImplicit(IAtomContainerSet molecules) {

		// Works on the drawing's own containers: every H atom is removed with its bonds, the index
		// steps back so the atom that moved into slot j is examined, and implicit hydrogens are
		// then added per atom to satisfy valency.
		for (int i = 0; i < molecules.getAtomContainerCount(); i++) {
			IAtomContainer molecule = molecules.getAtomContainer(i);
			for (int j = 0; j < molecule.getAtomCount(); j++) {
				IAtom atom = molecule.getAtom(j);
				if (atom.getSymbol().equals("H")) {
					molecule.removeAtomAndConnectedElectronContainers(atom);
					if (j - 1 != molecule.getAtomCount()) {
						j--;
					}
				}
			}
			try {
				m_hydrogenAdder.addImplicitHydrogensToSatisfyValency(molecule);
			} catch (CDKException e) {
				e.printStackTrace();
			}
		}
	}

	private void addHydrogenToAllAtoms(IChemModel model) {

		// Uses the molecule set when there is one, and otherwise the molecules gathered from the
		// reaction set; with neither present, nothing is done.
		IAtomContainerSet som = model.getMoleculeSet();
		IReactionSet sor = model.getReactionSet();
		if (som != null) {
			addHydrogenToAllMolecules(som);
		} else if (sor != null) {
			som = ReactionSetManipulator.getAllMolecules(sor);
			addHydrogenToAllMolecules(som);
		}

	}

	private void addHydrogenToAllMolecules(IAtomContainerSet som) {
		IAtomContainer changedAtomsAndBonds = null;
		HashMap hydrogenAtomMap = null;
		// With type set to "explicit", the explicit-hydrogen branch is the one taken for each
		// molecule.
		String type = "explicit";
		JChemPaintModel jcpmodel = getJChemPaintModel();
		Controller2DModel controllerModel = jcpmodel.getControllerModel();
		try {
			Iterator mols = som.atomContainers().iterator();
			while (mols.hasNext()) {
				IAtomContainer molecule = (IAtomContainer) mols.next();
				if (molecule != null) {
					if (type.equals("implicit")) {
						if (!controllerModel.getAutoUpdateImplicitHydrogens()) {
							hydrogenAtomMap = m_hydrogenAdder.addImplicitHydrogensToSatisfyValency(molecule);
						} else {
							for (int j = 0; j < molecule.getAtomCount(); j++) {
								molecule.getAtom(j).setImplicitHydrogenCount(0);
							}
						}
					} else if (type.equals("explicit")) {
						// A molecule with no bonds averages to NaN, so the controller's bond
						// pointer length is used as the spacing for the new hydrogens.
						double bondLength = GeometryTools.getBondLengthAverage(molecule);
						if (Double.isNaN(bondLength)) {
							bondLength = controllerModel.getBondPointerLength();
						}
						// Explicit hydrogens are added first and then given 2D positions by
						// HydrogenPlacer at that bond length.
						changedAtomsAndBonds = m_hydrogenAdder.addExplicitHydrogensToSatisfyValency(molecule);
						HydrogenPlacer hPlacer = new HydrogenPlacer();
						hPlacer.placeHydrogens2D(molecule, bondLength);
						// copy the rendering coordinates back onto the atoms
						Iterator containers = ChemModelManipulator
								.getAllAtomContainers(jcpmodel.getChemModel()).iterator();
						// Every atom of every container in the current model that has a rendering
						// coordinate gets that coordinate copied into its 2D point.
						while (containers.hasNext()) {
							IAtomContainer atomCon = (IAtomContainer) containers.next();
							for (int k = 0; k < atomCon.getAtomCount(); k++) {
								IAtom currentAtom = atomCon.getAtom(k);
								if (jcpmodel.getRendererModel().getRenderingCoordinate(currentAtom) != null) {
									currentAtom.setPoint2d(
											new Point2d(jcpmodel.getRendererModel().getRenderingCoordinate(currentAtom)));
								}
							}
						}
					} else if (type.equals("allimplicit")) {
						for (int j = 0; j < molecule.getAtomCount(); j++) {
							IAtom atom = molecule.getAtom(j);
							if (atom.getSymbol().equals("H")) {
								molecule.removeAtomAndConnectedElectronContainers(atom);
								if (j - 1 != molecule.getAtomCount()) {
									j--;
								}
							}
						}
						hydrogenAtomMap = m_hydrogenAdder.addImplicitHydrogensToSatisfyValency(molecule);
					}
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/*
	 * Basic MDL mol file reader.
	 */
	private class Reader extends DefaultChemObjectReader {

		BufferedReader m_BufferedReader = null;

		/**
		 * Skips three header lines and takes the atom and bond counts from columns 1 to 3 and 4 to
		 * 6 of the fourth line; for example, "  6  6  0" gives 6 atoms and 6 bonds. Either count
		 * at zero returns null. Any exception is printed and the file is returned, and since the
		 * sequence is added only at the end, nothing from a failed read is added to it.
		 */
		public IChemObject read(IChemObject object) throws CDKException {
			IChemFile chemFile = (IChemFile) object;
			IChemSequence chemSequence;
			IChemModel chemModel;
			IAtomContainerSet setOfMolecules;
			IAtomContainer molecule;
			String line = null;
			int numAtoms = 0;
			int numBonds = 0;
			double xx, yy;
			String element;
			int charge;

			try {
				line = m_BufferedReader.readLine();
				line = m_BufferedReader.readLine();
				line = m_BufferedReader.readLine();
				line = m_BufferedReader.readLine();

				StringTokenizer tokenizer = new StringTokenizer(line);

				String atomCountText = "";
				// A counts line shorter than three characters leaves the atom count at 0, which
				// leads to the null return.
				if (line.length()>2)
					atomCountText = line.substring(0, 3).trim();
				String bondCountText = "";
				if (line.length()>5)
					bondCountText = line.substring(3, 6).trim();

				if (atomCountText.length() > 0)
					numAtoms = Integer.parseInt(atomCountText);
				if (bondCountText.length() > 0)
					numBonds = Integer.parseInt(bondCountText);

				if (numAtoms <= 0 || numBonds <= 0)
					return null;

				chemSequence = chemFile.getBuilder().newInstance(IChemSequence.class);
				chemModel = chemFile.getBuilder().newInstance(IChemModel.class);
				setOfMolecules = chemFile.getBuilder().newInstance(IAtomContainerSet.class);
				molecule = chemFile.getBuilder().newAtomContainer();

				for (int i = 0; i < numAtoms; i++) {
					line = m_BufferedReader.readLine();
					tokenizer = new StringTokenizer(line);

					// Atom lines are split on whitespace into x, y, z, symbol, mass difference and
					// charge code; only x, y, the symbol and the charge are used.
					xx = Util.parseDouble(tokenizer.nextToken());
					yy = Util.parseDouble(tokenizer.nextToken());
					@SuppressWarnings("unused")
					double zz = Util.parseDouble(tokenizer.nextToken());
					element = tokenizer.nextToken();
					@SuppressWarnings("unused")
					String massDiff = tokenizer.nextToken();
					charge = Integer.parseInt(tokenizer.nextToken());

					// Symbols that Isotopes does not know are not added to the molecule.
					if (Isotopes.getInstance().isElement(element)) {
						IAtom atom = Isotopes.getInstance()
								.configure(molecule.getBuilder().newInstance(IAtom.class, element));
						atom.setPoint2d(new Point2d(xx, yy));
						// MDL charge codes map as 1 to +3, 2 to +2, 3 to +1, 5 to -1, 6 to -2 and
						// 7 to -3, while code 4 (doublet radical) leaves the charge unset.
						if (charge != 0) {
							if (charge == 1) {
								atom.setFormalCharge(3);
							} else if (charge == 2) {
								atom.setFormalCharge(2);
							} else if (charge == 3) {
								atom.setFormalCharge(1);
							} else if (charge == 4) {
								// doublet radical
							} else if (charge == 5) {
								atom.setFormalCharge(-1);
							} else if (charge == 6) {
								atom.setFormalCharge(-2);
							} else if (charge == 7) {
								atom.setFormalCharge(-3);
							}
						}
						molecule.addAtom(atom);
					}
				}

				int ia = 0;
				int ib = 0;
				int bo = 0;
				for (int i = 0; i < numBonds; i++) {
					line = m_BufferedReader.readLine();
					tokenizer = new StringTokenizer(line);
					// Bond lines are read by fixed columns: first atom, second atom and order,
					// each three characters wide, with 1-based atom indices, so index 1 is atom 0.
					String atom11 = line.substring(0, 3).trim();
					String atom22 = line.substring(3, 6).trim();
					String bondOrderText = line.substring(6, 9).trim();
					ia = Integer.parseInt(atom11);
					ib = Integer.parseInt(atom22);
					bo = Integer.parseInt(bondOrderText);
					IAtom a1 = molecule.getAtom(ia - 1);
					IAtom a2 = molecule.getAtom(ib - 1);
					// Order 4 becomes a single bond with the aromatic flag set on the bond and on
					// both of its atoms.
					if (bo == 4) {
						// aromatic bond
						IBond bond = molecule.getBuilder().newInstance(IBond.class, a1, a2, IBond.Order.SINGLE);
						bond.setIsAromatic(true);
						a1.setIsAromatic(true);
						a2.setIsAromatic(true);
						molecule.addBond(bond);
					} else {
						IBond bond = molecule.getBuilder().newInstance(IBond.class, a1, a2, BondManipulator.createBondOrder(bo));
						molecule.addBond(bond);
					}

				}

				setOfMolecules.addAtomContainer(molecule);
				chemModel.setMoleculeSet(setOfMolecules);
				chemSequence.addChemModel(chemModel);
				chemFile.addChemSequence(chemSequence);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return chemFile;
		}

		/**
		 * Method that sets the input of this Reader.
		 *
		 * @param input The input Reader.
		 */
		public void setReader(java.io.Reader input) throws CDKException {
			// Readers that are not already buffered are wrapped, so read can call readLine.
			if (input instanceof BufferedReader)
				m_BufferedReader = (BufferedReader) input;
			else
				m_BufferedReader = new BufferedReader(input);
		}

		/**
		 * Method that sets the input of this Reader from a stream.
		 *
		 * @param input The input stream.
		 */
		public void setReader(InputStream input) throws CDKException {
			setReader(new InputStreamReader(input));
		}

		public IResourceFormat getFormat() {
			return MDLV2000Format.getInstance();
		}

		/**
		 * Only the interfaces the class itself declares are checked, not those inherited from its
		 * superclasses.
		 */
		public boolean accepts(Class classObject) {
			Class[] interfaces = classObject.getInterfaces();
			for (int i = 0; i < interfaces.length; i++) {
				if (IChemFile.class.equals(interfaces[i]))
					return true;
			}
			return false;
		}

		public void close() throws IOException {
			// do nothing
		}
	}

}
