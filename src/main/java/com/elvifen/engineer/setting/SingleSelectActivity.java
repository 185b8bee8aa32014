/*
 * Lets the user pick one label from a string-array resource, sex_type for edit_type 5 and job_type
 * for 6, and returns its numeric code. The incoming edit_value code is turned into a label through
 * string resources and then into the list position to preselect. Each tap updates curValue and the
 * adapter's highlighted position. Leaving through the back key or the back view maps curValue back
 * to a code and returns it with RESULT_OK. The codes are 1 to 3 for sex and 1 to 2 for job, and 0
 * means nothing is selected.
 */
package com.elvifen.engineer.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvifen.engineer.R;
import com.elvifen.engineer.activity.BaseActivity;
import com.elvifen.engineer.adapter.SingleSelectAdapter;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * The label currently chosen. It stays "" until a preselected or tapped entry sets it.
     */
    private String curValue = "";
    private int editId;
    private SingleSelectAdapter mAdapter;
    /**
     * The code passed in: 1 to 3 for sex, 1 to 2 for job. Any other value has no label.
     */
    private int typeValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editId = getIntent().getIntExtra("edit_type", 0);
        typeValue = getIntent().getIntExtra("edit_value", 0);
        initView();
    }

    private void initView() {
        showHideLoadingView(0);
        mBackView.setVisibility(View.VISIBLE);
        // The back view goes through onClick, so it returns a result the same way the back key
        // does.
        mBackView.setOnClickListener(this);

        setTitle();
        setAdapterData();
    }

    private void setTitle() {
        String title = "";
        if (editId == 5) {
            title = "选择性别";
        } else if (editId == 6) {
            title = "选择职业";
        }
        mTxtTitle.setText(title);
    }

    private void setAdapterData() {
        String[] strArr = null;
        if (editId == 5) {
            strArr = getResources().getStringArray(R.array.sex_type);
        } else if (editId == 6) {
            strArr = getResources().getStringArray(R.array.job_type);
        }
        // For example, editId 5 with typeValue 2 looks up the sex_woman label and returns its
        // index in sex_type. -1 means no row is preselected.
        int selectPos = initSelectPostion(strArr);
        // no matching entry leaves curValue empty
        if (selectPos >= 0) {
            curValue = strArr[selectPos];
        }
        List<String> list = new ArrayList<String>();
        for (String str : strArr) {
            list.add(str);
        }
        mAdapter = new SingleSelectAdapter(this, list, selectPos);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    private int initSelectPostion(String[] array) {
        int selectPos = -1;
        String value = "";
        if (editId == 5) {
            if (typeValue == 1) {
                value = getString(R.string.sex_man);
            } else if (typeValue == 2) {
                value = getString(R.string.sex_woman);
            } else if (typeValue == 3) {
                value = getString(R.string.sex_other);
            }
        } else if (editId == 6) {
            if (typeValue == 1) {
                value = getString(R.string.job_freelancer);
            } else if (typeValue == 2) {
                value = getString(R.string.job_parttime);
            }
        }

        // The first entry equal to the label wins. If none matches, the result stays -1.
        for (int i = 0; i < array.length; i++) {
            if (value.equals(array[i])) {
                selectPos = i;
                break;
            }
        }
        return selectPos;
    }

    /**
     * Inverse of initSelectPostion. An unmatched label, such as an empty curValue, yields 0.
     */
    private int getSelectValue(String value) {
        int selectValue = 0;
        if (editId == 5) {
            if (value.equals(getString(R.string.sex_man))) {
                selectValue = 1;
            } else if (value.equals(getString(R.string.sex_woman))) {
                selectValue = 2;
            } else if (value.equals(getString(R.string.sex_other))) {
                selectValue = 3;
            }
        } else if (editId == 6) {
            if (value.equals(getString(R.string.job_freelancer))) {
                selectValue = 1;
            } else if (value.equals(getString(R.string.job_parttime))) {
                selectValue = 2;
            }
        }
        return selectValue;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped label is taken from the adapter. Its position is then worked out again by
        // searching the resource array for that label.
        curValue = (String) parent.getAdapter().getItem(position);
        mAdapter.setSelectPos(getSelectPosition());
    }

    /**
     * Reloads the resource array on each tap and returns the first index whose label equals
     * curValue, or -1 if none does.
     */
    private int getSelectPosition() {
        int pos = -1;
        String[] strArr = null;
        if (editId == 5) {
            strArr = getResources().getStringArray(R.array.sex_type);
        } else if (editId == 6) {
            strArr = getResources().getStringArray(R.array.job_type);
        }
        for (int i = 0; i < strArr.length; i++) {
            if (curValue.equals(strArr[i])) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    private void doProcessBackKey() {
        Intent intent = new Intent();
        intent.putExtra("edit_type", editId);
        // Sends 0 when curValue matches no known label, such as when nothing was ever selected.
        intent.putExtra("edit_value", getSelectValue(curValue));
        // Always reports RESULT_OK, even if the selection did not change.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so finish() inside doProcessBackKey is what closes the screen after
        // the result is set.
        doProcessBackKey();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_back:
                doProcessBackKey();
                break;
        }
    }
}
