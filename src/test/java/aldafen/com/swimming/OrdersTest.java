/*
 * Books twelve orders for the parent and walks the order screen's status tabs: all, unfinished,
 * expired and finished. It cancels the coming booking, deletes an expired one and comments on a
 * finished one. Each step checks the toast, the rows the app reloads, and the orders as the server
 * then holds them. The orders field holds the activity so tabList can switch its tabs, and count
 * reads the server's order list to know how many rows each tab must reach. At the end it deletes
 * its own remaining bookings.
 */
package aldafen.com.swimming;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import aldafen.com.swimming.http.httpContor.URLUtils;
import aldafen.com.swimming.model.OrderModel;
import aldafen.com.swimming.ui.activity.MainActivity;
import aldafen.com.swimming.ui.activity.mine.MyOrderActivity;
import aldafen.com.swimming.ui.activity.mine.OrderCommentActivity;
import aldafen.com.swimming.ui.activity.mine.OrderDetailActivity;
import aldafen.com.swimming.ui.fragment.AllFragment;
import aldafen.com.swimming.ui.fragment.FinishFragment;
import aldafen.com.swimming.ui.fragment.GuoqiFragment;
import aldafen.com.swimming.ui.fragment.MineFragment;
import aldafen.com.swimming.ui.fragment.UnFinishFragment;

