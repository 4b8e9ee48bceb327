/*
 * Static helpers for building Swing parts with JGoodies Looks styling and for choosing the look
 * and feel. selectThemes maps a short name to a class name, stores it in default WidgetSettings
 * and passes them to configureUI. configureUI sets the JGoodies options and theme before
 * installing the look and feel. The toolbar, menu bar and popup factories read their client
 * properties from the same kind of settings. The image helpers load images synchronously through a
 * MediaTracker, from the classpath relative to this class or from a file path.
 */
package jp.drarelor.widget;

import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.windows.WindowsLookAndFeel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class WidgetMaker {
    public static String WINDOWS = "Windows";
    public static String PLASTIC = "Plastic";
    public static String PLASTIC3D = "Plastic3D";
    public static String PLASTICXP = "PlasticXP";

    
    public static void alert(Frame frame, String message) {
        JOptionPane.showMessageDialog(frame, message);
    }

    public static JToolBar createToolBar(WidgetSettings settings) {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(true);
        // Rollover mode makes toolbar buttons show their borders only while the mouse is over
        // them.
        toolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
        // Each style hint comes from the settings, so the styles are chosen by the settings object
        // passed in.
        toolBar.putClientProperty(Options.HEADER_STYLE_KEY, settings.getToolBarHeaderStyle());
        toolBar.putClientProperty(PlasticLookAndFeel.BORDER_STYLE_KEY, settings.getToolBarPlasticBorderStyle());
        toolBar.putClientProperty(WindowsLookAndFeel.BORDER_STYLE_KEY, settings.getToolBarWindowsBorderStyle());
        toolBar.putClientProperty(PlasticLookAndFeel.IS_3D_KEY, settings.getToolBar3DHint());
        return toolBar;
    }

    public static JMenuBar createMenuBar(WidgetSettings settings) {
        JMenuBar bar = new JMenuBar();

        bar.putClientProperty(Options.HEADER_STYLE_KEY, settings.getMenuBarHeaderStyle());
        bar.putClientProperty(PlasticLookAndFeel.BORDER_STYLE_KEY, settings.getMenuBarPlasticBorderStyle());
        bar.putClientProperty(WindowsLookAndFeel.BORDER_STYLE_KEY, settings.getMenuBarWindowsBorderStyle());
        bar.putClientProperty(PlasticLookAndFeel.IS_3D_KEY, settings.getMenuBar3DHint());

        return bar;
    }

    public static JPopupMenu createPopupMenu(WidgetSettings settings) {
        JPopupMenu menu = new JPopupMenu();

        // The popup menu reuses the menu bar's style settings; there are no popup-specific ones.
        menu.putClientProperty(Options.HEADER_STYLE_KEY, settings.getMenuBarHeaderStyle());
        menu.putClientProperty(PlasticLookAndFeel.BORDER_STYLE_KEY, settings.getMenuBarPlasticBorderStyle());
        menu.putClientProperty(WindowsLookAndFeel.BORDER_STYLE_KEY, settings.getMenuBarWindowsBorderStyle());
        menu.putClientProperty(PlasticLookAndFeel.IS_3D_KEY, settings.getMenuBar3DHint());

        return menu;
    }

    public static JButton createImageButton(Container cont, String imageFile, String text, String tips, ActionListener listener) {
        JButton button;

        Image image = getImage(cont, imageFile);
        // Falls back to a text button when the name is empty or the resource cannot be found.
        if (image == null) {
            button = new JButton(text);
        }
        else {
            button = new JButton(new ImageIcon(getImage(cont, imageFile)));
        }
        button.setToolTipText(tips);
        if (listener != null) {
            button.addActionListener(listener);
        }
        // The button is already added to cont when it is returned.
        cont.add(button);

        return button;
    }

    public static Image getImage(Component comp, String filename) {
        try {
            if (filename == null || filename.length() == 0) {
                return null;
            }
            Toolkit tk = Toolkit.getDefaultToolkit();
            // Resolved against this class: a name without a leading slash is relative to this
            // package, one with a slash is taken from the classpath root.
            URL url = WidgetMaker.class.getResource(filename);
            if (url == null) {
                return null;
            }
            MediaTracker mt = new MediaTracker(comp );
            Image image = tk.createImage((ImageProducer)url.getContent());
            mt.addImage(image, 0);
            try {
                // Blocks until the image has finished loading or failed; an interrupt just ends
                // the wait early and the image may then be incomplete.
                mt.waitForID(0);
            } catch (InterruptedException e) {
                // no work
            }
            return image;
        }
        catch (IOException ioe) {
            // A read failure is shown in an ExceptionDialog and yields null rather than
            // propagating.
            new ExceptionDialog(ioe).showMessage();
            return null;
        }
    }

    public static Image getImageFile(Component comp, String filename) {
        if (filename == null || filename.length() == 0) {
            return null;
        }
        Toolkit tk = Toolkit.getDefaultToolkit();

        MediaTracker mt = new MediaTracker(comp );
        // The name is a file-system path, unlike getImage; a missing file still returns an Image
        // rather than null, and the tracker marks it as errored.
        Image image = tk.createImage(filename);
        mt.addImage(image, 0);
        try {
            mt.waitForID(0);
        } catch (InterruptedException e) {
            // no work
        }
        return image;
    }


    /*
     * テーマやビジュアルオプションの設定
     */ 
    public static void configureUI(WidgetSettings settings) {
        // These JGoodies options are global, so they are set before the look and feel is installed
        // at the end of this method.
        Options.setDefaultIconSize(new Dimension(18, 18));
        Options.setUseNarrowButtons(settings.isUseNarrowButtons());
        Options.setTabIconsEnabled(settings.isTabIconsEnabled());
        UIManager.put(Options.POPUP_DROP_SHADOW_ENABLED_KEY, settings.isPopupDropShadowEnabled());

        LookAndFeel selectedLaf = settings.getSelectedLookAndFeel();
        // Theme, tab style and focus colours apply only to a Plastic look and feel or its
        // subclasses; the exact class check below means only plain Metal, not its subclasses, is
        // reset to the default Metal theme.
        if (selectedLaf instanceof PlasticLookAndFeel) {
            PlasticLookAndFeel.setPlasticTheme(settings.getSelectedTheme());
            PlasticLookAndFeel.setTabStyle(settings.getPlasticTabStyle());
            PlasticLookAndFeel.setHighContrastFocusColorsEnabled(settings.isPlasticHighContrastFocusEnabled());
        }
        else if (selectedLaf.getClass() == MetalLookAndFeel.class) {
            MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
        }

        // store un-themed ui
        JRadioButton radio = new JRadioButton();
        radio.getUI().uninstallUI(radio);
        JCheckBox checkBox = new JCheckBox();
        checkBox.getUI().uninstallUI(checkBox);

        // activate theme
        try {
            // A failure to install the look and feel is shown in a dialog rather than thrown to
            // the caller.
            UIManager.setLookAndFeel(selectedLaf);
        }
        catch (Exception e) {
            new ExceptionDialog(e).showMessage();
        }
    }

    /**
     * LookAndFeel、テーマの選択
     *
     * @param lafShortName 選択するlookAndFeelの名前、またはクラス名
     */
    public static WidgetSettings selectThemes(String lafShortName) {
        WidgetSettings settings = WidgetSettings.createDefault();

        String lafClassName = null;
        // Names match case-insensitively, e.g. "plastic3d" selects Plastic3D; any other value,
        // such as a full class name, is passed through unchanged.
        if (WINDOWS.equalsIgnoreCase(lafShortName)) {
            lafClassName = Options.JGOODIES_WINDOWS_NAME;
        }
        else if (PLASTIC.equalsIgnoreCase(lafShortName)) {
            lafClassName = Options.PLASTIC_NAME;
        }
        else if (PLASTIC3D.equalsIgnoreCase(lafShortName)) {
            lafClassName = Options.PLASTIC3D_NAME;
        }
        else if (PLASTICXP.equalsIgnoreCase(lafShortName)) {
            lafClassName = Options.PLASTICXP_NAME;
        }
        else {
            lafClassName = lafShortName;
        }

        settings.setSelectedLookAndFeel(lafClassName);

        // The settings are applied at once, so calling selectThemes installs the look and feel as
        // a side effect.
        configureUI(settings);

        return settings;
    }

    public static InputStream getWidgetConfig(Class clazz, String filename) throws IOException {
        // Throws NullPointerException when the resource is missing, since getResource then returns
        // null; the caller owns the returned stream and must close it.
        return clazz.getResource(filename).openStream();
    }

}
