/*
 * Shows one store's details. The store model arrives as an intent extra, getDataNet requests the
 * full details by its id, and the success callback fills the image, text views and a banner of
 * store pictures. The phone icon dials the number shown on screen. The info row and the coupon
 * button open MendianIntroduceActivity and MendianYouhuijuanActivity with the intent's model. The
 * banner turns on its own only while the screen is resumed.
 */
package aldafen.com.swimming.ui.activity.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.model.LunboModel;
import aldafen.com.swimming.model.MendianModel;
import aldafen.com.swimming.utils.AsyncHttpUtil;
import aldafen.com.swimming.utils.NetworkImageHolderView;
import aldafen.com.swimming.utils.StarBar;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.loopj.android.http.RequestParams;
import com.nicodelee.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@SuppressWarnings("All")
@ContentView(R.layout.ac_mendian_detail)
public class MendianDetailActivity extends ActivityDirector implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, OnItemClickListener {

    @ViewInject(R.id.convenientBanner)
    ConvenientBanner convenientBanner;

    @Event({R.id.call_phone_iv, R.id.mendian_info_rl, R.id.ling_btn})
    private void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.call_phone_iv:
                // The number is read from the text view, so it is whatever the detail response
                // wrote there, or the layout's text if no response has arrived yet.
                String phone = mobile_tv.getText().toString();
                Uri uri = Uri.parse("tel:" + phone);
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                // ACTION_CALL dials at once; when CALL_PHONE is not granted the click does
                // nothing, and no permission is requested here.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
                break;
            case R.id.mendian_info_rl:
                HashMap<String, Object> params = new HashMap<>();
                // This is the field set from the intent extra; the detail response is parsed into
                // a local variable of the same name, so the fetched data does not reach these
                // screens.
                params.put("model", mendianModel);
                skipIntent(MendianIntroduceActivity.class, params, false);
                break;
            case R.id.ling_btn:
                HashMap<String, Object> params1 = new HashMap<>();
                params1.put("model", mendianModel);
                skipIntent(MendianYouhuijuanActivity.class, params1, false);
                break;
        }
    }

    /**
     * 门店图片
     */
    @ViewInject(R.id.pic)
    ImageView pic;
    /**
     * 名称
     */
    @ViewInject(R.id.name_tv)
    TextView name_tv;
    /**
     * 等级
     */
    @ViewInject(R.id.level_tv)
    TextView level_tv;
    /**
     * 评星
     */
    @ViewInject(R.id.starBar)
    StarBar starBar;
    /**
     * 地址
     */
    @ViewInject(R.id.address_tv)
    TextView address_tv;
    /**
     * 手机号
     */
    @ViewInject(R.id.mobile_tv)
    TextView mobile_tv;
    /**
     * 服务日期
     */
    @ViewInject(R.id.service_time_tv)
    TextView service_time_tv;

    @Override
    public void initData() {
        // getExtras() must not be null, so this screen has to be started with extras; a missing
        // "model" entry gives an empty model, so the id and rating reads below still have an
        // object.
        mendianModel = (MendianModel) getIntent().getExtras().get("model");
        if (mendianModel == null){
            mendianModel = new MendianModel();
        }

        starBar.setStarMark(mendianModel.rating);

    }

    @Override
    public void initView() {

    }

    @Override
    public void setViewClickListener() {

    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showTitle() {
        initTitle("门店信息", true);
    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {
        // The numeric id is turned into text and sent as the id parameter.
        mendianDetail(mendianModel.id+"");
    }

    @Override
    public Object getValue(Enum enumValue) {
        return null;
    }

    @Override
    public void updateUI(Object object, Enum enumType) {

    }

    /**
     * startTurning takes milliseconds, so the banner moves every five seconds; onPause stops it,
     * so it only turns while the screen is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        //开始自动翻页
        convenientBanner.startTurning(5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        convenientBanner.stopTurning();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onItemClick(int position) {
        // The banner calls this when a page is tapped, because showLubotu registers this activity
        // as its item listener.
        Toast.makeText(this, "点击了第" + position + "个", Toast.LENGTH_SHORT).show();
    }

    /**
     * Set once in initData and read by getDataNet and clickEvent; the detail response does not
     * change it.
     */
    MendianModel mendianModel;

    /**
     * 门店详情
     */
    public void mendianDetail(String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        AsyncHttpUtil.ParamsPost(this, URLUtils.MENDIAN_DETAIL, params, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable e, String s) {

            }

            @Override
            public void onPostSuccess(int code, Object object) {
                // This local hides the field, so the views below show the fetched store while the
                // field keeps the intent's model.
                MendianModel mendianModel = JsonUtils.getObjectMapper().convertValue(object, MendianModel.class);

                Glide.with(MendianDetailActivity.this).load(URLUtils.BASE_URL_IMG + mendianModel.img).diskCacheStrategy(DiskCacheStrategy.ALL).into(pic);
                name_tv.setText(mendianModel.name);
                // The level text shows the fetched rating, while the star bar was set in initData
                // from the intent model's rating.
                level_tv.setText(mendianModel.rating + "");
                address_tv.setText(mendianModel.address);
                mobile_tv.setText(mendianModel.mobile);
                // Start and end dates are joined with a hyphen into one line of text.
                service_time_tv.setText(mendianModel.serviceBeginDate + "-" + mendianModel.serviceEndDate);

                List<LunboModel> lunboModelList = new ArrayList<>();
                // With no picture list the banner is never given any pages.
                if (mendianModel.storeInfoImgList != null) {
                    lunboModelList.addAll(Arrays.asList(mendianModel.storeInfoImgList));

                    List<String> host = new ArrayList<>();
                    // Only each picture's img value is passed on, one string per banner page.
                    for (int i = 0; i < lunboModelList.size(); i++) {
                        host.add(lunboModelList.get(i).img);
                    }
                    showLubotu(host);
                }
            }
        });
    }

    public void showLubotu(List<String> host) {
        // The creator makes a new NetworkImageHolderView for each page, and the host list gives
        // one entry per page.
        convenientBanner.setPages(
                new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, host)
                //设置两个点图片作为翻页指示器
                .setPageIndicator(new int[]{R.drawable.yuan, R.drawable.yuan2})
                .setOnItemClickListener(this);
    }
}
