/*
 * Callback that receives the ChapListInfo once a chapter list has downloaded.
 */
package code.reader.common.callback;

import code.reader.bean.ChapListInfo;

@FunctionalInterface
public interface IDownLoadChapterListResult {

    void downLoadSuccess(ChapListInfo chapListInfo);

}
