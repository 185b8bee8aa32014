/*
 * Screen for writing and publishing a case: a title, a description, up to four images and tags
 * picked from industry-grouped grids that are loaded from the server. On start it requests
 * "addProject" and fills a ListView whose two header views hold the form; a floating copy of the
 * tag bar appears once the first header scrolls away. Each image slot is picked through
 * SelectImageUtil, and onActivityResult stores the chosen file under the current slot. Publishing
 * checks the text fields, then uploads the slot files one at a time, with onPostExecute recording
 * each URL and moving on, and finally sends "addProjectSubmit"; on success a ProjectBean goes back
 * to the caller. mCurType and mImgFile are shared by both the picking flow and the uploading flow.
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
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvifen.engineer.R;
import com.elvifen.engineer.adapter.ProjectTypeAdapter;
import com.elvifen.engineer.adapter.TagGridAdapter;
import com.elvifen.engineer.bean.IndustryBean;
import com.elvifen.engineer.bean.IndustryTagBean;
import com.elvifen.engineer.bean.ProjectBean;
import com.elvifen.engineer.listener.IAsyncTaskListener;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.AddProjectParser;
import com.elvifen.engineer.parse.AddProjectSubmitParser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.GetAddProjectRes;
import com.elvifen.engineer.response.GetAddProjectSubmitRes;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.response.UploadImgRes;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.DateTimeUtils;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.ImageUploadTask;
import com.elvifen.engineer.util.LogUtil;
import com.elvifen.engineer.util.PackageUtil;
import com.elvifen.engineer.util.RequestParamsUtils;
import com.elvifen.engineer.util.SelectImageUtil;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddExperienceActivity extends BaseActivity implements
		ResCallbackListener, View.OnClickListener, TagGridAdapter.OnSelectListener, IAsyncTaskListener<Integer, ResponseBase> {
	private ListView mTypeListView;
	private ProjectTypeAdapter mAdapter;

	private EditText mEdtTitle;
	private ImageView imgDel;
	private TextView mTxtTags;
	private EditText mEdtDes;
	private ImageView mImage1, mImage2, mImage3, mImage4;
	private ImageView mImgDelete1, mImgDelete2, mImgDelete3, mImgDelete4;
	private View mProjDelView, mFloatDelView;
	/**
	 * Local image file per slot 1 to 4: filled by saveProjectFile after a pick and emptied by the
	 * delete buttons.
	 */
	private SparseArray<File> mImgMap;
	private ImageUploadTask mUploadTask;
	/**
	 * Uploaded URL per slot, created on the first successful upload; submitProject and
	 * setReturnData read slots 1 to 4 from it.
	 */
	private SparseArray<String> mUrlMap;
	/**
	 * File prepared for the pending pick, later reused by uploadProjectImage as the file currently
	 * being uploaded.
	 */
	private File mImgFile;
	/**
	 * Current image slot, 1 to 4: set by an image click before picking and stepped by the upload
	 * chain; setHeadPic, saveProjectFile and onPostExecute all read it.
	 */
	private int mCurType = 1;
	/**
	 * Selected tag names, kept in step with typeIdList; onSelect creates both lists lazily.
	 */
	private List<String> tagList;
	private List<String> typeIdList;

	/**
	 * 悬浮视图
	 */
	private View mFloatView;
	private TextView mTagFloat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pending pick is restored only when onSaveInstanceState stored one, and the slot is
		// saved together with the file.
		if (savedInstanceState != null && savedInstanceState.containsKey("imgFile")) {
			mImgFile = new File(savedInstanceState.getString("imgFile"));
			mCurType = savedInstanceState.getInt("curType");
		}
		initView();
		getIndustryTypeList();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  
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
		View v = LayoutInflater.from(this).inflate(R.layout.add_experience_layout, null);
		setActivityContent(v);
		
		mFloatView = v.findViewById(R.id.float_view);
		mTagFloat = (TextView) v.findViewById(R.id.float_project_tags);
		mFloatDelView = v.findViewById(R.id.float_lay_delete_tag); 
		
		mTypeListView = (ListView) v.findViewById(R.id.proj_type_listView);
		// ListView头视图
		View headView = View.inflate(this, R.layout.add_experience_head1, null);
		// The two headers take list positions 0 and 1, ahead of the adapter's industry rows; the
		// scroll listener below relies on this.
		mTypeListView.addHeaderView(headView);
		
		View tagHeadView = View.inflate(this, R.layout.add_experience_head2, null);
		mTypeListView.addHeaderView(tagHeadView);

		mEdtTitle = (EditText) headView.findViewById(R.id.edt_project_title);
		// Shows the clear button only while the title has text; imgDel is looked up just below,
		// and the watcher fires only on later edits, when it is already set.
		mEdtTitle.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!TextUtils.isEmpty(s)){
                    imgDel.setVisibility(View.VISIBLE);
                }else {
                    imgDel.setVisibility(View.GONE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
		imgDel = (ImageView) headView.findViewById(R.id.delete_title);
		mEdtDes = (EditText) headView.findViewById(R.id.edt_project_des);
		
		mImage1 = (ImageView) headView.findViewById(R.id.project_image1);
		mImage2 = (ImageView) headView.findViewById(R.id.project_image2);
		mImage3 = (ImageView) headView.findViewById(R.id.project_image3);
		mImage4 = (ImageView) headView.findViewById(R.id.project_image4);
		
		mImgDelete1 = (ImageView) headView.findViewById(R.id.iv_project_delete1);
		mImgDelete2 = (ImageView) headView.findViewById(R.id.iv_project_delete2);
		mImgDelete3 = (ImageView) headView.findViewById(R.id.iv_project_delete3);
		mImgDelete4 = (ImageView) headView.findViewById(R.id.iv_project_delete4);

		mTxtTags = (TextView) tagHeadView.findViewById(R.id.project_tags);
		mProjDelView = tagHeadView.findViewById(R.id.project_lay_delete_tag);
		
		mTxtTitle.setText("我的案例");
		mBackView.setVisibility(View.VISIBLE);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("发布");
		mBtnRight.setOnClickListener(this);
		imgDel.setOnClickListener(this);
		mImage1.setOnClickListener(this);
		mImage2.setOnClickListener(this);
		mImage3.setOnClickListener(this);
		mImage4.setOnClickListener(this);
		
		mImgDelete1.setOnClickListener(this);
		mImgDelete2.setOnClickListener(this);
		mImgDelete3.setOnClickListener(this);
		mImgDelete4.setOnClickListener(this);
		mFloatDelView.setOnClickListener(this);
		mProjDelView.setOnClickListener(this);
		
		setImageLayoutParams();

		// Starts empty; setListViewData fills it when the industry list arrives.
		mAdapter = new ProjectTypeAdapter(this, new ArrayList<IndustryBean>(),
				this, mTypeListView);
		mTypeListView.setAdapter(mAdapter);
		
		mTypeListView.setOnScrollListener(new AbsListView.OnScrollListener () {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Once the first header has scrolled off, the floating tag bar is shown so the
				// tags stay reachable.
				if(firstVisibleItem >= 1) {
					mFloatView.setVisibility(View.VISIBLE);
				} else {
					mFloatView.setVisibility(View.GONE);
				}
			}
			
		});
	}

	private void setImageLayoutParams() {
		int imgPadding = getResources().getDimensionPixelSize(
				R.dimen.add_project_padding_left_right);
		int marginW = getResources().getDimensionPixelSize(
				R.dimen.add_project_image_margin);
		int[] widthAndHeight = CommonUtil.getScreenWH(this);
		// The four square images share the width left after the side padding and five margins,
		// e.g. width 1080, padding 30, margin 10 gives (1080 - 60 - 50) / 4 = 242 px.
		int imgW = (widthAndHeight[0] - imgPadding * 2 - marginW * 5) / 4;

		// One params object serves all four image views.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imgW,
				imgW);
		mImage1.setLayoutParams(params);
		mImage2.setLayoutParams(params);
		mImage3.setLayoutParams(params);
		mImage4.setLayoutParams(params);
	}

	private void getIndustryTypeList() {
		ParserBase parser = new AddProjectParser(this);
		// The reply arrives in onResCallback under "addProject"; errors go through
		// ResErrorListener under the same method name.
		RequestParamsUtils.setRequestParams(this, null, "addProject", true,
				parser, this, new ResErrorListener(this, "addProject", this));
	}

	private void setListViewData(List<IndustryBean> datas) {
		mAdapter.resetList(datas);
		mAdapter.notifyDataSetChanged();
	}

	private void submitProject() {
		ParserBase parser = new AddProjectSubmitParser(this);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("title", mEdtTitle.getText().toString().trim());
		paramsMap.put("description", mEdtDes.getText().toString().trim());
		// Type ids and tag names are sent as comma-joined strings.
		paramsMap.put("typeIds", getTypeIds());
		paramsMap.put("tags", mTxtTags.getText().toString().trim());
		// SparseArray.get yields null for a slot with no uploaded URL; an empty string is sent
		// only when no image was uploaded at all.
		paramsMap.put("image1", (mUrlMap != null) ? mUrlMap.get(1) : "");
		paramsMap.put("image2", (mUrlMap != null) ? mUrlMap.get(2) : "");
		paramsMap.put("image3", (mUrlMap != null) ? mUrlMap.get(3) : "");
		paramsMap.put("image4", (mUrlMap != null) ? mUrlMap.get(4) : "");
		RequestParamsUtils.setRequestParams(this, paramsMap, "addProjectSubmit",
				true, parser, this, new ResErrorListener(this,
						"addProjectSubmit", this));
	}

	/**
	 * Checks the title, then the description, then the tags, stopping with a toast at the first
	 * empty one; otherwise it shows progress and starts the upload chain.
	 */
	private void publishProject() {
		String title = mEdtTitle.getText().toString().trim();
		String description = mEdtDes.getText().toString().trim();
		String tags = mTxtTags.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(this, "案例标题不能为空！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(description)) {
			Toast.makeText(this, "案例描述不能为空！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(tags)) {
			Toast.makeText(this, "请选择标签！", Toast.LENGTH_SHORT).show();
		} else {
			showProgressDialog("正在发布案例···");
			// The chain always starts at slot 1, whatever slot the last pick used.
			mCurType = 1;
			uploadProjectImage();
		}
	}

	/**
	 * Finds the next slot, from mCurType on, that holds a non-empty file, uploads it and returns
	 * at once; onPostExecute resumes the chain from there.
	 */
	private void uploadProjectImage() {
		if (mImgMap != null && mImgMap.size() > 0) {
			while(mCurType <= 4) {
				mImgFile = mImgMap.get(mCurType);
				if (mImgFile != null && mImgFile.length() > 0) {
					String fileKey = "file";
					String uploadUrl = PackageUtil.UPLOAD_IMAGE_URL;
					mUploadTask = new ImageUploadTask(this,
							mImgFile.getAbsolutePath(), fileKey, uploadUrl,
							null, this);
					mUploadTask.execute();
					return;
				} else {
					// A missing or empty file is deleted and its slot skipped.
					if (mImgFile != null) {
						mImgFile.delete();
					}
					// This break is the loop's only exit and leaves mCurType at 4, so
					// submitProject follows; e.g. with files only in slots 1 and 3, slot 1
					// uploads, slot 2 is skipped, slot 3 uploads, and slot 4 breaks and submits.
					if ((mCurType + 1) > 4) {
						break;
					}
					mCurType += 1;
				}
			}
			if(mCurType == 4) {
				submitProject();
			}
		} else {
			// With no image picked, the text is submitted directly.
			submitProject();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_title:
			mEdtTitle.setText("");
			break;
		case R.id.project_image1:
			mCurType = 1;
			// setImage returns the file prepared for this pick; the picture itself comes back
			// through onActivityResult.
			mImgFile = SelectImageUtil.setImage(this);
			break;
		case R.id.iv_project_delete1:
			// Clearing a slot drops both its file and any uploaded URL, so the next publish
			// neither uploads nor sends it.
			mImgMap.remove(1);
			if (mUrlMap != null)
				mUrlMap.remove(1);
			mImage1.setImageResource(R.drawable.my_anli_add);
			mImgDelete1.setVisibility(View.GONE);
			break;
		case R.id.project_image2:
			mCurType = 2;
			mImgFile = SelectImageUtil.setImage(this);
			break;
		case R.id.iv_project_delete2:
			mImgMap.remove(2);
			if (mUrlMap != null)
				mUrlMap.remove(2);
			mImage2.setImageResource(R.drawable.my_anli_add);
			mImgDelete2.setVisibility(View.GONE);
			break;
		case R.id.project_image3:
			mCurType = 3;
			mImgFile = SelectImageUtil.setImage(this);
			break;
		case R.id.iv_project_delete3:
			mImgMap.remove(3);
			if (mUrlMap != null)
				mUrlMap.remove(3);
			mImage3.setImageResource(R.drawable.my_anli_add);
			mImgDelete3.setVisibility(View.GONE);
			break;
		case R.id.project_image4:
			mCurType = 4;
			mImgFile = SelectImageUtil.setImage(this);
			break;
		case R.id.iv_project_delete4:
			mImgMap.remove(4);
			if (mUrlMap != null)
				mUrlMap.remove(4);
			mImage4.setImageResource(R.drawable.my_anli_add);
			mImgDelete4.setVisibility(View.GONE);
			break;
		// The delete views in the header and in the floating bar clear the same selection.
		case R.id.project_lay_delete_tag:
			clearSelectedTags();
			break;
		case R.id.float_lay_delete_tag:
			clearSelectedTags();
			break;
		case R.id.btn_right:
			publishProject();
			break;
		}
	}
	
	/**
	 * Empties both tag texts and both lists, resets every tag grid's selection, and hides both
	 * delete views.
	 */
	private void clearSelectedTags() {
		mTxtTags.setText("");
		mTagFloat.setText("");
		tagList.clear();
		typeIdList.clear();
		List<TagGridAdapter> tagAdapters = mAdapter.getTagAdapters();
		if(tagAdapters != null) {
			for (TagGridAdapter adapter : tagAdapters) {
				adapter.initSelectList();
			}
		}
		mAdapter.notifyDataSetChanged();
		mFloatDelView.setVisibility(View.GONE);
		mProjDelView.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 当相册或照相机执行结束..程序会返回到当前方法，可以在此获取返回的实际
		if (resultCode == RESULT_OK
				&& requestCode == 10007) {
			if (data == null) {// 从相机返回时不携带数据（预先为uri指定了路径）
				if (mImgFile != null) {
					mImgFile.delete();// 如果执行到这里，说明拍照时被取消了
				}
			} else {
				// The reqCode extra tells which source returned the picture.
				int resCode = data.getIntExtra("reqCode", 0);
				// Keeps the prepared file and shows it in the current slot.
				if (resCode == 10008) {
					// 照相时若未选择照片则使用uri
					setHeadPic(mImgFile);
				} else if (resCode == 10009) {
					// 拍照或照相若用户选择了照片，则使用前者
					String path = SelectImageUtil.getImgPathByUri(data.getData(), this);
					// Once a gallery path is known, the prepared temporary file is not used, so it
					// is deleted before mImgFile is replaced.
					mImgFile.delete();// 在选择了相册的照片时，删除在sd卡上指定路径生成的临时
					// With no resolvable path, the slot is left as it was and nothing is stored.
					if (path == null) {
						return;
					}
					mImgFile = new File(path);
					setHeadPic(mImgFile);
				}
				// Stores mImgFile under the current slot so that publishing uploads it.
				saveProjectFile();
			}
		}
	}

	private void setHeadPic(File file) {
		// Wraps the absolute path as a file URI for the image loader.
		String imageUri = ImageDownloader.Scheme.FILE.wrap(file
				.getAbsolutePath());
		// 设置图片
		if(mCurType == 1) {
			EImageLoader.getImageLoader(this).displayImage(imageUri, mImage1);
			mImgDelete1.setVisibility(View.VISIBLE);
		} else if(mCurType == 2) {
			EImageLoader.getImageLoader(this).displayImage(imageUri, mImage2);
			mImgDelete2.setVisibility(View.VISIBLE);
		} else if(mCurType == 3) {
			EImageLoader.getImageLoader(this).displayImage(imageUri, mImage3);
			mImgDelete3.setVisibility(View.VISIBLE);
		} else if(mCurType == 4) {
			EImageLoader.getImageLoader(this).displayImage(imageUri, mImage4);
			mImgDelete4.setVisibility(View.VISIBLE);
		}
	}

	private void saveProjectFile() {
		if (mImgMap == null) {
			mImgMap = new SparseArray<File>();
		}
		// Replaces any file already held for this slot.
		mImgMap.put(mCurType, mImgFile);
	}

	@Override
	public int getSelectCount() {
		return (tagList != null) ? tagList.size() : 0;
	}

	/**
	 * pos is the industry row's position; the tag's name and that row's type id are added or
	 * removed together, then the names are joined for both tag views.
	 */
	@Override
	public void onSelect(IndustryTagBean bean, int pos, boolean isSelect) {
		if (tagList == null) {
			tagList = new ArrayList<String>();
		}
		if (typeIdList == null) {
			typeIdList = new ArrayList<String>();
		}
		IndustryBean item = (IndustryBean) mAdapter.getItem(pos);
		if (isSelect) {
			tagList.add(bean.getTagName());
			// A type id is added once per selected tag, so two tags from one industry add it
			// twice, and deselecting one removes only one copy.
			typeIdList.add(item.getTypeId());
		} else {
			tagList.remove(bean.getTagName());
			typeIdList.remove(item.getTypeId());
		}
		StringBuffer sb = new StringBuffer();
		// E.g. tags A and B build "A,B,", and the trailing comma is cut to give "A,B"; no tags
		// give "".
		for (String s : tagList) {
			sb.append(s).append(",");
		}
		String tag = "";
		if (sb.length() > 0) {
			tag = sb.substring(0, sb.length() - 1);
		}
		LogUtil.e("---tag = " + tag);
		mTxtTags.setText(tag);
		mTagFloat.setText(tag);
		// The delete views show only while some tag is selected.
		if(!TextUtils.isEmpty(tag)) {
			mFloatDelView.setVisibility(View.VISIBLE);
			mProjDelView.setVisibility(View.VISIBLE);
		} else {
			mFloatDelView.setVisibility(View.GONE);
			mProjDelView.setVisibility(View.GONE);
		}
	}

	/**
	 * Joins typeIdList with commas in the same way; an empty list, or one never created, gives "".
	 */
	private String getTypeIds() {
		String tagIds = "";
		if (typeIdList != null) {
			StringBuffer sb = new StringBuffer();
			for (String s : typeIdList) {
				sb.append(s).append(",");
			}
			if (sb.length() > 0) {
				tagIds = sb.substring(0, sb.length() - 1);
			}
		}
		return tagIds;
	}

	@Override
	public void onResCallback(String method, ResponseBase response) {
		if (response.getResult() == 0) { // 接口定义，result 0代表失败
			// A failed submit only closes the progress dialog; a failed list load shows a network
			// or generic error state; either way the server message is toasted.
			if (method.equals("addProjectSubmit")) {
				dismissProgressDialog();
			} else if (method.equals("addProject")) {
				// -10001 selects the network-failure text, and any other code the generic one.
				if (response.getCode() == -10001) {
					showHideLoadingView(R.string.loading_fail_net);
				} else {
					showHideLoadingView(R.string.loading_data_fail);
				}
			}
			Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
		} else {
			if (method.equals("addProject")) {
				GetAddProjectRes res = (GetAddProjectRes) response;
				List<IndustryBean> datas = res.getTypeList();
				// An empty list shows the no-data state instead of the list.
				if (datas.size() > 0) {
					showHideLoadingView(0);
					setListViewData(datas);
				} else {
					showHideLoadingView(R.string.loading_no_data);
				}
			} else if (method.equals("addProjectSubmit")) {
				dismissProgressDialog();
				GetAddProjectSubmitRes res = (GetAddProjectSubmitRes) response;
				// setReturnData also ends the screen.
				setReturnData(res);
				Toast.makeText(this, "发布案例成功!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Builds the returned ProjectBean from the form and the uploaded URLs, with the current time
	 * and zero praises, and hands it back under "projectBean" with RESULT_OK.
	 */
	private void setReturnData(GetAddProjectSubmitRes response) {
		ProjectBean bean = new ProjectBean();
		bean.setProjectId(response.getProjectId());
		bean.setTitle(mEdtTitle.getText().toString().trim());
		bean.setTags(mTxtTags.getText().toString().trim());
		bean.setDescription(mEdtDes.getText().toString().trim());
		bean.setImage1((mUrlMap != null) ? mUrlMap.get(1) : "");
		bean.setImage2((mUrlMap != null) ? mUrlMap.get(2) : "");
		bean.setImage3((mUrlMap != null) ? mUrlMap.get(3) : "");
		bean.setImage4((mUrlMap != null) ? mUrlMap.get(4) : "");
		bean.setCreateTime(DateTimeUtils.getFormatTime(System.currentTimeMillis(),DateTimeUtils.FORMAT_LONG));
		bean.setPraiseNumber(0);
		Intent data = new Intent();
		data.putExtra("projectBean", bean);
		this.setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onProgressUpdate(Integer... values) {
		
	}

	@Override
	public void onPostExecute(ResponseBase result) {
		// The finished task is released before the result is handled.
		mUploadTask = null;
		// 1 means the upload succeeded: the URL is kept under the slot just uploaded, then the
		// chain moves to the next slot or, after slot 4, submits.
		if(result.getResult() == 1) {
			if(mUrlMap == null) {
				mUrlMap = new SparseArray<String>();
			}
			UploadImgRes res = (UploadImgRes) result;
			mUrlMap.put(mCurType, res.getFileUrl());
			if(mCurType == 4) {
				submitProject();
			} else {
				mCurType += 1;
				uploadProjectImage();
			}
		} else {
			// On failure the chain stops; mCurType stays at the failed slot until the next publish
			// resets it to 1.
			dismissProgressDialog();
			Toast.makeText(this, result.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCancelled() {
		
	}

}
