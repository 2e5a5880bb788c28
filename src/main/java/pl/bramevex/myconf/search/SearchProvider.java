/*
 * Searches a conference database for sessions, events and people whose text matches a search
 * string, ignoring case and common diacritics. Each search builds one SQL query that concatenates
 * the searchable columns under the alias colstosearch and filters on that alias through the shared
 * NORMALIZED_COLSTOSEARCH expression. The session and event searches then run three more queries
 * per result, loading its persons, tracks and conference names. The people search merges repeated
 * rows into one Speaker per person and may add matching attendees before sorting by family name.
 */
package pl.bramevex.myconf.search;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;

import pl.bramevex.myconf.agenda.data.DescriptionProvider;
import pl.bramevex.myconf.agenda.data.Event;
import pl.bramevex.myconf.agenda.data.Session;
import pl.bramevex.myconf.common.LogUtils;
import pl.bramevex.myconf.persons.data.Person;
import pl.bramevex.myconf.speakers.Speaker;
import pl.bramevex.myconf.speakers.SpeakersProvider;
import pl.bramevex.myconf.tracks.data.Track;
import pl.bramevex.whec2018.R;

public class SearchProvider {

    // Lower-cases the searched column and strips Polish/Portuguese/German diacritics before LIKE matching
    private static final String NORMALIZED_COLSTOSEARCH =
            "replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(colstosearch), '\u017a','z'), '\u017c','z'), '\u0142','l'), '\u0144','n'), '\u00f3','o'), '\u0119','e'), '\u0107','c'), '\u0105','a'), '\u015b','s'), '\u00e1','a'), '\u00e3','a'), '\u00e2','a'), '\u00e9','e'), '\u00ea','e'), '\u00ed','i'),'\u00f3','o') ,'\u00f5','o') ,'\u00f4','o'),'\u00fa','u'), '\u00e7','c'), '\u00f6','o'), '\u00e4','a'), '\u00fc','u')";

    /**
     * Returns the first and family names of every person linked to the session id bound to the
     * single placeholder.
     */
    private static final String SESSION_PERSONS_QUERY =
            "select ci.name, ci.familyname from contactinfo ci join person p on (ci.id = p.contactinfo_id) join session_person sp on (sp.person_id = p.id) where sp.session_id = ? ";

    /**
     * Returns id and description of each track linked to the bound session id, in the order
     * Track's constructor takes them.
     */
    private static final String SESSION_TRACKS_QUERY =
            "select t.id, t.description from track t join session_track st on (t.id = st.track_id) where st.session_id = ? ";

    /**
     * Yields one row per conference whose agenda holds the bound session; the left join keeps
     * conferences that have no cedescription row.
     */
    private static final String SESSION_CONFERENCES_QUERY =
            "select ce.name from conference c left outer join cedescription ce on (c.cedescription_id = ce.id) join agenda a on (c.id = a.conference_id) where a.session_id = ? ";

