/* Stand-in for Umeng social's WXCallbackActivity (com.umeng.socialize.weixin.view): WeChat's answer screen; sign-in and sharing are not had here, so it is a plain screen. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
