/*
 * Shows a home screen for an account's stores: it loads the store list, selects one, then shows
 * that store's booking orders in a paged, pull-to-refresh list and loads a web page keyed by its
 * id. getDataNet starts the chain: mendianList fetches ten stores, and its callback fills storeId,
 * ctrlKey and devTid from the first, saves the last two to preferences and calls yuyueList. A
 * popup reloads stores page by page into the same mendianModelList, and picking one repeats that
 * selection. Orders page with page and total2, popup stores with page2 and total, and logout
 * clears the saved session.
 */
package aldafen.com.swimming.ui.activity;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.APP;
import aldafen.com.swimming.app.MainBase;
import aldafen.com.swimming.model.MendianModel;
import aldafen.com.swimming.model.ShouyeModel;
import aldafen.com.swimming.ui.activity.login.LoginActivity;
import aldafen.com.swimming.ui.activity.shouye.HuanWaterActivity;
import aldafen.com.swimming.ui.activity.shouye.KechengListActivity;
import aldafen.com.swimming.ui.activity.shouye.YuyueDetailActivity;
import aldafen.com.swimming.ui.adapter.shouye.YuyueAdapter;
import aldafen.com.swimming.ui.adapter.yuyue.JMAddressAdapter;
import aldafen.com.swimming.utils.ActivityCollector;
import aldafen.com.swimming.utils.AsyncHttpUtil;
import aldafen.com.swimming.utils.JPushHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nicodelee.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.inter.HekrCallback;

import org.apache.http.Header;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 加盟用户主页
 */
