/*
 * Shows one button per given name in a dialog pinned to the bottom of the screen at full width,
 * and reports the tapped button's text to the listener. The dialog itself is the click handler for
 * every button, so the label is the only thing that tells the buttons apart. Duplicate names
 * therefore can't be distinguished.
 */
package com.zalnolix.im.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalnolix.im.R;

import java.util.List;

/**
 * 底部弹出的按钮菜单
 */
public class MenuDialog extends Dialog implements View.OnClickListener {

    public interface MenuDialogOnButtonClickListener {
        void onButtonClick(String name);
    }

    private final MenuDialogOnButtonClickListener listener;

    public MenuDialog(Context context, List<String> buttons, MenuDialogOnButtonClickListener listener) {
        super(context, R.style.dialog_default_style);
        this.listener = listener;
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.nim_menu_dialog);
        LinearLayout root = (LinearLayout) findViewById(R.id.menu_dialog_items_root);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String name : buttons) {
            // Inflated with the container as parent but not attached, so the item's layout params
            // apply before addView.
            Button button = (Button) inflater.inflate(R.layout.nim_menu_dialog_item, root, false);
            button.setText(name);
            button.setOnClickListener(this);
            root.addView(button);
        }
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // The dialog stays open after a tap, and closing it is left to the listener.
        listener.onButtonClick(((Button) v).getText().toString());
    }
}