    /**
     * Returns at most maxResults sessions, skipping the first firstResult matches in start_time
     * order; for example, firstResult 20 and maxResults 10 give matches 21 to 30. Both numbers are
     * spliced into the SQL text, while the criteria and congress id are bound parameters.
     */
    public static ArrayList<Session> searchSessions(Context context, int congressId, String searchCriteria, int firstResult, int maxResults, SQLiteDatabase db) {

        ArrayList<Session> retSessions = new ArrayList<>();
        // Wraps the criteria so LIKE matches it anywhere in the text; "heart" becomes "%heart%".
        String searchCriteriaToSearch = "%"+searchCriteria+"%";
        // The order must match the placeholders: the LIKE pattern first, then the congress id.
        String[] searchArgs = {searchCriteriaToSearch, String.valueOf(congressId)};

        // COALESCE keeps one null column from turning the whole concatenation into null under
        // SQLite's || operator. The inner join on place drops sessions whose place row is missing,
        // and distinct collapses a session reached through several agenda rows.
        String query =
                "select distinct s.id, s.name, s.start_time, s.end_time, " +
                        "COALESCE(s.name,'')||' '||COALESCE(s.description,'')||' '||COALESCE(s.abstract,'')||' '||COALESCE(p.name,'') as colstosearch " +
                        "from tsession s join agenda a on (s.id = a.session_id) " +
                        "join place p on (p.id = s.place_id) " +
                        "join conference c on (c.id = a.conference_id) " +
                        "where "+ NORMALIZED_COLSTOSEARCH +" LIKE ? " +
                        "and c.congress_id = ? order by s.start_time limit " + maxResults + " offset " + firstResult;

        LogUtils.debug("SearchActivityProvider", "QUERY = " + query);

        Cursor c = db.rawQuery(query, searchArgs);

        if (c.getCount() == 0) {
            c.close();
        }

        if (c.getCount() != 0) {

            c.moveToFirst();

            while (!c.isAfterLast()) {

                // Builds the session from its id, name and times, loads its description by session
                // id, and starts with empty person and track lists that the loop below fills.
                retSessions.add(new Session(c.getInt(0), -1,
                                                c.getString(1), null,
                                                c.getString(2), c.getString(3),
                                                DescriptionProvider.loadDescription(context, c.getInt(0), db),
                                                new ArrayList<Person>(), new ArrayList<Track>()));

                // moveToNext returns false past the last row, which ends the loop even though
                // isAfterLast would also stop it.
                if (!c.moveToNext()) {
                    break;
                }
            }
        }

        LogUtils.debug("SearchActivityProvider", "Got " + retSessions.size() + " current sessions ");

        c.close();

        // Each result costs three extra queries, all keyed by the same one-element argument array.
        for (Session session : retSessions) {
            String[] currentSessionArray = new String[1];
            currentSessionArray[0] = String.valueOf(session.getSessionId());

            //ping for session's persons
            LogUtils.debug("SearchActivityProvider", "QUERY 2 = " + SESSION_PERSONS_QUERY);
            c = db.rawQuery(SESSION_PERSONS_QUERY, currentSessionArray);

            if (c.getCount() == 0) {
                c.close();
                // A session without persons ends up with a null list rather than an empty one, so
                // callers must check for null.
                session.setPersons(null);
            }

            if (c.getCount() != 0) {

                c.moveToFirst();

                while (!c.isAfterLast()) {
                    session.getPersons().add(new Person(c.getString(0), c.getString(1)));
                    if (!c.moveToNext()) {
                        break;
                    }
                }
            }

            c.close();

            //ping for tracks

            LogUtils.debug("SearchActivityProvider", "QUERY 3 = " + SESSION_TRACKS_QUERY);
            c = db.rawQuery(SESSION_TRACKS_QUERY, currentSessionArray);

            if (c.getCount() == 0) {
                c.close();
                // As with persons, a session without tracks carries null instead of an empty list.
                session.setTracks(null);
            }

            if (c.getCount() != 0) {

                c.moveToFirst();

                while (!c.isAfterLast()) {
                    session.getTracks().add(new Track(c.getInt(0), c.getString(1)));
                    if (!c.moveToNext()) {
                        break;
                    }
                }
            }

            c.close();

            //conference name
            LogUtils.debug("SearchActivityProvider", "QUERY 4 = " + SESSION_CONFERENCES_QUERY);
            c = db.rawQuery(SESSION_CONFERENCES_QUERY, currentSessionArray);

            if (c.getCount() != 0) {
                // Joins all conference names with ", " and trims the trailing separator; names "A"
                // and "B" give "A, B, " and then "A, B".
                String confName = "";

                c.moveToFirst();

                while (!c.isAfterLast()) {
                    confName += c.getString(0) + ", ";
                    if (!c.moveToNext()) {
                        break;
                    }
                }

                if (confName != null && confName.length() > 2) {
                    session.setConferenceName(confName.substring(0, confName.length() - 2));
                }
            }

            c.close();

        }

        if (retSessions != null) {
            // The SQL order and paging are fixed before this call, so Session's natural ordering
            // only rearranges the current page.
            Collections.sort(retSessions);
        }

        return retSessions;
    }

