/*
 * Runs a customer-service chat screen around one message list, mMsgBeanList, which the adapter
 * also displays and which each fetch and send callback here changes before it calls refreshData.
 * When the view is created the newest page is requested, a swipe down loads messages before the
 * oldest one, and while the screen is resumed a timer polls every ten seconds for messages after
 * the newest entry whose offline flag is clear. Sending text or a picked image first appends a
 * pending bean, and the server reply then fills in its id, content and timestamp or marks it
 * failed so it can be resent. The timer task and the compression thread hand their work to the
 * main thread before touching the list.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.customerserviceprovider.CSLog;
import com.sydelix.lcm.customerserviceprovider.CustomerServiceProvider;
import com.sydelix.lcm.customerserviceprovider.beans.ChatBean;
import com.sydelix.lcm.customerserviceprovider.compressor.Compressor;
import com.sydelix.lcm.http.VolleyManager;
import com.sydelix.lcm.customerserviceprovider.ui.MessageListView;
import com.sydelix.lcm.customerserviceprovider.ui.MessageListViewAdapter;
import com.sydelix.lcm.customerserviceprovider.utils.DataUtils;
import com.sydelix.lcm.customerserviceprovider.utils.Res;
import com.sydelix.lcm.customerserviceprovider.utils.ScreenUtils;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Instances keep their message list and inflated view when their view is created again, and
 * onCreateView and onViewCreated both rely on that.
 */
@SuppressLint("ValidFragment")
public class LcmChatFragment extends LcmCustomeFragment {

    /**
     * Largest gap, in the timestamps' own units, between neighbouring messages that does not start
     * a new time header: 10 * 60 = 600.
     */
    public static final int SHOW_TIME_INTERVAL = 10 * 60;
    private static final String TAG = "LcmChatFragment";
    private static final int IMAGE_REQUEST_CODE = 111;
    /**
     * Delay before the first poll and the period between polls, in milliseconds: 10 * 1000 = 10 s.
     */
    private final long FETCH_PERIOD = 10 * 1000;
    /**
     * Sent as the offset by fetchBefore to ask for up to ten messages before a position, while
     * fetchAfter sends a positive offset.
     */
    private final int FETCH_NUMBER = -10;
    /**
     * These static fields are written in onViewCreated, so they hold null or zero until a view is
     * first created, and each later view overwrites them.
     */
    public static String picUrlPrefix;
    public static int screenHeight;
    public static int screenWidth;
    public static int imageMaxSize;
    public static int imageMinSize;



    /**
     * Built over the same list object as mMsgBeanList, so refreshData is always passed that same
     * list back.
     */
    private MessageListViewAdapter mListAdapter;
    private MessageListView mListView;
    private EditText contentEditText;
    private TextView sendTv;
    private ImageView sendImage;

    private String domain;
    private Timer timer;

    /**
     * Inflated layout kept across onCreateView calls, so the same view tree is reused each time.
     */
    private volatile View self;
    /**
     * Ordered from oldest to newest: older pages are inserted at index 0, while polled and sent
     * messages are appended at the end.
     */
    private List<ChatBean.ChatListBean> mMsgBeanList = new ArrayList<>();
    /**
     * Stays true until the first non-empty fetchBefore reply, which is the only older-page load
     * that scrolls to the bottom.
     */
    private boolean isFirstLoad = true;
    /**
     * Bound to the looper of the thread that constructs the fragment; the timer task and
     * scrollToBottom post through it.
     */
    private Handler mHanler = new Handler();


    /**
     * The domain goes into the arguments Bundle and is read back in onViewCreated, so it is still
     * there when the system recreates the fragment.
     */
    public static LcmChatFragment newInstance(String domain) {
        LcmChatFragment fragment = new LcmChatFragment();
        Bundle args = new Bundle();
        args.putString("domain", domain);
        fragment.setArguments(args);

        return fragment;
    }


