/*
 * File message model passed between Android components as a Parcelable. writeToParcel and the
 * private Parcel constructor must write and read the same fields in the same order, because Parcel
 * data carries no field names. The IMMessage goes through Java serialization. mAbortableFuture is
 * never written, so a copy rebuilt from a parcel has it null.
 */
package com.zalnolix.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 类描述：文件消息
 */

public class FileProtocol implements Parcelable {

    public String msgId;        //消息ID
    public long createDate;     //消息创建时间
    public String fileName;     //文件名带后缀
    public String fileType;     //文件后缀、格式，如：doc
    public String id;           //文件ID
    public String nickName;     //文件发送昵称
    public long size;           //文件大小
    public String url;          //文件地址

    public int status;          //下载状态
    public float progress;      //下载进度
    /**
     * Starts as an empty string, but the parcel constructor overwrites it with whatever was
     * written, including null.
     */
    public String btText = "";       //button文字
    public AbortableFuture mAbortableFuture;
    public IMMessage mIMMessage;


    /**
     * This is the only constructor and it is private, so code outside this class can only get
     * instances through CREATOR.
     */
    private FileProtocol(Parcel in) {
        msgId = in.readString();
        createDate = in.readLong();
        fileName = in.readString();
        fileType = in.readString();
        id = in.readString();
        nickName = in.readString();
        size = in.readLong();
        url = in.readString();
        status = in.readInt();
        progress = in.readFloat();
        btText = in.readString();
        // Casts the deserialized object back; a null message written on the other side comes back
        // as null.
        mIMMessage = (IMMessage) in.readSerializable();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeLong(createDate);
        dest.writeString(fileName);
        dest.writeString(fileType);
        dest.writeString(id);
        dest.writeString(nickName);
        dest.writeLong(size);
        dest.writeString(url);
        dest.writeInt(status);
        dest.writeFloat(progress);
        dest.writeString(btText);
        dest.writeSerializable(mIMMessage);
    }

    public static final Creator<FileProtocol> CREATOR = new Creator<FileProtocol>() {
        @Override
        public FileProtocol createFromParcel(Parcel in) {
            return new FileProtocol(in);
        }

        @Override
        public FileProtocol[] newArray(int size) {
            return new FileProtocol[size];
        }
    };

    @Override
    public String toString() {
        return "FileProtocol{" +
                "msgId='" + msgId + '\'' +
                ", fileName='" + fileName + '\'' +
                ", id='" + id + '\'' +
                ", status=" + status +
                ", progress=" + progress +
                ", btText='" + btText + '\'' +
                ", mAbortableFuture=" + mAbortableFuture +
                ", mIMMessage=" + mIMMessage +
                '}';
    }
}
