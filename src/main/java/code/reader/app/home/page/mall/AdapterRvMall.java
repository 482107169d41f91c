/*
 * Builds the rows of the bookstore home page from a list of ModuleInfo. getItemViewType maps each
 * module's numeric type and styleId to one of five module layouts (banner, menu, vertical list,
 * two-column list, four-column grid) or to an empty placeholder, and onBindViewHolder calls the
 * matching holder's setData. Each loading setData asks QRMallUtils.moduleData for the module's
 * content and fills its views inside the callback, after first reporting the position to the
 * shared ILoadingCallback. Book lists are parsed from the module's resources JSON, and a parse
 * failure becomes an empty list. Tapping a book logs a click event and opens BookInfoActivity. The
 * holders are inner classes so they can use the adapter's activity, callback and fView lookup.
 */
package code.reader.app.home.page.mall;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import code.reader.app.HomeActivity;
import code.reader.app.classify.ClassifyActivity;
import code.reader.app.more.MoreActivity;
import code.reader.app.over.OverActivity;
import code.reader.app.rank.RankActivity;
import code.reader.bean.BannerData;
import code.reader.bean.BookInfo;
import code.reader.bean.MenuData;
import code.reader.bean.ModuleData;
import code.reader.bean.ModuleInfo;
import code.reader.bookInfo.BookInfoActivity;
import code.reader.bookstore.BookStoreProtocol;
import code.reader.common.base.TApplication;
import code.reader.common.callback.ILoadingCallback;
import code.reader.common.callback.OnItemClickListener;
import code.reader.common.data.StatisticsUtils;
import code.reader.common.glide.ImgUtils;
import code.reader.common.utils.ResUtils;
import code.reader.common.utils.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvetec.reader.R;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Untyped adapter: onCreateViewHolder and onBindViewHolder both switch on the same view type
 * codes, so the casts in onBindViewHolder match the holder created for that position.
 */
public class AdapterRvMall extends RecyclerView.Adapter {

    private LayoutInflater layoutInflater;
    private HomeActivity activity;
    /**
     * Kept by reference; a null list gives a count of zero instead of failing.
     */
    private List<ModuleInfo> list;
    /**
     * May be null; every loading holder checks it before calling check(position, true) once its
     * module data has arrived.
     */
    private ILoadingCallback loadingCallback;