    /**********
     * 压缩图片
     **********/
    private void compressImage(final String path) {
        // use async to do this
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Compression does file work away from the main thread, and both outcomes return
                // via runOnUiThread because sendImageMessage changes the list and the adapter.
                try {
                    // Only an IOException leads to the fallback that sends the original path.
                    final File compressFile = new Compressor(getCurrentActivity()).compressToFile(new File(path));
                    getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendImageMessage(compressFile.getAbsolutePath());
                        }
                    });
                } catch (IOException e) {
                    // fall back to the original image on the UI thread
                    getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendImageMessage(path);
                        }
                    });
                }
            }
        }).start();
    }

    /**********
     * 发送图片消息的Api
     **********/
    private void doSendImageMessage(String imagepath, final ChatBean.ChatListBean msgBean) {
        // Uploads the file to /cs/picUpload; msgBean is the pending list entry the callbacks
        // update, so that same instance must still be in mMsgBeanList when they run.
        CSLog.d(TAG, "doSendImageMessage imagepath= " + imagepath);
        String api = domain + "/cs/picUpload";

        VolleyManager.getInstance(getCurrentActivity()).uploadImage(api, imagepath, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                // The raw reply string is parsed as a ChatBean, just like the text reply, so both
                // kinds share one success path.
                onSendMessageSuccess(responseString, msgBean);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onSendMessageError(volleyError.toString(), msgBean);
            }
        });

    }

    /**********
     * 发送文本消息的Api
     **********/
    private void doSendTextMessage(String txt, final ChatBean.ChatListBean msgBean) {
        // Posts {"content": txt} as JSON to /cs/ask; the reply object is turned back into a string
        // so it can go through onSendMessageSuccess.
        CSLog.d(TAG, "doSendTextMessage txt= " + txt);
        String api = domain + "/cs/ask";
        Map<String, String> tmpMap = new HashMap<>();
        tmpMap.put("content", txt);
        JSONObject params = new JSONObject(tmpMap);
        VolleyManager.getInstance(getCurrentActivity()).onRunHttp(new LCMJsonObjectRequest(Request.Method.POST, api, params, new Response.Listener<JSONObject>() {
            @Override
            @TargetApi(Build.VERSION_CODES.FROYO)
            public void onResponse(final JSONObject jsonObject) {
                onSendMessageSuccess(jsonObject.toString(), msgBean);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onSendMessageError(volleyError.toString(), msgBean);
            }
        }));
    }

    /**********
     * 拉取之后消息的Api, 可能有消息的存在
     **********/
    private void fetchAfter(long lastPosition) {
        CSLog.d(TAG, "fetchAfter --- ");
        // An offset of Integer.MAX_VALUE asks in one request for every message after lastPosition;
        // getLastPosition returns 0 when no entry has its offline flag clear.
        String args = "?position=" + lastPosition + "&offset=" + Integer.MAX_VALUE;
        String api = domain + "/cs/list" + args;
        CSLog.d(TAG, "api: " + api);

        VolleyManager.getInstance(getCurrentActivity()).onRunHttp(new LCMJsonObjectRequest(
                Request.Method.GET,
                api,
                new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.FROYO)
                    public void onResponse(final JSONObject jsonObject) {
                        CSLog.d(TAG, "fetchAfter:: response= " + jsonObject.toString());
                        // Gson maps the reply onto ChatBean, and a reply without a chat list gives
                        // null, which the next check treats as empty.
                        final ChatBean chatBean = new Gson().fromJson(jsonObject.toString(), ChatBean.class);

                        // A poll with nothing new leaves the list, the adapter and the scroll
                        // position untouched.
                        if (chatBean.getChatList() == null || 0 == chatBean.getChatList().size()) {
                            return;
                        }

                        // Copied so that the later addAll works on a list separate from the parsed
                        // reply.
                        List<ChatBean.ChatListBean> tmpBeans = new ArrayList<ChatBean.ChatListBean>(chatBean.getChatList());

                        // 删除重复的数据
                        for (int j = 0; j < tmpBeans.size(); j++) {
                            int id = tmpBeans.get(j).getId();
                            Iterator<ChatBean.ChatListBean> it = mMsgBeanList.iterator();
                            while (it.hasNext()) {
                                ChatBean.ChatListBean chatListBean = it.next();
                                if (id == chatListBean.getId()) {
                                    it.remove();
                                }
                            }
                        }

                        mMsgBeanList.addAll(tmpBeans);
                        // Time headers are recomputed over the whole list before the redraw, and
                        // then the view jumps to the newest message.
                        findShowTimeItem();
                        mListAdapter.refreshData(mMsgBeanList);
                        scrollToBottom();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        CSLog.e(TAG, volleyError.toString());
                    }
                }));
    }



    /**********
     * 拉取之前的Api
     **********/
    private void fetchBefore(long lastPostion) {
        CSLog.d(TAG, "fetchBefore ");
        // position is the id of the oldest shown message, or Long.MAX_VALUE on the first load;
        // FETCH_NUMBER asks for the page before it.
        String args = "?position=" + lastPostion + "&offset=" + FETCH_NUMBER;
        String api = domain + "/cs/list" + args;
        CSLog.d(TAG, "api: " + api);
        // Shows the refresh spinner; both the success and the error callback clear it, so a failed
        // load does not leave it spinning.
        mListView.setRefresh(true);
        VolleyManager.getInstance(getCurrentActivity()).onRunHttp(new LCMJsonObjectRequest(
                Request.Method.GET,
                api,
                new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject jsonObject) {
                        mListView.setRefresh(false);
                        CSLog.d(TAG, "fetchBefore:: response= " + jsonObject.toString());
                        final ChatBean chatBean = new Gson().fromJson(jsonObject.toString(), ChatBean.class);
                        if (chatBean.getChatList() == null || 0 == chatBean.getChatList().size()) {
                            return;
                        }

                        // The reply is inserted as one block at index 0 in its own order, ahead of
                        // the existing messages; unlike fetchAfter, no id check is made here.
                        mMsgBeanList.addAll(0, chatBean.getChatList());
                        findShowTimeItem();
                        mListAdapter.refreshData(mMsgBeanList);
                        // Only the first non-empty load jumps to the newest message, and later
                        // swipe loads do not scroll.
                        if (isFirstLoad) {
                            scrollToBottom();
                            isFirstLoad = false;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mListView.setRefresh(false);
                    }
                }));

    }

    /**********
     * 标记需要show 时间的item
     **********/
    private void findShowTimeItem() {
        // The lock on this is shared with getLastPosition.
        synchronized (this) {
            // Every flag is recomputed from scratch, because inserting at either end changes which
            // messages are neighbours. For example, timestamps 1000, 1500 and 2200 give true, then
            // false (gap 500), then true (gap 700 > 600).
            int len = mMsgBeanList.size();
            if (len != 0) {
                // 第一条应该show
                mMsgBeanList.get(0).setShowTimeEnable(true);
                if (len == 1) {
                    return;
                }
                for (int i = 1; i < len; i++) {
                    // The comparison is strictly greater, so a gap of exactly 600 stays under the
                    // previous header.
                    if ((mMsgBeanList.get(i).getTimeStamp() - mMsgBeanList.get(i - 1).getTimeStamp()) > SHOW_TIME_INTERVAL) {
                        mMsgBeanList.get(i).setShowTimeEnable(true);
                    } else {
                        mMsgBeanList.get(i).setShowTimeEnable(false);
                    }
                }
            }

        }
    }

    /**********
     * 获取最后一条消息的id
     **********/
    private int getLastPosition() {
        // Walks from the newest entry backwards and returns the id of the first bean whose offline
        // flag is clear; an empty list gives 0. For example, server ids 5 and 7 followed by one
        // pending bean give 7.
        synchronized (this) {
            if (mMsgBeanList != null) {
                final int length = mMsgBeanList.size();
                if (length == 0) {
                    return 0;
                }

                // if last message is offline message
                for (int i = 0; i < length; i++) {
                    // Beans still marked offline (pending, failed or sent from this screen) are
                    // skipped when choosing the position, so the poll starts after the newest
                    // message fetched from the server. If no such message exists, the poll starts
                    // from the first message.
                    boolean isOffline = mMsgBeanList.get(length - 1 - i).isOfflineMessage();
                    int position = mMsgBeanList.get(length - 1 - i).getId();

                    CSLog.d(TAG, "lastPosition ====position=" + i + " ;;  ;#{for中}; isOffLine== " + isOffline);
                    CSLog.d(TAG, "lastPosition ====position=" + i + " ;;  ;#{for中}; id== " + position);

                    if (!isOffline) {
                        return mMsgBeanList.get(length - 1 - i).getId();
                    }
                }
            }
            CSLog.d(TAG, "lastPosition #{final} : getLastPosition == 0");
            return 0;
        }
    }

    private void hideInputMethod() {
        // Without a focused view attached to a window there is no token to hide the keyboard from,
        // so it returns early.
        Activity activity = getCurrentActivity();
        View curView = activity.getCurrentFocus();

        if (curView == null || curView.getWindowToken() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(curView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**********
     * init Adapter
     **********/
    private void initAdapter() {
        // The adapter receives the list object itself, not a copy made here.
        mListAdapter = new MessageListViewAdapter(mCurrentActivity, mMsgBeanList);
        mListView.setAdapter(mListAdapter);
    }

    /**********
     * data Initializer
     **********/
    private void initData() {
        CSLog.d(TAG, "fetchBefore preExecute");
        // Long.MAX_VALUE as the position asks for the newest page, because every id lies before
        // it.
        fetchBefore(Long.MAX_VALUE);
        CSLog.d(TAG, "fetchBefore executed");
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        mListView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mMsgBeanList != null && mMsgBeanList.size() > 0) {
                    // The first entry is the oldest shown, so its id marks where the older page
                    // should end.
                    int position = mMsgBeanList.get(0).getId();
                    fetchBefore(position);
                } else {
                    CSLog.e(TAG, "no position.");
                    // With nothing shown there is no position to page back from, so only the
                    // spinner is stopped.
                    mListView.setRefresh(false);
                }
            }
        });
        mListAdapter.setResendMessageListener( new MessageListViewAdapter.ResendMessageListener() {
            @Override
            public void onResendMessage(ChatBean.ChatListBean chatBean) {
                // A contentType of 0 means text, and any other value is resent as an image through
                // its stored path.
                if (chatBean.getContentType() == 0) {
                    resendTextMessage(chatBean);
                } else {
                    resendImageMessage(chatBean);
                }
            }
        });

        mListView.getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list hides the keyboard, and returning false leaves the event to
                // the list so it still scrolls.
                hideInputMethod();
                return false;
            }
        });


    }


    /**********
     * Layout Initializer
     **********/
    private void initView() {
        // Views are looked up by resource name through Res, and getView only returns the tree from
        // onCreateView, so this needs to run from onViewCreated on.
        mListView = (MessageListView) getView().findViewById(Res.getId(getCurrentActivity(), "chat_msg_list"));
        contentEditText = (EditText) getView().findViewById(Res.getId(getCurrentActivity(), "content"));
        sendTv = (TextView) getView().findViewById(Res.getId(getCurrentActivity(), "send"));
        sendImage = (ImageView) getView().findViewById(Res.getId(getCurrentActivity(), "send_image"));
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEditText.getText().toString();
                // Content that is empty or only whitespace, newlines included, shows a toast and
                // leaves the text box as it is.
                if (TextUtils.isEmpty(content.trim())) {
                    Toast.makeText(getCurrentActivity(), Res.getString(getCurrentActivity(), "cs_msg_error_empty_content"), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!TextUtils.isEmpty(content)) {
                    // reject a string that contains only line-break characters

                    if (TextUtils.isEmpty(content.replaceAll("\\n",""))) {
                        Toast.makeText(getCurrentActivity(), Res.getString(getCurrentActivity(), "cs_msg_error_empty_content"), Toast.LENGTH_SHORT).show();
                    } else {
                        // The untrimmed text is sent, and the box is cleared only after the
                        // message has been queued.
                        sendTextMessage(content);
                        contentEditText.setText("");
                    }
                    return;
                }

                Toast.makeText(getCurrentActivity(), Res.getString(getCurrentActivity(), "cs_msg_error_empty_content"), Toast.LENGTH_SHORT).show();
            }
        });

        sendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen picture comes back through onActivityResult.
                startImagePicker();
            }
        });
    }

    /**********
     *  错误回调
     **********/
    private void onSendMessageError(String s, final ChatBean.ChatListBean msgBean) {
        CSLog.d(TAG, "onSendMessageError: error=" + s);
        // The bean is found by indexOf, and status 2 is set only here, after a failed send, so the
        // adapter can show it for resending.
        mMsgBeanList.get(mMsgBeanList.indexOf(msgBean)).setStatus(2);
        mListAdapter.refreshData(mMsgBeanList);

    }

    /**********
     * 发送成功回调
     **********/
    private void onSendMessageSuccess(String s, final ChatBean.ChatListBean msgBean) {
        CSLog.d(TAG, "onSendMessageSuccess: result=" + s);
        // Parsed the same way as a fetch reply; the first chat entry is the server's record of
        // this message.
        final ChatBean chatBean = new Gson().fromJson(s, ChatBean.class);

        if (chatBean.getChatList() == null || 0 == chatBean.getChatList().size()) {
            // With an empty reply the bean keeps status 1 and its local timestamp.
            return;
        }
        ChatBean.ChatListBean tmpChatListBean = chatBean.getChatList().get(0);
        int index = mMsgBeanList.indexOf(msgBean);
        // The server's id, content and timestamp replace the local ones, and status 0 marks it
        // sent. The offline flag stays set, so getLastPosition keeps skipping this bean.
        mMsgBeanList.get(index).setId(tmpChatListBean.getId());
        mMsgBeanList.get(index).setContent(tmpChatListBean.getContent());
        mMsgBeanList.get(index).setTimeStamp(tmpChatListBean.getTimeStamp());
        mMsgBeanList.get(index).setStatus(0);

        findShowTimeItem();
        mListAdapter.refreshData(mMsgBeanList);

        scrollToBottom();
    }

    /**********
     * 重新发送图片
     **********/
    private void resendImageMessage(ChatBean.ChatListBean msgBean) {
        // The same bean is reused, so the row stays where it was; its status goes back to 1, the
        // offline flag is set and its time header is hidden until the next recompute.
        int index = mMsgBeanList.indexOf(msgBean);
        mMsgBeanList.get(index).setStatus(1);
        mMsgBeanList.get(index).setOfflineMessage(true);
        mMsgBeanList.get(index).setShowTimeEnable(false);
        mListAdapter.refreshData(mMsgBeanList);

        doSendImageMessage(msgBean.getImagePath(), msgBean);
    }

    /**********
     * 重新发送文本
     **********/
    private void resendTextMessage(ChatBean.ChatListBean msgBean) {
        // Same steps as the image resend, but the stored text is sent again to /cs/ask.
        int index = mMsgBeanList.indexOf(msgBean);
        mMsgBeanList.get(index).setStatus(1);
        mMsgBeanList.get(index).setOfflineMessage(true);
        mMsgBeanList.get(index).setShowTimeEnable(false);
        mListAdapter.refreshData(mMsgBeanList);

        doSendTextMessage(msgBean.getContent(), msgBean);
    }

    /**********
     * 滑动至底部
     **********/
    private void scrollToBottom() {
        // An empty list skips scrolling, because there is no last index to select.
        if (mMsgBeanList.size() > 0) {
            mListView.setSelection(mMsgBeanList.size() - 1);
            // scroll again after a delay
            mHanler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The size is read again when this runs, so messages added during the 500 ms
                    // delay are included.
                    mListView.setSelection(mMsgBeanList.size() - 1);
                }
            }, 500);
        }
    }

    /**********
     * 发送图片消息
     *  图片消息在发送时，将ChatBean的contentType 置为1，同时为保证视觉效果，将图片path和发送
     *  时间写入ChatBean中，待消息响应回来在写入ChatId
     **********/
    private void sendImageMessage(String imagePath) {
        // The bean starts as pending with chatType 0, contentType 1 for an image, the local time
        // and the file path, so the row can draw the picture before any server reply.
        final ChatBean.ChatListBean msgBean = new ChatBean.ChatListBean();
        msgBean.setChatType(0);
        msgBean.setContentType(1);
        msgBean.setStatus(1);
        msgBean.setTimeStamp(DataUtils.getCurrentTime());
        msgBean.setImagePath(imagePath);
        msgBean.setOfflineMessage(true);
        msgBean.setShowTimeEnable(false);
        // Appended and shown before the upload starts, so the message appears at once.
        mMsgBeanList.add(msgBean);

        mListAdapter.refreshData(mMsgBeanList);

        scrollToBottom();

        doSendImageMessage(imagePath, msgBean);
    }

    /**********
     * 发送文本消息
     **********/
    private void sendTextMessage(String content) {
        // Built like the image bean but with contentType 0 and the text itself, and appended
        // before the request is sent.
        final ChatBean.ChatListBean msgBean = new ChatBean.ChatListBean();
        msgBean.setChatType(0);
        msgBean.setContent(content);
        msgBean.setContentType(0);
        msgBean.setStatus(1);
        msgBean.setTimeStamp(DataUtils.getCurrentTime());
        msgBean.setOfflineMessage(true);
        msgBean.setShowTimeEnable(false);
        mMsgBeanList.add(msgBean);
        mListAdapter.refreshData(mMsgBeanList);

        scrollToBottom();

        doSendTextMessage(content, msgBean);
    }

    /**********
     * 打开PhotoPickerActivity
     **********/
    private void startImagePicker()  {
        try {
            // The picker activity is loaded by class name, so if that class is absent the error is
            // only logged and no picker opens.
            startActivityForResult(new Intent(getCurrentActivity(),
                    Class.forName("com.obtarel.lcm.photopicker.activity.PhotoPickerActivity")), IMAGE_REQUEST_CODE);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CSLog.d(TAG, "PhotoPickerActivity is not found , may the moudle not compile or the photopicker.jar");
        }
    }

    /**********
     *  选择图片后，需要去对图片进行压缩，如果压缩失败，使用原图
     **********/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null Intent are checked, not resultCode.
        if (IMAGE_REQUEST_CODE == requestCode && data != null) {
            String imagePath = data.getStringExtra("imagePath");
            if (imagePath != null) {
                // The picked path is compressed off the main thread and then sent from there.
                compressImage(imagePath);
            } else {
                Toast.makeText(getCurrentActivity(), "ImagePath is null", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == self) {
            // Inflated only once with no parent, so later calls reuse the same tree.
            self = inflater.inflate(Res.getLayout(getCurrentActivity(),"lcm_fragment_chat"), null);
        }

        // A View can have only one parent, so it is detached from the old container before the new
        // one attaches it.
        if (self.getParent() != null) {
            ViewGroup parent = (ViewGroup) self.getParent();
            parent.removeView(self);
        }


        return self;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled Timer cannot schedule tasks again, so it is set to null and onResume builds
        // a fresh one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Pause is passed on to the provider's lifecycle listener only when both the provider and
        // the listener exist.
        if (null != CustomerServiceProvider.getInstance(getCurrentActivity()) && null
                != CustomerServiceProvider.getInstance(getCurrentActivity()).getLifeCycleListener()) {
            CustomerServiceProvider.getInstance(getCurrentActivity()).getLifeCycleListener().
                    onPause(getCurrentActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        if (timer == null) {
            // A daemon Timer, so its thread does not keep the process alive.
            timer = new Timer(true);
        }

        // The task runs on the Timer's background thread and hands the poll to the UI thread, where
        // the list is changed. The first poll comes FETCH_PERIOD after resume, then one follows
        // every FETCH_PERIOD.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHanler.post(new Runnable() {
                    @Override
                    public void run() {
                        // getLastPosition is read on the main thread just before the request, so
                        // it reflects sends made since the last poll.
                        int lastPosition = getLastPosition();
                        CSLog.d(TAG, "timer::: lastPosition = " + lastPosition);
                        fetchAfter(lastPosition);
                    }
                });
            }
        }, FETCH_PERIOD, FETCH_PERIOD);

        // Resume is passed on in the same null-guarded way as in onPause.
        if (null != CustomerServiceProvider.getInstance(getCurrentActivity()) && null
                != CustomerServiceProvider.getInstance(getCurrentActivity()).getLifeCycleListener()) {
            CustomerServiceProvider.getInstance(getCurrentActivity()).getLifeCycleListener().
                    onResume(getCurrentActivity());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            // When arguments are present the domain is read and picUrlPrefix is built from it,
            // ending in imageKey=.
            domain = getArguments().getString("domain");
            CSLog.d(TAG, "arguments domain:" + getArguments().getString("domain"));
            picUrlPrefix = domain + "/cs/picDownload?imageKey=";
        }

        this.getCurrentActivity().setTitle(Res.getString(getCurrentActivity(), "customer_service"));

        // Screen size and image size limits are stored in the static fields each time a view is
        // created.
        screenWidth = ScreenUtils.getInstance(getCurrentActivity()).getScreenWidth();
        screenHeight = ScreenUtils.getInstance(getCurrentActivity()).getScreenHeight();
        imageMaxSize = ScreenUtils.getInstance(getCurrentActivity()).getMaxSize();
        imageMinSize = ScreenUtils.getInstance(getCurrentActivity()).getMinSize();
        // Order matters here. initView must run first because fetchBefore uses mListView, and
        // initAdapter must come before initListener, which registers on mListAdapter. initData
        // only queues the request, and Volley delivers the response to the main thread later,
        // after the adapter exists. A view made again for this fragment keeps the messages it
        // holds, so the newest page is asked for only while the list is empty.
        initView();
        if (mMsgBeanList.isEmpty()) {
            initData();
        }
        initAdapter();
        initListener();
    }

}
