/*
 * Stores the current orientation as an integer code and returns it.
 */
package syronor.zt.interfaces;

public interface OrientationManager {
    void SetCurrentOrientation(int orientation);
    int GetCurrentOrientation();
}
