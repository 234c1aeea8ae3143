/*
 * A non-modal dialog that searches the text of the current EditorPanel with a Pattern built from
 * the find field and the three option boxes, then selects matches, replaces one match or replaces
 * all of them. lastMatchStart and lastMatchEnd are shared by every action: select sets them,
 * forward search resumes after the end, and backward search looks before the start. setEditor and
 * a failed forward search clear them, so the next search starts from the caret. Every action does
 * nothing until setEditor has supplied an editor, and each outcome is reported through the
 * coloured status label.
 */
package aldanex.search;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import aldanex.editor.EditorPanel;
import aldanex.util.AppConfig;
import aldanex.util.I18n;

/**
 * 查找替换对话框 — 非模态，支持 Find / Find & Replace 两种模式。
 * 支持：
 * - 区分大小写 Case sensitive
 * - 全字匹配 Whole word
 * - 正则表达式 Regular expression
 * - 上一个/下一个 Previous / Next
 * - 全部替换 Replace all
 * - 匹配计数显示
 */
public class FindReplaceDialog extends JDialog {

    private final JTextField     findField;
    /**
     * Enabled only in Find & Replace mode; replace and replaceAll insert its text literally.
     */
    private final JTextField     replaceField;
    private final JCheckBox      caseSensitive;
    private final JCheckBox      wholeWord;
    private final JCheckBox      useRegex;
    /**
     * Gray blank means success, blue means the search wrapped, red means no match or a bad
     * pattern, and green shows a replace-all count.
     */
    private final JLabel         statusLabel;

    /**
     * Stays null until setEditor is called, and every action returns early while it is null.
     */
    private EditorPanel editor;

    // 上次搜索状态
    private int lastMatchStart = -1;
    /**
     * With lastMatchStart, -1 means no match is remembered, so both searches fall back to the
     * caret.
     */
    private int lastMatchEnd   = -1;

