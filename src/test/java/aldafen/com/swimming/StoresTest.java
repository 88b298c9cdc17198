/*
 * Drives the store screens reached from the Mine tab: the nearby list with distances, the map
 * screen and its geo intent, store detail, the introduction page and the coupon screen. The test
 * signs in as the parent and sets AppDataUtils' static position to one store's coordinates. It
 * then uses the Stands helpers to click and to follow each started activity. That position is
 * static and shared by all tests, so the original is saved when JUnit builds the instance and
 * restored after each test.
 */
package aldafen.com.swimming;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import aldafen.com.swimming.app.AppDataUtils;
import aldafen.com.swimming.http.httpContor.URLUtils;
import aldafen.com.swimming.model.MendianModel;
import aldafen.com.swimming.ui.activity.MainActivity;
import aldafen.com.swimming.ui.activity.mine.MapActivity;
import aldafen.com.swimming.ui.activity.mine.MendianDetailActivity;
import aldafen.com.swimming.ui.activity.mine.MendianIntroduceActivity;
import aldafen.com.swimming.ui.activity.mine.MendianYouhuijuanActivity;
import aldafen.com.swimming.ui.activity.mine.NearbyMendianActivity;
import aldafen.com.swimming.ui.fragment.MineFragment;

import static aldafen.com.swimming.HomeTest.*;
import static aldafen.com.swimming.Stands.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    /**
     * Field initializers run before each test body, so these hold the values the test is about to
     * overwrite.
     */
    private final double lng = AppDataUtils.longitude, lat = AppDataUtils.latitude;
    private final String city = AppDataUtils.city;

    @After
    public void restorePosition() {
        AppDataUtils.longitude = lng;
        AppDataUtils.latitude = lat;
        AppDataUtils.city = city;
    }

    @Test
    public void nearbyStoresDetailCouponsIntroductionAndMap() throws Exception {
        signIn(PARENT);
        // Same coordinates as the Pudong store, so its distance shows as 0.0km.
        AppDataUtils.longitude = 121.5440;   // standing at the Pudong store
        AppDataUtils.latitude = 31.2304;
        AppDataUtils.city = "上海市";
        MainActivity main = open(MainActivity.class);
        click(tab(main, R.id.rbMe, MineFragment.class).findViewById(R.id.nearby_rl));
        NearbyMendianActivity nearby = next(main, NearbyMendianActivity.class);
        RecyclerView stores = (RecyclerView) nearby.findViewById(R.id.recycler_view);
        // The list fills from the server on another thread, so the count is awaited before rows
        // are read.
        waitFor(() -> stores.getAdapter().getItemCount() == 2);
        assertEquals("海豚游泳馆(浦东店)", text(row(stores, 0), R.id.title_tv));
        assertEquals("0.0km", text(row(stores, 0), R.id.lnglat_tv));
        assertEquals("海豚游泳馆(徐汇店)", text(row(stores, 1), R.id.title_tv));
        // The Xuhui store must be 10.0 to 19.9 km away, shown with one decimal.
        assertTrue(text(row(stores, 1), R.id.lnglat_tv).matches("1\\d\\.\\dkm"));

        click(row(stores, 0).findViewById(R.id.map_ll));
        MapActivity map = next(nearby, MapActivity.class);
        assertEquals("海豚游泳馆(浦东店)", Stands.text(map, R.id.map_name_tv));
        click(map.findViewById(R.id.map_open_btn));
        // Read directly instead of through next(): the geo intent is implicit, so it has no
        // component for next's class check.
        Intent geo = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // Latitude comes first. The longitude is a double, so 121.5440 prints as 121.544.
        assertTrue(geo.getDataString().startsWith("geo:31.2304,121.544?"));

        click(row(stores, 1));
        MendianDetailActivity detail = next(nearby, MendianDetailActivity.class);
        // Detail data loads asynchronously; the name changing to the tapped store marks the load
        // as done.
        waitFor(() -> Stands.text(detail, R.id.name_tv).equals("海豚游泳馆(徐汇店)"));
        assertEquals("021-64000001", Stands.text(detail, R.id.mobile_tv));
        assertEquals("09:00-21:00", Stands.text(detail, R.id.service_time_tv));
        ViewGroup banner = (ViewGroup) detail.findViewById(R.id.convenientBanner);
        // The banner's first child is its ViewPager, and the pager adapter has one page per
        // picture.
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());  // the store's two pictures

        click(detail.findViewById(R.id.mendian_info_rl));
        // page() comes from HomeTest and reads the address the introduction screen loads; id=1 is
        // passed in the query.
        assertEquals(URLUtils.BASE_URL_APP + "hfive/mdxx?id=1", page(next(detail, MendianIntroduceActivity.class)));

        click(detail.findViewById(R.id.ling_btn));
        // The coupon screen receives the store as a Serializable "model" extra.
        assertEquals(1, ((MendianModel) next(detail, MendianYouhuijuanActivity.class).getIntent().getSerializableExtra("model")).id);
    }
}
