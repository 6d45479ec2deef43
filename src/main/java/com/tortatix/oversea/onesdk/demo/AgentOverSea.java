/*
 * Forwards the game's calls to OneSDK and turns each outcome into a text message for the Unity
 * object OneSDKListener. Every reply goes through send(), which holds it in mPending until
 * UnityInitFinished flushes the queue, so the init result from onCreate still reaches Unity if it
 * comes first. The init flag, login state and login count are kept here for the Is/Get queries.
 * Role data for reports is read from MainActivity's fields. The remaining methods are lifecycle
 * hooks that report their event to OneSDK, plus helpers for sharing, opening a link, asking for
 * permissions and the quit dialog.
 */
package com.tortatix.oversea.onesdk.demo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.mob.tools.utils.ResHelper;
import com.tortatix.oversea.onesdk.OneSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridges MainActivity to the overseas SDK. Every answer reaches Unity as
 * "name:key=value,..."; answers wait until UnityInitFinished says Unity can take them.
 */
public class AgentOverSea
{
	/**
	 * Request code passed to requestPermissions by AskLocalPermission.
	 */
	private static final int REQUEST_PERMISSIONS = 1;

	private MainActivity mActivity;
	private boolean mInit = false;
	private boolean mLogin = false;
	private int mLoginCount = 0;
	private boolean mUnityReady = false;
	/**
	 * Replies made before Unity is ready, kept in the order they were sent.
	 */
	private List<String> mPending = new ArrayList<String>();

	public AgentOverSea(MainActivity activity)
	{
		mActivity = activity;
	}

