/*
 * Uploads a list of files to Qiniu one at a time. For each file, a GET to the given url fetches an
 * upload config (token, key, base url), and QiniuUploader then puts the file under that key. Every
 * outcome is reported with the file's index in the list. upload wraps the caller's listener so
 * that each callback's boolean result decides whether the next index is started. Only one file is
 * in progress at any moment.
 */
package com.base.common.qiniu;

import android.content.Context;
import android.text.TextUtils;

import com.base.common.AbsNetRequestCallback;
import com.base.common.tools.NetUtils;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 图片上传
 */
public class FileUpload
{
	/**
	 * Each callback returns true to go on to the next file, or false to stop the chain. The index
	 * is the file's position in the list.
	 */
	public static interface UpLoadListener
	{
		public boolean onUploadCompleted(int index, String fileUrl);

		public boolean onUploadFailed(int index, String msg);

		public boolean onGetConfigError(int index);

		public boolean onSessionFail(int index);
	}

	/**
	 * Filled by JSON parsing of the config response. See setUseJsonParse and getClassT below.
	 */
	public static class QiNiuConfig extends AbstractBaseObj implements Serializable
	{
		String upToken;
		String key;
		String url;
		private String bucketName;
	}

	// index is 0 1 2 ....
	public static void upload(final Context context, final String url,
			final Map<String, String> params, final List<String> files,
			final UpLoadListener upLoadListener)
	{
		// files must be non-empty, since get(0) throws on an empty list.
		uploadFile(context, url, params, files.get(0), new UpLoadListener()
		{
			@Override
			public boolean onUploadCompleted(int index, String fileUrl)
			{
				boolean processed = upLoadListener.onUploadCompleted(index,
						fileUrl);
				proceed(processed, index);
				// uploadFile ignores this return value; only the caller's answer, passed to
				// proceed, matters.
				return false;
			}

			@Override
			public boolean onUploadFailed(int index, String msg)
			{
				boolean processed = upLoadListener.onUploadFailed(index, msg);
				proceed(processed, index);
				return false;
			}

			@Override
			public boolean onGetConfigError(int index)
			{
				boolean processed = upLoadListener.onGetConfigError(index);
				proceed(processed, index);
				return false;
			}

			@Override
			public boolean onSessionFail(int index)
			{
				boolean processed = upLoadListener.onSessionFail(index);
				proceed(processed, index);
				return false;
			}

			private void proceed(boolean processed, int index)
			{
				// With 3 files, a true answer for index 1 starts index 2. An answer for index 2
				// ends the chain, because 3 is not less than 3.
				int nextIndex = index + 1;
				// 上传多张图片
				if(nextIndex < files.size() && processed)
					uploadFile(context, url, params, files.get(nextIndex), this,nextIndex);
			}
		}, 0);
	}
	
	static void uploadFile(Context context, String url,
			Map<String, String> params,final String filePath,final UpLoadListener upLoadListener, final int index)
	{
		// The params go into the config GET as query-string parameters.
		NetUtils.HttpGetter getter = NetUtils.newGetter(context);
		if (params != null)
		{
			for (String key : params.keySet())
			{
				getter.addQueryStringParameter(key, params.get(key));
			}
		}
		AbsNetRequestCallback cb = new AbsNetRequestCallback()
		{

			@Override
			protected void onSuccess(ObjectContainer container)
			{
				QiNiuConfig qiNiuConfig = null;
				// Only the first parsed object is used. An empty result becomes a config error.
				if (container.getValues().size() > 0)
				{
					qiNiuConfig = (QiNiuConfig) container.getValues().get(0);
				}
				if (qiNiuConfig == null)
				{
					upLoadListener.onGetConfigError(index);
				}
				else
				{
					final QiNiuConfig finalQiNiuConfig = qiNiuConfig;
					QiniuUploader.getInstance().putFile(qiNiuConfig.upToken,
							qiNiuConfig.key, new File(filePath),
							new UpCompletionHandler()
							{
								@Override
								public void complete(String key,
										ResponseInfo info, JSONObject res)
								{
									// info.error中包含了错误信息，可打印调试
									if (upLoadListener != null)
									{
										String retMsg = null;
										try
										{
											if (res != null
													&& res.has("error"))
											{
												retMsg = res.getString("error");
											}

											// && binds tighter than ||. The upload fails when an
											// error other than "file exists" is present, or when
											// the returned key is empty. So a "file exists" error
											// with a key still counts as success.
											if (retMsg != null
													&& !"file exists"
															.equals(retMsg)
													|| TextUtils.isEmpty(key))
											{
												upLoadListener.onUploadFailed(
														index, retMsg);
											}
											else
											{
												// The URL is the config's base url plus the config's
												// key, not the key passed to complete.
												String fileUrl = finalQiNiuConfig.url
														+ finalQiNiuConfig.key;
												upLoadListener.onUploadCompleted(
														index, fileUrl);
											}
										}
										catch (Exception e)
										{
											// Any exception while reading the JSON is reported as
											// a failure with a fixed message.
											e.printStackTrace();
											upLoadListener.onUploadFailed(
													index, "上传失败");
										}

									}
								}
							});
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				upLoadListener.onUploadFailed(index, msg);
			}

			@Override
			protected void onResError(String code, String msg)
			{
				upLoadListener.onUploadFailed(index, msg);
			}

			@Override
			protected Class getClassT()
			{
				return QiNiuConfig.class;
			}

			@Override
			protected void onSessionFail(String msg)
			{
				upLoadListener.onSessionFail(index);
			}
		};
		cb.setUseJsonParse(true);
		getter.send(url, cb);
	}
}
