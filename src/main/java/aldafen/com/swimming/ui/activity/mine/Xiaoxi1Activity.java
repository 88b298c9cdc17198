/*
 * Shows the user's message list in a single-column RecyclerView, fetched from MESSAGE_LIST in
 * pages of 10 rows selected by offset. initData builds the adapter, setViewClickListener then
 * wires pull-to-refresh, load-more and item taps onto it, and getDataNet requests the first page.
 * Refresh resets page to 0 and load-more increments it. The response handler then either replaces
 * or extends the shared list before handing it to refreshPage. Tapping a row passes that row's
 * model to Xiaoxi2Activity under the key "model".
 */
package aldafen.com.swimming.ui.activity.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.model.XiaoxiModel;
import aldafen.com.swimming.ui.adapter.mine.XiaoxiAdapter;
import aldafen.com.swimming.utils.AsyncHttpUtil;
import aldafen.com.swimming.utils.RecycleViewDivider;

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
 * 消息通知
 */
@ContentView(R.layout.ac_list)
public class Xiaoxi1Activity extends ActivityDirector implements BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {


    @ViewInject(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @ViewInject(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    XiaoxiAdapter mAdapter;
    /**
     * The same instance is passed to the adapter and to refreshPage, and is the one indexed by
     * item taps, so row positions and list indexes line up.
     */
    List<XiaoxiModel> list = new ArrayList<XiaoxiModel>();
    /**
     * Zero-based page counter; the request offset is page * 10, so page 2 asks for rows starting
     * at offset 20.
     */
    int page = 0;
    /**
     * Row count reported by the server in the last successful response, used to tell whether a
     * load-more offset is already past the end.
     */
    int total;

    @Override
    public void initData() {
        initAdapter();
    }

    private void initAdapter() {
        mAdapter = new XiaoxiAdapter(Xiaoxi1Activity.this, R.layout.item_xiaoxi, list);
        mAdapter.openLoadMore(pageSize, true);
        mRecyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.color999)));
        // A GridLayoutManager with a span count of 1 lays the rows out as a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initView() {

    }

    @Override
    public void setViewClickListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // mAdapter is only created in initData, so initData must already have run when this is
        // called.
        mAdapter.setOnLoadMoreListener(this);
        mAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {

                HashMap<String, Object> hashMap=new HashMap<>();
                // i indexes the shared list, so the tapped row's model is exactly what the detail
                // screen reads back under "model".
                hashMap.put("model",list.get(i));
                skipIntent(Xiaoxi2Activity.class,hashMap,false);

            }
        });
    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showTitle() {
        initTitle("消息通知", true);
    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {
        xiaoxiList(0, 10);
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
        // Resetting page makes the response count as a first page, which replaces the list; the
        // spinner is cleared right after the request is sent, without waiting for the response.
        page = 0;
        xiaoxiList(0, 10);
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // The counter advances before the offset is computed, so from page 0 the first load-more
        // asks for offset 10, limit 10.
        page++;
        int offset = page * 10;
        xiaoxiList(offset, 10);
    }

    /**
     * 消息列表
     */
    public void xiaoxiList(final int offset, final int limit) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("offset", offset);
        requestParams.put("limit", limit);
        AsyncHttpUtil.ParamsPost(this, URLUtils.MESSAGE_LIST, requestParams, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable error, String content) {

            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {

                // A response whose map has no "rows" entry leaves the list, total and adapter
                // untouched.
                HashMap subscribeModelsHashMap = JsonUtils.getObjectMapper().convertValue(fromValue, HashMap.class);
                if (subscribeModelsHashMap.get("rows") != null) {
                    total=(Integer)subscribeModelsHashMap.get("total");
                    XiaoxiModel[] subscribeModels = JsonUtils.getObjectMapper().convertValue(subscribeModelsHashMap.get("rows"), XiaoxiModel[].class);
                    // The branch is chosen by page rather than offset, so a refresh (page reset to
                    // 0) clears the list before the new rows go in.
                    if (page==0)
                    {
                        list.clear();
                        list.addAll(Arrays.asList(subscribeModels));
                        refreshPage(0,list,mAdapter,null,mRecyclerView,total);

                    }else{

                        // With total 25, offset 20 is below it and its rows are appended, while
                        // offset 30 is not, so no rows are added and refreshPage still runs with
                        // the unchanged list.
                        if (offset<total)
                        {
                            list.addAll(Arrays.asList(subscribeModels));
                            refreshPage(1,list,mAdapter,null,mRecyclerView,total);

                        }else{
                            refreshPage(1,list,mAdapter,null,mRecyclerView,total);
                        }
                    }

                }

            }
        });


    }
}
