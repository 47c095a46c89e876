package syronor.zt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import syronor.zt.interfaces.NewsManager;

/**
 * The news button of the SUGOTOKU and AUSP versions: an Android button laid over the game that
 * opens the publisher's news page (R.string.news_url).
 */
public class AndroidNewsManager implements NewsManager {
    private final Activity activity;
    private final Button button;

    public AndroidNewsManager(final Activity activity) {
        this.activity = activity;
        button = new Button(activity);
        button.setText(R.string.news_btn_name);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.news_url))));
            }
        });
    }

    /**
     * x and y are the screen point of the button's lower left corner as libGDX gives it, y
     * counted from the bottom.
     */
    @Override
    public void showNewsButton(final int x, final int y) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeButton();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getButtonHeight(), Gravity.LEFT | Gravity.BOTTOM);
                params.leftMargin = x;
                params.bottomMargin = y;
                activity.addContentView(button, params);
            }
        });
    }

    @Override
    public void hideNewsButton() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeButton();
            }
        });
    }

    private void removeButton() {
        if (button.getParent() != null) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
    }

    /**
     * 48 dp in pixels, the height the button is laid out with.
     */
    @Override
    public int getButtonHeight() {
        return Math.round(48 * activity.getResources().getDisplayMetrics().density);
    }
}
