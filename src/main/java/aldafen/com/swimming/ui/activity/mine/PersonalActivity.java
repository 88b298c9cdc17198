/*
 * Shows the user's profile (avatar, name, sex, birthday, address) and sends single-field edits
 * back to the server. getInfo fetches the record, keeps it in userModel and fills the views; it
 * runs on every onStart and from getDataNet. The sex dialog, the birthday picker and the avatar
 * upload each put one field into a RequestParams and pass it to modifyInfo, whose success calls
 * getInfo again so the screen shows what the server now holds. The avatar path runs: camera or
 * gallery, then crop, then saveBitmap, then tijiao uploads the file, then modifyInfo stores the
 * image path the upload returned. Name and address rows open ModifyNameActivity and
 * AddressActivity instead.
 */
package aldafen.com.swimming.ui.activity.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.model.UserModel;
import aldafen.com.swimming.utils.AsyncHttpUtil;
import aldafen.com.swimming.utils.CustomDatePicker;
import aldafen.com.swimming.utils.TakePhotoUtil;
import aldafen.com.swimming.utils.TimeUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.loopj.android.http.RequestParams;
import com.nicodelee.utils.JsonUtils;
import com.nicodelee.view.SelectableRoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout comes from the ContentView annotation, and xUtils fills the ViewInject fields from it
 * rather than through findViewById.
 */
@ContentView(R.layout.ac_person)
public class PersonalActivity extends ActivityDirector {

    @ViewInject(R.id.touxiang_iv)
    SelectableRoundedImageView headimg;
    @ViewInject(R.id.xingming_tv)
    TextView xingming_tv;
    @ViewInject(R.id.sex_tv)
    TextView sex_tv;
    @ViewInject(R.id.birthday_tv)
    TextView birthday_tv;
    @ViewInject(R.id.address_tv)
    TextView address_tv;
    /**
     * Built in initData, so it must exist before the birthday row can be clicked, since clickEvent
     * calls show on it.
     */
    private CustomDatePicker customDatePicker1;
    /**
     * Last record returned by getInfo; creatSexDialog reads its sex to preselect a choice.
     */
    UserModel userModel;
    /**
     * Camera output file for request 55, chosen anew each time the avatar row is clicked.
     */
    String path;
    /**
     * Absolute path of the cropped avatar written by saveBitmap, or null if the write failed.
     */
    String path1;
    /**
     * Server-side image path returned by the upload in tijiao, sent as headImg.
     */
    String head_path;
    /**
     * Copied from the last record so the address row can hand the current values to
     * AddressActivity.
     */
    String procitydis;
    String address;
    /**
     * Current choice in the sex dialog: 1 for male, 2 for female, sent when select is pressed.
     */
    int sex;
    @Override
    protected void onStart() {
        // Refetching here refreshes the screen every time it comes back to the front, for example
        // after returning from ModifyNameActivity or AddressActivity.
        super.onStart();
        getInfo();
    }

    @Override
    public void initView() {

    }

    @Override
    public void setViewClickListener() {

    }

