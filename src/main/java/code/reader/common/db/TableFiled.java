/*
 * Holds one column's name and SQL type, which getCreateTableSQL joins into a create statement.
 */
package code.reader.common.db;

public class TableFiled {
    public String mFiledName = "";//字段名
    public String mFiledType = "";//字段类型

    public TableFiled(String name, String type) {
        this.mFiledName = name;
        this.mFiledType = type;
    }
}
