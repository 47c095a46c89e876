package syronor.zt;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;

import syronor.zt.interfaces.RequestListener;
import syronor.zt.interfaces.RequestManager;

/**
 * The weekly update's requests, shared by the STB, GARA, SUGOTOKU and AUSP launchers. The GET runs
 * off the GL thread and the body comes back on it, "" when the request fails. The system property
 * "update.server" (for instance http://127.0.0.1:8080) sends the same path and query to that server
 * instead of the one the URL names.
 */
public class HttpRequestManager implements RequestManager {
    private final Activity activity;

    public HttpRequestManager(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void makeRequest(String url, final RequestListener listener) {
        String server = System.getProperty("update.server");
        if (server != null) {
            url = server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
        }
        Gdx.net.sendHttpRequest(new HttpRequestBuilder().newRequest().method(Net.HttpMethods.GET).url(url).build(),
                new Net.HttpResponseListener() {
                    @Override
                    public void handleHttpResponse(Net.HttpResponse httpResponse) {
                        String body = httpResponse.getStatus().getStatusCode() == 200 ? httpResponse.getResultAsString() : "";
                        deliver(listener, body);
                    }

                    @Override
                    public void failed(Throwable t) {
                        deliver(listener, "");
                    }

                    @Override
                    public void cancelled() {
                        deliver(listener, "");
                    }
                });
    }

    private static void deliver(final RequestListener listener, final String body) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.onRequestResult(body);
            }
        });
    }

    @Override
    public void showConfirmationMessage(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public String getExtraParams() {
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "os=android&ver=" + version;
    }
}
