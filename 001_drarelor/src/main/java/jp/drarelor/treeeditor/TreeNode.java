/*
 * Models one outline node as a bean with properties, a metadata list, an ordered child list, a
 * parent link and listeners. Every setter compares with the current value and notifies listeners
 * only on a real change, passing the old value. Adding or removing children keeps each child's
 * number equal to its index and its parent link pointing back here. copyNode and importNode walk a
 * subtree in pre-order: properties first, then content through the data stores, then children.
 */
package jp.drarelor.treeeditor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.image.ImageContent;

/**
 * ツリーのノードです。
 *
 * <p>XMLEncoder/XMLDecoderで子ノードとコンテンツを含めて保存、読み込みされます。
 * リスナと親ノードは保存されません。</p>
 */
public class TreeNode {
    
    /** 画像コンテンツのファクトリ。パラメータは{ファイル名, 入力ストリーム}。 */
    private static final RichContentFactory IMAGE_FACTORY = new RichContentFactory() {
        @Override
        public RichContent create(DataStore dataStore, Object[] params) throws IOException {
            String filename = (String)params[0];
            InputStream in = (InputStream)params[1];
            if (in == null) {
                return new ImageContent();
            }
            return new ImageContent(dataStore, filename, in);
        }
    };
    
    private String text = "";
    private boolean expand = true;
    private int number = 0;
    private boolean selected = false;
    private String nodeType = null;
    private long create_time = 0;
    private long update_time = 0;
    private RichContent content = null;
    private int foreground = -1;
    private int background = -1;
    private boolean textEditable = true;
    /**
     * May hold nulls at indices that setMetadata skipped over while growing the list.
     */
    private ArrayList<Metadata> metadata = new ArrayList<Metadata>();
    
    private ArrayList<TreeNode> children = new ArrayList<TreeNode>();
    /**
     * After decoding, parent links are restored because setChildren re-adds each child through
     * add, which calls setParent.
     */
    private transient TreeNode parent = null;
    private transient ArrayList<TreeNodeListener> listeners = new ArrayList<TreeNodeListener>();
    
    public TreeNode() {
    }
    
    public TreeNode(String text) {
        this.text = text;
    }
    
    /**
     * リスナを登録します。
     *
     * @param listener リスナ。
     */
    public void addTreeNodeListener(TreeNodeListener listener) {
        listeners.add(listener);
    }
    
    /**
     * リスナを解除します。
     *
     * @param listener リスナ。
     */
    public void removeTreeNodeListener(TreeNodeListener listener) {
        listeners.remove(listener);
    }
    
    public String getText() {
        return text;
    }
    
    public void setText(String text) {
        String old = this.text;
        // Null-safe comparison; setting the same text fires nothing.
        if (old == null ? text == null : old.equals(text)) {return;}
        this.text = text;
        firePropertyChanged(TreeNodeListener.PROP_TEXT, old);
    }
    
    public boolean isExpand() {
        return expand;
    }
    
    public void setExpand(boolean expand) {
        if (this.expand == expand) {return;}
        this.expand = expand;
        // This line is reached only when the value flipped, so the old value is the negation of
        // the new one; the other boolean setters work the same way.
        firePropertyChanged(TreeNodeListener.PROP_EXPAND, !expand);
    }
    
    /**
     * 兄弟の中での位置（0から）を返します。
     *
     * @return 位置。
     */
    public int getNumber() {
        return number;
    }
    
    public void setNumber(int number) {
        int old = this.number;
        if (old == number) {return;}
        // add and remove normally keep this equal to the index, but copyProperties also writes the
        // source's number, which stays until this node is added to a parent and renumbered.
        this.number = number;
        firePropertyChanged(TreeNodeListener.PROP_NUMBER, old);
    }
    
    public boolean isSelected() {
        return selected;
    }
    
    public void setSelected(boolean selected) {
        if (this.selected == selected) {return;}
        this.selected = selected;
        firePropertyChanged(TreeNodeListener.PROP_SELECTED, !selected);
    }
    
