package com.fensatec.util;

import android.widget.Toast;

import com.fensatec.FNContext;

public class ToastUtil {
    /**
     * Callable from any thread: the toast is shown from the UI thread.
     */
    public static void toast(String msg) {
        FNContext.getInstance().getUiThreadHandler().post(() ->
                Toast.makeText(FNContext.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show());
    }
}
