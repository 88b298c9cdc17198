/*
 * Drives a booking screen: it loads a paged list of MendianModel entries for the device location
 * and city, lets the user pick one from a dropdown popup, and requests YuyueModel time slots for
 * the picked storeId and one of seven day cells, which it lists in mRecyclerView. The picked
 * storeId and its name are saved in the "mendian" SharedPreferences file and restored in showView,
 * so the saved entry wins when it still appears in the first page. Shared fields tie the
 * asynchronous callbacks together: mendianModelList backs both the first-page check and the popup
 * adapter, page and total drive popup paging, and storeId, date and type feed each slot request
 * and the booking intent. getInfo fills memberCard, which gates every slot tap. While the view
 * exists, a receiver for the "close_action" broadcast reloads slots and member info.
 */
package aldafen.com.swimming.ui.fragment;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.FragmentDirector;
import aldafen.com.swimming.app.AppDataUtils;
import aldafen.com.swimming.model.MendianModel;
import aldafen.com.swimming.model.UserModel;
import aldafen.com.swimming.model.YuyueModel;
import aldafen.com.swimming.ui.activity.mine.MyOrderActivity;
import aldafen.com.swimming.ui.activity.mine.SelectProjectActivity;
import aldafen.com.swimming.ui.adapter.yuyue.AddressAdapter;
import aldafen.com.swimming.ui.adapter.yuyue.YuyueAdapter;
import aldafen.com.swimming.utils.AsyncHttpUtil;
import aldafen.com.swimming.utils.DateUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.RequestParams;
import com.nicodelee.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils annotations bind the layout and fill each view field by id; every method that touches
 * a view field assumes that binding has already happened.
 */
