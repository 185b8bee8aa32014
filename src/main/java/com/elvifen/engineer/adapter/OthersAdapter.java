/*
 * Shows a list of other orders: each row has a time, a status label, the user's avatar, a
 * description, a price and a nickname, plus phone and refund details for every status except 7.
 * getView binds a recycled row through the HodlerView kept in its tag. It then hands the
 * status-dependent parts to setOrderState and setPhoneOrRefundLayout. Rows with status 8 get an
 * agree button that opens a dialog, and confirming the dialog reports the order through
 * OnAgreeUserListener. updateReimburseState marks a visible row as confirmed by editing its views
 * directly, without a rebind.
 */
package com.elvifen.engineer.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.FourOrderBean;
import com.elvifen.engineer.listener.UpdateAdapterInterface;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.StringFormatUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 其他订单适配器
 * */
public class OthersAdapter extends BaseAdapter implements UpdateAdapterInterface<FourOrderBean> {


    private Context mContext;
    /**
     * The caller's list itself is kept, not copied, so addMore and resetList change it in place.
     * getCount treats null as empty, but the other methods need a non-null list.
     */
    private List<FourOrderBean> mDataList;
    /**
     * Set through setAgreeUserListener and called by the dialog's confirm button, so it has to be
     * set before a status-8 row's button is tapped.
     */
    private OnAgreeUserListener mAgreeUserListener;

    public void setAgreeUserListener(OnAgreeUserListener mAgreeUserListener) {
        this.mAgreeUserListener = mAgreeUserListener;
    }

    public interface OnAgreeUserListener{
        void onAgree(FourOrderBean bean);
    }

    public OthersAdapter(Context context,List<FourOrderBean> listData){
        mContext = context;
        mDataList = listData;
    }


    /**
     * Appends without notifying, so call notifyDataSourceChanged afterward for the list to redraw.
     */
    @Override
    public void addMore(List<FourOrderBean> list) {
        mDataList.addAll(list);
    }

    /**
     * Replaces the contents while keeping the same list object, so any other holder of that list
     * sees the change too.
     */
    @Override
    public void resetList(List<FourOrderBean> list) {
        mDataList.clear();
        mDataList.addAll(list);
    }

    @Override
    public void notifyDataSourceChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getDataSize() {
        // Same as getCount, so it returns 0 when no list was given.
        return getCount();
    }

    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the position and not the order after
        // resetList.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HodlerView hodlerView;
        // Child views are looked up once per inflated row and cached in the tag, and recycled
        // views reuse that holder.
        if(convertView == null){
            hodlerView = new HodlerView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.others_item_layout,parent,false);

            hodlerView.orderTime = (TextView) convertView.findViewById(R.id.other_time);
            hodlerView.status = (TextView) convertView.findViewById(R.id.other_state);

            hodlerView.headPic = (ImageView) convertView.findViewById(R.id.user_head_pic);
            hodlerView.description = (TextView) convertView.findViewById(R.id.problem);
            hodlerView.price = (TextView) convertView.findViewById(R.id.jiage);

            hodlerView.nickName = (TextView) convertView.findViewById(R.id.nick_jj);
            hodlerView.phone = (TextView) convertView.findViewById(R.id.user_phone);

            hodlerView.layRefund = convertView.findViewById(R.id.layout_refund);
            hodlerView.reason = (TextView) convertView.findViewById(R.id.refund_reason);
            hodlerView.finishTime = (TextView) convertView.findViewById(R.id.finish_time);

