/*
 * Shows a paged list of projects fetched with the "projectIndex" request, ten per page, and lets
 * the user praise or unpraise an entry with the "praiseProject" request. Both requests reply
 * through onResCallback or onResError, which tell them apart by key. pageNum, copyPageNum and
 * isPullDownRefresh carry paging state between the request methods and those callbacks: a
 * pull-down resets to page 1 and saves the old page, reaching the bottom or pulling up moves
 * forward a page, and failures roll the page back. Praise targets wait in a map keyed by project
 * id until their reply arrives; the item is then toggled locally and its row redrawn.
 */
package com.elvifen.engineer.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvifen.engineer.R;
import com.elvifen.engineer.adapter.FindAdapter;
import com.elvifen.engineer.bean.FansBean;
import com.elvifen.engineer.bean.FindIndexBean;
import com.elvifen.engineer.db.DBAccesser;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.local.LoginProfile;
import com.elvifen.engineer.local.UserInfo;
import com.elvifen.engineer.parse.FindIndexParser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.parse.PraiseParser;
import com.elvifen.engineer.response.GetFindIndexResponse;
import com.elvifen.engineer.response.PraiseResponse;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.LogUtil;
import com.elvifen.engineer.util.RequestParamsUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现页面
 */
public class FindFragment extends BaseFragment implements ResCallbackListener,FindAdapter.OnPraiseCallback {
	
	private FindAdapter mAdapter;
	
	/**
	 * Replaced by the server's total on each successful projectIndex reply. While the adapter
	 * holds fewer items than this, loading more stays enabled.
	 */
	private int dataSize=10;//总数据的条数，用于判断是否还能加载更多
	
	/**
	 * Page to request next. It is 1 for the first load and for every pull-down, and goes up by one
	 * for each load-more.
	 */
	private int pageNum=1;//数据分页
	/**
	 * Page saved when a pull-down starts. It is put back if that refresh fails, so paging resumes
	 * where it was.
	 */
	private int copyPageNum=1;//用于数据加载错误的恢复
	
	/**
	 * True from onPullDownToRefresh until its reply is handled. It separates a pull-down from the
	 * first load, since both request page 1.
	 */
	private boolean isPullDownRefresh=false;//是否是下拉刷新 操作
	
	/**
	 * Beans waiting for a praise reply, keyed by project id and created on first use. A second
	 * praise on the same project before a reply replaces the entry; the first reply removes it, so
	 * the second reply finds nothing and changes no row.
	 */
	private Map<String,FindIndexBean> map;//保存执行点赞操作的项目信息bean
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	// 初始化数据
	private void init(){
		// Runs only while loadSuccess is false. Once the first page has loaded, a new call keeps
		// the existing list and sends no request; after an empty or failed first load it builds a
		// new adapter and asks again.
		if(!loadSuccess){
			initView();
			getFindIndexData();
		}
	}

