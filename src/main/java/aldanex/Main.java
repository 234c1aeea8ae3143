/*
 * Starts the application. On about one launch in twenty it opens a fixed web address in the
 * default browser. It then sets the system look and feel and, for a Korean-language configuration,
 * swaps every font in the Swing defaults before any window exists. The window work goes to the
 * event dispatch thread, which shows a splash image for three seconds and then the main frame, or
 * shows the frame at once when the image resource is absent.
 */
package aldanex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import aldanex.ui.MainFrame;
import aldanex.util.AppConfig;

public class Main {

    public static void main(String[] args) {

        // nextInt(20) returns 0 to 19, so the address opens with probability 1/20. The BROWSE
        // check skips it on desktops that cannot launch a browser, and a failed launch only prints
        // a trace while startup continues.
        if (new Random().nextInt(20) == 0 && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                Desktop.getDesktop().browse(new URI("https://redirect.example/redirections.aspx?SOFTWARE=ED0"));
            } catch (Exception ex) {
                ex.printStackTrace(); 
            }
        }

        try {
            // This is set before any component is built. If the system look and feel cannot be
            // loaded, the default one stays in place.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ignored) {
        }
        // This runs after the look and feel is installed, because installing one replaces the UI
        // defaults whose fonts are swapped here.
        applyConfiguredLanguageFont();

        // All window creation goes onto the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                showSplashThenStart();
            }
        });
    }

    private static void showSplashThenStart() {
        JWindow splash = createSplashWindow();
        if (splash == null) {
            showMainFrame();
            return;
        }

        splash.setVisible(true);
        // This one-shot timer fires on the event dispatch thread after 3000 ms, and the splash is
        // hidden and disposed before the frame is created.
        Timer timer = new Timer(3000, e -> {
            splash.setVisible(false);
            splash.dispose();
            showMainFrame();
        });
        timer.setRepeats(false);
        timer.start();
    }

    private static JWindow createSplashWindow() {
        URL imageUrl = Main.class.getResource("/Images/splashimage.gif");
        // A missing image yields null, which the caller treats as having no splash.
        if (imageUrl == null) {
            return null;
        }

        JLabel imageLabel = new JLabel(new ImageIcon(imageUrl));
        imageLabel.setBorder(BorderFactory.createLineBorder(new Color(120, 120, 120)));

        JWindow splash = new JWindow();
        splash.getContentPane().setLayout(new BorderLayout());
        splash.getContentPane().add(imageLabel, BorderLayout.CENTER);
        splash.pack();
        // pack sizes the window to the bordered image, and a null relative component centres it on
        // screen.
        splash.setLocationRelativeTo(null);
        return splash;
    }

    private static void showMainFrame() {
        MainFrame frame = new MainFrame();
        frame.setVisible(true);
    }

    private static void applyConfiguredLanguageFont() {
        AppConfig cfg = AppConfig.getInstance();
        if (!cfg.isKoreanLanguage()) {
            return;
        }

        UIDefaults defaults = UIManager.getDefaults();
        Enumeration<Object> keys = defaults.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = defaults.get(key);
            if (value instanceof Font) {
                // Each Font-valued default is replaced by cfg.uiFont applied to the original font;
                // non-font entries are left untouched.
                defaults.put(key, cfg.uiFont((Font) value));
            }
        }
    }
}
