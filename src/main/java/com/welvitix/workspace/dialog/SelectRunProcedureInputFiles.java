/*
 * Holds the input-file slots for running a procedure, each with a label and a path, where an empty
 * path means unset. checkForMultiProc sizes and labels the slots from the property name or
 * procedure ID: two for saddle search or docking, five for NEB, otherwise one. setInput opens a
 * project-member picker seeded with the current paths and labels, then writes the choices back.
 * getPaths and getInputListModel read the slots out, and every index argument accepts LAST for the
 * final slot.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.CACheFileType;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.KnownProcedures;
import com.welvitix.ResourceManager;

import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.ListModel;

public class SelectRunProcedureInputFiles {
	private class InputSet{
		private String label;
		private String path="";
	}
	/**
	 * Index alias that each accessor turns into paths.length-1, e.g. 1 with two slots or 4 with
	 * five.
	 */
	public static final int LAST=-1;
	private JDialog parent;
	/**
	 * Replaced as a whole by setupPaths, so a resize drops every earlier path and label; the
	 * constructor makes one slot, so index 0 always exists.
	 */
	private InputSet[] paths;

	private static final String CHEM_SAMPLE_LABEL="chemical sample";

	private static final String SEARCH_FOR_SADDLE="search for saddle";

	public SelectRunProcedureInputFiles(JDialog parent){
		this.parent=parent;
		setupPaths(1);
	}

	public String getPath(int index) {
		if(index== LAST)index=this.paths.length-1;
		return paths[index].path;
	}

	public void setPath(int index, String path) {
		if(index== LAST)index=this.paths.length-1;
		this.paths[index].path = path;
	}

	public void resetPath(int index) {
		if(index==SelectRunProcedureInputFiles.LAST)index=this.paths.length-1;
		this.paths[index].path = "";
	}
	
	public boolean isPathEmpty(int index){
		if(index==SelectRunProcedureInputFiles.LAST)index=this.paths.length-1;
		return this.paths[index].path.equals("");
	}

	public String getLabel(int index) {
		if(index==SelectRunProcedureInputFiles.LAST)index=this.paths.length-1;
		return this.paths[index].label;
	}

	public void setLabel(int index, String label) {
		if(index==SelectRunProcedureInputFiles.LAST)index=this.paths.length-1;
		this.paths[index].label = label;
	}
	
	/**
	 * Skips unset slots, so paths {"a", "", "c"} give {"a", "c"} and callers lose the slot
	 * positions.
	 */
	public String[] getPaths() {
		ArrayList<String>nonEmptyPaths=new ArrayList<String>();
		for(int i=0; i<this.paths.length; i++) {
			if(!isPathEmpty(i)) {
				nonEmptyPaths.add(getPath(i));
			}
		}
		return nonEmptyPaths.toArray(new String[nonEmptyPaths.size()]);
	}

	/**
	 * Resizes and relabels the input slots to match the given property or procedure.
	 * Note: when the number of slots changes, only the first input file is kept; the others are cleared.
	 */
	public void checkForMultiProc(String propertyName, String procedureID) {
		// Saved before any resize because setupPaths discards all slots; only this first path
		// survives a change in slot count.
		String temp=getPath(0);
		if(propertyName!=null && propertyName.equals(SEARCH_FOR_SADDLE)){
			// Resizes only when the count differs, so repeated calls keep all paths and just
			// reapply the labels.
			if(this.paths.length!=2){
				setupPaths(2);
				setPath(0, temp);
				resetPath(SelectRunProcedureInputFiles.LAST);
			}
			setLabel(0, ResourceManager.getResource("REACTANT"));
			setLabel(LAST, ResourceManager.getResource("PRODUCT"));
		}
		else if(procedureID!=null &&  (procedureID.indexOf("FastDock_Dock2")>-1 || KnownProcedures.isAutoDock(procedureID))){
			if(this.paths.length!=2){
				setupPaths(2);
				setPath(0, temp);
				resetPath(LAST);
			}
			setLabel(0, ResourceManager.getResource("TARGET"));
			setLabel(LAST, ResourceManager.getResource("LIGAND"));
		}
		else if(procedureID!=null && procedureID.equals(KnownProcedures.QECalcType.NEB.getProcID())){
			if(this.paths.length!=5){
				setupPaths(5);
				setPath(0, temp);
				for(int i=1; i<this.paths.length;i++)resetPath(i);
			}
			setLabel(0, ResourceManager.getResource("RUN_PROC_FIRST_IMAGE"));
			// With five slots the labels are first image at 0, intermediate at 1 to 3 and last
			// image at 4.
			for(int i=1; i<this.paths.length-1;i++){
				setLabel(i, ResourceManager.getResource("RUN_PROC_INTERM_IMAGE"));
			}
			setLabel(LAST, ResourceManager.getResource("RUN_PROC_LAST_IMAGE"));
		}
		else{
				// Rebuilds even when there is already one slot; the label and saved path are then
				// restored, so the single path is kept.
				setupPaths(1);
				setLabel(0, CHEM_SAMPLE_LABEL);
				setPath(0, temp);
		}

	}

	public boolean isMultiProc() {
		return this.paths.length > 1;
	}

	private void setupPaths(int size) {
		this.paths = new InputSet[size];
		for (int i = 0; i < size; i++) {
			this.paths[i] = new InputSet();
		}

	}

	public ListModel<String> getInputListModel(){
		DefaultListModel<String>model=new DefaultListModel<String>();
		// Several slots are each listed with their own label; a single slot gets a fixed prefix
		// instead of its label.
		if(this.paths.length>1){
			for(int i=0; i<this.paths.length; i++){
				model.addElement(getLabel(i)+": "+getPath(i));
			}
		}
		else if(this.paths.length==1){
			model.addElement("ChemicalSample: "+getPath(0));
		}
		return model;
	}

	public void setInput() {
		File[] selection=new File[this.paths.length];
		// An unset slot becomes new File(""), which is passed as that slot's current selection.
		for(int i=0; i<this.paths.length; i++)selection[i]=new File(getPath(i));
		String[] headers=new String[this.paths.length];
		for(int i=0; i<this.paths.length; i++)headers[i]=getLabel(i);
		Project selectedProject = ProjectExplorer.getInstance().getActiveProject();
		SelectProjectMembersDialog membersDialog=new SelectProjectMembersDialog(this.parent, selectedProject, 
				headers, selection, 4, 
				new CACheFileType[]{CACheFileType.CSF});
		membersDialog.setVisible(true);
		// On cancel the slots stay as they were; otherwise every slot is overwritten, and a null
		// choice clears it.
		if(!membersDialog.isCancelled()) {
				for (int i= 0; i<this.paths.length; i++) {
					File inputFile=membersDialog.getSelection(i);
					if(inputFile!=null) {
						setPath(i,inputFile.getAbsolutePath());
					}
					else {
						resetPath(i);
					}
				}
		}
	}
}
