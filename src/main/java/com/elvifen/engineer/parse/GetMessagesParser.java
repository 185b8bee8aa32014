/*
 * Turns the data part of the message-list reply into a GetMessagesResponse holding three header
 * ints and three lists. ParserBase.parse calls getResponse only after it has read result, code and
 * msg, and only when result is 1. getResponse writes into the GetMessagesResponse made by the
 * constructor. getMessageBean builds the items of both the message list and the notice list, and
 * getPrivateLetterBean builds the private letter list. Both helpers catch any error inside one
 * item and return null, so a bad item is dropped and the rest of the list is kept.
 */
package com.elvifen.engineer.parse;

import android.content.Context;

import com.elvifen.engineer.bean.MessageBean;
import com.elvifen.engineer.bean.PrivateLetterBean;
import com.elvifen.engineer.response.GetMessagesResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取列表消息解析
 */
public class GetMessagesParser extends ParserBase{
    /**
     * The concrete response must be set here, before parse runs: if it were null, parse would
     * create a plain ResponseBase and the cast in getResponse would throw a ClassCastException,
     * which parse does not catch.
     */
    public GetMessagesParser(Context context) {
        super(context);
        mResponse = new GetMessagesResponse();
    }
    @Override
    public void getResponse(JSONObject jsonObject)
            throws JSONException, UnsupportedEncodingException {
        GetMessagesResponse response = (GetMessagesResponse)mResponse;

        // If a key is absent or JSON null, the header field keeps whatever the response object
        // already holds. If the value is present but not a number, getInt throws a JSONException,
        // and parse turns that into result 0.
        if (!jsonObject.isNull("isNewMsg")) {
            response.setIsNewMsg(jsonObject.getInt("isNewMsg"));
        }
        if (!jsonObject.isNull("isNewLetter")) {
            response.setIsNewLetter(jsonObject.getInt("isNewLetter"));
        }
        if (!jsonObject.isNull("dataSize")) {
            response.setDataSize(jsonObject.getInt("dataSize"));
        }

        // The list is set on the response even when its key is missing, so callers get an empty
        // list and never null.
        List<MessageBean> messageList = new ArrayList<MessageBean>();
        if (!jsonObject.isNull("messageList")) {
            JSONArray array = jsonObject.getJSONArray("messageList");
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject runs outside the helper's try block. An array element that is not
                // an object throws a JSONException and fails the whole reply, while a bad field
                // inside an object only drops that one element.
                JSONObject obj = array.getJSONObject(i);
                MessageBean messageBean = getMessageBean(obj);
                if (messageBean != null) {
                    messageList.add(messageBean);
                }
            }
        }
        response.setMessageList(messageList);

        List<PrivateLetterBean> privateLetterList = new ArrayList<PrivateLetterBean>();
        if (!jsonObject.isNull("privateLetterList")) {
            JSONArray array = jsonObject.getJSONArray("privateLetterList");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                PrivateLetterBean privateLetterBean = getPrivateLetterBean(obj);
                if (privateLetterBean != null) {
                    privateLetterList.add(privateLetterBean);
                }
            }
        }
        response.setPrivateLetterList(privateLetterList);

        List<MessageBean> noticeList = new ArrayList<MessageBean>();
        if (!jsonObject.isNull("noticeList")) {
            JSONArray array = jsonObject.getJSONArray("noticeList");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // Notices go through the same helper as messages, so they carry createTime, title,
                // content, type and noticeUrl in the same way.
                MessageBean messageBean = getMessageBean(obj);
                if (messageBean != null) {
                    noticeList.add(messageBean);
                }
            }
        }
        response.setNoticeList(noticeList);
    }

    private PrivateLetterBean getPrivateLetterBean(JSONObject jsonObject) {
        PrivateLetterBean item = null;
        try {
            item = new PrivateLetterBean();

            if (!jsonObject.isNull("createTime")) {
                item.setCreateTime(jsonObject.getString("createTime"));
            }
            if (!jsonObject.isNull("id")) {
                item.setId(jsonObject.getString("id"));
            }
            if (!jsonObject.isNull("nickname")) {
                item.setNickname(jsonObject.getString("nickname"));
            }
            if (!jsonObject.isNull("headImage")) {
                item.setHeadImage(jsonObject.getString("headImage"));
            }
            if (!jsonObject.isNull("content")) {
                item.setContent(jsonObject.getString("content"));
            }

        } catch (Exception e) {
            // The half-filled bean is discarded rather than returned, and the caller skips null,
            // so one failing letter never reaches the list.
            item = null;
        }
        return item;
    }
    private MessageBean getMessageBean(JSONObject jsonObject) {
        MessageBean item = null;
        try {

            item = new MessageBean();

            if (!jsonObject.isNull("createTime")) {
                item.setCreateTime(jsonObject.getString("createTime"));
            }
            if (!jsonObject.isNull("title")) {
                item.setTitle(jsonObject.getString("title"));
            }
            if (!jsonObject.isNull("content")) {
                item.setContent(jsonObject.getString("content"));
            }
            if (!jsonObject.isNull("type")) {
                // type is the only numeric field. A value such as "abc" makes getInt throw, and
                // the catch below drops the whole message; for example, three notices with one
                // such type give a list of two.
                item.setType(jsonObject.getInt("type"));
            }
            if (!jsonObject.isNull("noticeUrl")) {
                item.setNoticeUrl(jsonObject.getString("noticeUrl"));
            }

        } catch (Exception e) {
            item = null;
        }
        return item;

    }
}
