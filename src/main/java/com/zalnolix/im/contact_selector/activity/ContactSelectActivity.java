/*
 * Lets the user tick friends in an alphabetically grouped list, then either returns their accounts
 * as RESULT_DATA or, in team-creation mode, creates an advanced team from them. Option travels
 * serialized in the intent. ContactSelectAdapter keeps the selection by account, and the click
 * listener enforces the limit before each toggle. Confirm reads the adapter's selection, so
 * preselected accounts are included.
 */
package com.zalnolix.im.contact_selector.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.contact.core.item.ContactItemFilter;
import com.zalnolix.im.contact.core.model.ContactGroupStrategy;
import com.zalnolix.im.contact.core.provider.ContactDataProvider;
import com.zalnolix.im.contact.core.viewholder.LabelHolder;
import com.zalnolix.im.contact_selector.adapter.ContactSelectAdapter;
import com.zalnolix.im.contact_selector.viewholder.ContactsMultiSelectHolder;
import com.zalnolix.im.main.helper.TeamCreateHelper;
import com.zalnolix.im.util.ToolUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 联系人多选：结果以"RESULT_DATA"(账号列表，含已选账号)返回；建群模式下直接创建高级群
 */
public class ContactSelectActivity extends BaseActivity {

    private static final String EXTRA_OPTION = "EXTRA_OPTION";
    private static final String EXTRA_CREATE_TEAM = "EXTRA_CREATE_TEAM";
    public static final String RESULT_DATA = "RESULT_DATA";

    public static class Option implements Serializable {
        public String title = "选择联系人";
        /** 已选中的账号，打开时即为选中，结果中包含 */
        public ArrayList<String> alreadySelectedAccounts;
        /** 置灰不可选的项 */
        public ContactItemFilter itemDisableFilter;
        /**
         * Counts only new picks; preselected accounts are not charged against this limit.
         */
        public int maxSelectNum = Integer.MAX_VALUE;
        public String maxSelectedTip;
    }

    private Option option;
    private ContactSelectAdapter adapter;
    /**
     * Size of the selection right after preselection, with duplicates collapsed by the adapter's
     * set. It stays 0 when there are no preselected accounts.
     */
    private int alreadyCount;

    public static void startActivityForResult(Activity activity, Option option, int requestCode) {
        Intent intent = new Intent(activity, ContactSelectActivity.class);
        intent.putExtra(EXTRA_OPTION, option);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the picker without expecting a result. With createAdvancedTeam true, confirming
     * creates the team instead of returning accounts.
     */
    public static void startActivity(Activity activity, Option option, boolean createAdvancedTeam) {
        Intent intent = new Intent(activity, ContactSelectActivity.class);
        intent.putExtra(EXTRA_OPTION, option);
        intent.putExtra(EXTRA_CREATE_TEAM, createAdvancedTeam);
        activity.startActivity(intent);
    }

    private static final class GroupStrategy extends ContactGroupStrategy {
        GroupStrategy() {
            add(GROUP_NULL, -1, "");
            addABC(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_contacts_select_activity);
        // A missing extra falls back to a default Option: the standard title, no preselection, no
        // filter and no limit.
        option = (Option) getIntent().getSerializableExtra(EXTRA_OPTION);
        if (option == null) {
            option = new Option();
        }
        setTitle(option.title);
        setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });

        ListView listView = (ListView) findViewById(R.id.lv_contact_select);
        // Provider type 1 lists friends only. Their rows carry type 1, which matches the
        // multi-select holder registered below, while -1 is used for the label holder.
        adapter = new ContactSelectAdapter(this, new GroupStrategy(), new ContactDataProvider(1));
        adapter.addViewHolder(-1, LabelHolder.class);
        adapter.addViewHolder(1, ContactsMultiSelectHolder.class);
        adapter.setDisableFilter(option.itemDisableFilter);
        if (option.alreadySelectedAccounts != null) {
            adapter.setAlreadySelected(option.alreadySelectedAccounts);
            alreadyCount = adapter.getSelectedAccounts().size();
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new selection is refused once new picks reach the limit, while deselecting
                // always passes. Example: maxSelectNum 3, alreadyCount 2 and five selected give 5
                // - 2 = 3 >= 3, so a sixth is blocked and the tip is shown if one is set.
                if (!adapter.isSelected(position)
                        && adapter.getSelectedAccounts().size() - alreadyCount >= option.maxSelectNum) {
                    if (option.maxSelectedTip != null) {
                        ToolUtils.toast(option.maxSelectedTip);
                    }
                    return;
                }
                adapter.toggle(position);
            }
        });
        adapter.load(true);
    }

    private void onConfirm() {
        ArrayList<String> selected = adapter.getSelectedAccounts();
        // Team-creation mode needs at least one account and finishes without setting a result.
        if (getIntent().getBooleanExtra(EXTRA_CREATE_TEAM, false)) {
            if (selected.isEmpty()) {
                ToolUtils.toast("请选择至少一个联系人！");
                return;
            }
            TeamCreateHelper.createAdvancedTeam(this, selected, 500);
            finish();
            return;
        }
        // The result list keeps the insertion order of the adapter's selection.
        Intent intent = new Intent();
        intent.putStringArrayListExtra(RESULT_DATA, selected);
        setResult(RESULT_OK, intent);
        finish();
    }
}
