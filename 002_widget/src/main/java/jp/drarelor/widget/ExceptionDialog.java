/*
 * Modal error dialog that shows a throwable's message in a label above its full printed stack
 * trace, with an OK button that disposes it. The constructor builds and sizes everything;
 * showMessage only makes the dialog visible and, because it is modal, blocks the caller until it
 * is closed.
 */
package jp.drarelor.widget;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 例外のメッセージとスタックトレースを表示するモーダルダイアログ．
 */
public class ExceptionDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ．
     *
     * @param owner 親フレーム．nullも可．
     * @param e 表示する例外．
     */
    public ExceptionDialog(Frame owner, Throwable e) {
        // The modal flag is what makes setVisible in showMessage block.
        super(owner, "エラー", true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // String.valueOf turns a missing message into the text null, so a throwable without a
        // message still shows a label.
        JLabel message = new JLabel(String.valueOf(e.getLocalizedMessage()));
        message.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        StringWriter trace = new StringWriter();
        // The trace is printed into a string buffer so it can be shown in a read-only text area.
        e.printStackTrace(new PrintWriter(trace));
        JTextArea traceArea = new JTextArea(trace.toString());
        traceArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(traceArea);
        // A fixed preferred size keeps a long trace scrolling instead of growing the dialog, and
        // pack uses it.
        scrollPane.setPreferredSize(new Dimension(560, 240));

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);

        getContentPane().add(message, BorderLayout.NORTH);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
        // Must come after pack so the position uses the final size; a null owner centers the
        // dialog on screen.
        setLocationRelativeTo(owner);
    }

    /**
     * 親フレームなしのコンストラクタ．
     *
     * @param e 表示する例外．
     */
    public ExceptionDialog(Throwable e) {
        this(null, e);
    }

    /**
     * ダイアログを表示する．閉じられるまで戻らない．
     */
    public void showMessage() {
        setVisible(true);
    }
}
