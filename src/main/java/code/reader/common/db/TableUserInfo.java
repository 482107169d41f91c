/*
 * Keeps a single user's profile in a local SQLite table named user_info: it builds that table's
 * create statement, reads rows back into UserInfo objects, and writes a UserInfo as a new row or
 * over an existing one. The column names appear as string literals in four places: the create
 * statement, the two query methods and both branches of insertOrUpdate. Renaming or adding a
 * column means changing all of them together. Both query methods and the writer get their database
 * from TApplication.mHReaderDB. insertOrUpdate calls query(String) first to decide whether to
 * insert or update.
 */
package code.reader.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import code.reader.bean.UserInfo;
import code.reader.common.base.TApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件名:TableUserInfo.java
 * <p>
 * 文件描述:用户信息
 */
public class TableUserInfo {

    /**
     * getCreateTableSQL:创建表. <br/>
     */
    public static String getCreateTableSQL() {

        // The table name is repeated as a literal in every method of this class, so it must change
        // everywhere at once.
        String tableName = "user_info";

        // Each TableFiled pairs a column name with its SQLite type text, and the loop below joins
        // them as "name type". The order here is the column order of the created table.
        List<TableFiled> filed = new ArrayList<TableFiled>();

        // _id is filled in by SQLite on insert and is never read or written by the other methods,
        // which find rows by user_id instead.
        filed.add(new TableFiled("_id", "integer primary key autoincrement"));
        filed.add(new TableFiled("user_id", "text"));//用户id
        filed.add(new TableFiled("user_status", "integer"));//状态
        filed.add(new TableFiled("user_name", "text"));//用户名
        filed.add(new TableFiled("user_pwd", "text"));//密码
        filed.add(new TableFiled("user_url", "text"));//用户头像
        // user_path is created here but neither query method reads it and insertOrUpdate never
        // writes it, so it stays null on rows this class inserts.
        filed.add(new TableFiled("user_path", "text"));//本地路径
        filed.add(new TableFiled("gender", "integer"));//性别
        filed.add(new TableFiled("age", "integer"));//年龄
        filed.add(new TableFiled("user_level", "integer"));//等级
        filed.add(new TableFiled("phone", "text"));//手机号
        filed.add(new TableFiled("email", "text"));//邮箱
        filed.add(new TableFiled("qq", "text"));//qq
        filed.add(new TableFiled("wchat", "text"));//wchat
        filed.add(new TableFiled("isvip", "integer"));//是否是VIP
        filed.add(new TableFiled("vip_expire_date", "text"));//VIP有效期
        filed.add(new TableFiled("vip_remain_date", "integer"));//VIP剩余天数
        filed.add(new TableFiled("goldcoin1", "integer"));//金币1
        filed.add(new TableFiled("goldcoin2", "integer"));//金币2
        filed.add(new TableFiled("is_lqjb", "integer"));//是否领取金币
        filed.add(new TableFiled("lqjb_num", "integer"));//领取数量
        filed.add(new TableFiled("create_time", "text"));//注册时间
        filed.add(new TableFiled("add_time", "text"));//添加时间
        filed.add(new TableFiled("update_time", "text"));//编辑时间
        filed.add(new TableFiled("exr1", "text"));//保留1
        filed.add(new TableFiled("exr2", "text"));//保留2
        filed.add(new TableFiled("exr3", "text"));//保留3
        filed.add(new TableFiled("exr4", "text"));//保留4
        filed.add(new TableFiled("exr5", "text"));//保留5
        filed.add(new TableFiled("exr6", "text"));//保留6

        StringBuilder sbSql = new StringBuilder();
        // "if not exists" lets this statement run again on a database that already has the table
        // without failing. It also means an existing table keeps its old columns.
        sbSql.append("create table if not exists ").append(tableName).append(" (");

        // The list size is cached in length so the last-element test below compares against a
        // fixed bound.
        for (int i = 0, length = filed.size(); i < length; i++) {

            TableFiled mFiled = filed.get(i);
            // A null entry adds neither a column nor a separator.
            if (mFiled == null) continue;

            sbSql.append(mFiled.mFiledName).append(" ");
            sbSql.append(mFiled.mFiledType);

            // A comma goes after every column except the last. With only _id and user_id the
            // result would be "create table if not exists user_info (_id integer primary key
            // autoincrement,user_id text);".
            if (i != (length - 1)) {
                sbSql.append(",");
            }
        }
        sbSql.append(");");

        return sbSql.toString();
    }

