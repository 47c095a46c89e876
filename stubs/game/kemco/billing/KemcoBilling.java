/*
 * Stand-in for the publisher's billing service, which is not rebuilt here. It answers unpaid: a
 * purchase fails and a restore finds nothing. Only test code puts items into entitled.
 */
package game.kemco.billing;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;

public class KemcoBilling {
    static final HashSet<String> entitled = new HashSet<>();
    static int orientation;
    private static SyronorBillingCallback callback;

    public interface SyronorBillingCallback {
        void onBillingStart();

        void onBillingSuccess(String productId);

        void onBillingFailed(String message);

        void onClose();
    }

    public KemcoBilling(Activity activity, int mode, int code, boolean flag) {
    }

    public static void setCallback(SyronorBillingCallback billingCallback) {
        callback = billingCallback;
    }

    public static void setOrientation(int value) {
        orientation = value;
    }

    public static HashSet<String> getEntitledItem(Context context) {
        return new HashSet<>(entitled);
    }

    public void requestBilling(String[] productIds) {
        callback.onBillingStart();
        for (String productId : productIds) {
            if (entitled.contains(productId)) {
                callback.onBillingSuccess(productId);
                return;
            }
        }
        callback.onBillingFailed("not purchased");
    }

    public void requestRestore() {
        if (entitled.isEmpty()) {
            callback.onBillingFailed("nothing to restore");
        } else {
            callback.onBillingSuccess(entitled.iterator().next());
        }
    }
}
