/*
 * Reads the description column of one tsession row chosen by id, and returns null when no row has
 * that id or when the stored value is null.
 */
package pl.bramevex.myconf.agenda.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DescriptionProvider {
    /**
     * Returns the session's description, or null when there is none.
     */
    public static String loadDescription(Context context, int sessionId, SQLiteDatabase db) {
        String description = null;
        Cursor c = db.rawQuery("select description from tsession where id = ?",
                new String[] {
                        String.valueOf(sessionId)
                });
        // Only the first row is read, and the cursor is closed before returning in both cases.
        if (c.moveToFirst()) {
            description = c.getString(0);
        }
        c.close();
        return description;
    }
}
