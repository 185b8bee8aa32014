/*
 * Shows a paged, pull-to-refresh list of OrderBean items fetched with the "index" request, and
 * handles praise toggles and bids on those items. Paging state lives in pageNum, dataSize,
 * copyPageNum and the flags isPullDownRefresh and isOpenScreen. Each trigger (first load, pull
 * down, pull up, refreshData) sets these before calling getHomeIndex, and onResCallback or
 * onResError reads them to decide whether to replace or append data or to roll the page back.
 * Replies for "index", "praiseUser" and "bid" all arrive in onResCallback, which branches on the
 * url string. updateCountdown lowers every order's countdown by one second and redraws rows only
 * while isForeground is set.
 */
package com.elvifen.engineer.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvifen.engineer.R;
import com.elvifen.engineer.activity.AttentionActivity;
import com.elvifen.engineer.adapter.CompeteAdapter;
import com.elvifen.engineer.bean.OrderBean;
import com.elvifen.engineer.listener.ICallback;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.HomeIndexparser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.parse.PraiseUserParser;
import com.elvifen.engineer.response.GetHomeIndexRes;
import com.elvifen.engineer.response.PraiseUserResponse;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.IntentUtil;
import com.elvifen.engineer.util.LogUtil;
import com.elvifen.engineer.util.PackageUtil;
import com.elvifen.engineer.util.RequestParamsUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompeteFragment extends BaseFragment implements AdapterView.OnItemClickListener, ICallback,
        ResCallbackListener, CompeteAdapter.OnPraiseUserListener {
    public final String TAG = "CompeteFragment";
    private CompeteAdapter mAdapter;
    /**
     * True between onResume and onStop; updateCountdown still ticks the data while it is false but
     * skips redrawing.
     */
    private boolean isForeground;

    public CompeteFragment() {
    }

    /**
     * 1-based page sent by getHomeIndex; it is raised before a pull-up request and lowered again
     * on failure.
     */
    private int pageNum = 1;
    /**
     * Total item count reported by the last successful index reply, starting at 10; comparing it
     * with the adapter count decides whether more pages exist.
     */
    private int dataSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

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

    private void init() {
        // loadSuccess belongs to the fragment instance. When the kept view returns after a
        // successful load, the adapter and listeners set up earlier stay in place and no new
        // request is sent.
        if (!loadSuccess) {
            initView();
            getHomeIndex();
        }
    }

    private void initView() {
        mAdapter = new CompeteAdapter(mActivity, new ArrayList<OrderBean>(), false);
        mAdapter.setPraiseUserListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        CompeteOnRefreshListener2 listener = new CompeteOnRefreshListener2();

        mListView.setOnScrollListener(new PauseOnScrollListener(EImageLoader.getImageLoader(mActivity), true, true,
                new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        // When scrolling stops on the last row and fewer items are loaded than
                        // dataSize, the list switches to pull-from-end and is set refreshing. Once
                        // everything is loaded, only pull-down stays enabled. Example: dataSize 25
                        // with 20 items loaded (pages 1 and 2) leaves more to fetch.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
                                if (mAdapter.getCount() < dataSize) {
                                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                    mListView.setRefreshing();
                                } else {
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
     * 请求主页数据
     */
    private void getHomeIndex() {
        ParserBase mParser = new HomeIndexparser(mActivity);
        Map<String, String> map = new HashMap<String, String>();
        // Page size is fixed at 10 here, while the end-of-list checks compare against dataSize
        // from the server.
        map.put("pageSize", 10 + "");
        map.put("pageNum", pageNum + "");
        // Replies reach onResCallback with url "index"; failures go through a ResErrorListener
        // built with the same key and this fragment.
        RequestParamsUtils.setRequestParams(mActivity, map, "index", true, mParser, this,
                new ResErrorListener(mActivity, "index", this));
    }

    @Override
    public void onResume() {
        super.onResume();
        setHeaderTitle("关注+");
        // This fragment is the title's ICallback. onCallback opens AttentionActivity with request
        // code 10019, and an OK result triggers refreshData in onActivityResult.
        mActivity.setTitleOnClickListener(this);
        mActivity.setTitleArrow(0);
        isForeground = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrderBean item = (OrderBean) parent.getAdapter().getItem(position);
        IntentUtil.gotoOrderDetailActivity(mActivity, item);
    }

    /**
     * 设置ListView的数据源。第一页需要reset数据
     */
    private void setListViewData(List<OrderBean> list) {
        // Pull-up stays enabled only while fewer items than dataSize are shown: with dataSize 25,
        // 20 items give BOTH and 25 give PULL_FROM_START.
        if (pageNum == 1) {
            mAdapter.resetList(list);
        } else {
            mAdapter.addMore(list);
        }
        mAdapter.notifyDataSetChanged();
        LogUtil.e(TAG, "---mAdapter.getCount() = " + mAdapter.getCount());
        if (mAdapter.getCount() >= dataSize) {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }


    @Override
    public void onPraiseUser(OrderBean orderBean) {
        requestPraiseUser(orderBean);
    }

    /**
     * 请求点赞/取消点赞
     */
    private void requestPraiseUser(OrderBean orderBean) {
        ParserBase mParser = new PraiseUserParser(mActivity);
        Map<String, String> map = new HashMap<String, String>();
        // Only the user id is sent; updatePraiseNum matches the reply by the user id it carries.
        map.put("userId", orderBean.getUserId());
        RequestParamsUtils.setRequestParams(mActivity, map, "praiseUser", true, mParser, this,
                new ResErrorListener(mActivity, "praiseUser", this));
    }

    /**
     * 点赞/取消点赞成功。刷新列表。
     */
    private void updatePraiseNum(PraiseUserResponse res) {
        List<OrderBean> list = mAdapter.getDataList();
        if (list != null && list.size() > 0) {
            // Every order from the praised user is toggled, since one user can appear on several
            // orders. The direction follows each item's current isPraise (1 means praised), so a
            // count of 3 becomes 2 or 4.
            for (OrderBean orderBean : list) {
                if (orderBean.getUserId().equals(res.getUserId())) {
                    if (orderBean.getIsPraise() == 1) {
                        cancelPraiseSuc(orderBean);
                    } else {
                        praiseSuccess(orderBean);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 点赞成功
     */
    private void praiseSuccess(OrderBean obj) {
        obj.setIsPraise(1);
        obj.setPraiseNum(obj.getPraiseNum() + 1);
    }

    /**
     * 取消点赞
     */
    private void cancelPraiseSuc(OrderBean obj) {
        obj.setIsPraise(0);
        obj.setPraiseNum(obj.getPraiseNum() - 1);
    }

    /**
     * Order whose bid was sent. onBidOrder sets it before the request, and it is read when the bid
     * reply arrives and in onStop.
     */
    private OrderBean mBidOrder;

    private void requestBidOrder(OrderBean orderBean) {
        showProgressDialog("正在处理···");
        // The bid reply is parsed with the praise parser; onResCallback reads only its result,
        // code and message.
        ParserBase mParser = new PraiseUserParser(mActivity);
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderId", orderBean.getOrderId());
        RequestParamsUtils.setRequestParams(mActivity, map, "bid", true, mParser, this,
                new ResErrorListener(mActivity, "bid", this));
    }

    private void setPersonNewMsgFlag(GetHomeIndexRes res) {

        if (res.getIsNewMsg() == 1) {
            mActivity.showNewMsgFlag(true);
        } else {
            mActivity.showNewMsgFlag(false);
        }
    }

    @Override
    public void onResCallback(String url, ResponseBase response) {

        // A result of 0 marks a failed reply; any other value is handled as success.
        if (response.getResult() == 0) {// 失败
            int code = response.getCode();
            if (url.equals("index")) {
                // A failed load-more rolls pageNum back so the next pull-up asks for the same page
                // again; for example page 3 fails and pageNum returns to 2.
                if (pageNum != 1) {// 下拉刷新之外的加载更多请求
                    pageNum--;
                    loadMoreDataFail(response);
                    Toast.makeText(mActivity, "加载更多失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Pull-down saved the shown page in copyPageNum before requesting page 1.
                // Restoring it lets later load-more requests continue from where the list was.
                if (isPullDownRefresh) {
                    pageNum = copyPageNum;
                    pullToRefreshFail(response);
                    Toast.makeText(mActivity, "下拉刷新失败", Toast.LENGTH_SHORT).show();
                    isPullDownRefresh = false;
                    return;
                }
                // A failed refreshData only restores the page and shows the toast, so the current
                // list stays. Otherwise this was the first load, and the loading text shows a
                // failure message, with a separate message for code -10001.
                if (isOpenScreen) {
                    pageNum = copyPageNum;
                    isOpenScreen = false;
                } else {
                    loadSuccess = false;
                    if (response.getCode() == -10001) {
                        showHideLoadingView(R.string.loading_fail_net);
                    } else {
                        showHideLoadingView(R.string.loading_data_fail);
                    }
                }
            } else if (url.equals("bid")) {
                dismissProgressDialog();
                // Code 1053 opens the dialog that leads to the certification screen instead of
                // showing a toast.
                if (code == 1053) {
                    // 未认证
                    showAttestationDialog(response.getMsg());
                    return;
                }
            }
            // All other failures, including index failures that reach this point, show the
            // server's message.
            Toast.makeText(mActivity, response.getMsg(), Toast.LENGTH_SHORT).show();
        } else {
            if (url.equals("index")) {
                GetHomeIndexRes res = (GetHomeIndexRes) response;
                setPersonNewMsgFlag(res);
                List<OrderBean> list = res.getOrderList();
                // dataSize is updated from every successful page, so the end-of-list checks use
                // the latest server total.
                dataSize = res.getDataSize();
                if (pageNum == 1) {// 下拉刷新或者第一次加载数据
                    LogUtil.e(TAG, "---HOME_INDEX--list.size() = " + list.size());
                    // An empty first page clears loadSuccess and shows the no-data text. In the
                    // pull-down case the refresh indicator is also ended.
                    if (list.size() > 0) {// 加载数据成功
                        loadSuccess = true;
                        showHideLoadingView(0);
                        mListView.onRefreshComplete();
                        setListViewData(list);
                        isPullDownRefresh = false;
                        isOpenScreen = false;
                    } else {
                        if (isPullDownRefresh) {
                            loadSuccess = false;
                            mListView.onRefreshComplete();
                            showHideLoadingView(R.string.loading_no_data);
                            isPullDownRefresh = false;
                        } else {
                            loadSuccess = false;
                            isOpenScreen = false;
                            showHideLoadingView(R.string.loading_no_data);
                        }
                    }
                } else {// 加载更多的操作
                    if (list.size() > 0) {
                        mListView.onRefreshComplete();
                        setListViewData(list);
                    } else {
                        // An empty later page is handled like a failed load-more: the page is
                        // rolled back and both pull directions are enabled again.
                        pageNum--;
                        loadMoreDataFail(response);
                        Toast.makeText(mActivity, "加载更多失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (url.equals("praiseUser")) {
                updatePraiseNum((PraiseUserResponse) response);
            } else if (url.equals("bid")) {
                dismissProgressDialog();
                // Marking the order as bidding lets onStop remove it from the list when the
                // fragment next stops.
                mBidOrder.setBidding(true);
                // The chat id is PackageUtil.HX_USER_PREFIX followed by the order owner's phone.
                String hxId = PackageUtil.HX_USER_PREFIX + mBidOrder.getUserPhone();
                IntentUtil.gotoBiddingChatActivity(mActivity, mBidOrder.getOrderId(), hxId, mBidOrder.getHeadImage());
            }
        }
    }

    private void removeBidOrder() {
        // dataSize drops by one with the removed row, so the comparison against the adapter count
        // stays aligned.
        dataSize--;
        List<OrderBean> list = mAdapter.getDataList();
        list.remove(mBidOrder);
        mBidOrder = null;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResError(String url, VolleyError error) {
        // The base call dismisses the progress dialog, which also covers a failed bid.
        super.onResError(url, error);
        if (url.equals("index")) {
            // A failed load-more steps back one page and re-enables both directions. If that
            // brings pageNum to 1, or the failure was on page 1, the branch below also runs: it
            // restores copyPageNum for a pull-down or refreshData and ends the refresh indicator.
            if (pageNum > 1) {
                pageNum--;
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                mListView.onRefreshComplete();
            }
            if (pageNum == 1) {
                if (isPullDownRefresh) {
                    pageNum = copyPageNum;
                    isPullDownRefresh = false;
                } else if (isOpenScreen) {
                    pageNum = copyPageNum;
                    isOpenScreen = false;
                }
                mListView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onCallback(Object... objects) {
        Intent intent = new Intent(mActivity, AttentionActivity.class);
        // 10019 is the code that onActivityResult matches.
        startActivityForResult(intent, 10019);
    }

    @Override
    public void onBidOrder(OrderBean orderBean) {
        mBidOrder = orderBean;
        requestBidOrder(orderBean);
    }

    @Override
    public void onStop() {
        super.onStop();
        isForeground = false;
        // Only an order whose bid succeeded is removed; a bid still waiting for its reply leaves
        // the order in the list.
        if (mBidOrder != null && mBidOrder.isBidding()) {
            removeBidOrder();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private int copyPageNum;
    private boolean isPullDownRefresh = false;
    private boolean isOpenScreen = false;

    class CompeteOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The time of this pull becomes the header's last-updated label.
            String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            ILoadingLayout startLabels = refreshView.getLoadingLayoutProxy(true, false);
            startLabels.setLastUpdatedLabel(label);
            isPullDownRefresh = true;
            // The current page is saved so a failed refresh can restore it, and then page 1 is
            // requested.
            copyPageNum = pageNum;
            pageNum = 1;
            getHomeIndex();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            final ILoadingLayout endLabels = refreshView.getLoadingLayoutProxy(false, true);
            endLabels.setPullLabel("");
            endLabels.setRefreshingLabel("正在载入中...");
            endLabels.setReleaseLabel("");
            // The page is advanced before the request; the failure paths in onResCallback and
            // onResError decrement it again.
            pageNum++;
            getHomeIndex();
        }
    }

    private void showAttestationDialog(String msg) {
        final Dialog dialog = new Dialog(mActivity, R.style.engineer_NoFullScreenDialog);
        View view = initClearDialog(dialog, msg);
        dialog.setContentView(view);
        int[] wh = CommonUtil.getScreenWH(mActivity);
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // The dialog width is 80% of the first value from getScreenWH; for example 720 gives 576.
        p.width = (int) (wh[0] * 0.8);
        dialog.setContentView(view, p);
        dialog.show();
    }

    private View initClearDialog(final Dialog dialog, String msg) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.logout_dialog, null);
        TextView okView = (TextView) view.findViewById(R.id.quit_ok);
        TextView dialog_content = (TextView) view.findViewById(R.id.logout_content);
        dialog_content.setText(msg);
        TextView cancelView = (TextView) view.findViewById(R.id.quit_cancel);
        okView.setText("去认证");
        okView.setTextColor(Color.RED);
        cancelView.setText("返回");
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                IntentUtil.gotoCertificationInfoActivity(mActivity);
                dialog.cancel();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
        return view;
    }

    @Override
    public void updateCountdown() {
        super.updateCountdown();
        if (mAdapter != null) {
            List<OrderBean> list = mAdapter.getDataList();
            if (list == null || list.size() == 0) {
                return;
            }
            for (OrderBean orderBean : list) {
                // Each tick subtracts 1000 ms, and any result below 1000 is clamped to 0: 2500
                // becomes 1500, while 1500 becomes 0 because 500 is under 1000.
                long sub = orderBean.getCountdown() - 1000;
                if (sub >= 1000) {
                    orderBean.setCountdown(sub);
                } else {
                    orderBean.setCountdown(0);
                }
            }
            if (isForeground) {
                mAdapter.updateItemCountdown(mListView);
            }
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Works like a pull-down but sets isOpenScreen, so a failure keeps the current list and
        // restores the saved page.
        copyPageNum = pageNum;
        isOpenScreen = true;
        pageNum = 1;
        getHomeIndex();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 10019) {
            // Followed categories may have changed, so the list reloads from page 1.
            refreshData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
