/*
 * Reads and writes tree editor documents in two forms: a plain XML file holding one encoded
 * TreeNode, and a Zip archive holding root.xml and style.xml, with node data kept in a data store.
 * Saving builds the archive in a temporary file through a ZipOutputDataStore and then copies it to
 * the target. Loading picks the format from the file name alone. Each XML part first gets a SAX
 * pass that rejects elements outside a fixed set of tags, classes and method calls, and only then
 * are the same bytes given to XMLDecoder. Zip loading copies the decoded tree with both the
 * archive's store and the caller's DataStore. Image import, tab-indented text export and small
 * close and copy helpers sit beside these paths, and each method that begins progress on the
 * caller's TaskStatus ends it in a finally block.
 */
package jp.drarelor.treeeditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.RenderedImage;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.config.NodeColorStyle;
import jp.drarelor.treeeditor.image.ImageContent;

/**
 * TreeNodeのデータをロード/保存します。
 *
 */
public class TreeNodeDataManager {
    
    /**
     * Entry name of the encoded root TreeNode inside a Zip document; load reads it without
     * checking that it exists, unlike STYLE_XML.
     */
    public static final String ROOT_XML = "root.xml";
    
    /**
     * Entry name of the encoded DocumentStyle; load falls back to a new DocumentStyle when the
     * archive lacks it, while loadStyleFromZip reads it with no such check.
     */
    public static final String STYLE_XML = "style.xml";
    
    /**
     * isXml accepts this suffix as well as .xml, case-insensitively, so such files take the
     * plain-XML branch of load.
     */
    public static final String EXT_XML = ".xte";
    
    /**
     * Matched only by isZip; load itself treats any name that isXml rejects, including null, as a
     * Zip document.
     */
    public static final String EXT_ZIP = ".zte";
    
    /** XMLDecoderに読ませてよい要素。 */
    private static final Set<String> DECODER_TAGS = new HashSet<String>(Arrays.asList(
            "java", "object", "void", "array", "null", "string", "char",
            "boolean", "byte", "short", "int", "long", "float", "double"));
    
    /** XMLDecoderに生成させてよいクラス。ノードとスタイルのBeanと、その値のクラスです。 */
    private static final Set<String> DECODER_CLASSES = new HashSet<String>(Arrays.asList(
            TreeNode.class.getName(), Metadata.class.getName(), ImageContent.class.getName(),
            DocumentStyle.class.getName(), HandleColor.class.getName(),
            NodeColorStyle.class.getName(), MetadataDef.class.getName(),
            Color.class.getName(), Rectangle.class.getName(), Dimension.class.getName()));
    
    /** 既に出た値にidを付けるためにXMLEncoderが引数なしで呼ぶ、ノードのgetter。 */
    private static final Set<String> DECODER_GETTERS = new HashSet<String>(Arrays.asList(
            "isExpand", "isSelected", "isTextEditable"));
    
