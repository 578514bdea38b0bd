package com.welvitix.workspace.phase.dialog;

import java.awt.Component;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.io.FileUtils;

public class SettingsDialog extends JDialog {

    private javax.swing.JPanel jContentPane = null; 
    private JTable jTableElementList=null;
    private JTable jTableChargeMixing = null;
    
    private DefaultAccuracy dAcr;
    private DefaultChargeMixing dChr;
    private DefaultWavefunction dWav;
    private PhaseData phaseData;
    
    private int iAtomSum;
    int iSelectedRow = 0;

    private DefaultTableModel defaultTableModel;   
	private DefaultTableModel defaultTableModel2;
	private DefaultTableModel defaultTableModel4;
	
	private int iChargeRowCount;
	
	private String[] sE_No; 
	private String[] sElement_Name; 
	private String[] sAtom_Num; 
	private String[] sMass;
	private String[] sNum;
	private String[] sPotFile;
	private String[] sZeta;
	private JComboBox[] elementComboBox;

    DecimalFormat tableFormat=new DecimalFormat("##0.00000000");
    DecimalFormat coordTableFormat=new DecimalFormat("##0.00000000");

    private JTable jTableCellVector = null;
    
    private JTextField jTextFieldAcell=null;
    private JTextField jTextFieldAlpha=null;
    private JTextField jTextFieldBcell=null;
    private JTextField jTextFieldBeta=null;
    private JTextField jTextFieldCcell=null;
    private JTextField jTextFieldGamma=null;
    
    private String sReadingTab = null;
    private JPanel controlButtonPanel=null;

    private File phaseDataDir = null;
    private File phaseDataFile = null;
    private File phaseDataFileCommon= null;
    private File phaseFileNamesFile = null;

    private boolean result = false;    
    
    private String computationMode = "";

    private File kpointFile = null;

    private HashMap<String, ArrayList<File>> ppfiles = new HashMap<>();

    private javax.swing.DefaultComboBoxModel potentialComboModel = null;

    private void setCoordinateList() {
        iAtomSum = phaseData.getAtomSum();
        String[] sAtomNewRow = { "", "", "", "", "", "", "", "" };
        // Clear the rows first so that calling this again rebuilds the table instead of appending
        // to it.
        this.defaultTableModel.setRowCount(0);
        for (int i = 0; i < phaseData.getAtomSum(); i++) {
            this.defaultTableModel.addRow(sAtomNewRow);
            this.defaultTableModel.setValueAt(Integer.valueOf(i + 1), i, 0);
            // Coordinates are stored as strings and reformatted to 8 decimals, e.g. "0.5" becomes
            // "0.50000000". A non-numeric entry throws NumberFormatException.
            this.defaultTableModel.setValueAt(this.coordTableFormat.format(Double.parseDouble((String)phaseData.getSXcoord().get(i))), i, 1);
            this.defaultTableModel.setValueAt(this.coordTableFormat.format(Double.parseDouble((String)phaseData.getSYcoord().get(i))), i, 2);
            this.defaultTableModel.setValueAt(this.coordTableFormat.format(Double.parseDouble((String)phaseData.getSZcoord().get(i))), i, 3);
            this.defaultTableModel.setValueAt(phaseData.getSAtomNames().get(i), i, 4);
            // Only "1" or "yes" count as mobile; any other value, including "true", is shown as
            // "no".
            if ((((String)phaseData.getSMobile().get(i)).equals("1")) || (((String)phaseData.getSMobile().get(i)).equals("yes")))
                this.defaultTableModel.setValueAt("yes", i, 5);
            else {
                this.defaultTableModel.setValueAt("no", i, 5);
            }
            this.defaultTableModel.setValueAt(phaseData.getSWeight().get(i), i, 6);
            this.defaultTableModel.setValueAt(phaseData.getSThermo().get(i), i, 7);
        }
    }

