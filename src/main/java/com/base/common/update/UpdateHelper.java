/*
 * Checks a server for a newer app version and, when one is due, shows an update dialog whose
 * download button opens the given link through an ACTION_VIEW intent. requestUpdate sends a GET
 * whose JSON reply is parsed into AppInfo, and needUpDate decides whether the dialog appears. The
 * UpdateListener hears onComplete(true) when a dialog is shown. It hears onComplete(false)
 * followed by continuation() on every failure path and when no update is needed. In a shown
 * dialog, continuation() comes only from the cancel or download button of a non-forced update.
 */
package com.base.common.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.base.common.AbsNetRequestCallback;
import com.base.common.tools.NetUtils;
import com.base.framework.AppUtils;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * 服务器输出格式
 * <ul>
 * <li>version : 版本代码</li>
 * <li>url : 更新地址</li>
 * <li>message : 可选；提示信息</li>
 * <li>title : 可选；提示信息标题</li>
 * <li>force : 可选；是否强制更新</li>
 * <li>show : 可选；是否显示更新</li>
 * </ul>
 */
public class UpdateHelper {

    Context context;
    AppInfo appInfo;
    /**
     * Assigned from create() before show(), so the download handler can reach the dialog it
     * belongs to.
     */
    AlertDialog dialog;

    /**
     * May be null; every callback checks it before use.
     */
    UpdateListener listener;



    /**
     * The listener is set only after the request is sent, so it takes part only if the reply
     * arrives after setListener returns.
     */
    public static void checkUpdate(Context context, String url, UpdateListener listener) {
        UpdateHelper helper = new UpdateHelper(context).requestUpdate(url);
        helper.setListener(listener);
    }

    public UpdateHelper(Context context) {
        this.context = context;
    }

    /**
     * 请求版本信息
     */
    public UpdateHelper requestUpdate(String url) {
        NetUtils.newGetter(context).send(url, new AbsNetRequestCallback() {
            @Override
            protected void onSuccess(ObjectContainer res) {
                // A null result or an up-to-date version takes the same path as a failed request.
                AppInfo info = (AppInfo)res.getResult();
                if (info != null && info.needUpDate(context)) {
                    showDialog(info);
                    if(listener != null) {
                        // continuation() is not called here; it is left to the dialog buttons.
                        listener.onComplete(true);
                    }
                }else{
                    if(listener != null){
                        listener.onComplete(false);
                        listener.continuation();
                    }
                }
            }

            @Override
            public boolean getUseJsonParse() {
                return true;
            }

            @Override
            protected Class getClassT() {
                return AppInfo.class;
            }

            @Override
            public boolean getShowResError() {
                return false;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                if(listener != null){
                    listener.onComplete(false);
                    listener.continuation();
                }
            }

            @Override
            protected void onResError(String resCode, String msg) {
                super.onResError(resCode, msg);
                if(listener != null){
                    listener.onComplete(false);
                    listener.continuation();
                }
            }

            @Override
            protected void onSessionFail(String msg){
                super.onSessionFail(msg);
                if(listener != null){
                    listener.onComplete(false);
                    listener.continuation();
                }
            }
        });
        return this;
    }

    /**
     * With force set there is no cancel button, and the download button clears the dialog's
     * showing flag, so the user has no way past the dialog.
     */
    private void showDialog(final AppInfo info) {
        appInfo = info;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(appInfo.getTitle())
                .setMessage(Html.fromHtml(info.getMessage()));

        // A forced update has no cancel button and ignores back; setCanceledOnTouchOutside(false)
        // below also blocks dismissal by touching outside.
        if (info.force) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dia, int which) {
                    if(listener != null){
                        listener.continuation();
                    }
                }
            });
        }

        // The download button is neutral, so it sits beside the cancel button when that button is
        // present.
        dialog = builder.setNeutralButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dia, int which) {
                        //如果为强制更新需要在dialog消失之前id否则dialog会消失
                        if (dialog != null && info.force) {
                            try {
                                // mShowing is looked up on the superclass of the dialog's runtime
                                // class; any reflection error is only printed, and the link is
                                // still opened.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                        "mShowing");
                                field.setAccessible(true);
                                // 将mShowing变量设为false，表示对话框已关闭
                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }else if(!info.force && listener != null){
                            // For a non-forced update the caller is told to continue before the
                            // browser is started.
                            listener.continuation();
                        }
                        //打开浏览器去下载
                        openUrl(appInfo.url);

                    }
                }).create();
        if (info.force) {
            dialog.setCanceledOnTouchOutside(false);
        }

        dialog.show();

    }


    /**
     * A null or empty link is ignored; otherwise the system resolves an activity for the
     * ACTION_VIEW intent.
     */
    final void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the parsed reply; its field names are the keys listed in the class comment.
     */
    class AppInfo extends AbstractBaseObj implements Serializable {
        String version;
        String url;
        String message;
        String title;
        boolean force;
        boolean show;

        private AppInfo() {
        }

        /**
         * The getters below fall back to fixed default texts when the server sends no message or
         * title.
         */
        public String getMessage() {
            return !TextUtils.isEmpty(message) ? message : "发现最新版本，请升级！";
        }

        public String getTitle() {
            return TextUtils.isEmpty(title) ? "升级提示" : title;
        }

        /**
         * Example: version "105" against an installed code of 104 returns true, while "1.0.5"
         * makes Long.valueOf throw, which is caught and gives false. A missing url or show=false
         * returns false without any parsing.
         */
        public boolean needUpDate(Context context) {
            if (!TextUtils.isEmpty(version) && show && !TextUtils.isEmpty(url)) {
                try {
                    long newVersion = Long.valueOf(version);
                    int oldVersion = AppUtils.getVersionCode(context);
                    return newVersion > oldVersion;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * onComplete reports whether a dialog was shown; continuation signals that the caller may go
     * on.
     */
    public interface UpdateListener{
        void onComplete(boolean show);

        void continuation();
    }
}
