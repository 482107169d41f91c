/*
 * Reads and writes the current user's record by calling TableUserInfo. update inserts a new row or
 * updates the existing one.
 */
package code.reader.common.utils;

import code.reader.bean.UserInfo;
import code.reader.common.db.TableUserInfo;

/**
 * 当前用户信息，存于表user_info
 */
public class UserInfoUtils {

    /**
     * 未注册时返回null
     */
    public static UserInfo getUser() {
        return TableUserInfo.query();
    }

    public static void update(UserInfo info) {
        TableUserInfo.insertOrUpdate(info);
    }
}
