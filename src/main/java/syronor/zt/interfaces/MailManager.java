/*
 * Exposes one mail operation that takes no arguments and returns nothing.
 */
package syronor.zt.interfaces;

public interface MailManager {
    void mail();
}
