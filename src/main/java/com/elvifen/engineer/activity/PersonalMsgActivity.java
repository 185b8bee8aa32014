/*
 * Displays three server-backed lists (notices, messages and private letters) in one
 * pull-to-refresh list, switching between them with three tabs. mCurType selects which list
 * getMessageList requests and which adapter setListviewData fills. pageNum and dataSize drive
 * paged loading: each pull-up increments pageNum, a failed or empty page rolls it back, and
 * pull-up is disabled once the adapter holds dataSize rows. All server replies arrive in
 * onResCallback and are dispatched by request tag. Private letters can be answered or deleted
 * through small dialogs, and a runtime broadcast receiver or a new intent either reloads the list
 * or shows the notice badge.
 */
package com.elvifen.engineer.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.elvifen.engineer.R;
import com.elvifen.engineer.adapter.MessageAdapter;
import com.elvifen.engineer.adapter.PrivateLetterAdapter;
import com.elvifen.engineer.bean.MessageBean;
import com.elvifen.engineer.bean.PrivateLetterBean;
import com.elvifen.engineer.listener.ResCallbackListener;
import com.elvifen.engineer.listener.ResErrorListener;
import com.elvifen.engineer.parse.GetMessagesParser;
import com.elvifen.engineer.parse.ParserBase;
import com.elvifen.engineer.response.GetMessagesResponse;
import com.elvifen.engineer.response.ResponseBase;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.IntentUtil;
import com.elvifen.engineer.util.LogUtil;
import com.elvifen.engineer.util.RequestParamsUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own tab-click, server-response, private-letter-action and list-item
 * listener, so every callback works on the same fields below.
 */