	private void setElementList(){

		// All per-element arrays are sized by getAtomKind(), and index i here is also table row i
		// below.
		this.sE_No=new String[phaseData.getAtomKind()];
		this.sElement_Name=new String[phaseData.getAtomKind()];
		this.sAtom_Num=new String[phaseData.getAtomKind()];
		this.sMass=new String[phaseData.getAtomKind()];
		this.sNum=new String[phaseData.getAtomKind()];
		this.sPotFile=new String[phaseData.getAtomKind()];
		this.sZeta=new String[phaseData.getAtomKind()];

        this.elementComboBox = new JComboBox[phaseData.getAtomKind()];

		String[] sElementNewRow={"","","","","","", ""};

        final HashSet<String> defaultPPFiles = getDefaultPotentialFiles();

		//Set element table from the phase data
        for (int i = 0; i < phaseData.getAtomKind(); i++) {
            this.sE_No[i] = Integer.toString(i + 1);
            this.sElement_Name[i] = phaseData.getELEMENT()[i];
            this.sAtom_Num[i] = Integer.toString(phaseData.getNumElement()[i]);
            this.sMass[i] = Double.toString(phaseData.getMassElement()[i]);
            this.sNum[i] = Integer.toString(phaseData.getAtomInMol()[i]);
            
            // Lookup keys in ppfiles are lower-case, so an element name such as "Si" is matched
            // under "si".
            ArrayList<File> files = ppfiles.get(sElement_Name[i].toLowerCase());
            if(files==null || 0>=files.size()){
            	sPotFile[i] = "Not Found";
            }else{
                sPotFile[i] = files.get(0).getName();
                for(int j=1; j<files.size(); j++){
                	// if a later parameter file is one of the defaultPPFiles, use it. 
                	if(defaultPPFiles.contains(files.get(j).getName())){ 
                		sPotFile[i] = files.get(j).getName();
                		break;
                	}
                }
            }
            this.sZeta[i] = Double.toString(phaseData.getZetaElement()[i]);
        }

        DefaultTableColumnModel cmodel = (DefaultTableColumnModel)jTableElementList.getColumnModel();
        
        javax.swing.JComboBox cb = new javax.swing.JComboBox(new DefaultComboBoxModel());
		potentialComboModel = (javax.swing.DefaultComboBoxModel)cb.getModel();
        
        // One combo model is shared by all rows and refilled on every edit from the element in
        // column 1. Rows with no files get an empty list, and the preselected entry comes from
        // sPotFile, not from the cell's current value.
        cmodel.getColumn(6).setCellEditor(new DefaultCellEditor(cb){
			@Override
			public Component getTableCellEditorComponent(JTable table, Object value,
	                boolean isSelected, int row, int col) {
				String atom = table.getValueAt(row, 1).toString();
				potentialComboModel.removeAllElements();
				ArrayList<File> files = ppfiles.get(atom.toLowerCase());
				if(files!=null && 0<files.size()){
					for(int i=0; i<files.size(); i++){
						potentialComboModel.addElement(files.get(i).getName());
					}
					potentialComboModel.setSelectedItem(sPotFile[row]);
				}
				return editorComponent;
			}
		});
        
        this.defaultTableModel4.setRowCount(0);
		for (int i=0;i<phaseData.getAtomKind();i++) 
		{
			this.defaultTableModel4.addRow(sElementNewRow);
			this.defaultTableModel4.setValueAt(sE_No[i], i, 0);
			this.defaultTableModel4.setValueAt(sElement_Name[i], i, 1);
			this.defaultTableModel4.setValueAt(sAtom_Num[i], i, 2);
			this.defaultTableModel4.setValueAt(sMass[i], i, 3);
			this.defaultTableModel4.setValueAt(sZeta[i], i, 4);
			this.defaultTableModel4.setValueAt(sNum[i], i, 5);
			this.defaultTableModel4.setValueAt(sPotFile[i], i, 6);
		}
	}

	void setUnitCell(){
		// Double.toString keeps full precision here, unlike the fixed 8-decimal format used in the
		// tables.
		jTextFieldAcell.setText(Double.toString(phaseData.getdX()));
		jTextFieldBcell.setText(Double.toString(phaseData.getdY()));
		jTextFieldCcell.setText(Double.toString(phaseData.getdZ()));
		jTextFieldAlpha.setText(Double.toString(phaseData.getAlpha()));
		jTextFieldBeta.setText(Double.toString(phaseData.getBeta()));
		jTextFieldGamma.setText(Double.toString(phaseData.getGamma()));
	}

