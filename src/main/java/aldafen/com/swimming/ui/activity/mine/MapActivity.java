/*
 * Shows a store's name and coordinates passed in the Intent extras "address", "latitude" and
 * "longitude", and hands them to any installed app that opens a geo: URI. Missing coordinates
 * default to 0. The button builds a URI that centers on the point and labels it with the name; if
 * no app can open it, a toast is shown instead.
 */
package aldafen.com.swimming.ui.activity.mine;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 门店位置：显示门店名称和经纬度，交给手机上的地图应用导航
 */
@ContentView(R.layout.ac_map)
public class MapActivity extends ActivityDirector {
    @ViewInject(R.id.map_name_tv)
    TextView map_name_tv;
    @ViewInject(R.id.map_position_tv)
    TextView map_position_tv;
    double longitude, latitude;
    String name;

    @Event(R.id.map_open_btn)
    private void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.map_open_btn:
                // Latitude comes first; e.g. 31.2 and 121.5 with name A gives
                // geo:31.2,121.5?q=31.2,121.5(A).
                String geo = latitude + "," + longitude;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + geo + "?q=" + geo + "(" + name + ")"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showShortToast("未安装地图应用");
                }
                break;
        }
    }

    @Override
    public void initData() {
        // Done in initData because the injected TextViews are already bound at that point.
        longitude = getIntent().getDoubleExtra("longitude", 0);
        latitude = getIntent().getDoubleExtra("latitude", 0);
        name = getIntent().getStringExtra("address");
        map_name_tv.setText(name);
        map_position_tv.setText("经度：" + longitude + "    纬度：" + latitude);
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
        initTitle("门店位置", true);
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
}
