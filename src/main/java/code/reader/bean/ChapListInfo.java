/*
 * Wraps a book's chapter list and looks chapters up either by chapter id or by list position.
 */
package code.reader.bean;

import java.util.List;

/**
 * 书籍章节目录
 */
public class ChapListInfo {

    /** 章节详细信息  */
    private List<ChapInfo> mChapterinfos;


	public List<ChapInfo> getChapterinfos() {
		return mChapterinfos;
	}


	public void setChapterinfos(List<ChapInfo> chapterinfos) {
		this.mChapterinfos = chapterinfos;
	}

    /**
     * 根据章节标识,获得章节信息
     *
     * @param chapterId
     * @return
     */
    public ChapInfo getByChapterId(int chapterId){

        // Linear scan that returns the first match, or null if no chapter has that id. It throws
        // NullPointerException if the list was never set.
        for(ChapInfo chapinfo:mChapterinfos){
            if(chapinfo.getChapId()==chapterId){
                return chapinfo;
            }
        }

        return null;

    }


    /**
     * 根据列表ID得到章节信息
     *
     * @param id
     * @return
     */
    public ChapInfo getChapterByListId(int id) {
        // The argument is a zero-based list index, not a chapter id. An index out of range throws
        // IndexOutOfBoundsException.
        return mChapterinfos.get(id);
    }

	@Override
	public String toString() {
		return "HReaderAppBook{" +

				"chapterinfo=" + mChapterinfos +
				'}';
	}
}
