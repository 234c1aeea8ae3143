/*
 * Each test starts with optional settings and a text, puts the caret at 0, opens a dialog by menu
 * number or key, and checks the selection as start-end offsets and the status as the dialog's last
 * label. The search helper fills the first field with the query and the second with the
 * replacement, then clicks the button whose label is the given message. The checkbox helper clicks
 * by label, so each call toggles its box.
 */
package aldanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

import aldanex.search.FindReplaceDialog;
import aldanex.search.GoToLineDialog;
import aldanex.ui.MainFrame;
import aldanex.util.I18n;

/** Find, replace and go to line, with the [Recherche] settings. */
public class SearchJobsTest {

    private MainFrame f;
    private JTextArea ta;
    private FindReplaceDialog d;

    private void open(String ini, final String text, int menu) throws Exception {
        Ui.start(ini);
        f = Ui.frame();
        ta = Ui.text(f);
        Ui.edt(() -> {
            ta.setText(text);
            ta.setCaretPosition(0);
        });
        if (menu == 0) return;
        Ui.menu(f, menu);
        // Menu 20 shows a GoToLineDialog instead, so d is set only for find and replace.
        if (menu != 20) d = Ui.window(FindReplaceDialog.class);
    }

    private void search(final String query, final String replacement, int button) throws Exception {
        final List<JTextField> fields = Ui.all(d, JTextField.class);
        Ui.edt(() -> {
            fields.get(0).setText(query);
            fields.get(1).setText(replacement);
        });
        Ui.click(Ui.button(d, I18n.t(button)));
    }

    private String selection() {
        return ta.getSelectionStart() + "-" + ta.getSelectionEnd();
    }

    private String status() {
        List<JLabel> labels = Ui.all(d, JLabel.class);
        return labels.get(labels.size() - 1).getText();
    }

    private void tick(int message) throws Exception {
        for (JCheckBox box : Ui.all(d, JCheckBox.class))
            if (box.getText().equals(I18n.t(message))) Ui.click(box);
    }

    @Test
    public void findNextAndPreviousWrapAroundWithANotice() throws Exception {
        open(null, "cat Cat cat", 18);
        // Without match case cat also matches Cat: four searches select 0-3, 4-7, 8-11, then wrap
        // to 0-3 with message 50, and backward from 0-3 wraps to 8-11 with message 52.
        search("cat", "", 45);
        assertEquals("0-3", selection());
        search("cat", "", 45);
        assertEquals("4-7", selection());
        search("cat", "", 45);
        search("cat", "", 45);
        assertEquals("0-3", selection());
        assertEquals(I18n.t(50), status());
        search("cat", "", 46);
        assertEquals("8-11", selection());
        assertEquals(I18n.t(52), status());
        // With one occurrence, a backward search still finds it at 0-3; a query not in the text
        // gives message 51.
        Ui.edt(() -> ta.setText("cat"));
        search("cat", "", 46);
        assertEquals("0-3", selection());
        Ui.edt(() -> ta.setText("ca"));
        search("dog", "", 45);
        assertEquals(I18n.t(51), status());
    }

    @Test
    public void matchCaseWholeWordAndRegularExpression() throws Exception {
        open(null, "Cat concat cat c9t", 18);
        // Match case plus whole word skip Cat and the cat inside concat, leaving 11-14; with whole
        // word off and regex on, c\dt finds c9t at 15-18, and the invalid c(t gives message 49.
        tick(42);
        tick(43);
        search("cat", "", 45);
        assertEquals("11-14", selection());
        tick(43);
        tick(44);
        search("c\\dt", "", 45);
        assertEquals("15-18", selection());
        search("c(t", "", 45);
        assertTrue(status().startsWith(I18n.fmt(49, "").trim()));
    }

    @Test
    public void settingsTickTheBoxesAndStopTheWrap() throws Exception {
        // sensible_casse ticks the first box and boucler = non stops at the ends: backward from 0
        // finds nothing, forward finds 0-3, and the next forward search finds nothing since Cat
        // differs in case, keeping 0-3.
        open("[Recherche]\nsensible_casse = oui\nboucler = non\n", "cat Cat", 18);
        assertTrue(Ui.all(d, JCheckBox.class).get(0).isSelected());
        search("cat", "", 46);
        assertEquals(I18n.t(51), status());
        search("cat", "", 45);
        assertEquals("0-3", selection());
        search("cat", "", 45);
        assertEquals(I18n.t(51), status());
        assertEquals("0-3", selection());
    }

    @Test
    public void replaceTheCurrentMatchThenAll() throws Exception {
        open(null, "a a a", 0);
        Ui.edt(() -> ta.setCaretPosition(1));
        // Ctrl+H opens the dialog titled with message 39 and leaves the text as it is.
        Ui.key(ta, KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK);
        d = Ui.window(FindReplaceDialog.class);
        assertEquals(I18n.t(39), d.getTitle());
        assertEquals("a a a", ta.getText());
        Ui.edt(() -> ta.setCaretPosition(0));
        // The first replace click only selects the match at 0-1; the second replaces it and
        // selects the next, 2-3, and replace all then changes the two left, counted by message 53.
        search("a", "b", 19);
        assertEquals("0-1", selection());
        assertEquals("a a a", ta.getText());
        search("a", "b", 19);
        assertEquals("b a a", ta.getText());
        assertEquals("2-3", selection());
        search("a", "b", 47);
        assertEquals("b b b", ta.getText());
        assertEquals(I18n.fmt(53, 2), status());
    }

    @Test
    public void goToLineClampsAndRejectsANonNumber() throws Exception {
        open(null, "one\ntwo\nthree", 20);
        GoToLineDialog g = Ui.window(GoToLineDialog.class);
        final JTextField field = Ui.all(g, JTextField.class).get(0);
        assertEquals("1", field.getText());
        goTo(field, " 2 ", 4);
        Ui.menu(f, 20);
        goTo(field, "500", 8);
        Ui.menu(f, 20);
        goTo(field, "-3", 0);
        Ui.menu(f, 20);
        // A non-number shows message 57 and the dialog stays showing; its second button is pressed
        // to end.
        Ui.edt(() -> field.setText("two"));
        Ui.press(0);
        assertEquals(I18n.t(57), Ui.message());
        Ui.press(0);
        assertTrue(g.isShowing());
        Ui.press(1);
    }

    private void goTo(final JTextField field, final String line, int caret) throws Exception {
        Ui.edt(() -> field.setText(line));
        Ui.press(0);
        assertEquals(caret, ta.getCaretPosition());
    }
}
