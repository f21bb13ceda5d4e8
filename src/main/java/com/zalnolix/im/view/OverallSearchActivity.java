/*
 * Runs a search screen that, as the user types, looks for matching contacts and for chat messages
 * containing the text in every contact's session, and shows both as expandable groups. Each
 * accepted text change clears the current groups and calls searchContacts, which builds one
 * deferred history query per contact and zips them, so buildResults runs only after every contact
 * has reported back. buildResults refills the shared protocols list that the adapter reads with a
 * contacts group and a chat-records group of at most three items each, then expands all groups.
 * Tapping a result opens the session directly or a per-session message list, depending on how many
 * messages matched.
 */
package com.zalnolix.im.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.contact.core.model.IContact;
import com.zalnolix.im.contact.core.model.OverallSearchAdapter;
import com.zalnolix.im.entity.OverallSearchItem;
import com.zalnolix.im.entity.OverallSearchProtocol;
import com.zalnolix.im.main.activity.SessionChatListActivity;
import com.zalnolix.im.session.SessionHelper;
import com.zalnolix.im.util.CheckDoubleUtils;
import com.zalnolix.im.util.EventBusUtils;
import com.zalnolix.im.util.SearchUtils;
import com.zalnolix.im.util.TeamUtils;
import com.zalnolix.im.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.FuncN;

