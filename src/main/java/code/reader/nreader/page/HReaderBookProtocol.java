/*
 * Decrypts a stored chapter-list string with DESedeCodec and parses the "chapterinfo" array of its
 * JSON into a ChapListInfo of ChapInfo entries. It returns null for empty input or for any
 * decryption or JSON failure, an empty ChapListInfo when the array is missing or empty, and
 * otherwise a filled list.
 */
package code.reader.nreader.page;

import android.text.TextUtils;

import code.reader.bean.ChapInfo;
import code.reader.bean.ChapListInfo;
import code.reader.common.utils.DESedeCodec;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HReaderBookProtocol {

    public static ChapListInfo parserJson2BookChapListInfo(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        ChapListInfo chapListInfo = null;
        try {
            str = DESedeCodec.decrypt(str, "YOUR_DESEDE_KEY");
            JSONObject rootObject = new JSONObject(str);
            JSONArray chapsArray = rootObject.optJSONArray("chapterinfo");
            if (chapsArray != null && chapsArray.length() != 0) {
                ChapListInfo parsedInfo = new ChapListInfo();
                ArrayList<ChapInfo> chapList = new ArrayList<>();
                for (int i = 0; i < chapsArray.length(); i++) {
                    // A non-object element gives null here, and the next call then throws; the
                    // outer catch turns that into a null result for the whole list.
                    JSONObject packObject = chapsArray.optJSONObject(i);
                    // Missing fields fall back to id 1, is_vip 1, words and price 0, and an empty
                    // title.
                    int chapId = packObject.optInt("id", 1);
                    int words = packObject.optInt("words", 0);
                    int price = packObject.optInt("price", 0);
                    int isVIP = packObject.optInt("is_vip", 1);
                    String chapName = packObject.optString("title", "");
                    ChapInfo chapInfo = new ChapInfo();
                    chapInfo.setChapId(chapId);
                    chapInfo.setWords(words);
                    chapInfo.setPrice(price);
                    chapInfo.setChapName(chapName);
                    chapInfo.setIsVIP(isVIP);
                    chapList.add(chapInfo);
                }
                parsedInfo.setChapterinfos(chapList);
                // Assigned only after the loop ends, so a failure partway through leaves the
                // result null.
                chapListInfo = parsedInfo;
            } else {
                chapListInfo = new ChapListInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chapListInfo;
    }

}
