/*
 * Android entry activity for the libGDX game. onCreate builds adapters for billing, locale, push,
 * news, mail, EULA and orientation, mostly by wrapping platform helpers. It then hands them to
 * NumberPlace, which runs as the libGDX application. The class also holds a runtime permission
 * check for boot completion and wake locks.
 */
package syronor.zt;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import game.kemco.billing.KemcoBilling;
import game.kemco.eula2.ConsentActivity;
import game.kemco.sendmail.SendMail;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import syronor.zt.interfaces.BillingListener;
import syronor.zt.interfaces.BillingManager;
import syronor.zt.interfaces.EulaManager;
import syronor.zt.interfaces.GCMManager;
import syronor.zt.interfaces.LocaleManager;
import syronor.zt.interfaces.MailManager;
import syronor.zt.interfaces.NewsManager;
import syronor.zt.interfaces.OrientationManager;

public class AndroidLauncher extends AndroidApplication {
    /**
     * Checked in onRequestPermissionsResult to recognise the answer to checkPermissions.
     */
    private static final int REQUEST_MULTI_PERMISSIONS = 101; // 権限判定を後で使用するためのリクエストコード
    public static final String TAG = "AndroidLauncher";
    private KemcoBilling syronorBilling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        // Created before the adapters because the anonymous BillingManager forwards purchase and
        // restore calls to this instance.
        syronorBilling = new KemcoBilling(this, 1, 13000, false);

        String locale = Locale.getDefault().getLanguage();
        if (!locale.equals("en")) {
            if (locale.equals("ja")) {
            }
        }

        LocaleManager localeManager = new AndroidLocaleManager(this);

        BillingManager billingManager = new BillingManager() {

            @Override
            public void requestBilling(String[] productId) {
                syronorBilling.requestBilling(productId);
            }

            @Override
            public void requestRestore() {
                syronorBilling.requestRestore();
            }

            @Override
            public HashSet<String> getEntitledItems() {
                // Entitlements and the callback go through static KemcoBilling members rather than
                // the instance.
                return KemcoBilling.getEntitledItem(AndroidLauncher.this);
            }

            @Override
            public void setListener(final BillingListener billingListener) {
                // Collapses the billing callbacks into one boolean: success and close report true,
                // failure reports false, and start reports nothing.
                KemcoBilling.setCallback(new KemcoBilling.SyronorBillingCallback() {

                    @Override
                    public void onBillingStart() {
                    }

                    @Override
                    public void onBillingSuccess(String productId) {
                        billingListener.onBillingFinished(true);
                    }

                    @Override
                    public void onBillingFailed(String message) {
                        billingListener.onBillingFinished(false);
                    }

                    @Override
                    public void onClose() {
                        billingListener.onBillingFinished(true);
                    }
                });
            }

            @Override
            public void setOrientation(int value) {
                // 0 passes through as 0 and any other value becomes 1.
                KemcoBilling.setOrientation(value == 0 ? 0 : 1);
            }
        };

        GCMManager gcmManager = new AndroidGCMManager(this);

        NewsManager newsManager = new NewsManager() {
            public void showNewsButton(int x, int y) {
            }


            public void hideNewsButton() {
            }


            // Reports a height of 0.
            public int getButtonHeight() {
                return 0;
            }
        };

        MailManager mailManager = new MailManager() {
            public void mail() {
                SendMail.otoiawase(AndroidLauncher.this, "AD00030000", "");
            }
        };

        EulaManager eulaManager = new EulaManager() {
            public void openChoice() {
                // Gdx.app is this AndroidApplication, which is an Activity, so the cast holds.
                ConsentActivity.showchoiceDialogView((Activity) Gdx.app);
            }
        };

        OrientationManager orientationManager = new OrientationManager() {

            @Override
            public int GetCurrentOrientation() {
                // Landscape gives 0 and anything else 1, the same convention setOrientation above
                // uses.
                boolean isLandscapeMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                return (isLandscapeMode) ? 0 : 1;
            }

            @Override
            public void SetCurrentOrientation(int orientation) {
                // The value goes straight to setRequestedOrientation, so callers must pass
                // ActivityInfo screen orientation constants, where 0 is landscape and 1 is
                // portrait.
                setRequestedOrientation(orientation);
            }
        };


        // Starts the libGDX application; it comes last so that every adapter it receives already
        // exists.
        initialize(new NumberPlace(NumberPlace.Version.GPLAY, localeManager, billingManager, gcmManager, newsManager, mailManager, orientationManager, eulaManager), config);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded on every resume, including the first one after onCreate.
        AndroidGCMManager.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * ランタイムパーミッションのチェック
     */
    public void checkPermissions() {
        Log.d("PetDaughterBaseActivity", "checkPermissions");
        // 実行時パーミションを求められるのは、マシュマロ以降だけのため
        // マシュマロより前の場合は処理をしない
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before API 23 (Marshmallow), permissions are granted at install time, so there is
            // nothing to request.
            return;
        }
        ArrayList<String> permissions = new ArrayList<>();

        // 権限の確認
        boolean bootResult = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED;
        boolean wakeResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED;
        // If either permission is missing, both entries in the permissions field are requested
        // together.
        if (!bootResult || !wakeResult) {
            // 許可されていない場合は、ダイアログを表示して許可を得る
            ActivityCompat.requestPermissions(this, this.permissions, REQUEST_MULTI_PERMISSIONS);
        }
    }

    /**
     * パーミッションダイアログの結果を確認
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first result is read when the request code matches.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_MULTI_PERMISSIONS) {
            if (grantResults.length > 0) {
                int result = grantResults[0];
                if (result == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
            } else {
            }
        } else {
        }
    }

    // 許可を求める権限のリスト
    @NonNull
    private final String[] permissions = {
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.WAKE_LOCK,
    };
}