    public AdapterRvMall(HomeActivity activity, List<ModuleInfo> list, ILoadingCallback loadingCallback) {
        this.activity = activity;
        this.list = list;
        this.loadingCallback = loadingCallback;
        // One inflater, built from the activity, serves every holder type.
        layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Codes come from getItemViewType: 1 banner, 2 menu, 3 vertical list, 4 two-column list, 5
        // four-column grid. Code 6 and any other code get a bare View with no layout and no
        // content.
        switch (viewType) {
            case 1:
                // Layout ids are looked up by name at runtime through ResUtils, so the named
                // layout must exist in the app's resources.
                view = layoutInflater.inflate(ResUtils.getIdByName(activity, "layout", "layout_mall_banner"), parent, false);
                return new BannerViewHolder(view);
            case 2:
                view = layoutInflater.inflate(ResUtils.getIdByName(activity, "layout", "layout_mall_menu"), parent, false);
                return new MenuViewHolder(view);
            case 3:
                view = layoutInflater.inflate(ResUtils.getIdByName(activity, "layout", "layout_mall_ver"), parent, false);
                return new VerListViewHolder(view);
            case 4:
                view = layoutInflater.inflate(ResUtils.getIdByName(activity, "layout", "layout_mall_hor"), parent, false);
                return new HorListViewHolder(view);
            case 5:
                view = layoutInflater.inflate(ResUtils.getIdByName(activity, "layout", "layout_mall_grid"), parent, false);
                return new GridListViewHolder(view);
            case 6:
                view = new View(activity);
                return new OtherViewHolder(view);
            default:
                view = new View(activity);
                return new OtherViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position rather than read from the holder; because it is
        // the same mapping used at creation, each cast is to the class built for that type.
        switch (getItemViewType(position)) {
            case 1:
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                bannerViewHolder.setData(position, list.get(position));
                break;
            case 2:
                MenuViewHolder menuViewHolder = (MenuViewHolder) holder;
                menuViewHolder.setData(position, list.get(position));
                break;
            case 3:
                VerListViewHolder verListViewHolder = (VerListViewHolder) holder;
                verListViewHolder.setData(position, list.get(position));
                break;
            case 4:
                HorListViewHolder horListViewHolder = (HorListViewHolder) holder;
                horListViewHolder.setData(position, list.get(position));
                break;
            case 5:
                GridListViewHolder gridListViewHolder = (GridListViewHolder) holder;
                gridListViewHolder.setData(position, list.get(position));
                break;
            case 6:
                OtherViewHolder otherViewHolder = (OtherViewHolder) holder;
                otherViewHolder.setData(list.get(position));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Stays 0 when the type string is not a number, so such a module ends up as the empty
        // placeholder (6).
        int type = 0;
        try {
            type = Integer.parseInt(list.get(position).type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Server type 3 gives banner (1) and 5 gives menu (2). Type 4 is split by styleId: "3"
        // gives vertical list (3), "1" gives grid (5) and "2" gives two-column (4). For example,
        // type "4" with styleId "2" returns 4 and becomes a HorListViewHolder. Type 4 with any
        // other styleId falls through to the final else.
        if (type == 3) {
            return 1;
        } else if (type == 5) {
            return 2;
        } else if (type == 4 && list.get(position).styleId.equals("3")) {
            return 3;
        } else if (type == 4 && list.get(position).styleId.equals("1")) {
            return 5;
        } else if (type == 4 && list.get(position).styleId.equals("2")) {
            return 4;
        } else if (type == 0) {
            return 6;
        } else if (type == 1) {
            return 6;
        } else if (type == 2) {
            return 6;
        } else if (type == 6) {
            return 6;
        } else {
            return 6;
        }
    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    /**
     * Resolves the id from its name, then finds the view. T is inferred from the assignment
     * target, so a widget of the wrong class fails with a ClassCastException where the result is
     * assigned.
     */
    public <T extends View> T fView(View view, String name) {
        return view.findViewById(ResUtils.getIdByName(activity, "id", name));
    }

    //不支持展示的模块，模块高度为0
    public class OtherViewHolder extends RecyclerView.ViewHolder {
        public OtherViewHolder(View view) {
            super(view);
        }

        /**
         * Binds nothing; this holder only fills the slot of a module type that is not shown.
         */
        public void setData(ModuleInfo moduleInfo) {
        }
    }

    //四列宫格模块
    public class GridListViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private LinearLayout llMore;
        private RecyclerView rv;

        public GridListViewHolder(View view) {
            super(view);
            rv = fView(view, "rv");
            tvTitle = fView(view, "tvTitle");
            llMore = fView(view, "llMore");
            // Turned off so the inner grid does not scroll on its own inside the outer list.
            rv.setNestedScrollingEnabled(false);
        }

        public void setData(int position, ModuleInfo moduleInfo) {
            tvTitle.setText(moduleInfo.title);
            // Written into the shared ModuleInfo before the request, so the value stays on the
            // list item. The two-column module uses "7" and the vertical list uses "6".
            moduleInfo.size = "8";
            QRMallUtils.moduleData(activity, moduleInfo, new QRMallUtils.ModuleDataCallback() {
                @Override
                public void result(ModuleData moduleData) {
                    if (loadingCallback != null) {
                        // Reported before the null check, so the position counts as loaded even
                        // when no data came back.
                        loadingCallback.check(position, true);
                    }
                    if (moduleData == null) {
                        return;
                    }
                    // The more link appears only when moreTitle is non-empty. The GONE branch is
                    // needed because holders are recycled, and a holder that last showed a link
                    // must hide it again.
                    if (!TextUtils.isEmpty(moduleData.moreTitle)) {
                        llMore.setVisibility(View.VISIBLE);

                        llMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MoreActivity.startActivity(activity, moduleData.aaaid, moduleData.title);
                            }
                        });
                    } else {
                        llMore.setVisibility(View.GONE);
                    }
                    ArrayList<BookInfo> list;
                    try {
                        // A parse failure falls back to an empty list, so the grid still gets a
                        // fresh adapter and any books left from a recycled bind are cleared.
                        list = BookStoreProtocol.parserJson2BookInfoListFromSearch(moduleData.resources);
                    } catch (Exception e) {
                        e.printStackTrace();
                        list = new ArrayList<>();
                    }

                    // A new four-column layout manager and adapter are created on every bind and
                    // replace whatever the recycled holder held.
                    GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
                    rv.setLayoutManager(layoutManager);
                    AdapterRvGrid adapter = new AdapterRvGrid(activity, list);
                    rv.setAdapter(adapter);
                    rv.setFocusable(false);
                    // An effectively final copy of the list, needed for capture by the anonymous
                    // listener because list is reassigned in the catch.
                    ArrayList<BookInfo> finalList = list;
                    adapter.setOnItemClickLitener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // This position is the book's index in the inner grid and shadows the
                            // module position of setData.
                            BookInfo bookInfo = finalList.get(position);
                            // Books with an empty id are ignored, so no statistics event is sent
                            // and nothing opens.
                            if (!TextUtils.isEmpty(bookInfo.mBookId)) {
                                StatisticsUtils.onEventClickBook(activity, bookInfo.mBookId);
                                BookInfoActivity.starActivity(activity, bookInfo.mBookId, "", "1", "", bookInfo.mBookName, "推荐榜单书城");
                            }
                        }
                    });
                }
            });
        }
    }

    //首本书详情加两列书籍模块
    public class HorListViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private LinearLayout llMore;
        private RecyclerView rv;
        private ImageView imgBook;
        private TextView tvState, tvFisrtName, tvAuthor, tvDesc, tvFen;
        private RelativeLayout rlTop;

        public HorListViewHolder(final View view) {
            super(view);
            rv = fView(view, "rv");
            tvTitle = fView(view, "tvTitle");
            llMore = fView(view, "llMore");
            tvFisrtName = fView(view, "tvFisrtName");
            tvAuthor = fView(view, "tvAuthor");
            tvDesc = fView(view, "tvDesc");
            tvFen = fView(view, "tvFen");
            imgBook = fView(view, "imgBook");
            tvState = fView(view, "tvState");
            rlTop = fView(view, "rlTop");
            rv.setNestedScrollingEnabled(false);
        }

        public void setData(int position, ModuleInfo moduleInfo) {
            tvTitle.setText(moduleInfo.title);
            // Same mutation as in the grid holder, here with "7".
            moduleInfo.size = "7";
            QRMallUtils.moduleData(activity, moduleInfo, moduleData -> {
                if (loadingCallback != null) {
                    loadingCallback.check(position, true);
                }
                if (moduleData == null) {
                    return;
                }
                if (!TextUtils.isEmpty(moduleData.moreTitle)) {
                    llMore.setVisibility(View.VISIBLE);

                    llMore.setOnClickListener(v -> MoreActivity.startActivity(activity, moduleData.aaaid, moduleData.title));
                } else {
                    llMore.setVisibility(View.GONE);
                }
                ArrayList<BookInfo> list;
                try {
                    list = BookStoreProtocol.parserJson2BookInfoListFromSearch(moduleData.resources);
                } catch (Exception e) {
                    e.printStackTrace();
                    list = new ArrayList<>();
                }

                // The first parsed book fills the top card. With an empty list the card's views
                // and click handler are left as they were.
                if (list.size() > 0) {
                    final BookInfo firstBooKInfo = list.get(0);
                    // The score is shown only when it is non-empty and is not "none" in any letter
                    // case. Otherwise tvFen is not touched.
                    if (!StringUtils.isEmpty(firstBooKInfo.score) && !"NONE".equals(firstBooKInfo.score.toUpperCase())) {
                        tvFen.setText(TApplication.instance.getString(R.string.fen, firstBooKInfo.score));
                    }
                    ImgUtils.setBookPic(activity, imgBook, firstBooKInfo);
                    tvFisrtName.setText(firstBooKInfo.mBookName);
                    tvAuthor.setText(firstBooKInfo.mBookAuthor);
                    tvDesc.setText(firstBooKInfo.mBookDes);
                    // A finish flag of exactly 1 shows 完结 with selected false. Any other value
                    // shows 连载 with selected true.
                    if (firstBooKInfo.mFinshFlag == 1) {
                        tvState.setSelected(false);
                        tvState.setText("完结");
                    } else {
                        tvState.setSelected(true);
                        tvState.setText("连载");
                    }

                    // Tapping the top card opens the first book, with the same statistics event
                    // and arguments as a list item.
                    rlTop.setOnClickListener(v -> {
                        if (!TextUtils.isEmpty(firstBooKInfo.mBookId)) {
                            StatisticsUtils.onEventClickBook(activity, firstBooKInfo.mBookId);
                            BookInfoActivity.starActivity(activity, firstBooKInfo.mBookId, "", "1", "", firstBooKInfo.mBookName, "推荐榜单书城");
                        }
                    });
                }

                // The two-column manager is created here but set after the adapter. The whole
                // parsed list, first book included, is handed to AdapterRvHor.
                GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
                AdapterRvHor adapter = new AdapterRvHor(activity, list);
                rv.setAdapter(adapter);
                ArrayList<BookInfo> finalList = list;
                // The lambda passes the captured list and inner index to onItemClick below.
                adapter.setOnItemClickLitener((view, bookPosition) -> onItemClick(finalList, view, bookPosition));
                rv.setLayoutManager(layoutManager);
                rv.setFocusable(false);
            });
        }

        /**
         * Looks up the tapped book by its index in the inner list. Books with an empty id are
         * skipped.
         */
        private void onItemClick(ArrayList<BookInfo> list, View view, int position) {
            BookInfo bookInfo = list.get(position);
            if (!TextUtils.isEmpty(bookInfo.mBookId)) {
                StatisticsUtils.onEventClickBook(activity, bookInfo.mBookId);
                BookInfoActivity.starActivity(activity, bookInfo.mBookId, "", "1", "", bookInfo.mBookName, "推荐榜单书城");
            }
        }
    }

    //竖向列表模块
    public class VerListViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private LinearLayout llMore;
        private RecyclerView rv;

        public VerListViewHolder(View view) {
            super(view);
            rv = fView(view, "rv");
            tvTitle = fView(view, "tvTitle");
            llMore = fView(view, "llMore");
            rv.setNestedScrollingEnabled(false);
        }

        public void setData(int position, ModuleInfo moduleInfo) {
            tvTitle.setText(moduleInfo.title);
            moduleInfo.size = "6";
            QRMallUtils.moduleData(activity, moduleInfo, moduleData -> {
                if (loadingCallback != null) {
                    loadingCallback.check(position, true);
                }
                if (moduleData == null) {
                    return;
                }
                if (!TextUtils.isEmpty(moduleData.moreTitle)) {
                    llMore.setVisibility(View.VISIBLE);

                    llMore.setOnClickListener(v -> MoreActivity.startActivity(activity, moduleData.aaaid, moduleData.title));
                } else {
                    llMore.setVisibility(View.GONE);
                }
                // Parsed like the other book modules; a failure yields an empty list.
                String json = moduleData.resources;
                ArrayList<BookInfo> list;
                try {
                    list = BookStoreProtocol.parserJson2BookInfoListFromSearch(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    list = new ArrayList<>();
                }

                // A vertical LinearLayoutManager, rebuilt on every bind like the adapter.
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                rv.setLayoutManager(layoutManager);
                AdapterRvVer adapter = new AdapterRvVer(activity, list);
                rv.setAdapter(adapter);
                rv.setFocusable(false);
                ArrayList<BookInfo> finalList = list;
                // bookPosition indexes finalList, the same list the adapter was built from.
                adapter.setOnItemClickLitener((view, bookPosition) -> {
                    BookInfo bookInfo = finalList.get(bookPosition);
                    if (!TextUtils.isEmpty(bookInfo.mBookId)) {
                        StatisticsUtils.onEventClickBook(activity, bookInfo.mBookId);
                        BookInfoActivity.starActivity(activity, bookInfo.mBookId, "", "1", "", bookInfo.mBookName, "推荐榜单书城");
                    }
                });
            });
        }
    }

    //菜单模块
    public class MenuViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView rv;

        public MenuViewHolder(View view) {
            super(view);
            rv = fView(view, "rv");
        }

        public void setData(int position, ModuleInfo moduleInfo) {
            // The returned moduleData is not read. The callback is used only to report loading and
            // then build the fixed menu.
            QRMallUtils.moduleData(activity, moduleInfo, new QRMallUtils.ModuleDataCallback() {
                @Override
                public void result(ModuleData moduleData) {
                    if (loadingCallback != null) {
                        loadingCallback.check(position, true);
                    }
                    // Three entries are built locally, in the order 榜单, 完结, 分类. The click dispatch
                    // below matches on these names.
                    ArrayList<MenuData> list = new ArrayList<>();

                    MenuData rankMenu = new MenuData();
                    rankMenu.menuName = "榜单";
                    list.add(rankMenu);

                    MenuData overMenu = new MenuData();
                    overMenu.menuName = "完结";
                    list.add(overMenu);

                    MenuData classifyMenu = new MenuData();
                    classifyMenu.menuName = "分类";
                    list.add(classifyMenu);

                    // The span count equals the number of entries (3), so all entries sit in one
                    // row.
                    GridLayoutManager layoutManager = new GridLayoutManager(activity, list.size());
                    rv.setLayoutManager(layoutManager);
                    AdapterRvMenu adapterRvMenu = new AdapterRvMenu(activity, list);
                    rv.setAdapter(adapterRvMenu);
                    rv.setFocusable(false);
                    // Dispatches on the tapped entry's name. A name that matches no branch does
                    // nothing.
                    adapterRvMenu.setOnItemClickLitener((view, menuPosition) -> {
                        MenuData clickedMenu = list.get(menuPosition);
                        if (!TextUtils.isEmpty(clickedMenu.menuName) && clickedMenu.menuName.equals("榜单")) {
                            RankActivity.startActivity(activity);
                        }
                        if (!TextUtils.isEmpty(clickedMenu.menuName) && clickedMenu.menuName.equals("分类")) {
                            ClassifyActivity.startActivity(activity);
                        }
                        if (!TextUtils.isEmpty(clickedMenu.menuName) && clickedMenu.menuName.equals("故事会")) {
                            activity.changePage(2);
                        }
                        if (!TextUtils.isEmpty(clickedMenu.menuName) && clickedMenu.menuName.equals("完结")) {
                            OverActivity.startActivity(activity);
                        }
                    });
                }
            });
        }
    }

    //Banner模块
    public class BannerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Filled on each bind and read by the banner click listener, so clicks resolve against the
         * images last set.
         */
        private ArrayList<BannerData> listBanner = new ArrayList<>();
        private Banner banner;

        public BannerViewHolder(View view) {
            super(view);
            banner = fView(view, "banner");
        }

        public void setData(int position, ModuleInfo moduleInfo) {
            // Images are loaded with GlideImageLoader. Slides change every 3000 ms once started.
            banner.setImageLoader(new GlideImageLoader());
            banner.setDelayTime(3000);
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // The module id is the text after the last "/" of the link. For example
                    // "a/b/42" gives "42", and a link with no slash gives the whole link, because
                    // lastIndexOf returns -1 and the substring starts at 0.
                    String link = listBanner.get(position).link;
                    String moduleId = link.substring(link.lastIndexOf("/") + 1);
                    MoreActivity.startActivity(activity, moduleId, listBanner.get(position).name);
                }
            });
            QRMallUtils.moduleData(activity, moduleInfo, new QRMallUtils.ModuleDataCallback() {
                @Override
                public void result(ModuleData moduleData) {
                    if (loadingCallback != null) {
                        loadingCallback.check(position, true);
                    }
                    if (moduleData == null) {
                        return;
                    }
                    ArrayList<BannerData> list;
                    try {
                        Type listTypes = new TypeToken<ArrayList<BannerData>>() {
                        }.getType();
                        // Gson turns the resources JSON into BannerData items. A null input yields
                        // null, which the check below handles.
                        list = new Gson().fromJson(moduleData.resources, listTypes);
                    } catch (Exception e) {
                        e.printStackTrace();
                        list = new ArrayList<>();
                    }
                    // With no banners, auto play is stopped and the images already on the banner
                    // are left in place.
                    if (list == null || list.size() == 0) {
                        banner.stopAutoPlay();
                        return;
                    }
                    // The old entries are replaced before setImages, so listBanner and the shown
                    // images stay index-aligned for the click listener.
                    listBanner.clear();
                    listBanner.addAll(list);
                    if (listBanner.size() == 0) {
                        return;
                    }
                    banner.setImages(listBanner);
                    banner.start();
                }
            });
        }
    }

}
