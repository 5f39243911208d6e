/*
 * Stand-in for Android's contacts provider (content://com.android.contacts), which Robolectric
 * lacks. Registered by tests and the start, never by the manifest.
 *
 * SQLite-backed and small: one contact per raw contact (contact_id = raw_contact_id); its
 * display_name is the data1 of its name row and its photo_id the _id of its photo row. It serves
 * only what the app queries: data rows (birthdays and anniversaries, a picked e-mail), the same
 * for the user's profile, contact search by name or e-mail, e-mail and phone lookup, and photos.
 * Tests and the start fill it through raw_contacts and data inserts.
 */
package standin.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ContactsStandIn extends ContentProvider {

    private static final String AUTHORITY = ContactsContract.AUTHORITY;
    private static final int DATA = 1, DATA_ID = 2, PROFILE_DATA = 3, EMAIL_FILTER = 4,
            EMAIL_LOOKUP = 5, PHONE_FILTER = 6, CONTACT_PHOTO = 7, RAW_CONTACTS = 8,
            PROFILE_RAW_CONTACTS = 9, RAW_CONTACT_ID = 10;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "data", DATA);
        MATCHER.addURI(AUTHORITY, "data/#", DATA_ID);
        MATCHER.addURI(AUTHORITY, "profile/data", PROFILE_DATA);
        MATCHER.addURI(AUTHORITY, "data/emails/filter/*", EMAIL_FILTER);
        MATCHER.addURI(AUTHORITY, "data/emails/lookup/*", EMAIL_LOOKUP);
        MATCHER.addURI(AUTHORITY, "data/phones/filter/*", PHONE_FILTER);
        MATCHER.addURI(AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(AUTHORITY, "profile/raw_contacts", PROFILE_RAW_CONTACTS);
        MATCHER.addURI(AUTHORITY, "raw_contacts/#", RAW_CONTACT_ID);
    }

    private static final HashMap<String, String> DATA_COLUMNS = new HashMap<>();

    static {
        for (String column : new String[] {"_id", "contact_id", "raw_contact_id", "mimetype", "data1",
                "data2", "data3", "data15", "display_name", "lookup", "photo_id"}) {
            DATA_COLUMNS.put(column, column);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "standin-contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " is_user_profile INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id"
                        + " INTEGER NOT NULL, mimetype TEXT NOT NULL, data1 TEXT, data2 TEXT,"
                        + " data3 TEXT, data15 BLOB)");
                // Each raw contact is its own contact and its lookup key is just its id, with none
                // of the real provider's aggregation of raw contacts. Also, display_name comes
                // only from the name row, so a contact without one gets null, where the real
                // provider falls back to other data such as an e-mail or phone.
                db.execSQL("CREATE VIEW view_data AS SELECT data._id AS _id, raw_contact_id,"
                        + " raw_contact_id AS contact_id, mimetype, data1, data2, data3, data15,"
                        + " (SELECT n.data1 FROM data n WHERE n.raw_contact_id = data.raw_contact_id"
                        + " AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
                        + " CAST(raw_contact_id AS TEXT) AS lookup,"
                        + " (SELECT p._id FROM data p WHERE p.raw_contact_id = data.raw_contact_id"
                        + " AND p.mimetype = '" + Photo.CONTENT_ITEM_TYPE + "') AS photo_id,"
                        + " is_user_profile FROM data JOIN raw_contacts r ON (r._id = raw_contact_id)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = MATCHER.match(uri);
        List<String> segments = uri.getPathSegments();
        String last = uri.getLastPathSegment();
        List<String> args = new ArrayList<>();
        String where;
        switch (match) {
            case DATA:
                where = "is_user_profile = 0";
                break;
            case DATA_ID:
                where = "_id = ?";
                args.add(String.valueOf(ContentUris.parseId(uri)));
                break;
            case PROFILE_DATA:
                where = "is_user_profile = 1";
                break;
            case EMAIL_FILTER:
                // Names match at the start of any word, addresses at their start.
                String word = last.replace("#", "##").replace("%", "#%").replace("_", "#_") + "%";
                where = "mimetype = ? AND (data1 LIKE ? ESCAPE '#' OR display_name LIKE ? ESCAPE '#'"
                        + " OR display_name LIKE ? ESCAPE '#')";
                Collections.addAll(args, Email.CONTENT_ITEM_TYPE, word, word, "% " + word);
                break;
            case EMAIL_LOOKUP:
                where = "mimetype = ? AND data1 = ? COLLATE NOCASE";
                Collections.addAll(args, Email.CONTENT_ITEM_TYPE, last);
                break;
            case PHONE_FILTER:
                // Numbers match on their last seven digits, written with or without separators.
                String digits = last.replaceAll("\\D", "");
                digits = digits.substring(Math.max(0, digits.length() - 7));
                where = "mimetype = ? AND replace(replace(replace(replace(replace(data1, ' ', ''),"
                        + " '-', ''), '(', ''), ')', ''), '+', '') LIKE ?";
                Collections.addAll(args, Phone.CONTENT_ITEM_TYPE, "%" + digits);
                break;
            case CONTACT_PHOTO:
                where = "mimetype = ? AND contact_id = ?";
                Collections.addAll(args, Photo.CONTENT_ITEM_TYPE,
                        String.valueOf(Long.parseLong(segments.get(1))));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("view_data");
        qb.setProjectionMap(DATA_COLUMNS);
        if (!TextUtils.isEmpty(selection)) {
            where = "(" + where + ") AND (" + selection + ")";
        }
        if (selectionArgs != null) {
            Collections.addAll(args, selectionArgs);
        }
        Cursor cursor = qb.query(helper.getReadableDatabase(), projection, where,
                args.toArray(new String[0]), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (match == RAW_CONTACTS || match == PROFILE_RAW_CONTACTS) {
            // The caller's values, such as an account, are ignored here, unlike the real provider;
            // each raw contact stores only its profile flag.
            ContentValues row = new ContentValues();
            row.put("is_user_profile", match == PROFILE_RAW_CONTACTS ? 1 : 0);
            long id = db.insertOrThrow("raw_contacts", null, row);
            getContext().getContentResolver().notifyChange(uri, null, false);
            return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
        }
        if (match != DATA) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = db.insertOrThrow("data", null, values);
        getContext().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null, false);
        return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the real contacts provider reports a MIME type for its URIs.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws here, while the real provider updates raw contact and data rows.
        throw new UnsupportedOperationException("The contacts stand-in takes no updates: " + uri);
    }

    /** Only a whole contact goes: raw_contacts/# with its data rows. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Selection and its arguments are ignored and only raw_contacts/# is accepted, whereas the
        // real provider also deletes by selection and deletes data rows alone.
        if (MATCHER.match(uri) != RAW_CONTACT_ID) {
            throw new UnsupportedOperationException("The contacts stand-in deletes only contacts: " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] id = {uri.getLastPathSegment()};
        db.delete("data", "raw_contact_id = ?", id);
        int count = db.delete("raw_contacts", "_id = ?", id);
        getContext().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null, false);
        return count;
    }
}
