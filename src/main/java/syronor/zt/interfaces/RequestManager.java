/*
 * Makes URL requests that report back through a RequestListener, shows confirmation messages, and
 * supplies extra parameters.
 */
package syronor.zt.interfaces;

public interface RequestManager{
    void makeRequest(String url,final RequestListener listener);
    void showConfirmationMessage(final String message);
    String getExtraParams();
}
