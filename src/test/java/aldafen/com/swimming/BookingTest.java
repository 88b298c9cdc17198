/*
 * Drives the parent's booking tab against the shared server: choosing a store and day, finding a
 * free slot, picking an item and teacher, and submitting either directly or after a note. It then
 * checks the stored orders and the slot states the server reports. The helpers depend on call
 * order and on shared fields. tapFreeSlot needs yuyue set and leaves the item screen to be taken
 * from main. chooseItemAndTeacher stores the teacher screen in teachers so the test can take the
 * note screen from it. Two more tests cover reopening the paged store pop-up and leaving before
 * the stores arrive.
 */
package aldafen.com.swimming;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import aldafen.com.swimming.model.YuyueModel;
import aldafen.com.swimming.ui.activity.MainActivity;
import aldafen.com.swimming.ui.activity.mine.AddBeizhuActivity;
import aldafen.com.swimming.ui.activity.mine.SelectProjectActivity;
import aldafen.com.swimming.ui.activity.mine.SelectTeacherActivity;
import aldafen.com.swimming.ui.fragment.YuyueFragment;
import aldafen.com.swimming.utils.DateUtils;

import static aldafen.com.swimming.HomeTest.*;
import static aldafen.com.swimming.Stands.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    /**
     * Indexed by day offset, so index 0 is today's tab and 6 is the last. tapFreeSlot reads
     * DateUtils.getDate() with the same index to build the date of the slot it taps.
     */
    private static final int[] DAYS = {R.id.date1_rl, R.id.date2_rl, R.id.date3_rl, R.id.date4_rl, R.id.date5_rl, R.id.date6_rl, R.id.date7_rl};
    /**
     * Set by the test before tapFreeSlot and chooseItemAndTeacher run, because the item screen is
     * taken from it.
     */
    private MainActivity main;
    private View yuyue;
    /**
     * Written by chooseItemAndTeacher and read afterwards by the test to reach the note screen the
     * teacher dialog opens.
     */
    private SelectTeacherActivity teachers;

    /**
     * Typed view of the list's rows through the shared items helper, so callers can read
     * YuyueModel fields without casts.
     */
    private static List<YuyueModel> data(RecyclerView list) {
        return items(list);
    }

    /** Shows the days from tomorrow on until one has a free slot, and taps it; returns its time. */
    private String tapFreeSlot() {
        RecyclerView slots = (RecyclerView) yuyue.findViewById(R.id.recycler_view);
        // Starts at 1, which skips today. After six days without a free slot, the AssertionError
        // below ends the test.
        for (int day = 1; day < 7; day++) {
            RecyclerView.Adapter<?> before = slots.getAdapter();
            click(yuyue.findViewById(DAYS[day]));
            // The wait ends only once the list holds a different adapter object than before the
            // tap. It therefore relies on each day's reply installing a new adapter, so the old
            // day's rows are never read.
            waitFor(() -> slots.getAdapter() != before);
            for (int i = 0; i < data(slots).size(); i++) {
                YuyueModel slot = data(slots).get(i);
                // Free means canReserve is "1" and isReserved is null or empty. After booking, the
                // same row must read "0" and "1".
                if ("1".equals(slot.canReserve) && (slot.isReserved == null || slot.isReserved.isEmpty())) {
                    click(row(slots, i));
                    // The first ten characters are the day, which bookingDirectlyAndWithANote cuts
                    // with substring(0, 10). The part after the space equals slot.time, which the
                    // later checks match with endsWith.
                    return DateUtils.getDate().get(day) + " " + slot.time;
                }
            }
        }
        throw new AssertionError("no free slot this week");
    }

    /** From the slot to the teacher's dialog: items (the one named), then the first teacher. */
    private Dialog chooseItemAndTeacher(String item) {
        // Tapping the free slot started the item screen from main, so it is taken from there.
        SelectProjectActivity items = next(main, SelectProjectActivity.class);
        RecyclerView list = (RecyclerView) items.findViewById(R.id.recycler_view);
        // Exactly two items are expected; any other count keeps the wait from ending.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        click(items.findViewById(R.id.title_right_tv));
        // Confirming before any item is chosen must only raise this toast and start nothing.
        assertEquals("请至少选择一个项目", ShadowToast.getTextOfLatestToast());
        // Every row whose name equals item is tapped. If none match, the second confirm meets the
        // same guard and no teacher screen follows.
        for (int i = 0; i < 2; i++) if (data(list).get(i).itemName.equals(item)) click(row(list, i));
        click(items.findViewById(R.id.title_right_tv));
        teachers = next(items, SelectTeacherActivity.class);
        RecyclerView tl = (RecyclerView) teachers.findViewById(R.id.recycler_view);
        waitFor(() -> tl.getAdapter() != null && tl.getAdapter().getItemCount() == 2);  // 张老师 and 到店分配
        // Row 0 is the first teacher. The dialog this opens is returned, and the test presses
        // quxiao to book at once or baocun to write a note first.
        click(row(tl, 0));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Finds the parent's order at an exact arrival time, skipping any whose status is 5. It
     * returns null when none matches, and the assertions would then fail on a.get. The lists are
     * read while holding the server's own lock.
     */
    private Map<String, Object> order(String time) {
        synchronized (server) {
            for (Map<String, Object> o : server.orders)
                if (PARENT.equals(o.get("phone")) && time.equals(o.get("arriveTime")) && !o.get("status").equals(5)) return o;
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bookingDirectlyAndWithANote() throws Exception {
        String token = signIn(PARENT);
        main = open(MainActivity.class);
        yuyue = tab(main, R.id.yuyue_rb, YuyueFragment.class);
        TextView store = (TextView) yuyue.findViewById(R.id.city_tv);
        // no store saved: the first one is shown, and another day shows its slots for that day
        waitFor(() -> "海豚游泳馆(徐汇店)".equals(store.getText().toString()));
        RecyclerView slots = (RecyclerView) yuyue.findViewById(R.id.recycler_view);
        waitFor(() -> slots.getAdapter() != null);
        // Kept so the day switch below can be detected by a change of adapter.
        RecyclerView.Adapter<?> today = slots.getAdapter();
        click(yuyue.findViewById(DAYS[1]));
        waitFor(() -> slots.getAdapter() != today);
        // Tomorrow's slots for store 1, fetched directly from the server. The screen must list the
        // same count and the same times in the same order.
        List<Map<String, Object>> want = (List<Map<String, Object>>) post("order/index", token, "storeId", "1", "day", DateUtils.getDate().get(1)).get("data");
        assertEquals(want.size(), data(slots).size());
        for (int i = 0; i < want.size(); i++) assertEquals(want.get(i).get("time"), data(slots).get(i).time);
        click(yuyue.findViewById(R.id.city_ll));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView stores = (RecyclerView) pop.getContentView().findViewById(R.id.recycler_view);
        waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() == 2);
        // Picks the second store by its address text rather than by position.
        for (int i = 0; i < 2; i++) if (text(row(stores, i), R.id.address_tv).equals("海豚游泳馆(浦东店)")) click(row(stores, i));
        assertEquals("海豚游泳馆(浦东店)", store.getText().toString());
        click(yuyue.findViewById(R.id.youer_tv));

        String first = tapFreeSlot();
        click(chooseItemAndTeacher("幼儿游泳").findViewById(R.id.quxiao));  // book as it is
        waitForToast("预约订单提交成功");
        waitFor(() -> {
            for (YuyueModel s : data(slots)) if (first.endsWith(" " + s.time)) return "0".equals(s.canReserve) && "1".equals(s.isReserved);
            return false;
        });

        // Clears earlier toasts so the next waitForToast cannot be satisfied by the first
        // booking's toast.
        ShadowToast.reset();
        String second = tapFreeSlot();
        click(chooseItemAndTeacher("婴儿水育").findViewById(R.id.baocun));  // add a note first
        AddBeizhuActivity note = next(teachers, AddBeizhuActivity.class);
        ((EditText) note.findViewById(R.id.beizhu_et)).setText("宝宝第一次下水");
        click(note.findViewById(R.id.commint_btn));
        waitForToast("预约订单提交成功");

        // Both orders belong to store 2 because the test switched stores before booking. The
        // direct booking is stored with an empty note.
        Map<String, Object> a = order(first), b = order(second);
        assertEquals("幼儿游泳", a.get("reservationProjectname"));
        assertEquals("张老师", a.get("reservationTeachertname"));
        assertEquals(2, a.get("storeId"));
        assertEquals(2, a.get("type"));
        assertEquals("", a.get("note"));
        assertEquals("婴儿水育", b.get("reservationProjectname"));
        assertEquals("张老师", b.get("reservationTeachertname"));
        assertEquals("宝宝第一次下水", b.get("note"));
        // For each booked time, the server's slots for store 2 on that day must mark the matching
        // time as no longer reservable.
        for (String time : new String[]{first, second}) {
            List<Map<String, Object>> day = (List<Map<String, Object>>) post("order/index", token, "storeId", "2", "day", time.substring(0, 10)).get("data");
            for (Map<String, Object> s : day) if (time.endsWith(" " + s.get("time"))) assertEquals("0", s.get("canReserve"));
        }
    }

    @Test
    public void storePopupPagesFromTheStartWhenReopened() throws Exception {
        signIn(PARENT);
        // The copies take ids 100 to 109, so they cannot clash with the two seeded stores.
        synchronized (server) {  // twelve stores: two pages
            for (int i = 0; i < 10; i++) {
                Map<String, Object> s = new HashMap<>(server.stores.get(1));
                s.put("id", 100 + i);
                server.stores.add(s);
            }
        }
        try {
            yuyue = tab(open(MainActivity.class), R.id.yuyue_rb, YuyueFragment.class);
            waitFor(() -> text(yuyue, R.id.city_tv).equals("海豚游泳馆(徐汇店)"));
            for (int n = 0; n < 2; n++) {  // reopened, it pages from its first page again
                click(yuyue.findViewById(R.id.city_ll));
                PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                RecyclerView stores = (RecyclerView) pop.getContentView().findViewById(R.id.recycler_view);
                // Exactly 12 rows means both pages loaded. On the second opening, a pop-up that
                // kept its old page or appended to its old rows would not settle at 12.
                waitFor(() -> stores.getAdapter() != null && laidOut(stores).getAdapter().getItemCount() == 12);
                pop.dismiss();
            }
        } finally {
            synchronized (server) {
                server.stores.subList(2, server.stores.size()).clear();
            }
        }
    }

    @Test
    public void leavingBeforeTheStoresComeBack() throws Exception {
        signIn(PARENT);
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        // Following the comment here, the first screen's store request is answered only after this
        // lock is released, which is after the screen was destroyed.
        synchronized (server) {  // the stores come only after the user has left
            tab(left.get(), R.id.yuyue_rb, YuyueFragment.class);
            left.pause().stop().destroy();
        }
        // A fresh screen must still show the first store, so the late reply to the destroyed
        // screen must not block a later visit.
        yuyue = tab(open(MainActivity.class), R.id.yuyue_rb, YuyueFragment.class);
        waitFor(() -> text(yuyue, R.id.city_tv).equals("海豚游泳馆(徐汇店)"));
    }
}
