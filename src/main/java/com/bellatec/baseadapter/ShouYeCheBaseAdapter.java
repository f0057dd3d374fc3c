/*
 * Lists one row per vehicle, where each vehicle is a list of strings read by fixed index. getView
 * reuses recycled rows through a ViewHolder stored in the view's tag and writes captioned values
 * into it. Each inner list needs at least 12 entries, with indices 9 and 10 numeric.
 */
package com.bellatec.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatec.youhaoapp.R;

import java.util.List;

public class ShouYeCheBaseAdapter extends BaseAdapter {

    private Context mContext;
    private List<List<String>> mList;

    public ShouYeCheBaseAdapter(Context mContext,List<List<String>> mList){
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
        ViewHolder holder=null;
        // Every row uses one layout, so the view lookups are done only when a row is first
        // inflated and kept in the tag for reuse.
        if(view==null){
            holder=new ViewHolder();
            view= LayoutInflater.from(mContext).inflate(R.layout.item_che,null);
            holder.imageView=view.findViewById(R.id.item_che_image);
            holder.textView1=view.findViewById(R.id.item_che_text1);
            holder.textView2=view.findViewById(R.id.item_che_text2);
            holder.textView3=view.findViewById(R.id.item_che_text3);
            holder.textView4=view.findViewById(R.id.item_che_text4);
            holder.textView5=view.findViewById(R.id.item_che_text5);
            holder.textView6=view.findViewById(R.id.item_che_text6);
            holder.textView7=view.findViewById(R.id.item_che_text7);
            holder.textView8=view.findViewById(R.id.item_che_text8);
            holder.textView9=view.findViewById(R.id.item_che_text9);
            holder.textView10=view.findViewById(R.id.item_che_text10);
            holder.textView12=view.findViewById(R.id.item_che_text12);
            view.setTag(holder);
        }else{
            holder= (ViewHolder) view.getTag();
        }
        holder.textView1.setText(mList.get(i).get(0));
        // Hidden on every row, so inner list index 1 is never shown; the image view is looked up
        // but never set.
        holder.textView2.setVisibility(View.GONE);
        holder.textView3.setText("设备时间:"+mList.get(i).get(2));
        holder.textView4.setText("服务时间:"+mList.get(i).get(3));
        holder.textView5.setText("速度:"+mList.get(i).get(4));
        holder.textView6.setText("状态:"+mList.get(i).get(5));
        holder.textView7.setText("今日里程:"+mList.get(i).get(6));
        holder.textView8.setText("总里程:"+mList.get(i).get(7));
        holder.textView9.setText("温度:"+mList.get(i).get(8));
        // The two fuel values are parsed and added, so "12.5" and "30" show as "42.5", and "12"
        // and "30" show as "42.0". A non-numeric value throws NumberFormatException and a null one
        // throws NullPointerException.
        holder.textView10.setText("总油量:"+(Double.parseDouble(mList.get(i).get(9))+Double.parseDouble(mList.get(i).get(10))));
        holder.textView12.setText("位置:"+mList.get(i).get(11));

        return view;
    }

    class ViewHolder{
        ImageView imageView;//image
        TextView textView1;//车牌号
        TextView textView2;
        TextView textView3;//设备时间
        TextView textView4;//服务时间
        TextView textView5;//速度
        TextView textView6;//状态
        TextView textView7;//今日里程
        TextView textView8;//总里程
        TextView textView9;//温度
        TextView textView10;//总油量
        TextView textView12;//位置
    }
}
