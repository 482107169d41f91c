package code.reader.nreader.page.bean;

/**
 * One entry of the chapter list the page loader works on. chapterId is the 1-based ChapInfo id
 * (the chapter file is named after it); the loader's chapter positions are 0-based.
 */
public class TxtChapter {
    public String bookId;
    public int chapterId;
    public String title;
    public int isVip;
}
