/*
 * Runs a search screen that takes a keyword and a type from the launching intent and reruns the
 * search whenever the search box text changes. In message_type mode each contact's recent messages
 * are queried through the NIM message service, with one RxJava observable per contact, and the
 * zipped results fill a chat-records group. Any other type fills a contacts group from SearchUtils
 * at once. Results live in searchProtocols, the list the adapter was built with, so it is cleared
 * and refilled in place. Tapping a result opens the conversation, or a per-session list when
 * several messages matched.
 */
package com.zalnolix.im.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.contact.core.model.IContact;
import com.zalnolix.im.contact.core.model.OverallSearchAdapter;
import com.zalnolix.im.entity.OverallSearchItem;
import com.zalnolix.im.entity.OverallSearchProtocol;
import com.zalnolix.im.session.SessionHelper;
import com.zalnolix.im.util.EventBusUtils;
import com.zalnolix.im.util.SearchUtils;
import com.zalnolix.im.util.TeamUtils;
import com.zalnolix.im.view.ImTextWatcher;
import com.zalnolix.im.view.SearchEditText;
import com.zalnolix.im.view.SearchExpandableListView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.FuncN;

public class ChatRecordActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    private SearchEditText searchEditText;
    private String keyword;
    
    private SearchExpandableListView searchListView;
    
    private OverallSearchAdapter searchAdapter;
    /**
     * The adapter is built with this list, so it is mutated rather than replaced, or the adapter
     * would keep showing a stale list.
     */
    private List<OverallSearchProtocol> searchProtocols = new ArrayList<>();
    private int searchType;
    /**
     * Bumped on every text change. A message search captures it when it starts and drops its
     * results if the value differs when they arrive.
     */
    private int searchGeneration;
    /**
     * Values of the "type" extra. A missing extra reads as 0, which matches neither, so the text
     * watcher takes the contacts path.
     */
    public static final int contact_type = 1;
    public static final int message_type = 2;
    
    /**
     * These extra keys must match the ones markFragmentStateUnsaved reads; seat becomes the
     * initial search text.
     */
    public static void start(Context context, String seat, int type) {
        Intent intent = new Intent();
        intent.setClass(context, ChatRecordActivity.class);
        intent.putExtra("mSearchEditText", seat);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zalnolix.im.R.layout.chat_record_activity);
        // View setup must come first: the next call writes into searchEditText, and that write
        // fires SearchTextWatcher, which needs the adapter in place.
        checkDestroyed();
        markFragmentStateUnsaved();
    }
    
    private void checkDestroyed() {
        ImageView iv_back = (ImageView) findId(com.zalnolix.im.R.id.iv_search_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        this.searchEditText = (SearchEditText) findViewById(com.zalnolix.im.R.id.et_overall_search_transmit);
        this.searchEditText.addTextChangedListener(new SearchTextWatcher());
        TextView textView = (TextView) findId(com.zalnolix.im.R.id.tv_search_cancel);
        textView.setOnClickListener(this);
        searchListView = (SearchExpandableListView) findId(com.zalnolix.im.R.id.selv_overall_search_list);
        searchAdapter = new OverallSearchAdapter(this, searchProtocols);
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnGroupClickListener(this);
        searchListView.setOnChildClickListener(this);
    }
    
    /**
     * Returning true consumes group clicks, so the groups that refreshList expands cannot be
     * collapsed by tapping.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }
    
    /**
     * When the result matched at most one message, this opens its conversation and posts its uuid
     * as an event tag through the activity handler. With more matches it opens
     * SessionChatListActivity with the count and the current keyword, passing message_type for P2P
     * sessions and contact_type for team sessions. A null child is ignored, and true is returned
     * in every case.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        OverallSearchItem item = (OverallSearchItem) searchAdapter.getCustomChild(groupPosition, childPosition);
        if (item != null) {
            if (item.msgCount <= 1) {
                if (item.sessionTypeEnum == SessionTypeEnum.P2P) {
                    com.zalnolix.im.session.SessionHelper.startP2PSession(this, item.contactId);
                    EventBusUtils.sendEventBusTag(getHandler(), item.uuid);
                } else {
                    com.zalnolix.im.session.SessionHelper.startTeamSession(this, item.contactId);
                    EventBusUtils.sendEventBusTag(getHandler(), item.uuid);
                }
            } else {
                if (item.sessionTypeEnum == SessionTypeEnum.P2P) {
                    SessionChatListActivity.start(this, item.contactId, item.msgCount, message_type, keyword);
                } else {
                    SessionChatListActivity.start(this, item.contactId, item.msgCount, contact_type, keyword);
                }
            }
        }
        return true;
    }
    
    /**
     * keyword and searchType are loaded before setText, because setText fires SearchTextWatcher,
     * which reads searchType to choose the search path. The cursor then moves to the end of the
     * text.
     */
    private void markFragmentStateUnsaved() {
        if (getIntent() != null) {
            keyword = getIntent().getStringExtra("mSearchEditText");
            searchType = getIntent().getIntExtra("type", 0);
        }
        this.searchEditText.setText(keyword);
        String keyword = searchEditText.getText().toString().trim();
        int pos = searchEditText.getText().length();
        searchEditText.setSelection(pos);
    }
    
    /**
     * Keeps each zipped per-contact result that is a non-null item with a non-empty message. It
     * then adds one group to searchProtocols: a contacts group from SearchUtils in contact_type
     * mode, otherwise a chat-records group, and never an empty group. For example, results of an
     * item, null, and an item with an empty message give a one-item chat-records group.
     */
    @NonNull
    private List<OverallSearchItem> buildSearchResults(Object[] os, CharSequence s) {
        List<OverallSearchItem> searchItems = new ArrayList<>();
        for (Object o : os) {
            LogUtils.d(String.valueOf(o));
            if (o instanceof OverallSearchItem) {
                OverallSearchItem item = (OverallSearchItem) o;
                if (!TextUtils.isEmpty(item.message)) {
                    searchItems.add(item);
                }
            }
        }
        //在搜索联系人界面，显示联系人
        if (searchType == contact_type) {
            List<OverallSearchItem> relation = SearchUtils.getSearchRelationProtocols(s.toString());
            if (relation.size() > 0) {
                searchProtocols.add(new OverallSearchProtocol("联系人", relation));
            }
        } else {
            if (searchItems.size() > 0) {
                searchProtocols.add(new OverallSearchProtocol("聊天记录", searchItems));
            }
        }
        searchAdapter.setList(searchProtocols);
        searchAdapter.notifyDataSetChanged();
        refreshList();
        return searchItems;
    }
    
    /**
     * Builds one observable per contact from TeamUtils. generation is copied here, so the zip
     * function can tell whether the text changed while the queries ran.
     */
    private void searchContacts(final CharSequence keyword) {
        final int generation = searchGeneration;
        List<Observable<OverallSearchItem>> observables = new ArrayList<>();
        List<IContact> contacts = TeamUtils.getAllContacts();
        for (final IContact contact : contacts) {
            observables.add(Observable.<OverallSearchItem>create(new Observable.OnSubscribe<OverallSearchItem>() {
                @Override
                public void call(Subscriber<? super OverallSearchItem> subscriber) {
                    searchMessages(subscriber);
                }
                
                public void searchMessages(final Subscriber<? super OverallSearchItem> subscriber) {
                    String myselfId = contact.getContactId();
                    SessionTypeEnum contactType;
                    // 联系人类型 1 为单聊，其余为群聊
                    if (contact.getContactType() == 1) {
                        contactType = SessionTypeEnum.P2P;
                    } else {
                        contactType = SessionTypeEnum.Team;
                    }
                    final IMMessage anchor = MessageBuilder.createEmptyMessage(myselfId, contactType, 0L);
                    NIMClient.getService(MsgService.class)
                            .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 1000, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                        @Override
                        public void onResult(int code, List<IMMessage> result, Throwable exception) {
                            onQueryResult(code, result, exception);
                        }
                        
                        public void onQueryResult(int code, List<IMMessage> result, Throwable exception) {
                            // Code 200 emits the matching item. Any other code emits null for
                            // this contact, which buildSearchResults skips.
                            OverallSearchItem searchItem = null;
                            if (code == 200) {
                                searchItem = SearchUtils.getOverallSearchItem(result, keyword, contact);
                            }
                            subscriber.onNext(searchItem);
                            // Completing right after one onNext makes each per-contact observable
                            // emit exactly one value, which zip pairs with the others.
                            subscriber.onCompleted();
                        }
                    });
                    
                }
            }));
        }
        // zip emits once, and only after every contact's observable has emitted.
        Observable<List<OverallSearchItem>> combinedObservable = Observable.zip(observables, new FuncN<List<OverallSearchItem>>() {
            @Override
            public List<OverallSearchItem> call(Object... args) {
                return combineResults(args);
            }
            
            public List<OverallSearchItem> combineResults(Object... result) {
                // Typing "a" then "ab" raises searchGeneration to 1 and then 2. When the "a"
                // search finishes, its generation 1 differs from 2, so its results are dropped and
                // searchProtocols is left to the newer search.
                if (generation != searchGeneration) {
                    return new ArrayList<>();
                }
                return buildSearchResults(result, keyword);
            }
        });
        combinedObservable.subscribe(new Action1<List<OverallSearchItem>>() {
            @Override
            public void call(List<OverallSearchItem> searchItems) {
                onSearchResult(searchItems);
            }
            
            public void onSearchResult(List<OverallSearchItem> searchItems) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onSearchError(throwable);
            }
            
            // Errors are only logged, and the list keeps whatever it showed.
            public void onSearchError(Throwable throwable) {
                LogUtils.d(throwable);
            }
        });
    }
    
    /**
     * Passes the current keyword to the adapter and expands every group, so results show without a
     * tap.
     */
    private void refreshList() {
        searchAdapter.notifyDataSetChanged();
        searchAdapter.setKeyword(this.keyword);
        int count = searchAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            searchListView.expandGroup(i);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 顶部返回按钮
            case com.zalnolix.im.R.id.iv_search_back:
                finish();
                break;
            // 搜索框
            case com.zalnolix.im.R.id.et_overall_search_transmit:
                searchListView.setVisibility(View.VISIBLE);
                break;
            // 取消按钮
            case com.zalnolix.im.R.id.tv_search_cancel:
                finish();
                break;
        }
    }
    
    /**
     * Each change records the new keyword and invalidates any pending message search, then
     * rebuilds the results from scratch. Emptying the box leaves an empty list.
     */
    private class SearchTextWatcher extends ImTextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            keyword = s.toString();
            searchGeneration++;
            if (s.length() != 0) {
                searchAdapter.setKeyword(s.toString());
                clearResults();
                if (searchType == message_type) {
                    searchContacts(s);
                } else {
                    List<OverallSearchItem> relation = SearchUtils.getSearchRelationProtocols(s.toString());
                    // Unlike buildSearchResults, this path adds the contacts group even when
                    // relation is empty.
                    searchProtocols.add(new OverallSearchProtocol("联系人", relation));
                    refreshList();
                }
            } else {
                clearResults();
                searchAdapter.setList(searchProtocols);
                refreshList();
            }
            
        }
        
    }
    
    /**
     * Each group's searchList is emptied before the shared outer list is cleared in place, so the
     * adapter, which holds this same list, keeps no old rows.
     */
    private void clearResults() {
        if (searchProtocols != null) {
            for (OverallSearchProtocol protocol : searchProtocols) {
                protocol.searchList.clear();
            }
            searchProtocols.clear();
        }
    }
    
}
