/*
 * Drives the bottom input bar of a chat screen, switching between text entry, hold-to-talk audio
 * recording, an emoticon/sticker picker and a lazily inflated actions panel. Clicks, touches and
 * text changes on the views found in the given root view are routed to show/hide methods, which
 * post delayed runnables on one Handler so panels appear after the keyboard has gone. Text, audio,
 * sticker and parsed-link messages are built with MessageBuilder and handed to the container's
 * proxy. In team sessions, @-mention state is kept as space-separated cid and name strings plus a
 * cid-to-name map; it is restored from and saved to a per-session draft. Activity results are
 * routed either to the mention picker or to an action, chosen from bits of the request code.
 */
package com.zalnolix.im.session.module.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalnolix.android.commons.utils.DisplayUtil;
import com.zalnolix.im.ImageLoaderKit;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialogHelper;
import com.zalnolix.im.common.util.log.LogUtil;
import com.zalnolix.im.common.util.string.StringUtil;
import com.zalnolix.im.db.DbMsgDraftHelper;
import com.zalnolix.im.dbentity.DbMsgDraft;
import com.zalnolix.im.entity.IntentProtocol;
import com.zalnolix.im.session.SessionCustomization;
import com.zalnolix.im.session.actions.BaseAction;
import com.zalnolix.im.session.emoji.EmoticonPickerView;
import com.zalnolix.im.session.emoji.IEmoticonSelectedListener;
import com.zalnolix.im.session.emoji.MoonUtil;
import com.zalnolix.im.session.extension.UrlParseAttachment;
import com.zalnolix.im.session.module.Container;
import com.zalnolix.im.session.util.CheckUrl;
import com.zalnolix.im.team.activity.NewAdvancedTeamMemberActivity;
import com.zalnolix.im.util.CheckDoubleUtils;
import com.zalnolix.im.util.HtmlUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MsgSendLayout 消息发送控件
 */
public class InputPanel implements IAudioRecordCallback, IEmoticonSelectedListener {
    /**
     * Log tag used when an activity result cannot be matched to an action.
     */
    private static final String TAG = "MsgSendLayout";

    /**
     * Passed unchanged to the team member activity as its display flag when opening the mention
     * picker.
     */
    private static final int SHOW_FLAG = 1;
    /**
     * Delay before a requested keyboard, emoticon panel or actions panel is shown, so a hide
     * issued in the same gesture runs first.
     */
    private static final int DELAY_MILLIS = 200;

    private Container container;
    private View rootView;

    protected LinearLayout messageActivityBottomLayout;
    protected View messageInputBar;

    protected View switchToTextButtonInInputBar;
    protected View switchToAudioButtonInInputBar;
    protected View moreFuntionButtonInInputBar;
    protected View emojiButtonInInputBar;
    protected View sendMessageButtonInInputBar;

    protected Button audioRecordBtn; // 录音按钮
    protected View audioAnimLayout; // 录音动画布局
    private Chronometer timer;
    private TextView timerTip;
    private LinearLayout timerTipContainer;
    private Handler handler;

    protected View actionPanelBottomLayout; // 更多布局
    private List<BaseAction> actions;
    protected EmoticonPickerView emoticonPickerView; // 贴图表情控件

    protected EditText messageEditText; // 文本消息编辑框
    protected AudioRecorder audioMessageHelper; // 语音消息
    /**
     * recording is the result of the last startRecord call, and updateCancelRecording only reacts
     * while it is true; recordCancelled tracks whether the cancel tip is currently shown.
     */
    private boolean recording = false; // 正在录音
    private boolean recordCancelled = false; // 取消录音
    private boolean touchPressed = false; // 是否按下
    public static final int RES_CODE = 123;

    /**
     * Space-separated names of the mentioned members, kept in the same order as selectedCids so
     * index i of each split refers to the same person.
     */
    private String nameStr; // 字符串形式的昵称
    private String selectedCids; // 选中人员的cid, 已空格分隔

    /**
     * Maps each mentioned cid to its name. Its keys are what the mention picker receives as
     * already-selected members.
     */
    private Map<String, String> atNamesByCid = new HashMap<String, String>();

    /**
     * Set once ActionsPanel.init has run, so the action views are built only once.
     */
    private boolean actionsInflated = false;

    private SessionCustomization customization;
    /**
     * Created on first use and reused for every later link preview; afterTextChanged dismisses it
     * when the text stops looking like a URL.
     */
    private PopupWindow urlParsePopup;

    /**
     * Time of the last typing notification in milliseconds, used to throttle them to one per 5000
     * ms.
     */
    private long lastNotificationTime = 0L;

