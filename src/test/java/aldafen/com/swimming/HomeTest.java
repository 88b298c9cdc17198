/*
 * Drives the main screen's home and "me" tabs under Robolectric against the shared server from
 * Stands. It checks the banner pager, the two-page news list, the message list and detail, and the
 * web pages opened from the "me" tab. Each test signs in first, so screens load with that user's
 * token. It then follows the app's own clicks and checks each next activity and the address its
 * WebView loads. text, tab and page are static so OrdersTest can import them.
 */
package aldafen.com.swimming;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import aldafen.com.swimming.http.httpContor.URLUtils;
import aldafen.com.swimming.ui.activity.MainActivity;
import aldafen.com.swimming.ui.activity.mine.AboutUsActivity;
import aldafen.com.swimming.ui.activity.mine.HuiyuankaActivity;
import aldafen.com.swimming.ui.activity.mine.JifenRuleActivity;
import aldafen.com.swimming.ui.activity.mine.SuggestActivity;
import aldafen.com.swimming.ui.activity.mine.Xiaoxi1Activity;
import aldafen.com.swimming.ui.activity.mine.Xiaoxi2Activity;
import aldafen.com.swimming.ui.activity.shouye.BannerActivity;
import aldafen.com.swimming.ui.activity.shouye.ZixunDetailActivity;
import aldafen.com.swimming.ui.fragment.MineFragment;
import aldafen.com.swimming.ui.fragment.ShouYeFragment;

