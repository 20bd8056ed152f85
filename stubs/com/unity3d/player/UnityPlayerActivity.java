// Stand-in for Unity's player activity (com.unity3d.player.UnityPlayerActivity); no Unity runs here.
package com.unity3d.player;

import android.app.Activity;

/**
 * Creates no UnityPlayer, unlike Unity's activity.
 */
public class UnityPlayerActivity extends Activity {
}
