/*
 * Builds one editor tab: a text area themed from AppConfig, with a line-number gutter in the
 * scroll pane's row header and listeners that keep the editing behaviour in step. Caret moves
 * repaint the current-line highlight and publish the caret position. Document edits set the
 * modified flag and restart a one-shot timer, so syntax highlighting runs once typing pauses. Key
 * handling replaces Tab, Shift+Tab and Enter with space-based indenting, unindenting and
 * auto-indent. The public methods expose the text, file path, language and modified flag, and
 * changes are announced through property change events.
 */
package aldanex.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import aldanex.syntax.SyntaxHighlighter;
import aldanex.util.AppConfig;
import aldanex.util.I18n;

/**
 * A single editing tab panel.
 * Contains: JTextArea + LineNumberGutter + current-line highlight.
 */
public class EditorPanel extends JPanel {

    /**
     * Property changes fired: "modified" on the first edit after a clean state and from
     * setModified, and "caretPos" with the formatted line and column.
     */
    private final JTextArea textArea;
    /**
     * The gutter attaches its own listeners to the same text area and only reads from it.
     */
    private final LineNumberGutter gutter;
    private final JScrollPane scrollPane;
    /**
     * TEXT means plain text; both onDocumentChanged and the timer skip highlighting for it.
     */
    private SyntaxHighlighter.Language language;
    private String filePath; // null if new/untitled
    /**
     * Any insert or remove sets this flag, and only setModified clears it.
     */
    private boolean modified;
    private String tabTitle;
    /**
     * This is a one-shot debounce timer: each edit restarts its delay, so highlighting runs once
     * per pause rather than once per keystroke.
     */
    private Timer highlightTimer;

    public EditorPanel(String title) {
        super(new BorderLayout());
        tabTitle = title;
        language = SyntaxHighlighter.Language.TEXT;
        modified = false;

        AppConfig cfg = AppConfig.getInstance();

        // ── TextArea ────────────────────────────────────────────────
        textArea = new JTextArea();
        textArea.setFont(cfg.editorFont());
        textArea.setBackground(cfg.editorBg());
        textArea.setForeground(cfg.editorFg());
        textArea.setCaretColor(cfg.caretColor());
        textArea.setSelectionColor(cfg.selectionColor());
        textArea.setTabSize(cfg.tabSize());
        textArea.setLineWrap(cfg.lineWrap());
        // Word-boundary wrapping follows the same setting, so it only has an effect when lines
        // wrap.
        textArea.setWrapStyleWord(cfg.lineWrap());
        // Ctrl+H is left to the Search menu's Replace instead of the text area's delete-previous.
        textArea.getInputMap().put(
            KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK), "none");

