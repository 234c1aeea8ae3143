/*
 * Each test starts the application with only a date format set, takes the frame's first text area,
 * and drives editing commands through menus, keys and toolbar buttons, checking the text, the
 * font, the status bar and the dialogs. Where a test needs text without typing it, setText fills
 * the area directly.
 */
package aldanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTextArea;

import org.junit.Before;
import org.junit.Test;

import aldanex.ui.MainFrame;
import aldanex.util.I18n;

/** Undo, clipboard, date, typing aids, the View menu and the Tools menu. */
public class EditJobsTest {

    private MainFrame f;
    private JTextArea ta;

    @Before
    public void setUp() throws Exception {
        // The yyyy-MM-dd format makes the F5 result comparable with a SimpleDateFormat of today.
        Ui.start("[Application]\nformat_date_heure = yyyy-MM-dd\n");
        f = Ui.frame();
        ta = Ui.text(f);
    }

    private void setText(final String text) throws Exception {
        Ui.edt(() -> ta.setText(text));
    }

    @Test
    public void undoAndRedoFollowTheEditsOfTheTab() throws Exception {
        assertFalse(Ui.menuItem(f, I18n.t(10)).isEnabled());
        Ui.type(ta, "ab");
        assertTrue(Ui.menuItem(f, I18n.t(10)).isEnabled());
        Ui.menu(f, 10);
        assertEquals("a", ta.getText());
        // After menu 2 the item of message 10 is disabled, so undo history belongs to each tab and
        // the new one has none.
        Ui.menu(f, 2);
        assertFalse(Ui.menuItem(f, I18n.t(10)).isEnabled());
        Ui.edt(() -> Ui.tabs(f).setSelectedIndex(0));
        // Back on the first tab its undone step is still there; redoing it restores ab and leaves
        // nothing more to redo, so the item of message 11 goes grey.
        Ui.click(Ui.button(f, I18n.t(11)));
        assertEquals("ab", ta.getText());
        assertFalse(Ui.menuItem(f, I18n.t(11)).isEnabled());
    }

    @Test
    public void cutCopyPasteAndSelectAll() throws Exception {
        Ui.type(ta, "abc");
        // Menu 15 then 12 empties the text, so the clipboard holds abc and Ctrl+V brings it back;
        // menu 15, button 13, a caret at 3 and menu 14 then append a second copy, giving abcabc.
        Ui.menu(f, 15);
        Ui.menu(f, 12);
        assertEquals("", ta.getText());
        Ui.key(ta, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        Ui.menu(f, 15);
        Ui.click(Ui.button(f, I18n.t(13)));
        Ui.edt(() -> ta.setCaretPosition(3));
        Ui.menu(f, 14);
        assertEquals("abcabc", ta.getText());
    }

    @Test
    public void f5InsertsTheDateInTheConfiguredFormat() throws Exception {
        Ui.key(ta, KeyEvent.VK_F5, 0);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ta.getText());
    }

    @Test
    public void tabEnterAndShiftTabIndentAndTheStatusBarFollows() throws Exception {
        // Tab at the start gives four spaces by default; Enter after a line ending in { keeps that
        // indent and adds one level, giving eight.
        Ui.key(ta, KeyEvent.VK_TAB, 0);
        Ui.type(ta, "if {");
        Ui.key(ta, KeyEvent.VK_ENTER, 0);
        Ui.edt(() -> { });
        assertEquals("    if {\n        ", ta.getText());
        Ui.key(ta, KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK);
        assertEquals("    if {\n    ", ta.getText());
        assertTrue(Ui.status(f).startsWith(I18n.fmt(82, 2, 5) + "|"));
        assertTrue(Ui.status(f).contains(I18n.fmt(76, 2)));
    }

    @Test
    public void lineWrapTogglesForTheTab() throws Exception {
        Ui.menu(f, 22);
        assertTrue(ta.getLineWrap());
        Ui.menu(f, 22);
        assertFalse(ta.getLineWrap());
    }