    void setVector() {
        // Rows 0, 1 and 2 hold the a, b and c vectors. Columns 1 to 3 get their three components,
        // and column 0 is left as is.
        this.jTableCellVector.setValueAt(this.tableFormat.format(phaseData.getAVec()[0]), 0, 1);
        this.jTableCellVector.setValueAt(this.tableFormat.format(phaseData.getAVec()[1]), 0, 2);
        this.jTableCellVector.setValueAt(this.tableFormat.format(phaseData.getAVec()[2]), 0, 3);

        this.jTableCellVector.setValueAt(this.tableFormat.format(phaseData.getBVec()[0]), 1, 1);
        this.jTableCellVector.setValueAt(this.tableFormat.format(phaseData.getBVec()[1]), 1, 2);
        this.jTableCellVector.setValueAt(this.tableFormat.format(phaseData.getBVec()[2]), 1, 3);

        this.jTableCellVector.setValueAt(this.tableFormat.format(phaseData.getCVec()[0]), 2, 1);
        this.jTableCellVector.setValueAt(this.tableFormat.format(phaseData.getCVec()[1]), 2, 2);
        this.jTableCellVector.setValueAt(this.tableFormat.format(phaseData.getCVec()[2]), 2, 3);
    }

    void chrAdd(boolean edit) {
        // New rows are numbered one past the current row count, so with 3 rows the new one is No.
        // 4. This number is also written back into dChr.
        this.iChargeRowCount = (this.jTableChargeMixing.getRowCount() + 1);
        this.dChr.setNo(this.iChargeRowCount);
        this.dChr.setsNo(Integer.toString(this.dChr.getNo()));
        String[] sChargeDefaultData = { this.dChr.getsNo(), this.dChr.getMixingMethod(), this.dChr.getsRmxs(), 
        		this.dChr.getsRmxe(), this.dChr.getsItr(), this.dChr.getVar(), 
        		this.dChr.getsPrec(), this.dChr.getsIstr(), this.dChr.getsNbmix(), this.dChr.getUpdate() };
        this.defaultTableModel2.addRow(sChargeDefaultData);
    }

    void chrEdit(boolean edit) {
        // iSelectedRow must be a valid row of the charge mixing table, or setValueAt throws.
        this.jTableChargeMixing.setValueAt(this.dChr.getsNo(), this.iSelectedRow, 0);
        this.jTableChargeMixing.setValueAt(this.dChr.getMixingMethod(), this.iSelectedRow, 1);
        this.jTableChargeMixing.setValueAt(this.dChr.getsRmxs(), this.iSelectedRow, 2);
        this.jTableChargeMixing.setValueAt(this.dChr.getsRmxe(), this.iSelectedRow, 3);
        this.jTableChargeMixing.setValueAt(this.dChr.getsItr(), this.iSelectedRow, 4);
        this.jTableChargeMixing.setValueAt(this.dChr.getVar(), this.iSelectedRow, 5);
        this.jTableChargeMixing.setValueAt(this.dChr.getsPrec(), this.iSelectedRow, 6);
        this.jTableChargeMixing.setValueAt(this.dChr.getsIstr(), this.iSelectedRow, 7);
        this.jTableChargeMixing.setValueAt(this.dChr.getsNbmix(), this.iSelectedRow, 8);
        this.jTableChargeMixing.setValueAt(this.dChr.getUpdate(), this.iSelectedRow, 9);
    }

    void setNumBands(int numBand) {
        this.dWav.setNumBand(numBand);
    }

    void incorrectDataError(String item, int iErrorNum) {
        // UIManager.put changes the OK button text globally, for every later option pane in the
        // application.
        javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
        String sTitle = "Error_Message";
        String sMsg = "Incorrect data entered ";
        // 0 is JOptionPane.ERROR_MESSAGE; infoMessage below uses 1, INFORMATION_MESSAGE.
        int iType = 0;
        javax.swing.JOptionPane.showMessageDialog(getContentPane(), sMsg + item + ". Error No. : " + iErrorNum, sTitle, iType);
    }

    void bdlFileError(String item, int iErrorNum) {
        javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
        String sTitle = "Error_Message";
        String sMsg = "Please open a bdl File.";
        int iType = 0;
        javax.swing.JOptionPane.showMessageDialog(getContentPane(), sMsg, sTitle, iType);
    }

    void extensionError(int iErrorNum) {
        javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
        String sTitle = "Error_Message";
        String sMsg = "Extension Error";
        int iType = 0;
        javax.swing.JOptionPane.showMessageDialog(getContentPane(), sMsg + ". Error No. : " + iErrorNum, sTitle, iType);
    }

