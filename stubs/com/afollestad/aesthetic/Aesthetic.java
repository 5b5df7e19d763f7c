// Stand-in for Aesthetic (not on Maven Central): keeps the primary colour in SharedPreferences and gives
// it as an RxJava Observable; until one is stored, the theme's colorPrimary. It themes no views.
package com.afollestad.aesthetic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class Aesthetic {
    private static final String KEY_PRIMARY_COLOR = "aesthetic_primary_color";
    private static Aesthetic instance;

    private final SharedPreferences preferences;
    private final BehaviorSubject<Integer> colorPrimary;
    private int pendingColorPrimary;

    private Aesthetic(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        TypedArray theme = context.obtainStyledAttributes(new int[] {android.support.v7.appcompat.R.attr.colorPrimary});
        colorPrimary = BehaviorSubject.createDefault(preferences.getInt(KEY_PRIMARY_COLOR, theme.getColor(0, 0)));
        theme.recycle();
    }

    public static void attach(Context context) {
        instance = new Aesthetic(context);
    }

    public static Aesthetic get() {
        return instance;
    }

    /**
     * Empty here, as is pause. In the Aesthetic library, resume and pause start and stop the live
     * theming of the activity's views.
     */
    public static void resume(Context context) {
    }

    public static void pause(Context context) {
    }

    public Observable<Integer> colorPrimary() {
        return colorPrimary;
    }

    public Aesthetic colorPrimary(int color) {
        pendingColorPrimary = color;
        return this;
    }

    public void apply() {
        preferences.edit().putInt(KEY_PRIMARY_COLOR, pendingColorPrimary).apply();
        colorPrimary.onNext(pendingColorPrimary);
    }
}
