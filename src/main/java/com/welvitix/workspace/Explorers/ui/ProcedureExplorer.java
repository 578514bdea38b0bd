/*
 * Shows the shared procedure table model in a dockable frame and lets the user act on the selected
 * rows through a right-click menu: retrieve, check, restore status, remove, restart, stop or open
 * structure. The frame is a singleton that initialize creates once and getInstance returns. Some
 * actions target a remote server with no registered manager. Those first collect the master
 * password and credentials, then start a Connector thread that queries the server and reports to a
 * ConnectionListener, which replays the chosen action on the event thread. A ConnectorWatcher
 * thread shows progress and flags a cancel or a 50-second timeout through volatile fields that the
 * Connector reads.
 */
package com.welvitix.workspace.Explorers.ui;

import com.commonplatform.framework.mdi.View;
import com.commonplatform.framework.ui.ApplicationEvent;
import com.commonplatform.framework.ui.ApplicationListener;
import com.commonplatform.framework.ui.DockableFrameEx;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.iplugin.IRemoteCalculationManager;
import com.commonplatform.plugin.EngineInfo;
import com.commonplatform.plugin.ProcedureState;
import com.jidesoft.swing.JideScrollPane;
import com.welvitix.Credentials;
import com.welvitix.CredentialsManager;
import com.welvitix.MasterPassword;
import com.welvitix.Protocol;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSampleChangeEvent;
import com.welvitix.chemicalsample.ChemicalSampleChangeListener;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ManagedProcedure;
import com.welvitix.procedure.ManagedProcedures;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.procedure.RemoteCalculationManagerFactory;
import com.welvitix.procedure.ServerConnectionListener;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.ProcedureStatusView;
import com.welvitix.workspace.ProcedureStatusWindow;
import com.welvitix.workspace.Workspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.DocumentException;

/**
 * Dockable singleton listing procedures, with a context menu to retrieve,
 * check, remove, restart, stop them or open their structures.
 */