    @Test
    public void zoomAppliesToAllTabsWithinSixToSeventyTwoPoints() throws Exception {
        int size = ta.getFont().getSize();
        // A second tab is opened first: one step up, Ctrl+minus and menu 24 leave one point less
        // on the first tab's area too, and Ctrl+wheel with rotation -1 adds the point back on the
        // selected tab.
        Ui.menu(f, 2);
        Ui.menu(f, 23);
        Ui.key(Ui.text(f), KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK);
        Ui.menu(f, 24);
        assertEquals(size - 1, ta.getFont().getSize());
        Ui.edt(() -> ta.dispatchEvent(new MouseWheelEvent(ta, MouseWheelEvent.MOUSE_WHEEL, 0,
                InputEvent.CTRL_DOWN_MASK, 5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1)));
        assertEquals(size, Ui.text(f).getFont().getSize());
        // Seventy steps up from the start size stop at the 72-point ceiling; menu 25 returns to
        // the size the test began with.
        for (int i = 0; i < 70; i++) Ui.menu(f, 23);
        assertEquals(72, ta.getFont().getSize());
        Ui.menu(f, 25);
        assertEquals(size, ta.getFont().getSize());
    }

    @Test
    public void fontChoiceAppliesToAllTabsAndIsSaved() throws Exception {
        // A second tab is opened so the chosen font is checked on both, then in the saved settings
        // under police_nom and police_taille.
        Ui.menu(f, 2);
        Ui.menu(f, 26);
        final JDialog d = Ui.window(JDialog.class);
        Ui.edt(() -> {
            Ui.all(d, JComboBox.class).get(0).setSelectedItem("Monospaced");
            Ui.all(d, JSpinner.class).get(0).setValue(20);
        });
        Ui.press(0);
        assertEquals("Monospaced", ta.getFont().getName());
        assertEquals(20, Ui.text(f).getFont().getSize());
        assertTrue(Ui.ini().contains("police_nom = Monospaced\npolice_taille = 20"));
    }

    @Test
    public void statisticsCountCharactersWordsAndLines() throws Exception {
        // For ab c\nd the counts are 6 for every character including the newline, 4 for the
        // non-blank ones, 3 words (ab, c, d) and 2 lines.
        setText("ab c\nd");
        Ui.menu(f, 28);
        assertEquals(I18n.t(70) + ": 6\n" + I18n.t(71) + ": 4\n" + I18n.t(72) + ": 3\n" + I18n.t(73) + ": 2",
                Ui.message());
        Ui.press(0);
    }

    @Test
    public void caseChangesTheSelectionOrTheWholeText() throws Exception {
        setText("ab cd");
        Ui.edt(() -> ta.select(0, 2));
        // With a selection only the selected part changes case; with an empty selection the whole
        // text is changed.
        Ui.menu(f, 29);
        assertEquals("AB cd", ta.getText());
        Ui.edt(() -> ta.select(0, 0));
        Ui.menu(f, 30);
        assertEquals("ab cd", ta.getText());
    }

    @Test
    public void removeBlankLinesKeepsTheOthersAndMarksTheTab() throws Exception {
        setText("a\n\n  \t\nb\n\nc");
        // The tab is marked unmodified first, so the question of message 60 at menu 7 proves that
        // removing blank lines marked it; a line holding only spaces and a tab counts as blank.
        Ui.edt(() -> Ui.editor(f).setModified(false));
        Ui.menu(f, 31);
        assertEquals("a\nb\nc", ta.getText());
        Ui.menu(f, 7);
        assertEquals(I18n.fmt(60, I18n.t(83) + " 1"), Ui.message());
        Ui.press(2);
    }

    @Test
    public void sortLinesAscendingAndDescending() throws Exception {
        setText("b\nC\na");
        // The ascending sort is case-sensitive, so C comes before a and b, and the descending sort
        // is its exact reverse.
        Ui.menu(f, 32);
        assertEquals("C\na\nb", ta.getText());
        Ui.menu(f, 33);
        assertEquals("b\na\nC", ta.getText());
    }
}
