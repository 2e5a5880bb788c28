/*
 * Opens conference.db at schema version 1. When the database is first created, it runs the whole
 * raw schema script through execScript, which the tests also use to load fixture SQL.
 */
package pl.bramevex.myconf.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Scanner;

import pl.bramevex.whec2018.R;

/**
 * Opens the app's conference database, creating its tables from res/raw/schema.sql when it is new.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "conference.db";

    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Scanner s = new Scanner(context.getResources().openRawResource(R.raw.schema), "UTF-8");
        // The \A delimiter makes next() return the whole stream as one string.
        execScript(db, s.useDelimiter("\\A").next());
        s.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs each statement of an SQL script; a statement ends with ';' at the end of a line.
     */
    public static void execScript(SQLiteDatabase db, String script) {
        // The script is split on a ';' followed by whitespace up to a newline. A ';' inside a line
        // therefore stays in its statement, and so does the last ';' when no newline follows it.
        // For example, "a;\nb;" yields "a" and "b;".
        for (String statement : script.split(";\\s*\\n")) {
            // Pieces made only of whitespace, such as trailing blank lines, are skipped so execSQL
            // never receives an empty statement.
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
    }
}
