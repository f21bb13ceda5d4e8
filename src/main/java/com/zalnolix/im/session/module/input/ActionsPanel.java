/*
 * Fills the actionsLayout view under the given root with a four-column grid of actions. Each
 * action appears as its title with its icon above it. A tap calls onClick on the action at that
 * position, so the order of the list is the order in the grid.
 */
package com.zalnolix.im.session.module.input;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zalnolix.im.R;
import com.zalnolix.im.session.actions.BaseAction;

import java.util.List;

/**
 * "+"面板: 把各操作排成四列，点击交给对应操作
 */
public class ActionsPanel {

    /**
     * The adapter and click listener both keep this same list, so grid position i is always
     * actions.get(i). Each call adds a new grid to actionsLayout without removing earlier ones.
     */
    public static void init(View rootView, final List<BaseAction> actions) {
        ViewGroup actionsLayout = (ViewGroup) rootView.findViewById(R.id.actionsLayout);
        GridView grid = new GridView(rootView.getContext());
        grid.setNumColumns(4);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return actions.size();
            }

            @Override
            public BaseAction getItem(int position) {
                return actions.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled TextView is reused, and gravity, text and top icon are all set again
                // so nothing carries over from its previous position. Passing 0 for the left,
                // right and bottom drawables leaves those sides empty.
                TextView item = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
                BaseAction action = actions.get(position);
                item.setGravity(Gravity.CENTER);
                item.setText(action.getTitleId());
                item.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
                return item;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                actions.get(position).onClick();
            }
        });
        actionsLayout.addView(grid);
    }
}
