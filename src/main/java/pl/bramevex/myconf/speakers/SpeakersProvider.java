/*
 * Builds the list of people shown as speakers from the conference database, and offers lookups for
 * single people. getSpeakers joins contact data with event and session links, which yields one row
 * per person and role. It folds these rows into one Speaker per contact id by binary search on a
 * list kept sorted by id. If an attendees table exists, attendees with an e-mail address are
 * merged in afterwards, and the list is re-sorted by full name. Every query uses a raw SQLite
 * cursor that is closed before its method returns.
 */
package pl.bramevex.myconf.speakers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.bramevex.myconf.common.Logger;
import pl.bramevex.myconf.persons.data.Person;
import pl.bramevex.whec2018.R;

public class SpeakersProvider {
    public static ArrayList<Speaker> getSpeakers(Context context,
            SQLiteDatabase db) {
        ArrayList<Speaker> result = new ArrayList<Speaker>();

        String[] selectionArgs = new String[0];

        String query = "select p.contactinfo_id, "
                + " i.image_location, "
                + "ci.name, ci.familyname, ci.phone, ci.link, "
                + "pr.id, pr.description, sp.session_id, ci.email from contactinfo ci "
                + "join person p on (ci.id = p.contactinfo_id) "
                + "left outer join event_person ep on (ep.person_id = p.id) "
                + "left outer join personrole pr on (pr.id = ep.personrole_id) "
                + "left outer join image_data i on (p.photo_id = i.id) "
                + "left outer join session_person sp on (p.id = sp.person_id) "
                + "where ep.event_id is not null or sp.session_id is not null "
                + "order by ci.familyname asc";
        Logger.log("SpeakersActivityProvider", "QUERY = " + query);

        Cursor c = db.rawQuery(query, selectionArgs);
        if (c.getCount() == 0) {
            c.close();
            // When no linked people are found, the method returns null rather than an empty list,
            // and the attendees table is not consulted.
            return null;
        }

        if (c.getCount() != 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String name = "";
                String familyName = "";
                String email;

                if (!c.isNull(2)) {
                    name = c.getString(2).trim();
                }

                if (!c.isNull(3)) {
                    familyName = c.getString(3).trim();
                }

                email = c.getString(9);

                String phone = c.getString(4);
                if (phone != null && phone.length() > 0) {
                    // Keeps only the part before the first "<br />" marker, so "123 456<br />789"
                    // becomes "123 456".
                    int idx = phone.indexOf("<br />");
                    if (idx > -1) {
                        phone = phone.substring(0, idx);
                    }
                }

                // The speaker's id is the contactinfo id from column 0, the same key that
                // getPersonById looks up.
                Speaker speaker = new Speaker(c.getInt(0), name, familyName,
                        c.getString(1), email, phone, c.getString(5));

                // The list is kept sorted by id; one row per role, so merge rows of the same person
                int index = Collections.binarySearch(result, speaker,
                        new Speaker.IdComparator());

                boolean newItem = false;
                // For a missing id, binarySearch returns -(insertion point) - 1, so -3 turns into
                // position 2, and inserting there keeps the list sorted by id for the next search.
                // For an id already present, the object built above is dropped and the stored
                // speaker gains this row's roles, so contact details come from the first row seen.
                if (index < 0) {
                    newItem = true;
                    index = Math.abs(index + 1);
                } else {
                    speaker = result.get(index);
                }

                // Role ids 1 and 2 map to localized author and speaker labels. Any other role uses
                // its description text, and a role row with no description adds nothing.
                if (!c.isNull(6)) {
                    if (c.getInt(6) == 1) {
                        speaker.addRole(context.getResources().getString(
                                R.string.event_description_label_author));
                    } else if (c.getInt(6) == 2) {
                        speaker.addRole(context.getResources().getString(
                                R.string.event_description_label_speaker));
                    } else if (!c.isNull(7)) {
                        speaker.addRole(c.getString(7));
                    }
                }

                // A linked session marks the person as a chair, and the set keeps a single "Chair"
                // however many session rows there are.
                if (!c.isNull(8)) {
                    speaker.addRole("Chair");
                }

                if (newItem) {
                    result.add(index, speaker);
                }

                c.moveToNext();
            }
        }

        Logger.log("SpeakersActivityProvider", "Got " + result.size() + " people ");

        c.close();

