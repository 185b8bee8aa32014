/*
 * Edits one profile text value, chosen by the edit_type extra: 1 is the detailed address, 2 the
 * email, 3 the bank branch and 4 the bank account number. The field is prefilled from edit_value.
 * The type decides the title, the length limit and the checks run when the right title-bar button
 * is pressed. Valid input is trimmed and returned with RESULT_OK under the same two extra keys.
 */
package com.elvifen.engineer.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvifen.engineer.R;
import com.elvifen.engineer.activity.BaseActivity;
import com.elvifen.engineer.util.BankCard;
import com.elvifen.engineer.util.CommonUtil;

public class SettingEditActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditText;
    /**
     * Defaults to 0 when the extra is missing. That gives an empty title, no length limit and no
     * checks on save.
     */
    private int type;
    private View mViewDel;
    private String value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("edit_type", 0);
        value = getIntent().getStringExtra("edit_value");
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(this).inflate(R.layout.set_edit_layout, null);
        setActivityContent(view);
        showHideLoadingView(0);
        mEditText = (EditText) view.findViewById(R.id.edit_content);
        mViewDel = view.findViewById(R.id.clear_content);

        setTitle();
        // The text is set before the watcher below is added, so this prefill does not change the
        // delete icon. Its first state comes from the layout.
        mEditText.setText(value);
        mBtnRight.setVisibility(View.VISIBLE);
        mBackView.setVisibility(View.VISIBLE);

        mViewDel.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the field has text. Tapping it sets the text
                // to "", which hides the icon again through this callback.
                if (!TextUtils.isEmpty(s)) {
                    mViewDel.setVisibility(View.VISIBLE);
                } else {
                    mViewDel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Only types 1 and 3 get a limit. LengthFilter counts characters, so each Chinese
        // character counts as one, and type 3 stops input at 20. setFilters replaces any filters
        // already set.
        switch (type) {
        case 1:
            mEditText.setHint("最多输入40个汉字");
            mEditText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(40) });
            break;
        case 3:
            mEditText.setHint("最多输入20个汉字");
            mEditText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(20) });
            break;

        }
    }

    private void setTitle() {
        String title = "";
        switch (type) {
        case 1:
            title = "修改详细地址";
            break;
        case 2:
            title = "修改邮件地址";
            break;
        case 3:
            title = "修改开户行";
            break;
        case 4:
            title = "修改银行账号";
            break;
        }
        mTxtTitle.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                saveEdit();
                break;
            case R.id.clear_content:
                mEditText.setText("");
                break;
        }
    }

    private void saveEdit() {
        // The text is trimmed before checking, so input made only of spaces counts as empty.
        String content = mEditText.getText().toString().trim();
        // Each failed check shows a toast and returns, which leaves the screen open. Types outside
        // 1 to 4 fall through with no check and return even empty text.
        if (type == 2) {
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "您输入的邮箱不能为空", Toast.LENGTH_SHORT).show();
                return;
            } else if (!CommonUtil.isEmail(content)) {
                Toast.makeText(this, "您输入的邮箱格式不正确", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (type == 4) {
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "您输入的银行卡号不能为空", Toast.LENGTH_SHORT).show();
                return;
            } else if (!BankCard.checkBankCard(content)) {
                Toast.makeText(this, "您输入的银行卡号不正确", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (type == 3) {
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "您输入的开户行不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (type == 1) {
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "您输入的详细地址不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Intent intent = new Intent();
        intent.putExtra("edit_type", type);
        // Reads and trims the field again, which gives the same string as content.
        intent.putExtra("edit_value", mEditText.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
    }
}
