/*
 * Holds the editor's settings as string values grouped by section and key, backed by an INI file,
 * and hands them to callers as typed values. The single instance starts from built-in defaults,
 * then reads the INI file over them, or writes the defaults out when no file is found. The typed
 * getters (int, boolean, colour, font) all read through get, and each falls back to its own
 * default when a key is missing or does not parse. When the language resolves to "COR", the font
 * methods probe installed fonts and swap in one that can draw Hangul. Changes made through set
 * stay in memory until save or saveWindowState rewrites the whole file.
 */
package aldanex.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * AppConfig - Configuration centralisée AldaNex.
 * Chargée depuis aldanex.ini.
 */
public class AppConfig {

    // -------------------------------------------------------------------------
    // Singleton
    // -------------------------------------------------------------------------
    private static AppConfig instance;
    /**
     * Creates the instance on the first call. That call also resolves the INI path and reads or
     * creates the file, so the first caller bears the disk access.
     */
    public static AppConfig getInstance() {
        if (instance == null) instance = new AppConfig();
        return instance;
    }

    // -------------------------------------------------------------------------
    // Noms de sections
    // -------------------------------------------------------------------------
    public static final String INI_FILENAME = "aldanex.ini";
    /**
     * Section names are used both as the "[...]" headers in the file and as the outer keys of
     * data. The map lookup is case-sensitive, so a header spelled differently in the file becomes
     * a separate section that no getter reads.
     */
    public static final String SEC_APP      = "Application";
    public static final String SEC_WINDOW   = "Fenetre";
    public static final String SEC_EDITOR   = "Editeur";
    public static final String SEC_COLORS   = "Couleurs";
    public static final String SEC_SEARCH   = "Recherche";
    public static final String SEC_FILES    = "Fichiers";
    public static final String SEC_SYNTAX   = "Syntaxe";
    public static final String SEC_TOOLBAR  = "BarreOutils";
    public static final String SEC_STATUS   = "BarreEtat";

    // -------------------------------------------------------------------------
    // Clés Application
    // -------------------------------------------------------------------------
    public static final String APP_NAME         = "nom";
    public static final String APP_VERSION      = "version";
    public static final String APP_LANGUAGE     = "langue";
    public static final String APP_DATE_FORMAT  = "format_date_heure";

    // -------------------------------------------------------------------------
    // Clés Fenêtre
    // -------------------------------------------------------------------------
    public static final String WIN_WIDTH        = "largeur";
    public static final String WIN_HEIGHT       = "hauteur";
    public static final String WIN_MIN_WIDTH    = "largeur_min";
    public static final String WIN_MIN_HEIGHT   = "hauteur_min";
    public static final String WIN_MAXIMIZED    = "maximisee";
    public static final String WIN_POS_X        = "pos_x";
    public static final String WIN_POS_Y        = "pos_y";
    public static final String WIN_CENTER       = "centrer_au_lancement";

    // -------------------------------------------------------------------------
    // Clés Éditeur
    // -------------------------------------------------------------------------
    public static final String EDIT_FONT_NAME   = "police_nom";
    public static final String EDIT_FONT_SIZE   = "police_taille";
    public static final String EDIT_TAB_SIZE    = "taille_tabulation";
    public static final String EDIT_TAB_AS_SPACE= "tab_vers_espaces";
    public static final String EDIT_AUTO_INDENT = "auto_indentation";
    public static final String EDIT_LINE_WRAP   = "retour_a_la_ligne";
    public static final String EDIT_SCROLL_SPEED= "vitesse_defilement";
    public static final String EDIT_UNDO_LIMIT  = "limite_annulation";
    public static final String EDIT_HIGHLIGHT_DELAY = "delai_coloration_ms";