	/**
	 * 初始化布局控件
	 */
	private void initView(){
		// Starts with an empty list; setListViewData fills it when the first page arrives.
		mAdapter=new FindAdapter(mActivity,new ArrayList<FindIndexBean>(),this);
		mListView.setAdapter(mAdapter);
		MyOnRefreshListener2 listener=new MyOnRefreshListener2();
		// The wrapper pauses image loading during scrolling and flinging, then forwards scroll
		// events to the inner listener, which triggers load-more automatically.
		mListView.setOnScrollListener(new PauseOnScrollListener(EImageLoader.getImageLoader(mActivity), true, true, new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					LogUtil.e("FindFragment", "---lastVisiblePosition() = "+view.getLastVisiblePosition()+" adapter.count = "+view.getAdapter().getCount());
					// The last row is visible. If the server has more items, PULL_FROM_END plus
					// setRefreshing starts a bottom refresh that fetches the next page through
					// onPullUpToRefresh; otherwise only pull-down remains.
					if (view.getLastVisiblePosition()==view.getAdapter().getCount()-1) {
						if (mAdapter.getCount()<dataSize) {
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							mListView.setRefreshing();
						}else{
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		}));
		mListView.setOnRefreshListener(listener);
	}
	
	/**
	 * 获取发现首页数据
	 */
	private void getFindIndexData(){
		ParserBase parserBase=new FindIndexParser(mActivity);
		Map<String,String> map=new HashMap<String,String>();
		map.put("pageSize", "10");
		map.put("pageNum", pageNum+"");
		// The reply comes back to this fragment's onResCallback or onResError under the key
		// projectIndex.
		RequestParamsUtils.setRequestParams(mActivity, map, "projectIndex", true, parserBase, this, 
				new ResErrorListener(mActivity, "projectIndex", this));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setHeaderTitle("发现");
		mActivity.setTitleOnClickListener(null);
		mActivity.setTitleArrow(0);
	}

	@Override
	public void onPraise(FindIndexBean findBean,int positon) {
		if (map==null) {
			map=new HashMap<String, FindIndexBean>();
		}
		// Stored before sending so updatePraiseNum can find the bean from the project id that the
		// reply carries.
		map.put(findBean.getProjectId(), findBean);
		requestPraiseEngineer(findBean);
	}
	
	/**
	 * 执行请求点赞请求
	 */
	private void requestPraiseEngineer(FindIndexBean findBean) {
		ParserBase praiseParser=new PraiseParser(mActivity);
		Map<String,String> map=new HashMap<String, String>();
		map.put("projectId", findBean.getProjectId());
		RequestParamsUtils.setRequestParams(mActivity, map, "praiseProject",true, praiseParser, this, 
				new ResErrorListener(mActivity, "praiseProject", this));
	}
	
	/**
	 * 更新点赞信息
	 */
	private void updatePraiseNum(PraiseResponse response) {
		// Praise or cancel is decided by the bean's current isPraise, not by the reply: 1 means
		// the request was a cancel. Ids with no entry are ignored.
		FindIndexBean findBean=map.get(response.getProjectId());
		if (findBean!=null) {
			boolean flag=false;//点赞更新状态
			if (findBean.getIsPraise()==1) {
				flag=cancelPraiseSuc(findBean);
			}else{
				flag=praiseSuccess(findBean);
			}
			map.remove(response.getProjectId());//用完清除
			// False when the logged-in user's record is missing from the local database. The row
			// is then not redrawn and a failure toast is shown.
			if (flag) {
				mAdapter.updateSingleRow(mListView, response.getProjectId());
			}else{
				Toast.makeText(mActivity, "点赞操作失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 本地处理点赞
	 */
	private boolean praiseSuccess(FindIndexBean bean) {
		// Example: a project with praiseTotal 4 and no likers ends with a total of 5 and a list
		// holding only the current user.
		bean.setIsPraise(1);//设置此项目已经被当前用户点赞
		//设置点赞数量加1
		bean.setPraiseTotal(bean.getPraiseTotal()+1);
		List<FansBean> likeList=bean.getVermicelliList();
		// A null list is replaced so the user can be added. An empty list is replaced too, which
		// has no visible effect.
		if (likeList==null||likeList.size()==0) {
			likeList=new ArrayList<FansBean>();
		}
		String phone=LoginProfile.getLoginInfo(mActivity).getPhone();
		// The liker's id, avatar and nickname come from the stored profile for the logged-in phone
		// number. Without that profile no liker can be built, and the method returns false.
		UserInfo userInfo=DBAccesser.getInstance(mActivity).getUserInfo(phone);
		if(userInfo!=null){
			FansBean fansBean=new FansBean();
			fansBean.setEngineerId(userInfo.getEngineerId());
			fansBean.setHeadImage(userInfo.getHeadImage());
			fansBean.setNickname(userInfo.getNickname());
			// Inserted at index 0 so the newest liker comes first.
			likeList.add(0, fansBean);
			bean.setVermicelliList(likeList);
			return true;
		}
		return false;
	}
	
	/**
	 * 本地更新取消点赞操作
	 * @param bean
	 */
	private boolean cancelPraiseSuc(FindIndexBean bean) {
		bean.setIsPraise(0);
		String phone=LoginProfile.getLoginInfo(mActivity).getPhone();
		UserInfo userInfo=DBAccesser.getInstance(mActivity).getUserInfo(phone);
		if (userInfo!=null) {
			// The count drops by one only when a profile was found, which mirrors praiseSuccess.
			bean.setPraiseTotal(bean.getPraiseTotal()-1);
			List<FansBean> likeList=bean.getVermicelliList();
			if (likeList!=null) {
				for (FansBean fansBean:likeList) {
					// Removes the first entry with the user's engineer id. The break leaves the
					// for-each loop at once, because continuing after remove can make the iterator
					// throw ConcurrentModificationException.
					if (fansBean.getEngineerId().equals(userInfo.getEngineerId())) {
						likeList.remove(fansBean);
						break;
					}
				}
			}
			bean.setVermicelliList(likeList);
			return true;
		}
		return false;
	}
	
	/**
	 * 更新数据
	 * @param list
	 */
	private void setListViewData(List<FindIndexBean> list) {
		// Page 1 (the first load or a pull-down) replaces the list; later pages are appended.
		if(pageNum==1){
			mAdapter.resetList(list);//首次加载或下拉刷新，进行reset操作
		}else{
			mAdapter.addMore(list);//否则进行+=操作
		}
		
		mAdapter.notifyDataSetChanged();
		
		// Example: with dataSize 25, the counts after pages 1 and 2 are 10 and 20, so both pull
		// directions stay on. After page 3 the count is 25 and only pull-down remains.
		if (mAdapter.getCount()>=dataSize) {//所有数据已经加载完成
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}else{
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}
	
	@Override
	public void onResCallback(String key, ResponseBase response) {
		// A result of 0 marks a failed reply for either key; any other result is handled as
		// success.
		if (response.getResult()==0) {
			if(key.equals("projectIndex")){
				if (pageNum!=1) {//加载更多时，发生某些原因造成数据加载失败
					// Undoes the increment from onPullUpToRefresh so the same page is requested
					// next time.
					pageNum--;
					loadMoreDataFail(response);
					Toast.makeText(mActivity, "加载更多失败", Toast.LENGTH_SHORT).show();
					return;
				}else{
					if (isPullDownRefresh) {//正在执行下拉刷新操作，但是没有数据返回或者返回错误信息
						pageNum=copyPageNum;//恢复到原来的页码
						pullToRefreshFail(response);
						Toast.makeText(mActivity, "下拉刷新失败", Toast.LENGTH_SHORT).show();
						isPullDownRefresh=false;
						return;
					}else{
						loadSuccess=false;//发生错误时，恢复满足加载条件
						if (response.getCode()==-10001) {
							showHideLoadingView(R.string.loading_fail_net);//显示网络错误提示信息
						}else{
							showHideLoadingView(R.string.loading_data_fail);//显示数据加载错误信息
						}
					}
					
				}
			}
			// Reached after a failed first load and after a failed praise request, and shows the
			// server's message. A failed praise keeps its map entry.
			Toast.makeText(mActivity, response.getMsg(), Toast.LENGTH_SHORT).show();
		}else{
			//请求成功回调
			if(key.equals("projectIndex")){//区分是那一个请求回写数据
				GetFindIndexResponse res=(GetFindIndexResponse)response;
				List<FindIndexBean> list=res.getProjectList();
				// Refreshed on every successful page, so later count checks use the latest total.
				dataSize=res.getDataSize();
				if(pageNum==1){//第一次加载既是：首次进入界面加载or刷新数据
					if (list.size()>0) {
						loadSuccess=true;//首次加载成功，再次进入不显示loading界面
						if (isPullDownRefresh) {//如果是刷新到此处，结束刷新
							mListView.onRefreshComplete();
						}
						showHideLoadingView(0);//进入数据初始化流程
						setListViewData(list);
						isPullDownRefresh=false;//重置刷新状态
					}else{
						if (isPullDownRefresh) {//刷新时没有获取到数据，显示没有数据
							loadSuccess=false;//重置加载状态，下次进入重新加载
							mListView.onRefreshComplete();
							showHideLoadingView(R.string.loading_no_data);
							isPullDownRefresh=false;//重置刷新状态
						}else{
							loadSuccess=false;//重置加载状态，下次进入重新加载
							showHideLoadingView(R.string.loading_no_data);//首次加载界面时没有获取到数据
						}
					}
				}else{
					if (list.size()>0) {//返回了数据
						mListView.onRefreshComplete();//停止加载更多
						setListViewData(list);
					}else{//其他情况说明已经加载到所有数据
						pageNum--;//恢复到加载更多之前的状态
						loadMoreDataFail(response);
						Toast.makeText(mActivity, "加载更多失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}else if(key.equals("praiseProject")){
				updatePraiseNum((PraiseResponse)response);
			}
		}
	}

	@Override
	public void onResError(String key, VolleyError error) {
		// After the base handling, only projectIndex failures change paging state here. Praise
		// failures leave the map entry in place.
		super.onResError(key, error);
		
		if(key.equals("projectIndex")){
			// A load-more failure undoes its page increment and turns both pull directions back
			// on. Dropping from 2 to 1 also passes the next block, which completes the refresh
			// again.
			if (pageNum>1) {//加载更多失败，恢复页码
				pageNum--;
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				mListView.onRefreshComplete();
			}
			// pageNum 1 covers both the first load and a pull-down; only a pull-down has a saved
			// page to restore.
			if (pageNum==1) {//为一表示要么是首次界面加载，要么是刷新页面
				if (isPullDownRefresh) {//下拉刷新
					pageNum=copyPageNum;//恢复到原来的页码
					isPullDownRefresh=false;//重置刷新状态
				}
				mListView.onRefreshComplete();
			}
		}
	}

	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView>{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Puts the current date and time as the last-updated label, on the header layout only
			// (start true, end false).
			String label=DateUtils.formatDateTime(mActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
			
			isPullDownRefresh=true;//表明现在执行的是下拉刷新操作
			copyPageNum=pageNum;//记录原来的页数
			pageNum=1;//重置pageNum
			getFindIndexData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// These labels belong to the footer layout (start false, end true). The pull and
			// release texts are blanked, so only the loading text shows.
			ILoadingLayout startLabels = refreshView.getLoadingLayoutProxy(false,true);
			startLabels.setPullLabel(""); 
			startLabels.setRefreshingLabel("正在载入中...");
			startLabels.setReleaseLabel("");
			pageNum++;//加载更多时的数据
			getFindIndexData();//加载更多时，不需要刷新最后更新label
		}
	}
}
