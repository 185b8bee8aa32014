/*
 * Lists payment records grouped under title rows, using two row layouts chosen by each item's
 * type. TYPE_TITLE rows show a group title and ignore taps, while TYPE_DATA rows show the
 * settlement time and amount. getItemViewType, getViewTypeCount and isEnabled all read the type
 * from the item, so ListView recycles each layout only into rows of the same type.
 */
package com.elvifen.engineer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.PayRecordType;
import com.elvifen.engineer.util.DateTimeUtils;

import java.util.List;

/**
 * 支付明细
 * */
public class PayRecordAdapter extends BaseAdapter {

    /**
     * Item types must be 0 or 1, because getViewTypeCount returns 2 and ListView keeps one recycle
     * pool per type.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_DATA = 1;


    private Context mContext;
    private LayoutInflater inflater;
    private List<PayRecordType> mListData;

    public PayRecordAdapter(Context context, List<PayRecordType> listData){
        mContext = context;
        mListData = listData;
        inflater = LayoutInflater.from(mContext);
    }
    /**
     * Both resetList and addMore change the constructor's list in place and do not notify, so call
     * notifyDataSetChanged afterward.
     */
    public void resetList(List<PayRecordType> listData){
        mListData.clear();
        mListData.addAll(listData);
    }
    public void addMore(List<PayRecordType> listData){
        mListData.addAll(listData);
    }
    @Override
    public int getCount() {
        return mListData != null ? mListData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return mListData.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position){
        // Title rows report false so ListView ignores taps on them.
        return mListData.get(position).getType() == TYPE_TITLE ? false : super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HodlerView1 hodlerView1 = null;
        HodlerView2 hodlerView2 = null;
        // The type is read before the recycle check because a recycled view comes only from the
        // same type's pool, so the tag cast below matches the holder created for that layout.
        int curType = getItemViewType(position);
        if(convertView == null){
            switch (curType){
                case TYPE_TITLE:
                    hodlerView1 = new HodlerView1();
                    convertView = inflater.inflate(R.layout.commission_group_item,parent, false);
                    hodlerView1.title = (TextView) convertView.findViewById(R.id.group_title);
                    convertView.setTag(hodlerView1);
                    break;
                case TYPE_DATA:
                    hodlerView2 = new HodlerView2();
                    convertView = inflater.inflate(R.layout.pay_record_item, parent, false);
                    hodlerView2.line = convertView.findViewById(R.id.item_line);
                    hodlerView2.price = (TextView) convertView.findViewById(R.id.pay_record_money);
                    hodlerView2.payTime = (TextView) convertView.findViewById(R.id.pay_record_time);
                    convertView.setTag(hodlerView2);
                    break;
            }
        }else{
            switch (curType){
                case TYPE_TITLE:
                    hodlerView1 = (HodlerView1) convertView.getTag();
                    break;
                case TYPE_DATA:
                    hodlerView2 = (HodlerView2) convertView.getTag();
                    break;
            }
        }
        PayRecordType payRecordType = mListData.get(position);
        if(curType == TYPE_TITLE){
            hodlerView1.title.setText(payRecordType.getTitle());
        }else if(curType == TYPE_DATA){
            // An id of 0 hides the item divider, and INVISIBLE keeps its space where GONE would
            // not.
            if(payRecordType.getId() == 0){
                hodlerView2.line.setVisibility(View.INVISIBLE);
            }else{
                hodlerView2.line.setVisibility(View.VISIBLE);
            }
            // The settlement time is formatted with FORMAT_M_D1, and the amount gets a "+" prefix,
            // e.g. 50 shows "+50".
            String payTime = DateTimeUtils.getFormatTime(payRecordType.getPayRecordBean().getSettlementTime(),
                    DateTimeUtils.FORMAT_M_D1);
            hodlerView2.payTime.setText(payTime);
            hodlerView2.price.setText("+" + payRecordType.getPayRecordBean().getSettlementMoney());
        }


        return convertView;
    }


    class HodlerView1{
        TextView title;
    }
    class HodlerView2{
        TextView payTime;
        TextView price;
        View line;
    }
}