    // -------------------------------------------------------------------------
    // Clés Couleurs
    // -------------------------------------------------------------------------
    public static final String COL_EDITOR_BG       = "fond_editeur";
    public static final String COL_EDITOR_FG       = "texte_editeur";
    public static final String COL_CARET           = "curseur";
    public static final String COL_SELECTION       = "selection";
    public static final String COL_CURRENT_LINE    = "ligne_courante";
    public static final String COL_GUTTER_BG       = "fond_gouttiere";
    public static final String COL_GUTTER_FG       = "texte_gouttiere";
    public static final String COL_GUTTER_CURRENT_BG = "fond_ligne_active_gouttiere";
    public static final String COL_GUTTER_CURRENT_FG = "texte_ligne_active_gouttiere";
    public static final String COL_GUTTER_BORDER   = "bordure_gouttiere";
    public static final String COL_TOOLBAR_BG      = "fond_barre_outils";
    public static final String COL_TOOLBAR_BORDER  = "bordure_barre_outils";
    public static final String COL_STATUSBAR_BG    = "fond_barre_etat";
    public static final String COL_STATUSBAR_BORDER= "bordure_barre_etat";
    public static final String COL_BTN_HOVER       = "survol_bouton";
    public static final String COL_SYN_KEYWORD     = "syntaxe_mot_cle";
    public static final String COL_SYN_STRING      = "syntaxe_chaine";
    public static final String COL_SYN_COMMENT     = "syntaxe_commentaire";
    public static final String COL_SYN_NUMBER      = "syntaxe_nombre";
    public static final String COL_SYN_ANNOTATION  = "syntaxe_annotation";
    public static final String COL_SYN_TYPE        = "syntaxe_type";

    // -------------------------------------------------------------------------
    // Clés Recherche
    // -------------------------------------------------------------------------
    public static final String SEARCH_CASE_SENSITIVE = "sensible_casse";
    public static final String SEARCH_WHOLE_WORD     = "mot_entier";
    public static final String SEARCH_USE_REGEX      = "expression_reguliere";
    public static final String SEARCH_WRAP_AROUND    = "boucler";

    // -------------------------------------------------------------------------
    // Clés Fichiers
    // -------------------------------------------------------------------------
    public static final String FILES_ENCODING        = "encodage";
    public static final String FILES_NEW_TITLE       = "titre_nouveau";
    public static final String FILES_MODIFIED_PREFIX = "prefixe_modifie";
    public static final String FILES_LAST_DIR        = "dernier_repertoire";

    // -------------------------------------------------------------------------
    // Clés Syntaxe
    // -------------------------------------------------------------------------
    public static final String SYN_ENABLED           = "activer_coloration";

    // -------------------------------------------------------------------------
    // Clés BarreOutils
    // -------------------------------------------------------------------------
    public static final String TOOLBAR_VISIBLE       = "visible";
    /**
     * Key names only need to be unique within a section. This key and STATUS_VISIBLE share the
     * same text but live under different sections.
     */
    public static final String TOOLBAR_BTN_SIZE      = "taille_bouton";

    // -------------------------------------------------------------------------
    // Clés BarreEtat
    // -------------------------------------------------------------------------
    public static final String STATUS_VISIBLE        = "visible";
    /**
     * Shares its text with WIN_HEIGHT. That is fine because it is looked up under SEC_STATUS.
     */
    public static final String STATUS_HEIGHT         = "hauteur";

    /**
     * Two Hangul characters used as a probe. canDisplayKorean accepts a font only if it can render
     * every character here.
     */
    private static final String KOREAN_SAMPLE = "한글";

    /**
     * Candidate editor families, tried in this order before any other installed family that can
     * render the sample.
     */
    private static final String[] PREFERRED_KOREAN_EDITOR_FONTS = {
        "D2Coding",
        "NanumGothicCoding",
        "Malgun Gothic",
        "Noto Sans Mono CJK KR",
        "Noto Sans CJK KR"
    };

    /**
     * Candidate UI families, tried in the same way as the editor list but used by uiFont and
     * koreanUiFont.
     */
    private static final String[] PREFERRED_KOREAN_UI_FONTS = {
        "Malgun Gothic",
        "Noto Sans CJK KR",
        "NanumGothic",
        "Apple SD Gothic Neo"
    };

    // -------------------------------------------------------------------------
    // Stockage interne
    // -------------------------------------------------------------------------
    private final Map<String, Map<String,String>> data = new LinkedHashMap<>();
    private final Map<String, List<String>> rawLines = new LinkedHashMap<>();
    /**
     * Chosen once by resolveIniFile in the constructor. Every later save writes to this same file,
     * even if another candidate location appears afterwards.
     */
    private File iniFile;

    /**
     * Order matters here. Defaults are loaded first so that parse only overrides the keys present
     * in the file, and so that the save branch writes a complete file.
     */
    private AppConfig() {
        loadDefaults();
        iniFile = resolveIniFile();
        if (iniFile.exists()) {
            // If reading fails partway, values already parsed stay in place and every other key
            // keeps its default.
            try { parse(iniFile); } catch (IOException e) {
                // Silently ignore — defaults are used.
            }
        } else {
            // The file is written at the path resolveIniFile fell back to, which is the working
            // directory when no copy exists anywhere.
            save(); // Cree le fichier avec les defaut
        }
    }