    public FindReplaceDialog(Frame owner) {
        // False makes the dialog non-modal, so the editor stays usable while it is open.
        super(owner, I18n.t(39), false);
        
        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        
        // 查找行
        gbc.gridx = 0; gbc.gridy = 0; gbc.weightx = 0;
        mainPanel.add(new JLabel(I18n.t(40) + ":"), gbc);
        
        findField = new JTextField(25);
        gbc.gridx = 1; gbc.gridy = 0; gbc.weightx = 1;
        mainPanel.add(findField, gbc);
        
        // 替换行
        gbc.gridx = 0; gbc.gridy = 1; gbc.weightx = 0;
        mainPanel.add(new JLabel(I18n.t(41) + ":"), gbc);
        
        replaceField = new JTextField(25);
        gbc.gridx = 1; gbc.gridy = 1; gbc.weightx = 1;
        mainPanel.add(replaceField, gbc);
        
        // 选项复选框行
        JPanel optPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        // The boxes start from the saved AppConfig values and are read again by buildPattern on
        // every action, so toggling one affects the next click.
        caseSensitive = new JCheckBox(I18n.t(42), AppConfig.getInstance().searchCase());
        wholeWord = new JCheckBox(I18n.t(43), AppConfig.getInstance().searchWord());
        useRegex = new JCheckBox(I18n.t(44), AppConfig.getInstance().searchRegex());
        optPanel.add(caseSensitive);
        optPanel.add(wholeWord);
        optPanel.add(useRegex);
        
        // gridwidth stays 2 for every later row, so the option, button and status rows each span
        // both columns.
        gbc.gridx = 0; gbc.gridy = 2; gbc.gridwidth = 2;
        mainPanel.add(optPanel, gbc);
        
        // 按钮行
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
        JButton findNextBtn = new JButton(I18n.t(45));
        JButton findPrevBtn = new JButton(I18n.t(46));
        JButton replaceBtn  = new JButton(I18n.t(19));
        JButton replaceAllBtn = new JButton(I18n.t(47));
        JButton closeBtn    = new JButton(I18n.t(48));
        btnPanel.add(findNextBtn);
        btnPanel.add(findPrevBtn);
        btnPanel.add(replaceBtn);
        btnPanel.add(replaceAllBtn);
        btnPanel.add(closeBtn);
        
        gbc.gridx = 0; gbc.gridy = 3; gbc.gridwidth = 2;
        mainPanel.add(btnPanel, gbc);
        
        // 状态行
        statusLabel = new JLabel(" ");
        statusLabel.setForeground(Color.GRAY);
        gbc.gridx = 0; gbc.gridy = 4; gbc.gridwidth = 2;
        mainPanel.add(statusLabel, gbc);
        
        // 事件处理
        findNextBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                findNext(false);
            }
        });
        
        findPrevBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                findPrev();
            }
        });
        
        replaceBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                replace();
            }
        });
        
        replaceAllBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                replaceAll();
            }
        });
        
        closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Hiding rather than disposing keeps the query, the options and the remembered
                // match for the next show.
                setVisible(false);
            }
        });
        
        // 回车=查找下一个
        findField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                findNext(false);
            }
        });
        
        // ESC=关闭
        getRootPane().registerKeyboardAction(
            new ActionListener() {
                // The action is registered on the root pane with WHEN_IN_FOCUSED_WINDOW, so Escape
                // hides the dialog whichever field has focus.
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                }
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        setContentPane(mainPanel);
        pack();
        setResizable(false);
    }

    public void setEditor(EditorPanel ed) {
        this.editor = ed;
        // Offsets from the previous document mean nothing in the new one, so they are cleared.
        lastMatchStart = -1;
        lastMatchEnd   = -1;
    }

    public void showFind() {
        // Find mode only disables the replacement field; selectAll lets new typing overwrite the
        // old query.
        replaceField.setEnabled(false);
        setTitle(I18n.t(38));
        setVisible(true);
        findField.requestFocusInWindow();
        findField.selectAll();
    }

    public void showFindReplace() {
        replaceField.setEnabled(true);
        setTitle(I18n.t(39));
        setVisible(true);
        findField.requestFocusInWindow();
        findField.selectAll();
    }

    /**
     * An empty query returns null without touching the status, while a syntax error returns null
     * and shows the message in red.
     */
    private Pattern buildPattern() {
        String query = findField.getText();
        if (query.isEmpty()) return null;

        try {
            if (!useRegex.isSelected()) {
                // Without regex mode the text is quoted, so "a.b" matches only a literal dot.
                query = Pattern.quote(query);
            }
            if (wholeWord.isSelected()) {
                // The boundaries wrap the whole expression, so "cat" in whole-word mode matches "a
                // cat" but not "category".
                query = "\\b" + query + "\\b";
            }
            int flags = caseSensitive.isSelected() ? 0 : Pattern.CASE_INSENSITIVE;
            return Pattern.compile(query, flags);
        } catch (PatternSyntaxException e) {
            statusLabel.setText(I18n.fmt(49, e.getMessage()));
            statusLabel.setForeground(Color.RED);
            return null;
        }
    }

    private void findNext(boolean fromStart) {
        // Each search rebuilds the pattern, so option changes take effect at once.
        if (editor == null) return;
        Pattern p = buildPattern();
        if (p == null) return;

        String text = editor.getText();
        // Searching resumes after the remembered match, not at the caret. After a match at 10..14
        // the next search starts at 14. The test is "> 0", so a remembered end of 0 falls back to
        // the caret. A remembered end past a text that has since become shorter stops at its end.
        int startPos = fromStart ? 0 : (lastMatchEnd > 0 ? Math.min(lastMatchEnd, text.length()) : editor.getTextArea().getCaretPosition());

        Matcher m = p.matcher(text);
        boolean found = false;

        // find(startPos) resets the matcher and scans from startPos. If nothing follows and
        // AppConfig allows wrapping, the scan repeats from 0, and the startPos > 0 test avoids
        // rescanning text that has already failed. The wrap case returns early so its blue notice
        // is not overwritten.
        if (m.find(startPos)) {
            select(m.start(), m.end());
            found = true;
        } else if (AppConfig.getInstance().searchWrap() && startPos > 0 && m.find(0)) {
            // 从头搜索
            select(m.start(), m.end());
            found = true;
            statusLabel.setText(I18n.t(50));
            statusLabel.setForeground(Color.BLUE);
            return;
        }

        if (!found) {
            statusLabel.setText(I18n.t(51));
            statusLabel.setForeground(Color.RED);
            // Forgetting the match makes the next forward search start from the caret.
            lastMatchStart = -1;
            lastMatchEnd = -1;
        } else {
            statusLabel.setText(" ");
            statusLabel.setForeground(Color.GRAY);
        }
    }

    private void findPrev() {
        if (editor == null) return;
        Pattern p = buildPattern();
        if (p == null) return;

        String text = editor.getText();
        // Searches backwards from the start of the remembered match, or from the caret if nothing
        // is remembered. A remembered start past a text that has since become shorter stops at
        // its end.
        int endPos = lastMatchStart >= 0 ? Math.min(lastMatchStart, text.length()) : editor.getTextArea().getCaretPosition();

        // 找到 endPos 之前最后一个匹配
        Matcher m = p.matcher(text.substring(0, endPos));
        // The loop keeps the last match in the prefix, which is the nearest one before endPos.
        // With "ab ab ab" and a remembered start of 3, the prefix "ab " gives 0..2.
        int foundStart = -1, foundEnd = -1;
        while (m.find()) {
            foundStart = m.start();
            foundEnd   = m.end();
        }

        if (foundStart >= 0) {
            select(foundStart, foundEnd);
            statusLabel.setText(" ");
            statusLabel.setForeground(Color.GRAY);
        } else {
            // 从尾部绕回
            m = p.matcher(text);
            // With wrapping off the loop never runs and foundStart stays -1, so "not found" is
            // shown. Otherwise the last match in the whole text is chosen.
            while (AppConfig.getInstance().searchWrap() && m.find()) {
                foundStart = m.start();
                foundEnd   = m.end();
            }
            if (foundStart >= 0) {
                select(foundStart, foundEnd);
                statusLabel.setText(I18n.t(52));
                statusLabel.setForeground(Color.BLUE);
            } else {
                statusLabel.setText(I18n.t(51));
                statusLabel.setForeground(Color.RED);
            }
        }
    }

    private void select(int start, int end) {
        lastMatchStart = start;
        lastMatchEnd   = end;
        // The caret is set to start before selecting, and the remembered offsets feed the next
        // search in either direction.
        editor.getTextArea().setCaretPosition(start);
        editor.getTextArea().select(start, end);
        editor.getTextArea().requestFocusInWindow();
        // 确保可见
        try {
            // The match start is converted to a screen rectangle so the view scrolls to it, and
            // any failure of that lookup leaves the selection in place unscrolled.
            Rectangle r = editor.getTextArea().modelToView(start);
            if (r != null) {
                editor.getTextArea().scrollRectToVisible(r);
            }
        } catch (Exception ignored) {}
    }

    private void replace() {
        if (editor == null) return;
        String selected = editor.getTextArea().getSelectedText();

        // Only a selection that the pattern matches in full is replaced, so arbitrary selected
        // text is never overwritten. Otherwise the call only advances to the next match.
        if (selected != null && !selected.isEmpty()) {
            Pattern p = buildPattern();
            if (p != null) {
                Matcher m = p.matcher(selected);
                if (m.matches()) {
                    editor.getTextArea().replaceSelection(replaceField.getText());
                    // 从替换文本之后继续查找
                    lastMatchEnd = editor.getTextArea().getCaretPosition();
                    findNext(false);
                    return;
                }
            }
        }
        findNext(false);
    }

    private void replaceAll() {
        if (editor == null) return;
        Pattern p = buildPattern();
        if (p == null) return;

        String text = editor.getText();
        Matcher m = p.matcher(text);
        int count = 0;
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement makes "$" and "\" literal, so "$1" is inserted as typed. For "aXa"
            // with query "a" and replacement "b", the loop yields "bXb" and a count of 2.
            m.appendReplacement(sb, Matcher.quoteReplacement(replaceField.getText()));
            count++;
        }
        m.appendTail(sb);

        if (count > 0) {
            // The editor text is set only when something changed, so a search with no match leaves
            // the document untouched.
            editor.setText(sb.toString());
            statusLabel.setText(I18n.fmt(53, count));
            statusLabel.setForeground(new Color(0, 128, 0));
        } else {
            statusLabel.setText(I18n.t(51));
            statusLabel.setForeground(Color.RED);
        }
    }
}