    @Event(value = {R.id.touxiang_rl,R.id.xingming_rl,R.id.sex_rl,R.id.birthday_rl,R.id.address_rl})
    private void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.address_rl:
                HashMap<String, Object> map1 = new HashMap<>();
                map1.put("address", address);
                map1.put("procitydis", procitydis);
                skipIntent(AddressActivity.class, map1, false);
                break;
            case R.id.touxiang_rl:
                // The timestamp gives each capture its own file name; path must be set before the
                // dialog opens because onActivityResult reads it for request 55.
                path = Environment.getExternalStorageDirectory()
                        + "/headimg_" + System.currentTimeMillis() + ".png";
                TakePhotoUtil.creatDialog(this, path);
                break;
            case R.id.xingming_rl:
                skipIntent(ModifyNameActivity.class,false);
                break;
            case R.id.sex_rl:
                creatSexDialog();
                break;
            case R.id.birthday_rl:
                // The shown birthday is cut at fixed offsets, on the assumption that it reads
                // yyyy?MM?dd with separators at positions 4 and 7. For example, "1990/05/21"
                // becomes "1990-05-21". Empty text, as set in initDatePicker before the first
                // load, opens the picker at today.
                if (birthday_tv.getText().toString() != null && !birthday_tv.getText().toString().equals("")) {
                    String birthday = birthday_tv.getText().toString();
                    String birthday_new = birthday.substring(0,4)+"-"+birthday.substring(5,7)+"-"+birthday.substring(8,10);
                    customDatePicker1.show(birthday_new);
                } else {
                    customDatePicker1.show(TimeUtils.getCurrentTime_Today());
                }
                break;
        }
    }

    /**
     * Opens a full-width dialog at the bottom of the screen. Tapping a row only moves the
     * highlight and sex, and nothing is sent until select is pressed.
     */
    public void creatSexDialog( ) {

        final Dialog  dialog = new Dialog(this, R.style.MyDialog1);
        dialog.setContentView( R.layout.dialog_sex);
        dialog.show();
        final Window window = dialog.getWindow();
        window.setGravity( Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        // Clearing the decor view's padding lets the MATCH_PARENT width set below reach both
        // screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);

        // 获得window窗口的属性
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        // 设置窗口宽度为充满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 设置窗口高度为包裹内容
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 将属性设置给窗口
        window.setAttributes(lp);

        final TextView tv_cancle = (TextView) dialog.findViewById(R.id.tv_cancle);
        final TextView tv_select = (TextView) dialog.findViewById(R.id.tv_select);
        RelativeLayout nan_rl = (RelativeLayout) dialog.findViewById(R.id.nan_rl);
        RelativeLayout nv_rl = (RelativeLayout) dialog.findViewById(R.id.nv_rl);
        final TextView nan_tv = (TextView) dialog.findViewById(R.id.nan_tv);
        final TextView nv_tv = (TextView) dialog.findViewById(R.id.nv_tv);

        // Any value other than 1 or 2 starts as male, so pressing select without a tap sends 1;
        // so does no record at all (userModel is null until getInfo has succeeded once).
        if (userModel != null && userModel.sex == 1) {
            nan_tv.setTextColor(getResources().getColor(R.color.et_text));
            nv_tv.setTextColor(getResources().getColor(R.color.grey_word_tv));
            sex = 1;
        } else if (userModel != null && userModel.sex == 2) {
            nv_tv.setTextColor(getResources().getColor(R.color.et_text));
            nan_tv.setTextColor(getResources().getColor(R.color.grey_word_tv));
            sex = 2;
        } else {
            nan_tv.setTextColor(getResources().getColor(R.color.et_text));
            nv_tv.setTextColor(getResources().getColor(R.color.grey_word_tv));
            sex = 1;
        }

        // A tap highlights male in et_text and greys female; it changes no server data.
        nan_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nan_tv.setTextColor(getResources().getColor(R.color.et_text));
                nv_tv.setTextColor(getResources().getColor(R.color.grey_word_tv));
                sex = 1;
            }
        });
        nv_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nv_tv.setTextColor(getResources().getColor(R.color.et_text));
                nan_tv.setTextColor(getResources().getColor(R.color.grey_word_tv));
                sex = 2;
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel drops the choice; sex is recomputed from userModel on the next open.
                dialog.dismiss();
            }
        });
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the sex field is sent; modifyInfo's success then reloads the record, which
                // updates sex_tv.
                dialog.dismiss();
                RequestParams params = new RequestParams();
                params.put("sex",sex);
                modifyInfo(params);
            }
        });
    }

    @Override
    public void showTitle() {
        initTitle("个人资料", true);
    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {
        getInfo();
    }

    @Override
    public Object getValue(Enum type) {
        return null;
    }

    @Override
    public void updateUI(Object params, Enum type) {

    }

    @Override
    public void initData() {
        // Must run before any click on the birthday row, because that click dereferences
        // customDatePicker1.
        initDatePicker();
    }

    private void initDatePicker() {
        // Upper bound of the picker is the current minute, so a future birthday cannot be chosen;
        // the lower bound is fixed at 1900-01-01, so a parent's birthday can be chosen too.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());
        // Cleared so the birthday click falls back to today until getInfo fills in the stored
        // date.
        birthday_tv.setText("");
        customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // The picker returns "yyyy-MM-dd HH:mm"; only the date part is sent, for example
                // "1990-05-21 00:00" becomes "1990-05-21".
                String birthday_fanhui = time.split(" ")[0];
                RequestParams params = new RequestParams();
                params.put("birthday",birthday_fanhui);
                modifyInfo(params);
            }
        }, "1900-01-01 00:00", now);

        customDatePicker1.showSpecificTime(false);
        customDatePicker1.setIsLoop(false);
    }

    // The camera app may be in front long enough for this screen to be recreated; keep the path
    // it writes to for request 55.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera path saved above so request 55 can find the captured file after
        // recreation.
        path = savedInstanceState.getString("path");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        // Request 77 returns a picked image as a content Uri; request 55 means the camera wrote to
        // path and returns no data (a cancelled camera is skipped); request 99 is the cropped result.
        // Both 77 and 55 go through cropping, and 55 needs the path that was set when the dialog
        // opened (kept across a recreation by onSaveInstanceState).
        if (requestCode == 77 && data != null) {
            Uri uri = data.getData();
            TakePhotoUtil.crop(PersonalActivity.this, uri);
        } else if (requestCode == 55 && resultCode == RESULT_OK) {
            File tempFile = new File(path);
            Uri photoURI = Uri.fromFile(tempFile);
            TakePhotoUtil.crop(PersonalActivity.this, photoURI);

        } else if (requestCode == 99 && data != null) {
            // The crop result carries the cropped image inline as the "data" extra.
            Bitmap bitmap = data.getParcelableExtra("data");
            // Shown at once, before the upload finishes.
            headimg.setImageBitmap(bitmap);

            // saveBitmap returns null if writing failed; tijiao then sends an empty field and the
            // server refuses it.
            path1 = saveBitmap(bitmap);

            //提交图片
            tijiao(path1);
        }
        // Passed on so the base activity also sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Always writes to the same head1.png at the root of external storage, replacing the previous
     * file. It returns the absolute path of that file. PNG is lossless, so the quality argument 90
     * has no effect.
     */
    @SuppressLint("SdCardPath")
    public static String saveBitmap(Bitmap bm) {
        // 创建一个位于SD卡上的文件
        File file = new File(Environment.getExternalStorageDirectory(),
                "head1.png");
        if (file.exists()) {
            // Removed first so a failed write does not leave an older avatar behind under the same
            // name.
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        String filePath = Environment.getExternalStorageDirectory()
                + "/head1.png";
        return filePath;
    }

    //上传头像图片
    public void tijiao(String path) {
        MultipartEntity mutiEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE, null,
                Charset.forName("UTF-8"));

        try {
            if (path != null && !path.equals("")) {
                mutiEntity.addPart(
                        "imggggg", new FileBody(
                                new File(path)));
            } else {
                mutiEntity.addPart(
                        "imggggg", new StringBody(
                                ""));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // On success the response value is cast to String and treated as the stored image path; on
        // failure nothing further is sent.
        AsyncHttpUtil.FormPost(this, URLUtils.UPLOAD_PIC, mutiEntity, new AsyncHttpUtil.InternetResultListener() {

            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable error, String content) {

            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                head_path = (String) fromValue;
                RequestParams params = new RequestParams();
                params.put("headImg",head_path);
                modifyInfo(params);
            }
        });
    }

    /**
     * Posts without parameters and, on success, rebuilds userModel and every profile view from the
     * response.
     */
    public void getInfo() {
        AsyncHttpUtil.noParamsPost(this, URLUtils.PERSON_INFO, new AsyncHttpUtil.InternetResultListener() {

            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable error, String content) {

            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                // Jackson maps the parsed response onto UserModel, replacing the previous record.
                userModel = JsonUtils.getObjectMapper().convertValue(fromValue, UserModel.class);

                String headUrl = URLUtils.BASE_URL_IMG+userModel.headImg;
                if (userModel.headImg != null && !userModel.headImg.equals("")) {
                    // With a non-empty headImg the image is loaded from the image base URL;
                    // otherwise the default drawable morenn is loaded. Both are cached on disk
                    // with DiskCacheStrategy.ALL.
                    Glide.with(PersonalActivity.this).load(headUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into( headimg);
                } else {
                    Glide.with(PersonalActivity.this).load(R.drawable.morenn).diskCacheStrategy(DiskCacheStrategy.ALL).into( headimg);
                }
                xingming_tv.setText(userModel.userName);

                //1为男2为女
                int sex = userModel.sex;
                // A sex value other than 1 or 2 leaves sex_tv with whatever text it had.
                if (sex == 1) {
                    sex_tv.setText("男");
                } else if (sex == 2) {
                    sex_tv.setText("女");
                }
                birthday_tv.setText(userModel.birthday);
                procitydis = userModel.procitydis;
                address = userModel.address;

                // Province/city/district and street are joined with no separator, for example
                // "Some District" + "Room 5" gives "Some DistrictRoom 5". If both are empty,
                // address_tv keeps its previous text.
                if (userModel.procitydis != null && !userModel.procitydis.equals("") &&
                        userModel.address != null && !userModel.address.equals("")) {
                    address_tv.setText(userModel.procitydis+userModel.address);
                } else if (userModel.procitydis != null && !userModel.procitydis.equals("")) {
                    address_tv.setText(userModel.procitydis);
                } else if (userModel.address != null && !userModel.address.equals("")) {
                    address_tv.setText(userModel.address);
                }
            }
        });
    }

    //修改信息
    public void modifyInfo(RequestParams params) {
        AsyncHttpUtil.ParamsMsgPost(this, URLUtils.MODIFY_PERSONAL_INFO, params, new AsyncHttpUtil.InternetResultListener() {

            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable error, String content) {

            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                getInfo();
                showShortToast("修改成功");
            }
        });
    }

}
