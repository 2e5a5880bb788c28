/*
 * Robolectric tests for the SpeakersProvider lookups, the merged speaker list, and
 * Speaker.IdComparator at the int extremes. In the fixture, contact 1 has three event_person role
 * links and two session_person links, and contact 2 has one role link. Of the three attendees, one
 * shares contact 2's name and one has no e-mail. The later tests strip tables and rows to reach
 * the null result.
 */
package pl.bramevex.myconf.speakers;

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
import java.util.Arrays;
import java.util.HashSet;

import pl.bramevex.myconf.common.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class SpeakersProviderTest {
    private Context context;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(context).getWritableDatabase();
        DatabaseHelper.execScript(db, "insert into contactinfo values (1, 'Anna', 'Nowak', '123<br />456', null, 'anna@x.org');\n"
                + "insert into contactinfo values (2, 'Jan', 'Kowal', null, null, null);\n"
                + "insert into person values (10, 1, null), (20, 2, null);\n"
                + "insert into personrole values (1, 'a'), (2, 's'), (3, 'Panelist');\n"
                + "insert into event_person values (1, 10, 1), (2, 10, 2), (3, 10, 3), (4, 20, 1);\n"
                + "insert into session_person values (1, 10), (2, 10);\n"
                + "insert into attendees values ('Maria', 'Keller', 'maria@x.org', 'Bio.', 'TU'), ('Jan', 'Kowal', 'jan@x.org', null, 'X'), ('No', 'Mail', null, null, 'Y');\n");
    }

    @Test
    public void getAttendeeByEmail() {
        assertEquals("Maria Keller", SpeakersProvider.getAttendeeByEmail("maria@x.org", db).getFullName());
        // The attendee's affiliation and bio come back in the phone field, joined by a blank line:
        // "TU" + "\n\n" + "Bio.".
        assertEquals("TU\n\nBio.", SpeakersProvider.getAttendeeByEmail("maria@x.org", db).getPhone());
        assertNull(SpeakersProvider.getAttendeeByEmail("nobody@x.org", db));
    }

    @Test
    public void getPersonByContactinfoId() {
        assertEquals("Jan Kowal", SpeakersProvider.getPersonById(2, db).getFullName());
        // getPersonById looks up by contactinfo id, so person id 20 finds nothing while its
        // contact id 2 does.
        assertNull(SpeakersProvider.getPersonById(20, db));
    }

    @Test
    public void getSpeakersMergesRolesAndAttendees() {
        ArrayList<Speaker> speakers = SpeakersProvider.getSpeakers(context, db);
        // Jan Kowal the attendee merges into the speaker by name; No Mail has no e-mail.
        assertEquals(3, speakers.size());
        Speaker anna = speakers.get(0);
        assertEquals("Anna Nowak", anna.getFullName());
        // The stored phone "123<br />456" comes back cut to the part before the "<br />", which is
        // "123".
        assertEquals("123", anna.getPhone());
        // The roles 'a' and 's' come back as "Author" and "Speaker", while "Panelist" is kept as
        // stored. "Chair" is expected as well, although no role row holds it.
        assertEquals(new HashSet<String>(Arrays.asList("Author", "Speaker", "Panelist", "Chair")), anna.getRoles());
        assertEquals("Jan Kowal", speakers.get(1).getFullName());
        // The merged speaker keeps the contact's null e-mail rather than the attendee's address.
        assertNull(speakers.get(1).getEmail());
        assertEquals("Maria Keller", speakers.get(2).getFullName());
    }

    @Test
    public void getSpeakersWithoutAttendeesOrRows() {
        // After the attendees table is dropped, getSpeakers still returns the two contacts that
        // have links instead of failing.
        db.execSQL("drop table attendees");
        assertEquals(2, SpeakersProvider.getSpeakers(context, db).size());
        db.execSQL("delete from event_person");
        db.execSQL("delete from session_person");
        // With no role or session links left, the result is null, not an empty list.
        assertNull(SpeakersProvider.getSpeakers(context, db));
    }

    @Test
    public void idComparatorNearIntLimits() {
        Speaker low = new Speaker(Integer.MIN_VALUE, "a", "b", null, null, null, null);
        Speaker high = new Speaker(Integer.MAX_VALUE, "a", "b", null, null, null, null);
        Speaker.IdComparator comparator = new Speaker.IdComparator();
        // Integer.MIN_VALUE - Integer.MAX_VALUE wraps to 1 in int arithmetic, so these extremes
        // check for the correct sign and for exactly -1 or 1.
        assertEquals(-1, comparator.compare(low, high));
        assertEquals(1, comparator.compare(high, low));
        // The copy constructor keeps the id, so a copy compares equal to its source.
        assertEquals(0, comparator.compare(high, new Speaker(high)));
    }
}