    /**
     * Looks for an existing file in three places, in this order: the working directory, the
     * directory holding the code source, then the user's home directory. The first hit wins.
     */
    private File resolveIniFile() {
        File f = new File(INI_FILENAME);
        if (f.exists()) return f;
        try {
            // The code source location is the jar file or the classes directory, and its parent is
            // searched. For example, a jar at app/aldanex.jar leads to app/aldanex.ini. Any
            // failure, such as a null code source or a bad URI, is swallowed and the search moves
            // on to the home directory.
            File jarDir = new File(AppConfig.class.getProtectionDomain()
                    .getCodeSource().getLocation().toURI()).getParentFile();
            if (jarDir != null) {
                File f2 = new File(jarDir, INI_FILENAME);
                if (f2.exists()) return f2;
            }
        } catch (Exception e) { /* ignore */ }
        File f3 = new File(System.getProperty("user.home"), INI_FILENAME);
        if (f3.exists()) return f3;
        // Returns the working-directory file even though it does not exist, so the constructor
        // takes the save branch and creates it there.
        return f; // Creer dans le repertoire courant
    }

    /**
     * The order of these set calls fixes the order of sections, and of keys within each section,
     * in every saved file. LinkedHashMap keeps insertion order.
     */
    private void loadDefaults() {
        // Application
        set(SEC_APP, APP_NAME,         "AldaNex");
        set(SEC_APP, APP_VERSION,      "1.0");
        set(SEC_APP, APP_LANGUAGE,     "FRA");
        set(SEC_APP, APP_DATE_FORMAT,  "dd/MM/yyyy HH:mm:ss");
        // Fenetre
        set(SEC_WINDOW, WIN_WIDTH,       "1100");
        set(SEC_WINDOW, WIN_HEIGHT,      "750");
        set(SEC_WINDOW, WIN_MIN_WIDTH,   "800");
        set(SEC_WINDOW, WIN_MIN_HEIGHT,  "500");
        set(SEC_WINDOW, WIN_MAXIMIZED,   "false");
        set(SEC_WINDOW, WIN_POS_X,       "-1");
        set(SEC_WINDOW, WIN_POS_Y,       "-1");
        set(SEC_WINDOW, WIN_CENTER,      "true");
        // Editeur
        set(SEC_EDITOR, EDIT_FONT_NAME,    "Consolas");
        set(SEC_EDITOR, EDIT_FONT_SIZE,    "13");
        set(SEC_EDITOR, EDIT_TAB_SIZE,     "4");
        set(SEC_EDITOR, EDIT_TAB_AS_SPACE, "true");
        set(SEC_EDITOR, EDIT_AUTO_INDENT,  "true");
        set(SEC_EDITOR, EDIT_LINE_WRAP,    "false");
        set(SEC_EDITOR, EDIT_SCROLL_SPEED, "16");
        set(SEC_EDITOR, EDIT_UNDO_LIMIT,   "500");
        set(SEC_EDITOR, EDIT_HIGHLIGHT_DELAY, "300");
        // Couleurs
        set(SEC_COLORS, COL_EDITOR_BG,        "#FFFFFF");
        set(SEC_COLORS, COL_EDITOR_FG,        "#1E1E1E");
        set(SEC_COLORS, COL_CARET,            "#0000B4");
        set(SEC_COLORS, COL_SELECTION,        "#B4D2FF");
        set(SEC_COLORS, COL_CURRENT_LINE,     "#F8F8DC");
        set(SEC_COLORS, COL_GUTTER_BG,        "#F0F0F0");
        set(SEC_COLORS, COL_GUTTER_FG,        "#646464");
        set(SEC_COLORS, COL_GUTTER_CURRENT_BG,"#DCE6F5");
        set(SEC_COLORS, COL_GUTTER_CURRENT_FG,"#3C3CB4");
        set(SEC_COLORS, COL_GUTTER_BORDER,    "#C8C8C8");
        set(SEC_COLORS, COL_TOOLBAR_BG,       "#F8F8F8");
        set(SEC_COLORS, COL_TOOLBAR_BORDER,   "#C8C8C8");
        set(SEC_COLORS, COL_STATUSBAR_BG,     "#F5F5F5");
        set(SEC_COLORS, COL_STATUSBAR_BORDER, "#B4B4B4");
        set(SEC_COLORS, COL_BTN_HOVER,        "#DCE6F5");
        set(SEC_COLORS, COL_SYN_KEYWORD,      "#0000B4");
        set(SEC_COLORS, COL_SYN_STRING,       "#A31515");
        set(SEC_COLORS, COL_SYN_COMMENT,      "#008000");
        set(SEC_COLORS, COL_SYN_NUMBER,       "#096464");
        set(SEC_COLORS, COL_SYN_ANNOTATION,   "#646400");
        set(SEC_COLORS, COL_SYN_TYPE,         "#2B91AF");
        // Recherche
        set(SEC_SEARCH, SEARCH_CASE_SENSITIVE, "false");
        set(SEC_SEARCH, SEARCH_WHOLE_WORD,     "false");
        set(SEC_SEARCH, SEARCH_USE_REGEX,      "false");
        set(SEC_SEARCH, SEARCH_WRAP_AROUND,    "true");
        // Fichiers
        set(SEC_FILES,  FILES_ENCODING,        "UTF-8");
        set(SEC_FILES,  FILES_NEW_TITLE,       "Sans titre");
        set(SEC_FILES,  FILES_MODIFIED_PREFIX, "* ");
        set(SEC_FILES,  FILES_LAST_DIR,        "");
        // Syntaxe
        set(SEC_SYNTAX, SYN_ENABLED,           "true");
        // BarreOutils
        set(SEC_TOOLBAR,TOOLBAR_VISIBLE,       "true");
        set(SEC_TOOLBAR,TOOLBAR_BTN_SIZE,      "32");
        // BarreEtat
        set(SEC_STATUS, STATUS_VISIBLE,        "true");
        set(SEC_STATUS, STATUS_HEIGHT,         "22");
    }

