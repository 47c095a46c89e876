/*
 * Callback with one method that is invoked on cancellation; GCMManager.toggle accepts one.
 */
package syronor.zt.interfaces;

public interface ICancellable {
    void OnCancelled();
}
