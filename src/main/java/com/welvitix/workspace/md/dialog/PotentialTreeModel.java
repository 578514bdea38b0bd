package com.welvitix.workspace.md.dialog;

import com.welvitix.workspace.md.Library;
import com.welvitix.workspace.md.PotentialLibraries;
import com.welvitix.workspace.md.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree of potential libraries grouped by folder. Only the PERSONAL_ONLY model can be edited.
 */
public class PotentialTreeModel extends DefaultTreeModel {

	private static final long serialVersionUID = -5790582092245610740L;

	private PotentialTreeNode commonLibsNode;

	private Type type;
	
	public static enum Type {
		COMMON_ONLY,
		PERSONAL_ONLY
	}

	
	/**
	 * Model for libraries. Place libraries found in <code>potlibDirectory</code> and its sub-folders into their own node, displaying the path accordingly.
	 * Add a node where items corresponding to personal libraries (i.e., not in <code>potlibDirectory</code>) are added.
	 * @param potlibDirectory
	 * @throws IOException 
	 */
	public PotentialTreeModel(File potlibDirectory) throws IOException {
		// Root children are added in a fixed order: no potential, common libraries, personal
		// libraries.
		super(new PotentialTreeNode(ResourceManager.getString("MD_POT_AVAILABLE_CHOICES"), null));

		PotentialTreeNode myRoot = (PotentialTreeNode) root;

		PotentialTreeNode noPotentialNode = new PotentialTreeNode(ResourceManager.getString("MD_POT_NO_POTENTIAL"), null);
		myRoot.add(noPotentialNode);

		commonLibsNode = new PotentialTreeNode(ResourceManager.getString("MD_POT_COMMON_LIB"), potlibDirectory);
		myRoot.add(commonLibsNode);

		PotentialTreeNode personalLibsNode = new PotentialTreeNode(ResourceManager.getString("MD_POT_PERSONAL_LIB"), PotentialLibraries.PERSONAL_LIBRARIES_FOLDER);
		myRoot.add(personalLibsNode);

		// With no directory, both library nodes stay empty.
		if(potlibDirectory != null) {
			PotentialLibraries libraries = PotentialLibraries.getInstance(potlibDirectory);

			for(Library library : libraries.getStandardLibraries()) {
				PotentialTreeNode node = getNode(commonLibsNode, library.getPath(), potlibDirectory);
				node.setUserObject(library);
			}
			for(Library library : libraries.getPersonalLibraries()) {
				PotentialTreeNode node = getNode(personalLibsNode, library.getPath(), PotentialLibraries.PERSONAL_LIBRARIES_FOLDER);
				node.setUserObject(library);
			}
		}
	}

	/**
	 * Model for either the common or the personal libraries only
	 * @param potlibDirectory
	 * @param type
	 * @throws IOException 
	 */
	public PotentialTreeModel(File potlibDirectory, Type type) throws IOException {
		// In single-type mode the root itself is the common or personal folder node.
		// commonLibsNode is set only for COMMON_ONLY, so getLibrary returns null for personal
		// trees.
		super(new PotentialTreeNode(ResourceManager.getString(type == Type.COMMON_ONLY ? "MD_POT_COMMON_LIB" : "MD_POT_PERSONAL_LIB"), type == Type.COMMON_ONLY ? potlibDirectory : PotentialLibraries.PERSONAL_LIBRARIES_FOLDER));
		
		this.type = type;
		
		PotentialTreeNode myRoot = (PotentialTreeNode) root;
		if(type == Type.COMMON_ONLY)
			commonLibsNode = myRoot;
		
		PotentialLibraries allLibraries = PotentialLibraries.getInstance(potlibDirectory);
		
		File potlibRoot = type == Type.COMMON_ONLY ? potlibDirectory : PotentialLibraries.PERSONAL_LIBRARIES_FOLDER;
		
		Iterable<File> folders = type == Type.COMMON_ONLY ? allLibraries.getCommonFolders() : allLibraries.getPersonalFolders();
		// Folders are added before libraries so that folders without libraries still appear.
		for(File folder : folders) {
			getNode(myRoot, folder, potlibRoot);
		}
		
		Iterable<Library> libraries = type == Type.COMMON_ONLY ? allLibraries.getStandardLibraries() : allLibraries.getPersonalLibraries();
		for(Library library : libraries) {
			PotentialTreeNode node = getNode(myRoot, library.getPath(), potlibRoot);
			node.setUserObject(library);
		}
	}

