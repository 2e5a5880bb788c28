/*
 * Event extends Session, so it reuses all of Session's fields, its start-time ordering and its
 * accessors. The session id passed to super is the enclosing session's id, and eventId is kept
 * next to it.
 */
package pl.bramevex.myconf.agenda.data;

import java.util.ArrayList;

import pl.bramevex.myconf.persons.data.Person;
import pl.bramevex.myconf.tracks.data.Track;

/**
 * An event (a talk) within a session; getSessionId() gives the enclosing session's id.
 */
public class Event extends Session {
    private int eventId;

    public Event(int eventId, int sessionId, int conferenceId, String title, String conferenceName, String startTime,
            String endTime, String description, ArrayList<Person> persons, ArrayList<Track> tracks) {
        super(sessionId, conferenceId, title, conferenceName, startTime, endTime, description, persons, tracks);
        this.eventId = eventId;
    }
}
