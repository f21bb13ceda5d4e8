/*
 * Shows the signed-in user's friends as an alphabetically grouped pull-to-refresh list, headed by
 * fixed function rows such as system messages, groups and "my computer". onCreateView only
 * inflates the layout; onActivityCreated then finds the views, builds a ContactDataAdapter whose
 * extra rows come from FuncItem through a ContactsCustomization, attaches listeners and the letter
 * index, loads data and registers observers and EventBus. Friend, blacklist and user-info change
 * callbacks, onResume and a successful pull-down all go through reloadChange, which rebuilds the
 * adapter's data. onDestroy undoes the registrations made in onActivityCreated.
 */
package com.zalnolix.im.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.common.ui.liv.LetterIndexView;
import com.zalnolix.im.common.ui.liv.LivIndex;
import com.zalnolix.im.common.ui.ptr.PullToRefreshBase;
import com.zalnolix.im.common.ui.ptr.PullToRefreshListView;
import com.zalnolix.im.contact.ContactsCustomization;
import com.zalnolix.im.contact.FriendDataCache;
import com.zalnolix.im.contact.activity.BlackListActivity;
import com.zalnolix.im.contact.activity.UserProfileActivity;
import com.zalnolix.im.contact.core.item.AbsContactItem;
import com.zalnolix.im.contact.core.item.ContactItem;
import com.zalnolix.im.contact.core.model.ContactDataAdapter;
import com.zalnolix.im.contact.core.model.ContactGroupStrategy;
import com.zalnolix.im.contact.core.provider.ContactDataProvider;
import com.zalnolix.im.contact.core.query.IContactDataProvider;
import com.zalnolix.im.contact.core.viewholder.AbsContactViewHolder;
import com.zalnolix.im.contact.core.viewholder.ContactHolder;
import com.zalnolix.im.contact.core.viewholder.LabelHolder;
import com.zalnolix.im.iview.ContactsView;
import com.zalnolix.im.main.activity.NewTeamListActivity;
import com.zalnolix.im.main.activity.SystemMessageActivity;
import com.zalnolix.im.main.activity.TeamListActivity;
import com.zalnolix.im.main.helper.SystemMessageUnreadManager;
import com.zalnolix.im.main.reminder.ReminderItem;
import com.zalnolix.im.main.reminder.ReminderManager;
import com.zalnolix.im.presenter.ContactPresenter;
import com.zalnolix.im.session.SessionHelper;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * @Description 联系人列表
 */

public class CustomContacterFragment extends BaseFragment implements ContactsView {

    /**
     * Pull-to-refresh wrapper; its inner ListView from getRefreshableView holds the adapter rows
     * and the friend-count footer.
     */
    private PullToRefreshListView lvContacts;

    /**
     * Made visible by the adapter's onPreReady and hidden again in onPostLoad, so it covers each
     * load.
     */
    private View loadingFrame;

    private ContactDataAdapter adapter;

    /**
     * Footer text that onPostLoad fills with the provider's friend count, e.g. "好友 12".
     */
    private TextView countView;

    /**
     * Read with null checks by the click listener and the adapter; the adapter built in findView
     * runs before initData sets this, so it registers no function-row holder, and initData builds
     * a new adapter once it is set.
     */
    private ContactsCustomization customization;

    private RelativeLayout emptyRelativeLayout;
    private TextView emptyText;

    private LivIndex litterIdx;

    private List<ContactItem> friendsList;

    private ContactPresenter contactPresenter;

    private ContactsCustomization contactsCustomization;

