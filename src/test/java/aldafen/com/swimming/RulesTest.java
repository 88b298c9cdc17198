/*
 * Checks three app rules under Robolectric: how AsyncHttpUtil turns server replies into success,
 * failure, a toast or a return to login; which strings JudgeUtils accepts as mobile numbers; and
 * that DateUtils lists today and the next six days in three formats. The server test signs in
 * through Stands first, so requests carry the saved token. Each request's outcome is caught by a
 * Reply and awaited while the main looper is pumped.
 */
package aldafen.com.swimming;

import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import aldafen.com.swimming.http.httpContor.URLUtils;
import aldafen.com.swimming.ui.activity.login.LoginActivity;
import aldafen.com.swimming.utils.AsyncHttpUtil;
import aldafen.com.swimming.utils.DateUtils;
import aldafen.com.swimming.utils.JudgeUtils;

import static aldafen.com.swimming.Stands.*;
import static org.junit.Assert.*;

/** The rules the screens rest on: the server reply handling, phone numbers and the seven days. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** Keeps what AsyncHttpUtil hands back. */
    static class Reply implements AsyncHttpUtil.InternetResultListener {
        /**
         * Set by onPostSuccess and read by the polling test thread; volatile so a write from the
         * thread that delivers the callback is seen.
         */
        volatile Object ok;
        volatile boolean failed;

        public void onPostStart() {
        }

        /**
         * Only the fact of failure is kept; the error and content are dropped.
         */
        public void onPostFailure(Throwable error, String content) {
            failed = true;
        }

        public void onPostSuccess(int statusCode, Object fromValue) {
            ok = fromValue;
        }

        /**
         * Polls through Stands.waitFor until either callback has fired. waitFor gives up on its
         * own after 1500 rounds of at least 20 ms, about 30 s, so with 10 s the deadline here
         * trips first.
         */
        Reply await(final long seconds) {
            final long end = System.currentTimeMillis() + seconds * 1000;
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // An AssertionError is an Error, not an Exception, so waitFor's catch does not
                    // wrap it and the test fails with "no reply".
                    if (System.currentTimeMillis() > end) throw new AssertionError("no reply");
                    // A success whose value is null does not count as a reply.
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
        // The activity serves as the Context for AsyncHttpUtil and is the one that must start
        // login and finish itself at the end.
        LoginActivity host = open(LoginActivity.class);

        Reply r = new Reply(); // code 0: the data, asked with the saved token
        AsyncHttpUtil.noParamsPost(host, URLUtils.PERSON_INFO, r);
        // The success value is the reply's data decoded as a Map; its phone must be the signed-in
        // number.
        assertEquals(PARENT, ((Map) r.await(10).ok).get("phone"));

        RequestParams p = new RequestParams();
        // Reads the token from the same preferences signIn wrote; "" if none is stored.
        p.put("token", host.getSharedPreferences("userinfo", 0).getString("access_token", ""));
        r = new Reply(); // code 0 without data: the message
        AsyncHttpUtil.ParamsPostKong(host, URLUtils.CHECK_TOKEN, p, r);
        assertEquals("OK", r.await(10).ok);

        r = new Reply(); // another code: its message shown, a failure
        // Empty params give the server nothing to change, so it answers with a non-zero code.
        AsyncHttpUtil.ParamsPost(host, URLUtils.MODIFY_PERSONAL_INFO, new RequestParams(), r);
        assertTrue(r.await(10).failed);
        assertEquals("没有要修改的内容", ShadowToast.getTextOfLatestToast());

        int port;
        // Port 0 lets the system pick a free loopback port. Closing the socket at the end of the
        // try leaves nothing listening there, so the post cannot connect.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        r = new Reply(); // no connection: a failure
        AsyncHttpUtil.ParamsPost(host, "http://127.0.0.1:" + port + "/swim-api/api/homePage/getUserInfo", new RequestParams(), r);
        assertTrue(r.await(30).failed);

        // A token the server will not accept makes it answer 401.
        host.getSharedPreferences("userinfo", 0).edit().putString("access_token", "expired").commit();
        AsyncHttpUtil.noParamsPost(host, URLUtils.PERSON_INFO, new Reply()); // 401: session ended, login opened
        next(host, LoginActivity.class);
        assertTrue(host.isFinishing());
        // The refresh token is cleared to "", not removed; the null default would tell a missing
        // key apart.
        assertEquals("", host.getSharedPreferences("userinfo", 0).getString("refresh_token", null));
    }

    @Test
    public void mobileNumbers() {
        // The first number is the PARENT number. A leading "12" is refused, and null gives false
        // rather than an exception.
        assertTrue(JudgeUtils.isMobile("13800000001"));
        assertFalse(JudgeUtils.isMobile("12345678901"));
        assertFalse(JudgeUtils.isMobile(null));
    }

    @Test
    public void sevenDaysFromToday() {
        // Starts at now, and the loop adds one day per index, so entry i is today plus i days.
        Calendar c = Calendar.getInstance();
        List<String> days = DateUtils.getDate(), shown = DateUtils.getSevendate(), weeks = DateUtils.get7week();
        assertEquals(7, days.size());
        for (int i = 0; i < 7; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            // %tF is year-month-day with dashes. In the next line, %<td reuses the same Calendar,
            // giving two-digit month and day.
            assertEquals(String.format("%tF", c), days.get(i));
            assertEquals(String.format("%tm-%<td", c), shown.get(i));
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Monday is 2, which picks charAt(1)
            // = '一' and gives "周一".
            assertEquals("周" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1), weeks.get(i));
        }
    }
}
