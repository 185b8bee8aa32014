/*
 * Builds explicit intents for the app's screens and starts them from the caller's context, one
 * static method per target. Arguments become string-keyed extras, and each receiving screen has to
 * read the same keys. Methods that take an Activity, plus gotoSkillAuthActivity, use
 * startActivityForResult, mostly with fixed request codes from 10004 to 10018, so the caller's
 * onActivityResult has to compare against those numbers; two of these methods take the request
 * code from the caller instead. None of the methods add FLAG_ACTIVITY_NEW_TASK, so the context
 * passed in should be an Activity.
 */
package com.elvifen.engineer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvifen.engineer.activity.AddExperienceActivity;
import com.elvifen.engineer.activity.AddSkillAuthActivity;
import com.elvifen.engineer.activity.AttentionActivity;
import com.elvifen.engineer.activity.CertificationInfoActivity;
import com.elvifen.engineer.activity.EngineerInfoActivity;
import com.elvifen.engineer.activity.EngineerProtocolActivity;
import com.elvifen.engineer.activity.FansListActivity;
import com.elvifen.engineer.activity.FindPwdActivity;
import com.elvifen.engineer.activity.FullscreenImageActivity;
import com.elvifen.engineer.activity.LoginActivity;
import com.elvifen.engineer.activity.MainTabActivity;
import com.elvifen.engineer.activity.MyProjectActivity;
import com.elvifen.engineer.activity.OrderDetailActivity;
import com.elvifen.engineer.activity.PayDepositActivity;
import com.elvifen.engineer.activity.PersonalCenterActivity;
import com.elvifen.engineer.activity.PersonalMsgActivity;
import com.elvifen.engineer.activity.PreviewInterestActivity;
import com.elvifen.engineer.activity.RealnameCertification;
import com.elvifen.engineer.activity.RegisterActivity;
import com.elvifen.engineer.activity.ShareActivity;
import com.elvifen.engineer.activity.SkillAuthListActivity;
import com.elvifen.engineer.activity.UserDetailActivity;
import com.elvifen.engineer.activity.WalletDetailActivity;
import com.elvifen.engineer.activity.WebBrowserActivity;
import com.elvifen.engineer.activity.WithdrawalActivity;
import com.elvifen.engineer.bean.OrderBean;
import com.elvifen.engineer.setting.AboutActivity;
import com.elvifen.engineer.setting.ChangePwdActivity;
import com.elvifen.engineer.setting.EditIntroductionActivity;
import com.elvifen.engineer.setting.EditPersonalInfoActivity;
import com.elvifen.engineer.setting.FeedbackActivity;
import com.elvifen.engineer.setting.SettingActivity;
import com.elvifen.engineer.setting.SettingEditActivity;
import com.elvifen.engineer.setting.SettingHeadPicActivity;
import com.elvifen.engineer.setting.SingleSelectActivity;
import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Android Intent Utils, add function gotoXXXActivity here.
 *
 */
public class IntentUtil {

