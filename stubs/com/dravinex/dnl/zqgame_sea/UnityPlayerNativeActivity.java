// Stand-in for the activity Unity exports into the game's package; here it is Unity's player activity.
package com.dravinex.dnl.zqgame_sea;

import com.unity3d.player.UnityPlayerActivity;

public class UnityPlayerNativeActivity extends UnityPlayerActivity {
}
