/*
 * Robolectric tests for the main screen. setUp loads one conference, one session with one event,
 * and one person linked to that event with role 's' into a fresh database, then builds
 * MainActivity so onCreate already sees this data. The helpers read the list rows as
 * newline-terminated text and drive a search through the real text field and button. The stream
 * tests cover both launch paths: an install prompt leading to a store link when the player is
 * missing, and a direct start when the player's launcher resolves.
 */
package pl.bramevex.myconf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.bramevex.myconf.common.DatabaseHelper;
import pl.bramevex.whec2018.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Every statement ends with ";\n" because execScript splits only there.
        DatabaseHelper.execScript(db, "insert into cedescription values (1, 'Conf A');\n"
                + "insert into conference values (1, 1, 1);\n"
                + "insert into place values (1, 'Room');\n"
                + "insert into tsession values (1, 'Fuel cells', 'd', 'abs', 1, '2018-01-01 12:00', '2018-01-01 13:00');\n"
                + "insert into agenda values (1, 1);\n"
                + "insert into event values (1, 1, 'Fuel cell buses', 'abs', null, null);\n"
                + "insert into contactinfo values (1, 'Anna', 'Fuelle', null, null, null);\n"
                + "insert into person values (10, 1, null);\n"
                + "insert into personrole values (2, 's');\n"
                + "insert into event_person values (1, 10, 2);\n");
        // The handle is closed before the activity is built, and MainActivity then opens its own
        // handle on the same database file.
        db.close();
        // setup() drives the activity through onCreate and on to the resumed state, so the speaker
        // list is filled before any test body runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String rows() {
        ListView list = activity.findViewById(R.id.list);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row gets a trailing newline, so an empty list gives "".
            text.append(list.getItemAtPosition(i)).append('\n');
        }
        return text.toString();
    }

    private void search(String term) {
        ((EditText) activity.findViewById(R.id.search_text)).setText(term);
        activity.findViewById(R.id.search_button).performClick();
    }

    @Test
    public void listsSpeakers() {
        // Role 's' shows as "Speaker". Because it is the only role, no comma appears.
        assertEquals("Anna Fuelle - Speaker\n", rows());
    }

    @Test
    public void searchListsSessionsEventsAndPeople() {
        search("fuel");
        // The order is sessions, then events, then people, following the three loops in search.
        // The lowercase "fuel" still matches the capitalised names.
        assertEquals("Fuel cells (Conf A)\nFuel cell buses\nAnna Fuelle\n", rows());
        search("nothing");
        // A term with no hits clears the list entirely, including the earlier results.
        assertEquals("", rows());
    }

    @Test
    public void streamOffersInstallWhenPlayerIsMissing() {
        activity.findViewById(R.id.stream_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.stream_install_vplayer_title), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.stream_install_vplayer_long), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle() lets queued main-looper work finish before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Without the player, the install path opens a store details link for the player's
        // package.
        assertEquals("market://details?id=me.abitno.vplayer.t",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void streamStartsInstalledPlayer() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "me.abitno.vplayer.t";
        launcher.activityInfo.name = "me.abitno.vplayer.Launcher";
        // Registering a launcher for the player package makes the package manager report the
        // player as installed, which selects the direct-start path.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("me.abitno.vplayer.t"), launcher);
        activity.findViewById(R.id.stream_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        String url = activity.getString(R.string.stream_url);
        // The player's video activity is started with the stream URL both as the intent data and
        // as the displayName extra.
        assertEquals("me.abitno.vplayer.VideoActivity", started.getComponent().getClassName());
        assertEquals(url, started.getDataString());
        assertEquals(url, started.getStringExtra("displayName"));
    }
}
