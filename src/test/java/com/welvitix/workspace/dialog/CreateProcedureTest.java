package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.commonplatform.plugin.ProcedureData;
import com.commonplatform.plugin.ProcedureStep;
import com.commonplatform.plugin.Procedures;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.StandInInstall;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Create procedure. The dialog (not shown) is filled as a user fills it: category and
 * property, an engine and one of its steps added, a name; OK writes the procedure into the
 * user's procedure folder and the procedure library lists it where it was put, with its step and
 * settings file. (Mechanics needs no interface licence, so adding its step asks no licence
 * question in demo mode.)
 */
public class CreateProcedureTest {

    private StandInInstall m_install;

    @Before
    public void setUp() throws Exception {
        m_install = new StandInInstall(new String[] {"Mechanics"}, "OG_MM-MM3", "Mechanics");
        new File(WELVITIXPreferences.getCACheUserPath(), "ExpEnvironment").mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        m_install.close();
    }

    private static <T extends Component> List<T> all(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                all((Container) child, type, found);
            }
        }
        return found;
    }

    private static AbstractButton button(Container c, String text) {
        for (AbstractButton b : all(c, AbstractButton.class, new ArrayList<AbstractButton>())) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void newProcedureIsStoredAndListed() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            EditProcedureDialog dialog = new EditProcedureDialog(null, null, 0);
            assertTrue(dialog.init());
            Container content = dialog.getContentPane();
            List<JComboBox> combos = all(content, JComboBox.class, new ArrayList<JComboBox>());
            combos.get(0).setSelectedItem("Optimized Geometry");
            combos.get(1).setSelectedItem("Energy");
            for (JList list : all(content, JList.class, new ArrayList<JList>())) {
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    if ("Mechanics".equals(list.getModel().getElementAt(i))) {
                        list.setSelectedIndex(i);
                    }
                }
            }
            button(content, ResourceManager.getResource("ADD_BUTTON")).doClick();
            all(content, JTextField.class, new ArrayList<JTextField>()).get(0).setText("My stand-in optimisation");
            button(content, ResourceManager.getResource("BUTTON_OK")).doClick();
        });

        IndexElement made = ProcedureLibrary.getCopy(0).getIndexElement("Optimized Geometry", "Energy", "My stand-in optimisation");
        assertNotNull(made);
        File folder = new File(Util.PROC_PATH, made.getId());
        ProcedureData data = Procedures.parseProcedure(new File(folder, made.getId() + ".xml"));
        assertEquals(1, data.getSteps().length);
        assertEquals("Mechanics", data.getSteps()[0].getEngineName());
        assertTrue(new File(folder, "Mechanics.set").isFile());
        assertEquals(1, Procedures.getFiles(folder, "xml").length);
    }

    @Test
    public void emptiedSecondCopyLeavesTheFirstCopy() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            copyLibraryProcedure(false);
            copyLibraryProcedure(true);
        });
        assertTrue("the first copy stays", new File(Util.PROC_PATH, "OG_MM-MM3").isDirectory());
    }

    /** A dynamic panel lays out the contents put into it while it is shown. */
    @Test
    public void dynamicPanelLaysOutContentsSwappedWhileShown() throws Exception {
        JFrame frame = new JFrame();
        DynamicPanel panel = new DynamicPanel();
        JPanel contents = new JPanel();
        SwingUtilities.invokeAndWait(() -> {
            frame.add(panel);
            frame.setSize(200, 200);
            frame.setVisible(true);
        });
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> panel.setContents(contents));
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> {
            frame.dispose();
            assertEquals(panel.getSize(), contents.getSize());
        });
    }

    private static void copyLibraryProcedure(boolean removeStep) {
        ProcedureLibrary library = ProcedureLibrary.getCopy(0);
        library.setCurrentProcedure("Optimized Geometry", "Energy", "OG_MM-MM3");
        EditProcedureDialog dialog = new EditProcedureDialog(null, library, 0);
        assertTrue(dialog.init());
        Container content = dialog.getContentPane();
        if (removeStep) {
            for (JList list : all(content, JList.class, new ArrayList<JList>())) {
                if (list.getModel().getSize() > 0 && list.getModel().getElementAt(0) instanceof ProcedureStep) {
                    list.setSelectedIndex(0);
                }
            }
            button(content, ResourceManager.getResource("REMOVE")).doClick();
        }
        button(content, ResourceManager.getResource("BUTTON_OK")).doClick();
    }
}
