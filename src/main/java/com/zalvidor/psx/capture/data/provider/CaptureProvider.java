/*
 * Serves read-only cursors over two database views, capture summaries and their tags, under the
 * authority built from the package name. onCreate fills the shared static URI_MATCHER. query first
 * opens a read-only database handle if none is open yet, then sends each matched URI to
 * capturesQuery or tagsQuery and registers the URI for change notification on the result. Insert,
 * delete and update throw for every URI. The db handle is opened once and kept; both query helpers
 * read from it and share the same placeholder-building and column-checking logic.
 */
package com.zalvidor.psx.capture.data.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.psx.capture.data.CaptureDataProvider;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles Get requests (Cursor Provider) for Media Info and Tags
 */
public class CaptureProvider extends ContentProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(CaptureProvider.class);

    /**
     * Any URI outside the four registered patterns matches NO_MATCH (-1), so query returns null
     * and getType returns null.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int CAPTURES = 1;
    private static final int CAPTURE_ID = 2;
    private static final int TAGS = 3;
    private static final int TAG_ID = 4;
    /**
     * Null until the first successful openDatabase, then reused for the provider's lifetime.
     */
    SQLiteDatabase db = null;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Without a context no authority can be built, so the matcher is left unfilled and false
        // reports that the provider failed to start.
        if (context == null) {
            LOGGER.info("Got null context during onCreate, returning false");
            return false;
        }
        initializeUriMatcher(context);

        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // When the database cannot be opened, the caller gets a null cursor rather than an
        // exception.
        if (!openDatabase()) {
            return null;
        }
        // This is built for every URI but only the id cases use it: for .../capture/42 the last
        // segment "42" becomes the one bound argument.
        String[] selectionArgsFromUri = new String[]{uri.getLastPathSegment()};
        Cursor cursor = null;
        switch (URI_MATCHER.match(uri)) {
            case TAGS:
                cursor = tagsQuery(projection, selection, selectionArgs, sortOrder);
                break;
            case TAG_ID:
                // On the tags path the id is a capture id, so tags/42 returns every tag attached
                // to capture 42, not the tag whose _id is 42; the caller's selection and arguments
                // are dropped.
                String selectionFromUri = "capture_id = ?";
                cursor = tagsQuery(projection, selectionFromUri, selectionArgsFromUri, sortOrder);
                break;
            case CAPTURES:
                cursor = capturesQuery(projection, selection, selectionArgs, sortOrder);
                break;
            case CAPTURE_ID:
                // The URI id replaces any caller selection and is bound as a parameter, not
                // spliced into the SQL.
                String selectionById = "_id = ?";
                cursor = capturesQuery(projection, selectionById, selectionArgsFromUri, sortOrder);
                break;
            default:
                break;
        }

        // A null cursor here comes from an unmatched URI or a failed query; otherwise observers of
        // this URI are told when notifyChange is called for it.
        if (cursor != null) {
            //noinspection ConstantConditions
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Collection paths get dir types and id paths get item types.
        switch (URI_MATCHER.match(uri)) {
            case TAGS:
                return "vnd.android.cursor.dir/vnd.com.zalvidor.capture.contentprovider.tags";
            case TAG_ID:
                return "vnd.android.cursor.item/vnd.com.zalvidor.capture.contentprovider.tags";
            case CAPTURES:
                return "vnd.android.cursor.dir/vnd.com.zalvidor.capture.contentprovider.capture";
            case CAPTURE_ID:
                return "vnd.android.cursor.item/vnd.com.zalvidor.capture.contentprovider.capture";
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Writes are rejected on every URI, which fits the OPEN_READONLY handle that query uses.
        throw new UnsupportedOperationException("Insert not allowed.");
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete not allowed.");
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Update not allowed.");
    }

    /**
     * Gets the authority string for the content provider based on the context
     *
     * @param context The context to use
     * @return The authority string
     */
    public static String getAuthority(Context context) {
        // For a package com.example.app this gives com.example.app.capture.contentprovider; client
        // URIs must use the same string.
        return context.getPackageName() + ".capture.contentprovider";
    }

    private void initializeUriMatcher(Context context) {
        String authority = getAuthority(context);
        // A "*" matches exactly one further segment of any text, which query later reads with
        // getLastPathSegment.
        URI_MATCHER.addURI(authority, "capture", CAPTURES);
        URI_MATCHER.addURI(authority, "capture/*", CAPTURE_ID);
        URI_MATCHER.addURI(authority, "tags", TAGS);
        URI_MATCHER.addURI(authority, "tags/*", TAG_ID);
    }

    /**
     * Synchronized so that concurrent first queries open only one handle; once db is set, later
     * calls return at once.
     */
    private synchronized boolean openDatabase() {
        if (db != null) {
            return true;
        }

        //noinspection ConstantConditions
        String path = CaptureDataProvider.getInstance(getContext())
                .getDatabase()
                .getOpenHelper()
                .getReadableDatabase()
                .getPath();

        try {
            // On failure db stays null, so the next query tries to open it again.
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            return true;

        } catch (SQLiteException e) {
            LOGGER.error("Got exception while trying to open database", e);
            return false;
        }
    }

    private Cursor capturesQuery(@Nullable String[] projection, @Nullable String selection,
                                 @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        // A null projection falls back to the view's default columns.
        final String[] allColumnsProjection = (projection == null) ? CaptureProviderSummary.DEFAULT_PROJECTION : projection;
        final String[] allColumnsSelectionArgs = selectionArgs;
        String allColumnsSelection = selection;

        // If selection string is null and the selection args are not null and not empty,
        // parse selection string using the selection arguments.
        if ((selection == null) && (selectionArgs != null && selectionArgs.length > 0)) {
            StringBuilder selectionStringBuilder = new StringBuilder();
            // Builds "_id IN (?, ?, ...)" with one placeholder per capture ID argument.
            selectionStringBuilder.append("_id IN (");
            // With selection null and args {"5","9","12"} the loop yields "_id IN (?, ?, ?)"; with
            // a non-null selection the args pass through unchanged to fill its own placeholders.
            for (int i = 0; i < selectionArgs.length; i++) {
                // The last placeholder gets no trailing comma.
                if (i == selectionArgs.length - 1) {
                    selectionStringBuilder.append("?");
                } else {
                    selectionStringBuilder.append("?, ");
                }
            }
            selectionStringBuilder.append(")");
            allColumnsSelection = selectionStringBuilder.toString();
        }

        Cursor cursor = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CaptureProviderSummary.VIEW_NAME);
        // With strict mode and the projection map, a projection column outside COLUMNS makes the
        // query throw instead of passing through.
        qb.setStrict(true);

        // This is an identity map, so it renames nothing and only limits which column names are
        // accepted.
        HashMap<String, String> allColumnsMap = new HashMap<>();
        for (String col : CaptureProviderSummary.COLUMNS) {
            allColumnsMap.put(col, col);
        }
        qb.setProjectionMap(allColumnsMap);

        // Any exception, such as a rejected column or bad selection, is logged and leaves cursor
        // null, which query returns as is.
        try {
            cursor = qb.query(
                    db,
                    allColumnsProjection,
                    allColumnsSelection,
                    allColumnsSelectionArgs,
                    null,
                    null,
                    sortOrder);
        } catch (Exception e) {
            LOGGER.error("Failed to run query in capturesQuery()", e);
        }
        return cursor;
    }

    private Cursor tagsQuery(@Nullable String[] projection, @Nullable String selection,
                             @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        // A null projection returns all four tag columns.
        final String[] allColumnsProjection = (projection == null) ? TagProviderSummary.DEFAULT_PROJECTION : projection;
        final String[] allColumnsSelectionArgs = selectionArgs;
        String allColumnsSelection = selection;

        // If selection string is null and the selection args are not null and not empty,
        // parse selection string using the selection arguments.
        if ((selection == null) && (selectionArgs != null && selectionArgs.length > 0)) {
            StringBuilder selectionStringBuilder = new StringBuilder();
            // Builds "capture_id IN (?, ?, ...)" with one placeholder per capture ID argument.
            selectionStringBuilder.append("capture_id IN (");
            // With selection null and args {"5","9"} this yields "capture_id IN (?, ?)", which
            // returns the tags of both captures.
            for (int i = 0; i < selectionArgs.length; i++) {
                if (i == selectionArgs.length - 1) {
                    selectionStringBuilder.append("?");
                } else {
                    selectionStringBuilder.append("?, ");
                }
            }
            selectionStringBuilder.append(")");
            allColumnsSelection = selectionStringBuilder.toString();
        }

        Cursor cursor = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TagProviderSummary.VIEW_NAME);
        qb.setStrict(true);

        HashMap<String, String> allColumnsMap = new HashMap<>();
        // As in capturesQuery, the identity map only limits which column names a caller may
        // request.
        for (String col : TagProviderSummary.COLUMNS) {
            allColumnsMap.put(col, col);
        }
        qb.setProjectionMap(allColumnsMap);

        try {
            // A failed query is logged and returned as null, the same as in capturesQuery.
            cursor = qb.query(
                    db,
                    allColumnsProjection,
                    allColumnsSelection,
                    allColumnsSelectionArgs,
                    null,
                    null,
                    sortOrder);
        } catch (Exception e) {
            LOGGER.error("Failed to run query in tagsQuery()", e);
        }
        return cursor;
    }

}
