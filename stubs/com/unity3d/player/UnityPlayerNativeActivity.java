package com.unity3d.player;

import android.app.Activity;

/** Stand-in for the Unity engine's native activity, which is not rebuilt here: an empty Activity. */
public class UnityPlayerNativeActivity extends Activity {
}
