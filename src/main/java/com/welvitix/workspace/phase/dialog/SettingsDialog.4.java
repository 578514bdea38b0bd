package com.welvitix.workspace.phase.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.io.FileUtils;

public class SettingsDialog extends JDialog {
	private JPanel jPanel = null;
	private JTabbedPane jTabbedPane = null;
	private JPanel jPanelStructure = null;
	private JPanel jPanelStrA = null;
	private JPanel jPanelCrystalliteSymmetry = null;
	private JPanel jPanelMagneticState = null;
	private JPanel jPanelCoordinateSystem = null;
	private JPanel jPanelStrB = null; // bottom panel in jPanelMagneticState
	//for Crystallite Symmetry
	private JRadioButton jRadioButtonAutomatic = null;
	private JRadioButton jRadioButtonManual = null;
	//for Magnetic State
	private JRadioButton jRadioButtonPararellSpin	=null;
	private JRadioButton jRadioButtonAntiFerro	=null;
	private JRadioButton jRadioButtonFerro		=null;

	private ButtonGroup group = null;
	private ButtonGroup group1 = null;
	private ButtonGroup group2 = null;
	//Accuracy
	private DefaultAccuracy dAcr;
	private PhaseData phaseData;

	private JPanel jPanelUnitCellType = null;
	private JRadioButton jRadioButtonPrimitive = null;
	private JRadioButton jRadioButtonBravais = null;
	private JRadioButton jRadioButtonLattice = null;
	private File phaseDataDir=null;
	private String computationMode="";
	private double lowerVRatio=0.9d;
	private double upperVRatio=1.1d;
	private int numRuns=10;
	private JPanel evVolumePanel;
	private File iodir;
	private HashMap<String, ArrayList<File>> ppfiles =new HashMap<String, ArrayList<File>>(); 
	private String[] usingPotentialFileNames=null;

	/**
	 * Results of File.delete are ignored, so a file that cannot be deleted is left without notice.
	 */
	private void removeGarbageFiles(File dir)throws Exception{
		for(File f: dir.listFiles()){
			if(f.getName().endsWith(".data")||f.getName().endsWith(".pp")||f.getName().startsWith("output")){
				f.delete();
			}
		}
	}

	/**
	 * Copies the per-mode output files and every file ending in computationMode+".dat" into todir.
	 * This includes the names listed in the file-names file, such as nfchgt_<mode>.dat and
	 * continue_<mode>.dat.
	 */
	private void copyFilesForContinuation(String computationMode, File iodir, File todir) throws Exception{
		if(iodir.exists()==false)return;

		File[] files=iodir.listFiles();

		for(int i=0;i<files.length;i++){
			File file=files[i];
			if(file.getName().startsWith("output")&&file.getName().endsWith(computationMode)){
				FileUtils.copyFileToDirectory(file, todir);
			} else if(file.getName().endsWith(computationMode+".dat")){
				FileUtils.copyFileToDirectory(file, todir);
			}
		}

	}

	/**
	 * Only the output files are removed; the .dat files matched by copyFilesForContinuation stay
	 * in iodir.
	 */
	private void removeFilesForContinuation(String computationMode, File iodir)throws Exception{
		if(iodir.exists()==false)return;
		for(File f: iodir.listFiles()){
			if(f.getName().startsWith("output")&&f.getName().endsWith(computationMode)){
				f.delete();
			}
		}
	}

	/**
	 * Runs only when both directories exist. When both ev files are present they are always
	 * deleted; a "yes" first appends their pairs to ev_plots_pres.dat, and a "no" also removes
	 * that file.
	 */
	private void checkPreviousCalculation()throws Exception{
		if(iodir.exists()==false||phaseDataDir.exists()==false)return;
		File evFile=new File(iodir, "ev_plots.dat");
		File volumeratio=new File(phaseDataDir, "volumeratio_ev.dat");
		File evFilePres=new File(iodir, "ev_plots_pres.dat");
		if(evFile.exists()&&volumeratio.exists()){
			int selectedval=JOptionPane.showConfirmDialog(null, 
					"There are previous ev calculation results. Preserve them?",
					"Previous Calculation Rusults",JOptionPane.YES_NO_OPTION);
			if(selectedval==JOptionPane.YES_OPTION){
				makeEvPresFile(evFile, volumeratio, evFilePres);
			} else if(evFilePres.exists()){
				evFilePres.delete();
			}
			evFile.delete();
			volumeratio.delete();
		}
	}

