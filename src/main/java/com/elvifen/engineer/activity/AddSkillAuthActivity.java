/*
 * Lets an engineer add a skill certification, or resubmit one the server rejected, with a name and
 * up to three certificate images. The caller passes an id and an authState. With -1 the screen
 * starts empty; otherwise the record is fetched and shown, and only the rejected state stays
 * editable. Picked images are stored by slot 1 to 3 in mImgMap. Saving uploads the slots' files
 * one at a time, chained through onPostExecute with mCurType as the cursor, and collects the
 * returned URLs in mUrlMap. It then sends them with the name as an add or edit request, and on
 * success returns the updated bean to the caller and closes.
 */
package com.elvifen.engineer.activity;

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
import com.elvifen.engineer.bean.SkillAuthBean;
import com.elvifen.engineer.listener.IAsyncTaskListener;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.AddSkillAuthParser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.parse.SkillAuthParser;
import com.elvifen.engineer.response.GetAddSkillAuthRes;
import com.elvifen.engineer.response.GetSkillAuthRes;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.response.UploadImgRes;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.ImageUploadTask;
import com.elvifen.engineer.util.PackageUtil;
import com.elvifen.engineer.util.RequestParamsUtils;
import com.elvifen.engineer.util.SelectImageUtil;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** 
 * 技能认证 
 */