    /**
     * 指定されたファイル名がXMLかどうかを示します。
     *
     * @param filename ファイル名。
     * @return XMLの場合はtrue。
     */
    public static boolean isXml(String filename) {
        // A null name matches no format, so load sends it down the Zip branch.
        if (filename == null) {return false;}
        // Lowercasing makes the check case-insensitive, e.g. "Tree.XTE" becomes "tree.xte" and
        // matches EXT_XML.
        String lfilename = filename.toLowerCase();
        if (lfilename.endsWith(".xml") || lfilename.endsWith(EXT_XML)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 指定されたファイル名がZipファイルかどうかを示します。
     *
     * @param filename ファイル名。
     * @return Zipの場合はtrue。
     */
    public static boolean isZip(String filename) {
        if (filename == null) {return false;}
        // Case-insensitive suffix check; as in the other predicates, null yields false rather than
        // an exception.
        String lfilename = filename.toLowerCase();
        if (lfilename.endsWith(EXT_ZIP)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 指定されたファイル名が画像ファイルかどうかを示します。
     *
     * <p color="red">
     * 取り扱う画像フォーマットはJPG/PNG/GIF/BMPのみとしています。
     * </p>
     *
     * @param filename ファイル名。
     * @return 画像の場合はtrue。
     */
    public static boolean isImage(String filename) {
        if (filename == null) {return false;}
        // Only the trailing suffix counts: "Photo.JPG" lowercases to "photo.jpg" and is accepted,
        // while "a.png.txt" is not.
        String lfilename = filename.toLowerCase();
        if (lfilename.endsWith(".jpg") || lfilename.endsWith(".jpeg")
                || lfilename.endsWith(".png") || lfilename.endsWith(".gif")
                || lfilename.endsWith(".bmp")) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 指定されたファイル名の拡張子を置き換えた文字列を返します。
     *
     * <p color="yellow">
     * ドットは自分で付けてください。
     * </p>
     *
     * @param filename ファイル名。
     * @param newext   新しい拡張子。
     * @return 指定されたファイル名の拡張子を置き換えた文字列。
     */
    public static String replaceExt(String filename, String newext) {
        // Both arguments are required; newext is appended verbatim, so it must carry its own dot.
        if (filename == null || newext == null) {throw new IllegalArgumentException();}
        int pos = filename.lastIndexOf(".");
        // The dot counts as an extension only when it lies after the last path separator and isn't
        // the name's first character. With '/' as separator, "dir/a.txt" has pos 5 > 3+1 and
        // becomes "dir/a". ".hidden" has pos 0, not > -1+1, so it is kept whole. "d.x/f" has pos
        // 1, not > 3+1, so it is kept whole too.
        if (pos > filename.lastIndexOf(File.separatorChar) + 1) {
            filename = filename.substring(0, pos);
        }
        return filename + newext;
    }
    
    /**
     * 指定されたモデルを指定されたファイル名で保存します。
     * このメソッドはZipファイルで保存します。
     *
     * @param model     モデル。
     * @param filename  ファイル名。
     * @param taskStatus タスクステータス。
     */
    public static void save(TreeEditorModel model, String filename, TaskStatus taskStatus)
                                       throws IOException {
        File tempFile = null;
        try {
            // The archive is written to a temporary file first, so the target is opened only after
            // the whole Zip exists; if encoding throws, the target file is never touched.
            tempFile = File.createTempFile("treeNodeData", ".tmp");
            // Extra cleanup for the case where the delete in the outer finally doesn't take place.
            tempFile.deleteOnExit();
            OutputStream out = new FileOutputStream(tempFile);
            // That overload closes the stream it is given in its own finally, so the reference is
            // dropped before out is reused for the target file.
            save(model, new BufferedOutputStream(out), taskStatus);
            out = null;
            
            InputStream in = null;
            try {
                in = new FileInputStream(tempFile);
                out = new FileOutputStream(filename);
                // Second phase: a plain byte copy of the finished archive into the requested file;
                // the inner finally closes both streams even if the copy fails.
                copy(in, out);
            } finally {
                close(in); in = null;
                close(out); out = null;
            }
        } finally {
            // Runs on success and failure alike, so the temporary archive doesn't outlive the
            // call.
            if (tempFile != null) {tempFile.delete(); tempFile = null;}
        }
    }
    
    /**
     * 指定されたファイル名からノードを読み込みます。
     *
     * @param filename ファイル名。
     * @return ノード。
     * @throws IOException 入出力エラー発生時。
     */
    public static TreeNode loadNode(String filename) throws IOException {
        // createDecoder reads the whole file and closes the stream before decoding; an allowed
        // root object other than a TreeNode makes the cast throw ClassCastException.
        XMLDecoder d = createDecoder(new FileInputStream(filename));
        Object obj = d.readObject();
        d.close();
        return (TreeNode)obj;
    }
    
    /**
     * 指定されたファイル名からモデルを読み込みます。
     *
     * @param fileManager    ファイルマネージャ。
     * @param filename       ファイル名。
     * @param dataStore      データストア。
     * @param taskStatus     ステータス。
     * @return モデル。
     * @throws IOException    入出力エラー発生時。
     */
    public static TreeEditorModel load(FileManager fileManager,
            String filename, DataStore dataStore, TaskStatus taskStatus) throws IOException {
        
        InputStream in = null;
        try {
            in = new FileInputStream(filename);
            // The buffered wrapper is passed on, while the raw file stream is closed here in
            // finally.
            return load(fileManager, filename, new BufferedInputStream(in), dataStore, taskStatus);
        } finally {
            close(in); in = null;
        }
    }
    
    /**
     * 指定された入力ストリームからモデルを読み込みます。
     *
     * @param fileManager    ファイルマネージャ。
     * @param filename       ファイル名。
     * @param in             入力ストリーム。
     * @param dataStore      データストア。
     * @param taskStatus     ステータス。
     * @return モデル。
     * @throws IOException    入出力エラー発生時。
     */
    public static TreeEditorModel load(FileManager fileManager,
            String filename, InputStream in, DataStore dataStore,
            TaskStatus taskStatus) throws IOException {
        
        // Suffix for the progress messages so the file being read is shown; it stays empty when no
        // name is given.
        String msgopt = "";
        if (filename != null) {
            msgopt = " " + filename;
        }
        
        // Anything not ending in .xml or .xte, null included, is read as a Zip.
        if (isXml(filename)) {
            // One unit of progress, for the single decode step.
            taskStatus.begin("XTEファイルを読み込んでいます..." + msgopt, 1, true);
            try {
                TreeNode node = loadNode(in);
                taskStatus.progress();
                // The XML form carries no style, so the model is built from the node and store
                // only.
                return new TreeEditorModel(node, dataStore);
            } finally {
                taskStatus.end();
            }
            
        } else {
            // Four child statuses, used in order: open the archive, decode root.xml, decode
            // style.xml, copy the node data.
            TaskStatus[] subStatus =
                    taskStatus.beginSubTask("ZTEファイルを読み込んでいます..." + msgopt, 4);
            
            ZipInputDataStore sourceStore = null;
            try {
                subStatus[0].begin("ZTEファイルを読み込んでいます...", 1, true);
                
                sourceStore = new ZipInputDataStore(fileManager, in);
                subStatus[0].progress();
                subStatus[0].end();
                
                subStatus[1].begin(ROOT_XML + "を読み込んでいます...", 1, true);
                
                // root.xml is read unconditionally, unlike style.xml below; loadNode closes the
                // entry stream.
                TreeNode node = loadNode(sourceStore.load(ROOT_XML));
                subStatus[1].progress();
                subStatus[1].end();
                
                subStatus[2].begin(STYLE_XML + "を読み込んでいます...", 1, true);
                
                DocumentStyle style = null;
                // Archives without style.xml still load, with a default DocumentStyle.
                if (sourceStore.exists(STYLE_XML)) {
                    style = loadStyle(sourceStore.load(STYLE_XML));
                } else {
                    style = new DocumentStyle();
                }
                
                subStatus[2].progress();
                subStatus[2].end();
                
                // The last phase is sized by the tree's node count, and its status is handed to
                // copyNode to advance.
                subStatus[3].begin("データを解析しています...",
                        TreeNodeUtil.countNodes(node), false);
                // copyNode gets both the archive store and the caller's store, and the model is
                // built from the returned copy rather than the decoded node; the archive store is
                // disposed in finally either way.
                TreeNode copied = node.copyNode(sourceStore, dataStore, subStatus[3]);
                subStatus[3].end();
                
                return new TreeEditorModel(copied, style, dataStore);
            } finally {
                // sourceStore is still null only if opening the archive failed.
                if (sourceStore != null) {
                    sourceStore.dispose();
                }
                taskStatus.end();
            }
        }
    }
    
    /**
     * 指定されたモデルを指定されたOutputStreamに保存します。
     *
     * @param model      モデル。
     * @param out        出力ストリーム。
     * @param taskStatus ステータス。
     * @throws IOException 入出力エラー発生時。
     */
    public static void save(TreeEditorModel model, OutputStream out, TaskStatus taskStatus)
                                       throws IOException {
        // The total is 4 for the four explicit progress calls below plus one unit per node;
        // importNode is given the same status.
        taskStatus.begin("保存しています...",
                4 + TreeNodeUtil.countNodes(model.getRootNode()), false);
        try {
            ZipOutputDataStore dataStore = new ZipOutputDataStore(out);
            
            // The model's tree is imported into a fresh TreeNode together with the Zip store, and
            // root.xml encodes that import rather than the live root.
            TreeNode rootNode = new TreeNode().importNode(
                    model.getRootNode(), model.getDataStore(), dataStore, taskStatus);
            
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            

            // XMLEncoder writes its document out when it is closed, so byteOut is read only after
            // e.close().
            XMLEncoder e = new XMLEncoder(byteOut);
            e.writeObject(rootNode);
            
            e.close();
            byteOut.flush();
            taskStatus.progress();
            
            
            dataStore.save(ROOT_XML, new ByteArrayInputStream(byteOut.toByteArray()));
            taskStatus.progress();
            
            
            // Empties the buffer for reuse; without the reset the style.xml entry would begin with
            // the root XML.
            byteOut.reset();
            

            e = new XMLEncoder(byteOut);
            
            // A fresh DocumentStyle receives a copy of the model's style, and that copy is what
            // gets encoded.
            DocumentStyle saveDocStyle = new DocumentStyle();
            DocumentStyle.copy(model.getStyle(), saveDocStyle);
            
            e.writeObject(saveDocStyle);
            
            e.close();
            byteOut.flush();
            taskStatus.progress();
            
            dataStore.save(STYLE_XML, new ByteArrayInputStream(byteOut.toByteArray()));
            
            // The Zip store is disposed before out is flushed; out is closed in finally on every
            // path, so callers must not use it afterward.
            dataStore.dispose();
            taskStatus.progress();
            out.flush();
            
        } finally {
            close(out);
            taskStatus.end();
        }
    }
    
    /**
     * 指定された入力ストリームからノードを読み込みます。
     *
     * <p>なお、本メソッドは入力ストリームを閉じます。</p>
     *
     * @param in 入力ストリーム。
     * @return ノード。
     * @throws IOException 入出力エラー発生時。
     */
    public static TreeNode loadNode(InputStream in) throws IOException {
        try {
            XMLDecoder d = createDecoder(in);
            Object obj = d.readObject();
            d.close();
            
            // Fails with ClassCastException if the root object is an allowed class other than
            // TreeNode.
            return (TreeNode)obj;
        } finally {
            close(in);
        }
    }
    /**
     * 指定された入力ストリームを読み切って閉じ、その内容を読むXMLDecoderを返します。
     * ノードとスタイルのBean以外のクラスの生成や、addと、値にidを付けるだけの引数なしのノードのgetterとの
     * ほかのメソッドの呼び出しを含むXMLは読み込みません。
     *
     * @param in 入力ストリーム。
     * @return XMLDecoder。
     * @throws IOException 入出力エラー発生時、または読み込めない内容の場合。
     */
    private static XMLDecoder createDecoder(InputStream in) throws IOException {
        // The whole input is buffered in memory so the same bytes can be scanned by SAX and then
        // decoded.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            copy(in, buf);
        } finally {
            close(in);
        }
        byte[] data = buf.toByteArray();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Rejects any DOCTYPE, so documents with a DTD or entity declarations fail the scan;
            // if the parser doesn't recognize this Apache Xerces feature name, setFeature throws
            // and the failure becomes an IOException below.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // This pass builds nothing: the handler only throws at the first element outside the
            // allowed set.
            factory.newSAXParser().parse(new ByteArrayInputStream(data),
                    new DefaultHandler() {
                /** 開いている要素が、値にidを付けるだけのgetterの呼び出しかどうか。 */
                private boolean getter = false;
                
                @Override
                public void startElement(String uri, String localName, String qName,
                        Attributes attrs) throws SAXException {
                    String cls = attrs.getValue("class");
                    String method = attrs.getValue("method");
                    // A listed getter passes only with an id attribute: <void id="Boolean0"
                    // method="isExpand"/> passes, while <void method="isExpand"/> is rejected.
                    boolean idGetter = attrs.getValue("id") != null && DECODER_GETTERS.contains(method);
                    // Rejected: any element nested inside an id getter, a tag outside
                    // DECODER_TAGS, a field attribute, property="class", a method other than add
                    // or an id getter, and a class outside DECODER_CLASSES. The class attribute of
                    // the java element is exempt. E.g. <object class="java.util.Date"> fails the
                    // last test.
                    if (getter || !DECODER_TAGS.contains(qName) || attrs.getValue("field") != null
                            || "class".equals(attrs.getValue("property"))
                            || (method != null && !method.equals("add") && !idGetter)
                            || (cls != null && !qName.equals("java") && !DECODER_CLASSES.contains(cls))) {
                        throw new SAXException("読み込めない要素です: <" + qName + "> "
                                + (cls != null ? cls : method != null ? method : ""));
                    }
                    // Set after the checks, so the getter's own element passes but any child it
                    // opens fails.
                    getter = idGetter;
                }
                
                @Override
                public void endElement(String uri, String localName, String qName) {
                    // Any end tag clears the flag; since a getter element may not have children,
                    // the next end tag after one is its own.
                    getter = false;
                }
            });
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        } catch (SAXException e) {
            // Both failures surface as IOException, so callers keep a single error path; the SAX
            // message names the rejected tag and its class or method.
            throw new IOException(e.getMessage(), e);
        }
        // The decoder reads exactly the bytes that passed the scan, not the input stream, which is
        // already closed.
        return new XMLDecoder(new ByteArrayInputStream(data));
    }
    
    /**
     * 指定されたZipファイルからスタイルデータを読み込んで返します。
     *
     * @param fileManager 一時ファイルマネージャ。
     * @param file        Zipファイル。
     * @return ドキュメントスタイル。
     * @throws IOException 入出力エラー発生時。
     */
    public static DocumentStyle loadStyleFromZip(FileManager fileManager, File file)
                                            throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Delegates to the stream overload; the file stream is closed here in finally.
            return loadStyleFromZip(fileManager, new BufferedInputStream(in));
        } finally {
            if (in != null) {
                close(in); in = null;
            }
        }
    }
    
    /**
     * 指定された入力ストリームからZipデータを読み込んでドキュメントスタイルを返します。
     *
     * @param fileManager 一時ファイルマネージャ。
     * @param in          入力ストリーム。
     * @return ドキュメントスタイル。
     * @throws IOException 入出力エラー発生時。
     */
    public static DocumentStyle loadStyleFromZip(FileManager fileManager, InputStream in)
            throws IOException {
        ZipInputDataStore sourceStore = null;
        try {
            sourceStore = new ZipInputDataStore(fileManager, in);
            // Reads style.xml without the exists check that load uses.
            return loadStyle(sourceStore.load(STYLE_XML));
        } finally {
            if (sourceStore != null) {
                // Disposed on every path once the archive has been opened.
                sourceStore.dispose();
            }
            sourceStore = null;
        }
    }
    
    /**
     * 指定された入力ストリームからドキュメントスタイルを読み込みます。
     *
     * <p>なお、本メソッドは入力ストリームを閉じます。</p>
     *
     * @param in 入力ストリーム。
     * @return ドキュメントスタイル。
     * @throws IOException 入出力エラー発生時。
     */
    public static DocumentStyle loadStyle(InputStream in) throws IOException {
        try {
            XMLDecoder d = createDecoder(in);
            Object obj = d.readObject();
            d.close();
            
            // Fails with ClassCastException if the root object isn't a DocumentStyle.
            return (DocumentStyle)obj;
        } finally {
            close(in);
        }
    }
    
    /**
     * 指定された画像を読み込みます。
     *
     * @param context        コンテキストノード。
     * @param image          画像。
     * @param fileManager    ファイルマネージャ。
     * @param dataStore      データストア。
     * @param taskStatus     ステータス。
     * @return 画像コンテンツ。
     * @throws IOException 読み込みに失敗した場合。
     */
    public static ImageContent loadImage(TreeNode context, RenderedImage image,
            FileManager fileManager, DataStore dataStore, TaskStatus taskStatus)
            throws IOException {
        // Every argument is required; a null fails before any status is begun or any temp file is
        // created.
        if (context == null || image == null || fileManager == null
                || dataStore == null || taskStatus == null) {
            throw new IllegalArgumentException();
        }
        
        InputStream in = null;
        // Two units: writing the PNG and creating the content.
        taskStatus.begin("画像のインポート中...", 2, false);
        
        File file = null;
        try {
            // The in-memory image is written as PNG to a temp file so that the content factory
            // receives a file name and a stream, as in the file overload.
            file = fileManager.createTempFile("importedimage", ".png");
            ImageIO.write(image, "png", file);
            taskStatus.progress();
            
            in = new FileInputStream(file);
            BufferedInputStream bufIn = new BufferedInputStream(in);
            
            // The context node's factory for ImageContent receives the store, then the name and
            // the buffered stream packed as an Object array.
            ImageContent content = (ImageContent)context.getRichContentFactory(ImageContent.class)
                    .create(dataStore, new Object[]{file.getName(), bufIn});
            
            // The temp file's generated name becomes the content's filename.
            content.setFilename(file.getName());
            taskStatus.progress();
            
            return content;
        } finally {
            
            taskStatus.end();
            // The stream is closed before the temp file is deleted below.
            close(in); in = null;
            if (file != null) {
                file.delete();
                file = null;
            }
        }
    }
    
    /**
     * 指定された画像ファイルを読み込みます。
     *
     * @param context        コンテキストノード。
     * @param file           画像ファイル。
     * @param dataStore      データストア。
     * @param taskStatus     ステータス。
     * @return 画像コンテンツ。
     * @throws IOException 読み込みに失敗した場合。
     */
    public static ImageContent loadImage(TreeNode context, File file,
            DataStore dataStore, TaskStatus taskStatus) throws IOException {
        if (context == null || file == null || dataStore == null || taskStatus == null) {
            throw new IllegalArgumentException();
        }
        
        InputStream in = null;
        // One unit of progress; the file's name is shown in the message.
        taskStatus.begin("画像のインポート中... " + file.getName(), 1, false);
        
        try {
            in = new FileInputStream(file);
            BufferedInputStream bufIn = new BufferedInputStream(in);
            
            // Same factory call as the image overload, but it reads the given file directly, and
            // that file is left in place.
            ImageContent content = (ImageContent)context.getRichContentFactory(ImageContent.class)
                    .create(dataStore, new Object[]{file.getName(), bufIn});
            
            content.setFilename(file.getName());
            taskStatus.progress();
            
            return content;
        } finally {
            taskStatus.end();
            close(in); in = null;
        }
    }
    
    /**
     * 指定されたノードをテキスト形式でエクスポートします。
     *
     * @param node 出力するノード。
     * @param ps   出力ストリーム。
     * @throws IOException 入出力エラーが発生した場合。
     */
    public static void exportText(TreeNode node, PrintStream ps) throws IOException {
        // Writes the whole subtree and then closes ps, so callers can't write more to it.
        writeNode(node, ps, 0);
        ps.close();
    }
    
    /**
     * Pre-order walk: a node's text, after one tab per level, then each child at level + 1. E.g. A
     * with child B, whose child is C, prints A, then one tab and B, then two tabs and C; the
     * recursion is as deep as the tree.
     */
    private static void writeNode(TreeNode node, PrintStream ps, int level) {
        
        for (int i = 0; i < level; i++) {
            ps.print("\t");
        }
        
        ps.println(node.getText());
        
        for (int c = 0; c < node.getChildrenCount(); c++) {
            writeNode(node.getChild(c), ps, level + 1);
        }
    }
    
    
    /**
     * 指定された入力ストリームを閉じます。
     * nullはスキップされ、IOExceptionは無視されます。
     *
     * @param in 入力ストリーム。
     */
    public static void close(InputStream in) {
        // Null is skipped and close failures are swallowed, so this can run in finally blocks
        // without replacing the exception already in flight.
        if (in == null) {return;}
        try {
            in.close();
        } catch (IOException e) {
            // Ignored.
        }
    }
    
    /**
     * 指定された出力ストリームを閉じます。
     * nullはスキップされ、IOExceptionは無視されます。
     *
     * @param out 出力ストリーム。
     */
    public static void close(OutputStream out) {
        // Same rules as the InputStream overload: null is skipped and an IOException from close is
        // dropped.
        if (out == null) {return;}
        try {
            out.close();
        } catch (IOException e) {
            // Ignored.
        }
    }
    
    /**
     * 指定された入力ストリームを出力ストリームにコピーします。
     *
     * @param in  入力ストリーム。
     * @param out 出力ストリーム。
     * @throws IOException 入出力エラーが発生した場合。
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Both streams are required; neither is closed here, which leaves closing to the caller.
        if (in == null || out == null) {
            throw new IllegalArgumentException();
        }
        BufferedInputStream bin = new BufferedInputStream(in);
        BufferedOutputStream bout = new BufferedOutputStream(out);
        
        int ch = -1;
        
        // Byte-at-a-time loop over the buffered wrappers, running until read returns -1 at end of
        // stream.
        while ((ch = bin.read()) != -1) {
            bout.write(ch);
        }
        
        // Pushes bout's buffered tail into out; without it the last bytes could stay in bout,
        // which is never closed.
        bout.flush();
    }
}
