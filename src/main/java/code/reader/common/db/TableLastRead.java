/*
 * Stores one reading position per book in the book_lastread table: chapter id, chapter name and
 * file name, offset, and the time of saving. query reads the first row for a book id.
 * insertOrUpdate calls query first and then inserts a new row or rewrites the existing one.
 * Failures are caught and printed, so a missing or unreadable record shows up as null.
 */
package code.reader.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import code.reader.bean.BookLastRead;
import code.reader.common.base.TApplication;

import java.util.ArrayList;
import java.util.List;

public class TableLastRead {

    /**
     * 生成建表语句
     */
    public static String getCreateTableSQL() {
        // The exr columns are declared but not read or written by this class.
        List<TableFiled> tableFileds = new ArrayList<TableFiled>();
        tableFileds.add(new TableFiled("_id", "integer primary key autoincrement"));//ID
        tableFileds.add(new TableFiled("book_id", "integer"));//书ID
        tableFileds.add(new TableFiled("chapter_id", "integer"));//章节ID
        tableFileds.add(new TableFiled("last_offset", "integer"));//最后阅读位置
        tableFileds.add(new TableFiled("chap_file_name", "text"));//章节文件名
        tableFileds.add(new TableFiled("chap_name", "text"));//章节名
        tableFileds.add(new TableFiled("up_time", "text"));//更新时间
        tableFileds.add(new TableFiled("exr1", "text"));//扩展字段1
        tableFileds.add(new TableFiled("exr2", "text"));//扩展字段2
        tableFileds.add(new TableFiled("exr3", "text"));//扩展字段3

        StringBuilder createTableSB = new StringBuilder();
        createTableSB.append("create table if not exists ").append("book_lastread").append(" (");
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
     * 根据bookid 查询 历史阅读记录
     */
    public static BookLastRead query(String bookid) {
        // Returns null when no record exists for the book or when the query fails.
        BookLastRead info = null;
        Cursor cursor = null;
        SQLiteDatabase db = TApplication.mHReaderDB.getDatabase();
        try {
            // The id is passed as text, but book_id has integer affinity, so SQLite converts a
            // numeric string such as "12" before comparing, and it matches a stored 12.
            cursor = db.query("book_lastread", null, "book_id=?", new String[]{String.valueOf(bookid)}, null, null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    info = new BookLastRead();
                    info.mBookId = cursor.getInt(cursor.getColumnIndex("book_id"));
                    info.mChapId = cursor.getInt(cursor.getColumnIndex("chapter_id"));
                    info.mChapName = cursor.getString(cursor.getColumnIndex("chap_name"));
                    info.mChapFileName = cursor.getString(cursor.getColumnIndex("chap_file_name"));
                    info.mLastOffSet = cursor.getInt(cursor.getColumnIndex("last_offset"));
                    // up_time is declared text and holds milliseconds as text; getLong converts it
                    // back to a number.
                    info.mUpTime = cursor.getLong(cursor.getColumnIndex("up_time"));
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
     * 插入 或 更新
     */
    public static void insertOrUpdate(String bookId, String chapFN, String chapName,
                                      int chapterId, int offSet) {
        // Example: the first call for book "12" finds no record and inserts one. Later calls for
        // "12" update that row, replacing every stored column and refreshing up_time.
        try {
            SQLiteDatabase db = TApplication.mHReaderDB.getDatabase();
            ContentValues values = new ContentValues();
            if (query(bookId) == null) {
                values.put("book_id", bookId);
                values.put("chap_file_name", chapFN);
                values.put("chap_name", chapName);
                values.put("chapter_id", chapterId);
                values.put("last_offset", offSet);
                values.put("up_time", System.currentTimeMillis());
                db.insert("book_lastread", null, values);
            } else {
                String where = "book_id=?";
                // Both branches put the same values, so the update rewrites book_id with the value
                // it already matched on.
                values.put("book_id", bookId);
                values.put("chap_file_name", chapFN);
                values.put("chap_name", chapName);
                values.put("chapter_id", chapterId);
                values.put("last_offset", offSet);
                values.put("up_time", System.currentTimeMillis());
                db.update("book_lastread", values, where, new String[]{String.valueOf(bookId)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every reading record for the book; a null id becomes the text "null".
     */
    public static void deleteByBookId(String bookid) {
        try {
            String where = "book_id=?";
            TApplication.mHReaderDB.getDatabase().delete("book_lastread", where, new String[]{String.valueOf(bookid)});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
