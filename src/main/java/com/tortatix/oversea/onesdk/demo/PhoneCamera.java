/*
 * Starts the camera app for a picture or a video through a shared start(), which saves the game's
 * ids and the target path. The activity's results must then be passed to onActivityResult, which
 * sends them to Unity. Only one capture can be pending at a time, because a new call overwrites
 * the saved fields. Pictures can be rescaled in place before the reply is sent.
 */
package com.tortatix.oversea.onesdk.demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes pictures and videos with the system camera, which writes the file through the app's
 * FileProvider, and tells Unity the file's path.
 */
public class PhoneCamera
{
	private static final int REQUEST_PICTURE = 101;
	private static final int REQUEST_VIDEO = 102;

	private MainActivity mActivity;
	private String mGameID;
	private String mGameArea;
	private String mTimeStamp;
	private String mPath;
	private boolean mDefaultPhoto;
	private int mPhotoX;
	private int mPhotoY;

	public PhoneCamera(MainActivity activity)
	{
		mActivity = activity;
	}

	// default_photo false: the photo is scaled to photo_x by photo_y.
	public void TakePicture(String gameID, String gameArea, boolean default_photo, int photo_x, int photo_y, String picPath, String photo_name, String timeStamp)
	{
		mDefaultPhoto = default_photo;
		mPhotoX = photo_x;
		mPhotoY = photo_y;
		start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE, gameID, gameArea, picPath, photo_name, timeStamp);
	}

	// duration in seconds; default_video false: the camera's quality follows width by height,
	// high above 640x480, as the camera takes no size.
	public void TakeVideo(String gameID, String gameArea, boolean default_video, String videoPath, String video_name, String timeStamp, int duration, int width, int height)
	{
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, duration);
		if (!default_video) {
			// Quality 1 is high and 0 is low: 1280x720 = 921600 > 307200 gives 1, while exactly
			// 640x480 gives 0.
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, width * height > 640 * 480 ? 1 : 0);
		}
		start(intent, REQUEST_VIDEO, gameID, gameArea, videoPath, video_name, timeStamp);
	}

	private void start(Intent intent, int requestCode, String gameID, String gameArea, String folder, String name, String timeStamp)
	{
		mGameID = gameID;
		mGameArea = gameArea;
		mTimeStamp = timeStamp;
		File file = new File(folder, name);
		// The camera app writes into this folder, so it is created first.
		file.getParentFile().mkdirs();
		mPath = file.getAbsolutePath();
		// The authority packageName + ".fileprovider" has to match the FileProvider the manifest
		// declares. The grant flags let the camera app write the file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		mActivity.startActivityForResult(intent, requestCode);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Other request codes are ignored, so every activity result can be passed in.
		if (requestCode != REQUEST_PICTURE && requestCode != REQUEST_VIDEO) {
			return;
		}
		boolean ok = resultCode == Activity.RESULT_OK;
		if (ok && requestCode == REQUEST_PICTURE && !mDefaultPhoto) {
			ok = scalePhoto();
		}
		String name = requestCode == REQUEST_PICTURE ? "take_picture" : "take_video";
		// Example: "take_picture:result=success,gameID=g,gameArea=a,timeStamp=t,path=/x/p.jpg". A
		// cancelled capture reports fail with the same fields.
		mActivity.UnitySendMessage("OneSDKListener", "SDKCallbackUnity", name + ":result=" + (ok ? "success" : "fail")
				+ ",gameID=" + mGameID + ",gameArea=" + mGameArea + ",timeStamp=" + mTimeStamp + ",path=" + mPath);
	}

	private boolean scalePhoto()
	{
		Bitmap photo = BitmapFactory.decodeFile(mPath);
		if (photo == null) {
			return false;
		}
		try (FileOutputStream out = new FileOutputStream(mPath)) {
			// Stretches to exactly mPhotoX by mPhotoY without keeping the aspect ratio, and
			// overwrites the original file as JPEG at quality 90. A failed decode, write or
			// compress makes the reply fail.
			return Bitmap.createScaledBitmap(photo, mPhotoX, mPhotoY, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return false;
		}
	}
}
