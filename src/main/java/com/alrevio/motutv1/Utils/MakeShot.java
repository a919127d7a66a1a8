/*
 * Loads an image into an ImageView through Picasso, resized to the given size and, when asked,
 * with its corners rounded. fromView gives Picasso a transformation whose key differs for rounded
 * and square output, so Picasso's cache keeps the two forms apart. roundCorners draws the source
 * through a bitmap shader into a new rounded bitmap.
 */
package com.alrevio.motutv1.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class MakeShot {
    public static void fromView(final Context context, ImageView view, String uri, int width, int height, final boolean rounded) {
        Picasso.with(context)
            .load(uri)
            .resize(width, height)
            .transform(new Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    if (rounded) {
                        return roundCorners(source, context);
                    }
                    return source;
                }

                @Override
                public String key() {
                    return rounded ? "Rounded" : "Square";
                }
            })
            .noFade()
            .into(view);
    }

    public static Bitmap roundCorners(Bitmap img, Context context) {
        // The radius is 8 dp converted to pixels; at a density of 2.0 it is 16 px.
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        int w = img.getWidth();
        int h = img.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, w, h);
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(img, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // Picasso requires a transformation that returns a new bitmap to recycle its input, so img
        // must not be used after this call.
        img.recycle();
        return output;
    }
}
