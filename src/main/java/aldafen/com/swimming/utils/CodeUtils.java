/*
 * Draws a verification code string as a fixed 200×70 bitmap, through one shared instance: a light
 * grey background with dark, bold, anti-aliased 40-pixel text centred both ways.
 */
package aldafen.com.swimming.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 图形验证码：把服务器给的验证码文字画成图片。
 */
public class CodeUtils {

    private static final int WIDTH = 200;
    private static final int HEIGHT = 70;

    private static final CodeUtils instance = new CodeUtils();

    public static CodeUtils getInstance() {
        return instance;
    }

    public Bitmap createBitmap(String code) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#EEEEEE"));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#333333"));
        paint.setTextSize(40);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // Centres the text vertically. Ascent is negative and descent positive, so their mean is
        // the offset from the baseline to the glyph middle, and subtracting it from half the
        // height puts that middle at y = 35.
        float baseline = HEIGHT / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(code == null ? "" : code, WIDTH / 2f, baseline, paint);
        return bitmap;
    }
}
