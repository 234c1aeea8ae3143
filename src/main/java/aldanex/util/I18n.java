package aldanex.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Interface messages by number, in the language the settings name. Each language is a UTF-8
 * file, /lang/CODE.properties, read once on first use.
 */
public class I18n {

    private static final String DEFAULT_LANGUAGE = "FRA";
    private static final Map<String, Properties> languages = new HashMap<String, Properties>();

    /**
     * The language is read from the settings on every call. An unknown code, or a number the
     * language lacks, falls back to French.
     */
    public static String t(int n) {
        String key = String.valueOf(n);
        String text = messages(AppConfig.getInstance().language()).getProperty(key);
        return (text != null) ? text : messages(DEFAULT_LANGUAGE).getProperty(key, "");
    }

    public static String fmt(int n, Object... args) {
        return String.format(t(n), args);
    }

    private static synchronized Properties messages(String code) {
        Properties p = languages.get(code);
        if (p == null) {
            p = new Properties();
            InputStream in = I18n.class.getResourceAsStream("/lang/" + code + ".properties");
            if (in != null) {
                try {
                    p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                    in.close();
                } catch (IOException e) {
                    // Whatever was read stays; the rest falls back to French.
                }
            }
            languages.put(code, p);
        }
        return p;
    }
}
