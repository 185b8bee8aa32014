/*
 * Stand-in for the Easemob demo's ChatActivity (com.easemob.chatuidemo.activity): a plain screen, built in
 * code, for the conversation with the user the intent's "userId" names. It shows that conversation's
 * messages ("sender: text"), sends a typed text, and marks the conversation read while it is shown.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

public class ChatActivity extends Activity implements EMEventListener {
	public static boolean isForeground = false;

	private String userId;
	private ArrayAdapter<String> adapter;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getIntent().getStringExtra("userId");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(userId);
		layout.addView(title);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		input = new EditText(this);
		layout.addView(input);
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					EMChatManager manager = EMChatManager.getInstance();
					manager.sendMessage(new EMMessage(manager.getCurrentUser(), userId, text));
					input.setText("");
					refresh();
				}
			}
		});
		layout.addView(send);
		setContentView(layout);
	}

	private void refresh() {
		EMConversation conversation = EMChatManager.getInstance().getConversationByType(userId,
				EMConversation.EMConversationType.Chat);
		conversation.markAllMessagesAsRead();
		adapter.clear();
		for (EMMessage message : conversation.getAllMessages()) {
			adapter.add(message.getFrom() + ": " + message.getText());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	public void onEvent(EMNotifierEvent event) {
		runOnUiThread(new Runnable() {
			public void run() {
				refresh();
			}
		});
	}
}
