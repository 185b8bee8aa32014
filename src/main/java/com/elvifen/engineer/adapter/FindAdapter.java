/*
 * Builds the rows of a discovery feed of FindIndexBean projects: the engineer's head, nickname and
 * three auth badges, the counts, a swipeable image pager, tags, a description that opens a dialog,
 * the praise state and a strip of liked-user heads. getView binds every part through private
 * helpers, and taps on the praise button go to the OnPraiseCallback. After the caller changes a
 * bean's praise data, updateSingleRow rebinds only the praise parts of the visible row for that
 * project. The pager page chosen in each row is written back into its bean with setPos, so a
 * recycled row reopens on the same image.
 */
package com.elvifen.engineer.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.bean.FansBean;
import com.elvifen.engineer.bean.FindIndexBean;
import com.elvifen.engineer.util.CommonUtil;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.IntentUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现列表
 *
 */
public class FindAdapter extends BaseAdapter {
    /* 单个标记的左边距*/
    private int tagMargin;
    /* 点赞用户头像大小*/
    private int imgWidth;
    /* 左右边缘距离*/
    private int padding;
    /* 点赞用户头像间距*/
    private int margin;
    /* 项目图片的高度*/
    private int projImageHeight;

    /**
     * Kept by reference; resetList, addMore and the page listener's setPos all change it or its
     * beans in place.
     */
    private List<FindIndexBean> mDataList;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * May be null; the praise click checks it before calling.
     */
    private OnPraiseCallback mPraiseCallback;

    public FindAdapter(Context context, List<FindIndexBean> list, OnPraiseCallback praiseCallback) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDataList = list;
        mPraiseCallback = praiseCallback;

        // Must run after mContext is set, since it reads the screen size through that context.
        initProjImageHeight();

