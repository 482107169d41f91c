/*
 * Maps rows of the "book" table to BookInfo objects and back, through the SQLiteDatabase returned
 * by TApplication.mHReaderDB.getDatabase(). getCreateTableSQL builds the schema text. queryAll and
 * query read rows into BookInfo, and insert and update write a BookInfo's fields. The remaining
 * methods change single columns or delete rows, each matched on the text column bookid. The
 * reading and writing methods catch and print exceptions raised while querying or writing, so
 * callers get null or no change instead of an error. Column names are repeated as string literals
 * in every method, so renaming a column means editing each of them.
 */
package code.reader.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import code.reader.bean.BookInfo;
import code.reader.bean.CheckUpInfo;
import code.reader.common.base.TApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架
 */
public class TableBookShelf {

    /**
     * 生成建表语句
     */
    public static String getCreateTableSQL() {
        // The order of this list is the column order in the generated statement, which runs "_id"
        // through "exr6".
        List<TableFiled> tableFileds = new ArrayList<TableFiled>();
        tableFileds.add(new TableFiled("_id", "integer primary key autoincrement"));//ID
        tableFileds.add(new TableFiled("bookid", "text"));//id
        tableFileds.add(new TableFiled("bookname", "text"));//名字
        tableFileds.add(new TableFiled("author", "text"));//作者
        tableFileds.add(new TableFiled("describe", "text"));//描述
        tableFileds.add(new TableFiled("bookpublish", "text"));//出版社
        tableFileds.add(new TableFiled("booktype", "integer"));//图书分类
        tableFileds.add(new TableFiled("booktype2", "text"));//图书分类2
        tableFileds.add(new TableFiled("booktype3", "integer"));//图书分类3
        tableFileds.add(new TableFiled("filetype", "integer"));//图书文件类型
        tableFileds.add(new TableFiled("bookpath", "text"));//路径
        tableFileds.add(new TableFiled("coverpath", "text"));//封面路径
        tableFileds.add(new TableFiled("coverurl", "text"));//封面URL
        tableFileds.add(new TableFiled("chapurl", "text"));//列表URL
        tableFileds.add(new TableFiled("hasupdate", "integer"));//是否有更新
        tableFileds.add(new TableFiled("finshflag", "integer"));//是否完结
        tableFileds.add(new TableFiled("lastopentime", "text"));//最后打开时间
        tableFileds.add(new TableFiled("addtime", "text"));//添加时间
        tableFileds.add(new TableFiled("words", "text"));//文字数量
        tableFileds.add(new TableFiled("chapidlast", "integer"));//最新一章的ID
        tableFileds.add(new TableFiled("exr1", "text"));//扩展字段1，最新章节名
        tableFileds.add(new TableFiled("exr2", "text"));//扩展字段2，更新时间
        tableFileds.add(new TableFiled("exr3", "text"));//扩展字段3
        tableFileds.add(new TableFiled("exr4", "text"));//扩展字段4
        tableFileds.add(new TableFiled("exr5", "text"));//扩展字段5
        tableFileds.add(new TableFiled("exr6", "text"));//扩展字段6

        StringBuilder createTableSB = new StringBuilder();
        // "if not exists" makes the statement harmless on a table that already exists, but it also
        // means it never adds new columns to an existing table.
        createTableSB.append("create table if not exists ").append("book").append(" (");
        // A comma follows every entry except the one at the last index. With fields (a integer)
        // and (b text) the result is "create table if not exists book (a integer,b text);".
        for (int i = 0; i < tableFileds.size(); i++) {
            TableFiled tableFiled = tableFileds.get(i);
            if (tableFiled != null) {
                createTableSB.append(tableFiled.mFiledName).append(" ").append(tableFiled.mFiledType);
                if (i != tableFileds.size() - 1) {
                    createTableSB.append(",");
                }
            }
        }
        createTableSB.append(");");
        return createTableSB.toString();
    }

