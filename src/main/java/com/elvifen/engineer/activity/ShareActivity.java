/*
 * onCreate reads the invite code before building the view, so the label and the shared text both
 * use the same mInviteCode. Only the share button gets this activity as its click listener, which
 * is why onClick does not check the view.
 */
package com.elvifen.engineer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elvifen.engineer.R;

/**
 * Shows the invitation code that IntentUtil.gotoShareActivity hands over as "inviteCode" and
 * shares it through Android's share intent.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

	private String mInviteCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInviteCode = getIntent().getStringExtra("inviteCode");
		View view = LayoutInflater.from(this).inflate(R.layout.share_friend_layout, null);
		setActivityContent(view);
		// Passing 0 instead of a message resource shows the content rather than a loading or error
		// message.
		showHideLoadingView(0);
		mTxtTitle.setText(R.string.share_title);
		mBackView.setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.txt_invite_code)).setText(mInviteCode);
		view.findViewById(R.id.share_to_friend).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The shared text is share_content with the code appended directly, with no separator. A
		// missing extra appends the text "null".
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content) + mInviteCode);
		// createChooser makes the system ask for a target each time rather than reusing a default
		// app.
		startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
	}
}
