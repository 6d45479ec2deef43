/*
 * Builds one OSS client from temporary STS credentials and uploads local files with it
 * asynchronously. Every outcome, including an upload tried before InitAliYunByData, reaches Unity
 * as an "upload:key=...,result=..." message. Calling InitAliYunByData again replaces the client.
 */
package com.tortatix.oversea.onesdk.demo;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;

/**
 * Uploads files to Aliyun OSS with temporary (STS) credentials and tells Unity each result.
 */
public class AliYunSDK
{
	private static final String DEFAULT_BUCKET = "game-files";

	private MainActivity mActivity;
	private OSS mOss = null;

	public AliYunSDK(MainActivity activity)
	{
		mActivity = activity;
	}

	// zone: an OSS region such as "cn-hangzhou", or a whole endpoint such as "http://127.0.0.1:9000".
	public void InitAliYunByData(String zone, String accessKey, String accessSecret, String securityToken)
	{
		String endpoint = zone.startsWith("http") ? zone : "https://oss-" + zone + ".aliyuncs.com";
		mOss = new OSSClient(mActivity.getApplicationContext(), endpoint, new OSSStsTokenCredentialProvider(accessKey, accessSecret, securityToken));
	}

	public void UploadFile(String filePath, String serverFolder)
	{
		UpLoadFileBucket(filePath, serverFolder, DEFAULT_BUCKET);
	}

	// Puts the file into the bucket under serverFolder, with the file's own name.
	public void UpLoadFileBucket(String filePath, String serverFolder, String bucketName)
	{
		// The key is the folder plus the file name: "/sdcard/shots/a.png" into "logs" gives
		// "logs/a.png". The same key names the upload in every reply.
		final String key = serverFolder + "/" + new File(filePath).getName();
		if (mOss == null) {
			report(key, "fail,reason=not initialised");
			return;
		}
		mOss.asyncPutObject(new PutObjectRequest(bucketName, key, filePath), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				report(key, "success");
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				// A client-side failure reports its message; otherwise the server's error code is
				// sent.
				report(key, "fail,reason=" + (clientException != null ? clientException.getMessage() : serviceException.getErrorCode()));
			}
		});
	}

	private void report(String key, String result)
	{
		mActivity.UnitySendMessage("OneSDKListener", "SDKCallbackUnity", "upload:key=" + key + ",result=" + result);
	}
}
