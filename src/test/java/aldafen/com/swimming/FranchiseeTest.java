/*
 * Drives the franchisee's screens against the shared server and the device cloud: the home page
 * with its store switcher, bookings list, web panel and courses, logging out, the tank screens,
 * and configuring a new device for a store. franchisee() signs in to both the app server and the
 * cloud through the SDK. parentBooks first places a booking through the server API so the home
 * list has a known newest row. Device state is read by sending a status query through the SDK and
 * slicing the raw hex reply. Tests that grow the server's lists trim them back in finally blocks.
 */
package aldafen.com.swimming;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import aldafen.com.swimming.http.httpContor.URLUtils;
import aldafen.com.swimming.model.ShouyeModel;
import aldafen.com.swimming.ui.activity.AddShebeiActivity;
import aldafen.com.swimming.ui.activity.JiaMengMainActivity;
import aldafen.com.swimming.ui.activity.login.LoginActivity;
import aldafen.com.swimming.ui.activity.shouye.CanshuSetActivity;
import aldafen.com.swimming.ui.activity.shouye.DagangActivity;
import aldafen.com.swimming.ui.activity.shouye.HuanWaterActivity;
import aldafen.com.swimming.ui.activity.shouye.KechengDetailActivity;
import aldafen.com.swimming.ui.activity.shouye.KechengListActivity;
import aldafen.com.swimming.ui.activity.shouye.YuyueDetailActivity;
import aldafen.com.swimming.ui.activity.shouye.ZhonggangActivity;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.inter.HekrMsgCallback;
import stubs.cloud.DeviceStandIn;

import static aldafen.com.swimming.Stands.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Franchisee side: the home with its stores, bookings and courses; the water system; adding a device. */
@RunWith(RobolectricTestRunner.class)
public class FranchiseeTest {
    /**
     * The names the home page shows for store ids 1 and 2.
     */
    private static final String STORE1 = "海豚游泳馆(徐汇店)", STORE2 = "海豚游泳馆(浦东店)";

    @Test
    public void homeListsStoresBookingsAndCoursesThenLogsOut() throws Exception {
        // This booking becomes row 0 on the home list. Item "1" and teacher "0" appear on the
        // detail screen as the item and teacher names asserted below.
        parentBooks("自带泳圈");
        // The cloud token is kept before logging out so the test can check afterwards that the
        // cloud refuses it.
        String token = franchisee(), cloudToken = Hekr.getHekrUser().getToken();
        JiaMengMainActivity a = open(JiaMengMainActivity.class);
        RecyclerView bookings = (RecyclerView) a.findViewById(R.id.recycler_view);
        WebView web = (WebView) a.findViewById(R.id.webview);
        // The expected list is the server's first page for store 1. The wait compares whole lists,
        // so both order and count must match.
        List<String> times1 = times(token, "1");
        waitFor(() -> STORE1.equals(text(a, R.id.city_tv)) && shown(bookings).equals(times1));
        // The web panel's address carries the selected store as sore=1.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("hfive/index?sore=1"));

        click(row(bookings, 0)); // the newest booking: the parent's
        YuyueDetailActivity detail = next(a, YuyueDetailActivity.class);
        assertEquals("自带泳圈", text(detail, R.id.beizhu_tv));
        assertEquals("婴儿水育", text(detail, R.id.project_tv));
        assertEquals("到店分配", text(detail, R.id.teacher_tv));
        assertEquals(times1.get(0), text(detail, R.id.time_tv));

        click(row(openStores(a), 1));
        List<String> times2 = times(token, "2");
        waitFor(() -> STORE2.equals(text(a, R.id.city_tv)) && shown(bookings).equals(times2));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("hfive/index?sore=2"));

        click(a.findViewById(R.id.teaching_ll));
        KechengListActivity courses = next(a, KechengListActivity.class);
        RecyclerView list = (RecyclerView) courses.findViewById(R.id.recycler_view);
        // The course list must show three courses; row 1 must open the detail page for id=2.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        click(row(list, 1));
        WebView page = (WebView) next(courses, KechengDetailActivity.class).findViewById(R.id.webview);
        waitFor(() -> (URLUtils.BASE_URL_APP + "hfive/detallesson?token=" + token + "&id=2").equals(shadowOf(page).getLastLoadedUrl()));