    public String getNodeType() {
        return nodeType;
    }
    
    public void setNodeType(String nodeType) {
        String old = this.nodeType;
        if (old == null ? nodeType == null : old.equals(nodeType)) {return;}
        this.nodeType = nodeType;
        firePropertyChanged(TreeNodeListener.PROP_NODE_TYPE, old);
    }
    
    public long getCreate_time() {
        return create_time;
    }
    
    public void setCreate_time(long create_time) {
        long old = this.create_time;
        if (old == create_time) {return;}
        this.create_time = create_time;
        firePropertyChanged(TreeNodeListener.PROP_CREATE_TIME, old);
    }
    
    public long getUpdate_time() {
        return update_time;
    }
    
    public void setUpdate_time(long update_time) {
        long old = this.update_time;
        if (old == update_time) {return;}
        this.update_time = update_time;
        firePropertyChanged(TreeNodeListener.PROP_UPDATE_TIME, old);
    }
    
    public RichContent getContent() {
        return content;
    }
    
    public void setContent(RichContent content) {
        RichContent old = this.content;
        // Compared by identity, so an equal but distinct content object still replaces the old one
        // and fires an event.
        if (old == content) {return;}
        this.content = content;
        firePropertyChanged(TreeNodeListener.PROP_CONTENT, old);
    }
    
    /**
     * 前景色（RGB）を返します。-1は指定なしです。
     *
     * @return 前景色。
     */
    public int getForeground() {
        return foreground;
    }
    
    public void setForeground(int foreground) {
        int old = this.foreground;
        if (old == foreground) {return;}
        this.foreground = foreground;
        firePropertyChanged(TreeNodeListener.PROP_FOREGROUND, old);
    }
    
    /**
     * 背景色（RGB）を返します。-1は指定なしです。
     *
     * @return 背景色。
     */
    public int getBackground() {
        return background;
    }
    
    public void setBackground(int background) {
        int old = this.background;
        if (old == background) {return;}
        this.background = background;
        firePropertyChanged(TreeNodeListener.PROP_BACKGROUND, old);
    }
    
    public boolean isTextEditable() {
        return textEditable;
    }
    
    public void setTextEditable(boolean textEditable) {
        if (this.textEditable == textEditable) {return;}
        this.textEditable = textEditable;
        firePropertyChanged(TreeNodeListener.PROP_TEXT_EDITABLE, !textEditable);
    }
    
    /**
     * 指定された位置のメタデータを返します。
     *
     * @param index 位置。
     * @return メタデータ。無い場合はnull。
     */
    public Metadata getMetadata(int index) {
        if (index < 0 || index >= metadata.size()) {return null;}
        return metadata.get(index);
    }
    
    /**
     * 指定された位置にメタデータを設定します。必要ならリストを伸ばします。
     * 末尾より後ろへのnullは、読むとnullになるため何もしません。
     *
     * @param index    位置。
     * @param value    メタデータ。
     */
    public void setMetadata(int index, Metadata value) {
        // Example: with two entries, index 4 pads indices 2 and 3 with null, stores the value at 4
        // and fires metadataAdded. A negative index reaches the else branch, where ArrayList.set
        // throws.
        if (index >= metadata.size()) {
            if (value == null) {return;}
            while (metadata.size() <= index) {
                metadata.add(null);
            }
            metadata.set(index, value);
            for (TreeNodeListener listener : listeners()) {
                listener.metadataAdded(this, value);
            }
        } else {
            // Inside the list a null is stored as given, which empties the slot while keeping
            // later indices, and it is reported as metadataChanged.
            metadata.set(index, value);
            for (TreeNodeListener listener : listeners()) {
                listener.metadataChanged(this, value);
            }
        }
    }
    
    /**
     * 指定された位置のメタデータを除去し、後ろのメタデータを詰めます。
     *
     * @param index 位置。
     */
    public void removeMetadata(int index) {
        if (index < 0 || index >= metadata.size()) {return;}
        // Later entries shift down by one, so their indices change without separate events.
        Metadata old = metadata.remove(index);
        for (TreeNodeListener listener : listeners()) {
            listener.metadataRemoved(this, old);
        }
    }
    
