/*
 * Sets up the game's activity for the Cocos2d-x engine. onCreate starts the asset copy, local
 * notifications and ImageOpreate, then hands the SDK a Config read from resources and a text for
 * each storage permission. The other callbacks pass lifecycle steps, permission answers and
 * activity results on to the SDK, and results also to ImageOpreate.
 */
package com.dravitia.pet;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dravitia.image.ImageOpreate;
import com.dravitia.push.NotificationHelp;
import com.dravitia.tloh.in.R;
import com.dravitia.util.UnzipHelper;
import com.lorvanix.gleesdk.Core;
import com.lorvanix.gleesdk.Interface;
import com.lorvanix.gleesdk.net.Config;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.HashMap;

/**
 * The game's activity: sets going the asset copy, local notifications, the player image and the
 * SDK, and forwards its lifecycle, results and permission answers to them.
 */
public class pet_android extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The engine's own setup runs first, before any helper is given this activity.
		super.onCreate(savedInstanceState);
		UnzipHelper.init(this);
		NotificationHelp.init(this);
		ImageOpreate.getInstance().init(this);

		// Every value comes from resources; tests replace BASE_URL on the resulting Config after
		// start.
		Config config = new Config(getString(R.string.sdk_base_url), getString(R.string.sdk_platform_id),
				getString(R.string.sdk_channel_id), getResources().getBoolean(R.bool.sdk_cp),
				getString(R.string.sdk_version), getString(R.string.sdk_server_key));
		// Keyed by permission name; StartTest finds both texts in the explanation dialog after a
		// refusal.
		HashMap<String, String> messages = new HashMap<String, String>();
		messages.put(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_read_storage));
		messages.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_storage));
		// The listener only logs; StartTest reads these exact messages to see how the request
		// ended.
		Interface.init(this, config, messages, new Core.PermissionListener() {
			@Override
			public void onGranted() {
				Log.d("pet_android", "permissions granted");
			}

			@Override
			public void onRefused() {
				Log.d("pet_android", "permissions refused");
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		Interface.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Interface.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Interface.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Interface.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Interface.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Interface.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Interface.onActivityResult(requestCode, resultCode, data);
		// ImageOpreate receives every result too, including its gallery, camera and crop answers
		// (request codes 6, 7 and 8 in PlayerImageTest).
		ImageOpreate.getInstance().ActivityResult(requestCode, resultCode, data);
	}
}
