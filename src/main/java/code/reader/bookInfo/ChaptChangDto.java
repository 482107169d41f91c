/*
 * Holds a chapter number starting at 1 and an offset starting at 0.
 */
package code.reader.bookInfo;

public class ChaptChangDto {
    public int chapt = 1;
    public int offset = 0;
}