	/**
	 * With CLEAR_TOP and SINGLE_TOP, if a LoginActivity is already in the task, every activity
	 * above it is finished and that instance receives the intent in onNewIntent instead of being
	 * recreated. If there is none, a new LoginActivity starts as usual.
	 */
	public static void gotoLoginActivity(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	/**
	 * No flags are set, so the screens beneath it, such as login, stay in the back stack unless
	 * the caller finishes them.
	 */
	public static void gotoMainActivity(Context context) {
		Intent intent = new Intent(context, MainTabActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoFindPwdActivity(Context context) {
		Intent intent = new Intent(context, FindPwdActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoRegisterActivity(Context context) {
		Intent intent = new Intent(context, RegisterActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * The order goes in under the key "OrderBean"; this compiles only because OrderBean is
	 * Serializable or Parcelable.
	 */
	public static void gotoOrderDetailActivity(Context context, OrderBean orderBean) {
		Intent intent = new Intent(context, OrderDetailActivity.class);
		intent.putExtra("OrderBean", orderBean);
		context.startActivity(intent);
	}
	
	public static void gotoSettingActivity(Context context) {
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}

	public static void gotoShareActivity(Context context, String inviteCode) {
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("inviteCode", inviteCode);
		context.startActivity(intent);
	}

	public static void gotoFeedbackActivity(Context context) {
		Intent intent = new Intent(context, FeedbackActivity.class);
		context.startActivity(intent);
	}

	public static void gotoAboutActivity(Context context) {
		Intent intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoEditPersonalInfo(Context context) {
		Intent intent = new Intent(context, EditPersonalInfoActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * The image path is sent under "imgPath", and the result comes back with whatever requestCode
	 * the caller chose.
	 */
	public static void gotoSelectImageActivity(Activity context, String imgPath, int requestCode) {
		Intent intent = new Intent(context, SettingHeadPicActivity.class);
		intent.putExtra("imgPath", imgPath);
		context.startActivityForResult(intent, requestCode);
	}
	
	public static void gotoMessageActivity(Context context) {
		Intent intent = new Intent(context, PersonalMsgActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Uses request code 10004. edit_type and edit_value carry the field kind and its current text.
	 * gotoSingleSelectActivity reuses both keys but puts an int in edit_value, so each receiver
	 * must read it with the matching getter.
	 */
	public static void gotoEditInfo(Activity context, int editType, String editValue) {
		Intent intent = new Intent(context, SettingEditActivity.class);
		intent.putExtra("edit_type", editType);
		intent.putExtra("edit_value", editValue);
		context.startActivityForResult(intent, 10004);
	}
	
	/**
	 * Uses request code 10010; typeValue goes into edit_value as an int.
	 */
	public static void gotoSingleSelectActivity(Activity context, int editType, int typeValue) {
		Intent intent = new Intent(context, SingleSelectActivity.class);
		intent.putExtra("edit_type", editType);
		intent.putExtra("edit_value", typeValue);
		context.startActivityForResult(intent, 10010);
	}
	
	/**
	 * Uses request code 10011; only edit_value is sent, with no edit_type.
	 */
	public static void gotoEditIntroductionActivity(Activity context, String intro) {
		Intent intent = new Intent(context, EditIntroductionActivity.class);
		intent.putExtra("edit_value", intro);
		context.startActivityForResult(intent, 10011);
	}
	
	public static void gotoChangePassword(Context context) {
		Intent intent = new Intent(context, ChangePwdActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoProtocolActivity(Context context) {
		Intent intent = new Intent(context, EngineerProtocolActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * picsUrl is cast before it is stored, so at runtime it must be an ArrayList; any other List
	 * type throws ClassCastException here.
	 */
	public static void gotoImageBrowserActivity(Context context, int position, List<String> picsUrl) {
		Intent intent = new Intent(context, FullscreenImageActivity.class);
		intent.putExtra("position", position);
		intent.putStringArrayListExtra("picsUrl", (ArrayList<String>) picsUrl);
		context.startActivity(intent);
	}
	
	public static void gotoAttentionActivity(Context context) {
		Intent intent = new Intent(context, AttentionActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoPreviewInterestActivity(Context context, String typeId) {
		Intent intent = new Intent(context, PreviewInterestActivity.class);
		intent.putExtra("typeId", typeId);
		context.startActivity(intent);
	}
	
	/**
	 * authState is forwarded unchanged under the same key that the two certification methods below
	 * use.
	 */
	public static void gotoPayDepositActivity(Context context, int authState) {
		Intent intent = new Intent(context, PayDepositActivity.class);
		intent.putExtra("authState", authState);
		context.startActivity(intent);
	}
	
	public static void gotoPersonalCenterActivity(Context context) {
		Intent intent = new Intent(context, PersonalCenterActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoCertificationInfoActivity(Context context) {
		Intent intent = new Intent(context, CertificationInfoActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoEngineerInfoActivity(Context context, String engineerId) {
		Intent intent = new Intent(context, EngineerInfoActivity.class);
		intent.putExtra("engineerId", engineerId);
		context.startActivity(intent);
	}
	
	/**
	 * Uses request code 10015 and sends the caller's authState under "authState".
	 */
	public static void gotoRealnamecertificationInfoActivity(Activity context, int authState) {
		Intent intent = new Intent(context, RealnameCertification.class);
		intent.putExtra("authState", authState);
		context.startActivityForResult(intent, 10015);
	}
	
	/**
	 * skillAuthId and authState are sent under their own names, and the caller picks requestCode
	 * to tell this result apart.
	 */
	public static void gotoAddSkillAuthActivity(Activity context, String skillAuthId, int authState, int requestCode) {
		Intent intent = new Intent(context, AddSkillAuthActivity.class);
		intent.putExtra("skillAuthId", skillAuthId);
		intent.putExtra("authState", authState);
		context.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Takes a plain Context but casts it to Activity so it can start for result with code 10014; a
	 * non-Activity context throws ClassCastException.
	 */
	public static void gotoSkillAuthActivity(Context context) {
		Intent intent = new Intent(context, SkillAuthListActivity.class);
		((Activity) context).startActivityForResult(intent, 10014);
	}
	
	public static void gotoWalletDetailActivity(Context context) {
		Intent intent = new Intent(context, WalletDetailActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoMyProjectActivity (Context context) {
		Intent intent = new Intent(context, MyProjectActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Uses request code 10012; no extras are sent.
	 */
	public static void gotoAddExperienceActivity(Activity context) {
		Intent intent = new Intent(context, AddExperienceActivity.class);
		context.startActivityForResult(intent, 10012);
	}
	
	/**
	 * Uses request code 10018; no extras are sent.
	 */
	public static void gotoWithdrawalActivity(Activity context) {
		Intent intent = new Intent(context, WithdrawalActivity.class);
		context.startActivityForResult(intent, 10018);
	}
	
	public static void gotoFansListActivity(Context context, String projectId) {
		Intent intent = new Intent(context, FansListActivity.class);
		intent.putExtra("projectId", projectId);
		context.startActivity(intent);
	}
	
	public static void gotoUserDetailActivity(Context context, String userId) {
		Intent intent = new Intent(context, UserDetailActivity.class);
		intent.putExtra("userId", userId);
		context.startActivity(intent);
	}
	
	/**
	 * Opens the chat screen from the chat UI library with the order and user ids. The head picture
	 * is stored under "userHeadPic", not under its parameter name.
	 */
	public static void gotoBiddingChatActivity(Context context, String orderId, String userId, String headPic) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("userId", userId);
		intent.putExtra("userHeadPic", headPic);
		context.startActivity(intent);
	}
	
	/**
	 * The title and the address travel as "web_title" and "web_url".
	 */
	public static void gotoWebBrowserActivity(Context context, String title, String url) {
		Intent intent = new Intent(context, WebBrowserActivity.class);
		intent.putExtra("web_title", title);
		intent.putExtra("web_url", url);
		context.startActivity(intent);
	}
}
