package com.zalnolix.im.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolix.im.Host;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.zxing.activity.CaptureActivity;
import com.zalnolix.im.zxing.camera.CameraManager;

import org.robolectric.shadows.ShadowDialog;

/** Small steps a person takes on the screens of this area. */
final class Ui {
    static final String PW = "abc12345";

    /** Taps the text on the latest dialog (a menu item or a dialog button). */
    static void tapDialog(Host host, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = Host.find(d.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no '" + text + "' on the dialog: " + Host.dialog());
        }
        v.performClick();
        host.run(300);
    }

    /** The texts of all rows of the list, as its adapter draws them. */
    static String rows(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(texts(((android.widget.Adapter) list.getAdapter()).getView(i, null, list)));
        }
        return sb.toString();
    }

    /** Taps the row of the list that shows the text. */
    static void tapRow(Host host, AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = ((android.widget.Adapter) list.getAdapter()).getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                host.run(300);
                return;
            }
        }
        throw new AssertionError("no row with '" + text + "'");
    }

    static void tapPopup(Host host, String text) {
        tapRow(host, Host.popup(), text);
    }

    /** The texts shown under the view. */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    static Bitmap image(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /** 发现 → 扫一扫, with the picture held in front of the camera; returns the screen the scan leads to. */
    static Activity scan(Host host, MainActivity main, Bitmap picture) {
        Host.click(main, R.id.main_tab_discover);
        host.run(200);
        Host.click(main, R.id.layout_scan);
        CaptureActivity capture = host.runUntil(CaptureActivity.class, 2000);
        CameraManager.setPreview(picture);
        try {
            host.run(1000);
        } finally {
            CameraManager.setPreview(null);
        }
        return host.top();
    }
}
