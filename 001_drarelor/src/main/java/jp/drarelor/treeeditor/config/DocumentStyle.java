/*
 * Holds a document's style: the topic and text handle colours, a list of node colour styles and
 * the metadata definitions, and tells registered DocumentStyleListeners about each change. The
 * setters reject null, store the value and fire the matching event. copy builds a style whose
 * colours and colour styles are duplicated but whose MetadataDef objects are shared. Listeners are
 * snapshotted into an array before each notification, so a listener may add or remove listeners
 * during its callback without disturbing the loop.
 */
package jp.drarelor.treeeditor.config;

import java.util.ArrayList;
import java.util.List;

import jp.drarelor.treeeditor.MetadataDef;

/**
 * ドキュメントのスタイルです。
 */
public class DocumentStyle {
    
    /** プロパティ：トピックのハンドルの色 */
    public static final int PROP_TOPIC_HANDLE_COLOR = 5;
    
    /** プロパティ：テキストのハンドルの色 */
    public static final int PROP_TEXT_HANDLE_COLOR = 6;
    
    /** プロパティ：ノードの色スタイル */
    public static final int PROP_NODE_COLOR_STYLES = 7;
    
    /** トピックのハンドルの色です。 */
    private HandleColor topicHandleColor = HandleColor.getDefaultTopicColor();
    
    /** テキストのハンドルの色です。 */
    private HandleColor textHandleColor = HandleColor.getDefaultTextColor();
    
    /** ノードの色スタイルです。 */
    private List<NodeColorStyle> nodeColorStyles = new ArrayList<NodeColorStyle>();
    
    /** メタデータ定義です。 */
    private ArrayList<MetadataDef> metadataDefs = new ArrayList<MetadataDef>();
    
    /** リスナです。 */
    private transient ArrayList<DocumentStyleListener> listeners =
            new ArrayList<DocumentStyleListener>();
    
    /**
     * インスタンスを作成します。
     */
    public DocumentStyle() {
    }
    
    /**
     * トピックのハンドルの色を返します。
     *
     * @return トピックのハンドルの色。
     */
    public HandleColor getTopicHandleColor() {
        return topicHandleColor;
    }
    
    /**
     * トピックのハンドルの色を設定します。
     *
     * @param topicHandleColor トピックのハンドルの色。
     */
    public void setTopicHandleColor(HandleColor topicHandleColor) {
        if (topicHandleColor == null) {throw new IllegalArgumentException();}
        this.topicHandleColor = topicHandleColor;
        fireStyleUpdated(PROP_TOPIC_HANDLE_COLOR);
    }
    
    /**
     * テキストのハンドルの色を返します。
     *
     * @return テキストのハンドルの色。
     */
    public HandleColor getTextHandleColor() {
        return textHandleColor;
    }
    
    /**
     * テキストのハンドルの色を設定します。
     *
     * @param textHandleColor テキストのハンドルの色。
     */
    public void setTextHandleColor(HandleColor textHandleColor) {
        if (textHandleColor == null) {throw new IllegalArgumentException();}
        this.textHandleColor = textHandleColor;
        fireStyleUpdated(PROP_TEXT_HANDLE_COLOR);
    }
    
    /**
     * ノードの色スタイルのリストを返します。
     * 返されるリストはこのスタイルが保持しているものそのものです。
     *
     * @return ノードの色スタイルのリスト。
     */
    public List<NodeColorStyle> getNodeColorStyles() {
        // Changing the returned list directly fires no event; setNodeColorStyles is what fires
        // PROP_NODE_COLOR_STYLES.
        return nodeColorStyles;
    }
    
    /**
     * ノードの色スタイルを設定します。
     *
     * @param nodeColorStyles ノードの色スタイルのリスト。
     */
    public void setNodeColorStyles(List<NodeColorStyle> nodeColorStyles) {
        if (nodeColorStyles == null) {throw new IllegalArgumentException();}
        // The list is copied, so later changes to the caller's list do not reach this style, while
        // the NodeColorStyle objects themselves are shared.
        this.nodeColorStyles = new ArrayList<NodeColorStyle>(nodeColorStyles);
        fireStyleUpdated(PROP_NODE_COLOR_STYLES);
    }
    
    /**
     * メタデータ定義を返します。
     *
     * @return メタデータ定義の配列。
     */
    public MetadataDef[] getMetadataDefs() {
        // A new array is built on each call, so editing it does not change the style; the setter,
        // remove and update methods are the way to change definitions.
        return metadataDefs.toArray(new MetadataDef[metadataDefs.size()]);
    }
    