public class PersonalMsgActivity extends BaseActivity implements
        View.OnClickListener, ResCallbackListener, PrivateLetterAdapter.OnPriMsgListener,
        AdapterView.OnItemClickListener {

    /**
     * Total item count the server reports for the current list, compared with the adapter count to
     * decide whether more pages exist; starts at 0 and is overwritten by every successful list
     * reply.
     */
    private int dataSize = 0;
    private MessageAdapter mMsgAdapter;
    /**
     * Notices use the same adapter class as messages but a separate instance, so each tab keeps
     * its own loaded rows.
     */
    private MessageAdapter mNoticeAdapter;
    /**
     * 1-based page to request; reset to 1 on tab switches and notice reloads, incremented by
     * pull-up and decremented again when that page fails or comes back empty.
     */
    private int pageNum = 1;
    // 0: messages, 1: private letters, 2: notices
    private int mCurType = 2;

    private PrivateLetterAdapter mPrivateAdapter;
    /**
     * Letter whose deletion was last requested, set in onDelete so delPrivateLetterSuccess knows
     * which row to remove.
     */
    private PrivateLetterBean mCurDelLetter;
    private NoticeReceiver mNoticeReceiver;
    /**
     * Public and static so it can be read without an instance; true only between onResume and
     * onPause.
     */
    public static boolean isForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before the first request so the adapters and pull listener exist when
        // setListviewData handles the reply.
        init();
        // Registered before the first load so a notice broadcast during it is still handled;
        // onDestroy unregisters it.
        registerReceiver();
        getMessageList();
    }

    private void registerReceiver() {
        mNoticeReceiver = new NoticeReceiver();
        IntentFilter filter = new IntentFilter();
        // Only this action is registered, and NoticeReceiver checks it again before reacting.
        filter.addAction("com.elvifen.engineer.action.PUSH_NOTICE");
        registerReceiver(mNoticeReceiver, filter);
    }

    private void init() {
        // Shows the back button and the three-tab title bar instead of the plain title.
        mBackView.setVisibility(View.VISIBLE);
        mLayTitle1.setVisibility(View.GONE);
        mLayTitle2.setVisibility(View.VISIBLE);

        mTabNotice.setOnClickListener(this);
        mTabMsg.setOnClickListener(this);
        mTabPrivateMsg.setOnClickListener(this);
        // The notice tab starts selected to match the initial mCurType of 2.
        mTabNotice.setSelected(true);
        mNotice.setTextColor(getResources().getColor(
                R.color.anli_selector_color_tianlan));
        mMsg.setTextColor(getResources().getColor(R.color.e_white));
        mPrivateMsg.setTextColor(getResources().getColor(R.color.e_white));
        mTabPrivateMsg.setSelected(false);
        mTabMsg.setSelected(false);

        // No adapter is attached here; setListviewData attaches the one for mCurType when page 1
        // arrives.
        mMsgAdapter = new MessageAdapter(this, new ArrayList<MessageBean>());
        mPrivateAdapter = new PrivateLetterAdapter(this,
                new ArrayList<PrivateLetterBean>(), this);
        mNoticeAdapter = new MessageAdapter(this, new ArrayList<MessageBean>());

        mListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Asks for the next page; setReqFailure, setReqSuccess or onResError
                        // decrement pageNum again if that page fails or is empty.
                        pageNum++;
                        getMessageList();
                    }
                });
        // Item clicks only have an effect on the notice tab, see onItemClick.
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    /**
     * Requests one page of ten items of the current type; mCurType and pageNum are read at call
     * time, so callers set them first. The reply returns through onResCallback with the tag
     * getMessageList.
     */
    private void getMessageList() {
        ParserBase parser = new GetMessagesParser(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", mCurType + "");
        map.put("pageSize", "10");
        map.put("pageNum", pageNum + "");
        RequestParamsUtils.setRequestParams(this, map, "getMessageList", true,
                parser, this, new ResErrorListener(this, "getMessageList", this));
    }

    /**
     * Fills the adapter for mCurType from the matching list in the response: page 1 replaces the
     * rows and attaches that adapter, which is how a tab switch swaps the visible list, while
     * later pages append. Pull-up stays on only while fewer than dataSize rows are loaded; e.g.
     * with dataSize 25 and pages of 10, 10 and 20 rows keep PULL_FROM_END, and page 3 reaching 25
     * sets DISABLED.
     */
    private void setListviewData(GetMessagesResponse response) {
        switch (mCurType) {
            case 0:
                if (pageNum == 1) {
                    mMsgAdapter.resetList(response.getMessageList());
                    mListView.setAdapter(mMsgAdapter);
                } else {
                    mMsgAdapter.addMore(response.getMessageList());
                    mMsgAdapter.notifyDataSetChanged();
                }
                if (mMsgAdapter.getCount() >= dataSize) {
                    mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                break;
            case 1:
                if (pageNum == 1) {
                    mPrivateAdapter.resetList(response.getPrivateLetterList());
                    mListView.setAdapter(mPrivateAdapter);
                } else {
                    mPrivateAdapter.addMore(response.getPrivateLetterList());
                    mPrivateAdapter.notifyDataSetChanged();
                }
                if (mPrivateAdapter.getCount() >= dataSize) {
                    mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                break;
            case 2:
                if (pageNum == 1) {
                    mNoticeAdapter.resetList(response.getNoticeList());
                    mListView.setAdapter(mNoticeAdapter);
                } else {
                    mNoticeAdapter.addMore(response.getNoticeList());
                    mNoticeAdapter.notifyDataSetChanged();
                }
                if (mNoticeAdapter.getCount() >= dataSize) {
                    mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                break;
        }
    }

    /**
     * Handles a list reply whose result is 0. On page 1 the loading view shows the network-failure
     * text when the code is -10001 and the generic failure text otherwise; on later pages the
     * pull's increment is undone and the pull indicator released, keeping the loaded rows.
     */
    private void setReqFailure(ResponseBase respose) {
        if (pageNum == 1) {
            if (respose.getCode() == -10001) {
                showHideLoadingView(R.string.loading_fail_net);
            } else {
                showHideLoadingView(R.string.loading_data_fail);
            }
        } else {
            pageNum--;
            mListView.onRefreshComplete();
        }
    }

    /**
     * Badges for private letters and messages come from flags in every list reply; only the value
     * 1 shows a badge, any other value hides it. The notice badge is set only by onClick,
     * onNewIntent and processNewNotice.
     */
    private void setNewMsgFlag(GetMessagesResponse response) {
        if (response.getIsNewLetter() == 1) {
            mImgNewPrivateMsg.setVisibility(View.VISIBLE);
        } else {
            mImgNewPrivateMsg.setVisibility(View.GONE);
        }
        if (response.getIsNewMsg() == 1) {
            mImgNewMsg.setVisibility(View.VISIBLE);
        } else {
            mImgNewMsg.setVisibility(View.GONE);
        }
    }

    /**
     * Badges and dataSize are updated first because setListviewData compares against dataSize;
     * only the list belonging to mCurType is measured to choose the outcome.
     */
    private void setReqSuccess(GetMessagesResponse response) {
        setNewMsgFlag(response);
        dataSize = response.getDataSize();
        int listSize = 0;
        switch (mCurType) {
            case 0:
                listSize = response.getMessageList().size();
                break;
            case 1:
                listSize = response.getPrivateLetterList().size();
                break;
            case 2:
                listSize = response.getNoticeList().size();
                break;
        }
        // On page 1 an empty list shows the no-data view without touching the adapter; on later
        // pages the pull indicator is always released, and an empty page rolls pageNum back so the
        // next pull asks for the same page.
        if (pageNum == 1) {
            if (listSize > 0) {
                showHideLoadingView(0);
                setListviewData(response);
            } else {
                showHideLoadingView(R.string.loading_no_data);
            }
        } else {
            mListView.onRefreshComplete();
            if (listSize > 0) {
                setListviewData(response);
            } else {
                pageNum--;
                Toast.makeText(this, "加载更多失败！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each tab restyles all three headers and the title background, then switches mCurType and
        // clears that tab's badge; clicking the already active tab returns early, so no reload
        // happens.
        switch (view.getId()) {
            case R.id.tab_notice:
                mTabNotice.setSelected(true);
                mTabPrivateMsg.setSelected(false);
                mTabMsg.setSelected(false);
                mLayTitle2.setBackgroundResource(R.drawable.xiaoxi_tab_left);
                mNotice.setTextColor(getResources().getColor(
                        R.color.anli_selector_color_tianlan));
                mMsg.setTextColor(getResources().getColor(R.color.e_white));
                mPrivateMsg
                        .setTextColor(getResources().getColor(R.color.e_white));
                if (mCurType != 2) {
                    mCurType = 2;
                    mImgNewNotice.setVisibility(View.GONE);
                } else {
                    return;
                }
                break;
            case R.id.tab_msg:
                mTabNotice.setSelected(false);
                mTabPrivateMsg.setSelected(false);
                mTabMsg.setSelected(true);
                mLayTitle2.setBackgroundResource(R.drawable.xiaoxi_tab_middle);
                mNotice.setTextColor(getResources().getColor(R.color.e_white));
                mMsg.setTextColor(getResources().getColor(
                        R.color.anli_selector_color_tianlan));
                mPrivateMsg
                        .setTextColor(getResources().getColor(R.color.e_white));
                if (mCurType != 0) {
                    mCurType = 0;
                    mImgNewMsg.setVisibility(View.GONE);
                } else {
                    return;
                }
                break;
            case R.id.tab_private_msg:
                mTabNotice.setSelected(false);
                mTabPrivateMsg.setSelected(true);
                mTabMsg.setSelected(false);
                mNotice.setTextColor(getResources().getColor(R.color.e_white));
                mMsg.setTextColor(getResources().getColor(R.color.e_white));
                mLayTitle2.setBackgroundResource(R.drawable.xiaoxi_tab_right);
                mPrivateMsg.setTextColor(getResources().getColor(
                        R.color.anli_selector_color_tianlan));
                if (mCurType != 1) {
                    mCurType = 1;
                    mImgNewPrivateMsg.setVisibility(View.GONE);
                } else {
                    return;
                }
                break;
        }
        // Reached only after a real tab change: paging restarts so setListviewData replaces the
        // rows and attaches the new tab's adapter.
        pageNum = 1;
        getMessageList();
    }

    @Override
    public void onResCallback(String tag, ResponseBase response) {
        // A result of 0 counts as failure: list failures go to setReqFailure, delete and reply
        // failures only close the progress dialog, and every failure toasts the server message.
        // Any other result is handled as success.
        if (response.getResult() == 0) {
            if (tag.equals("getMessageList")) {
                setReqFailure(response);
            } else if (tag.equals("deletePrivateLetter")) {
                dismissProgressDialog();
            } else if (tag.equals("replyPrivateLetter")) {
                dismissProgressDialog();
            }
            Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
        } else {
            if (tag.equals("getMessageList")) {
                // Only getMessageList is parsed with GetMessagesParser, so only this tag's
                // response is cast to GetMessagesResponse.
                GetMessagesResponse res = (GetMessagesResponse) response;
                setReqSuccess(res);
            } else if (tag.equals("deletePrivateLetter")) {
                dismissProgressDialog();
                Toast.makeText(this, "删除私信成功！", Toast.LENGTH_SHORT).show();
                delPrivateLetterSuccess();
            } else if (tag.equals("replyPrivateLetter")) {
                dismissProgressDialog();
                Toast.makeText(this, "回复私信成功！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Removes mCurDelLetter from the adapter's data list and notifies the adapter, so the row
     * disappears without a new request; if the letter is no longer in the list, remove changes
     * nothing.
     */
    private void delPrivateLetterSuccess() {
        List<PrivateLetterBean> list = mPrivateAdapter.getDataList();
        list.remove(mCurDelLetter);
        mPrivateAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResError(String tag, VolleyError error) {
        // Transport errors on a pull-up request roll back pageNum and release the pull indicator.
        super.onResError(tag, error);
        // Page 1 needs no rollback here because pageNum is already at its floor.
        if (tag.equals("getMessageList")) {
            if (pageNum > 1) {
                pageNum--;
                mListView.onRefreshComplete();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void showReplyDialog(final PrivateLetterBean bean) {
        // The content is set a second time with layout params whose width is 80 percent of wh[0];
        // e.g. 1080 gives an 864-pixel-wide dialog.
        final Dialog dialog = new Dialog(this, R.style.engineer_NoFullScreenDialog);
        View lay = initReplyDialog(dialog, bean);
        dialog.setContentView(lay);
        int[] wh = CommonUtil.getScreenWH(this);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (wh[0] * 0.8);
        dialog.setContentView(lay, p);
        dialog.show();
    }

    /**
     * The text is trimmed, so empty or whitespace-only input is rejected with a toast and the
     * dialog stays open; otherwise the dialog closes before replyMessage sends.
     */
    private View initReplyDialog(final Dialog dialog,
            final PrivateLetterBean bean) {
        View lay = LayoutInflater.from(this).inflate(R.layout.reply_private_msg, null);
        TextView nick = (TextView) lay.findViewById(R.id.user_nick);
        nick.setText("To:" + bean.getNickname());
        final EditText msg = (EditText) lay.findViewById(R.id.edt_pri_msg);
        View submit = lay.findViewById(R.id.btn_sub_msg);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = msg.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(PersonalMsgActivity.this, "内容不能为空！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    dialog.cancel();
                    replyMessage(bean, content);
                }
            }
        });
        return lay;
    }

    @SuppressWarnings("deprecation")
    private void showDelMsgDialog(final PrivateLetterBean bean) {
        // Sized the same way as the reply dialog: 80 percent of wh[0].
        final Dialog dialog = new Dialog(this, R.style.engineer_NoFullScreenDialog);
        View lay = initDeleteDialog(dialog, bean);
        dialog.setContentView(lay);
        int[] wh = CommonUtil.getScreenWH(this);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (wh[0] * 0.8);
        dialog.setContentView(lay, p);
        dialog.show();
    }

    /**
     * Reuses the quit_bid_dialog layout with the delete-letter text; OK closes the dialog and
     * sends the delete, cancel only closes it and leaves mCurDelLetter set.
     */
    private View initDeleteDialog(final Dialog dialog,
            final PrivateLetterBean bean) {
        View lay = LayoutInflater.from(this).inflate(R.layout.quit_bid_dialog,
                null);
        TextView txtTitle = (TextView) lay.findViewById(R.id.dialog_content);
        txtTitle.setText(R.string.del_private_letter);
        View okView = lay.findViewById(R.id.quit_ok);
        View cancelView = lay.findViewById(R.id.quit_cancel);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                deleteMessage(bean);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        return lay;
    }

    /**
     * Sends only the letter id under the tag deletePrivateLetter, with the plain ParserBase;
     * onResCallback closes the progress dialog on both success and failure.
     */
    private void deleteMessage(PrivateLetterBean bean) {
        showProgressDialog("正在删除···");
        ParserBase parser = new ParserBase(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", bean.getId());
        RequestParamsUtils.setRequestParams(this, map, "deletePrivateLetter", true, parser, this,
                new ResErrorListener(this, "deletePrivateLetter", this));
    }

    /**
     * Sends the letter id and trimmed text under the tag replyPrivateLetter; success only toasts,
     * and the list is not reloaded.
     */
    private void replyMessage(PrivateLetterBean bean, String content) {
        showProgressDialog("正在处理···");
        ParserBase parser = new ParserBase(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", bean.getId());
        map.put("content", content);
        RequestParamsUtils.setRequestParams(this, map, "replyPrivateLetter",
                true, parser, this, new ResErrorListener(this, "replyPrivateLetter", this));
    }

    @Override
    public void onReply(PrivateLetterBean letterBean) {
        showReplyDialog(letterBean);
    }

    @Override
    public void onDelete(PrivateLetterBean letterBean) {
        // The field is set before confirmation because the success callback has only this field to
        // find the row to remove.
        mCurDelLetter = letterBean;
        showDelMsgDialog(letterBean);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        if (mNoticeReceiver != null) {
            unregisterReceiver(mNoticeReceiver);
        }
    }

    /**
     * Inner class, so a matching broadcast reaches the activity's state through processNewNotice.
     */
    private class NoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.elvifen.engineer.action.PUSH_NOTICE")) {
                processNewNotice(intent.getExtras());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notification id of 12001 reloads from page 1 and hides the notice badge; any other or
        // missing id (default 0) only shows the badge. The reload uses whichever type mCurType
        // currently holds.
        if (intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0) == 12001) {
            pageNum = 1;
            getMessageList();
            mImgNewNotice.setVisibility(View.GONE);
        } else {
            mImgNewNotice.setVisibility(View.VISIBLE);
        }
    }

    private void processNewNotice(Bundle bundle) {
        // With the notice tab active the notices reload from page 1 and the badge stays hidden;
        // otherwise the badge shows until the notice tab is opened.
        if (mCurType == 2) {
            pageNum = 1;
            getMessageList();
            mImgNewNotice.setVisibility(View.GONE);
        } else {
            mImgNewNotice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        LogUtil.e("PersonalMsgActivity", "---onItemClick()---mCurType = "
                + mCurType);
        // Only notice rows react to taps, and only those of type 1 open their URL with the title
        // through IntentUtil.gotoWebBrowserActivity.
        if (mCurType == 2) {
            MessageBean bean = (MessageBean) adapterView.getAdapter().getItem(
                    position);
            if (bean.getType() == 1) {
                IntentUtil.gotoWebBrowserActivity(this, bean.getTitle(),
                        bean.getNoticeUrl());
            }
        }
    }
}
