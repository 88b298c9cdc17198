/*
 * Edits the parent's profile through PersonalActivity and its child screens, then checks the
 * server's copy. A second test adds and deletes a growth entry through the growth screens. views
 * walks a view tree to find pickers and list columns, pick drives multi-column picker dialogs, and
 * entries counts the parent's growth rows on the server. Some steps hold the server's lock to hold
 * a reply back while a screen is already open. The profile test puts the seeded profile back in a
 * finally block so other tests see it unchanged.
 */
package aldafen.com.swimming;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import aldafen.com.swimming.http.httpContor.URLUtils;
import aldafen.com.swimming.model.GrowthDataModel;
import aldafen.com.swimming.ui.activity.mine.AddressActivity;
import aldafen.com.swimming.ui.activity.mine.GrowthActivity;
import aldafen.com.swimming.ui.activity.mine.GrowthDataActivity;
import aldafen.com.swimming.ui.activity.mine.ModifyNameActivity;
import aldafen.com.swimming.ui.activity.mine.NewGrowDataActivity;
import aldafen.com.swimming.ui.activity.mine.PersonalActivity;

import static aldafen.com.swimming.Stands.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Personal info, and the growth curve and data. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** The views of {@code type} under {@code v}, in layout order. */
    @SuppressWarnings("unchecked")
    private static <V extends View> List<V> views(View v, Class<V> type, List<V> into) {
        // Adds v before its children, so the list is in depth-first layout order; the same list is
        // filled and returned.
        if (type.isInstance(v)) into.add((V) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, into);
        return into;
    }

    /** Picks the given positions in a picker dialog's columns and confirms. */
    private static void pick(Dialog picker, int... positions) {
        View root = picker.getWindow().getDecorView();
        List<ListView> columns = views(root, ListView.class, new ArrayList<ListView>());
        // Column i gets positions[i]; more positions than columns throws, fewer leave the later
        // columns as they were.
        for (int i = 0; i < positions.length; i++) columns.get(i).performItemClick(null, positions[i], positions[i]);
        // Then every TextView whose text is 确定 is clicked to confirm.
        for (TextView t : views(root, TextView.class, new ArrayList<TextView>()))
            if ("确定".equals(t.getText().toString())) click(t);
    }

    private static void waitForText(final Activity a, final int id, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Compares the view's text with the expected text each time the wait checks.
                return text(a, id).equals(text);
            }
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    public void personalInfoEdited() throws Exception {
        String token = signIn(PARENT);
        try {
            final PersonalActivity p;
            String seeded;
            synchronized (server) {  // the record's reply waits: the gender sheet opens without it
                p = open(PersonalActivity.class);
                click(p.findViewById(R.id.sex_rl));
                // The seeded name is read while the lock is still held, and the screen must show
                // it once replies flow again.
                seeded = (String) server.users.get(PARENT).get("userName");
            }
            waitForText(p, R.id.xingming_tv, seeded);

            click(p.findViewById(R.id.xingming_rl));
            final ModifyNameActivity name = next(p, ModifyNameActivity.class);
            // Saving with an empty name gives the prompt toast instead of a save.
            click(name.findViewById(R.id.you_tv));
            waitForToast("请输入姓名");
            ((EditText) name.findViewById(R.id.name_et)).setText("王小明");
            click(name.findViewById(R.id.you_tv));
            waitForToast("修改成功");
            // A successful save finishes the name screen.
            assertTrue(name.isFinishing());

            click(p.findViewById(R.id.sex_rl));
            Dialog sex = ShadowDialog.getLatestDialog();
            click(sex.findViewById(R.id.nan_rl));
            click(sex.findViewById(R.id.tv_select));
            waitForText(p, R.id.sex_tv, "男");
            // The name from the name screen must still show after the gender change.
            waitForText(p, R.id.xingming_tv, "王小明");

            click(p.findViewById(R.id.birthday_rl));
            AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
            DatePicker day = views(date.getWindow().getDecorView(), DatePicker.class, new ArrayList<DatePicker>()).get(0);
            assertEquals(1990, day.getYear());  // opens on the seeded birthday
            // DatePicker months start at zero, so month 2 shows as 03 in the birthday text.
            day.updateDate(2015, 2, 8);
            click(date.getButton(DialogInterface.BUTTON_POSITIVE));
            waitForText(p, R.id.birthday_tv, "2015-03-08");

            click(p.findViewById(R.id.address_rl));
            final AddressActivity address = next(p, AddressActivity.class);
            assertEquals("上海市上海市徐汇区", text(address, R.id.addresss_tv));
            waitFor(new Callable<Boolean>() {  // the location tree has arrived
                public Boolean call() {
                    // options1Items is read by reflection; the picker below needs it filled.
                    return !((List<?>) ReflectionHelpers.getField(address, "options1Items")).isEmpty();
                }
            });
            click(address.findViewById(R.id.address_rl));
            pick(ShadowDialog.getLatestDialog(), 3, 0, 0);  // a city with no districts
            assertEquals("广东省东莞市", text(address, R.id.addresss_tv));
            click(address.findViewById(R.id.address_rl));
            // Positions 2, 1 and 0 pick a province, city and district, and the label joins all
            // three names.
            pick(ShadowDialog.getLatestDialog(), 2, 1, 0);
            assertEquals("江苏省苏州市姑苏区", text(address, R.id.addresss_tv));
            ((TextView) address.findViewById(R.id.xiangxi_address_et)).setText("观前街1号");
            // title_right_tv saves the address; the screen finishes once the save returns.
            click(address.findViewById(R.id.title_right_tv));
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return address.isFinishing();
                }
            });

            click(p.findViewById(R.id.touxiang_rl));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);  // from the album
            // The album intent is answered with a content URI, after which the screen starts the
            // crop action on the picked image.
            Intent album = shadowOf(p).getNextStartedActivityForResult().intent;
            shadowOf(p).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            Intent crop = shadowOf(p).getNextStartedActivityForResult().intent;
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            Bitmap cropped = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            // A 40 by 40 bitmap comes back as the crop's data extra, which the screen uploads.
            shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
            waitForText(p, R.id.address_tv, "江苏省苏州市姑苏区观前街1号");  // shown after the upload's reload

            // The server's copy of the profile carries every edit, with sex 1 for the choice made
            // above and city and area as the codes the picker sent.
            Map<String, Object> u = (Map<String, Object>) post("homePage/getUserInfo", token).get("data");
            assertEquals("王小明", u.get("userName"));
            assertEquals(1, u.get("sex"));
            assertEquals("2015-03-08", u.get("birthday"));
            assertEquals(320500, u.get("city"));
            assertEquals(320508, u.get("area"));
            assertEquals("观前街1号", u.get("address"));
            synchronized (server) {
                // The headImg value must be a key of server.images with non-empty bytes, so the
                // upload reached the server.
                byte[] img = server.images.get((String) u.get("headImg"));
                assertTrue(img != null && img.length > 0);
            }

            ActivityController<PersonalActivity> c = Robolectric.buildActivity(PersonalActivity.class).setup();
            click(c.get().findViewById(R.id.touxiang_rl));  // the camera writes to this path (no camera here)
            // path is read by reflection from the screen's own field.
            String photo = ReflectionHelpers.getField(c.get(), "path");
            c.recreate();  // while the camera app is in front
            // Request code 55 with no data is the camera's reply; the crop that follows must point
            // at the file path read before the recreate, so the path has to outlive it.
            shadowOf(c.get()).callOnActivityResult(55, Activity.RESULT_OK, null);
            assertEquals(Uri.fromFile(new File(photo)), shadowOf(c.get()).getNextStartedActivityForResult().intent.getData());
        } finally {  // the seeded profile back, for the other tests
            // Sent even when an assertion above fails, with an empty headImg.
            post("homePage/updateUserInfo", token, "userName", "李女士", "sex", "2", "birthday", "1990-05-12",
                    "province", "310000", "city", "310100", "area", "310104", "address", "漕溪北路88号", "headImg", "");
        }
    }

    @Test
    public void growthCurveAndData() throws Exception {
        String token = signIn(PARENT);
        // Posts one growth entry before opening the curve.
        post("babyInfo/saveBabyInfo", token, "age", "3", "weight", "6.5", "height", "61");
        GrowthActivity curve = open(GrowthActivity.class);
        final WebView web = (WebView) curve.findViewById(R.id.webview);
        final String page = URLUtils.BASE_URL_APP + "hfive/growth?token=" + token;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.equals(shadowOf(web).getLastLoadedUrl());
            }
        });

        click(curve.findViewById(R.id.title_right_tv));
        // The list activity is built from the started intent with a controller, so its lifecycle
        // can be run again after the add screen closes.
        Intent toList = shadowOf(curve).getNextStartedActivity();
        assertEquals(GrowthDataActivity.class.getName(), toList.getComponent().getClassName());
        ActivityController<GrowthDataActivity> c = Robolectric.buildActivity(GrowthDataActivity.class, toList).setup();
        final GrowthDataActivity list = c.get();
        final ListView lv = (ListView) list.findViewById(R.id.growth_lv);
        // The list must show as many entries as the server holds for the parent.
        final int before = entries();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() == before;
            }
        });

        click(list.findViewById(R.id.title_right_tv));
        NewGrowDataActivity add = next(list, NewGrowDataActivity.class);
        ((EditText) add.findViewById(R.id.shengao_et)).setText("68");
        ((EditText) add.findViewById(R.id.tizhong_et)).setText("7.8");
        click(add.findViewById(R.id.queding_btn));  // no age chosen
        waitForToast("缺少参数age");
        // The refused add leaves the server's entries unchanged.
        assertEquals(before, entries());
        click(add.findViewById(R.id.age_tv));
        // Position 5 in the age picker shows as 6.
        pick(ShadowDialog.getLatestDialog(), 5);
        assertEquals("6", text(add, R.id.age_tv));
        click(add.findViewById(R.id.queding_btn));
        waitForToast("添加成功");
        assertTrue(add.isFinishing());
        assertEquals(before + 1, entries());

        c.pause().stop().restart().start().resume();  // back on the list
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() == before + 1;
            }
        });
        // The new entry is the last row, at index before.
        int last = before;
        // getView builds the row from the adapter; age and weight show with their units.
        View row = lv.getAdapter().getView(last, null, lv);
        assertEquals("6  个月", ((TextView) row.findViewById(R.id.age_tv)).getText().toString());
        assertEquals("7.8  kg", ((TextView) row.findViewById(R.id.weight_tv)).getText().toString());
        // The entry's id is kept to check afterwards that the server no longer has it.
        final int id = ((GrowthDataModel) lv.getAdapter().getItem(last)).id;
        click(row);
        // Clicking a row opens a support-library AlertDialog asking to confirm the delete.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        waitForToast("删除成功");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() == before;
            }
        });
        synchronized (server) {
            // ids are compared through Number.intValue, so any numeric type the server stores
            // matches.
            for (Map<String, Object> e : server.babyInfo) assertNotEquals(id, ((Number) e.get("id")).intValue());
        }
    }

    /** The parent's growth entries on the server. */
    private static int entries() {
        int n = 0;
        synchronized (server) {
            // Counts only entries whose phone is the parent's.
            for (Map<String, Object> e : server.babyInfo) if (PARENT.equals(e.get("phone"))) n++;
        }
        return n;
    }
}