	private void send(String message)
	{
		if (mUnityReady) {
			mActivity.UnitySendMessage("OneSDKListener", "SDKCallbackUnity", message);
		} else {
			mPending.add(message);
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		// mInit keeps OneSDK.init's outcome for IsSDKInit; the reply waits in mPending if
		// UnityInitFinished has not run yet.
		mInit = OneSDK.init(mActivity, MainActivity.ONESDK_APPID, MainActivity.ONESDK_APPKEY);
		send("init:result=" + (mInit ? "success" : "fail"));
	}

	public void UnityInitFinished()
	{
		// The flag must be set before the loop, so that send() delivers each queued message
		// directly. Otherwise send() would append to mPending while the loop iterates it, which
		// throws ConcurrentModificationException.
		mUnityReady = true;
		for (String message : mPending) {
			send(message);
		}
		mPending.clear();
	}

	public void Login()
	{
		String uid = OneSDK.login(mActivity);
		mLogin = true;
		// The count grows on every call, repeated logins included; for example login, logout,
		// login gives 2.
		mLoginCount++;
		send("login:result=success,uid=" + uid);
	}

	public void Logout()
	{
		OneSDK.report("logout", "");
		mLogin = false;
		send("logout:result=success");
	}

	// Ends the game.
	public void Exit()
	{
		OneSDK.report("exit", "");
		send("exit:result=success");
		mActivity.finish();
	}

	public boolean IsHasLogin()
	{
		return mLogin;
	}

	public boolean IsSDKInit()
	{
		return mInit;
	}

	public int GetLoginCount()
	{
		return mLoginCount;
	}

	public void Pay(String productId, int count, String productName, String productDes, String developerData, String gameOrderId, String areaId)
	{
		boolean paid = OneSDK.pay(productId, count, productName, productDes, developerData, gameOrderId, areaId);
		// Example: productId "gem1", gameOrderId "o42" and a successful payment give
		// "pay:result=success,productId=gem1,gameOrderId=o42".
		send("pay:result=" + (paid ? "success" : "fail") + ",productId=" + productId + ",gameOrderId=" + gameOrderId);
	}

	public void SubmitUserInfo_LOGIN()
	{
		submitUserInfo("LOGIN");
	}

	public void SubmitUserInfo_CREATE_ROLE()
	{
		submitUserInfo("CREATE_ROLE");
	}

	public void SubmitUserInfo_ROLE_LEVEL_CHANGE()
	{
		submitUserInfo("ROLE_LEVEL_CHANGE");
	}

	public void SubmitUserInfo_ROLE_EXIT()
	{
		submitUserInfo("ROLE_EXIT");
	}

	// The role that SyncUserInfo and SyncUserInfo2 stored.
	private void submitUserInfo(String kind)
	{
		MainActivity a = mActivity;
		// Every kind sends the same comma-separated key=value string; only the event name passed
		// as kind differs.
		OneSDK.report(kind, "roleId=" + a.mRoleId + ",roleName=" + a.mRoleName + ",lv=" + a.mLv
				+ ",zoneId=" + a.mZoneId + ",zoneName=" + a.mZoneName + ",partyName=" + a.mPartyName
				+ ",balance=" + a.mBalance + ",vip=" + a.mVip + ",roleCreateTime=" + a.mRoleCreateTime
				+ ",zoneIdStr=" + a.mZoneIdStr + ",unionId=" + a.mUnionId + ",professionId=" + a.mProfessionId
				+ ",professionName=" + a.mProfessionName + ",sex=" + a.mSex + ",fight=" + a.mFight
				+ ",unionTitleId=" + a.mUnionTitleId + ",unionTitleName=" + a.mUnionTitleName
				+ ",friendList=" + a.mFriendList);
	}

	// eventParamAndValue: "name||value"
	public void LogEvent(String eventID, String eventParamAndValue)
	{
		// A limit of 2 splits on the first "||" only. For eventID "lvlup", "level||5||x" reports
		// "lvlup,level=5||x"; a value without "||" leaves the part after "=" empty, as in
		// "lvlup,level=".
		String[] param = eventParamAndValue.split("\\|\\|", 2);
		OneSDK.report("event", eventID + "," + param[0] + "=" + (param.length > 1 ? param[1] : ""));
	}

	public void LogEventOnlyName(String eventName)
	{
		OneSDK.report("event", eventName);
	}

	public void ShareImage(String path, int shareType)
	{
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		// The file goes out as the URI from ResHelper.getMediaUri, and
		// FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read it.
		share.putExtra(Intent.EXTRA_STREAM, ResHelper.getMediaUri(mActivity, path, "image/*"));
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mActivity.startActivity(Intent.createChooser(share, "Share to"));
	}

	public void OpenWebView(String url, String type)
	{
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void OpenAliService()
	{
		send("aliService:" + OneSDK.service("aliService", null));
	}

	public void ScanBusiness()
	{
		send("scanBusiness:" + OneSDK.service("scanBusiness", null));
	}

	public void ScanBusinessAllPlatform(String param)
	{
		send("scanBusinessAllPlatform:" + OneSDK.service("scanBusinessAllPlatform", param));
	}

	// Asks for the manifest's permissions that are not granted yet.
	public void AskLocalPermission()
	{
		List<String> missing = new ArrayList<String>();
		try {
			// Walks every permission the manifest requests and keeps those not yet granted; if the
			// package lookup fails, missing stays empty and nothing is asked.
			for (String permission : mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
				if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
					missing.add(permission);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (!missing.isEmpty()) {
			// Skipped when everything is already granted, so no system dialog appears.
			ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
		}
	}

	// Asks the player whether to quit; yes ends the game as Exit does.
	public void ShowExitView()
	{
		// The no button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(mActivity)
				.setMessage("Quit the game?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Exit();
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back opens the quit dialog and returns true so the key is consumed; any other key
		// returns false for the caller to handle.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ShowExitView();
			return true;
		}
		return false;
	}

	/**
	 * Each lifecycle hook only reports its event name to OneSDK, adding the orientation, the
	 * intent's text or the request and result codes where the event has them.
	 */
	public void onStart() { OneSDK.report("onStart", ""); }

	public void onRestart() { OneSDK.report("onRestart", ""); }

	public void onResume() { OneSDK.report("onResume", ""); }

	public void onPause() { OneSDK.report("onPause", ""); }

	public void onStop() { OneSDK.report("onStop", ""); }

	public void onDestroy() { OneSDK.report("onDestroy", ""); }

	public void onSaveInstanceState(Bundle outState) { OneSDK.report("onSaveInstanceState", ""); }

	public void onConfigurationChanged(Configuration newConfig) { OneSDK.report("onConfigurationChanged", "" + newConfig.orientation); }

	public void onNewIntent(Intent intent) { OneSDK.report("onNewIntent", "" + intent); }

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		OneSDK.report("onActivityResult", "requestCode=" + requestCode + ",resultCode=" + resultCode);
	}
}
