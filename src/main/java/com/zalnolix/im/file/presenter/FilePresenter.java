/*
 * Calls the group-file endpoints for one group id to fetch a page of the file list, check for a
 * new file, and mark new files as read. Each call builds a map keyed by tid, posts it with
 * AppNetUtils and handles the reply in an anonymous UchatCallBack. Parsed results reach the
 * attached FileView through mView, which is checked for null first. Marking as read only logs its
 * reply.
 */
package com.zalnolix.im.file.presenter;

import android.content.Context;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.entity.FileProtocol;
import com.zalnolix.im.file.view.FileView;
import com.zalnolix.im.presenter.BasePresenter;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description ：群文件
 */

public class FilePresenter extends BasePresenter<FileView> {

    /**
     * 获取群文件列表
     * @param context
     * @param teamId 群tid
     * @param skip 返回匹配成功的条目时将要跳过条目
     * @param limit 获取最大条数
     */
    public void getTeamFiles(Context context, String teamId,String skip,String limit){
        // skip and limit are passed through as strings unchanged, so skip "20" with limit "20"
        // asks for entries 21 to 40.
        HashMap<String,String> params=new HashMap<>();
        params.put("tid",teamId);
        params.put("skip",skip);
        params.put("limit",limit);
        AppNetUtils.post(context,"http://app.im.example/api/v1/group/file-list",params, new UchatCallBack() {
            @Override
            public void success(String content) {
                super.success(content);
                if(mView!=null){
                    // The TypeToken keeps the ArrayList<FileProtocol> element type at runtime, so
                    // Gson builds FileProtocol objects rather than generic maps.
                    Type listType = new TypeToken<ArrayList<FileProtocol>>(){}.getType();
                    try {
                        JSONObject o=new JSONObject(content);
                        // The list sits under group_files as nested JSON. It is read out as a
                        // string and parsed a second time by Gson. If the key is missing, the view
                        // receives no callback at all.
                        if(o.has("group_files")) {
                            //获取群文件列表成功
                            String json = o.getString("group_files");
                            // An empty or null list is reported as null with a no-records message.
                            // The view therefore gets null both here and on parse errors, and can
                            // tell the two apart only by msg.
                            List<FileProtocol> data= GsonUtils.gson.fromJson(json, listType);
                            //获取群文件成功
                            if (data!=null&&!data.isEmpty())
                                mView.getFilesSuccess(data,"成功");
                            else
                                mView.getFilesSuccess(null,"无文件记录");
                        }
                    }catch (Exception e){
                        // Any exception while parsing, including a Gson syntax error, ends here
                        // with a null list and a parse-error message.
                        e.printStackTrace();
                        mView.getFilesSuccess(null,"数据解析异常");
                    }
                }
            }

            @Override
            public void tgtInvalid(String content) {
                super.tgtInvalid(content);
            }

            @Override
            public void failure(String msg) {
                super.failure(msg);
                // Failures surface only as a toast; the view is not told.
                ToolUtils.toast(msg);
            }
        });
    }

    /**
     * 判断群文件是否有最新的内容
     * @param context
     * @param teamId
     */
    public void getExistNewFile(Context context,String teamId){
        // Asks whether the group has a new file. The data object in the reply becomes one
        // FileProtocol for the view.
        HashMap<String,String> params=new HashMap<>();
        params.put("tid",teamId);
        AppNetUtils.post(context,"http://app.im.example/api/v1/group/new-file",params, new UchatCallBack() {
            @Override
            public void tgtInvalid(String content) {
                super.tgtInvalid(content);
                // An expired session is forwarded to the view here, unlike in getTeamFiles.
                if(mView!=null)mView.tgtInvalid(content);
            }

            @Override
            public void failure(String statusCode, String msg) {
                super.failure(statusCode, msg);
            }

            @Override
            public void success(String content) {
                super.success(content);
                if(mView!=null){
                    try {
                        JSONObject o=new JSONObject(content);
                        // Without a data key the view gets no callback. A JSONException while
                        // reading the reply shows a toast instead.
                        if(o.has("data")){
                            String json = o.getString("data");
                            FileProtocol p= GsonUtils.gson.fromJson(json, FileProtocol.class);
                            // The parsed object is handed over as is, with no null check.
                            mView.getCheckExistNewFile(p);
                        }
                    } catch (JSONException e) {
                        ToolUtils.toast("数据解析错误...");
                    }
                }
            }
        });
    }

    /**
     * 设置群的有最新文件状态已读
     * @param context
     * @param teamId
     */
    public void  updateTeamNewFileStatus(Context context,String teamId){
        // Marks the group's new-file state as read on the server. Nothing is sent back to the
        // view: the reply is only logged, and a failure is shown as a toast.
        HashMap<String,String> params=new HashMap<>();
        params.put("tid",teamId);
        AppNetUtils.post(context,"http://app.im.example/api/v1/group/edit-file-state",params, new UchatCallBack() {
            @Override
            public void success(String content) {
                super.success(content);
                LogUtils.d(content);
            }

            @Override
            public void tgtInvalid(String content) {
                super.tgtInvalid(content);
            }

            @Override
            public void failure(String msg) {
                super.failure(msg);
                ToolUtils.toast(msg);
            }
        });
    }

}
