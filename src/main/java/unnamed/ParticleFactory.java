package unnamed;

import android.graphics.Rect;

/**
 * Makes the particles of one effect for the area they move in.
 */
public interface ParticleFactory {
    /**
     * Returns every particle of one effect at once, for the given bounds.
     */
    Particle[] createEffects(Rect bounds);
}
