/*
 * Lists vehicle groups, one row per inner list, showing the group name and a bracketed pair of
 * counts. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.bellatec.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatec.youhaoapp.R;

import java.util.List;

public class ShouYeCheZuBaseAdapter extends BaseAdapter{
    private Context mContext;
    private List<List<String>> mList;//车组名称,共多少辆车，在线车辆
    public ShouYeCheZuBaseAdapter(Context mContext,List<List<String>> mList){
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
        // Inflation and lookups happen only for a new row, and recycled rows take their holder
        // back from the tag.
        if(view==null){
            holder=new ViewHolder();
            view= LayoutInflater.from(mContext).inflate(R.layout.item_chefenzu,null);
            holder.textView1=view.findViewById(R.id.item_chefenzu_textview1);
            holder.textView2=view.findViewById(R.id.item_chefenzu_textview2);
            view.setTag(holder);
        }else{
            holder= (ViewHolder) view.getTag();
        }
        holder.textView1.setText(mList.get(i).get(0));
        // Uses entries 1 and 2 in that order, so ["A","10","4"] shows "(10/4)", the vehicle count
        // and then the online count. Each inner list needs at least three entries.
        holder.textView2.setText("("+mList.get(i).get(1)+"/"+mList.get(i).get(2)+")");
        return view;
    }

    class ViewHolder{
        TextView textView1;//车组名字
        TextView textView2;//车辆
    }
}
