/*
 * Callback that receives the result of a request as one string.
 */
package syronor.zt.interfaces;

public interface RequestListener {
    void onRequestResult(String result);
}
