/*
 * Three tests cover languages and help: choosing English is saved as GBR and labels a new frame,
 * each bundled language file holds messages 1 to 103 except 98 with usable format strings, and the
 * Help menu shows shortcuts, an about box and a message when no browser is available. Settings and
 * frames come from a fresh start in the first and last tests; the file test reads resources only.
 */
package aldanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Desktop;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.Assume;
import org.junit.Test;

import aldanex.ui.MainFrame;
import aldanex.util.AppConfig;
import aldanex.util.I18n;

/** The Language menu, the message files, and the Help menu. */
public class LanguageHelpTest {

    @Test
    public void chosenLanguageIsSavedAndLabelsTheNextWindow() throws Exception {
        Ui.start(null);
        MainFrame f = Ui.frame();
        // French is the default language, so its item is disabled.
        assertFalse(Ui.menuItem(f, "Français").isEnabled());
        Ui.click(Ui.menuItem(f, "English"));
        assertEquals("The language has been changed. Restart the application to apply it.", Ui.message());
        Ui.press(0);
        assertTrue(Ui.ini().contains("langue = GBR"));
        // I18n.t reads the language from the settings on every call, so a frame made after the
        // change has English menus and an English untitled name.
        MainFrame g = Ui.frame();
        assertEquals("File", g.getJMenuBar().getMenu(0).getText());
        assertEquals("Help", g.getJMenuBar().getMenu(6).getText());
        assertEquals("Untitled 1", Ui.title(g, 0));
    }

    @Test
    public void everyLanguageFileHoldsEveryMessage() throws Exception {
        // Fifteen codes are checked, and message 98 alone may be empty.
        for (String code : "DEU ESP FRA GBR ITA NEE POL POR ARA CHI JAP RUS SUE GRE COR".split(" ")) {
            Properties p = new Properties();
            p.load(new InputStreamReader(I18n.class.getResourceAsStream("/lang/" + code + ".properties"),
                    StandardCharsets.UTF_8));
            for (int n = 1; n <= 103; n++)
                if (n != 98) assertFalse(code + " " + n, p.getProperty(String.valueOf(n), "").trim().isEmpty());
            // String.format throws when an argument is missing or a specifier is bad, so these
            // calls check that messages 77 and 82 work with four and two arguments.
            String.format(p.getProperty("77"), "a", "b", "c", "d");
            String.format(p.getProperty("82"), 1, 2);
        }
    }

    @Test
    public void helpShowsShortcutsAboutAndLinksNeedABrowser() throws Exception {
        Ui.start(null);
        MainFrame f = Ui.frame();
        String ini = AppConfig.getInstance().getIniFilePath();
        Ui.menu(f, 36);
        String shortcuts = Ui.all(Ui.window(JDialog.class), JTextArea.class).get(0).getText();
        // The shortcut text starts with message 78 and ends with the settings file path.
        assertTrue(shortcuts.startsWith(I18n.t(78)) && shortcuts.endsWith(ini));
        Ui.press(0);

        Ui.click(Ui.menuItem(f, I18n.t(37) + " AldaNex"));
        JDialog about = Ui.window(JDialog.class);
        // The about text is message 77 filled with name, version, encoding and settings path, and
        // exactly two icons 120 pixels wide are counted as logos.
        assertEquals(I18n.fmt(77, "AldaNex", "1.0", "UTF-8", ini), Ui.all(about, JTextArea.class).get(0).getText());
        int logos = 0;
        for (JLabel l : Ui.all(about, JLabel.class)) {
            Icon icon = l.getIcon();
            if (icon != null && icon.getIconWidth() == 120) logos++;
        }
        assertEquals(2, logos);
        Ui.press(0);

        // The last check runs only where the desktop cannot browse; there menu 96 shows message
        // 94.
        Assume.assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
        Ui.menu(f, 96);
        assertEquals(I18n.t(94), Ui.message());
        Ui.press(0);
    }
}
