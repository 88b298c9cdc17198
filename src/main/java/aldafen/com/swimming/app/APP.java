/*
 * Starts the app process: it sets up the shared singleton, initializes the xUtils, Hekr and WeChat
 * SDK entry points, and then tries once to fill AppDataUtils with the phone's position. The
 * location step reads only cached fixes and never asks for a new one. It also stops quietly at
 * each point that can fail: no permission, no fix, no geocoder, or a geocoder error.
 */
package aldafen.com.swimming.app;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import aldafen.com.swimming.model.UserModel;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Locale;

import me.welvelor.sdk.Hekr;

import org.xutils.x;

/**
 * 应用入口：初始化 xUtils 和微信接口，并记下手机最后已知的位置。
 */
public class APP extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the framework has created the
     * Application.
     */
    private static APP instance;

    /** 微信接口；代码里没有微信 AppID，所以不注册 */
    public static IWXAPI mWxApi;

    private String access_token;
    private UserModel userModel;

    public static APP getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any SDK init or location read, so code reached from those steps can
        // already call getInstance.
        instance = this;
        x.Ext.init(this);
        Hekr.init(this);
        mWxApi = WXAPIFactory.createWXAPI(this, null);
        readLocation();
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    /** 有定位权限时，用各定位源中最新的已知位置填 AppDataUtils，城市由 Geocoder 得出 */
    private void readLocation() {
        // Bails out only when both permissions are missing; either one is enough to read at least
        // the network or passive fixes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked, and each gives just its cached fix, so nothing here
        // waits for a new reading.
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                // Keeps the newest fix by timestamp, e.g. gps at time 1000 and network at time
                // 2000 leaves the network fix.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // 只有粗略定位权限时，GPS 定位源不可读
            }
        }
        // With no cached fix, AppDataUtils keeps its defaults: 0.0 for both coordinates and a null
        // city.
        if (best == null) {
            return;
        }
        AppDataUtils.longitude = best.getLongitude();
        AppDataUtils.latitude = best.getLatitude();
        if (Geocoder.isPresent()) {
            try {
                // Asks for at most one address, in Chinese, for the chosen coordinates.
                List<Address> addresses = new Geocoder(this, Locale.CHINA).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    // getLocality can itself be null, so city may stay null even when an address
                    // comes back.
                    AppDataUtils.city = addresses.get(0).getLocality();
                }
            } catch (Exception e) {
                // 没有网络或地理编码服务时，城市留空
            }
        }
    }
}
