/*
 * Runs the full-screen reading screen for one book. It takes the book id, chapter id and book info
 * from the launching intent, loads the chapter list, and hands the chapter to a page loader that
 * draws pages into the page view. Moving to another chapter works the same way from the buttons,
 * seek bar, chapter list, page-loader callbacks and text-to-speech: a chapter whose file already
 * exists on disk is shown at once, and any other goes to checkChapterPayInfo, with downResult and
 * getBookPayStatus handling what comes back. mChapId holds the current chapter as a 1-based id,
 * while the page loader takes 0-based positions. Style, font size and page-turn mode live in
 * HReaderStylePf preferences, and battery, clock and brightness changes are pushed into the page
 * loader from a receiver and a content observer.
 */
package code.reader.nreader.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import code.reader.app.ShareHelper;
import code.reader.app.tts.BDTtsUtils;
import code.reader.bean.BookInfo;
import code.reader.bean.BookPayStatus;
import code.reader.bean.ChapInfo;
import code.reader.bean.ChapListInfo;
import code.reader.bean.TTSHandlerData;
import code.reader.bean.TTSListenPageData;
import code.reader.bean.UserInfo;
import code.reader.bookInfo.AdapterChapList;
import code.reader.bookInfo.BookInfoActivity;
import code.reader.common.base.TApplication;
import code.reader.common.config.ReaderConfig;
import code.reader.common.data.StatisticsUtils;
import code.reader.common.db.TableBookShelf;
import code.reader.common.download.BookDownloadCaches;
import code.reader.common.download.BookDownloadUtils;
import code.reader.common.glide.ImgUtils;
import code.reader.common.utils.BarUtils;
import code.reader.common.utils.BookUtils;
import code.reader.common.utils.FileUtils;
import code.reader.common.utils.NetUtils;
import code.reader.common.utils.NotchUtils;
import code.reader.common.utils.ResUtils;
import code.reader.common.utils.UserInfoUtils;
import code.reader.common.utils.ViewUtils;
import code.reader.nreader.page.bean.TxtChapter;
import code.reader.nreader.page.page.NetPageLoader;
import code.reader.nreader.page.page.PageLoader;
import code.reader.nreader.page.page.PageMode;
import code.reader.nreader.page.page.PageStyle;
import code.reader.nreader.page.page.PageView;
import code.reader.common.utils.BrightnessUtils;
import code.reader.pay.PayUtils;
import code.reader.pay.RechargeActivity;
import code.reader.pay.VipPayActivity;
import code.reader.readOver.ReadOverActivity;
import code.reader.widget.FontView;

import com.cyvetec.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Resource lookups by name (fView, fColor, fDrawableId, fString, fAnimId), setClick and
 * checkChapterPayInfo come from ReaderBaseActivity; this class overrides mClick, downResult,
 * getBookPayStatus, hidePayLL and the other hooks it declares.
 */
public class HReaderPageReaderActivity extends ReaderBaseActivity {
    private RelativeLayout llChaptHead;//阅读器 - 小说标题
    private DialogReadProgress dialogReadProgress;//阅读进度弹窗
    //支付模块
    private LinearLayout llPay, llAutoBuy, llOpenVip;
    private FontView fvVip, fvAutoBuy, fvVipRight;
    private Switch swAutoBuy;
    private TextView tvPrice, tvBalance, tvPay, tvAutoPay, tvVipWords, tvVipRT;
    /**
     * Non-null only while a pay panel is pending: getBookPayStatus sets it and hidePayLL clears
     * it. setPayData shows a price only when it is set, and the pay button reads its price and
     * orderId.
     */
    public BookPayStatus payStatus;
    /**
     * Loaded lazily in setPayData, which onCreate reaches through initColorRes, so it is set
     * before any click. It is reloaded after the VIP and recharge screens return.
     */
    public UserInfo userInfo;

    private ImageView imgBook;//阅读器 - 书封
    private TextView tvBookName, tvAuthor, tvChaptCount;//书籍、作者、总章节
    private ImageView imgSort;
    private TextView tvSort, tvTitle;
    /**
     * Toggled in mClick; the chapter list is reversed in place on each toggle, so this flag is the
     * only record of which order is on screen.
     */
    private int sortStatus = 0;//0正序，1逆序
    private FontView fvBack, fvError;

    //上边栏
    private LinearLayout llTopMenu;
    //下边栏
    private LinearLayout llBottomMenu;//装它自己和下边第二层的线性布局
    private LinearLayout llBottomMenu1;//下边第二层的线性布局装img - text

    private ImageView imgListen;//听tts
    private ImageView imgChapt, imgDN, imgSet;//章节 - 昼夜 - 字号背景等
    private TextView tvDN, tvSet;//夜间 - 设置
    private LinearLayout llChapt, llDN, llSet;//--------------------------章节 - 昼夜 - 字号背景等

    private LinearLayout llPre, llNext;
    private FontView fvPre, fvChapt, fvNext;
    private TextView tvPre, tvChapt, tvNext;
    private SeekBar sbChapt;

    //字号调整
    private TextView tvM, tvSize, tvA, tvSizeTitle, tvBacTitle, tvAnimTitle;
    private TextView tvAnim1, tvAnim2, tvAnim3;
    // 每个按钮的背景view
    private LinearLayout llBg1, llBg2, llBg3, llBg4, llBg5;
    public ListView listView;//二级tab 章节目录列表
    private AdapterChapList mChapListAdapter;
    private DrawerLayout mDlSlide;//二级tab容器
    /**
     * The same list instance is handed to the chapter adapter, so clearing, refilling or reversing
     * it here changes what the drawer shows once notifyDataSetChanged runs.
     */
    private List<ChapInfo> listChapt = new ArrayList<>();//ChapInfo
    //业务数据
    public String mBookId;
    public BookInfo mBookInfo;
    private ChapListInfo mBookChapListInfo;
    /**
     * 1-based chapter id; page-loader calls take mChapId - 1. It is moved by onChapterChange,
     * nextChapter and downResult.
     */
    private int mChapId;//当前章节
    private String mChapterName;//当前章节名字
    /**
     * Lets checkChapterInfo act at most once per 1500 ms.
     */
    private long mStartDownTime;//上次检查章节信息的时间
    private ArrayList<LinearLayout> listBg = new ArrayList<>();//背景

    /**
     * Set by showReadMenu and cleared by hideReadMenu; onBackPressed and the center tap read it to
     * decide whether to close or open the menus.
     */
    private boolean mIsReadMenu;//全局变量 是否显示上下菜单标志

    private DialogSet dialogSet;//通用设置 - 自动购买
    private DialogListener dialogListener;//听tts 弹出dialog
    private PageView mPageView;//PageView
    public PageLoader mPageLoader;

    /**
     * Keeps registerBrightObserver and unregisterBrightObserver paired, since onStart and onPause
     * can each run more than once.
     */
    private boolean mIsRegisterBright;//是否已注册亮度监听
    /**
     * Created in initData, acquired in onResume and released in onPause, so the screen stays lit
     * only while the reader is in front.
     */
    private PowerManager.WakeLock mWakeLock;

    @Override
    protected String getBookID() {
        return mBookId;
    }

    @Override
    protected BookInfo getBookInfo() {
        return mBookInfo;
    }

