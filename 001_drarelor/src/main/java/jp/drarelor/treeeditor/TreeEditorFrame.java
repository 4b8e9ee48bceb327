/*
 * Builds one editor window: an outline panel in a scroll pane, a color toolbar, File and Edit
 * menus, and a status bar with a label and a progress bar. The actions defined here first commit
 * text being typed in the panel, then work through the window's TreeEditorContext, whose
 * OperationList drives undo, redo and the unsaved-changes mark in the title. Saving runs as a Task
 * on a worker thread while the event thread keeps dispatching events; startTask instead queues
 * tasks on a single daemon thread. ProgressStatus reports task progress by posting updates to the
 * event thread.
 */
package jp.drarelor.treeeditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.tarp.desktop.op.OperationListListener;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.action.ActionUtils;
import jp.drarelor.treeeditor.action.BackgroundColorBox;
import jp.drarelor.treeeditor.action.ExtensionFileFilter;
import jp.drarelor.treeeditor.action.ForegroundColorBox;
import jp.drarelor.treeeditor.action.LoadActionListener;
import jp.drarelor.treeeditor.action.LoadNewActionListener;
import jp.drarelor.treeeditor.js.JSContext;
import jp.drarelor.treeeditor.js.ToplevelObject;
import jp.drarelor.treeeditor.op.ChangeStyleOp;
import jp.drarelor.widget.ExceptionDialog;

/**
 * エディタのウィンドウです。アウトラインを表示し、メニューとタスクの進捗を表示する欄を持ちます。
 * タイトルには、保存していない変更があるあいだ「*」を付けます。
 */
public class TreeEditorFrame extends JFrame {
    
    private static final long serialVersionUID = 1L;
    
    private static final String TITLE = "TreeEditor";
    
    private static final String UNTITLED = "無題";
    
    /** 保存していない変更があるときの選択肢。 */
    private static final String[] UNSAVED_OPTIONS = {"保存する", "保存しない", "キャンセル"};
    
    /** 新しいウィンドウをこのウィンドウからずらす幅。 */
    private static final int NEW_WINDOW_OFFSET = 30;
    
    private TreeEditorContext context;
    
    private TreeEditorPanel treeEditorPanel;
    
    /**
     * A single space instead of empty text keeps the label one text line high while idle.
     */
    private JLabel statusLabel = new JLabel(" ");
    
    private JProgressBar progressBar = new JProgressBar();
    
    private String currentDirectory;
    
    private String currentFilename;
    
    /**
     * How many parent folder names updateTitle places before the file name.
     */
    private int filenameParentCount;
    
    /**
     * Stored only to be handed out through the getters; nothing else in this class reads it.
     */
    private Object updateServiceLoader;
    
    private Object updateService;
    
