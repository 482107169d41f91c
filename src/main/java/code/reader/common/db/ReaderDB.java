/*
 * Owns the app's SQLite database, named after the package, and hands out one shared connection.
 * getInstance lazily builds the singleton, getDatabase opens the connection on demand, and
 * closeDatabase closes the helper and drops the singleton so the next getInstance starts over. The
 * nested helper creates the bookshelf, last-read, user-info and auto_info tables when the file is
 * first made.
 */
package code.reader.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import code.reader.common.base.TApplication;
import code.reader.nreader.utils.HReaderPhoneUtils;

public class ReaderDB {

    /**
     * Computed once at class load from TApplication.instance, so that instance must exist before
     * ReaderDB is first touched.
     */
    private static final String DATABASE_NAME = "hreader_db_" + HReaderPhoneUtils.getPackageName(TApplication.instance);
    private static volatile ReaderDB instance = null;

    private SQLiteDatabase mSqLiteDatabase;
    private DatabaseHelper mOpenHelper = null;
    private Context mContext = null;

    private ReaderDB(Context context) {
        mContext = context;
        mOpenHelper = new DatabaseHelper(mContext);
    }

    /**
     * Double-checked locking over the volatile field; a context passed after the first creation is
     * ignored.
     */
    public static ReaderDB getInstance(Context context) {
        if (instance == null) {
            synchronized (ReaderDB.class) {
                if (instance == null) {
                    instance = new ReaderDB(context);
                }
                return instance;
            }
        } else {
            return instance;
        }
    }

    /**
     * Checks without the lock, then again inside it, so concurrent callers open one connection; if
     * a writable handle fails it falls back to read-only, and a failure there propagates as
     * SQLiteException.
     */
    public void openDatabase() throws SQLiteException {
        if (mSqLiteDatabase != null && mSqLiteDatabase.isOpen()) {
            return;
        }
        synchronized (ReaderDB.class) {
            if (mSqLiteDatabase == null || !mSqLiteDatabase.isOpen()) {
                try {
                    mSqLiteDatabase = mOpenHelper.getWritableDatabase();
                } catch (SQLiteException ex) {
                    // 无法写入时退回只读
                    mSqLiteDatabase = mOpenHelper.getReadableDatabase();
                }
            }
        }
    }

    public SQLiteDatabase getDatabase() {
        openDatabase();
        return mSqLiteDatabase;
    }

    /**
     * Clearing instance makes the next getInstance build a fresh ReaderDB and helper instead of
     * reusing this closed one.
     */
    public void closeDatabase() {
        mOpenHelper.close();
        instance = null;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                              int version) {
            super(context, name, factory, version);
        }

        public DatabaseHelper(Context context) {
            // Fixes the schema version at 1 with the default cursor factory.
            this(context, DATABASE_NAME, 1);
        }

        public DatabaseHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        /**
         * Runs once, when SQLiteOpenHelper first creates the file; each statement comes from the
         * table's own class.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
//                书架信息
            db.execSQL(TableBookShelf.getCreateTableSQL());
//            最后一次阅读
            db.execSQL(TableLastRead.getCreateTableSQL());
//            用户信息..
            db.execSQL(TableUserInfo.getCreateTableSQL());
            db.execSQL(ReaderTableAuto.getCreateTableSQL());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public synchronized void close() {
            super.close();
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

    }

}
