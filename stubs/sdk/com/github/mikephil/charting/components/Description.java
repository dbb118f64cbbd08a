// Stand-in for the MPAndroidChart chart description: not served by any registry here; the
// stand-in chart draws no description, it only keeps the enabled flag.
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
