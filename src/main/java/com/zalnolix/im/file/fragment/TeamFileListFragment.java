/*
 * Lists the files shared in a team session: either every file, or only those whose sender nickname
 * equals a search account passed in the arguments. onActivityCreated reads the arguments, asks
 * FilePresenter for the team files, builds the adapter and registers the messaging SDK observers.
 * Results arrive in getFilesSuccess, which merges stored download state into each file;
 * removeStaleMessages then drops files whose message uuid is not found locally and refreshes the
 * adapter. fileList is the master list, and search text filters it into a separate list shown by
 * the adapter. Observers and the presenter attached at creation are released in onDestroyView.
 */
package com.zalnolix.im.file.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.common.adapter.TAdapterDelegate;
import com.zalnolix.im.common.adapter.TViewHolder;
import com.zalnolix.im.common.util.sys.TimeUtil;
import com.zalnolix.im.db.DbFileDownloadHelper;
import com.zalnolix.im.db.DbFileHelper;
import com.zalnolix.im.dbentity.DbFileDownloadEntity;
import com.zalnolix.im.entity.FileProtocol;
import com.zalnolix.im.file.FileOperateInterface;
import com.zalnolix.im.file.adapter.TeamFileListAdapter;
import com.zalnolix.im.file.holder.FileListViewHolder;
import com.zalnolix.im.file.presenter.FilePresenter;
import com.zalnolix.im.file.presenter.NimFileOperatePresenter;
import com.zalnolix.im.file.view.FileView;
import com.zalnolix.im.fragment.AppFragment;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.uinfo.UserInfoHelper;
import com.zalnolix.im.util.CheckDoubleUtils;
import com.zalnolix.im.view.ImTextWatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the adapter delegate (one row type, FileListViewHolder) and as the FileView that
 * receives presenter results.
 */
public class TeamFileListFragment extends AppFragment implements TAdapterDelegate, FileView {
    private String sessionId;
    private SessionTypeEnum sessionType;

    private View rootView;
    private View noFileLayout, noSearchFileView;

    private EditText searchEditText;
    private TextView clearSearchView;
    private ListView fileListView;

    private TeamFileListAdapter adapter;
    private List<FileProtocol> fileList = new ArrayList<>();

    private FileOperateInterface fileOperate;
    private FilePresenter filePresenter;

    private LinearLayout emptyLayout, noSearchLayout;
    private TextView subTitleView, noFileTipsView;

