/*
 * Animates one spinning, moving petal bitmap as a particle. create() picks a start point and
 * motion values relative to the bounds. update() moves the position, advances the angle and
 * rebuilds the matrix that onDraw uses. Once the position leaves the bounds, reset() respawns the
 * petal with new motion values and a new bitmap.
 */
package com.torsavia.cast.xcast.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import unnamed.DisplayUtils;
import unnamed.Particle;

class PetalEffect extends Particle {
    private Context context;
    private float driftX;
    private float fallSpeed;
    private Bitmap petalBitmap;
    private float velocityY;
    private float accelerationY;
    private Rect bounds;
    private Matrix transform;
    private com.cc.promote.effects.c random;
    private com.cc.promote.effects.a config;
    private int angle;

    private PetalEffect(Context context, PointF initialLocation, float driftX, float fallSpeed, float velocityY, float accelerationY, Rect bounds, com.cc.promote.effects.c random, com.cc.promote.effects.a config) {
        this.context = context;
        this.origin = initialLocation;
        this.position = new PointF(initialLocation.x, initialLocation.y);

        this.driftX = driftX;
        this.fallSpeed = fallSpeed;
        this.velocityY = velocityY;
        this.accelerationY = accelerationY;
        this.bounds = bounds;
        this.random = random;
        this.config = config;

        angle = random.a(360);

        initBitmap();
    }

    public static PetalEffect create(Context context, com.cc.promote.effects.a config, Rect bounds) {
        com.cc.promote.effects.c random = new com.cc.promote.effects.c();
        // For bounds 900 px tall, y comes from random.a(300f, 720f), a third and 80% of the
        // height.
        PointF p = new PointF(-random.a(-20f, 5f), random.a(bounds.height() / 3f, bounds.height() * 0.8f));
        float driftX = DisplayUtils.dpToPx(context, random.a(2.5f, 4f));
        // The first spawn differs from reset(). Here the fall speed is in raw pixels with a bound
        // of a third of the height, and velocityY is not negated. Respawns take a dp-based fall
        // speed and a negated velocityY.
        float fallSpeed = random.a(0f, bounds.height() / 3f);
        float velocityY = DisplayUtils.dpToPx(context, random.a(1f, 2f));
        float accelerationY = -DisplayUtils.dpToPx(context, random.a(0.2f, 0.4f)) * 0.5f;
        return new PetalEffect(context, p, driftX, fallSpeed, velocityY, accelerationY, bounds, random, config);
    }

    private void initBitmap() {
        int index = (int) random.a(0f, config.a());
        transform = new Matrix();
        petalBitmap = config.a(index);
    }


    private void reset() {
        this.origin.x = -random.a(-20f, 5f);
        this.origin.y = random.a(bounds.height() * 0.3f, bounds.height() * 0.8f);

        this.position.x = this.origin.x;
        this.position.y = this.origin.y;

        driftX = DisplayUtils.dpToPx(context, random.a(2.5f, 4f));
        fallSpeed = DisplayUtils.dpToPx(context, random.a(1.25f, 2.25f));
        velocityY = -DisplayUtils.dpToPx(context, random.a(1f, 2f));
        accelerationY = -DisplayUtils.dpToPx(context, random.a(0.2f, 0.4f)) * 0.5f;

        angle = random.a(360);
        initBitmap();
    }

    @Override
    protected void onDraw(Canvas c, Paint p) {
        if (petalBitmap == null) {
            initBitmap();
        }
        c.drawBitmap(petalBitmap, transform, p);
    }

    private boolean isInside(int w, int h) {
        // x may equal w, but y must stay below h. With w 1080 and h 1920, x = 1080 is inside and y
        // = 1920 is outside.
        return (position.x >= -1f && position.x <= w ) && (position.y >= -1f && position.y < h);
    }

    @Override
    public void update(float deltaTimeInSeconds) {
        // The bounds check runs before moving. A petal that leaves on one update is drawn once
        // outside the bounds and respawned on the next update.
        if (!isInside(bounds.width(), bounds.height())) {
            reset();
        }
        position.x += driftX;
        angle += (int) random.a(1f, 3f);
        angle %= 360;
        // Velocity and position change by fixed amounts per call and ignore deltaTimeInSeconds, so
        // speed depends on how often update is called.
        velocityY += accelerationY;
        position.y += fallSpeed + velocityY;

        transform.reset();

        // The bitmap rotates about its own centre, and the 1.5 scale then enlarges both the bitmap
        // and that centre offset. A 40 px bitmap therefore ends up centred 30 px right of and
        // below position.
        transform.postRotate(angle, petalBitmap.getWidth() / 2, petalBitmap.getHeight() / 2);
        transform.postScale(1.5f, 1.5f);
        transform.postTranslate(position.x, position.y);
    }


}
