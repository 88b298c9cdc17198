/*
 * Lists the orders returned for a fixed status of "1", ten at a time, with pull-to-refresh,
 * load-more, and a tap that opens OrderDetailActivity. The first page is requested from
 * getDataNet, again on every onStart, and whenever the host activity receives a "refresh_action"
 * broadcast through Receiver, which initData registers and onDestroy unregisters. orderList sends
 * offset, limit and status; on success it replaces list for offset 0 and appends otherwise. When a
 * later page fails, the page counter steps back.
 */
package aldafen.com.swimming.ui.fragment;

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
import aldafen.com.swimming.app.ActivityBuilder.Impl.FragmentDirector;
import aldafen.com.swimming.model.OrderModel;
import aldafen.com.swimming.ui.activity.mine.OrderDetailActivity;
import aldafen.com.swimming.ui.adapter.mine.OrderAdapter;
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
 * #未完成订单
 */

@ContentView(R.layout.fragment_dingdan)
public class UnFinishFragment extends FragmentDirector implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(R.id.recycler_view)
	RecyclerView mRecyclerView;
	@ViewInject(R.id.swipeLayout)
	SwipeRefreshLayout mSwipeRefreshLayout;
	OrderAdapter mAdapter;
	List<OrderModel> list = new ArrayList<>();
	/**
	 * Zero-based page index; offsets are page * 10.
	 */
	int page = 0;
	int total;

	@Override
	public void initData() {
		initAdapter();
		// The receiver is registered on the host activity, so it has to be removed in onDestroy or
		// it stays attached to that activity.
		broadcastReceiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter("refresh_action");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start reloads from the first page and resets the counter, so load-more continues
		// from offset 10.
		page = 0;
		orderList(0, 10);
	}

	private void initAdapter() {
		mAdapter = new OrderAdapter(getActivity(), R.layout.item_order, list);
		mAdapter.openLoadMore(pageSize, true);
		mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
		mRecyclerView.setAdapter(mAdapter);
	}

	@Override
	public void initView() {

	}

	@Override
	public void setViewClickListener() {
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mAdapter.setOnLoadMoreListener(this);
		mAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				HashMap<String, Object> map = new HashMap<>();
				map.put("model", list.get(position));
				skipIntent(OrderDetailActivity.class, map, false);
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
		orderList(0, 10);
	}

	@Override
	public void onNetChange() {

	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (getView() != null) {
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public Object getValue(Enum valueType) {
		return null;
	}

	@Override
	public void updateUI(Object value, Enum valueType) {

	}

	@Override
	public void onRefresh() {
		page = 0;
		orderList(0, 10);
		// The spinner is hidden right after the request is sent, not when the response arrives.
		if (mSwipeRefreshLayout.isRefreshing()) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onLoadMoreRequested() {
		// For example, page 1 becomes 2 and the request asks for rows from offset 20.
		page++;
		int offset = page * 10;
		orderList(offset, 10);
	}

	public void orderList(int offset, int limit) {
		RequestParams params = new RequestParams();
		params.put("offset", offset);
		params.put("limit", limit);
		// Every request sends the same status value.
		params.put("status", "1");
		AsyncHttpUtil.ParamsPost(getActivity(), URLUtils.ORDER_LIST, params, new AsyncHttpUtil.InternetResultListener() {
			@Override
			public void onPostStart() {

			}

			@Override
			public void onPostFailure(Throwable t, String strMsg) {
				// A failed first page changes neither page nor the adapter.
				if (offset > 0) {
					// For example, if page 2 (offset 20) fails, page returns to 1, so the next
					// load-more computes offset 20 again.
					page--;
					mAdapter.notifyDataChangedAfterLoadMore(false); // 不自动重试；刷新时再从第一页取
				}
			}

			@Override
			public void onPostSuccess(int statusCode, Object values) {
				HashMap hashMap = JsonUtils.getObjectMapper().convertValue(values, HashMap.class);
				if (hashMap.get("rows") != null) {
					total = (int) hashMap.get("total");
					OrderModel[] helpModels = JsonUtils.getObjectMapper().convertValue(hashMap.get("rows"), OrderModel[].class);
					// Replace or append is decided by the request's own offset, not by the shared
					// page counter.
					if (offset == 0) {
						list.clear();
						list.addAll(Arrays.asList(helpModels));
						refreshPage(0, list, mAdapter, null, mRecyclerView, total);
					} else {
						// With total 25, offset 20 appends its rows, while offset 30 only
						// refreshes the unchanged list.
						if (offset < total) {
							list.addAll(Arrays.asList(helpModels));
							refreshPage(1, list, mAdapter, null, mRecyclerView, total);
						} else {
							refreshPage(1, list, mAdapter, null, mRecyclerView, total);
						}
					}
				}
			}
		});
	}

	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast restarts paging from the first page, just like pull-to-refresh.
			page = 0;
			orderList(0, 10);
		}
	}

	/**
	 * Null until initData creates it.
	 */
	Receiver broadcastReceiver = null;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in initData; it uses the same activity obtained through
		// getActivity().
		getActivity().unregisterReceiver(broadcastReceiver);
	}
}
