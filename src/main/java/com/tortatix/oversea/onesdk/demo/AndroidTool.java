/*
 * Reads the device's total memory from ActivityManager and converts bytes to whole megabytes; for
 * example 4294967296 bytes gives 4096, with any remainder dropped.
 */
package com.tortatix.oversea.onesdk.demo;

import android.app.ActivityManager;
import android.content.Context;

public class AndroidTool
{
	// The device's total RAM in MB.
	public static int getTotalRamInt(Context context)
	{
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return (int) (info.totalMem / (1024 * 1024));
	}
}