    void notInputError(String item, int iErrorNum)
    {
        javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
        String sTitle = "Error_Message";
        String sMsg = "Please input the ";
        int iType = 0;
        javax.swing.JOptionPane.showMessageDialog(getContentPane(), sMsg + item + ". Error No. : " + iErrorNum, sTitle, iType);
    }

    void writingError(String item, int iErrorNum) {
        javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
        String sTitle = "Error_Message";
        String sMsg = "Please Check " + this.sReadingTab + ".";
        int iType = 0;
        javax.swing.JOptionPane.showMessageDialog(getContentPane(), sMsg + ". Error No. : " + iErrorNum, sTitle, iType);
    }

    void notSelectedRowError(String item, int iErrorNum) {
        javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
        String sTitle = "Error_Message";
        String sMsg = "Please select a row of the ";
        int iType = 0;
        javax.swing.JOptionPane.showMessageDialog(getContentPane(), sMsg + item + ". Error No. : " + iErrorNum, sTitle, iType);
    }

    void infoMessage(String sMSG) {
        javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
        String sTitle = "OK_Message";
        String sMsg = sMSG;
        int iType = 1;
        javax.swing.JOptionPane.showMessageDialog(getContentPane(), sMsg, sTitle, iType);
    }

    void checkMessage(int iErrorNum) {
        javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
        String sTitle = "Check_Message";
        int iType = 0;
        javax.swing.JOptionPane.showMessageDialog(getContentPane(), "Please input more than " + phaseData.getBandCheck() + ". Error No. : " + iErrorNum, sTitle, iType);
    }

    void inputMessage(String item, int iErrorNum)
    {
        javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
        String sTitle = "Error_Message";
        String sMsg = "Input the ";
        int iType = 0;
        javax.swing.JOptionPane.showMessageDialog(getContentPane(), sMsg + item + ". Error No.:" + iErrorNum, sTitle, iType);
    }


    private JPanel getJContentPane() {
        // The pane is built once and reused on later calls.
        if (this.jContentPane == null) {
            this.jContentPane = new JPanel();
            this.jContentPane.setLayout(new java.awt.BorderLayout());
            this.jContentPane.add(getJPanel(), "Center");
            this.jContentPane.add(getControlButtonPanel(), "South");
        }
        return this.jContentPane;
    }
    
