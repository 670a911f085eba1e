// Stand-in for the promotion library's petal art (com.cc.promote.effects.a): a() is how many petal
// bitmaps there are, a(int) one of them. The art is a plain placeholder: a solid oval per colour.
package com.cc.promote.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class a {
    private static final int[] COLORS = {Color.rgb(244, 143, 177), Color.rgb(248, 187, 208), Color.rgb(236, 64, 122)};
    private final Bitmap[] bitmaps = new Bitmap[COLORS.length];

    public int a() {
        return bitmaps.length;
    }

    public Bitmap a(int index) {
        if (bitmaps[index] == null) {
            Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(COLORS[index]);
            new Canvas(bitmap).drawOval(0, 0, 16, 12, paint);
            bitmaps[index] = bitmap;
        }
        return bitmaps[index];
    }
}
