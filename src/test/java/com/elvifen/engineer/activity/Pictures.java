/*
 * Lets a test answer the image pick of the activity under test. takePhoto takes the latest intent
 * the activity started for result, writes the given bytes to the file named by its imgPath extra,
 * and delivers RESULT_OK back with reqCode 10008. The test must trigger the pick first, so that
 * such an intent exists.
 */
package com.elvifen.engineer.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.shadows.ShadowActivity;

/** Answers an image pick as the picker does after a photo: the image in the prepared file, reqCode 10008. */
final class Pictures {

	static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13 };
	/**
	 * Lets a test hand over a file that holds no image data.
	 */
	static final byte[] TEXT = "not an image".getBytes();

	static void write(String path, byte[] content) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		out.write(content);
		out.close();
	}

	static void takePhoto(Activity caller, byte[] content) throws IOException {
		// getNextStartedActivityForResult removes the entry it returns, so every takePhoto call
		// needs a fresh pick.
		ShadowActivity.IntentForResult pick = shadowOf(caller).getNextStartedActivityForResult();
		write(pick.intent.getStringExtra("imgPath"), content);
		shadowOf(caller).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("reqCode", 10008));
	}
}
