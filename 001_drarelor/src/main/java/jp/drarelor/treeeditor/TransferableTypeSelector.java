package jp.drarelor.treeeditor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.text.JTextComponent;

/**
 * {@link TransferableNode#getTransferObject(Transferable, TransferableTypeSelector)}で、
 * 受け取ったデータからどの形式を取り出すかを選びます。
 */
public interface TransferableTypeSelector {
    
    /**
     * 取り出す形式を、優先する順に返します。
     *
     * @param trans 受け取ったデータ。
     * @return 形式。
     */
    public DataFlavor[] selectType(Transferable trans);
    
    /**
     * 文字列を貼り付けるテキストエリアを返します。
     *
     * @return テキストエリア。文字列もオブジェクトとして受け取る場合はnull。
     */
    public JTextComponent getPasteTextArea();
}