        tagMargin = mContext.getResources().getDimensionPixelSize(R.dimen.order_detail_image_margin);
        imgWidth = mContext.getResources().getDimensionPixelSize(R.dimen.liked_user_image_width);
        padding = mContext.getResources().getDimensionPixelSize(R.dimen.order_detail_padding);
        // Reads the same dimension resource as tagMargin and is used as the gap between liked-user
        // heads.
        margin = mContext.getResources().getDimensionPixelSize(R.dimen.order_detail_image_margin);
    }

    private void initProjImageHeight() {
        int[] scrrenWH = CommonUtil.getScreenWH(mContext);
        // Height follows the screen width at a 414:720 ratio, multiplying before dividing to keep
        // integer precision; a 1080-pixel wide screen gives 1080 * 414 / 720 = 621.
        projImageHeight = (scrrenWH[0] * 414 / 720);
    }

    public void resetList(List<FindIndexBean> list) {
        mDataList.clear();
        mDataList.addAll(list);
    }

    public void addMore(List<FindIndexBean> list) {
        mDataList.addAll(list);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are looked up once per inflated row and kept in the tag; a recycled row reuses
        // them, so every field below is reset or set on each bind.
        HodlerView hodlerView = null;
        if (convertView == null) {
            hodlerView = new HodlerView();
            convertView = mInflater.inflate(R.layout.find_item_layout, parent, false);

            hodlerView.imgHead = (ImageView) convertView.findViewById(R.id.engineer_pic);
            hodlerView.nick = (TextView) convertView.findViewById(R.id.nick);

            hodlerView.imgID = (ImageView) convertView.findViewById(R.id.img_id);
            hodlerView.imgCertificate = (ImageView) convertView.findViewById(R.id.img_certificate);
            hodlerView.imgDeposit = (ImageView) convertView.findViewById(R.id.img_deposit);

            hodlerView.goodCommentNum = (TextView) convertView.findViewById(R.id.good_comment);
            hodlerView.transactionNum = (TextView) convertView.findViewById(R.id.transaction_num);
            hodlerView.transactionAmount = (TextView) convertView.findViewById(R.id.transaction_amount);

            hodlerView.layImages = convertView.findViewById(R.id.lay_proj_imgs);
            hodlerView.viewPager = (ViewPager) convertView.findViewById(R.id.image_pager);
            hodlerView.txtPosition = (TextView) convertView.findViewById(R.id.txt_position);
            hodlerView.projectName = (TextView) convertView.findViewById(R.id.proj_name);
            hodlerView.projectDes = (TextView) convertView.findViewById(R.id.proj_des);

            hodlerView.layTags = (LinearLayout) convertView.findViewById(R.id.lay_tags);

            hodlerView.btnPraise = convertView.findViewById(R.id.lay_praise);
            hodlerView.imgPraise = (ImageView) convertView.findViewById(R.id.img_praise);
            hodlerView.txtPraiseNum = (TextView) convertView.findViewById(R.id.txt_praise_num);

            hodlerView.layPraised = (LinearLayout) convertView.findViewById(R.id.lay_praised_people);

            convertView.setTag(hodlerView);
        } else {
            hodlerView = (HodlerView) convertView.getTag();
        }

        final FindIndexBean findBean = mDataList.get(position);

        setHeadImage(hodlerView.imgHead, findBean.getHeadImage());
        hodlerView.nick.setText("");
        if (!TextUtils.isEmpty(findBean.getNickname())) {
            hodlerView.nick.setText(findBean.getNickname());
        }

        setAuthState(hodlerView, findBean);

        // Appending "" turns each count into a String, so setText never treats a number as a
        // string resource id.
        hodlerView.goodCommentNum.setText(findBean.getPraise() + "");
        hodlerView.transactionNum.setText(findBean.getVolume() + "");
        hodlerView.transactionAmount.setText(findBean.getAmount() + "");

        showProjImages(hodlerView, findBean, position);

        hodlerView.projectName.setText("");
        if (!TextUtils.isEmpty(findBean.getTitle())) {
            hodlerView.projectName.setText(findBean.getTitle());
        }

        hodlerView.projectDes.setText("");
        // The listener is set on every bind so it captures this row's bean; a tap on an empty
        // description opens no dialog.
        hodlerView.projectDes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(findBean.getDescription())) {
                    showeProjectDialog(findBean.getDescription());
                }
            }
        });

        if (!TextUtils.isEmpty(findBean.getDescription())) {
            hodlerView.projectDes.setText(findBean.getDescription());
        }

        setProjectTag(hodlerView.layTags, findBean);
        setLikedUser(hodlerView.layPraised, findBean.getVermicelliList(), findBean.getProjectId());

        // Only the value 1 shows the pressed praise icon; any other value shows the unpressed one.
        if (findBean.getIsPraise() == 1) {
            hodlerView.imgPraise.setImageResource(R.drawable.faxian_icon_zan_down);
        } else {
            hodlerView.imgPraise.setImageResource(R.drawable.faxian_icon_zan_up);
        }

        hodlerView.txtPraiseNum.setText(findBean.getPraiseTotal() + "");

        final int pos = position;
        hodlerView.btnPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPraiseCallback != null) {
                    mPraiseCallback.onPraise(findBean, pos);
                }
            }
        });

        hodlerView.imgHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.gotoEngineerInfoActivity(mContext, findBean.getEngineerId());
            }
        });

        return convertView;
    }

    private void setAuthState(HodlerView hView, FindIndexBean bean) {
        // For each of the three auth flags, 0 picks the gray icon and any other value the colored
        // one.
        if (bean.getNameAuth() == 0) {
            hView.imgID.setImageResource(R.drawable.faxian_icon_shiming_gray);
        } else {
            hView.imgID.setImageResource(R.drawable.faxian_icon_shiming);
        }

        if (bean.getSkillAuth() == 0) {
            hView.imgCertificate.setImageResource(R.drawable.faxian_icon_jineng_gray);
        } else {
            hView.imgCertificate.setImageResource(R.drawable.faxian_icon_jineng);
        }

        if (bean.getMoneyAuth() == 0) {
            hView.imgDeposit.setImageResource(R.drawable.faxian_icon_baozj_gray);
        } else {
            hView.imgDeposit.setImageResource(R.drawable.faxian_icon_baozj);
        }

    }

    private void setHeadImage(ImageView imageView, String url) {
        imageView.setImageResource(R.drawable.engineer_default_logo);
        if (!TextUtils.isEmpty(url)) {
            EImageLoader.getImageLoader(mContext).displayImage(url, imageView);
        }
    }

    /**
     * Gathers the non-empty image URLs among the four image fields in their field order, so the
     * pager holds zero to four pages.
     */
    private void showProjImages(HodlerView hodlerView, FindIndexBean bean, int position) {
        List<String> list = new ArrayList<>();

        String image1 = bean.getImage1();
        if (!TextUtils.isEmpty(image1)) {
            list.add(image1);
        }

        String image2 = bean.getImage2();
        if (!TextUtils.isEmpty(image2)) {
            list.add(image2);
        }

        String image3 = bean.getImage3();
        if (!TextUtils.isEmpty(image3)) {
            list.add(image3);
        }

        String image4 = bean.getImage4();
        if (!TextUtils.isEmpty(image4)) {
            list.add(image4);
        }

        if (list.size() > 0) {
            hodlerView.layImages.setVisibility(View.VISIBLE);
            // The cast requires the images layout to sit in a LinearLayout; its height is forced
            // to the screen-derived projImageHeight.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hodlerView.layImages
                    .getLayoutParams();
            params.height = projImageHeight;
            hodlerView.layImages.setLayoutParams(params);

            // A new pager adapter and listener are made on each bind, because a recycled row may
            // come from a project with other images.
            FindImageAdapter findImgAdapter = new FindImageAdapter(mContext, list);
            hodlerView.viewPager.setAdapter(findImgAdapter);
            // The listener gets this row's adapter position so a page change is stored in the
            // matching bean.
            hodlerView.viewPager.setOnPageChangeListener(new FindPageChangeListener(
                    hodlerView.txtPosition, list.size(), position));
            // The saved page is restored and the counter is 1-based: page 0 of three images shows
            // "1/3".
            hodlerView.viewPager.setCurrentItem(bean.getPos());
            hodlerView.txtPosition.setText((bean.getPos() + 1) + "/" + list.size());
        } else {
            hodlerView.layImages.setVisibility(View.GONE);
        }

    }

    private void setProjectTag(LinearLayout layTag, FindIndexBean bean) {
        // Splitting on commas means an empty tag string gives one empty piece, and so a hidden tag
        // row; "a,,b" gives three pieces.
        String[] tags = bean.getTags().split(",");

        // The tag row shows when at least one piece is non-empty; then every piece, empty ones
        // included, gets a view.
        boolean showTag = false;
        for (int j = 0; j < tags.length; j++) {
            if (!TextUtils.isEmpty(tags[j])) {
                showTag = true;
                break;
            }
        }

        if (showTag) {
            layTag.setVisibility(View.VISIBLE);
            // Child 0 is kept from the layout; removing index 1 count - 1 times drops every tag
            // added in an earlier bind, e.g. four children means three removals.
            int count = layTag.getChildCount();
            for (int i = 1; i < count; i++) {
                layTag.removeViewAt(1);
            }

            for (String tag : tags) {
                // Inflated without a parent, so the layout params with the left margin are set by
                // hand before adding.
                TextView view = (TextView) mInflater.inflate(R.layout.order_tag_layout, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = tagMargin;
                view.setLayoutParams(params);
                view.setText(tag);
                layTag.addView(view);
            }
        } else {
            layTag.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the strip with head images of users who liked the project, as many as fit on one line
     * of the screen width.
     */
    private void setLikedUser(LinearLayout layLiked, List<FansBean> likedList, final String projectId) {

        if (likedList != null && likedList.size() > 0) {
            // Old heads from a recycled row are removed before new ones are added.
            layLiked.removeAllViews();
            layLiked.setVisibility(View.VISIBLE);

            int[] wh = CommonUtil.getScreenWH(mContext);
            // Usable width is the screen width minus the padding on both sides.
            int realWidth = wh[0] - padding * 2;

            for (int i = 0; i < likedList.size(); i++) {
                FansBean fansBean = likedList.get(i);
                // Head i fits when i + 1 images and i gaps stay under realWidth; with realWidth
                // 680, imgWidth 60 and margin 10, i = 8 needs 620 and fits, i = 9 needs 690 and is
                // skipped, so nine heads show.
                if ((i + 1) * imgWidth + margin * i < realWidth) {
                    ImageView lastImageView = (ImageView) mInflater.inflate(
                            R.layout.liked_user_layout, null);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth,
                            imgWidth);
                    // Only heads after the first get a left gap, matching the i gaps counted in
                    // the width test.
                    if (i > 0) {
                        params.leftMargin = margin;
                    }
                    lastImageView.setLayoutParams(params);

                    setHeadImage(lastImageView, fansBean.getHeadImage());
                    lastImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every head opens the fans list of this project, not a page for that
                            // single user.
                            IntentUtil.gotoFansListActivity(mContext, projectId);
                        }
                    });

                    layLiked.addView(lastImageView);
                }

            }
        } else {
            layLiked.setVisibility(View.GONE);
        }

    }

    /**
     * 刷新某一项的likelist
     */
    public void updateSingleRow(PullToRefreshListView refreshListView, String projectId) {
        if (refreshListView != null) {
            ListView listview = refreshListView.getRefreshableView();
            int start = listview.getFirstVisiblePosition();
            int end = listview.getLastVisiblePosition();

            Log.e("FindAdapter", "---start = " + start + " end = " + end);
            FindIndexBean bean = null;
            for (int i = start; i <= end; i++) {
                bean = (FindIndexBean) listview.getItemAtPosition(i);
                Log.e("FindAdapter", "---bean = " + bean);

                if (bean != null && projectId.equals(bean.getProjectId())) {
                    // Children of the list view hold only visible rows, so the list position is
                    // shifted by the first visible position to get the child index.
                    View view = listview.getChildAt(i - start);
                    if (view.getTag() instanceof HodlerView) {
                        HodlerView vh = (HodlerView) view.getTag();
                        updatePraiseNum(vh, bean);
                    }
                    // Stops at the first visible row with this project id; if none is visible,
                    // nothing changes.
                    return;
                }
            }
        }
    }

    /**
     * Repeats the praise binding from getView, for the liked-user strip, praise icon and total,
     * without rebinding the rest of the row.
     */
    private void updatePraiseNum(HodlerView hodlerView, FindIndexBean findBean) {
        setLikedUser(hodlerView.layPraised, findBean.getVermicelliList(), findBean.getProjectId());

        if (findBean.getIsPraise() == 1) {
            hodlerView.imgPraise.setImageResource(R.drawable.faxian_icon_zan_down);
        } else {
            hodlerView.imgPraise.setImageResource(R.drawable.faxian_icon_zan_up);
        }
        hodlerView.txtPraiseNum.setText(findBean.getPraiseTotal() + "");
    }

    /**
     * 项目描述详情
     *
     * @param msg 提示消息
     */
    private void showeProjectDialog(String msg) {
        // Builds a dialog with the full description text and a scrollable body, closed by its OK
        // view or a touch outside.
        Dialog dialog = new Dialog(mContext, R.style.engineer_NoFullScreenDialog);
        View lay = initDescriptionDialog(dialog, msg);

        dialog.setContentView(lay);
        int[] wh = CommonUtil.getScreenWH(mContext);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Width is 80% of the screen, e.g. 864 pixels on a 1080-pixel wide screen.
        p.width = (int) (wh[0] * 0.8);
        // The content is set again with the changed window params so the 80% width takes effect.
        dialog.setContentView(lay, p);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private View initDescriptionDialog(final Dialog dialog, final String msg) {
        View lay = LayoutInflater.from(mContext).inflate(R.layout.detaile_dialog, null);
        View okView = lay.findViewById(R.id.quit_ok);
        TextView content = (TextView) lay.findViewById(R.id.detaile_content);
        // Lets a long description scroll inside the TextView instead of being cut off.
        content.setMovementMethod(new ScrollingMovementMethod());
        content.setText(msg);

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        return lay;
    }

    /**
     * Keeps the page counter of one row in step with its pager and stores the selected page in the
     * bean at the row's list index.
     */
    private class FindPageChangeListener implements ViewPager.OnPageChangeListener {

        private TextView txtPosition;
        private int totalNum;
        private int index;

        public FindPageChangeListener(TextView txtView, int total, int index) {
            txtPosition = txtView;
            totalNum = total;
            this.index = index;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Writing the page into the bean is what lets showProjImages restore it when the row
            // is bound again.
            mDataList.get(index).setPos(position);
            txtPosition.setText((position + 1) + "/" + totalNum);
        }

    }

    /**
     * Called with the tapped bean and its position; the adapter does not change praise data
     * itself, and the caller can call updateSingleRow after changing it.
     */
    public interface OnPraiseCallback {
        void onPraise(FindIndexBean bean, int pos);
    }

    /**
     * Holds the looked-up views of one row; updateSingleRow checks a child's tag for this type
     * before rebinding it.
     */
    public class HodlerView {
        ImageView imgHead;
        TextView nick;

        ImageView imgID;
        ImageView imgCertificate;
        ImageView imgDeposit;

        TextView goodCommentNum;
        TextView transactionNum;
        TextView transactionAmount;

        View layImages;
        ViewPager viewPager;
        TextView txtPosition;

        TextView projectName;
        TextView projectDes;

        LinearLayout layTags;

        View btnPraise;
        ImageView imgPraise;
        TextView txtPraiseNum;

        LinearLayout layPraised;
    }

}