    /**
     * 查询用户信息
     *
     * @return UserInfo
     */
    public static UserInfo query() {

        // The database is fetched before the try block, so a failure here is not caught by the
        // handler below.
        SQLiteDatabase database = TApplication.mHReaderDB.getDatabase();

        Cursor cursor = null;

        UserInfo info = null;

        try {

            String tableName = "user_info";

            // Passing null for columns, selection and ordering reads every column of every row in
            // whatever order SQLite returns them.
            cursor = database.query(tableName,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            // An empty table skips the loop and leaves info null, which is then the return value.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    // Each field is looked up by column name, so the mapping does not depend on
                    // the column order set in getCreateTableSQL.
                    info = new UserInfo();
                    info.mUserId = cursor.getString(cursor.getColumnIndex("user_id"));
                    info.mStatus = cursor.getInt(cursor.getColumnIndex("user_status"));
                    info.mUserName = cursor.getString(cursor.getColumnIndex("user_name"));
                    info.mUserPwd = cursor.getString(cursor.getColumnIndex("user_pwd"));
                    info.mHeadUrl = cursor.getString(cursor.getColumnIndex("user_url"));
                    info.mGender = cursor.getInt(cursor.getColumnIndex("gender"));
                    info.mAge = cursor.getInt(cursor.getColumnIndex("age"));
                    info.mUserLevel = cursor.getInt(cursor.getColumnIndex("user_level"));
                    info.mPhone = cursor.getString(cursor.getColumnIndex("phone"));
                    info.mEmail = cursor.getString(cursor.getColumnIndex("email"));
                    info.mQQ = cursor.getString(cursor.getColumnIndex("qq"));
                    info.mWChat = cursor.getString(cursor.getColumnIndex("wchat"));
                    info.mIsVIP = cursor.getInt(cursor.getColumnIndex("isvip"));
                    info.mVipExpireDate = cursor.getString(cursor.getColumnIndex("vip_expire_date"));
                    info.mVipRemainDate = cursor.getInt(cursor.getColumnIndex("vip_remain_date"));
                    info.mGoldCoin1 = cursor.getInt(cursor.getColumnIndex("goldcoin1"));
                    info.mGoldCoin2 = cursor.getInt(cursor.getColumnIndex("goldcoin2"));
                    info.mIsLQJB = cursor.getInt(cursor.getColumnIndex("is_lqjb"));
                    info.mLQNum = cursor.getInt(cursor.getColumnIndex("lqjb_num"));
                    info.mCreateTime = cursor.getString(cursor.getColumnIndex("create_time"));
                    info.mAddTime = cursor.getString(cursor.getColumnIndex("add_time"));
                    info.mUpdateTime = cursor.getString(cursor.getColumnIndex("update_time"));
                    info.mKeyExR1 = cursor.getString(cursor.getColumnIndex("exr1"));
                    info.mKeyExR2 = cursor.getString(cursor.getColumnIndex("exr2"));
                    info.mKeyExR3 = cursor.getString(cursor.getColumnIndex("exr3"));
                    info.mKeyExR4 = cursor.getString(cursor.getColumnIndex("exr4"));
                    info.mKeyExR5 = cursor.getString(cursor.getColumnIndex("exr5"));
                    info.mKeyExR6 = cursor.getString(cursor.getColumnIndex("exr6"));

                    // Only the first returned row is mapped. Any further rows in the table are
                    // ignored.
                    break;
                }
            }

        } catch (Exception e) {
            // Errors are printed and swallowed, so callers cannot tell a failed read from an empty
            // table except by a null result.
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception. A failure while
            // closing is printed and does not replace the result.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns null when nothing was found or the query threw before a row was mapped.
        return info;
    }

