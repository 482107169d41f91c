package code.reader.nreader.page.page;

/**
 * How a page turn is drawn: 仿真 (a fold), 覆盖 (cover), 滑动 (slide), 无 (none), 滚动 (vertical).
 * The stored preference and the reader's buttons use the ordinals, so the order is fixed.
 */
public enum PageMode {
    SIMULATION, COVER, SLIDE, NONE, SCROLL
}
