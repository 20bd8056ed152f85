/*
 * Empty subclass; it only inherits UnityPlayerNativeActivity behaviour.
 */
package com.dravinex.dnl.zqgame_sea;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {

}
