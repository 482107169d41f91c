package code.reader.nreader.page;

import code.reader.bean.ReadBCEntity;
import code.reader.nreader.page.page.PageStyle;

/**
 * The menu colours and drawables of each reading style (resource names end in ordinal + 1), and
 * the day/night switch.
 */
public class ReadBackUtils {
    private static final ReadBCEntity[] ENTITIES = new ReadBCEntity[PageStyle.values().length];

    public static ReadBCEntity getReadBC(int position) {
        if (position < 0 || position >= ENTITIES.length) position = 0;
        if (ENTITIES[position] == null) {
            int n = position + 1;
            ReadBCEntity entity = new ReadBCEntity();
            entity.topMenuColor = "menu_bac_color" + n;
            entity.textColor = "menu_tv_color" + n;
            entity.fvBac = "border_reader_bac" + n;
            entity.bottomMenuBac = "border_reader_bottom_bac" + n;
            entity.viewBac = "selector_bottom_menu" + n;
            entity.seekBarThumb = "read_menu_seek_bar_thumb" + n;
            entity.seekBarProDrawable = "menu_tv_color" + n;
            ENTITIES[position] = entity;
        }
        return ENTITIES[position];
    }

    /**
     * Applies style (7 is night) to the page and the menus. The stored day style is left alone:
     * it is what leaving night mode returns to.
     */
    public static void setReadBg(int style, HReaderPageReaderActivity activity) {
        activity.mPageLoader.setPageStyle(PageStyle.values()[style]);
        activity.initColorRes();
    }
}
