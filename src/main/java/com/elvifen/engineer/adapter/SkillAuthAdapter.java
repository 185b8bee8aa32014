/*
 * Lists skill certifications with a 1-based number, a name and a review state whose text and color
 * come from the state code. Rows take their number from their position, so insertData at the head
 * renumbers every row below it on the next redraw. resetList, insertData and addMore change the
 * list passed in, in place, and none of them notify the ListView.
 */
package com.elvifen.engineer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.SkillAuthBean;

import java.util.List;

/**
 * 认证列表适配器
 *
 * */

public class SkillAuthAdapter extends BaseAdapter {

    private Context mContext;
    private List<SkillAuthBean> mList;

    public SkillAuthAdapter(Context context,List<SkillAuthBean> list){
        mContext = context;
        mList = list;
    }

    public void resetList(List<SkillAuthBean> list){
        mList.clear();
        mList.addAll(list);
    }
    public void insertData(SkillAuthBean bean){
        // Inserts at index 0, which shifts every other item down by one.
        mList.add(0, bean);
    }
    public void addMore(SkillAuthBean bean){
        mList.add(bean);
    }
    public List<SkillAuthBean> getDataList(){
        return mList;
    }
    @Override
    public int getCount() {
        return mList!=null ? mList.size() : 0;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.skill_auth_item,parent,false);

            hodlerView.line = convertView.findViewById(R.id.auth_line);
            hodlerView.number = (TextView) convertView.findViewById(R.id.txt_number);
            hodlerView.name = (TextView) convertView.findViewById(R.id.txt_certification_name);
            hodlerView.state = (TextView) convertView.findViewById(R.id.txt_auth_state);

            convertView.setTag(hodlerView);
        }else{
            hodlerView = (HodlerView) convertView.getTag();
        }
        SkillAuthBean bean = mList.get(position);
        // The divider is hidden only on the first row, and both branches set it because recycled
        // views keep their last visibility.
        if(position == 0){
            hodlerView.line.setVisibility(View.GONE);
        }else{
            hodlerView.line.setVisibility(View.VISIBLE);
        }
        // Numbers are 1-based, so position 0 shows "1".
        hodlerView.number.setText(String.valueOf(position+1));
        hodlerView.name.setText(bean.getSkillName());
        setChcekState(hodlerView.state, bean);

        return convertView;
    }

    /**
     * State 0 is under review in orange, 1 is passed in blue and 2 is not passed in red. Any other
     * value leaves the text empty in the default orange. The colors are ARGB ints with full alpha.
     */
    private void setChcekState(TextView txtView,SkillAuthBean bean){
        String strState = "";
        int txtColor = 0xFFFF8200;
        int state = bean.getState();
        if(state == 0){
            strState="审核中";
            txtColor = 0xFFFF8200;
        }else if(state == 1){
            strState="已通过";
            txtColor = 0xFF33B5E5;
        }else if(state == 2){
            strState="未通过";
            txtColor = 0xFFCC0033;
        }
        txtView.setText(strState);
        txtView.setTextColor(txtColor);
    }

    class HodlerView{
        TextView number;
        TextView name;
        TextView state;
        View line;
    }
}
