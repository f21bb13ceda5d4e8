package com.zalnolix.im.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnolix.im.R;
import com.zalnolix.im.common.ui.widget.SwitchButton;
import com.zalnolix.im.main.setting.SettingTemplate;
import com.zalnolix.im.main.setting.SettingType;

import java.util.List;

/**
 * 设置列表适配器
 */
public class SettingsAdapter extends BaseAdapter {

    public interface SwitchChangeListener {
        void onSwitchChange(SettingTemplate item, boolean checkState);
    }

    private final Context context;
    private final SwitchChangeListener switchChangeListener;
    private final List<SettingTemplate> items;

    public SettingsAdapter(Context context, SwitchChangeListener switchChangeListener, List<SettingTemplate> items) {
        this.context = context;
        this.switchChangeListener = switchChangeListener;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SettingTemplate getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int type = items.get(position).getType();
        return type == SettingType.TYPE_SEPERATOR || type == SettingType.TYPE_LINE ? 0
                : type == SettingType.TYPE_TOGGLE ? 1 : 2;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SettingTemplate item = items.get(position);
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            View line = convertView != null ? convertView : new View(context);
            int height = item.getType() == SettingType.TYPE_LINE ? 1 : (int) (12 * context.getResources().getDisplayMetrics().density);
            line.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            line.setBackgroundColor(item.getType() == SettingType.TYPE_LINE ? 0xFFDDDDDD : 0xFFF2F2F2);
            return line;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.settings_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.setting_item_title)).setText(item.getTitle());
        TextView detailView = (TextView) convertView.findViewById(R.id.setting_item_detail);
        SwitchButton toggle = (SwitchButton) convertView.findViewById(R.id.setting_item_toggle);
        if (viewType == 1) {
            detailView.setVisibility(View.GONE);
            toggle.setVisibility(View.VISIBLE);
            toggle.setCheck(item.isChecked());
            toggle.setOnChangedListener(new SwitchButton.OnChangedListener() {
                @Override
                public void OnChanged(View v, boolean checkState) {
                    item.setChecked(checkState);
                    if (switchChangeListener != null) {
                        switchChangeListener.onSwitchChange(item, checkState);
                    }
                }
            });
        } else {
            toggle.setVisibility(View.GONE);
            detailView.setVisibility(item.getDetail() == null ? View.GONE : View.VISIBLE);
            detailView.setText(item.getDetail());
        }
        return convertView;
    }
}