    /**
     * The three setting URIs below are what mBrightObserver compares against in onChange to tell
     * which brightness value changed.
     */
    private final Uri BRIGHTNESS_MODE_URI =
            Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
    /**
     * 亮度调整监听
     */
    private final Uri BRIGHTNESS_URI =
            Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
    /**
     * Observed by its raw setting name; on a device without this setting no change ever arrives
     * for it, and the observer simply never takes that branch.
     */
    private final Uri BRIGHTNESS_ADJ_URI =
            Settings.System.getUriFor("screen_auto_brightness_adj");

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are set again each time the window regains focus, for example after
        // a dialog closes, so the system bars stay hidden while reading.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initViews must run before initData, which writes into the views and
        // creates mPageLoader, and initListener must run after initData because it attaches the
        // page-change listener to that loader.
        setContentView(R.layout.activity_read);
        /**
         * 初始化
         */
        initViews();
        /**
         * 数据加载
         */
        initData(getIntent());
        /**
         *  监听
         */
        initListener();
        // setReadBg and setReadAnim below are called with isInit true, so the stored preferences
        // are shown and applied without being written back or stored with ShareHelper.
        initColorRes();
        //从偏好设置中获取阅读背景
        setReadBg(HReaderStylePf.getPageStyle().ordinal(), true);
        //从偏好设置中获取翻页效果
        setReadAnim(HReaderStylePf.getPageMode().ordinal(), true);
        //从偏好设置中获取文字大小
        tvSize.setText(HReaderStylePf.getReadFontSize() + "");
    }

    /**
     * 设置底部颜色
     */
    public void initColorRes() {
        // Ordinal 7 is the night style. Night gets the _n icon for chapter and settings and the
        // day-switch icon, and its label offers the day mode; every other style gets the reverse.
        PageStyle pageStyle = HReaderStylePf.getPageStyle();
        if (pageStyle.ordinal() == 7) {//黑夜模式
            tvDN.setText("日间");
            imgChapt.setImageResource(fDrawableId("img_chapt_n"));
            imgDN.setImageResource(fDrawableId("img_dn_d"));
            imgSet.setImageResource(fDrawableId("img_set_n"));
        } else {//非黑夜
            tvDN.setText("夜间");
            imgChapt.setImageResource(fDrawableId("img_chapt_d"));
            imgDN.setImageResource(fDrawableId("img_dn_n"));
            imgSet.setImageResource(fDrawableId("img_set_d"));
        }
        // Each color is a resource name, looked up again for every field from ReadBackUtils by the
        // style ordinal. The names are then turned into colors and drawables by fColor and
        // fDrawableId.
        int position = pageStyle.ordinal();
        String topMenuColor = ReadBackUtils.getReadBC(position).topMenuColor;
        String textColor = ReadBackUtils.getReadBC(position).textColor;
        String fvBac = ReadBackUtils.getReadBC(position).fvBac;
        String bottomMenuBac = ReadBackUtils.getReadBC(position).bottomMenuBac;
        String viewBac = ReadBackUtils.getReadBC(position).viewBac;
        String seekBarThumb = ReadBackUtils.getReadBC(position).seekBarThumb;
        String seekBarProDrawable = ReadBackUtils.getReadBC(position).seekBarProDrawable;

        llTopMenu.setBackgroundColor(fColor(topMenuColor));
        fvBack.setTextColor(fColor(textColor));
        fvError.setTextColor(fColor(textColor));
        fvError.setBackgroundResource(fDrawableId(fvBac));
        llBottomMenu1.setBackgroundResource(fDrawableId(bottomMenuBac));

        tvDN.setTextColor(fColor(textColor));
        tvSet.setTextColor(fColor(textColor));
        tvPre.setTextColor(fColor(textColor));
        tvChapt.setTextColor(fColor(textColor));
        tvNext.setTextColor(fColor(textColor));
        fvPre.setTextColor(fColor(textColor));
        fvChapt.setTextColor(fColor(textColor));
        fvNext.setTextColor(fColor(textColor));
        tvSize.setTextColor(fColor(textColor));
        tvSizeTitle.setTextColor(fColor(textColor));
        tvBacTitle.setTextColor(fColor(textColor));
        tvAnimTitle.setTextColor(fColor(textColor));

        setSeekBarColor(sbChapt, seekBarThumb, seekBarProDrawable);

        // Refreshes the pay panel as well, because its drawables and colors are also chosen by the
        // style ordinal.
        setPayData();
        // On a notched screen from API 21 the top menu is padded down by the status bar height so
        // its content sits below the cutout.
        if (NotchUtils.getScreenType(this) && Build.VERSION.SDK_INT >= 21) {
            int statuBar = BarUtils.getStatusBarHeight();
            llTopMenu.setPadding(0, statuBar, 0, 0);
        }
    }

    /**
     * Tints the seek-bar thumb with SRC_ATOP, which keeps its shape, only from API 16, where
     * SeekBar.getThumb exists. The progress drawable must be a LayerDrawable with at least three
     * layers; the third layer is painted in the given color with SRC.
     */
    public void setSeekBarColor(SeekBar seekBar, String thumbColor, String proDrawableColor) {
        //滚动块颜色
        if (Build.VERSION.SDK_INT >= 16) {
            seekBar.getThumb().setColorFilter(fColor(thumbColor), PorterDuff.Mode.SRC_ATOP);
        }

        //progressDrawable
        LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
        Drawable d = layerDrawable.getDrawable(2);
        d.setColorFilter(fColor(proDrawableColor), PorterDuff.Mode.SRC);
        seekBar.invalidate();
    }

    /**
     * Views are found by their id names. The five background buttons go into listBg in order, and
     * setReadBg relies on that order: index 0 to 3 for styles 0 to 3 and index 4 for night style
     * 7.
     */
    private void initViews() {
        llChaptHead = fView("llChaptHead");//阅读器 - 小说标题
        //支付模块
        llPay = fView("llPay");
        tvPrice = fView("tvPrice");
        tvBalance = fView("tvBalance");
        llAutoBuy = fView("llAutoBuy");
        fvAutoBuy = fView("fvAutoBuy");
        swAutoBuy = fView("swAutoBuy");
        tvPay = fView("tvPay");
        tvAutoPay = fView("tvAutoPay");
        llOpenVip = fView("llOpenVip");
        fvVip = fView("fvVip");
        fvVipRight = fView("fvVipRight");
        tvVipWords = fView("tvVipWords");
        tvVipRT = fView("tvVipRT");

        llBottomMenu = fView("llBottomMenu");//封装下面的内容
        mPageView = fView("read_pv_page");//书籍内容

        llTopMenu = fView("llTopMenu");//最上面整个菜单
        imgBook = fView("imgBook");//阅读器 - 书封
        tvBookName = fView("tvBookName");//书籍名字
        tvAuthor = fView("tvAuthor");//作者
        tvChaptCount = fView("tvChaptCount");//总章节
        imgSort = fView("imgSort");//章节顺序
        tvSort = fView("tvSort");
        tvTitle = fView("tvTitle");//阅读器 - 设置标题
        fvBack = fView("fvBack");//回退
        fvError = fView("fvError");//章节内容错误

        listView = fView("listView");//章节列表
        imgListen = fView("imgListen");//听tts
        llBottomMenu1 = fView("llBottomMenu1");

        llChapt = fView("llChapt");//章节 - 装二级tab
        llDN = fView("llDN");//昼夜切换 - 装二级tab
        llSet = fView("llSet");//字号背景 - 装二级tab
        imgChapt = fView("imgChapt");
        imgDN = fView("imgDN");
        imgSet = fView("imgSet");
        tvDN = fView("tvDN");
        tvSet = fView("tvSet");
        llPre = fView("llPre");
        llNext = fView("llNext");
        fvPre = fView("fvPre");
        fvChapt = fView("fvChapt");
        tvPre = fView("tvPre");
        fvNext = fView("fvNext");
        tvChapt = fView("tvChapt");
        tvNext = fView("tvNext");
        sbChapt = fView("sbChapt");
        llBg1 = fView("llBg1");
        llBg2 = fView("llBg2");
        llBg3 = fView("llBg3");
        llBg4 = fView("llBg4");
        llBg5 = fView("llBg5");
        tvM = fView("tvM");
        tvSize = fView("tvSize");
        tvA = fView("tvA");
        tvSizeTitle = fView("tvSizeTitle");
        tvBacTitle = fView("tvBacTitle");
        tvAnimTitle = fView("tvAnimTitle");
        tvAnim1 = fView("tvAnim1");
        tvAnim2 = fView("tvAnim2");
        tvAnim3 = fView("tvAnim3");

        //得到所有背景按钮
        listBg.add(llBg1);
        listBg.add(llBg2);
        listBg.add(llBg3);
        listBg.add(llBg4);
        listBg.add(llBg5);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mPageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        //关闭触摸反馈
        mPageView.setHapticFeedbackEnabled(false);
        mDlSlide = fView("read_dl_slide");//装二级菜单
        // The drawer can't be swiped open; showChaptList opens it in code and the chapter-list
        // click closes it.
        mDlSlide.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//禁止手势滑出
        mDlSlide.setFocusableInTouchMode(false);
    }

    @SuppressLint("InvalidWakeLockTag")
    private void initData(Intent intent) {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held, and
        // ON_AFTER_RELEASE restarts the screen-off timer when it is released in onPause.
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "keep bright");

        Bundle extras = intent.getExtras();
        // Bundle.getInt gives 0 when the extra is absent.
        mChapId = extras.getInt("chapterid");//拿到章节id
        mChapterName = extras.getString("chaptername");//章节名字
        mBookId = extras.getString("bookId");
        int lastOffset = extras.getInt("lastOffset", -1);
        //拿到章节目录信息
        mBookChapListInfo = HReaderBookInfoUtils.getHReaderBookChapList(mBookId);

        // The adapter is created only when a non-empty chapter list exists; showChaptList checks
        // the adapter for null for that reason.
        if (mBookChapListInfo != null && mBookChapListInfo.getChapterinfos() != null
                && !mBookChapListInfo.getChapterinfos().isEmpty()) {
            listChapt.clear();//一开始清空
            listChapt.addAll(mBookChapListInfo.getChapterinfos());//目录添加
            if (mChapListAdapter == null) {//为了最开始创建
                mChapListAdapter = new AdapterChapList(this, mBookId, listChapt);//适配器
                mChapListAdapter.setChaptID(mChapId);
                listView.setAdapter(mChapListAdapter);
            } else {
                mChapListAdapter.setChaptID(mChapId);
                mChapListAdapter.notifyDataSetChanged();
            }
            // Chapter ids are 1-based and list rows 0-based, so chapter 1 scrolls to row 0.
            listView.setSelection(mChapId - 1);
        }
        BookInfo bookInfo = (BookInfo) extras.getSerializable("bookinfo");//拿到book信息
        mBookInfo = bookInfo;
        if (bookInfo != null) {
            tvTitle.setText(mBookInfo.mBookName);
            tvBookName.setText(mBookInfo.mBookName);
            tvAuthor.setText(mBookInfo.mBookAuthor);
            tvChaptCount.setText("共" + mBookInfo.chaptCount + "章");
            ImgUtils.setBookPic(this, imgBook, mBookInfo);
        }
        // The loader is fetched with the chapter list, which may be null, and gets the book info
        // and id before refreshChapterList so later chapter loads know which book to read.
        mPageLoader = mPageView.getPageLoader(mBookChapListInfo);//每次读 目录信息
        mPageLoader.setBookInfo(mBookInfo);
        mPageLoader.setBookId(mBookId);
        mPageLoader.refreshChapterList();
        boolean isVipChapter = extras.getBoolean("isVipChapter", false);//拿到VIP标志
        // A VIP chapter is not opened directly; it goes through the payment check with isVip 1 and
        // the last flag true, the same way the list click and pay success do.
        if (isVipChapter) {
            checkChapterPayInfo(mChapId, false, 1, true);
        } else {
            // 1-based id to 0-based position, so chapter 5 opens position 4; an id of -1 is passed
            // on as it is.
            if (mChapId != -1) mPageLoader.skipToChapter(mChapId - 1);
            else mPageLoader.skipToChapter(mChapId);
        }
        //将这本书的阅读时间设置为当前时间
        TableBookShelf.updateBookLU(mBookId);
        //隐藏阅读菜单
        hideReadMenu();
        // The receiver is unregistered in onDestroy.
        registerReadBroadcast();
        loadHelpDialog();//首次阅读显示帮助引导
        initTTS();
        initChapProgess();//设置章节进度条
    }

    /**
     * 拿到已经看到多少章了
     */
    private void initChapProgess() {
        // The result is in ten-thousandths of the book, the same scale onStopTrackingTouch divides
        // by.
        int progress = 0;
        if (mBookChapListInfo != null) {
            List<ChapInfo> list = mBookChapListInfo.getChapterinfos();
            if (list != null && !list.isEmpty()) {
                // Integer arithmetic: chapter 25 of 200 gives 25 * 10000 / 200 = 1250,
                // i.e. 12.5 percent.
                progress = mChapId * 10000 / list.size();//当前章节数占总章节 百分比
            }
        }
        // Besides setting progress, registers the clicks for the chapter header, chapter stepping,
        // backgrounds, font size, animations and sort.
        sbChapt.setProgress(progress);
        setClick(llChaptHead);
        setClick(llPre);
        setClick(llNext);
        setClick(llBg1);
        setClick(llBg2);
        setClick(llBg3);
        setClick(llBg4);
        setClick(llBg5);
        setClick(tvM);
        setClick(tvA);
        setClick(tvAnim1);
        setClick(tvAnim2);
        setClick(tvAnim3);
        setClick(imgSort);
        setClick(tvSort);
        sbChapt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The chapter is chosen only when the drag ends, so passing over positions while
                // dragging loads nothing.
                double progress = seekBar.getProgress();
                float readProgress = (float) (progress / 10000.0);
                // Maps back with size - 1 so the end of the bar lands on the last index: 200
                // chapters at progress 1250 gives (int)(199 × 0.125) = 24, the chapter at list
                // position 24.
                if (mBookChapListInfo != null) {
                    List<ChapInfo> list = mBookChapListInfo.getChapterinfos();//拿到list变量
                    if (list != null && !list.isEmpty()) {
                        //将所拖动的进度 转化为 当前章
                        ChapInfo chapInfo = list.get((int) ((list.size() - 1) * readProgress));
                        // A cached chapter file is shown directly through the page loader; an
                        // uncached one goes through the payment check, which may download it or
                        // show the pay panel.
                        if (chapInfo == null) return;
                        int chapId = chapInfo.getChapId();//当前章节 信息
                        // 查询本地有无章节内容，如果有直接跳转，如果没有，检查章节付费信息
                        String chapterName = chapInfo.getChapName();
                        String filePath = HReaderBookInfoUtils.getChapterFilePath(mBookId, chapId + "");
                        File chapFile = new File(filePath);
                        if (chapFile.exists()) {
                            hidePayLL();
                            mPageLoader.skipToChapter(chapId-1);//跳到当前实时章节
                        } else {
                            checkChapterPayInfo(chapId, false, chapInfo.getIsVIP(), true);
                        }
                    }
                }
            }
        });
    }

    /**
     * 下一章
     *
     * @return false表示没有（下一章）了
     */
    private boolean nextChapter() {
        // Used by the text-to-speech handler when a chapter has been read to its end. It returns
        // false only at the last chapter, which stops playback. A cached next chapter is shown and
        // mChapId moved here; an uncached one goes to the payment check with the last flag false,
        // and the method still returns true.
        int chapterId = mChapId + 1;
        List<ChapInfo> list = mBookChapListInfo.getChapterinfos();
        int size = 0;
        if (list != null && !list.isEmpty()) size = list.size();
        // A chapterId above the list size counts as past the end.
        if (chapterId > size) {//末章节点击无效
            Toast.makeText(this, "已经没有下一章了", Toast.LENGTH_LONG).show();
            return false;
        }
        ChapInfo chapInfo = mBookChapListInfo.getByChapterId(chapterId);
        if (chapInfo != null) {
            String filePath = HReaderBookInfoUtils.getChapterFilePath(mBookId, chapterId + "");
            File chapFile = new File(filePath);
            if (chapFile.exists()) {
                hidePayLL();
                mPageLoader.skipNextChapter();
                // Set after the skip so the id matches the chapter just opened, even though
                // onChapterChange may also have set it.
                mChapId = chapterId;
            } else {
                checkChapterPayInfo(chapterId, false, chapInfo.getIsVIP(), false);
            }
        }
        return true;
    }


    /**
     * 播放出错
     */
    @Override
    public void playErrorReset() {
        // 17 is the value ttsStop sets, so after this the speed and speaker setters won't restart
        // playback. The page list is emptied and the listen dialog redraws its play button.
        BDTtsUtils.getInstance().stop();
        BDTtsUtils.getInstance().playStatus = 17;
        if (listReadPage != null) listReadPage.clear();
        if (dialogListener != null) dialogListener.setPR();
    }

    /**
     * 初始化  -----------------------------TTS
     */
    public void initTTS() {
        // Initialises the speech engine once and gives it handler, so progress and errors come
        // back through handleMessage.
        if (!BDTtsUtils.getInstance().isIsInitSuccess()) {
            BDTtsUtils.getInstance().init(handler);
        }
    }

    /**
     * 设置 播放速度
     *
     * @param progress
     */
    public void setSpeed(int progress) {
        // The engine is stopped first so the new speed takes effect on the current page; playback
        // restarts from that page unless playStatus is 17 after the stop.
        BDTtsUtils.getInstance().stop();//复位
        BDTtsUtils.getInstance().setSpeed(progress);//设置播放速度
        if (BDTtsUtils.getInstance().playStatus != 17) ttsPlay();
    }

    /**
     * 设置播放发音人
     *
     * @param progress
     */
    public void setSpeaker(int progress) {
        BDTtsUtils.getInstance().stop();
        BDTtsUtils.getInstance().setSpeaker(progress);
        if (BDTtsUtils.getInstance().playStatus != 17) ttsPlay();
    }

    /**
     * One entry per page of the current chapter, each split into paragraphs. Its entries and each
     * page's index build the page_paragraph utterance ids that handler splits back.
     */
    private ArrayList<TTSListenPageData> listReadPage = new ArrayList<>();

    /**
     * 听书开始
     */
    public void ttsPlay() {
        // Without a network connection playback is reset at once instead of starting.
        if (!NetUtils.isConnectNet(this)) {//网络判断
            showShort("无网络连接，播放失败");
            playErrorReset();
            return;
        }
        try {
            //每拿到一页 播放
            listReadPage = BDTtsUtils.getInstance().getListRead(mPageLoader.getmCurPageList());

            TTSListenPageData item = listReadPage.get(mPageLoader.getCurrentPageChapter());
            for (int i = 0; i < item.list.size(); i++) {
                BDTtsUtils.getInstance().speak(item.list.get(i).content, item.index + "_" + i);//这里是第几页_第几段
                item.list.get(i).isAdd = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            playErrorReset();
        }
    }

    /**
     * 听书暂停
     */
    public void ttsPause() {
        // The play status and the dialog button change only when the status actually changes; 19
        // marks paused.
        BDTtsUtils.getInstance().pause();
        if (BDTtsUtils.getInstance().playStatus != 19) {
            BDTtsUtils.getInstance().playStatus = 19;
            if (dialogListener != null) dialogListener.setPR();//设置播放按钮
        }
    }

    /**
     * 听书继续
     */
    public void ttsResume() {
        // 18 marks playing; the handler also sets it when a paragraph starts.
        BDTtsUtils.getInstance().resume();
        if (BDTtsUtils.getInstance().playStatus != 18) {
            BDTtsUtils.getInstance().playStatus = 18;
            if (dialogListener != null) dialogListener.setPR();
        }
    }

    /**
     * 听书停止
     */
    public void ttsStop() {
        BDTtsUtils.getInstance().stop();
        if (BDTtsUtils.getInstance().playStatus != 17) {
            BDTtsUtils.getInstance().playStatus = 17;
            if (dialogListener != null) dialogListener.setPR();
        }
    }

    /**
     * 监听  事件-------------------------------------------------------------------------------
     */
    private void initListener() {
        // Must run after initData, since mPageLoader is created there.
        setClick(imgListen);
        setClick(llChapt);
        setClick(llDN);
        setClick(llSet);
        setClick(fvBack);
        setClick(fvError);
        //支付模块
        setClick(tvPay);
        setClick(llOpenVip);
        mPageView.setTouchListener(new PageViewTouchListener());
        mPageLoader.setOnPageChangeListener(new ReadPageChangeListener());

        // i indexes listChapt as it is shown, reversed or not, so the chosen row and the opened
        // chapter always match. A cached chapter restarts the reader through
        // BookUtils.jumpToReader rather than skipping inside this loader. The drawer closes in
        // every case.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            if (mBookChapListInfo != null) {
                hidePayLL();
                if (listChapt != null && !listChapt.isEmpty()) {
                    ChapInfo chapInfo = listChapt.get(i);//拿到当前章节
                    int chapId = chapInfo.getChapId();
                    String filePath = HReaderBookInfoUtils.getChapterFilePath(mBookId, chapId + "");
                    File chapFile = new File(filePath);
                    if (chapFile.exists()) {//当前章节已缓存 直接跳转
                        BookUtils.jumpToReader(this, mBookInfo, mBookId,
                                chapId, chapInfo.getChapName(), 0);
                    } else {//未缓存 检查章节付费信息
                        checkChapterPayInfo(chapId, false, chapInfo.getIsVIP(), true);
                    }
                }
            }
            mDlSlide.closeDrawer(Gravity.LEFT);
        });
        // Any change, including one caused by setChecked in setPayData, clears the first-auto-buy
        // flag and stores the new state.
        swAutoBuy.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ReaderConfig.setFirstAutoBuy(false);
            if (isChecked) {
                ReaderConfig.setAutoBuyChapter(true);
            } else {
                ReaderConfig.setAutoBuyChapter(false);
            }
        });
    }

    /**
     * Each id is tested against every branch in turn; the font-size limits and the empty-list sort
     * case return early.
     */
    @Override
    public void mClick(int id) {

        if (id == tvPay.getId()) {//支付模块
            // With enough coins the order is paid; on success the coins are taken off the local
            // user, stored, and the chapter is checked again with isVip 1 to load its content. Too
            // few coins opens recharge with request 22, and onActivityResult then reloads the user
            // and redraws the panel.
            if (userInfo.mGoldCoin1 >= payStatus.price) {
                PayUtils.payBookOrChapter(this, payStatus.orderId, new PayUtils.PayBookOrChapterCallback() {
                    @Override
                    public void payResult(boolean isSucceed) {
                        if (isSucceed) {
                            showShort("购买成功");
                            userInfo.mGoldCoin1 = userInfo.mGoldCoin1 - payStatus.price;
                            UserInfoUtils.update(userInfo);
                            hidePayLL();
                            checkChapterPayInfo(mChapId, false, 1, true);
                        } else {
                            showShort("购买失败");
                        }
                    }
                });
            } else {
                RechargeActivity.startActivity(this, 22, mBookId, mChapId);
            }
        }
        if (id == llOpenVip.getId()) {
            openVip();
        }

        if (id == fvBack.getId()) finish();

        if (id == imgListen.getId()) {//==听书
            // Listening is open only when mIsVIP is 1; everyone else gets the open-VIP prompt.
            if (userInfo.mIsVIP == 1) {
                showListenerDialog();
            } else {//如果是非VIP  弹出是否开通VIP
                showTipOpenVipDialog();
            }
        }
        if (id == llChaptHead.getId())
            BookInfoActivity.starActivity(this, mBookInfo.mBookId, "", "1", "", mBookInfo.mBookName, "read");

        if (id == llPre.getId()) skipPreChapter();

        if (id == llNext.getId()) skipNextChapter();//下一章

        if (id == fvError.getId()) {//反馈报错
            // The chapter list is reloaded if missing, and the report takes the name of the
            // chapter now in mChapId.
            if (mBookChapListInfo == null)
                mBookChapListInfo = HReaderBookInfoUtils.getHReaderBookChapList(mBookId);
            ChapInfo chapInfo = mBookChapListInfo.getByChapterId(mChapId);
            mChapterName = chapInfo.getChapName();//name--text
            ReportErrorActivity.startActivity(this, mBookId, mBookInfo.mBookName, mChapId, mChapterName);
            hideReadMenu();
        }


        if (id == llChapt.getId()) showChaptList();//显示章节列表

        if (id == llDN.getId()) {//夜间模式
            int pageStyle = HReaderStylePf.getPageStyle().ordinal();
            int style;
            // Switching to night stores nothing, so switching back restores the day style last
            // saved with ShareHelper.
            if (pageStyle != 7)
                style = 7;
            else style = ShareHelper.getDayBCForPosition();
            ReadBackUtils.setReadBg(style, this);//偏好设置 设置背景颜色
        }

        if (id == llSet.getId()) showSetDialog();//字号背景 - 自动购买

        if (id == llBg1.getId()) setReadBg(0, false);
        if (id == llBg2.getId()) setReadBg(1, false);
        if (id == llBg3.getId()) setReadBg(2, false);
        if (id == llBg4.getId()) setReadBg(3, false);
        // The fifth background button is night style 7, not 4.
        if (id == llBg5.getId()) setReadBg(7, false);

        // Font size moves in steps of 2 between 28 and 50 and is applied, shown and stored
        // together. From 30, one tap gives 28, and the next tap returns without any change.
        if (id == tvM.getId()) {
            int fontSize = HReaderStylePf.getReadFontSize();//偏好设置 拿屏幕字体大小
            if (fontSize == 28) return;
            fontSize = fontSize - 2;
            tvSize.setText(String.valueOf(fontSize));
            mPageLoader.setTextSize(fontSize);
            HReaderStylePf.setReadFontSize(fontSize);
        }
        if (id == tvA.getId()) {
            int fontSize = HReaderStylePf.getReadFontSize();
            if (fontSize == 50) return;
            fontSize = fontSize + 2;
            tvSize.setText(String.valueOf(fontSize));
            mPageLoader.setTextSize(fontSize);
            HReaderStylePf.setReadFontSize(fontSize);
        }
        // The three buttons map to PageMode ordinals 0, 2 and 3; ordinal 1 is not offered here.
        if (id == tvAnim1.getId()) setReadAnim(0, false);
        if (id == tvAnim2.getId()) setReadAnim(2, false);
        if (id == tvAnim3.getId()) setReadAnim(3, false);

        // The label and icon show the order the list will have after this reversal: from ascending
        // (0) it shows descending, and the other way round.
        if (id == imgSort.getId() || id == tvSort.getId()) {
            if (listChapt == null || listChapt.size() == 0) {
                Toast.makeText(this, "章节信息有误", Toast.LENGTH_SHORT).show();
                return;
            }
            //deal UI
            if (sortStatus == 0) {//0正序，1逆序
                imgSort.setImageResource(R.drawable.icon_sort_dx);
                tvSort.setText("倒序");
            } else {
                imgSort.setImageResource(R.drawable.icon_sort_sx);
                tvSort.setText("顺序");
            }
            // Flips between 0 and 1: (0 + 1) % 2 = 1 and (1 + 1) % 2 = 0.
            sortStatus = ((sortStatus + 1) % 2);//一直交替
            Collections.reverse(listChapt);
            mChapListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置翻页效果
     *
     * @param pos
     * @param isInit
     */
    private void setReadAnim(int pos, boolean isInit) {
        // pos is a PageMode ordinal. Any value other than 0, 2 or 3 leaves the buttons as they
        // were. With isInit true only the buttons change and the mode isn't sent to the loader.
        switch (pos) {
            case 0:
                tvAnim1.setSelected(true);
                tvAnim2.setSelected(false);
                tvAnim3.setSelected(false);
                break;
            case 2:
                tvAnim1.setSelected(false);
                tvAnim2.setSelected(true);
                tvAnim3.setSelected(false);
                break;
            case 3:
                tvAnim1.setSelected(false);
                tvAnim2.setSelected(false);
                tvAnim3.setSelected(true);
                break;
        }
        if (!isInit) mPageLoader.setPageMode(PageMode.values()[pos]);
    }

    /**
     * 设置背景每一个颜色，回复状态
     *
     * @param pos
     * @param isInit
     */
    private void setReadBg(int pos, boolean isInit) {
        // Selects the background button for pos, with style 7 mapped to button 4, and applies pos
        // as a PageStyle ordinal, so pos must be in range. Only a user change (isInit false)
        // stores a day pos with ShareHelper, and that stored value is what the night toggle restores.
        for (int i = 0; i < listBg.size(); i++) {
            //夜间模式(7)对应第5个背景按钮
            if ((pos == 7 ? 4 : pos) == i) listBg.get(i).setSelected(true);
            else listBg.get(i).setSelected(false);
        }
        if (!isInit) {
            if (pos != 7) ShareHelper.setDayBCForPosition(pos);
            mPageLoader.setPageStyle(PageStyle.values()[pos]);
            initColorRes();
        }
        // These two calls also run on the onCreate path, so the stored style reaches the page
        // loader and the menu colors at start.
        mPageLoader.setPageStyle(PageStyle.values()[pos]);
        initColorRes();
    }

    /**
     * 显示章节列表
     */
    public void showChaptList() {
        // The menus are hidden first so they aren't left showing behind the drawer.
        hideReadMenu();
        // Refreshes the current-chapter mark before opening, once initData has created the
        // adapter; without a chapter list the drawer opens empty.
        if (!mDlSlide.isDrawerOpen(Gravity.START)) {
            if (mChapListAdapter != null) {
                mChapListAdapter.setChaptID(mChapId);//设置当前阅读到第几章了
                mChapListAdapter.notifyDataSetChanged();//==通知适配器
            }
            mDlSlide.openDrawer(Gravity.START);//二级提示窗
        }
    }

    /**
     * 显示通用设置窗口
     */
    public void showSetDialog() {
        // A new dialog is built on each open.
        hideReadMenu();
        dialogSet = new DialogSet(this);//自动购买
        dialogSet.show();

    }

    /**
     * 显示听书窗口
     */
    public void showListenerDialog() {
        hideReadMenu();
        // The dialog is kept in a field so state changes in playback can redraw its play button
        // through setPR.
        dialogListener = new DialogListener(this);//听tts
        dialogListener.show();
    }

    /**
     * 是否开通VIP
     */
    public void showTipOpenVipDialog() {
        hideReadMenu();
        DialogOpenVipTip dialogOpenVipTip = new DialogOpenVipTip(this);
        dialogOpenVipTip.show();
    }

    /**
     * 开通VIP
     */
    public void openVip() {
        // Request code 21 returns to onActivityResult, which reloads the user and checks the
        // current chapter again.
        StatisticsUtils.onEventJumpToVipPage(this, "阅读器");
        VipPayActivity.startActivityForResult(this, 21, mBookId, mChapId);
    }

    private void loadHelpDialog() {
        // Shown until the user taps the help image, which stores the flag, closes the dialog and
        // opens the reading menu.
        if (ReaderConfig.isShowReadHelp()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(HReaderPageReaderActivity.this);
        View helpView = inflater.inflate(ResUtils.getIdByName(getApplicationContext(), "layout", "hreader_reader_help_dialog"), null);
        final Dialog mHelpDialog = ViewUtils.createCustomConfirmDialog(HReaderPageReaderActivity.this, helpView, false, null);
        ImageView helpImage = helpView.findViewById(ResUtils.getIdByName(getApplicationContext(), "id", "iv_help_img"));
        helpImage.setImageResource(ResUtils.getIdByName(getApplicationContext(), "drawable", "hreader_guide_help"));
        if (mHelpDialog != null && !mHelpDialog.isShowing()) {
            mHelpDialog.show();
        }
        // Makes the dialog fill the display. Failures such as a missing window are caught so the
        // help still shows at its default size.
        try {
            Display d = HReaderPageReaderActivity.this.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = mHelpDialog.getWindow().getAttributes();
            p.width = d.getWidth();
            p.height = d.getHeight();

            mHelpDialog.getWindow().setAttributes(p);
        } catch (Exception e) {
            e.printStackTrace();
        }

        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReaderConfig.setShowReaderHelp(true);
                if (mHelpDialog != null && mHelpDialog.isShowing()) mHelpDialog.dismiss();
                showReadMenu();
            }
        });
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level arrives as soon as the
     * receiver is registered. The level extra falls back to 0 when absent, and ACTION_TIME_TICK
     * arrives each minute to refresh the clock.
     */
    private BroadcastReceiver readReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra("level", 0);
                mPageLoader.updateBattery(level);
            } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                //刷新时间显示
                mPageLoader.updateTime();
            }
        }
    };

    private void registerReadBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);//电量变化
        intentFilter.addAction(Intent.ACTION_TIME_TICK);//每分钟刷新
        registerReceiver(readReceiver, intentFilter);
    }

    /**
     * 隐藏阅读进度加载框
     */
    @Override
    protected void hideDialogReadProgress() {
        if (dialogReadProgress != null && dialogReadProgress.isShowing())
            dialogReadProgress.dismiss();
    }

    /**
     * 获得书的 支付状态
     *
     * @param bookId
     * @param chapterID
     */
    @Override
    protected void getBookPayStatus(String bookId, int chapterID) {
        // A null status is treated as a network failure and closes the reader. Otherwise the page
        // loader opens the chapter, with the id capped at the last position; 100 chapters and
        // chapterID 101 opens position 99, while chapterID 50 opens 49. The pay panel is then
        // filled and shown over it.
        PayUtils.bookPayStatus(HReaderPageReaderActivity.this, bookId, chapterID + "", new PayUtils.BookPayStatusCallback() {
            @Override
            public void payStatus(BookPayStatus status) {
                payStatus = status;
                hideProgressDialog();
                if (payStatus == null) {
                    showShort("网络异常");
                    finish();
                } else {//只成功才进来
                    if (chapterID - 1 >= mBookChapListInfo.getChapterinfos().size()) {
                        mPageLoader.skipToChapter(mBookChapListInfo.getChapterinfos().size() - 1);
                    } else {
                        mPageLoader.skipToChapter(chapterID - 1);
                    }

                    setPayData();//设置支付相关数据
                    llPay.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 设置支付相关数据
     */
    private void setPayData() {
        // setChecked triggers the switch listener, so the stored auto-buy value is written back
        // with the same value.
        boolean isAutoBuyChapter = ReaderConfig.isAutoBuyChapter();
        swAutoBuy.setChecked(isAutoBuyChapter);
        if (isAutoBuyChapter) {
            fvAutoBuy.setText(fString("icon_radio_sel"));
            fvAutoBuy.setTextColor(fColor("primary"));
        } else {
            fvAutoBuy.setText(fString("icon_radio_un"));
            fvAutoBuy.setTextColor(fColor("per65Black"));
        }
        // userInfo must be non-null from here on, since the balance reads it without a check.
        if (userInfo == null) {//==登录信息
            userInfo = UserInfoUtils.getUser();
        }
        tvBalance.setText("余额：" + userInfo.mGoldCoin1 + fString("coin"));
        if (payStatus != null) {
            tvPrice.setText("价格：" + payStatus.price + fString("coin"));
            // feeUnit 10 means the whole book is sold, so the per-chapter auto-buy row is hidden;
            // any other value shows it. The button text offers recharge when the balance is below
            // the price.
            if (payStatus.feeUnit == 10) {//feeUnit 10是按书购买
                llAutoBuy.setVisibility(View.GONE);
                if (userInfo.mGoldCoin1 >= payStatus.price) {
                    tvPay.setText("购买本书");
                } else {
                    tvPay.setText("充值并购买本书");
                }
            } else {
                llAutoBuy.setVisibility(View.VISIBLE);
                if (userInfo.mGoldCoin1 >= payStatus.price) {
                    tvPay.setText("购买本章");
                } else {
                    tvPay.setText("充值并购买本章");
                }
            }
        }
        PageStyle pageStyle = HReaderStylePf.getPageStyle();
        // Pay-panel resources are named by style ordinal plus one, so night style 7 uses
        // drawable_pay_bac8.
        String drawablePayBac = "drawable_pay_bac" + (pageStyle.ordinal() + 1);
        String colorFont = "qreader_read_font_" + (pageStyle.ordinal() + 1);
        String drawableRechargeTvBac = "pay_recharge_tv_color" + (pageStyle.ordinal() + 1);
        String drawableVipTvBac = "pay_open_vip_tv_color" + (pageStyle.ordinal() + 1);
        String drawableTvBac = "border_reader_pay_tv_bac" + (pageStyle.ordinal() + 1);
        String drawableVipRTBac = "border_reader_pay_open_vip_right_top" + (pageStyle.ordinal() + 1);
        String colorVipRTTv = "pay_open_vip_right_top_tv_color" + (pageStyle.ordinal() + 1);
        String switchDrawable = "drawable_switch" + (pageStyle.ordinal() + 1);
        String switchTrachDrawable = "drawable_switch_trach" + (pageStyle.ordinal() + 1);

        llPay.setBackgroundResource(fDrawableId(drawablePayBac));
        tvPay.setBackgroundResource(fDrawableId(drawableTvBac));
        llOpenVip.setBackgroundResource(fDrawableId(drawableTvBac));
        tvVipRT.setBackgroundResource(fDrawableId(drawableVipRTBac));
        // Switch thumb and track drawables are set only from API 16, where those setters exist.
        if (Build.VERSION.SDK_INT >= 16) {
            swAutoBuy.setThumbResource(fDrawableId(switchDrawable));
            swAutoBuy.setTrackResource(fDrawableId(switchTrachDrawable));
        }
        tvPay.setTextColor(fColor(drawableRechargeTvBac));
        fvVip.setTextColor(fColor(drawableVipTvBac));
        tvVipWords.setTextColor(fColor(drawableVipTvBac));
        fvVipRight.setTextColor(fColor(drawableVipTvBac));
        tvVipRT.setTextColor(fColor(colorVipRTTv));


        tvPrice.setTextColor(fColor(colorFont));
        tvBalance.setTextColor(fColor(colorFont));
        tvAutoPay.setTextColor(fColor(colorFont));
        // Clears the first-auto-buy flag without toggling the switch: a toggle would store auto-buy
        // as on for a moment, and a chapter fetched ahead meanwhile would be bought.
        ReaderConfig.setFirstAutoBuy(false);
    }

    /**
     * 章节下载结果
     */

    @Override
    protected void downResult(int downResult, int chapterID, boolean isPre, boolean jumpToReader) {
        // The _downloadChap marker for the book is removed first, so the next download for it can
        // start. The id comes from mBookInfo when present.
        hideProgressDialog();
        String bookId = mBookId;
        if (mBookInfo != null) {
            bookId = mBookInfo.mBookId;
        }
        BookDownloadCaches.DOWNLOADINGBOOK.remove(bookId + "_downloadChap");
        // Only result 1 with the chapter file on disk counts as success. Then the current chapter
        // and name move to it, and the reader either restarts on it or steps one chapter back or
        // forward in place.
        if (downResult == 1) {
            String filePath = HReaderBookInfoUtils.getChapterFilePath(bookId, chapterID + "");
            if (FileUtils.isExist(filePath)) {
                ChapInfo chapInfo = mBookChapListInfo.getByChapterId(chapterID);
                mChapterName = chapInfo.getChapName();
                mChapId = chapterID;
                if (jumpToReader) {
                    BookUtils.jumpToReader(this, mBookInfo, mBookId, chapterID, chapInfo.getChapName(), 0);
                } else {
                    mPageLoader.getPageStatus();
                    hidePayLL();
                    if (isPre) mPageLoader.skipPreChapter();
                    else {
                        mPageLoader.skipNextChapter();
                    }
                }

                // An open progress dialog is told the new chapter.
                if (dialogReadProgress != null && dialogReadProgress.isShowing()) {
                    dialogReadProgress.setChaptName(mChapId);
                }
                // Playback that isn't stopped continues on the new chapter; on failure it is reset
                // instead.
                if (BDTtsUtils.getInstance().playStatus != 17) ttsPlay();
            } else {
                if (BDTtsUtils.getInstance().playStatus != 17) playErrorReset();
                Toast.makeText(this, "章节内容获取失败，请重试", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (BDTtsUtils.getInstance().playStatus != 17) playErrorReset();
            Toast.makeText(this, "章节内容获取失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 下载接口，分步下载  保证加载章节的连贯性  和TTS播放循环不出错
     */
    private void downloadStepChapter(String bookId, int[] chapterIds, int chapterCount) {
        // Gives up without a network, when ten or more downloads are listed, or when this book
        // already has a chapter download or an advance download listed. The advance marker is
        // added before starting, so a second request for the same book is dropped while it is
        // listed.
        if (!NetUtils.isConnectNet(TApplication.mContext)) return;
        if (BookDownloadCaches.DOWNLOADINGBOOK.size() >= 10) return;
        if (BookDownloadCaches.DOWNLOADINGBOOK.contains(bookId + "_downloadChap"))
            return;
        if (BookDownloadCaches.DOWNLOADINGBOOK.contains(bookId + "_downloadChap_advance"))
            return;
        BookDownloadCaches.DOWNLOADINGBOOK.add(bookId + "_downloadChap_advance");
        BookDownloadUtils.downloadChapAdvance(this, mBookChapListInfo, bookId, chapterIds, chapterCount);
    }

    /**
     * 显示读完页面
     */
    protected void showEndPageDialog() {
        // Playback is stopped before leaving. mFinshFlag 0 labels the book as still being
        // serialised and any other value as finished; request 2111 comes back to onActivityResult,
        // which closes the reader.
        playErrorReset();//stop整体
        String typeName = mBookInfo.mFinshFlag == 0 ? "连载" : "完结";
        ReadOverActivity.startActivity(this, mBookId, typeName, 2111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2111 and 2112 close the reader. 1006 carries a page mode and spacing, where -1 means
        // unchanged. 21 is the VIP screen and 22 recharge.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 2111) {
            finish();
        }
        if (resultCode == RESULT_OK && requestCode == 2112) {
            finish();
        }
        if (resultCode == RESULT_OK && requestCode == 1006) {
            int animLev = data.getIntExtra("animLev", -1);
            int spaceLev = data.getIntExtra("spaceLev", -1);
            if (animLev != -1) mPageLoader.setPageMode(PageMode.values()[animLev]);
            if (spaceLev != -1) mPageLoader.setSpacing(spaceLev);
        }
        if (resultCode == RESULT_OK) {
            //VIP开通
            if (requestCode == 21) {
                userInfo = UserInfoUtils.getUser();//==取到user
                hidePayLL();
                checkChapterPayInfo(mChapId, false, 1, true);
            }
            if (requestCode == 22) {//RechargeActivity
                userInfo = UserInfoUtils.getUser();
                setPayData();
            }
        }
    }

    /*
     * 显示阅读界面菜单
     */
    public void showReadMenu() {
        // Sets the flag and shows both bars, sliding them in from the top and bottom.
        mIsReadMenu = true;
        Log.e("TAG", "**********************" + mChapId);
        llTopMenu.setVisibility(View.VISIBLE);
        llBottomMenu.setVisibility(View.VISIBLE);
        Animation topMenuIn = AnimationUtils.loadAnimation(this, fAnimId("slide_top_in"));
        Animation bottomMenuIn = AnimationUtils.loadAnimation(this, fAnimId("slide_bottom_in"));
        llTopMenu.startAnimation(topMenuIn);
        llBottomMenu.startAnimation(bottomMenuIn);
    }

    /*
    隐藏阅读界面菜单
     */
    public boolean hideReadMenu() {
        // Returns true only when a menu was visible and got hidden. onTouch uses that to swallow
        // the tap that closes the menu instead of turning a page.
        Animation topMenuOut = AnimationUtils.loadAnimation(this, fAnimId("slide_top_out"));
        Animation bottomMenuOut = AnimationUtils.loadAnimation(this, fAnimId("slide_bottom_out"));
        topMenuOut.setDuration(200);
        bottomMenuOut.setDuration(200);
        if (llTopMenu.getVisibility() == View.VISIBLE || llBottomMenu.getVisibility() == View.VISIBLE) {
            llTopMenu.startAnimation(topMenuOut);
            llBottomMenu.startAnimation(bottomMenuOut);
            llTopMenu.setVisibility(View.GONE);
            llBottomMenu.setVisibility(View.GONE);
            mIsReadMenu = false;
            return true;
        }
        return false;
    }

    /**
     * 隐藏付费模块
     */
    @Override
    public void hidePayLL() {
        // Clearing payStatus makes setPayData skip the price and pay-button text until a new
        // status arrives.
        payStatus = null;
        llPay.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregisterBrightObserver in onPause.
        registerBrightObserver();
    }//监听 ContentObserver

    /**
     * 设置阅读页面亮度
     */
    private void setReadBrightness() {
        // Follows the system brightness or applies the level saved for reading, whichever the
        // preference selects.
        if (HReaderStylePf.isReadBrightFollowSystem()) {
            BrightnessUtils.setDefaultBrightness(this);
        } else {
            BrightnessUtils.setBrightness(this, HReaderStylePf.getReadBrightess());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setReadBrightness();
        // Held only while the reader is in front; released in onPause.
        if (mWakeLock != null) mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The loader's 0-based position becomes a 1-based chapter, so position -1 gives 0, and
        // nothing is saved then.
        int chapterPos = mPageLoader.getChapterPos() + 1;
        int pagePos = mPageLoader.getCurrentPageChapter();
        if (chapterPos != 0) {
            HReaderBookInfoUtils.saveReadShedule(mBookId, chapterPos, mChapterName, pagePos);
        }
        unregisterBrightObserver();

        if (mWakeLock != null) mWakeLock.release();
    }

    /**
     * 注销广播 释放TTS
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any failure here is ignored, such as unregisterReceiver throwing for a receiver that
        // isn't registered, so destruction always completes. Playback is stopped and the speech
        // engine released.
        try {
            if (readReceiver != null) unregisterReceiver(readReceiver);
            playErrorReset();
            BDTtsUtils.getInstance().remove();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reloads the book and chapter from its extras.
        initData(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the menus; the next one leaves.
        if (mIsReadMenu) {//如果显示了菜单 隐藏菜单
            hideReadMenu();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Receives chapter, page and load callbacks from the page loader.
     */
    private class ReadPageChangeListener implements PageLoader.OnPageChangeListener {

        @Override
        public void onChapterChange(int pos) {
            // 0-based position to 1-based id, capped at the last chapter's id: if the last id is
            // 120, position 125 gives 120.
            mChapId = pos + 1;
            List<ChapInfo> chapInfos = mBookChapListInfo.getChapterinfos();
            ChapInfo chapInfo = chapInfos.get(chapInfos.size() - 1);//拿到最后一章是第几章
            if (mChapId >= chapInfo.getChapId()) mChapId = chapInfo.getChapId();
        }

        @Override
        public void requestChapters(List<TxtChapter> requestChapters) {
            //分步加载
            if (requestChapters != null && !requestChapters.isEmpty()) {
                // The chapter ids the loader asks for are passed on for a stepwise download,
                // together with the total chapter count.
                int requestSize = requestChapters.size();
                int chapTotal = mBookChapListInfo.getChapterinfos().size();
                int[] chapterIds = new int[requestSize];
                for (int i = 0; i < chapterIds.length; i++) {
                    chapterIds[i] = requestChapters.get(i).chapterId;
                }
                downloadStepChapter(mBookId, chapterIds, chapTotal);
            }
        }

        /**
         * count 是每个章节包含了多少个页面
         */
        @Override
        public void onPageCountChange(int count) {
            // The page count itself is not used; the loader's page status is simply queried again.
            mPageLoader.getPageStatus();
        }

        @Override
        public void onPageChange(int pos) {
        }

        @Override
        public void checkChapterInfo(boolean isPre, int chapterID) {
            // Calls within 1500 ms of the last accepted one are dropped, which also drops repeated
            // callbacks from one page turn.
            long startTime = System.currentTimeMillis();
            long middleTime = startTime - mStartDownTime;
            if (middleTime < 1500) {
                return;
            }
            mStartDownTime = startTime;
            // chapterID is a 0-based position: below 0 there is no previous chapter, and at or
            // past the size the book is finished; with 50 chapters, 50 shows the end page.
            if (chapterID < 0) {
                ViewUtils.toast(HReaderPageReaderActivity.this, "已经没有上一章了", Toast.LENGTH_LONG);
                return;
            }
            List<ChapInfo> list = mBookChapListInfo.getChapterinfos();
            int size = 0;
            if (list != null && !list.isEmpty()) size = list.size();
            if (chapterID >= size) {//已到末章 显示读完页面
                showEndPageDialog();
                return;
            }
            ChapInfo chapInfo = mBookChapListInfo.getByChapterId(chapterID+1);
            // isVip defaults to 1 when the chapter is not in the list, so an unknown chapter is
            // treated as paid. Position 10 checks chapter 11.
            int isVip = 1;
            if (chapInfo != null) {
                isVip = chapInfo.getIsVIP();//==1表示需要付款
            }
            checkChapterPayInfo(chapterID + 1, isPre, isVip, false);
        }

        @Override
        public void onCategoryFinish(List<TxtChapter> chapters) {
        }
    }

    private class PageViewTouchListener implements PageView.TouchListener {
        /**
         * Returns false when the touch only closed the menus, so that touch turns no page.
         */
        @Override
        public boolean onTouch() {
            // 是否处理下一个Touch事件
            return !hideReadMenu();
        }

        @Override
        public void showListenDialog() {
            showListenerDialog();
        }

        /**
         * A center tap toggles the menus.
         */
        @Override
        public void center() {
            if (mIsReadMenu) hideReadMenu();
            else showReadMenu();
        }

        @Override
        public void prePage() {
            // Only while the pay panel is up: turning back hides it, and when the previous chapter
            // isn't cached its payment is checked and it is downloaded. This needs the loader to
            // be a NetPageLoader, or the cast throws.
            if (llPay.getVisibility() == View.VISIBLE) {
                hidePayLL();
                if (!((NetPageLoader) mPageLoader).isChapterCached(mBookId, mChapId - 1 + ""))
                    checkChapterPayInfo(mChapId - 1, false, 1, true);//上一章没缓存的话 检查付费信息并下载
            }
        }

        @Override
        public void nextPage() {
            // Turning forward always hides the pay panel.
            hidePayLL();
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * TTS 回调处理
     */
    private Handler handler = new Handler() {
        // Every message must carry a TTSHandlerData whose ttsID has the page_paragraph form built
        // in ttsPlay, since it is split and parsed before the switch. 13 is start, 15 done and 16
        // error.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            TTSHandlerData data = (TTSHandlerData) message.obj;
            String[] vars = data.ttsID.split("_");
            int pagePosition = Integer.parseInt(vars[0]);//第几页
            int paragraphPosition = Integer.parseInt(vars[1]);//这里可以知道现在读到哪一段
            switch (message.what) {
                case 13://开始朗读
                    try {
                        TTSListenPageData pageListData = listReadPage.get(pagePosition);
                        // Marks the paragraph as spoken, and sets the playing status if it wasn't
                        // already.
                        pageListData.list.get(paragraphPosition).isSpeak = true;
                        if (BDTtsUtils.getInstance().playStatus != 18) {
                            BDTtsUtils.getInstance().playStatus = 18;
                            if (dialogListener != null) dialogListener.setPR();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        playErrorReset();
                    }
                    break;
                case 15://当前条完成
                    try {
                        // Finishing the last paragraph of the chapter's last page moves to the
                        // next chapter. With three pages indexed 0 to 2 and four paragraphs on the
                        // last page, id 2_3 ends the chapter.
                        int pageCount = listReadPage.size();
                        TTSListenPageData item = listReadPage.get(pagePosition);//item
                        int lastPos = pageCount - 1;
                        TTSListenPageData lastItem = listReadPage.get(pageCount - 1);
                        if (data.ttsID.equals(listReadPage.get(lastPos).index + "_" + (lastItem.list.size() - 1))) {
                            //表明该翻章节了
                            Log.e("TAG", "该翻章节了");
                            // The page list is cleared before moving on; ttsPlay rebuilds it from
                            // the new chapter's pages.
                            listReadPage.clear();
                            //下一个章节播放
                            boolean isSuccess = nextChapter();
                            if (!isSuccess) {
                                playErrorReset();//到达书末尾
                                showEndPageDialog();
                                return;
                            }
                            ttsPlay();
                        } else if (data.ttsID.equals(listReadPage.get(mPageLoader.getCurrentPageChapter()).index +
                                "_" + (item.list.size() - 1))) {//读到当前页的最后一段 才翻页
                            // The last paragraph of the page shown now turns the page and reads
                            // the next one. If the loader can't turn, playback is reset.
                            Log.e("TAG", "该翻页了");
                            if (mPageLoader.next()) ttsPlay();
                            else playErrorReset();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        playErrorReset();
                    }
                    break;
                case 16://播放出错
                    // An engine error shows a message and stops playback.
                    showShort("播放出错，请重试");
                    playErrorReset();
                    break;
            }
        }
    };

    /**
     * 注册亮度观察者
     */
    private void registerBrightObserver() {
        try {
            // Any earlier registration is removed before the three URIs are registered, so change
            // events aren't delivered twice. Any failure is swallowed and leaves the flag false.
            if (mBrightObserver != null && !mIsRegisterBright) {
                final ContentResolver resolver = getContentResolver();
                resolver.unregisterContentObserver(mBrightObserver);
                resolver.registerContentObserver(BRIGHTNESS_MODE_URI, false, mBrightObserver);
                resolver.registerContentObserver(BRIGHTNESS_URI, false, mBrightObserver);
                resolver.registerContentObserver(BRIGHTNESS_ADJ_URI, false, mBrightObserver);
                mIsRegisterBright = true;
            }
        } catch (Throwable th) {
        }
    }

    private void unregisterBrightObserver() {
        try {
            if (mBrightObserver != null && mIsRegisterBright) {
                // Runs only when the flag says the observer is registered.
                getContentResolver().unregisterContentObserver(mBrightObserver);
                mIsRegisterBright = false;
            }
        } catch (Throwable th) {
        }
    }

    /**
     * 亮度监听
     */
    private ContentObserver mBrightObserver = new ContentObserver(new Handler()) {
        // The single-argument form forwards with a null uri, which matches no branch, so it
        // changes nothing.
        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            // A mode change alone does nothing. A manual level change while auto brightness is off
            // copies the system level into this window; an adjustment while auto is on returns the
            // window to the system default.
            if (BRIGHTNESS_MODE_URI.equals(uri)) {    //亮度模式变化
            } else if (BRIGHTNESS_URI.equals(uri) && !BrightnessUtils.isAutoBrightness(HReaderPageReaderActivity.this)) { //亮度调整变化
                BrightnessUtils.setBrightness(HReaderPageReaderActivity.this, BrightnessUtils.getScreenBrightness(HReaderPageReaderActivity.this));
            } else if (BRIGHTNESS_ADJ_URI.equals(uri) && BrightnessUtils.isAutoBrightness(HReaderPageReaderActivity.this))//自动亮度调整
                BrightnessUtils.setDefaultBrightness(HReaderPageReaderActivity.this);
        }
    };

    /**
     * Used by the next-chapter button. Unlike nextChapter it leaves mChapId to onChapterChange and
     * asks for a reader jump when the chapter isn't cached.
     */
    private void skipNextChapter() {
        int chapterId = mChapId + 1;
        List<ChapInfo> list = mBookChapListInfo.getChapterinfos();
        int size = 0;
        if (list != null && !list.isEmpty()) size = list.size();
        if (chapterId > size) {//末章节点击无效
            Toast.makeText(this, "已经没有下一章了", Toast.LENGTH_LONG).show();
            return;
        }
        stepChapter(chapterId, false);
    }

    private void skipPreChapter() {
        // Chapter 1 has no previous chapter.
        if (mChapId > 1) {
            stepChapter(mChapId - 1, true);
            return;
        }
        Toast.makeText(this, "已经没有上一章了", Toast.LENGTH_LONG).show();
    }

    /**
     * 跳转到上一章或下一章，未缓存时检查章节付费信息
     */
    private void stepChapter(int chapterId, boolean isPre) {
        // A chapter missing from the list does nothing. A cached one is opened with a relative
        // skip in the page loader, and an uncached one goes to the payment check with the
        // direction and its VIP flag.
        ChapInfo chapInfo = mBookChapListInfo.getByChapterId(chapterId);
        if (chapInfo != null) {
            String filePath = HReaderBookInfoUtils.getChapterFilePath(mBookId, chapterId + "");
            if (new File(filePath).exists()) {
                hidePayLL();
                if (isPre) {
                    mPageLoader.skipPreChapter();
                } else {
                    mPageLoader.skipNextChapter();
                }
            } else {
                checkChapterPayInfo(chapterId, isPre, chapInfo.getIsVIP(), true);
            }
        }
    }

    /**
     * The extra keys must match what initData reads: bookinfo, bookId, chapterid, chaptername,
     * lastOffset and isVipChapter.
     */
    public static void startActivity(Activity activity, BookInfo bookInfo, String bookId, int chapterId, String chapterName, int lastOffset, boolean isVipCurChapter) {
        Intent intent = new Intent(activity, HReaderPageReaderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bookinfo", bookInfo);
        bundle.putString("bookId", bookId);
        bundle.putInt("chapterid", chapterId);
        bundle.putString("chaptername", chapterName);
        bundle.putInt("lastOffset", lastOffset);
        bundle.putBoolean("isVipChapter", isVipCurChapter);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
