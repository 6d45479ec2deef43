/*
 * Main game activity built on the Unity player, whose public methods the Unity layer calls and
 * which hands each call to one of several helper objects created in Init. Most lifecycle callbacks
 * call the base class and then pass the event to the agent wrapper. Nearly every forward is behind
 * a null check, because onCreate can finish before any helper exists. Data goes back to Unity
 * through UnitySendMessage: battery changes from a broadcast receiver, memory figures from a
 * repeating timer, and trim and low-memory signals. Role details pushed from Unity are cached in
 * plain fields by the two SyncUserInfo methods.
 */
package com.tortatix.oversea.onesdk.demo;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;

import com.mob.tools.utils.ResHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends UnityPlayerActivity2
{
	private static final String TAG = "zzz";
	private static final String PACKET_NAME = "com.pwrd.lhrg.android";

	//debug info
	private boolean isLogcat = true;

	//game info
	static final String ONESDK_APPID = "YOUR_ONESDK_APPID";
	static final String	ONESDK_APPKEY = "YOUR_ONESDK_APPKEY";

	/**
	 * Alias for this activity, used by the anonymous Runnables and as the Context for helpers.
	 */
	private MainActivity mContext = this;
	/**
	 * Set from the application context in Init; stays empty if onCreate finishes early.
	 */
	private String packetName = "";


	// SDK
	private AgentOverSea		mAliSDKAgent = null;
	private PhoneCamera mPhoneCamera = null;
	private BrightManager		mBrightManager = null;
	private XgPushSDK			mXgPush = null;
	private AliYunSDK			mAliyun = null;

    /**
     * True between onPause and onResume; both set it before calling the base class.
     */
    private boolean             isPause = false;
	/**
	 * Becomes true on the first Login call, whether or not the agent then signs anyone in.
	 */
	private boolean             haveLogin = false;

	/**
	 * Role details cached by SyncUserInfo; these single-space defaults remain until Unity pushes
	 * real values.
	 */
	String mRoleId = " ";
	String mRoleName = " ";
	String mLv = " ";
	int mZoneId = 0;
	String mZoneName = " ";
	String mPartyName = " ";
	String mBalance = "";
	String mVip = "0";
	String mRoleCreateTime = " ";

	String mZoneIdStr = "";				//区服的字符串(单区服游戏可以为空)
	String mUnionId = "0";				//如果有联盟 id，则必须传；如果没有可传 0
	String mProfessionId = "0";			//职业 id(没有传 0)
	String mProfessionName = "无";		//职业名称(没有传“无")
	String mSex = "无";				    //帐号性别(没有传“无)
	String mFight = "0";				//战斗力(没有传 0)
	String mUnionTitleId = "0";			//公会角色 id，传入的值为 Integer(没有传 0)
	String mUnionTitleName = "无";		//公会角色名
	String mFriendList = "无";			//好友账号(openid),多个 openid 可以用&分隔

	/**
	 * Last battery percentage sent to Unity. Starting at -100 makes the first reading always
	 * differ by 3 or more, so it is always reported: for example, 80 - (-100) = 180.
	 */
	private int lastBattery = -100;
	/**
	 * Raw level and scale from the most recent battery broadcast.
	 */
	private int intLevel;
	private int intScale;
	/**
	 * Keeps the most recent intent delivered to the already running activity.
	 */
	private Intent onHomeIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// If a running task already has the Unity native activity as its base, this instance
		// finishes before Init. Every helper field then stays null, which is why most methods
		// below test for null first.
		if(isExistMainActivity(UnityPlayerNativeActivity.class)){
			mContext.LogPhone("已经存在MainActiivty,finish()!!");
			finish();
			return;
		}
		Init(savedInstanceState);
		mContext.LogPhone("MainActivity.Init Finish");
	}

	private void Init(Bundle savedInstanceState)
	{
		packetName = getApplicationContext().getPackageName();
		LogPhone("packetName = " + packetName);
		// Bomb runs before any helper is built, so a device under its memory threshold is killed
		// before anything is set up.
		Bomb();
		// ali
		mAliSDKAgent = new AgentOverSea(MainActivity.this);
		mAliSDKAgent.onCreate(savedInstanceState);
		mXgPush = new XgPushSDK(this);
		mPhoneCamera = new PhoneCamera(MainActivity.this);
		mBrightManager = new BrightManager(this);

		mAliyun = new AliYunSDK(this);
	}


	//判断存在的Acitivity  MainActivity指定为你自己的主Activity
	private boolean isExistMainActivity(Class<?> activity) {
		// Resolves the class to a component; if nothing resolves, the method returns false without
		// querying tasks.
		Intent intent = new Intent(this, activity);
		ComponentName cmpName = intent.resolveActivity(getPackageManager());
		boolean flag = false;
		if (cmpName != null) { // 说明系统中存在这个activity
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Only up to ten running tasks are examined, and each is matched on its base activity,
			// not its top activity.
			List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);  //获取从栈顶开始往下查找的10个activity
			for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
				if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
					flag = true;
					break;  //跳出循环，优化效率
				}
			}
		}
		return flag;
	}

	// Login。从CP获取的登陆方法
	public void Login()
	{
		LogPhone("Android Login()");
		// Set before the null check, so it turns true even when the agent is missing.
		haveLogin = true;
		if (mAliSDKAgent != null)
		{
			mAliSDKAgent.Login();
		}
	}

	// Logout。从CP获取的登出方法
	public void Logout()
	{
		LogPhone("Android Logout()");
		if (mAliSDKAgent != null)
		{
			mAliSDKAgent.Logout();
		}
	}

	// Exit。从CP获取的退出游戏方法
	public void Exit()
	{
		LogPhone("Android Exit()");
		if (mAliSDKAgent != null)
		{
			mAliSDKAgent.Exit();
		}
	}

	public void ScanBusiness()
	{
		if (mAliSDKAgent != null)
		{
			mAliSDKAgent.ScanBusiness();
		}
	}

	public void ScanBusinessAllPlatform(String param)
	{
		LogPhone("ScanBusiness() param = " + param);
		if (mAliSDKAgent != null)
		{
			mAliSDKAgent.ScanBusinessAllPlatform(param);
		}
	}

	// 是否已经登录成功
	public boolean IsHasLogin()
	{
		if (mAliSDKAgent != null)
		{
			// Falls back to false when Init never ran.
			return mAliSDKAgent.IsHasLogin();
		}
		return false;
	}

	// SDK是否初始化完成
	public boolean IsSDKInit()
	{
		if (mAliSDKAgent != null) {
			return mAliSDKAgent.IsSDKInit();
		}
		return false;
	}

	//返回当前登陆成功的LoginNotify的次数
	public int GetLoginCount(){
		if(mAliSDKAgent!=null){
			return mAliSDKAgent.GetLoginCount();
		}
		return 0;
	}

	//获取打出来的包名
	public String GetPacketName(){
		return packetName;
	}

	// CP的Unity侧初始化完成后调用
	public void UnityInitFinished()
	{
		if (mAliSDKAgent != null) {
			mAliSDKAgent.UnityInitFinished();
		}
	}

	public void ReStart()
	{
		// Schedules a relaunch of this activity one second ahead through the alarm service, then
		// ends the process, so the new instance starts in a fresh process.
		Intent mStartActivity = new Intent(mContext, MainActivity.class);
		int mPendingIntentId = 123456;
		// FLAG_CANCEL_CURRENT replaces any pending intent already held under request code 123456,
		// so repeated calls leave one relaunch scheduled.
		PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// RTC counts wall-clock time and does not wake the device. The set call must come before
		// System.exit, or no alarm is ever registered.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
		System.exit(0);
	}

	//回调，调用开关
	@Override
	protected void onStart()
	{
		super.onStart();

		if (mAliSDKAgent != null)
		{
			mAliSDKAgent.onStart();
		}
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	@Override
	protected void onPause()
	{
        isPause = true;
		super.onPause();

		if (mAliSDKAgent != null)
		{
			mAliSDKAgent.onPause();
		}
	}

	@Override
	protected void onResume()
	{
        isPause = false;
		super.onResume();

		if (mAliSDKAgent != null)
		{
			mAliSDKAgent.onResume();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		if (mAliSDKAgent != null)
		{
			mAliSDKAgent.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if (mAliSDKAgent != null)
		{
			mAliSDKAgent.onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (mAliSDKAgent != null)
		{
			mAliSDKAgent.onRestart();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		if (mAliSDKAgent != null)
		{
			mAliSDKAgent.onStop();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (mAliSDKAgent != null)
		{
			mAliSDKAgent.onDestroy();
		}
		// Stops the memory timer so SyncMemory stops firing once the activity is destroyed.
		DebugMemory(false);
		try {
			unregisterReceiver(mBatInfoReveiver);
		} catch (IllegalArgumentException e) {
			// RegisterBattery was never called
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (mAliSDKAgent != null)
		{
			// When the agent exists, its return value alone decides whether the key is consumed;
			// the base class handler is not called.
			return mAliSDKAgent.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mAliSDKAgent != null)
		{
			// Results go to the agent first, then to the camera helper, then to the base class.
			// The camera helper has no null check and relies on Init having run.
			mAliSDKAgent.onActivityResult(requestCode, resultCode, data);
		}
		//-----Local---//
		mPhoneCamera.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		if (mAliSDKAgent != null)
		{
			mAliSDKAgent.onNewIntent(intent);
		}
		onHomeIntent = intent;
	}

	//窗口聚焦时操作
	@Override
	public void onWindowFocusChanged(final boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		//---BRight---//
		if(hasFocus)
		{
			if (mBrightManager != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        mBrightManager.onResume();
					}
				});
			}
		}
	}
	
	
	//提供给Unity层内购的方法
	public void Pay(String productId, int count, String productName, String productDes, String developerData, String gameOrderId, String areaId)
	{
		if (mAliSDKAgent != null)
		{
			mAliSDKAgent.Pay(productId, count, productName, productDes, developerData, gameOrderId, areaId);
		}
	}

	// SDK外接账号中心的角色属性信息上报接口
	public void SubmitUserInfo_LOGIN()
	{
		if (mAliSDKAgent != null)
		{
			mAliSDKAgent.SubmitUserInfo_LOGIN();
		}
	}

	public void SubmitUserInfo_CREATE_ROLE()
	{
		if (mAliSDKAgent != null)
		{
			mAliSDKAgent.SubmitUserInfo_CREATE_ROLE();
		}
	}

	public void SubmitUserInfo_ROLE_LEVEL_CHANGE()
	{
		if (mAliSDKAgent != null)
		{
			mAliSDKAgent.SubmitUserInfo_ROLE_LEVEL_CHANGE();
		}
	}

	public void SubmitUserInfo_ROLE_EXIT()
	{
		if (mAliSDKAgent != null)
		{
			mAliSDKAgent.SubmitUserInfo_ROLE_EXIT();
		}
	}

	public void SyncUserInfo(String roleId,
							 String roleName,
							 String lv,
							 int zoneId,
							 String zoneName,
							 String partyName,
							 String balance,
							 String vip,
							 String roleCreateTime){
		// Overwrites the cached fields exactly as given, with no validation; a null argument is
		// stored as null.
		mRoleId = roleId;
		mRoleName = roleName;
		mLv = lv;
		mZoneId = zoneId;
		mZoneName = zoneName;
		mPartyName = partyName;
		mBalance = balance;
		mVip = vip;
		mRoleCreateTime = roleCreateTime;

	}

	public void SyncUserInfo2(String zoneIdStr,
							  String unionId,
							  String professionId,
							  String professionName,
							  String Sex,
							  String fight,
							  String unionTitleId,
							  String unionTitleName,
							  String friendList){
		// Same as SyncUserInfo: every field is replaced unconditionally, including with null or
		// empty strings.
		mZoneIdStr = zoneIdStr;
		mUnionId = unionId;
		mProfessionId = professionId;
		mProfessionName = professionName;
		mSex = Sex;
		mFight = fight;
		mUnionTitleId = unionTitleId;
		mUnionTitleName = unionTitleName;
		mFriendList = friendList;

	}

	public String GetManufacture(){
		return Build.MANUFACTURER;
	}

	/**
	 * True when the device has no default light sensor; any device that has one counts as real.
	 */
	public boolean IsSimulator(){
      	SensorManager mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
      	Sensor mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
      	return mLightSensor == null;
	}

	/**
	 * 事件记录
	 * eventID : 事件ID
	 * eventParamAndValue : 事件参数名称 || 事件参数值
	 * type : 仅为7时上报
	 *
	 */
	public void LogEvent (String eventID, String eventParamAndValue, int type)
	{
		if (mAliSDKAgent != null) {
			if (type == 7) {
				mAliSDKAgent.LogEvent(eventID, eventParamAndValue);
			}
		}
	}

	/**
	 * 事件记录
	 * eventName : 事件ID
	 * type : 仅为7时上报
	 *
	 */
	public void LogEventOnlyName(String eventName, int type)
	{
		if (mAliSDKAgent != null) {
			if (type == 7) {
				mAliSDKAgent.LogEventOnlyName(eventName);
			}
		}
	}

	//CP侧设置过后调用的分享方法
	public void ShareImage(final String path, final int shareType)
	{
		if (mAliSDKAgent != null)
		{
			// The share is posted to the UI thread, so this method returns before sharing starts
			// and may be called from any thread.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mAliSDKAgent.ShareImage(path, shareType);
				}
			});
		}
	}

	// 分享到Instagram。若分享到其他指定渠道，可修改url、package以及intent
	private void createInstagramIntent(String type, String mediaPath) {

		// Create the new Intent using the 'Send' action.
		Intent share = new Intent(Intent.ACTION_SEND);

		// Set the MIME type
		share.setType(type);

		// Create the URI from the media
		Uri uri;
		File media = new File(mediaPath);

		// From API 24, handing a file URI to another app raises FileUriExposedException, so a
		// media URI from ResHelper is used there; older versions use a plain file URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = ResHelper.getMediaUri(this, mediaPath, "image/*");
		} else {
			uri = Uri.fromFile(media);
		}

		// Broadcast the Intent.
		share.setPackage("com.instagram.android");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(share, "Share to"));
	}

	// 主动请求本地权限
	public void AskLocalPermission() {
		if (mAliSDKAgent != null) {
			mAliSDKAgent.AskLocalPermission();
		}
	}

	/*
	    加载系统拍照相机拍摄方法
	    timeStamp:时间戳
     */
	public void TakePicture(String gameID, String gameArea, boolean default_photo, int photo_x, int photo_y, String picPath, String photo_name, String timeStamp)
	{
		// Relies on Init having run, since mPhoneCamera is used without a null check.
		mPhoneCamera.TakePicture(gameID, gameArea, default_photo, photo_x, photo_y, picPath, photo_name, timeStamp);
	}

	/*
	    加载系统自带相机拍摄录像。
	    duration：拍摄总时长
	    timeStamp:生成的录像时间戳
	 */
	public void TakeVideo(String gameID, String gameArea, boolean default_video, String videoPath, String video_name, String timeStamp, int duration, int width, int height)
	{
		mPhoneCamera.TakeVideo(gameID, gameArea, default_video, videoPath, video_name, timeStamp, duration, width, height);
	}

	public void BrightnessSetValue(final float brightValue)
	{
		if (mBrightManager != null)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// false selects the non-forced mode; BrightnessSetValueForce passes true
					// instead.
					mBrightManager.BrightnessSetValue(brightValue, false);
				}
			});
		}
	}

	public void BrightnessSetValueForce(final float brightValue)
	{
		if (mBrightManager != null)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mBrightManager.BrightnessSetValue(brightValue, true);
				}
			});
		}
	}

	public void BrightnessRecover()
	{
		if (mBrightManager != null)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mBrightManager.BrightnessRecover();
				}
			});
		}
	}

	public void OpenAliService(String param){
		// Returns at once when the agent is missing. Otherwise the call runs later on the UI
		// thread, and any exception is printed instead of reaching the caller.
		if (mAliSDKAgent == null) return;

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mAliSDKAgent.OpenAliService();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	public void OpenWebView(final String url, final String type){
		if (mAliSDKAgent == null) return;

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mAliSDKAgent.OpenWebView(url, type);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	//以下是XG推送接口
	public void PushLocalNotification(long delay,String contentTitle,String contentText,String ticker)
	{
		if (mXgPush != null) {
			mXgPush.PushLocalNotification(delay, contentTitle, contentText, ticker);
		}
	}

	public void PushLocalNotificationLoop(long delay,String contentTitle,String contentText,String ticker, int loopDays)
	{
		if (mXgPush != null) {
			mXgPush.PushLocalNotificationLoop(delay, contentTitle, contentText, ticker, loopDays);
		}
	}

	public void ClearLocalNotification()
	{
		if (mXgPush != null) {
			mXgPush.ClearLocalNotification();
		}
	}

	public void RegisterBattery(){
		// The battery broadcast is sticky, so the receiver usually gets a first reading right
		// after registering; onDestroy unregisters it.
		registerReceiver(mBatInfoReveiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	//注册电池信息回调
	private BroadcastReceiver mBatInfoReveiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// If the extras are missing, the level defaults to 0 and the scale to 100, giving
				// a reading of 0 percent.
				intLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				intScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				onBatteryInfoReceiver(intLevel, intScale);
			}
		}
	};

	private void onBatteryInfoReceiver(int intLevel, int intScale) {

		// Integer percentage, truncated: level 57 on scale 200 gives 5700 / 200 = 28.
		int nowBattery = (100 * intLevel / intScale);
		if(nowBattery == lastBattery){
			return;
		}

		// Changes under 3 points are dropped, and the baseline moves only when a value is sent.
		// From 80, readings of 79 and 78 are ignored; 77 is sent and becomes the new baseline.
		if(Math.abs(nowBattery-lastBattery)<3){
			return;
		}

		lastBattery = nowBattery;
		StringBuilder superData = new StringBuilder();
		superData.append("battery_receiver:");
		superData.append("battery=");
		superData.append(nowBattery);
		// Sends battery_receiver:battery=N to the same Unity object and method that every callback
		// in this class uses.
		UnitySendMessage("OneSDKListener", "SDKCallbackUnity",superData.toString());
	}

	//////////////////////以下是阿里云/////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void InitAliYunByData(String zone, String accessKey, String accessSecret, String securityToken) {
		mContext.LogPhone("InitAliYunByData in sdk");
		if (mAliyun != null) {
			mAliyun.InitAliYunByData(zone, accessKey, accessSecret, securityToken);
		}
	}

	public void UpLoadFileBucket(String filePath, String serverFolder, String bucketName) {
		if (mAliyun != null) {
			mAliyun.UpLoadFileBucket(filePath, serverFolder, bucketName);
		}
	}

	public void UploadFile(String filePath, String serverFolder) {
		if (mAliyun != null) {
			mAliyun.UploadFile(filePath, serverFolder);
		}
	}

	//炸弹
	public void Bomb(){
		// Kills the app when the total RAM reported by AndroidTool is below 1300. killProcess ends
		// the process at once, so the rest of Init never runs.
		float mem = AndroidTool.getTotalRamInt(mContext);
		if(mem<1300){
			LogPhone("内存过小，炸掉!! Ram = "+mem);
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	// 获取系统提供的照片目录
	public String MakePhotoDir() {
		// Returns the public DCIM directory path without creating it or checking that it exists.
		String absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
		LogPhone("MakePhotoDir = " + absolutePath);
		return absolutePath;
	}

	public void NotifyAlbum(String fileName){
		Uri data = Uri.parse("file://"+ fileName);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
	}

    /**
     * Non-null only while DebugMemory(true) polling is active.
     */
    Timer timer = null;
	/**
	 * false cancels and clears the timer. true schedules SyncMemory at once and then every 1000 ms
	 * on the timer's thread, not the UI thread, unless the timer already runs.
	 */
	public void DebugMemory(boolean debugMem){
		if(debugMem == false){
			if(timer!=null){
				timer.cancel();
				timer = null;
			}
		}else{
			if(timer!=null){
				return;
			}
			timer = new Timer();

			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					SyncMemory();
				}
			} , 0, 1000);
		}
	}

	public void ShowExitView(){
		if(mAliSDKAgent!=null){
			mAliSDKAgent.ShowExitView();
		}
	}

	// 内存信息同步
	public void SyncMemory(){
		ActivityManager activityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
	    // Querying a single pid yields one MemoryInfo, so each timer tick sends one message.
	    int pid[] = new int[]{android.os.Process.myPid()};
	    Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pid);
	    
	    for (Debug.MemoryInfo memoryInfo : memoryInfoArray) {
			StringBuilder superData = new StringBuilder();
			superData.append("memory:");
			superData.append("USS=");
			// The Debug.MemoryInfo totals are in kilobytes. The message reads
			// memory:USS=a,RSS=b,PSS=c, built from private dirty, shared dirty and PSS in that
			// order.
			superData.append(memoryInfo.getTotalPrivateDirty());
			superData.append(",");
			superData.append("RSS=");
			superData.append(memoryInfo.getTotalSharedDirty());
			superData.append(",");
			superData.append("PSS=");
			superData.append(memoryInfo.getTotalPss());
			UnitySendMessage("OneSDKListener", "SDKCallbackUnity",superData.toString());
		}
	}

	@Override
	public void onTrimMemory(int level) {
		// Both memory callbacks do nothing, not even the base call, unless the agent reports a
		// logged-in user.
		if(mAliSDKAgent!=null&&mAliSDKAgent.IsHasLogin()){
			super.onTrimMemory(level);
			// Only the three running-state levels are forwarded; background levels such as
			// TRIM_MEMORY_UI_HIDDEN send nothing.
			if(level==TRIM_MEMORY_RUNNING_CRITICAL||level==TRIM_MEMORY_RUNNING_LOW||level==TRIM_MEMORY_RUNNING_MODERATE){
				StringBuilder superData = new StringBuilder();
				superData.append("onTrimMemory:");
				superData.append("level=");
				superData.append(level);
				UnitySendMessage("OneSDKListener", "SDKCallbackUnity",superData.toString());
			}
		}
	}

	@Override
	public void onLowMemory() {
		if(mAliSDKAgent!=null&&mAliSDKAgent.IsHasLogin()){
			super.onLowMemory();
			// Sends the bare string onLowMemory, with no key-value part.
			UnitySendMessage("OneSDKListener", "SDKCallbackUnity","onLowMemory");
		}
	}

        //Unity message method
	public void UnitySendMessage(String className, String methodName, String parameta){
		UnityPlayer.UnitySendMessage(className,methodName,parameta);
	}

	public void LogPhone(String mStr)
	{
		// isLogcat starts true and nothing in this class changes it, so every message is written
		// under TAG.
		if (isLogcat)
		{
			Log.i(TAG, mStr);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
