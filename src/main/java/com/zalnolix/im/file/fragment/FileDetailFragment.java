/*
 * Shows one file message's details and drives its download through the NIM MsgService. Arguments
 * from newInstance are read in onActivityCreated, and showFileInfo then sets the button text from
 * whether the file is on disk or has a saved partial-download record. The open button's text acts
 * as the screen's state: "用其他应用打开" opens the local file, and any other text starts a download and
 * registers two NIM observers. The progress observer fills the bar, and the status observer
 * renames the finished file to its display name and switches to open mode. Pausing aborts the
 * future and stores the percent with status 3.
 */
package com.zalnolix.im.file.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.common.util.file.AttachmentStore;
import com.zalnolix.im.common.util.file.FileUtil;
import com.zalnolix.im.db.DbFileDownloadHelper;
import com.zalnolix.im.dbentity.DbFileDownloadEntity;
import com.zalnolix.im.entity.FileProtocol;
import com.zalnolix.im.file.FileIcons;
import com.zalnolix.im.file.presenter.FilePresenter;
import com.zalnolix.im.file.utils.FileUtils;
import com.zalnolix.im.file.view.FileView;
import com.zalnolix.im.fragment.AppFragment;
import com.zalnolix.im.session.activity.MsgTransmitActivity;

import java.io.File;
import java.util.List;

/**
 * 文件打开详情页
 */
public class FileDetailFragment extends AppFragment implements FileView {


    /**
     * 文件打开提示
     */
    private TextView openHintText;

    /**
     * 下载百分比
     */
    private TextView percentText;
    /**
     * 进度条
     */
    private ProgressBar progressBar;

    /**
     * 文件图标
     */
    private ImageView fileIcon;

    /**
     * 暂停下载
     */
    private ImageView pauseButton;

    /**
     * 文件名
     */
    private TextView nameText;
    /**
     * 文件大小
     */
    private TextView sizeText;

    /**
     * 下载/继续/用其他应用打开
     */
    private Button openButton;
    /**
     * 转发
     */
    private Button transmitButton;


    /**
     * 下载中的布局
     */
    private LinearLayout downloadLayout;
    /**
     * 未在下载时的布局
     */
    private LinearLayout noDownloadLayout;
    /**
     * Bundle keys shared by newInstance and loadArguments; the two must match.
     */
    private static final String ARG_MSG = "msg";
    private static final String ARG_FILE_PROTOCOL = "file_protocol";

    /**
     * Local path that the open branch checks and opens. It is set in showFileInfo and replaced by
     * the status observer once a download completes.
     */
    private  String filePath;

    private IMMessage message;

    private String  displayName;

    private FileProtocol fileProtocol;

    /**
     * Handle of the running download. It stays null until the download branch of onClick runs, so
     * pausing before that only logs.
     */
    private AbortableFuture downloadFuture;

    private FilePresenter presenter;
    /**
     * 上次记录的下载进度
     */
    private float lastProgress;

