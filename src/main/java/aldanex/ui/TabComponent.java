package aldanex.ui;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Tab header: the title and a small close button. The button fires "closeTab" on the tabbed pane
 * with the tab's current index; MainFrame listens for it and closes the tab.
 */
public class TabComponent extends JPanel {

    private final JLabel titleLabel = new JLabel();

    public TabComponent(final JTabbedPane tabbedPane) {
        super(new FlowLayout(FlowLayout.LEFT, 4, 0));
        // Transparent, and the label has no mouse listener, so a click on the title reaches the
        // tabbed pane and selects the tab.
        setOpaque(false);
        add(titleLabel);

        JButton closeBtn = new JButton("\u00D7");
        closeBtn.setMargin(new Insets(0, 2, 0, 2));
        closeBtn.setBorderPainted(false);
        closeBtn.setContentAreaFilled(false);
        closeBtn.setFocusable(false);
        closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The index is looked up at click time, since earlier tabs may have closed. The old
                // value -1 differs from every index, so the event always fires.
                int idx = tabbedPane.indexOfTabComponent(TabComponent.this);
                if (idx >= 0) tabbedPane.firePropertyChange("closeTab", -1, idx);
            }
        });
        add(closeBtn);
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }
}
