package aldafen.com.swimming;

import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import aldafen.com.swimming.http.httpContor.URLUtils;
import aldafen.com.swimming.ui.activity.login.LoginActivity;
import aldafen.com.swimming.ui.activity.mine.YouhuijuanActivity;
import aldafen.com.swimming.utils.AsyncHttpUtil;
import aldafen.com.swimming.utils.DateUtils;
import aldafen.com.swimming.utils.JudgeUtils;

import static aldafen.com.swimming.Stands.*;
import static org.junit.Assert.*;

/** The rules the screens rest on: the server reply handling, paging, phone numbers and the seven days. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** Keeps what AsyncHttpUtil hands back. */
    static class Reply implements AsyncHttpUtil.InternetResultListener {
        volatile Object ok;
        volatile boolean failed;

        public void onPostStart() {
        }

        public void onPostFailure(Throwable error, String content) {
            failed = true;
        }

        public void onPostSuccess(int statusCode, Object fromValue) {
            ok = fromValue;
        }

        Reply await(final long seconds) {
            final long end = System.currentTimeMillis() + seconds * 1000;
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    if (System.currentTimeMillis() > end) throw new AssertionError("no reply");
                    return ok != null || failed;
                }
            });
            return this;
        }
    }

    @Test
    @SuppressWarnings("rawtypes")
    public void serverReplies() throws Exception {
        signIn(PARENT);
        LoginActivity host = open(LoginActivity.class);

        Reply r = new Reply(); // code 0: the data, asked with the saved token
        AsyncHttpUtil.noParamsPost(host, URLUtils.PERSON_INFO, r);
        assertEquals(PARENT, ((Map) r.await(10).ok).get("phone"));

        RequestParams p = new RequestParams();
        p.put("token", host.getSharedPreferences("userinfo", 0).getString("access_token", ""));
        r = new Reply(); // code 0 without data: the message
        AsyncHttpUtil.ParamsPostKong(host, URLUtils.CHECK_TOKEN, p, r);
        assertEquals("OK", r.await(10).ok);

        r = new Reply(); // another code: its message shown, a failure
        AsyncHttpUtil.ParamsPost(host, URLUtils.MODIFY_PERSONAL_INFO, new RequestParams(), r);
        assertTrue(r.await(10).failed);
        assertEquals("没有要修改的内容", ShadowToast.getTextOfLatestToast());

        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        r = new Reply(); // no connection: a failure
        AsyncHttpUtil.ParamsPost(host, "http://127.0.0.1:" + port + "/swim-api/api/homePage/getUserInfo", new RequestParams(), r);
        assertTrue(r.await(30).failed);

        host.getSharedPreferences("userinfo", 0).edit().putString("access_token", "expired").commit();
        AsyncHttpUtil.noParamsPost(host, URLUtils.PERSON_INFO, new Reply()); // 401: session ended, login opened
        next(host, LoginActivity.class);
        assertTrue(host.isFinishing());
        assertEquals("", host.getSharedPreferences("userinfo", 0).getString("refresh_token", null));
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void listLoadsMoreWhileTheServerHasMore() throws Exception {
        String phone = String.format("136%08d", new Random().nextInt(100000000));
        post("autho/regPwdValidCode", null, "phone", phone);
        String code;
        synchronized (server) {
            code = server.regCodes.get(phone);
        }
        post("autho/registered", null, "phone", phone, "validCode", code, "pwd", PWD);
        synchronized (server) {
            for (int i = 0; i < 12; i++) { // twelve coupons: a page of ten and two more
                Map<String, Object> log = new HashMap<>();
                log.put("logId", 900000 + i);
                log.put("couponId", 1);
                log.put("phone", phone);
                log.put("used", false);
                server.couponLogs.add(log);
            }
        }
        signIn(phone);
        YouhuijuanActivity a = open(YouhuijuanActivity.class);
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        final BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getItemCount() == 10;
            }
        });
        adapter.bindViewHolder(adapter.createViewHolder(rv, adapter.getItemViewType(9)), 9); // the end is shown
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getItemCount() == 12;
            }
        });
        final boolean[] asked = {false};
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            public void onLoadMoreRequested() {
                asked[0] = true;
            }
        });
        adapter.bindViewHolder(adapter.createViewHolder(rv, adapter.getItemViewType(11)), 11);
        assertFalse("all twelve shown: no more to load", asked[0]);
    }

    @Test
    public void mobileNumbers() {
        assertTrue(JudgeUtils.isMobile("13800000001"));
        assertTrue(JudgeUtils.isMobile("19912345678"));
        assertFalse(JudgeUtils.isMobile("12345678901"));
        assertFalse(JudgeUtils.isMobile("1380000000"));
        assertFalse(JudgeUtils.isMobile("138000000012"));
        assertFalse(JudgeUtils.isMobile("1380000000a"));
        assertFalse(JudgeUtils.isMobile(null));
    }

    @Test
    public void sevenDaysFromToday() {
        List<String> days = DateUtils.getDate(), shown = DateUtils.getSevendate(), weeks = DateUtils.get7week();
        assertEquals(7, days.size());
        for (int i = 0; i < 7; i++) {
            LocalDate d = LocalDate.now().plusDays(i);
            assertEquals(d.toString(), days.get(i));
            assertEquals(d.toString().substring(5), shown.get(i));
            assertEquals("周" + "一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1), weeks.get(i));
        }
    }
}
