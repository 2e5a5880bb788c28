/*
 * Drives the real app headlessly under Robolectric and prints what the screen shows, for manual
 * runs controlled by system properties. An optional SQL file is loaded before the activity is
 * built, then the speaker list is printed. Next an optional search is typed and printed, and
 * finally the stream button may be clicked. The order matters: the data must exist before
 * onCreate, and the search overwrites the same list that the speakers filled.
 */
package pl.bramevex.myconf;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import pl.bramevex.myconf.common.DatabaseHelper;
import pl.bramevex.whec2018.R;

/**
 * Runs the app from the command line (see the README): -Ddata=FILE loads an SQL file into the
 * app's database, -Dsearch=TERM types a search, -Dstream clicks the stream button.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        String data = System.getProperty("data");
        if (data != null) {
            SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
            // The file is read whole as UTF-8 and split by execScript, so each statement must end
            // with ';' at the end of a line.
            DatabaseHelper.execScript(db, new String(Files.readAllBytes(Paths.get(data)), StandardCharsets.UTF_8));
            db.close();
        }
        // The activity is built only after the load, so onCreate lists speakers from the loaded
        // data.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print("Speakers", activity);

        String search = System.getProperty("search");
        if (search != null) {
            ((EditText) activity.findViewById(R.id.search_text)).setText(search);
            activity.findViewById(R.id.search_button).performClick();
            print("Search '" + search + "'", activity);
        }

        // Only the presence of the property matters, so -Dstream with any value, even an empty
        // one, triggers the click.
        if (System.getProperty("stream") != null) {
            activity.findViewById(R.id.stream_button).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            Intent started = shadowOf(activity).getNextStartedActivity();
            // A dialog means the install prompt was shown. Otherwise the started intent is
            // printed, and it may be null if nothing was started.
            if (dialog != null) {
                System.out.println("Stream dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
            } else {
                System.out.println("Stream started: " + started);
            }
        }
    }

    private static void print(String heading, MainActivity activity) {
        ListView list = activity.findViewById(R.id.list);
        // Prints a heading with the row count, then each row indented by two spaces.
        System.out.println("== " + heading + ": " + list.getCount() + " rows");
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + list.getItemAtPosition(i));
        }
    }
}
