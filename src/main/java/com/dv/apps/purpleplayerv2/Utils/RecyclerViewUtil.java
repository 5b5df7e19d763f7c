package com.dv.apps.purpleplayerv2.Utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class RecyclerViewUtil {

    // As many columns of 160dp as fit the screen's width, at least one.
    public static int calculateNoOfColumns(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(1, (int) (metrics.widthPixels / metrics.density / 160));
    }
}
