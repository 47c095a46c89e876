/*
 * Declares two toggle forms, one taking an ICancellable, plus registration-id, local-notification
 * and status methods.
 */
package syronor.zt.interfaces;

public interface GCMManager {

public void toggle(ICancellable action);

public void toggle();
public void getRegId();
public void localNotification(boolean b);
boolean isOk();

}
