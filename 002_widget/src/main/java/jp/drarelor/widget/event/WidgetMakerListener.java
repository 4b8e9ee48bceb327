package jp.drarelor.widget.event;

import java.util.EventListener;

/**
 * ApplicationWidgetMakerのイベントを受け取るリスナー．
 */
public interface WidgetMakerListener extends EventListener {
    /** ウィジットが再構築された． */
    public void widgetRestructed(WidgetMakerEvent event);

    /** ウィジットが追加された． */
    public void widgetAppended(WidgetMakerEvent event);

    /** ウィジットが削除された． */
    public void widgetRemoved(WidgetMakerEvent event);

    /** ウィジットのActionが変更された． */
    public void widgetChanged(WidgetMakerEvent event);

    /** コンポーネントが登録された． */
    public void componentRegistered(WidgetMakerEvent event);

    /** コンポーネントの登録が解除された． */
    public void componentUnregistered(WidgetMakerEvent event);
}
