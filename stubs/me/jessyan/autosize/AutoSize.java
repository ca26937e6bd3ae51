package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Stand-in for AndroidAutoSize (me.jessyan.autosize.AutoSize): scales the density of every
 * activity (and of the application) so that the screen is as many dp wide as the manifest's
 * application meta-data "design_width_in_dp" says; text keeps the user's font scale. Without
 * that meta-data nothing is changed.
 */
public final class AutoSize {

    private static boolean sInitialized;

    private AutoSize() {
    }

    /** Starts the scaling; later calls do nothing. */
    public static synchronized void initCompatMultiProcess(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (sInitialized) {
            return;
        }
        sInitialized = true;
        int designWidth;
        try {
            Bundle metaData = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            designWidth = metaData == null ? 0 : metaData.getInt("design_width_in_dp");
        } catch (PackageManager.NameNotFoundException e) {
            designWidth = 0;
        }
        if (designWidth <= 0) {
            return;
        }
        int width = designWidth;
        adapt(application.getResources(), width);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                adapt(activity.getResources(), width);
            }

            // A configuration change resets the density, so it is set again on each start
            @Override
            public void onActivityStarted(Activity activity) {
                adapt(activity.getResources(), width);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void adapt(Resources resources, int designWidth) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        metrics.density = (float) system.widthPixels / designWidth;
        metrics.scaledDensity = metrics.density * system.scaledDensity / system.density;
        metrics.densityDpi = (int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