public class AddSkillAuthActivity extends BaseActivity implements
		View.OnClickListener, ResCallbackListener,
		IAsyncTaskListener<Integer, ResponseBase> {

	/**
	 * Values of authState as sent by the caller; -1, the extra's default, means no certification
	 * exists yet and the screen adds a new one.
	 */
	private static final int STATE_CHECKING = 0;
	private static final int STATE_CHECKED = 1;
	private static final int STATE_FAILURE = 2;

	/**
	 * Replaced in onCreate by the skillAuthId extra, which is null if the caller sent none; it is
	 * sent by getSkillAuth and editSkillAuth and returned to the caller after an edit.
	 */
	private String id = "";
	
	/**
	 * Set only by setViewData; editAuthImages compares the typed name with its skill name, so an
	 * edit needs a successful getSkillAuth response first.
	 */
	private GetSkillAuthRes mSkillAuthRes;

	private ImageView mImg1;
	private ImageView mImg2;
	private ImageView mImg3;

	private ImageView mImgDelete1;
	private ImageView mImgDelete2;
	private ImageView mImgDelete3;

	private EditText mEdtName;
	private View delName;

	/**
	 * Slot number 1 to 3: it picks which view a chosen image fills and which key mImgMap and
	 * mUrlMap use, and while saving it is the upload cursor.
	 */
	private int mCurType = 1;//表示现在是第几张图片
	/**
	 * Keyed by slot 1 to 3; a slot is added when an image is picked and removed by its delete
	 * button.
	 */
	private SparseArray<File> mImgMap;//证书图片的file
	/**
	 * Also keyed by slot; filled from the fetched record in the rejected state and from upload
	 * results, while a deleted slot holds an empty string rather than no entry.
	 */
	private SparseArray<String> mUrlMap;//服务器返回的图片地址字符串
	/**
	 * File prepared by SelectImageUtil.setImage before the picker opens, later replaced by the
	 * gallery file, and reassigned to each slot's file during upload.
	 */
	private File mImgFile;
	private ImageUploadTask mUploadTask;//上传图片线程
	
	/**
	 * Set by any pick or delete; editAuthImages uses it to tell a resubmission from an unchanged
	 * record.
	 */
	private boolean changeImage = false;//标识是否修改图片
	
	private int authState;//用户认证状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImgMap = new SparseArray<File>();
		mUrlMap = new SparseArray<String>();
		id = getIntent().getStringExtra("skillAuthId");
		authState = getIntent().getIntExtra("authState", -1);
		// Both keys are written together in onSaveInstanceState, so checking imgFile alone is
		// enough to read curType.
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
		final View view = LayoutInflater.from(this).inflate(
				R.layout.skill_auth_layout, null);
		setActivityContent(view);

		mImg1 = (ImageView) view.findViewById(R.id.img_certification1);
		mImg2 = (ImageView) view.findViewById(R.id.img_certification2);
		mImg3 = (ImageView) view.findViewById(R.id.img_certification3);

		mImgDelete1 = (ImageView) view.findViewById(R.id.img_delete1);
		mImgDelete2 = (ImageView) view.findViewById(R.id.img_delete2);
		mImgDelete3 = (ImageView) view.findViewById(R.id.img_delete3);

		mEdtName = (EditText) view.findViewById(R.id.certification_name);
		delName = view.findViewById(R.id.lay_delete_name);

		mEdtName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the clear-name button only while the field has text and the record is
				// editable, that is new (-1) or rejected.
				if (!TextUtils.isEmpty(s)) {
					if(authState == STATE_FAILURE || authState == -1)
						delName.setVisibility(View.VISIBLE);
					else
						delName.setVisibility(View.GONE);
				} else
					delName.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mTxtTitle.setText("技能认证");
		mBtnRight.setText("保存");

		mBackView.setVisibility(View.VISIBLE);

		mBtnRight.setOnClickListener(this);
		mImg1.setOnClickListener(this);
		mImg2.setOnClickListener(this);
		mImg3.setOnClickListener(this);
		mImgDelete1.setOnClickListener(this);
		mImgDelete2.setOnClickListener(this);
		mImgDelete3.setOnClickListener(this);
		delName.setOnClickListener(this);

		// The initial load depends on authState: a new record has nothing to fetch, so the content
		// is shown at once with the same showHideLoadingView(0) call the fetch success uses.
		setViewEnable();
		setImageLayoutParams();
		if(authState == -1)
			showHideLoadingView(0);
		else getSkillAuthInfo();
	}
	
	/**
	 * 如果用户认证未通过才可以修改资料
	 */
	private void setViewEnable(){
		// Checking and approved records are read-only: the inputs are disabled and the save button
		// hidden, so the save branch in onClick runs only for -1 or the rejected state.
		if(authState == STATE_CHECKED || authState == STATE_CHECKING){
			mEdtName.setEnabled(false);
			mImg1.setEnabled(false);
			mImg2.setEnabled(false);
			mImg3.setEnabled(false);
			mBtnRight.setEnabled(false);
			delName.setEnabled(false);
			mBtnRight.setVisibility(View.GONE);
		}else{
			mBtnRight.setVisibility(View.VISIBLE);
		}
	}

	private void setImageLayoutParams() {
		int padding = getResources().getDimensionPixelSize(
				R.dimen.add_project_padding_left_right);
		int marginX = getResources().getDimensionPixelSize(
				R.dimen.add_project_image_margin);
		int[] screenWH = CommonUtil.getScreenWH(this);
		// Three equal square cells fill the width left after side padding and two gaps; a 1080 px
		// screen with 30 px padding and 15 px margin gives (1080 - 60 - 30) / 3 = 330 px. One
		// params object is shared by all three views.
		int w = (screenWH[0] - padding * 2 - marginX * 2) / 3;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, w);
		mImg1.setLayoutParams(params);
		mImg2.setLayoutParams(params);
		mImg3.setLayoutParams(params);
	}
	
	/**
	 * 查询技能认证信息
	 */
	private void getSkillAuthInfo() {
		final ParserBase parser = new SkillAuthParser(this);
		final Map<String, String> map = new HashMap<String, String>();
		// The response arrives in onResCallback under the key getSkillAuth, the same key its error
		// listener reports with.
		map.put("id", id);
		RequestParamsUtils.setRequestParams(AddSkillAuthActivity.this, map,
				"getSkillAuth", true, parser, this,
				new ResErrorListener(this, "getSkillAuth", this));
	}
	
	/**
	 * 提交添加技能
	 */
	private void submitSkillAuth() {
		final ParserBase parser = new AddSkillAuthParser(this);
		final Map<String, String> map = new HashMap<String, String>();
		map.put("skillName", mEdtName.getText().toString().trim());
		// SparseArray.get returns null for a slot with no entry, so unused slots are sent as null
		// while deleted ones are sent as empty strings.
		map.put("image1", mUrlMap.get(1));
		map.put("image2", mUrlMap.get(2));
		map.put("image3", mUrlMap.get(3));
		RequestParamsUtils.setRequestParams(AddSkillAuthActivity.this, map,
				"addSkillAuth", true, parser, this,
				new ResErrorListener(this, "addSkillAuth", this));
	}
	
	/**
	 * 提交编辑的认证证书
	 */
	private void editSkillAuth(){
		// A plain ParserBase is enough because the edit success path reads only the result flag,
		// not any response body.
		final ParserBase parser = new ParserBase(this);
		final Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("skillName", mEdtName.getText().toString().trim());
		map.put("image1", mUrlMap.get(1));
		map.put("image2", mUrlMap.get(2));
		map.put("image3", mUrlMap.get(3));
		RequestParamsUtils.setRequestParams(AddSkillAuthActivity.this, map,
				"editSkillAuth", true, parser, this,
				new ResErrorListener(this, "editSkillAuth", this));
	}

	private void postAuthImages() {
		final String name = mEdtName.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "证书名称不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		// A new record needs at least one picked file, since there are no server URLs to fall back
		// on.
		if (mImgMap == null || mImgMap.size() == 0) {
			Toast.makeText(this, "请至少上传一张证书图片！", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog("正在上传证书照片···");
		// The upload always restarts from slot 1, whatever slot was last picked.
		mCurType = 1;
		uploadSkillAuthImage();
	}
	
	/**
	 * 编辑已具有的认证信息
	 */
	private void editAuthImages(){
		final String name = mEdtName.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "证书名称不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		// An edit passes with no new file as long as one fetched URL remains; a deleted slot holds
		// an empty string and counts as empty.
		if ((mImgMap.size() == 0) && 
				TextUtils.isEmpty(mUrlMap.get(1)) &&
				TextUtils.isEmpty(mUrlMap.get(2)) &&
				TextUtils.isEmpty(mUrlMap.get(3))) {
			Toast.makeText(this, "请至少上传一张证书图片！", Toast.LENGTH_SHORT).show();
			return;
		}
		// A renamed record goes through the upload chain even without new images; slots without a
		// file keep their fetched URL in mUrlMap and are sent unchanged.
		if(!name.equals(mSkillAuthRes.getSkillAuth().getSkillName())){
			showProgressDialog("正在上传证书照片···");
			mCurType = 1;
			uploadSkillAuthImage();
			return;
		}
		if(changeImage){
			showProgressDialog("正在处理···");
			mCurType = 1;
			uploadSkillAuthImage();
			return;
		}
		//相同名称、没有做过图片的修改点击保存直接返回
		finish();
	}
	
	/**
	 * 上传认证图片
	 */
	private void uploadSkillAuthImage() {
		// Walks the slots from mCurType upward and starts an upload for the first slot whose file
		// exists and is non-empty; the method returns there and onPostExecute resumes at the next
		// slot. Slots with no file or an empty one are skipped, and an empty file is deleted. With
		// files only in slots 1 and 3: slot 1 uploads, onPostExecute moves to 2, this loop skips 2
		// and uploads 3, and onPostExecute for slot 3 sends the request.
		while (mCurType <= 3) {

			mImgFile = mImgMap.get(mCurType);
			if (mImgFile != null && mImgFile.length() > 0) {
				final String fileKey = "file";
				String url = PackageUtil.UPLOAD_IMAGE_URL;
				mUploadTask = new ImageUploadTask(this,
						mImgFile.getAbsolutePath(), fileKey, url, null, this);
				mUploadTask.execute();
				return;
			}
			if (mImgFile != null)
				mImgFile.delete();
			// 最后一张时停在3，下面提交认证
			if (mCurType + 1 > 3)
				break;
			mCurType++;
		}
		// Reached when no upload was started from the current slot onward; the loop breaks with
		// mCurType at 3, so the request goes out at once with whatever URLs mUrlMap holds.
		if(mCurType == 3) {
			// A rejected record is edited in place by id; any other state adds a new one.
			if(authState == STATE_FAILURE)
				editSkillAuth();
			else
				submitSkillAuth();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			// Saving depends on the record state; checking and approved states do nothing here.
			if(authState == -1)
				postAuthImages();
			else if(authState == STATE_FAILURE)
				editAuthImages();
			break;
		case R.id.lay_delete_name:
			mEdtName.setText("");
			break;
		case R.id.img_delete1:
			// Deleting clears both the pending file and the URL, so neither the upload nor the
			// request carries the old image.
			mImgMap.remove(1);
			mUrlMap.put(1, "");
			changeImage = true;
			mImg1.setImageResource(R.drawable.my_anli_add);
			mImgDelete1.setVisibility(View.GONE);
			break;
		case R.id.img_delete2:
			mImgMap.remove(2);
			mUrlMap.put(2, "");
			changeImage = true;
			mImg2.setImageResource(R.drawable.my_anli_add);
			mImgDelete2.setVisibility(View.GONE);
			break;
		case R.id.img_delete3:
			mImgMap.remove(3);
			mUrlMap.put(3, "");
			changeImage = true;
			mImg3.setImageResource(R.drawable.my_anli_add);
			mImgDelete3.setVisibility(View.GONE);
			break;
		case R.id.img_certification1:
			// The slot is set before the picker opens, so onActivityResult and setHeadPic fill
			// this slot.
			mCurType = 1;
			mImgFile = SelectImageUtil.setImage(AddSkillAuthActivity.this);
			break;
		case R.id.img_certification2:
			mCurType = 2;
			mImgFile = SelectImageUtil.setImage(AddSkillAuthActivity.this);
			break;
		case R.id.img_certification3:
			mCurType = 3;
			mImgFile = SelectImageUtil.setImage(AddSkillAuthActivity.this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 11.调用相机，处理相机返回结果
		// 12.调用相册，处理相册结果
		if (resultCode == RESULT_OK && requestCode == 10007) {
			// A missing Intent is treated as no pick, and the prepared file is removed.
			if (data == null) {
				if (mImgFile != null)
					mImgFile.delete();
				return;
			}
			// reqCode tells the two sources apart: 10008 shows the prepared file as it was filled,
			// 10009 resolves the picked Uri to a path.
			final int resCode = data.getIntExtra("reqCode", 0);
			if (resCode == 10008) {
				setHeadPic(mImgFile);
			} else if (resCode == 10009) { // 如果是调用相册
				final String path = SelectImageUtil.getImgPathByUri(data.getData(),
						AddSkillAuthActivity.this);
				// In the gallery case the prepared file is unused, so it is deleted and replaced
				// by the picked image's own file. An unresolvable path counts as no pick.
				mImgFile.delete();
				if (path == null) {
					return;
				}
				mImgFile = new File(path);
				setHeadPic(mImgFile);
			}
			// Every handled result except an unresolved gallery path records mImgFile in the
			// current slot and marks the images changed.
			saveNameAuthFile();
		}
	}

	/**
	 * 显示选中的证书图片
	 * 
	 * @param file
	 */
	private void setHeadPic(File file) {
		// The local path is wrapped as a file URI so the image loader can read it; a slot outside
		// 1 to 3 shows nothing.
		final String path = ImageDownloader.Scheme.FILE.wrap(file
				.getAbsolutePath());
		if (mCurType == 1) {
			EImageLoader.getImageLoader(this).displayImage(path, mImg1);
			mImgDelete1.setVisibility(View.VISIBLE);
		} else if (mCurType == 2) {
			EImageLoader.getImageLoader(this).displayImage(path, mImg2);
			mImgDelete2.setVisibility(View.VISIBLE);
		} else if (mCurType == 3) {
			EImageLoader.getImageLoader(this).displayImage(path, mImg3);
			mImgDelete3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 缓存名称认证的资质文件
	 */
	private void saveNameAuthFile() {
		// Replaces any earlier file for the slot, so only the latest pick per slot is uploaded.
		mImgMap.put(mCurType, mImgFile);
		changeImage = true;
	}
	
	/**
	 * Images of checking or approved records are only displayed; a rejected record also copies
	 * their URLs into mUrlMap and shows delete buttons, so an untouched slot is resent with its
	 * old URL.
	 */
	private void setViewData(GetSkillAuthRes response){
		mSkillAuthRes = response;
		SkillAuthBean skillAuth = response.getSkillAuth();
		mEdtName.setText(skillAuth.getSkillName());
		if(!TextUtils.isEmpty(skillAuth.getImage1())){
			EImageLoader.getImageLoader(this).displayImage(skillAuth.getImage1(), mImg1);
			if(authState == STATE_FAILURE){
				mImgDelete1.setVisibility(View.VISIBLE);
				mUrlMap.put(1, skillAuth.getImage1());
			}
		}
		if(!TextUtils.isEmpty(skillAuth.getImage2())){
			EImageLoader.getImageLoader(this).displayImage(skillAuth.getImage2(), mImg2);
			if(authState == STATE_FAILURE){
				mImgDelete2.setVisibility(View.VISIBLE);
				mUrlMap.put(2, skillAuth.getImage2());
			}
		}
		if(!TextUtils.isEmpty(skillAuth.getImage3())){
			EImageLoader.getImageLoader(this).displayImage(skillAuth.getImage3(), mImg3);
			if(authState == STATE_FAILURE){
				mImgDelete3.setVisibility(View.VISIBLE);
				mUrlMap.put(3, skillAuth.getImage3());
			}
		}
	}

	@Override
	public void onResCallback(String key, ResponseBase response) {
		// A result of 0 is a failure for every key: the progress dialog closes, a failed fetch
		// also replaces the content with an error view (code -10001 picks loading_fail_net, others
		// loading_data_fail), and the server message is shown.
		if (response.getResult() == 0) {
			dismissProgressDialog();
			if (key.equals("getSkillAuth")) {
				if (response.getCode() == -10001)
					showHideLoadingView(R.string.loading_fail_net);
				else
					showHideLoadingView(R.string.loading_data_fail);
			}
			Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
		} else if (key.equals("getSkillAuth")) {//查询认证数据成功
			// The cast relies on SkillAuthParser producing a GetSkillAuthRes for this key.
			GetSkillAuthRes res = (GetSkillAuthRes) response;
			showHideLoadingView(0);
			setViewData(res);
		} else if (key.equals("addSkillAuth")) {//提交认证证书成功
			dismissProgressDialog();
			GetAddSkillAuthRes res = (GetAddSkillAuthRes) response;
			addSkillAuthSuccess(res);
			Toast.makeText(this, "上传证书图片成功!", Toast.LENGTH_SHORT).show();
		} else if (key.equals("editSkillAuth")) {//编辑认证证书成功
			dismissProgressDialog();
			editSkillAuthSuccess();
			Toast.makeText(this, "上传证书图片成功!", Toast.LENGTH_SHORT).show();
		} 
	}
	
	/**
	 * 添加认证证书信息成功
	 * @param response
	 */
	private void addSkillAuthSuccess(GetAddSkillAuthRes response){
		// The caller receives a bean built locally from the new id in the response, the trimmed
		// name and the checking state, as a fresh submission awaits review.
		SkillAuthBean bean = new SkillAuthBean();
		bean.setId(response.getAuthId());
		bean.setSkillName(mEdtName.getText().toString().trim());
		bean.setState(STATE_CHECKING);
		Intent intent = new Intent();
		intent.putExtra("skillAuthBean", bean);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 编辑认证证书成功
	 */
	private void editSkillAuthSuccess(){
		// Same as after an add, but the id is the one the screen was opened with.
		SkillAuthBean bean = new SkillAuthBean();
		bean.setId(id);
		bean.setSkillName(mEdtName.getText().toString().trim());
		bean.setState(STATE_CHECKING);
		Intent intent = new Intent();
		intent.putExtra("skillAuthBean", bean);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onProgressUpdate(Integer... progress) {

	}

	@Override
	public void onPostExecute(ResponseBase result) {
		// Clearing the task first means no upload is held while the next slot may start another.
		mUploadTask = null;
		// A result of 1 is a successful upload; its URL goes to the slot under mCurType, which
		// still names the slot that started this task.
		if (result.getResult() == 1) {
			UploadImgRes res = (UploadImgRes) result;
			mUrlMap.put(mCurType, res.getFileUrl());
			if (mCurType == 3) {
				if(authState == STATE_FAILURE)
					editSkillAuth();
				else
					submitSkillAuth();
			} else {
				mCurType++;
				uploadSkillAuthImage();
			}
		} else {
			// On a failed upload the chain stops at that slot; URLs already stored remain, and the
			// next save starts again from slot 1 and uploads every file again.
			dismissProgressDialog();
			Toast.makeText(this, result.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCancelled() {
		
	}
}