    /**
     * Each of the four friend or blacklist events triggers a full rebuild through refresh; the
     * account lists passed in are not used.
     */
    FriendDataCache.FriendDataChangedObserver friendDataChangedObserver = new FriendDataCache.FriendDataChangedObserver() {
        @Override
        public void onAddedOrUpdatedFriends(List<String> accounts) {//添加或更新了好友账号
            refresh();
        }

        @Override
        public void onDeletedFriends(List<String> accounts) {//删除了好友账号
            refresh();
        }

        @Override
        public void onAddUserToBlackList(List<String> account) {//添加了用户到黑名单
            refresh();
        }

        @Override
        public void onRemoveUserFromBlackList(List<String> account) {//从黑名单移除了用户
            refresh();
        }
    };

    /**
     * Only inflates and keeps the root; view lookups wait for onActivityCreated because findView
     * needs getView() to be non-null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载布局
        mainview = inflater.inflate(R.layout.uchat_layout_contacts, container, false);
        return mainview;
    }

    private View mainview;

    /**
     * Must run before initData and buildLitterIdx, since both use lvContacts and the adapter set
     * here.
     */
    private void findView(View mainview) {
        lvContacts = (PullToRefreshListView) mainview.findViewById(R.id.contact_list_view);
        emptyRelativeLayout = (RelativeLayout) mainview.findViewById(R.id.emptyBg);
        emptyText = (TextView) mainview.findViewById(R.id.message_list_empty_hint);
        //设置数据适配器
        initAdapter();
        View ctCountview = View.inflate(getView().getContext(), R.layout.nim_contacts_count_item, null);

        countView = (TextView) ctCountview.findViewById(R.id.contactCountText);
        loadingFrame = findView(R.id.contact_loading_frame);
        // The count row is added as a list footer, so it scrolls below the last contact.
        lvContacts.getRefreshableView().addFooterView(ctCountview);

    }