	/**
	 * Pairs each volume ratio with the energy from the ev plot and appends "ratio energy" lines to
	 * outputFile. Nothing is written when the two files yield different counts.
	 */
	private void makeEvPresFile(File evFile, File vOlFile, File outputFile)throws Exception{
		BufferedWriter writer=null;
		BufferedReader readerEv=null;
		BufferedReader readerVol=null;
		ArrayList<String> evData=new ArrayList<String>();
		ArrayList<String> volData=new ArrayList<String>();

		try{
			//read ev data
			readerEv=new BufferedReader(new InputStreamReader(new FileInputStream(evFile)));
			ArrayList<String> lines=new ArrayList<String>();
			String line=null;
			boolean blnStart=true;
			int nPos=-1;

			while((line=readerEv.readLine())!=null){
				line=line.trim();
				if(line.length()==0)continue;
				// Each "iter" line opens a block. Only the last non-empty line of each block is
				// kept: the first line is added and later ones overwrite it at nPos.
				if(line.startsWith("iter")){
					nPos++;
					blnStart=true;
				} else if(blnStart){
					lines.add(line);
					blnStart=false;
				} else {
					lines.set(nPos, line);
				}
			}

			for(int i=0;i<lines.size();i++){
				StringTokenizer st=new StringTokenizer(lines.get(i));
				// The energy is the third whitespace-separated token of the kept line.
				st.nextToken();
				st.nextToken();
				evData.add(st.nextToken());
			}

			//read volume data
			readerVol=new BufferedReader(new InputStreamReader(new FileInputStream(vOlFile)));
			while((line=readerVol.readLine())!=null){
				line=line.trim();
				if(line.length()>0){
					StringTokenizer st=new StringTokenizer(line);
					// Volume lines have the form written by saveEvVolumeRatio, " volume_ratio
					// 0.9", so the second token is the ratio.
					st.nextToken();
					volData.add(st.nextToken());
				}
			}

			//write to output file
			if(evData.size()==volData.size()){
				// The file is opened in append mode, so results kept from earlier runs accumulate.
				writer=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile, true)));
				for(int i=0;i<evData.size();i++){
					writer.write(volData.get(i)+" "+evData.get(i));
					writer.newLine();
				}
			}

		} finally{
			if(writer!=null){try{writer.close();} catch(Exception ex){}}
			if(readerEv!=null){try{readerEv.close();} catch(Exception ex){}}
			if(readerVol!=null){try{readerVol.close();} catch(Exception ex){}}
		}
	}

	private void appendFile(File file1, File file2)throws Exception{
		BufferedWriter writer=null;
		BufferedReader reader=null;
		try{
			writer=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file2, true)));
			reader=new BufferedReader(new InputStreamReader(new FileInputStream(file1)));
			String line=null;
			while((line=reader.readLine())!=null){
				writer.write(line);
				writer.newLine();
			}
		} finally{
			if(writer!=null){try{writer.close();} catch(Exception ex){}}
			if(reader!=null){try{reader.close();} catch(Exception ex){}}
		}
	}

	/**
	 * copy a charge file to working directory
	 * @param todir
	 * @param iodir
	 * @return
	 */
	private boolean copyChargeFile(File todir, File iodir){
		try{
			String 		sTitle	= "Fixed Charge File";
			int			iType	= JOptionPane.INFORMATION_MESSAGE;
			String 		sMsg 	= "Please select the charge file for fixed charge calculation.";
			JOptionPane.showMessageDialog(getContentPane(), sMsg, sTitle, iType);
			File file=getUserSelectedFile(iodir);
			if(file==null) return false;
			// The target name must match the F_CHGT entry that makeFileNamesFile writes for the
			// same computationMode.
			File 	toFile	=	new File(todir, "nfchgt_"+computationMode+".dat");
			FileUtils.copyFile(file, toFile);
			return true;
		}	catch(Exception ex){
			return false;
		}
	}

	private void saveEvVolumeRatio() throws Exception{
		BufferedWriter writer=null;
		try{
			File vrfile=new File(phaseDataDir, "volumeratio_ev.dat");
			writer=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(vrfile)));
			// The step spreads numRuns ratios evenly from lowerVRatio to upperVRatio, so numRuns
			// must be at least 2. With the defaults 0.9, 1.1 and 10 the step is 0.2/9, about
			// 0.0222.
			double increment=(upperVRatio-lowerVRatio)/(numRuns-1);
			// The 0.001 tolerance keeps upperVRatio itself despite rounding in
			// lowerVRatio+increment*i. With the defaults, i runs 0 to 9 and the last ratio is 1.1.
			for(int i=0;!((upperVRatio+0.001)<(lowerVRatio+increment*i));i++){
				double ratio=lowerVRatio+increment*i;
				writer.write(" volume_ratio "+ratio);
				writer.newLine();
				double nextRatio=ratio+increment;
				if(ratio<1d&&1d<nextRatio){//Adding volume ratio 1.0 when the steps skip over it
					// 1.0 is inserted only when both neighbours are more than 0.01 away from it.
					// With the defaults, 1.0 goes between 0.9889 and 1.0111, giving 11 lines for
					// 10 runs.
					if(ratio<0.99&&1.01<nextRatio){
						writer.write(" volume_ratio 1.0");
						writer.newLine();
					}
				}
			}
		} finally {
			if(writer!=null)try{writer.close();}catch(Exception ex){}
		}
	}

	/**
	 * make the file-names file which is used in calculation
	 * @param file
	 */
	private void makeFileNamesFile(File file, int iAtomKind, String[] sPot){
		BufferedWriter bw=null;
		try{
			bw=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
			bw.write("&fnames");
			bw.newLine();
			bw.write(" F_INP    = './phase_input_"+computationMode+".dat'");// Name of the input file
			bw.newLine();
			for(int i=0; i<iAtomKind; i++){
				bw.write(" F_POT("+(i+1)+") = './"+sPot[i]+"'"); // Name of the pseudo-potential file
				bw.newLine();
			}
			bw.write(" F_KPOINT = './kpoint_"+computationMode+".dat'");// Name of the file containing k-points
			bw.newLine();
			bw.write(" F_CHGT   = './nfchgt_"+computationMode+".dat'"); // Name of the charge density file
			bw.newLine();
			bw.write(" F_DYNM   = './nfdynm_"+computationMode+".dat'");
			bw.newLine();
			bw.write(" F_ENF    = './nfefn_"+computationMode+".dat'");
			bw.newLine();
			bw.write(" F_ENERG  = './nfenergy_"+computationMode+".dat'"); // Name of the file containing energy
			bw.newLine();
			bw.write(" F_ZAJ    = './zaj_"+computationMode+".dat'");
			bw.newLine();
			bw.write(" F_CNST   = './cnst_"+computationMode+".dat'");
			bw.newLine();
			bw.write(" F_CNTN   = './continue_"+computationMode+".dat'");
			bw.newLine();
			bw.write(" F_CNTN_BIN = './continue_bin_"+computationMode+".dat'");
			bw.newLine();
			bw.write("&end");
			bw.newLine();
		} catch(Exception ex){
			ex.printStackTrace();
		} finally{
			try{if(bw!=null)bw.close();}catch(Exception ex){ex.printStackTrace();}
		}
	}

	/**
	 * 
	 * @param ppFileNames
	 * @return
	 */
	private int getNumBands(String[] ppFileNames){
		int iAtomKind=phaseData.getAtomKind();
		String[] elements=phaseData.getELEMENT();
		phaseData.getPotElement();
		int[] atomsInMol=phaseData.getAtomInMol();
		int numBands=0;
		for(int i=0;i<iAtomKind;i++){
			// ppfiles is keyed by lower-case element name. Elements with no listed files add no
			// bands.
			ArrayList<File> files=ppfiles.get(elements[i].toLowerCase());
			if(files==null||files.size()==0)continue;
			String ppfileName=ppFileNames[i];
			// Falls back to the first listed file when no name matches ppfileName. If several
			// match, the last one wins.
			File ppfile=files.get(0);
			for(int j=0;j<files.size();j++){
				if(files.get(j).getName().equalsIgnoreCase(ppfileName)) ppfile=files.get(j);
			}
			if(ppfile.exists()){
				try{
					PotentialFileReader ppreader=new PotentialFileReader(ppfile);
					ppreader.read();
					// Integer division is applied per element. For example, 3 atoms with an Ival
					// of 5 add 15/2 = 7 bands.
					numBands+=atomsInMol[i]*ppreader.getIval()/2;
				} catch(Exception ex){
					ex.printStackTrace();
					String 		sTitle	= "Band Check";
					int		iType 	= JOptionPane.ERROR_MESSAGE;
					JOptionPane.showMessageDialog(null, 
							"An error occored while reading '"+ppfile+"'.", sTitle, iType);
				}
			}
		}
		return numBands;
	}

	/**
	 * 
	 * @return
	 */
	private int getNumBands(){
		int iAtomKind=phaseData.getAtomKind();
		String[] elements=phaseData.getELEMENT();
		phaseData.getPotElement();
		int[] atomsInMol=phaseData.getAtomInMol();
		int numBands=0;
		for(int i=0;i<iAtomKind;i++){
			ArrayList<File> files=ppfiles.get(elements[i].toLowerCase());
			if(files==null||files.size()==0)continue;
			File ppfile=files.get(0);
			if(ppfile.exists()){
				try{
					PotentialFileReader ppreader=new PotentialFileReader(ppfile);
					ppreader.read();
					numBands+=atomsInMol[i]*ppreader.getIval()/2;
				} catch(Exception ex){
					ex.printStackTrace();
					String 		sTitle	= "Band Check";
					int		iType 	= JOptionPane.ERROR_MESSAGE;
					JOptionPane.showMessageDialog(null, 
							"An error occored while reading '"+ppfile+"'.", sTitle, iType);
				}
			}
		}
		return numBands;
	}

	/**
	 * 
	 * @param toDir
	 * @throws Exception
	 */
	private void copyPotentialParameterFiles(File toDir) throws Exception{
		for(int i=0;i<usingPotentialFileNames.length;i++){
			String fname=usingPotentialFileNames[i];
			// The element key is the file name up to its first "_". A name without "_" is used
			// whole, and an empty name throws NoSuchElementException.
			StringTokenizer st=new StringTokenizer(fname, "_");
			String atomName=st.nextToken();
			File ppFile=null;
			if(atomName!=null){
				ArrayList<File> files=ppfiles.get(atomName.toLowerCase());
				if(files!=null){
					for(int j=0;j<files.size();j++){
						ppFile=files.get(j);
						if(ppFile.getName().equalsIgnoreCase(fname)){
							FileUtils.copyFileToDirectory(ppFile, toDir);
							break;
						}
					}
				}
			}
			// ppFile remains null only when the element has no listed files, and that is the only
			// case that throws here.
			if(ppFile==null){
				throw new Exception("Pseudo-potential file '"+fname+"' does not exist.");
			}
		}
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			// With a null layout, child bounds come from their explicit sizes rather than from a
			// layout manager.
			jPanel.setLayout(null);
			jPanel.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, 
					TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanel.setSize(new Dimension(477, 520));
			jPanel.add(getJTabbedPane(), null);
		}
		return jPanel;
	}
	/**
	 * This method initializes jTabbedPane	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			jTabbedPane.setPreferredSize(new Dimension(515, 465));
			jTabbedPane.setSize(new Dimension(515, 465));
			jTabbedPane.addTab("Structure", null, getJPanelStructure(), null);
			jTabbedPane.addTab("Accuracy", null, getJPanelAccuracy(), null);
			jTabbedPane.addTab("ChargeMixing", null, getJPanelChargeMix(), null);
			jTabbedPane.addTab("WavefunctionSolver", null, getJPanelWavefunctionA(), null);
			jTabbedPane.addTab("StructureEvolution", null, getJPanelStructureEvolution(), null);
			jTabbedPane.addTab("Control", null, getJPanelControls(), null);

			jTabbedPane.addTab("PostProcessing", null, getJPanelPostProcess(), null);

			jTabbedPane.addTab("Output", null, getJPanelOutput(), null);
			JPanel ekcalPanel=null;
			if(computationMode.equalsIgnoreCase("dos")
					||computationMode.equalsIgnoreCase("band")){
				//set the ek convergence plot enabled
				dAcr.setBEkcalCheck(true);
				ekcalPanel=getJPanelEkcal();
				jTabbedPane.addTab("EkConvergence", null, ekcalPanel, null);
			} else {
				dAcr.setBEkcalCheck(false);
				ekcalPanel=getJPanelEkcal();
			}

			// The panel is created in every mode so the listener below can compare against it. It
			// becomes a tab only in ev mode.
			evVolumePanel=new JPanel();
			evVolumePanel.setLayout(new BoxLayout(evVolumePanel, BoxLayout.Y_AXIS));
			if(computationMode.equalsIgnoreCase("ev")){
				jTabbedPane.addTab("ev",null, evVolumePanel, null);
			}

			jTabbedPane.addTab("Coords", null, getJPanelCoord(), null);

			jTabbedPane.addChangeListener(new ChangeListener(){
				public void stateChanged(ChangeEvent arg0) {
					try{
						if(jTabbedPane.getSelectedComponent()==evVolumePanel){
							// The panel is rebuilt on every selection so that it follows the
							// current lattice or vector choice on the Structure tab.
							evVolumePanel.removeAll();
							if(jRadioButtonLattice.isSelected()){
								createLatticeVolumeRangePanel(evVolumePanel);
							} else {
								createVectorVolumeRangePanel(evVolumePanel);
							}
						} 
					} catch(Exception ex){
						ex.printStackTrace();
						String 		sTitle	= "EV Curve Settings";
						int		iType 	= JOptionPane.ERROR_MESSAGE;
						JOptionPane.showMessageDialog(null, ex.getMessage(), sTitle, iType);
					}
				}
			});
		}
		return jTabbedPane;
	}

	/**
	 * This method initializes jPanelStructure	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelStructure() {
		if (jPanelStructure == null) {
			jPanelStructure = new JPanel();
			jPanelStructure.setLayout(new BoxLayout(jPanelStructure, BoxLayout.Y_AXIS));
			jPanelStructure.setPreferredSize(new Dimension(460, 300));
			jPanelStructure.add(getJPanelCell(), null);
			jPanelStructure.add(getJPanelStrA(), null);
		}
		return jPanelStructure;
	}
	/**
	 * This method initializes jPanelStrA	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelStrA() {
		if (jPanelStrA == null) {
			jPanelStrA = new JPanel();
			jPanelStrA.setLayout(new BoxLayout(jPanelStrA, BoxLayout.Y_AXIS));
			jPanelStrA.add(getJPanel4(), null);
			jPanelStrA.add(getJPanelMagneticState(), null);
		}
		return jPanelStrA;
	}

	/**
	 * This method initializes jPanelUnitCellType	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelUnitCellType() {
		if (jPanelUnitCellType == null) {
			jPanelUnitCellType = new JPanel();
			jPanelUnitCellType.add(getJRadioButtonPrimitive(), null);
			jPanelUnitCellType.add(getJRadioButtonBravais(), null);
			// The group makes the two unit-cell buttons mutually exclusive.
			group=new ButtonGroup();
			group.add(jRadioButtonPrimitive);
			group.add(jRadioButtonBravais);
		}
		return jPanelUnitCellType;
	}
	/**
	 * This method initializes jPanelCrystalliteSymmetry	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelCrystalliteSymmetry() {
		if (jPanelCrystalliteSymmetry == null) {
			FlowLayout flowLayout5 = new FlowLayout();
			flowLayout5.setAlignment(FlowLayout.LEFT);
			flowLayout5.setHgap(5);
			flowLayout5.setVgap(0);
			jPanelCrystalliteSymmetry=new JPanel();
			jPanelCrystalliteSymmetry.setPreferredSize(new Dimension(240, 45));
			jPanelCrystalliteSymmetry.setLayout(flowLayout5);
			jPanelCrystalliteSymmetry.setBorder(BorderFactory.createTitledBorder(null, "Crystallite Symmetry", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelCrystalliteSymmetry.add(getJRadioButtonAutomatic(), null);
			jPanelCrystalliteSymmetry.add(getJRadioButtonManual(), null);
			jPanelCrystalliteSymmetry.add(getJButtonSymmetryDetails(), null);
			group1=new ButtonGroup();
			group1.add(jRadioButtonAutomatic);
			group1.add(jRadioButtonManual);
		}
		return jPanelCrystalliteSymmetry;
	}
	/**
	 * This method initializes jPanelMagneticState	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelMagneticState() {
		if (jPanelMagneticState == null) {
			FlowLayout flowLayout9 = new FlowLayout();
			flowLayout9.setAlignment(FlowLayout.LEFT);
			flowLayout9.setVgap(0);
			jPanelMagneticState=new JPanel();
			jPanelMagneticState.setPreferredSize(new Dimension(416, 90));
			jPanelMagneticState.setLayout(flowLayout9);
			jPanelMagneticState.setBorder(BorderFactory.createTitledBorder(null, "Magnetic State", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelMagneticState.add(getJRadioButtonPararellSpin(), null);
			jPanelMagneticState.add(getJRadioButtonAntiFerro(), null);
			jPanelMagneticState.add(getJRadioButtonFerro(), null);
			jPanelMagneticState.add(getJPanelStrB(), null);
			// Grouping keeps exactly one magnetic state selectable at a time.
			group2=new ButtonGroup();
			group2.add(jRadioButtonPararellSpin);
			group2.add(jRadioButtonAntiFerro);
			group2.add(jRadioButtonFerro);		
		}
		return jPanelMagneticState;
	}
	/**
	 * This method initializes jPanelCoordinateSystem	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelCoordinateSystem() {
		if (jPanelCoordinateSystem == null) {
			FlowLayout flowLayout6 = new FlowLayout();
			flowLayout6.setAlignment(FlowLayout.LEFT);
			flowLayout6.setVgap(0);
			jPanelCoordinateSystem = new JPanel();
			jPanelCoordinateSystem.setPreferredSize(new Dimension(170, 45));
			jPanelCoordinateSystem.setLayout(flowLayout6);
			jPanelCoordinateSystem.setBorder(BorderFactory.createTitledBorder(null, "Coordinate System", 
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, 
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelCoordinateSystem.add(getJComboBoxCoodinateSym(), null);
		}
		return jPanelCoordinateSystem;
	}
	/**
	 * This method initializes jPanelStrB	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelStrB() {
		if (jPanelStrB == null) {
			FlowLayout flowLayout14 = new FlowLayout();
			flowLayout14.setAlignment(FlowLayout.RIGHT);
			flowLayout14.setVgap(3);
			flowLayout14.setHgap(5);
			jPanelStrB = new JPanel();
			jPanelStrB.setPreferredSize(new Dimension(450, 30));
			jPanelStrB.setLayout(flowLayout14);
			jPanelStrB.add(getJButtonStructureDetails(), null);
		}
		return jPanelStrB;
	}
}
