/*
 * Adds a file-sending entry to the input panel: a click opens the file browser for a result, and a
 * returned result with request code 3 has its path turned into a file message for the current
 * session.
 */
package com.zalnolix.im.session.action;

import android.content.Intent;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalnolix.im.R;
import com.zalnolix.im.file.activity.FileBrowserActivity;
import com.zalnolix.im.session.actions.BaseAction;

import java.io.File;

public class FileAction extends BaseAction {

    public FileAction() {
        super(R.drawable.message_plus_file_selector, R.string.input_panel_file);
    }

    @Override
    public void onClick() {
        chooseFile();
    }

    private void chooseFile() {
        FileBrowserActivity.startActivityForResult(getActivity(), makeRequestCode(3));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3) {
            String path = data.getStringExtra("EXTRA_DATA_PATH");
            File file = new File(path);
            // The file's last path segment is the display name; for example, a returned path
            // /sdcard/docs/report.pdf yields report.pdf.
            IMMessage message = MessageBuilder.createFileMessage(getAccount(), getSessionType(), file, file.getName());
            sendMessage(message);
        }
    }

}
