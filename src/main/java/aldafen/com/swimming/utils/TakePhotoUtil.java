/*
 * Offers a two-item dialog that starts either the camera or the gallery picker, and separately
 * starts a square crop for an image Uri. The caller receives results in its onActivityResult under
 * the three fixed request codes and decides when to call crop. The camera's result is the file at
 * outputPath rather than returned data.
 */
package aldafen.com.swimming.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 头像：拍照（请求码 55，照片写到给定路径）或从相册选（77），再裁剪（99，裁好的图放在 "data" 里返回）。
 */
public class TakePhotoUtil {

    private static final int CAMERA = 55;
    private static final int GALLERY = 77;
    private static final int CROP = 99;

    public static void creatDialog(final Activity activity, final String outputPath) {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the first item, "拍照"; any other index opens the gallery.
                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // With EXTRA_OUTPUT set, the camera writes the full photo to that file
                            // instead of returning it.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
                            activity.startActivityForResult(intent, CAMERA);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            activity.startActivityForResult(intent, GALLERY);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static void crop(Activity activity, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop activity read a content Uri it does not own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // Asks for a 1:1 crop scaled to 200×200 pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, CROP);
    }
}
