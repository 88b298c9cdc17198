/*
 * Shows the teachers available for a booking and turns the user's choice into either a submitted
 * order or a hand-off to AddBeizhuActivity. initData copies itemId, begin, storeId and type from
 * the launching intent and registers a receiver that finishes the screen on close_action.
 * teacherList posts begin and itemId; each success rebuilds the adapter over the shared list,
 * which always ends with a fixed entry whose id is "0". A tap opens a two-button dialog. One
 * button posts the order through save_order, which on success finishes and broadcasts close_action
 * with storeId and a day taken from begin; the other forwards the booking fields.
 */
package aldafen.com.swimming.ui.activity.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.model.YuyueModel;
import aldafen.com.swimming.ui.adapter.yuyue.TeacherAdapter;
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
public class SelectTeacherActivity extends ActivityDirector implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewInject(R.id.recycler_view)
    RecyclerView mRecyclerView;
    TeacherAdapter mAdapter;
    /**
     * itemId, begin, storeId and type are set once in initData and reused by the teacher query,
     * the order post and the extras passed to AddBeizhuActivity; save_order also splits begin on
     * its first space.
     */
    String itemId;
    String begin;
    String storeId;
    int type;
    /**
     * Backing list shared with every TeacherAdapter built here; it is cleared and refilled on each
     * successful query, so adapter positions index straight into it.
     */
    List<YuyueModel> list=new ArrayList<>();
    /**
     * Created and registered in initData and unregistered in onDestroy, so the two calls must stay
     * paired.
     */
    Receiver broadcastReceiver=null;
    @Override
    public void initData() {
        // getExtras() must be non-null and hold all four keys; the type value is unboxed from an
        // Integer, so a missing type fails at this line.
        itemId=(String)getIntent().getExtras().get("itemId");
        begin=(String)getIntent().getExtras().get("begin");
        storeId=(String)getIntent().getExtras().get("storeId");
        type=(Integer)getIntent().getExtras().get("type");

        broadcastReceiver=new Receiver();
        // 注册BroadcastReceiver
        IntentFilter filter = new IntentFilter("close_action");
        // Any close_action broadcast finishes this screen, including the ordered one that
        // save_order sends.
        registerReceiver(broadcastReceiver, filter);
        initAdapter();
    }
    private void initAdapter() {
    }
    @Override
    public void initView() {

    }

    @Override
    public void setViewClickListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showTitle() {
        initTitle("选择老师",true);
    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {
        // Initial load uses the same request as a pull-to-refresh.
        teacherList(begin,itemId);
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
        teacherList(begin,itemId);
        // teacherList only queues the request and returns, so the spinner is cleared at once
        // rather than when the response arrives.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void onLoadMoreRequested() {

    }
    /**
     * Posts the parameters to the teacher endpoint; the result is handled only in onPostSuccess,
     * and a failure leaves the current list as it is.
     */
    public void teacherList(String begin,String itemId){
        RequestParams params=new RequestParams();
        params.put("begin",begin);
        params.put("itemId",itemId);
        AsyncHttpUtil.ParamsPostKong(this, URLUtils.KEYUYUE_TEACHER, params, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {
            }

            @Override
            public void onPostFailure(Throwable error, String content) {
            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                // A response value equal to the string "OK" is treated as having no teachers: the
                // list then holds only the fixed entry with id "0".
                if(fromValue.equals("OK")){
                    list.clear();
                    YuyueModel yuyueModel=new YuyueModel();
                    yuyueModel.name="到店分配";
                    yuyueModel.headImg="0";
                    yuyueModel.id="0";
                    list.add(yuyueModel);
                    // A new adapter and layout manager are installed on each success instead of
                    // notifying the old adapter, so the click listener has to be attached again to
                    // the new adapter.
                    mAdapter = new TeacherAdapter(SelectTeacherActivity.this, R.layout.item_teacher, list);
                    mAdapter.openLoadMore(pageSize, true);
                    mRecyclerView.setLayoutManager(new GridLayoutManager(SelectTeacherActivity.this, 1));
                    mRecyclerView.setAdapter(mAdapter);
                    mAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                           creatDoubleDialog(list.get(position).id);
                        }
                    });

                }else{
                    // Otherwise the value is mapped to a YuyueModel array and the fixed entry is
                    // appended after it; for example, three teachers give four rows, with the
                    // fixed entry at position 3.
                    YuyueModel[] yuyueModels= JsonUtils.getObjectMapper().convertValue(fromValue, YuyueModel[].class);
                    list.clear();
                    list.addAll(Arrays.asList(yuyueModels));
                    YuyueModel yuyueModel=new YuyueModel();
                    yuyueModel.name="到店分配";
                    yuyueModel.headImg="0";
                    yuyueModel.id="0";
                    list.add(yuyueModel);
                    mAdapter = new TeacherAdapter(SelectTeacherActivity.this, R.layout.item_teacher, list);
                    mAdapter.openLoadMore(pageSize, true);
                    mRecyclerView.setLayoutManager(new GridLayoutManager(SelectTeacherActivity.this, 1));
                    mRecyclerView.setAdapter(mAdapter);
                    mAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            creatDoubleDialog(list.get(position).id);
                        }
                    });
                }
            }
        });
    }
    /**
     * teacherId is the id of the tapped row and is "0" for the fixed entry; each button dismisses
     * the dialog before acting.
     */
    public void creatDoubleDialog(final String teacherId){

        final Dialog dialog = new Dialog(this,R.style.MyDialog1);
        dialog.setContentView(R.layout.dialog_bottom_double1);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.mystyle);
        TextView quxiao_tv=(TextView)dialog.findViewById(R.id.quxiao);
        TextView baocun_tv=(TextView)dialog.findViewById(R.id.baocun);
        quxiao_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The quxiao button submits the order straight away with the chosen teacher.
                save_order(teacherId);

            }
        });
        baocun_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The baocun button forwards all booking fields, including teacherId, to
                // AddBeizhuActivity without posting anything here.
                HashMap<String,Object> map=new HashMap<>();
                map.put("itemId",itemId);
                map.put("storeId",storeId);
                map.put("teacherId",teacherId);
                map.put("begin",begin);
                map.put("type",type);
                skipIntent(AddBeizhuActivity.class, map,false);
            }
        });
    }
    /**
     * The order is posted under the keys items, reservationTeacherid, sore, arriveTime and type,
     * which map to itemId, teacherId, storeId, begin and type.
     */
    public void save_order(String teacherId){
        RequestParams params=new RequestParams();
        params.put("items",itemId);
        params.put("reservationTeacherid",teacherId);
        params.put("sore",storeId);
        params.put("arriveTime",begin);
        params.put("type",type);
        AsyncHttpUtil.ParamsMsgPost(this, URLUtils.SAVE_ORDER, params, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {
            }

            @Override
            public void onPostFailure(Throwable error, String content) {
            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                showShortToast("预约订单提交成功");
                // finish only requests that the screen close, so the broadcast below still goes
                // out from this instance.
                finish();
                // The part of begin before its first space becomes the day extra; for example,
                // begin "d t" gives day "d", and a begin with no space is sent whole.
                String[] arr=begin.split(" ");
                Intent intent=new Intent();
                intent.setAction("close_action");
                intent.putExtra("storeId", storeId);
                intent.putExtra("day", arr[0]);
                // Sent as an ordered broadcast on close_action, so every registered receiver,
                // including this class's Receiver, gets the storeId and day.
                sendOrderedBroadcast(intent, null);
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registerReceiver call in initData.
        unregisterReceiver(broadcastReceiver);
    }
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
