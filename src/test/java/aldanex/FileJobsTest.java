/*
 * Each test starts with no settings text and one untitled tab, then drives file commands and
 * checks tab counts, tab and window titles, the status bar, file contents on disk and the settings
 * file. Files live in a JUnit temporary folder made fresh for each test. The exit test installs a
 * SecurityManager whose checkExit throws, so System.exit ends in an exception the test can check
 * instead of stopping the JVM.
 */
package aldanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;

import javax.swing.JButton;
import javax.swing.JFileChooser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import aldanex.ui.MainFrame;
import aldanex.util.AppConfig;
import aldanex.util.I18n;

/** New tab, open, save, close, exit and the settings file tab, through the menus, keys and toolbar. */
public class FileJobsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private MainFrame f;

    @Before
    public void setUp() throws Exception {
        Ui.start(null);
        f = Ui.frame();
    }

    @Test
    public void newTabsAreNumberedFromMenuKeyAndToolbar() throws Exception {
        // Menu, Ctrl+N and the toolbar each add one tab to the first, and numbering follows
        // creation: the fourth tab is named message 83 followed by 4.
        Ui.menu(f, 2);
        Ui.key(Ui.text(f), KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK);
        Ui.click(Ui.button(f, I18n.t(2)));
        assertEquals(4, Ui.tabs(f).getTabCount());
        assertEquals(I18n.t(83) + " 4", Ui.title(f, 3));
    }

    @Test
    public void openReadsSeveralFilesAndSelectsOneAlreadyOpen() throws Exception {
        // The CRLF line ends come back as \n and the trailing line end is dropped, as the later
        // check on the text shows.
        File a = Ui.file(dir.getRoot(), "a.java", "int x;\r\nint y;\r\n");
        File b = Ui.file(dir.getRoot(), "b.txt", "b");
        Ui.menu(f, 3);
        Ui.choose(a, b);
        assertEquals(3, Ui.tabs(f).getTabCount());
        // Files just opened are not shown as modified, so message 75 is absent from the status
        // bar.
        assertFalse(Ui.status(f).contains(I18n.t(75)));
        Ui.edt(() -> Ui.tabs(f).setSelectedIndex(0));

        Ui.menu(f, 3);
        // The chooser opens in the folder of the files chosen last.
        assertEquals(dir.getRoot(), Ui.all(Ui.window(javax.swing.JDialog.class), JFileChooser.class).get(0).getCurrentDirectory());
        Ui.choose(a);
        // Choosing a file already open adds no tab and selects its existing tab, index 1.
        assertEquals(3, Ui.tabs(f).getTabCount());
        assertEquals(1, Ui.tabs(f).getSelectedIndex());
        assertEquals("int x;\nint y;", Ui.text(f).getText());
        assertEquals("a.java", Ui.title(f, 1));
        assertTrue(f.getTitle().endsWith(a.getAbsolutePath()));
        // The status bar names the language found from the .java extension, and loading is not an
        // undoable edit, so Ctrl+Z leaves the text as read.
        assertTrue(Ui.status(f).contains("|JAVA|"));
        assertFalse(Ui.menuItem(f, I18n.t(10)).isEnabled());
        Ui.key(Ui.text(f), KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals("int x;\nint y;", Ui.text(f).getText());
    }

    @Test
    public void openingAMissingFileShowsAnError() throws Exception {
        File missing = new File(dir.getRoot(), "missing.txt");
        Ui.menu(f, 3);
        Ui.choose(missing);
        // Only the first ten characters of message 63 are compared, so the rest of the error text
        // may vary; no tab is added for the missing file.
        assertTrue(Ui.message().startsWith(I18n.fmt(63, missing.getPath()).substring(0, 10)));
        Ui.press(0);
        assertEquals(1, Ui.tabs(f).getTabCount());
    }

    @Test
    public void saveGoesToSaveAsForAnUntitledTabAndClearsTheMarks() throws Exception {
        Ui.type(Ui.text(f), "hello");
        // An edit prefixes the tab title with '* ' and puts message 75 in the status bar; saving
        // clears both.
        assertEquals("* " + I18n.t(83) + " 1", Ui.title(f, 0));
        assertTrue(Ui.status(f).contains(I18n.t(75)));
        File n = new File(dir.getRoot(), "n.txt");
        // Saving an untitled tab goes through the chooser; once the tab has a file, Ctrl+S writes
        // to it directly with no dialog.
        Ui.menu(f, 4);
        Ui.choose(n);
        assertEquals("hello", Ui.read(n));
        assertEquals("n.txt", Ui.title(f, 0));
        assertFalse(Ui.status(f).contains(I18n.t(75)));

        Ui.type(Ui.text(f), "!");
        Ui.key(Ui.text(f), KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
        assertEquals("hello!", Ui.read(n));
        assertEquals("n.txt", Ui.title(f, 0));
        assertFalse(Ui.status(f).contains(I18n.t(75)));
    }

    @Test
    public void saveAllWritesEveryModifiedTabAndAFailedWriteShowsAnError() throws Exception {
        File a = Ui.file(dir.getRoot(), "a.txt", "a");
        File b = Ui.file(dir.getRoot(), "b.txt", "b");
        Ui.menu(f, 3);
        Ui.choose(a, b);
        // After opening both files the selected tab is b's, and typing at the caret, which starts
        // at 0, prepends, so b.txt gets 2b and, after selecting index 1, a.txt gets 1a.
        Ui.type(Ui.text(f), "2");
        Ui.edt(() -> Ui.tabs(f).setSelectedIndex(1));
        Ui.type(Ui.text(f), "1");
        Ui.menu(f, 6);
        assertEquals("1a", Ui.read(a));
        assertEquals("2b", Ui.read(b));

        // Save As into a folder that does not exist shows message 64, and the tab keeps its title
        // a.txt.
        Ui.menu(f, 5);
        Ui.choose(new File(dir.getRoot(), "no/such/dir.txt"));
        assertTrue(Ui.message().startsWith(I18n.fmt(64, "").trim()));
        Ui.press(0);
        assertEquals("a.txt", Ui.title(f, 1));
    }

    @Test
    public void closeButtonClosesTabsAndAsksForAModifiedOne() throws Exception {
        // A clean tab closes with no question, while a modified one asks with message 60: press(2)
        // and dismissing keep it open and modified, press(1) closes it without saving.
        Ui.menu(f, 2);
        Ui.click(closeButton(1));
        assertEquals(1, Ui.tabs(f).getTabCount());

        Ui.type(Ui.text(f), "x");
        Ui.click(closeButton(0));
        assertEquals(I18n.fmt(60, I18n.t(83) + " 1"), Ui.message());
        Ui.press(2);
        Ui.click(closeButton(0));
        Ui.dismiss();
        assertEquals("* " + I18n.t(83) + " 1", Ui.title(f, 0));

        Ui.click(closeButton(0));
        Ui.press(1);
        // Closing the last tab leaves a fresh untitled tab, numbered 3 since 1 and 2 were already
        // used.
        assertEquals(1, Ui.tabs(f).getTabCount());
        assertEquals(I18n.t(83) + " 3", Ui.title(f, 0));
    }

    private JButton closeButton(int index) {
        return Ui.all(Ui.tabs(f).getTabComponentAt(index), JButton.class).get(0);
    }

    @Test
    public void exitAsksForModifiedTabsAndSavesTheWindowGeometry() throws Exception {
        Ui.edt(() -> f.setSize(900, 600));
        Ui.type(Ui.text(f), "x");
        // Exit asks with message 61 for the modified tab; press(2) or dismissing the question
        // cancels the exit and the window stays.
        Ui.menu(f, 8);
        assertEquals(I18n.fmt(61, I18n.t(83) + " 1"), Ui.message());
        Ui.press(2);
        Ui.menu(f, 8);
        Ui.dismiss();
        assertTrue(f.isShowing());

        Ui.edt(() -> Ui.editor(f).setModified(false));
        final String[] place = new String[1];
        // checkPermission allows everything so the test keeps running, and only exit is refused,
        // its status carried in the exception message.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Ui.edt(() -> {
                // The position is read just before the closing event, for comparison with the
                // saved pos_x and pos_y.
                place[0] = "pos_x = " + f.getX() + "\npos_y = " + f.getY();
                f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
            });
            throw new AssertionError("no exit");
        } catch (InvocationTargetException e) {
            // The refused exit arrives as the cause of an InvocationTargetException, and status 0
            // shows a normal exit was asked for.
            assertEquals("exit 0", e.getCause().getMessage());
        } finally {
            // The manager is removed in every case so later tests run without it.
            System.setSecurityManager(null);
        }
        String ini = Ui.ini();
        // The 900 by 600 size set earlier is saved, and maximisee = false is followed directly by
        // the position lines.
        assertTrue(ini.contains("largeur = 900\nhauteur = 600\n"));
        assertTrue(ini.contains("maximisee = false\n" + place[0] + "\n"));
    }

    @Test
    public void toolsOpensTheSettingsFileInATab() throws Exception {
        // Menu 34 opens the settings file as a second tab titled with its file name.
        Ui.menu(f, 34);
        assertEquals(AppConfig.INI_FILENAME, Ui.title(f, 1));
        assertTrue(Ui.text(f).getText().contains("[Application]"));
    }
}
