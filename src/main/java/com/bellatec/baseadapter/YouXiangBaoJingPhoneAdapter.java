/*
 * Shows each Bitmap in mList as one row made of a plain ImageView built in code, with no layout
 * resource.
 */
package com.bellatec.baseadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 油箱报警的点拍照片列表，每行一张图片(ImageView 直接在代码里创建)
 */
public class YouXiangBaoJingPhoneAdapter extends BaseAdapter {
    private Context mContext;
    private List<Bitmap> mList;

    public YouXiangBaoJingPhoneAdapter(Context mContext,List<Bitmap> mList){
        this.mContext=mContext;
        this.mList=mList;
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageView imageView;
        if(view==null){
            imageView=new ImageView(mContext);
            // Adjusting the view bounds lets the ImageView resize to keep the bitmap's aspect
            // ratio within the row width.
            imageView.setAdjustViewBounds(true);
        }else{
            // The cast holds because this adapter only ever returns ImageViews, so recycled rows
            // are always ImageViews.
            imageView=(ImageView) view;
        }
        imageView.setImageBitmap(mList.get(i));
        return imageView;
    }
}
