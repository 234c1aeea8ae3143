/*
 * A modal dialog that moves the caret of the current EditorPanel to the start of a typed line.
 * showDialog prefills the field with the first element of getCaretLineCol and blocks until the
 * dialog is hidden. goToLine parses the number, clamps it into the document's line range and
 * converts it to a zero-based index for getLineStartOffset.
 */
package aldanex.search;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import aldanex.editor.EditorPanel;
import aldanex.util.I18n;

/**
 * 跳转到行对话框。
 */
public class GoToLineDialog extends JDialog {

    private final JTextField lineField;
    private EditorPanel editor;

    public GoToLineDialog(Frame owner) {
        // True makes the dialog modal, so setVisible(true) in showDialog does not return until it
        // is hidden.
        super(owner, I18n.t(54), true);
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4);

        gbc.gridx = 0; gbc.gridy = 0;
        panel.add(new JLabel(I18n.t(55) + ":"), gbc);
        
        lineField = new JTextField(10);
        gbc.gridx = 1; gbc.gridy = 0;
        panel.add(lineField, gbc);

        JButton okBtn = new JButton(I18n.t(81));
        JButton cancelBtn = new JButton(I18n.t(56));
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
        btnPanel.add(okBtn);
        btnPanel.add(cancelBtn);
        gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 2;
        panel.add(btnPanel, gbc);

        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { goToLine(); }
        });
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { setVisible(false); }
        });
        lineField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { goToLine(); }
        });

        // With okBtn as the default button, Enter triggers it.
        getRootPane().setDefaultButton(okBtn);
        setContentPane(panel);
        pack();
        setResizable(false);
    }

    public void setEditor(EditorPanel ed) {
        // Unlike the find dialog there is no remembered state to reset.
        this.editor = ed;
    }

    /**
     * 显示对话框，预填当前行号。
     */
    public void showDialog() {
        if (editor != null) {
            int[] lineCol = editor.getCaretLineCol();
            lineField.setText(String.valueOf(lineCol[0]));
            lineField.selectAll();
        }
        // The dialog is recentred on its owner each time it is shown.
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    private void goToLine() {
        // With no editor the dialog just closes.
        if (editor == null) {
            setVisible(false);
            return;
        }
        try {
            int line = Integer.parseInt(lineField.getText().trim());
            int total = editor.getTextArea().getLineCount();
            line = Math.max(1, Math.min(line, total));
            
            int offset = editor.getTextArea().getLineStartOffset(line - 1);
            editor.getTextArea().setCaretPosition(offset);
            editor.getTextArea().requestFocusInWindow();
            setVisible(false);
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this,
                I18n.t(57),
                I18n.t(58),
                JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            // Any other failure from the text area just closes the dialog without moving the
            // caret.
            setVisible(false);
        }
    }
}