@ContentView(R.layout.ac_jiameng_main)
public class JiaMengMainActivity extends MainBase implements BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shows the name of the selected store; set from the first loaded store and again on every
     * popup selection.
     */
    @ViewInject(R.id.city_tv)
    TextView city_tv;
    @ViewInject(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewInject(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Adapter for the booking orders, bound to list; yuyueList changes list and then passes this
     * adapter to refreshPage.
     */
    YuyueAdapter mAdapter;

    /**
     * Booking orders of the selected store: replaced by a reply for offset 0, appended to for
     * later offsets, and read by position in the item click handler.
     */
    List<ShouyeModel> list = new ArrayList<>();

    /**
     * Shows a page whose URL ends with the selected store id; reloaded each time a store is
     * selected.
     */
    @ViewInject(R.id.webview)
    WebView webView;

    @Event({R.id.loginout_tv, R.id.city_ll, R.id.water_ll, R.id.teaching_ll})
    private void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.loginout_tv:
                loginout();
                break;
            case R.id.city_ll:
                // mendianModelList is filled by the initial store load, so until it arrives, or
                // when the account has no stores, only a toast is shown.
                if (mendianModelList.size() != 0) {
                    showPopupWindow(view);
                } else {
                    showShortToast("该加盟商没有门店");
                }
                break;
            case R.id.water_ll:
                // mendianId is written on every tap from the current storeId, so the water screen
                // reads the store selected now; ctrlKey and devTid are rewritten only when both
                // are set, otherwise the values saved by the last selection stay.
                getSharedPreferences("jmmendianId", MODE_PRIVATE).edit().putString("mendianId", storeId).commit();
                if (ctrlKey != null && devTid != null) {
                    SharedPreferences settings = getSharedPreferences("jmmendianId", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("ctrlKey", ctrlKey);
                    editor.putString("devTid", devTid);
                    editor.commit();
                }
                skipIntent(HuanWaterActivity.class, false);
                break;
            case R.id.teaching_ll:
                skipIntent(KechengListActivity.class, false);
                break;
            default:
                break;
        }
    }

    /**
     * Posts a logout request with the saved access token in a token header and acts on the code
     * field of the JSON reply; a transport failure is ignored, so the user stays signed in.
     */
    public void loginout() {
        AsyncHttpClient client = new AsyncHttpClient();
        //获取token
        SharedPreferences settings3 = getSharedPreferences("userinfo", MODE_PRIVATE);
        String access_token = settings3.getString("access_token", "");
        client.addHeader("token", access_token);
        client.post(URLUtils.SYS_LOGINOUT, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                Map map = JsonUtils.readValue(str, Map.class);
                int code = (Integer) map.get("code");
                String msg = (String) map.get("msg");
                //登出成功
                if (code == URLUtils.RESULT_SUCCESS) {

                    //要删除极光中的userId
                    JPushHelper.getInstance().setAlias(JiaMengMainActivity.this,
                            "");
                    //登出是清空user和access_token和refresh_token
                    APP.getInstance().setUserModel(null);
                    APP.getInstance().setAccess_token("");

                    // Blanks the persisted user and tokens to match the in-memory reset just
                    // above.
                    SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("user", "");
                    editor.putString("access_token", "");
                    editor.putString("refresh_token", "");
                    editor.commit();


                    //退出hekr接口
                    Hekr.getHekrUser().logout(new HekrCallback() {
                        @Override
                        public void onSuccess() {
                            Log.d("----hekr---loginout----", "Success");
                        }

                        @Override
                        public void onError(int errorCode, String message) {

                        }
                    });


                    // Closes the activities held by ActivityCollector, then opens LoginActivity
                    // and finishes this one, so back cannot return to a signed-in screen.
                    ActivityCollector.finishAll();
                    Intent intent = new Intent(JiaMengMainActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else if (code == URLUtils.TOKEN_SHIXIAO) {
                    //清空user和access_token
                    APP.getInstance().setUserModel(null);
                    APP.getInstance().setAccess_token("");

                    // The TOKEN_SHIXIAO branch repeats the local clearing and the jump to login of
                    // the success branch but skips the push alias reset and the Hekr logout.
                    SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("user", "");
                    editor.putString("access_token", "");
                    editor.putString("refresh_token", "");
                    editor.commit();

                    ActivityCollector.finishAll();
                    Intent intent = new Intent(JiaMengMainActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Any other code leaves the session untouched and only shows the server's msg.
                    showShortToast(msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * @param v 弹框
     */
    private void showPopupWindow(View v) {

        // Each call inflates a fresh popup and list, and the recycler_pop field is repointed to
        // the new list.
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_list, null);

        // The last constructor argument makes the popup focusable, so it takes key input while
        // shown.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);

        // Returning false lets every touch go through the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
        // Dims the whole activity window while the popup is open; the dismiss listener below
        // restores full opacity.
        setBackgroundAlpha(0.5F);
        // 设置显示的位置
        popupWindow.showAsDropDown(v, 0, 30);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0F);
            }
        });

        // page2 must be reset before reloading offset 0, because mendianList replaces
        // mendianModelList with the first page and the scroll check below compares its size with
        // (page2 + 1) * 10.
        recycler_pop = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        page2 = 0;
        mendianList(0, 10, recycler_pop, popupWindow);
        recycler_pop.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 弹框门店用自己的页码 page2；上一页返回后才取下一页
                if (isSlideToBottom(recyclerView) && mendianModelList.size() == (page2 + 1) * 10) {
                    // Example with total 25: after the first page, size 10 equals (0+1)*10, so
                    // page2 becomes 1 and offset 10 is requested; at size 20 page2 becomes 2 and
                    // offset 20 is requested; at size 25 the size no longer matches 30, so further
                    // scrolling fetches nothing.
                    page2++;
                    int offset = page2 * 10;
                    // When offset reaches total no request is made but page2 stays advanced; e.g.
                    // total 20 leaves page2 at 2, and size 20 then never matches 30.
                    if (offset < total) {
                        addmendianList(offset, 10, recycler_pop, popupWindow);
                    }
                }
            }
        });
    }


    /**
     * Total store count from the latest store-list reply; shared by the initial load and both
     * popup loads, and used only to stop popup paging.
     */
    int total;
    /**
     * Id of the selected store as text; sent as sore to the orders request and the web page URL,
     * and saved as mendianId before opening the water screen.
     */
    String storeId;
    /**
     * ctrlKey and devTid come from the selected store and are saved to the jmmendianId preferences
     * on selection.
     */
    String ctrlKey;
    String devTid;
    /**
     * Store list shared by the header (entry 0) and the popup adapter; both first-page loads clear
     * it, while addmendianList appends.
     */
    List<MendianModel> mendianModelList = new ArrayList<>();

    /**
     * Initial store load: replaces mendianModelList and selects entry 0; a reply without rows or
     * with none leaves no selection, so no orders or page are loaded, and a failure is ignored.
     */
    public void mendianList(int offset, int limit) {
        RequestParams params = new RequestParams();
        params.put("offset", offset);
        params.put("limit", limit);
        AsyncHttpUtil.ParamsPost(this, URLUtils.JM_MENDIAN_LIST, params, new AsyncHttpUtil
                .InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable error, String content) {
            }

            @Override
            @SuppressWarnings("unused")
            public void onPostSuccess(int statusCode, Object fromValue) {
                @SuppressWarnings("unchecked")
                final HashMap<String, Object> map = JsonUtils.getObjectMapper().convertValue

                        (fromValue, HashMap.class);
                if (map.get("rows") != null) {
                    total = (Integer) map.get("total");
                    final MendianModel[] helpModels = JsonUtils.getObjectMapper().convertValue
                            (map.get
                                    ("rows"), MendianModel[].class);
                    mendianModelList.clear();
                    mendianModelList.addAll(Arrays.asList(helpModels));
                    if (mendianModelList.size() != 0) {
                        city_tv.setText(mendianModelList.get(0).name);
                        storeId = mendianModelList.get(0).id + "";
                        ctrlKey = mendianModelList.get(0).ctrlKey;
                        devTid = mendianModelList.get(0).devTid;

                        SharedPreferences settings = getSharedPreferences("jmmendianId", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("ctrlKey", ctrlKey);
                        editor.putString("devTid", devTid);
                        editor.commit();

                        // Selection triggers the orders load from offset 0 and points the web page
                        // at the same store id.
                        yuyueList(storeId, 0, 10);
                        webView.loadUrl(URLUtils.BASE_URL_APP + "hfive/index?sore=" + storeId);
                    }
                }
            }
        });
    }

    /**
     * Adapter of the popup's list, rebuilt on every first popup load and notified by
     * addmendianList when pages are appended.
     */
    JMAddressAdapter zidianAdapter;
    RecyclerView recycler_pop;

    /**
     * Popup variant of the store load: same request and list replacement as mendianList, but
     * instead of selecting a store it binds the result to the popup's list.
     */
    public void mendianList(int offset, int limit, RecyclerView recycler_pop, PopupWindow
            popupWindow) {
        RequestParams params = new RequestParams();
        params.put("offset", offset);
        params.put("limit", limit);
        AsyncHttpUtil.ParamsPost(this, URLUtils.JM_MENDIAN_LIST, params, new AsyncHttpUtil
                .InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable error, String content) {
            }

            @Override
            @SuppressWarnings("unused")
            public void onPostSuccess(int statusCode, Object fromValue) {
                @SuppressWarnings("unchecked")
                final HashMap<String, Object> map = JsonUtils.getObjectMapper().convertValue

                        (fromValue, HashMap.class);
                if (map.get("rows") != null) {
                    total = (Integer) map.get("total");
                    final MendianModel[] helpModels = JsonUtils.getObjectMapper().convertValue
                            (map.get
                                    ("rows"), MendianModel[].class);
                    mendianModelList.clear();
                    mendianModelList.addAll(Arrays.asList(helpModels));
                    if (mendianModelList.size() != 0) {
                        zidianAdapter = new JMAddressAdapter(JiaMengMainActivity.this, R.layout
                                .item_address, mendianModelList);
                        // pageSize comes from the base class; this list's further pages are
                        // fetched by the scroll listener in showPopupWindow.
                        zidianAdapter.openLoadMore(pageSize, true);
                        recycler_pop.setLayoutManager(new GridLayoutManager(JiaMengMainActivity.this, 1));
                        recycler_pop.setAdapter(zidianAdapter);
                        zidianAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
                            @Override
                            public void onItemClick(View view, int i) {
                                // Dismissing first restores the window alpha via the dismiss
                                // listener; page is reset because the orders list restarts at
                                // offset 0 for the new store.
                                popupWindow.dismiss();
                                page = 0;
                                city_tv.setText(mendianModelList.get(i).name);
                                storeId = mendianModelList.get(i).id + "";
                                ctrlKey = mendianModelList.get(i).ctrlKey;
                                devTid = mendianModelList.get(i).devTid;

                                yuyueList(storeId, 0, 10);
                                webView.loadUrl(URLUtils.BASE_URL_APP + "hfive/index?sore=" + storeId);

                                // The store name goes to the jmmendian preferences and ctrlKey and
                                // devTid to jmmendianId; mendianId itself is written only when the
                                // water screen is opened.
                                SharedPreferences settings = getSharedPreferences("jmmendian", MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("mendianname", mendianModelList.get(i).name);
                                editor.commit();

                                SharedPreferences settings2 = getSharedPreferences("jmmendianId", MODE_PRIVATE);
                                SharedPreferences.Editor editor2 = settings2.edit();
                                editor2.putString("ctrlKey", ctrlKey);
                                editor2.putString("devTid", devTid);
                                editor2.commit();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Fetches a later page for the open popup and appends it to mendianModelList, relying on
     * zidianAdapter built by the first popup load.
     */
    public void addmendianList(int offset, int limit, RecyclerView recycler_pop, PopupWindow
            popupWindow) {
        RequestParams params = new RequestParams();
        params.put("offset", offset);
        params.put("limit", limit);
        AsyncHttpUtil.ParamsPost(this, URLUtils.JM_MENDIAN_LIST, params, new AsyncHttpUtil
                .InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable error, String content) {
                // Undoing the increment restores size == (page2 + 1) * 10, so the next scroll to
                // the bottom asks for the same offset again; e.g. page2 1 with size 10 drops to 0
                // and matches 10.
                page2--;
            }

            @Override
            @SuppressWarnings("unused")
            public void onPostSuccess(int statusCode, Object fromValue) {
                @SuppressWarnings("unchecked")
                final HashMap<String, Object> map = JsonUtils.getObjectMapper().convertValue

                        (fromValue, HashMap.class);
                if (map.get("rows") != null) {
                    total = (Integer) map.get("total");
                    final MendianModel[] helpModels = JsonUtils.getObjectMapper().convertValue
                            (map.get
                                    ("rows"), MendianModel[].class);

                    mendianModelList.addAll(Arrays.asList(helpModels));
                    if (mendianModelList.size() != 0) {
                        zidianAdapter.notifyDataSetChanged(); // 追加到弹框已显示的列表，保持滚动位置
                        // The click handler is set again over the same shared list, so positions
                        // also index the appended entries.
                        zidianAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
                            @Override
                            public void onItemClick(View view, int i) {
                                popupWindow.dismiss();
                                page = 0;
                                city_tv.setText(mendianModelList.get(i).name);
                                storeId = mendianModelList.get(i).id + "";
                                ctrlKey = mendianModelList.get(i).ctrlKey;
                                devTid = mendianModelList.get(i).devTid;

                                yuyueList(storeId, 0, 10);
                                webView.loadUrl(URLUtils.BASE_URL_APP + "hfive/index?sore=" + storeId);

                                SharedPreferences settings = getSharedPreferences("jmmendian", MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("mendianname", mendianModelList.get(i).name);
                                editor.commit();

                                SharedPreferences settings2 = getSharedPreferences("jmmendianId", MODE_PRIVATE);
                                SharedPreferences.Editor editor2 = settings2.edit();
                                editor2.putString("ctrlKey", ctrlKey);
                                editor2.putString("devTid", devTid);
                                editor2.commit();
                            }
                        });
                    }
                }

            }
        });
    }


    // 返回 boolean ，判断是否滑到底部
    protected boolean isSlideToBottom(RecyclerView recyclerView) {
        // Counts as bottom when the visible extent plus the scrolled offset covers the full range;
        // e.g. extent 400 and offset 600 against range 1000 gives true. A null view is treated as
        // not at the bottom.
        return recyclerView != null && (recyclerView.computeVerticalScrollExtent() + recyclerView
                .computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange());
    }


    /**
     * Changes the alpha of this activity's window attributes; 0.5 dims the screen behind the popup
     * and 1.0 restores it.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }


    @Override
    public void initData() {

        // JavaScript and DOM storage are enabled for the embedded page; from Lollipop on, mixed
        // content is allowed, so HTTP resources may load inside an HTTPS page.
        final WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);//从网络获取图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.loadUrl(URLUtils.BASE_URL_APP + "hfive/index?sore=" + storeId);
        Log.e("------------加盟---:", URLUtils.BASE_URL_APP + "hfive/index?sore=" + storeId);

        initAdapter();
    }

    private void initAdapter() {
        // The adapter is built on list itself, so yuyueList edits the same list the adapter reads.
        mAdapter = new YuyueAdapter(this, R.layout.item_jiameng_shouye, list);
        mAdapter.openLoadMore(pageSize, true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    public void initView() {

    }

    @Override
    public void setViewClickListener() {
        // Uses mAdapter, so initAdapter must have run before this method or the call throws
        // NullPointerException.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mAdapter.setOnLoadMoreListener(this);

        mAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // Hands the tapped order to YuyueDetailActivity under the key model.
                map.put("model", list.get(i));
                skipIntent(YuyueDetailActivity.class, map, false);
            }
        });

    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showTitle() {

    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {
        // Only the first ten stores are fetched here; the header and the selection come from this
        // call's callback.
        mendianList(0, 10);
    }

    @Override
    public Object getValue(Enum type) {
        return null;
    }

    @Override
    public void updateUI(Object params, Enum type) {

    }

    @Override
    public void onRefresh() {

        // The spinner is turned off right after the request is sent, not when its reply arrives;
        // page is reset so the next load-more asks for offset 10.
        page = 0;
        yuyueList(storeId, 0, 10);
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // page counts pages already asked for; e.g. from 0 the first load-more requests offset 10,
        // and a failed load-more undoes the increment in yuyueList.
        page++;
        int offset = page * 10;

        yuyueList(storeId, offset, 10);
    }

    /**
     * Total order count from the latest orders reply, used to decide whether a later page is
     * appended.
     */
    int total2;
    int page = 0;
    /**
     * page2 pages the popup store list independently of page, which pages orders.
     */
    int page2 = 0;

    //门店预约订单列表

    public void yuyueList(String id, int offset, int limit) {

        // Posts the store id as sore with offset and limit; offset 0 marks a fresh load and any
        // other offset a load-more, which decides both the failure and the success handling.
        RequestParams params = new RequestParams();

        params.put("sore", id);
        params.put("offset", offset);
        params.put("limit", limit);
        AsyncHttpUtil.ParamsPost(this, URLUtils.CHAKAN_MENDIAN_ORDER, params, new AsyncHttpUtil
                .InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable error, String content) {
                // Only load-more failures are rolled back; a failed first page leaves list and
                // page as they were.
                if (offset > 0) {
                    page--;
                    mAdapter.notifyDataChangedAfterLoadMore(false); // 不自动重试；刷新时再从第一页取
                }
            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                @SuppressWarnings("unchecked")
                final HashMap<String, Object> map = JsonUtils.getObjectMapper().convertValue

                        (fromValue, HashMap.class);
                if (map.get("rows") != null) {
                    total2 = (Integer) map.get("total");
                    final ShouyeModel[] shouyeModels = JsonUtils.getObjectMapper().convertValue(map.get
                            ("rows"), ShouyeModel[].class);

                    // 首页数据替换列表，后续页追加
                    if (offset == 0) {
                        list.clear();
                        list.addAll(Arrays.asList(shouyeModels));
                        refreshPage(0, list, mAdapter, null, mRecyclerView, total2);
                    } else {
                        // An offset at or beyond total2 appends nothing but still calls
                        // refreshPage with mode 1 and the unchanged list; e.g. total2 20 and
                        // offset 20 take the else branch.
                        if (offset < total2) {
                            list.addAll(Arrays.asList(shouyeModels));
                            refreshPage(1, list, mAdapter, null, mRecyclerView, total2);
                        } else {
                            refreshPage(1, list, mAdapter, null, mRecyclerView, total2);
                        }
                    }

                }
            }
        });
    }
}
