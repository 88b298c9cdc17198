/*
 * Lists the items that can be booked for a store and start time, lets the user tick several, and
 * passes the ticked ids on to SelectTeacherActivity. initData reads storeId, begin and type from
 * the launching intent. getDataNet and pull-to-refresh call projectList, which rebuilds the
 * adapter over list. Item taps flip each model's isClick, and rightTextClick joins the ticked ids.
 * A "close_action" broadcast finishes the screen; the receiver is registered in initData and
 * unregistered in onDestroy.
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
import android.view.ViewGroup;
import android.widget.ImageView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.model.YuyueModel;
import aldafen.com.swimming.ui.adapter.yuyue.ProjectAdapter;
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
public class SelectProjectActivity extends ActivityDirector implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewInject(R.id.recycler_view)
    RecyclerView mRecyclerView;
    ProjectAdapter mAdapter;
    /**
     * Shared by the adapter and the item click handler; it is refilled in place with clear and
     * addAll, so both see the same objects.
     */
    final List<YuyueModel> list = new ArrayList<>();
    String storeId;
    String begin;
    /**
     * Set to false when the server replies "OK" with no items, which blocks the next step.
     */
    boolean isCanClick = true;
    /**
     * Not used here; it is only passed through to SelectTeacherActivity.
     */
    int type;
    @Override
    public void initData() {
        // The launching intent must carry all three extras, and type must be an Integer because it
        // is unboxed.
        storeId = (String) getIntent().getExtras().get("storeId");
        begin = (String) getIntent().getExtras().get("begin");
        type = (Integer) getIntent().getExtras().get("type");
        broadcastReceiver = new Receiver();
        IntentFilter filter = new IntentFilter("close_action");
        registerReceiver(broadcastReceiver, filter);
        initAdapter();
    }

    private void initAdapter() {

    }

    Receiver broadcastReceiver = null;
    /**
     * Any broadcast with action "close_action" closes this screen.
     */
    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void setViewClickListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void showTitle() {
        // The right-hand title text "下一步" triggers rightTextClick.
        initTitle("选择项目", R.drawable.return1, "下一步", 0);
    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {
        projectList(begin,storeId);
    }

    @Override
    public Object getValue(Enum type) {
        return null;
    }

    @Override
    public void updateUI(Object params, Enum type) {

    }

    /**
     * Ticked ids are joined with commas and the trailing comma is dropped, so ticked ids 3 and 7
     * give "3,7," and then "3,7". If nothing is ticked, itemId_new stays empty and a toast asks
     * for at least one choice.
     */
    @Override
    public void rightTextClick() {
        super.rightTextClick();
        String itemId = "";
        String itemId_new = "";
        for (int i=0; i<list.size(); i++) {
            if (list.get(i).isClick) {
                itemId = itemId+list.get(i).id+",";
            }
        }
        if (itemId.contains(",")) {
            itemId_new = itemId.substring(0,itemId.length()-1);
        }
        // Checked after joining: once an empty reply has been seen, the next step is refused even
        // if list still holds items ticked earlier.
        if (isCanClick) {
            if (itemId_new != null && !itemId_new.equals("")) {
                HashMap<String,Object> map = new HashMap<String, Object>();
                map.put("itemId",itemId_new);
                map.put("storeId",storeId);
                map.put("begin",begin);
                map.put("type",type);
                skipIntent(SelectTeacherActivity.class,map,false);
            } else {
                showShortToast("请至少选择一个项目");
            }
        } else {
            showShortToast("无项目可选择");
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped right away; the list updates later, when the response arrives.
        projectList(begin,storeId);
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMoreRequested() {

    }

    /**
     * Posts begin and storeId and rebuilds the recycler view from the reply, either as an empty
     * view or as a fresh adapter over list.
     */
    public void projectList(String begin, String storeId) {
        RequestParams params = new RequestParams();
        params.put("begin",begin);
        params.put("storeId",storeId);
        AsyncHttpUtil.ParamsPostKong(this, URLUtils.KEYUYUE_ITEMS, params, new AsyncHttpUtil.InternetResultListener() {

            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable error, String content) {

            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                // The plain string "OK" means no items. The adapter gets null data plus an empty
                // view, and list is left untouched.
                if (fromValue.equals("OK")) {
                    isCanClick = false;
                    View emptyView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
                    mAdapter = new ProjectAdapter(SelectProjectActivity.this, R.layout.item_project, null);
                    mAdapter.openLoadMore(pageSize, true);
                    mRecyclerView.setLayoutManager(new GridLayoutManager(SelectProjectActivity.this, 1));
                    mRecyclerView.setAdapter(mAdapter);
                    mAdapter.setEmptyView(emptyView);
                } else {
                    isCanClick = true;
                    YuyueModel[] yuyueModels = JsonUtils.getObjectMapper().convertValue(fromValue, YuyueModel[].class);
                    // Replacing the models also clears every earlier tick, because fresh models
                    // are loaded.
                    list.clear();
                    list.addAll(Arrays.asList(yuyueModels));
                    mAdapter = new ProjectAdapter(SelectProjectActivity.this, R.layout.item_project, list);
                    mAdapter.openLoadMore(pageSize, true);
                    mRecyclerView.setLayoutManager(new GridLayoutManager(SelectProjectActivity.this, 1));
                    mRecyclerView.setAdapter(mAdapter);

                    mAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            ImageView gou_iv = (ImageView) view.findViewById(R.id.gou_iv);
                            // The model's flag is flipped and the check mark follows the new
                            // state, so the icon and isClick stay in step.
                            boolean isClick = list.get(position).isClick;
                            list.get(position).isClick = !list.get(position).isClick;

                            isClick = !isClick;
                            if (isClick) {
                                gou_iv.setVisibility(View.VISIBLE);
                            } else {
                                gou_iv.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        unregisterReceiver(broadcastReceiver);
    }
}