    /**
     * Works like searchSessions but matches event titles and abstracts; each event carries the
     * persons, tracks and conference names of the session it belongs to.
     */
    public static ArrayList<Event> searchEvents(Context context, int congressId, String searchCriteria, int firstResult, int maxResults, SQLiteDatabase db) {

        ArrayList<Event> events = new ArrayList<>();
        String searchCriteriaToSearch = "%"+searchCriteria+"%";
        String[] searchArgs = {searchCriteriaToSearch, String.valueOf(congressId)};

        // Columns 3 and 4 are the event's own times and columns 5 and 6 those of its session, read
        // below as fallbacks.
        String query =
                "select distinct e.id, s.id, e.title, e.start_time, e.end_time, s.start_time, s.end_time, COALESCE(e.title,'')||' '||COALESCE(e.abstract,'') as colstosearch from event e " +
                        "join tsession s on (e.session_id = s.id) " +
                        "join agenda a on (s.id = a.session_id) " +
                        "join conference c on (c.id = a.conference_id) " +
                        "where "+ NORMALIZED_COLSTOSEARCH +" LIKE ? " +
                        "and c.congress_id = ? order by e.start_time, s.start_time " +
                        "limit " + maxResults + " offset " + firstResult;

        LogUtils.debug("SearchActivityProvider", "QUERY = " + query);

        Cursor c = db.rawQuery(query, searchArgs);

        if (c.getCount() == 0) {
            c.close();
        }

        if (c.getCount() != 0) {

            c.moveToFirst();

            while (!c.isAfterLast()) {

                String beg = c.getString(3);
                String end = c.getString(4);
                String startTime = c.getString(5);
                String endTime = c.getString(6);
                // event times fall back to the enclosing session's times
                if (beg != null) { startTime = beg; }
                if (end != null) { endTime = end; }

                // The first two ids are the event id and the session id; the description is loaded
                // with the session id from column 1.
                events.add(new Event(c.getInt(0), c.getInt(1),
                                                 -1,
                                                 c.getString(2), null,
                                                 startTime, endTime,
                                                 DescriptionProvider.loadDescription(context, c.getInt(1), db),
                                                 new ArrayList<Person>(), new ArrayList<Track>()));

                if (!c.moveToNext()) {
                    break;
                }
            }
        }

        c.close();

        // The loop variable has type Session, which compiles only because Event is a subtype of
        // Session.
        for (Session event: events) {
            String[] currentSessionArray = new String[1];
            currentSessionArray[0] = String.valueOf(event.getSessionId());

            //ping for session's persons
            LogUtils.debug("SearchActivityProvider", "QUERY 2 = " + SESSION_PERSONS_QUERY);
            c = db.rawQuery(SESSION_PERSONS_QUERY, currentSessionArray);

            if (c.getCount() == 0) {
                c.close();
                event.setPersons(null);
            }

            if (c.getCount() != 0) {

                c.moveToFirst();

                while (!c.isAfterLast()) {
                    event.getPersons().add(new Person(c.getString(0), c.getString(1)));
                    if (!c.moveToNext()) {
                        break;
                    }
                }
            }

            c.close();

            //ping for tracks

            LogUtils.debug("SearchActivityProvider", "QUERY 3 = " + SESSION_TRACKS_QUERY);
            c = db.rawQuery(SESSION_TRACKS_QUERY, currentSessionArray);

            if (c.getCount() == 0) {
                c.close();
                event.setTracks(null);
            }

            if (c.getCount() != 0) {

                c.moveToFirst();

                while (!c.isAfterLast()) {
                    event.getTracks().add(new Track(c.getInt(0), c.getString(1)));
                    if (!c.moveToNext()) {
                        break;
                    }
                }
            }

            c.close();

            //conference name
            LogUtils.debug("SearchActivityProvider", "QUERY 4 = " + SESSION_CONFERENCES_QUERY);
            c = db.rawQuery(SESSION_CONFERENCES_QUERY, currentSessionArray);

            if (c.getCount() != 0) {
                String confName = "";

                c.moveToFirst();

                while (!c.isAfterLast()) {
                    confName += c.getString(0) + ", ";
                    if (!c.moveToNext()) {
                        break;
                    }
                }

                if (confName != null && confName.length() > 2) {
                    event.setConferenceName(confName.substring(0, confName.length() - 2));
                }
            }

            c.close();

        }

        if (events != null) {
            // Sorted by the element type's natural order, within the page that the SQL returned.
            Collections.sort(events);
        }

        return events;
    }

