/*
 * Holds the five AWT colors used to paint a handle: two backgrounds, a border, and a face
 * highlight and shadow. The field initializers give a neutral default, and two static factories
 * return fresh instances with preset values for topics and for text. Every setter rejects null, so
 * each getter always returns a non-null Color. copy builds a new instance through those same
 * setters.
 */
package jp.drarelor.treeeditor.config;

import java.awt.Color;

/**
 * ハンドルの色です。
 */
public class HandleColor {
    
    /** 背景色1です。 */
    private Color background1 = new Color(230, 230, 230);
    
    /** 背景色2です。 */
    private Color background2 = new Color(200, 200, 200);
    
    /** 枠線の色です。 */
    private Color border = new Color(100, 100, 100);
    
    /** 表面のハイライト色です。 */
    private Color faceHighlight = new Color(255, 255, 255);
    
    /** 表面の影の色です。 */
    private Color faceShadow = new Color(120, 120, 120);
    
    /**
     * インスタンスを作成します。
     */
    public HandleColor() {
    }
    
    /**
     * トピックのデフォルトの色を返します。
     *
     * @return 新しいハンドルの色。
     */
    public static HandleColor getDefaultTopicColor() {
        // Each call builds a new object, so a caller may change the returned colors without
        // affecting what later callers get.
        HandleColor color = new HandleColor();
        // Here, as in the field defaults, every RGB component of background1 is larger than the
        // matching one of background2, e.g. red 220 against 176.
        color.setBackground1(new Color(220, 232, 252));
        color.setBackground2(new Color(176, 200, 240));
        color.setBorder(new Color(56, 80, 140));
        color.setFaceHighlight(new Color(248, 252, 255));
        color.setFaceShadow(new Color(88, 112, 168));
        return color;
    }
    
    /**
     * テキストのデフォルトの色を返します。
     *
     * @return 新しいハンドルの色。
     */
    public static HandleColor getDefaultTextColor() {
        // Same construction as the topic preset with its own values, and again a new instance on
        // every call.
        HandleColor color = new HandleColor();
        color.setBackground1(new Color(224, 244, 224));
        color.setBackground2(new Color(184, 222, 184));
        color.setBorder(new Color(60, 116, 60));
        color.setFaceHighlight(new Color(250, 255, 250));
        color.setFaceShadow(new Color(92, 140, 92));
        return color;
    }
    
    /**
     * 背景色1を返します。
     *
     * @return 背景色1。
     */
    public Color getBackground1() {
        // Never null, because both the initializer and the setter exclude it.
        return background1;
    }
    
    /**
     * 背景色1を設定します。
     *
     * @param background1 背景色1。
     */
    public void setBackground1(Color background1) {
        // Rejecting null keeps the non-null rule the getters depend on; each setter repeats this
        // check.
        if (background1 == null) {throw new IllegalArgumentException();}
        this.background1 = background1;
    }
    
    /**
     * 背景色2を返します。
     *
     * @return 背景色2。
     */
    public Color getBackground2() {
        return background2;
    }
    
    /**
     * 背景色2を設定します。
     *
     * @param background2 背景色2。
     */
    public void setBackground2(Color background2) {
        if (background2 == null) {throw new IllegalArgumentException();}
        this.background2 = background2;
    }
    
    /**
     * 枠線の色を返します。
     *
     * @return 枠線の色。
     */
    public Color getBorder() {
        return border;
    }
    
    /**
     * 枠線の色を設定します。
     *
     * @param border 枠線の色。
     */
    public void setBorder(Color border) {
        if (border == null) {throw new IllegalArgumentException();}
        this.border = border;
    }
    
    /**
     * 表面のハイライト色を返します。
     *
     * @return 表面のハイライト色。
     */
    public Color getFaceHighlight() {
        return faceHighlight;
    }
    
    /**
     * 表面のハイライト色を設定します。
     *
     * @param faceHighlight 表面のハイライト色。
     */
    public void setFaceHighlight(Color faceHighlight) {
        if (faceHighlight == null) {throw new IllegalArgumentException();}
        this.faceHighlight = faceHighlight;
    }
    
    /**
     * 表面の影の色を返します。
     *
     * @return 表面の影の色。
     */
    public Color getFaceShadow() {
        return faceShadow;
    }
    
    /**
     * 表面の影の色を設定します。
     *
     * @param faceShadow 表面の影の色。
     */
    public void setFaceShadow(Color faceShadow) {
        if (faceShadow == null) {throw new IllegalArgumentException();}
        this.faceShadow = faceShadow;
    }
    
    /**
     * 複製を返します。
     *
     * @return 複製。
     */
    public HandleColor copy() {
        // java.awt.Color is immutable, so original and copy may share the same Color objects; a
        // later setter call on either one only replaces its own reference.
        HandleColor color = new HandleColor();
        color.setBackground1(background1);
        color.setBackground2(background2);
        color.setBorder(border);
        color.setFaceHighlight(faceHighlight);
        color.setFaceShadow(faceShadow);
        return color;
    }
}
