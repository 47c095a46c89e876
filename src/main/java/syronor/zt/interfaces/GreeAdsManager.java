/*
 * Single-method hook; GameScreen calls it after the stage at index 0 is won.
 */
package syronor.zt.interfaces;

public interface GreeAdsManager {
    void GreeAdsProcess();
}
