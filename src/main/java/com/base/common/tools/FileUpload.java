/*
 * Wraps the Qiniu uploader with a modal progress dialog and collects each file's URL in upload
 * order. The callback gets the whole list once the last file finishes, or a single onFiled at the
 * first failure.
 */
package com.base.common.tools;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileUpload
{
	public interface FileUploadCallback
	{
		public void onSucess(List<String> urls);

		public void onFiled();
	}

	public static void upload(Context context, String url,
			Map<String, String> params, List<String> filePaths,
			final FileUploadCallback callback)
	{
		final List<String> urls = new ArrayList<String>();
		// For 3 files the suffix is "/3", so the first message reads 正在上传1/3.
		final String countSuffix = "/" + filePaths.size();
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("正在上传1" + countSuffix);
		pd.setCanceledOnTouchOutside(false);
		// The dialog can't be dismissed by the user while files are uploading.
		pd.setCancelable(false);
		pd.show();
		com.base.common.qiniu.FileUpload.upload(context, url, params, filePaths,
				new com.base.common.qiniu.FileUpload.UpLoadListener()
				{

					// Failure callbacks return false, which stops the chain after the first error.
					@Override
					public boolean onSessionFail(int index)
					{
						pd.dismiss();
						callback.onFiled();
						return false;
					}

					@Override
					public boolean onGetConfigError(int index)
					{
						pd.dismiss();
						callback.onFiled();
						return false;
					}

					@Override
					public boolean onUploadFailed(int index, String msg)
					{
						pd.dismiss();
						callback.onFiled();
						return false;
					}

					@Override
					public boolean onUploadCompleted(int index, String fileUrl)
					{
						urls.add(fileUrl);
						// For 3 files, lastOne is true only when index is 2.
						boolean lastOne = index == filePaths.size() - 1;
						if (lastOne)
						{
							callback.onSucess(urls);
							pd.dismiss();
						}
						else
						{
							// index + 2 is the 1-based number of the next file. After index 0 of 3
							// completes, the dialog shows 正在上传2/3.
							pd.setMessage("正在上传" + (index + 2) + "/" + filePaths.size());
						}
						// Returning true tells the uploader to start the next file.
						return true;
					}
				});
	}
}
