/*
 * Supplies the rows of a picture-folder list, each showing the folder name, how many pictures it
 * holds, a cover thumbnail and a check mark on the selected folder. getView inflates a row only
 * when the list offers no recycled view; otherwise it reuses the ViewHolder kept in the row's tag.
 * Layout, string, drawable and view ids are looked up by name through LCMResource. refreshData and
 * setSelectIndex both end in notifyDataSetChanged so visible rows are redrawn.
 */
package com.obtarel.lcm.photopicker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtarel.lcm.photopicker.model.PictureFolderInfo;
import com.obtarel.lcm.photopicker.utils.LCMResource;
import com.obtarel.lcm.photopicker.utils.PickerImageLoader;
import com.obtarel.lcm.photopicker.utils.ThumbnailsUtil;

import java.util.ArrayList;
import java.util.List;

public class PictureFolderAdapter extends BaseAdapter {
    private static final String TAG = PictureFolderAdapter.class.getSimpleName();
    private Activity mActivity;
    private List<PictureFolderInfo> mPictureFolderInfos = new ArrayList<PictureFolderInfo>();
    private LayoutInflater mInflater;
    /**
     * A field named R hides the generated resource class inside this adapter, so every R.get...
     * call here goes through LCMResource.
     */
    private LCMResource R;

    public PictureFolderAdapter(Activity activity, List<PictureFolderInfo> list) {
        this.mActivity = activity;
        // The caller's list is kept by reference, so later changes to it show after the next
        // notifyDataSetChanged.
        this.mPictureFolderInfos = list;
        R = LCMResource.getInstance(mActivity);
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return mPictureFolderInfos.size();
    }

    @Override
    public PictureFolderInfo getItem(int i) {
        return mPictureFolderInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow order rather than identity and shift when
        // refreshData reorders folders.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (null == view) {
            view = mInflater.inflate(R.getLayoutForId("cs_adapter_folder_list_item"), viewGroup, false);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        PictureFolderInfo pictureFolderInfo = getItem(i);
        holder.folderName.setText(pictureFolderInfo.getFolderName());
        // The picture list's size is the format argument of the localized count string.
        holder.imageCount.setText(mActivity.getString(R.getStringForId("cs_ip_folder_image_count"), pictureFolderInfo.getPictureInfos().size()));
        String innerThumbnail = ThumbnailsUtil.getThumbnailWithImageID(pictureFolderInfo.getImageId(), pictureFolderInfo.getFilePath());
        PickerImageLoader.loadThumbnail(mActivity, holder.cover, innerThumbnail, pictureFolderInfo.getAbsolutePath(), R.getDrawableForId("cs_picker_default_image"),R.getDrawableForId("cs_picker_broken_image"));
        // Both branches are needed because a recycled row keeps the visibility it had; INVISIBLE
        // keeps the check's space so row layout stays the same.
        if (lastSelected == i) {
            holder.folderCheck.setVisibility(View.VISIBLE);
        } else {
            holder.folderCheck.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    public void refreshData(List<PictureFolderInfo> pictureFolderInfos) {
        // A null or empty list keeps the current folders, yet the list is still told to redraw.
        if (null != pictureFolderInfos && pictureFolderInfos.size() > 0) {
            this.mPictureFolderInfos = pictureFolderInfos;
        }
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return lastSelected;
    }

    /**
     * Starting at 0 marks the first folder as selected before any call; no bounds check is made.
     */
    private int lastSelected = 0;

    public void setSelectIndex(int i) {

        // Selecting the current index again returns here without a redraw.
        if (lastSelected == i)
            return;

        lastSelected = i;
        notifyDataSetChanged();
    }


    private class ViewHolder {
        ImageView cover;
        TextView folderName;
        TextView imageCount;
        ImageView folderCheck;

        public ViewHolder(View convertView) {
            cover = (ImageView) convertView.findViewById(R.getId("iv_cover"));
            folderName = (TextView) convertView.findViewById(R.getId("tv_folder_name"));
            imageCount = (TextView) convertView.findViewById(R.getId("tv_image_count"));
            folderCheck = (ImageView) convertView.findViewById(R.getId("iv_folder_check"));
            // Tagging the view with this holder is what lets getView recover it when the list
            // recycles a row; without it getTag returns null there.
            convertView.setTag(this);
        }
    }
}
