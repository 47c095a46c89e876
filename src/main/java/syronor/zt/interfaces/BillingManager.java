/*
 * Requests billing or restore for item ids, takes a listener and orientation, and reports entitled
 * items as a set.
 */
package syronor.zt.interfaces;

import java.util.HashSet;

public interface BillingManager {

    void requestBilling(String[] itemIds);

    void requestRestore();

    void setListener(BillingListener listener);

    void setOrientation(int orientation);

    HashSet<String> getEntitledItems();

}
