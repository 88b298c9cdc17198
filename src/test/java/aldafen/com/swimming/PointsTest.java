/*
 * Opens the points screen for the parent with store 1 saved in the mendian preferences. It checks
 * the balance against the server's record and the two point records with their signed amounts. It
 * also checks the mall's goods for that store with the exchange dialog, and the rules page the
 * screen links to.
 */
package aldafen.com.swimming;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import aldafen.com.swimming.http.httpContor.URLUtils;
import aldafen.com.swimming.ui.activity.mine.JifenRuleActivity;
import aldafen.com.swimming.ui.activity.mine.JifenshopActivity;
import aldafen.com.swimming.ui.activity.mine.MyJifenActivity;

import static aldafen.com.swimming.Stands.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Points balance and records, the points mall of the saved store, the rules page. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    private static String rowText(RecyclerView rv, int pos, int id) {
        // Looks up the view by id inside the row at pos and reads its text.
        return ((TextView) row(rv, pos).findViewById(id)).getText().toString();
    }

    @Test
    public void balanceRecordsMallAndRules() throws Exception {
        signIn(PARENT);
        RuntimeEnvironment.getApplication().getSharedPreferences("mendian", 0).edit()
                .putString("storeId", "1").putString("mendianname", "海豚游泳馆(徐汇店)").commit();
        final Object points;
        synchronized (server) {
            // Read under the server's lock, then compared with equals to the shown text, so the
            // wait succeeds only if the server keeps the balance as that same string.
            points = server.users.get(PARENT).get("remainingPoints");
        }
        final MyJifenActivity a = open(MyJifenActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(a, R.id.jifen_tv).equals(points);
            }
        });
        RecyclerView records = (RecyclerView) a.findViewById(R.id.recycler_view);
        // The parent has two point records, the grant first.
        waitForCount(records, 2);
        assertEquals("注册赠送", rowText(records, 0, R.id.describe_tv));
        assertEquals("+300", rowText(records, 0, R.id.jifen_tv));
        assertEquals("兑换卡通泳帽", rowText(records, 1, R.id.describe_tv));
        assertEquals("-40", rowText(records, 1, R.id.jifen_tv));

        click(a.findViewById(R.id.duihuan_iv));
        JifenshopActivity shop = next(a, JifenshopActivity.class);
        RecyclerView goods = (RecyclerView) shop.findViewById(R.id.recycler_view);
        waitForCount(goods, 2);  // the saved store's goods only
        assertEquals("儿童泳镜", rowText(goods, 0, R.id.title_tv));
        assertEquals("剩余35件", rowText(goods, 1, R.id.shengyu_tv));
        click(row(goods, 0).findViewById(R.id.duihuan_btn));
        // The confirm button is taken from the dialog the exchange button just opened, before
        // checking that it shows.
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.queding);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(ok);
        // Confirming closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(a.findViewById(R.id.rule_iv));
        final WebView web = (WebView) next(a, JifenRuleActivity.class).findViewById(R.id.webview);
        // Waits until the rules activity's WebView has loaded the rules page.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (URLUtils.BASE_URL_APP + "hfive/rule").equals(shadowOf(web).getLastLoadedUrl());
            }
        });
    }
}