    /**
     * Returns null, not an empty list, when no linked person matches, and in that case attendees
     * are never searched. Otherwise it returns persons merged with matching attendees, ordered by
     * Speaker.FamilyNameComparator.
     */
    public static ArrayList<Speaker> searchPeople(Context context, SQLiteDatabase db, String searchCriteria) {

        ArrayList<Speaker> retSpeakers = new ArrayList<Speaker>();
        String searchCriteriaToSearch = "%"+searchCriteria+"%";
        // One argument, because each query below has a single placeholder; the attendees query
        // reuses this array.
        String[] searchArgs = {searchCriteriaToSearch};

        // A person must be linked to an event or a session to match, and matching covers name,
        // family name and phone. The outer joins yield one row per combination of event role and
        // session link, so the same person comes back on several rows.
        String query ="select p.contactinfo_id,  i.image_location, ci.name, ci.familyname, ci.phone, ci.link, pr.id, pr.description, sp.session_id, " +
                "(COALESCE(ci.name,'')||' '||COALESCE(ci.familyname, '')||' '||COALESCE(ci.phone, '')) as colstosearch, ci.email " +
                "from contactinfo ci join person p on (ci.id = p.contactinfo_id) " +
                "left outer join event_person ep on (ep.person_id = p.id) " +
                "left outer join personrole pr on (pr.id = ep.personrole_id) " +
                "left outer join image_data i on (p.photo_id = i.id) " +
                "left outer join session_person sp on (p.id = sp.person_id) " +
                "where (ep.event_id is not null or sp.session_id is not null) and "+ NORMALIZED_COLSTOSEARCH +" LIKE ? order by ci.familyname asc";

        LogUtils.debug("SearchActivityProvider", "QUERY = " + query);

        Cursor c = db.rawQuery(query, searchArgs);

        if (c.getCount() == 0) {
            c.close();
            retSpeakers = null;
        } else {

            if (c.getCount() != 0) {

                c.moveToFirst();

                while (!c.isAfterLast()) {

                    String name = "";
                    String familyname = "";

                    // Names are trimmed and null becomes an empty string, so the Speaker never
                    // receives a null name.
                    if (c.getString(2) != null) {
                        name = c.getString(2).trim();
                    }

                    if (c.getString(3) != null) {
                        familyname =  c.getString(3).trim();
                    }

                    String phone = c.getString(4);
                    String email = c.getString(10);

                    if (phone != null && phone.length() > 0) {
                        // Keeps only the text before the first "<br />"; "123<br />456" becomes
                        // "123".
                        int tmpIndx = phone.indexOf("<br />");
                        if (tmpIndx > -1) {
                            phone = phone.substring(0, tmpIndx);
                        }
                    }

                    Speaker tmp = new Speaker(c.getInt(0), name,
                            familyname, c.getString(1), email, phone,
                            c.getString(5));

                    // a person appears once per role row; merge roles into the already listed speaker
                    boolean added = true;
                    // The list stays ordered by Speaker.IdComparator, because each new speaker is
                    // inserted at its insertion point. A negative result encodes that point as
                    // -(point) - 1, so -3 becomes index 2. A non-negative result means the speaker
                    // is already listed, and the roles below are added to that existing object.
                    int tmpIndex = Collections.binarySearch(retSpeakers, tmp, new Speaker.IdComparator());

                    if (tmpIndex < 0) {
                        tmpIndex = Math.abs(tmpIndex + 1);
                    } else {
                        tmp = retSpeakers.get(tmpIndex);
                        added = false;
                    }

                    // Role id 1 maps to the localized author label and 2 to the speaker label. Any
                    // other id uses the personrole description, when present.
                    if (!c.isNull(6)) {
                        if (c.getInt(6) == 1) {
                            tmp.addRole(context.getResources().getString(R.string.event_description_label_author));
                        } else if (c.getInt(6) == 2) {
                            tmp.addRole(context.getResources().getString(R.string.event_description_label_speaker));
                        } else if (!c.isNull(7)) {
                            tmp.addRole(c.getString(7));
                        }
                    }

                    if (!c.isNull(8)) {
                        // Any session link adds the role "Chair", once for each row that carries
                        // one.
                        tmp.addRole("Chair");
                    }

                    if (added) {
                        // Only a new speaker is inserted; a repeated person has already been
                        // updated in place through tmp.
                        retSpeakers.add(tmpIndex, tmp);
                    }

                    if (!c.moveToNext()) {
                        break;
                    }
                } // while (!c.isAfterLast()) {
            } //if (c.getCount() != 0) {

            LogUtils.debug("SearchActivityProvider", "Got " + retSpeakers.size() + " people ");

            c.close();

            // The attendees table may be absent, so this second search runs only when the table
            // exists.
            if (SpeakersProvider.hasTable("attendees", db)) {

                String query_2 = "select a.first_name, a.last_name, a.email, a.bio, a.affiliation, (COALESCE(a.first_name,'')||' '||COALESCE(a.last_name, '')||' '||COALESCE(a.affiliation, '')||' '||COALESCE(a.bio, '')) as colstosearch " +
                        "from attendees a " +
                        "where "+ NORMALIZED_COLSTOSEARCH +" LIKE ? order by a.last_name asc";

                LogUtils.debug("SearchActivityProvider", "QUERY = " + query_2);

                c = db.rawQuery(query_2, searchArgs);

                if (c.getCount() == 0) {
                    c.close();
                }

                if (c.getCount() != 0) {

                    c.moveToFirst();

                    while (!c.isAfterLast()) {

                        // attendees without an e-mail are skipped
                        String email = c.getString(2);
                        // The cursor has to advance before continue, otherwise the loop would read
                        // the same row forever.
                        if (email == null || email.isEmpty()) {
                            if (!c.moveToNext())
                                break;
                            continue;
                        }

                        String f_name = c.getString(0);
                        String l_name = c.getString(1);
                        String bio = c.getString(3);
                        String affil = c.getString(4);

                        if (bio != null) {
                            // Joins affiliation and bio with a blank line; "Uni" and "Researcher"
                            // give "Uni\n\nResearcher", and a missing affiliation leaves just the
                            // bio.
                            affil = affil == null ? bio : affil + "\n\n" + bio;
                        }


                        // Attendees get id 0 and no image or link.
                        Speaker tmp = new Speaker(0, f_name,
                                l_name, null, email, affil, null);

                        // The list is sorted by id up to this point, so it is sorted by name
                        // before each binary search. An attendee is added only when no entry
                        // compares equal under NameComparator; Math.abs of a negative result minus
                        // 1 is the insertion point, so -1 gives 0.
                        Collections.sort(retSpeakers, new Speaker.NameComparator());
                        int tmpIndex = Collections.binarySearch(retSpeakers, tmp, new Speaker.NameComparator());

                        if (tmpIndex < 0) {
                            retSpeakers.add(Math.abs(tmpIndex) - 1, tmp);
                        }

                        if (!c.moveToNext()) {
                            break;
                        }
                    }
                }

                c.close();
            }

            // Final ordering for display; the earlier id and name orderings were needed only for
            // the binary searches.
            Collections.sort(retSpeakers, new Speaker.FamilyNameComparator());
        }

        return retSpeakers;
    }
}