import static aldafen.com.swimming.Stands.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Reads the text of the TextView with that id under v; the cast fails if the id names another
     * kind of view.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Clicks a tab (a RadioButton) of a screen that swaps fragments, and returns the shown fragment's view. */
    static View tab(FragmentActivity main, int tabId, Class<? extends Fragment> type) {
        click(main.findViewById(tabId));
        // The fragments are searched only after the click, so the one the tab created or
        // re-attached is found; the AssertionError names the type when none matches.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no " + type);
    }

    /** Waits for the screen's WebView to load a page and returns its address. */
    static String page(Activity a) {
        final WebView web = a.findViewById(R.id.webview);
        // Returns whatever address was loaded last when the wait ends, so a later load by the same
        // WebView would replace it.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void homeTabShowsBannersAndNewsPagesAndOpensThem() throws Exception {
        String token = signIn(PARENT);
        MainActivity main = open(MainActivity.class);
        // Visiting the me tab first makes the home tab a switch back, which is what the child
        // count below checks.
        tab(main, R.id.rbMe, MineFragment.class);
        View home = tab(main, R.id.rbHome, ShouYeFragment.class);
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.main_content)).getChildCount()); // the tab left is detached
        ViewGroup bannerView = home.findViewById(R.id.convenientBanner);
        // The pager is taken as the banner view's first child.
        ViewPager banner = (ViewPager) bannerView.getChildAt(0);
        RecyclerView news = home.findViewById(R.id.recycler_view);
        // Waits for the banner adapter and for ten news rows, the first page.
        waitFor(() -> banner.getAdapter() != null && news.getAdapter().getItemCount() == 10);
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals("宝宝游泳的五个好处", text(row(news, 0), R.id.title_tv));
        waitFor(() -> laidOut(news).getAdapter().getItemCount() == 12);   // the last row asked for page two
        assertEquals("暑期课程预告", text(row(news, 11), R.id.title_tv));
        BaseQuickAdapter<?> adapter = (BaseQuickAdapter<?>) news.getAdapter();
        // Replacing the load-more listener before binding the last row again makes any request for
        // a third page fail the test.
        adapter.setOnLoadMoreListener(() -> fail("all twelve shown: nothing more to load"));
        adapter.bindViewHolder(adapter.createViewHolder(news, adapter.getItemViewType(11)), 11);

        // The banner is laid out so the pager has a page view to click.
        laidOut(bannerView);
        click(banner.getChildAt(0));
        BannerActivity b = next(main, BannerActivity.class);
        // The banner page comes from the server's own base address rather than
        // URLUtils.BASE_URL_APP, and carries the first banner's id.
        assertEquals(server.baseUrl() + "/api/hfive/banner?id=1", page(b));
        assertEquals("暑期游泳班", Stands.text(b, R.id.title_name_tv));

        click(row(news, 1));
        // The second news row opens the detail page for id 2, with the signed-in token in the
        // query.
        assertEquals(URLUtils.BASE_URL_APP + "hfive/detalinfo?token=" + token + "&id=2", page(next(main, ZixunDetailActivity.class)));
    }

    @Test
    public void messagesListAndDetail() throws Exception {
        signIn(PARENT);
        MainActivity main = open(MainActivity.class);
        // Clicking xaoxi_rl in the me tab is what leads to Xiaoxi1Activity.
        click(tab(main, R.id.rbMe, MineFragment.class).findViewById(R.id.xaoxi_rl));
        Xiaoxi1Activity list = next(main, Xiaoxi1Activity.class);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("系统通知", text(row(rv, 0), R.id.title_tv));   // newest first
        click(row(rv, 0));
        Xiaoxi2Activity detail = next(list, Xiaoxi2Activity.class);
        assertEquals("系统通知", Stands.text(detail, R.id.title1_tv));
        assertEquals("端午节期间门店正常营业", Stands.text(detail, R.id.describe_tv));
        assertEquals("2025-05-28 09:00", Stands.text(detail, R.id.time_tv));

        // The same list asked for directly with the franchisee's token, offset 0 and limit 10,
        // gives one message with another title, so each user sees only their own messages.
        Map<?, ?> others = (Map<?, ?>) post("messageSendlog/list", signIn(FRANCHISEE), "offset", "0", "limit", "10").get("data");
        assertEquals(1, others.get("total"));
        assertEquals("加盟通知", ((Map<?, ?>) ((List<?>) others.get("rows")).get(0)).get("title"));
    }

    @Test
    public void aboutUsWithItsRulesLinkSuggestionsAndMembershipCard() throws Exception {
        String token = signIn(PARENT);
        // storeId 1 in the mendian preferences is what the membership card link below carries as
        // id=1; it is written before the main screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("mendian", 0).edit().putString("storeId", "1").commit();
        MainActivity main = open(MainActivity.class);
        View mine = tab(main, R.id.rbMe, MineFragment.class);

        click(mine.findViewById(R.id.about_rl));
        AboutUsActivity about = next(main, AboutUsActivity.class);
        assertEquals(URLUtils.BASE_URL_APP + "hfive/about", page(about));
        WebView web = (WebView) about.findViewById(R.id.webview);
        // Hands the rules address to the about page's WebView client as if the page had followed
        // it; the app answers by starting JifenRuleActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, URLUtils.BASE_URL_APP + "hfive/rule");
        next(about, JifenRuleActivity.class);

        click(mine.findViewById(R.id.suggest_rl));
        SuggestActivity suggest = next(main, SuggestActivity.class);
        assertEquals(URLUtils.BASE_URL_APP + "hfive/advice?token=" + token, page(suggest));
        WebView form = (WebView) suggest.findViewById(R.id.webview);
        // submit builds the address the form would send with that content; once the client
        // receives it the activity finishes and the server holds the parent's phone with the text.
        shadowOf(form).getWebViewClient().shouldOverrideUrlLoading(form, submit(page(suggest), "content", "希望增加周末课程"));
        assertTrue(suggest.isFinishing());
        // server.suggestions is read under the server's lock, as every server read in these tests
        // is.
        synchronized (server) {
            Map<String, Object> saved = server.suggestions.get(server.suggestions.size() - 1);
            assertEquals(Arrays.asList(PARENT, "希望增加周末课程"), Arrays.asList(saved.get("phone"), saved.get("content")));
        }

        click(mine.findViewById(R.id.huiyuanka_rl));
        assertEquals(URLUtils.BASE_URL_APP + "hfive/card?token=" + token + "&id=1", page(next(main, HuiyuankaActivity.class)));
    }
}