    JPanel getControlButtonPanel() {
    	  // The panel and its listeners are created only on the first call, so listeners are never
    	  // added twice.
    	  if (this.controlButtonPanel == null) {
    	   this.controlButtonPanel = new JPanel();
    	   final JButton btnOk = new JButton("OK");
    	   final JButton btnCancel = new JButton("Cancel");
    	   new JButton("Apply");
    	   final JButton btnDefault = new JButton("Default Settings");

    	   btnOk.addActionListener(new java.awt.event.ActionListener() {
    	    public void actionPerformed(java.awt.event.ActionEvent e) 
    	    {
    	     int iExitOption;
			try {
				iExitOption = JOptionPane.showConfirmDialog(
				  SettingsDialog.this.getContentPane(),
				  "Save the changes to the settings file phase_input_"+computationMode+".dat?",
				  "Save and Exit", javax.swing.JOptionPane.YES_NO_OPTION);
			
				if(iExitOption!=JOptionPane.YES_OPTION){
					return;
				}
				
				// With the 'file' sampling method, saving is refused unless a kpoint file is set
				// and exists on disk. The dialog stays open and result stays false.
				if(dAcr.getKsamplingMethod().equalsIgnoreCase("file") && (kpointFile == null || !kpointFile.exists())){
					 String sTitle = "Save settings";    
					 int iType = 0;
					 JOptionPane.showMessageDialog(getContentPane(), 
								"Ksampling method is set to 'file', but no kpoint template file is selected.", sTitle, iType);
					return;
				}
				
				// When phaseDataFile is null nothing is written, yet the dialog still closes with
				// result true.
				if(phaseDataFile!=null){
					saveSettings(phaseDataFile, phaseFileNamesFile);
					
					// The common copy is taken only after saveSettings and only if the file now
					// exists, so it always mirrors the freshly saved file.
					if((phaseDataFileCommon!=null) && phaseDataFile.exists()) {
						FileUtils.copyFile(phaseDataFile, phaseDataFileCommon);
					}
					if(phaseDataDir!=null) {
					    File toDir = phaseDataDir;
					    copyPotentialParameterFiles(toDir);
					    File kpointFileCommon = null;
					    // Each known computation mode maps to its own kpoint file name; any other
					    // mode leaves this null.
					    if(computationMode.equalsIgnoreCase("ev")){
					    	kpointFileCommon= new File(phaseDataDir, "kpoint_ev.dat");
					    }else if(computationMode.equalsIgnoreCase("scf")){
					    	kpointFileCommon= new File(phaseDataDir, "kpoint_scf.dat");
					    }else if(computationMode.equalsIgnoreCase("dos")){
					    	kpointFileCommon= new File(phaseDataDir, "kpoint_dos.dat");
					    }else if(computationMode.equalsIgnoreCase("band")){
					    	kpointFileCommon= new File(phaseDataDir, "kpoint_band.dat");
					    }
					    if(kpointFileCommon!=null 
					    		&& kpointFileCommon.exists())
					    {
					    }
				    }
				}
				// result becomes true only after every save and copy step has succeeded; any
				// exception skips this and keeps the dialog open.
				result = true;
				setVisible(false);
				dispose();
				return;
			} catch (Exception ex) {
				ex.printStackTrace();
				String sTitle = "Save";
				int iType = 0;
				JOptionPane.showMessageDialog(SettingsDialog.this.getContentPane(), ex.getMessage(), sTitle, iType);
			}
   	     }
    	    });

    	    btnCancel.addActionListener(new java.awt.event.ActionListener()
    	     {
    	         public void actionPerformed(java.awt.event.ActionEvent e) {
    	             setVisible(false);
    	             dispose();
    	         }
    	     });
    	    
    	    btnDefault.addActionListener(new java.awt.event.ActionListener()
    	     {
    	         public void actionPerformed(java.awt.event.ActionEvent e) {
    	        	 try {
    	     	        JOptionPane.showConfirmDialog(
    	    	        		SettingsDialog.this.getContentPane(),
								"Load default settings. Current data is discarded. OK?",
    	    	    	        		"Load Default", javax.swing.JOptionPane.YES_NO_OPTION);
    	        	 }catch(Exception ex){}
    	         }
    	     });
    	    
    	    this.controlButtonPanel.add(btnOk);
    	    this.controlButtonPanel.add(btnDefault);
    	    this.controlButtonPanel.add(btnCancel);
    	  }
    	  return this.controlButtonPanel;
    }
    
    /**
     * True only after OK completed the save path. Cancel or closing the dialog leaves it false.
     */
    public boolean getResult(){
    	return result;
    }

	
	/**
	 * Returns true when the string encodes to exactly one byte per char in the platform default
	 * charset. Under UTF-8, "abc" gives 3 chars and 3 bytes, so true; "é" gives 1 char and 2
	 * bytes, so false.
	 */
	private boolean halfSizeChar(String s){
		byte[] bytes = s.getBytes();
		int beams=s.length();
		if(beams==bytes.length){
			return true;
		}
		return false;
	}

     /**
      * Constructing this exception immediately shows a modal "Please Input ..." dialog, so the
      * user sees the message even if the exception is caught silently.
      */
     class NoValueException extends Exception{
     	NoValueException(String s){
     		javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
     		String sTitle = "Error_Message";
     		String sMsg = "Please Input "+s+".";
     		int iType=0;
     		javax.swing.JOptionPane.showMessageDialog(SettingsDialog.this.getContentPane(),sMsg, sTitle, iType);
     	}
     }

     /**
      * Constructing this exception immediately shows a modal error dialog, before it is ever
      * thrown, so create it only at the point where the message should appear.
      */
     class HalfSizeCharException extends Exception{
     	HalfSizeCharException(String s){
     		javax.swing.UIManager.put("OptionPane.okButtonText", "OK");
     		String sTitle = "Error_Message";
     		String sMsg = "Please Check "+s+".";
     		int iType=0;
     		javax.swing.JOptionPane.showMessageDialog(SettingsDialog.this.getContentPane(),sMsg, sTitle, iType);
     	}
     }
     
     static void closingForm() {
         int iExitOption = javax.swing.JOptionPane.showConfirmDialog(null, 
             "Exit the Application?", 
             "Application Done", javax.swing.JOptionPane.YES_NO_OPTION);
         // 0 is JOptionPane.YES_OPTION; answering yes ends the whole JVM.
         if (iExitOption == 0)
        	 System.exit(0);
     }

}
