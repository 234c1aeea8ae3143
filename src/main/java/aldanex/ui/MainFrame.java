/*
 * Builds the editor's main window: a tabbed set of EditorPanel instances with a menu bar, an
 * optional toolbar and an optional status bar, and carries out the file, edit, view, tool and help
 * actions these trigger. Each tab gets its own UndoManager in undoManagers. Every change of
 * selected tab flows through onTabChanged, which pushes the selected editor into the window title,
 * the status bar, both search dialogs and the Undo/Redo menu items. Most actions work on
 * currentEditor() and return early when it is null. Files are read and written whole in the
 * encoding from AppConfig. Closing a tab or the window asks about unsaved changes first, and
 * Cancel or a failed save stops the close.
 */
package aldanex.ui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.undo.UndoManager;

import aldanex.editor.EditorPanel;
import aldanex.search.FindReplaceDialog;
import aldanex.search.GoToLineDialog;
import aldanex.util.AppConfig;
import aldanex.util.I18n;

/**
 * MainFrame contains all menus, toolbar, tabs and implements all actions.
 */
public class MainFrame extends JFrame {

    /**
     * Holds one tab per open document. A tab's component is normally an EditorPanel, which is why
     * every loop over the tabs checks instanceof before casting.
     */
    private final JTabbedPane tabbedPane;
    private final StatusBar   statusBar;
    /**
     * Both dialogs are created once and reused. onTabChanged and the Search actions repoint them
     * at the selected editor through setEditor.
     */
    private final FindReplaceDialog findReplaceDialog;
    private final GoToLineDialog    goToLineDialog;

    /**
     * One UndoManager per open editor. Entries are added in newFile before the tab exists and
     * removed in closeTabAt. undo, redo and updateUndoRedoState look up the selected editor here
     * and treat a missing entry as nothing to undo.
     */
    private final Map<EditorPanel, UndoManager> undoManagers = new HashMap<>();
    /**
     * Numbers untitled tabs and only ever increases. openFile(File) also goes through newFile, so
     * opening a file uses up a number too: the startup tab is 1, opening a file takes 2, and the
     * next New gives 3.
     */
    private int newFileCount = 1;

    // Undo/Redo menu items (updated on tab changes)
    private JMenuItem undoItem, redoItem;

