/*
 * Tests highlighting in two ways: through the whole program, by choosing a freshly written file in
 * the chooser that menu item 3 opens and waiting out the highlight delay, and directly, by calling
 * SyntaxHighlighter.highlight on a bare text area on the event thread. A mark is found by its
 * start offset among the text area's highlights, and only DefaultHighlightPainter ones count, so
 * the current-line highlight is ignored. Tests that open the program first reset the settings
 * through Ui.start, so colours and switches written to the ini take effect.
 */
package aldanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import javax.swing.JTextArea;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import aldanex.syntax.SyntaxHighlighter;
import aldanex.syntax.SyntaxHighlighter.Language;
import aldanex.ui.MainFrame;
import aldanex.util.AppConfig;

/** Syntax highlighting of opened files, its language rules and its switch. */
public class SyntaxTest {

    /**
     * JUnit gives each test its own fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Resets settings to the given ini, shows a main frame, writes the file into the temporary
     * folder and picks it in the chooser. It returns the selected tab's text area once
     * highlighting has had time to run.
     */
    private JTextArea open(String ini, String name, String text) throws Exception {
        Ui.start(ini);
        MainFrame f = Ui.frame();
        Ui.menu(f, 3);
        Ui.choose(Ui.file(dir.getRoot(), name, text));
        return settle(Ui.text(f));
    }

    /** Waits for the highlight delay to pass. */
    private JTextArea settle(JTextArea ta) throws Exception {
        // The extra 300 ms lets the delayed highlight fire. The empty event-thread task then
        // returns only after the work queued before it has run.
        Thread.sleep(AppConfig.getInstance().highlightDelay() + 300);
        Ui.edt(() -> { });
        return ta;
    }

    /** The colour of the syntax mark that starts at offset, without its alpha. */
    private Color mark(JTextArea ta, int offset) {
        for (Highlighter.Highlight h : ta.getHighlighter().getHighlights())
            if (h.getStartOffset() == offset && h.getPainter() instanceof DefaultHighlighter.DefaultHighlightPainter)
                return new Color(((DefaultHighlighter.DefaultHighlightPainter) h.getPainter()).getColor().getRGB());
        // Null means no syntax mark starts at this offset.
        return null;
    }

    @Test
    public void javaFileIsMarkedInTheConfiguredColoursAndMarkedAnewAfterAnEdit() throws Exception {
        String src = "public class A { // note\n  String s = \"hi\"; }";
        // The ini overrides only the keyword colour, so "public" at offset 0 must be #123456 while
        // the other kinds keep their configured colours.
        final JTextArea ta = open("[Couleurs]\nsyntaxe_mot_cle = #123456\n", "A.java", src);
        AppConfig cfg = AppConfig.getInstance();
        assertEquals(new Color(0x123456), mark(ta, 0));
        assertEquals(cfg.synComment(), mark(ta, src.indexOf("//")));
        assertEquals(cfg.synType(), mark(ta, src.indexOf("String")));
        assertEquals(cfg.synString(), mark(ta, src.indexOf("\"hi")));

        // Inserting "x" makes "xpublic", which is no keyword, so nothing is marked at 0 or 1. The
        // comment mark moves one place right.
        Ui.edt(() -> ta.insert("x", 0));
        settle(ta);
        assertNull(mark(ta, 0));
        assertNull(mark(ta, 1));
        assertEquals(cfg.synComment(), mark(ta, src.indexOf("//") + 1));
        // Exactly one non-syntax highlight must remain, so re-highlighting removes only its own
        // marks.
        int others = 0;
        for (Highlighter.Highlight h : ta.getHighlighter().getHighlights())
            if (!(h.getPainter() instanceof DefaultHighlighter.DefaultHighlightPainter)) others++;
        assertEquals("the current-line highlight stays", 1, others);
    }

    @Test
    public void plainTextAndSwitchedOffColouringGetNoMarks() throws Exception {
        // A .txt file gets no marks, and neither does a Java file when the ini's Syntaxe switch is
        // off.
        assertNull(mark(open(null, "a.txt", "public class A {}"), 0));
        assertNull(mark(open("[Syntaxe]\nactiver_coloration = false\n", "A.java", "public class A {}"), 0));
    }

    @Test
    public void eachLanguageMarksItsOwnCommentsKeywordsAndTokens() throws Exception {
        Ui.start(null);
        AppConfig c = AppConfig.getInstance();
        // Arguments alternate colour and offset. In the Python source, "@deco" starts at 0, "def"
        // after the newline at 6, and "#" at 15.
        check(Language.PYTHON, "@deco\ndef f(): # x", c.synAnnotation(), 0, c.synKeyword(), 6, c.synComment(), 15);
        check(Language.HTML, "<!-- c --><p class=\"a\">1</p>", c.synComment(), 0, c.synType(), 11, c.synString(), 19);
        check(Language.XML, "<?xml version=\"1\"?><a/>", c.synKeyword(), 0, c.synString(), 14, c.synType(), 20);
        // The mixed-case "Select" must still match as a keyword. The string "'it''s'" runs from 7
        // to 13 with its doubled quote inside, so the comment starts at 15.
        check(Language.SQL, "Select 'it''s' -- c", c.synKeyword(), 0, c.synString(), 7, c.synComment(), 15);
        check(Language.CSS, "@media { a { color: #fff; } } /* c */", c.synKeyword(), 0, c.synNumber(), 20,
                c.synComment(), 30);
        check(Language.JAVASCRIPT, "const s = `t`; // c", c.synKeyword(), 0, c.synString(), 10, c.synComment(), 15);
        check(Language.JAVA, "@Override int n = 0x1F; /* c", c.synAnnotation(), 0, c.synNumber(), 18,
                c.synComment(), 24);
    }

    /**
     * The text area sits in no window, and highlighting runs once on the event thread with no
     * delay. Each failure message names the language and the offset.
     */
    private void check(Language language, String src, Object... colourAt) throws Exception {
        final JTextArea ta = new JTextArea(src);
        Ui.edt(() -> SyntaxHighlighter.highlight(ta, language));
        for (int i = 0; i < colourAt.length; i += 2)
            assertEquals(language + " at " + colourAt[i + 1], colourAt[i], mark(ta, (Integer) colourAt[i + 1]));
    }

    @Test
    public void languageComesFromTheExtensionInAnyLetterCase() {
        // Upper-, lower- and mixed-case extensions must all map, with or without a leading
        // directory.
        String[] paths = { "/d/A.JAVA", "a.py", "a.htm", "a.Html", "a.css", "a.js", "a.xml", "a.SQL" };
        Language[] expected = { Language.JAVA, Language.PYTHON, Language.HTML, Language.HTML, Language.CSS,
                                Language.JAVASCRIPT, Language.XML, Language.SQL };
        for (int i = 0; i < paths.length; i++) assertEquals(expected[i], SyntaxHighlighter.detectLanguage(paths[i]));
        // Null, unknown extensions, a bare "java" with no dot and a dot only in a directory name
        // all give TEXT. The check uses identity, since Language is an enum.
        for (String other : new String[] { null, "a.txt", "a.json", "java", "/d.java/readme" })
            assertTrue(other, SyntaxHighlighter.detectLanguage(other) == Language.TEXT);
    }
}