    /** バックグラウンドのタスクを順に実行するスレッド。 */
    private ExecutorService taskExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TITLE + " task");
            // Daemon threads keep a queued task from holding the JVM open after every window is
            // closed.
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
        // A frame passed in is returned itself, because getAncestorOfClass only searches the
        // component's parents.
        if (component instanceof TreeEditorFrame) {
            return (TreeEditorFrame) component;
        }
        return (TreeEditorFrame) SwingUtilities.getAncestorOfClass(TreeEditorFrame.class, component);
    }
    
    /**
     * 新しい文書を開いたウィンドウを作成します。
     *
     * @param updateServiceLoader 新しいウィンドウに引き継ぐ値。
     * @param updateService       新しいウィンドウに引き継ぐ値。
     */
    public TreeEditorFrame(Object updateServiceLoader, Object updateService) {
        super(TITLE);
        this.updateServiceLoader = updateServiceLoader;
        this.updateService = updateService;
        // The context must exist before the panel, which receives it, and the model is set with
        // that same context's model context.
        context = new TreeEditorContext();
        treeEditorPanel = new TreeEditorPanel(context, new LevelMarker());
        treeEditorPanel.setModel(createNewModel(), context.getSystemModelContext());
        
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("ファイル");
        // VK_UNDEFINED means no shortcut; other keys are combined with the platform menu modifier
        // in addMenuItem.
        addMenuItem(fileMenu, "開く...", KeyEvent.VK_O, new LoadActionListener());
        addMenuItem(fileMenu, "新しいウィンドウで開く...", KeyEvent.VK_UNDEFINED, new LoadNewActionListener());
        fileMenu.addSeparator();
        addMenuItem(fileMenu, "上書き保存", KeyEvent.VK_S, new TreeEditorActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                save(false);
            }
        });
        addMenuItem(fileMenu, "名前を付けて保存...", KeyEvent.VK_UNDEFINED, new TreeEditorActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                save(true);
            }
        });
        addMenuItem(fileMenu, "テキストとして書き出す...", KeyEvent.VK_UNDEFINED, new TreeEditorActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                exportText();
            }
        });
        addMenuItem(fileMenu, "スタイルを読み込む...", KeyEvent.VK_UNDEFINED, new TreeEditorActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                loadStyle();
            }
        });
        addMenuItem(fileMenu, "スクリプトを実行...", KeyEvent.VK_UNDEFINED, new TreeEditorActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                runScript();
            }
        });
        menuBar.add(fileMenu);
        JMenu editMenu = new JMenu("編集");
        addMenuItem(editMenu, "元に戻す", KeyEvent.VK_Z, new TreeEditorActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Text still being edited is committed before the list is undone or redone, as the
                // save and export paths also do.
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
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(new ForegroundColorBox(context, this));
        toolBar.add(new BackgroundColorBox(context, this));
        getContentPane().add(toolBar, BorderLayout.NORTH);
        JScrollPane scrollPane = new JScrollPane(treeEditorPanel);
        // The viewport takes the panel's background, so any area the outline does not fill matches
        // it.
        scrollPane.getViewport().setBackground(treeEditorPanel.getBackground());
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        
        context.getOperationList().addOperationListListener(new OperationListListener() {
            @Override
            public void propertyChanged(OperationList list, int prop) {
                // Only dirty-state changes matter. The title update is posted so it runs on the
                // event thread, whichever thread the list notifies from.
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
        // Called once here so a new window shows the untitled name before any change.
        updateTitle();
        // Closing disposes only this window and leaves other windows open.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setSize(800, 600);
        setLocationByPlatform(true);
    }
    
    private TreeEditorModel createNewModel() {
        long now = System.currentTimeMillis();
        TreeNode rootNode = new TreeNode();
        // The root gets the same creation and update time, and the new document starts with one
        // child node.
        rootNode.setCreate_time(now);
        rootNode.setUpdate_time(now);
        TreeEditorModel model = new TreeEditorModel(rootNode,
                new DefaultDataStore(context.getSystemFileManager()));
        rootNode.add(model.createNewNode());
        return model;
    }
    
    private void addMenuItem(JMenu menu, String text, int key, TreeEditorActionListener listener) {
        // setParent runs before the listener is attached, so it already holds this window and
        // context when it first fires.
        listener.setParent(this, context);
        JMenuItem item = new JMenuItem(text);
        if (key != KeyEvent.VK_UNDEFINED) {
            // The menu shortcut mask is Ctrl on most platforms and Command on macOS, so VK_S
            // becomes Ctrl+S or Command+S.
            item.setAccelerator(KeyStroke.getKeyStroke(key,
                    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        }
        item.addActionListener(listener);
        menu.add(item);
    }
    
    private void updateTitle() {
        String name = UNTITLED;
        if (currentFilename != null) {
            File file = new File(currentFilename);
            name = file.getName();
            // Prepends up to filenameParentCount folder names, stopping at the file system root.
            // For example, /home/a/doc.zte with a count of 1 gives the title "a/doc.zte -
            // TreeEditor".
            for (int i = 0; i < filenameParentCount && file.getParentFile() != null; i++) {
                file = file.getParentFile();
                name = file.getName() + File.separator + name;
            }
        }
        String title = name + " - " + TITLE;
        if (context.getOperationList().isDirty()) {
            // An asterisk marks unsaved changes, for example "*" + UNTITLED + " - TreeEditor".
            title = "*" + title;
        }
        setTitle(title);
    }
    
    /**
     * 保存していない変更があれば、保存するか、破棄するか、やめるかを尋ねます。
     *
     * @param initialOption 最初に選んでおく選択肢。0: 保存する、1: 保存しない、2: キャンセル。
     * @return 続けてよい場合（変更がない、保存した、破棄する）はtrue。
     */
    public boolean checkUnsavedFile(int initialOption) {
        // Pending typing is committed first so that the dirty check below sees it.
        treeEditorPanel.commitText();
        if (!context.getOperationList().isDirty()) {
            return true;
        }
        // initialOption indexes UNSAVED_OPTIONS, so it must be 0 to 2. Closing the dialog gives
        // CLOSED_OPTION (-1), which ends as false, like Cancel.
        int answer = JOptionPane.showOptionDialog(this, "変更を保存しますか？", TITLE,
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                UNSAVED_OPTIONS, UNSAVED_OPTIONS[initialOption]);
        if (answer == 0) {
            // A failed save or a cancelled file dialog returns false, so the caller stops.
            return save(false);
        }
        return answer == 1;
    }
    
    /**
     * ファイルを開いておらず、変更もない場合はtrueを返します。入力中の文字は先に確定します。
     *
     * @return 文書を読み込んで置き換えてよい場合はtrue。
     */
    public boolean isEmpty() {
        treeEditorPanel.commitText();
        return currentFilename == null && !context.getOperationList().isDirty();
    }
    
    /**
     * このウィンドウの横に新しいウィンドウを開く位置と大きさを返します。
     *
     * @return 位置と大きさ。
     */
    public Rectangle getNewBounds() {
        Rectangle bounds = getBounds();
        // getBounds returns a fresh Rectangle, which is shifted both ways. Bounds at (100,100)
        // give (130,130) with the same size.
        bounds.translate(NEW_WINDOW_OFFSET, NEW_WINDOW_OFFSET);
        return bounds;
    }
    
    public String getCurrentDirectory() {
        return currentDirectory;
    }
    
    public void setCurrentDirectory(String currentDirectory) {
        this.currentDirectory = currentDirectory;
    }
    
    public String getCurrentFilename() {
        return currentFilename;
    }
    
    /**
     * 文書のファイル名を設定し、タイトルに表示します。
     *
     * @param currentFilename ファイル名。ファイルがない場合はnull。
     * @param parentCount     ファイル名と合わせてタイトルに表示するフォルダの数。
     */
    public void setCurrentFilename(String currentFilename, int parentCount) {
        this.currentFilename = currentFilename;
        this.filenameParentCount = parentCount;
        updateTitle();
    }
    
    public Object getUpdateServiceLoader() {
        return updateServiceLoader;
    }
    
    public Object getUpdateService() {
        return updateService;
    }
    
    /**
     * 文書を.zteで保存します。.xteなどから読み込んだ文書は、拡張子を.zteにしたファイルに保存します。
     *
     * @param rename ファイル名を尋ねる場合はtrue。ファイル名がない場合は常に尋ねます。
     * @return 保存した場合はtrue。
     */
    private boolean save(boolean rename) {
        treeEditorPanel.commitText();
        String filename = currentFilename;
        // A document read from XML is given the zip extension, so saving writes beside the XML
        // source rather than over it.
        if (filename != null && TreeNodeDataManager.isXml(filename)) {
            filename = TreeNodeDataManager.replaceExt(filename, TreeNodeDataManager.EXT_ZIP);
        }
        if (rename || filename == null) {
            // The dialog suggests the derived name; cancelling returns false with nothing written.
            File file = chooseFile(true, null, null, filename);
            if (file == null) {
                return false;
            }
            filename = file.getAbsolutePath();
            // A chosen name without the zip extension gets EXT_ZIP appended, so "notes" becomes
            // "notes" + EXT_ZIP.
            if (!TreeNodeDataManager.isZip(filename)) {
                filename += TreeNodeDataManager.EXT_ZIP;
            }
        }
        final String path = filename;
        // The anonymous Task can only capture final locals, so the exception comes back through a
        // one-element array.
        final IOException[] error = new IOException[1];
        // Returns only after the save task has finished, so error[0] is already set or left null
        // when it is checked.
        startTaskAndWait(new Task() {
            @Override
            public String getName() {
                return "保存中";
            }
            
            @Override
            public void run(TaskStatus status) {
                try {
                    TreeNodeDataManager.save(treeEditorPanel.getModel(), path, status);
                } catch (IOException e) {
                    error[0] = e;
                }
            }
        });
        if (error[0] != null) {
            new ExceptionDialog(this, error[0]).showMessage();
            return false;
        }
        // The list is marked saved and the title updated only after a successful write; the folder
        // count shown in the title is kept.
        context.getOperationList().setSaved();
        setCurrentFilename(path, filenameParentCount);
        return true;
    }
    
    private void exportText() {
        treeEditorPanel.commitText();
        File file = chooseFile(true, "txt", "テキストファイル", null);
        if (file == null) {
            return;
        }
        try {
            // Writes the whole tree, starting at the root, to the chosen file.
            TreeNodeDataManager.exportText(treeEditorPanel.getModel().getRootNode(), new PrintStream(file));
        } catch (IOException e) {
            new ExceptionDialog(this, e).showMessage();
        }
    }
    
    private void loadStyle() {
        treeEditorPanel.commitText();
        File file = chooseFile(false, null, null, null);
        if (file == null) {
            return;
        }
        try {
            // The style is read before the operation is built, so a read failure leaves the
            // document and the undo list unchanged. Going through execute makes the style change
            // undoable.
            context.execute(new ChangeStyleOp(treeEditorPanel.getModel(),
                    TreeNodeDataManager.loadStyleFromZip(context.getSystemFileManager(), file)));
        } catch (IOException e) {
            new ExceptionDialog(this, e).showMessage();
        }
    }
    
    /**
     * UTF-8のスクリプトファイルを選んで実行します。スクリプトによる変更は、まとめて一回の操作として記録します。
     * スクリプトのエラーはダイアログで表示します。
     */
    private void runScript() {
        treeEditorPanel.commitText();
        File file = chooseFile(false, "js", "スクリプト", null);
        if (file == null) {
            return;
        }
        JSContext jsContext = new JSContext(this);
        // Rhino needs a Context entered on this thread for evaluateString. The finally block pairs
        // Context.exit with this enter even when the script fails, and then exits jsContext.
        Context cx = Context.enter();
        try {
            // The whole file is decoded as UTF-8, whatever the platform's default charset.
            String source = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            cx.evaluateString(new ToplevelObject(jsContext, this).getScope(), source, file.getName(), 1, null);
        } catch (IOException | RhinoException e) {
            new ExceptionDialog(this, e).showMessage();
        } finally {
            Context.exit();
            jsContext.exit();
        }
    }
    
    /**
     * 現在のフォルダから始まるファイル選択ダイアログでファイルを選びます。選んだフォルダを現在のフォルダにします。
     *
     * @param save        保存のダイアログの場合はtrue。
     * @param extension   選ぶファイルの拡張子（"txt"など）。nullの場合は.zteを選びます。
     * @param description 拡張子のファイルの説明。
     * @param selected    最初に選んでおくファイル名。ない場合はnull。
     * @return 選んだファイル。選ばなかった場合はnull。
     */
    private File chooseFile(boolean save, String extension, String description, String selected) {
        // Starts in currentDirectory when one is set, otherwise in the configured default folder.
        JFileChooser chooser = new JFileChooser(currentDirectory == null
                ? context.getConfig().getDefaultFile() : new File(currentDirectory));
        if (extension != null) {
            ExtensionFileFilter filter = new ExtensionFileFilter();
            filter.addExtension(extension);
            filter.setDescription(description);
            chooser.setFileFilter(filter);
        } else {
            ActionUtils.addZipExtension(chooser);
        }
        if (selected != null) {
            chooser.setSelectedFile(new File(selected));
        }
        int answer = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
        // Cancel and error both return null and leave currentDirectory unchanged.
        if (answer != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        // The folder is remembered so the next dialog in this window opens there.
        currentDirectory = chooser.getCurrentDirectory().getAbsolutePath();
        return chooser.getSelectedFile();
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
        // The single-thread executor runs tasks one at a time, in submission order.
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
            // Off the event thread, the task simply runs on the calling thread.
            runTask(task);
            return;
        }
        // A SecondaryLoop keeps dispatching events while enter blocks, so the window repaints and
        // the progress bar updates during the task.
        final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The finally block makes sure the loop is exited even when the task throws;
                // without it, the event thread would stay inside enter.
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
        // Returns once loop.exit has run. An exception from the task stays on the worker thread
        // and is not rethrown here.
        loop.enter();
    }
    
    private void runTask(Task task) {
        // Each run gets a fresh ProgressStatus. A total of 0 with indeterminate set shows a busy
        // bar until the task begins its own progress.
        TaskStatus status = new ProgressStatus();
        status.begin(task.getName(), 0, true);
        try {
            task.run(status);
        } finally {
            // end resets the label and bar even when the task throws.
            status.end();
        }
    }
    
    /**
     * ウィンドウの下の欄に進捗を表示するステータスです。
     */
    private class ProgressStatus implements TaskStatus {
        
        @Override
        public void begin(final String message, final int total, final boolean indeterminate) {
            // Label and bar updates are posted to the event thread because these methods are
            // called from task threads.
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
                    // Posted runnables run in order, so each call adds exactly one after the value
                    // set by the preceding begin.
                    progressBar.setValue(progressBar.getValue() + 1);
                }
            });
        }
        
        @Override
        public void end() {
            // Ending resets to a blank label and a determinate, empty bar.
            begin(" ", 0, false);
        }
        
        @Override
        public TaskStatus[] beginSubTask(String message, int count) {
            // Sub-statuses are new ProgressStatus objects that write to the same label and bar, so
            // a begin call on any of them replaces the parent's message. A count of 0 returns an
            // empty array.
            begin(message, count, false);
            TaskStatus[] subStatus = new TaskStatus[count];
            for (int i = 0; i < count; i++) {
                subStatus[i] = new ProgressStatus();
            }
            return subStatus;
        }
    }
}
