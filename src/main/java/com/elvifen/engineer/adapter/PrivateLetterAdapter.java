/*
 * Shows private messages with an avatar, nickname, time and content, and forwards reply and delete
 * taps to OnPriMsgListener with that row's bean. getView binds recycled rows through a HodlerView
 * in the tag and clears each field before filling it. The list passed in is kept and shared.
 * getDataList returns it, and resetList and addMore change it in place without notifying the
 * ListView.
 */
package com.elvifen.engineer.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.PrivateLetterBean;
import com.elvifen.engineer.util.EImageLoader;

import java.util.List;

public class PrivateLetterAdapter extends BaseAdapter {

    private Context mContext;
    private List<PrivateLetterBean> mList;
    /**
     * May be null, since both click handlers check it, and then the buttons do nothing.
     */
    private OnPriMsgListener mListener;

    public interface OnPriMsgListener{
        void onReply(PrivateLetterBean bean);
        void onDelete(PrivateLetterBean bean);
    }
    public PrivateLetterAdapter(Context context,List<PrivateLetterBean> list, OnPriMsgListener lis){
        mContext = context;
        mList = list;
        mListener = lis;
    }
    /**
     * Returns the live list, so changes made through it show only after notifyDataSetChanged.
     */
    public List<PrivateLetterBean> getDataList(){
        return mList;
    }
    public void resetList(List<PrivateLetterBean> list){
        mList.clear();
        mList.addAll(list);
    }
    public void addMore(List<PrivateLetterBean> list){
        mList.addAll(list);
    }
    @Override
    public int getCount() {
        return mList!=null? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HodlerView hodlerView;
        if(convertView == null){
            hodlerView = new HodlerView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.person_private_msg,parent,false);

            hodlerView.headPic = (ImageView) convertView.findViewById(R.id.user_head_pic);
            hodlerView.nick = (TextView) convertView.findViewById(R.id.user_nick);
            hodlerView.time = (TextView) convertView.findViewById(R.id.msg_time);
            hodlerView.content = (TextView) convertView.findViewById(R.id.msg_content);

            hodlerView.btnReply = (TextView) convertView.findViewById(R.id.btn_reply);
            hodlerView.btnDel = (TextView) convertView.findViewById(R.id.btn_delete);
            convertView.setTag(hodlerView);
        }else{
            hodlerView = (HodlerView) convertView.getTag();
        }
        final PrivateLetterBean bean = mList.get(position);
        // The default logo is set first so that a missing or slow image never leaves the previous
        // message's avatar in a recycled row.
        hodlerView.headPic.setImageResource(R.drawable.engineer_default_logo);
        if(!TextUtils.isEmpty(bean.getHeadImage())){
            EImageLoader.getImageLoader(mContext).displayImage(bean.getHeadImage(), hodlerView.headPic);
        }
        // Each text is cleared before the conditional set, so an empty or null value gives a blank
        // field rather than stale text.
        hodlerView.nick.setText("");
        if(!TextUtils.isEmpty(bean.getNickname())){
            hodlerView.nick.setText(bean.getNickname());
        }
        hodlerView.time.setText("");
        if(!TextUtils.isEmpty(bean.getCreateTime())){
            hodlerView.time.setText(bean.getCreateTime());
        }
        hodlerView.content.setText("");
        if(!TextUtils.isEmpty(bean.getContent())){
            // The content is parsed as HTML, so markup in the message is rendered as styling
            // rather than shown literally, and entities such as &amp; are decoded.
            hodlerView.content.setText(Html.fromHtml(bean.getContent()));
        }

        // Both listeners are replaced on each bind so the closures capture this position's bean,
        // not the one the recycled view showed before.
        hodlerView.btnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onReply(bean);
                }
            }
        });
        hodlerView.btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onDelete(bean);
                }
            }
        });

        return convertView;
    }

    /**
     * The child views of one row, cached in its tag.
     */
    class HodlerView{
        ImageView headPic;
        TextView nick;
        TextView time;
        TextView content;
        TextView btnReply;
        TextView btnDel;
    }
}
