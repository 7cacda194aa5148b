/*
 * The SQLite queue of location samples waiting for upload: table "samples" keeps each sample's
 * client event id, its fix time in milliseconds and its JSON payload.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class SampleQueue extends SQLiteOpenHelper {

    public SampleQueue(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE samples (client_event_id TEXT PRIMARY KEY, recorded_at INTEGER, payload TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema.
    }

    /**
     * Up to 100 samples, oldest fix first.
     */
    public SampleBatch readBatch() {
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> payloads = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("samples",
                new String[]{"client_event_id", "payload"}, null, null, null, null,
                "recorded_at ASC", "100")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
                payloads.add(cursor.getString(1));
            }
        }
        return new SampleBatch(ids, payloads);
    }

    public void removeSamples(List<String> ids) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String id : ids) {
                db.delete("samples", "client_event_id = ?", new String[]{id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
