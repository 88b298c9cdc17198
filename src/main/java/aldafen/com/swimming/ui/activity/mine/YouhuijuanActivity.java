/*
 * Lists the user's coupons for the current store in a single-column RecyclerView, fetched from
 * MY_COUPON in pages of 10 selected by offset. initData builds the adapter, reads the store id
 * saved in the "mendian" preferences and registers a receiver for "refresh_action" broadcasts.
 * getDataNet then loads the first page with that id. Pull-to-refresh and the broadcast both reset
 * page and reload offset 0, and load-more advances page. The response handler then replaces the
 * list for offset 0 or extends it otherwise. Tapping a coupon opens YouhuijuanDetailActivity with
 * that coupon under "model".
 */
package aldafen.com.swimming.ui.activity.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.model.YouhuijuanModel;
import aldafen.com.swimming.ui.adapter.mine.YouhuijuanAdapter;
import aldafen.com.swimming.utils.AsyncHttpUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.RequestParams;
import com.nicodelee.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 优惠券列表
 */
@ContentView(R.layout.ac_list)
public class YouhuijuanActivity extends ActivityDirector implements BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {


    @ViewInject(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @ViewInject(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    YouhuijuanAdapter mAdapter;
    /**
     * The same instance is handed to the adapter and to refreshPage and is indexed by item taps.
     */
    List<YouhuijuanModel> list = new ArrayList<YouhuijuanModel>();
    /**
     * Zero-based page counter behind the request offset (page * 10); a failed load-more steps it
     * back by one.
     */
    int page = 0;
    /**
     * Row count from the last successful response, compared against load-more offsets.
     */
    int total;
    /**
     * Read once in initData; it is an empty string when no store id has been saved, and that value
     * is still sent with every request.
     */
    String storeId;

    @Override
    public void initData() {

        initAdapter();
        // This has to run before getDataNet, which passes storeId to the first request.
        storeId= getSharedPreferences("mendian", Context.MODE_PRIVATE).getString("storeId", "");
        //注册广播接受者
        broadcastReceiver = new Receiver();
        IntentFilter filter = new IntentFilter("refresh_action");
        // This is registered here and unregistered in onDestroy, so the receiver reloads the first
        // page on any "refresh_action" broadcast that arrives in between.
        registerReceiver(broadcastReceiver, filter);
    }

    private void initAdapter() {
        mAdapter = new YouhuijuanAdapter(YouhuijuanActivity.this, R.layout.item_youhuijuan, list);
        mAdapter.openLoadMore(pageSize, true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initView() {

    }

    @Override
    public void setViewClickListener() {

        mSwipeRefreshLayout.setOnRefreshListener(YouhuijuanActivity.this);
        // mAdapter comes from initAdapter inside initData, so initData must have run first.
        mAdapter.setOnLoadMoreListener(YouhuijuanActivity.this);
        mAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("model", list.get(i));
                skipIntent(YouhuijuanDetailActivity.class, hashMap, false);

            }
        });
    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showTitle() {
        initTitle("优惠券", true);
    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {

        youhuijuanList(0, 10,storeId);

    }

    @Override
    public Object getValue(Enum object) {
        return null;
    }

    @Override
    public void updateUI(Object params, Enum object) {

    }

    @Override
    public void onRefresh() {
        // Resetting page makes later load-mores count from the first page again; the spinner is
        // cleared right after the request is sent, not when the response arrives.
        page = 0;
        youhuijuanList(0, 10,storeId);
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // From page 0 the first load-more asks for offset 10.
        page++;
        int offset = page * 10;
        youhuijuanList(offset, 10,storeId);
    }


    @Override
    public void rightImgClick() {
        super.rightImgClick();
        showShortToast("分享");
    }

    /**
     * 优惠列表
     */
    public void youhuijuanList(final int offset, final int limit,String storeId) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("offset", offset);
        requestParams.put("limit", limit);
        requestParams.put("sore", storeId);
        AsyncHttpUtil.ParamsPost(this, URLUtils.MY_COUPON, requestParams, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable error, String content) {
                // Only load-more requests roll back: page-- undoes the increment from
                // onLoadMoreRequested, so a failure at offset 20 leaves page at 1 and the next
                // load-more asks for offset 20 again. A failed first-page request changes nothing.
                if (offset > 0) {
                    page--;
                    mAdapter.notifyDataChangedAfterLoadMore(false); // 不自动重试；刷新时再从第一页取
                }
            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {

                HashMap subscribeModelsHashMap = JsonUtils.getObjectMapper().convertValue(fromValue, HashMap.class);
                // A response whose map has no "rows" entry leaves the list, total and adapter
                // untouched.
                if (subscribeModelsHashMap.get("rows") != null) {

                    total = (Integer) subscribeModelsHashMap.get("total");
                    YouhuijuanModel[] subscribeModels = JsonUtils.getObjectMapper().convertValue(subscribeModelsHashMap.get("rows"), YouhuijuanModel[].class);
                    // The branch is chosen by offset rather than page, so every offset-0 call
                    // (first load, refresh or broadcast) clears the list before adding the new
                    // rows.
                    if (offset == 0) {
                        list.clear();
                        list.addAll(Arrays.asList(subscribeModels));
                        refreshPage(0, list, mAdapter, null, mRecyclerView, total);

                    } else {

                        // With total 25, offset 20 appends the last 5 rows, while offset 30 adds
                        // nothing but still calls refreshPage with the unchanged list.
                        if (offset < total) {
                            list.addAll(Arrays.asList(subscribeModels));
                            refreshPage(1, list, mAdapter, null, mRecyclerView, total);

                        } else {
                            refreshPage(1, list, mAdapter, null, mRecyclerView, total);
                        }
                    }

                }

            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same receiver instance that initData registered.
        unregisterReceiver(broadcastReceiver);

    }

    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 从第一页重新加载,避免已翻页时重复追加
            page = 0;
            youhuijuanList(0, 10,storeId);
        }
    }
    /**
     * Null until initData creates and registers it.
     */
    Receiver broadcastReceiver = null;
}
