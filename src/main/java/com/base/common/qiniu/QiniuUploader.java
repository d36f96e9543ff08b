package com.base.common.qiniu;

import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

/**
 * Lazily created singleton holding one shared UploadManager. putFile passes the file, key and
 * token straight to it.
 */
public class QiniuUploader {
    private static QiniuUploader instance;
    private static UploadManager uploadManager;

    public static QiniuUploader getInstance(){
        if(instance ==null){
            synchronized (QiniuUploader.class){
                instance = new QiniuUploader();
                uploadManager = new UploadManager();
            }
        }
        return instance;
    }

    public void putFile(String upToken,String key,File file,UpCompletionHandler upCompletionHandler){
        // null is passed for the upload options argument.
        uploadManager.put(file, key, upToken, upCompletionHandler, null);
    }
}