            hodlerView.btagree = (TextView) convertView.findViewById(R.id.user_agree);
            convertView.setTag(hodlerView);
        }else{
            hodlerView = (HodlerView) convertView.getTag();
        }
        final FourOrderBean bean = mDataList.get(position);
        // Each text is cleared before the conditional set because convertView may still show
        // another order, so an empty or null value gives a blank field instead of stale text.
        hodlerView.orderTime.setText("");
        if(!TextUtils.isEmpty(bean.getOrderTime())){
            hodlerView.orderTime.setText(bean.getOrderTime());
        }
        setOrderState(hodlerView.status, bean);
        // Visibility is set in both branches because a recycled row may come from a status-8
        // order.
        if(8 == bean.getStatus()){
            hodlerView.btagree.setVisibility(View.VISIBLE);
        }else{
            hodlerView.btagree.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind so the closure holds this position's bean, not
        // the one the row view showed before.
        hodlerView.btagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgreeRefundDialog(bean);
            }
        });
        // The default logo is set first so that an empty URL or a slow load never leaves the
        // previous order's avatar in a recycled row.
        hodlerView.headPic.setImageResource(R.drawable.engineer_default_logo);
        if(!TextUtils.isEmpty(bean.getHeadImage())){
            EImageLoader.getImageLoader(mContext).displayImage(bean.getHeadImage(), hodlerView.headPic);
        }
        hodlerView.description.setText("");
        if(!TextUtils.isEmpty(bean.getDescription())){
            hodlerView.description.setText(bean.getDescription());
        }
        // The price is concatenated as is with no empty check, e.g. a confirm price of 25 shows
        // "￥25".
        hodlerView.price.setText("￥" + bean.getConfirmPrice());
        hodlerView.nickName.setText("");
        if(!TextUtils.isEmpty(bean.getNickname())){
            hodlerView.nickName.setText(bean.getNickname());
        }

        setPhoneOrRefundLayout(hodlerView, bean);

        return convertView;
    }

    /**
     * Status 7 hides both the phone and the refund block. Every other status shows both and fills
     * in the reason, the finish time and the phone.
     */
    private void setPhoneOrRefundLayout(HodlerView hView, FourOrderBean bean){
        if(bean.getStatus() == 7){
            hView.phone.setVisibility(View.GONE);
            hView.layRefund.setVisibility(View.GONE);
        }else{
            hView.phone.setVisibility(View.VISIBLE);
            hView.layRefund.setVisibility(View.VISIBLE);

            // The "退款理由：" label is prefixed to the reason and is also passed to StringFormatUtil
            // with a color resource, and the styled result becomes the reason text.
            String wholeStr = "退款理由："+bean.getRefundReason();
            StringFormatUtil spanStr = new StringFormatUtil(mContext,wholeStr,"退款理由：", R.color.order_detail_txt_color1).fillColor();
            hView.reason.setText(spanStr.getResult());
            hView.finishTime.setText(bean.getCheckFinishTime());
            hView.phone.setText(bean.getUserPhone());
        }
    }

    /**
     * Maps the status to a label: 7 is deposit payment timed out, 8 is refund request, 9 is refund
     * completed and 15 is refund confirmed. Any other value leaves the label empty.
     */
    private void setOrderState(TextView txtState,FourOrderBean bean){
        String strState = "";
        int state = bean.getStatus();
        switch(state){
            case 7:
                strState = "客户支付保证金超时";
                break;
            case 8:
                strState = "退款申请";
                break;
            case 9:
                strState = "已完成退款";
                break;
            case 15:
                strState = "退款已确认" ;
                break;
        }
        txtState.setText(strState);
    }

    /**
     * The content is set twice, and the second call passes the window attributes with the width at
     * 80% of the screen width, e.g. 1080 pixels gives 864. Tapping outside the dialog cancels it.
     */
    private void showAgreeRefundDialog(FourOrderBean bean) {
        Dialog dialog = new Dialog(mContext, R.style.engineer_NoFullScreenDialog);
        View lay = initAgreeRefundDialog(dialog,bean);
        dialog.setContentView(lay);

        int[] wh = CommonUtil.getScreenWH(mContext);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (wh[0] * 0.8); // 宽度为屏幕的80%
        dialog.setContentView(lay, p); // 设置布局

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    /**
     * The layout is inflated with no parent, and the content text scrolls so long text fits. The
     * confirm button closes the dialog first and then hands the bean to mAgreeUserListener.
     */
    private View initAgreeRefundDialog(final Dialog dialog, final FourOrderBean bean) {
        View lay = LayoutInflater.from(mContext).inflate(R.layout.agree_reimburse_dialog, null);
        View okView = lay.findViewById(R.id.quit_ok);
        TextView content = (TextView) lay.findViewById(R.id.detaile_content);
        content.setMovementMethod(new ScrollingMovementMethod());
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                mAgreeUserListener.onAgree(bean);
            }
        });
        return lay;
    }

    /**
     * Only visible rows are scanned, and the scan stops at the first bean whose id equals orderId,
     * so off-screen rows are left alone. orderId must be non-null, and a null refreshListView does
     * nothing.
     */
    public void updateReimburseState(PullToRefreshListView refreshListView, String orderId, boolean success){
        if(refreshListView != null) {
            ListView listview = refreshListView.getRefreshableView();

            int start = listview.getFirstVisiblePosition();
            int end = listview.getLastVisiblePosition();
            for (int i = start; i <= end; i++) {
                FourOrderBean bean = (FourOrderBean) listview.getItemAtPosition(i);
                Log.e("OtherAdapter", "---bean = " + bean);
                if (bean != null && orderId.equals(bean.getOrderId())) {
                    // The child index is the list position minus the first visible one, e.g. first
                    // visible 3 and a match at 5 gives child 2.
                    View view = listview.getChildAt(i - start);
                    // The tag check guards the cast in case the child was not built by this
                    // adapter's getView.
                    if (view.getTag() instanceof HodlerView) {
                        HodlerView vh = (HodlerView) view.getTag();
                        updateReimburse(vh, bean);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Only the row's views change. The bean keeps its status, so the next bind of this row redraws
     * it from getStatus().
     */
    private void updateReimburse(HodlerView vh, FourOrderBean bean) {
        vh.btagree.setVisibility(View.GONE);
        vh.status.setText("退款已确认");
    }

    /**
     * Holds one row's child views and is stored in the row's tag so recycled views skip
     * findViewById.
     */
    class HodlerView{
        TextView orderTime;
        TextView status;

        ImageView headPic;
        TextView description;
        TextView price;

        TextView nickName;
        TextView phone;

        View layRefund;
        TextView reason;
        TextView finishTime;

        TextView btagree;
    }
}
