/*
 * Stores common phrases, clipboard history and user words in three SQLite databases, one table
 * each, with an AUTOINCREMENT id and a content column. The data is reached through content URIs
 * routed by uriMatcher and also through static helpers that activities call directly. Those
 * helpers use static database-helper fields that are set only in onCreate, so they work only after
 * the provider has been created. onCreate also registers a clipboard listener that feeds each
 * non-empty text clip to addClip. addClip merges growing text, removes duplicates and keeps at
 * most 100 clips. Query results are wrapped so they still expose the cross-process cursor methods.
 */
package com.elvator.inputmethod.activities;

import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.elvator.common.AppVersions;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.ClipHelper;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class CommonphrasesProvider extends ContentProvider {
    /**
     * The three helpers stay null until onCreate; the static methods below depend on them.
     */
    private static CommonphrasesDbHelper commonphrasesHelper;
    private static ClipsDbHelper clipsHelper;
    private static UserwordsDbHelper userwordsHelper;
    public static final Uri commonphrasesUri = Uri.parse("content://com.elvator.inputmethod/commonphrases");
    public static final Uri clipsUri = Uri.parse("content://com.elvator.inputmethod/clips");
    public static final Uri userwordsUri = Uri.parse("content://com.elvator.inputmethod/userwords");


    private static final UriMatcher uriMatcher;
    static
    {
        // The match code picks the table in delete, query and update; the per-id codes 2, 4 and 6
        // make createSelection add an id filter.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.elvator.inputmethod", "commonphrases", 1);
        uriMatcher.addURI("com.elvator.inputmethod", "commonphrases/#", 2);
        uriMatcher.addURI("com.elvator.inputmethod", "clips", 3);
        uriMatcher.addURI("com.elvator.inputmethod", "clips/#", 4);
        uriMatcher.addURI("com.elvator.inputmethod", "userwords", 5);
        uriMatcher.addURI("com.elvator.inputmethod", "userwords/#", 6);
    }

    /**
     * Joins WHERE fragments with AND, wrapping each in parentheses and collecting its arguments in
     * order. For example, "a=?" with x followed by "id = ?" with "5" gives "(a=?) AND (id = ?)"
     * with arguments [x, "5"].
     */
    private static class QueryBuilder {

        public StringBuilder selection = new StringBuilder();
        public List<String> selectionArgs = new ArrayList<String>();

        public <T> void appendWhere(String s, T... args) {
            // A null or empty fragment is skipped together with any arguments passed with it.
            if (s == null || s.length() == 0) {
                return;
            }
            if (selection.length() != 0) {
                selection.append(" AND ");
            }
            selection.append("(");
            selection.append(s);
            selection.append(")");
            if (args != null) {
                for (T arg : args)
                    selectionArgs.add(arg.toString());
            }
        }

        public String[] getSelectionArgs() {
            String[] args = new String[selectionArgs.size()];
            return selectionArgs.toArray(args);
        }

        public String getSelection() {
            return selection.toString();
        }
    }

    /**
     * 生成查询语句的Where子句
     */
    private QueryBuilder createSelection(Uri uri, String selection,
                                         String[] selectionArgs, int match) {
        QueryBuilder builder = new QueryBuilder();
        // The caller's clause is added first, so its ? placeholders take the first arguments and
        // the id filter's argument comes last.
        builder.appendWhere(selection, (Object[]) selectionArgs);
        if (match == 2 || match == 4 || match == 6) {
            builder.appendWhere("id = ?", new String[] { getIdFromUri(uri) });
        }
        return builder;
    }

    /**
     * 分析URI，获取其中的Id
     */
    private String getIdFromUri(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    /**
     * 清空所有粘贴板的内容
     */
    public static boolean clearClips()
    {
        SQLiteDatabase db = clipsHelper.getWritableDatabase();
        // The result is true for any row count, including a table that was already empty.
        int delete = db.delete("clips", "1=1", null);
        return delete >= 0;
    }

    /**
     * 删除指定的粘贴板内容。
     */
    public static boolean deleteClip(int id)
    {
        SQLiteDatabase db = clipsHelper.getWritableDatabase();
        // True only when exactly one row had that id.
        int delete = db.delete("clips", "id = " + id, null);
        return delete == 1;
    }

    /**
     * 更新指定id的常用语。
     */
    public static boolean updateCommonphrase(int id, String content) {
        SQLiteDatabase db = commonphrasesHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("content", content);
        int updated = db.update("commonphrases", values, "id = " + id, null);
        return updated == 1;
    }

    /**
     * Round-trips the text through UTF-8. A lone surrogate char does not survive the encoding, so
     * the decoded string differs and true is returned. UTF-8 is always available in Java, so the
     * catch branch returns false only in theory.
     */
    public static boolean isBrokenUtf8(String str){
        boolean equals;
        try {
            byte[] bytes = str.getBytes("UTF-8");
            equals = str.equals(new String(bytes, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        return !equals;
    }

    /**
     * Returns the new row id, or -1 when the text was rejected or merged into the newest clip.
     */
    public static long addClip(String content){
        if(isBrokenUtf8(content)) return -1;
        SQLiteDatabase db = clipsHelper.getWritableDatabase();
        Cursor query = queryClips();

        //如果新增的内容以前的内容开头开始，那么不添加这个数据，直接更新前面内容。
        if(query.moveToNext() && content.startsWith(query.getString(1))) {
            long id = query.getLong(0);
            ContentValues contentValues = new ContentValues();
            contentValues.put("content", content);
            db.update("clips", contentValues, "id = " + id, null);
            query.close();
            return -1;
        }
        query.close();


        // Removes an older copy of the same text, so it appears once and moves to the top under
        // the new, higher id.
        db.delete("clips", "content=?", new String[]{content});
        ContentValues values = new ContentValues();
        values.put("content", content);
        long insert = db.insert("clips", null, values);
        // Runs after the insert, so the new clip is counted among the 100 highest ids that are
        // kept.
        db.execSQL("delete from clips where id not in (select id from clips order by id desc limit 100)");
        return insert;
    }

    public static Cursor queryClips()
    {
        SQLiteDatabase db = clipsHelper.getReadableDatabase();
        // Newest first; the caller owns the cursor and must close it.
        return db.query("clips", null, null, null, null, null, "id desc");
    }

    public static boolean deleteCommonphrase(int id) {
        SQLiteDatabase db = commonphrasesHelper.getWritableDatabase();
        int delete = db.delete("commonphrases", "id = " + id, null);
        return delete == 1;
    }

    public static long addCommonphrase(String content) {
        SQLiteDatabase db = commonphrasesHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("content", content);
        // Returns the new row id, or -1 if the insert failed.
        return db.insert("commonphrases", null, values);
    }

    public static Cursor queryCommonphrases() {
        SQLiteDatabase db = commonphrasesHelper.getReadableDatabase();
        return db.query("commonphrases", null, null, null, null, null,
                "id desc");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        int match = uriMatcher.match(uri);
        switch (match) {

            case 1:
            case 2:
                SQLiteDatabase commonphrase = commonphrasesHelper.getWritableDatabase();
                QueryBuilder commonphrase_query_builder = createSelection(uri, selection, selectionArgs, match);
                count = commonphrase.delete("commonphrases", commonphrase_query_builder.getSelection(), commonphrase_query_builder.getSelectionArgs());
                break;
            case 3:
            case 4:
                SQLiteDatabase clip = clipsHelper.getWritableDatabase();
                QueryBuilder clip_query_builder = createSelection(uri, selection, selectionArgs, match);
                count = clip.delete("clips", clip_query_builder.getSelection(), clip_query_builder.getSelectionArgs());
                // After a clip delete, if the system clipboard holds text that is no longer the
                // newest stored clip, the clipboard is emptied. If no clips remain, moveToFirst
                // fails and the clipboard is emptied too.
                String copiedContent = ClipHelper.getInstance().getClipText(getContext());
                if (!TextUtils.isEmpty(copiedContent)) {
                    Cursor query = clip.query("clips", new String[] { "content" }, null, null, null, null, "id desc limit 1");
                    boolean notMatch = !query.moveToFirst() || !TextUtils.equals(copiedContent, query.getString(0));
                    query.close();
                    if (notMatch) {
                        //清空剪切板
                        AppVersions.copyToClipboard("", getContext());
                    }

                }
                break;
            case 5:
            case 6:
                SQLiteDatabase word = userwordsHelper.getWritableDatabase();
                QueryBuilder userword_query_builder = createSelection(uri, selection, selectionArgs, match);
                count = word.delete("userwords", userword_query_builder.getSelection(), userword_query_builder.getSelectionArgs());
                break;
            default:
                throw new UnsupportedOperationException("Cannot delete URI: " + uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are reported for any URI.
        return null;  
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = -1;
        int match = uriMatcher.match(uri);
        switch (match) {
            case 1:
                SQLiteDatabase commonphrase = commonphrasesHelper.getReadableDatabase();
                rowId = commonphrase.insert("commonphrases", null, values);
                if (rowId == -1)
                    return null;
                return Uri.withAppendedPath(commonphrasesUri,
                        String.valueOf(rowId));
            case 3:
                SQLiteDatabase clip = clipsHelper.getReadableDatabase();
                rowId = clip.insert("clips", null, values);
                if (rowId == -1)
                    return null;
                return Uri
                        .withAppendedPath(clipsUri, String.valueOf(rowId));
            case 5:
                SQLiteDatabase word = userwordsHelper.getReadableDatabase();
                rowId = word.insert("userwords", null, values);
                if (rowId == -1)
                    return null;
                return Uri.withAppendedPath(userwordsUri,
                        String.valueOf(rowId));
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // All three helpers must exist before the listener below is registered, because it calls
        // addClip.
        commonphrasesHelper = new CommonphrasesDbHelper(getContext());
        clipsHelper = new ClipsDbHelper(getContext());
        userwordsHelper = new UserwordsDbHelper(getContext());
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.addPrimaryClipChangedListener(()->{
            // Clips whose first item carries a Uri are not recorded; only text reaches addClip.
            if(cm.hasPrimaryClip() && cm.getPrimaryClip().getItemAt(0).getUri() != null){//剪贴内容是Uri时不记录
                return;
            }
            CharSequence text = cm.getText();
            if (!TextUtils.isEmpty(text)) {
                 addClip(text.toString());
            }
        });
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        int match = uriMatcher.match(uri);
        switch (match) {
            case 1:
            case 2:
                SQLiteDatabase commonphrase = commonphrasesHelper.getReadableDatabase();
                QueryBuilder commonphrase_query_builder = createSelection(uri, selection, selectionArgs, match);
                cursor = commonphrase.query("commonphrases", projection, commonphrase_query_builder.getSelection(), commonphrase_query_builder.getSelectionArgs(), null, null, sortOrder);
                break;
            case 3:
            case 4:
                SQLiteDatabase clip = clipsHelper.getReadableDatabase();
                QueryBuilder clip_query_builder = createSelection(uri, selection, selectionArgs, match);
                cursor = clip.query("clips", projection, clip_query_builder.getSelection(), clip_query_builder.getSelectionArgs(), null, null, sortOrder);
                break;
            case 5:
            case 6:
                SQLiteDatabase word = userwordsHelper.getReadableDatabase();
                QueryBuilder userword_query_builder = createSelection(uri, selection, selectionArgs, match);
                cursor = word.query("userwords", projection, userword_query_builder.getSelection(), userword_query_builder.getSelectionArgs(), null, null, sortOrder);
                break;
        }
        if (cursor != null)
        {
            // SQLite cursors implement CrossProcessCursor, which the wrapper's constructor
            // requires.
            cursor = new CursorWrapperCompat(cursor);
            // Lets observers of this URI be told when its data changes.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        int updateCount = 0;
        SQLiteDatabase db = null;
        String tableName = "commonphrases";
        // A per-id URI adds an id filter to the caller's where clause; unmatched URIs update
        // nothing.
        int match = uriMatcher.match(uri);
        switch (match) {
            case 1:
            case 2:
                db = commonphrasesHelper.getReadableDatabase();
                tableName = "commonphrases";
                break;
            case 3:
            case 4:
                db = clipsHelper.getReadableDatabase();
                tableName = "clips";
                break;
            case 5:
            case 6:
                db = userwordsHelper.getReadableDatabase();
                tableName = "userwords";
                break;
            default:
                return updateCount;
        }
        // A per-id URI adds an id filter to the caller's where clause; unmatched URIs return 0
        // above before reaching here.
        QueryBuilder builder = createSelection(uri, where, whereArgs, match);
        updateCount = db.update(tableName, values, builder.getSelection(), builder.getSelectionArgs());
        return updateCount;
    }

    /**
     * Non-static inner class, so onCreate can reach the provider's context to load the seed
     * phrases.
     */
    private class CommonphrasesDbHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "db_commonphrases";
        private static final int DATABASE_VERSION = 1;
        private static final String TABLE_NAME = "commonphrases";
        /**
         * MessageFormat fills {0} with the table name, {1} with the id column and {2} with the
         * content column.
         */
        private static final String CREATE_TABLE_SQL = "create table {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT)";

        private CommonphrasesDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // onCreate runs only when the database file is first created, so the five default
            // phrases are seeded once.
            db.execSQL(MessageFormat.format(CREATE_TABLE_SQL, TABLE_NAME, "id", "content"));

            Context con = CommonphrasesProvider.this.getContext();
            String[] contents = new String[] {
                    con.getString(R.string.i_039_m_busy_n),
                    con.getString(R.string.my_phone_is_dead_i),
                    con.getString(R.string.just_a_moment_i_ll),
                    con.getString(R.string.you_may_rest_assure),
                    con.getString(R.string.yes_thank_you_very)
            };
            ContentValues values = new ContentValues();
            for (int i = 0; i < contents.length; i++) {
                // One ContentValues object is reused, so it is cleared before each row.
                values.clear();
                values.put("content", contents[i]);
                db.insert(TABLE_NAME, null, values);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private class ClipsDbHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "db_clips";
        private static final int DATABASE_VERSION = 1;
        private static final String TABLE_NAME = "clips";
        private static final String CREATE_TABLE_SQL = "create table {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT)";

        private ClipsDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(MessageFormat.format(CREATE_TABLE_SQL, TABLE_NAME, "id", "content"));
            // A new clips database starts with whatever text the clipboard holds at that moment,
            // if it is non-empty.
            String text = ClipHelper.getInstance().getClipText(CommonphrasesProvider.this.getContext());
            if (!TextUtils.isEmpty(text)) {
                ContentValues values = new ContentValues();
                values.put("content", text);
                db.insert(TABLE_NAME, null, values);
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private class UserwordsDbHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "db_userwords";
        private static final int DATABASE_VERSION = 1;
        private static final String TABLE_NAME = "userwords";
        /**
         * SQLite does not enforce the length in VARCHAR(25), so longer words are stored as they
         * are.
         */
        private static final String CREATE_TABLE_SQL = "create table {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} VARCHAR(25))";

        private UserwordsDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(MessageFormat.format(CREATE_TABLE_SQL, TABLE_NAME, "id", "content"));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * A plain CursorWrapper does not implement CrossProcessCursor, so this wrapper passes those
     * three methods through to the wrapped cursor. The constructor throws ClassCastException for
     * any cursor that lacks them.
     */
    private class CursorWrapperCompat extends CursorWrapper implements CrossProcessCursor {

        private CrossProcessCursor cursor;

        public CursorWrapperCompat(Cursor cursor) {
            super(cursor);
            this.cursor = (CrossProcessCursor) cursor;
        }

        @Override
        public void fillWindow(int position, CursorWindow window) {
            cursor.fillWindow(position, window);
        }

        @Override
        public CursorWindow getWindow() {
            return cursor.getWindow();
        }

        @Override
        public boolean onMove(int oldPosition, int newPosition) {
            return cursor.onMove(oldPosition, newPosition);
        }

    }
}
