/*
 * Loads an ApplicationConfig from a UTF-8 resource found relative to a given class, through one
 * shared loader instance. The resource is parsed with that class's own class loader, and the
 * resulting config keeps the URL it came from.
 */
package jp.drarelor.widget;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import jp.drarelor.tarp.desktop.config.xml.ParserException;

/**
 * クラスと同じ場所にある設定ファイルを読み込むローダー．
 */
public class ApplicationConfigLoader {
    private static final ApplicationConfigLoader instance = new ApplicationConfigLoader();

    /**
     * インスタンスを取得する．
     * @return ApplicationConfigLoader．
     */
    public static ApplicationConfigLoader getInstance() {
        return instance;
    }

    /**
     * クラスからの相対名で設定ファイル（UTF-8）を読み込む．
     * クラスはそのクラスのクラスローダーで解決する．
     *
     * @param clazz 基準となるクラス．
     * @param name 設定ファイルの名前．
     * @return 読み込んだApplicationConfig．
     * @throws IOException 入出力エラーが発生した場合．
     * @throws ParserException 設定ファイルが見つからない，または解析に失敗した場合．
     */
    public ApplicationConfig load(Class<?> clazz, String name) throws IOException, ParserException {
        // A relative name resolves against the class's package, and a leading slash makes it
        // absolute on the class path.
        URL url = clazz.getResource(name);
        if (url == null) {
            throw new ApplicationConfigException("設定ファイルが見つかりません: " + name);
        }
        ApplicationConfig config = new ApplicationConfig();
        InputStream is = url.openStream();
        try {
            config.load(is, "UTF-8", clazz.getClassLoader());
        } finally {
            // Closing in finally releases the stream even when parsing throws.
            is.close();
        }
        // The source URL is set only after a successful parse.
        config.setSourceURL(url);
        return config;
    }
}
