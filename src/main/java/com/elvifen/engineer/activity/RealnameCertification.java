/*
 * Collects a name, an ID number and three ID photos (front, back, handheld) and submits them for
 * real-name certification; the launch extra authState picks the mode, where 0 starts blank and any
 * other value first loads the stored record, which 1 and 2 show read-only and 3 lets the user
 * edit. Picked photos come back through onActivityResult and are kept per slot in mImgMap, while
 * mUrlMap holds each slot's server URL. On save, the input is validated, then uploadNameAuthImage
 * and onPostExecute take turns uploading local files one slot at a time by advancing the shared
 * mCurType. submitNameAuth then sends the text fields with the collected URLs, and a successful
 * reply returns RESULT_OK and closes the screen.
 */
package com.elvifen.engineer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvifen.engineer.R;
import com.elvifen.engineer.listener.IAsyncTaskListener;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.NameAuthParser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.GetNameAuthRes;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.response.UploadImgRes;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.IDCard;
import com.elvifen.engineer.util.ImageUploadTask;
import com.elvifen.engineer.util.PackageUtil;
import com.elvifen.engineer.util.RequestParamsUtils;
import com.elvifen.engineer.util.SelectImageUtil;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RealnameCertification extends BaseActivity implements View.OnClickListener, ResCallbackListener, IAsyncTaskListener<Integer, ResponseBase>{
	
	private EditText edtRealName;
	private EditText edtId;
	private ImageView ivFront; //身份证正面
	private ImageView ivBehind;//身份证背面
	private ImageView ivBareheaded;//手持
	private ImageView mImgDelete1, mImgDelete2, mImgDelete3;
	private View delName,delId;

	/**
	 * File prepared by SelectImageUtil.setImage, or resolved from the picker's reply, for the slot
	 * in mCurType; onActivityResult reads it, so it is saved and restored across recreation.
	 */
	private File mImgFile;
	/**
	 * Also serves as the upload cursor while uploadNameAuthImage and onPostExecute walk the slots,
	 * so picking a photo and uploading both overwrite it.
	 */
	private int mCurType = 1;//1:身份证正面；2：身份证反面；3：手持
	/**
	 * Local photo per slot 1 to 3; entries stay after a successful upload, so a save retried after
	 * a failed upload sends every file again.
	 */
	private SparseArray<File> mImgMap;
	/**
	 * Server URL per slot, filled from the loaded record in edit mode or from each upload reply;
	 * an empty string marks a slot whose stored image was removed or replaced.
	 */
	private SparseArray<String> mUrlMap;
	private ImageUploadTask mUploadTask;
	private int authState = 0;

	/**
	 * Loaded record; editRealNameInfo compares the inputs with it, so it must be set by a
	 * successful getNameAuth before an edit-mode save.
	 */
	private GetNameAuthRes mNameAuthRes;

	/**
	 * Set whenever a slot gains or loses a photo, so an edit with unchanged name and ID still
	 * uploads and resubmits.
	 */
	private boolean changedImage = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImgMap = new SparseArray<File>();
		mUrlMap = new SparseArray<String>();
		// Decides the screen mode: whether the record is fetched, whether inputs are enabled and
		// what the save button does.
		authState = getIntent().getIntExtra("authState", 0);
		// Restores the state written by onSaveInstanceState, so a picker reply reaching a
		// recreated activity still has its target file and slot.
		if (savedInstanceState != null && savedInstanceState.containsKey("imgFile")) {
			mImgFile = new File(savedInstanceState.getString("imgFile"));
			mCurType = savedInstanceState.getInt("curType");
		}
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The picker's answer may reach a recreated activity, which needs the prepared file and slot.
		if (mImgFile != null) {
			outState.putString("imgFile", mImgFile.getAbsolutePath());
			outState.putInt("curType", mCurType);
		}
	}

	private void initView() {
		View view = LayoutInflater.from(this).inflate(R.layout.realname_authentication_layout, null);
		setActivityContent(view);
		edtRealName = (EditText)view.findViewById(R.id.edt_engineer_name);
		edtId = (EditText)view.findViewById(R.id.edt_engineer_id);
		ivFront = (ImageView)view.findViewById(R.id.iv_front);
		ivBehind = (ImageView)view.findViewById(R.id.iv_behind);
		ivBareheaded = (ImageView)view.findViewById(R.id.iv_bareheaded);
		mImgDelete1 = (ImageView)view.findViewById(R.id.iv_front_delete);
		mImgDelete2 = (ImageView)view.findViewById(R.id.iv_behind_delete);
		mImgDelete3 = (ImageView)view.findViewById(R.id.iv_bareheaded_delete);
		delName = view.findViewById(R.id.lay_delete_name);
		delId = view.findViewById(R.id.lay_delete_id);
		// The clear buttons appear only for non-empty text and only in modes 0 and 3, where the
		// field is editable.
		edtRealName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					if(authState == 0 || authState == 3){
						delName.setVisibility(View.VISIBLE);
					}else{
						delName.setVisibility(View.GONE);
					}
				} else {
					delName.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		edtId.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					if(authState == 0 || authState == 3){
						delId.setVisibility(View.VISIBLE);
					}else{
						delId.setVisibility(View.GONE);
					}
				} else {
					delId.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		setImageLayoutParams();
		ivFront.setOnClickListener(this);
		ivBehind.setOnClickListener(this);
		ivBareheaded.setOnClickListener(this);
		delName.setOnClickListener(this);
		delId.setOnClickListener(this);
		mImgDelete1.setOnClickListener(this);
		mImgDelete2.setOnClickListener(this);
		mImgDelete3.setOnClickListener(this);

		setViewEnable();
		mBackView.setVisibility(View.VISIBLE);
		mBtnRight.setText("保存");
		mBtnRight.setOnClickListener(this);
		mTxtTitle.setText("实名认证");
		// Mode 0 has nothing to load, so the content is shown at once; otherwise the view stays in
		// its loading state until getNameAuth answers.
		if(authState == 0){
			showHideLoadingView(0);
		}else{
			getNameAuthInfo();
		}
	}

	private void setImageLayoutParams() {
		int padding = getResources().getDimensionPixelSize(R.dimen.order_detail_padding);
		int imageMargin = getResources().getDimensionPixelSize(R.dimen.order_detail_image_margin);
		// Three square images share one row: the screen width minus two paddings and two gaps,
		// divided by three; e.g. 1080 - 2*30 - 2*15 = 990, giving 330 px each.
		int totalWidth = CommonUtil.getScreenWH(this)[0]-padding*2-imageMargin*2;
		int imageWidth = totalWidth/3;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidth, imageWidth);
		ivFront.setLayoutParams(params);
		ivBehind.setLayoutParams(params);
		ivBareheaded.setLayoutParams(params);
	}

	private void setViewEnable() {
		// Modes 1 and 2 lock every input and hide the save button.
		if(authState ==2 || authState == 1){
			edtRealName.setEnabled(false);
			edtId.setEnabled(false);
			ivFront.setEnabled(false);
			ivBehind.setEnabled(false);
			ivBareheaded.setEnabled(false);
			mBtnRight.setEnabled(false);
			delName.setEnabled(false);
			delId.setEnabled(false);
			mBtnRight.setVisibility(View.GONE);
		} else {
			mBtnRight.setVisibility(View.VISIBLE);
		}
	}

	private void getNameAuthInfo() {
		ParserBase parser = new NameAuthParser(this);
		RequestParamsUtils.setRequestParams(this, null,
				"getNameAuth", true, parser, this,
				new ResErrorListener(this, "getNameAuth", this));
	}

	/**
	 * Each slot's URL is expected to be filled by an upload or by the loaded record before this
	 * runs.
	 */
	private void submitNameAuth() {
		ParserBase parser = new ParserBase(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("name",edtRealName.getText().toString().trim());
		map.put("idNumber", edtId.getText().toString().trim());
		map.put("image1",mUrlMap.get(1));
		map.put("image2",mUrlMap.get(2));
		map.put("image3",mUrlMap.get(3));
		RequestParamsUtils.setRequestParams(this, map,
				"addNameAuth", true, parser, this,
				new ResErrorListener(this, "addNameAuth", this));
	}

	/**
	 * First-submission path: name and ID are required, and the ID must pass IDCard.IDCardValidate,
	 * whose non-empty return is treated as an error.
	 */
	private void postAuthImages(){
		String name = edtRealName.getText().toString().trim();
		String idNumber = edtId.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "真实姓名不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(idNumber)) {
			Toast.makeText(this, "身份证号码不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}else if(!TextUtils.isEmpty(IDCard.IDCardValidate(idNumber))){
			Toast.makeText(this, "您输入身份证号不正确", Toast.LENGTH_SHORT).show();
			return;
		}

		// All three slots need a local non-empty file here, since mode 0 has no stored URLs to
		// fall back on.
		if(mImgMap==null){
			Toast.makeText(this, "请上传身份证扫描件正面", Toast.LENGTH_SHORT).show();
			return;
		}else {
			File img1 = mImgMap.get(1);
			if(img1==null || img1.length()==0){
				Toast.makeText(this, "请上传身份证扫描件正面", Toast.LENGTH_SHORT).show();
				return;
			}else {
				File img2 = mImgMap.get(2);
				if(img2==null || img2.length()==0){
					Toast.makeText(this, "请上传身份证扫描件反面", Toast.LENGTH_SHORT).show();
					return;
				}else {
					File img3 = mImgMap.get(3);
					if(img3==null || img3.length()==0){
						Toast.makeText(this, "请上传手持身份证照", Toast.LENGTH_SHORT).show();
						return;
					}else {
						showProgressDialog("正在处理···");
						// Restarts the upload chain at the front-side slot.
						mCurType = 1;
						uploadNameAuthImage();
					}
				}
			}
		}
	}

	/**
	 * Edit-mode path: same text checks as postAuthImages, but a slot passes if it has either a new
	 * local file or a stored URL.
	 */
	private void editRealNameInfo() {
		String name = edtRealName.getText().toString().trim();
		String idNumber = edtId.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "真实姓名不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(idNumber)) {
			Toast.makeText(this, "身份证号码不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}else if(!TextUtils.isEmpty(IDCard.IDCardValidate(idNumber))){
			Toast.makeText(this, "您输入身份证号不正确", Toast.LENGTH_SHORT).show();
			return;
		}

		if(mImgMap.get(1)==null &&TextUtils.isEmpty(mUrlMap.get(1))){
			Toast.makeText(this, "请上传身份证扫描件正面", Toast.LENGTH_SHORT).show();
			return;
		}

		if(mImgMap.get(2)==null &&TextUtils.isEmpty(mUrlMap.get(2))){
			Toast.makeText(this, "请上传身份证扫描件反面", Toast.LENGTH_SHORT).show();
			return;
		}

		if(mImgMap.get(3)==null && TextUtils.isEmpty(mUrlMap.get(3))){
			Toast.makeText(this, "请上传手持身份证照", Toast.LENGTH_SHORT).show();
			return;
		}
		// Uploads and resubmits only if the name, the ID or any photo changed; otherwise the
		// screen closes without setting a result.
		if(!name.equals(mNameAuthRes.getName())){
			showProgressDialog("正在处理···");
			mCurType = 1;
			uploadNameAuthImage();
		} else {
			if(!idNumber.equals(mNameAuthRes.getIdNumber())){
				showProgressDialog("正在处理···");
				mCurType = 1;
				uploadNameAuthImage();
			}else {
				if(changedImage){
					showProgressDialog("正在处理···");
					mCurType = 1;
					uploadNameAuthImage();
				}else {
					finish();
				}
			}
		}
	}

	/**
	 * Starting at mCurType, finds the next slot holding a non-empty file and starts one upload for
	 * it; onPostExecute records the URL and calls back here for the next slot.
	 */
	private void uploadNameAuthImage(){
		for(;mCurType<=3;) {
			mImgFile = mImgMap.get(mCurType);
			if(mImgFile!=null&&mImgFile.length()>0) { //判断文件是否存在
				String fileKey = "file";
				String requestUrl = PackageUtil.UPLOAD_IMAGE_URL;
				mUploadTask = new ImageUploadTask(this, mImgFile.getAbsolutePath(), fileKey, requestUrl, null, this);
				mUploadTask.execute();
				return;
			}else if(mImgFile!=null){
				mImgFile.delete();
			}
			// Stops at slot 3 instead of passing it, so mCurType ends at 3 when no more files
			// remain.
			if(mCurType+1>3) {
				break;
			}else {
				mCurType++;
			}
		}
		// E.g. in edit mode with only slot 2 replaced: slot 1 is skipped, slot 2 uploads,
		// onPostExecute moves to 3, slot 3 has no file, the loop breaks at 3 and the form is
		// submitted with stored URLs 1 and 3 and the new URL 2.
		if(mCurType==3) {
			submitNameAuth();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_right:{
				// Save does nothing in modes other than 0 and 3.
				if(authState == 0) {
					postAuthImages();
				}else if(authState == 3){
					editRealNameInfo();
				}
			} break;

			case R.id.lay_delete_name:{
				edtRealName.setText("");
			} break;

			case R.id.lay_delete_id:{
				edtId.setText("");
			} break;

			case R.id.iv_front: { //身份证正面
				mCurType = 1;
				mImgFile = SelectImageUtil.setImage(this);
			} break;

			// Clearing both the file and the URL makes the edit-mode check demand a new photo for
			// this slot.
			case R.id.iv_front_delete: { //身份证正面
				mImgMap.remove(1);
				mUrlMap.put(1,"");
				changedImage = true;
				ivFront.setImageResource(R.drawable.my_anli_add);
				mImgDelete1.setVisibility(View.GONE);
			} break;

			case R.id.iv_behind: { //身份证反面
				mCurType = 2;
				mImgFile = SelectImageUtil.setImage(this);
			} break;

			case R.id.iv_behind_delete: { //身份证反面
				mImgMap.remove(2);
				mUrlMap.put(2,"");
				changedImage = true;
				ivBehind.setImageResource(R.drawable.my_anli_add);
				mImgDelete2.setVisibility(View.GONE);
			} break;

			case R.id.iv_bareheaded: { //手持
				mCurType = 3;
				mImgFile = SelectImageUtil.setImage(this);
			} break;

			case R.id.iv_bareheaded_delete: { //手持
				mImgMap.remove(3);
				mUrlMap.put(3,"");
				changedImage = true;
				ivBareheaded.setImageResource(R.drawable.my_anli_add);
				mImgDelete3.setVisibility(View.GONE);
			} break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only picker replies with request code 10007 are handled; a null intent means nothing
		// usable came back, so the prepared file is discarded.
		if (resultCode == Activity.RESULT_OK&& requestCode == 10007) {
			if (data == null){
				if(mImgFile!=null) mImgFile.delete();
				return;
			}else{
				int resCode = data.getIntExtra("reqCode", 0);
				// For 10008 the file prepared before launching the picker is shown as is; for
				// 10009 the returned URI is resolved to a path, which replaces the prepared file
				// after that file is deleted.
				if(resCode == 10008)
				{
					setHeadPic(mImgFile);
				}
				else if(resCode == 10009)
				{
					String path = SelectImageUtil.getImgPathByUri(data.getData(), this);
					mImgFile.delete();
					if (path == null) {
						return;
					}
					mImgFile = new File(path);
					setHeadPic(mImgFile);
				}
				// Stores the result in the slot chosen when the picker was opened.
				saveNameAuthFile();
			}
		}
	}

	private void setHeadPic(File file) {
		// Wraps the local path as a file scheme URI, the form the image loader expects for local
		// files.
		String imageUrl = ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath());
		if(mCurType == 1){
			EImageLoader.getImageLoader(this).displayImage(imageUrl, ivFront);
			mImgDelete1.setVisibility(View.VISIBLE);
		}else if(mCurType == 2){
			EImageLoader.getImageLoader(this).displayImage(imageUrl, ivBehind);
			mImgDelete2.setVisibility(View.VISIBLE);
		}else if(mCurType == 3){
			EImageLoader.getImageLoader(this).displayImage(imageUrl, ivBareheaded);
			mImgDelete3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clearing the stored URL makes the slot depend on its new file, which the upload chain will
	 * send.
	 */
	private void saveNameAuthFile() {
		mImgMap.put(mCurType, mImgFile);
		mUrlMap.put(mCurType, "");
		changedImage = true;
	}

	/**
	 * Images are shown in every mode, but only mode 3 records their URLs as reusable and shows
	 * delete buttons.
	 */
	private void setViewData(GetNameAuthRes response) {
		mNameAuthRes = response;
		edtRealName.setText(response.getName());
		edtId.setText(response.getIdNumber());
		if (!TextUtils.isEmpty(response.getImage1())) {
			EImageLoader.getImageLoader(this).displayImage(response.getImage1(), ivFront);
			if(authState == 3) {
				mImgDelete1.setVisibility(View.VISIBLE);
				mUrlMap.put(1, response.getImage1());
			}
		}

		if (!TextUtils.isEmpty(response.getImage2())) {
			EImageLoader.getImageLoader(this).displayImage(response.getImage2(), ivBehind);
			if(authState == 3) {
				mImgDelete2.setVisibility(View.VISIBLE);
				mUrlMap.put(2, response.getImage2());
			}
		}

		if (!TextUtils.isEmpty(response.getImage3())) {
			EImageLoader.getImageLoader(this).displayImage(response.getImage3(), ivBareheaded);
			if(authState == 3) {
				mImgDelete3.setVisibility(View.VISIBLE);
				mUrlMap.put(3, response.getImage3());
			}
		}
	}

	@Override
	public void onResCallback(String key, ResponseBase response) {
		// A result of 0 is a failure; for the initial load the loading view shows a network
		// message when the code is -10001 and a generic failure otherwise.
		if (response.getResult() == 0) {
			dismissProgressDialog();
			if(key.equals("getNameAuth")) {
				if (response.getCode() == -10001) {
					showHideLoadingView(R.string.loading_fail_net);
				} else {
					showHideLoadingView(R.string.loading_data_fail);
				}
			}
			Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
		} else {
			// Success: the load fills the form; the submit returns RESULT_OK to the caller and
			// closes.
			if(key.equals("getNameAuth")) {
				GetNameAuthRes res = (GetNameAuthRes) response;
				showHideLoadingView(0);
				setViewData(res);
			}else if(key.equals("addNameAuth")) {
				dismissProgressDialog();
				setReturnData();
				Toast.makeText(this, "上传图片成功!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void setReturnData() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onProgressUpdate(Integer... values) {

	}

	@Override
	public void onPostExecute(ResponseBase result) {
		mUploadTask = null;
		// On success the URL goes into the slot being uploaded, then the chain submits after slot
		// 3 or continues with the next slot.
		if(result.getResult() == 1){
			UploadImgRes res = (UploadImgRes)result;
			mUrlMap.put(mCurType, res.getFileUrl());
			if(mCurType == 3){
				submitNameAuth();
			}else {
				mCurType++;
				uploadNameAuthImage();
			}
		}else{
			// A failed upload stops the chain; URLs already stored stay, and the next save
			// restarts from slot 1.
			dismissProgressDialog();
			Toast.makeText(this, result.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCancelled() {

	}

}
