/*
 * Converts JSON from book-store replies into BookInfo objects and lists. The parsers read
 * different key styles: snake_case keys such as book_id and camelCase keys such as bookId. The
 * same BookInfo field can come from different keys, for example mFinshFlag from finsh_flag or
 * complete_state. Parse errors are caught and printed: single-object parsers then return null or
 * the object passed in, and list parsers return the entries built before the failure, or an empty
 * list.
 */
package code.reader.bookstore;

import android.text.TextUtils;

import code.reader.bean.BookInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookStoreProtocol {
    /**
     * Reads the snake_case id and name fields; a missing chapter_id defaults to chapter 1, and a
     * null object returns null.
     */
    public static BookInfo parserJson2BookInfo(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        BookInfo bookInfo = new BookInfo();
        bookInfo.mBookId = jsonObject.optString("book_id", "");
        bookInfo.mBookName = jsonObject.optString("book_name", "");
        bookInfo.mStartChapId = jsonObject.optInt("chapter_id", 1);
        return bookInfo;
    }

    /**
     * Parses a detail-style object with camelCase keys. Null input returns null, and so does text
     * that isn't a JSON object, because bookInfo is created only after parsing succeeds.
     */
    public static BookInfo parserJson2BookInfoFromInfo(String json) {
        if (json == null) return null;
        BookInfo bookInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            bookInfo = new BookInfo();
            bookInfo.mBookId = jsonObject.optString("bookId", "");
            bookInfo.mBookName = jsonObject.optString("bookName", "");
            bookInfo.mBookAuthor = jsonObject.optString("author", "");
            bookInfo.mBookDes = jsonObject.optString("description", "");
            bookInfo.mBookType = jsonObject.optInt("bookType", 0);
            bookInfo.mFinshFlag = jsonObject.optInt("complete_state", 0);
            bookInfo.words = jsonObject.optString("words", "");// 字数
            bookInfo.bookStatus = jsonObject.optString("bookStatus", "");// 完结状态
            bookInfo.pirce = jsonObject.optString("price", "");// 价格
            bookInfo.releaseTime = jsonObject.optString("createTime", "");// 发布时间
            bookInfo.updateTime = jsonObject.optString("updateTime", "");// 更新时间
            // The latest chapter's id, lastChapterId, is stored as the chapter count.
            bookInfo.chaptCount = jsonObject.optInt("lastChapterId", 0);//最新章节

            bookInfo.categoryName = jsonObject.optString("categoryName", "");// 类型
            bookInfo.score = jsonObject.optString("score", "");// 评分
            bookInfo.tag = jsonObject.optString("tag", "");// 标签
            bookInfo.isFavorite = jsonObject.optBoolean("isFavorite", false);// 追风状态
            bookInfo.firstChapterName = jsonObject.optString("firstChapterName", "");// 第一章节名称

            // 第一章节内容，去掉末尾的换行
            String firstChapterContent = jsonObject.optString("firstChapterContent", "");
            // Each pass removes the final newline character, so "text" followed by two newlines
            // ends as "text", and an empty string stays empty.
            while (firstChapterContent.endsWith("\n")) {
                firstChapterContent = firstChapterContent.substring(0, firstChapterContent.lastIndexOf("\n"));
            }
            bookInfo.firstChapterContent = firstChapterContent;

            try {
                // words holds text such as "12.5万": the part before 万 is parsed and multiplied by
                // 10000, giving 125000. If 万 is absent, indexOf returns -1, substring throws, and
                // mWords falls back to 0.
                bookInfo.mWords = (long) (Float.parseFloat(bookInfo.words.substring(0, bookInfo.words.indexOf("万"))) * 10000);
            } catch (Exception e) {
                e.printStackTrace();
                bookInfo.mWords = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookInfo;
    }

    /**
     * Parses an array of detail-style objects through parserJson2BookInfoFromInfo. An element
     * whose text isn't a JSON object yields a null entry, and invalid array text yields an empty
     * list.
     */
    public static ArrayList<BookInfo> parserJson2BookListFromRank(String json) {
        ArrayList<BookInfo> bookInfos = new ArrayList<BookInfo>();
        try {

            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    bookInfos.add(parserJson2BookInfoFromInfo(jsonArray.optString(i)));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookInfos;
    }

    /**
     * Parses a search-style object with snake_case keys; the word count is read directly as a
     * number here, unlike the 万 parsing above.
     */
    public static BookInfo parserJson2BookInfoFromSearch(String json) {
        if (json == null) return null;
        BookInfo bookInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            bookInfo = new BookInfo();
            bookInfo.mBookId = jsonObject.optString("book_id", "");
            bookInfo.mBookName = jsonObject.optString("book_name", "");
            bookInfo.mBookAuthor = jsonObject.optString("book_author", "");
            bookInfo.mBookDes = jsonObject.optString("book_desc", "");
            bookInfo.mBookType = jsonObject.optInt("book_type", 0);
            bookInfo.mFinshFlag = jsonObject.optInt("finsh_flag", 0);
            bookInfo.mWords = jsonObject.optLong("book_words", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookInfo;
    }

    /**
     * Builds one BookInfo per array element. For an element that isn't an object, optJSONObject
     * returns null and the next optString throws, so the list stops at the entries built so far.
     */
    public static ArrayList<BookInfo> parserJson2BookInfoListFromSearch(String json) {
        ArrayList<BookInfo> bookInfoList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    BookInfo bookInfo = new BookInfo();
                    bookInfo.mBookId = object.optString("bookId", "");
                    bookInfo.mBookName = object.optString("bookName", "");
                    bookInfo.mBookAuthor = object.optString("author", "");
                    bookInfo.mBookDes = object.optString("description", "");
                    bookInfo.mWords = object.optLong("words", 0);
                    bookInfo.mKeyWords = object.optString("keywords", "");
                    // Here lastChapterId goes into mChapIdlast, whereas
                    // parserJson2BookInfoFromInfo stores it in chaptCount.
                    bookInfo.mChapIdlast = object.optInt("lastChapterId", 0);
                    bookInfo.mFinshFlag = object.optInt("complete_state", 0);
                    bookInfo.hero = object.optString("hero", "");
                    bookInfo.score = object.optString("score", "");// 评分
                    bookInfo.tag = object.optString("tag", "");// 标签
                    bookInfoList.add(bookInfo);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bookInfoList;
    }

    /**
     * Fills detail fields into the given BookInfo and returns that same object; if json fails to
     * parse, the object comes back unchanged.
     */
    public static BookInfo parserJson2GetBookInfo(BookInfo bookInfo, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            bookInfo.mBookAuthor = jsonObject.optString("book_author", "");
            bookInfo.mBookPublish = jsonObject.optString("book_publish", "");
            bookInfo.mBookDes = jsonObject.optString("book_desc", "");
            bookInfo.mBookType = jsonObject.optInt("book_type", 0);
            bookInfo.mBookType2 = jsonObject.optString("book_type2", "");
            bookInfo.mBookType3 = jsonObject.optString("book_type3", "");
            bookInfo.mFileType = jsonObject.optInt("file_type", 0);
            bookInfo.mWords = jsonObject.optLong("book_words", 0);
            bookInfo.mFinshFlag = jsonObject.optInt("finsh_flag", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookInfo;
    }

    /**
     * Returns the downloadUrl value, or an empty string when the key is missing or json cannot be
     * parsed.
     */
    public static String parserChapDownloadURL(String json) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            result = jsonObject.optString("downloadUrl", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Works like the search list parser but also reads the cover URL and publisher. words is read
     * as a number, and an element that isn't an object ends the list early.
     */
    public static ArrayList<BookInfo> parserJson2FindBookInfos(String json) {
        ArrayList<BookInfo> bookInfoList = new ArrayList<BookInfo>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectOne = jsonArray.optJSONObject(i);
                    BookInfo bookInfo = new BookInfo();
                    bookInfo.mCoverURL = jsonObjectOne.optString("picUrl", "");
                    bookInfo.mBookId = jsonObjectOne.optString("bookId", "");
                    bookInfo.mBookName = jsonObjectOne.optString("bookName", "");
                    bookInfo.mBookAuthor = jsonObjectOne.optString("author", "");
                    bookInfo.mBookPublish = jsonObjectOne.optString("book_publish", "");
                    bookInfo.mBookDes = jsonObjectOne.optString("description", "");
                    bookInfo.mBookType = jsonObjectOne.optInt("book_type", 0);
                    bookInfo.mBookType2 = jsonObjectOne.optString("book_type2", "");
                    bookInfo.mBookType3 = jsonObjectOne.optString("book_type3", "");
                    bookInfo.mFileType = jsonObjectOne.optInt("file_type", 0);
                    bookInfo.mWords = jsonObjectOne.optLong("words", 0);
                    bookInfo.mFinshFlag = jsonObjectOne.optInt("finsh_flag", 0);
                    bookInfo.mChapIdlast = jsonObjectOne.optInt("lastChapterId", 0);
                    bookInfoList.add(bookInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookInfoList;
    }

    /**
     * Empty or null input returns null without parsing, and invalid JSON also returns null. Type
     * and finish flag come from the camelCase bookType and complete_state keys, while the other
     * fields mix in snake_case keys.
     */
    public static BookInfo parserJson2WebBookInfo(String json) {
        if (TextUtils.isEmpty(json)) return null;
        BookInfo bookInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            bookInfo = new BookInfo();
            bookInfo.mCoverURL = jsonObject.optString("picUrl", "");
            bookInfo.mBookId = jsonObject.optString("bookId", "");
            bookInfo.mBookName = jsonObject.optString("bookName", "");
            bookInfo.mBookAuthor = jsonObject.optString("author", "");
            bookInfo.mBookPublish = jsonObject.optString("book_publish", "");
            bookInfo.mBookDes = jsonObject.optString("description", "");
            bookInfo.mBookType = jsonObject.optInt("bookType", 0);
            bookInfo.mBookType2 = jsonObject.optString("book_type2", "");
            bookInfo.mBookType3 = jsonObject.optString("book_type3", "");
            bookInfo.mFileType = jsonObject.optInt("file_type", 0);
            bookInfo.mFinshFlag = jsonObject.optInt("complete_state", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookInfo;
    }
}
