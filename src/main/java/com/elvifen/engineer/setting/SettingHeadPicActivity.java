/*
 * Offers three buttons and relays the outcome. Taking a photo starts the camera with imgPath as
 * its output file, picking starts the album, and cancel answers at once. onActivityResult turns
 * the camera or album outcome into the answer the header describes, and it finishes in every case,
 * so the caller gets control back after one choice.
 */
package com.elvifen.engineer.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.elvifen.engineer.R;

import java.io.File;

/**
 * The picker that IntentUtil.gotoSelectImageActivity starts for every image pick: take a photo
 * into the file named by "imgPath", or pick one from the album. It answers RESULT_OK with "reqCode"
 * 10008 (the photo is in imgPath) or 10009 (the album image's Uri in getData()), and RESULT_OK
 * without data when nothing was chosen, so the caller deletes the file it prepared.
 */
public class SettingHeadPicActivity extends Activity implements View.OnClickListener {

	private String imgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_my_head_pic);
		imgPath = getIntent().getStringExtra("imgPath");
		findViewById(R.id.btn_take_picture).setOnClickListener(this);
		findViewById(R.id.btn_select_pic).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_picture: {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image into the file itself, so its result needs no data;
			// the caller must supply imgPath, since new File(null) throws a NullPointerException.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
			startActivityForResult(intent, 10008);
			break;
		}
		case R.id.btn_select_pic: {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, 10009);
			break;
		}
		case R.id.btn_cancel:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera counts as done on RESULT_OK alone, but the album also needs data to carry the
		// chosen Uri; any other outcome, such as backing out, falls to the answer without data.
		if (resultCode == RESULT_OK && (requestCode == 10008 || (requestCode == 10009 && data != null))) {
			Intent result = new Intent();
			result.putExtra("reqCode", requestCode);
			if (requestCode == 10009) {
				result.setData(data.getData());
			}
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}
}
