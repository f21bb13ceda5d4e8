/*
 * Shows a list of text options in a dialog with an optional title. Callers append a label and its
 * callback together with addItem, so both lists grow in step and a row's position in the list view
 * is also the index of its callback. The adapter reads the titles list directly. Each change to
 * the lists is therefore followed by notifyDataSetChanged so the rows redraw.
 */
package com.zalnolix.im.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolix.im.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标题的选项列表对话框，点击一项后关闭并回调该项
 */
public class CustomAlertDialog extends Dialog {

    public interface onSeparateItemClickListener {
        void onClick();
    }

    private final TextView titleView;
    private final List<String> titles = new ArrayList<>();
    /**
     * Kept parallel to titles: index i holds the callback for the label at index i, and clearData
     * empties both together.
     */
    private final List<onSeparateItemClickListener> listeners = new ArrayList<>();
    private final ArrayAdapter<String> adapter;

    public CustomAlertDialog(Context context) {
        super(context, R.style.dialog_default_style);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.nim_custom_alert_dialog_layout);
        titleView = (TextView) findViewById(R.id.custom_dialog_title_text_view);
        ListView listView = (ListView) findViewById(R.id.custom_dialog_list_view);
        // The adapter uses the titles list itself as its data, so edits to that list only appear
        // after notifyDataSetChanged.
        adapter = new ArrayAdapter<>(context, R.layout.nim_custom_dialog_list_item, R.id.custom_dialog_text_view, titles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // The tapped position is used directly as an index into listeners, which relies on
                // the two lists always having the same length.
                listeners.get(position).onClick();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // An empty or null title hides the title view instead of leaving a blank row.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void addItem(String title, onSeparateItemClickListener listener) {
        titles.add(title);
        listeners.add(listener);
        adapter.notifyDataSetChanged();
    }

    public void clearData() {
        titles.clear();
        listeners.clear();
        adapter.notifyDataSetChanged();
    }
}