    /**
     * Stores the three values under the keys that readArguments reads back. A null or empty
     * searchKey gives whole-team mode; any other value gives member mode, filtered on that
     * nickname.
     */
    public static TeamFileListFragment newInstance(String sessionId, SessionTypeEnum sessionTypeEnum, String searchKey) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("session_type", sessionTypeEnum);
        bundle.putString("session_id", sessionId);
        bundle.putString("search_account", searchKey);
        TeamFileListFragment fragment = new TeamFileListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        rootView = view;
        noFileLayout = findId(rootView, R.id.in_no_file_layout);
        noSearchFileView = findId(rootView, R.id.no_search_file);
        searchEditText = (EditText) findId(view, R.id.et_search_file);
        // The cursor stays hidden until the box is tapped; the click listener set below turns it
        // on.
        searchEditText.setCursorVisible(false);
        emptyLayout = (LinearLayout) findId(view, R.id.ll_visible);
        noSearchLayout = (LinearLayout) findId(view, R.id.no_search_layout);
        clearSearchView = (TextView) findId(view, R.id.tv_clear_search_content);
        clearSearchView.setVisibility(View.GONE);
        // Clicks on the clear button reach the tv_clear_search_content case of onClick.
        clearSearchView.setOnClickListener(this);
        fileListView = (ListView) findId(view, R.id.lv_search_file_list);
        subTitleView = (TextView) findId(rootView, R.id.top_title_sub_textview);
        noFileTipsView = (TextView) findId(rootView, R.id.noFileTips);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setFocusable(true);
                searchEditText.setCursorVisible(true);
            }
        });

        // Every edit reruns the filter, including the empty text set by the clear button.
        searchEditText.addTextChangedListener(new ImTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterFiles(s);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows from their current item state when the fragment returns. The adapter
        // already exists here because onActivityCreated builds it before the fragment resumes.
        adapter.notifyDataSetChanged();
    }

    /**
     * Matching is a case-sensitive substring test on fileName or nickName, so typing "rep" matches
     * "report.pdf" but not "Report.pdf". fileName is dereferenced without a check, so it is
     * expected to be non-null; a null nickName is skipped.
     */
    private void filterFiles(CharSequence charSequence) {
        Log.i("filter===", "sssssss:" + charSequence);
        noSearchFileView.setVisibility(View.GONE);
        // Empty input hands the master list back to the adapter, which undoes any earlier filter.
        if (TextUtils.isEmpty(charSequence)) {
            clearSearchView.setVisibility(View.GONE);
            adapter.setList(fileList);
            adapter.notifyDataSetChanged();

        } else {
            clearSearchView.setVisibility(View.VISIBLE);
            List<FileProtocol> filterFiles = new ArrayList<>();
            Iterator<FileProtocol> iterator = fileList.iterator();
            while (iterator.hasNext()) {
                FileProtocol fileItem = iterator.next();
                if (fileItem.fileName.contains(charSequence) || (fileItem.nickName != null && fileItem.nickName.contains(charSequence))) {
                    filterFiles.add(fileItem);
                }
            }

            // The no-match view is only made visible here. Each filter pass hides it first, as
            // does the clear button.
            if (filterFiles.size() == 0) {
                noSearchFileView.setVisibility(View.VISIBLE);
                noFileTipsView.setText("很抱歉，在本群没有找到“" + charSequence + "”相关文件");
            }

            // The filtered list is a new list, so fileList itself is never shrunk by searching.
            adapter.setList(filterFiles);
            adapter.notifyDataSetChanged();
        }
    }

    private void initAdapter() {
        // The adapter starts with the same fileList instance, so files appended to it later show
        // up on the next notifyDataSetChanged.
        adapter = new TeamFileListAdapter(getActivity(), fileList, this, new TeamFileListAdapter.FileHolderInterface() {
            @Override
            public void btFileClick(FileProtocol fileProtocol, IMMessage imMessage, String type) {
                // Rapid repeat taps and rows without a message are ignored, so the same fragment
                // is not pushed twice.
                if (CheckDoubleUtils.isFastDoubleClick() || imMessage == null) {
                    return;
                }

                // The holder passes its button label: "查看" opens the detail fragment, "下载" starts
                // an SDK download whose progress arrives through progressObserver, and any other
                // label does nothing.
                if (type.equals("查看")) {
                    mActivity.addFragment(FileDetailFragment.newInstance(imMessage, fileProtocol));
                } else if (type.equals("下载")) {
                    // The false argument requests the full attachment rather than a thumbnail.
                    NIMClient.getService(MsgService.class).downloadAttachment(imMessage, false);
                }
            }

            @Override
            public void onItemClick(IMMessage imMessage, FileProtocol fileProtocol) {
                if (CheckDoubleUtils.isFastDoubleClick() || imMessage == null) {
                    return;
                }

                mActivity.addFragment(FileDetailFragment.newInstance(imMessage, fileProtocol));
            }

            @Override
            public void btNameClick(FileProtocol fileProtocol, IMMessage imMessage) {
                if (CheckDoubleUtils.isFastDoubleClick() || imMessage == null) {
                    return;
                }

                // Only whole-team mode drills down. In member mode a name tap does nothing, so
                // member screens never stack on each other.
                if (TextUtils.isEmpty(searchAccount)) {//按照人员搜索的时候，只显示群成员的文件列表
                    // The display name resolved here is later compared with nickName through
                    // equals in getFilesSuccess, so the two must match exactly for files to
                    // appear.
                    String fromAccount = UserInfoHelper.getUserName(imMessage.getFromAccount());
                    mActivity.addFragment(TeamFileListFragment.newInstance(imMessage.getSessionId(), imMessage.getSessionType(), fromAccount));
                }
            }
        });
        fileListView.setAdapter(adapter);
        // The ListView shows noFileLayout whenever the adapter reports no rows.
        fileListView.setEmptyView(noFileLayout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // readArguments must run first because loadFiles branches on sessionType and
        // searchAccount.
        readArguments();
        loadFiles();
        initAdapter();
        // Registration here is undone by observeMessages(false) in onDestroyView.
        observeMessages(true);
    }

    private void readArguments() {
        if (getArguments() != null) {
            sessionId = getArguments().getString("session_id");
            sessionType = (SessionTypeEnum) getArguments().getSerializable("session_type");
            searchAccount = getArguments().getString("search_account");
        }
    }

    @Override
    protected boolean topLeftBackLayoutClick() {
        if (mActivity != null) {
            mActivity.onBackPressed();
        }

        return false;
    }

    /**
     * Only Team sessions request files and show the progress dialog; other session types load
     * nothing through the presenter. The fixed string arguments are passed to the presenter
     * unchanged.
     */
    private void loadFiles() {
        fileOperate = new NimFileOperatePresenter();
        filePresenter = new FilePresenter();
        filePresenter.attach(this);
        if (sessionType == SessionTypeEnum.Team) {
            progressShow();
            filePresenter.getTeamFiles(getActivity(), sessionId, "0", "1000");
        }
        getTopLayoutViewId(rootView);

        DbFileHelper.saveDbFileEntity(sessionId, false);

        // Member mode hides the search bar, shows the account as a subtitle and uses the
        // member-files title. Team mode picks the title from the team type, and leaves the title
        // unchanged if the team is not in the cache.
        if (!TextUtils.isEmpty(searchAccount)) {
            findId(rootView, R.id.ll_file_search_layout).setVisibility(View.GONE);
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(searchAccount);
            setTitle(NimUIKit.getContext().getString(R.string.team_member_files));
        } else {
            subTitleView.setVisibility(View.GONE);
            Team team = TeamDataCache.getInstance().getTeamById(sessionId);
            if (team != null) {
                setTitle(team.getType() == TeamTypeEnum.Normal ? "最近文件" : NimUIKit.getContext().getString(R.string.team_files));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.file_list_fragment_layout;
    }

    @Override
    public void onDestroyView() {
        // Pairs with attach in loadFiles and with the observer registration in onActivityCreated.
        filePresenter.dettach();
        observeMessages(false);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.et_search_file:
                if (searchEditText != null) {
                    searchEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            updateListVisibility(searchEditText.getText().toString());
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            if (editable.toString().length() == 0) {
                                fileListView.setVisibility(View.GONE);
                            } else {
                                fileListView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                break;

            // setText("") fires the text watcher, so filterFiles runs with empty text, restores
            // the full list and hides this button.
            case R.id.tv_clear_search_content:
                searchEditText.setText("");
                noSearchFileView.setVisibility(View.GONE);
                searchEditText.requestFocus();
                break;
        }
    }

    /**
     * Empty text hides the list and whitespace-only text shows it. Any other text leaves the
     * visibility as it was.
     */
    private void updateListVisibility(String searchString) {
        if (TextUtils.isEmpty(searchString)) {
            fileListView.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(searchString.trim())) {
            fileListView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Class<? extends TViewHolder> viewHolderAtPosition(int i) {
        return FileListViewHolder.class;
    }

    /**
     * Returns false for every position.
     */
    @Override
    public boolean enabled(int i) {
        return false;
    }

    /**
     * Shared by all attachments reported to progressObserver rather than kept per message; it
     * holds the last fraction that triggered showDownloadProgress.
     */
    private float lastProgress;

    /**
     * Computes the transferred fraction in double precision and posts a UI-thread runnable that
     * returns early once the fragment has lost its activity.
     */
    private void showDownloadProgress(final String title, long transLength, long totalLength) {
        final float progress = (float) ((double) transLength / totalLength);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private String searchAccount;

    @Override
    public void getFilesSuccess(List<FileProtocol> teamFiles, String flag) {
        if (getActivity() == null) {
            return;
        }

        progressDismiss();
        if (teamFiles != null && teamFiles.size() > 0) {
            // Member mode keeps only files whose nickName equals searchAccount exactly; files with
            // a null nickName are skipped.
            if (!TextUtils.isEmpty(searchAccount)) {
                Iterator<FileProtocol> filterItetator = teamFiles.iterator();
                while (filterItetator.hasNext()) {
                    FileProtocol fileProtocol = filterItetator.next();
                    if (null != fileProtocol.nickName) {
                        if (fileProtocol.nickName.equals(searchAccount)) {
                            loadDownloadState(fileProtocol);
                            // When isFileValid returns true, any restored progress is reset to 0
                            // with status 4, and the stored download record for that id is
                            // deleted.
                            if (TimeUtil.isFileValid(fileProtocol.createDate)) {
                                fileProtocol.progress = 0.0f;
                                fileProtocol.status = 4;
                                DbFileDownloadHelper.delete(fileProtocol.id);
                            }
                            fileList.add(fileProtocol);
                        }
                    }
                }
            } else {
                for (FileProtocol teamFile : teamFiles) {
                    loadDownloadState(teamFile);
                    if (TimeUtil.isFileValid(teamFile.createDate)) {
                        teamFile.progress = 0.0f;
                        teamFile.status = 4;
                        DbFileDownloadHelper.delete(teamFile.id);
                    }
                }
                fileList.addAll(teamFiles);
            }

            if (TextUtils.isEmpty(searchAccount)) {
                findId(rootView, R.id.ll_file_search_layout).setVisibility(View.VISIBLE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // A copy is passed because removeStaleMessages iterates its argument while removing from
        // fileList. Iterating fileList itself there would modify the list being iterated.
        List<FileProtocol> validFile = new ArrayList<>();
        validFile.addAll(fileList);
        removeStaleMessages(validFile);
    }

    /**
     * Restores a saved download: the stored percent is an integer from 0 to 100, so 45 becomes
     * progress 0.45. The button text becomes "继续" and the status is copied. Files without a record
     * are left unchanged.
     */
    private void loadDownloadState(FileProtocol fileProtocol) {
        DbFileDownloadEntity downloadEntity = DbFileDownloadHelper.getFileDownload(fileProtocol.id);
        if (downloadEntity != null) {
            fileProtocol.progress = (float) downloadEntity.percent / 100f;
            LogUtils.d("获取到progress-----" + fileProtocol.progress + "---" + downloadEntity.status);
            fileProtocol.btText = "继续";
            fileProtocol.status = downloadEntity.status;
        }
    }

    @Override
    public void getCheckExistNewFile(FileProtocol file) {

    }

    // Drops files whose messages can no longer be found locally by uuid
    private void removeStaleMessages(final List<FileProtocol> protocols) {

        // A null list does nothing. Otherwise each file's msgId is collected and looked up in one
        // uuid query.
        if (protocols != null) {
            List<String> uuids = new ArrayList<>();
            for (FileProtocol protocol : protocols) {
                uuids.add(protocol.msgId);
            }
            NIMClient.getService(MsgService.class).queryMessageListByUuid(uuids).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                @Override
                public void onResult(int code, List<IMMessage> result, Throwable exception) {
                    // Any code other than 200 leaves both fileList and the adapter untouched.
                    if (code == 200) {
                        if (result != null) {
                            LogUtils.d(result.size() + "获取所有的消息数量");
                            List<IMMessage> iMessages = result;
                            // For example, with files A, B and C and a result holding the uuids of
                            // A and C, only B is removed and two rows remain. Removal uses
                            // remove(Object), so it deletes the first element equal to that file.
                            for (FileProtocol message : protocols) {
                                boolean isVail = false;
                                for (IMMessage iMessage : iMessages) {
                                    if (iMessage.getUuid().equals(message.msgId)) {
                                        isVail = true;
                                    }
                                }

                                if (!isVail) {
                                    fileList.remove(message);
                                }
                            }
                        }
                        // Resetting the adapter to the full list replaces any filtered list that a
                        // search had set.
                        adapter.setList(fileList);

                        // An empty list after pruning shows the empty layout and hides the search
                        // bar. A non-empty list keeps the search bar visible, except in member mode.
                        if (fileList.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        findId(rootView, R.id.ll_file_search_layout).setVisibility(fileList.size() == 0 || !TextUtils.isEmpty(searchAccount) ? View.GONE : View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                }
            });

        }
    }

    /**
     * Refreshes the list once an attachment has finished transferring and has a non-empty local
     * path. It casts the attachment to FileAttachment, so every message reported with that status
     * is expected to carry one. The refresh is posted through the fragment's handler, not run on
     * the observer's callback thread.
     */
    private Observer<IMMessage> messageObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            if ((message.getAttachStatus() == AttachStatusEnum.transferred)
                    && !TextUtils.isEmpty(((FileAttachment) message.getAttachment()).getPath())) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };

    /**
     * Throttles progress reports. Starting from 0, an event at 0.05 is reported because
     * lastProgress is 0; 0.12 is skipped (a gain of 0.07); 0.16 is reported (a gain of 0.11); a
     * final 1.0 after 0.96 is still reported through the completion check.
     */
    private Observer<AttachmentProgress> progressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            long total = progress.getTotal();
            long current = progress.getTransferred();

            float currentProcess = (float) current / total;
            // Values above 1 are clamped to 1, and the byte count is clamped to the total, so the
            // completion branch can fire exactly once.
            if (currentProcess > 1) {
                currentProcess = 1.0f;
                current = total;
            }

            if (currentProcess - lastProgress >= 0.1) {
                lastProgress = currentProcess;
                showDownloadProgress(getString(R.string.download_video), current, total);
            } else {
                if (lastProgress == 0) {
                    lastProgress = currentProcess;
                    showDownloadProgress(getString(R.string.download_video), current, total);
                }

                if (currentProcess == 1 && lastProgress != 1) {
                    lastProgress = currentProcess;
                    showDownloadProgress(getString(R.string.download_video), current, total);
                }
            }
        }
    };

    /**
     * Passing true registers and false unregisters the same two observer instances, so these
     * fields must not be reassigned between the two calls.
     */
    private void observeMessages(boolean enable) {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageObserver, enable);
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(progressObserver, enable);
    }

    public void updateDownloadItem() {

    }
}
