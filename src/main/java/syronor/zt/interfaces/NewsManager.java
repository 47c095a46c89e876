/*
 * Shows a news button at given coordinates, hides it, and reports its height.
 */
package syronor.zt.interfaces;

public interface NewsManager {

    void showNewsButton(int x, int y);

    void hideNewsButton();

    int getButtonHeight();
}
