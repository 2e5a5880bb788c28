/*
 * Robolectric tests for the session, event and people searches of SearchProvider, all run against
 * one fixture. Through agenda, sessions 1 and 2 sit in conferences of congress 1, while session 3
 * sits only in conference 3 of congress 2. Session 1 is the only one with a person and a track.
 * Event 5 has no times of its own and event 6 does, which lets the tests check inherited times and
 * ordering. The attendee rows give matches by affiliation and by bio text.
 */
package pl.bramevex.myconf.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import pl.bramevex.myconf.agenda.data.Event;
import pl.bramevex.myconf.agenda.data.Session;
import pl.bramevex.myconf.common.DatabaseHelper;
import pl.bramevex.myconf.speakers.Speaker;

@RunWith(RobolectricTestRunner.class)
public class SearchProviderTest {
    private Context context;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(context).getWritableDatabase();
        // Session 1 uses place "Poznań", which is what the accent-free "POZNAN" search below must
        // reach.
        DatabaseHelper.execScript(db, "insert into cedescription values (1, 'Conf A'), (2, 'Conf B'), (3, 'Other');\n"
                + "insert into conference values (1, 1, 1), (2, 2, 1), (3, 3, 2);\n"
                + "insert into place values (1, 'Poznań'), (2, 'Room');\n"
                + "insert into tsession values (1, 'Fuel', 'd1', 'abs', 1, '2018-01-01 12:00', '2018-01-01 13:00');\n"
                + "insert into tsession values (2, 'Storage', 'd2', 'abs', 2, '2018-01-01 09:00', '2018-01-01 10:00');\n"
                + "insert into tsession values (3, 'Fuel too', 'd3', 'abs', 2, '2018-01-01 08:00', '2018-01-01 09:00');\n"
                + "insert into agenda values (1, 1), (1, 2), (2, 1), (3, 3);\n"
                + "insert into track values (1, 'Mobility');\n"
                + "insert into session_track values (1, 1);\n"
                + "insert into event values (5, 1, 'Ageing', 'Buses in łódź', null, null);\n"
                + "insert into event values (6, 2, 'Tanks', 'Hydrides', '2018-01-01 09:30', '2018-01-01 09:45');\n"
                + "insert into contactinfo values (1, 'Anna', 'Nowak', '555', null, 'anna@x.org'), (2, 'Jan', 'Kowal', null, null, null);\n"
                + "insert into person values (10, 1, null), (20, 2, null);\n"
                + "insert into session_person values (1, 10);\n"
                + "insert into event_person values (2, 20, 2);\n"
                + "insert into attendees values ('Maria', 'Keller', 'm@x.org', null, 'Nowak Lab'), ('Zed', 'Adams', 'z@x.org', 'Works with Kowalski', 'TU Poznań');\n");
    }

    @Test
    public void searchSessionsMatchesCaseAndDiacriticsWithinCongress() {
        // Congress 1 holds conferences 1 and 2, and session 1 is in both, so its conference name
        // is the two names joined by ", ".
        ArrayList<Session> hits = SearchProvider.searchSessions(context, 1, "POZNAN", 0, 10, db);
        assertEquals(1, hits.size());
        assertEquals("Fuel", hits.get(0).getName());
        assertEquals("Conf A, Conf B", hits.get(0).getConferenceName());
        assertEquals("d1", hits.get(0).getDescription());
        assertEquals("Anna Nowak", hits.get(0).getPersons().get(0).getFullName());
        assertEquals("Mobility", hits.get(0).getTracks().get(0).getDescription());
        // "Fuel too" belongs to congress 2
        assertEquals(1, SearchProvider.searchSessions(context, 1, "fuel", 0, 10, db).size());
        // a session without description or abstract is still found by its name
        DatabaseHelper.execScript(db, "insert into tsession values (4, 'Quiet', null, null, 2, '2018-01-01 15:00', null);\n"
                + "insert into agenda values (4, 1);\n");
        assertEquals("Quiet", SearchProvider.searchSessions(context, 1, "quiet", 0, 10, db).get(0).getName());
    }

    @Test
    public void searchSessionsPagesInStartTimeOrder() {
        // Every session's abstract is "abs", so this returns all sessions of congress 1, ordered
        // by start time: 09:00 before 12:00.
        ArrayList<Session> hits = SearchProvider.searchSessions(context, 1, "abs", 0, 10, db);
        assertEquals("Storage", hits.get(0).getName());
        assertEquals("Fuel", hits.get(1).getName());
        // Session 2 has no session_person or session_track rows, so persons and tracks are null
        // rather than empty.
        assertNull(hits.get(0).getPersons());
        assertNull(hits.get(0).getTracks());
        // Offset 1 with page size 1 skips the first hit and returns only the second.
        ArrayList<Session> page = SearchProvider.searchSessions(context, 1, "abs", 1, 1, db);
        assertEquals(1, page.size());
        assertEquals("Fuel", page.get(0).getName());
    }

    @Test
    public void searchEventsUseTheSessionsTimesAndData() {
        ArrayList<Event> hits = SearchProvider.searchEvents(context, 1, "a", 0, 10, db);
        // the event without times sorts by its session's start
        assertEquals("Tanks", hits.get(0).getName());
        Event ageing = hits.get(1);
        // Event 5 has null times, so it takes its session's 12:00 to 13:00, and also that
        // session's description, persons and conference names.
        assertEquals("2018-01-01 12:00", ageing.getStartTime());
        assertEquals("2018-01-01 13:00", ageing.getEndTime());
        assertEquals("d1", ageing.getDescription());
        assertEquals("Anna Nowak", ageing.getPersons().get(0).getFullName());
        assertEquals("Conf A, Conf B", ageing.getConferenceName());
        // "LODZ" matches "łódź" in the abstract of event 5, with case and diacritics both folded.
        assertEquals(1, SearchProvider.searchEvents(context, 1, "LODZ", 0, 10, db).size());
        // an event without abstract is still found by its title
        DatabaseHelper.execScript(db, "insert into event values (7, 1, 'Silent', null, null, null);\n");
        assertEquals("Silent", SearchProvider.searchEvents(context, 1, "silent", 0, 10, db).get(0).getName());
    }

    @Test
    public void searchPeopleMatchesSpeakersThenAttendees() {
        // "555" matches the speaker through the contact's phone column.
        assertEquals("Anna Nowak", SearchProvider.searchPeople(context, db, "555").get(0).getFullName());
        ArrayList<Speaker> byAffiliation = SearchProvider.searchPeople(context, db, "nowak");
        // "nowak" hits an attendee through the affiliation text and a speaker through the family
        // name. The expected order puts the attendee first.
        assertEquals("Maria Keller", byAffiliation.get(0).getFullName());
        assertEquals("Anna Nowak", byAffiliation.get(1).getFullName());
        ArrayList<Speaker> byBio = SearchProvider.searchPeople(context, db, "kowal");
        // "kowal" likewise hits an attendee's bio text and a speaker's family name, again with the
        // attendee first.
        assertEquals("Zed Adams", byBio.get(0).getFullName());
        assertEquals("Jan Kowal", byBio.get(1).getFullName());
        // an attendee matches, but no speaker does
        assertNull(SearchProvider.searchPeople(context, db, "poznan"));
    }
}
