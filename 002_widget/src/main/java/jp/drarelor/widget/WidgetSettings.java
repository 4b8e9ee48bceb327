/*
 * Holds the look-and-feel choices that WidgetMaker.configureUI reads: a LookAndFeel instance, a
 * Plastic theme, several JGoodies Looks options, and header and border hints for menu bars and
 * tool bars. createDefault fills the theme and global options from the current JGoodies Looks
 * values and leaves the bar hints null. The look and feel is chosen separately, by class name,
 * through setSelectedLookAndFeel. Every other member only returns a stored value.
 */
package jp.drarelor.widget;

import com.jgoodies.looks.BorderStyle;
import com.jgoodies.looks.HeaderStyle;
import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticTheme;

import javax.swing.LookAndFeel;

/**
 * LookAndFeel，テーマ，ツールバーやメニューバーの外観の設定値．
 *
 * @see WidgetMaker#configureUI(WidgetSettings)
 */
public class WidgetSettings {
    /**
     * Null until setSelectedLookAndFeel succeeds, because createDefault does not set it.
     */
    private LookAndFeel selectedLookAndFeel;
    private PlasticTheme selectedTheme;
    private String plasticTabStyle;
    private boolean plasticHighContrastFocusEnabled;
    private boolean useNarrowButtons;
    private boolean tabIconsEnabled;
    /**
     * Boxed so it can hold null, unlike the primitive flags above; createDefault fills it from
     * Options.
     */
    private Boolean popupDropShadowEnabled;
    /**
     * This header style and the border styles and 3D hints after it are left null by
     * createDefault.
     */
    private HeaderStyle menuBarHeaderStyle;
    private BorderStyle menuBarPlasticBorderStyle;
    private BorderStyle menuBarWindowsBorderStyle;
    private Boolean menuBar3DHint;
    private HeaderStyle toolBarHeaderStyle;
    private BorderStyle toolBarPlasticBorderStyle;
    private BorderStyle toolBarWindowsBorderStyle;
    private Boolean toolBar3DHint;

    /**
     * JGoodies Looks の既定値による設定を生成する．外観のヒントは指定しない（null）．
     *
     * @return WidgetSettings．
     */
    public static WidgetSettings createDefault() {
        WidgetSettings settings = new WidgetSettings();
        // Reads the current static values of PlasticLookAndFeel and Options, so the defaults
        // reflect any global change made before this call.
        settings.selectedTheme = PlasticLookAndFeel.createMyDefaultTheme();
        settings.plasticTabStyle = PlasticLookAndFeel.getTabStyle();
        settings.plasticHighContrastFocusEnabled = PlasticLookAndFeel.getHighContrastFocusColorsEnabled();
        settings.useNarrowButtons = Options.getUseNarrowButtons();
        settings.tabIconsEnabled = Options.isTabIconsEnabled();
        settings.popupDropShadowEnabled = Boolean.valueOf(Options.isPopupDropShadowEnabled());
        return settings;
    }

    /**
     * 使用するLookAndFeelをクラス名で指定する．
     *
     * @param className LookAndFeelのクラス名．
     * @throws WidgetRuntimeException LookAndFeelを生成できない場合．
     */
    public void setSelectedLookAndFeel(String className) {
        try {
            // Constructed through its no-argument constructor; an unknown or null name, or a class
            // that is not a LookAndFeel, ends in the catch below and is rethrown unchecked with
            // the cause kept.
            this.selectedLookAndFeel = (LookAndFeel) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new WidgetRuntimeException(e);
        }
    }

    public LookAndFeel getSelectedLookAndFeel() {
        return selectedLookAndFeel;
    }

    public PlasticTheme getSelectedTheme() {
        return selectedTheme;
    }

    public String getPlasticTabStyle() {
        return plasticTabStyle;
    }

    public boolean isPlasticHighContrastFocusEnabled() {
        return plasticHighContrastFocusEnabled;
    }

    public boolean isUseNarrowButtons() {
        return useNarrowButtons;
    }

    public boolean isTabIconsEnabled() {
        return tabIconsEnabled;
    }

    /**
     * Returns the boxed value, so callers must allow for null.
     */
    public Boolean isPopupDropShadowEnabled() {
        return popupDropShadowEnabled;
    }

    public HeaderStyle getMenuBarHeaderStyle() {
        return menuBarHeaderStyle;
    }

    public BorderStyle getMenuBarPlasticBorderStyle() {
        return menuBarPlasticBorderStyle;
    }

    public BorderStyle getMenuBarWindowsBorderStyle() {
        return menuBarWindowsBorderStyle;
    }

    public Boolean getMenuBar3DHint() {
        return menuBar3DHint;
    }

    public HeaderStyle getToolBarHeaderStyle() {
        return toolBarHeaderStyle;
    }

    public BorderStyle getToolBarPlasticBorderStyle() {
        return toolBarPlasticBorderStyle;
    }

    public BorderStyle getToolBarWindowsBorderStyle() {
        return toolBarWindowsBorderStyle;
    }

    public Boolean getToolBar3DHint() {
        return toolBar3DHint;
    }
}
