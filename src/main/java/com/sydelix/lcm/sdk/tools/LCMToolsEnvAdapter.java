/*
 * Supplies environment rows to a list view, each showing an entry's name and, when checked, a
 * check icon. It reads the list it was given directly, so the activity changes checked flags in
 * that list and calls notifyDataSetChanged to redraw. Recycled row views keep their ViewHolder in
 * the view tag, so each row layout is inflated and searched once.
 */
package com.sydelix.lcm.sdk.tools;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelix.lcm.common.LCMResource;

import java.util.List;

public class LCMToolsEnvAdapter extends BaseAdapter {
    private Activity mActivity;
    private LCMResource R;
    private List<LCMToolsEnvEntity> mEnvEntityList;
    private LayoutInflater mLayoutInflater;

    public LCMToolsEnvAdapter(Activity activity, List<LCMToolsEnvEntity> list) {
        mActivity = activity;
        mEnvEntityList = list;
        R = LCMResource.getInstance(activity);
        mLayoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return mEnvEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return mEnvEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since entries carry no other key.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated against parent without being attached and gets its holder as tag;
        // a recycled row takes the holder from its tag.
        if (view == null) {
            view = mLayoutInflater.inflate(R.getLayoutForId("lcm_tool_item_listview"), parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        LCMToolsEnvEntity envEntity = mEnvEntityList.get(position);
        viewHolder.tv.setText(envEntity.getName());

        // Visibility is set in both branches because a recycled row may still show the previous
        // row's icon; INVISIBLE keeps the icon's space so names stay aligned.
        if (envEntity.isChecked()) {
            viewHolder.iv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv.setVisibility(View.INVISIBLE);
        }

        return view;
    }


    /**
     * Finds the row layout's child views once, by id name.
     */
    public class ViewHolder {
        public View root;
        public TextView tv;
        public ImageView iv;

        public ViewHolder(View view) {
            root = view.findViewById(R.getId("item_lcm_tool_listview_root"));
            tv = (TextView) view.findViewById(R.getId("item_lcm_tool_listview_tv"));
            iv = (ImageView) view.findViewById(R.getId("item_lcm_tool_listview_iv"));
        }
    }
}