    /**
     * The order matters: views and adapter first, then listeners, observers and the letter index
     * that all use them, and only then the first load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findView(mainview);
        initData();
        setListener();
        registerObserver(true);//注册监听
        buildLitterIdx(getView());
        reloadChange(true);
        EventBus.getDefault().register(this);
    }

    /**
     * Reloads with rebuild set to true and then tells the list to redraw; called from observers,
     * pull-down success and other code.
     */
    public void refresh() {
        reloadChange(true);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置一些监听
     */
    private void setListener() {
        //条目点击监听
        if (lvContacts != null) {
            // Item types match the holder keys registered in initAdapter: 0 is a function row, 1 a
            // contact; label rows (-1) do nothing on click.
            lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AbsContactItem contactItem = (AbsContactItem) parent.getItemAtPosition(position);
                    if (contactItem != null) {
                        int type = contactItem.getItemType();
                        if (type == 0) {// 自定义item单独处理（不关联联系人）
                            if (customization != null) {
                                customization.onFuncItemClick(contactItem);
                            }
                        }
                        if (type == 1) // 普通联系人跳转
                        {
                            // The cast is valid only because type 1 rows are ContactItem
                            // instances, whose contact id opens the profile screen.
                            UserProfileActivity.startForResult(getActivity(), ((ContactItem) contactItem).getContact().getContactId(), "通讯录", null, 0); // 点击进入个人页面
                        }
                    }
                }
            });
        }

        // Only pulling down does work, by refetching friends' user info; pulling up is ignored.
        lvContacts.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestUserData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    /**
     * Fixed singleton rows told apart by identity (==), never by content; type 0 selects
     * FuncViewHolder, and a null group keeps them outside the letter groups.
     */
    public static final class FuncItem extends AbsContactItem {
        static final FuncItem VERIFY = new FuncItem();
        static final FuncItem NORMAL_TEAM = new FuncItem();
        static final FuncItem ADVANCED_TEAM = new FuncItem();
        static final FuncItem BLACK_LIST = new FuncItem();
        static final FuncItem MY_COMPUTER = new FuncItem();
        static final FuncItem SYSTEM_TEAM = new FuncItem();

        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public String belongsGroup() {
            return null;
        }

        /**
         * Only VERIFY, ADVANCED_TEAM and MY_COMPUTER are listed, in that order; the other three
         * constants are still handled by handle and the view holder but never appear here.
         */
        static List<AbsContactItem> provide() {
            List<AbsContactItem> items = new ArrayList<AbsContactItem>();
            items.add(VERIFY);
            items.add(ADVANCED_TEAM);
            items.add(MY_COMPUTER);
            return items;
        }

        /**
         * Chooses a screen by comparing the clicked item against each constant; an item matching
         * none of them does nothing.
         */
        static void handle(Context context, AbsContactItem item) {
            if (item == VERIFY) {
                SystemMessageActivity.start(context);// 点击进入验证列表
            } else if (item == NORMAL_TEAM) {
                TeamListActivity.start(context, 131073);
            } else if (item == ADVANCED_TEAM) {
                NewTeamListActivity.start(context);
            } else if (item == MY_COMPUTER) {
                // Opens a one-to-one chat with the current account itself.
                SessionHelper.startP2PSession(context, DemoCache.getAccount());
            } else if (item == BLACK_LIST) {
                BlackListActivity.start(context);
            } else if (item == SYSTEM_TEAM) {
                TeamListActivity.start(context, 131075);
            }
        }

        /**
         * Reused for every function row, so refresh must reset any state set for another item,
         * such as the unread badge.
         */
        public static final class FuncViewHolder extends AbsContactViewHolder<FuncItem> {
            private TextView funcName;
            private TextView unreadNum;
            private ImageView image;
            private View bottomLine;
            private ReminderManager.UnreadNumChangedCallback unreadNumChangedCallback;

            @Override
            public View inflate(LayoutInflater inflater) {
                View view = inflater.inflate(R.layout.func_contacts_item, null);
                image = (ImageView) view.findViewById(R.id.img_head);
                funcName = (TextView) view.findViewById(R.id.tv_func_name);
                unreadNum = (TextView) view.findViewById(R.id.tab_new_msg_label);
                bottomLine = view.findViewById(R.id.bottomLine);
                // When the row leaves the window the unread callback is unregistered and cleared,
                // so the next VERIFY refresh registers a new one instead of leaking it.
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        ReminderManager.getInstance().unregisterUnreadNumChangedCallback(unreadNumChangedCallback);
                        unreadNumChangedCallback = null;
                    }
                });

                return view;
            }

            @Override
            public void refresh(ContactDataAdapter contactAdapter, int position, FuncItem item) {
                if (item == VERIFY) {
                    funcName.setText("系统消息");
                    image.setImageResource(R.drawable.icon_verify_remind);
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    //未读消息数量
                    int unreadCount = SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount();
                    updateUnreadNum(unreadCount);
                    // Registered lazily and at most once per attachment, guarded by the null check
                    // that the detach listener resets.
                    if (unreadNumChangedCallback == null) {
                        unreadNumChangedCallback = new ReminderManager.UnreadNumChangedCallback() {
                            @Override
                            public void onUnreadNumChanged(ReminderItem item) {
                                // Only reminder items whose id is 1 update this badge; other
                                // reminder changes are ignored.
                                if (item.getId() == 1) {
                                    updateUnreadNum(item.getUnread());
                                }
                            }
                        };
                        ReminderManager.getInstance().registerUnreadNumChangedCallback(unreadNumChangedCallback);
                    }
                } else if (item == NORMAL_TEAM) {
                    funcName.setText("讨论组");
                    image.setImageResource(R.drawable.ic_secretary_team);
                } else if (item == ADVANCED_TEAM) {
                    funcName.setText("悠客群组");
                    image.setImageResource(R.drawable.team_group);
                } else if (item == BLACK_LIST) {
                    funcName.setText("黑名单");
                    image.setImageResource(R.drawable.ic_black_list);
                } else if (item == MY_COMPUTER) {
                    funcName.setText("我的电脑");
                    image.setImageResource(R.drawable.ic_my_computer);
                    bottomLine.setVisibility(View.GONE);
                } else if (item == SYSTEM_TEAM) {
                    funcName.setText("系统群");
                    image.setImageResource(R.drawable.ic_system_team);
                }

                // Hides the badge for every other row, since a recycled holder may still show a
                // count from VERIFY.
                if (item != VERIFY) {
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    unreadNum.setVisibility(View.GONE);
                }
            }

            /**
             * The label check keeps a late callback from putting a badge on a holder that now
             * shows another row; a positive count is also posted on EventBus under the tag
             * "changeCount", while zero or less just hides the badge.
             */
            private void updateUnreadNum(int unreadCount) {
                if (unreadCount > 0 && funcName.getText().toString().equals("系统消息")) {
                    unreadNum.setVisibility(View.VISIBLE);
                    unreadNum.setText("" + unreadCount);
                    EventBus.getDefault().post((Object) unreadCount, "changeCount");
                } else {
                    unreadNum.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sets up the function-row customization, then builds the adapter again so it picks up the
     * function holder and rows, and attaches it to the list.
     */
    private void initData() {
        contactsCustomization = new ContactsCustomization() {
            @Override
            public Class<? extends AbsContactViewHolder<? extends AbsContactItem>> onGetFuncViewHolderClass() {
                return FuncItem.FuncViewHolder.class;
            }

            @Override
            public List<AbsContactItem> onGetFuncItems() {
                return FuncItem.provide();
            }

            @Override
            public void onFuncItemClick(AbsContactItem item) {
                FuncItem.handle(getActivity(), item);
            }
        };
        customization = contactsCustomization;
        initAdapter();
        lvContacts.setAdapter(adapter);
    }

    /**
     * Every path ends the pull-to-refresh indicator, including failure and exception, so the
     * spinner never stays stuck.
     */
    public void requestUserData() {
        NimUIKit.getContactProvider().getUserInfoOfMyFriends(new RequestCallback<List<UserInfoProvider.UserInfo>>() {
            @Override
            public void onSuccess(List<UserInfoProvider.UserInfo> userInfos) {
                // An empty result leaves the list as it is rather than reloading it.
                if (!userInfos.isEmpty()) refresh();

                lvContacts.onRefreshComplete();
            }

            @Override
            public void onFailed(int code) {
                // Codes 400 and 401 get a message about an invalid access token, any other code a
                // generic one; toasts are skipped once the fragment is detached.
                if (code == 400 || code == 401) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "access_token无效,请重试。" + "code=" + code, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "request failed, code=" + code, Toast.LENGTH_SHORT).show();
                    }
                }
                lvContacts.onRefreshComplete();
            }

            @Override
            public void onException(Throwable exception) {
                lvContacts.onRefreshComplete();
            }
        });
    }

    //通讯录分组
    private static final class ContactsGroupStrategy extends ContactGroupStrategy {
        /**
         * Adds a "?" group with -1 before the alphabetical groups added from 0.
         */
        public ContactsGroupStrategy() {
            add("?", -1, "");
            addABC(0);
        }
    }

    /**
     * Builds a new adapter on each call, showing friends from a ContactDataProvider plus the
     * customization's function rows, or none when customization is still null.
     */
    private void initAdapter() {
        IContactDataProvider provider = new ContactDataProvider(1);
        adapter = new ContactDataAdapter(getActivity(), new ContactsGroupStrategy(), provider) {
            @Override
            protected List<AbsContactItem> onNonDataItems() {
                return customization != null ? customization.onGetFuncItems() : new ArrayList<AbsContactItem>();
            }

            @Override
            protected void onPreReady() {
                loadingFrame.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostLoad(boolean empty, String queryText, boolean all) {
                loadingFrame.setVisibility(View.GONE);
                // The footer count comes from the provider, not from the rows just loaded.
                int userCount = NimUIKit.getContactProvider().getMyFriendsCount();
                countView.setText("好友 " + userCount);
                if (getActivity() != null) {
                    countView.setTextColor(getActivity().getResources().getColor(R.color.gray_cccccc));
                }
            }
        };

        // Holder keys must match getItemType values: -1 labels, 0 function rows, 1 contacts.
        adapter.addViewHolder(-1, LabelHolder.class);
        if (customization != null) {
            adapter.addViewHolder(0, customization.onGetFuncViewHolderClass());
        }
        adapter.addViewHolder(1, ContactHolder.class);
    }

    @Override
    public void getContactSuccess(List<RecentContact> recentContacts) {

    }

    @Override
    public void getContactFail() {

    }

    /**
     * Needs lvContacts and the adapter from findView; the adapter ties the letter bar, hint text
     * and image to list scrolling.
     */
    private void buildLitterIdx(View view) {
        LetterIndexView livIndex = (LetterIndexView) view.findViewById(R.id.liv_index);
        livIndex.setNormalColor(getResources().getColor(R.color.contacts_letters_color));
        // 绑定控件
        ImageView imgBackLetter = (ImageView) view.findViewById(R.id.img_hit_letter);
        TextView litterHit = (TextView) view.findViewById(R.id.tv_hit_letter);

        litterIdx = adapter.createLivIndex(lvContacts, livIndex, litterHit, imgBackLetter);
        litterIdx.show();
    }

    /**
     * Far down the list it jumps first and then smooths the rest: with top 40 and bottom 50, 40 >=
     * 10 so it selects position 10 and scrolls to 0; with top 3 and bottom 10, 3 < 7 so it scrolls
     * smoothly all the way.
     */
    public void scrollToTop() {
        if (lvContacts != null) {
            int top = lvContacts.getRefreshableView().getFirstVisiblePosition();
            int bottom = lvContacts.getRefreshableView().getLastVisiblePosition();
            if (top >= (bottom - top)) {// 先跳到靠近顶部的位置,再平滑滚到顶部
                lvContacts.getRefreshableView().setSelection((bottom - top));
                lvContacts.getRefreshableView().smoothScrollToPosition(0);
            } else {
                lvContacts.getRefreshableView().smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Reloads on every return to the screen so changes made elsewhere show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadChange(true);
    }

    /**
     * Creates the adapter lazily if missing, but gives up without loading when the fragment has no
     * activity to build it with.
     */
    public void reloadChange(boolean rebuild) {
        if (adapter == null) {
            if (getActivity() == null) return;
            initAdapter();
        }
        adapter.load(rebuild);
    }

    /**
     * Pairs with the registrations in onActivityCreated so the caches and EventBus stop calling
     * this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        registerObserver(false);
        EventBus.getDefault().unregister(this);
    }

    /**
     * The same flag registers or unregisters both the user-info and friend-data observers
     * together.
     */
    private void registerObserver(boolean register) {
        NimUserInfoCache.getInstance().registerUserDataChangedObserver(userDataChangedObserver, register);
        FriendDataCache.getInstance().registerFriendDataChangedObserver(friendDataChangedObserver, register);
    }

    /**
     * Reloads on user-info changes unless the first changed account is the signed-in one, compared
     * ignoring case.
     */
    NimUserInfoCache.UserDataChangedObserver userDataChangedObserver = new NimUserInfoCache.UserDataChangedObserver() {//监听用户信息
        @Override
        public void onUpdateUsers(List<NimUserInfo> accounts) {
            if (accounts == null || accounts.isEmpty()) {
                return;
            }
            final int refreshLimit = 1;
            boolean isRefresh = true;
            // 只检查第一个用户,是自己的资料变化时不刷新
            for (int i = 0; i < accounts.size() && i < refreshLimit; i++) {
                if (accounts.get(i).getAccount().equalsIgnoreCase(NimUIKit.getAccount())) {
                    isRefresh = false;
                }
            }
            if (isRefresh) {
                refresh();
            }
        }
    };
}
