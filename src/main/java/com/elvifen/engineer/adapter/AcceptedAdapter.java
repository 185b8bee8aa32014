package com.elvifen.engineer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.FourOrderBean;
import com.elvifen.engineer.listener.UpdateAdapterInterface;
import com.elvifen.engineer.util.EImageLoader;

import java.util.List;

/**
 * 已受理订单adapter
 */
public class AcceptedAdapter extends BaseAdapter implements UpdateAdapterInterface<FourOrderBean> {

    private Context mContext;
    private List<FourOrderBean> mDataList;// 数据集合

    private OnEvaluateListener mEvaluateListener;

    /**
     * The list is kept by reference, not copied, so addMore and resetList also change the caller's
     * list. getCount tolerates a null list, but addMore, resetList and getView need a non-null,
     * mutable one.
     */
    public AcceptedAdapter(Context mContext, List<FourOrderBean> mDataList,
            OnEvaluateListener listener) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        this.mEvaluateListener = listener;
    }

    @Override
    public void addMore(List<FourOrderBean> newData) {
        // This does not refresh the view. Callers must call notifyDataSourceChanged afterwards.
        mDataList.addAll(newData);
    }

    @Override
    public void resetList(List<FourOrderBean> newData) {
        // newData must not be this adapter's own list. clear() runs first, so passing it would
        // leave the list empty.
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
        // Ids are plain positions, so they do not stay with an order across addMore or resetList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HodlerView hodlerView;
        // Recycled rows keep their HodlerView in the tag. The else branch relies on every row from
        // this layout having one.
        if (null == convertView) {
            hodlerView = new HodlerView();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.acceptanced_item_layout, parent, false);
            hodlerView.orderTime = (TextView) convertView.findViewById(R.id.order_time);
            hodlerView.status = (TextView) convertView.findViewById(R.id.order_status);
            hodlerView.headPic = (ImageView) convertView.findViewById(R.id.user_head_pic);
            hodlerView.description = (TextView) convertView.findViewById(R.id.problem);
            hodlerView.price = (TextView) convertView.findViewById(R.id.jiage);
            hodlerView.nickName = (TextView) convertView.findViewById(R.id.nick_jj);
            hodlerView.phone = (TextView) convertView.findViewById(R.id.user_phone);
            hodlerView.agencyFee = (TextView) convertView.findViewById(R.id.agency_fees);
            hodlerView.realIncome = (TextView) convertView.findViewById(R.id.real_income);
            hodlerView.deliveryTime = (TextView) convertView.findViewById(R.id.finished_time);
            hodlerView.acceptTime = (TextView) convertView.findViewById(R.id.accepted_time);
            hodlerView.btnComment = (Button) convertView.findViewById(R.id.btn_comment_order);
            hodlerView.userRemark = (TextView) convertView.findViewById(R.id.user_remark);
            // 用户评价
            hodlerView.imgRemark = (ImageView) convertView.findViewById(R.id.img_user_remark);
            hodlerView.layRemark = convertView.findViewById(R.id.lay_remark);

            convertView.setTag(hodlerView);
        } else {
            hodlerView = (HodlerView) convertView.getTag();
        }

        final FourOrderBean bean = mDataList.get(position);
        // Each field is cleared before the conditional set. Otherwise a recycled row would keep
        // the previous order's text when the new value is empty.
        hodlerView.orderTime.setText("");
        if (!TextUtils.isEmpty(bean.getOrderTime())) {
            hodlerView.orderTime.setText(bean.getOrderTime());
        }
        setOrderState(hodlerView.status, bean);
        // The default logo is set first. A recycled row then never shows the previous user's
        // picture while loading or when there is no URL.
        hodlerView.headPic.setImageResource(R.drawable.engineer_default_logo);
        if (!TextUtils.isEmpty(bean.getHeadImage())) {
            EImageLoader.getImageLoader(mContext).displayImage(bean.getHeadImage(),
                    hodlerView.headPic);
        }
        hodlerView.description.setText("");
        if (!TextUtils.isEmpty(bean.getDescription())) {
            hodlerView.description.setText(bean.getDescription());
        }
        // The value is concatenated unformatted, e.g. 120 gives "￥120".
        hodlerView.price.setText("￥" + bean.getConfirmPrice());
        hodlerView.nickName.setText("");
        if (!TextUtils.isEmpty(bean.getNickname())) {
            hodlerView.nickName.setText(bean.getNickname());
        }
        hodlerView.phone.setText("");
        if (!TextUtils.isEmpty(bean.getUserPhone())) {
            hodlerView.phone.setText(bean.getUserPhone());
        }

        // Only a rate above zero shows the fee row, e.g. 10 gives "费用：10%". Zero or a negative
        // rate hides it.
        if (bean.getAgencyCostRate() > 0) {
            hodlerView.agencyFee.setVisibility(View.VISIBLE);
            hodlerView.agencyFee.setText("费用：" + bean.getAgencyCostRate() + "%");
        } else {
            hodlerView.agencyFee.setVisibility(View.GONE);
        }
        hodlerView.realIncome.setText("￥" + bean.getGuerdon());
        hodlerView.deliveryTime.setText(bean.getCheckFinishTime());
        hodlerView.acceptTime.setText(bean.getCheckTime());

        setCommentState(hodlerView, bean);
        // 待评价(5)的订单可评价客户
        hodlerView.btnComment.setVisibility(5 == bean.getStatus() ? View.VISIBLE : View.GONE);
        hodlerView.btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEvaluateListener.onEvaluate(bean);
            }
        });
        return convertView;
    }

    /**
     * Shows the user's comment as "nickname: comment" and an icon for ratings 1 to 3. Any other
     * rating hides the icon. Statuses other than 5 and 6 hide the whole remark area.
     */
    private void setCommentState(HodlerView hodlerView, final FourOrderBean bean) {
        // 只有待评价(5)和已验收(6)状态显示用户评价
        if (6 != bean.getStatus() && 5 != bean.getStatus()) {
            hodlerView.layRemark.setVisibility(View.GONE);
            return;
        }

        hodlerView.userRemark.setText("");
        if (!TextUtils.isEmpty(bean.getUserComment())) {
            hodlerView.layRemark.setVisibility(View.VISIBLE);
            hodlerView.userRemark.setText(bean.getNickname() + ": " + bean.getUserComment());
        } else {
            hodlerView.layRemark.setVisibility(View.GONE);
        }

        int evaluation = bean.getUserEvaluation();
        if (1 == evaluation) {// 赞
            hodlerView.imgRemark.setVisibility(View.VISIBLE);
            hodlerView.imgRemark.setImageResource(R.drawable.faxian_icon_good);
        } else if (2 == evaluation) {// 中评
            hodlerView.imgRemark.setVisibility(View.VISIBLE);
            hodlerView.imgRemark.setImageResource(R.drawable.fanxian_icon_pingjia_yiban);
        } else if (3 == evaluation) {// 差评
            hodlerView.imgRemark.setVisibility(View.VISIBLE);
            hodlerView.imgRemark.setImageResource(R.drawable.faxian_icon_negative);
        } else {// 无效评价
            hodlerView.imgRemark.setVisibility(View.GONE);
        }
    }

    private void setOrderState(TextView txtState, FourOrderBean bean) {
        String strState = "";
        int state = bean.getStatus();
        switch (state) {
            case 5:
                strState = "待评价";
                break;
            case 6:
                strState = "已验收";
                break;

            default:
                break;
        }

        txtState.setText(strState);
    }

    /**
     * Holds the row's views, looked up once per inflated row.
     */
    class HodlerView {
        TextView orderTime;
        TextView status;
        ImageView headPic;
        TextView description;
        TextView price;
        TextView nickName;
        TextView phone;
        TextView agencyFee;
        TextView realIncome;
        TextView deliveryTime;// 上门时间
        TextView acceptTime;// 验收时间

        Button btnComment;// 点击评价

        TextView userRemark;// 用户评论
        ImageView imgRemark;// 用户评论状态
        View layRemark;
    }

    /**
     * Callback that receives the order bean of a row.
     */
    public interface OnEvaluateListener {

        void onEvaluate(FourOrderBean bean);
    }
}