    /**
     * The message goes in as a Serializable and the FileProtocol as a Parcelable, and
     * loadArguments reads them back with the same types.
     */
    public static FileDetailFragment newInstance(IMMessage message, FileProtocol fileProtocol) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_MSG, message);
        args.putParcelable(ARG_FILE_PROTOCOL,fileProtocol);
        FileDetailFragment fragment = new FileDetailFragment();
        fragment.setArguments(args);
        return fragment;

    }


    @Override
    protected boolean topLeftBackLayoutClick() {
        if (mActivity!=null){
            mActivity.onBackPressed();
        }
        return  false;
    }



    @Override
    protected int getLayoutId() {
        return R.layout.file_open_details_layout;
    }

    /**
     * Every tappable detail view is wired to this fragment, but onClick acts only on the open,
     * transmit and pause IDs; the others fall through to default.
     */
    @Override
    protected void initView(View mView, Bundle savedInstanceState) {
        fileIcon = (ImageView) findId(mView, R.id.iv_file_form_name);
        fileIcon.setOnClickListener(this);

        nameText =  (TextView) findId(mView, R.id.tv_file_form_name);
        nameText.setOnClickListener(this);

        sizeText = (TextView) findId(mView, R.id.tv_file_ram_name);
        sizeText.setOnClickListener(this);

        openButton = (Button) findId(mView, R.id.btn_open_apply);
        openButton.setOnClickListener(this);

        transmitButton = (Button) findId(mView, R.id.btn_transmit);
        transmitButton.setOnClickListener(this);

        pauseButton = (ImageView) findId(mView, R.id.iv_pause_download);
        pauseButton.setOnClickListener(this);

        percentText =  (TextView) findId(mView, R.id.tv_download_percent);
        progressBar = (ProgressBar) findId(mView, R.id.pb_file_download);

        downloadLayout = (LinearLayout) findId(mView, R.id.ll_download_layout);
        noDownloadLayout = (LinearLayout) findId(mView, R.id.ll_no_download_layout);

        openHintText = (TextView) findId(mView, R.id.tv_file_open_hint);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must be loaded first, because showFileInfo reads message and does nothing when
        // it is null.
        loadArguments();
        showFileInfo();
        showKeyboard(false);
    }


    private void showFileInfo() {

        getTopLayoutViewId(mView);
        if (message != null) {
            // A presenter is created on each call with this fragment attached as its FileView,
            // then asked to update the team's new-file status for the message's session.
            presenter= new FilePresenter();
            presenter.attach(this);
            presenter.updateTeamNewFileStatus(getActivity(),message.getSessionId() );

            // The cast assumes the message carries a FileAttachment.
            FileAttachment attachment = (FileAttachment) message.getAttachment();
            setTitle(attachment.getDisplayName());

            findId(mView, R.id.top_title_sub_textview).setVisibility(View.GONE);

            nameText.setText(attachment.getDisplayName());
            sizeText.setText(FileUtil.formatFileSize(attachment.getSize()));

            fileIcon.setImageResource(FileIcons.smallIcon(attachment.getDisplayName()));

            String path = attachment.getPathForSave();
            String fileName = attachment.getDisplayName();
            // Rebuilds the expected path as the save directory plus the display name, matching the
            // rename the status observer performs. For example, save path "/s/abc" and name
            // "report.pdf" give "/s/report.pdf". Without a usable name, the raw save path is kept.
            String dirPath= path.substring(0, path.lastIndexOf("/") + 1);
            String namedPath = pathInDirectory(dirPath, fileName);
            filePath = namedPath != null ? namedPath : path;
            //文件已存在
            if (AttachmentStore.isFileExist(filePath)) {
                openButton.setText("用其他应用打开");
                openHintText.setVisibility(View.VISIBLE);

            }else {
                openButton.setText("下载");
                // A stored download record means an earlier download was paused, so the button
                // offers to continue and the bar resumes at the stored percent.
                DbFileDownloadEntity fileDownloadPercent = DbFileDownloadHelper.getFileDownloadPercent(message.getUuid());


                if (fileDownloadPercent!=null){
                    openButton.setText("继续");
                    progressBar.setProgress(fileDownloadPercent.percent);
                }
            }

        }


    }

    private void loadArguments() {

        if (getArguments() != null) {
            // fileProtocol may stay null if reading it throws; the pause branch passes it to
            // saveDbFileDownload as it is.
            message = (IMMessage) getArguments().getSerializable(ARG_MSG);
            LogUtils.d("immesage----null---"+message);
            try {
                fileProtocol = getArguments().getParcelable(ARG_FILE_PROTOCOL);
            }catch (Exception e){
                e.printStackTrace();
            }

            LogUtils.d("fileProtocol  null---------"+fileProtocol);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 打开文件，进行下载逻辑
            case R.id.btn_open_apply:
                //用其他应用打开
                if (openButton.getText().toString().equals("用其他应用打开")) {

                    // The button text alone selects this branch, so the file is checked again
                    // before opening in case it is gone since the screen was built.
                    if (AttachmentStore.isFileExist(filePath)) {
                        File file = FileUtils.getFileFromDisPlayName(filePath);
                        FileUtils.openFile(getActivity(), file);
                    }


                } else {


                    // Starts the download, registers both observers so that progress and
                    // completion reach this screen, and swaps to the download layout.
                    downloadFuture = NIMClient.getService(MsgService.class).downloadAttachment(message, true);
                    observeTransfer(true);
                    updateViewStatus(true);


                    DbFileDownloadEntity fileDownloadPercent = DbFileDownloadHelper.getFileDownloadPercent(message.getUuid());

                    // Status 3 is the paused value written by the pause branch; its percent goes
                    // back onto the bar.
                    if (fileDownloadPercent!=null&&fileDownloadPercent.status==3){
                        updateViewStatus(true);
                        progressBar.setProgress(fileDownloadPercent.percent);
                    }
                    // Static fields on NimUIKit record which message is downloading; status 1
                    // marks it running, and the pause branch sets it to 0.
                    NimUIKit.downloadMsgId=message.getUuid();
                    NimUIKit.downloadStatus=1;

                }
                break;
            // 转发
            case R.id.btn_transmit:
                MsgTransmitActivity.start(getActivity(), message);
                break;
            case R.id.iv_pause_download:

                if (downloadFuture!=null){
                    // abort reports whether the transfer stopped. Only then is the percent saved
                    // and the screen switched back to the continue state.
                    boolean aBort = downloadFuture.abort();
                    LogUtils.d(aBort?"暂停成功":"暂停失败");
                    if (aBort){
                        // Stores the bar's current percent with status 3 (paused), so a later visit can
                        // show "继续" at that point.
                        DbFileDownloadHelper.saveDbFileDownload(fileProtocol,progressBar.getProgress(),3);
                        updateViewStatus(false);
                        openButton.setText("继续");
                        NimUIKit.downloadMsgId=message.getUuid();
                        NimUIKit.downloadStatus=0;

                    }else {
                        // If the abort fails, the download is treated as still running, so the
                        // status stays 1.
                        NimUIKit.downloadMsgId=message.getUuid();
                        NimUIKit.downloadStatus=1;
                    }

                }else {
                    LogUtils.d("暂停监听 ---null----");
                }
                break;


            default:
                break;
        }
    }


    /**
     * 取显示名的文件名部分拼到目录下，无有效文件名时返回 null
     */
    private static String pathInDirectory(String directory, String displayName) {
        if (displayName == null) {
            return null;
        }
        // Only the last segment is kept, with backslashes treated as separators, so the result is
        // directory followed by one plain name. For example, "a\\..\\r.pdf" becomes "a/../r.pdf",
        // whose name is "r.pdf", giving directory + "r.pdf".
        String name = new File(displayName.replace('\\', '/')).getName();
        // Names that are empty or mean the current or parent directory, such as "/" or "..",
        // return null so that callers fall back to another path.
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            return null;
        }
        return directory + name;
    }

    /**
     * 设置下载布局
     */
    public void  updateViewStatus(boolean isVisibility){
            // The two layouts are always in opposite states: true shows the download layout and
            // hides the other one.
            downloadLayout.setVisibility(isVisibility? View.VISIBLE:View.GONE);
            noDownloadLayout.setVisibility(isVisibility? View.GONE:View.VISIBLE);
    }



    /**
     * 消息状态变化观察者
     */
    private Observer<IMMessage> msgStatusObserver = new Observer<IMMessage>() {
        // This field shadows the fragment's own filePath, which is why writes to the fragment's
        // value are qualified with FileDetailFragment.this.
        private String filePath;

        private String directory;

        @Override
        public void onEvent(IMMessage message) {
            // Reacts only to status events for this screen's message, and only when
            // AttachmentStore.isFileExist1 reports its file present; all other events are ignored.
            boolean isFileExist = message.getUuid().equals(FileDetailFragment.this.message.getUuid()) && AttachmentStore.isFileExist1(message);

            if (isFileExist) {
                FileAttachment attachment = (FileAttachment) message.getAttachment();

                displayName = attachment.getDisplayName();

                filePath= attachment.getPath();

                directory = filePath.substring(0, filePath.lastIndexOf("/") + 1);

                File f = new File(filePath);

                String namedPath = pathInDirectory(directory, displayName);

                if (namedPath != null) {
                    FileDetailFragment.this.filePath=namedPath;

                    // The downloaded file is renamed to its display name inside the same
                    // directory, which is the path showFileInfo computes on a later visit.
                    f.renameTo(new File(namedPath));
                } else {
                    FileDetailFragment.this.filePath=filePath;
                }

                openButton.setText("用其他应用打开");

                // Completion clears the stored partial-download record, so a later visit does not
                // offer "继续".
                DbFileDownloadHelper.deleteWithMsgId(message.getUuid());

                updateViewStatus(false);



            }

        }
    };


    /**
     * 文件下载进度监听
     */
    private Observer<AttachmentProgress> progressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            // Progress for other transfers also arrives here and is dropped by uuid.
            if (!progress.getUuid().equals(message.getUuid())) {
                return;
            }

            long total = progress.getTotal();

            long more = progress.getTransferred();

            // Fraction transferred, capped at 1. For example, 512 of 2048 bytes gives 0.25, so the
            // bar is set to 25 and the text reads "下载中...(25%)".
            float p = (float) more / total;
            if (p > 1) p = 1;

            if (p - lastProgress >= 0.1) {
                lastProgress = p;
            } else {
                if (lastProgress == 0) {
                    lastProgress = p;
                }
                if (p == 1 && lastProgress != 1) {
                    lastProgress = p;
                }
            }

            progressBar.setProgress((int)(100*p));
            // The percent shown is read back from the bar, so it is the truncated integer, not a
            // rounded value.
            percentText.setText("下载中...("+progressBar.getProgress()+"%"+")");

        }
    };

    /**
     * 监听定制/取消注册
     */
    private void observeTransfer(boolean register) {

        // Called with true when a download starts and with false from onDestroy; both observers
        // are always toggled together.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(msgStatusObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(progressObserver, register);
    }

    @Override
    public void onDestroy() {
        // Unregisters before the fragment is destroyed, so the observers stop updating this
        // fragment's widgets.
        observeTransfer(false);
        super.onDestroy();
    }
    @Override
    public void getFilesSuccess(List<FileProtocol> fileProtocolList, String msg) {

    }

    @Override
    public void getCheckExistNewFile(FileProtocol result) {

    }

    public void updateDownLoadStatus() {

    }
}
