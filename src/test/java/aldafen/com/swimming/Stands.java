package aldafen.com.swimming;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.inter.HekrCallback;
import stubs.appserver.AppServer;
import stubs.cloud.CloudServer;
import stubs.cloud.DeviceStandIn;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-ins once (before URLUtils is read), signs in, and waits for the app's replies. */
public final class Stands {
    public static final String PARENT = "13800000001", FRANCHISEE = "13900000002", PWD = "123456";
    public static final AppServer server;
    public static final CloudServer cloud;
    public static final DeviceStandIn device;

    static {
        try {
            server = new AppServer().start();
            cloud = CloudServer.start();
            device = DeviceStandIn.start(cloud, "DEV0001");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Set only after all three have started. The app's URLUtils must not be read before this
        // point.
        System.setProperty("swimming.baseUrl", server.baseUrl());
        System.setProperty("swimming.hekrUrl", cloud.url());
    }

    private Stands() {
    }

    /** Runs the main looper until the condition holds (the app's HTTP replies arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            // 1500 rounds with a 20 ms sleep each make at least 30 s. The looper is idled before
            // each check, so work posted by a reply runs before the condition sees it.
            for (int i = 0; i < 1500; i++) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the next activity that {@code from} starts, and builds it to the resumed state. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(final Activity from, Class<T> type) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only peeks, so nothing is consumed until a start is seen. The get below then
                // removes it, and a second call waits for the following start.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Compared by class name, so starting a different screen fails here instead of building
        // the wrong type.
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass replaces any component already on the intent and changes the caller's intent
        // object.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    public static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Lays a list out tall enough that every row is bound (binding the last row asks for the next page). */
    public static <V extends View> V laidOut(V list) {
        // 1080 by 20000 px, both EXACTLY. Rows that fall past 20000 px are not bound.
        int h = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), h);
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The bound row view at a position. */
    public static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not bound, so an unbound
        // position throws here.
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The items a list shows, read from its adapter by position. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> items(RecyclerView list) {
        BaseQuickAdapter<T> adapter = (BaseQuickAdapter<T>) list.getAdapter();
        List<T> out = new ArrayList<>();
        // Stops at the first position whose item is null. Entries after it are not read.
        for (int i = 0; i < adapter.getItemCount() && adapter.getItem(i) != null; i++) out.add(adapter.getItem(i));
        return out;
    }

    public static void waitForCount(final RecyclerView list, final int n) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // An exact count: a list that grows past n without resting at it never matches.
                return list.getAdapter().getItemCount() == n;
            }
        });
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks as a user does: xUtils drops a click that comes within 300 ms (real time) of the one before. */
    public static void click(View v) {
        try {
            // Just over the 300 ms window, so every click costs 310 ms of real time. The looper is
            // idled afterwards, so work the click posts has run on return.
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Calls the app's server as the app does: a form post with the token header; returns the whole reply. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> post(String path, String token, String... form) throws Exception {
        // An error status makes getInputStream throw, so only replies with a success status are
        // parsed.
        try (InputStream in = send(server.baseUrl() + "/api/" + path, token, form).getInputStream()) {
            return new ObjectMapper().readValue(in, Map.class);
        }
    }

    /** Fetches a page, then posts its form with these fields as a browser does (to the page's own address); returns the redirect. */
    public static String submit(String page, String... form) throws Exception {
        String html;
        try (Scanner in = new Scanner(new URL(page).openStream(), "UTF-8")) {
            // With \A as the delimiter the whole page is one token. An empty page makes next()
            // throw.
            html = in.useDelimiter("\\A").next();
        }
        for (int i = 0; i < form.length; i += 2) {
            // The form marker is checked once per field, so with no fields the page is not checked
            // at all.
            if (!html.contains("<form method=\"post\">") || !html.contains("name=\"" + form[i] + "\"")) throw new AssertionError(html);
        }
        HttpURLConnection c = send(page, null, form);
        // Redirects are not followed, so the 302 and its Location header stay readable. Any other
        // status fails.
        if (c.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP) throw new AssertionError("answered " + c.getResponseCode());
        return c.getHeaderField("Location");
    }

    /** Posts a form, with the token header if one is given; does not follow a redirect. */
    private static HttpURLConnection send(String url, String token, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        // setDoOutput makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("token", token);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            // form holds name, value pairs. Only values are URL-encoded, and an odd length throws
            // on the last name.
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return c;
    }

    /** Signs the franchisee in to the device cloud through the SDK stand-in, as LoginActivity does. */
    public static void cloudSignIn() {
        // A one-element array lets the callback set the flag from inside the anonymous class.
        final boolean[] in = {false};
        Hekr.getHekrUser().login(FRANCHISEE, PWD, new HekrCallback() {
            public void onSuccess() {
                in[0] = true;
            }

            public void onError(int code, String message) {
                throw new AssertionError(message);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return in[0];
            }
        });
    }

    /** Signs in over HTTP and saves the session where LoginActivity saves it; the guide counts as seen. */
    @SuppressWarnings("unchecked")
    public static String signIn(String phone) throws Exception {
        boolean franchisee = FRANCHISEE.equals(phone);
        // The role comes from the phone alone: FRANCHISEE uses the sysLogin path, every other
        // phone uses login. clientId is sent empty.
        Map<String, Object> data = (Map<String, Object>) post(franchisee ? "autho/sysLogin" : "autho/login", null,
                "phone", phone, "pwd", PWD, "clientId", "").get("data");
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("userinfo", 0).edit()
                .putString("user", new ObjectMapper().writeValueAsString(data.get("user")))
                .putString("access_token", (String) data.get("access_token"))
                .putString("refresh_token", (String) data.get("refresh_token"))
                .putString("role", franchisee ? "jiamen" : "commen").commit();
        // "userInfo" is a different preferences file from "userinfo" above. Only the guide flag is
        // kept there.
        app.getSharedPreferences("userInfo", 0).edit().putBoolean("isFirstRun", false).commit();
        return (String) data.get("access_token");
    }
}
