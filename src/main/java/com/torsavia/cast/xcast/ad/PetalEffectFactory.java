/*
 * Supplies the particle system with fifteen petals, each built separately by PetalEffect.create
 * from the same context, config and bounds.
 */
package com.torsavia.cast.xcast.ad;

import android.content.Context;
import android.graphics.Rect;

import unnamed.Particle;
import unnamed.ParticleFactory;

public class PetalEffectFactory implements ParticleFactory {
    private com.cc.promote.effects.a config;
    private Context context;

    public PetalEffectFactory(Context c, com.cc.promote.effects.a config) {
        this.config = config;
        this.context = c;
    }

    @Override
    public Particle[] createEffects(Rect bounds) {
        // The count stays at 15 whatever the size of the bounds, so a larger area gets the same
        // number of petals.
        Particle[] effects = new Particle[15];
        for (int i = 0; i < effects.length; i++) {
            effects[i] = PetalEffect.create(context, config, bounds);
        }
        return effects;
    }
}
