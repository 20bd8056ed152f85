/*
 * Extends Unity's player activity so that Util.OnCreate initialises GCloudVoiceEngine right after
 * the base onCreate has run.
 */
package com.unity3d.dnl;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.OnCreate(this);
    }
}
