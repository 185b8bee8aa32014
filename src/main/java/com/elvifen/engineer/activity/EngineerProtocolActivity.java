/*
 * Shows the service agreement text stored as the asset "protocol.txt". The file is read on a
 * background thread, and the text is posted to the main thread as message 1123. The handler then
 * either displays it or shows a failure message when the text is empty.
 */
package com.elvifen.engineer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elvifen.engineer.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

/**
 * 服务协议
 * @ClassName: EngineerProtocolActivity
 */
public class EngineerProtocolActivity extends BaseActivity {
	
	private TextView mTxtProtocol;
	
	/**
	 * The handler is built while the activity is constructed on the main thread, so its messages
	 * are handled there. Through its weak reference it skips its work once the activity has been
	 * collected.
	 */
	private final MyHandler mHandler = new MyHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}
	
	private void initView() {
		View v = LayoutInflater.from(this).inflate(R.layout.engineer_protocol, null);
		setActivityContent(v);
		mTxtProtocol = (TextView) findViewById(R.id.txt_show_protocol);
		mBackView.setVisibility(View.VISIBLE);
		mTxtTitle.setText("服务协议");
	}
	
	private void initData() {
		showHideLoadingView(R.string.loading_data);
		// Asset reading happens off the main thread; only the handler touches views.
		new Thread() {
			@Override
			public void run() {
				String value = readFile("protocol.txt");
				Message msg = mHandler.obtainMessage();
				// 1123 is the single value handleMessage acts on, so sender and receiver must use
				// the same number.
				msg.what = 1123;
				msg.obj = value;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	public String readFile(String fileName){
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer();
        try {
            InputStream in = getResources().getAssets().open(fileName);
            br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line = null;
            while((line = br.readLine()) != null){
                // Every line, the last included, gets a trailing "\n", because readLine strips
                // line endings.
                sb.append(line + "\n");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
	
	private static class MyHandler extends Handler {
		
		private final WeakReference<EngineerProtocolActivity> mActivity;
		
		public MyHandler(EngineerProtocolActivity activity) {
			mActivity = new WeakReference<EngineerProtocolActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			EngineerProtocolActivity act = mActivity.get();
			// A null activity means the screen is already gone, and the message is dropped.
			if (act != null) {
				switch(msg.what) {
				case 1123: {
					String value = (String) msg.obj;
					if (TextUtils.isEmpty(value)) {
						act.showHideLoadingView(R.string.loading_data_fail);
						Toast.makeText(act, "加载失败！", Toast.LENGTH_SHORT).show();
					} else {
						act.showHideLoadingView(0);
						act.mTxtProtocol.setText((String) msg.obj);
					}
					break;
				}
				}
			}
		}
	}
	
}
