/* Stand-in for the xUtils 2 library (com.lidroid.xutils), which no registry serves: written from the app's callers. */
package com.lidroid.xutils.http.client.entity;

import org.apache.http.entity.FileEntity;

import java.io.File;

/** A request body that is the content of a file, with the given content type. */
public class FileUploadEntity extends FileEntity {
    @SuppressWarnings("deprecation")
    public FileUploadEntity(File file, String contentType) {
        super(file, contentType);
    }
}
