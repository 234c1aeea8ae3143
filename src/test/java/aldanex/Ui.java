/*
 * Drives the Swing program from the test thread. Every action on components goes through
 * invokeAndWait or invokeLater, and most helpers end with an empty invokeAndWait so the events an
 * action queued are handled before the test looks again. Windows and dialogs are found by polling
 * Window.getWindows, and components inside them by a recursive walk over containers in child
 * order. Tests call start first to dispose old windows and reset the configuration singleton, then
 * create or find a MainFrame and act through menus, buttons, keys and file choosers.
 */
package aldanex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import aldanex.editor.EditorPanel;
import aldanex.ui.MainFrame;
import aldanex.ui.StatusBar;
import aldanex.util.AppConfig;
import aldanex.util.I18n;

/** Drives the program as a user does: its menus, keys and buttons, and the dialogs they open. */
public final class Ui {

    /** Closes every window, writes aldanex.ini (none for null) and has AppConfig read it anew. */
    public static void start(String ini) throws Exception {
        for (final Window w : Window.getWindows()) edt(() -> w.dispose());
        File f = new File(AppConfig.INI_FILENAME);
        // The file is deleted first so that a null ini leaves none at all.
        f.delete();
        if (ini != null) Files.write(f.toPath(), ini.getBytes(StandardCharsets.UTF_8));
        // This depends on AppConfig keeping a static field named instance; renaming that field
        // makes this throw NoSuchFieldException.
        Field instance = AppConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The frame is built and shown on the event thread, as Swing requires.
     */
    public static MainFrame frame() throws Exception {
        return get(() -> {
            MainFrame f = new MainFrame();
            f.setVisible(true);
            return f;
        });
    }

    /**
     * The settings file is read from the working directory; if it does not exist, reading throws.
     */
    public static String ini() throws Exception {
        return new String(Files.readAllBytes(new File(AppConfig.INI_FILENAME).toPath()), StandardCharsets.UTF_8);
    }

    public static File file(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    public static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    public static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * FutureTask runs the callable on the event thread. Its get then returns the result or
     * rethrows the callable's exception, wrapped in an ExecutionException.
     */
    public static <T> T get(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<T>(c);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /** Clicks later on the event thread, so that a modal dialog it opens doesn't block the test. */
    public static void click(final AbstractButton b) throws Exception {
        // The empty task queued after the click runs once the click has started. A modal dialog's
        // own event loop still dispatches it, so this returns while the dialog is open.
        SwingUtilities.invokeLater(() -> b.doClick(0));
        edt(() -> { });
    }

    public static void menu(MainFrame f, int message) throws Exception {
        // The label is looked up through I18n, so the match follows the current language.
        click(menuItem(f, I18n.t(message)));
    }

    public static JMenuItem menuItem(MainFrame f, String text) {
        // The first item with this exact text wins, in menu-bar order. Only each menu's direct
        // components are searched.
        for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++)
            for (Component c : f.getJMenuBar().getMenu(i).getMenuComponents())
                if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) return (JMenuItem) c;
        throw new AssertionError("no menu item " + text);
    }

    /** A button by its text or, for the toolbar, its tip. */
    public static JButton button(Container c, String text) {
        for (JButton b : all(c, JButton.class))
            if (text.equals(b.getText()) || text.equals(b.getToolTipText())) return b;
        throw new AssertionError("no button " + text);
    }

    public static <T> List<T> all(Component c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(c)) found.add(type.cast(c));
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) found.addAll(all(child, type));
        return found;
    }

    /** The last showing window of this type, waited for up to ten seconds. */
    public static <T extends Window> T window(Class<T> type) throws Exception {
        // 200 polls of 50 ms each. Windows that are hidden or disposed fail isShowing and are
        // skipped.
        for (int i = 0; i < 200; i++) {
            T last = null;
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing()) last = type.cast(w);
            if (last != null) return last;
            Thread.sleep(50);
        }
        throw new AssertionError("no window " + type.getSimpleName());
    }

    /** The showing message or question's text. */
    public static String message() throws Exception {
        // The first JOptionPane in the dialog is used. String.valueOf also turns a non-string
        // message into text.
        return String.valueOf(all(window(JDialog.class), JOptionPane.class).get(0).getMessage());
    }

    /** Presses a text button of the showing dialog: 0 Yes or OK, 1 No, 2 Cancel. */
    public static void press(int index) throws Exception {
        List<JButton> buttons = new ArrayList<JButton>();
        // Icon-only buttons have empty text and are left out, so the index counts text buttons
        // only.
        for (JButton b : all(window(JDialog.class), JButton.class))
            if (!b.getText().isEmpty()) buttons.add(b);
        click(buttons.get(index));
    }

    /** Closes the showing dialog as its window's close button does. */
    public static void dismiss() throws Exception {
        final JDialog d = window(JDialog.class);
        // Dispatching WINDOW_CLOSING runs the dialog's own close handling. The extra empty task
        // then lets any events that follow from it run.
        edt(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
        edt(() -> { });
    }

    /** Picks the files in the showing file chooser and approves them. */
    public static void choose(final File... files) throws Exception {
        final JFileChooser fc = all(window(JDialog.class), JFileChooser.class).get(0);
        edt(() -> {
            // A single-selection chooser gets only the first file.
            if (fc.isMultiSelectionEnabled()) fc.setSelectedFiles(files);
            else fc.setSelectedFile(files[0]);
            fc.approveSelection();
        });
        edt(() -> { });
    }

    public static JTabbedPane tabs(MainFrame f) {
        return all(f.getContentPane(), JTabbedPane.class).get(0);
    }

    public static EditorPanel editor(MainFrame f) {
        // This throws ClassCastException if the selected tab is not an EditorPanel.
        return (EditorPanel) tabs(f).getSelectedComponent();
    }

    public static JTextArea text(MainFrame f) {
        return editor(f).getTextArea();
    }

    /** The title that the tab shows, with its "* " while modified. */
    public static String title(MainFrame f, int index) {
        // The text is read from the first label of the tab's custom tab component, not from the
        // pane's title.
        return all(tabs(f).getTabComponentAt(index), JLabel.class).get(0).getText();
    }

    public static String status(MainFrame f) {
        StringBuilder sb = new StringBuilder();
        // Each label's text is followed by '|', so labels "a" and "b" give "a|b|".
        for (JLabel l : all(all(f, StatusBar.class).get(0), JLabel.class)) sb.append(l.getText()).append('|');
        return sb.toString();
    }

    public static void key(final Component c, final int code, final int modifiers) throws Exception {
        // KEY_PRESSED with CHAR_UNDEFINED reaches bindings that listen for key codes, not typed
        // characters.
        edt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                modifiers, code, KeyEvent.CHAR_UNDEFINED)));
        edt(() -> { });
    }

    public static void type(final Component c, String s) throws Exception {
        // One KEY_TYPED event is sent per character, each waited for in turn. No press or release
        // is sent, so only typed-key handling sees them.
        for (final char ch : s.toCharArray())
            edt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_UNDEFINED, ch)));
    }
}
