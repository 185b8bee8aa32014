/*
 * Checks the splash screen. It hides the header and shows one child whose text is the app name.
 * After the main looper advances, it finishes and its last broadcast is LOADING_HIDE. The two idle
 * steps place the moment it finishes after 2400 ms and no later than 2500 ms.
 */
package com.elvifen.engineer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elvifen.engineer.R;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Test
	public void showsTheSplashThenBroadcastsLoadingHideAndFinishes() {
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(View.GONE, activity.findViewById(R.id.lay_head).getVisibility());
		LinearLayout content = (LinearLayout) activity.findViewById(R.id.content);
		assertEquals(1, content.getChildCount());
		// The single child of content is a group whose first child is the TextView holding the app
		// name.
		TextView splash = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(activity.getString(R.string.app_name), splash.getText().toString());

		// At 2400 ms the screen must still be up; another 100 ms, 2500 in all, must finish it.
		shadowOf(Looper.getMainLooper()).idleFor(2400, TimeUnit.MILLISECONDS);
		assertFalse(activity.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		assertTrue(activity.isFinishing());
		List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the last broadcast is checked, so earlier broadcasts sent by the screen do not
		// affect the test.
		assertEquals("com.elvifen.engineer.action.LOADING_HIDE", sent.get(sent.size() - 1).getAction());
	}
}
