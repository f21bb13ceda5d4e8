/*
 * Callbacks through which FilePresenter delivers the group file list and the new-file check
 * result.
 */
package com.zalnolix.im.file.view;

import com.zalnolix.im.common.baseinterface.BaseView;
import com.zalnolix.im.entity.FileProtocol;

import java.util.List;

public interface FileView extends BaseView {
    void getFilesSuccess(List<FileProtocol> protocols,String msg);
    void getCheckExistNewFile(FileProtocol p);
}
