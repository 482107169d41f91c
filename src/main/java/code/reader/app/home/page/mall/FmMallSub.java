/*
 * Loads and shows one gender's mall modules in a pull-to-refresh list. On a refresh it fetches
 * modules through QRMallUtils.module when the list is empty, or just rebinds the modules it
 * already has. Fetched modules get a menu entry inserted before AdapterRvMall is notified. isOver
 * holds one completion flag per loading slot and is rebuilt from the module types. check, which
 * the adapter receives as its callback, sets these flags, and the refresh indicator is finished
 * once all of them are true.
 */
package code.reader.app.home.page.mall;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import code.reader.app.HomeActivity;
import code.reader.bean.ModuleInfo;
import code.reader.common.base.BaseFragment;
import code.reader.common.callback.ILoadingCallback;
import code.reader.common.utils.NetUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

//商城sub
public class FmMallSub extends BaseFragment implements OnRefreshListener, ILoadingCallback {

    private SmartRefreshLayout srl;
    private RecyclerView rv;

    private AdapterRvMall adapter;
    private LinearLayout llNoNet;
    private TextView tvReload;

    private ArrayList<ModuleInfo> list = new ArrayList<>();
    /**
     * Holds one entry per loading slot, indexed by the code passed to check. True means that slot
     * is done or needs no loading.
     */
    private ArrayList<Boolean> isOver = new ArrayList<>();

    private String gender;  //性别

    @Override
    protected int setView() {
        return fLayoutId("fm_book_mall");
    }

    @Override
    protected void init(View view) {
        srl = fView("srl");
        rv = fView("rv");
        llNoNet = fView("llNoNet");
        tvReload = fView("tvReload");

        if(list != null) resetIsOver();
        // Requests a refresh so that the first load goes through onRefresh.
        srl.autoRefresh();
    }

    @Override
    protected void getData() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void addListener() {
        srl.setOnRefreshListener(this);

        setClick(tvReload);

        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(lm);
        // The adapter is given this fragment as its loading callback, so its reports arrive in
        // check.
        adapter = new AdapterRvMall((HomeActivity)getParentFragment().getActivity(),list,this);
        rv.setAdapter(adapter);
    }

    @Override
    protected void mClick(int viewId) {
        if(viewId == tvReload.getId()) initModule();
    }

    //下拉刷新
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        if (!NetUtils.isConnectNet(getContext())) {
            llNoNet.setVisibility(View.VISIBLE);
            srl.finishRefresh();
            return;
        }
        llNoNet.setVisibility(View.GONE);
        // Only an empty list starts a network load; pulling again when there is data just rebinds.
        // The indicator is then finished after a 2000 ms delay, unless checkHideDialog finishes it
        // first.
        if(list == null || list.size() == 0){
            initModule();
        }else{
            adapter.notifyDataSetChanged();
        }
        srl.finishRefresh(2000);
    }

    //加载数据
    private void initModule() {
        if (!NetUtils.isConnectNet(getContext())) {
            llNoNet.setVisibility(View.VISIBLE);
            return;
        }
        llNoNet.setVisibility(View.GONE);
        QRMallUtils.module(getActivity(), gender, new QRMallUtils.ModuleCallback() {
            @Override
            public void result(ArrayList<ModuleInfo> listModule) {
                // A null result leaves the current list and flags unchanged.
                if(listModule != null){
                    list.clear();
                    list.addAll(listModule);

                    ModuleInfo moduleInfo = new ModuleInfo();
                    moduleInfo.title = "菜单";
                    moduleInfo.linkId = "5";
                    moduleInfo.type = "5";
                    // The menu entry goes in at index 1, or first when there are no modules.
                    list.add(Math.min(1, list.size()),moduleInfo);

                    // The flags are rebuilt after the menu entry is added, so that its type-5
                    // slots are counted too.
                    resetIsOver();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    //重置isOver的数量-根据list
    private void resetIsOver(){
        int type;
        isOver.clear();
        // Example: types 3, then the menu's 5, then 1 give three false, two false and one true
        // flag, six in all. Type 3 falls through into case 4 and so adds three slots. Types that
        // are unparsable or not listed add one true flag.
        for(int i = 0;i < list.size();i++){
            try {
                type = Integer.parseInt(list.get(i).type);
            } catch (Exception e) {
                type = 0;
                e.printStackTrace();
            }
            switch (type){
                case 3:
                    isOver.add(false);
                    isOver.add(false);
                case 4:
                    isOver.add(false);
                    break;
                case 5:
                    isOver.add(false);
                    isOver.add(false);
                    break;
                default:
                    isOver.add(true);
            }
        }
    }

    /**
     * The refresh is finished only when no flag is false; an empty isOver also finishes it.
     */
    private void checkHideDialog(){
        boolean isHide = true;
        for(int i = 0;i < isOver.size();i++){
            if(!isOver.get(i)){
                isHide = false;
                break;
            }
        }
        if(isHide) srl.finishRefresh();
    }

    @Override
    public void check(int code, boolean isOpen) {
        // code must be a valid index into isOver, which resetIsOver sized from the current list.
        isOver.set(code, isOpen);
        checkHideDialog();
    }

    public static FmMallSub newInstance (String gender) {
        FmMallSub fragment = new FmMallSub();
        Bundle bundle = new Bundle();
        bundle.putSerializable("gender",gender);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // gender comes from the arguments set by newInstance, so this fragment must be created
        // through it. The value is sent with each module request.
        gender = getArguments().getString("gender");
    }
}
