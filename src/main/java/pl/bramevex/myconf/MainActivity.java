/*
 * Builds the single screen: on creation it opens the conference database once, fills a list with
 * each speaker's name and sorted roles, and wires a search button and a stream button. The
 * database handle opened in onCreate is shared by the speaker load and by every later search, and
 * is closed in onDestroy, so a search can only run between those two callbacks. A search clears
 * the list and refills it with sessions, then events, then people.
 */
package pl.bramevex.myconf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import pl.bramevex.myconf.agenda.data.Event;
import pl.bramevex.myconf.agenda.data.Session;
import pl.bramevex.myconf.common.DatabaseHelper;
import pl.bramevex.myconf.search.SearchProvider;
import pl.bramevex.myconf.speakers.Speaker;
import pl.bramevex.myconf.speakers.SpeakersProvider;
import pl.bramevex.myconf.streaming.VPlayerInstaller;
import pl.bramevex.whec2018.R;

/**
 * Lists the speakers, searches sessions, events and people, and opens the live stream.
 */
public class MainActivity extends Activity {
    private SQLiteDatabase db;
    private ArrayAdapter<String> rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // getWritableDatabase runs the schema script on first use, so the providers below can
        // query the tables right away.
        db = new DatabaseHelper(this).getWritableDatabase();
        rows = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.list)).setAdapter(rows);

        List<Speaker> speakers = SpeakersProvider.getSpeakers(this, db);
        // getSpeakers yields null when no speaker is found, which leaves the list empty.
        if (speakers != null) {
            for (Speaker s : speakers) {
                // The roles pass through a TreeSet so they print in alphabetical order and without
                // duplicates, e.g. roles Speaker and Chair show as "Chair, Speaker".
                String roles = TextUtils.join(", ", new TreeSet<String>(s.getRoles()));
                // A speaker with no roles shows only the full name, with no trailing " - ".
                rows.add(roles.isEmpty() ? s.getFullName() : s.getFullName() + " - " + roles);
            }
        }

        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                search(((EditText) findViewById(R.id.search_text)).getText().toString());
            }
        });
        findViewById(R.id.stream_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new VPlayerInstaller(MainActivity.this, getString(R.string.stream_url)).open();
            }
        });
    }

    private void search(String term) {
        // Congress id and page size come from integer resources, and every search asks only for
        // the first page (offset 0).
        int congressId = getResources().getInteger(R.integer.congress_id);
        int pageSize = getResources().getInteger(R.integer.search_page_size);
        // Clearing first makes each search replace the previous results or the speaker list rather
        // than append to them.
        rows.clear();
        for (Session s : SearchProvider.searchSessions(this, congressId, term, 0, pageSize, db)) {
            rows.add(s.getName() + " (" + s.getConferenceName() + ")");
        }
        for (Event e : SearchProvider.searchEvents(this, congressId, term, 0, pageSize, db)) {
            rows.add(e.getName());
        }
        // searchPeople can return null when nothing matches, so it is checked before iterating.
        ArrayList<Speaker> people = SearchProvider.searchPeople(this, db, term);
        if (people != null) {
            for (Speaker p : people) {
                rows.add(p.getFullName());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // This closes the handle that onCreate and search share.
        db.close();
        super.onDestroy();
    }
}