    // 输入栏按钮的点击事件
    private View.OnClickListener inputBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Listener shared by every input-bar button, dispatching on view identity;
            // setInputEnabled attaches it or replaces it with null.
            if (v == switchToTextButtonInInputBar) {
                switchToTextInput(true);
            } else if (v == sendMessageButtonInInputBar) {
                sendTextMessage();
            } else if (v == switchToAudioButtonInInputBar) {
                switchToAudioInput();
            } else if (v == moreFuntionButtonInInputBar) {
                toggleActionsPanel();
            } else if (v == emojiButtonInInputBar) {
                toggleEmoticonsPanel();
            }
        }
    };

    /**
     * Views are looked up from rootView at once, so the layout must already contain every id used
     * by findViews.
     */
    public InputPanel(Container container, View rootView, List<BaseAction> actions) {
        this.container = container;
        this.rootView = rootView;
        this.actions = actions;
        this.handler = new Handler();

        initPanel();
    }

    /**
     * Ends any recording when the screen pauses, passing true so it is handled like a release
     * outside the button.
     */
    public void onPause() {
        if (audioMessageHelper != null) {
            stopRecording(true);
        }
    }

    /**
     * @param immediately true将立即收起所有面板
     * @return true if open 表示有面板打开
     */
    public boolean collapse(boolean immediately) {
        // The result reflects only the emoticon and actions panels before the collapse is
        // scheduled, not the soft keyboard; with immediately false the hide waits one double-tap
        // timeout.
        boolean isKeyboardOpen = (emoticonPickerView != null && emoticonPickerView.getVisibility() == View.VISIBLE)
                || (actionPanelBottomLayout != null
                && actionPanelBottomLayout.getVisibility() == View.VISIBLE);
        scheduleCollapse(immediately);
        return isKeyboardOpen;
    }

    // 初始化控件
    private void initPanel() {
        // Views must be found before setInputEnabled and the listener setup touch them.
        findViews();
        setInputEnabled(true);

        // setup panel text edittext
        setupListeners();

        // setup panel audio record
        setupAudioTouch();

        resetInput(false);

        // Each action learns its position in the list; onActivityResult later decodes that
        // position from bits 8-15 of a request code to route results back.
        for (int i = 0; i < actions.size(); i++) {
            actions.get(i).setIndex(i);
            actions.get(i).setContainer(container);
        }
    }

    /**
     * A null customization is stored but leaves the picker's sticker setting as it was;
     * onStickerSelected then sends nothing.
     */
    public void setCustomization(SessionCustomization customization) {
        this.customization = customization;
        if (customization != null) {
            emoticonPickerView.setWithSticker(customization.withSticker);
        }
    }

    /**
     * Only this panel's container is replaced; actions keep the container set on them in
     * initPanel.
     */
    public void reload(Container container, SessionCustomization customization) {
        this.container = container;
        setCustomization(customization);
    }

    private void findViews() {
        messageActivityBottomLayout = (LinearLayout) rootView.findViewById(R.id.messageActivityBottomLayout);
        messageInputBar = rootView.findViewById(R.id.textMessageLayout);

        switchToTextButtonInInputBar = rootView.findViewById(R.id.buttonTextMessage);
        switchToAudioButtonInInputBar = rootView.findViewById(R.id.buttonAudioMessage);
        moreFuntionButtonInInputBar = rootView.findViewById(R.id.buttonMoreFuntionInText);
        emojiButtonInInputBar = rootView.findViewById(R.id.emoji_button);
        sendMessageButtonInInputBar = rootView.findViewById(R.id.buttonSendMessage);

        messageEditText = (EditText) rootView.findViewById(R.id.editTextMessage);
        audioRecordBtn = (Button) rootView.findViewById(R.id.audioRecord);

        audioAnimLayout = rootView.findViewById(R.id.layoutPlayAudio);
        timer = (Chronometer) rootView.findViewById(R.id.timer);
        timerTip = (TextView) rootView.findViewById(R.id.timer_tip);
        timerTipContainer = (LinearLayout) rootView.findViewById(R.id.timer_tip_container);
        emoticonPickerView = (EmoticonPickerView) rootView.findViewById(R.id.emoticon_picker_view);

        // Starts in text mode, so only the switch-to-audio button is offered.
        switchToTextButtonInInputBar.setVisibility(View.GONE);
        switchToAudioButtonInInputBar.setVisibility(View.VISIBLE);
    }

    private void setInputEnabled(boolean flag) {
        // Disabling removes the click listeners, and for most buttons also the enabled state; the
        // switch-to-text and send buttons lose only their listener.
        switchToTextButtonInInputBar.setOnClickListener(flag ? inputBarClickListener : null);
        switchToAudioButtonInInputBar.setOnClickListener(flag ? inputBarClickListener : null);
        switchToAudioButtonInInputBar.setEnabled(flag);

        emojiButtonInInputBar.setOnClickListener(flag ? inputBarClickListener : null);
        emojiButtonInInputBar.setEnabled(flag);

        sendMessageButtonInInputBar.setOnClickListener(flag ? inputBarClickListener : null);

        moreFuntionButtonInInputBar.setOnClickListener(flag ? inputBarClickListener : null);
        moreFuntionButtonInInputBar.setEnabled(flag);

        messageEditText.setEnabled(flag);
        audioRecordBtn.setEnabled(flag);

        // When input is disabled, open panels and the keyboard are closed immediately.
        if (!flag)
            collapse(true);
    }

    private void setupListeners() {
        // The filter catches a typed @ before it enters the text, while the touch listener makes
        // any tap on the box leave audio or panel mode.
        messageEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageEditText.setFilters(new InputFilter[]{new MentionInputFilter()});
        messageEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false afterwards lets the EditText still handle the touch for cursor
                // placement and focus.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switchToTextInput(true);
                }
                return false;
            }
        });

        messageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is cleared on any focus change, including losing focus; a disabled box
                // (muted) keeps its hint.
                if (messageEditText.isEnabled()) {
                    messageEditText.setHint("");
                }
                updateSendButtonState(messageEditText);
            }
        });

        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Values from onTextChanged are kept so afterTextChanged can limit emoticon
            // replacement to the range just inserted.
            private int start;
            private int count;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 更新sendButton
                updateSendButtonState(messageEditText);

                // 输入表情
                MoonUtil.replaceEmoticons(container.activity, s, start, count);

                // Trimming starts at the cursor, so the characters that just went over the limit
                // are the ones removed.
                int editEnd = messageEditText.getSelectionEnd();
                // The listener is detached while trimming and moving the selection; otherwise each
                // delete would re-enter afterTextChanged.
                messageEditText.removeTextChangedListener(this);
                // 判断是否大于了最大输入值
                while (StringUtil.counterChars(s.toString()) > 5000 && editEnd > 0) {
                    // Removes one character before the cursor per pass until
                    // StringUtil.counterChars reports 5000 or less, or the cursor reaches the
                    // start.
                    s.delete(editEnd - 1, editEnd);
                    editEnd--;
                }
                // After trimming, the cursor sits where the deletions stopped.
                messageEditText.setSelection(editEnd);
                messageEditText.addTextChangedListener(this);

                //判断输入的是否是url
                String content = messageEditText.getText().toString();
                // Drops any mention whose name no longer appears in the text, removing it from
                // nameStr, selectedCids and the map by index. For example, with names "Ann Bob",
                // cids "11 22" and text no longer containing "Bob", "Bob" and "22" are cut out of
                // the strings and key "22" leaves the map.
                if (nameStr != null) {//@功能
                    String[] nameSz = nameStr.split(" ").clone();
                    String[] cidSz = selectedCids.split(" ").clone();
                    for (int i = 0; i < nameSz.length; i++) {
                        if (!content.contains(nameSz[i])) {
                            nameStr = nameStr.replace(nameSz[i], "");
                            atNamesByCid.remove(cidSz[i]);
                            selectedCids = selectedCids.replace(cidSz[i], "");
                        }
                    }
                    LogUtils.d("删除文字之后-----------" + nameStr);
                    LogUtils.d("删除文字之后-----------" + selectedCids);
                }

                if (content.startsWith("www")) {
                    content = "http://" + content;
                }
                // A fetch starts only when CheckDoubleUtils does not report a fast repeat and the
                // whole text is a URL; otherwise any visible preview is dismissed.
                if (!CheckDoubleUtils.isFastDoubleClick() && CheckUrl.isUrl(content)) {
                    UrlParseAsyncTask task = new UrlParseAsyncTask(content);
                    task.execute();
                } else if (urlParsePopup != null && urlParsePopup.isShowing()) {
                    urlParsePopup.dismiss();
                }
            }
        });

    }

    /**
     * Sends a custom notification with content {"id":"1"} to the peer, only for non-team sessions
     * whose account differs from the logged-in one, and at most once every 5000 ms.
     */
    private void sendTypingNotification() {
        // p2p会话
        if (!container.account.equals(NimUIKit.getAccount()) && container.sessionType != SessionTypeEnum.Team) {
            // 暂不支持群组
            long now = System.currentTimeMillis();
            if (now - lastNotificationTime > 5000L) {
                this.lastNotificationTime = now;
                // 发送自定义通知
                CustomNotification notification = new CustomNotification();
                notification.setSessionId(container.account);
                notification.setSessionType(container.sessionType);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", "1");
                notification.setContent(jsonObject.toString());
                NIMClient.getService(MsgService.class).sendCustomNotification(notification);
            }
        }
    }

    /**
     * Watches single insertions rather than changing them: source is always returned unchanged, so
     * the @ is still typed.
     */
    private class MentionInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {
            // Matches only when the whole inserted text is one ASCII or full-width @, so pasted
            // text containing @ does not open the picker.
            if (source.toString().equalsIgnoreCase("@")
                    || source.toString().equalsIgnoreCase("＠")) {
                // 群聊模式下激活@提醒
                if (container.sessionType == SessionTypeEnum.Team) {
                    startMentionSelect();
                }
            }
            // The @ stays in the box; onActivityResult later removes the character before the
            // cursor when names are inserted.
            return source;
        }
    }

    //切换语言到键盘输入
    private void switchToTextInput(boolean showKeyboard) {
        // 隐藏表情和更多
        hideEmoticonsPanel();
        // Both panels are hidden first, which also cancels their pending show runnables.
        hideActionsPanel();

        // 切换到文本模式，等待发送
        audioRecordBtn.setVisibility(View.GONE);

        messageEditText.setVisibility(View.VISIBLE);

        switchToTextButtonInInputBar.setVisibility(View.GONE);
        switchToAudioButtonInInputBar.setVisibility(View.VISIBLE);
        messageInputBar.setVisibility(View.VISIBLE);

        // 请求焦点，弹出键盘
        if (showKeyboard) {
            // The keyboard is shown after DELAY_MILLIS through showKeyboardRunnable, and
            // hideKeyboard cancels it if called in the meantime.
            handler.postDelayed(showKeyboardRunnable, DELAY_MILLIS);
        } else {
            hideKeyboard();
        }
    }

    /**
     * 发送文本消息
     */
    private void sendTextMessage() {
        // Mention data is attached as a remote extension with keys cids, names and read=false only
        // when a mention was selected.
        String text = messageEditText.getText().toString();
        IMMessage textMessage = MessageBuilder.createTextMessage(container.account,
                container.sessionType, text);

        if (selectedCids != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            LogUtils.d("@功能设置到扩展字段的信息：---" + selectedCids);
            map.put("cids", selectedCids);
            map.put("names", nameStr);
            map.put("read", false);//未读
            LogUtils.d(map.toString());
            textMessage.setRemoteExtension(map);

            LogUtils.d("设置call的远程字段信息" + selectedCids);
        }
        // The text is cleared only when the proxy accepts the message.
        if (container.proxy.sendMessage(textMessage)) {
            resetInput(true);
        }
        // Mention state is cleared whether or not the send succeeded.
        selectedCids = null;//置空
        nameStr = null;
        atNamesByCid.clear();
    }

    /**
     * 解析url后的显示的popup
     *
     * @param map
     */
    public void handleUrlParseResult(Map<String, String> map) {
        // Builds a link attachment from the parsed page fields; a null map does nothing.
        // Description falls back from description to keywords to the url, and the image from logo
        // to ico to logo1.
        final UrlParseAttachment attachment = new UrlParseAttachment();
        if (null != map) {
            String title = map.get("title");
            if (!TextUtils.isEmpty(title)) {
                attachment.title = title;
            }
            String description = map.get("description");
            if (TextUtils.isEmpty(description)) {
                description = map.get("keywords");
            }
            if (!TextUtils.isEmpty(description)) {
                attachment.description = description;
            } else {
                attachment.description = map.get("url");
            }
            String image = map.get("logo");
            if (TextUtils.isEmpty(image)) {
                image = map.get("ico");
                if (TextUtils.isEmpty(image)) {
                    image = map.get("logo1");
                }
            }
            attachment.imgURL = image;
            attachment.webUrl = map.get("url");
            initPopUrlParseWindow(attachment);
        }
    }

    /**
     * 解析后的弹窗
     *
     * @param attachment
     */
    public void initPopUrlParseWindow(final UrlParseAttachment attachment) {
        // The popup needs the activity as its context, so nothing is shown when the activity is
        // null.
        if (urlParsePopup == null) {
            if (container.activity == null) {
                return;
            }
            urlParsePopup = new PopupWindow(container.activity);

        }
        //绑定布局
        View urlView = LayoutInflater.from(container.activity).inflate(R.layout.message_fragment_url_parse_layout, null);
        final TextView tvTitle = (TextView) urlView.findViewById(R.id.tv_url_title);
        final TextView tvContent = (TextView) urlView.findViewById(R.id.tv_url_content);
        final ImageView imageView = (ImageView) urlView.findViewById(R.id.iv_url_image);
        urlParsePopup.setContentView(urlView);
        //设置高宽等属性
        urlParsePopup.setWidth((int) (DisplayUtil.dp2px(container.activity, 220)));
        urlParsePopup.setHeight((int) (DisplayUtil.dp2px(container.activity, 150)));
        //设置popwindow触摸属性
        urlParsePopup.setTouchable(true);
        // A background drawable is set so outside touches can dismiss the popup.
        urlParsePopup.setBackgroundDrawable(new BitmapDrawable());
        //给TextView赋值
        tvContent.setText(attachment.description);
        // An empty title shows the fixed label "网页链接" instead.
        if (TextUtils.isEmpty(attachment.title)) {
            tvTitle.setText("网页链接");
        } else {
            tvTitle.setText(attachment.title);
        }
        //设置图片
        ImageLoaderKit.dispaly(attachment.imgURL, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                LogUtils.d("图片加载失败popwindow");
                imageView.setImageResource(R.drawable.link_icon);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (loadedImage == null) {
                    imageView.setImageResource(R.drawable.link_icon);
                }
            }
        });
        urlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //解析后popwind的点击事件
                IMMessage customMessage = MessageBuilder.createCustomMessage(container.account,
                        container.sessionType, attachment);

                if (container.proxy.sendMessage(customMessage)) {
                    resetInput(true);
                }
                if (urlParsePopup != null && urlParsePopup.isShowing()) {
                    urlParsePopup.dismiss();
                }
            }
        });
        //设置点击外部可以消失

        urlParsePopup.setOutsideTouchable(true);
        int[] array = new int[2];
        messageEditText.getLocationOnScreen(array);//获取editext的位置信息
        // Shown only if the parsed url still contains the current text, so a stale result for text
        // that has since changed is not displayed. The popup is placed 5dp right of the box and
        // 170dp above it; being 150dp high, that leaves a 20dp gap.
        if (attachment.webUrl != null && attachment.webUrl.contains(messageEditText.getText())) {
            //将顶部对准在编辑框上 并且与输入法留出间隔
            urlParsePopup.showAtLocation(messageEditText, 0, (int) (array[0] + DisplayUtil.dp2px(container.activity, 5)),
                    (int) (array[1] - DisplayUtil.dp2px(container.activity, 170)));

        }

    }

    /**
     * 进入聊天界面时调用,设置草稿
     */
    public void onStart() {
        // Restores text and mention state from the saved draft for this session and switches to
        // text mode with the keyboard when the text is non-empty.
        DbMsgDraft dbMsgDraft = DbMsgDraftHelper.getDbMsgDraft(container.account);
        if (dbMsgDraft != null && dbMsgDraft.text != null) {
            messageEditText.setText(dbMsgDraft.text);
            messageEditText.setSelection(messageEditText.getText().length());
            if (!TextUtils.isEmpty(dbMsgDraft.text)) {
                switchToTextInput(true);
            }
            selectedCids = dbMsgDraft.selectedCids;
            nameStr = dbMsgDraft.nameStr;
            // Rebuilds the cid-to-name map by pairing the two split strings by index; extra cids
            // without a name at the same index are not added to the map.
            if (selectedCids != null) {
                String[] cids = selectedCids.split(" ");
                String[] names = nameStr.split(" ");
                if (cids.length > 0) {
                    for (int i = 0; i < cids.length; i++) {
                        if (names.length > i) {
                            atNamesByCid.put(cids[i], names[i]);
                        }
                    }
                }
            }
        }
    }

    /**
     * back_press时调用，草稿箱保存
     */
    public void backPressed() {
        // Loads the existing draft for the session or creates one, then overwrites every field so
        // the draft always mirrors the current box.
        DbMsgDraft dbMsgDraft = DbMsgDraftHelper.getDbMsgDraft(container.account);
        if (dbMsgDraft == null) {
            dbMsgDraft = new DbMsgDraft();
        }
        // The text is saved even when it is empty. The cids and names fields are saved as they
        // are, including null.
        dbMsgDraft.text = messageEditText.getText().toString();
        dbMsgDraft.selectedCids = selectedCids;
        dbMsgDraft.nameStr = nameStr;
        dbMsgDraft.sessionId = container.account;
        DbMsgDraftHelper.saveMsgDraft(dbMsgDraft);
    }

    /**
     * Audio mode hides the text box, keyboard and both panels, and swaps which mode button is
     * visible.
     */
    private void switchToAudioInput() {
        messageEditText.setVisibility(View.GONE);
        audioRecordBtn.setVisibility(View.VISIBLE);
        hideKeyboard();
        hideEmoticonsPanel();
        hideActionsPanel();

        switchToAudioButtonInInputBar.setVisibility(View.GONE);
        switchToTextButtonInInputBar.setVisibility(View.VISIBLE);
    }

    // 显示或隐藏更多布局
    private void toggleActionsPanel() {
        // A panel that was never inflated counts as hidden, so the first toggle shows it.
        if (actionPanelBottomLayout == null || actionPanelBottomLayout.getVisibility() == View.GONE) {
            showActionsPanel();
        } else {
            hideActionsPanel();
        }
    }

    // 显示或隐藏表情布局
    private void toggleEmoticonsPanel() {
        if (emoticonPickerView == null || emoticonPickerView.getVisibility() == View.GONE) {
            showEmoticonsPanel();
        } else {
            hideEmoticonsPanel();
        }

    }

    // 隐藏表情面板
    private void hideEmoticonsPanel() {
        // Removing the pending runnable keeps a show that was posted moments ago from reopening
        // the panel after this hide.
        handler.removeCallbacks(showEmoticonsRunnable);
        if (emoticonPickerView != null) {
            emoticonPickerView.setVisibility(View.GONE);
        }
    }

    // 隐藏更多布局
    private void hideActionsPanel() {
        handler.removeCallbacks(showActionsRunnable);
        if (actionPanelBottomLayout != null) {
            actionPanelBottomLayout.setVisibility(View.GONE);
        }
    }

    // 隐藏软键盘
    private void hideKeyboard() {
        // Cancels any keyboard show still waiting on the handler before hiding it.
        handler.removeCallbacks(showKeyboardRunnable);

        InputMethodManager inputMethodManager =
                (InputMethodManager) container.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
    }

    // 隐藏录音按钮，发送框显示
    private void showTextLayout() {
        // Puts the bar in text mode without touching focus or the keyboard.
        audioRecordBtn.setVisibility(View.GONE);
        messageEditText.setVisibility(View.VISIBLE);

        // 隐藏键盘开启按钮
        switchToTextButtonInInputBar.setVisibility(View.GONE);
        switchToAudioButtonInInputBar.setVisibility(View.VISIBLE);
    }

    // 显示表情布局
    private void showEmoticonsPanel() {
        // Keyboard and actions panel are closed first so only the emoticon picker ends up open.
        hideKeyboard();
        hideActionsPanel();
        showTextLayout();
        messageEditText.requestFocus();

        // The picker is made visible immediately and again by the posted runnable; show(this)
        // registers this panel as the selection listener.
        handler.postDelayed(showEmoticonsRunnable, DELAY_MILLIS);
        emoticonPickerView.setVisibility(View.VISIBLE);
        emoticonPickerView.show(this);
    }

    /**
     * 设置禁言状态下的输入栏
     *
     * @param disabled 是否禁言
     */
    public void setForbidView(boolean disabled, String time) {
        // Muted input gets a gray bar and a centered white hint, either the all-muted text when
        // time is null or a countdown in minutes; unmuting restores the default hint and left
        // gravity.
        int colorWhite = container.activity.getResources().getColor(R.color.white);
        int colorGray = container.activity.getResources().getColor(R.color.gray_33000000);
        if (messageInputBar != null) {
            messageInputBar.setEnabled(!disabled);
            messageInputBar.setBackgroundColor(disabled ? colorGray : colorWhite);
        }
        if (messageEditText != null) {
            if (disabled) {
                if (null == time) {
                    messageEditText.setHint("全员禁言中");
                } else {
                    messageEditText.setHint("禁言中，" + time + "分钟后解禁");
                }
                messageEditText.setHintTextColor(colorWhite);
                messageEditText.setGravity(Gravity.CENTER);
            } else {
                messageEditText.setHint("请输入消息");
                messageEditText.setHintTextColor(colorGray);
                messageEditText.setGravity(Gravity.LEFT);
            }
        }
        // Disabling also collapses any open panel through setInputEnabled.
        setInputEnabled(!disabled);
    }

    //inflateActions
    private void inflateActionsPanel() {
        // The actions layout is inflated into the bottom layout on first use only, and the flag is
        // reset so its contents are built next.
        if (actionPanelBottomLayout == null) {
            View.inflate(container.activity, R.layout.nim_message_activity_actions_layout, messageActivityBottomLayout);
            actionPanelBottomLayout = rootView.findViewById(R.id.actionsLayout);
            actionsInflated = false;
        }
        initActionsPanel();
    }

    // 显示键盘布局
    private void showKeyboard(EditText text, boolean scroll) {
        // With scroll true the cursor moves to the end of the text before the keyboard opens.
        text.requestFocus();
        if (scroll) {
            text.setSelection(text.getText().length());
        }

        InputMethodManager inputMethodManager =
                (InputMethodManager) container.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(text, 0);
        container.proxy.onInputPanelExpand();
    }

    // 显示更多布局
    private void showActionsPanel() {
        // The panel is inflated before anything else so showActionsRunnable always finds
        // actionPanelBottomLayout set.
        inflateActionsPanel();
        hideEmoticonsPanel();
        hideKeyboard();

        // The panel appears after DELAY_MILLIS, once the keyboard hide has taken effect.
        handler.postDelayed(showActionsRunnable, DELAY_MILLIS);
        container.proxy.onInputPanelExpand();
    }

    // 初始化页面布局
    private void initActionsPanel() {
        // Builds the action views only once for the life of this panel.
        if (!actionsInflated) {
            ActionsPanel.init(rootView, actions);
            actionsInflated = true;
        }
    }

    // 重置文本输入框
    private void resetInput(boolean resetText) {
        // With resetText false only the button state is refreshed, as done at start-up.
        if (resetText) {
            messageEditText.setText("");
        }
        updateSendButtonState(messageEditText);
    }

    // 更新发送按钮状态
    private void updateSendButtonState(EditText messageContentEditText) {
        // The send button replaces the more button only when the text is non-blank after
        // StringUtil.removeBlanks and the box has focus; "   " counts as empty.
        if (!TextUtils.isEmpty(StringUtil.removeBlanks(messageContentEditText.getText().toString())) && messageContentEditText.hasFocus()) {
            moreFuntionButtonInInputBar.setVisibility(View.GONE);
            sendMessageButtonInInputBar.setVisibility(View.VISIBLE);
        } else {
            sendMessageButtonInInputBar.setVisibility(View.GONE);
            moreFuntionButtonInInputBar.setVisibility(View.VISIBLE);
        }
    }

    //输入的事件
    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = messageEditText.getText();
        // The "/DEL" key sends a delete key event so the box removes a character just like the
        // keyboard does; any other key replaces the current selection.
        if (key.equals("/DEL")) {
            messageEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = messageEditText.getSelectionStart();
            int end = messageEditText.getSelectionEnd();
            // A negative selection start, as when the box has no cursor, inserts at the beginning.
            start = (start < 0 ? 0 : start);
            end = (start < 0 ? 0 : end);
            mEditable.replace(start, end, key);
        }
    }

    @Override
    public void onStickerSelected(String categoryName, String stickerName) {
        Log.i("InputPanel", "onStickerSelected, category =" + categoryName + ", sticker =" + stickerName);
        // Stickers are sent only when a customization is set, since it builds the attachment.
        if (customization != null) {
            MsgAttachment attachment = customization.createStickerAttachment(categoryName, stickerName);
            IMMessage message = MessageBuilder.createCustomMessage(container.account, container.sessionType,
                    "贴图消息", attachment);
            container.proxy.sendMessage(message);
        }
    }

    private Runnable showEmoticonsRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted by showEmoticonsPanel and cancelled by hideEmoticonsPanel.
            emoticonPickerView.setVisibility(View.VISIBLE);
        }
    };

    private Runnable showActionsRunnable = new Runnable() {
        @Override
        public void run() {
            actionPanelBottomLayout.setVisibility(View.VISIBLE);
        }
    };

    private Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            // If the input bar is not visible yet, the cursor is moved to the end when the
            // keyboard opens.
            boolean open = (messageInputBar.getVisibility() == View.VISIBLE);
            showKeyboard(messageEditText, !open);
        }
    };

    private Runnable collapseRunnable;

    private void scheduleCollapse(boolean immediately) {
        // Created once and reused, so repeated collapses post the same runnable.
        if (collapseRunnable == null) {
            collapseRunnable = new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                    hideActionsPanel();
                    hideEmoticonsPanel();
                }
            };
        }

        // A delayed collapse waits one double-tap timeout.
        long delay = immediately ? 0 : ViewConfiguration.getDoubleTapTimeout();
        handler.postDelayed(collapseRunnable, delay);
    }

    private void setupAudioTouch() {
        audioRecordBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press starts recording, release or cancel stops it, and movement toggles the
                // cancel tip; returning false lets the button keep its normal touch handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchPressed = true;
                    createAudioRecorder();
                    startRecording();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    touchPressed = false;
                    // Whether the finger ended outside the button is passed through, matching the
                    // cancel tip that updateCancelRecording shows.
                    stopRecording(isTouchOutside(v, event));
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // touchPressed is cleared on move; it is only read by startRecording on the
                    // press itself.
                    touchPressed = false;
                    updateCancelRecording(isTouchOutside(v, event));
                }
                return false;
            }
        });
    }

    /**
     * Outside means the raw X is beyond the view's horizontal span, or the raw Y is more than 40
     * px above its top. For a view at y=1000, a finger at y=950 is outside while y=1200 is not, so
     * dragging down never cancels.
     */
    private static boolean isTouchOutside(View view, MotionEvent event) {
        int[] viewLocal = {0, 0};
        view.getLocationOnScreen(viewLocal);

        return !(event.getRawX() >= viewLocal[0] && event.getRawX() <= viewLocal[0] + view.getWidth())
                || (event.getRawY() < viewLocal[1] - 40);
    }

    private void createAudioRecorder() {
        // One recorder is created and reused for every later recording.
        if (audioMessageHelper != null) {
            return;
        }

        // AAC recording with 120 as the recorder's limit; results arrive through this class's
        // IAudioRecordCallback methods.
        audioMessageHelper = new AudioRecorder(container.activity, RecordType.AAC, 120, this);
    }

    private void startRecording() {
        // The screen is kept on while recording and cleared in stopRecording.
        container.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A failed start shows a toast; the button label, cancel tip and timer change only if the
        // start succeeded while the finger is still down.
        recording = audioMessageHelper.startRecord();
        recordCancelled = false;
        if (!recording) {
            Toast.makeText(container.activity, R.string.recording_init_failed, Toast.LENGTH_SHORT).show();
        } else if (touchPressed) {
            audioRecordBtn.setText(R.string.record_audio_end);
            audioRecordBtn.setBackgroundResource(R.drawable.nim_message_input_edittext_box_pressed);
            showCancelTip(false);
            showRecordAnimation();
        }
    }

    private void stopRecording(boolean touchOutside) {
        // setFlags with value 0 and mask FLAG_KEEP_SCREEN_ON clears only that flag.
        container.activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Assumes createAudioRecorder has run; the press handler always creates it before any
        // release can arrive.
        audioMessageHelper.completeRecord(touchOutside);
        audioRecordBtn.setText(R.string.record_audio);
        audioRecordBtn.setBackgroundResource(R.drawable.nim_message_input_edittext_box);
        hideRecordAnimation();
    }

    private void updateCancelRecording(boolean outsize) {
        // The tip is redrawn only when the outside state flips, and only during an active
        // recording.
        if (recording && recordCancelled != outsize) {
            recordCancelled = outsize;
            this.showCancelTip(recordCancelled);
        }
    }

    private void showCancelTip(boolean show) {
        // true shows the release-to-cancel text on a red background; false restores the normal tip
        // with no background.
        if (show) {
            timerTip.setText(R.string.recording_cancel_tip);
            timerTipContainer.setBackgroundResource(R.drawable.nim_cancel_record_red_bg);
        } else {
            timerTip.setText(R.string.recording_cancel);
            timerTipContainer.setBackgroundResource(0);
        }
    }

    private void showRecordAnimation() {
        audioAnimLayout.setVisibility(View.VISIBLE);

        // The chronometer counts from now, so it shows the length of this recording.
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
    }

    private void hideRecordAnimation() {
        audioAnimLayout.setVisibility(View.GONE);

        timer.stop();
        // The base is reset after stopping so the next start begins at zero.
        timer.setBase(SystemClock.elapsedRealtime());
    }

    // IAudioRecordCallback接口
    @Override
    public void onRecordReady() {

    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
    }

    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
        // Each successful recording is sent at once as an audio message to the current session.
        IMMessage audioMessage = MessageBuilder.createAudioMessage(container.account, container.sessionType,
                audioFile, audioLength);
        container.proxy.sendMessage(audioMessage);
    }

    @Override
    public void onRecordFail() {
    }

    @Override
    public void onRecordCancel() {
    }

    @Override
    public void onRecordReachedMaxTime(final int maxTime) {
        // At the limit the animation stops and a dialog asks whether to send; only OK finishes the
        // recording through handleEndRecord with the reported max time.
        hideRecordAnimation();

        EasyAlertDialogHelper.createOkCancelDiolag(container.activity, "", container.activity.getString(R.string.recording_max_time), false,
                new EasyAlertDialogHelper.OnDialogActionListener() {

                    @Override
                    public void doCancelAction() {
                    }

                    @Override
                    public void doOkAction() {
                        audioMessageHelper.handleEndRecord(true, maxTime);
                    }
                }).show();
    }

    public boolean isRecording() {
        // False when no recorder has been created yet.
        return audioMessageHelper != null ? audioMessageHelper.isRecording() : false;
    }

    // 打开群成员选择界面，用于@提醒
    private void startMentionSelect() {
        // Builds the cids already mentioned as a space-separated string with a trailing space, so
        // the picker can show them as selected.
        StringBuffer stringBuffer = new StringBuffer();
        for (Map.Entry<String, String> entry : atNamesByCid.entrySet()) {
            stringBuffer.append(entry.getKey() + " ");
        }

        // The result comes back through onActivityResult with RES_CODE.
        NewAdvancedTeamMemberActivity.startActivityForResult(
                container.activity,
                container.account,
                SHOW_FLAG,
                stringBuffer.toString(),
                RES_CODE);
    }

    /**
     * 返回的数据放入输入框
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored for both the mention picker and the actions.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == RES_CODE) {
            if (data != null) {
                // The picker returns selected cids in account and names in hintText, both
                // space-separated; they are paired by index into the map.
                IntentProtocol intentProtocol = (IntentProtocol) data.getSerializableExtra("intent");
                if (intentProtocol != null) {
                    String cids = intentProtocol.account;
                    String names = intentProtocol.hintText;

                    String[] cidSz = cids.split(" ");
                    String[] nameSz = names.split(" ");

                    if (cidSz.length > 0) {
                        for (int i = 0; i < cidSz.length; i++) {
                            if (nameSz.length > i) {
                                atNamesByCid.put(cidSz[i], nameSz[i]);
                            }
                        }
                    }

                    // New selections are appended to existing ones by plain concatenation, without
                    // an added separator.
                    selectedCids = selectedCids == null ? cids : selectedCids + cids;
                    nameStr = nameStr == null ? names : nameStr + names;

                    // Names are inserted at the cursor, then the one character before it is
                    // removed, which is the @ typed to open the picker.
                    int start = messageEditText.getSelectionStart();
                    messageEditText.getText().insert(start, names);
                    if (start >= 1) {
                        messageEditText.getText().replace(start - 1, start, "");
                    }

                    // 文字背景变色
                    applyAtSpans(nameStr);
                }
            }
        } else {
            // 第8-15位保存action的序号
            int index = (requestCode << 16) >> 24;
            // Bits 8-15 hold the action position plus one, and sign extension makes the value
            // negative when bit 15 is set. For request code 0x0203, (0x0203 << 16) >> 24 is 2,
            // giving action index 1 and real code 0x03; zero means no action.
            if (index != 0) {
                index--;
                if (index < 0 || index >= actions.size()) {
                    LogUtil.d(TAG, "request code out of actions' range");
                    return;
                }
                BaseAction action = actions.get(index);

                if (action != null) {
                    // The action receives only the low 8 bits, its own request code.
                    int realRequestCode = requestCode & 0xff;
                    action.onActivityResult(realRequestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * @param nickname 可以是多个姓名之间用空格分隔
     */
    private void applyAtSpans(String nickname) {

        // 去掉末尾存在的@
        String content = String.valueOf(messageEditText.getText());
        // A trailing ASCII or full-width @ is removed from the text before the spans are applied.
        if (content.endsWith("@") || content.endsWith("＠")) {
            content = content.substring(0, content.length() - 1);
        }

        // The whole text is rebuilt as a new SpannableString, so spans set on an earlier pass are
        // replaced.
        SpannableString ss = new SpannableString(content);

        if (nickname != null) {
            // Each non-blank name gets a drawn bitmap span over its first occurrence in the text
            // only, found with indexOf.
            String[] names = nickname.split(" ");

            if (names.length > 0) {
                for (String name : names) {
                    // 以字符串创建一个bitmap对象
                    if (name != null && name.trim().length() > 0) {
                        // 生成文字Bitmap
                        final Bitmap bitmap = createTextBitmap(name);

                        // 为BitmapSpan制定一个位图
                        if (content.contains(name)) {
                            // The span draws the name bitmap in place of the name's characters,
                            // aligned to the baseline.
                            DynamicDrawableSpan span = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                                @Override
                                public Drawable getDrawable() {
                                    BitmapDrawable drawable =
                                            new BitmapDrawable(container.activity.getResources(), bitmap);// 此处为目标字符替换
                                    // The bounds are 3 px taller than the bitmap.
                                    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight() + 3);
                                    return drawable;
                                }
                            };

                            // 将BitmapSpan绑定到要显示的文字的指定位置上
                            if (content.contains(name) && (content.indexOf(name) + name.length() <= content.length())) {
                                // The span is exclusive at both ends, so text typed just before or
                                // after the name is not covered.
                                ss.setSpan(span, content.indexOf(name), content.indexOf(name) + name.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
            }
        }
        // Keeps the cursor position; the new text still passes through the text watcher.
        messageEditText.setTextKeepState(ss);
    }

    /**
     * 根据文字创建Bitmap对象
     *
     * @param name
     * @return
     */
    private Bitmap createTextBitmap(String name) {
        name = "" + name;
        Paint textPaint = new Paint();// 文本画笔
        textPaint.setColor(container.activity.getResources().getColor(R.color.blue_4C9BFF));// 设置文本颜色
        textPaint.setAntiAlias(true);// 设置抗锯齿
        textPaint.setTextSize(DisplayUtil.dp2px(container.activity, 16));// 设置绘制文本的字体大小
        Rect bounds = new Rect();// 保存文本的高宽
        textPaint.getTextBounds(name, 0, name.length(), bounds);
        // Width comes from measureText and height from the text bounds.
        Bitmap mBitmap = Bitmap.createBitmap((int) textPaint.measureText(name), bounds.height(), Bitmap.Config.ARGB_8888); // 创建指定大小的bitmap对象
        Canvas canvas = new Canvas(mBitmap); // 以上面创建的bitmap对象为底创建画布
        // The baseline is placed at height minus bounds.bottom so descenders stay inside the
        // bitmap; the rest of the bitmap stays transparent.
        canvas.drawText(name, bounds.left, bounds.height() - bounds.bottom, textPaint);// 以name为内容绘制文本，因为Bitmap的背景色为透明色，所以相当于只绘制了文本
        return mBitmap;
    }

    /**
     * Fetches and parses the page off the main thread, then hands the field map to
     * handleUrlParseResult on the main thread.
     */
    public class UrlParseAsyncTask extends AsyncTask<String, Integer, Map<String, String>> {
        String url = null;

        public UrlParseAsyncTask(String url) {
            this.url = url;
        }



        @Override
        protected Map<String, String> doInBackground(String... strings) {
            LogUtils.d(url);
            // Any exception yields an empty map; that builds an attachment with no webUrl, so the
            // popup is not shown.
            Map<String, String> result = null;
            try {


                String htmlString = HtmlUtils.getHtmlString(url);
                result = HtmlUtils.parseHtmlString(url, htmlString);

            } catch (Exception e) {
                e.printStackTrace();
                result = new HashMap<String, String>();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Map<String, String> stringStringMap) {
            super.onPostExecute(stringStringMap);
            // Runs on the main thread, so the popup can be built directly here.
            handleUrlParseResult(stringStringMap);
        }
    }
}
