/*
 * A scrollable note tab inside a project window that holds an editable HTML or RTF document in a
 * JEditorPane. A note is built empty in HTML, from a saved XML element, or from a template file.
 * Each public constructor then calls init, which makes the parent window the pane's drop target
 * and names and counts the note, and registers the workspace undo listener on the document.
 * toElement writes the document back as CDATA, and the element constructor reads it again,
 * choosing HTML or RTF by whether it contains "<html>". The note also handles file drops on a
 * background thread, inserts images, prints, exports HTML and runs find/replace over the document
 * text.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.dataio.HTMLFilter;
import com.commonplatform.framework.mdi.MDIMainFrame;
import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.printing.DocumentPrinter;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.project.menus.PLNoteMenuBar;
import com.welvitix.workspace.chemicalspreadsheet.project.menus.PLWorkbookMenuBar;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URL;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Element;

public class PLNote extends JScrollPane implements Printable, PLTab {
    private static Logger m_log = LogManager.getLogger(PLNote.class);
    private static final String TEMPLATE_EXTENSION = ".tpl";
    /**
     * Built once when the class loads, from the preferences path at that moment; templates are
     * looked up in the PLresources folder under it.
     */
    private static final String TEMPLATE_PATH = WELVITIXPreferences.getCAChePath() + Util.FILE_SEPARATOR + "PLresources" + Util.FILE_SEPARATOR;
    private static final String DEFAULT_TEMPLATE_PATH = TEMPLATE_PATH + "default.tpl";

    protected ProjectWindow m_parentWindow;
    private WorkspaceMainFrame m_mainFrame = Workspace.getInstance().getMainFrame();

	JEditorPane     m_editorPane;
	
	private static final int VERSION = 1;



	/**
	 * Every note adds this same workspace-wide listener to its document, so edits from all notes
	 * feed one undo history.
	 */
	UndoableEditListener m_undoManager = Workspace.getInstance().getUndoManager();
	private PLNoteMenuBar m_menuBar = null;



	/**
	 * Shared base for the chained constructors: it sets no parent window, calls no init and
	 * registers no undo listener, so each caller must do those steps itself.
	 */
	protected PLNote(JEditorPane editorPane) {
		super(editorPane);
	
		m_editorPane = editorPane;
		m_editorPane.setEditable(true);
	
		setMinimumSize(new Dimension(612, 400));
		setPreferredSize(new Dimension(612, 400));
	}
	
	public PLNote(ProjectWindow projectWindow,JEditorPane editorPane) {
		super(editorPane);
		
		m_editorPane = editorPane;
		m_parentWindow = projectWindow;
		
		setMinimumSize(new Dimension(612, 400));
		setPreferredSize(new Dimension(612, 400));
		m_editorPane.setContentType("text/html");
		
		// When no name has been set yet, the note takes the window's current note count; init then
		// sees a name and only increments the count.
		if (StringUtils.isEmpty(getName())){
			setName("Note " + m_parentWindow.getNumberOfNotes());
		}
		
		init();
		
		m_editorPane.getDocument().addUndoableEditListener(m_undoManager);

	}
	
	public PLNote(ProjectWindow projectWindow,Element elem,JEditorPane editorPane) {
		this(editorPane);
		
		m_editorPane = editorPane;
		m_parentWindow = projectWindow;
		
		setName(elem.attributeValue("name"));
		// A missing or non-numeric version attribute makes parseInt throw NumberFormatException,
		// so construction fails.
		int version = Integer.parseInt(elem.attributeValue("version"));
		
		// The element must have a content child, whose text is the serialized document written by
		// toElement.
		String content = elem.element("content").getText();
		// Content without an <html> tag is treated as RTF
		if (StringUtils.contains(content, "<html>")){
			m_editorPane.setContentType("text/html");
		} else {
			m_editorPane.setContentType("text/rtf");
		}
		
		// The content type is set first so that read parses the string with the matching HTML or
		// RTF editor kit; on an IOException the trace is printed and the note keeps whatever was
		// read.
		StringReader reader = new StringReader(content);
		try {
			m_editorPane.read(reader, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		init();
		
		m_editorPane.getDocument().addUndoableEditListener(m_undoManager);
		
	}

	
	/**
	 * A template that cannot be read leaves the note empty, because the IOException is only
	 * printed.
	 */
	public PLNote (ProjectWindow window, String templateName,JEditorPane editorPane){
		this(editorPane);
		
		m_editorPane = editorPane;
		m_editorPane.setContentType("text/html");
		
		m_parentWindow = window;
		
		try {
			loadTemplate(templateName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		init();
		
		m_editorPane.getDocument().addUndoableEditListener(m_undoManager);
	}
	
	public JEditorPane getEditorComponent(){
		return m_editorPane;
	}
	
	/**
	 * Delegates to the menu bar, which is created on first use.
	 */
	public void updateMainFrame(MDIMainFrame parentFrame, boolean enabled){
		getMenuBar().updateMainFrame(parentFrame, enabled);
	}
	
	public void onActivated(MDIMainFrame parentFrame, boolean activated){
	}

	
	/**
	 * Only with a parent window: an unnamed note gets the localized NOTE resource plus the current
	 * count, then the count is raised. Example: with 2 notes counted, the note becomes "<NOTE> 2"
	 * and the count becomes 3.
	 */
	void init(){
		if (m_parentWindow != null){
			new DropTarget(m_editorPane,m_parentWindow);
		
			if (StringUtils.isEmpty(getName())){
				setName(	ResourceManager.getResource("NOTE") + " " + m_parentWindow.getNumberOfNotes()	);
			}
			m_parentWindow.incrementNumberOfNotes();
		}
	}
	

	/**
	 * Falls back to default.tpl when the named template is missing; if that file is also missing,
	 * FileReader's FileNotFoundException reaches the caller. The reader is closed in finally even
	 * when read fails.
	 */
	private void loadTemplate(String name) throws IOException{
		
		File template = new File(TEMPLATE_PATH + name);
		if (!template.exists()){
			template = new File(DEFAULT_TEMPLATE_PATH);
		}
		
		BufferedReader br = new BufferedReader(new FileReader(template));
		
		try {
			m_editorPane.read(br,null);
		} finally {
			br.close();
		}
	}
	
	/**
	 * Reads the file as UTF-8 into the pane, passing the given document's stream description so
	 * the new document keeps it as its StreamDescriptionProperty.
	 */
	private void loadHTMLFile(File name,HTMLDocument htmlDocument) throws IOException{
		
		BufferedReader br = new BufferedReader(new InputStreamReader( name.toURL().openStream(),"UTF-8"));
		Object descriptionProperty = htmlDocument.getProperty(Document.StreamDescriptionProperty);
		
		m_editorPane.read(br, descriptionProperty);
	}
	
	@Override
	public Element toElement(){
	
		// The whole document, from offset 0 to its length, is written through the current editor
		// kit, so HTML notes keep their <html> tag and RTF notes do not. That difference is what
		// the element constructor tests on reload.
		Element result = ProjectLeader.createPLTabElement(VERSION);
		result.addAttribute("name",getName());
		result.addAttribute("version",String.valueOf(VERSION));
		Element content = result.addElement("content");
		
		 
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		try {
			m_editorPane.getEditorKit().write(stream, m_editorPane.getDocument(), 0, m_editorPane.getDocument().getLength());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		
		// ByteArrayOutputStream.toString uses the platform default charset; after a write error
		// the content holds only what was written before it.
		content.addCDATA(stream.toString());
		
		return result;
	}



	@Override
	public PLTab createNewTab() {
		// With a null window, init does nothing, so the new note gets no drop target, name or
		// count change; "default.tpl" resolves to the default template path.
		return new PLNote(null, "default.tpl",new JEditorPane());
	}

	@Override
	public boolean canAcceptDrop(DropTargetDragEvent dropTargetDropEvent) {
		return false;
	}


	/**
	 * Shared between handleDrop and its background thread; the thread sets it when at least one
	 * dropped file was handled.
	 */
	boolean somethingDropped = false;

	@Override
	public boolean handleDrop(final DropTargetDropEvent dropTargetDropEvent) {
		Transferable tr = dropTargetDropEvent.getTransferable();
		
		DataFlavor[] flavors = tr.getTransferDataFlavors();
		// Look for acceptable flavors
		for (int i = 0; i < flavors.length; i++) {
			m_log.debug("Possible flavor: " + flavors[i].getMimeType());
			if (flavors[i].isFlavorJavaFileListType()) {
				// Accept copy drops
				dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY);
				somethingDropped = false;

				try {
					final java.util.List list = (java.util.List) tr.getTransferData(flavors[i]);
					// Progress runs from 0 to the number of files and appears only if reading
					// takes longer than one second.
					final ProgressMonitor monitor = new ProgressMonitor(this,"Reading files","", 0,
							list.size());
					monitor.setMillisToPopup(1000);
						
					
					
					// Files are read in the background; the drop is completed or rejected from that thread
					Thread writer = new Thread(new Runnable(){
						public void run(){
							try {
								// .plf and SDF files are opened by the workspace; .htm/.html files
								// become new note tabs; .jpg/.jpeg files are inserted as images at
								// the caret. Any other file is skipped and does not set the flag.
								// Only the .plf test is case-sensitive.
								for (int j = 0; j < list.size(); j++) {
				
									monitor.setProgress(j);
									final File file = (File) list.get(j);
									String fileName = file.getName();
									monitor.setNote(fileName);
									if (fileName.endsWith(".plf")){
										Workspace.getInstance().openFile(file.getPath());
										somethingDropped = true;
									} else if (CACheFileType.endsWithSDF(fileName)) {
										Workspace.getInstance().openFile(file.getPath());
										somethingDropped = true;
									} else if (fileName.toLowerCase().endsWith(".htm") || fileName.toLowerCase().endsWith(".html")){
										somethingDropped = true;
										// Strips the last extension only, so "my.notes.html" names
										// the tab "my.notes".
										final String cleanedFileName = fileName.substring(0,fileName.lastIndexOf("."));
										// Tab creation and image insertion touch Swing components,
										// so they run on the event thread, and this thread waits
										// for each one before moving to the next file.
										SwingUtilities.invokeAndWait(new Runnable(){
											public void run() {
												try {
													m_parentWindow.newNoteTabFromFile(cleanedFileName,file);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}});
										
									} else if (fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".jpeg")){
										somethingDropped = true;
										final URL url = new URL("file:"+file.getAbsolutePath());
										SwingUtilities.invokeAndWait(new Runnable(){
											public void run() {
												insertImageAtCurrentCaret(url);
											}});
									}
							    	// Cancel is checked after each file; files already handled
							    	// stay open or inserted.
							    	if (monitor.isCanceled()){
							    		SwingUtilities.invokeLater(new Runnable(){
											public void run() {
												monitor.close();
											}});
							    		break;
							    	}
						    	}
							} catch(Exception e){
								e.printStackTrace();
							}
							SwingUtilities.invokeLater(new Runnable(){
								public void run() {
									monitor.close();
								}});
							// The drop is completed if any file was handled and rejected
							// otherwise.
							if (somethingDropped){
								dropTargetDropEvent.dropComplete(true);
							} else {
								dropTargetDropEvent.rejectDrop();
							}
						}
					});
					writer.start();
					return somethingDropped;
				} catch (UnsupportedFlavorException ufe) {
					ufe.printStackTrace();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		return somethingDropped;
	}

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// Only page index 0 exists; the pane is painted once, shifted to the imageable origin so
		// it starts inside the margins.
		if ( pageIndex > 0 ) return NO_SUCH_PAGE;

		Graphics2D g2d = (Graphics2D) graphics;
		g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		m_editorPane.print(graphics);

		return PAGE_EXISTS;
	}

	/**
	 * No-op.
	 */
	public void insertAfter(Document documentToInsert, String textToFollow){
	}

	public void printDocument() {
		DocumentPrinter documentPrinter = new DocumentPrinter();
		documentPrinter.printEditPane(m_editorPane);
	}

	
	/**
	 * Inserts an <img> tag with the URL's external form at the caret, using pop and push depth 0.
	 * With an RTF kit nothing is inserted, and insertion errors are only printed.
	 */
	public void insertImageAtCurrentCaret(URL url){
		JEditorPane editor = getEditorComponent();
		EditorKit editorKit = editor.getEditorKit();
		if (editorKit instanceof HTMLEditorKit){
			HTMLEditorKit kit = (HTMLEditorKit)editorKit;

			
			HTMLDocument doc = (HTMLDocument)editor.getDocument();
			

			
			try {
				int caretPosition = editor.getCaretPosition();
				if (caretPosition <=0){
					caretPosition = 0;
					editor.setCaretPosition(0);
				}
				String urlExternalForm = url.toExternalForm();
				String htmlImageLocation = "<img src=\"" + urlExternalForm + "\">";
				m_log.debug("inserting image at " + htmlImageLocation);
				kit.insertHTML(doc, caretPosition, htmlImageLocation, 0, 0, HTML.Tag.IMG);
			} catch (BadLocationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} else if (editorKit instanceof RTFEditorKit){ 
			RTFEditorKit kit = (RTFEditorKit)editorKit;
		}
		
	}

	/**
	 * Only HTML notes export. The file name is the note name with spaces turned into underscores,
	 * e.g. "Note 3" becomes "Note_3.htm".
	 */
	public void exportHTML(File exportDirectory) {
		if (m_editorPane.getEditorKit() instanceof HTMLEditorKit){
			String name = getName();
			name=name.replace(' ', '_');
			String fileName = name + ".htm";
			
			File file=null;
			CACheFileChooser chooser=null;
			int result=JFileChooser.APPROVE_OPTION;
			// With no directory, a save dialog is shown, so a parent window is then required. The
			// dialog starts in the project path if the project has one, and in the preferred open
			// path otherwise. With a directory, the file is written there without asking.
			if (exportDirectory == null){
				chooser = new CACheFileChooser(Workspace.getInstance().getMainFrame());
				if (m_parentWindow.getProjectPath() != null){
					chooser.setCurrentDirectory(m_parentWindow.getOrMakeProjectPath());
				} else {
					chooser.setCurrentDirectory(WELVITIXPreferences.getCACheOpenFromPath());
				}
				chooser.addChoosableFileFilter(new HTMLFilter());
				
				chooser.setFile(fileName);
				result = chooser.showSaveDialog();
			}
			if (result==JFileChooser.APPROVE_OPTION){
				if (exportDirectory==null) {
					file=chooser.getSelectedFile();
				} else {
					file = new File(exportDirectory, fileName);
				}
				
				if (file==null) {
					String errMess = "no file was returned from the file dialog";
					m_log.error(errMess);
					throw new CACheException(errMess);
				}
				
				
				try {
					// OutputStreamWriter without a charset writes in the platform default
					// encoding; the writer is closed in finally, and IOExceptions are only
					// printed.
					OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file));
					try {
						m_editorPane.write(writer);
						writer.flush();
					} finally {
						writer.close();
					}
						
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Created once on first call and cached for later calls.
	 */
	public PLWorkbookMenuBar getMenuBar() {
		if (m_menuBar == null){
			m_menuBar = PLNoteMenuBar.create(m_mainFrame,this);
		}
		return m_menuBar;
	}

	public ProjectWindow getProjectWindow() {
		return m_parentWindow;
	}

	/**
	 * Snapshot of the plain document text that findNext keeps between calls; it is retaken only
	 * when a call starts a new search, and stored lowercased for case-insensitive searches.
	 */
	String toBeSearched = null; 

	/**
	 * A startOfToBeSearched of -1 starts a new search from the caret. It returns the document
	 * offset where the search text starts plus one (so a search from the start is not 0), 0 when
	 * nothing is found, and -1 after a replace or an error.
	 */
	public int findNext(String findString, String replaceString,
			int startOfToBeSearched, boolean searchUp, boolean caseInsensitive) {
		JEditorPane editor = getEditorComponent();
		EditorKit editorKit = editor.getEditorKit();
		if (editorKit instanceof HTMLEditorKit){
			HTMLEditorKit kit = (HTMLEditorKit)editorKit;

			
			HTMLDocument doc = (HTMLDocument)editor.getDocument();
			

			try {
				int caretPosition = editor.getCaretPosition();
				
				if (caretPosition <=0){
					caretPosition = 0;
					editor.setCaretPosition(0);
				}
				// Forward trace: caret 10, length 50 gives the snapshot of text 10..50 with base
				// 10. A match at snapshot index 5 selects from offset 15 and returns 11. The next
				// call passes 11, which becomes 10 again, and searches onward from the caret at
				// the match end. Searching up snapshots text from 0 to the caret, so its indexes
				// are already document offsets.
				if (startOfToBeSearched == -1){
					if (searchUp){
						toBeSearched = doc.getText(0, caretPosition);
					} else {
						toBeSearched = doc.getText(caretPosition,doc.getLength()-caretPosition);			
					}
					if (caseInsensitive){
						toBeSearched = toBeSearched.toLowerCase();
					}
					startOfToBeSearched = caretPosition;
				} else {
					startOfToBeSearched--;
				}
				int start =-1;
				int finish = -1;
				if (caseInsensitive){
					findString = findString.toLowerCase();
				}
				if (searchUp){
					start = toBeSearched.lastIndexOf(findString,editor.getSelectionStart()-1);
				} else {
					start =  toBeSearched.indexOf(findString,caretPosition - startOfToBeSearched);
				}
				
				// Not found: the toolkit beeps and the caret goes back to 0.
				if (start < 0){
					m_log.debug("'"+findString+"' not found.");
					Toolkit.getDefaultToolkit().beep();
					editor.setCaretPosition(0);
					return 0;
				}
				finish=start+findString.length();
				if (!searchUp){
					start += startOfToBeSearched;
					finish += startOfToBeSearched;			
				}
				// After a replace, the new text is selected and -1 is returned, so the next call
				// takes a fresh snapshot, because the old one no longer matches the document.
				if (replaceString != null){
					editor.scrollToReference(findString);
	                editor.select(start,finish);
	                editor.replaceSelection(replaceString);
	                finish = start + replaceString.length();
	                editor.select(start, finish);
					editor.setSelectionEnd(finish);
					editor.setSelectionStart(start);
		            return -1;				
				} else {
	                editor.select(start,finish);
	                editor.scrollToReference(findString);
					editor.setSelectionEnd(finish);
					editor.setSelectionStart(start);
					return startOfToBeSearched + 1;
	        	}
			} catch (BadLocationException e) {
				e.printStackTrace();
				return -1;
			}
		} else if (editorKit instanceof RTFEditorKit){ 
			RTFEditorKit kit = (RTFEditorKit)editorKit;
		}
		// For a non-HTML kit the start value comes back unchanged.
		return startOfToBeSearched;
	}

	/**
	 * Whether this is an HTML document. Else it is an RTF document.
	 * @return whether this is an HTML document
	 */
	public boolean isHTMLDocument(){
		boolean isHTMLDoc = false;
		if (m_editorPane.getEditorKit() instanceof HTMLEditorKit){
			isHTMLDoc = true;
		}
		return isHTMLDoc;
	}


}
