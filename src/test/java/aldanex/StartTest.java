/*
 * Runs the program's entry point with no settings file, then checks the splash window, the main
 * window's single tab and menus, and the settings file it writes.
 */
package aldanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JWindow;

import org.junit.Test;

import aldanex.ui.MainFrame;
import aldanex.util.I18n;

public class StartTest {

    @Test
    public void mainShowsTheSplashThenOneUntitledTabAndWritesTheSettings() throws Exception {
        Ui.start(null);
        Main.main(new String[0]);
        // Fails unless a splash window shows within ten seconds; the returned window is not
        // needed.
        Ui.window(JWindow.class);
        MainFrame f = Ui.window(MainFrame.class);
        assertEquals(1, Ui.tabs(f).getTabCount());
        assertEquals(I18n.t(83) + " 1", Ui.title(f, 0));
        assertEquals(7, f.getJMenuBar().getMenuCount());
        assertTrue(Ui.ini().contains("[Application]\nnom = AldaNex\nversion = 1.0\nlangue = FRA\n"));
    }
}
