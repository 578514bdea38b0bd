package com.welvitix.Explorers.ui;

import com.commonplatform.dataio.Project.CompositeFileItem;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectItem;
import com.commonplatform.dataio.Project.ProjectObject;
import com.commonplatform.framework.ui.ApplicationEvent;
import com.commonplatform.framework.ui.ApplicationListener;
import com.commonplatform.framework.ui.DockableFrameEx;
import com.jidesoft.docking.DockContext;
import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.DocumentType;
import com.welvitix.Edition;
import com.welvitix.NewProjectItem;
import com.welvitix.NewProjectItems;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheUndoableEdit;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleChangeEvent;
import com.welvitix.chemicalsample.ChemicalSampleChangeListener;
import com.welvitix.modelbuilders.ModelBuilderEvent;
import com.welvitix.modelbuilders.ModelBuilderListener;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectFolderItemNode;
import com.welvitix.treemodel.ProjectItemNode;
import com.welvitix.treemodel.ProjectNode;
import com.welvitix.treemodel.ProjectTreeModel;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.window.ChemicalSampleClosedEvent;
import com.welvitix.window.SpreadsheetListener;
import com.welvitix.window.SpreadsheetModifiedEvent;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.tree.TreePath;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Project Explorer: the docked tree of the files and folders of the open project. A double
 * click opens an item through the listeners (the main frame); the popup menu creates folders,
 * renames, deletes and refreshes items. Code that writes files into the project adds them to
 * the tree with the addItem(s)ToProject methods. In the JP edition the tree shows every project
 * of the projects folder at once; elsewhere one project at a time is displayed.
 */
