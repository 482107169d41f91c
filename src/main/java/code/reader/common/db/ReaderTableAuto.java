/*
 * Builds the create statement for the auto_info table, which ReaderDB runs when it creates the
 * database. Columns are listed as name and type pairs, then joined into one statement: an
 * autoincrement _id, book_id, an integer auto_status and six text columns exr1 to exr6.
 */
package code.reader.common.db;

import java.util.ArrayList;

public class ReaderTableAuto {

    public static String getCreateTableSQL() {

        ArrayList<TableFiled> mFieldList = new ArrayList<>();
//      id
        mFieldList.add(new TableFiled("_id", "integer primary key autoincrement"));
//        数据库字段区域
        mFieldList.add(new TableFiled("book_id", "text"));
        mFieldList.add(new TableFiled("auto_status", "integer"));
        mFieldList.add(new TableFiled("exr1", "text"));
        mFieldList.add(new TableFiled("exr2", "text"));
        mFieldList.add(new TableFiled("exr3", "text"));
        mFieldList.add(new TableFiled("exr4", "text"));
        mFieldList.add(new TableFiled("exr5", "text"));
        mFieldList.add(new TableFiled("exr6", "text"));

        StringBuilder createTableSql = new StringBuilder();

        createTableSql.append("create table if not exists ");
        createTableSql.append("auto_info");
        createTableSql.append(" (");
        int len = mFieldList.size();
        // For this list the result is create table if not exists auto_info (_id integer primary
        // key autoincrement,book_id text,auto_status integer,exr1 text, and so on up to exr6
        // text);
        for (int j = 0; j < len; j++) {
            TableFiled tableFiled = mFieldList.get(j);

            if (tableFiled != null) {
                createTableSql.append(tableFiled.mFiledName);
                createTableSql.append(" ");
                createTableSql.append(tableFiled.mFiledType);

                // A comma follows every column but the last index, so none appears before the
                // closing parenthesis.
                if (j != len - 1) {
                    createTableSql.append(",");
                }
            }
        }
        createTableSql.append(");");
        return createTableSql.toString();
    }
}
