/*
 * Gives each animation its own Rebound spring system, a factory for springs configured by
 * bounciness and speed, and a linear map from the 0..1 spring range to any output range.
 */
package com.obnolio.controller.utils.animations.spring;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.obnolio.controller.utils.animations.FloatingTextAnimation;

public abstract class SpringAnimationBase implements FloatingTextAnimation {
    protected SpringSystem springSystem;

    public SpringAnimationBase() {
        this.springSystem = SpringSystem.create();
    }

    public Spring createSpring(double tension, double friction) {
        return this.springSystem.createSpring().setSpringConfig(SpringConfig.fromBouncinessAndSpeed(tension, friction));
    }

    /**
     * The map is linear and not clamped: mapRange(0.5f, 0, 2) gives 1.0, and an input of 1.2 gives
     * 2.4.
     */
    protected float mapRange(float value, float outStart, float outEnd) {
        return (float) SpringUtil.mapValueFromRangeToRange(value, 0.0d, 1.0d, outStart, outEnd);
    }
}