@ContentView(R.layout.fragment_yuyue)
public class YuyueFragment extends FragmentDirector {
    /**
     * Shows the name of the chosen entry: the saved name, the first result, or a popup pick; it is
     * cleared when the first page comes back empty.
     */
    @ViewInject(R.id.city_tv)
    TextView city_tv;
    /**
     * yiner_tv and youer_tv form a two-way toggle: tapping one highlights it, greys the other and
     * sets type to 1 or 2.
     */
    @ViewInject(R.id.yiner_tv)
    TextView yiner_tv;
    @ViewInject(R.id.youer_tv)
    TextView youer_tv;
    /**
     * Slot list; yuyueList replaces its layout manager and adapter on every successful response.
     */
    @ViewInject(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Seven day cells: dateN_tv and weekN_tv get their labels in initData from index N-1 of the
     * DateUtils lists.
     */
    @ViewInject(R.id.date1_tv)
    TextView date1_tv;
    @ViewInject(R.id.date2_tv)
    TextView date2_tv;
    @ViewInject(R.id.date3_tv)
    TextView date3_tv;
    @ViewInject(R.id.date4_tv)
    TextView date4_tv;
    @ViewInject(R.id.date5_tv)
    TextView date5_tv;
    @ViewInject(R.id.date6_tv)
    TextView date6_tv;
    @ViewInject(R.id.date7_tv)
    TextView date7_tv;
    @ViewInject(R.id.week1_tv)
    TextView week1_tv;
    @ViewInject(R.id.week2_tv)
    TextView week2_tv;
    @ViewInject(R.id.week3_tv)
    TextView week3_tv;
    @ViewInject(R.id.week4_tv)
    TextView week4_tv;
    @ViewInject(R.id.week5_tv)
    TextView week5_tv;
    @ViewInject(R.id.week6_tv)
    TextView week6_tv;
    @ViewInject(R.id.week7_tv)
    TextView week7_tv;

    /**
     * dateN_rl is the tappable circle for day N; clickEvent routes a tap on it to clickTxt(N),
     * which recolours it.
     */
    @ViewInject(R.id.date1_rl)
    RelativeLayout date1_rl;
    @ViewInject(R.id.date2_rl)
    RelativeLayout date2_rl;
    @ViewInject(R.id.date3_rl)
    RelativeLayout date3_rl;
    @ViewInject(R.id.date4_rl)
    RelativeLayout date4_rl;
    @ViewInject(R.id.date5_rl)
    RelativeLayout date5_rl;
    @ViewInject(R.id.date6_rl)
    RelativeLayout date6_rl;
    @ViewInject(R.id.date7_rl)
    RelativeLayout date7_rl;

    /**
     * List inside the current popup, reassigned on every showPopupWindow call; the scroll listener
     * reads this field, so paging always targets the newest popup.
     */
    RecyclerView recycler_pop;
    /**
     * Assigned only in the empty-result branch of yuyueList; the non-empty branch installs a local
     * adapter instead.
     */
    YuyueAdapter mAdapter;
    /**
     * Shared by the first-page load, the popup adapter and its item clicks: both mendianList
     * overloads clear it and refill it with one page, and addmendianList appends later pages.
     */
    List<MendianModel> mendianModelList = new ArrayList<>();
    /**
     * Popup adapter built by the four-argument mendianList; addmendianList requires that it
     * already exists.
     */
    AddressAdapter zidianAdapter;
    /**
     * Zero-based index of the last popup page requested; reset to 0 when a popup opens or an entry
     * is picked, raised before each extra page request and lowered again if that request fails.
     */
    int page = 0;
    /**
     * Item count from the server's "total" field, overwritten by every successful list response
     * and compared against the next offset when paging.
     */
    int total;
    /**
     * storeId is the id sent with slot requests from day taps; memberCard stays null until getInfo
     * succeeds, and until then every slot tap only shows a toast.
     */
    String storeId, memberCard;
    /**
     * 1 or 2 from the toggle; it is read when a slot is tapped, not when the list loads.
     */
    int type = 1;
    /**
     * Restored from SharedPreferences in showView; both are empty strings when nothing was saved.
     */
    String storeId_save, mendianname_save;
    /**
     * Day value sent with slot requests; it starts at index 0 of DateUtils.getDate(), and clickTxt
     * changes it.
     */
    String date = DateUtils.getDate().get(0);
    /**
     * xUtils calls this for a click on any listed id, and the switch dispatches by view id. The
     * store popup opens only after the first-page load has filled mendianModelList; before that,
     * or when the page was empty, a short toast appears instead.
     */
    @Event({R.id.city_ll,R.id.you_tv,R.id.yiner_tv,R.id.youer_tv,R.id.date1_rl,R.id.date2_rl,R.id.date3_rl,R.id.date4_rl,R.id.date5_rl,R.id.date6_rl,R.id.date7_rl})
    private void clickEvent(View view){
        switch (view.getId()){
            case R.id.city_ll:
                if (mendianModelList.size()!=0){
                    showPopupWindow(view);
                }else {
                    showShortToast("没有可预约门店");
                }

                break;
            case R.id.you_tv:
                skipIntent(MyOrderActivity.class,false);
                break;

            // Toggling changes only the highlight and type and sends no request; the new type
            // reaches SelectProjectActivity on the next slot tap.
            case R.id.yiner_tv:
                yiner_tv.setBackgroundResource(R.drawable.background_liang_btn);
                yiner_tv.setTextColor(getResources().getColor(R.color.white));

                youer_tv.setBackgroundResource(R.drawable.background_white_btn);
                youer_tv.setTextColor(getResources().getColor(R.color.grey_word_tv));
                type = 1;
                break;
            case R.id.youer_tv:
                yiner_tv.setBackgroundResource(R.drawable.background_white_btn);
                yiner_tv.setTextColor(getResources().getColor(R.color.grey_word_tv));

                youer_tv.setBackgroundResource(R.drawable.background_liang_btn);
                youer_tv.setTextColor(getResources().getColor(R.color.white));
                type = 2;
                break;

            // Each day cell passes its 1-based position, which clickTxt turns into a 0-based list
            // index.
            case R.id.date1_rl:
                clickTxt(1);
                break;
            case R.id.date2_rl:
                clickTxt(2);
                break;
            case R.id.date3_rl:
                clickTxt(3);
                break;
            case R.id.date4_rl:
                clickTxt(4);
                break;
            case R.id.date5_rl:
                clickTxt(5);
                break;
            case R.id.date6_rl:
                clickTxt(6);
                break;
            case R.id.date7_rl:
                clickTxt(7);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Sets date to entry id-1 of DateUtils.getDate(), gives that cell the filled circle and white
     * text, and resets the other six to the white circle with order_selected text. For example,
     * clickTxt(3) sets date to list.get(2) and highlights date3_rl. An id outside 1..7 matches no
     * branch, so date and the highlights stay as they are, but slots are still reloaded.
     */
    public  void clickTxt(int id){
        List<String> list= DateUtils.getDate();
        if(id==1){
            date = list.get(0);
            date1_rl.setBackgroundResource(R.drawable.background_circle_btn);
            date1_tv.setTextColor(getResources().getColor(R.color.white));

            date2_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date2_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date3_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date3_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date4_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date4_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date5_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date5_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date6_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date6_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date7_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date7_tv.setTextColor(getResources().getColor(R.color.order_selected));
        }else if (id==2){
            date = list.get(1);
            date2_rl.setBackgroundResource(R.drawable.background_circle_btn);
            date2_tv.setTextColor(getResources().getColor(R.color.white));

            date1_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date1_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date3_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date3_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date4_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date4_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date5_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date5_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date6_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date6_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date7_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date7_tv.setTextColor(getResources().getColor(R.color.order_selected));
        }else if (id==3){
            date = list.get(2);
            date3_rl.setBackgroundResource(R.drawable.background_circle_btn);
            date3_tv.setTextColor(getResources().getColor(R.color.white));

            date2_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date2_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date1_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date1_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date4_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date4_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date5_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date5_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date6_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date6_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date7_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date7_tv.setTextColor(getResources().getColor(R.color.order_selected));
        }else if (id==4){
            date = list.get(3);
            date4_rl.setBackgroundResource(R.drawable.background_circle_btn);
            date4_tv.setTextColor(getResources().getColor(R.color.white));

            date2_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date2_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date3_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date3_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date1_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date1_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date5_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date5_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date6_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date6_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date7_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date7_tv.setTextColor(getResources().getColor(R.color.order_selected));
        }else if (id==5){
            date = list.get(4);
            date5_rl.setBackgroundResource(R.drawable.background_circle_btn);
            date5_tv.setTextColor(getResources().getColor(R.color.white));

            date2_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date2_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date3_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date3_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date4_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date4_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date1_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date1_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date6_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date6_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date7_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date7_tv.setTextColor(getResources().getColor(R.color.order_selected));
        }else if (id==6){
            date = list.get(5);
            date6_rl.setBackgroundResource(R.drawable.background_circle_btn);
            date6_tv.setTextColor(getResources().getColor(R.color.white));

            date2_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date2_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date3_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date3_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date4_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date4_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date5_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date5_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date1_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date1_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date7_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date7_tv.setTextColor(getResources().getColor(R.color.order_selected));
        }else if (id==7){
            date = list.get(6);
            date7_rl.setBackgroundResource(R.drawable.background_circle_btn);
            date7_tv.setTextColor(getResources().getColor(R.color.white));

            date2_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date2_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date3_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date3_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date4_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date4_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date5_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date5_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date6_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date6_tv.setTextColor(getResources().getColor(R.color.order_selected));

            date1_rl.setBackgroundResource(R.drawable.background_circle_white_btn);
            date1_tv.setTextColor(getResources().getColor(R.color.order_selected));
        }
        // Runs after every branch, so a tap on the day that is already selected still sends a
        // fresh request for the current storeId.
        yuyueList(storeId,date);
    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showTitle() {

    }

    /**
     * Labels the cells from DateUtils.getSevendate() and get7week() by index 0 to 6, so both lists
     * must hold at least seven entries or get(6) throws. Slot requests use DateUtils.getDate() at
     * the same indexes. It then registers the close_action receiver.
     */
    @Override
    public void initData() {
        List<String> list=DateUtils.getSevendate();
        date1_tv.setText(list.get(0));
        date2_tv.setText(list.get(1));
        date3_tv.setText(list.get(2));
        date4_tv.setText(list.get(3));
        date5_tv.setText(list.get(4));
        date6_tv.setText(list.get(5));
        date7_tv.setText(list.get(6));
        week1_tv.setText(DateUtils.get7week().get(0));
        week2_tv.setText(DateUtils.get7week().get(1));
        week3_tv.setText(DateUtils.get7week().get(2));
        week4_tv.setText(DateUtils.get7week().get(3));
        week5_tv.setText(DateUtils.get7week().get(4));
        week6_tv.setText(DateUtils.get7week().get(5));
        week7_tv.setText(DateUtils.get7week().get(6));
        // Each call stores a new Receiver in broadcastReceiver, and onDestroyView unregisters only
        // the instance held there; a replaced instance that was not unregistered stays registered
        // with the activity.
        broadcastReceiver = new Receiver();
        IntentFilter filter = new IntentFilter("close_action");
        getActivity().registerReceiver(broadcastReceiver,filter);
        initAdapter();

    }

    private void initAdapter() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void setViewClickListener() {

    }

    /**
     * Restores the saved pick, then loads the first ten entries through the two-argument
     * mendianList, whose callback either keeps the saved id or switches to the first result.
     */
    @Override
    public void showView() {
        SharedPreferences settings = getActivity().getSharedPreferences("mendian", Context.MODE_PRIVATE);
        mendianname_save = settings.getString("mendianname","");
        storeId_save = settings.getString("storeId","");
        // storeId starts as the saved id, or as an empty string when none was saved, so a day tap
        // before the first response sends that value.
        storeId = storeId_save;
        mendianList(0,10);
    }

    /**
     * Booking depends on this request, because the slot tap checks the memberCard it fills.
     */
    @Override
    public void getDataNet() {
        getInfo();
    }




    @Override
    public void onNetChange() {

    }

    /**
     * Factory that stores position in the fragment arguments under "position"; arguments survive
     * the platform recreating the fragment.
     */
    public static YuyueFragment instantiation(int position) {
        YuyueFragment fragment = new YuyueFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides the root view with GONE whenever the fragment is not menu-visible and shows it again
     * when it is.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // This callback can arrive before the view is created; in that case only the superclass
        // call runs.
        if (getView() == null) {
            return;
        }

        if (menuVisible) {
            getView().setVisibility(View.VISIBLE);
        } else {
            getView().setVisibility(View.GONE);
        }
    }

    @Override
    public Object getValue(Enum type) {
        return null;
    }

    @Override
    public void updateUI(Object params, Enum type) {

    }



    /**
     * Opens a full-width dropdown under the tapped view, dims the activity window to half opacity
     * until it is dismissed, and fills the popup list from page 0 with a fresh request. Its scroll
     * listener loads further pages of ten through addmendianList.
     */
    private void showPopupWindow(View v) {

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_list, null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);  //最后一个参数表示是否聚焦
        popupWindow.setTouchable(true);
        // Returning false passes every touch on to the popup's normal handling instead of
        // consuming it.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The dismiss listener below restores alpha 1, so every way of closing the popup undims
        // the screen, item clicks included.
        setBackgroundAlpha(0.5f);
        popupWindow.showAsDropDown(v, 0, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        recycler_pop = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        // Resetting page aligns the size check in onScrolled with the first page this popup is
        // about to fetch.
        page = 0;
        // This overload clears mendianModelList and builds a new adapter for recycler_pop once the
        // response arrives.
        mendianList(0,10,recycler_pop,popupWindow);
        recycler_pop.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 上一页返回后才取下一页
                if (isSlideToBottom(recyclerView) && mendianModelList.size() == (page + 1) * 10) {
                    // The size check passes only when the list holds exactly (page+1)*10 items;
                    // while a request is pending, page is already one ahead, so no duplicate
                    // request is sent. With total 25: size 10 at page 0 gives offset 10 and page
                    // 1; size 20 gives offset 20 and page 2; size 25 never equals 30, so paging
                    // stops.
                    int offset = (page + 1) * 10;
                    // Stops at the end of the data: with total 20 and 20 items loaded, offset 20
                    // is not below 20, so nothing is requested.
                    if (offset < total) {
                        page++;
                        addmendianList(offset, 10, recycler_pop, popupWindow);
                    }
                }
            }
        });

    }
    /**
     * Used by the two-argument mendianList: it starts at 1 and is set to 0 when a returned id
     * matches storeId_save; as a field, its value persists between calls.
     */
    int j=1;
    /**
     * Fetches one page for the current longitude, latitude and city, replaces mendianModelList
     * with it, and loads slots for the saved entry if its id is on this page, otherwise for the
     * first entry. A response without "rows" changes nothing, and an empty page clears city_tv and
     * loads no slots.
     */
    public void mendianList(int offset, int limit) {
        RequestParams params = new RequestParams();
        params.put("offset", offset);
        params.put("limit", limit);
        params.put("longitude", ""+ AppDataUtils.longitude);
        params.put("latitude", ""+AppDataUtils.latitude);
        params.put("city", AppDataUtils.city);
        AsyncHttpUtil.ParamsPost(getActivity(), URLUtils.MENDIAN_LIST, params,
                new AsyncHttpUtil.InternetResultListener() {
                    @Override
                    public void onPostStart() {
                    }

                    @Override
                    public void onPostFailure(Throwable error, String content) {
                    }

                    @Override
                    public void onPostSuccess(int resultCode, Object value) {
                        // Responses that arrive after the fragment is detached are dropped,
                        // because getActivity() and the views can no longer be used then.
                        if (!isAdded()) return;
                        // The response is read as a map whose "rows" holds the entries and whose
                        // "total" holds an int count.
                        HashMap hashMap = JsonUtils.getObjectMapper().convertValue(value, HashMap.class);
                        if (hashMap.get("rows")!=null){
                            total = (int)hashMap.get("total");
                            MendianModel[] helpModels = JsonUtils.getObjectMapper().convertValue(hashMap.get("rows"), MendianModel[].class);
                            mendianModelList.clear();
                            mendianModelList.addAll(Arrays.asList(helpModels));
                            if (mendianModelList.size()!=0){
                                for (int i=0;i<mendianModelList.size();i++){
                                    // Ids are compared as strings by appending "" to id, the same
                                    // form in which storeId is saved; for example, id 7 matches a
                                    // saved "7".
                                    if ((mendianModelList.get(i).id+"").equals(storeId_save)){
                                        j=0;
                                    }
                                }
                                if (j==0){
                                    city_tv.setText(mendianname_save);
                                    // showView has already copied storeId_save into storeId, so
                                    // later day taps use the same id as this request.
                                    yuyueList(storeId_save,date);
                                }else {
                                    // The first entry becomes the current storeId without being
                                    // written to SharedPreferences; only a popup pick is saved.
                                    city_tv.setText(mendianModelList.get(0).name);
                                    storeId = mendianModelList.get(0).id+"";
                                    yuyueList(storeId,date);

                                }



                            }else {
                                city_tv.setText("");
                            }

                        }

                    }
                });
    }

    /**
     * Sends the same request as the two-argument overload, but for the popup: it replaces
     * mendianModelList with the page, builds a new AddressAdapter in recycler_pop and wires item
     * clicks. city_tv and storeId change only when the user picks an entry, and an empty page
     * leaves the popup list without an adapter.
     */
    public void mendianList(int offset, int limit, RecyclerView recycler_pop, PopupWindow popupWindow) {
        RequestParams params = new RequestParams();
        params.put("offset", offset);
        params.put("limit", limit);
        params.put("longitude", ""+AppDataUtils.longitude);
        params.put("latitude", ""+AppDataUtils.latitude);
        params.put("city", AppDataUtils.city);
        AsyncHttpUtil.ParamsPost(getActivity(), URLUtils.MENDIAN_LIST, params,
                new AsyncHttpUtil.InternetResultListener() {
                    @Override
                    public void onPostStart() {
                    }

                    @Override
                    public void onPostFailure(Throwable error, String content) {
                    }

                    @Override
                    public void onPostSuccess(int resultCode, Object value) {
                        if (!isAdded()) return;
                        HashMap hashMap = JsonUtils.getObjectMapper().convertValue(value, HashMap.class);
                        if (hashMap.get("rows")!=null){
                            total = (int)hashMap.get("total");
                            MendianModel[] helpModels = JsonUtils.getObjectMapper().convertValue(hashMap.get("rows"), MendianModel[].class);
                            mendianModelList.clear();
                            mendianModelList.addAll(Arrays.asList(helpModels));
                            if (mendianModelList.size()!=0){
                                zidianAdapter = new AddressAdapter(getActivity(), R.layout.item_address, mendianModelList);
                                zidianAdapter.openLoadMore(pageSize, true);
                                // A span count of 1 lays the grid out as a single-column list.
                                recycler_pop.setLayoutManager(new GridLayoutManager(getActivity(), 1));
                                recycler_pop.setAdapter(zidianAdapter);
                                // A pick dismisses the popup, resets paging, shows the name, makes
                                // the id the current storeId and reloads slots for the current
                                // date. It then saves name and id with commit(), which writes
                                // synchronously, so the next showView restores them.
                                zidianAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int i) {
                                        popupWindow.dismiss();
                                        page=0;
                                        String mendianname = mendianModelList.get(i).name;
                                        city_tv.setText(mendianname);
                                        storeId = mendianModelList.get(i).id+"";
                                        yuyueList(storeId, date);
                                        SharedPreferences settings = getActivity().getSharedPreferences("mendian", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = settings.edit();
                                        editor.putString("mendianname", mendianname);
                                        editor.putString("storeId", storeId);
                                        editor.commit();// 提交
                                    }
                                });
                            }

                        }

                    }
                });
    }
    /**
     * Fetches a later page, appends it to mendianModelList without clearing, and refreshes the
     * popup adapter that the four-argument mendianList created. total is overwritten with the
     * value from this response.
     */
    public void addmendianList(int offset, int limit, RecyclerView recycler_pop, PopupWindow popupWindow) {
        RequestParams params = new RequestParams();
        params.put("offset", offset);
        params.put("limit", limit);
        params.put("longitude", ""+AppDataUtils.longitude);
        params.put("latitude", ""+AppDataUtils.latitude);
        params.put("city", AppDataUtils.city);
        AsyncHttpUtil.ParamsPost(getActivity(), URLUtils.MENDIAN_LIST, params,
                new AsyncHttpUtil.InternetResultListener() {
                    @Override
                    public void onPostStart() {
                    }

                    @Override
                    public void onPostFailure(Throwable error, String content) {
                        // Stepping page back lets the size check in onScrolled match again, so the
                        // next scroll to the bottom retries the same offset; for example, a failed
                        // request at page 1 with 10 items returns to page 0, and the next bottom
                        // scroll requests offset 10 again.
                        page--;
                    }

                    @Override
                    public void onPostSuccess(int resultCode, Object value) {
                        if (!isAdded()) return;
                        HashMap hashMap = JsonUtils.getObjectMapper().convertValue(value, HashMap.class);
                        if (hashMap.get("rows")!=null) {
                            total = (int) hashMap.get("total");
                            MendianModel[] helpModels1 = JsonUtils.getObjectMapper().convertValue(hashMap.get("rows"), MendianModel[].class);

                            mendianModelList.addAll(Arrays.asList(helpModels1));

                            if (mendianModelList.size() != 0) {
                                zidianAdapter.notifyDataSetChanged(); // 追加到弹框已显示的列表，保持滚动位置
                                // Sets a listener that behaves like the one in mendianList; click
                                // positions still index mendianModelList, which now includes the
                                // appended rows.
                                zidianAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int i) {
                                        popupWindow.dismiss();
                                        page=0;
                                        String mendianname = mendianModelList.get(i).name;
                                        city_tv.setText(mendianname);
                                        storeId = mendianModelList.get(i).id+"";
                                        yuyueList(storeId,date);
                                        SharedPreferences settings = getActivity().getSharedPreferences("mendian", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = settings.edit();
                                        editor.putString("mendianname", mendianname);
                                        editor.putString("storeId", storeId);
                                        editor.commit();// 提交
                                    }
                                });
                            }

                        }

                    }
                });
    }

    /**
     * True once the visible extent plus the scroll offset reaches the full scroll range: range
     * 2000, extent 800 and offset 1200 give 2000 >= 2000. A null view counts as not at the bottom.
     */
    protected boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange();
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, not only the area under the popup; the
        // shown callers use 0.5f when the popup shows and 1f when it is dismissed.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }


    /**
     * Requests slots for storeId and day and rebuilds the slot list from the response. These
     * parameters shadow the fields, so a booking uses the storeId and day this request was made
     * with, while type is read from the field at tap time. A reply equal to the string "OK" means
     * no slots and shows empty_view; any other reply is converted to a YuyueModel array.
     */
    public  void yuyueList(String storeId,String day) {
        RequestParams params = new RequestParams();
        params.put("storeId", storeId);
        params.put("day", day);

        AsyncHttpUtil.ParamsPostKong(getActivity(), URLUtils.YUYUE_INDEX, params,
                new AsyncHttpUtil.InternetResultListener() {
                    @Override
                    public void onPostStart() {
                    }

                    @Override
                    public void onPostFailure(Throwable error, String content) {
                    }

                    @Override
                    public void onPostSuccess(int resultCode, Object value) {
                        if (!isAdded()) return;
                        if (value.equals("OK")) {
                            // The empty view is inflated against the list's parent only for its
                            // layout params, with attachToRoot false, and is then given to an
                            // adapter that has no data.
                            View emptyView = getActivity().getLayoutInflater()
                                    .inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
                            mAdapter = new YuyueAdapter(getActivity(), R.layout.item_yuyue,
                                    null);
                            mAdapter.openLoadMore(pageSize, true);
                            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
                            mRecyclerView.setAdapter(mAdapter);
                            mAdapter.setEmptyView(emptyView);


                        } else {
                            YuyueModel[] yuyueModels = JsonUtils.getObjectMapper().convertValue(value, YuyueModel[].class);
                            List<YuyueModel> list = new ArrayList<YuyueModel>();
                            list.clear();
                            list.addAll(Arrays.asList(yuyueModels));
                            // A new adapter replaces whatever list was shown, so slots from an
                            // earlier day or store are never mixed in.
                            YuyueAdapter adapter = new YuyueAdapter(getActivity(),
                                    R.layout.item_yuyue, list);
                            adapter.openLoadMore(pageSize, true);
                            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
                            mRecyclerView.setAdapter(adapter);
                            adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
                                @Override
                                public void onItemClick(View view, int i) {
                                    // Booking needs a non-empty memberCard, so taps before getInfo
                                    // succeeds only show the toast. After that, canReserve must be
                                    // "1" and isReserved null or empty; any other slot is ignored
                                    // without feedback.
                                    if (memberCard == null || memberCard.equals("") ) {
                                        showShortToast("您暂无会员卡,无法预约");
                                    }else {
                                        if (list.get(i).canReserve.equals("1")){
                                            String isReserved = list.get(i).isReserved;
                                            if (isReserved==null||isReserved.equals("")){
                                                HashMap<String, Object> map = new HashMap<String, Object>();
                                                // begin is the day string, one space, then the
                                                // slot's time; skipIntent passes it to
                                                // SelectProjectActivity together with storeId and
                                                // type.
                                                String begin = day+" "+list.get(i).time;
                                                map.put("storeId", storeId);
                                                map.put("begin", begin);
                                                map.put("type", type);
                                                skipIntent(SelectProjectActivity.class, map, false);
                                            }
                                        }
                                    }

                                }
                            });

                        }
                    }
                });

    }
    /**
     * Fetches the member profile and keeps only memberCard; a failure leaves the previous value.
     * The callback touches no view, only that field.
     */
    public  void getInfo(){
        AsyncHttpUtil.noParamsPost(getActivity(), URLUtils.PERSON_INFO,
                new AsyncHttpUtil.InternetResultListener() {
                    @Override
                    public void onPostStart() {
                    }

                    @Override
                    public void onPostFailure(Throwable error, String content) {
                    }

                    @Override
                    public void onPostSuccess(int resultCode, Object value) {
                        UserModel userModel = JsonUtils.getObjectMapper().convertValue(value, UserModel.class);
                        memberCard = userModel.memberCard;
                    }
                });

    }

    /**
     * Holds the receiver that initData creates and onDestroyView unregisters.
     */
    Receiver broadcastReceiver = null;
    //广播接收者，接收到广播时，运行onReceive()
    public  class  Receiver extends BroadcastReceiver {


        /**
         * Reloads slots for the storeId and day carried in the intent extras and refreshes
         * memberCard. The extras go straight to yuyueList without changing the storeId or date
         * fields, so the next day tap uses the fragment's own selection again.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String storeId = intent.getStringExtra("storeId");

            String day = intent.getStringExtra("day");
            yuyueList(storeId,day);
            getInfo();
        }

    }
    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this relies on initData having registered the current instance for this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //视图销毁时将广播接收器删除（视图建好时注册，切换底部标签会重建视图）
        getActivity().unregisterReceiver(broadcastReceiver);
    }
}
