/*
 * Translates between the game's codes "jp" and "en" and Java's language codes: any system language
 * other than Japanese is reported as "en", and any code other than "jp" selects English. setLocale
 * changes the default locale and the activity's resources, so strings load in the chosen language.
 */
package syronor.zt;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.Locale;

import syronor.zt.interfaces.LocaleManager;

public class AndroidLocaleManager implements LocaleManager {
    private final Activity activity;

    public AndroidLocaleManager(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String getLocale() {
        String currentLocale = "en";
        String language = Locale.getDefault().getLanguage();
        if (language.equals("ja")) {
            currentLocale = "jp";
        }
        return currentLocale;
    }

    @Override
    public void setLocale(String locale) {
        String localeCode = "en";
        if (locale.equals("jp")) {
            localeCode = "ja";
        }
        Locale newloc = new Locale(localeCode);
        Locale.setDefault(newloc);
        Configuration config = new Configuration();
        config.locale = newloc;
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }
}
