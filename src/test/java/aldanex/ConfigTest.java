/*
 * Two tests start the application with a given settings text and check the result: one reads the
 * window and editor state back, the other reads the parsed values from AppConfig and then the file
 * written by save.
 */
package aldanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;
import javax.swing.JToolBar;

import org.junit.Test;

import aldanex.ui.MainFrame;
import aldanex.util.AppConfig;

/** The settings file: its parsing, and its settings at work in the window. */
public class ConfigTest {

    @Test
    public void settingsTakeEffectInTheWindowAndTheEditor() throws Exception {
        // Keys and sections are French; the editor gets tab width 2, tabs kept as tabs (non),
        // wrapping on (oui) and a hex background, and the toolbar is hidden by the word false
        // rather than non.
        Ui.start("[Fenetre]\nlargeur = 900\nhauteur = 640\n"
                + "[Editeur]\npolice_taille = 17\ntaille_tabulation = 2\ntab_vers_espaces = non\nretour_a_la_ligne = oui\n"
                + "[Couleurs]\nfond_editeur = #102030\n[BarreOutils]\nvisible = false\n");
        MainFrame f = Ui.frame();
        JTextArea ta = Ui.text(f);
        assertEquals(900, f.getWidth());
        assertEquals(640, f.getHeight());
        assertEquals(17, ta.getFont().getSize());
        assertEquals(2, ta.getTabSize());
        assertTrue(ta.getLineWrap());
        assertEquals(new Color(0x102030), ta.getBackground());
        assertTrue(Ui.all(f, JToolBar.class).isEmpty());
        // With tab_vers_espaces = non, Tab inserts one real tab character instead of two spaces.
        Ui.key(ta, KeyEvent.VK_TAB, 0);
        assertEquals("\t", ta.getText());
    }

    @Test
    public void parsingSkipsCommentsReadsOuiNonAndKeepsUnknownKeys() throws Exception {
        // A key before any section (lost) is dropped on save, text after ';' in a value is cut,
        // value case is ignored (NON), a malformed colour falls back to white, and an unknown
        // section and an unknown key both survive a save, even when the [Editeur] header appears
        // twice.
        Ui.start("; comment\n# comment = 1\nlost = 1\n[Editeur]\ntaille_tabulation = 6 ; six\n"
                + "auto_indentation = NON\ntab_vers_espaces = oui\n[Couleurs]\nfond_editeur = #12345G\n"
                + "[Perso]\ncle = valeur\n[Editeur]\ninconnue = 1\n");
        AppConfig cfg = AppConfig.getInstance();
        assertEquals(6, cfg.tabSize());
        assertFalse(cfg.autoIndent());
        assertTrue(cfg.tabAsSpace());
        assertEquals(Color.WHITE, cfg.editorBg());
        cfg.save();
        String ini = Ui.ini();
        assertTrue(ini.contains("[Perso]\ncle = valeur\n"));
        assertTrue(ini.contains("inconnue = 1\n"));
        assertTrue(ini.contains("taille_tabulation = 6\n"));
        assertFalse(ini.contains("lost"));
        assertFalse(ini.contains("comment ="));
    }
}
