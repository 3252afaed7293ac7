/*
 * Switches the app's language from a numeric choice. setAppLocale maps 0–28 to a Locale and falls
 * back to the system's first locale for any other value, which includes the -1 default of
 * AppPrefs.getLanguageOptions. languageNames gives each language in its own script, in the same
 * order as the switch cases, so an index picked from that list can be passed straight in. The
 * chosen locale becomes the JVM default and is written into the given context's resource
 * configuration.
 */
package app.backup;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

public class LocaleHelper {
    /**
     * Entry i must name the language that case i of setAppLocale builds, so adding a language
     * means extending the array and the switch together.
     */
    public static String[] languageNames = {
            "English",
            "Čeština",
            "Dansk",
            "Deutsch",
            "Español",
            "Filipino",
            "Français",
            "Indonesia",
            "Italiano",
            "Melayu",
            "Nederlands",
            "Norsk bokmål",
            "Polski",
            "Português",
            "Suomi",
            "Svenska",
            "Tiếng Việt",
            "Türkçe",
            "Ελληνικά",
            "Русский",
            "Українська",
            "العربية",
            "فارسی",
            "हिंदी",
            "বাঙালি",
            "ไทย",
            "한국어",
            "日本語",
            "繁体中文"
    };

    public static void setAppLocale(Context context, int languageCode) {
        Locale locale;

        switch (languageCode) {
            case 0:
                locale = Locale.ENGLISH;
                break;
            case 1:
                locale = new Locale("cs");
                break;
            case 2:
                locale = new Locale("da");
                break;
            case 3:
                locale = Locale.GERMAN;
                break;
            case 4:
                locale = new Locale("es");
                break;
            case 5:
                // The "tl" code is used for the Filipino entry.
                locale = new Locale("tl");
                break;
            case 6:
                locale = Locale.FRENCH;
                break;
            case 7:
                // Java's legacy code "in" is used for the Indonesian entry.
                locale = new Locale("in");
                break;
            case 8:
                locale = Locale.ITALIAN;
                break;
            case 9:
                locale = new Locale("ms");
                break;
            case 10:
                locale = new Locale("nl");
                break;
            case 11:
                // "nb" selects Norwegian Bokmål, matching the list entry.
                locale = new Locale("nb");
                break;
            case 12:
                locale = new Locale("pl");
                break;
            case 13:
                locale = new Locale("pt");
                break;
            case 14:
                locale = new Locale("fi");
                break;
            case 15:
                locale = new Locale("sv");
                break;
            case 16:
                locale = new Locale("vi");
                break;
            case 17:
                locale = new Locale("tr");
                break;
            case 18:
                locale = new Locale("el");
                break;
            case 19:
                locale = new Locale("ru");
                break;
            case 20:
                locale = new Locale("uk");
                break;
            case 21:
                locale = new Locale("ar");
                break;
            case 22:
                locale = new Locale("fa");
                break;
            case 23:
                locale = new Locale("hi");
                break;
            case 24:
                locale = new Locale("bn");
                break;
            case 25:
                locale = new Locale("th");
                break;
            case 26:
                locale = Locale.KOREAN;
                break;
            case 27:
                locale = Locale.JAPANESE;
                break;
            case 28:
                locale = Locale.CHINESE;
                break;
            default:
                // follow the system's first locale
                Configuration systemConfig = Resources.getSystem().getConfiguration();
                locale = ConfigurationCompat.getLocales(systemConfig).get(0);
                break;
        }

        // Changing the default also changes output from Locale.getDefault() callers, such as the
        // number formatting in QuantityHelper.
        Locale.setDefault(locale);
        Configuration conf = context.getResources().getConfiguration();
        // Newer releases take the locale through setLocale; older ones through the public locale
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conf.setLocale(locale);
        } else {
            conf.locale = locale;
        }
        // Pushes the modified configuration into the given context's Resources, so strings loaded
        // from them afterwards use the new locale.
        context.getResources().updateConfiguration(conf, context.getResources().getDisplayMetrics());
    }
}
