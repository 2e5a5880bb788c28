/*
 * Plays a stream URL in one external video player app or, when that app cannot be launched, shows
 * a dialog offering to open its store page. The constructor loads all dialog texts from resources,
 * and open() chooses which path to take. It returns the shown dialog, or null when the player
 * activity was started.
 */
package pl.bramevex.myconf.streaming;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pl.bramevex.whec2018.R;

public class VPlayerInstaller {
    private static final String TAG = VPlayerInstaller.class.getSimpleName();
    /**
     * Store packages offered by the install dialog, built as an unmodifiable list.
     */
    private static final List<String> PLAYER_PACKAGES = listOf("me.abitno.vplayer.t");

    private final Activity activity;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private String videoUrl;
    private List<String> marketPackages;

    public VPlayerInstaller(Activity context, String videoUrl) {
        this.activity = context;
        this.videoUrl = videoUrl;
        title = activity.getString(R.string.stream_install_vplayer_title);
        message = activity.getString(R.string.stream_install_vplayer_long);
        positiveText = activity.getString(R.string.stream_dialog_yes);
        negativeText = activity.getString(R.string.stream_dialog_no);
        marketPackages = PLAYER_PACKAGES;
    }

    public final AlertDialog open() {
        Intent i = new Intent("me.abitno.vplayer.t");
        i.addCategory(Intent.CATEGORY_DEFAULT);

        String packageName = findPlayerPackage(i);
        if (packageName == null) {
            return showInstallDialog();
        }
        // The player is addressed by explicit component and view action, with the stream URL used
        // both as the data and as the displayName extra.
        i.setComponent(new ComponentName("me.abitno.vplayer.t",
                "me.abitno.vplayer.VideoActivity"));
        i.setAction("me.abitno.vplayer.action.VIEW");
        i.setData(Uri.parse(videoUrl));
        i.putExtra("displayName", videoUrl);
        i.setPackage(packageName);
        activity.startActivity(i);
        return null;
    }

    /**
     * Asks the package manager for a launch intent for the fixed package; null means the package
     * is not installed or has no launchable activity.
     */
    private String findPlayerPackage(Intent i) {
        PackageManager pm = activity.getPackageManager();
        if (pm.getLaunchIntentForPackage("me.abitno.vplayer.t") != null) {
            return "me.abitno.vplayer.t";
        }
        return null;
    }

    private AlertDialog showInstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String pname;
                        // Prefers the player package when it is in the list, else takes the first
                        // entry; the list set in the constructor always contains it.
                        if (marketPackages.contains("me.abitno.vplayer.t")) {
                            pname = "me.abitno.vplayer.t";
                        } else {
                            pname = marketPackages.get(0);
                        }
                        Uri uri = Uri.parse("market://details?id=" + pname);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // If no app handles market links, startActivity throws; the exception is
                        // caught and only logged, so the dialog closes with nothing opened.
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.w(TAG, "Google Play is not installed; cannot install " + pname);
                        }
                    }
                });
        // A null listener means the negative button only dismisses the dialog, and setCancelable
        // also lets the back key dismiss it.
        builder.setNegativeButton(negativeText, null);
        builder.setCancelable(true);
        return builder.show();
    }

    private static List<String> listOf(String... strs) {
        return Collections.unmodifiableList(Arrays.asList(strs));
    }
}
