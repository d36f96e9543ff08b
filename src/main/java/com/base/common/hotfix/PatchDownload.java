/*
 * Asks a server for patch details as soon as it is constructed. When the patch is accepted, it
 * downloads a .jar into the app files directory and records it in default shared preferences,
 * where PatchLoader picks it up on the next start. The reply is parsed as JSON into PatchItem; a
 * reply with a token but no url marks the current patch for deletion instead. After a download,
 * exitIfNeeded ends the process once so the next launch loads the patch.
 */
package com.base.common.hotfix;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.base.common.AbsNetRequestCallback;
import com.base.common.tools.NetUtils;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class PatchDownload {


    Context context;
    String filePath;
    private String url;

    public PatchDownload(Context context, String url) {
        this.context = context;
        this.url = url;
        filePath = context.getFilesDir().getAbsolutePath() + "/";
        // The request goes out during construction; an empty url makes checkPatchFromWeb return
        // without sending anything.
        checkPatchFromWeb();
    }

    public void checkPatchFromWeb() {

        final String url = getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AbsNetRequestCallback callback = new AbsNetRequestCallback() {
            @Override
            protected void onSuccess(ObjectContainer oc) {
                PatchItem patchItem = (PatchItem) oc.getResult();
                // A download needs a url plus isValid approval of the token and url. An empty url
                // with a token instead sets patchNeedDelete, which PatchLoader acts on.
                if (patchItem != null && !TextUtils.isEmpty(patchItem.url) && isValid(patchItem.token, patchItem.url)) {
                    downLoad(patchItem.url);
                } else if (patchItem != null && TextUtils.isEmpty(patchItem.url) && !TextUtils.isEmpty(patchItem.token)) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("patchNeedDelete", true).commit();
                }
            }

            @Override
            protected Class getClassT() {
                return PatchItem.class;
            }
        };
        // Request errors are not shown to the user.
        callback.setShowResError(false);
        callback.setUseJsonParse(true);
        NetUtils.newGetter(context).send(url, callback);
    }

    final void downLoad(final String url) {
        try {
            String[] pathSegments = url.split("\\?")[0].split("/");
            if (pathSegments != null && pathSegments.length > 0) {
                String fileName = pathSegments[pathSegments.length - 1];
                if (fileName.contains(".jar")) {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File patchFile = new File(filePath, fileName);
                    // A file of the same name that already exists is not downloaded again.
                    if (!patchFile.exists()) {
                        final HttpUtils httpUtils = new HttpUtils();
                        httpUtils.download(url, filePath + fileName, new RequestCallBack<File>() {

                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                if (new File(filePath, fileName).exists()) {
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                                    String newPatch = prefs.getString("newPatch", "");
                                    // Rotates the keys: the previous newPatch becomes oldPatch so
                                    // PatchLoader deletes it, needExit asks for a restart, and any
                                    // pending delete flag is cleared.
                                    prefs.edit().putString("newPatch", fileName).putString("oldPatch", newPatch).putBoolean("needExit", true).putBoolean("patchNeedDelete", false).commit();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                //下载失败
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void exitIfNeeded(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean needExit = prefs.getBoolean("needExit", false);
        // The flag is cleared before exiting, so the exit happens only once per download.
        prefs.edit().putBoolean("needExit", false).commit();
        if (needExit) {
            System.exit(0);
        }
    }

    /**
     * Approves a patch token and url; as written it returns false, and a subclass may override it.
     */
    public boolean isValid(String token, String url) {
        return false;
    }

    private String getUrl() {
        return url;
    }

    /**
     * Shape of the reply read by the JSON parse: a token and the patch url.
     */
    private class PatchItem extends AbstractBaseObj {

        String token;
        String url;
    }
}
