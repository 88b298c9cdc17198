/*
 * Collects a free-text note for a reservation and submits the order. initData copies the item,
 * start time, store, teacher and type from the launching Intent. Typing in the note field restyles
 * the submit button, and tapping it posts everything to the save-order endpoint. On success the
 * screen closes and an ordered "close_action" broadcast carries the store id and the day part of
 * the start time.
 */
package aldafen.com.swimming.ui.activity.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.utils.AsyncHttpUtil;

import com.loopj.android.http.RequestParams;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_add_beizhu)
public class AddBeizhuActivity extends ActivityDirector {

    @ViewInject(R.id.beizhu_et)
    EditText beizhu_et;
    @ViewInject(R.id.commint_btn)
    Button commint_btn;

    /**
     * Filled from the Intent in initData and read later by save_order, so all of them must be set
     * before the button is tapped.
     */
    String beizhu,itemId,begin,storeId,teacherId;

    int type;

    @Event(value ={R.id.commint_btn} )
    private void clickEvent(View view){
            switch (view.getId()) {
                case R.id.commint_btn:
                    // The note is read from the field at click time, so an empty field still
                    // submits with note "".
                    beizhu=beizhu_et.getText().toString();
                    save_order(beizhu);
                    break;
            }
    }

    @Override
    public void initData() {
        // Every extra is required. getExtras must be non-null, and a missing "type" yields null,
        // which makes the int cast throw.
        itemId=(String)getIntent().getExtras().get("itemId");
        begin=(String)getIntent().getExtras().get("begin");
        storeId=(String)getIntent().getExtras().get("storeId");
        teacherId=(String)getIntent().getExtras().get("teacherId");
        type=(int)getIntent().getExtras().get("type");
    }

    @Override
    public void initView() {

    }

    @Override
    public void setViewClickListener() {
        // The button style follows whether the text is empty: the default background when empty, a
        // highlighted background with white text once any character is typed. It only restyles the
        // button and never disables it.
        beizhu=beizhu_et.getText().toString();
        beizhu_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                beizhu=s.toString();
                if (beizhu==null||beizhu.equals("")){
                    commint_btn.setTextColor(getResources().getColor(R.color.btn_word));
                    commint_btn.setBackgroundResource(R.drawable.background_btn);
                }else {
                    commint_btn.setTextColor(getResources().getColor(R.color.white));
                    commint_btn.setBackgroundResource(R.drawable.background_liang_btn);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showTitle() {
        initTitle("填写备注",true);
    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {

    }

    @Override
    public Object getValue(Enum type) {
        return null;
    }

    @Override
    public void updateUI(Object params, Enum type) {

    }


    /**
     * 预约订单提交
     */
    public void save_order(String beizhu) {
    RequestParams params = new RequestParams();
        // These keys are the server's field names and must keep their exact spelling.
        params.put("items",itemId);
        params.put("reservationTeacherid",teacherId);
        params.put("sore",storeId);
        params.put("note",beizhu);
        params.put("arriveTime",begin);
        params.put("type",type);
        AsyncHttpUtil.ParamsMsgPost(AddBeizhuActivity.this, URLUtils.SAVE_ORDER, params, new AsyncHttpUtil.InternetResultListener() {

        @Override
        public void onPostStart() {

        }
        @Override
        public void onPostFailure(Throwable error, String content) {

        }
        @Override
        public void onPostSuccess(int statusCode, Object fromValue) {
            showShortToast("预约订单提交成功");
            finish();
            // begin is split on spaces and its first piece is sent as "day". For example, a begin
            // of "D T" sends day "D", and a begin with no space is sent whole.
            String [] arr=begin.split(" ");
            Intent intent=new Intent();
            intent.setAction("close_action");
            intent.putExtra("storeId",storeId);
            intent.putExtra("day",arr[0]);
            // An ordered broadcast with no required permission, so receivers registered for
            // "close_action" receive it one after another.
            sendOrderedBroadcast(intent, null);
            }
        });
    }

}
