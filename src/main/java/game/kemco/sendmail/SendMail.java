package game.kemco.sendmail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/**
 * The inquiry dialog: inquiry opens a mail to the publisher with the app's details filled in, FAQ
 * opens the FAQ page and cancel closes. It is shown on the UI thread, since the game calls it from
 * the GL thread.
 */
public class SendMail {
	private static final String ADDRESS = "support@publisher.example";

	public static void otoiawase(final Activity me, final String appCode, final String extra) {
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(me)
						.setTitle(R.string.sm_dialog_title)
						.setMessage(R.string.sm_dialog_body)
						.setPositiveButton(R.string.sm_button_inquiry, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mail(me, appCode, extra);
							}
						})
						.setNeutralButton(R.string.sm_button_faq, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								me.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(me.getString(R.string.sm_faq_url))));
							}
						})
						.setNegativeButton(R.string.sm_button_cancel, null)
						.show();
			}
		});
	}

	private static void mail(Activity me, String appCode, String extra) {
		String version = "";
		try {
			version = me.getPackageManager().getPackageInfo(me.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + ADDRESS));
		intent.putExtra(Intent.EXTRA_SUBJECT, me.getString(R.string.sm_dialog_title) + " " + appCode);
		intent.putExtra(Intent.EXTRA_TEXT, me.getString(R.string.sm_mail_body, appCode, version, Build.MODEL, Build.VERSION.RELEASE, extra));
		me.startActivity(intent);
	}
}
