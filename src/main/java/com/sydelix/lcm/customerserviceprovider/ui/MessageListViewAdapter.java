/*
 * Binds a list of ChatListBean to two row layouts looked up by name through Res. getView picks the
 * layout by chatType and fills in the time and either text or an image. For the player's rows it
 * also sets the status marks and wires the resend click to the listener. Images come from
 * getImage, which caches decoded local files and downloaded bitmaps in mImages. When a download
 * arrives, it calls notifyDataSetChanged so the rows rebind and find the bitmap; refreshData swaps
 * in a new list and redraws.
 */
package com.sydelix.lcm.customerserviceprovider.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.sydelix.lcm.customerserviceprovider.CSLog;
import com.sydelix.lcm.customerserviceprovider.beans.ChatBean;
import com.sydelix.lcm.customerserviceprovider.utils.Res;
import com.sydelix.lcm.customerserviceprovider.views.LcmChatFragment;
import com.sydelix.lcm.http.VolleyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Rows of the chat: the player's messages (chatType 0) on the right with their sending and failed
 * states, customer service's on the left; text, or an image from its local path or downloaded by
 * its key. A failed row's mark resends it.
 */
public class MessageListViewAdapter extends BaseAdapter {
    private static final String TAG = "MessageListViewAdapter";
    /**
     * Types stay 0 and 1 to match getViewTypeCount of 2, so a recycled view always has the layout
     * of its type.
     */
    private static final int TYPE_SEND = 0;
    private static final int TYPE_RECEIVE = 1;

    private Context mContext;
    private List<ChatBean.ChatListBean> mMsgBeanList;
    private ResendMessageListener mResendMessageListener;
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /** Images by local path or download url; a url maps to null while its download runs. */
    private Map<String, Bitmap> mImages = new HashMap<>();

    public interface ResendMessageListener {
        void onResendMessage(ChatBean.ChatListBean chatBean);
    }

    public MessageListViewAdapter(Context context, List<ChatBean.ChatListBean> msgBeanList) {
        mContext = context;
        mMsgBeanList = msgBeanList;
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void refreshData(List<ChatBean.ChatListBean> msgBeanList) {
        mMsgBeanList = msgBeanList;
        notifyDataSetChanged();
    }

    public void setResendMessageListener(ResendMessageListener listener) {
        mResendMessageListener = listener;
    }

    @Override
    public int getCount() {
        // The list must be non-null; an empty list shows no rows.
        return mMsgBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMsgBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only chatType 0 is the player's side; any other value renders as customer service.
        return mMsgBeanList.get(position).getChatType() == 0 ? TYPE_SEND : TYPE_RECEIVE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatBean.ChatListBean bean = mMsgBeanList.get(position);
        boolean send = getItemViewType(position) == TYPE_SEND;
        // Inflates only when nothing is recycled; the view type keeps the send and receive layouts
        // apart.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    Res.getLayout(mContext, send ? "lcm_chat_item_send" : "lcm_chat_item_receive"), parent, false);
        }
        TextView time = (TextView) convertView.findViewById(Res.getId(mContext, "chat_item_time"));
        TextView content = (TextView) convertView.findViewById(Res.getId(mContext, "chat_item_content"));
        ImageView image = (ImageView) convertView.findViewById(Res.getId(mContext, "chat_item_image"));

        time.setVisibility(bean.isShowTimeEnable() ? View.VISIBLE : View.GONE);
        // timeStamp is in seconds, and Date wants milliseconds.
        time.setText(mTimeFormat.format(new Date(bean.getTimeStamp() * 1000)));
        // Any contentType other than 0 is treated as an image whose key is content.
        if (bean.getContentType() == 0) {
            content.setVisibility(View.VISIBLE);
            content.setText(bean.getContent());
            image.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            image.setMinimumWidth(LcmChatFragment.imageMinSize);
            image.setMinimumHeight(LcmChatFragment.imageMinSize);
            image.setMaxWidth(LcmChatFragment.imageMaxSize);
            image.setMaxHeight(LcmChatFragment.imageMaxSize);
            // May be null while a download runs, leaving the image empty until the response
            // redraws the list.
            image.setImageBitmap(getImage(bean));
        }

        // Only the send layout is asked for the sending and fail views.
        if (send) {
            convertView.findViewById(Res.getId(mContext, "chat_item_sending"))
                    .setVisibility(bean.getStatus() == 1 ? View.VISIBLE : View.GONE);
            View fail = convertView.findViewById(Res.getId(mContext, "chat_item_fail"));
            fail.setVisibility(bean.getStatus() == 2 ? View.VISIBLE : View.GONE);
            // Set on every bind so that a recycled row resends its current message, not the one it
            // showed before.
            fail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mResendMessageListener != null) {
                        mResendMessageListener.onResendMessage(bean);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * The image of a message: its local file when it was sent from here, else the server's copy,
     * which is shown once downloaded.
     */
    private Bitmap getImage(ChatBean.ChatListBean bean) {
        // A local path wins: the file is decoded once, and whatever that decode gave is kept under
        // the path.
        if (bean.getImagePath() != null) {
            if (!mImages.containsKey(bean.getImagePath())) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(bean.getImagePath(), options);
                options.inSampleSize = 1;
                // Example with imageMaxSize 360 and a 4000×3000 file: 4000/2, /4 and /8 stay at or
                // over 360, so the factor reaches 8; 4000/16 = 250 stops it, and the file decodes
                // at 500×375.
                while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= LcmChatFragment.imageMaxSize) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                mImages.put(bean.getImagePath(), BitmapFactory.decodeFile(bean.getImagePath(), options));
            }
            return mImages.get(bean.getImagePath());
        }

        final String url = LcmChatFragment.picUrlPrefix + bean.getContent();
        if (!mImages.containsKey(url)) {
            // The null entry marks the download as running, so rows bound before it ends do not
            // start a second request.
            mImages.put(url, null);
            // Volley scales the image to fit an imageMaxSize square, keeping its aspect, in
            // RGB_565 at two bytes a pixel.
            VolleyManager.getInstance(mContext).onRunHttp(new ImageRequest(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    // The redraw makes getView call here again, and this time it returns the
                    // cached bitmap.
                    mImages.put(url, bitmap);
                    notifyDataSetChanged();
                }
            }, LcmChatFragment.imageMaxSize, LcmChatFragment.imageMaxSize, ImageView.ScaleType.CENTER_INSIDE,
                    Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    CSLog.e(TAG, "image " + url + ": " + volleyError);
                    // Dropping the mark lets the next bind try the download again.
                    mImages.remove(url);
                }
            }));
        }
        return mImages.get(url);
    }
}