    /**
     * 全メタデータを返します（保存用）。
     *
     * @return メタデータの配列。
     */
    public Metadata[] getMetadatas() {
        // The array is new, so callers such as copyProperties may overwrite its slots without
        // altering this list; the Metadata objects themselves are shared.
        return metadata.toArray(new Metadata[metadata.size()]);
    }
    
    /**
     * 全メタデータを設定します（読み込み用）。
     *
     * @param metadatas メタデータの配列。
     */
    public void setMetadatas(Metadata[] metadatas) {
        // Replaces the list wholesale and fires one metadatasUpdated instead of per-entry events;
        // a null array throws NullPointerException.
        metadata = new ArrayList<Metadata>();
        for (int i = 0; i < metadatas.length; i++) {
            metadata.add(metadatas[i]);
        }
        for (TreeNodeListener listener : listeners()) {
            listener.metadatasUpdated(this);
        }
    }
    
    /**
     * 全子ノードを返します（保存用）。
     *
     * @return 子ノードの配列。
     */
    public TreeNode[] getChildren() {
        return children.toArray(new TreeNode[children.size()]);
    }
    
    /**
     * 子ノードを入れ替えます（読み込み用）。
     *
     * @param nodes 子ノードの配列。
     */
    public void setChildren(TreeNode[] nodes) {
        // Removing from the end avoids shifting the remaining children; each removal still clears
        // that child's parent and fires CHILD_REMOVED.
        while (!children.isEmpty()) {
            remove(children.get(children.size() - 1));
        }
        for (int i = 0; i < nodes.length; i++) {
            add(nodes[i]);
        }
    }
    
    /**
     * 親ノードを返します。
     *
     * @return 親ノード。ルートの場合はnull。
     */
    public TreeNode getParent() {
        return parent;
    }
    
    /**
     * 子ノードを末尾に追加します。
     *
     * @param node 子ノード。
     */
    public void add(TreeNode node) {
        add(children.size(), node);
    }
    
    /**
     * 子ノードを指定された位置に追加します。
     *
     * @param index 位置。
     * @param node  子ノード。
     */
    public void add(int index, TreeNode node) {
        // Null is rejected before any change, and an out-of-range index makes ArrayList throw
        // before numbers, parent or listeners are touched.
        if (node == null) {throw new IllegalArgumentException();}
        children.add(index, node);
        // Example: adding x at 1 into [a, b, c] renumbers x to 1, b to 2 and c to 3.
        renumber(index);
        // The node is not detached from any earlier parent here; only its parent reference is
        // replaced.
        node.setParent(this);
        for (TreeNodeListener listener : listeners()) {
            listener.childChanged(this, TreeNodeListener.CHILD_ADDED, node);
        }
    }
    
    /**
     * 子ノードを除去します。
     *
     * @param node 子ノード。
     */
    public void remove(TreeNode node) {
        // Only this exact instance matches, since equals is not overridden; a node that is not a
        // child returns without events.
        int index = children.indexOf(node);
        if (index < 0) {return;}
        children.remove(index);
        // Example: removing b from [a, b, c] renumbers c to 1; the removed node keeps its old
        // number.
        renumber(index);
        node.setParent(null);
        for (TreeNodeListener listener : listeners()) {
            listener.childChanged(this, TreeNodeListener.CHILD_REMOVED, node);
        }
    }
    
    public int indexOf(TreeNode node) {
        return children.indexOf(node);
    }
    
    public TreeNode getChild(int index) {
        return children.get(index);
    }
    
    public int getChildrenCount() {
        return children.size();
    }
    
    /**
     * 指定されたコンテンツクラスのファクトリを返します。
     *
     * @param contentClass コンテンツクラス。
     * @return ファクトリ。
     */
    public RichContentFactory getRichContentFactory(Class<?> contentClass) {
        // Only ImageContent has a factory; any other class, including a subclass, throws.
        if (contentClass != ImageContent.class) {
            throw new IllegalArgumentException();
        }
        return IMAGE_FACTORY;
    }
    