    /**
     * 按用户id查询用户信息
     *
     * @return UserInfo
     */
    public static UserInfo query(String id) {

        SQLiteDatabase database = TApplication.mHReaderDB.getDatabase();

        Cursor cursor = null;

        UserInfo info = null;

        try {

            String tableName = "user_info";

            // The id is bound as a parameter instead of being pasted into the SQL. String.valueOf
            // turns a null id into the text "null", which then matches only a row whose user_id is
            // that text.
            cursor = database.query(tableName,
                    null,
                    "user_id=?",
                    new String[]{String.valueOf(id)},
                    null,
                    null,
                    null);

            // No matching row leaves info null. This is how insertOrUpdate tells a new user from
            // an existing one.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    info = new UserInfo();
                    info.mUserId = cursor.getString(cursor.getColumnIndex("user_id"));
                    info.mStatus = cursor.getInt(cursor.getColumnIndex("user_status"));
                    info.mUserName = cursor.getString(cursor.getColumnIndex("user_name"));
                    info.mUserPwd = cursor.getString(cursor.getColumnIndex("user_pwd"));
                    info.mHeadUrl = cursor.getString(cursor.getColumnIndex("user_url"));
                    info.mGender = cursor.getInt(cursor.getColumnIndex("gender"));
                    info.mAge = cursor.getInt(cursor.getColumnIndex("age"));
                    info.mUserLevel = cursor.getInt(cursor.getColumnIndex("user_level"));
                    info.mPhone = cursor.getString(cursor.getColumnIndex("phone"));
                    info.mEmail = cursor.getString(cursor.getColumnIndex("email"));
                    info.mQQ = cursor.getString(cursor.getColumnIndex("qq"));
                    info.mWChat = cursor.getString(cursor.getColumnIndex("wchat"));
                    info.mIsVIP = cursor.getInt(cursor.getColumnIndex("isvip"));
                    info.mVipExpireDate = cursor.getString(cursor.getColumnIndex("vip_expire_date"));
                    info.mVipRemainDate = cursor.getInt(cursor.getColumnIndex("vip_remain_date"));
                    info.mGoldCoin1 = cursor.getInt(cursor.getColumnIndex("goldcoin1"));
                    info.mGoldCoin2 = cursor.getInt(cursor.getColumnIndex("goldcoin2"));
                    info.mIsLQJB = cursor.getInt(cursor.getColumnIndex("is_lqjb"));
                    info.mLQNum = cursor.getInt(cursor.getColumnIndex("lqjb_num"));
                    info.mCreateTime = cursor.getString(cursor.getColumnIndex("create_time"));
                    info.mAddTime = cursor.getString(cursor.getColumnIndex("add_time"));
                    info.mUpdateTime = cursor.getString(cursor.getColumnIndex("update_time"));
                    info.mKeyExR1 = cursor.getString(cursor.getColumnIndex("exr1"));
                    info.mKeyExR2 = cursor.getString(cursor.getColumnIndex("exr2"));
                    info.mKeyExR3 = cursor.getString(cursor.getColumnIndex("exr3"));
                    info.mKeyExR4 = cursor.getString(cursor.getColumnIndex("exr4"));
                    info.mKeyExR5 = cursor.getString(cursor.getColumnIndex("exr5"));
                    info.mKeyExR6 = cursor.getString(cursor.getColumnIndex("exr6"));

                    // If several rows share the same user_id, only the first one returned is used.
                    break;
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
     * Insert or update record.
     *
     * @param item the item
     */
    public static void insertOrUpdate(UserInfo item) {

        // Every failure inside, including a null item causing an exception when item.mUserId is
        // read, is printed and swallowed, so callers get no sign that the write did not happen.
        try {

            SQLiteDatabase database = TApplication.mHReaderDB.getDatabase();

            ContentValues values = new ContentValues();
            // This lookup goes through query(String), which opens its own cursor. A null result
            // selects the insert branch and a non-null result selects the update branch.
            UserInfo mUserInfo = TableUserInfo.query(item.mUserId);
            if(mUserInfo == null){
                // The insert branch writes every column except _id and user_path.
                values.put("user_id", item.mUserId);//用户id
                values.put("user_status", item.mStatus);//状态
                values.put("user_name", item.mUserName);//用户名
                values.put("user_pwd", item.mUserPwd);//密码
                values.put("user_url", item.mHeadUrl);//用户头像
                values.put("gender", item.mGender);//性别
                values.put("age", item.mAge);//年龄
                values.put("user_level", item.mUserLevel);//等级
                values.put("phone", item.mPhone);//手机号
                values.put("email", item.mEmail);//邮箱
                values.put("qq", item.mQQ);//qq
                values.put("wchat", item.mWChat);//wchat
                values.put("isvip", item.mIsVIP);//是否是VIP
                values.put("vip_expire_date", item.mVipExpireDate);//VIP有效期
                values.put("vip_remain_date", item.mVipRemainDate);//VIP剩余天数
                values.put("goldcoin1", item.mGoldCoin1);//金币1
                values.put("goldcoin2", item.mGoldCoin2);//金币2
                values.put("is_lqjb", item.mIsLQJB);//是否领取金币
                values.put("lqjb_num", item.mLQNum);//领取数量
                values.put("create_time", item.mCreateTime);//注册时间
                values.put("add_time", item.mAddTime);//添加时间
                values.put("update_time", item.mUpdateTime);//编辑时间
                values.put("exr1", item.mKeyExR1);//保留1
                values.put("exr2", item.mKeyExR2);//保留2
                values.put("exr3", item.mKeyExR3);//保留3
                values.put("exr4", item.mKeyExR4);//保留4
                values.put("exr5", item.mKeyExR5);//保留5
                values.put("exr6", item.mKeyExR6);//保留6

                // The result of insert is not checked, so a rejected insert is silent.
                database.insert("user_info", null, values);

            } else {

                // The update is keyed by user_id, with the same value that was used in the lookup
                // above.
                String where = "user_id=?";

                values.put("user_id", item.mUserId);//用户id
                values.put("user_status", item.mStatus);//状态
                values.put("user_name", item.mUserName);//用户名
                values.put("user_pwd", item.mUserPwd);//密码
                values.put("user_url", item.mHeadUrl);//用户头像
                values.put("gender", item.mGender);//性别
                values.put("age", item.mAge);//年龄
                values.put("user_level", item.mUserLevel);//等级
                values.put("phone", item.mPhone);//手机号
                values.put("email", item.mEmail);//邮箱
                values.put("qq", item.mQQ);//qq
                values.put("wchat", item.mWChat);//wchat
                values.put("isvip", item.mIsVIP);//是否是VIP
                values.put("vip_expire_date", item.mVipExpireDate);//VIP有效期
                values.put("vip_remain_date", item.mVipRemainDate);//VIP剩余天数
                values.put("goldcoin1", item.mGoldCoin1);//金币1
                values.put("goldcoin2", item.mGoldCoin2);//金币2
                values.put("is_lqjb", item.mIsLQJB);//是否领取金币
                values.put("lqjb_num", item.mLQNum);//领取数量
                values.put("create_time", item.mCreateTime);//注册时间
                // add_time is not put in this branch, so an update keeps the add_time stored when
                // the row was first inserted. create_time and every other listed column are
                // overwritten with the item's values.
                values.put("update_time", item.mUpdateTime);//编辑时间
                values.put("exr1", item.mKeyExR1);//保留1
                values.put("exr2", item.mKeyExR2);//保留2
                values.put("exr3", item.mKeyExR3);//保留3
                values.put("exr4", item.mKeyExR4);//保留4
                values.put("exr5", item.mKeyExR5);//保留5
                values.put("exr6", item.mKeyExR6);//保留6

                // Every row whose user_id equals the item's id is overwritten with these values.
                database.update("user_info", values, where, new String[]{String.valueOf(item.mUserId)});
            }

        } catch (Exception e) {
            // Exceptions from the lookup, the insert or the update all end here.
            e.printStackTrace();
        }
    }
}
