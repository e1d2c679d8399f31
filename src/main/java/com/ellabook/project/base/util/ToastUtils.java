/*
 * Shows a short toast centred on screen using the application context, so ApplicationHolder must
 * already have been created.
 */
package com.ellabook.project.base.util;

import android.view.Gravity;
import android.widget.Toast;

import com.ellabook.project.base.ApplicationHolder;

public class ToastUtils {
    public static void showCenterToast(String text) {
        Toast toast = Toast.makeText(ApplicationHolder.getContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
