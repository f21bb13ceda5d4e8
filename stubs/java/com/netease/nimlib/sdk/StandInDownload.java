// Stand-in for the IM cloud SDK (in-memory, same process): an attachment download that runs in the background in chunks,
// reports progress and can be aborted; a later download of the same file goes on from where it stopped.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

class StandInDownload extends Thread implements AbortableFuture<Void> {
    static final int CHUNK = 32 * 1024;
    static final long PAUSE_MS = 25;

    private final IMMessage message;
    private final FileAttachment attachment;
    private final String account;
    private final File dst;
    private volatile boolean aborted;
    private RequestCallback<Void> callback;
    private Integer result;

    StandInDownload(IMMessage message, boolean thumb) {
        this.message = message;
        this.attachment = (FileAttachment) message.getAttachment();
        this.account = Store.current;
        // only pictures and videos have thumbnails
        thumb &= attachment instanceof ImageAttachment || attachment instanceof VideoAttachment;
        this.dst = new File(thumb ? attachment.getThumbPathForSave() : attachment.getPathForSave());
        setDaemon(true);
    }

    @Override
    public void run() {
        boolean ok = copy();
        RequestCallback<Void> cb;
        synchronized (this) {
            if (aborted) {
                return;
            }
            result = ok ? 200 : 404;
            cb = callback;
        }
        AttachStatusEnum st = ok ? AttachStatusEnum.transferred : AttachStatusEnum.fail;
        message.setAttachStatus(st);
        synchronized (Store.class) {
            Store.Account me = account == null ? null : Store.accounts.get(account);
            StandInMessage stored = me == null ? null : Store.find(me, message.getUuid());
            if (stored != null) {
                stored.attachStatus = st;
            }
        }
        Store.fire(Store.STATUS, message);
        if (cb != null) {
            deliver(cb, result);
        }
    }

    private boolean copy() {
        String url = attachment.getUrl();
        if (url == null || !url.startsWith("file://")) {
            return false;
        }
        if (dst.isFile()) {
            return true;
        }
        File src = new File(url.substring(7));
        File part = new File(dst.getPath() + ".part");
        dst.getParentFile().mkdirs();
        long total = src.length();
        try (RandomAccessFile in = new RandomAccessFile(src, "r"); FileOutputStream out = new FileOutputStream(part, true)) {
            long done = part.length();
            in.seek(done);
            byte[] buf = new byte[CHUNK];
            int n;
            while (!aborted && (n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                Store.fire(Store.PROGRESS, new AttachmentProgress(message.getUuid(), done, total));
                if (done < total) {
                    Thread.sleep(PAUSE_MS);
                }
            }
        } catch (Exception e) {
            return false;
        }
        return !aborted && part.renameTo(dst);
    }

    private static void deliver(final RequestCallback<Void> cb, final int code) {
        Store.post(new Runnable() {
            @Override
            public void run() {
                if (code == ResponseCode.RES_SUCCESS) {
                    cb.onSuccess(null);
                } else {
                    cb.onFailed(code);
                }
            }
        });
    }

    @Override
    public void setCallback(RequestCallback<Void> callback) {
        Integer done;
        synchronized (this) {
            this.callback = callback;
            done = result;
        }
        if (callback != null && done != null) {
            deliver(callback, done);
        }
    }

    /** Stops the transfer; false when it had already finished. */
    @Override
    public boolean abort() {
        synchronized (this) {
            if (result != null) {
                return false;
            }
            aborted = true;
        }
        return true;
    }
}
