/*
 * Progress event for a file download, tied to a file id and a message id.
 */
package com.zalnolix.im.entity;

/**
 * 类描述：文件下载进度消息
 */
public class FileDownloadEntity {

    public String fileId;
    public String msgId;
    public float progress;


}
