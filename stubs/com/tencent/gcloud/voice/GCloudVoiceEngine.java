// Stand-in for the GCloud voice engine: init only records that it ran, so a run or test can see it.
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

public class GCloudVoiceEngine {
	private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();
	private boolean inited = false;

	public static GCloudVoiceEngine getInstance() {
		return instance;
	}

	public int init(Context context, Activity activity) {
		inited = context != null && activity != null;
		return inited ? 0 : -1;
	}

	public boolean isInited() {
		return inited;
	}
}
