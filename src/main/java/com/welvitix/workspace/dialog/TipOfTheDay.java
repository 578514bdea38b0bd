/*
 * Shows a modeless dialog, owned by the workspace main frame, that pages through numbered HTML tip
 * files in a local Help directory. The tip number, the startup checkbox state and the window size
 * are read from preferences at construction and saved back only when Close is pressed. Back and
 * Next change count and call updateBrowser, which clamps count, enables or disables Back, loads
 * the file and wraps to the first tip when a file is missing. isLoaded reports whether a tip file
 * was found.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.workspace.Workspace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is the tip of the day dialog. It holds multiple tips in html and allows
 * the user to 'scroll' through them. 4 options are presented 'back' and 'next',
 * 'close', and 'show on startup'.
 */
public class TipOfTheDay extends JDialog {
	
	// controls if the load succeeded
	private boolean success = false;
	
	// count used to determine which tip to load
	private int count = 1;
	
	// max tips we will entertain
	private static final int MAX = 500000;
	
	/**
	 * Read-only pane that displays the current tip page.
	 */
	private JEditorPane jep;
	
	/**
	 * The saved ShowTips preference, used only to set the checkbox's starting state.
	 */
	private boolean showtips;
	
	// Options
	private JCheckBox showOnStartup;
	
	/**
	 * Path prefix of the tip files, which are loaded from a local directory
 	*/
	private static final String PREFIX = WELVITIXPreferences.getCAChePath() 
			+ Util.FILE_SEPARATOR + "Help" + Util.FILE_SEPARATOR + "TOTD" + Util.FILE_SEPARATOR 
			+ "TipOfTheDay";
	
	// File suffix
	private static final String SUFFIX = ".html";
	
	private static Logger m_log = LogManager.getLogger(TipOfTheDay.class);
	
	private JPanel content;
	
	/**
	 * Kept as a field so updateBrowser can disable it on tip 1.
	 */
	private JButton back;
	
	public TipOfTheDay() {
		super(Workspace.getInstance().getMainFrame());
		
		int width = WELVITIXPreferences.getIntPreference("tipOfTheDayWidth", 2);
		int height = WELVITIXPreferences.getIntPreference("tipOfTheDayHeight", 2);
		
		
		this.setTitle(ResourceManager.getResource("TIP_OF_THE_DAY"));
		
		setSize(width, height);
		
		jep = new JEditorPane();
		jep.setEditable(false);
		
		// Starts one past the last saved tip, so each opening shows a new tip: a saved value of 4
		// opens tip 5.
		count = WELVITIXPreferences.getIntPreference("TipCounter", 2) + 1;
		
		showtips = WELVITIXPreferences.getBooleanPreference("ShowTips", 2);
		
		
		JScrollPane jsp = new JScrollPane(jep);
		jsp.setBackground(this.getBackground());
		jsp.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jsp.setPreferredSize(new Dimension(450, 300));

		
		ButtonPanel buttons = new ButtonPanel(3, 0, 6);

		showOnStartup = new JCheckBox(ResourceManager.getResource("SHOW_TIPS_ON_STARTUP"));
		showOnStartup.setSelected(showtips);

		back = new JButton(ResourceManager.getResource("BACK"));
		back.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				count--;
				updateBrowser();
			}
		});

		JButton next = new JButton(ResourceManager.getResource("NEXT"));
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				count++;
				updateBrowser();
			}
		});

		JButton close = new JButton(ResourceManager.getResource("BUTTON_CLOSE"));
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// The shown tip number is saved, so the next opening starts one tip later.
				WELVITIXPreferences.setIntPreference("TipCounter", count, 2);
				
				WELVITIXPreferences.setBooleanPreference("ShowTips", showOnStartup.isSelected(), 2);
				
				WELVITIXPreferences.setIntPreference("tipOfTheDayWidth", getWidth(), 2);
				WELVITIXPreferences.setIntPreference("tipOfTheDayHeight", getHeight(), 2);
				
				dispose();
			}
		});
		
		buttons.addButton(back);
		buttons.addButton(next);
		buttons.addButton(close);
		
		getRootPane().setDefaultButton(close);
		
		Box bottom = Box.createHorizontalBox();
		bottom.add(showOnStartup);
		bottom.add(Box.createHorizontalGlue());
		bottom.add(buttons);
		bottom.setBorder(new EmptyBorder(new Insets(0, 10, 10, 10)));
		
		// Must run after back exists, because updateBrowser calls back.setEnabled.
		updateBrowser();
	
		getContentPane().add(jsp, BorderLayout.CENTER);
		getContentPane().add(bottom, BorderLayout.SOUTH);
	}
	
	// updates the editor pane
	private void updateBrowser() {

		
		// Keeps count within 1 to MAX; a Next past MAX wraps back to tip 1.
		if (count > MAX || count < 1)
			count = 1;
		if(count == 1)
			back.setEnabled(false);
		else
			back.setEnabled(true);
		// Builds the numbered file name, for example PREFIX followed by 7 and .html for tip 7.
		String path = PREFIX + count + SUFFIX;
		File totd = new File(path);

		if (totd.exists()) {
			try {
				jep.setPage(totd.toURL());
			}catch(IOException e){
				m_log.error("Could not load tip of the day at " + path);
			}
			repaint();
			success = true;
		}else{
			// A missing tip 1 stops the search. Otherwise count is reset to 1 and one more call
			// loads tip 1, so this recursion goes at most two levels deep.
			if(count == 1){
				m_log.error("could not find any totds. Exiting now");
				return;
			}
			m_log.info("could not locate totd at " +  path + " resetting to 1");
			count = 1;
			updateBrowser();
		}
		
	}
	
	/**
	 * Opens the dialog on its own, which needs Workspace.getInstance() to supply a main frame.
	 */
	public static void main(String[] args){

		JDialog dialog = new TipOfTheDay();
		dialog.setVisible(true);
		
	}
	
	/**
	 * True once updateBrowser has found an existing tip file.
	 */
	public boolean isLoaded(){
		return success;
	}
}