    /**
     * Returns the rows newest-opened first. lastopentime is declared text, so SQLite stores the
     * millisecond value as text and "desc" compares strings. This matches numeric order as long as
     * the values have the same number of digits.
     */
    public static ArrayList<BookInfo> queryAll() {
        ArrayList<BookInfo> bookInfos = null;
        Cursor cursor = null;
        SQLiteDatabase db = TApplication.mHReaderDB.getDatabase();
        try {
            cursor = db.query("book", null, null, null, null, null,
                    "lastopentime desc");
            // An empty table gives null, not an empty list, so callers must check for null.
            if (cursor != null && cursor.getCount() > 0) {
                bookInfos = new ArrayList<>();
                while (cursor.moveToNext()) {
                    BookInfo info = new BookInfo();
                    info.mId = cursor.getLong(cursor.getColumnIndex("_id"));
                    info.mBookId = cursor.getString(cursor.getColumnIndex("bookid"));
                    info.mBookName = cursor.getString(cursor.getColumnIndex("bookname"));
                    info.mBookAuthor = cursor.getString(cursor.getColumnIndex("author"));
                    info.mBookPublish = cursor.getString(cursor.getColumnIndex("bookpublish"));
                    info.mBookDes = cursor.getString(cursor.getColumnIndex("describe"));
                    info.mBookPath = cursor.getString(cursor.getColumnIndex("bookpath"));
                    info.mCoverPath = cursor.getString(cursor.getColumnIndex("coverpath"));
                    info.mCoverURL = cursor.getString(cursor.getColumnIndex("coverurl"));
                    info.mChapURL = cursor.getString(cursor.getColumnIndex("chapurl"));
                    info.mBookType = cursor.getInt(cursor.getColumnIndex("booktype"));
                    info.mBookType2 = cursor.getString(cursor.getColumnIndex("booktype2"));
                    // booktype3 is declared integer but read with getString, so the number comes
                    // back as its text form.
                    info.mBookType3 = cursor.getString(cursor.getColumnIndex("booktype3"));
                    info.mFileType = cursor.getInt(cursor.getColumnIndex("filetype"));
                    info.mFinshFlag = cursor.getInt(cursor.getColumnIndex("finshflag"));
                    info.mHasUpdate = cursor.getInt(cursor.getColumnIndex("hasupdate"));
                    // getLong converts the text stored in lastopentime, addtime and words back to
                    // a number.
                    info.mLastOpenTime = cursor.getLong(cursor.getColumnIndex("lastopentime"));
                    info.mAddTime = cursor.getLong(cursor.getColumnIndex("addtime"));
                    info.mWords = cursor.getLong(cursor.getColumnIndex("words"));
                    info.mChapIdlast = cursor.getInt(cursor.getColumnIndex("chapidlast"));
                    info.mExtR1 = cursor.getString(cursor.getColumnIndex("exr1"));
                    info.mExtR2 = cursor.getString(cursor.getColumnIndex("exr2"));
                    info.mExtR3 = cursor.getString(cursor.getColumnIndex("exr3"));
                    info.mExtR4 = cursor.getString(cursor.getColumnIndex("exr4"));
                    info.mExtR5 = cursor.getString(cursor.getColumnIndex("exr5"));
                    info.mExtR6 = cursor.getString(cursor.getColumnIndex("exr6"));
                    bookInfos.add(info);
                }
            }
        } catch (Exception e) {
            // If a column read fails partway through, the rows already added stay in bookInfos and
            // that partial list is returned.
            e.printStackTrace();
        } finally {
            // The cursor is closed on both the normal and the exception path.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bookInfos;
    }

    /**
     * 根据ID 查询单本书
     */
    public static BookInfo query(String bookid) {
        // Returns null when no row has this bookid or when the query fails. If several rows share
        // the bookid, only the first row the cursor returns is used.
        BookInfo info = null;
        Cursor cursor = null;
        SQLiteDatabase db = TApplication.mHReaderDB.getDatabase();
        try {
            // The id is bound as a selection argument, not spliced into the SQL text.
            cursor = db.query("book", null, "bookid=?", new String[]{bookid}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    info = new BookInfo();
                    info.mId = cursor.getLong(cursor.getColumnIndex("_id"));
                    info.mBookId = cursor.getString(cursor.getColumnIndex("bookid"));
                    info.mBookName = cursor.getString(cursor.getColumnIndex("bookname"));
                    info.mBookAuthor = cursor.getString(cursor.getColumnIndex("author"));
                    info.mBookPublish = cursor.getString(cursor.getColumnIndex("bookpublish"));
                    info.mBookDes = cursor.getString(cursor.getColumnIndex("describe"));
                    info.mBookPath = cursor.getString(cursor.getColumnIndex("bookpath"));
                    info.mCoverPath = cursor.getString(cursor.getColumnIndex("coverpath"));
                    info.mCoverURL = cursor.getString(cursor.getColumnIndex("coverurl"));
                    info.mChapURL = cursor.getString(cursor.getColumnIndex("chapurl"));
                    info.mBookType = cursor.getInt(cursor.getColumnIndex("booktype"));
                    info.mBookType2 = cursor.getString(cursor.getColumnIndex("booktype2"));
                    info.mBookType3 = cursor.getString(cursor.getColumnIndex("booktype3"));
                    info.mFileType = cursor.getInt(cursor.getColumnIndex("filetype"));
                    info.mFinshFlag = cursor.getInt(cursor.getColumnIndex("finshflag"));
                    info.mHasUpdate = cursor.getInt(cursor.getColumnIndex("hasupdate"));
                    info.mLastOpenTime = cursor.getLong(cursor.getColumnIndex("lastopentime"));
                    info.mAddTime = cursor.getLong(cursor.getColumnIndex("addtime"));
                    info.mWords = cursor.getLong(cursor.getColumnIndex("words"));
                    info.mChapIdlast = cursor.getInt(cursor.getColumnIndex("chapidlast"));
                    info.mExtR1 = cursor.getString(cursor.getColumnIndex("exr1"));
                    info.mExtR2 = cursor.getString(cursor.getColumnIndex("exr2"));
                    info.mExtR3 = cursor.getString(cursor.getColumnIndex("exr3"));
                    info.mExtR4 = cursor.getString(cursor.getColumnIndex("exr4"));
                    info.mExtR5 = cursor.getString(cursor.getColumnIndex("exr5"));
                    info.mExtR6 = cursor.getString(cursor.getColumnIndex("exr6"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return info;
    }

    /**
     * 插入
     */
    public static void insert(BookInfo item) {
        // A null item is ignored and nothing is written.
        if (item == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            // _id is left out, so SQLite's autoincrement assigns it. Nothing here checks for an
            // existing bookid, so a second insert for the same book adds a second row.
            values.put("bookid", item.mBookId);
            values.put("bookname", item.mBookName);
            values.put("author", item.mBookAuthor);
            values.put("bookpublish", item.mBookPublish);
            values.put("describe", item.mBookDes);
            values.put("bookpath", item.mBookPath);
            values.put("coverpath", item.mCoverPath);
            values.put("coverurl", item.mCoverURL);
            values.put("chapurl", item.mChapURL);
            values.put("booktype", item.mBookType);
            values.put("booktype2", item.mBookType2);
            values.put("booktype3", item.mBookType3);
            values.put("filetype", item.mFileType);
            values.put("hasupdate", item.mHasUpdate);
            values.put("finshflag", item.mFinshFlag);
            values.put("lastopentime", item.mLastOpenTime);
            values.put("addtime", item.mAddTime);
            values.put("words", item.mWords);
            values.put("chapidlast", item.mChapIdlast);
            values.put("exr1", item.mExtR1);
            values.put("exr2", item.mExtR2);
            values.put("exr3", item.mExtR3);
            values.put("exr4", item.mExtR4);
            values.put("exr5", item.mExtR5);
            values.put("exr6", item.mExtR6);
            TApplication.mHReaderDB.getDatabase().insert("book", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新
     */
    public static void update(BookInfo item) {
        if (item == null) {
            return;
        }
        try {
            // Concatenating with "" turns a null mBookId into the string "null", and the where
            // clause then only matches a row whose bookid is that text.
            String bookid = "" + item.mBookId;
            String where = "bookid=?";

            // Only part of the columns are rewritten. hasupdate, lastopentime, addtime and exr4 to
            // exr6 keep their stored values, so they change only through insert or the dedicated
            // update methods below.
            ContentValues values = new ContentValues();
            values.put("bookid", item.mBookId);
            values.put("bookname", item.mBookName);
            values.put("author", item.mBookAuthor);
            values.put("bookpublish", item.mBookPublish);
            values.put("describe", item.mBookDes);
            values.put("bookpath", item.mBookPath);
            values.put("coverpath", item.mCoverPath);
            values.put("coverurl", item.mCoverURL);
            values.put("chapurl", item.mChapURL);
            values.put("booktype", item.mBookType);
            values.put("booktype2", item.mBookType2);
            values.put("booktype3", item.mBookType3);
            values.put("filetype", item.mFileType);
            values.put("finshflag", item.mFinshFlag);
            values.put("words", item.mWords);
            values.put("chapidlast", item.mChapIdlast);
            values.put("exr1", item.mExtR1);
            values.put("exr2", item.mExtR2);
            values.put("exr3", item.mExtR3);
            // Every row whose bookid matches gets the same values.
            TApplication.mHReaderDB.getDatabase().update("book", values, where, new String[]{bookid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String.valueOf turns a null id into "null". All rows with the given bookid are removed. The
     * book_lastread row is left in place; TableLastRead.deleteByBookId clears that separately.
     */
    public static void deleteByBookId(String bookid) {
        try {
            String where = "bookid=?";
            TApplication.mHReaderDB.getDatabase().delete("book", where, new String[]{String.valueOf(bookid)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新书籍 最后阅读时间，用于排序显示
     */
    public static void updateBookLU(String bookid) {
        // Writes the current time in milliseconds to lastopentime, the column queryAll sorts on,
        // so this book moves to the front of queryAll's result.
        try {
            SQLiteDatabase db = TApplication.mHReaderDB.getDatabase();
            String where = "bookid=?";

            ContentValues values = new ContentValues();
            values.put("lastopentime", System.currentTimeMillis());
            db.update("book", values, where, new String[]{String.valueOf(bookid)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 单独更新是否有更新
     */
    public static void updateHasUP(String bookid, int hasupdate) {
        // Writes hasupdate unconditionally, including 0, so this is the overload that can clear
        // the flag.
        try {
            SQLiteDatabase db = TApplication.mHReaderDB.getDatabase();
            String where = "bookid=?";

            ContentValues values = new ContentValues();
            values.put("hasupdate", hasupdate);
            db.update("book", values, where, new String[]{String.valueOf(bookid)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新是否有更新及最新章节信息
     */
    public static void updateHasUP(String bookid, int hasupdate, CheckUpInfo upInfo) {
        // Each column is written only when its new value carries information, so stored data is
        // never overwritten with a blank. hasupdate is written only when it is above 0, chapidlast
        // only when it is nonzero, and exr1 and exr2 only when the text is non-empty. A null
        // upInfo throws on the first getter and the exception is printed.
        try {
            SQLiteDatabase db = TApplication.mHReaderDB.getDatabase();
            String where = "bookid=?";

            ContentValues values = new ContentValues();
            // Because of this check, passing 0 never clears an existing flag; the two-argument
            // overload does that.
            if (hasupdate > 0) {
                values.put("hasupdate", hasupdate);
            }
            if (upInfo.getChapterIdLast() != 0) {
                values.put("chapidlast", upInfo.getChapterIdLast());
            }
            if (!TextUtils.isEmpty(upInfo.getChapterNameLast())) {
                values.put("exr1", upInfo.getChapterNameLast());
            }
            if (!TextUtils.isEmpty(upInfo.getUpdateTime())) {
                values.put("exr2", upInfo.getUpdateTime());
            }
            // If no condition held, values is empty. SQLiteDatabase.update rejects empty values
            // with an IllegalArgumentException, which the catch prints, so the row stays
            // unchanged.
            db.update("book", values, where, new String[]{String.valueOf(bookid)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