    /**
     * Reads the file line by line as UTF-8 and feeds each key/value pair into set, overwriting
     * defaults. If a key appears twice, the last occurrence wins.
     */
    private void parse(File file) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        // Stays empty until the first header is seen, so key lines placed before any header are
        // dropped by the check on 273.
        String currentSection = "";
        String line;
        try {
            while ((line = br.readLine()) != null) {
                String trimmed = line.trim();
                // Comment markers are recognised only at the start of a trimmed line. A '#' inside
                // a value, such as a colour, is kept.
                if (trimmed.isEmpty() || trimmed.startsWith(";") || trimmed.startsWith("#")) continue;
                if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                    // The inner text is trimmed, so "[ Couleurs ]" becomes "Couleurs". A header of
                    // "[ ]" yields an empty section, and the keys after it are ignored.
                    currentSection = trimmed.substring(1, trimmed.length()-1).trim();
                    continue;
                }
                // Splits at the first '=' only, so a value may itself contain '='. A line that
                // starts with '=' (eq == 0) or has no '=' at all is skipped.
                int eq = trimmed.indexOf('=');
                if (eq > 0 && !currentSection.isEmpty()) {
                    String key = trimmed.substring(0, eq).trim();
                    String val = trimmed.substring(eq+1).trim();
                    // Supprimer les commentaires en ligne
                    int sc = val.indexOf(';');
                    // Everything from the first ';' onward is dropped. For example, "largeur =
                    // 1200 ; large" gives "1200", which also means a stored value can never
                    // contain ';'.
                    if (sc >= 0) val = val.substring(0, sc).trim();
                    set(currentSection, key, val);
                }
            }
        } finally {
            // Closing in finally releases the file even when readLine throws.
            br.close();
        }
    }

    /**
     * Rewrites the whole file from data, overwriting it each time. Comment lines in the existing
     * file are not carried over; only the fixed header below and the current key/value pairs are
     * written.
     */
    public void save() {
        try {
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(iniFile), StandardCharsets.UTF_8));
            pw.println("; ============================================================");
            pw.println("; AldaNex - Fichier de configuration");
            pw.println("; Modifiez les valeurs puis relancez l'application.");
            pw.println("; Les couleurs sont au format hexadecimal #RRGGBB.");
            pw.println("; ============================================================");
            pw.println();
            // Sections come out in insertion order: the default sections first, then any extra
            // sections that appeared only in the parsed file.
            for (Map.Entry<String,Map<String,String>> secEntry : data.entrySet()) {
                String sec = secEntry.getKey();
                pw.println("[" + sec + "]");
                writeSection(pw, sec, secEntry.getValue());
                pw.println();
            }
            // Closing flushes the buffered writer. PrintWriter does not throw on write errors, so
            // the catch only sees a failure to open the file.
            pw.close();
        } catch (IOException e) { /* ignore */ }
    }

    /**
     * Writes "key = value". parse trims both sides, so the spaces around '=' do not change what is
     * read back.
     */
    private void writeSection(PrintWriter pw, String sec, Map<String,String> kv) {
        for (Map.Entry<String,String> e : kv.entrySet())
            pw.println(e.getKey() + " = " + e.getValue());
    }

    // -------------------------------------------------------------------------
    // API d'acces
    // -------------------------------------------------------------------------
    public void set(String section, String key, String value) {
        // Creates the section map on first use, keeping insertion order so newly added keys are
        // written after the existing ones.
        Map<String,String> sec = data.get(section);
        if (sec == null) { sec = new LinkedHashMap<>(); data.put(section, sec); }
        sec.put(key, value);
    }

    /**
     * Returns defaultValue only when the section or key is absent. A stored value is returned as
     * is, without trimming.
     */
    public String get(String section, String key, String defaultValue) {
        Map<String,String> sec = data.get(section);
        if (sec == null) return defaultValue;
        String v = sec.get(key);
        return (v != null) ? v : defaultValue;
    }

    /**
     * A missing key parses String.valueOf(def) back to def. A value such as "13px" throws
     * NumberFormatException and also returns def, while " 13 " is trimmed and gives 13.
     */
    public int getInt(String section, String key, int def) {
        try {
            return Integer.parseInt(get(section, key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) { return def; }
    }

    /**
     * Matching ignores case and surrounding spaces. "Oui" or "1" give true, "NO" gives false, and
     * anything else, such as "maybe", falls back to def.
     */
    public boolean getBool(String section, String key, boolean def) {
        String v = get(section, key, String.valueOf(def)).trim().toLowerCase();
        if (v.equals("true") || v.equals("1") || v.equals("oui") || v.equals("yes")) return true;
        if (v.equals("false") || v.equals("0") || v.equals("non") || v.equals("no")) return false;
        return def;
    }

    /**
     * The leading '#' is optional. For example, "#B4D2FF" becomes 0xB4D2FF, which splits into red
     * 180, green 210 and blue 255. Only the low 24 bits are used, and text that does not parse as
     * a hex int returns def.
     */
    public Color getColor(String section, String key, Color def) {
        String v = get(section, key, null);
        if (v == null) return def;
        try {
            v = v.trim();
            if (v.startsWith("#")) v = v.substring(1);
            int rgb = Integer.parseInt(v, 16);
            return new Color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
        } catch (NumberFormatException e) { return def; }
    }

    /**
     * def must be non-null because its family and size are the fallbacks. The style is always
     * PLAIN, whatever def's style is.
     */
    public Font getFont(String section, String nameKey, String sizeKey, Font def) {
        String name = get(section, nameKey, def.getFamily());
        int size    = getInt(section, sizeKey, def.getSize());
        return new Font(name, Font.PLAIN, size);
    }

    // Raccourcis pratiques
    public String appName()        { return get(SEC_APP, APP_NAME, "AldaNex"); }
    public String appVersion()     { return get(SEC_APP, APP_VERSION, "1.0"); }
    /**
     * The stored value is normalised on every call, so two-letter codes in the file still compare
     * equal to the three-letter forms.
     */
    public String language()       { return normalizeLanguage(get(SEC_APP, APP_LANGUAGE, "FRA")); }
    public String dateFormat()     { return get(SEC_APP, APP_DATE_FORMAT, "dd/MM/yyyy HH:mm:ss"); }

    /**
     * Trims and upper-cases before matching. For example, " ko " becomes "COR" and "fra" becomes
     * "FRA". A code not listed here is returned upper-cased, unchanged otherwise.
     */
    private String normalizeLanguage(String language) {
        if (language == null) return "FRA";
        String value = language.trim().toUpperCase();
        if (value.equals("FR")) return "FRA";
        if (value.equals("EN")) return "GBR";
        if (value.equals("ES")) return "ESP";
        if (value.equals("DE")) return "DEU";
        if (value.equals("IT")) return "ITA";
        if (value.equals("NL")) return "NEE";
        if (value.equals("PL")) return "POL";
        if (value.equals("PT")) return "POR";
        if (value.equals("AR")) return "ARA";
        if (value.equals("ZH") || value.equals("CN")) return "CHI";
        if (value.equals("JA")) return "JAP";
        if (value.equals("RU")) return "RUS";
        if (value.equals("SV")) return "SUE";
        if (value.equals("EL")) return "GRE";
        if (value.equals("KO")) return "COR";
        return value;
    }

    /**
     * Each window getter repeats the default from loadDefaults, so a missing or unparsable key
     * gives the same value as a fresh file. For example, "largeur = grand" yields 1100.
     */
    public int winWidth()          { return getInt(SEC_WINDOW, WIN_WIDTH, 1100); }
    public int winHeight()         { return getInt(SEC_WINDOW, WIN_HEIGHT, 750); }
    public int winMinWidth()       { return getInt(SEC_WINDOW, WIN_MIN_WIDTH, 800); }
    public int winMinHeight()      { return getInt(SEC_WINDOW, WIN_MIN_HEIGHT, 500); }
    public boolean winMaximized()  { return getBool(SEC_WINDOW, WIN_MAXIMIZED, false); }
    public int winPosX()           { return getInt(SEC_WINDOW, WIN_POS_X, -1); }
    public int winPosY()           { return getInt(SEC_WINDOW, WIN_POS_Y, -1); }
    public boolean winCenter()     { return getBool(SEC_WINDOW, WIN_CENTER, true); }

    /**
     * Outside "COR" the configured font is returned untouched. Under "COR" it is kept only if its
     * family appears in the Korean-capable list and it can render the sample; otherwise the first
     * listed family replaces it, keeping the configured size.
     */
    public Font editorFont() {
        Font configured = getFont(SEC_EDITOR, EDIT_FONT_NAME, EDIT_FONT_SIZE, new Font("Consolas", Font.PLAIN, 13));
        if (!isKoreanLanguage()) {
            return configured;
        }
        return firstInstalledKoreanCapableFont(configured, PREFERRED_KOREAN_EDITOR_FONTS);
    }

    /**
     * When the language is not "COR", base is returned as given, even if it is null. Under "COR",
     * a null base becomes Dialog 12 before the search.
     */
    public Font uiFont(Font base) {
        if (!isKoreanLanguage()) {
            return base;
        }
        Font fallback = (base != null) ? base : new Font("Dialog", Font.PLAIN, 12);
        return firstInstalledKoreanCapableFont(fallback, PREFERRED_KOREAN_UI_FONTS);
    }

    /**
     * Does the same search as uiFont but always, whatever the configured language.
     */
    public Font koreanUiFont(Font base) {
        Font fallback = (base != null) ? base : new Font("Dialog", Font.PLAIN, 12);
        return firstInstalledKoreanCapableFont(fallback, PREFERRED_KOREAN_UI_FONTS);
    }

    /**
     * Relies on normalisation, so "KO", "ko" and "COR" in the file all count as Korean.
     */
    public boolean isKoreanLanguage() {
        return "COR".equals(language());
    }

    /**
     * Returns a new array on each call, with the preferred editor families first.
     */
    public String[] koreanEditorFontFamilies() {
        return installedKoreanCapableFamilies(PREFERRED_KOREAN_EDITOR_FONTS);
    }

    /**
     * Resolves in three steps: keep the preferred font if its family is installed, in the list and
     * renders the sample; otherwise use the first listed family with the preferred style and size;
     * otherwise return the preferred font, or Dialog when none was given.
     */
    private Font firstInstalledKoreanCapableFont(Font preferred, String[] preferredFamilies) {
        int style = (preferred != null) ? preferred.getStyle() : Font.PLAIN;
        int size = (preferred != null) ? preferred.getSize() : 12;
        String[] families = installedKoreanCapableFamilies(preferredFamilies);
        // The family check uses the list from installedKoreanCapableFamilies, so a preferred
        // family that is installed but lacks Hangul glyphs falls through to the replacement on
        // 432.
        if (preferred != null && containsFamily(preferred.getFamily(), families)) {
            if (canDisplayKorean(preferred)) {
                return preferred;
            }
        }
        if (families.length > 0) {
            return new Font(families[0], style, size);
        }
        // Reached only when no installed family passes the probe, so the result may still be
        // unable to draw Hangul.
        return (preferred != null) ? preferred : new Font("Dialog", style, size);
    }

    /**
     * Queries the graphics environment and probes fonts afresh on every call, with no caching, so
     * each call costs one Font creation per installed family.
     */
    private String[] installedKoreanCapableFamilies(String[] preferredFamilies) {
        String[] availableFamilies = GraphicsEnvironment
                .getLocalGraphicsEnvironment()
                .getAvailableFontFamilyNames();
        List<String> families = new ArrayList<String>();
        for (int i = 0; i < preferredFamilies.length; i++) {
            // Preferred names go in first, in their array order, so that families[0] on 432
            // favours them over other fonts.
            addIfInstalledAndKoreanCapable(families, preferredFamilies[i], availableFamilies);
        }
        for (int i = 0; i < availableFamilies.length; i++) {
            // Then every other installed family that passes the probe is appended. Families
            // already added are skipped by the duplicate check.
            addIfInstalledAndKoreanCapable(families, availableFamilies[i], availableFamilies);
        }
        return families.toArray(new String[families.size()]);
    }

    private void addIfInstalledAndKoreanCapable(List<String> families, String family, String[] availableFamilies) {
        // Duplicates are detected case-insensitively against the families gathered so far.
        if (containsFamily(family, families.toArray(new String[families.size()]))) {
            return;
        }
        // The probe only runs for names the environment actually reports, so an absent preferred
        // family is skipped rather than resolved to a substitute.
        if (!containsFamily(family, availableFamilies)) {
            return;
        }
        // The size does not affect the glyph check, so a fixed 12 is enough for probing.
        Font font = new Font(family, Font.PLAIN, 12);
        if (canDisplayKorean(font)) {
            // Stores the family name reported by the Font rather than the requested string.
            families.add(font.getFamily());
        }
    }

    private boolean canDisplayKorean(Font font) {
        // canDisplayUpTo returns -1 only when every character of the sample can be drawn.
        return font != null && font.canDisplayUpTo(KOREAN_SAMPLE) == -1;
    }

    /**
     * The comparison ignores case. A null family is never found.
     */
    private boolean containsFamily(String family, String[] families) {
        if (family == null) {
            return false;
        }
        for (int i = 0; i < families.length; i++) {
            if (family.equalsIgnoreCase(families[i])) {
                return true;
            }
        }
        return false;
    }
    /**
     * Editor getters fall back to the same values that loadDefaults writes.
     */
    public int tabSize()           { return getInt(SEC_EDITOR, EDIT_TAB_SIZE, 4); }
    public boolean tabAsSpace()    { return getBool(SEC_EDITOR, EDIT_TAB_AS_SPACE, true); }
    public boolean autoIndent()    { return getBool(SEC_EDITOR, EDIT_AUTO_INDENT, true); }
    public boolean lineWrap()      { return getBool(SEC_EDITOR, EDIT_LINE_WRAP, false); }
    public int scrollSpeed()       { return getInt(SEC_EDITOR, EDIT_SCROLL_SPEED, 16); }
    public int undoLimit()         { return getInt(SEC_EDITOR, EDIT_UNDO_LIMIT, 500); }
    public int highlightDelay()    { return getInt(SEC_EDITOR, EDIT_HIGHLIGHT_DELAY, 300); }

    /**
     * The defaults mirror the hex strings in loadDefaults. An invalid entry in the file falls back
     * here rather than to black.
     */
    public Color editorBg()          { return getColor(SEC_COLORS, COL_EDITOR_BG, Color.WHITE); }
    public Color editorFg()          { return getColor(SEC_COLORS, COL_EDITOR_FG, new Color(0x1E1E1E)); }
    public Color caretColor()        { return getColor(SEC_COLORS, COL_CARET, new Color(0x0000B4)); }
    public Color selectionColor()    { return getColor(SEC_COLORS, COL_SELECTION, new Color(0xB4D2FF)); }
    public Color currentLineBg()     { return getColor(SEC_COLORS, COL_CURRENT_LINE, new Color(0xF8F8DC)); }
    public Color gutterBg()          { return getColor(SEC_COLORS, COL_GUTTER_BG, new Color(0xF0F0F0)); }
    public Color gutterFg()          { return getColor(SEC_COLORS, COL_GUTTER_FG, new Color(0x646464)); }
    public Color gutterCurBg()       { return getColor(SEC_COLORS, COL_GUTTER_CURRENT_BG, new Color(0xDCE6F5)); }
    public Color gutterCurFg()       { return getColor(SEC_COLORS, COL_GUTTER_CURRENT_FG, new Color(0x3C3CB4)); }
    public Color gutterBorder()      { return getColor(SEC_COLORS, COL_GUTTER_BORDER, new Color(0xC8C8C8)); }
    public Color toolbarBg()         { return getColor(SEC_COLORS, COL_TOOLBAR_BG, new Color(0xF8F8F8)); }
    public Color toolbarBorder()     { return getColor(SEC_COLORS, COL_TOOLBAR_BORDER, new Color(0xC8C8C8)); }
    public Color statusBg()          { return getColor(SEC_COLORS, COL_STATUSBAR_BG, new Color(0xF5F5F5)); }
    public Color statusBorder()      { return getColor(SEC_COLORS, COL_STATUSBAR_BORDER, new Color(0xB4B4B4)); }
    public Color btnHover()          { return getColor(SEC_COLORS, COL_BTN_HOVER, new Color(0xDCE6F5)); }
    public Color synKeyword()        { return getColor(SEC_COLORS, COL_SYN_KEYWORD, new Color(0x0000B4)); }
    public Color synString()         { return getColor(SEC_COLORS, COL_SYN_STRING, new Color(0xA31515)); }
    public Color synComment()        { return getColor(SEC_COLORS, COL_SYN_COMMENT, new Color(0x008000)); }
    public Color synNumber()         { return getColor(SEC_COLORS, COL_SYN_NUMBER, new Color(0x096464)); }
    public Color synAnnotation()     { return getColor(SEC_COLORS, COL_SYN_ANNOTATION, new Color(0x646400)); }
    public Color synType()           { return getColor(SEC_COLORS, COL_SYN_TYPE, new Color(0x2B91AF)); }

    public boolean searchCase()      { return getBool(SEC_SEARCH, SEARCH_CASE_SENSITIVE, false); }
    public boolean searchWord()      { return getBool(SEC_SEARCH, SEARCH_WHOLE_WORD, false); }
    public boolean searchRegex()     { return getBool(SEC_SEARCH, SEARCH_USE_REGEX, false); }
    public boolean searchWrap()      { return getBool(SEC_SEARCH, SEARCH_WRAP_AROUND, true); }

    /**
     * Returned as plain text. Whether the encoding name is valid is left to the caller.
     */
    public String fileEncoding()     { return get(SEC_FILES, FILES_ENCODING, "UTF-8"); }
    public String newTitle()         { return get(SEC_FILES, FILES_NEW_TITLE, "Sans titre"); }
    public String modPrefix()        { return get(SEC_FILES, FILES_MODIFIED_PREFIX, "* "); }
    public String lastDir()          { return get(SEC_FILES, FILES_LAST_DIR, ""); }
    /**
     * Changes memory only. The new directory reaches the file at the next save, for example
     * through saveWindowState.
     */
    public void   setLastDir(String d){ set(SEC_FILES, FILES_LAST_DIR, d); }

    /**
     * The visibility flags accept the same yes/no spellings as getBool.
     */
    public boolean syntaxEnabled()   { return getBool(SEC_SYNTAX, SYN_ENABLED, true); }
    public boolean toolbarVisible()  { return getBool(SEC_TOOLBAR, TOOLBAR_VISIBLE, true); }
    public int     toolbarBtnSize()  { return getInt(SEC_TOOLBAR, TOOLBAR_BTN_SIZE, 32); }
    public boolean statusVisible()   { return getBool(SEC_STATUS, STATUS_VISIBLE, true); }
    public int     statusHeight()    { return getInt(SEC_STATUS, STATUS_HEIGHT, 22); }

    /** Sauvegarde la geometrie de la fenetre. */
    public void saveWindowState(int x, int y, int w, int h, boolean maximized) {
        set(SEC_WINDOW, WIN_POS_X,    String.valueOf(x));
        set(SEC_WINDOW, WIN_POS_Y,    String.valueOf(y));
        set(SEC_WINDOW, WIN_WIDTH,    String.valueOf(w));
        set(SEC_WINDOW, WIN_HEIGHT,   String.valueOf(h));
        set(SEC_WINDOW, WIN_MAXIMIZED,String.valueOf(maximized));
        // Writes the whole configuration, so any other pending set calls, such as setLastDir, are
        // persisted at the same time.
        save();
    }

    /** Chemin du fichier INI (pour reference). */
    public String getIniFilePath() { return iniFile.getAbsolutePath(); }
}
