// Stand-in for the MPAndroidChart easing options: not served by any registry here; only
// the option the app uses.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
