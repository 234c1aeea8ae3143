/*
 * Builds a bottom panel of labels in two flow groups: position and word count on the left;
 * modified flag, language and encoding on the right, divided by gray bar labels. Colors, border
 * and height are read from the shared AppConfig once, at construction, and the setters afterwards
 * only replace label text.
 */
package aldanex.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import aldanex.syntax.SyntaxHighlighter;
import aldanex.util.AppConfig;
import aldanex.util.I18n;

/** Bottom status bar: cursor position, word count, language, encoding, modified indicator. */
public class StatusBar extends JPanel {
	private final JLabel posLabel, langLabel, encodingLabel, modifiedLabel, wordCountLabel;

	public StatusBar() {
		super(new BorderLayout());
		AppConfig cfg = AppConfig.getInstance();
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(1, 0, 0, 0, cfg.statusBorder()),
				BorderFactory.createEmptyBorder(2, 6, 2, 6)));
		setBackground(cfg.statusBg());
		// A preferred width of 0 leaves the width to the parent's layout; only the configured
		// height is fixed.
		setPreferredSize(new Dimension(0, cfg.statusHeight()));

		Font f = new Font("Segoe UI", Font.PLAIN, 11);

		posLabel = new JLabel(I18n.fmt(82, 1, 1));
		langLabel = new JLabel(I18n.t(74));
		encodingLabel = new JLabel(cfg.fileEncoding());
		modifiedLabel = new JLabel("");
		wordCountLabel = new JLabel(I18n.fmt(76, 0));
		for (JLabel l : new JLabel[]{posLabel, langLabel, encodingLabel, modifiedLabel, wordCountLabel})
			l.setFont(f);
		modifiedLabel.setForeground(new Color(180, 60, 0));

		JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
		// Non-opaque so the status background set above shows through the inner panel.
		left.setOpaque(false);
		left.add(posLabel); left.add(sep()); left.add(wordCountLabel);

		JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		right.setOpaque(false);
		right.add(modifiedLabel); right.add(sep()); right.add(langLabel); right.add(sep()); right.add(encodingLabel);

		add(left, BorderLayout.WEST);
		add(right, BorderLayout.EAST);
	}

	/**
	 * Creates a new label on each call because a Swing component can have only one parent.
	 */
	private JLabel sep() { JLabel s = new JLabel("|"); s.setForeground(Color.LIGHT_GRAY); return s; }

	public void setPosition(String pos) { posLabel.setText(pos); }
	/**
	 * TEXT gets the same localized text the label starts with; any other language shows its enum
	 * constant name.
	 */
	public void setLanguage(SyntaxHighlighter.Language l) { langLabel.setText(l == SyntaxHighlighter.Language.TEXT ? I18n.t(74) : l.name()); }
	public void setModified(boolean mod) { modifiedLabel.setText(mod ? I18n.t(75) : ""); }
	public void setWordCount(int count) { wordCountLabel.setText(I18n.fmt(76, count)); }
}
