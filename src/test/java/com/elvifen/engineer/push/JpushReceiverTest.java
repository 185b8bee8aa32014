/*
 * Each test logs the seeded engineer in, opens the main tab screen and empties the push message
 * map, then has JPushInterface.sendMessage deliver a message to the engineer's alias. It drains
 * the main looper so the app's receiver handles the broadcast before anything is checked. Opening
 * a notification fires its content intent. The resulting main-screen intent is found among the
 * started activities and handed back to the screen, so its tab mark can be checked.
 */
package com.elvifen.engineer.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.elvifen.engineer.R;
import com.elvifen.engineer.TestSupport;
import com.elvifen.engineer.activity.MainTabActivity;
import com.elvifen.engineer.util.PackageUtil;
import com.elvifen.engineer.util.PushMsgManager;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Pushes through the push stand-in: notifications while the main screen is away or for new orders, and their opening. */
@RunWith(RobolectricTestRunner.class)
public class JpushReceiverTest {

	private ActivityController<MainTabActivity> controller;
	private MainTabActivity activity;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.loginSeededEngineer();
		// The map belongs to a shared instance that outlives a single test, so it is emptied here;
		// without this the emptiness check below would mean nothing.
		PushMsgManager.getInstance().getMsgMap().clear();
		controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		activity = controller.get();
		notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void push(String type, String title, String extras) {
		// The alias must be the prefix plus the phone, the one the app sets for the logged-in
		// engineer. sendMessage answers false when no device holds it, so this assertion fails if
		// login never set the alias.
		assertTrue(JPushInterface.sendMessage(PackageUtil.JPUSH_ALIAS_PREFIX + TestSupport.ENGINEER_PHONE, type, title,
				"内容", extras));
		// The broadcast is queued on the main looper; idling runs it now, so the notification
		// exists when the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushesBecomeNotificationsAndAnOpenedOneIsRouted() throws Exception {
		push("order", "新订单", "{\"orderId\":\"o104\"}");
		Notification order = shadowOf(notifications).getNotification(12006);
		assertEquals("新订单", shadowOf(order).getContentTitle());

		// Pausing takes the main screen away, the other case in which a push still becomes a
		// notification.
		controller.pause();
		push("queuing", "排队提醒", "{\"orderId\":\"o202\"}");
		Notification queuing = shadowOf(notifications).getNotification(12002);
		assertEquals("排队提醒", shadowOf(queuing).getContentTitle());
		// Receiving alone records nothing; the order's entry appears only once the notification is
		// opened, as checked below.
		assertTrue(PushMsgManager.getInstance().getMsgMap().isEmpty());

		// The content intent is the NOTIFICATION_OPENED broadcast built by addLocalNotification;
		// idling lets the receiver handle it and start activities.
		queuing.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Other activities may be started first, so the queue is read until the main screen's
		// intent turns up; if it never comes, opened becomes null and the loop throws.
		while (!MainTabActivity.class.getName().equals(opened.getComponent().getClassName())) {
			opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		// The existing screen gets the intent as a new one, and resuming lets it act on it.
		controller.newIntent(opened).resume();
		assertTrue(PushMsgManager.getInstance().getMsgMap().get("o202").contains("queuing"));
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		String tag = activity.getResources().getStringArray(R.array.main_menu)[2];
		View ordersTabMark = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getIndicatorAsView()
				.findViewById(R.id.img_new_chat_msg);
		assertEquals(View.VISIBLE, ordersTabMark.getVisibility());
	}
}
