/*
 * Sets the current language as a string and returns it as a string.
 */
package syronor.zt.interfaces;

public interface LocaleManager {

    void setLocale (String language);

    String getLocale ();

}
