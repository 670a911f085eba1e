package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.torsavia.cast.xcast.ad.PetalEffectFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Petals fall inside their bounds and come back in at the left side once they leave them. */
@RunWith(RobolectricTestRunner.class)
public class PetalEffectTest {

    @Test
    public void petalRespawnsOnlyWhenItLeavesItsBounds() {
        Rect bounds = new Rect(0, 0, 400, 800);
        // Built on the stub art; these bounds should give 15 petals.
        Particle[] petals = new PetalEffectFactory(RuntimeEnvironment.getApplication(),
                new com.cc.promote.effects.a()).createEffects(bounds);
        assertEquals(15, petals.length);
        Particle petal = petals[0];

        // Inside the bounds, one 16 ms frame moves the petal less than 10 px right.
        petal.position.set(100, 100);
        petal.update(0.016f);
        assertTrue("an inside petal drifts on", petal.position.x > 100 && petal.position.x < 110);

        // Far outside the 400 x 800 bounds, so this update must respawn it.
        petal.position.set(1000, 1000);
        petal.update(0.016f);
        // Back near the left edge, between 30% and 80% of the height (plus one frame's move).
        assertTrue(petal.position.x >= -5 && petal.position.x < 30);
        assertTrue(petal.position.y > 0.3f * 800 - 20 && petal.position.y < 0.8f * 800 + 20);

        Bitmap frame = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        // This draw only has to run without throwing.
        petal.onDraw(new Canvas(frame), new Paint());
    }
}
