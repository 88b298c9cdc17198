/*
 * Shows a paged list of course entries with pull-to-refresh, ten entries per request. initData
 * builds the adapter over the shared list, and setViewClickListener wires refresh, load-more and
 * item taps. getDataNet loads the first page. onRefresh resets page to 0 and onLoadMoreRequested
 * raises it; kechengList then posts offset and limit. On success it replaces the list when page is
 * 0, appends otherwise, and passes the list and total to refreshPage.
 */
package aldafen.com.swimming.ui.activity.shouye;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.model.ShouyeModel;
import aldafen.com.swimming.ui.adapter.shouye.KechengAdapter;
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

@ContentView(R.layout.ac_list)
public class KechengListActivity extends ActivityDirector implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.recycler_view)
    RecyclerView mRecyclerView;
    KechengAdapter mAdapter;
    @ViewInject(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;


    /**
     * Backing list shared with the adapter. It is changed in place, so the adapter sees new rows
     * without being rebuilt.
     */
    List<ShouyeModel> list = new ArrayList<>();

    /**
     * Zero-based page index. The success callback reads it to choose between replacing and
     * appending, so it must be updated before kechengList is called.
     */
    int page = 0;
    /**
     * Row count the server reported in the last response that had rows.
     */
    int total;

    @Override
    public void initData() {
        initAdapter();
    }

    private void initAdapter() {
        mAdapter = new KechengAdapter(this, R.layout.item_shouye_kecheng, list);
        mAdapter.openLoadMore(pageSize, true);
        // A one-column grid lays the items out as a single vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initView() {


    }

    @Override
    public void setViewClickListener() {

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // mAdapter must already exist here, so initAdapter, reached through initData, has to run
        // before this method.
        mAdapter.setOnLoadMoreListener(this);

        mAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                HashMap<String, Object> map = new HashMap<>();
                // Position i indexes the same list the adapter shows, so the tapped entry goes to
                // the detail screen under the key "model".
                map.put("model", list.get(i));
                skipIntent(KechengDetailActivity.class, map, false);
            }
        });


    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showTitle() {

        initTitle("课程资料列表", true);
    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {

        kechengList(0, 10);

    }

    @Override
    public Object getValue(Enum e) {

        return null;
    }

    @Override
    public void updateUI(Object params, Enum e) {


    }

    @Override
    public void onRefresh() {
        page = 0;
        kechengList(0, 10);

        // The spinner is stopped as soon as the request is sent, not when its response arrives.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        page++;
        // The offset grows by ten per page: page 1 gives offset 10 and page 2 gives 20.
        int offset = page * 10;
        kechengList(offset, 10);
    }

    public void kechengList(final int offset, int limit) {
        RequestParams params = new RequestParams();
        params.put("offset", offset);
        params.put("limit", limit);
        AsyncHttpUtil.ParamsPost(KechengListActivity.this, URLUtils.COURSE_LIST, params, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostSuccess(int i, Object fromValue) {

                HashMap hashMap = JsonUtils.getObjectMapper().convertValue(fromValue, HashMap.class);
                // A response without "rows" leaves the list, total and paging untouched.
                if (hashMap.get("rows") != null) {

                    // The cast expects the mapper to have produced an Integer for "total".
                    total = (int) hashMap.get("total");

                    ShouyeModel[] shouyeModels = JsonUtils.getObjectMapper().convertValue(hashMap.get("rows"), ShouyeModel[].class);

                    if (page == 0) {
                        list.clear();
                        list.addAll(Arrays.asList(shouyeModels));
                        refreshPage(0, list, mAdapter, null, mRecyclerView, total);
                    } else {
                        // Example with total 25: page 2 (offset 20) is appended. Page 3 (offset
                        // 30) adds nothing and only refreshes with the existing list.
                        if (offset < total) {
                            list.addAll(Arrays.asList(shouyeModels));
                            refreshPage(1, list, mAdapter, null, mRecyclerView, total);
                        } else {
                            refreshPage(1, list, mAdapter, null, mRecyclerView, total);
                        }
                    }
                }

            }

            @Override
            public void onPostFailure(Throwable error, String content) {

            }
        });

    }


}