    /**
     * このノード以下を複製します。コンテンツのデータはデータストア間でコピーされます。
     *
     * @param sourceStore このノードのデータストア。
     * @param destStore   複製のデータストア。
     * @param taskStatus  ステータス。ノードごとに進めます。
     * @return 複製。
     * @throws IOException 入出力エラー発生時。
     */
    public TreeNode copyNode(DataStore sourceStore, DataStore destStore,
            TaskStatus taskStatus) throws IOException {
        TreeNode dest = new TreeNode();
        // Because the order is properties, content, then children, progress advances once per node
        // in pre-order and totals the subtree's node count.
        dest.copyProperties(this);
        if (content != null) {
            dest.setContent(content.copyContent(sourceStore, destStore));
        }
        taskStatus.progress();
        for (int i = 0; i < children.size(); i++) {
            // Each child copy is appended through add, which sets its parent and renumbers it to
            // its index.
            dest.add(children.get(i).copyNode(sourceStore, destStore, taskStatus));
        }
        return dest;
    }
    
    /**
     * 指定されたノード以下の内容をこのノードに取り込みます。
     *
     * @param node        取り込むノード。
     * @param sourceStore 取り込むノードのデータストア。
     * @param destStore   このノードのデータストア。
     * @param taskStatus  ステータス。ノードごとに進めます。
     * @return このノード。
     * @throws IOException 入出力エラー発生時。
     */
    public TreeNode importNode(TreeNode node, DataStore sourceStore, DataStore destStore,
            TaskStatus taskStatus) throws IOException {
        // Unlike copyNode, this overwrites the receiver in place: existing children are kept and
        // the imported ones are appended after them, and existing content stays when the source
        // has none.
        copyProperties(node);
        if (node.getContent() != null) {
            setContent(node.getContent().importContent(this, sourceStore, destStore));
        }
        taskStatus.progress();
        for (int i = 0; i < node.getChildrenCount(); i++) {
            // Each child is imported into a fresh node before it is added, so its content import
            // receives that new node as the owner.
            add(new TreeNode().importNode(node.getChild(i), sourceStore, destStore, taskStatus));
        }
        return this;
    }
    
    /**
     * Copies every property except content, children and parent; each setter fires its own event
     * on the receiving node.
     */
    private void copyProperties(TreeNode node) {
        setText(node.getText());
        setExpand(node.isExpand());
        setNumber(node.getNumber());
        setSelected(node.isSelected());
        setNodeType(node.getNodeType());
        setCreate_time(node.getCreate_time());
        setUpdate_time(node.getUpdate_time());
        setForeground(node.getForeground());
        setBackground(node.getBackground());
        setTextEditable(node.isTextEditable());
        Metadata[] metadatas = node.getMetadatas();
        for (int i = 0; i < metadatas.length; i++) {
            if (metadatas[i] != null) {
                // A fresh Metadata built from the text alone, so the copy shares no Metadata
                // instances with the source, and null gaps survive as null.
                metadatas[i] = new Metadata(metadatas[i].getText());
            }
        }
        setMetadatas(metadatas);
    }
    
    private void setParent(TreeNode parent) {
        this.parent = parent;
        for (TreeNodeListener listener : listeners()) {
            listener.parentChanged(this, parent);
        }
    }
    
    private void renumber(int from) {
        for (int i = from; i < children.size(); i++) {
            children.get(i).setNumber(i);
        }
    }
    
    /**
     * A snapshot array, so a listener may add or remove listeners during dispatch without a
     * ConcurrentModificationException.
     */
    private TreeNodeListener[] listeners() {
        return listeners.toArray(new TreeNodeListener[listeners.size()]);
    }
    
    private void firePropertyChanged(int property, Object oldValue) {
        for (TreeNodeListener listener : listeners()) {
            listener.propertyChanged(this, property, oldValue);
        }
    }
}
