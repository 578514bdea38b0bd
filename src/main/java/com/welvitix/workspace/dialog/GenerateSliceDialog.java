/*
 * Builds a modal dialog that cuts a planar slice through a three-dimensional grid map and hands
 * the cut to the sample's graphics files part. The constructor reads the sample's selected atom
 * count, builds the widgets, then fills the map list. Pressing Generate runs generateSlice, which
 * first builds a vtkPlane from the chosen radio option (a fixed coordinate, one selected atom or
 * three selected atoms). It then reads the map frame by frame into a vtkStructuredPoints grid in
 * angstroms, and cuts that grid with the plane and with a slightly shifted, flipped copy of it.
 * Both cuts go to GraphicsFiles.addSurface with seven contour values whose range depends on the
 * map file name.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.datadictionary.UnitConverter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import vtk.vtkCutter;
import vtk.vtkPlane;
import vtk.vtkPolyData;
import vtk.vtkStructuredPoints;

/**
 * Dialog whose widgets are built once in initGUI; generateSlice reads their state only when
 * Generate is pressed, and the dialog closes only if that call returns true.
 */
public class GenerateSliceDialog extends JDialog {

	private static final Logger log = LogManager.getLogger(GenerateSliceDialog.class);
	
	private static final long serialVersionUID = 1L;

	/**
	 * Scalar type code passed to vtkStructuredPoints.AllocateScalars so each grid point holds one
	 * double.
	 */
	private static final int VTK_DOUBLE = 11;
	/**
	 * Contour range used for maps whose file name does not start with "mo"; buildIsoValues spreads
	 * seven values over it.
	 */
	private static final double ELECTRON_DENSITY_LOW_LIMIT = 0;
	private static final double ELECTRON_DENSITY_HIGH_LIMIT = 3;
	/**
	 * Contour range used for maps whose file name starts with "mo"; it is symmetric around zero so
	 * negative and positive values get equal numbers of contours.
	 */
	private static final double MOLORB_LOW_LIMIT = -0.05;
	private static final double MOLORB_HIGH_LIMIT = 0.05;

	private JScrollPane suitableMapsScrollPane;
	private JList<NameOnlyFile> suitableMapsList;
	private DefaultComboBoxModel<NameOnlyFile> suitableMapsModel;
	private JButton cancelButton;
	private JTextField xzPlaneTextField;
	private JRadioButton threeAtomsSurfaceBtn;
	private JRadioButton zAtomSurfaceBtn;
	private JRadioButton yAtomSurfaceBtn;
	private JLabel angstroemLabel;
	private JTextField offsetTextField;
	private JLabel offsetLabel;
	private JPanel offsetPanel;
	private JPanel centerPanel;
	private JRadioButton xAtomSurfaceBtn;
	private JTextField xyPlaneTextField;
	private JRadioButton z0SurfaceBtn;
	private JRadioButton y0SurfaceBtn;
	private JTextField yzPlaneTextField;
	private JPanel plane0Panel;
	private JRadioButton x0SurfaceBtn;
	private JPanel surfacePanel;
	private JLabel suitableMapsLabel;
	private JButton generateButton;
	private JPanel buttonGridPanel;
	private JPanel buttonPanel;
	/**
	 * Grid holding the last generated map, overwritten on each call to generateSlice.
	 */
	private vtkStructuredPoints grid;
	private ChemicalSample cs;
	/**
	 * Taken from the sample in the constructor and left at zero when no sample is given; initGUI
	 * uses it to enable the atom-based options, so it must be set before initGUI runs.
	 */
	private int selectedAtomCount;
	private ButtonGroup surfaceBtnGroup;
	/**
	 * Passed unchanged to GraphicsFiles.addSurface along with the new slice.
	 */
	private PartRef windowRef;

