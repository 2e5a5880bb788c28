/*
 * Holds one agenda session as read from the database: ids, name, conference name text, start and
 * end times as strings, description, and optional person and track lists. Instances sort by
 * startTime as plain strings. This matches chronological order for fixed-width times such as
 * "2018-01-01 09:00".
 */
package pl.bramevex.myconf.agenda.data;

import java.util.ArrayList;

import pl.bramevex.myconf.persons.data.Person;
import pl.bramevex.myconf.tracks.data.Track;

/**
 * A session of the agenda; sessions sort by start time.
 */
public class Session implements Comparable<Session> {
    private int sessionId;
    private int conferenceId;
    private String name;
    private String conferenceName;
    private String startTime;
    private String endTime;
    private String description;
    /**
     * persons and tracks may be null. The search tests expect null, not empty lists, for a session
     * that has none.
     */
    private ArrayList<Person> persons;
    private ArrayList<Track> tracks;

    public Session(int sessionId, int conferenceId, String name, String conferenceName, String startTime, String endTime,
            String description, ArrayList<Person> persons, ArrayList<Track> tracks) {
        this.sessionId = sessionId;
        this.conferenceId = conferenceId;
        this.name = name;
        this.conferenceName = conferenceName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.description = description;
        this.persons = persons;
        this.tracks = tracks;
    }

    public int compareTo(Session other) {
        // This is a string comparison, so "2018-01-01 09:00" sorts before "2018-01-01 12:00". A
        // null startTime on either side throws NullPointerException.
        return startTime.compareTo(other.startTime);
    }

    public int getSessionId() {
        return sessionId;
    }

    public String getName() {
        return name;
    }

    public String getConferenceName() {
        return conferenceName;
    }

    /**
     * conferenceName can be replaced after construction, and the search tests expect a joined text
     * such as "Conf A, Conf B" here.
     */
    public void setConferenceName(String conferenceName) {
        this.conferenceName = conferenceName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<Person> getPersons() {
        return persons;
    }

    public void setPersons(ArrayList<Person> persons) {
        this.persons = persons;
    }

    public ArrayList<Track> getTracks() {
        return tracks;
    }

    public void setTracks(ArrayList<Track> tracks) {
        this.tracks = tracks;
    }
}