	public Library getLibrary(String libName) {
		if(commonLibsNode == null)
			return null;

		// Searches only the common libraries, depth first, and matches by toString; the first
		// match wins.
		Enumeration libEnum = commonLibsNode.depthFirstEnumeration();
		while (libEnum.hasMoreElements()) {
			Object item = libEnum.nextElement();
			
			if(item == null)
				continue;
			
			if(item instanceof PotentialTreeNode) {
				// for libraries only
				PotentialTreeNode node = (PotentialTreeNode) item;

				if(node.getUserObject() == null || !(node.getUserObject() instanceof Library))
					continue;

				Library library = (Library) node.getUserObject();

				if(library.toString().equals(libName))
					return library;
			}
		}

		return null;
	}

	/**
	 * Finds the node corresponding to <code>folder</code> under <code>root</code>, creating missing nodes on the way.
	 * @param root
	 * @param folder
	 * @param rootFolder
	 * @return
	 */
	private PotentialTreeNode getNode(PotentialTreeNode root, File folder, File rootFolder) {
		PotentialTreeNode parent = null;
		// Climbs the parents until one equals rootFolder, so folder must lie below rootFolder.
		// Equality is compareTo on abstract path names, not on canonical paths.
		if(folder.getParentFile().compareTo(rootFolder) == 0) {
			parent = root;
		} else {
			parent = getNode(root, folder.getParentFile(), rootFolder);
		}
		
		PotentialTreeNode child = null;
		for(int i = 0; i < parent.getChildCount(); ++i) {
			String nodeName = parent.getChildAt(i).toString();
			// Matches existing children by display name, so repeated calls reuse nodes instead of
			// duplicating them.
			if (nodeName.equals(folder.getName())) {
				child = (PotentialTreeNode) parent.getChildAt(i);
				break;
			}
		}
		
		if (child == null) { // the path is not found; create path
			child = new PotentialTreeNode(folder.getName(), folder);
			parent.add(child);
		}
		
		return child;
	}

	/**
	 * Adds a new node under the given <code>parent</code>.
	 * @param parent
	 * @param library
	 */
	public void addLibraryNode(PotentialTreeNode parent, Library library) {
		// Asserts run only with -ea; without it the change goes ahead on a read-only model.
		assert(!isReadOnly());
		
		PotentialTreeNode newNode = new PotentialTreeNode(library);
		parent.add(newNode);
		
		// The child is appended last, so its index is childCount-1. The event lets a JTree showing
		// the model refresh.
		nodesWereInserted(parent, new int[] { parent.getChildCount()-1 });
	}

	/**
	 * Adds a new path node under the given <code>parent</code>.
	 * @param parent
	 * @param folder
	 */
	public void addFolderNode(PotentialTreeNode parent, File folder) {
		assert(!isReadOnly());
		
		PotentialTreeNode newNode = new PotentialTreeNode(folder.getName(), folder);
		parent.add(newNode);
		
		nodesWereInserted(parent, new int[] { parent.getChildCount()-1 });
	}
	
	/**
	 * Removes the given node.
	 * @param selectedNode
	 */
	public void removeNode(TreeNode selectedNode) {
		assert(!isReadOnly());
		PotentialTreeNode parent = (PotentialTreeNode) selectedNode.getParent();
		int index = parent.getIndex(selectedNode);
		// getIndex returns -1 when the node is not a child of parent, and then nothing is removed.
		if(index > -1) {
			parent.remove(index);
			
			nodesWereRemoved(parent, new int[] { index }, new Object[] { selectedNode });
		}
	}
	
	public boolean isReadOnly() {
		// The full model leaves type null, so it also counts as read-only.
		return type != Type.PERSONAL_ONLY;
	}
}
