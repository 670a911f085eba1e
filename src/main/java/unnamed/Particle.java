package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * One moving piece of a particle effect: where it started and where it is now.
 */
public abstract class Particle {
    /**
     * origin keeps the starting point, and position is where update has moved the particle to.
     */
    protected PointF origin;
    protected PointF position;

    /** Moves the particle on by one frame. */
    public abstract void update(float deltaTimeInSeconds);

    protected abstract void onDraw(Canvas c, Paint p);
}