	/**
	* Main method to display this JDialog
	*/
	public static void main(String[] args) {
		// Stand-alone launcher that lists the files of one directory as candidate maps and opens
		// the dialog with no sample and no window reference, so only the widgets and the list
		// display can be exercised.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				File[] files = new File("D:\\").listFiles();
				GenerateSliceDialog inst = new GenerateSliceDialog(frame, null, files, null);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Parent frame, sample, candidate map files and window reference; the sample may be null, in
	 * which case the plain file names are listed and no atom option is enabled.
	 */
	public GenerateSliceDialog(JFrame frame, ChemicalSample cs, File[] suitableMaps, PartRef windowRef) {
		super(frame);
		
		this.cs = cs;
		this.windowRef = windowRef;
		if (cs != null) selectedAtomCount = cs.getSelectedAtomCount();
		
		initGUI();
		
		loadMaps(suitableMaps);
		
		setLocationRelativeTo(frame);

		// With exactly three atoms selected, the three-atom plane is chosen in advance; doClick is
		// only possible after initGUI has created the button.
		if (selectedAtomCount == 3) {
			threeAtomsSurfaceBtn.doClick();
		}
	}

	/**
	 * Lays out the Generate and Cancel buttons at the bottom and, in the centre, the map list on
	 * the left and the cut surface options on the right; any exception while building is printed
	 * and the dialog stays partly built.
	 */
	private void initGUI() {
		try {
			// Modal, so setVisible(true) blocks the caller until Generate succeeds or Cancel is
			// pressed.
			setModal(true);
			BorderLayout thisLayout = new BorderLayout();
			this.setTitle("Calculate slice");
			getContentPane().setLayout(thisLayout);
			{
				buttonPanel = new JPanel();
				FlowLayout buttonPanelLayout = new FlowLayout();
				buttonPanelLayout.setAlignment(FlowLayout.RIGHT);
				getContentPane().add(buttonPanel, BorderLayout.SOUTH);
				buttonPanel.setLayout(buttonPanelLayout);
				{
					buttonGridPanel = new JPanel();
					buttonPanel.add(buttonGridPanel);
					GridLayout buttonGridPanelLayout = new GridLayout(1, 2);
					buttonGridPanelLayout.setColumns(2);
					buttonGridPanelLayout.setHgap(5);
					buttonGridPanelLayout.setVgap(5);
					buttonGridPanel.setLayout(buttonGridPanelLayout);
					{
						generateButton = new JButton();
						buttonGridPanel.add(generateButton);
						generateButton.setText("Generate");
						generateButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								// A false result keeps the dialog open so the user can correct the
								// input or choose another map.
								if (generateSlice()) {
									dispose();
								}
							}
						});
					}
					{
						cancelButton = new JButton();
						buttonGridPanel.add(cancelButton);
						cancelButton.setText("Cancel");
						cancelButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								dispose();
							}
						});
					}
				}
			}
			{
				centerPanel = new JPanel();
				GridBagLayout centerPanelLayout = new GridBagLayout();
				centerPanelLayout.columnWidths = new int[] {7, 7};
				centerPanelLayout.rowHeights = new int[] {7, 7};
				centerPanelLayout.columnWeights = new double[] {0.4, 0.6};
				centerPanelLayout.rowWeights = new double[] {0.01, 0.99};
				getContentPane().add(centerPanel, BorderLayout.CENTER);
				centerPanel.setLayout(centerPanelLayout);
				centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 20, 5));
				{
					suitableMapsScrollPane = new JScrollPane();
					centerPanel.add(suitableMapsScrollPane, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 10), 0, 0));
					suitableMapsScrollPane.setPreferredSize(new java.awt.Dimension(200, 100));
					{
						// Placeholder entries; loadMaps removes them before adding the real files.
						suitableMapsModel = new DefaultComboBoxModel<>(new NameOnlyFile[] { new NameOnlyFile("Item One", "Item One"), new NameOnlyFile("Item Two", "Item Two") });
						suitableMapsList = new JList<>();
						suitableMapsScrollPane.setViewportView(suitableMapsList);
						suitableMapsList.setModel(suitableMapsModel);
					}
				}
				{
					suitableMapsLabel = new JLabel();
					centerPanel.add(suitableMapsLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					suitableMapsLabel.setText("Suitable maps:");
				}
				{
					surfacePanel = new JPanel();
					centerPanel.add(surfacePanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout surfacePanelLayout = new GridBagLayout();
					surfacePanelLayout.columnWidths = new int[] {7};
					surfacePanelLayout.rowHeights = new int[] {7, 7, 7, 7, 7, 7};
					surfacePanelLayout.columnWeights = new double[] {0.1};
					surfacePanelLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
					surfacePanel.setLayout(surfacePanelLayout);
					surfacePanel.setBorder(BorderFactory.createTitledBorder("Cut Surface"));
					{
						plane0Panel = new JPanel();
						GridBagLayout plane0PanelLayout = new GridBagLayout();
						plane0PanelLayout.columnWidths = new int[] {7, 7, 7};
						plane0PanelLayout.rowHeights = new int[] {7, 7, 7};
						plane0PanelLayout.columnWeights = new double[] {0.01, 0.01, 0.98};
						plane0PanelLayout.rowWeights = new double[] {0.1, 0.1, 0.1};
						surfacePanel.add(plane0Panel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						plane0Panel.setLayout(plane0PanelLayout);
						{
							x0SurfaceBtn = new JRadioButton();
							plane0Panel.add(x0SurfaceBtn, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
							x0SurfaceBtn.setText("YZ surface at X=");
						}
						{
							yzPlaneTextField = new JTextField();
							plane0Panel.add(yzPlaneTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
							yzPlaneTextField.setText("0");
							yzPlaneTextField.setColumns(4);
						}
						{
							y0SurfaceBtn = new JRadioButton();
							plane0Panel.add(y0SurfaceBtn, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
							y0SurfaceBtn.setText("XZ surface at Y=");
						}
						{
							xzPlaneTextField = new JTextField();
							plane0Panel.add(xzPlaneTextField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
							xzPlaneTextField.setText("0");
							xzPlaneTextField.setColumns(4);
						}
						{
							z0SurfaceBtn = new JRadioButton();
							// The XY plane at Z is the default choice, so a plane is selected even
							// when no atoms are selected.
							z0SurfaceBtn.setSelected(true);
							plane0Panel.add(z0SurfaceBtn, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
							z0SurfaceBtn.setText("XY surface at Z=");
						}
						{
							xyPlaneTextField = new JTextField();
							plane0Panel.add(xyPlaneTextField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
							xyPlaneTextField.setText("0");
							xyPlaneTextField.setColumns(4);
						}
					}
					{
						xAtomSurfaceBtn = new JRadioButton();
						// The single-atom options read the first selected atom, so they are only
						// enabled when exactly one atom is selected.
						xAtomSurfaceBtn.setEnabled(selectedAtomCount == 1);
						surfacePanel.add(xAtomSurfaceBtn, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						xAtomSurfaceBtn.setText("YZ surface through the selected atom");
					}
					{
						yAtomSurfaceBtn = new JRadioButton();
						yAtomSurfaceBtn.setEnabled(selectedAtomCount == 1);
						surfacePanel.add(yAtomSurfaceBtn, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						yAtomSurfaceBtn.setText("XZ surface through the selected atom");
					}
					{
						zAtomSurfaceBtn = new JRadioButton();
						zAtomSurfaceBtn.setEnabled(selectedAtomCount == 1);
						surfacePanel.add(zAtomSurfaceBtn, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						zAtomSurfaceBtn.setText("XY surface through the selected atom");
					}
					{
						threeAtomsSurfaceBtn = new JRadioButton();
						// Needs exactly three atoms because definePlanePoints reads three of them.
						threeAtomsSurfaceBtn.setEnabled(selectedAtomCount == 3);
						surfacePanel.add(threeAtomsSurfaceBtn, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						threeAtomsSurfaceBtn.setText("surface through 3 selected atoms");
					}

					// One group for all seven radio buttons across both panels, so picking any of
					// them clears the others.
					surfaceBtnGroup = new ButtonGroup();
					surfaceBtnGroup.add(x0SurfaceBtn);
					surfaceBtnGroup.add(y0SurfaceBtn);
					surfaceBtnGroup.add(z0SurfaceBtn);
					surfaceBtnGroup.add(xAtomSurfaceBtn);
					surfaceBtnGroup.add(yAtomSurfaceBtn);
					surfaceBtnGroup.add(zAtomSurfaceBtn);
					surfaceBtnGroup.add(threeAtomsSurfaceBtn);

					{
						offsetPanel = new JPanel();
						FlowLayout offsetPanelLayout = new FlowLayout();
						offsetPanelLayout.setAlignment(FlowLayout.LEFT);
						surfacePanel.add(offsetPanel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
						offsetPanel.setLayout(offsetPanelLayout);
						{
							offsetLabel = new JLabel();
							offsetPanel.add(offsetLabel);
							offsetLabel.setText("offset by:");
							// The offset widgets are enabled according to the atom count alone,
							// not to whether the three-atom option is picked; the offset is read
							// only when that option is selected.
							offsetLabel.setEnabled(selectedAtomCount == 3);
						}
						{
							offsetTextField = new JTextField();
							offsetPanel.add(offsetTextField);
							offsetTextField.setText("0");
							offsetTextField.setColumns(4);
							offsetTextField.setEnabled(selectedAtomCount == 3);
						}
						{
							angstroemLabel = new JLabel();
							offsetPanel.add(angstroemLabel);
							angstroemLabel.setText("Å");
							angstroemLabel.setEnabled(selectedAtomCount == 3);
						}
					}
				}
			}
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the list contents with one entry per file; each entry keeps the absolute path for
	 * opening and a display name, which the sample's graphics files table supplies when a sample
	 * is present.
	 */
	private void loadMaps(File[] suitableMaps) {
		GraphicsFiles gfTable = cs == null ? null : cs.getGraphicsFilesTable();
		suitableMapsModel.removeAllElements();
		
		for (File suitableMap : suitableMaps) {
			String displayName = gfTable == null ? suitableMap.getName() : gfTable.getPrettyGridName(suitableMap.getName());
			suitableMapsModel.addElement(new NameOnlyFile(suitableMap.getAbsolutePath(), displayName));
		}
	}

	/**
	 * Builds the plane, loads the selected map into the grid, cuts it and registers the result
	 * with the sample. It returns true only when the slice was added; every path that shows a
	 * message or handles an error returns false.
	 */
	private boolean generateSlice() {
		//load map
		NameOnlyFile selectedMap = suitableMapsList.getSelectedValue();
		// With a single map in the list, no explicit selection is needed.
		if (selectedMap == null && suitableMapsModel.getSize() == 1) {
			selectedMap = suitableMapsModel.getElementAt(0);
		}
		if (selectedMap == null) {
			JOptionPane.showMessageDialog(this, "Please select a map to be sliced.", "slice", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		WELVITIXMap map = null;
		try {
			// The plane is built before the map is opened, so an unparsable number fails before
			// any file is read or the wait cursor is set.
			vtkPlane cutPlane = buildRequestedPlane();
			if (cutPlane == null) return false;

			// The wait cursor is turned off on every exit after this point: the unsuitable-map
			// branch, the IOException handler and the success path.
			Util.setWaitCursor(this, true);
			map = new WELVITIXMap(selectedMap);
			
			//confirm there is one dependent and three independent variables
			if (map.getMapDependents().size() != 1 || map.getMapIndependentVariables().size() != 3) {
				map.close();
				Util.setWaitCursor(this, false);
				JOptionPane.showMessageDialog(this, "Selected map does not look like a suitable map.", "slice", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
	
			// The map's first independent variable is used for Z and the third for X, so the grid
			// axes are taken in reverse order from the map.
			Vector<MapIndependentVariable> independents = map.getMapIndependentVariables();
	
			//build vtk grid with map units
			grid = new vtkStructuredPoints();
			// Origin and spacing come from each axis's beginning value and step size; for example,
			// a variable beginning at -5 with step 0.5 and 21 ticks spans -5 to 5.
			double xOrigin = independents.get(2).getBeginningValue(); 
			double yOrigin = independents.get(1).getBeginningValue();
			double zOrigin = independents.get(0).getBeginningValue(); 
			double xSpacing = independents.get(2).getStepSize();
			double ySpacing = independents.get(1).getStepSize(); 
			double zSpacing = independents.get(0).getStepSize();
			
			//convert units
			
			NameID currentUnit = DataDictionary.getInstance().getOrMakeNameID(independents.get(0).getVariableUnit());
			// Only the unit of the first independent variable is looked up, and the conversion to
			// angstroms is applied to all six values, so all three axes are treated as sharing
			// that unit.
			if (currentUnit != UnitConverter.ANGSTROM) {
				xOrigin = UnitConverter.getInstance().convertValue(currentUnit, xOrigin, UnitConverter.ANGSTROM);
				yOrigin = UnitConverter.getInstance().convertValue(currentUnit, yOrigin, UnitConverter.ANGSTROM);
				zOrigin = UnitConverter.getInstance().convertValue(currentUnit, zOrigin, UnitConverter.ANGSTROM);
				xSpacing = UnitConverter.getInstance().convertValue(currentUnit, xSpacing, UnitConverter.ANGSTROM);
				ySpacing = UnitConverter.getInstance().convertValue(currentUnit, ySpacing, UnitConverter.ANGSTROM);
				zSpacing = UnitConverter.getInstance().convertValue(currentUnit, zSpacing, UnitConverter.ANGSTROM);
			}

			grid.SetOrigin(xOrigin, yOrigin, zOrigin);
			grid.SetSpacing(xSpacing, ySpacing, zSpacing);
			// Tick counts give the number of points per axis, in the same reversed order as origin
			// and spacing.
			grid.SetDimensions(independents.get(2).getTickCount(), independents.get(1).getTickCount(), independents.get(0).getTickCount());
			grid.AllocateScalars(VTK_DOUBLE, 1);
			
			// Extent holds the index range per axis as xmin, xmax, ymin, ymax, zmin, zmax, which
			// drives the three nested loops.
			int[] extent = grid.GetExtent();
			
			double lowestValue = Double.MAX_VALUE;
			double highestValue = -Double.MAX_VALUE;
			// X varies fastest, then Y, then Z, so each sequentially read frame lands at the grid
			// point matching the map's storage order.
			for (int iz = extent[4]; iz <= extent[5]; iz++) {
				for (int iy = extent[2]; iy <= extent[3]; iy++) {
					for (int ix = extent[0]; ix <= extent[1]; ix++) {
						// Each frame carries one value, the single dependent variable checked
						// above; the loop also tracks the lowest and highest value for the log
						// line.
						double value = map.readFrame().valueAt(0);
						grid.SetScalarComponentFromDouble(ix, iy, iz, 0, value);
						if (lowestValue > value) lowestValue = value;
						if (highestValue < value) highestValue = value;
					}
				}
			}
			map.close();
			log.info(String.format("Box range: %.4g - %.4g", lowestValue, highestValue));
			
			// The sample is used from here on without a null check.
			GraphicsFiles gfPart = (GraphicsFiles)cs.getOrMakeSamplePart(DataDictionary.GRAPHICSFILESID);
			vtkPolyData surface = cutSurface(grid, cutPlane);
			// A second cut through a plane with the opposite normal, shifted by -0.01 along that
			// flipped normal, gives the mirrored surface handed over with the main one.
			vtkPolyData mirroredSurface = cutSurface(grid, buildMirrorPlane(cutPlane, -0.01));
			// The prefix test uses File.getName, the file name taken from the path, while the
			// surface label below uses toString, the display name.
			double[] isoValues = selectedMap.getName().startsWith("mo") ? buildIsoValues(MOLORB_LOW_LIMIT, MOLORB_HIGH_LIMIT) : buildIsoValues(ELECTRON_DENSITY_LOW_LIMIT, ELECTRON_DENSITY_HIGH_LIMIT);
			gfPart.addSurface(surface, mirroredSurface, isoValues,  selectedMap.toString() + " slice", windowRef);
			Util.setWaitCursor(this, false);
			cs.setIsModified(true);
			cs.fireAllTablesDataChanged();
		} catch (NumberFormatException nfe) {
			// Raised from buildRequestedPlane before the wait cursor is set or the map is opened,
			// so nothing needs undoing here.
			new AWTExceptionHandler().handle(this, nfe, "Not a valid number:");
			
			return false;
		} catch (IOException ioe) {
			Util.setWaitCursor(this, false);
			// The map is null when the constructor itself failed, and open when a frame read
			// failed.
			if (map != null) {
				map.close();
			}
			new AWTExceptionHandler().handle(this, ioe, "Failed to open the selected map:");
			
			return false;
		}
		return true;
	}

	/**
	 * Returns a plane for whichever radio button is selected, or null when none is, in which case
	 * generateSlice returns false and the dialog stays open. The fixed-coordinate options read one
	 * text field, and the single-atom options put the origin at the first selected atom with an
	 * axis-aligned normal.
	 */
	private vtkPlane buildRequestedPlane() throws NumberFormatException {
		//read origin from the selected option's text field or atoms
		vtkPlane plane = null;
		
		if (x0SurfaceBtn.isSelected()) {
			plane = new vtkPlane();
			double x = Util.parseDouble(yzPlaneTextField.getText());
			plane.SetOrigin(x, 0, 0);
			plane.SetNormal(1, 0, 0);
		} else if (y0SurfaceBtn.isSelected()) {
			plane = new vtkPlane();
			double y = Util.parseDouble(xzPlaneTextField.getText());
			plane.SetOrigin(0, y, 0);
			plane.SetNormal(0, 1, 0);
		} else if (z0SurfaceBtn.isSelected()) {
			plane = new vtkPlane();
			double z = Util.parseDouble(xyPlaneTextField.getText());
			plane.SetOrigin(0, 0, z);
			plane.SetNormal(0, 0, 1);
		} else if (xAtomSurfaceBtn.isSelected()) {
			// Only the plane's origin comes from the atom; the normal stays on the X axis, so this
			// is the YZ plane through that atom.
			plane = new vtkPlane();
			PartRefList selectedAtom = cs.getSelectedAtoms();
			double[] coords = cs.getAtomsTable().getAtomXYZ(selectedAtom.get(0));
			plane.SetOrigin(coords[0], coords[1], coords[2]);
			plane.SetNormal(1, 0, 0);
		} else if (yAtomSurfaceBtn.isSelected()) {
			plane = new vtkPlane();
			PartRefList selectedAtom = cs.getSelectedAtoms();
			double[] coords = cs.getAtomsTable().getAtomXYZ(selectedAtom.get(0));
			plane.SetOrigin(coords[0], coords[1], coords[2]);
			plane.SetNormal(0, 1, 0);
		} else if (zAtomSurfaceBtn.isSelected()) {
			plane = new vtkPlane();
			PartRefList selectedAtom = cs.getSelectedAtoms();
			double[] coords = cs.getAtomsTable().getAtomXYZ(selectedAtom.get(0));
			plane.SetOrigin(coords[0], coords[1], coords[2]);
			plane.SetNormal(0, 0, 1);
		} else if (threeAtomsSurfaceBtn.isSelected()) {
			// The offset is parsed before the atoms are read, so an invalid offset raises
			// NumberFormatException without touching the atom table.
			double offset = Util.parseDouble(offsetTextField.getText());
			plane = buildPlane(definePlanePoints(cs), offset);
		}
		return plane;
	}

	/**
	 * Returns the coordinates of the first three selected atoms, one row per atom; buildPlane
	 * relies on this three-row shape.
	 */
	private double[][] definePlanePoints(ChemicalSample cs) {
		PartRefList list = cs.getSelectedAtoms();
		double[][] pp = new double[3][3];
		Atoms atomTable = cs.getAtomsTable();
		for (int i = 0; i < 3; i++) {
			pp[i] = atomTable.getAtomXYZ(list.get(i));
		}
		return pp;
	}

	/**
	 * Returns seven evenly spaced values including both ends, with step (highest - lowest) / 6;
	 * for the range -0.05 to 0.05 the step is about 0.0167, giving -0.05, -0.0333, -0.0167, 0,
	 * 0.0167, 0.0333, 0.05, and for 0 to 3 it is 0.5, giving 0, 0.5, 1, 1.5, 2, 2.5, 3.
	 */
	private double[] buildIsoValues(double lowest, double highest) {
		double[] isoValues = new double[7];
		double delta = (highest - lowest) / 6.0;
		for (int i = 0; i < isoValues.length; i++) {
			isoValues[i] = lowest + delta*i;
		}
		return isoValues;
	}

	/**
	 * Builds a plane through three points, shifted along its normal by the offset.
	 */
	private vtkPlane buildPlane(double[][] pp, double offset) {
		if (pp.length != 3) {
			throw new IllegalArgumentException("Provide three points to define a plane!");
		}
		vtkPlane plane = new vtkPlane();
		// The third point is the origin before the offset is applied.
		double[] origin = pp[2];
	    double[] normal = normalToPlane(pp[0], pp[1], pp[2]);
	    //align normal to positive direction
	    if (normal[0] + normal[1] + normal[2] < 0) {
	    	// Flipped when the components sum to less than zero, so the same three atoms give the
	    	// same normal orientation in any order; for example (1, -2, 0) sums to -1 and becomes
	    	// (-1, 2, 0).
	    	normal[0] = -normal[0];
	    	normal[1] = -normal[1];
	    	normal[2] = -normal[2];
	    }
	    // The offset moves the origin along the normal after it has been passed through vNormal
	    // and had its direction fixed, so a positive offset moves the plane toward the side where
	    // the component sum is positive.
	    Cmu.vNormal(normal);
	    Cmu.pTranslate(normal, offset, origin);
		plane.SetOrigin(origin);
		plane.SetNormal(normal);
		return plane;
	}

	/**
	 * Builds a plane with the negated normal, its origin moved by distance along that negated
	 * normal; generateSlice calls it with -0.01.
	 */
	private vtkPlane buildMirrorPlane(vtkPlane original, double distance) {
		vtkPlane mirrored = new vtkPlane();
		double[] normal = original.GetNormal();
		double[] mirroredNomal = {-normal[0], -normal[1], -normal[2]};
		double[] origin = original.GetOrigin();
		// The clone keeps the translation from changing the origin array read from the original
		// plane.
		double[] newOrigin = origin.clone();
		Cmu.pTranslate(mirroredNomal, distance, newOrigin);
		mirrored.SetOrigin(newOrigin);
		mirrored.SetNormal(mirroredNomal);
		return mirrored;
	}

	/**
	 * Runs a vtkCutter on the grid with the plane as cut function; Update forces execution so the
	 * returned poly data holds the cut.
	 */
	private vtkPolyData cutSurface(vtkStructuredPoints input, vtkPlane cutPlane) {
		vtkCutter cutter = new vtkCutter();
		cutter.SetCutFunction(cutPlane);
		cutter.SetInputData(input);
		cutter.Update();
		return cutter.GetOutput();
	}
	
	/**
	 * Computes the normal as the cross product of the two edge vectors running from the third
	 * point to the first and to the second; the result is not normalized here.
	 */
	private double[] normalToPlane(double[] p1, double[] p2, double[] p3) {
	    double[] A_pointOnPlane = new double[3];
	    Cmu.vSub(p1, p3, A_pointOnPlane);
	    double[] BpointOnPlane = new double[3];
	    Cmu.vSub(p2, p3, BpointOnPlane);
	    double[] N_pointOnPlane = new double[3];
	    Cmu.vCross(A_pointOnPlane, BpointOnPlane, N_pointOnPlane);
	    return N_pointOnPlane;
	}

	/**
	 * File whose toString returns a display name, so the JList shows that name while the object
	 * still opens by its full path.
	 */
	private class NameOnlyFile extends File {
		private static final long serialVersionUID = 1L;
		private String name;
		
		private NameOnlyFile(String path, String name) {
			super(path);
			this.name = name;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}



}
