/*
 * Base fragment that builds one shared layout (a content area, a pull-to-refresh list and a
 * loading text) and gives subclasses helpers to swap content, show status text, show a progress
 * dialog, end list refreshes after failures and queue network requests. onCreate caches the host
 * activity, which must be a BaseFragmentActivity, and its inflater. onCreateView inflates the
 * layout once and reuses it when the view is recreated. Requests added through executeRequest go
 * to RequestManager together with this fragment, and onStop passes the same fragment to cancelAll.
 * A request error only dismisses the progress dialog; subclasses extend onResError,
 * updateCountdown and refreshData.
 */
package com.elvifen.engineer.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.elvifen.engineer.R;
import com.elvifen.engineer.activity.BaseFragmentActivity;
import com.elvifen.engineer.listener.OnResErrorListener;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class BaseFragment extends Fragment implements OnResErrorListener {

    protected BaseFragmentActivity mActivity;

    protected LayoutInflater mInflater;

    private View mView;

    protected LinearLayout mLayContent;

    protected PullToRefreshListView mListView;

    protected TextView mTxtLoading;

    protected boolean loadSuccess = false;

    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host is not a BaseFragmentActivity;
        // setHeaderTitle and getBaseFragmentActivity depend on this cached reference.
        mActivity = (BaseFragmentActivity) getActivity();
        mInflater = mActivity.getLayoutInflater();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept in mView when the fragment's view is destroyed, so the adapter,
        // list and loaded data survive. A view that still has a parent cannot be added to a new
        // container, so the else branch detaches it first.
        if (mView == null) {
            // Inflated with a null parent so the root is returned unattached and the container
            // passed in by the fragment manager attaches it.
            mView = inflater.inflate(R.layout.fragment_base, null);
            mLayContent = (LinearLayout) mView.findViewById(R.id.lay_content);
            mListView = (PullToRefreshListView) mView.findViewById(R.id.listview);
            mTxtLoading = (TextView) mView.findViewById(R.id.txt_loading);
            mTxtLoading.setOnClickListener(null);
            // Pulling stays off until a subclass sets a mode once it has data.
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }


    protected void setHeaderTitle(String title) {
        mActivity.setHeaderTitle(title);
    }


    public void setContentView(View view) {
        mLayContent.removeAllViews();
        mLayContent.addView(view);
    }

    protected void showHideLoadingView(int resDataId) {
        // 0 means hide; any other value is a string resource id shown as the status text, for
        // example R.string.loading_no_data.
        if (resDataId != 0) {
            mTxtLoading.setText(resDataId);
            mTxtLoading.setVisibility(View.VISIBLE);
        } else {
            mTxtLoading.setVisibility(View.GONE);
        }
    }


    public BaseFragmentActivity getBaseFragmentActivity() {
        return mActivity;
    }


    public void showProgressDialog(String msg) {
        // Any earlier dialog is dismissed first, so mProgressDialog only ever holds the dialog
        // currently shown.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        RequestManager.cancelAll(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
    }

    protected void pullToRefreshFail(ResponseBase res) {
        // For code -10001 the refresh indicator is ended after a one-second delay; any other code
        // ends it at once.
        if (res.getCode() == -10001) {
            this.mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            }, 1000);
        } else {
            mListView.onRefreshComplete();
        }
    }

    protected void loadMoreDataFail(ResponseBase res) {
        if (res.getCode() == -10001) {
            this.mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                    // After a failed load-more both pull directions are enabled again so the user
                    // can retry either way.
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }, 1000);
        } else {
            mListView.onRefreshComplete();
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * Empty hooks that a subclass overrides for periodic countdown ticks and for reloading its
     * data.
     */
    public void updateCountdown() {
    }

    public void refreshData() {
    }

    protected void executeRequest(Request<?> request) {
        RequestManager.addRequest(request, this);
    }


    @Override
    public void onResError(String type, VolleyError error) {
        dismissProgressDialog();
    }


}
