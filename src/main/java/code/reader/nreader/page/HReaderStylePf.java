/*
 * Keeps reading-style preferences in ShareHelper: background index, font spacing, font size, night
 * mode, page-turn mode and brightness. Each getter supplies a default when nothing is stored. The
 * background index doubles as a PageStyle ordinal, and the page mode is stored as an int from 0 to
 * 4.
 */
package code.reader.nreader.page;

import code.reader.app.ShareHelper;
import code.reader.common.utils.DisplayUtil;
import code.reader.nreader.page.page.PageMode;
import code.reader.nreader.page.page.PageStyle;

public class HReaderStylePf {
    final static int ReadFontSize = DisplayUtil.get16sp();

    public static void setReadBgIndex(int index) {
        ShareHelper.setReadStyleInt("hreader_bg_index", index);
    }

    public static int getReadBgIndex() {
        // Defaults to 0, the first PageStyle.
        return ShareHelper.getReadStyleInt("hreader_bg_index", 0);
    }

    public static void setFontSpace(int index) {
        ShareHelper.setReadStyleInt("hreader_font_space", index);
    }

    public static int getFontSpace() {
        // Defaults to 2 when unset.
        return ShareHelper.getReadStyleInt("hreader_font_space", 2);
    }


    ///////////////////////////////////////////////////////////////////////////
    // 字体设置
    ///////////////////////////////////////////////////////////////////////////
    public static void setReadFontSize(int index) {
        ShareHelper.setReadStyleInt("hreader_font_size", index);
    }

    public static int getReadFontSize() {
        // The default depends on the display through get18sp; DialogSet subtracts 20 from this
        // value for its seek bar.
        return ShareHelper.getReadStyleInt("hreader_font_size", DisplayUtil.get18sp());
    }

    ///////////////////////////////////////////////////////////////////////////
    // 夜间模式
    ///////////////////////////////////////////////////////////////////////////

    public static void setReadNightMode(boolean isNight) {
        ShareHelper.setReadStyleBoolean("hreader_read_night_mode", isNight);
    }


    public static void setPageStyle(PageStyle pageStyle) {
        // Stores the ordinal, so getPageStyle returns the same constant.
        setReadBgIndex(pageStyle.ordinal());
    }

    ///////////////////////////////////////////////////////////////////////////
    // 翻页动画
    ///////////////////////////////////////////////////////////////////////////
    private final static String READ_PAGE_MODEL = "hreader_page_model";
    /**
     * 仿真&覆盖&滑动&无&滚动
     */
    public final static String PAGE_MODEL = "hreader_page_model";


    public static int getReadPageModel() {
        // Defaults to 1, which getPageMode maps to COVER.
        return ShareHelper.getInt(PAGE_MODEL, 1);
    }

    public static PageMode getPageMode() {
        PageMode pageMode;
        // Stored values outside 0 to 4 fall back to SIMULATION.
        switch (getReadPageModel()) {
            case 0:
                pageMode = PageMode.SIMULATION;
                break;
            case 1:
                pageMode = PageMode.COVER;
                break;
            case 2:
                pageMode = PageMode.SLIDE;
                break;
            case 3:
                pageMode = PageMode.NONE;
                break;
            case 4:
                pageMode = PageMode.SCROLL;
                break;
            default:
                pageMode = PageMode.SIMULATION;
                break;
        }
        return pageMode;
    }

    public static void setPageMode(PageMode pageMode) {
        int modeIndex;
        // The inverse of getPageMode; READ_PAGE_MODEL and PAGE_MODEL hold the same key, so the
        // value written here is the one getReadPageModel reads.
        switch (pageMode) {
            case SIMULATION:
                modeIndex = 0;
                break;
            case COVER:
                modeIndex = 1;
                break;
            case SLIDE:
                modeIndex = 2;
                break;
            case NONE:
                modeIndex = 3;
                break;
            case SCROLL:
                modeIndex = 4;
                break;
            default:
                modeIndex = 1;
                break;
        }
        ShareHelper.setInt(READ_PAGE_MODEL, modeIndex);
    }

    public static PageStyle getPageStyle() {
        // The stored index is used directly, so it must be a valid PageStyle ordinal.
        return PageStyle.values()[getReadBgIndex()];
    }

    ///////////////////////////////////////////////////////////////////////////
    // Brightness
    ///////////////////////////////////////////////////////////////////////////

    public static boolean isReadBrightFollowSystem() {
        // Defaults to true; DialogSet sets it to false once the user picks a brightness.
        return ShareHelper.getBoolean("qreader_is_follow_systeim", true);
    }

    public static void setReadBrightFollowSystem(boolean isFollow) {
        ShareHelper.setBoolean("qreader_is_follow_systeim", isFollow);
    }

    public static int getReadBrightess() {
        // Defaults to 125, the value DialogSet shows on its brightness bar when nothing is stored.
        return ShareHelper.getInt("qreader_read_brightess", 125);
    }

    public static void setReadBrightness(int brightness) {
        ShareHelper.setInt("qreader_read_brightess", brightness);
    }

}
