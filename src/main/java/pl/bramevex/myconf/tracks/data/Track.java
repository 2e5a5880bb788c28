/*
 * Pairs a track id with its description text. Only the description is readable from outside, which
 * the search test checks for a session's first track.
 */
package pl.bramevex.myconf.tracks.data;

/**
 * A thematic track that sessions belong to.
 */
public class Track {
    private int id;
    private String description;

    public Track(int id, String description) {
        this.id = id;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