    /**
     * Order matters here. The dialogs, the status bar and the menu bar (which assigns undoItem and
     * redoItem) are all set up before newFile(). Adding the first tab selects it, which fires the
     * change listener and runs onTabChanged against these objects.
     */
    public MainFrame() {
        super(AppConfig.getInstance().appName());
        // Closing is handled by the windowClosing listener below, which calls exitApplication.
        // DO_NOTHING_ON_CLOSE keeps the frame open when the user cancels there.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        AppConfig cfg = AppConfig.getInstance();
        setSize(cfg.winWidth(), cfg.winHeight());
        setMinimumSize(new Dimension(cfg.winMinWidth(), cfg.winMinHeight()));

        // Restore session position
        if (cfg.winMaximized()) {
            setExtendedState(JFrame.MAXIMIZED_BOTH);
        } else if (cfg.winPosX() >= 0 && cfg.winPosY() >= 0) {
            setLocation(cfg.winPosX(), cfg.winPosY());
        } else if (cfg.winCenter()) {
            // Centering example: on a 1920x1080 screen with a configured 1000x700 window, the
            // frame lands at (460, 190). If none of the three cases applies, the frame keeps its
            // default location.
            Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation((ss.width - cfg.winWidth()) / 2,
                        (ss.height - cfg.winHeight()) / 2);
        }

        // Tabs
        tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        // Fires whenever the selected tab changes, including when the first tab is added and when
        // a removal shifts the selection.
        tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) { onTabChanged(); }});

        // Close requests arrive as a "closeTab" property change on the tabbed pane, whose new
        // value is the tab index as an Integer. closeTabAt ignores an out-of-range index.
        tabbedPane.addPropertyChangeListener("closeTab", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
            closeTabAt((Integer) evt.getNewValue());
        }});

        findReplaceDialog = new FindReplaceDialog(this);
        goToLineDialog    = new GoToLineDialog(this);

        statusBar = new StatusBar();

        setJMenuBar(buildMenuBar());
        JToolBar tb = buildToolBar();
        // The toolbar is always built, but it is only added to the frame when the config enables
        // it. The status bar follows the same rule.
        if (cfg.toolbarVisible()) add(tb, BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);
        if (cfg.statusVisible()) add(statusBar, BorderLayout.SOUTH);

        // Every session starts with one untitled tab.
        newFile();

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { exitApplication(); }});

        setupGlobalShortcuts();
    }

    // ─── Tab management ───────────────────────────────────────────────────────
    private EditorPanel currentEditor() {
        // Returns null when no tab is selected or the selected component is not an EditorPanel.
        // Callers treat that null as nothing to act on.
        Component c = tabbedPane.getSelectedComponent();
        return (c instanceof EditorPanel) ? (EditorPanel) c : null;
    }

    /**
     * Creates an untitled editor, wires its undo manager and property listeners, then appends and
     * selects its tab. This is also the first step of openFile(File), which fills the freshly
     * selected tab afterwards.
     */
    private void newFile() {
        final AppConfig cfg = AppConfig.getInstance();
        // With newFileCount at 1, the title is the localized word followed by " 1", and the
        // counter moves on to 2.
        String title = I18n.t(83) + " " + newFileCount++;
        final EditorPanel editor = new EditorPanel(title);

        // Undo manager for this editor
        final UndoManager um = new UndoManager();
        um.setLimit(cfg.undoLimit());
        // Every undoable edit on this document goes to this tab's own manager, which is capped at
        // undoLimit edits. Refreshing the menu state here enables Undo right after typing.
        editor.getTextArea().getDocument().addUndoableEditListener(new UndoableEditListener() {
			public void undoableEditHappened(UndoableEditEvent e) {
            um.addEdit(e.getEdit());
            updateUndoRedoState();
        }});
        // Registered before the tab is added, so the selection change that addTab and
        // setSelectedIndex trigger already finds the manager.
        undoManagers.put(editor, um);

        // Modified → update tab title
        editor.addPropertyChangeListener("modified", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
            updateTabTitle(editor);
            statusBar.setModified(editor.isModified());
        }});
        // Caret → update position in status bar
        editor.addPropertyChangeListener("caretPos", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
            // Caret moves in background tabs are ignored, so the status bar keeps showing the
            // selected tab. The event's new value is passed on as the ready position string.
            if (editor == currentEditor()) {
                statusBar.setPosition((String) evt.getNewValue());
                statusBar.setWordCount(editor.getWordCount());
            }
        }});

        // The new tab's index is the current count, so the tab is appended at the end. The custom
        // TabComponent then replaces the plain title renderer at that index.
        int idx = tabbedPane.getTabCount();
        tabbedPane.addTab(title, editor);

        TabComponent tc = new TabComponent(tabbedPane);
        tc.setTitle(title);
        tabbedPane.setTabComponentAt(idx, tc);
        tabbedPane.setSelectedIndex(idx);

        editor.getTextArea().requestFocusInWindow();
    }

    /**
     * Finds the editor's tab by component and skips an editor whose tab is gone (index -1). A
     * modified editor gets the configured modPrefix in front of its title.
     */
    private void updateTabTitle(EditorPanel editor) {
        int idx = tabbedPane.indexOfComponent(editor);
        if (idx < 0) return;
        String title = editor.getTabTitle();
        if (editor.isModified())
            title = AppConfig.getInstance().modPrefix() + title;
        // Only the TabComponent label changes; the title stored by addTab keeps the name it was
        // created with.
        TabComponent tc = (TabComponent) tabbedPane.getTabComponentAt(idx);
        if (tc != null) tc.setTitle(title);
        tabbedPane.repaint();
    }

    /**
     * Closes tab idx after resolving unsaved changes. Answering No discards the changes. When the
     * last tab is removed, a fresh untitled tab is added, so the window always has at least one
     * editor.
     */
    private void closeTabAt(int idx) {
        if (idx < 0 || idx >= tabbedPane.getTabCount()) return;
        Component c = tabbedPane.getComponentAt(idx);
        if (c instanceof EditorPanel) {
            EditorPanel ed = (EditorPanel) c;
            if (ed.isModified()) {
                int choice = JOptionPane.showConfirmDialog(this,
                    I18n.fmt(60, ed.getTabTitle()),
                    I18n.t(59),
                    JOptionPane.YES_NO_CANCEL_OPTION);
                // Cancel, or closing the question, keeps the tab open. If a Yes save fails or the
                // Save As dialog is dismissed, saveFile returns false and the tab also stays.
                if (choice == JOptionPane.CANCEL_OPTION || choice == JOptionPane.CLOSED_OPTION) return;
                if (choice == JOptionPane.YES_OPTION) {
                    // Selecting the tab first makes the document being saved the visible one while
                    // any Save As dialog is open.
                    tabbedPane.setSelectedIndex(idx);
                    if (!saveFile(ed)) return;
                }
            }
            // The tab's undo manager is dropped, so the map only holds open editors.
            undoManagers.remove(ed);
        }
        tabbedPane.removeTabAt(idx);
        if (tabbedPane.getTabCount() == 0) newFile();
    }

    /**
     * Runs on every selection change and refreshes everything that shows per-tab state: the window
     * title, the status bar fields, both dialogs' target editor and the Undo/Redo items. It
     * returns early when the selection is not an EditorPanel, such as when the last tab has just
     * been removed, which leaves the previous values in place.
     */
    private void onTabChanged() {
        EditorPanel ed = currentEditor();
        if (ed == null) return;
        updateTitle(ed);
        statusBar.setLanguage(ed.getLanguage());
        statusBar.setModified(ed.isModified());
        int[] lc = ed.getCaretLineCol();
        // getCaretLineCol gives {line, column}, which message 82 turns into the position string.
        statusBar.setPosition(I18n.fmt(82, lc[0], lc[1]));
        statusBar.setWordCount(ed.getWordCount());
        findReplaceDialog.setEditor(ed);
        goToLineDialog.setEditor(ed);
        updateUndoRedoState();
    }

    private void updateTitle(EditorPanel ed) {
        // A saved file shows its full path in the window title; an untitled one shows its tab
        // title.
        String name = ed.getFilePath() != null ? ed.getFilePath() : ed.getTabTitle();
        setTitle(AppConfig.getInstance().appName() + " - " + name);
    }

    // ─── File operations ──────────────────────────────────────────────────────
    private void openFile() {
        // Lets the user pick several files and opens each in turn. The last directory is
        // remembered only when the dialog is approved.
        JFileChooser fc = makeChooser();
        fc.setDialogTitle(I18n.t(62));
        fc.setMultiSelectionEnabled(true);
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            for (File f : fc.getSelectedFiles()) openFile(f);
            AppConfig.getInstance().setLastDir(fc.getCurrentDirectory().getAbsolutePath());
        }
    }

    /**
     * Reuses an existing tab when the same absolute path is already open, instead of loading a
     * second copy. The file is read before any tab is created, so a read error leaves the tabs
     * unchanged and only shows an error.
     */
    private void openFile(File file) {
        // Already opened?
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            Component c = tabbedPane.getComponentAt(i);
            if (c instanceof EditorPanel) {
                EditorPanel ed = (EditorPanel) c;
                if (file.getAbsolutePath().equals(ed.getFilePath())) {
                    tabbedPane.setSelectedIndex(i);
                    return;
                }
            }
        }
        try {
            String content = readFile(file);
            newFile();
            // newFile selected the new tab, so currentEditor() is that tab here.
            EditorPanel ed = currentEditor();
            if (ed == null) return;
            ed.setFilePath(file.getAbsolutePath());
            ed.setTabTitle(file.getName());
            ed.setText(content);
            // Clearing the flag after setting the text makes the freshly loaded tab start as
            // unmodified.
            ed.setModified(false);
            // The load itself is no edit: the tab's undo history starts empty.
            undoManagers.get(ed).discardAllEdits();
            updateUndoRedoState();
            // The tab label, window title and language are refreshed by hand. The change listener
            // ran while the tab was still untitled and empty, so it showed the wrong values.
            updateTabTitle(ed);
            updateTitle(ed);
            statusBar.setLanguage(ed.getLanguage());
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this,
                I18n.fmt(63, e.getMessage()),
                I18n.t(58), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Returns true only when the text reached disk. An editor with no path yet goes through Save
     * As, where a cancelled dialog also counts as false. closeTabAt and exitApplication rely on
     * this result to abort closing.
     */
    private boolean saveFile(EditorPanel ed) {
        if (ed.getFilePath() == null) return saveFileAs(ed);
        try {
            // Overwrites the whole file with the current text in the configured encoding.
            writeFile(new File(ed.getFilePath()), ed.getText());
            ed.setModified(false);
            updateTabTitle(ed);
            return true;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this,
                I18n.fmt(64, e.getMessage()),
                I18n.t(58), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * The chooser starts on the current file when there is one. On success the editor adopts the
     * new path and name, so later plain saves go there, and the last directory is stored. A
     * cancelled dialog and a write error both end in false; a write error also shows a message.
     */
    private boolean saveFileAs(EditorPanel ed) {
        JFileChooser fc = makeChooser();
        fc.setDialogTitle(I18n.t(65));
        if (ed.getFilePath() != null) fc.setSelectedFile(new File(ed.getFilePath()));
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            try {
                writeFile(file, ed.getText());
                ed.setFilePath(file.getAbsolutePath());
                ed.setTabTitle(file.getName());
                ed.setModified(false);
                updateTabTitle(ed);
                updateTitle(ed);
                statusBar.setLanguage(ed.getLanguage());
                AppConfig.getInstance().setLastDir(fc.getCurrentDirectory().getAbsolutePath());
                return true;
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this,
                    I18n.fmt(64, e.getMessage()),
                    I18n.t(58), JOptionPane.ERROR_MESSAGE);
            }
        }
        return false;
    }

    /**
     * Saves each modified tab in order and does not check the results, so a failed or cancelled
     * save does not stop the rest. Each untitled modified tab opens its own Save As dialog.
     */
    private void saveAllFiles() {
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            Component c = tabbedPane.getComponentAt(i);
            if (c instanceof EditorPanel) {
                EditorPanel ed = (EditorPanel) c;
                if (ed.isModified()) saveFile(ed);
            }
        }
    }

    /**
     * Reads line by line and rejoins the lines with '\n', so CRLF and CR endings both come back as
     * '\n'. The final added '\n' is then removed: "a\r\nb\r\n" and "a\nb" both load as "a\nb". An
     * empty file gives an empty string.
     */
    private String readFile(File file) throws IOException {
        String enc = AppConfig.getInstance().fileEncoding();
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(
            new InputStreamReader(new FileInputStream(file), Charset.forName(enc)));
        String line;
        try {
            while ((line = br.readLine()) != null) sb.append(line).append("\n");
        } finally {
            // Closing in finally releases the file even when decoding fails partway through.
            br.close();
        }
        if (sb.length() > 0 && sb.charAt(sb.length()-1) == '\n')
            sb.setLength(sb.length()-1);
        return sb.toString();
    }

    /**
     * Writes the text exactly as given, so the line endings are whatever the text holds ('\n'
     * after readFile) and no trailing newline is added. FileOutputStream truncates an existing
     * file first.
     */
    private void writeFile(File file, String content) throws IOException {
        String enc = AppConfig.getInstance().fileEncoding();
        BufferedWriter bw = new BufferedWriter(
            new OutputStreamWriter(new FileOutputStream(file), Charset.forName(enc)));
        try {
            bw.write(content);
        } finally {
            bw.close();
        }
    }

    private JFileChooser makeChooser() {
        String lastDir = AppConfig.getInstance().lastDir();
        // Starts in the remembered directory, or in the chooser's default directory when none is
        // stored.
        JFileChooser fc = lastDir.isEmpty()
            ? new JFileChooser()
            : new JFileChooser(lastDir);
        fc.addChoosableFileFilter(new FileNameExtensionFilter(I18n.t(84) + " (*.txt)", "txt"));
        fc.addChoosableFileFilter(new FileNameExtensionFilter(I18n.t(85) + " (*.java)", "java"));
        fc.addChoosableFileFilter(new FileNameExtensionFilter(I18n.t(86) + " (*.py)", "py"));
        fc.addChoosableFileFilter(new FileNameExtensionFilter(I18n.t(87) + " (*.html,*.htm)", "html", "htm"));
        fc.addChoosableFileFilter(new FileNameExtensionFilter(I18n.t(88) + " (*.css)", "css"));
        fc.addChoosableFileFilter(new FileNameExtensionFilter(I18n.t(89) + " (*.js)", "js"));
        fc.addChoosableFileFilter(new FileNameExtensionFilter(I18n.t(90) + " (*.xml)", "xml"));
        fc.addChoosableFileFilter(new FileNameExtensionFilter(I18n.t(91) + " (*.sql)", "sql"));
        // An extension filter would only take files named *.*, so this one accepts every file.
        fc.addChoosableFileFilter(new FileFilter() {
            public boolean accept(File f) { return true; }
            public String getDescription() { return I18n.t(92) + " (*.*)"; }});
        return fc;
    }

    // ─── Undo / Redo ─────────────────────────────────────────────────────────
    private void undo() {
        EditorPanel ed = currentEditor();
        if (ed == null) return;
        // Works only on the selected tab's own manager. The canUndo check avoids the
        // CannotUndoException that UndoManager throws when there is nothing to undo; redo below
        // mirrors this with canRedo.
        UndoManager um = undoManagers.get(ed);
        if (um != null && um.canUndo()) { um.undo(); updateUndoRedoState(); }
    }

    private void redo() {
        EditorPanel ed = currentEditor();
        if (ed == null) return;
        UndoManager um = undoManagers.get(ed);
        if (um != null && um.canRedo()) { um.redo(); updateUndoRedoState(); }
    }

    /**
     * The menu items always reflect the selected tab's manager. A missing manager disables both
     * items.
     */
    private void updateUndoRedoState() {
        EditorPanel ed = currentEditor();
        if (ed == null) return;
        UndoManager um = undoManagers.get(ed);
        if (undoItem != null) undoItem.setEnabled(um != null && um.canUndo());
        if (redoItem != null) redoItem.setEnabled(um != null && um.canRedo());
    }

    // ─── Date/Time insert ─────────────────────────────────────────────────────
    private void insertDateTime() {
        EditorPanel ed = currentEditor();
        if (ed == null) return;
        // Formats the current time with the configured SimpleDateFormat pattern and inserts the
        // result through the editor.
        String dt = new SimpleDateFormat(AppConfig.getInstance().dateFormat()).format(new Date());
        ed.insertText(dt);
    }

    // ─── View ────────────────────────────────────────────────────────────────
    private void toggleLineWrap() {
        EditorPanel ed = currentEditor();
        if (ed == null) return;
        // Flips wrapping for the selected editor only. Word-boundary wrapping is switched along
        // with it, so wrapped lines break between words.
        boolean cur = ed.getTextArea().getLineWrap();
        ed.getTextArea().setLineWrap(!cur);
        ed.getTextArea().setWrapStyleWord(!cur);
    }

    /**
     * Takes the selected editor's size plus delta, clamps it to 6..72, and applies that one
     * derived font to every open editor, so all tabs end up with the same face and size. For
     * example, 12 with +1 becomes 13, and 72 with +1 stays 72. Nothing is written to the config.
     */
    private void changeFontSize(int delta) {
        EditorPanel ed = currentEditor();
        if (ed == null) return;
        Font f = ed.getTextArea().getFont();
        int ns = Math.max(6, Math.min(72, f.getSize() + delta));
        // deriveFont(float) keeps the family and style and changes only the size.
        Font nf = f.deriveFont((float) ns);
        // Apply to all open editors
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            Component c = tabbedPane.getComponentAt(i);
            if (c instanceof EditorPanel)
                ((EditorPanel) c).getTextArea().setFont(nf);
        }
    }

    /**
     * Shows a family list and a 6..72 size spinner, both seeded from the selected editor's font.
     * On OK the choice is written to the config and saved at once, then applied to every open
     * editor. Cancel changes nothing.
     */
    private void chooseFont() {
        EditorPanel ed = currentEditor();
        if (ed == null) return;
        Font cur = ed.getTextArea().getFont();

        JComboBox<String> fontBox = new JComboBox<String>(availableEditorFontChoices());
        // If the current family is not in the list, a non-editable combo box keeps its existing
        // selection, which is the first entry.
        fontBox.setSelectedItem(cur.getFamily());
        JSpinner sizeSpinner = new JSpinner(new SpinnerNumberModel(cur.getSize(), 6, 72, 1));
        JPanel p = new JPanel(new GridLayout(2, 2, 5, 5));
        p.add(new JLabel(I18n.t(66) + ":")); p.add(fontBox);
        p.add(new JLabel(I18n.t(67) + ":")); p.add(sizeSpinner);

        int res = JOptionPane.showConfirmDialog(this, p,
            I18n.t(68), JOptionPane.OK_CANCEL_OPTION);
        if (res == JOptionPane.OK_OPTION) {
            String family = (String) fontBox.getSelectedItem();
            int size = (Integer) sizeSpinner.getValue();
            // Font.PLAIN drops any bold or italic style the previous font had.
            Font nf = new Font(family, Font.PLAIN, size);
            AppConfig.getInstance().set(AppConfig.SEC_EDITOR, AppConfig.EDIT_FONT_NAME, family);
            AppConfig.getInstance().set(AppConfig.SEC_EDITOR, AppConfig.EDIT_FONT_SIZE, String.valueOf(size));
            AppConfig.getInstance().save();
            for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                Component c = tabbedPane.getComponentAt(i);
                if (c instanceof EditorPanel)
                    ((EditorPanel) c).getTextArea().setFont(nf);
            }
        }
    }

    /**
     * Uses the configured font families when isKoreanLanguage() is true and that list is
     * non-empty. Otherwise it falls back to the fixed list below.
     */
    private String[] availableEditorFontChoices() {
        if (AppConfig.getInstance().isKoreanLanguage()) {
            String[] koreanFonts = AppConfig.getInstance().koreanEditorFontFamilies();
            if (koreanFonts.length > 0)
                return koreanFonts;
        }
        return new String[] {
            "Consolas", "Courier New", "Monospaced",
            "DejaVu Sans Mono", "Lucida Console", "SansSerif"
        };
    }

    // ─── Document statistics ─────────────────────────────────────────────────
    private void showDocumentStats() {
        // Counts over the full text: characters, characters excluding whitespace,
        // whitespace-separated words, and the text area's line count. For example, "a b\n c" gives
        // 6, 3, 3 and 2. Empty or whitespace-only text reports 0 words, because splitting an empty
        // string would otherwise count 1.
        EditorPanel ed = currentEditor();
        if (ed == null) return;
        String text  = ed.getText();
        int chars    = text.length();
        int charsNoSp= text.replaceAll("\\s", "").length();
        int words    = text.trim().isEmpty() ? 0 : text.trim().split("\\s+").length;
        int lines    = ed.getTextArea().getLineCount();
        // %,d groups thousands according to the default locale.
        JOptionPane.showMessageDialog(this,
            String.format(
            I18n.t(70) + ": %,d\n" +
            I18n.t(71) + ": %,d\n" +
            I18n.t(72) + ": %,d\n" +
            I18n.t(73) + ": %,d",
            chars, charsNoSp, words, lines),
            I18n.t(69), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Opens the settings file like any other document. It reuses an existing tab, is read in the
     * configured encoding, and shows the usual error if it cannot be read.
     */
    private void openIniFile() {
        String path = AppConfig.getInstance().getIniFilePath();
        openFile(new File(path));
    }

    // ─── Exit ─────────────────────────────────────────────────────────────────
    private void exitApplication() {
        // Walks the tabs in order and selects each modified one before asking, so the user sees
        // which document the question is about. Answering No leaves that tab unsaved and moves on.
        // Only after every tab is resolved are the window bounds and maximized state saved and the
        // process ended.
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            Component c = tabbedPane.getComponentAt(i);
            if (c instanceof EditorPanel) {
                EditorPanel ed = (EditorPanel) c;
                if (ed.isModified()) {
                    tabbedPane.setSelectedIndex(i);
                    int choice = JOptionPane.showConfirmDialog(this,
                        I18n.fmt(61, ed.getTabTitle()),
                        I18n.t(8),
                        JOptionPane.YES_NO_CANCEL_OPTION);
                    // Cancel, closing the question, or a failed save aborts the whole exit. Tabs
                    // already saved earlier in the loop stay saved.
                    if (choice == JOptionPane.CANCEL_OPTION || choice == JOptionPane.CLOSED_OPTION) return;
                    if (choice == JOptionPane.YES_OPTION) {
                        if (!saveFile(ed)) return;
                    }
                }
            }
        }
        // Save window state
        boolean max = (getExtendedState() & JFrame.MAXIMIZED_BOTH) != 0;
        AppConfig.getInstance().saveWindowState(getX(), getY(), getWidth(), getHeight(), max);
        System.exit(0);
    }

    // ─── Menu bar ─────────────────────────────────────────────────────────────
    private static final String[][] LANGUAGES = {
        {"DEU", "Deutsch"},
        {"ESP", "Español"},
        {"FRA", "Français"},
        {"GBR", "English"},
        {"ITA", "Italiano"},
        {"NEE", "Nederlander"},
        {"POL", "Polska"},
        {"POR", "Português"},
        {"ARA", "Arabic"},
        {"CHI", "中国"},
        {"JAP", "日本"},
        {"RUS", "Россия"},
        {"SUE", "Svenska"},
        {"GRE", "Ελληνική"},
        {"COR", "한국어"}
    };

    /**
     * Builds the seven menus in display order. Actions call back into this frame or the selected
     * editor. undoItem and redoItem are kept in fields for updateUndoRedoState and start disabled
     * until an edit happens.
     */
    private JMenuBar buildMenuBar() {
        JMenuBar mb = new JMenuBar();

        // ── File ──
        JMenu mFile = new JMenu(I18n.t(1)); mFile.setMnemonic('F');
        mFile.add(mi(I18n.t(2),  KeyEvent.VK_N, InputEvent.CTRL_MASK, new ActionListener() {
			public void actionPerformed(ActionEvent e) { newFile(); }}));
        mFile.add(mi(I18n.t(3),  KeyEvent.VK_O, InputEvent.CTRL_MASK, new ActionListener() {
			public void actionPerformed(ActionEvent e) { openFile(); }}));
        mFile.addSeparator();
        // The three Save variants share the S key and differ only by modifiers: Ctrl, Ctrl+Shift
        // and Ctrl+Alt.
        mFile.add(mi(I18n.t(4), KeyEvent.VK_S, InputEvent.CTRL_MASK, new ActionListener() {
			public void actionPerformed(ActionEvent e) { EditorPanel ed=currentEditor(); if(ed!=null) saveFile(ed); }}));
        mFile.add(mi(I18n.t(5), KeyEvent.VK_S, InputEvent.CTRL_MASK|InputEvent.SHIFT_MASK, new ActionListener() {
			public void actionPerformed(ActionEvent e) { EditorPanel ed=currentEditor(); if(ed!=null) saveFileAs(ed); }}));
        mFile.add(mi(I18n.t(6), KeyEvent.VK_S, InputEvent.CTRL_MASK|InputEvent.ALT_MASK, new ActionListener() {
			public void actionPerformed(ActionEvent e) { saveAllFiles(); }}));
        mFile.addSeparator();
        mFile.add(mi(I18n.t(7),  KeyEvent.VK_W, InputEvent.CTRL_MASK, new ActionListener() {
			// getSelectedIndex returns -1 when nothing is selected, and closeTabAt ignores that
			// index.
			public void actionPerformed(ActionEvent e) { closeTabAt(tabbedPane.getSelectedIndex()); }}));
        mFile.addSeparator();
        mFile.add(mi(I18n.t(8),  KeyEvent.VK_Q, InputEvent.CTRL_MASK, new ActionListener() {
			public void actionPerformed(ActionEvent e) { exitApplication(); }}));

        // ── Edit ──
        JMenu mEdit = new JMenu(I18n.t(9)); mEdit.setMnemonic('E');
        undoItem = mi(I18n.t(10), KeyEvent.VK_Z, InputEvent.CTRL_MASK, new ActionListener() {
			public void actionPerformed(ActionEvent e) { undo(); }});
        undoItem.setEnabled(false);
        mEdit.add(undoItem);
        redoItem = mi(I18n.t(11), KeyEvent.VK_Y, InputEvent.CTRL_MASK, new ActionListener() {
			public void actionPerformed(ActionEvent e) { redo(); }});
        redoItem.setEnabled(false);
        mEdit.add(redoItem);
        mEdit.addSeparator();
        mEdit.add(mi(I18n.t(12), KeyEvent.VK_X, InputEvent.CTRL_MASK, new ActionListener() {
			public void actionPerformed(ActionEvent e) { EditorPanel ed=currentEditor(); if(ed!=null) ed.cut(); }}));
        mEdit.add(mi(I18n.t(13), KeyEvent.VK_C, InputEvent.CTRL_MASK, new ActionListener() {
			public void actionPerformed(ActionEvent e) { EditorPanel ed=currentEditor(); if(ed!=null) ed.copy(); }}));
        mEdit.add(mi(I18n.t(14), KeyEvent.VK_V, InputEvent.CTRL_MASK, new ActionListener() {
			public void actionPerformed(ActionEvent e) { EditorPanel ed=currentEditor(); if(ed!=null) ed.paste(); }}));
        mEdit.addSeparator();
        mEdit.add(mi(I18n.t(15), KeyEvent.VK_A, InputEvent.CTRL_MASK, new ActionListener() {
			public void actionPerformed(ActionEvent e) { EditorPanel ed=currentEditor(); if(ed!=null) ed.selectAll(); }}));
        mEdit.addSeparator();
        // A modifier of 0 binds plain F5.
        mEdit.add(mi(I18n.t(16), KeyEvent.VK_F5, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) { insertDateTime(); }}));

        // ── Search ──
        JMenu mSearch = new JMenu(I18n.t(17)); mSearch.setMnemonic('R');
        // The dialog is repointed at the selected editor, which may be null, before it is shown.
        mSearch.add(mi(I18n.t(18), KeyEvent.VK_F, InputEvent.CTRL_MASK, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
            findReplaceDialog.setEditor(currentEditor()); findReplaceDialog.showFind(); }}));
        mSearch.add(mi(I18n.t(19), KeyEvent.VK_H, InputEvent.CTRL_MASK, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
            findReplaceDialog.setEditor(currentEditor()); findReplaceDialog.showFindReplace(); }}));
        mSearch.addSeparator();
        mSearch.add(mi(I18n.t(20), KeyEvent.VK_G, InputEvent.CTRL_MASK, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
            goToLineDialog.setEditor(currentEditor()); goToLineDialog.showDialog(); }}));

        // ── View ──
        JMenu mView = new JMenu(I18n.t(21)); mView.setMnemonic('A');
        // A key of 0 means no accelerator (see mi).
        mView.add(mi(I18n.t(22), 0, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) { toggleLineWrap(); }}));
        mView.addSeparator();
        // VK_EQUALS is the unshifted '=' key.
        mView.add(mi(I18n.t(23), KeyEvent.VK_EQUALS, InputEvent.CTRL_MASK, new ActionListener() {
			public void actionPerformed(ActionEvent e) { changeFontSize(1); }}));
        mView.add(mi(I18n.t(24), KeyEvent.VK_MINUS,  InputEvent.CTRL_MASK, new ActionListener() {
			public void actionPerformed(ActionEvent e) { changeFontSize(-1); }}));
        mView.add(mi(I18n.t(25), KeyEvent.VK_0,       InputEvent.CTRL_MASK, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
            // The reset applies AppConfig.editorFont() to every open editor and leaves the config
            // unchanged.
            Font f = AppConfig.getInstance().editorFont();
            for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                Component c = tabbedPane.getComponentAt(i);
                if (c instanceof EditorPanel) ((EditorPanel)c).getTextArea().setFont(f);
            }}}));
        mView.addSeparator();
        mView.add(mi(I18n.t(26), 0, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) { chooseFont(); }}));

        // ── Tools ──
        JMenu mTools = new JMenu(I18n.t(27)); mTools.setMnemonic('O');
        mTools.add(mi(I18n.t(28), 0, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) { showDocumentStats(); }}));
        mTools.addSeparator();
        mTools.add(mi(I18n.t(29), 0, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) { transformCase(true); }}));
        mTools.add(mi(I18n.t(30), 0, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) { transformCase(false); }}));
        mTools.addSeparator();
        mTools.add(mi(I18n.t(31), 0, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) { removeBlankLines(); }}));
        mTools.add(mi(I18n.t(32), 0, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) { sortLines(true); }}));
        mTools.add(mi(I18n.t(33), 0, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) { sortLines(false); }}));
        mTools.addSeparator();
        mTools.add(mi(I18n.t(34), 0, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) { openIniFile(); }}));

        // ── Language ──
        JMenu mLanguage = new JMenu(I18n.t(79));
        // One item per LANGUAGES row. The first column is the code that changeLanguage stores and
        // that is compared with the configured language; the second column is the label. The item
        // for the active language is disabled.
        for (int i = 0; i < LANGUAGES.length; i++) {
            final String code = LANGUAGES[i][0];
            JMenuItem item = new JMenuItem(LANGUAGES[i][1]);
            if ("COR".equals(code))
            {
                // The COR entry's label is replaced by a Unicode-escaped literal and given the
                // font that koreanUiFont derives from the item's default font.
                item.setText("\uD55C\uAD6D\uC5B4");
                item.setFont(AppConfig.getInstance().koreanUiFont(item.getFont()));
            }
            item.setEnabled(!code.equals(AppConfig.getInstance().language()));
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) { changeLanguage(code); }
            });
            mLanguage.add(item);
        }

        // ── Help ──
        JMenu mHelp = new JMenu(I18n.t(35)); mHelp.setMnemonic('H');
        mHelp.add(mi(I18n.t(36), 0, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) { showShortcuts(); }}));
        mHelp.add(mi(I18n.t(96), 0, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) { openOnlineHelp(); }}));
        mHelp.add(mi(I18n.t(93), 0, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) { openForum(); }}));
        mHelp.add(mi(I18n.t(97), 0, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) { openTutorials(); }}));
        mHelp.addSeparator();
        mHelp.add(mi(I18n.t(37) + " " + AppConfig.getInstance().appName(), 0, 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) { showAbout(); }}));

        mb.add(mFile); mb.add(mEdit); mb.add(mSearch);
        mb.add(mView); mb.add(mTools); mb.add(mLanguage); mb.add(mHelp);
        return mb;
    }

    /**
     * When key is 0 no accelerator is set, so mod is then ignored.
     */
    private JMenuItem mi(String text, int key, int mod, ActionListener al) {
        JMenuItem item = new JMenuItem(text);
        if (key != 0) item.setAccelerator(KeyStroke.getKeyStroke(key, mod));
        item.addActionListener(al);
        return item;
    }

    // ─── Toolbar ──────────────────────────────────────────────────────────────
    private JToolBar buildToolBar() {
        final AppConfig cfg = AppConfig.getInstance();
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);
        // A one-pixel bottom line in the toolbarBorder color, plus 3-pixel vertical and 5-pixel
        // horizontal padding.
        tb.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 0, cfg.toolbarBorder()),
            BorderFactory.createEmptyBorder(3, 5, 3, 5)));
        tb.setBackground(cfg.toolbarBg());

        // The buttons repeat menu actions but are never disabled; undo and redo simply do nothing
        // when unavailable. Each label is a letter or a Unicode-escaped glyph, and the localized
        // menu text becomes the tooltip.
        tb.add(tbBtn(I18n.t(2), "N",   new ActionListener() { public void actionPerformed(ActionEvent e){ newFile(); }}));
        tb.add(tbBtn(I18n.t(3), "\uD83D\uDCC2", new ActionListener() { public void actionPerformed(ActionEvent e){ openFile(); }}));
        tb.add(tbBtn(I18n.t(4), "\uD83D\uDCBE", new ActionListener() { public void actionPerformed(ActionEvent e){ EditorPanel ed=currentEditor(); if(ed!=null) saveFile(ed); }}));
        tb.addSeparator(new Dimension(8, 0));
        tb.add(tbBtn(I18n.t(10), "\u21A9",   new ActionListener() { public void actionPerformed(ActionEvent e){ undo(); }}));
        tb.add(tbBtn(I18n.t(11), "\u21AA",   new ActionListener() { public void actionPerformed(ActionEvent e){ redo(); }}));
        tb.addSeparator(new Dimension(8, 0));
        tb.add(tbBtn(I18n.t(12), "\u2702",   new ActionListener() { public void actionPerformed(ActionEvent e){ EditorPanel ed=currentEditor(); if(ed!=null) ed.cut(); }}));
        tb.add(tbBtn(I18n.t(13), "\u2398",   new ActionListener() { public void actionPerformed(ActionEvent e){ EditorPanel ed=currentEditor(); if(ed!=null) ed.copy(); }}));
        tb.add(tbBtn(I18n.t(14), "\uD83D\uDCCB", new ActionListener() { public void actionPerformed(ActionEvent e){ EditorPanel ed=currentEditor(); if(ed!=null) ed.paste(); }}));
        tb.addSeparator(new Dimension(8, 0));
        tb.add(tbBtn(I18n.t(18), "\uD83D\uDD0D", new ActionListener() { public void actionPerformed(ActionEvent e){ findReplaceDialog.setEditor(currentEditor()); findReplaceDialog.showFind(); }}));
        return tb;
    }

    /**
     * Creates a flat button sized sz by sz-4, e.g. 32 by 28 for a size of 32, drawn without a
     * border or fill.
     */
    private JButton tbBtn(String tip, String text, ActionListener al) {
        final AppConfig cfg = AppConfig.getInstance();
        int sz = cfg.toolbarBtnSize();
        final JButton btn = new JButton(text);
        btn.setToolTipText(tip);
        // If this family is not installed, Java substitutes its default logical font.
        btn.setFont(new Font("Segoe UI Emoji", Font.PLAIN, 14));
        btn.setPreferredSize(new Dimension(sz, sz - 4));
        btn.setFocusPainted(false);
        btn.setBorderPainted(false);
        btn.setContentAreaFilled(false);
        btn.setOpaque(false);
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Hover feedback: entering fills the content area with btnHover, and exiting turns the
        // fill off again.
        btn.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) { btn.setContentAreaFilled(true); btn.setBackground(cfg.btnHover()); }
            public void mouseExited(MouseEvent e)  { btn.setContentAreaFilled(false); }
        });
        btn.addActionListener(al);
        return btn;
    }

    // ─── Tools ────────────────────────────────────────────────────────────────
    private void transformCase(boolean upper) {
        // Changes only the selection when there is one; otherwise the whole text is replaced.
        // toUpperCase and toLowerCase use the default locale.
        EditorPanel ed = currentEditor(); if (ed == null) return;
        String sel = ed.getTextArea().getSelectedText();
        if (sel != null && !sel.isEmpty())
            ed.getTextArea().replaceSelection(upper ? sel.toUpperCase() : sel.toLowerCase());
        else
            ed.setText(upper ? ed.getText().toUpperCase() : ed.getText().toLowerCase());
    }

    private void removeBlankLines() {
        EditorPanel ed = currentEditor(); if (ed == null) return;
        // (?m) lets ^ match after each newline, and \s* can itself cross newlines, so a run of
        // empty or whitespace-only lines is removed in one match: "a\n\n  \nb" becomes "a\nb". A
        // whitespace-only last line with no '\n' after it stays.
        ed.setText(ed.getText().replaceAll("(?m)^\\s*\\n", ""));
    }

    private void sortLines(boolean asc) {
        EditorPanel ed = currentEditor(); if (ed == null) return;
        // A limit of -1 keeps trailing empty strings, so the line count is preserved. "b\na\n"
        // becomes ["b","a",""], sorts to ["","a","b"] and is rejoined as "\na\nb". Arrays.sort
        // uses String's natural order by UTF-16 code unit, so uppercase letters sort before
        // lowercase ones. Descending order reverses the ascending result in place.
        String[] lines = ed.getText().split("\n", -1);
        Arrays.sort(lines);
        if (!asc) { for (int i=0; i<lines.length/2; i++) { String t=lines[i]; lines[i]=lines[lines.length-1-i]; lines[lines.length-1-i]=t; } }
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<lines.length; i++) { if(i>0) sb.append("\n"); sb.append(lines[i]); }
        ed.setText(sb.toString());
    }

    // ─── Dialogs ──────────────────────────────────────────────────────────────
    private void showShortcuts() {
        // Shows message 78 followed by the settings file path in a read-only, scrollable 480x340
        // text area.
        String msg = I18n.t(78) + "\n" +
            "  " + AppConfig.getInstance().getIniFilePath();
        JTextArea ta = new JTextArea(msg);
        ta.setFont(new Font("Consolas", Font.PLAIN, 12));
        ta.setEditable(false);
        ta.setBackground(new Color(252, 252, 252));
        JScrollPane sp = new JScrollPane(ta);
        sp.setPreferredSize(new Dimension(480, 340));
        JOptionPane.showMessageDialog(this, sp, I18n.t(36), JOptionPane.INFORMATION_MESSAGE);
    }

    private void showAbout() {
        AppConfig cfg = AppConfig.getInstance();
        JOptionPane.showMessageDialog(this,
            buildAboutPanel(cfg),
            I18n.t(37), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Stacks message 77, filled with the app name, version, file encoding and settings path, above
     * two logo rows whose addresses open in the browser when clicked.
     */
    private JPanel buildAboutPanel(AppConfig cfg) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        JTextArea aboutText = new JTextArea(
            I18n.fmt(77,cfg.appName(),cfg.appVersion(),cfg.fileEncoding(),cfg.getIniFilePath())
        );
        aboutText.setEditable(false);
        aboutText.setOpaque(false);
        aboutText.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        aboutText.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        panel.add(aboutText);

        panel.add(buildAboutLogoPanel("LOGOEuropeSoftwares.gif", I18n.t(102), "https://www.vendor.example/"));
        panel.add(buildAboutLogoPanel("LOGOClaudeAI.gif", I18n.t(103), "https://claude.ai/"));
        return panel;
    }

    /**
     * Places the logo on the left when its image is found and the caption with an underlined,
     * clickable address on the right. A missing image just leaves the logo out, and the logo slot
     * is at least 120x40 pixels.
     */
    private JPanel buildAboutLogoPanel(String imageName, String text, final String link) {
        JPanel panel = new JPanel(new BorderLayout(10, 0));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 0, 4, 0));

        ImageIcon icon = loadImageIcon(imageName);
        if (icon != null) {
            JLabel logoLabel = new JLabel(icon);
            logoLabel.setPreferredSize(new Dimension(Math.max(120, icon.getIconWidth()), Math.max(40, icon.getIconHeight())));
            panel.add(logoLabel, BorderLayout.WEST);
        }

        JPanel textPanel = new JPanel();
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
        JLabel textLabel = new JLabel(text);
        textLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        textPanel.add(textLabel);

        JLabel linkLabel = new JLabel("<html><u>" + link + "</u></html>");
        linkLabel.setForeground(new Color(0, 80, 180));
        linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        linkLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        linkLabel.addMouseListener(new MouseAdapter() {
            // Error message 101 is shown if the browser cannot be opened.
            public void mouseClicked(MouseEvent e) { openUrl(link, 101); }
        });
        textPanel.add(linkLabel);

        panel.add(textPanel, BorderLayout.CENTER);
        return panel;
    }

    private ImageIcon loadImageIcon(String imageName) {
        // Looks on the classpath under /Images first, then in src/Images and in Images relative to
        // the working directory. Returns null when none of them has the file.
        URL imageUrl = MainFrame.class.getResource("/Images/" + imageName);
        if (imageUrl != null)
            return new ImageIcon(imageUrl);

        File imageFile = new File("src/Images", imageName);
        if (imageFile.exists())
            return new ImageIcon(imageFile.getAbsolutePath());

        imageFile = new File("Images", imageName);
        if (imageFile.exists())
            return new ImageIcon(imageFile.getAbsolutePath());

        return null;
    }

    private void openForum() {
        openLocalizedUrl("https://forum.vendor.example/?LANGUAGE=", 95);
    }

    private void openOnlineHelp() {
        openLocalizedUrl("https://help.vendor.example/?LANGUAGE=", 99);
    }

    private void openTutorials() {
        openLocalizedUrl("https://tutorials.vendor.example/?LANGUAGE=", 100);
    }

    private void openLocalizedUrl(String urlPrefix, int errorMessageIndex) {
        // Appends the configured language code, such as GBR, to the prefix. errorMessageIndex
        // picks the message shown on failure.
        openUrl(urlPrefix + AppConfig.getInstance().language(), errorMessageIndex);
    }

    /**
     * Shows message 94 when the platform cannot open a browser. Any failure after that, including
     * a malformed address rejected by the URI constructor or an IOException from browse, is
     * reported with the caller's message index and the exception text.
     */
    private void openUrl(String url, int errorMessageIndex) {
        try {
            if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                JOptionPane.showMessageDialog(this, I18n.t(94), I18n.t(58), JOptionPane.ERROR_MESSAGE);
                return;
            }
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this,
                I18n.fmt(errorMessageIndex, e.getMessage()), I18n.t(58), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Only stores and saves the new code, then shows message 80. The menus and labels built
     * earlier keep their current texts, and the language items' enabled state is not changed here.
     */
    private void changeLanguage(String languageCode) {
        AppConfig.getInstance().set(AppConfig.SEC_APP, AppConfig.APP_LANGUAGE, languageCode);
        AppConfig.getInstance().save();
        JOptionPane.showMessageDialog(this,
            I18n.t(80),
            I18n.t(79),
            JOptionPane.INFORMATION_MESSAGE);
    }

    // ─── Global shortcuts (Ctrl+scroll) ──────────────────────────────────────
    private void setupGlobalShortcuts() {
        // Ctrl+MouseWheel = zoom. Over the text the wheel goes to the tab's scroll pane, never to
        // the tabbed pane, so wheel events are watched through the toolkit and kept to these tabs.
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent ev) {
            // The event mask limits this toolkit-wide listener to mouse-wheel events, so the cast
            // always holds. isDescendingFrom keeps zooming to components inside the tab area:
            // wheel up (negative rotation) enlarges the font by one point and wheel down shrinks
            // it. The listener only observes, so the event still reaches its scroll pane.
            MouseWheelEvent e = (MouseWheelEvent) ev;
            if (e.isControlDown() && SwingUtilities.isDescendingFrom(e.getComponent(), tabbedPane))
                changeFontSize(e.getWheelRotation() < 0 ? 1 : -1);
        }}, AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    }
}
