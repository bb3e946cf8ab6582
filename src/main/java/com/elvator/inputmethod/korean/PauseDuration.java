/*
 * Fixed choices of pause length, from 0.5 to 5 seconds, each carrying its milliseconds and a label
 * in seconds built from a string resource.
 */
package com.elvator.inputmethod.korean;

import android.content.Context;

import com.elvator.support.R;

public enum PauseDuration {
    MS500(500),
    MS750(750),
    MS1000(1000),
    MS2000(2000),
    MS3000(3000),
    MS4000(4000),
    MS5000(5000);

    private final int millis;

    PauseDuration(int millis) {
        this.millis = millis;
    }

    public int getMillis() {
        return millis;
    }

    public String getDisplayText(Context context) {
        String time;
        switch (this){
            case MS500:
                time = "0.5";
                break;
            case MS750:
                time = "0.75";
                break;
            default:{
                // Integer division, so 2000 gives "2"; 500 and 750 are handled above because they
                // would give "0".
                time = millis / 1000 + "";
                break;
            }
        }
        return time + context.getString(R.string.seconds);
    }
}