@SuppressWarnings("serial")
public class ProcedureExplorer extends DockableFrameEx implements
		ChemicalSampleChangeListener, ApplicationListener {
	private static final long serialVersionUID = 1L;

	/** log4j logger */
	private static Logger m_log = LogManager.getLogger(ProcedureExplorer.class);

	protected JTable m_ProcedureTable;
	protected ProcedureTableModel m_TableModel;
	protected Frame m_parent;

	/**
	 * These menu items are rebuilt on every context-menu request, so they always hold the latest
	 * popup's items; the stop handler uses m_stop to position its dialog.
	 */
	private JMenuItem m_stop;
	private JMenuItem m_retry;
	private JMenuItem m_remove;
	private JMenuItem m_retrive;
	private JMenuItem m_check;
	private JMenuItem m_open;
	private JMenuItem m_restoreStatus;

	/**
	 * Tells a ConnectionListener which action to replay once the connection succeeds; for REMOVE,
	 * a timeout or failure is routed to terminateFailed instead of a plain message.
	 */
	private enum UseCase {
		RETRIEVE, REMOVE, RETRY, STOP
	}

	/**
	 * Set once by initialize and never reset, so it stays null until initialize has run.
	 */
	private static ProcedureExplorer m_Instance = null;

	/**
	 * Prints to standard error and returns null when initialize has not run yet, so callers must
	 * handle a null result.
	 */
	public static ProcedureExplorer getInstance() {
		if (m_Instance == null) {
			System.err.println("ProcedureExplorer has not been initialized");
			return null;
		}
		return m_Instance;
	}

	/**
	 * A second call leaves the existing instance untouched, prints a warning and returns false.
	 */
	public static boolean initialize(Frame parent) {
		if (m_Instance != null) {
			System.err
					.println("Attempting to re-instantiante ProcedureExplorer");
			return false;
		}

		m_Instance = new ProcedureExplorer(parent);
		return true;
	}


	/**
	 * Builds the table over the shared ProcedureTableModel with a row sorter, so every view row
	 * index must be converted to a model index before it reaches the model.
	 */
	private ProcedureExplorer(Frame parent) {
		super();

		setKey("WELVITIXProcedureExplorer");
		setTitle(ResourceManager.getResource("PROCEDURE_EXPLORER_TITLE"));

		m_parent = parent;

		m_TableModel = ProcedureTableModel.getInstance();
		m_ProcedureTable = new JTable(m_TableModel);
		m_ProcedureTable.setDefaultRenderer(Object.class,
				new MyTableCellRenderer());
		// Only one contiguous block of rows can be selected; the context menu collects that block
		// into its procedure list.
		m_ProcedureTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		m_ProcedureTable.setAutoCreateRowSorter(true);

		getContext().setInitSide(2);
		getContext().setInitMode(4);
		getContentPane().add(createScrollPane(m_ProcedureTable));

		setPreferredSize(new Dimension(600, 200));
		setVisible(true);

		// Double-click activates the procedure's window; right-click opens the context menu.
		m_ProcedureTable.addMouseListener(new MouseAdapter() {
			// A double click brings forward the procedure's status window if one exists, otherwise
			// the first view of its open chemical sample document; a vetoed selection is silently
			// ignored.
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					Point p = e.getPoint();
					int row = m_ProcedureTable.rowAtPoint(p);
					if (row >= 0) {
						// Sorting makes view and model order differ, so the index is converted; a
						// negative row from a click below the rows is passed on unchanged.
						row = m_ProcedureTable.convertRowIndexToModel(row);
					}
					ProcedureTableModel model = (ProcedureTableModel) m_ProcedureTable
							.getModel();
					
					// Activate window associated with procedure.
					CACheProcedure proc = model.getProcedureAtRow(row);
					try {
						if(proc!=null){
							String csPath = proc.getChemicalSamplePath();
							ProcedureStatusWindow procWindow = Workspace.getInstance().getProcedureStatusWindow(proc);
							if(procWindow!=null){
								procWindow.setSelected(true);
							
							} else {

								ChemicalSampleDocument document = 
									Workspace.getInstance().getOpenChemicalSampleDocument(csPath);
								// Only the first view of the open document is activated, and only
								// when the document and that view exist.
								if(document!=null && document.getView(0)!=null){
									((JInternalFrame) document.getView(0).getWindow()).setSelected(true);
								}
								
							}
						}
					} catch (PropertyVetoException e1) { 
					}
				}
			}

			// Button 3 is the right mouse button; the menu opens on press rather than on click.
			public void mousePressed(MouseEvent e) {

				if (e.getButton() == MouseEvent.BUTTON3)
					contextMenu(e);
			}
		});

	} // End of constructor.


	/**
	 * Repaints every row when any sample reports a WRITE_LOCKED change; other property names are
	 * ignored.
	 */
	public void sampleChange(ChemicalSampleChangeEvent event) {
		if ("WRITE_LOCKED".equals(event.getPropertyName())) {
			ProcedureTableModel tabModel = (ProcedureTableModel) m_ProcedureTable
					.getModel();
			tabModel.fireTableDataChanged();
		}
	}

	/**
	 * This and the other empty ApplicationListener callbacks need no action in this explorer.
	 */
	public void onMinimized(ApplicationEvent event) {
	}

	public void onMaximized(ApplicationEvent event) {
	}

	public void onRestored(ApplicationEvent event) {
	}

	public void onDocumentCreated(ApplicationEvent event) {
	}

	public void onDocumentTypeChanged(ApplicationEvent event) {
	}

	public void onDocumentRenamed(ApplicationEvent event) {
	}

	/**
	 * Tells the table model that the structure at the event's path was opened.
	 */
	public void onDocumentOpened(final ApplicationEvent event) {
		// The event source is cast to String and treated as the document path; a non-String source
		// would throw ClassCastException.
		Object obj = event.getSource();
		String source = (String) obj;
		m_TableModel.structureOpened(source);
	}

	public void onClosing(ApplicationEvent event) {
	}

	public void onDocumentAboutToClose(ApplicationEvent event) {
	}

	/**
	 * When a document closes, its path is passed to the model, which cleans up the procedures tied
	 * to it.
	 */
	public void onDocumentClosed(ApplicationEvent event) {
		Object obj = event.getSource();
		String source = (String) obj;
		m_TableModel.cleanUpProcedures(source);
	}

	public void onEventFired(ApplicationEvent event) {
	}

	/**
	 * Draws every cell black when the model reports its procedure enabled and gray otherwise; the
	 * row it receives is a view index, so it is converted before the lookup.
	 */
	private class MyTableCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		/**
		 * This method is called each time a cell in a column using this renderer
		 * needs to be rendered.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			// 'value' is value contained in the specified cell

			// Cells are by default rendered as a JLabel.
			Component comp = super.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, row, col);
			ProcedureTableModel model = (ProcedureTableModel) table.getModel();
			if (model.isProcedureEnabled(table.convertRowIndexToModel(row))) {
				comp.setForeground(Color.black);
			} else {
				comp.setForeground(Color.gray);
			}

			return comp;
		}
	}

	/**
	 * Wraps the table in a scroll pane that does not take keyboard focus.
	 */
	private static JScrollPane createScrollPane(Component component) {
		JScrollPane pane = new JideScrollPane(component);
		pane.setFocusable(false);
		return pane;
	}

	/**
	 * Stopping is possible in three cases: the procedure is being processed on a local address; it
	 * runs over a queue-based remote protocol with neither local nor remote state done; or it runs
	 * over SSH with local state not done and remote state unknown or not done.
	 */
	private boolean canStop(CACheProcedure proc) {
		boolean isLocal = Util.isLocalAddress(proc.getServer());

		boolean runningLocally = proc.getState().isBeingProcessed() && isLocal;
		Protocol protocol = null;
		if (proc.getServer().indexOf("://") > 0) {
			protocol = Protocol.forPrefix(proc.getServer().substring(0,
					proc.getServer().indexOf("://") + 3));
		}

		// For a queue-based protocol a remote state must be known; a null remote state rules this
		// case out.
		boolean runningRemotelyScheduler = !isLocal
				&& !proc.getState().isDone()
				&& proc.getRemoteState() != null
				&& !proc.getRemoteState().getState().isDone()
				&& protocol != null
				&& protocol.isQueueBased();

		// Unlike the queue-based case, SSH also counts as stoppable while no remote state has been
		// reported yet.
		boolean runningRemotelySSH = !isLocal
				&& !proc.getState().isDone()
				&& (proc.getRemoteState() == null || (proc.getRemoteState() != null && !proc
						.getRemoteState().getState().isDone()))
				&& protocol == Protocol.SSH;

		return runningLocally || runningRemotelyScheduler
				|| runningRemotelySSH;
	}

	/**
	 * The selected row takes priority over the clicked row, and a click on empty space with
	 * nothing selected shows no menu. Flags computed over all chosen procedures enable or add each
	 * item. Each handler then rechecks its own condition per procedure, so a mixed selection acts
	 * only on the eligible ones.
	 */
	private void contextMenu(MouseEvent e) {
		int row = m_ProcedureTable.getSelectedRow();
		int clickedRow = m_ProcedureTable.rowAtPoint(e.getPoint());
		// For example, selected row 3 and clicked row 5 give 3; with no selection and a click on
		// row 5 the result is 5; with no selection and a click outside any row the result is -1,
		// and the method returns.
		int selectedRow = row >= 0 ? row : (clickedRow >= 0 ? clickedRow : -1);

		if (selectedRow < 0) {
			return;
		}
		selectedRow = m_ProcedureTable.convertRowIndexToModel(selectedRow);

		int[] rows = m_ProcedureTable.getSelectedRows();
		// A right-click does not change the selection, so with nothing selected the clicked row
		// alone is used.
		if (rows.length == 0) {
			// view index; converted to the model below
			rows = new int[] { clickedRow };
		}

		ProcedureTableModel model = (ProcedureTableModel) m_ProcedureTable
				.getModel();
		final ArrayList<CACheProcedure> procedures = new ArrayList<CACheProcedure>();
		for (int r : rows) {
			procedures.add(model.getProcedureAtRow(m_ProcedureTable
					.convertRowIndexToModel(r)));
		}

		// Each flag becomes true if at least one chosen procedure qualifies, using |= over the
		// whole list.
		boolean anyProcedureDone = false;

		for (CACheProcedure proc : procedures) {
			anyProcedureDone |= proc.getState().isDone();
		}

		boolean anyProcedureDetached = false;

		for (CACheProcedure proc : procedures) {
			anyProcedureDetached |= proc.getState() == ProcedureState.DETACHED;
		}
		boolean anyProcedureBatched = false;

		for (CACheProcedure proc : procedures) {
			anyProcedureBatched |= (proc.getState() == ProcedureState.BATCHED);
		}

		boolean anyProcedureStoppable = false;

		for (CACheProcedure proc : procedures) {
			anyProcedureStoppable |= canStop(proc);
		}

		boolean anyRunningLocally = false;

		for (CACheProcedure proc : procedures) {

			anyRunningLocally |= proc.getState().isBeingProcessed()
					&& Util.isLocalAddress(proc.getServer());

		}

		boolean anyStructureDoneNotOpened = false;

		for (CACheProcedure proc : procedures) {
			anyStructureDoneNotOpened |= proc.getState().isDone()
					&& !m_TableModel.isStructureOpen(proc);
		}

		boolean anyProcedureMissingRemotely = false;

		for (CACheProcedure proc : procedures) {
			anyProcedureMissingRemotely |= proc.getRemoteState() != null
					&& proc.getRemoteState().getState() == ProcedureState.MISSING_ON_SERVER;
		}

		JPopupMenu popup = new JPopupMenu();

		m_retrive = new JMenuItem(ResourceManager.getResource("RETRIEVE"));
		m_retrive.setToolTipText(ResourceManager
				.getResource("RETRIEVE_BUTTON_TOOLTIP"));
		m_retrive.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// Only DETACHED procedures are retrieved. A procedure referenced by spreadsheet
				// cells shows an info dialog and ends the whole loop. A server without a
				// registered manager triggers the password and credentials prompts, and cancelling
				// either one also ends the loop. The retrieve then happens in the
				// ConnectionListener once the background connection succeeds.
				for (CACheProcedure proc : procedures) {
					if (proc.getState() != ProcedureState.DETACHED)
						continue;
					if (isSpreadsheetExperiment(proc)) {
						String title = ResourceManager
								.getResource("REMOTE_PROCEDURE_INFO_FOR")
								+ " " + proc.getServer();
						JOptionPane.showMessageDialog(ProcedureExplorer.this,
								ResourceManager
										.getResource("RETRIEVE_IN_SPREADSHEET"),
								title, JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					if (!ProcedureDispatcher.getInstance()
							.isRemoteManagerAvailable(proc.getServer())) {
						MasterPassword
								.collectMasterPassword(ProcedureExplorer.this.m_parent);
						if (MasterPassword.getPassword() == null) {
							return;
						}
						Credentials credentials = CredentialsManager
								.getInstance().getCredentials(
										ProcedureExplorer.this.m_parent,
										proc.getServer());
						if (credentials == null) {
							return;
						}

						ConnectionListener listener = new ConnectionListener(
								proc, UseCase.RETRIEVE);
						Connector conn = new Connector(proc.getServer(),
								listener, ProcedureExplorer.this);
						// Parallelize connection
						new Thread(conn, "Connector to " + proc.getServer())
								.start();
						continue;
					} else {
						retrieve(proc);
					}
				}

			}

		});

		m_retrive.setEnabled(anyProcedureDetached);

		popup.add(m_retrive);

		m_check = new JMenuItem("Check");
		m_check.setToolTipText(ResourceManager
				.getResource("RETRIEVE_BUTTON_TOOLTIP"));
		m_check.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// Check refreshes the status of all detached remote procedures, not only the
				// selected ones, without downloading results.
				updateStatus(false);
			}

		});

		m_check.setEnabled(anyProcedureDetached);

		popup.add(m_check);

		m_restoreStatus = new JMenuItem(
				ResourceManager.getResource("RESTORE_STATUS_PE_ITEM"));
		m_restoreStatus.setToolTipText(ResourceManager
				.getResource("RESTORE_STATUS_TOOLTIP"));
		m_restoreStatus.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// Reopens a status window for each selected procedure that is running on a local
				// address; a vetoed selection is silently ignored.
				for (CACheProcedure proc : procedures) {
					if (proc.isRunning() && Util.isLocalAddress(proc.getServer())) {
						try {
							ProcedureStatusWindow procWindow = ProcedureTableModel.createProcedureStatusWindow(proc);
							if(procWindow!=null){
								procWindow.setSelected(true);
							
							}
						} catch (PropertyVetoException e1) { }
					}
					
					
				}

			}

		});

		// Restore status is added only when a selected procedure is being processed locally,
		// instead of being shown disabled.
		if (anyRunningLocally)
			popup.add(m_restoreStatus);

		m_remove = new JMenuItem(ResourceManager.getResource("REMOVE"));
		m_remove.setToolTipText(ResourceManager
				.getResource("REMOVE_BUTTON_TOOLTIP"));
		m_remove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// A procedure that is done, batched or reported missing on the server has its
				// status window closed before removal; remove rechecks the same condition.
				for (CACheProcedure proc : procedures) {

					if ((proc.getState().isDone() || (proc.getState() == ProcedureState.BATCHED))
							|| (proc.getRemoteState() != null
									&& proc.getRemoteState().getState() == ProcedureState.MISSING_ON_SERVER)) {
						ProcedureStatusWindow procedureStatusWindow =
								Workspace.getInstance().getProcedureStatusWindow(proc);
						
						if(procedureStatusWindow!=null)
							procedureStatusWindow.doDefaultCloseAction(); 
						remove(proc);
					}

				}

			}

		});
		// Enabled when at least one procedure matches the removal condition that the handler
		// checks per procedure.
		m_remove.setEnabled(anyProcedureDone || anyProcedureBatched
				|| anyProcedureMissingRemotely);
		popup.add(m_remove);

		m_retry = new JMenuItem(ResourceManager.getResource("RESTART"));
		m_retry.setToolTipText(ResourceManager
				.getResource("RETRY_BUTTON_TOOLTIP"));
		m_retry.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only done procedures restart. A local server skips the connection step; a remote
				// server without a registered manager connects first, and the retry runs in the
				// listener.
				for (CACheProcedure proc : procedures) {
					if (!proc.getState().isDone())
						continue;
					if (!Util.isLocalAddress(proc.getServer())
							&& !ProcedureDispatcher.getInstance()
									.isRemoteManagerAvailable(proc.getServer())) {
						MasterPassword
								.collectMasterPassword(ProcedureExplorer.this.m_parent);
						if (MasterPassword.getPassword() == null) {
							return;
						}
						Credentials credentials = CredentialsManager
								.getInstance().getCredentials(
										ProcedureExplorer.this.m_parent,
										proc.getServer());
						if (credentials == null) {
							return;
						}

						ConnectionListener listener = new ConnectionListener(
								proc, UseCase.RETRY);
						Connector conn = new Connector(proc.getServer(),
								listener, ProcedureExplorer.this);
						// Parallelize connection
						new Thread(conn, "Connector to " + proc.getServer())
								.start();
						continue;
					} else {
						retry(proc);
					}
				}
			}

		});

		m_retry.setEnabled(anyProcedureDone);

		popup.add(m_retry);

		m_stop = new JMenuItem(ResourceManager.getResource("TERMINATE"));
		m_stop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The modal dialog blocks until it is closed; closing it other than with OK leaves
				// it cancelled, because m_cancelled starts true.
				StopProcedureDialog stop = new StopProcedureDialog(m_parent);
				stop.setLocationRelativeTo(m_stop);
				stop.setVisible(true);
				if (stop.isCancelled()) {
					return;
				}

				// Procedures failing canStop are skipped. Local ones stop directly, and remote
				// ones connect first when needed, passing the chosen mode on to the listener.
				for (CACheProcedure proc : procedures) {
					if (!canStop(proc))
						continue;
					if (Util.isLocalAddress(proc.getServer())) {
						stop(proc, stop.getStopSelectedMode());
						continue;
					}
					if (!ProcedureDispatcher.getInstance()
							.isRemoteManagerAvailable(proc.getServer())) {
						MasterPassword.collectMasterPassword(m_parent);
						if (MasterPassword.getPassword() == null) {
							return;
						}
						Credentials credentials = CredentialsManager
								.getInstance().getCredentials(m_parent,
										proc.getServer());
						if (credentials == null) {
							return;
						}

						ConnectionListener listener = new ConnectionListener(
								proc, UseCase.STOP, stop.getStopSelectedMode());
						Connector conn = new Connector(proc.getServer(),
								listener, ProcedureExplorer.this);
						// Parallelize connection
						new Thread(conn, "Connector to " + proc.getServer())
								.start();
						continue;
					} else {
						stop(proc, stop.getStopSelectedMode());
					}
				}
			}
		});
		m_stop.setEnabled(anyProcedureStoppable);
		popup.add(m_stop);

		m_open = new JMenuItem(ResourceManager.getResource("OPEN_STRUCTURE"));
		m_open.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// Opens the structure of each done procedure whose structure is not already open.
				for (CACheProcedure proc : procedures) {
					if (proc.getState().isDone()
							&& !m_TableModel.isStructureOpen(proc)) {
						m_TableModel.openStructure(proc);
					}
				}

			}

		});

		// Like restore status, this item is added only when it applies rather than shown disabled.
		if (anyStructureDoneNotOpened)
			popup.add(m_open);

		if (popup != null) {
			popup.show(m_ProcedureTable, e.getPoint().x, e.getPoint().y);
		}

	}

	/**
	 * A modal chooser for how to stop; the caller reads isCancelled and getStopSelectedMode after
	 * setVisible returns.
	 */
	public class StopProcedureDialog extends JDialog {
		private static final long serialVersionUID = 1L;
		private boolean m_cancelled = true;

		private JRadioButton m_stopDiscard;
		private JRadioButton m_stopReturn;
		private JRadioButton m_stopLater;

		public int getStopSelectedMode() {
			return m_stopSelectedMode;
		}

		// 1 = kill and discard files, 2 = kill and return files, 3 = stop and return files
		private int m_stopSelectedMode = 1;

		public StopProcedureDialog(Frame parent) {
			super(parent, ResourceManager.getResource("STOP_PROCEDURE_DIALOG"),
					true);
			setSize(340, 145);

			JPanel p = new JPanel(new BorderLayout());
			p.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

			Box jrbs = Box.createVerticalBox();

			m_stopDiscard = new JRadioButton(
					ResourceManager.getResource("STOP_DISCARD"));
			m_stopDiscard.setAlignmentX(Box.LEFT_ALIGNMENT);
			m_stopReturn = new JRadioButton(
					ResourceManager.getResource("STOP_RETURN"));
			m_stopReturn.setAlignmentX(Box.LEFT_ALIGNMENT);
			m_stopLater = new JRadioButton(
					ResourceManager.getResource("STOP_LATER"));
			m_stopLater.setAlignmentX(Box.LEFT_ALIGNMENT);
			m_stopDiscard.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					m_stopSelectedMode = 1;

				}
			});

			m_stopReturn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					m_stopSelectedMode = 2;

				}
			});

			m_stopLater.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					m_stopSelectedMode = 3;
				}
			});

			ButtonGroup group = new ButtonGroup();
			group.add(m_stopDiscard);
			group.add(m_stopReturn);
			group.add(m_stopLater);

			jrbs.add(m_stopDiscard);
			jrbs.add(m_stopReturn);
			jrbs.add(m_stopLater);

			// Discard is preselected to match the default mode 1, so pressing OK without a choice
			// stops with mode 1.
			m_stopDiscard.setSelected(true);

			ButtonPanel vbp = new ButtonPanel(2, 0,
					5);
			JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
			ok.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					m_cancelled = false;
					dispose();
				}
			});

			vbp.addButton(ok);

			// Makes Enter trigger OK.
			getRootPane().setDefaultButton(ok);

			JButton cancel = new JButton(
					ResourceManager.getResource("BUTTON_CANCEL"));
			cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					m_cancelled = true;
					dispose();
				}
			});
			vbp.addButton(cancel);

			p.add(jrbs, BorderLayout.CENTER);
			p.add(vbp, BorderLayout.SOUTH);

			getContentPane().add(p, BorderLayout.CENTER);
		}

		public boolean isCancelled() {
			return m_cancelled;
		}
	}

	/**
	 * Groups every unfinished remote procedure in DETACHED state by server and hands the whole map
	 * to one ProcedureStatusUpdater thread. Nothing starts when the password prompt is cancelled
	 * or no procedure is detached. The download flag is passed through to the updater unchanged.
	 */
	public void updateStatus(boolean download) {
		MasterPassword.collectMasterPassword(m_parent);
		if (MasterPassword.getPassword() == null) {
			return;
		}
		List<ManagedProcedure> unfinishedRemoteProcs = ManagedProcedures
				.getInstance().getUnfinishedRemoteProcedures();

		// For example, two detached procedures on one server and one on another give a map with
		// two keys, holding lists of size 2 and 1.
		Map<String, List<CACheProcedure>> detachedProcs = new HashMap<String, List<CACheProcedure>>();
		for (ManagedProcedure manProc : unfinishedRemoteProcs) {
			CACheProcedure cacheProc = manProc.getProcedure();
			if (cacheProc.getState() == ProcedureState.DETACHED) {
				List<CACheProcedure> serverProcs = detachedProcs.get(cacheProc
						.getServer());
				if (serverProcs == null) {
					serverProcs = new ArrayList<CACheProcedure>();
					detachedProcs.put(cacheProc.getServer(), serverProcs);
				}
				serverProcs.add(cacheProc);
			}
		}
		if (detachedProcs.size() > 0) {
			ProcedureStatusUpdater multiConnector = 
				new ProcedureStatusUpdater(detachedProcs, download, false, m_parent);
			new Thread(multiConnector, "ProcedureExplorer MultiConnector")
					.start();
		}
	}

	/**
	 * Reopens the detached sample from the procedure's output directory using its main input file
	 * name. If the active view is then a chemical sample view, a status window is attached to that
	 * view's document before the dispatcher retrieves. A missing file, or any other active view,
	 * shows an error dialog instead.
	 */
	private void retrieve(CACheProcedure procedure) {
		File sampleFile = new File(procedure.getOutDir(),
				procedure.getMainInputFileName());
		if (sampleFile.exists()) {
			// open new chemical sample window
			Workspace.getInstance().openChemicalSampleInThread(sampleFile.getAbsolutePath());
			// The active view is read right after the open call to find the sample window for the
			// status window.
			View activeView = Workspace.getInstance().getActiveView();
			if (activeView instanceof ChemicalSampleView) {
				ChemicalSampleChildWindow sampleWindow = ((ChemicalSampleView) activeView).getWindow();

					ProcedureStatusWindow.newProcedureStatusWindow(
						       sampleWindow.getDocument(), procedure,
								procedure.getProcedureParams().getSelectedProcedure());
				ProcedureDispatcher.getInstance().retrieve(procedure);

			} else {
				JOptionPane.showMessageDialog(this,
						ResourceManager.getResource("INTERNAL_ERROR"),
						ResourceManager.getResource("ERROR_TITLE_KEY"),
						JOptionPane.ERROR_MESSAGE);

			}
		} else {
			JOptionPane
					.showMessageDialog(
							this,
							ResourceManager
									.getResource("DETACHED_CS_DISAPPEARED")
									+ "\n" + sampleFile.getAbsolutePath(),
							ResourceManager.getResource("ERROR_TITLE_KEY"),
							JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Removes the procedure from the model only when it is done, batched or missing on the server,
	 * so a call from the connection listener rechecks the state at that time.
	 */
	private void remove(CACheProcedure procedure) {
		if (procedure.getState().isDone()
				|| (procedure.getState() == ProcedureState.BATCHED)
				|| (procedure.getRemoteState() != null
						&& procedure.getRemoteState().getState() == ProcedureState.MISSING_ON_SERVER)) {
			m_TableModel.removeProcedure(procedure, true);
		}
	}

	/**
	 * A null exception is reported as a connection timeout. Answering Yes drops the procedure from
	 * the model even though the server action did not complete.
	 */
	private void terminateFailed(CACheProcedure procedure, Exception ex) {
		String reason = ex != null ? ex.getLocalizedMessage()
				: "Connection timed out";
		String message = ResourceManager.getMessage("REMOVE_REMOTE_FAILED",
				new String[] { reason, procedure.getProcedureIdentifierTerse() });
		String title = ResourceManager.getResource("REMOVE_ERROR");
		int reply = JOptionPane.showConfirmDialog(m_parent, message, title,
				JOptionPane.YES_NO_OPTION);
		if (reply == JOptionPane.YES_OPTION) {
			m_TableModel.removeProcedure(procedure, true);
		}

	}

	/**
	 * Removes the old entry, duplicates the procedure, registers the copy and runs it. Removal
	 * comes first, so if duplication throws, the original is already gone from the model and only
	 * an error dialog appears.
	 */
	private void retry(CACheProcedure procedure) {
		try {
			m_TableModel.removeProcedure(procedure, true);
			CACheProcedure duplicate = ProcedureStatusView
					.duplicate(procedure);
			m_TableModel.registerProcedure(duplicate);
			ProcedureDispatcher.getInstance().runProcedure(duplicate, true);
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(m_parent,
					ioe.getLocalizedMessage(),
					ResourceManager.getResource("RETRY_ERROR"),
					JOptionPane.ERROR_MESSAGE);
		} catch (DocumentException de) {
			JOptionPane.showMessageDialog(m_parent,
					de.getLocalizedMessage(),
					ResourceManager.getResource("RETRY_ERROR"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Mode 1 kills and discards files, mode 2 kills and returns files, and mode 3 stops and
	 * returns files; modes 2 and 3 also mark the procedure to return output files. Any other value
	 * does nothing.
	 */
	private void stop(CACheProcedure procedure, int stopMode) {
		switch (stopMode) {
		case 3:
			procedure.setReturnOutputFiles(true);
			ProcedureDispatcher
					.getInstance()
					.terminateProcedure(procedure,
							IComputeEngine.TerminateMethod.STOP_AND_RETURN_FILES);
			break;
		case 2:
			procedure.setReturnOutputFiles(true);
			ProcedureDispatcher
					.getInstance()
					.terminateProcedure(procedure,
							IComputeEngine.TerminateMethod.KILL_AND_RETURN_FILES);
			break;
		case 1:
			procedure.setReturnOutputFiles(false);
			ProcedureDispatcher
					.getInstance()
					.terminateProcedure(procedure,
							IComputeEngine.TerminateMethod.KILL_AND_DISCARD_FILES);
			break;
		}
	}

	/**
	 * A null iterable or one with no elements means the procedure is not referenced by any
	 * spreadsheet cell.
	 */
	private boolean isSpreadsheetExperiment(CACheProcedure proc) {
		Iterable<String> cellIter = proc.getReferenceingSpreadsheetCells();
		return cellIter != null && cellIter.iterator().hasNext();
	}

	/**
	 * Runs off the event thread: it starts a watcher, obtains a manager for the URL and asks for
	 * its engines. A non-empty engine list registers the manager with the dispatcher and calls
	 * connected. A null or empty list calls cancelled and queues an info dialog. A URL with no
	 * manager always reports failed, whatever the watcher has flagged.
	 */
	public static class Connector implements Runnable {
		private String serviceUrl;
		private Component parent;
		private ServerConnectionListener parentListener;

		public Connector(String serviceUrl,
				ServerConnectionListener parentListener, Component parent) {
			this.serviceUrl = serviceUrl;
			this.parent = parent;
			this.parentListener = parentListener;
		}

		@Override
		public void run() {
			ConnectorWatcher watcher = new ConnectorWatcher(serviceUrl,
					parentListener, parent);
			// The watcher shows progress and reports cancel/timeout in its own thread
			new Thread(watcher, "Connector watcher for " + serviceUrl).start();
			try {
				IRemoteCalculationManager rcm = RemoteCalculationManagerFactory
						.get(serviceUrl);
				if (rcm == null) {
					// Stops the watcher so its progress monitor closes before failure is reported.
					watcher.stopWatcher = true;
					RemoteException re = new RemoteException(
							"Cannot handle requested url: " + serviceUrl);
					if (parentListener != null) {
						parentListener.failed(re);
					}
					return;
				}
				EngineInfo[] enginesInfo = rcm.getEnginesInfo();
				// If the user cancelled or the watcher timed out during the query, the listener
				// has already been told, so nothing more is reported.
				if (!watcher.cancelled && !watcher.timeouted) {
					if (enginesInfo == null) {
						m_log.info("Failed to query available engines");
						watcher.stopWatcher = true;
						if (parentListener != null)
							parentListener.cancelled();
					} else if (enginesInfo.length > 0) {
						ProcedureDispatcher.getInstance().addRemote(serviceUrl, rcm);

						m_log.info("Successfully connected to " + serviceUrl);
						watcher.stopWatcher = true;
						if (parentListener != null)
							parentListener.connected(null);
					} else {
						m_log.info("Successfully connected to " + serviceUrl
								+ " but received empty engine list");
						watcher.stopWatcher = true;
						if (parentListener != null) {
							parentListener.cancelled();
						}
					}
					// The dialog is queued with invokeLater because this code runs on a background
					// thread.
					final StringBuffer message = new StringBuffer();
					if (enginesInfo == null) {
						message.append("Failed to query available engines");
					} else if (enginesInfo.length == 0) {
						message.append("Unavailable all plug-ins");
					}
					if (message.length() > 0) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								JOptionPane
										.showMessageDialog(
												null,
												message.toString(),
												ResourceManager
														.getResource("SELECT_SERVER"),
												JOptionPane.INFORMATION_MESSAGE);
							}
						});
					}
				}
			} catch (RemoteException re) {
				// A RemoteException also reaches the listener only while no cancel or timeout has
				// been reported.
				if (!watcher.cancelled && !watcher.timeouted) {
					watcher.stopWatcher = true;
					if (parentListener != null)
						parentListener.failed(re);
				}
			}
		}
	}

	/**
	 * Sleeps 500 ms per step for up to 100 steps and advances a progress monitor each time, so
	 * about 50 seconds without stopWatcher being set marks a timeout. A cancel sets cancelled and
	 * notifies the listener. The flags are volatile because the Connector thread reads and writes
	 * them.
	 */
	private final static class ConnectorWatcher implements Runnable {
		private String serviceUrl;

		private ServerConnectionListener parentListener;

		private Component parent;

		private volatile boolean stopWatcher;
		private volatile boolean cancelled;
		private volatile boolean timeouted;

		public ConnectorWatcher(String serviceUrl,
				ServerConnectionListener parentListener, Component parent) {
			this.serviceUrl = serviceUrl;
			this.parentListener = parentListener;
			this.parent = parent;
		}

		@Override
		public void run() {
			ProgressMonitor connectionMonitor = new ProgressMonitor(parent,
					"Connecting to " + serviceUrl, null, 0, 100);
			// Both delays are 50 ms, so the monitor can appear at the first progress update after
			// the first sleep.
			connectionMonitor.setMillisToDecideToPopup(50);
			connectionMonitor.setMillisToPopup(50);
			for (int i = 1; i <= 100; i++) {
				try {
					// An interrupt only cuts one wait short; the loop goes on.
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				if (connectionMonitor.isCanceled()) {
					cancelled = true;
					if (parentListener != null)
						parentListener.cancelled();
					break;
				} else if (stopWatcher) {
					break;
				} else {
					connectionMonitor.setProgress(i);
					if (i == 100) {
						timeouted = true;
						if (parentListener != null)
							parentListener.timeouted();
					}
				}
			}
			connectionMonitor.close();
		}
	}

	/**
	 * Carries a procedure and use case from the menu to the Connector. On connection it registers
	 * the server's manager with the dispatcher and replays the action on the event thread.
	 * stopMode is set only by the three-argument constructor and is used only for STOP.
	 */
	private class ConnectionListener implements ServerConnectionListener {

		private CACheProcedure procedure;
		private UseCase useCase;
		private int stopMode;

		private ConnectionListener(CACheProcedure procedure, UseCase useCase) {
			this.procedure = procedure;
			this.useCase = useCase;
		}

		private ConnectionListener(CACheProcedure procedure, UseCase useCase,
				int stopMode) {
			this.procedure = procedure;
			this.useCase = useCase;
			this.stopMode = stopMode;
		}

		/**
		 * A cancelled connection leaves the procedure unchanged.
		 */
		@Override
		public void cancelled() {

		}

		@Override
		public void timeouted() {
			if (useCase == UseCase.REMOVE) {
				terminateFailed(procedure, null);
			} else {
				JOptionPane.showMessageDialog(ProcedureExplorer.this,
						ResourceManager.getResource("SERVER_UNAVAILABLE") + " "
								+ procedure.getServer());
			}
		}
		

		/**
		 * Called from the Connector thread with the exception; its localized message is appended
		 * to the unavailable-server text.
		 */
		@Override
		public void failed(Exception ex) {
			if (useCase == UseCase.REMOVE) {
				terminateFailed(procedure, ex);
			} else {

				JOptionPane.showMessageDialog(ProcedureExplorer.this,
						ResourceManager.getResource("SERVER_UNAVAILABLE")
								+ " " + procedure.getServer() + " "
								+ ex.getLocalizedMessage());
			}
		}

		@Override
		public void connected(Map<String, EngineInfo> availableEngines) {
			// The engines map passed in is not consulted; the manager is fetched again by server
			// name and registered before the action is queued on the event thread.
			IRemoteCalculationManager rcm = RemoteCalculationManagerFactory
					.get(procedure.getServer());
			ProcedureDispatcher.getInstance().addRemote(procedure.getServer(), rcm);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (useCase == UseCase.RETRIEVE) {
						retrieve(procedure);
					} else if (useCase == UseCase.REMOVE) {
						remove(procedure);
					} else if (useCase == UseCase.RETRY) {
						retry(procedure);
					} else if (useCase == UseCase.STOP) {
						stop(procedure, stopMode);
					}
				}
			});
		}

	}

};
