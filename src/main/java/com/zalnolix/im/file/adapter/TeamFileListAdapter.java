/*
 * List adapter for FileProtocol entries that also carries a FileHolderInterface. Holders reach
 * that interface through getEventListener to report name, file and whole-item clicks, each
 * together with the related IMMessage.
 */
package com.zalnolix.im.file.adapter;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalnolix.im.common.adapter.TAdapter;
import com.zalnolix.im.common.adapter.TAdapterDelegate;
import com.zalnolix.im.entity.FileProtocol;

import java.util.List;

public class TeamFileListAdapter  extends TAdapter<FileProtocol> {

    private FileHolderInterface eventListener;

    public TeamFileListAdapter(Context context, List<FileProtocol> data,
                               TAdapterDelegate delegate,FileHolderInterface fileHolderInterface) {
        super(context, data, delegate);
        this.eventListener=fileHolderInterface;
    }


    public FileHolderInterface getEventListener() {
        return eventListener;
    }

    /**
     * btFileClick also passes a path string alongside the item and message, unlike the other two
     * callbacks.
     */
    public interface FileHolderInterface {
        void btNameClick(FileProtocol item, IMMessage message);
        void btFileClick(FileProtocol item, IMMessage message,String path);
        void onItemClick(IMMessage message, FileProtocol fileProtocol);
    }


}
