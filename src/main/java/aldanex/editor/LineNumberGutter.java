/*
 * Paints line numbers beside a JTextArea, lining each number up with the row the text area reports
 * for that line's first offset. It listens to the text area's document, caret and font changes.
 * Each of these repaints and revalidates, so the width is recomputed from the line count and the
 * caret's line gets its own colours. Painting covers only the lines that intersect the clip
 * rectangle, with colours read from AppConfig on every paint.
 */
package aldanex.editor;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import aldanex.util.AppConfig;

/**
 * Line-number gutter component drawn alongside the main text area
 * inside a JScrollPane's row header.
 */
public class LineNumberGutter extends JComponent implements DocumentListener, CaretListener {

    /**
     * This is the gap in pixels between the numbers and the right edge; it is also counted on the
     * left when computing the width.
     */
    private static final int MARGIN = 5;
    private static final Font GUTTER_FONT = new Font("Consolas", Font.PLAIN, 12);
    private final JTextArea textArea;
    /**
     * This is the 1-based line of the caret. It is set by caretUpdate and read only while
     * painting.
     */
    private int currentLine = 1;

    public LineNumberGutter(JTextArea textArea) {
        this.textArea = textArea;
        textArea.getDocument().addDocumentListener(this);
        textArea.addCaretListener(this);
        // Rows move with the text area's font (zoom, View > Font), so the numbers follow it.
        textArea.addPropertyChangeListener("font", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) { repaint(); revalidate(); }});
        setFont(GUTTER_FONT);
        setOpaque(true);
    }

    @Override
    public Dimension getPreferredSize() {
        int lines = textArea.getLineCount();
        // The width is sized for at least three digits, so it does not change below 1000 lines,
        // while 1500 lines measure "1500". The width is that string plus 5 px on each side and 2
        // px more.
        String maxS = String.valueOf(Math.max(lines, 999)); // width hint
        FontMetrics fm = getFontMetrics(GUTTER_FONT);
        int width = fm.stringWidth(maxS) + MARGIN * 2 + 2;
        // The height follows the text area, so the row header covers the whole view.
        return new Dimension(width, textArea.getHeight());
    }

    @Override
    protected void paintComponent(Graphics g) {
        AppConfig cfg = AppConfig.getInstance();
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                           RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        Rectangle clip = g2.getClipBounds();

        // Background
        g2.setColor(cfg.gutterBg());
        g2.fillRect(0, 0, getWidth(), getHeight());

        // Right border line
        g2.setColor(cfg.gutterBorder());
        // The border is drawn only over the clipped band.
        g2.drawLine(getWidth() - 1, clip.y, getWidth() - 1, clip.y + clip.height);

        FontMetrics fm = g2.getFontMetrics(GUTTER_FONT);
        int fontAscent = fm.getAscent();

        try {
            int startLine = getLineAtY(clip.y);
            // One line past the bottom of the clip is included so that a partially visible last
            // row is numbered, clamped to the line count.
            int endLine = Math.min(getLineAtY(clip.y + clip.height) + 1,
                                   textArea.getLineCount());

            for (int line = startLine; line <= endLine; line++) {
                int offset = textArea.getLineStartOffset(line - 1);
                // Each row's y comes from the text area's own layout, so the numbers stay aligned
                // with the editor font rather than with the gutter font.
                Rectangle r = textArea.modelToView(offset);
                if (r == null) continue;

                // Highlight current line
                if (line == currentLine) {
                    g2.setColor(cfg.gutterCurBg());
                    g2.fillRect(0, r.y, getWidth() - 1, r.height);
                }

                // Line number
                String lineStr = String.valueOf(line);
                // Numbers are right-aligned, each ending MARGIN pixels from the right edge.
                int x = getWidth() - fm.stringWidth(lineStr) - MARGIN;
                g2.setFont(GUTTER_FONT);
                g2.setColor(line == currentLine ? cfg.gutterCurFg() : cfg.gutterFg());
                g2.drawString(lineStr, x, r.y + fontAscent);
            }
        } catch (BadLocationException ignored) {
        }
    }

    private int getLineAtY(int y) {
        try {
            // A negative y is clamped to 0. The returned line is 1-based, and it falls back to 1
            // on failure.
            int offset = textArea.viewToModel(new Point(0, Math.max(y, 0)));
            return textArea.getLineOfOffset(offset) + 1;
        } catch (BadLocationException e) {
            return 1;
        }
    }

    @Override
    public void caretUpdate(CaretEvent e) {
        // getDot is the caret offset, which is converted here to a 1-based line.
        int pos = e.getDot();
        try {
            currentLine = textArea.getLineOfOffset(pos) + 1;
        } catch (BadLocationException ex) {
            currentLine = 1;
        }
        repaint();
        revalidate(); // width may change
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        // Inserts and removes can change the line count, so the width is recalculated as well as
        // repainted.
        repaint();
        revalidate();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        repaint();
        revalidate();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        repaint();
        revalidate();
    }
}
