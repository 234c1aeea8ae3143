package aldanex.syntax;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import aldanex.util.AppConfig;

/**
 * Syntax colouring of an editor tab. A JTextArea paints its text in one colour, so each token is
 * marked with a light, translucent tint of its configured colour on the text area's Highlighter.
 */
public class SyntaxHighlighter {

    /** TEXT for plain text, then one constant for each file type of the Open dialog. */
    public enum Language { TEXT, JAVA, PYTHON, HTML, CSS, JAVASCRIPT, XML, SQL }

    /** Alpha of the tints, low enough for the text to stay readable over them. */
    private static final int TINT_ALPHA = 70;

    private static final String BLOCK_COMMENT = "/\\*[\\s\\S]*?(?:\\*/|\\z)";
    private static final String C_COMMENTS    = "//[^\\n]*|" + BLOCK_COMMENT;
    private static final String MARKUP_COMMENT = "<!--[\\s\\S]*?(?:-->|\\z)";
    private static final String QUOTED        = "\"(?:\\\\.|[^\"\\\\\\n])*\"|'(?:\\\\.|[^'\\\\\\n])*'";
    private static final String ATTR_VALUE    = "(?<==)\\s*(?:\"[^\"]*\"|'[^']*')";
    private static final String NUMBER        = "\\b(?:0[xX][0-9a-fA-F]+|\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?)[lLfFdD]?\\b";
    private static final String CAPITALISED   = "\\b[A-Z]\\w*\\b";
    private static final String TAG_NAME      = "(?<=</?)[\\w:.-]+";
    private static final String MARKUP_DECL   = "<!DOCTYPE\\b|<\\?[\\w-]+|\\?>|<!\\[CDATA\\[|\\]\\]>";

    /**
     * One pattern per language, its groups in this order: comment, string, annotation, keyword,
     * type, number. At one place the first group that matches wins; a language without a kind
     * has a group that never matches.
     */
    private static final Map<Language, Pattern> PATTERNS = new EnumMap<Language, Pattern>(Language.class);

    static {
        PATTERNS.put(Language.JAVA, compile(C_COMMENTS, QUOTED, "@\\w+", words(false,
            "abstract assert boolean break byte case catch char class const continue default do double else enum "
            + "extends final finally float for goto if implements import instanceof int interface long native new "
            + "package private protected public return short static strictfp super switch synchronized this throw "
            + "throws transient try void volatile while true false null var"), CAPITALISED, NUMBER));
        PATTERNS.put(Language.PYTHON, compile("#[^\\n]*",
            "\"\"\"[\\s\\S]*?(?:\"\"\"|\\z)|'''[\\s\\S]*?(?:'''|\\z)|" + QUOTED, "@[\\w.]+", words(false,
            "False None True and as assert async await break class continue def del elif else except finally for "
            + "from global if import in is lambda nonlocal not or pass raise return try while with yield"),
            null, NUMBER));
        PATTERNS.put(Language.JAVASCRIPT, compile(C_COMMENTS, QUOTED + "|`(?:\\\\.|[^`\\\\])*`", null, words(false,
            "async await break case catch class const continue debugger default delete do else export extends "
            + "false finally for function if import in instanceof let new null of return static super switch this "
            + "throw true try typeof undefined var void while with yield"), CAPITALISED, NUMBER));
        PATTERNS.put(Language.CSS, compile(BLOCK_COMMENT, QUOTED, null,
            "@[\\w-]+|!important\\b|\\b(?:inherit|initial|unset|none|auto)\\b", null,
            "#[0-9a-fA-F]{3,8}\\b|\\b\\d+(?:\\.\\d+)?(?:[a-zA-Z]+|%)?"));
        PATTERNS.put(Language.HTML, compile(MARKUP_COMMENT, ATTR_VALUE, null, MARKUP_DECL, TAG_NAME, NUMBER));
        PATTERNS.put(Language.XML, PATTERNS.get(Language.HTML));
        PATTERNS.put(Language.SQL, compile("--[^\\n]*|" + BLOCK_COMMENT, "'(?:''|[^'])*'", null, words(true,
            "select from where insert into values update set delete create table drop alter index view join inner "
            + "left right outer full cross on as and or not null is in like between exists order by group having "
            + "limit offset distinct union all primary key foreign references default unique check constraint "
            + "case when then else end begin commit rollback int integer varchar char text date boolean decimal "
            + "asc desc count sum avg min max"), null, NUMBER));
    }

    private static String words(boolean ignoreCase, String list) {
        return (ignoreCase ? "(?i:" : "(?:") + "\\b(?:" + list.replace(' ', '|') + ")\\b)";
    }

    private static Pattern compile(String... kinds) {
        StringBuilder sb = new StringBuilder();
        for (String kind : kinds) {
            if (sb.length() > 0) sb.append('|');
            sb.append('(').append(kind != null ? kind : "(?!)").append(')');
        }
        return Pattern.compile(sb.toString());
    }

    /** By the extension, in any letter case; a null path or another extension gives TEXT. */
    public static Language detectLanguage(String path) {
        if (path == null) return Language.TEXT;
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".java")) return Language.JAVA;
        if (p.endsWith(".py")) return Language.PYTHON;
        if (p.endsWith(".html") || p.endsWith(".htm")) return Language.HTML;
        if (p.endsWith(".css")) return Language.CSS;
        if (p.endsWith(".js")) return Language.JAVASCRIPT;
        if (p.endsWith(".xml")) return Language.XML;
        if (p.endsWith(".sql")) return Language.SQL;
        return Language.TEXT;
    }

    /**
     * Removes the previous syntax marks, leaving the current-line highlight, then marks every
     * token of the text in its configured colour.
     */
    public static void highlight(JTextArea textArea, Language language) {
        Highlighter h = textArea.getHighlighter();
        for (Highlighter.Highlight hl : h.getHighlights()) {
            if (hl.getPainter() instanceof TokenPainter) h.removeHighlight(hl);
        }
        Pattern pattern = PATTERNS.get(language);
        if (pattern == null) return;

        AppConfig cfg = AppConfig.getInstance();
        Color[] colors = { cfg.synComment(), cfg.synString(), cfg.synAnnotation(),
                           cfg.synKeyword(), cfg.synType(), cfg.synNumber() };
        TokenPainter[] painters = new TokenPainter[colors.length];
        for (int i = 0; i < colors.length; i++) painters[i] = new TokenPainter(colors[i]);

        Matcher m = pattern.matcher(textArea.getText());
        while (m.find()) {
            for (int g = 1; g <= painters.length; g++) {
                if (m.start(g) < 0) continue;
                try {
                    h.addHighlight(m.start(g), m.end(g), painters[g - 1]);
                } catch (BadLocationException ignored) {
                }
                break;
            }
        }
    }

    /** Paints a token's tint; its class tells syntax marks apart from the other highlights. */
    static class TokenPainter extends DefaultHighlighter.DefaultHighlightPainter {
        TokenPainter(Color c) {
            super(new Color(c.getRed(), c.getGreen(), c.getBlue(), TINT_ALPHA));
        }
    }
}
