package jp.drarelor.treeeditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.tarp.desktop.op.OperationListListener;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;

/**
 * エディタのウィンドウです。アウトラインを表示し、メニューとタスクの進捗を表示する欄を持ちます。
 * タイトルには、保存していない変更があるあいだ「*」を付けます。
 */
public class TreeEditorFrame extends JFrame {
    
    private static final long serialVersionUID = 1L;
    
    private static final String TITLE = "TreeEditor";
    
    private static final String UNTITLED = "無題";
    
    private TreeEditorContext context;
    
    private TreeEditorPanel treeEditorPanel;
    
    private JLabel statusLabel = new JLabel(" ");
    
    private JProgressBar progressBar = new JProgressBar();
    
    /** バックグラウンドのタスクを順に実行するスレッド。 */
    private ExecutorService taskExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TITLE + " task");
            thread.setDaemon(true);
            return thread;
        }
    });
    
    /**
     * 指定されたコンポーネントを含むウィンドウを返します。
     *
     * @param component コンポーネント。
     * @return ウィンドウ。含まれていない場合はnull。
     */
    public static TreeEditorFrame getFrame(Component component) {
        if (component instanceof TreeEditorFrame) {
            return (TreeEditorFrame) component;
        }
        return (TreeEditorFrame) SwingUtilities.getAncestorOfClass(TreeEditorFrame.class, component);
    }
    
    /**
     * 新しい文書を開いたウィンドウを作成します。
     */
    public TreeEditorFrame() {
        super(TITLE);
        context = new TreeEditorContext();
        treeEditorPanel = new TreeEditorPanel(context, new LevelMarker());
        treeEditorPanel.setModel(createNewModel(), context.getSystemModelContext());
        
        JMenuBar menuBar = new JMenuBar();
        JMenu editMenu = new JMenu("編集");
        addMenuItem(editMenu, "元に戻す", KeyEvent.VK_Z, new TreeEditorActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                parent.getTreeEditorPanel().commitText();
                context.getOperationList().undo();
            }
        });
        addMenuItem(editMenu, "やり直し", KeyEvent.VK_Y, new TreeEditorActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                parent.getTreeEditorPanel().commitText();
                context.getOperationList().redo();
            }
        });
        menuBar.add(editMenu);
        setJMenuBar(menuBar);
        
        JPanel statusBar = new JPanel(new BorderLayout());
        statusBar.add(statusLabel, BorderLayout.CENTER);
        statusBar.add(progressBar, BorderLayout.EAST);
        JScrollPane scrollPane = new JScrollPane(treeEditorPanel);
        scrollPane.getViewport().setBackground(treeEditorPanel.getBackground());
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        
        context.getOperationList().addOperationListListener(new OperationListListener() {
            @Override
            public void propertyChanged(OperationList list, int prop) {
                if (prop == PROP_DIRTY) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            updateTitle();
                        }
                    });
                }
            }
        });
        updateTitle();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setSize(800, 600);
        setLocationByPlatform(true);
    }
    
    private TreeEditorModel createNewModel() {
        long now = System.currentTimeMillis();
        TreeNode rootNode = new TreeNode();
        rootNode.setCreate_time(now);
        rootNode.setUpdate_time(now);
        TreeEditorModel model = new TreeEditorModel(rootNode,
                new DefaultDataStore(context.getSystemFileManager()));
        rootNode.add(model.createNewNode());
        return model;
    }
    
    private void addMenuItem(JMenu menu, String text, int key, TreeEditorActionListener listener) {
        listener.setParent(this, context);
        JMenuItem item = new JMenuItem(text);
        item.setAccelerator(KeyStroke.getKeyStroke(key,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        item.addActionListener(listener);
        menu.add(item);
    }
    
    private void updateTitle() {
        String title = UNTITLED + " - " + TITLE;
        if (context.getOperationList().isDirty()) {
            title = "*" + title;
        }
        setTitle(title);
    }
    
    public TreeEditorContext getContext() {
        return context;
    }
    
    public TreeEditorPanel getTreeEditorPanel() {
        return treeEditorPanel;
    }
    
    /**
     * タスクをバックグラウンドで実行します。タスクは順に実行され、進捗はウィンドウの下に表示されます。
     *
     * @param task タスク。
     */
    public void startTask(final Task task) {
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                runTask(task);
            }
        });
    }
    
    /**
     * タスクを実行し、終わるまで待ちます。イベントディスパッチスレッドから呼ばれた場合は、
     * 別のスレッドでタスクを実行し、待つあいだもイベントを処理し続けます。
     *
     * @param task タスク。
     */
    public void startTaskAndWait(final Task task) {
        if (!SwingUtilities.isEventDispatchThread()) {
            runTask(task);
            return;
        }
        final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runTask(task);
                } finally {
                    // ループに入ってから抜けるよう、イベントとして抜ける
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            loop.exit();
                        }
                    });
                }
            }
        }, task.getName());
        thread.setDaemon(true);
        thread.start();
        loop.enter();
    }
    
    private void runTask(Task task) {
        TaskStatus status = new ProgressStatus();
        status.begin(task.getName(), 0, true);
        try {
            task.run(status);
        } finally {
            status.end();
        }
    }
    
    /**
     * ウィンドウの下の欄に進捗を表示するステータスです。
     */
    private class ProgressStatus implements TaskStatus {
        
        @Override
        public void begin(final String message, final int total, final boolean indeterminate) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    statusLabel.setText(message);
                    progressBar.setIndeterminate(indeterminate);
                    progressBar.setMaximum(total);
                    progressBar.setValue(0);
                }
            });
        }
        
        @Override
        public void progress() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    progressBar.setValue(progressBar.getValue() + 1);
                }
            });
        }
        
        @Override
        public void end() {
            begin(" ", 0, false);
        }
        
        @Override
        public TaskStatus[] beginSubTask(String message, int count) {
            begin(message, count, false);
            TaskStatus[] subStatus = new TaskStatus[count];
            for (int i = 0; i < count; i++) {
                subStatus[i] = new ProgressStatus();
            }
            return subStatus;
        }
    }
}