        // Logging out must store an empty token, remove it on the server, clear the SDK token and
        // end the cloud session.
        click(a.findViewById(R.id.loginout_tv));
        next(a, LoginActivity.class);
        assertEquals("", a.getSharedPreferences("userinfo", 0).getString("access_token", null));
        synchronized (server) {
            assertFalse(server.tokens.containsKey(token));
        }
        assertNull(Hekr.getHekrUser().getToken());
        waitFor(() -> cloudStatus(cloudToken) == 401); // the cloud dropped the session too
    }

    @Test
    public void waterSystemShowsAndChangesTheTankState() throws Exception {
        franchisee();
        HuanWaterActivity water = waterOf(home(), "连接成功"); // the first store has DEV0001
        assertEquals("查看设备", text(water, R.id.title_right_tv));
        click(water.findViewById(R.id.dagang_iv));
        DagangActivity tank = next(water, DagangActivity.class);
        View fill = tank.findViewById(R.id.img1); // 大缸注水, clickable once the state is read
        waitFor(fill::hasOnClickListeners);
        // Reads byte 22 of the device status before the tap. The next line requires the status
        // text to name the filling exactly when that byte is "01".
        boolean was = "01".equals(deviceByte(22));
        assertEquals(was, text(tank, R.id.status_tv).contains("大缸注水"));

        click(fill);
        waitFor(() -> text(tank, R.id.status_tv).contains("大缸注水") != was);
        // One tap flips byte 22 between "00" and "01" and flips the status text with it.
        assertEquals(was ? "00" : "01", deviceByte(22));

        click(tank.findViewById(R.id.setting_ll));
        LinearLayout rows = (LinearLayout) next(tank, CanshuSetActivity.class).findViewById(R.id.canshu_ll);
        // The parameter screen has seven rows; the first reflects the state just set.
        waitFor(() -> rows.getChildCount() == 7);
        assertEquals("大缸注水：" + (was ? "关闭" : "启动"), ((TextView) rows.getChildAt(0)).getText().toString());
    }

    @Test
    public void addDeviceLinksItToTheStoreWithoutOne() throws Exception {
        franchisee();
        Context app = RuntimeEnvironment.getApplication();
        // A connected wifi network with a known SSID lets the add screen fill in the network name
        // that the wait below checks.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("StoreWifi");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        JiaMengMainActivity a = home();
        click(row(openStores(a), 1)); // the second store has no device yet
        HuanWaterActivity water = waterOf(a, "连接失败");
        click(water.findViewById(R.id.title_right_tv)); // 连接设备
        // The screen is built with its own controller so the test can destroy it later, which ends
        // the configuration.
        Intent intent = shadowOf(water).getNextStartedActivity();
        ActivityController<AddShebeiActivity> c = Robolectric.buildActivity(AddShebeiActivity.class, intent).setup();
        AddShebeiActivity add = c.get();
        // Announces a connectivity change so the screen rereads the wifi state set up above.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // PINCode is private and read by reflection. Submitting waits until it is non-null and the
        // SSID is shown.
        Field pin = AddShebeiActivity.class.getDeclaredField("PINCode");
        pin.setAccessible(true);
        waitFor(() -> "StoreWifi".equals(text(add, R.id.ssid)) && pin.get(add) != null);

        click(add.findViewById(R.id.commit_btn)); // no password: asked first; cancelled, nothing starts
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("密码为空?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The latest dialog is still the same one, so cancelling started nothing new.
        assertSame(ask, ShadowDialog.getLatestDialog());

        // The device starts waiting for configuration before the submit. Its ctrlKey is later
        // compared with what the server stored for the store.
        DeviceStandIn device = DeviceStandIn.awaitConfig(cloud, "DEV0002");
        ((EditText) add.findViewById(R.id.password_et)).setText("wifi-pass");
        click(add.findViewById(R.id.commit_btn));
        waitForToast("设备保存成功");
        long later = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > later); // steps reported after the bind would save again by now
        int saved = 0;
        // Counts every shown toast with the save text. Exactly one means the steps reported after
        // binding did not save a second time.
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if ("设备保存成功".equals(ReflectionHelpers.getField(shadowOf(t), "text"))) saved++;
        }
        assertEquals(1, saved);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        synchronized (server) {
            // Only store id 2 is checked; it must now hold the new device's devTid and ctrlKey.
            for (Map<String, Object> store : server.stores) {
                if (((Number) store.get("id")).intValue() != 2) continue;
                assertEquals("DEV0002", store.get("devTid"));
                assertEquals(device.ctrlKey, store.get("ctrlKey"));
            }
        }
        c.pause().stop().destroy(); // ends the configuration
        open(HuanWaterActivity.class);
        waitForToast("连接成功"); // the water screen now reaches the new device
    }

    @Test
    public void storePopUpAndBookingsPageApart() throws Exception {
        franchisee();
        // Appends nine copies of the second store and nine copies of the first order, and the
        // finally block removes the last nine of each.
        synchronized (server) { // 11 stores, over 10 bookings in the first: two pages each
            for (int i = 0; i < 9; i++) {
                server.stores.add(new HashMap<>(server.stores.get(1)));
                server.orders.add(new HashMap<>(server.orders.get(0)));
            }
        }
        try {
            JiaMengMainActivity a = home();
            for (int open = 0; open < 2; open++) { // reopened, it pages from its start again
                click(a.findViewById(R.id.city_ll));
                PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                RecyclerView stores = pop.getContentView().findViewById(R.id.recycler_view);
                // More than ten rows can only appear once a second page has loaded.
                waitFor(() -> stores.getAdapter() != null && laidOut(stores).getAdapter().getItemCount() > 10);
                pop.dismiss();
            }
            RecyclerView bookings = (RecyclerView) a.findViewById(R.id.recycler_view);
            // The bookings list must also load past its first ten rows.
            waitFor(() -> laidOut(bookings).getAdapter().getItemCount() > 10);
        } finally {
            synchronized (server) {
                for (List<?> l : Arrays.asList(server.stores, server.orders)) l.subList(l.size() - 9, l.size()).clear();
            }
        }
    }

    @Test
    public void tankScreensBearADeviceWithoutRecordsAndStopListeningWhenClosed() throws Exception {
        franchisee();
        cloud.addDevice("DEV0009", "ctrlkey0009", FRANCHISEE); // has sent no status yet
        // Saves DEV0009 and its key as the current device, which the tank screens then read.
        RuntimeEnvironment.getApplication().getSharedPreferences("jmmendianId", 0).edit()
                .putString("devTid", "DEV0009").putString("ctrlKey", "ctrlkey0009").commit();
        // The SDK client's private receivers map is read by reflection. Each screen's filter key
        // must be in it while the screen is open and gone once it is destroyed.
        Map<?, ?> receivers = ReflectionHelpers.getField(Hekr.getHekrClient(), "receivers");
        for (Class<? extends Activity> type : Arrays.asList(DagangActivity.class, ZhonggangActivity.class)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type).setup();
            long later = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > later); // the records' empty reply is handled by now
            Object filter = ReflectionHelpers.getField(c.get(), "filter");
            assertTrue(receivers.containsKey(filter));
            c.pause().stop().destroy();
            assertFalse(receivers.containsKey(filter));
        }
    }

    /** Signs in to the app's server and, through the SDK, to the device cloud as the franchisee. */
    private static String franchisee() throws Exception {
        // Returns the app server token; the cloud session is kept by the SDK itself.
        String token = signIn(FRANCHISEE);
        cloudSignIn();
        return token;
    }

    private static JiaMengMainActivity home() {
        JiaMengMainActivity a = open(JiaMengMainActivity.class);
        // The first store's name appearing is taken as the sign that the home page has loaded.
        waitFor(() -> STORE1.equals(text(a, R.id.city_tv)));
        return a;
    }

    /**
     * Opens the water screen and waits for the given toast, which reports whether it reached the
     * store's device.
     */
    private static HuanWaterActivity waterOf(JiaMengMainActivity home, String toast) {
        click(home.findViewById(R.id.water_ll));
        HuanWaterActivity water = next(home, HuanWaterActivity.class);
        waitForToast(toast);
        return water;
    }

    /** Opens the store pop-up and waits for both stores in it. */
    private static RecyclerView openStores(JiaMengMainActivity a) {
        click(a.findViewById(R.id.city_ll));
        RecyclerView stores = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.recycler_view);
        // Expects exactly the two seeded stores, so tests that add stores do not use this helper.
        waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() == 2);
        return stores;
    }

    private static List<String> shown(RecyclerView bookings) {
        List<String> out = new ArrayList<>();
        // Arrival times in the order shown, comparable with times() for the same store.
        for (ShouyeModel m : Stands.<ShouyeModel>items(bookings)) out.add(m.arriveTime);
        return out;
    }

    /** The arrival times of a store's first page of bookings, as the server lists them. */
    @SuppressWarnings("unchecked")
    private static List<String> times(String token, String store) throws Exception {
        // Offset 0 and limit 10 request the first page, the same size that fills the home list
        // before any paging.
        Map<String, Object> data = (Map<String, Object>) post("order/listByStore", token, "sore", store, "offset", "0", "limit", "10").get("data");
        List<String> out = new ArrayList<>();
        for (Map<String, Object> row : (List<Map<String, Object>>) data.get("rows")) out.add((String) row.get("arriveTime"));
        return out;
    }

    /** The parent books the first free slot of the first store from tomorrow on. */
    private static void parentBooks(String note) throws Exception {
        String token = signIn(PARENT);
        // Tries the next 59 days from tomorrow and books the first reservable slot. Item "1",
        // teacher "0" and type "1" are sent, and the server must answer with code 0.
        for (int d = 1; d < 60; d++) {
            String day = LocalDate.now().plusDays(d).toString();
            for (Object o : (List<?>) post("order/index", token, "storeId", "1", "day", day).get("data")) {
                Map<?, ?> slot = (Map<?, ?>) o;
                if ("1".equals(slot.get("canReserve"))) {
                    assertEquals(0, post("order/save", token, "sore", "1", "items", "1", "reservationTeacherid", "0",
                            "arriveTime", day + " " + slot.get("time"), "type", "1", "note", note).get("code"));
                    return;
                }
            }
        }
        fail("no free slot");
    }

    /** Asks DEV0001 for its status frame through the SDK, as the water screen does; returns state byte n (from 1). */
    private static String deviceByte(int n) throws Exception {
        String[] answer = new String[1];
        // Sends a fixed query frame with DEV0001's key. onTimeout does nothing, so waitFor alone
        // bounds the wait, while an error fails the test.
        Hekr.getHekrClient().sendMessage(new JSONObject("{\"action\":\"appSend\",\"params\":{\"devTid\":\"DEV0001\","
                + "\"ctrlKey\":\"ctrlkey0001\",\"data\":{\"raw\":\"480602010051\"}}}"), new HekrMsgCallback() {
            public void onReceived(String message) {
                answer[0] = message;
            }

            public void onTimeout() {
            }

            public void onError(int code, String message) {
                throw new AssertionError(message);
            }
        });
        waitFor(() -> answer[0] != null);
        String raw = new JSONObject(answer[0]).getJSONObject("params").getJSONObject("data").getString("raw");
        // n counts two-character hex pairs from 1; for example, n = 22 gives substring(42, 44).
        return raw.substring(2 * n - 2, 2 * n);
    }

    private static int cloudStatus(String token) throws Exception {
        // Polls the cloud with the bearer token and returns only the HTTP status, so a dropped
        // session shows as 401.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(cloud.url() + "/msg/poll").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        return c.getResponseCode();
    }
}