public class OverallSearchActivity extends BaseActivity implements View.OnClickListener
        , ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    private SearchEditText searchEditText;
    private SearchExpandableListView resultListView;
    private OverallSearchAdapter adapter;
    /**
     * Group list shared with the adapter: buildResults appends to it, clearResults and the zip
     * step empty it, and the adapter is re-pointed at it with setList after each rebuild.
     */
    private List<OverallSearchProtocol> protocols = new ArrayList<>();

    /**
     * The Intent carries no FLAG_ACTIVITY_NEW_TASK, so by Android's rules the context passed in
     * should be an Activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, OverallSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overall_search_layout);
        checkDestroyed();
    }

    private void checkDestroyed() {
        // Moves the cursor to the end of any text the field already holds, wires the cancel
        // button, hides the back icon and binds the adapter to the protocols list; the text
        // watcher is attached last, once the adapter exists for it to use.
        searchEditText = (SearchEditText) findViewById(R.id.et_overall_search_transmit);
        int filterLength = searchEditText.getText().length();
        searchEditText.setSelection(filterLength);
        findViewById(R.id.tv_search_cancel).setOnClickListener(this);
        findViewById(R.id.iv_search_back).setVisibility(View.GONE);
        resultListView = (SearchExpandableListView) findViewById(R.id.selv_overall_search_list);
        if (resultListView != null) {
            resultListView.setEmptyView(findViewById(R.id.search_empty_view_layout));
        }
        adapter = new OverallSearchAdapter(this, protocols);
        resultListView.setAdapter(adapter);
        resultListView.setOnGroupClickListener(this);
        resultListView.setOnChildClickListener(this);
        searchEditText.addTextChangedListener(new SearchTextWatcher());
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes the tap, so a group header never collapses its group; groups are
        // kept open by markFragmentStateUnsaved instead.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        OverallSearchItem item = (OverallSearchItem) adapter.getCustomChild(groupPosition, childPosition);
        if (item != null) {
            // With zero or one matching message the session opens directly, with isSearchMsg set
            // and the message uuid posted through EventBusUtils; with two or more,
            // SessionChatListActivity opens with the match count, the current query text and 2 for
            // P2P or 1 for team sessions.
            if (item.msgCount <= 1) {
                if (item.sessionTypeEnum == SessionTypeEnum.P2P) {
                    SessionHelper.startP2PSession(this, item.contactId);
                    NimUIKit.isSearchMsg = true;
                    EventBusUtils.sendEventBusTag(getHandler(), item.uuid);
                } else {
                    SessionHelper.startTeamSession(this, item.contactId);
                    NimUIKit.isSearchMsg = true;
                    EventBusUtils.sendEventBusTag(getHandler(), item.uuid);
                }
            } else {
                if (item.sessionTypeEnum == SessionTypeEnum.P2P) {
                    SessionChatListActivity.start(this, item.contactId, item.msgCount, 2,
                            searchEditText.getText().toString());
                } else {
                    SessionChatListActivity.start(this, item.contactId, item.msgCount, 1,
                            searchEditText.getText().toString());
                }
            }
        }
        return true;
    }

    private void markFragmentStateUnsaved() {
        // After refreshing the data, every group is expanded, because group taps are consumed and
        // could not open a group otherwise; with no groups the loop does nothing and the empty
        // view shows.
        adapter.notifyDataSetChanged();
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            resultListView.expandGroup(i);
        }
    }


    private void clearResults() {
        if (protocols != null) {
            // Each group's own item list is emptied before the group list itself is cleared.
            for (OverallSearchProtocol protocol : protocols) {
                protocol.searchList.clear();
            }
            protocols.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_overall_search_transmit:
                resultListView.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_search_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    //遍历检索联系人
    public void getContactsMsg(final String key) {
        // Observable.create with no scheduler runs the query synchronously on the calling thread;
        // matching contacts are cut to the first three and only written to the log.
        Observable.create(new Observable.OnSubscribe<List<OverallSearchItem>>() {
            @Override
            public void call(Subscriber<? super List<OverallSearchItem>> subscriber) {
                List<OverallSearchItem> list = SearchUtils.getSearchRelationProtocols(key);
                if (list.size() > 0) {
                    if (list.size() > 3) {
                        list = list.subList(0, 3);
                    }
                }
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).subscribe(new Action1<List<OverallSearchItem>>() {
            @Override
            public void call(List<OverallSearchItem> searchItems) {
                Observable.from(searchItems).subscribe(new Action1<OverallSearchItem>() {
                    @Override
                    public void call(OverallSearchItem overallSearchItem) {
                        LogUtils.d(overallSearchItem.toString());
                    }
                });
            }
        });
    }


    /**
     * 查询所有联系人的聊天记录并汇总结果
     *
     * @param keyword 搜索关键字
     */
    private void searchContacts(final CharSequence keyword) {
        List<IContact> contacts = TeamUtils.getAllContacts();
        // With no contacts at all, no query is made and only a "nothing found" toast is shown.
        if (contacts != null && contacts.size() != 0) {
            loadingProgressShowTimeOut();
            List<Observable<OverallSearchItem>> observableList = new ArrayList<Observable<OverallSearchItem>>();
            for (final IContact contact : contacts) {
                // Each observable is deferred: queryContactMessages for its contact only starts
                // when zip subscribes to it.
                Observable<OverallSearchItem> observable = Observable.create(new Observable.OnSubscribe<OverallSearchItem>() {
                    @Override
                    public void call(Subscriber<? super OverallSearchItem> subscriber) {
                        queryContactMessages(subscriber, contact, keyword);
                    }
                });
                observableList.add(observable);
            }
            // zip fires the FuncN only once every contact's observable has emitted an item, so the
            // groups are rebuilt once per search; subscription is kept so the unSubscribe call
            // before the next search can act on it.
            subscription = Observable.zip(observableList, new FuncN<List<OverallSearchItem>>() {
                @Override
                public List<OverallSearchItem> call(Object... args) {
                    // Groups are cleared again here so a finished search replaces, rather than
                    // adds to, whatever is on screen.
                    protocols.clear();
                    adapter.notifyDataSetChanged();
                    List<OverallSearchItem> buildList = buildResults(args, keyword);
                    progressDismiss();
                    return buildList;
                }
            }).subscribe(new Action1<List<OverallSearchItem>>() {
                @Override
                public void call(List<OverallSearchItem> searchItems) {
                    progressDismiss();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    progressDismiss();
                    throwable.printStackTrace();
                }
            });
        } else {
            ToolUtils.toast("没有搜索到相关数据...");
        }
    }

    private void queryContactMessages(final Subscriber<? super OverallSearchItem> subscriber, final IContact contact, final CharSequence keyword) {
        // An empty anchor message with time 0 marks where the history query starts; contact type 1
        // maps to a P2P session and any other type to a team session.
        IMMessage anchor = MessageBuilder.createEmptyMessage(contact.getContactId(),
                contact.getContactType() == 1 ? SessionTypeEnum.P2P : SessionTypeEnum.Team, 0L);
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor,
                QueryDirectionEnum.QUERY_OLD, 1000, true) //有限
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        // Both branches emit exactly one item and complete, so a failed query for
                        // one contact still lets zip finish; a failure emits null, which
                        // buildResults drops through its instanceof check.
                        if (code == 200) {
                            OverallSearchItem overallSearchItem = SearchUtils.getOverallSearchItem(result, keyword, contact);
                            subscriber.onNext(overallSearchItem);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        }
                    }
                });
    }

    private List<OverallSearchItem> buildResults(Object[] objs, CharSequence keyword) {
        List<OverallSearchItem> aimList = new ArrayList<>();
        int temp = 0;
        for (Object o : objs) {
            // Only items with a non-empty message count as chat matches; the counter stops the
            // scan right after the fifth kept item (temp is 4 when that fifth item is added).
            if ((o instanceof OverallSearchItem) && !TextUtils.isEmpty(((OverallSearchItem) o).message)) {
                OverallSearchItem item = (OverallSearchItem) o;
                aimList.add(item);
                if (temp == 4) {
                    break;
                }
                temp += 1;
            }
        }
        // The contacts group is added before the chat-records group, fixing their display order;
        // both are cut to three items with subList.
        List<OverallSearchItem> list = SearchUtils.getSearchRelationProtocols(keyword.toString());
        if (list.size() > 0) {
            if (list.size() > 3) {
                list = list.subList(0, 3);
            }
            this.protocols.add(new OverallSearchProtocol("联系人", list));
        }
        if (aimList.size() > 0) {
            if (aimList.size() > 3) {
                aimList = aimList.subList(0, 3);
            }
            this.protocols.add(new OverallSearchProtocol("聊天记录", aimList));
        }
        if (protocols.isEmpty()) {
            ToolUtils.toast("没有搜索到相关数据...");
        }
        adapter.setList(protocols);
        markFragmentStateUnsaved();
        return aimList;
    }

    @Override
    protected void progressDismissListener() {
        super.progressDismissListener();
        // Adds a "nothing found" toast whenever the progress dialog is dismissed while no group
        // was built.
        if (protocols.isEmpty()) {
            ToolUtils.toast("没有搜索到相关数据...");
        }
    }

    private class SearchTextWatcher extends ImTextWatcher {
        // Runs the latest text again once no change has come for 3 s.
        private final Runnable retry = new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    onTextChanged(searchEditText.getText(), 0, 0, 0);
                }
            }
        };

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Changes that CheckDoubleUtils.isShortDoubleClick(3000) flags wait for the retry.
            searchEditText.removeCallbacks(retry);
            // Non-empty text sets the highlight keyword, clears old groups and cancels the
            // previous search before a new one starts; empty text just clears and re-binds the
            // empty list so the empty view shows.
            if (!CheckDoubleUtils.isShortDoubleClick(3 * 1000)) {
                if (s.length() != 0) {
                    adapter.setKeyword(s.toString());
                    clearResults();
                    unSubscribe();
                    searchContacts(s);
                } else {
                    clearResults();
                    adapter.setList(protocols);
                    markFragmentStateUnsaved();
                }
            } else {
                searchEditText.postDelayed(retry, 3 * 1000);
            }
        }
    }
}
