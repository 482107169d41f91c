/*
 * Serializable ranking list. setBooks replaces books with whatever parserJson2BookListFromRank
 * returns for the given string.
 */
package code.reader.bean;

import code.reader.bookstore.BookStoreProtocol;

import java.io.Serializable;
import java.util.ArrayList;

public class RankData implements Serializable {
    public String title;//1-周阅读榜
    public String linkId;
    public ArrayList<BookInfo> books;

    public void setBooks(String obj){
        books= BookStoreProtocol.parserJson2BookListFromRank(obj);
    }
}
