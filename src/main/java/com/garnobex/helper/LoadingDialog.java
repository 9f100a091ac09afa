/*
 * Shows a non-cancelable, untitled dialog with an indeterminate spinner over the given activity.
 * The constructor inflates the layout and sizes the frame and spinner from AdManager's
 * designWidth; show and hide change visibility only when needed and print any exception instead of
 * throwing it.
 */
package com.garnobex.helper;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.garnobex.cool.AdManager;
import com.garnobex.cool.R;

public class LoadingDialog {

    /**
     * Only designWidth is read from this singleton.
     */
    AdManager screenSize = AdManager.getInstance();
    Activity activity;
    Dialog dialog;
    FrameLayout container;
    ProgressBar progressBar;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.loading);
        dialog.setCancelable(false);

        container = (FrameLayout)dialog.findViewById(R.id.main_linear);
        progressBar = (ProgressBar)dialog.findViewById(R.id.progressBar);

        // Both sizes are fractions of designWidth over a 1280 baseline: designWidth 720 gives a
        // 168 px frame and a 56 px spinner.
        int containerSize = screenSize.designWidth * 300 / 1280;
        FrameLayout.LayoutParams containerParam = new FrameLayout.LayoutParams(containerSize, containerSize, Gravity.CENTER);
        container.setLayoutParams(containerParam);

        int progressSize = screenSize.designWidth * 100 / 1280;
        FrameLayout.LayoutParams progressParam = new FrameLayout.LayoutParams(progressSize, progressSize, Gravity.CENTER);
        progressBar.setLayoutParams(progressParam);

        com.b.a.a.a.c.b_2 indeterminateDrawable = new com.b.a.a.a.c.b_2();
        indeterminateDrawable.a(activity.getResources().getColor(R.color.colorPrimary));

        progressBar.setIndeterminateDrawable(indeterminateDrawable);
    }

    public void show() {
        try {
            // An already visible dialog is not shown again; a show after the activity has gone may
            // throw, which is caught here.
            if (dialog != null && !dialog.isShowing())
                dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hide(){
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
