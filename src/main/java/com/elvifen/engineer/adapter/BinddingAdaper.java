package com.elvifen.engineer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.FourOrderBean;
import com.elvifen.engineer.listener.UpdateAdapterInterface;
import com.elvifen.engineer.util.DateTimeUtils;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.PackageUtil;
import com.elvifen.engineer.util.PushMsgManager;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 追单/竞价订单adapter
 */
public class BinddingAdaper extends BaseAdapter implements UpdateAdapterInterface<FourOrderBean> {
    private Context mContext;
    private List<FourOrderBean> mDataList;// 数据集合

    /**
     * The list is kept by reference. addMore and resetList change the caller's list and do not
     * refresh the view.
     */
    public BinddingAdaper(Context mContext, List<FourOrderBean> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<FourOrderBean> getDataList() {
        return mDataList;
    }

    @Override
    public void addMore(List<FourOrderBean> newData) {
        mDataList.addAll(newData);
    }

    @Override
    public void resetList(List<FourOrderBean> newData) {
        // newData must not be this adapter's own list, because clear() would empty it first.
        mDataList.clear();
        mDataList.addAll(newData);
    }

    @Override
    public void notifyDataSourceChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getDataSize() {
        return getCount();
    }

    @Override
    public int getCount() {
        return null != mDataList ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HodlerView hodlerView;
        if (null == convertView) {
            hodlerView = new HodlerView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bidding_item_layout,
                    parent, false);
            hodlerView.orderTime = (TextView) convertView.findViewById(R.id.time);
            hodlerView.state = (TextView) convertView.findViewById(R.id.state);
            // 有未读消息标记
            hodlerView.newMsgFlag = (ImageView) convertView.findViewById(R.id.img_new_msg_flag);
            hodlerView.headPic = (ImageView) convertView.findViewById(R.id.user_head_pic);
            hodlerView.description = (TextView) convertView.findViewById(R.id.problem);
            hodlerView.price = (TextView) convertView.findViewById(R.id.jiage);
            hodlerView.nick = (TextView) convertView.findViewById(R.id.nick_jj);

            hodlerView.layBid = convertView.findViewById(R.id.layout_bid);
            hodlerView.bidCountDown = (TextView) convertView.findViewById(R.id.bid_countdown_time);
            hodlerView.bidNum = (TextView) convertView.findViewById(R.id.number_bid_total);
            // 排队序号，如果处于排队（status为1）状态下有值
            hodlerView.queueNum = (TextView) convertView.findViewById(R.id.number_queue);
            // 待支付保证金倒计时显示
            hodlerView.layWaitingPay = convertView.findViewById(R.id.lay_waiting_pay);
            // 支付倒计时
            hodlerView.payCountdown = (TextView) convertView.findViewById(R.id.pay_countdown);
            convertView.setTag(hodlerView);
        } else {
            hodlerView = (HodlerView) convertView.getTag();
        }

        final FourOrderBean bean = mDataList.get(position);
        // Text is cleared first so a recycled row does not keep the previous order's time.
        hodlerView.orderTime.setText("");
        if (!TextUtils.isEmpty(bean.getOrderTime())) {
            hodlerView.orderTime.setText(bean.getOrderTime());
        }
        setOrderState(hodlerView.state, bean);
        setNewChatMagFlag(hodlerView.newMsgFlag, bean);
        hodlerView.headPic.setImageResource(R.drawable.engineer_default_logo);
        if (!TextUtils.isEmpty(bean.getHeadImage())) {
            EImageLoader.getImageLoader(mContext).displayImage(bean.getHeadImage(),
                    hodlerView.headPic);
        }
        hodlerView.description.setText("");
        if (!TextUtils.isEmpty(bean.getDescription())) {
            hodlerView.description.setText(bean.getDescription());
        }
        setOrderPrice(hodlerView.price, bean);

        hodlerView.nick.setText("");
        if (!TextUtils.isEmpty(bean.getNickname())) {
            hodlerView.nick.setText(bean.getNickname());
        }

        setPayOrBidCountdown(hodlerView, bean);
        return convertView;
    }

