/*
 * Builds a format menu and a matching toolbar for a note's styled editor pane. The constructor
 * resolves the menu label, then loadNoteChildren takes the editor's own normal, bold, italic and
 * underline actions from its ActionMap, renames them and gives them shortcut keys. It adds each
 * one both to this menu and, through createButton, to the supplied toolbar as an icon button.
 * Superscript, subscript, color, alignment, font family and size entries are built from
 * StyledEditorKit actions. A menu item and its button share one Action object, so a name, icon or
 * accelerator set on it shows on both.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.menus;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.PLNote;
import com.welvitix.workspace.chemicalspreadsheet.images.IconUtil;
import com.welvitix.workspace.menus.WorkspaceMenu;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class NoteFormatMenu is responsible for displaying the format menu and its
 * children.
 */
public class NoteFormatMenu extends WorkspaceMenu {

	private static Logger m_log = LogManager.getLogger(NoteFormatMenu.class);

	/**
	 * Note whose editor pane every format action in this menu acts on.
	 */
	private PLNote plNote;

	/**
	 * Instantiates a new note format menu.
	 *
	 * @param parentFrame
	 *            the parent frame
	 * @param plNote
	 *            the note whose editor is formatted
	 * @param labelKey
	 *            the label key
	 * @param tools
	 *            the tools
	 */
	public NoteFormatMenu(WorkspaceMainFrame parentFrame, PLNote plNote, String labelKey, JToolBar tools) {
		super(parentFrame, ResourceManager.getResource(labelKey));
		// Must be set before loadNoteChildren, which calls plNote.getEditorComponent() right away.
		this.plNote = plNote;
		assignMnemonic(this, labelKey);
		loadNoteChildren(tools);

		addMenuListener(new MenuListener() {
			public void menuCanceled(MenuEvent e) {
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuSelected(MenuEvent e) {
			}
		});
	}

	/**
	 * Loads the submenu and child menu items.
	 */
	private void loadNoteChildren(JToolBar tools) {
		m_log.trace(" --> Start");
		// The ActionMap holds the editor kit's own Action instances, so the names and accelerators
		// set below change those shared objects for every component bound to them.
		JEditorPane editor = plNote.getEditorComponent();
		ActionMap actionMap = editor.getActionMap();

		// Each style action is looked up under two keys, the second used only when the first is
		// absent; for the normal action alone, a miss on both keys skips its menu entry and
		// button.
		Action normalAction = actionMap.get("font-normal");
		if (normalAction == null) {
			normalAction = actionMap.get("Normal");
		}
		if (normalAction != null) {
			normalAction.putValue(Action.NAME, ResourceManager.getResource("NORMAL"));
			// getMenuShortcutKeyMask gives the platform's shortcut modifier, for example Ctrl on
			// Windows and Command on macOS, so this binds Ctrl+0 or Cmd+0.
			normalAction.putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_0, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			add(normalAction);
			// The button is built from the same Action as the menu entry, so enabling or renaming
			// one updates both.
			JButton button = createButton(normalAction, "Normal.png");
			button.setToolTipText("Normal");
			tools.add(button);
		}

		Action noteBoldAction = actionMap.get("font-bold");
		if (noteBoldAction == null) {
			noteBoldAction = actionMap.get("Bold");
		}
		noteBoldAction.putValue(Action.NAME, ResourceManager.getResource("BOLD"));
		noteBoldAction.putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_B, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		add(noteBoldAction);
		JButton boldButton = createButton(noteBoldAction, "Bold.png");
		boldButton.setToolTipText(ResourceManager.getResource("BOLD"));
		tools.add(boldButton);

		Action noteItalicAction = actionMap.get("font-italic");
		if (noteItalicAction == null) {
			noteItalicAction = actionMap.get("Italics");
		}
		noteItalicAction.putValue(Action.NAME, ResourceManager.getResource("ITALICS"));
		noteItalicAction.putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		add(noteItalicAction);
		JButton italicButton = createButton(noteItalicAction, "Italic.png");
		italicButton.setToolTipText(ResourceManager.getResource("ITALICS"));
		tools.add(italicButton);

		Action noteUnderlineAction = actionMap.get("font-underline");
		if (noteUnderlineAction == null) {
			noteUnderlineAction = actionMap.get("Underline");
		}
		noteUnderlineAction.putValue(Action.NAME, ResourceManager.getResource("UNDERLINE"));
		noteUnderlineAction.putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_U, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		add(noteUnderlineAction);
		JButton underlineButton = createButton(noteUnderlineAction, "Underline.png");
		underlineButton.setToolTipText(ResourceManager.getResource("UNDERLINE"));
		tools.add(underlineButton);

		// Superscript is a new StyledTextAction bound to the editor captured here rather than to
		// whichever component has focus; it goes only into the menu, with no accelerator or
		// toolbar button.
		Action noteSuperScriptAction = new StyledEditorKit.StyledTextAction(ResourceManager.getResource("SUPERSCRIPT")) {

			@Override
			public void actionPerformed(ActionEvent ae) {
				if (editor != null) {
					// getStyledEditorKit requires the editor's kit to be a StyledEditorKit.
					StyledEditorKit kit = getStyledEditorKit(editor);
					MutableAttributeSet attr = kit.getInputAttributes();
					// The new state is the opposite of the input attributes at the caret: if the
					// text being typed is not superscript, isSuperscript returns false and true is
					// set, and the reverse on the next call.
					boolean superscript = !StyleConstants.isSuperscript(attr);
					SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
					StyleConstants.setSuperscript(simpleAttributeSet, superscript);
					// replace=false merges this one attribute into the existing attributes of the
					// selection, keeping bold, color and the rest; with no selection it changes
					// only the input attributes for text typed next.
					setCharacterAttributes(editor, simpleAttributeSet, false);
				}
			}
		};

		if (noteSuperScriptAction != null) {
			add(noteSuperScriptAction);

		}

		Action noteSubScriptAction = new StyledEditorKit.StyledTextAction(ResourceManager.getResource("SUBSCRIPT")) {

			@Override
			public void actionPerformed(ActionEvent ae) {
				if (editor != null) {
					StyledEditorKit kit = getStyledEditorKit(editor);
					MutableAttributeSet attr = kit.getInputAttributes();
					// Same toggle as superscript, applied to the separate subscript attribute;
					// turning one on does not clear the other.
					boolean subscript = !StyleConstants.isSubscript(attr);
					SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
					StyleConstants.setSubscript(simpleAttributeSet, subscript);
					setCharacterAttributes(editor, simpleAttributeSet, false);
				}
			}
		};

		if (noteSubScriptAction != null) {
			add(noteSubScriptAction);
		}

		// == Color 'stuff'
		// Get additional Foreground Actions
		StyledEditorKit.ForegroundAction redForegroundAction = new StyledEditorKit.ForegroundAction("Red", Color.red);
		// Each ForegroundAction colors the selected text or, with no selection, the input
		// attributes; its first argument is the action name the menu item shows.
		StyledEditorKit.ForegroundAction orangeForegroundAction = new StyledEditorKit.ForegroundAction("Orange",
				Color.orange);
		StyledEditorKit.ForegroundAction yellowForegroundAction = new StyledEditorKit.ForegroundAction("Yellow",
				Color.yellow);
		StyledEditorKit.ForegroundAction greenForegroundAction = new StyledEditorKit.ForegroundAction("Green",
				Color.green);
		StyledEditorKit.ForegroundAction blueForegroundAction = new StyledEditorKit.ForegroundAction("Blue", Color.blue);
		StyledEditorKit.ForegroundAction cyanForegroundAction = new StyledEditorKit.ForegroundAction("Cyan", Color.cyan);
		StyledEditorKit.ForegroundAction magentaForegroundAction = new StyledEditorKit.ForegroundAction("Magenta",
				Color.magenta);
		StyledEditorKit.ForegroundAction blackForegroundAction = new StyledEditorKit.ForegroundAction("Black",
				Color.black);

		JMenuItem redTextItem = new JMenuItem(redForegroundAction);
		JMenuItem orangeTextItem = new JMenuItem(orangeForegroundAction);
		JMenuItem yellowTextItem = new JMenuItem(yellowForegroundAction);
		JMenuItem greenTextItem = new JMenuItem(greenForegroundAction);
		JMenuItem blueTextItem = new JMenuItem(blueForegroundAction);
		JMenuItem cyanTextItem = new JMenuItem(cyanForegroundAction);
		JMenuItem magentaTextItem = new JMenuItem(magentaForegroundAction);
		JMenuItem blackTextItem = new JMenuItem(blackForegroundAction);

		// Colors are offered only as menu items; no toolbar buttons are made for them.
		JMenu colorMenu = new JMenu("Color");

		colorMenu.add(redTextItem);
		colorMenu.add(orangeTextItem);
		colorMenu.add(yellowTextItem);
		colorMenu.add(greenTextItem);
		colorMenu.add(blueTextItem);
		colorMenu.add(cyanTextItem);
		colorMenu.add(magentaTextItem);
		colorMenu.add(blackTextItem);

		add(colorMenu);

		// align text 'stuff'

		JMenu alignMenu = new JMenu("Align");

		// AlignmentAction sets the alignment of the paragraphs the selection covers; the same
		// action drives both the Align menu item and its toolbar button.
		StyledEditorKit.AlignmentAction leftAlignmentAction = new StyledEditorKit.AlignmentAction("Left",
				StyleConstants.ALIGN_LEFT);

		JMenuItem leftAlignMenuItem = new JMenuItem(leftAlignmentAction);
		JButton leftAlignButton = createButton(leftAlignmentAction, "LineLeft.png");
		leftAlignButton.setToolTipText(ResourceManager.getResource("Left justify"));
		tools.add(leftAlignButton);

		StyledEditorKit.AlignmentAction centerAlignmentAction = new StyledEditorKit.AlignmentAction("Center",
				StyleConstants.ALIGN_CENTER);

		JMenuItem centerAlignMenuItem = new JMenuItem(centerAlignmentAction);
		JButton centerAlignButton = createButton(centerAlignmentAction, "LineCenter.png");
		centerAlignButton.setToolTipText(ResourceManager.getResource("Center"));
		tools.add(centerAlignButton);

		StyledEditorKit.AlignmentAction rightAlignmentAction = new StyledEditorKit.AlignmentAction("Right",
				StyleConstants.ALIGN_RIGHT);

		JMenuItem rightAlignMenuItem = new JMenuItem(rightAlignmentAction);
		JButton rightAlignButton = createButton(rightAlignmentAction, "LineRight.png");
		rightAlignButton.setToolTipText(ResourceManager.getResource("Right justify"));
		tools.add(rightAlignButton);

		alignMenu.add(leftAlignMenuItem);
		alignMenu.add(centerAlignMenuItem);
		alignMenu.add(rightAlignMenuItem);

		add(alignMenu);

		JMenu fontMenu = new JMenu("Font");

		JMenuItem nextTypeItem;

		// Logical font family names that Java maps on every platform; each becomes a
		// FontFamilyAction named after the family.
		String[] fontTypes = { "SansSerif", "Serif", "Monospaced" };

		for (int i = 0; i < fontTypes.length; i++) {
			nextTypeItem = new JMenuItem(fontTypes[i]);
			// setAction replaces the text given to the constructor with the action's name, which
			// here is the same family string.
			nextTypeItem.setAction(new StyledEditorKit.FontFamilyAction(fontTypes[i], fontTypes[i]));
			fontMenu.add(nextTypeItem);
		}
		add(fontMenu);

		JMenu sizeMenu = new JMenu("Font Size");
		fontMenu.add(sizeMenu);

		JMenuItem nextSizeItem;

		// Twelve point sizes; for example, the entry 14 is labelled "14" and applies a
		// FontSizeAction of size 14 to the selection or to the input attributes.
		int[] fontSizes = { 6, 8, 10, 12, 14, 16, 20, 24, 32, 36, 48, 72 };

		for (int i = 0; i < fontSizes.length; i++) {
			nextSizeItem = new JMenuItem(String.valueOf(fontSizes[i]));
			nextSizeItem.setAction(new StyledEditorKit.FontSizeAction(String.valueOf(fontSizes[i]), fontSizes[i]));
			sizeMenu.add(nextSizeItem);
		}
		add(sizeMenu);

		m_log.trace(" --> End");
	}

	/**
	 * Assigns a mnemonic to the menu or child menu item.
	 *
	 * @param tmpItem
	 *            the menu item
	 * @param labelKey
	 *            the label key to pull the menu mnemonic
	 */
	private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
		// getMnemonicChar may return null, and the item is then left without a mnemonic.
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null) {
			tmpItem.setMnemonic(mne.charValue());
		}
	}

	/**
	 * Each of these methods is used to provide a button instead of a menu choice.
	 *
	 * @param action   an <code>Action</code>
	 * @param iconName a <code>String</code> specifying the icon
	 * @return a <code>JButton</code>
	 */
	private JButton createButton(Action action, String iconName) {
		// The icon is stored on the Action itself, so menu items already built from the same
		// action can pick it up as well.
		action.putValue(Action.SMALL_ICON, IconUtil.loadImage(iconName));

		final JButton button = new JButton(action);
		// Rollover look: the border is painted only while the pointer is over the button.
		button.addMouseListener(new MouseAdapter() {

			public void mouseEntered(MouseEvent e) {
				button.setBorderPainted(true);
			}

			public void mouseExited(MouseEvent e) {

				button.setBorderPainted(false);

			}
		});
		// The border comes from the current look and feel's Button.border; it starts hidden, and
		// the mouse listener shows and hides it.
		button.setBorder(UIManager.getBorder("Button.border"));
		button.setBorderPainted(false);

		// hideActionText stops the button from using the action's name as its label, and
		// setText(null) clears any text already set, leaving an icon-only button whose words come
		// only from the tooltip the caller sets.
		button.putClientProperty("hideActionText", Boolean.TRUE);
		button.setText(null);

		return button;
	}

}
