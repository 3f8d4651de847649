// Stand-in for the date-and-time picker library com.github.jjobes.slidedatetimepicker, written from this app's callers.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

/** Told the picked date and time, or that the picker was cancelled. */
public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel() {
    }
}
