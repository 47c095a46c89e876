/*
 * Callback with one boolean saying whether billing finished successfully.
 */
package syronor.zt.interfaces;

public interface BillingListener {
    void onBillingFinished(boolean isSuccess);
}