public class ProjectExplorer extends DockableFrameEx implements ApplicationListener, ChemicalSampleChangeListener,
		ChemSampSharedContainerListener, SpreadsheetListener, ModelBuilderListener {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(ProjectExplorer.class);

	private static ProjectExplorer m_instance;

	/** The tree. */
	protected final ProjectTree m_tree;

	/** The model of the tree; never null (an empty root when no project is displayed). */
	protected ProjectTreeModel m_model;

	/** The listeners. */
	protected final EventListenerList m_listeners = new EventListenerList();

	/** The undo manager that gets the renames. */
	protected CACheUndoManager m_undoManager;

	/**
	 * Creates the explorer with the undo manager of the workspace (once).
	 * @param undoManager the undo manager
	 */
	public static void initialize(CACheUndoManager undoManager) {
		if (m_instance == null) {
			m_instance = new ProjectExplorer("WELVITIXProjectExplorer", ResourceManager.getString("PROJECT_EXPLORER_TITLE"));
		}
		m_instance.m_undoManager = undoManager;
	}

	/**
	 * @return the explorer (created without undo manager when not initialized yet)
	 */
	public static ProjectExplorer getInstance() {
		if (m_instance == null) {
			logger.debug("getInstance() --> created before initialize()");
			m_instance = new ProjectExplorer("WELVITIXProjectExplorer", ResourceManager.getString("PROJECT_EXPLORER_TITLE"));
		}
		return m_instance;
	}

	/**
	 * @param key the docking key
	 * @param title the title
	 */
	protected ProjectExplorer(String key, String title) {
		super();
		setKey(key);
		setTitle(title);
		m_tree = new ProjectTree(true);
		m_tree.setEditable(true);
		m_tree.setDragEnabled(true);
		setTreeModel(newModel(emptyRoot()));
		getContext().setInitSide(DockContext.DOCK_SIDE_WEST);
		getContext().setInitMode(DockContext.STATE_FRAMEDOCKED);
		getContentPane().add(new JScrollPane(m_tree));
		setPreferredSize(new Dimension(250, 400));

		m_tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				TreePath path = m_tree.getPathForLocation(e.getX(), e.getY());
				if (path == null || e.isPopupTrigger() || e.getButton() != MouseEvent.BUTTON1) {
					return;
				}
				DefaultProjectTreeNode node = (DefaultProjectTreeNode) path.getLastPathComponent();
				if (node.getAllowsChildren()) {
					return;
				}
				if (e.getClickCount() == 2) {
					fireItemDoubleClicked(new ProjectExplorerEvent(node));
				} else if (e.getClickCount() == 1) {
					fireItemOnceClicked(new ProjectExplorerEvent(node));
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
		});
		m_tree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER && !m_tree.isEditing()) {
					openSelected();
				} else if (e.getKeyCode() == KeyEvent.VK_DELETE && !m_tree.isEditing()) {
					deleteSelected();
				}
			}
		});
	}

	/** @return a root that shows nothing */
	private static DefaultProjectTreeNode emptyRoot() {
		return new ProjectFolderItemNode(null, null);
	}

	/**
	 * @param root the root of the model
	 * @return a model that tells the listeners of renames
	 */
	protected ProjectTreeModel newModel(DefaultProjectTreeNode root) {
		return new ProjectTreeModel(root) {
			private static final long serialVersionUID = 1L;

			@Override
			public File rename(DefaultProjectTreeNode node, String newName) {
				File oldFile = node.getFilePath();
				File newFile = super.rename(node, newName);
				if (newFile != null) {
					renamed(node, oldFile, newFile);
				}
				return newFile;
			}
		};
	}

	/** Tells the listeners of a rename and records it for undo. */
	private void renamed(final DefaultProjectTreeNode node, final File oldFile, final File newFile) {
		fireItemRenamed(oldFile, newFile);
		if (m_undoManager != null) {
			m_undoManager.undoableEditHappened(new UndoableEditEvent(this,
					new CACheUndoableEdit(ResourceManager.getString("PROJECT_RENAME")) {
						private static final long serialVersionUID = 1L;

						@Override
						public void undo() {
							super.undo();
							m_model.rename(node, oldFile.getName());
						}

						@Override
						public void redo() {
							super.redo();
							m_model.rename(node, newFile.getName());
						}
					}));
		}
	}

	/** Installs a model in the tree. */
	protected void setTreeModel(ProjectTreeModel model) {
		m_model = model;
		m_tree.setModel(model);
		m_tree.setRootVisible(model.getRoot() instanceof ProjectNode);
	}

	/**
	 * @return the model of the tree
	 */
	public ProjectTreeModel getProjectPaths() {
		return m_model;
	}

	/**
	 * @return the tree
	 */
	public ProjectTree getTreeControl() {
		return m_tree;
	}

	/**
	 * @param listener a listener of this explorer
	 */
	public void addListener(ProjectExplorerListener listener) {
		m_listeners.add(ProjectExplorerListener.class, listener);
	}

	/**
	 * @param listener a listener to remove
	 */
	public void removeListener(ProjectExplorerListener listener) {
		m_listeners.remove(ProjectExplorerListener.class, listener);
	}

	private ProjectExplorerListener[] listeners() {
		return m_listeners.getListeners(ProjectExplorerListener.class);
	}

	/** @param event the project displayed */
	protected void fireProjectOpen(ProjectExplorerEvent event) {
		for (ProjectExplorerListener l : listeners()) {
			l.projectOpen(event);
		}
	}

	/** @param event the project closing */
	protected void fireProjectClose(ProjectExplorerEvent event) {
		for (ProjectExplorerListener l : listeners()) {
			l.projectClose(event);
		}
	}

	/** @param event the item clicked */
	protected void fireItemOnceClicked(ProjectExplorerEvent event) {
		for (ProjectExplorerListener l : listeners()) {
			l.itemOnceClicked(event);
		}
	}

	/**
	 * Asks the listeners to open an item.
	 * @param event the item
	 */
	public void fireItemDoubleClicked(ProjectExplorerEvent event) {
		for (ProjectExplorerListener l : listeners()) {
			l.itemDoubleClicked(event);
		}
	}

	/** @param event the new item */
	protected void fireNewItemCreated(ProjectExplorerEvent event) {
		for (ProjectExplorerListener l : listeners()) {
			l.newItemCreated(event);
		}
	}

	/**
	 * Tells the listeners that an item is about to be deleted (they close its documents).
	 * @param event the item
	 */
	public void fireItemDeletingEvent(ProjectExplorerEvent event) {
		for (ProjectExplorerListener l : listeners()) {
			l.itemDeleting(event);
		}
	}

	/** @param event the item restored */
	protected void fireItemRestored(ProjectExplorerEvent event) {
		for (ProjectExplorerListener l : listeners()) {
			l.itemRestored(event);
		}
	}

	/**
	 * @param oldFile the former file
	 * @param newFile the renamed file
	 */
	protected void fireItemRenamed(File oldFile, File newFile) {
		for (ProjectExplorerListener l : listeners()) {
			l.itemRenamed(oldFile, newFile);
		}
	}

	/**
	 * @return true in the edition that shows every project at once
	 */
	protected boolean isMultiProject() {
		return WELVITIXPreferences.getEdition() == Edition.JP;
	}

	/**
	 * @return the node of the project worked on: the displayed project, or (showing every
	 *         project) the project of the selected node; null when there is none
	 */
	public ProjectNode getActiveProjectNode() {
		DefaultProjectTreeNode root = m_model.getRoot();
		if (root instanceof ProjectNode) {
			return (ProjectNode) root;
		}
		TreePath path = m_tree.getSelectionPath();
		if (path != null) {
			for (Object o : path.getPath()) {
				if (o instanceof ProjectNode) {
					return (ProjectNode) o;
				}
			}
		}
		if (root != null && root.getChildCount() == 1 && root.getChildAt(0) instanceof ProjectNode) {
			return (ProjectNode) root.getChildAt(0);
		}
		return null;
	}

	/**
	 * @return the project worked on, or null
	 */
	public Project getActiveProject() {
		DefaultProjectTreeNode node = getActiveProjectNode();
		return node == null ? null : node.getProject();
	}

	/**
	 * @return true when a project is displayed (or selected, showing every project)
	 */
	public boolean isProjectDisplayed() {
		return getActiveProjectNode() != null;
	}

	/**
	 * @param file a file
	 * @return the project that holds it (in the tree, or under the active project's folder), or null
	 */
	public Project getProject(File file) {
		if (file == null) {
			return null;
		}
		DefaultProjectTreeNode node = m_model.getNode(file);
		if (node != null) {
			return node.getProject();
		}
		Project active = getActiveProject();
		if (active != null && isUnder(file.getAbsoluteFile(), active.getFile())) {
			return active;
		}
		return null;
	}

	private static boolean isUnder(File file, File folder) {
		if (folder == null) {
			return false;
		}
		String f = file.getAbsolutePath();
		String d = folder.getAbsolutePath();
		return f.equals(d) || f.startsWith(d + File.separator);
	}

	/**
	 * @param file a file
	 * @return the node of the nearest folder above it shown in the tree, or null
	 */
	public DefaultProjectTreeNode getSuitableParentNode(File file) {
		File folder = file == null ? null : file.getAbsoluteFile().getParentFile();
		while (folder != null) {
			DefaultProjectTreeNode node = m_model.getNode(folder);
			if (node != null && node.getAllowsChildren()) {
				return node;
			}
			folder = folder.getParentFile();
		}
		return null;
	}

	/**
	 * Displays a project, closing the one displayed before (showing every project, the project
	 * is added to the tree and selected). Null closes the displayed project.
	 * @param projectFolder the project folder, or null
	 * @return the project displayed, or null
	 */
	public Project displayProject(File projectFolder) {
		if (isMultiProject()) {
			return displayInProjects(projectFolder);
		}
		DefaultProjectTreeNode root = m_model.getRoot();
		if (root instanceof ProjectNode) {
			fireProjectClose(new ProjectExplorerEvent(root, false, true));
			setTreeModel(newModel(emptyRoot()));
		}
		if (projectFolder == null) {
			return null;
		}
		Project project;
		try {
			project = Project.open(projectFolder.getAbsolutePath(), this);
		} catch (CACheException e) {
			logger.error("displayProject() --> " + projectFolder, e);
			JOptionPane.showMessageDialog(this, e.getMessage(), ResourceManager.getString("FILE_OPEN_PROJECT"),
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
		ProjectNode node = new ProjectNode(project);
		setTreeModel(newModel(node));
		m_tree.expandPath(new TreePath(node));
		fireProjectOpen(new ProjectExplorerEvent(node));
		return project;
	}

	/** Shows a project among every project (multi-project edition). */
	private Project displayInProjects(File projectFolder) {
		if (projectFolder == null) {
			DefaultProjectTreeNode active = getActiveProjectNode();
			if (active != null) {
				fireProjectClose(new ProjectExplorerEvent(active, false, true));
				m_tree.clearSelection();
			}
			return null;
		}
		DefaultProjectTreeNode node = m_model.getNode(projectFolder);
		if (!(node instanceof ProjectNode)) {
			Project project;
			try {
				project = Project.open(projectFolder.getAbsolutePath(), this);
			} catch (CACheException e) {
				logger.error("displayInProjects() --> " + projectFolder, e);
				return null;
			}
			node = new ProjectNode(project);
			DefaultProjectTreeNode root = m_model.getRoot();
			if (root.getFilePath() == null) {
				root = new ProjectFolderItemNode(new CompositeFileItem(projectFolder.getAbsoluteFile().getParentFile()), null);
				setTreeModel(newModel(root));
			}
			m_model.insertNodeInto(node, root, root.getInsertIndex(node));
		}
		TreePath path = new TreePath(node.getPath());
		m_tree.setSelectionPath(path);
		m_tree.expandPath(path);
		fireProjectOpen(new ProjectExplorerEvent(node));
		return node.getProject();
	}

	/**
	 * Shows every project of the default projects folder (multi-project edition).
	 */
	public void setupProjects() {
		File folder = getOrMakeDefaultProjectsPath(null);
		ProjectFolderItemNode root = new ProjectFolderItemNode(new CompositeFileItem(folder), null);
		File[] children = folder.listFiles();
		if (children != null) {
			java.util.Arrays.sort(children);
			for (File child : children) {
				if (!child.isDirectory() || child.isHidden() || !Project.isValid(child.getPath())) {
					continue;
				}
				try {
					root.add(new ProjectNode(Project.open(child.getPath(), this)));
				} catch (CACheException e) {
					logger.warn("setupProjects() --> skipped " + child + ": " + e.getMessage());
				}
			}
		}
		setTreeModel(newModel(root));
		m_tree.setRootVisible(false);
	}

	/**
	 * Creates a project in the default projects folder under a name the user types, and shows it.
	 * @param parent the component over which the question is asked
	 * @return the new project, or null when cancelled or refused
	 */
	public Project newProject(Component parent) {
		String name = JOptionPane.showInputDialog(parent, ResourceManager.getString("NEW_PROJECT_NAME"),
				ResourceManager.getString("FILE_NEW_PROJECT"), JOptionPane.QUESTION_MESSAGE);
		if (name == null || name.trim().isEmpty()) {
			return null;
		}
		File folder = new File(getOrMakeDefaultProjectsPath(null), name.trim());
		if (folder.exists()) {
			JOptionPane.showMessageDialog(parent, ResourceManager.getString("NEW_PROJECT_PATH_EXISTS"),
					ResourceManager.getString("FILE_NEW_PROJECT"), JOptionPane.WARNING_MESSAGE);
			return null;
		}
		try {
			Project.createFromPath(folder.getAbsolutePath(), false);
		} catch (IOException e) {
			logger.error("newProject() --> " + folder, e);
			JOptionPane.showMessageDialog(parent, ResourceManager.getString("NEW_PROJECT_PATH_ERROR") + "\n" + folder,
					ResourceManager.getString("FILE_NEW_PROJECT"), JOptionPane.WARNING_MESSAGE);
			return null;
		}
		ProjectMRUList.add(folder.getAbsolutePath());
		return displayProject(folder);
	}

	/**
	 * @param frame the frame over which a problem is reported (may be null)
	 * @return the default projects folder, created when missing (the user folder when it cannot be)
	 */
	public static File getOrMakeDefaultProjectsPath(Frame frame) {
		File folder = new File(WELVITIXPreferences.getDefaultProjectsPath());
		if (!folder.isDirectory() && !folder.mkdirs()) {
			logger.error("getOrMakeDefaultProjectsPath() --> cannot create " + folder);
			JOptionPane.showMessageDialog(frame, ResourceManager.getString("NEW_PROJECT_PATH_ERROR") + "\n" + folder,
					ResourceManager.getString("PROJECT_EXPLORER_TITLE"), JOptionPane.WARNING_MESSAGE);
			folder = new File(WELVITIXPreferences.getCACheUserPath());
		}
		return folder;
	}

	/**
	 * Adds a file written next to a sample (an input, a result, an I/O folder) to the tree.
	 * @param samplePath the path of the sample the file belongs to
	 * @param file the file or folder
	 * @param display true to open it
	 * @throws IOException when the file cannot be copied into the project
	 */
	public void addItemToProject(String samplePath, File file, boolean display) throws IOException {
		DefaultProjectTreeNode parent = getSuitableParentNode(file);
		if (parent == null && samplePath != null) {
			parent = getSuitableParentNode(new File(samplePath));
		}
		if (parent == null) {
			logger.debug("addItemToProject() --> " + file + " is not in a displayed project");
			return;
		}
		addItemsToProject(parent, file, null, display);
	}

	/**
	 * Adds the files written for a sample to the tree.
	 * @param samplePath the path of the sample the files belong to
	 * @param items the files
	 * @param display true to open them
	 * @throws IOException when a file cannot be copied into the project
	 */
	public void addItemsToProject(String samplePath, NewProjectItems items, boolean display) throws IOException {
		for (NewProjectItem item : items.getItems()) {
			addItemToProject(samplePath, item.getItemFile(), display);
		}
	}

	/**
	 * Adds files to the tree under a folder node (see {@link #addItemsToProject(DefaultProjectTreeNode, File, DocumentType, boolean)}).
	 * @param parent the folder node
	 * @param items the files
	 * @param display true to open them
	 * @throws IOException when a file cannot be copied into the project
	 */
	public void addItemsToProject(DefaultProjectTreeNode parent, NewProjectItems items, boolean display) throws IOException {
		addItemsToProject(parent, items, display, false);
	}

	/**
	 * Adds files to the tree under a folder node.
	 * @param parent the folder node; a file node stands for the folder that holds it
	 * @param items the files
	 * @param display true to open them
	 * @param massive true for a bulk import: the folder is read again once, and only the first item
	 *            is reported to the listeners
	 * @throws IOException when a file cannot be copied into the project
	 */
	public void addItemsToProject(DefaultProjectTreeNode parent, NewProjectItems items, boolean display, boolean massive) throws IOException {
		if (!massive) {
			for (NewProjectItem item : items.getItems()) {
				addItemsToProject(parent, item.getItemFile(), item.getDocumentType(), display);
			}
			return;
		}
		if (parent == null || items.size() == 0) {
			return;
		}
		if (!parent.getAllowsChildren()) {
			parent = (DefaultProjectTreeNode) parent.getParent();
		}
		for (NewProjectItem item : items.getItems()) {
			placeInFolder(parent, item.getItemFile());
		}
		parent.loadChildren();
		m_model.nodeStructureChanged(parent);
		markModified(parent);
		DefaultProjectTreeNode first = m_model.getNode(placeInFolder(parent, items.getFirstItem().getItemFile()));
		if (first != null) {
			select(first);
			fireNewItemCreated(new ProjectExplorerEvent(first, display, false));
		}
	}

	/**
	 * Adds a file or folder to the tree under a folder node, copying it into that folder when it
	 * lies elsewhere, selects it and tells the listeners ({@link ProjectExplorerListener#newItemCreated}).
	 * @param parent the folder node; null for the nearest folder of the file, else the active project
	 * @param file the file or folder
	 * @param type the kind of document the file opens as, or null when it follows from its suffix
	 * @param display true to open it
	 * @throws IOException when a file cannot be copied into the project
	 */
	public void addItemsToProject(DefaultProjectTreeNode parent, File file, DocumentType type, boolean display) throws IOException {
		if (file == null) {
			return;
		}
		if (parent == null) {
			parent = getSuitableParentNode(file);
		}
		if (parent == null) {
			parent = getActiveProjectNode();
		}
		if (parent == null || parent.getFilePath() == null) {
			logger.debug("addItemsToProject() --> no project for " + file);
			return;
		}
		if (!parent.getAllowsChildren()) {
			parent = (DefaultProjectTreeNode) parent.getParent();
		}
		Project project = parent.getProject();
		if (project != null && project.isArchived()) {
			logger.warn("addItemsToProject() --> " + project.getName() + " is archived");
			return;
		}
		File target = placeInFolder(parent, file);
		DefaultProjectTreeNode node = m_model.getNode(target);
		if (node == null) {
			DefaultProjectTreeNode folderNode = folderNode(target.getAbsoluteFile().getParentFile(), parent);
			node = m_model.getNode(target);
			if (node == null) {
				ProjectItem item = target.isDirectory() ? new CompositeFileItem(target) : new ProjectItem(target);
				ProjectItemNode itemNode = DefaultProjectTreeNode.createNode(item, folderNode.getFilter());
				m_model.addNode(itemNode, folderNode);
				node = itemNode;
			}
		} else if (node.getAllowsChildren()) {
			node.loadChildren();
			m_model.nodeStructureChanged(node);
		}
		markModified(node);
		select(node);
		logger.debug("addItemsToProject() --> added " + target + (type == null ? "" : " as " + type));
		fireNewItemCreated(new ProjectExplorerEvent(node, display, false));
	}

	/**
	 * @return the file in the parent's folder: the file itself when it lies under that folder,
	 *         else a copy made there
	 * @throws IOException when the copy fails
	 */
	private File placeInFolder(DefaultProjectTreeNode parent, File file) throws IOException {
		File folder = parent.getFilePath();
		File source = file.getAbsoluteFile();
		if (isUnder(source, folder)) {
			return source;
		}
		File target = new File(folder, source.getName());
		if (!target.exists() && source.exists()) {
			if (source.isDirectory()) {
				FileUtils.copyDirectory(source, target);
			} else {
				FileUtils.copyFile(source, target);
			}
		}
		return target;
	}

	/**
	 * @return the node of a folder at or below the base node, adding the missing folder nodes
	 */
	private DefaultProjectTreeNode folderNode(File folder, DefaultProjectTreeNode base) {
		File baseFile = base.getFilePath().getAbsoluteFile();
		if (folder == null || folder.equals(baseFile) || !isUnder(folder, baseFile)) {
			return base;
		}
		DefaultProjectTreeNode node = m_model.getNode(folder);
		if (node != null && node.getAllowsChildren()) {
			return node;
		}
		DefaultProjectTreeNode parent = folderNode(folder.getParentFile(), base);
		node = m_model.getNode(folder);
		if (node == null) {
			ProjectItemNode created = DefaultProjectTreeNode.createNode(new CompositeFileItem(folder), parent.getFilter());
			m_model.addNode(created, parent);
			node = created;
		}
		return node;
	}

	private void markModified(DefaultProjectTreeNode node) {
		Project project = node.getProject();
		if (project != null) {
			project.setModified(true);
		}
	}

	private void select(DefaultProjectTreeNode node) {
		TreePath path = new TreePath(node.getPath());
		m_tree.scrollPathToVisible(path);
		m_tree.setSelectionPath(path);
	}

	/** Opens the selected files. */
	protected void openSelected() {
		for (DefaultProjectTreeNode node : selectedNodes()) {
			if (!node.getAllowsChildren()) {
				fireItemDoubleClicked(new ProjectExplorerEvent(node));
			}
		}
	}

	/** @return the selected nodes */
	protected List<DefaultProjectTreeNode> selectedNodes() {
		List<DefaultProjectTreeNode> nodes = new ArrayList<DefaultProjectTreeNode>();
		TreePath[] paths = m_tree.getSelectionPaths();
		if (paths != null) {
			for (TreePath path : paths) {
				nodes.add((DefaultProjectTreeNode) path.getLastPathComponent());
			}
		}
		return nodes;
	}

	/**
	 * @return the samples (CSF files) selected, those in the selected folders included, in tree
	 *         order and each once; samples of archived or locked projects are left out (a run
	 *         writes its results beside the sample)
	 */
	protected List<File> selectedSamples() {
		java.util.Set<File> samples = new java.util.LinkedHashSet<File>();
		for (DefaultProjectTreeNode node : selectedNodes()) {
			collectSamples(node, samples);
		}
		return new ArrayList<File>(samples);
	}

	private void collectSamples(DefaultProjectTreeNode node, java.util.Set<File> samples) {
		if (!isWritable(node)) {
			return;
		}
		if (!node.getAllowsChildren()) {
			File file = node.getFilePath();
			if (CACheFileType.CSF.matches(file)) {
				samples.add(file.getAbsoluteFile());
			}
			return;
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			collectSamples((DefaultProjectTreeNode) node.getChildAt(i), samples);
		}
	}

	/** Runs one procedure over the selected samples (the workspace asks which and how). */
	protected void runSelectedSamples() {
		List<File> samples = selectedSamples();
		if (!samples.isEmpty()) {
			Workspace.getInstance().runSamples(samples);
		}
	}

	/**
	 * @param node a node
	 * @return true when files may be written in its project
	 */
	protected boolean isWritable(DefaultProjectTreeNode node) {
		Project project = node.getProject();
		return project != null && !project.isArchived() && !project.isLocked();
	}

	/** Deletes the selected items (not projects) after asking, closing their documents first. */
	protected void deleteSelected() {
		List<DefaultProjectTreeNode> nodes = new ArrayList<DefaultProjectTreeNode>();
		StringBuilder names = new StringBuilder();
		for (DefaultProjectTreeNode node : selectedNodes()) {
			if (node instanceof ProjectNode || node.getParent() == null || !isWritable(node)) {
				continue;
			}
			nodes.add(node);
			names.append('\n').append(node);
		}
		if (nodes.isEmpty()) {
			return;
		}
		int choice = JOptionPane.showConfirmDialog(this, ResourceManager.getString("PROJECT_CONFIRM_DELETE") + names,
				ResourceManager.getString("CONFIRM_DELETE"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (choice != JOptionPane.YES_OPTION) {
			return;
		}
		for (DefaultProjectTreeNode node : nodes) {
			fireItemDeletingEvent(new ProjectExplorerEvent(node));
			m_model.delete(node);
		}
	}

	/** Creates a folder in the selected folder under a name the user types. */
	protected void newFolder() {
		List<DefaultProjectTreeNode> nodes = selectedNodes();
		DefaultProjectTreeNode parent = nodes.isEmpty() ? getActiveProjectNode() : nodes.get(0);
		if (parent == null) {
			return;
		}
		if (!parent.getAllowsChildren()) {
			parent = (DefaultProjectTreeNode) parent.getParent();
		}
		if (!isWritable(parent)) {
			return;
		}
		String name = JOptionPane.showInputDialog(this, ResourceManager.getString("PROJECT_NEW_FOLDER_NAME"),
				ResourceManager.getString("PROJECT_NEW_FOLDER"), JOptionPane.QUESTION_MESSAGE);
		if (name == null || name.trim().isEmpty()) {
			return;
		}
		File folder = new File(parent.getFilePath(), name.trim());
		if (folder.exists() || !folder.mkdirs()) {
			JOptionPane.showMessageDialog(this, ResourceManager.getString("NEW_PROJECT_PATH_ERROR") + "\n" + folder,
					ResourceManager.getString("PROJECT_NEW_FOLDER"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			addItemsToProject(parent, folder, null, false);
		} catch (IOException e) {
			logger.error("newFolder() --> " + folder, e);
		}
	}

	/** Reads the folders of the tree again from the disk, keeping the open and modified marks. */
	protected void refresh() {
		DefaultProjectTreeNode root = m_model.getRoot();
		if (root == null || root.getFilePath() == null) {
			return;
		}
		if (root instanceof ProjectNode) {
			root.loadChildren();
		} else {
			for (int i = 0; i < root.getChildCount(); i++) {
				((DefaultProjectTreeNode) root.getChildAt(i)).loadChildren();
			}
		}
		m_model.nodeStructureChanged(root);
		m_tree.expandPath(new TreePath(root));
	}

	/**
	 * Fills the popup menu of the tree.
	 * @param popup the menu to fill
	 */
	protected void fillPopup(JPopupMenu popup) {
		JMenuItem open = new JMenuItem(ResourceManager.getString("PROJECT_OPEN_ITEM"));
		open.addActionListener(e -> openSelected());
		JMenuItem folder = new JMenuItem(ResourceManager.getString("PROJECT_NEW_FOLDER"));
		folder.addActionListener(e -> newFolder());
		JMenuItem rename = new JMenuItem(ResourceManager.getString("PROJECT_RENAME"));
		rename.addActionListener(e -> {
			TreePath path = m_tree.getSelectionPath();
			if (path != null && !(path.getLastPathComponent() instanceof ProjectNode)) {
				m_tree.startEditingAtPath(path);
			}
		});
		JMenuItem delete = new JMenuItem(ResourceManager.getString("PROJECT_DELETE"));
		delete.addActionListener(e -> deleteSelected());
		JMenuItem refresh = new JMenuItem(ResourceManager.getString("PROJECT_REFRESH"));
		refresh.addActionListener(e -> refresh());
		JMenuItem run = new JMenuItem(ResourceManager.getString("PROJECT_RUN_SAMPLES"));
		run.addActionListener(e -> runSelectedSamples());
		run.setEnabled(!selectedSamples().isEmpty());
		popup.add(open);
		popup.add(folder);
		popup.add(rename);
		popup.add(delete);
		popup.addSeparator();
		popup.add(run);
		popup.addSeparator();
		popup.add(refresh);
	}

	private void showPopup(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		TreePath path = m_tree.getPathForLocation(e.getX(), e.getY());
		if (path != null && !m_tree.isPathSelected(path)) {
			m_tree.setSelectionPath(path);
		}
		JPopupMenu popup = new JPopupMenu();
		fillPopup(popup);
		popup.show(m_tree, e.getX(), e.getY());
	}

	/** Marks the node of a file open or closed, modified or saved, and redraws it. */
	private void mark(String path, Boolean open, Boolean modified) {
		if (path == null || path.isEmpty()) {
			return;
		}
		DefaultProjectTreeNode node = m_model.getNode(new File(path));
		if (node == null || node.getProjectItem() == null) {
			return;
		}
		if (open != null) {
			node.getProjectItem().setOpen(open.booleanValue());
		}
		if (modified != null) {
			node.getProjectItem().setModified(modified.booleanValue());
		}
		m_model.nodeChanged(node);
	}

	@Override
	public void onDocumentOpened(ApplicationEvent event) {
		mark((String) event.getSource(), Boolean.TRUE, null);
	}

	@Override
	public void onDocumentClosed(ApplicationEvent event) {
		mark((String) event.getSource(), Boolean.FALSE, Boolean.FALSE);
	}

	@Override
	public void onDocumentAboutToClose(ApplicationEvent event) {
		// the node is marked closed once the document is closed
	}

	@Override
	public void onDocumentCreated(ApplicationEvent event) {
		String path = (String) event.getSource();
		if (path == null || path.isEmpty() || !new File(path).exists() || m_model.getNode(new File(path)) != null) {
			return;
		}
		DefaultProjectTreeNode parent = getSuitableParentNode(new File(path));
		if (parent != null) {
			try {
				addItemsToProject(parent, new File(path), event.getDocumentType(), false);
			} catch (IOException e) {
				logger.error("onDocumentCreated() --> " + path, e);
			}
		}
		mark(path, Boolean.TRUE, null);
	}

	@Override
	public void onDocumentTypeChanged(ApplicationEvent event) {
		mark((String) event.getSource(), null, null);
	}

	@Override
	public void onDocumentRenamed(ApplicationEvent event) {
		File newFile = new File((String) event.getSource());
		File oldFile = event.getOldName();
		DefaultProjectTreeNode oldNode = oldFile == null ? null : m_model.getNode(oldFile);
		if (oldNode != null && !oldFile.exists() && oldNode.getParent() != null) {
			m_model.removeNodeFromParent(oldNode);
		}
		if (newFile.exists() && m_model.getNode(newFile) == null && getSuitableParentNode(newFile) != null) {
			try {
				addItemsToProject(getSuitableParentNode(newFile), newFile, event.getDocumentType(), false);
			} catch (IOException e) {
				logger.error("onDocumentRenamed() --> " + newFile, e);
			}
		}
		mark(newFile.getPath(), Boolean.TRUE, null);
	}

	@Override
	public void onClosing(ApplicationEvent event) {
		Project project = getActiveProject();
		if (project != null) {
			ProjectMRUList.add(project.getPath());
		}
	}

	@Override
	public void onMinimized(ApplicationEvent event) {
		// the tree does not depend on the state of the main frame
	}

	@Override
	public void onMaximized(ApplicationEvent event) {
		// the tree does not depend on the state of the main frame
	}

	@Override
	public void onRestored(ApplicationEvent event) {
		// the tree does not depend on the state of the main frame
	}

	@Override
	public void onEventFired(ApplicationEvent event) {
		// no other application event changes the tree
	}

	/**
	 * Shows the modified state of a sample in its node.
	 */
	@Override
	public void sampleChange(ChemicalSampleChangeEvent event) {
		String property = event.getPropertyName();
		Object source = event.getSource();
		if (!(source instanceof ChemicalSample)) {
			return;
		}
		ChemicalSample sample = (ChemicalSample) source;
		if ("SAMPLE_MODIFIED".equals(property) || "SAMPLE_RENAMED".equals(property)) {
			mark(sample.getPath(), null, Boolean.valueOf(sample.isModified()));
		}
	}

	/**
	 * Shows the state of a shared sample in its node; a closed sample is no longer open.
	 */
	@Override
	public void sampleChanged(ChemSampModifiedEvent e) {
		ChemSampSharedContainer container = (ChemSampSharedContainer) e.getSource();
		ChemicalSample sample = container.getChemicalSample();
		if (sample == null) {
			return;
		}
		if (e instanceof ChemicalSampleClosedEvent) {
			mark(sample.getPath(), Boolean.FALSE, Boolean.FALSE);
			container.removeChemSampSharedContainerListener(this);
		} else {
			mark(sample.getPath(), null, Boolean.valueOf(sample.isModified()));
		}
	}

	/**
	 * Shows the modified state of a spreadsheet in its node.
	 */
	@Override
	public void spreadsheetChanged(SpreadsheetModifiedEvent e) {
		mark(e.getFile().getPath(), null, Boolean.valueOf(e.isModified()));
	}

	/**
	 * Adds a model made by a builder to the tree (the workspace opens it).
	 */
	@Override
	public void modelBuilt(ModelBuilderEvent event) {
		if (event.getNewItem() == null) {
			return;
		}
		File file = new File(event.getNewItem().getPath());
		ProjectObject location = event.getProjectObject();
		DefaultProjectTreeNode parent = location == null ? null : m_model.getNode(location.getFile());
		try {
			addItemsToProject(parent, file, null, false);
		} catch (IOException e) {
			logger.error("modelBuilt() --> " + file, e);
		}
	}
}
