/*
 * Exercises the parent's coupon screens against the shared server: the own-coupons list with its
 * use button and confirm dialog, a coupon's detail page and share dialog, and a store's coupon
 * list with its receive button. unused() reads the server's coupon log under its lock and serves
 * as the reference count. Because coupons stay received or used between tests, the assertions
 * compare against a before value taken during the test rather than fixed numbers.
 */
package aldafen.com.swimming;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import aldafen.com.swimming.http.httpContor.URLUtils;
import aldafen.com.swimming.model.MendianModel;
import aldafen.com.swimming.model.YouhuijuanModel;
import aldafen.com.swimming.ui.activity.mine.MendianYouhuijuanActivity;
import aldafen.com.swimming.ui.activity.mine.YouhuijuanActivity;
import aldafen.com.swimming.ui.activity.mine.YouhuijuanDetailActivity;

import static aldafen.com.swimming.Stands.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My coupons and store coupons. Coupons stay received/used on the shared server. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {
    private String token;

    @Before
    public void signInParent() throws Exception {
        token = signIn(PARENT);
    }

    /** The parent's received and not yet used coupons, as the server holds them. */
    static List<Map<String, Object>> unused() {
        // An entry counts when its phone is the parent's and used is not Boolean.TRUE, so an entry
        // with no used value counts as unused.
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (server) {
            for (Map<String, Object> l : server.couponLogs)
                if (PARENT.equals(l.get("phone")) && !Boolean.TRUE.equals(l.get("used"))) out.add(l);
        }
        return out;
    }

    private static List<YouhuijuanModel> data(RecyclerView list) {
        return items(list);
    }

    private YouhuijuanActivity myCoupons() throws Exception {
        // Reply codes are not checked, so a refusal simply leaves whatever the parent already
        // holds.
        post("coupon/receive", token, "couponId", "3");  // coupons from the second store; refused if held already
        post("coupon/receive", token, "couponId", "2");
        YouhuijuanActivity a = open(YouhuijuanActivity.class);
        // Waits until the list shows as many rows as the server counts unused for the parent.
        waitForCount((RecyclerView) a.findViewById(R.id.recycler_view), unused().size());
        return a;
    }

    @Test
    public void myCouponsListedAndUsedOnce() throws Exception {
        YouhuijuanActivity a = myCoupons();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        // Later counts are checked against this value, since earlier tests may already have used
        // coupons.
        int before = unused().size();
        assertTrue(before >= 2);
        YouhuijuanModel first = data(rv).get(0);
        View item = row(rv, 0);
        assertEquals(first.name, ((TextView) item.findViewById(R.id.title_tv)).getText().toString());
        Button use = (Button) item.findViewById(R.id.use_btn);

        click(use);
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.findViewById(R.id.quxiao));  // cancelled: nothing used
        assertEquals(before, unused().size());
        click(use);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.baocun));
        waitForToast("使用成功");
        // The used coupon must leave both the list and the server's count one lower.
        waitForCount(rv, before - 1);
        assertEquals(before - 1, unused().size());

        click(use);  // the same coupon again
        click(ShadowDialog.getLatestDialog().findViewById(R.id.baocun));
        // Using the same coupon a second time must be refused by toast and leave the server's
        // count unchanged.
        waitForToast("该优惠券已使用");
        assertEquals(before - 1, unused().size());
    }

    @Test
    public void couponDetailPageAndShareDialog() throws Exception {
        YouhuijuanActivity a = myCoupons();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        YouhuijuanModel c = data(rv).get(0);
        click(row(rv, 0));
        YouhuijuanDetailActivity d = next(a, YouhuijuanDetailActivity.class);
        final WebView web = (WebView) d.findViewById(R.id.webview);
        // Built from the base address, token, coupon id and log id. For example, token "t", id 3
        // and logId 7 give BASE_URL_APP + "hfive/couponuse?token=t&couponid=3&logId=7".
        final String page = URLUtils.BASE_URL_APP + "hfive/couponuse?token=" + token + "&couponid=" + c.id + "&logId=" + c.logId;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.equals(shadowOf(web).getLastLoadedUrl());
            }
        });

        click(d.findViewById(R.id.title_right_iv));
        Dialog share = ShadowDialog.getLatestDialog();
        click(share.findViewById(R.id.qq_ll));
        // The qq_ll share option must report failure by this toast when it cannot share.
        waitForToast("失败QQ未安装");
        click(share.findViewById(R.id.quxiao));
        // quxiao must close the share dialog.
        assertFalse(share.isShowing());
    }

    @Test
    public void storeCouponsListedAndReceivedOnce() throws Exception {
        // Only the id is set, and it selects which store's coupons the screen asks for through the
        // "model" extra.
        MendianModel store = new MendianModel();
        store.id = 1;
        MendianYouhuijuanActivity a = open(MendianYouhuijuanActivity.class, new Intent().putExtra("model", store));
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        waitForCount(rv, 2);  // the store's two coupons
        List<YouhuijuanModel> shown = data(rv);
        int pos = 0;
        while (pos < shown.size() && shown.get(pos).isHave == 1) pos++;
        assertTrue("a coupon not yet received", pos < shown.size());
        YouhuijuanModel c = shown.get(pos);
        int before = unused().size();

        Button ling = (Button) row(rv, pos).findViewById(R.id.use_btn);
        assertEquals("立即领取", ling.getText().toString());
        click(ling);
        waitForToast("领取成功");
        // The button text changes as soon as the reply arrives, before the list reloads.
        assertEquals("已领取", ling.getText().toString());
        assertEquals(before + 1, unused().size());
        final int at = pos;
        final RecyclerView list = rv;
        waitFor(new Callable<Boolean>() {  // the list reloads with the coupon marked as held
            public Boolean call() {
                return data(list).get(at).isHave == 1;
            }
        });

        // The same button tapped again must be refused by toast, with the server's count staying
        // at before + 1.
        click(ling);  // a second tap
        waitForToast("您已领取过该优惠券");
        assertEquals(before + 1, unused().size());
        // The newest unused entry must be the coupon just received, which assumes the server
        // appends log entries in order.
        assertEquals(c.id, ((Number) unused().get(unused().size() - 1).get("couponId")).intValue());
    }
}
