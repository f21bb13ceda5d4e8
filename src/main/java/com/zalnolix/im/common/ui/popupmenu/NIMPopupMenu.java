/*
 * Shows a drop-down list of icon-and-title items in a focusable PopupWindow anchored below a view.
 * After closing the popup, it passes the tapped item to a listener. The adapter reads the caller's
 * list on every call, and that list is not copied, so the caller can edit it and then call
 * notifyData to redraw. The popup, its list view and the adapter are all built once in the
 * constructor and reused for every show.
 */
package com.zalnolix.im.common.ui.popupmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnolix.im.R;

import java.util.List;

/**
 * 标题栏右上角的下拉菜单。菜单持有调用方的列表，列表改动后调用notifyData刷新
 */
public class NIMPopupMenu {

    public interface MenuItemClickListener {
        void onItemClick(PopupMenuItem item);
    }

    private final Context context;
    private final List<PopupMenuItem> items;
    private final MenuItemClickListener listener;
    private PopupWindow popupWindow;
    /**
     * Created in init and kept so that notifyData can refresh the rows.
     */
    private BaseAdapter adapter;

    public NIMPopupMenu(Context context, List<PopupMenuItem> items, MenuItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        init();
    }

    private void init() {
        View root = LayoutInflater.from(context).inflate(R.layout.nim_popup_menu_layout, null);
        ListView listView = (ListView) root.findViewById(R.id.popup_menu_list_view);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public PopupMenuItem getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The list view recycles rows, and both the icon and the title are rewritten
                // below, so a reused row never keeps old content.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.nim_popup_menu_list_item, parent, false);
                }
                PopupMenuItem item = items.get(position);
                ImageView icon = (ImageView) convertView.findViewById(R.id.popup_menu_item_icon);
                // An icon of 0 means no icon. The image view is then set to GONE so it takes no
                // space.
                if (item.getIcon() != 0) {
                    icon.setImageResource(item.getIcon());
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.GONE);
                }
                ((TextView) convertView.findViewById(R.id.popup_menu_item_name)).setText(item.getTitle());
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the popup before the listener runs. With a null listener, a tap only
                // closes the popup.
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onItemClick(items.get(position));
                }
            }
        });
        // The popup is focusable and sized to wrap its content. A non-null background drawable
        // together with outside-touchable lets a tap outside the popup close it.
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    public void notifyData() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 在anchor下方弹出，再次调用时收起
     */
    public void show(View anchor) {
        // Works as a toggle: a second call while the popup is showing closes it instead of showing
        // it again.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(anchor);
        }
    }
}
