package jp.drarelor.widget.event;

import java.util.EventListener;

/**
 * ApplicationConfigの変更を受け取るリスナー．
 */
public interface ApplicationConfigListener extends EventListener {
    /** 設定が読み込み直された． */
    public void configReloaded(ApplicationConfigEvent event);

    /** アクション定義が追加された． */
    public void actionApppended(ApplicationConfigEvent event);

    /** アクション定義が削除された． */
    public void actionRemoved(ApplicationConfigEvent event);

    /** アクション定義が変更された． */
    public void actionChanged(ApplicationConfigEvent event);

    /** 項目が追加された． */
    public void itemApppended(ApplicationConfigEvent event);

    /** 項目が削除された． */
    public void itemRemoved(ApplicationConfigEvent event);

    /** 項目が置き換えられた． */
    public void itemChanged(ApplicationConfigEvent event);
}
