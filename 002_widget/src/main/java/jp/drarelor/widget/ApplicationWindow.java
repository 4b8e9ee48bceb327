package jp.drarelor.widget;

/**
 * {@link Application} が管理するウィンドウ．
 * 実装クラスは Application を引数に取る public コンストラクタを持つ．
 */
public interface ApplicationWindow {
    /**
     * 編集ステータスフラグが設定されているか取得する．
     * 設定されている場合，閉じる前に確認する．
     *
     * @return 未保存の編集がある場合true．
     */
    public boolean isEditFlag();

    /**
     * ウィンドウを廃棄する．
     */
    public void disposeWindow();
}