        // Include "attendee" list, if it exists
        if (hasTable("attendees", db)) {
            List<Speaker> tmpResult = getAttendees(db);
            if (tmpResult != null) {
                // Add attendees not yet present, keeping the list sorted by name
                Collections.sort(tmpResult, new Speaker.NameComparator());
                // Both lists must be sorted with the same comparator for the binary search below.
                // This drops the id order used while merging, so the returned list is in name
                // order whenever attendees were found.
                Collections.sort(result, new Speaker.NameComparator());
                for (Speaker s : tmpResult) {
                    final int i = Collections.binarySearch(result, s,
                            new Speaker.NameComparator());
                    // An attendee whose lower-cased full name already appears is skipped.
                    // Otherwise -(insertion point) - 1 is turned back into the insertion point
                    // (for example, -1 gives 0), which keeps the list sorted for the next
                    // attendee.
                    if (i < 0) {
                        result.add(Math.abs(i) - 1, s);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns null both when the table is empty and when every row lacks an e-mail address, so the
     * caller checks for null rather than for an empty list.
     */
    private static List<Speaker> getAttendees(SQLiteDatabase db) {
        List<Speaker> result = null;
        String[] selectionArgs = new String[0];
        String query = "select a.first_name, a.last_name, a.email, a.bio, a.affiliation from attendees a";
        Logger.log("SpeakersActivityProvider", "QUERY = " + query);

        Cursor c = db.rawQuery(query, selectionArgs);
        if (c.getCount()==0) {
            c.close();
            return null;
        } else if (c.getCount() != 0) {
            c.moveToFirst();
            Logger.log("SpeakersActivityProvider", "Got " + c.getCount() + " attendees");
            while (!c.isAfterLast()) {
                String email = c.getString(2);
                // Attendees without an e-mail address are skipped
                if (email == null || email.isEmpty()) {
                    // moveToNext returns false after the last row, which ends the loop; without
                    // advancing here, the same row would be read again and again.
                    if (!c.moveToNext()) {
                        break;
                    }
                    continue;
                }
                String firstName = c.getString(0);
                String lastName = c.getString(1);
                String bio = c.getString(3);
                String affil = c.getString(4);
                if (bio != null) {
                    // Affiliation and bio are joined with a blank line between them, or either one
                    // is used alone when the other is null. The result is passed as the phone
                    // argument, and every attendee gets id 0.
                    affil = affil == null ? bio : affil + "\n\n" + bio;
                }
                Speaker speaker = new Speaker(0, firstName, lastName, null, email, affil, null);
                if (result == null) {
                    result = new ArrayList<Speaker>();
                }
                result.add(speaker);
                if (!c.moveToNext()) {
                    break;
                }
            }
        }
        c.close();

        return result;
    }

    /**
     * Looks up one attendee by exact e-mail match through a bound parameter. It builds a plain
     * Person from the first matching row, joining affiliation and bio as getAttendees does, and
     * returns null when nothing matches.
     */
    public static Person getAttendeeByEmail(String email, SQLiteDatabase db) {
        Person attendee = null;
        String[] selectionArgs = new String[] {
                email
        };

        String query = "select a.first_name, a.last_name, a.email, a.bio, a.affiliation from attendees a where a.email = ?";
        Logger.log("SpeakersActivityProvider", "QUERY = " + query);

        Cursor c = db.rawQuery(query, selectionArgs);
        if (c.getCount() > 0) {
            c.moveToFirst();
            String firstName = c.getString(0);
            String lastName = c.getString(1);
            String bio = c.getString(3);
            String affil = c.getString(4);
            if (bio != null) {
                affil = affil == null ? bio : affil + "\n\n" + bio;
            }
            attendee = new Person(0, firstName, lastName, null, email, affil, null);
        }

        c.close();

        return attendee;
    }

    /**
     * The id is matched against the contactinfo id, not the person row id. Only the first row is
     * used, and null means no match.
     */
    public static Person getPersonById(int id, SQLiteDatabase db) {
        Person person = null;

        String[] selectionArgs = new String[] {
                String.valueOf(id)
        };

        String query = "select p.contactinfo_id, "
                + " i.image_location, "
                + "ci.name, ci.familyname, ci.email, ci.phone, ci.link "
                + "from person p left outer join contactinfo ci on (p.contactinfo_id = ci.id) "
                + "left outer join image_data i on (p.photo_id = i.id) "
                + "where ci.id = ?";
        Logger.log("SpeakersActivityProvider", "QUERY = " + query);

        Cursor c = db.rawQuery(query, selectionArgs);
        if (c.getCount() > 0) {
            c.moveToFirst();
            person = new Person(c.getInt(0), c.getString(2), c.getString(3),
                    c.getString(1), c.getString(4), c.getString(5), c.getString(6));
        }

        c.close();
        return person;
    }

    /**
     * Checks sqlite_master for a table of that name, which lets getSpeakers treat the attendees
     * table as optional.
     */
    public static boolean hasTable(String table, SQLiteDatabase db) {
        boolean result = false;
        Cursor c = db
                .rawQuery(
                        "select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                        new String[] {
                                table
                        });
        if (c != null) {
            if (c.getCount() > 0) {
                c.close();
                result = true;
            }
            c.close();
        }
        return result;
    }

}