import static aldafen.com.swimming.HomeTest.*;
import static aldafen.com.swimming.Stands.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Set once the test has opened the order screen; tabList relies on it.
     */
    private MyOrderActivity orders;

    private static List<OrderModel> data(RecyclerView list) {
        // Typed view of the list's rows, so ids and statuses can be read.
        return items(list);
    }

    /** Shows a tab and waits for its first page, then lets the last row ask for the rest; all rows have the status. */
    private RecyclerView tabList(int tabId, Class<? extends Fragment> type, int status, String statusText) throws Exception {
        RecyclerView list = (RecyclerView) tab(orders, tabId, type).findViewById(R.id.recycler_view);
        int total = count(status);
        // A tab's first page holds at most ten rows: with eleven orders, ten show first and the
        // eleventh only after the last row is laid out.
        waitFor(() -> list.getAdapter().getItemCount() == Math.min(10, total));
        waitFor(() -> laidOut(list).getAdapter().getItemCount() == total);
        // Every row's status label must match the tab.
        for (int i = 0; i < total; i++) assertEquals(statusText, text(row(list, i), R.id.status_tv));
        return list;
    }

    /** The parent's orders on the server with that status (0: all). */
    private static int count(int status) {
        int n = 0;
        synchronized (server) {
            // The status is compared with equals against a boxed int, so it matches only when the
            // server stores it as an Integer.
            for (Map<String, Object> o : server.orders) if (PARENT.equals(o.get("phone")) && (status == 0 || o.get("status").equals(status))) n++;
        }
        return n;
    }

    private static int find(List<OrderModel> list, int id) {
        // Returns the index of the first row with that id, or -1.
        for (int i = 0; i < list.size(); i++) if (list.get(i).id == id) return i;
        return -1;
    }

    /** The first page again after a change: ten rows, none twice, the changed one as the server has it. */
    private static void reloaded(RecyclerView list, int id, int status) {
        // Status 0 means the order must be gone; otherwise it must be back with the new status.
        waitFor(() -> status == 0 ? find(data(list), id) < 0 : find(data(list), id) >= 0 && data(list).get(find(data(list), id)).status == status);
        assertEquals(10, data(list).size());
        List<Integer> ids = new ArrayList<>();
        for (OrderModel o : data(list)) ids.add(o.id);
        // Ten distinct ids show that the reload replaced the rows instead of adding to those
        // already shown.
        assertEquals(10, new HashSet<>(ids).size());
    }

    @Test
    public void ordersByStatusCancelDeleteCommentAndDetail() throws Exception {
        String token = signIn(PARENT);
        List<Integer> mine = new ArrayList<>();
        for (int i = 0; i <= 11; i++) {   // eleven past bookings (expired) and one to come: two pages in All and Expired
            // The first eleven fall on successive past days and the last one far ahead, so only
            // the last is unfinished.
            String at = i < 11 ? LocalDate.of(2020, 1, 1).plusDays(i) + " 09:00" : "2099-06-01 09:00";
            // Each booking must succeed with code 0; its id is then the last order the server
            // holds.
            assertEquals(0, post("order/save", token, "sore", "1", "items", "1", "reservationTeacherid", "0", "type", "1", "arriveTime", at).get("code"));
            synchronized (server) {
                mine.add((Integer) server.orders.get(server.orders.size() - 1).get("id"));
            }
        }
        MainActivity main = open(MainActivity.class);
        click(tab(main, R.id.rbMe, MineFragment.class).findViewById(R.id.order_ll));
        orders = next(main, MyOrderActivity.class);
        RecyclerView all = (RecyclerView) tab(orders, R.id.all_rb, AllFragment.class).findViewById(R.id.recycler_view);
        int total = count(0);
        // Lays out the All list until every order of the parent shows, so its later reload can be
        // checked against a full list.
        waitFor(() -> laidOut(all).getAdapter().getItemCount() == total);

        RecyclerView open = tabList(R.id.unfinish_rb, UnFinishFragment.class, 1, "未完成");
        // mine.get(11) is the one future booking.
        int coming = mine.get(11);
        click(row(open, find(data(open), coming)).findViewById(R.id.status_iv));
        waitForToast("取消成功");
        synchronized (server) {
            // Cancelling moves the order to status 5 on the server, and the All list must come
            // back with it at that status.
            for (Map<String, Object> o : server.orders) if (o.get("id").equals(coming)) assertEquals(5, o.get("status"));
        }
        reloaded(all, coming, 5);

        RecyclerView expired = tabList(R.id.guoqi_rb, GuoqiFragment.class, 4, "已过期");
        // mine.get(10) is the latest past booking.
        int past = mine.get(10);
        click(row(expired, find(data(expired), past)).findViewById(R.id.status_iv));
        waitForToast("删除成功");
        reloaded(expired, past, 0);
        synchronized (server) {
            for (Map<String, Object> o : server.orders) assertNotEquals(past, o.get("id"));
        }

        RecyclerView done = tabList(R.id.finish_rb, FinishFragment.class, 2, "已完成");
        // The finished tab holds orders the test did not create; its first row is used.
        int finished = data(done).get(0).id;
        click(row(done, 0).findViewById(R.id.status_iv));
        assertEquals(URLUtils.BASE_URL_APP + "hfive/assess?token=" + token + "&orderId=" + finished, page(next(orders, OrderCommentActivity.class)));
        click(row(done, 0));
        OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        assertEquals(URLUtils.BASE_URL_APP + "hfive/assessok?token=" + token + "&orderId=" + finished, page(detail));
        WebView web = (WebView) detail.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.qq.com/");  // the page's "comment" link
        OrderCommentActivity comment = next(detail, OrderCommentActivity.class);
        // The comment screen receives the order as the model intent extra, with the same id.
        assertEquals(finished, ((OrderModel) comment.getIntent().getSerializableExtra("model")).id);
        WebView form = (WebView) comment.findViewById(R.id.webview);
        shadowOf(form).getWebViewClient().shouldOverrideUrlLoading(form, submit(page(comment), "score", "4", "content", "教练很耐心"));
        next(comment, MyOrderActivity.class);
        synchronized (server) {
            // A comment sets status 3 and stores the score as the string that was sent.
            for (Map<String, Object> o : server.orders) if (o.get("id").equals(finished)) assertEquals(Arrays.asList(3, "4", "教练很耐心"),
                    Arrays.asList(o.get("status"), o.get("score"), o.get("comment")));
        }

        for (int id : mine) if (id != past) post("order/del/" + id, token);  // leave the others' lists as they were
    }
}