        // Listeners
        textArea.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                highlightCurrentLine();
                updateStatusBar();
            }
        });
        textArea.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                onDocumentChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                onDocumentChanged();
            }

            // Attribute-only changes do not count as edits.
            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });

        textArea.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                AppConfig c = AppConfig.getInstance();
                // Consuming the event stops the text area's own Tab handling, so only one indent
                // is inserted.
                if (e.getKeyCode() == KeyEvent.VK_TAB && !e.isShiftDown()) {
                    e.consume();
                    if (c.tabAsSpace()) {
                        insertTabAsSpaces();
                    } else {
                        textArea.insert("\t", textArea.getCaretPosition());
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_TAB && e.isShiftDown()) {
                    e.consume();
                    // Shift+Tab removes spaces before the caret on the current line, not across a
                    // selection.
                    unindentSelection();
                } else if (e.getKeyCode() == KeyEvent.VK_ENTER && c.autoIndent()) {
                    // run after the newline has been inserted
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            autoIndent();
                        }
                    });
                }
            }
        });

        // ── Line Number Gutter ──────────────────────────────────────
        gutter = new LineNumberGutter(textArea);

        // ── Scroll Pane ─────────────────────────────────────────────
        scrollPane = new JScrollPane(textArea);
        // The row header scrolls vertically with the view, which keeps the gutter's y coordinates
        // equal to the text area's.
        scrollPane.setRowHeaderView(gutter);
        // The unit increment is the number of pixels moved per scroll unit.
        scrollPane.getVerticalScrollBar().setUnitIncrement(cfg.scrollSpeed());
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        add(scrollPane, BorderLayout.CENTER);

        // ── Debounced syntax highlight ──────────────────────────────
        highlightTimer = new Timer(cfg.highlightDelay(), new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The language is checked again when the timer fires, since it may have changed
                // after the edit.
                if (language != SyntaxHighlighter.Language.TEXT) {
                    doHighlight();
                }
            }
        });
        highlightTimer.setRepeats(false);
    }

    // ─── Document events ───────────────────────────────────────────────

    private void onDocumentChanged() {
        // The event fires only on the clean-to-dirty transition, so a burst of typing sends a
        // single notification.
        if (!modified) {
            modified = true;
            firePropertyChange("modified", false, true);
        }
        if (AppConfig.getInstance().syntaxEnabled() && language != SyntaxHighlighter.Language.TEXT) {
            // restart resets the countdown. With a delay of 300 ms and a key every 100 ms,
            // highlighting waits until 300 ms after the last key.
            highlightTimer.restart();
        }
    }

    // ─── Current line highlight ────────────────────────────────────────

    private void highlightCurrentLine() {
        try {
            // The span runs from the caret line's first offset to its end offset, which includes
            // the newline.
            int caretPos = textArea.getCaretPosition();
            int lineStart = textArea.getLineStartOffset(textArea.getLineOfOffset(caretPos));
            int lineEnd = textArea.getLineEndOffset(textArea.getLineOfOffset(caretPos));

            Highlighter h = textArea.getHighlighter();
            // remove old current-line highlights
            for (Highlighter.Highlight hl : h.getHighlights()) {
                if (hl.getPainter() instanceof CurrentLinePainter) {
                    h.removeHighlight(hl);
                    break;
                }
            }
            // A new painter is built each time, so the colour is read from AppConfig again on
            // every caret move.
            h.addHighlight(lineStart, lineEnd,
                           new CurrentLinePainter(AppConfig.getInstance().currentLineBg()));
        } catch (BadLocationException ignored) {
        }
    }

    private void updateStatusBar() {
        try {
            int pos = textArea.getCaretPosition();
            int line = textArea.getLineOfOffset(pos) + 1;
            // Line and column are 1-based: a caret at offset 10 on a line starting at offset 7
            // gives column 4.
            int col = pos - textArea.getLineStartOffset(line - 1) + 1;
            // With null as the old value the event fires on every call, even when the text is
            // unchanged.
            firePropertyChange("caretPos", null, I18n.fmt(82, line, col));
        } catch (BadLocationException ignored) {
        }
    }

    private void insertTabAsSpaces() {
        try {
            int tabSz = AppConfig.getInstance().tabSize();
            int pos = textArea.getCaretPosition();
            int col = pos - textArea.getLineStartOffset(textArea.getLineOfOffset(pos));
            // This pads to the next tab stop. With tab size 4, column 6 gives 4 - 2 = 2 spaces,
            // and column 8 gives a full 4.
            int n = tabSz - (col % tabSz);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n; i++) sb.append(' ');
            textArea.insert(sb.toString(), pos);
        } catch (BadLocationException ex) {
            // If the offsets cannot be resolved, four spaces are inserted whatever the tab size.
            textArea.insert("    ", textArea.getCaretPosition());
        }
    }

    private void unindentSelection() {
        try {
            int pos = textArea.getCaretPosition();
            int lineStart = textArea.getLineStartOffset(textArea.getLineOfOffset(pos));
            // Only the text from the line start to the caret is examined, so the selection and the
            // text after the caret stay as they are.
            String lineText = textArea.getText(lineStart, pos - lineStart);
            int tabSz = AppConfig.getInstance().tabSize();
            int spaces = 0;
            // Counts at most tabSize spaces directly before the caret and stops at any other
            // character. With tab size 4 and six spaces before the caret, it counts 4 and deletes
            // those four, leaving two.
            for (int i = lineText.length() - 1; i >= 0 && i >= lineText.length() - tabSz; i--) {
                if (lineText.charAt(i) == ' ') spaces++;
                else break;
            }
            if (spaces > 0) {
                textArea.replaceRange("", lineStart + lineText.length() - spaces, pos);
            }
        } catch (BadLocationException ignored) {
        }
    }

    private void autoIndent() {
        try {
            int pos = textArea.getCaretPosition();
            int line = textArea.getLineOfOffset(pos);
            if (line == 0) return;

            int prevStart = textArea.getLineStartOffset(line - 1);
            int prevEnd = textArea.getLineEndOffset(line - 1);
            // The previous line's text includes its newline, which trim removes before the ending
            // check.
            String prevLine = textArea.getText(prevStart, prevEnd - prevStart);

            StringBuilder indent = new StringBuilder();
            for (char c : prevLine.toCharArray()) {
                // Leading spaces and tabs are copied exactly as written.
                if (c == ' ' || c == '\t') indent.append(c);
                else break;
            }
            // Extra indent after { or :
            String trimmed = prevLine.trim();
            // With tab size 4, a previous line "    if (x) {" yields eight spaces of indent.
            if (trimmed.endsWith("{") || trimmed.endsWith(":")) {
                int tabSz = AppConfig.getInstance().tabSize();
                for (int i = 0; i < tabSz; i++) indent.append(' ');
            }
            if (indent.length() > 0) {
                textArea.insert(indent.toString(), pos);
            }
        } catch (BadLocationException ignored) {
        }
    }

    // ─── Syntax Highlighting ───────────────────────────────────────────

    private void doHighlight() {
        SyntaxHighlighter.highlight(textArea, language);
    }

    // ─── Public API ────────────────────────────────────────────────────

    public JTextArea getTextArea() {
        return textArea;
    }

    public String getText() {
        return textArea.getText();
    }

    public void setText(String text) {
        textArea.setText(text);
        // setText fires remove and insert events, so loaded text marks the panel modified until
        // setModified(false) is called. The caret then returns to the top.
        textArea.setCaretPosition(0);
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean value) {
        this.modified = value;
        // Because the old value is always the inverse, listeners are notified even when the flag
        // already held this value.
        firePropertyChange("modified", !value, value);
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String path) {
        this.filePath = path;
        // The language is re-detected from each new path, and a null path is passed straight to
        // detectLanguage.
        this.language = SyntaxHighlighter.detectLanguage(path);
    }

    public SyntaxHighlighter.Language getLanguage() {
        return language;
    }

    public String getTabTitle() {
        return tabTitle;
    }

    public void setTabTitle(String title) {
        this.tabTitle = title;
    }

    public void insertText(String text) {
        textArea.insert(text, textArea.getCaretPosition());
    }

    public void selectAll() {
        textArea.selectAll();
    }

    public void copy() {
        textArea.copy();
    }

    public void cut() {
        textArea.cut();
    }

    public void paste() {
        textArea.paste();
    }

    public int[] getCaretLineCol() {
        try {
            int pos = textArea.getCaretPosition();
            int line = textArea.getLineOfOffset(pos) + 1;
            int col = pos - textArea.getLineStartOffset(line - 1) + 1;
            return new int[]{line, col};
        } catch (BadLocationException e) {
            return new int[]{1, 1};
        }
    }

    public int getWordCount() {
        String text = textArea.getText().trim();
        // The empty check is needed because splitting an empty string yields one element. "a
        // b\nc" splits on whitespace runs into 3 words.
        if (text.isEmpty()) return 0;
        return text.split("\\s+").length;
    }

    /**
     * Custom highlighter painter for the current line background.
     */
    static class CurrentLinePainter implements Highlighter.HighlightPainter {

        /**
         * The painter fills the full component width at the row of offs0 only; offs1 and bounds
         * are unused, so with wrapping on only the first visual row of the line is filled.
         */
        private final Color color;

        CurrentLinePainter(Color c) {
            color = c;
        }

        @Override
        public void paint(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c) {
            try {
                Rectangle r = c.modelToView(offs0);
                if (r != null) {
                    g.setColor(color);
                    g.fillRect(0, r.y, c.getWidth(), r.height);
                }
            } catch (BadLocationException ignored) {
            }
        }
    }
}
