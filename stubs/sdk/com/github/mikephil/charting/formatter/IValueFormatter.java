// Stand-in for the MPAndroidChart value formatter type: not served by any registry here;
// turns a slice value into the text drawn for it.
package com.github.mikephil.charting.formatter;

public interface IValueFormatter {

    String format(float value);
}