    /**
     * メタデータ定義をすべて置き換えます。
     *
     * @param defs メタデータ定義の配列。
     */
    public void setMetadataDefs(MetadataDef[] defs) {
        if (defs == null) {throw new IllegalArgumentException();}
        metadataDefs = new ArrayList<MetadataDef>();
        for (int i = 0; i < defs.length; i++) {
            metadataDefs.add(defs[i]);
        }
        fireMetadataDefsUpdated();
    }
    
    /**
     * 指定されたメタデータ定義を除去します。
     * 見つからない場合は何もしません。
     *
     * @param def メタデータ定義。
     */
    public void removeMetadataDef(MetadataDef def) {
        for (int i = 0; i < metadataDefs.size(); i++) {
            // Matching is by identity rather than equals, so only that same instance is removed,
            // and only its first occurrence; no event fires when nothing matches.
            if (metadataDefs.get(i) == def) {
                metadataDefs.remove(i);
                fireMetadataDefRemoved(def);
                return;
            }
        }
    }
    
    /**
     * 指定された位置のメタデータ定義を置き換えます。
     *
     * @param index 位置。
     * @param def   メタデータ定義。
     */
    public void updateMetadataDef(int index, MetadataDef def) {
        if (def == null) {throw new IllegalArgumentException();}
        // index must lie in 0 to size minus 1, or ArrayList.set throws IndexOutOfBoundsException
        // before any event fires.
        metadataDefs.set(index, def);
        fireMetadataDefChanged(def);
    }
    
    /**
     * リスナを追加します。
     *
     * @param l リスナ。
     */
    public void addDocumentStyleListener(DocumentStyleListener l) {
        if (l == null) {throw new IllegalArgumentException();}
        listeners.add(l);
    }
    
    /**
     * リスナを除去します。
     *
     * @param l リスナ。
     */
    public void removeDocumentStyleListener(DocumentStyleListener l) {
        // Removes the first equal entry; a listener that was never added is ignored.
        listeners.remove(l);
    }
    
    /**
     * 複製を返します。リスナは複製されず、メタデータ定義は共有されます。
     *
     * @return 複製。
     */
    public DocumentStyle copy() {
        // The new style starts with default colours and no listeners, so the setters called during
        // copy notify no one.
        DocumentStyle style = new DocumentStyle();
        copy(this, style);
        return style;
    }
    
    /**
     * 指定されたスタイルの内容を複製して設定します。
     * 設定はコピー先のセッタを通して行われるため、コピー先のリスナに通知されます。
     *
     * @param src  コピー元。
     * @param dest コピー先。
     */
    public static void copy(DocumentStyle src, DocumentStyle dest) {
        // Because it goes through dest's setters, dest fires four events in this order: topic
        // colour, text colour, colour styles, then metadataDefsUpdated.
        if (src == null || dest == null) {throw new IllegalArgumentException();}
        
        // Handle colours and each NodeColorStyle are duplicated through their copy methods, so
        // editing dest leaves src unchanged.
        dest.setTopicHandleColor(src.getTopicHandleColor().copy());
        dest.setTextHandleColor(src.getTextHandleColor().copy());
        
        List<NodeColorStyle> srcStyles = src.getNodeColorStyles();
        ArrayList<NodeColorStyle> styles = new ArrayList<NodeColorStyle>();
        for (int i = 0; i < srcStyles.size(); i++) {
            styles.add(srcStyles.get(i).copy());
        }
        dest.setNodeColorStyles(styles);
        
        // メタデータ定義は置き換えて変更するため複製しません。カラムの操作が同じ定義を探せるようにします。
        dest.setMetadataDefs(src.getMetadataDefs());
    }
    
    /**
     * The snapshot used by every fire method, so listener changes made during a callback take
     * effect only at the next notification.
     */
    private DocumentStyleListener[] copyListeners() {
        return listeners.toArray(new DocumentStyleListener[listeners.size()]);
    }
    
    private void fireStyleUpdated(int prop) {
        DocumentStyleListener[] ls = copyListeners();
        for (int i = 0; i < ls.length; i++) {
            ls[i].styleUpdated(this, prop);
        }
    }
    
    private void fireMetadataDefsUpdated() {
        DocumentStyleListener[] ls = copyListeners();
        for (int i = 0; i < ls.length; i++) {
            ls[i].metadataDefsUpdated(this);
        }
    }
    
    private void fireMetadataDefRemoved(MetadataDef def) {
        DocumentStyleListener[] ls = copyListeners();
        for (int i = 0; i < ls.length; i++) {
            ls[i].metadataDefRemoved(this, def);
        }
    }
    
    private void fireMetadataDefChanged(MetadataDef def) {
        DocumentStyleListener[] ls = copyListeners();
        for (int i = 0; i < ls.length; i++) {
            ls[i].metadataDefChanged(this, def);
        }
    }
}
