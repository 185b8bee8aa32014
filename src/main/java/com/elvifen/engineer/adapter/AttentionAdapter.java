package com.elvifen.engineer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.IndustryBean;
import com.elvifen.engineer.bean.IndustryTagBean;
import com.elvifen.engineer.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注界面adapter
 */
public class AttentionAdapter extends BaseAdapter {

    private Context mContext;
    // 数据集合
    private List<IndustryBean> mDataList;
    // 是否为关注状态集合
    private List<Boolean> mSelectList;
    // 是否为推送状态集合
    private List<Boolean> mPushSelectList;

    /**
     * Builds two flag lists parallel to the data. Index i of each describes mDataList.get(i).
     */
    public AttentionAdapter(Context context, List<IndustryBean> list) {
        this.mContext = context;
        this.mDataList = list;
        initSelectList(list);
    }

    /**
     * Status or pushStatus equal to 1 means on, and any other value means off. New lists replace
     * the old ones, so lists fetched earlier through the getters stop tracking the adapter.
     */
    private void initSelectList(List<IndustryBean> list) {
        mSelectList = new ArrayList<Boolean>();
        mPushSelectList = new ArrayList<Boolean>();
        for (int i = 0; i < list.size(); i++) {
            IndustryBean bean = list.get(i);
            if (1 == bean.getStatus()) {
                mSelectList.add(true);
            } else {
                mSelectList.add(false);
            }
            if (1 == bean.getPushStatus()) {
                mPushSelectList.add(true);
            } else {
                mPushSelectList.add(false);
            }
        }
    }

    /**
     * change the state of the type list.
     */
    public void changeTypeState(int position) {
        // Flips the flag in place. The position must be below the data size.
        mSelectList.set(position, !mSelectList.get(position));
    }

    /**
     * change the state of the push list.
     */
    public void changePushState(int position) {
        mPushSelectList.set(position, !mPushSelectList.get(position));
    }

    /**
     * Returns the live list, not a copy, so later toggles show up in it until the next resetList.
     */
    public List<Boolean> getSelectList() {
        return mSelectList;
    }

    public List<Boolean> getPushSelectList() {
        return mPushSelectList;
    }

    /**
     * Discards every toggle made so far and rebuilds the flags from newData. As with clear()
     * above, newData must not be this adapter's own list. The view is not refreshed here.
     */
    public void resetList(List<IndustryBean> newData) {
        mDataList.clear();
        mDataList.addAll(newData);
        initSelectList(newData);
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
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.attention_item_layout, parent, false);
            hodlerView.typeName = (TextView) convertView.findViewById(R.id.category_name);
            hodlerView.btnAttention = convertView.findViewById(R.id.lay_add_attention);
            hodlerView.imgAttention = (ImageView) convertView.findViewById(R.id.img_attention);
            hodlerView.typeDescription = (TextView) convertView.findViewById(R.id.category_des);
            hodlerView.btnPush = convertView.findViewById(R.id.lay_add_push);
            hodlerView.imgPush = (ImageView) convertView.findViewById(R.id.img_push);
            hodlerView.txtPush = (TextView) convertView.findViewById(R.id.txt_push);
            convertView.setTag(hodlerView);
        } else {
            hodlerView = (HodlerView) convertView.getTag();
        }

        final IndustryBean bean = mDataList.get(position);
        hodlerView.typeName.setText("");
        if (!TextUtils.isEmpty(bean.getTypeName())) {
            hodlerView.typeName.setText(bean.getTypeName());
        }

        /**
         * have already been focused
         */
        if (mSelectList.get(position)) {
            // The icon comes from mSelectList rather than the bean. A user's toggle therefore
            // survives scrolling and row recycling.
            hodlerView.imgAttention.setImageResource(R.drawable.guanzhu_select);
        } else {
            hodlerView.imgAttention.setImageResource(R.drawable.guanzhu_add);
        }

        /**
         * pushed
         */
        if (mPushSelectList.get(position)) {
            // Icon, text and colour must stay identical to those set in OnAddPushListener.
            hodlerView.imgPush.setImageResource(R.drawable.attention_icon_send_down);
            hodlerView.txtPush.setText("推送");
            hodlerView.txtPush.setTextColor(0xff33b5e5);
        } else {
            hodlerView.imgPush.setImageResource(R.drawable.attention_icon_send_up);
            hodlerView.txtPush.setText("不推送");
            hodlerView.txtPush.setTextColor(0xff333333);
        }

        setIndustryTag(hodlerView.typeDescription, bean);
        // New listeners are bound on every call because a recycled row now shows a different
        // position and needs that position captured.
        hodlerView.btnAttention.setOnClickListener(new OnAttentionListener(position,
                hodlerView.imgAttention));
        hodlerView.btnPush.setOnClickListener(new OnAddPushListener(position, hodlerView.imgPush,
                hodlerView.txtPush));

        hodlerView.typeName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentUtil.gotoPreviewInterestActivity(mContext, bean.getTypeId());

            }
        });
        return convertView;
    }

    /**
     * Joins tag names with "、" between items only, e.g. tags A, B, C give "如：A、B、C". A null or
     * empty tag list hides the view.
     */
    private void setIndustryTag(TextView txtView, IndustryBean bean) {
        List<IndustryTagBean> list = bean.getTagList();
        if (null != list && list.size() > 0) {
            txtView.setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer();
            sb.append("如：");
            int count = list.size();
            for (int i = 0; i < count; i++) {
                sb.append(list.get(i).getTagName());
                if (i < count - 1) {
                    sb.append("、");
                }
            }

            txtView.setText(sb.toString());
        } else {
            txtView.setVisibility(View.GONE);
        }
    }

    class HodlerView {
        TextView typeName;// 品类包名称
        View btnAttention; // 点击添加关注
        ImageView imgAttention;// 点击添加关注
        TextView typeDescription;// 品类包描述
        View btnPush; // 点击设置推送
        ImageView imgPush;// 推送消息状态图标
        TextView txtPush;// 推送消息状态
    }

    /**
     * 设置推送状态
     */
    public class OnAddPushListener implements View.OnClickListener {
        private int position;
        private ImageView mImageView;
        private TextView mTextView;

        public OnAddPushListener(int position, ImageView mImageView, TextView mTextView) {
            this.position = position;
            this.mTextView = mTextView;
            this.mImageView = mImageView;
        }

        /**
         * The row is redrawn from the state before the toggle, so changePushState must run last.
         * Calling it first would show the opposite state.
         */
        @Override
        public void onClick(View v) {
            if (mPushSelectList.get(position)) {
                mImageView.setImageResource(R.drawable.attention_icon_send_up);
                mTextView.setText("不推送");
                mTextView.setTextColor(0xff333333);
            } else {
                mImageView.setImageResource(R.drawable.attention_icon_send_down);
                mTextView.setText("推送");
                mTextView.setTextColor(0xff33b5e5);
            }
            changePushState(position);
        }
    }

    /**
     * 添加品类包到关注列表
     */
    public class OnAttentionListener implements View.OnClickListener {
        private int position;
        private ImageView mImageView;

        public OnAttentionListener(int position, ImageView mImageView) {
            this.position = position;
            this.mImageView = mImageView;
        }

        /**
         * As in OnAddPushListener, the icon reflects the pre-toggle state, so changeTypeState must
         * stay after it.
         */
        @Override
        public void onClick(View v) {
            if (mSelectList.get(position)) {
                mImageView.setImageResource(R.drawable.guanzhu_add);
            } else {
                mImageView.setImageResource(R.drawable.guanzhu_select);
            }
            changeTypeState(position);
        }
    }

}
