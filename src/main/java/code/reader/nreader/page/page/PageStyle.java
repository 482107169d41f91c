package code.reader.nreader.page.page;

/**
 * Page colours. The ordinal is stored as the reading style, and the reader's per-style resources
 * are named with ordinal + 1; ordinal 7 is the night style.
 */
public enum PageStyle {
    BG_0(0xFF333333, 0xFFF7F3EA),
    BG_1(0xFF3D3320, 0xFFE9DDB8),
    BG_2(0xFF263A28, 0xFFCDE6CF),
    BG_3(0xFF22313D, 0xFFD2E2EE),
    BG_4(0xFF4A2B2E, 0xFFF2DEDF),
    BG_5(0xFF262626, 0xFFDEDEDE),
    BG_6(0xFF3A2C1C, 0xFFC9B79C),
    NIGHT(0xFF8A8A8A, 0xFF1E1F22);

    private final int fontColor;
    private final int bgColor;

    PageStyle(int fontColor, int bgColor) {
        this.fontColor = fontColor;
        this.bgColor = bgColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getBgColor() {
        return bgColor;
    }
}