    /**
     * 刷新可见条目的倒计时及未读消息标记
     */
    public void updateItemCountdown(PullToRefreshListView refreshListView) {
        if (null == refreshListView) {
            return;
        }
        ListView listview = refreshListView.getRefreshableView();
        int start = listview.getFirstVisiblePosition();
        int end = listview.getLastVisiblePosition();
        for (int i = start; i <= end; i++) {
            // These are list view positions. The matching child is found at index i - start,
            // because getChildAt counts from the first visible child.
            FourOrderBean bean = (FourOrderBean) listview.getItemAtPosition(i);
            if (null == bean) {
                continue;
            }
            View view = listview.getChildAt(i - start);
            // Children without a HodlerView tag are skipped.
            if (view.getTag() instanceof HodlerView) {
                HodlerView vh = (HodlerView) view.getTag();
                setPayOrBidCountdown(vh, bean);
                setNewChatMagFlag(vh.newMsgFlag, bean);
            }
        }
    }

    /**
     * Statuses 0 and 1 show the bid price, and 2 shows the confirmed price. Other statuses leave
     * the text unchanged.
     */
    private void setOrderPrice(TextView txtView, FourOrderBean bean) {
        int status = bean.getStatus();
        StringBuffer sb = new StringBuffer();
        switch (status) {
        case 0:
        case 1:
            sb.append("￥" + bean.getPrice());
            txtView.setText(sb.toString());
            break;
        case 2:
            sb.append("￥" + bean.getConfirmPrice());
            txtView.setText(sb.toString());
            break;
        }
    }

    /**
     * Statuses 0 and 1 show the bidding panel with bids as "bidNum/bidMaxNum", e.g. "3/5". Status
     * 1 also shows the queue as "position/total", e.g. "2/4". Status 2 shows only the pay
     * countdown.
     */
    private void setPayOrBidCountdown(HodlerView hView, FourOrderBean bean) {
        int state = bean.getStatus();
        switch (state) {
        // 竞价
        case 0:
        case 1:
            hView.layBid.setVisibility(View.VISIBLE);
            hView.layWaitingPay.setVisibility(View.GONE);

            hView.bidCountDown.setText(DateTimeUtils.getCountdownTime(bean.getCountdown()));// 距离竞价结束倒计时
            hView.bidNum.setText(bean.getBidNum() + "/" + bean.getBidMaxNum());
            if (state == 1) {
                hView.queueNum.setVisibility(View.VISIBLE);
                hView.queueNum.setText(bean.getQueuePosition() + "/" + bean.getQueuesTotal());
            } else {
                hView.queueNum.setVisibility(View.GONE);
            }
            break;
        case 2:
            hView.layBid.setVisibility(View.GONE);
            hView.layWaitingPay.setVisibility(View.VISIBLE);
            hView.payCountdown.setText(DateTimeUtils.getCountdownTime(bean.getPayCountdown()));
            break;
        }
    }

    /**
     * Statuses outside 0 to 2 produce an empty label.
     */
    private void setOrderState(TextView txtState, FourOrderBean bean) {
        String strState = "";
        int state = bean.getStatus();
        switch (state) {
        case 0:
            strState = "竞价中";
            break;
        case 1:
            strState = "排队中";
            break;
        case 2:
            strState = "等待支付保证金";
            break;
        }

        txtState.setText(strState);
    }

    /**
     * The flag applies only to status 0. The push cache, keyed by order id, is checked before the
     * chat store, and a hit skips the store lookup. The chat user id is the prefix followed by the
     * user's phone.
     */
    private void setNewChatMagFlag(ImageView imgView, FourOrderBean bean) {
        if (0 != bean.getStatus()) {
            imgView.setVisibility(View.GONE);
            return;
        }

        // 判断推送缓存中是否存在，存在时，就直接显示红点了
        List<String> pushList = PushMsgManager.getInstance().getMsgMap().get(bean.getOrderId());
        if (null != pushList && pushList.size() > 0) {
            imgView.setVisibility(View.VISIBLE);
            return;
        }

        String hxUsetId = PackageUtil.HX_USER_PREFIX + bean.getUserPhone();
        // 判断环信数据库中是否有未读消息
        EMConversation conversation = EMChatManager.getInstance().getConversationByType(hxUsetId,
                EMConversation.EMConversationType.Chat);
        if (conversation.getUnreadMsgCount() > 0) {
            imgView.setVisibility(View.VISIBLE);
            return;
        }

        imgView.setVisibility(View.GONE);
    }

    class HodlerView {
        TextView orderTime;
        TextView state;
        // 有未读消息标记
        ImageView newMsgFlag;
        ImageView headPic;
        TextView description;
        TextView price;
        TextView nick;

        View layBid;
        TextView bidCountDown;
        TextView bidNum;
        // 排队序号，如果处于排队（status为1）状态下有值
        TextView queueNum;

        // 待支付保证金倒计时显示
        View layWaitingPay;
        // 支付倒计时
        TextView payCountdown;
    }

}
