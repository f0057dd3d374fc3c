/*
 * Builds a fixed four-row dashboard from one flat list of count strings and opens a detail screen
 * when one of its count buttons is tapped. getView picks a different layout for each of the four
 * positions and fills it from a fixed slice of mList. Every clickable button shares this adapter's
 * onClick, which tells them apart by view id. When the saved server URL contains SHOUGANGURL, row
 * 3 gets different captions and three alarm buttons open different screens. The list must be
 * filled before the adapter is shown, because no row checks its size.
 */
package com.bellatec.baseadapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatec.shouye.ShouYeOneTextActivity;
import com.bellatec.shouye.ShouYeTwoTextActivity;
import com.bellatec.tongji.TongJiBaoBiaoActivity;
import com.bellatec.youhaoapp.MyApplication;
import com.bellatec.youhaoapp.R;

import java.util.List;

public class ShouYeBaseAdapter extends BaseAdapter implements View.OnClickListener{
    private Context mContext;
    /**
     * Needs at least 16 entries in the order listed here, since row 3 reads index 15. biaotiArr
     * runs two places behind it: the count at mList index n is titled biaotiArr[n-2], so the
     * speeding count at index 7 opens with biaotiArr[5].
     */
    private List<String> mList;//车辆总数，今日总里程，在线台数，不在线台数，行驶台数，停车台数，超时停车台数，超速台数，今日加油台数，
    // 今日漏油，待补油车，总油量，超速报警，acc报警，油箱伴侣报警，断电报警
    private String[] biaotiArr=new String[]{"在线","不在线","行驶","停车","超时停车","超速",
            "今日加油","今日漏油","待补油车","现总油量","超速报警","ACC报警","油箱伴侣报警","断电报警"};
    /**
     * Matched with contains() against the saved server URL, so any stored URL that includes this
     * prefix switches on the alternate alarm captions and targets. An empty saved URL never
     * matches.
     */
    private String SHOUGANGURL="http://203.0.113.10:89/";
    private String fuwuqi_url;
    public ShouYeBaseAdapter(Context mContext,List<String> mList){
        this.mContext=mContext;
        this.mList=mList;
        SharedPreferences fuwuqi_sp=mContext.getSharedPreferences("fuwuqi_name_url",Context.MODE_PRIVATE);
        // Read once when the adapter is built, so a server saved later is only seen by a new
        // adapter. It is empty if nothing was saved under this key.
        fuwuqi_url=fuwuqi_sp.getString("fuwuqi_url","");
    }

    @Override
    public int getCount() {
        // Always four rows, however long mList is; each row stands for a group of counts, not for
        // one list entry.
        return 4;
    }

    @Override
    public Object getItem(int i) {
        // Rows read mList by fixed index, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new view is inflated on every call and the recycled view is ignored, because each
        // position has its own layout and the adapter reports no view types, so a recycled view
        // could carry another row's layout.
        if(i==0){
            view= LayoutInflater.from(mContext).inflate(R.layout.item_shouye1,null);
            TextView text_chenum=view.findViewById(R.id.item_shouye1_chelaingzongshu);
            TextView text_jinrizonglicheng=view.findViewById(R.id.item_shouye1_jinrizonglicheng);
            // Row 0 shows indices 0 and 1 as plain text with no click handling.
            text_chenum.setText(mList.get(0));
            text_jinrizonglicheng.setText(mList.get(1));

        }else if(i==1){
            view= LayoutInflater.from(mContext).inflate(R.layout.item_shouye2,null);
            Button bu_zaixian=view.findViewById(R.id.item_shouye2_zaixianbu);
            Button bu_buzaixian=view.findViewById(R.id.item_shouye2_buzaixianbu);
            Button bu_xingshi=view.findViewById(R.id.item_shouye2_xingshibu);
            Button bu_tingche=view.findViewById(R.id.item_shouye2_tingchebu);
            Button bu_chaoshitingche=view.findViewById(R.id.item_shouye2_chaoshitingchebu);
            Button bu_chaosu=view.findViewById(R.id.item_shouye2_chaosubu);

            // Row 1 shows indices 2 to 7, matching biaotiArr[0] to [5] in onClick.
            bu_zaixian.setText(mList.get(2));
            bu_buzaixian.setText(mList.get(3));
            bu_xingshi.setText(mList.get(4));
            bu_tingche.setText(mList.get(5));
            bu_chaoshitingche.setText(mList.get(6));
            bu_chaosu.setText(mList.get(7));

            // All six buttons use this adapter's onClick, so adding a button here also needs a
            // matching case there.
            bu_zaixian.setOnClickListener(this);
            bu_buzaixian.setOnClickListener(this);
            bu_xingshi.setOnClickListener(this);
            bu_tingche.setOnClickListener(this);
            bu_chaoshitingche.setOnClickListener(this);
            bu_chaosu.setOnClickListener(this);

        }else if(i==2){
            view= LayoutInflater.from(mContext).inflate(R.layout.item_shouye3,null);
            Button bu_jinrijiayou=view.findViewById(R.id.item_shouye3_jinrijiayoubu);
            Button bu_jinrilouyou=view.findViewById(R.id.item_shouye3_jinrilouyoubu);
            Button bu_daibuyouche=view.findViewById(R.id.item_shouye3_daibuyouchebu);
            Button bu_xianzongyouliang=view.findViewById(R.id.item_shouye3_xianzongyouliangbu);

            // Row 2 shows indices 8 to 11.
            bu_jinrijiayou.setText(mList.get(8));
            bu_jinrilouyou.setText(mList.get(9));
            bu_daibuyouche.setText(mList.get(10));
            bu_xianzongyouliang.setText(mList.get(11));

            // Only three of the four row 2 buttons get a listener, and onClick has no case for the
            // total fuel button, so it only shows index 11.
            bu_jinrijiayou.setOnClickListener(this);
            bu_jinrilouyou.setOnClickListener(this);
            bu_daibuyouche.setOnClickListener(this);
        }else if(i==3){
            view= LayoutInflater.from(mContext).inflate(R.layout.item_shouye4,null);
            TextView text_baojing1=view.findViewById(R.id.item_shouye4_baojingtext1);
            TextView text_baojing2=view.findViewById(R.id.item_shouye4_baojingtext2);
            TextView text_baojing3=view.findViewById(R.id.item_shouye4_baojingtext3);
            Button bu_chaosubaojing=view.findViewById(R.id.item_shouye4_chaosubaojingbu);
            Button bu_accbaojing=view.findViewById(R.id.item_shouye4_accbaojingbu);
            Button bu_louyoubaojing=view.findViewById(R.id.item_shouye4_louyoubaojingbu);
            Button bu_pilaojiashi=view.findViewById(R.id.item_shouye4_pilaojiashibu);

            // Only the three captions change here; the four buttons still show indices 12 to 15 in
            // both cases.
            if(fuwuqi_url.contains(SHOUGANGURL)){
                text_baojing1.setText("路线偏离");
                text_baojing2.setText("靠近报警");
                text_baojing3.setText("卸料报警");
            }

            bu_chaosubaojing.setText(mList.get(12));
            bu_accbaojing.setText(mList.get(13));
            bu_louyoubaojing.setText(mList.get(14));
            bu_pilaojiashi.setText(mList.get(15));

            bu_chaosubaojing.setOnClickListener(this);
            bu_accbaojing.setOnClickListener(this);
            bu_louyoubaojing.setOnClickListener(this);
            bu_pilaojiashi.setOnClickListener(this);
        }
        // Positions outside 0 to 3 return the passed view untouched, but getCount keeps positions
        // within that range.
        return view;
    }

    @Override
    public void onClick(View view) {
        // Each case first checks its count string and shows a "no vehicles" toast instead of
        // navigating when it is "0". The test is on text, so "00" or "0.0" still navigates, and a
        // null entry would throw. After that it starts an activity with a title in "biaoti" and,
        // in most cases, a code in "t".
        switch (view.getId()){
            case R.id.item_shouye2_zaixianbu:
                // Index 2 is the same entry that row 1 shows on this button.
                if(mList.get(2).equals("0")){
                    Toast.makeText(mContext,"没有车辆",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent_zaixian=new Intent(mContext,ShouYeOneTextActivity.class);
                intent_zaixian.putExtra("biaoti",biaotiArr[0]);
                intent_zaixian.putExtra("t","zx");
                mContext.startActivity(intent_zaixian);
                break;
            case R.id.item_shouye2_buzaixianbu:
                if(mList.get(3).equals("0")){
                    Toast.makeText(mContext,"没有车辆",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent_buzaixian=new Intent(mContext,ShouYeOneTextActivity.class);
                intent_buzaixian.putExtra("biaoti",biaotiArr[1]);
                intent_buzaixian.putExtra("t","bzx");
                mContext.startActivity(intent_buzaixian);
                break;
            case R.id.item_shouye2_xingshibu:
                if(mList.get(4).equals("0")){
                    Toast.makeText(mContext,"没有车辆",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent_xingshi=new Intent(mContext,ShouYeOneTextActivity.class);
                intent_xingshi.putExtra("biaoti",biaotiArr[2]);
                intent_xingshi.putExtra("t","xs");
                mContext.startActivity(intent_xingshi);
                break;
            case R.id.item_shouye2_tingchebu:
                if(mList.get(5).equals("0")){
                    Toast.makeText(mContext,"没有车辆",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent_tingche=new Intent(mContext,ShouYeOneTextActivity.class);
                intent_tingche.putExtra("biaoti",biaotiArr[3]);
                intent_tingche.putExtra("t","tc");
                mContext.startActivity(intent_tingche);
                break;
            case R.id.item_shouye2_chaoshitingchebu:
                if(mList.get(6).equals("0")){
                    Toast.makeText(mContext,"没有车辆",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent_chaoshitingche=new Intent(mContext,ShouYeOneTextActivity.class);
                intent_chaoshitingche.putExtra("biaoti",biaotiArr[4]);
                intent_chaoshitingche.putExtra("t","cstc");
                mContext.startActivity(intent_chaoshitingche);
                break;
            case R.id.item_shouye2_chaosubu:
                if(mList.get(7).equals("0")){
                    Toast.makeText(mContext,"没有车辆",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent_chaosu=new Intent(mContext,ShouYeOneTextActivity.class);
                intent_chaosu.putExtra("biaoti",biaotiArr[5]);
                intent_chaosu.putExtra("t","cs");
                mContext.startActivity(intent_chaosu);
                break;
            case R.id.item_shouye3_jinrijiayoubu:
                if(mList.get(8).equals("0")){
                    Toast.makeText(mContext,"没有车辆",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The fuel buttons go to ShouYeTwoTextActivity, while the count and alarm buttons
                // go to ShouYeOneTextActivity.
                Intent intent_jinrijiayou=new Intent(mContext,ShouYeTwoTextActivity.class);
                intent_jinrijiayou.putExtra("biaoti",biaotiArr[6]);
                intent_jinrijiayou.putExtra("t","add");
                mContext.startActivity(intent_jinrijiayou);
                break;
            case R.id.item_shouye3_jinrilouyoubu:
                if(mList.get(9).equals("0")){
                    Toast.makeText(mContext,"没有车辆",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent_jinrilouyou=new Intent(mContext,ShouYeTwoTextActivity.class);
                intent_jinrilouyou.putExtra("biaoti",biaotiArr[7]);
                intent_jinrilouyou.putExtra("t","leak");
                mContext.startActivity(intent_jinrilouyou);
                break;
            case R.id.item_shouye3_daibuyouchebu:
                if(mList.get(10).equals("0")){
                    Toast.makeText(mContext,"没有车辆",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent_daibuyouche=new Intent(mContext,ShouYeTwoTextActivity.class);
                intent_daibuyouche.putExtra("biaoti",biaotiArr[8]);
                intent_daibuyouche.putExtra("t","dbyc");
                mContext.startActivity(intent_daibuyouche);
                break;
            case R.id.item_shouye4_chaosubaojingbu:
                // Alarm counts sit at indices 12 to 15, so their titles come from biaotiArr[10] to
                // [13].
                if(mList.get(12).equals("0")){
                    Toast.makeText(mContext,"没有车辆",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent_chaosubaojing=new Intent(mContext,ShouYeOneTextActivity.class);
                intent_chaosubaojing.putExtra("biaoti",biaotiArr[10]);
                // For the alarm buttons, "t" carries a Chinese label instead of the short codes
                // used by rows 1 and 2.
                intent_chaosubaojing.putExtra("t","超速报警");
                mContext.startActivity(intent_chaosubaojing);
                break;
            case R.id.item_shouye4_accbaojingbu:
                if(mList.get(13).equals("0")){
                    Toast.makeText(mContext,"没有车辆",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent_accbaojing=new Intent(mContext,ShouYeOneTextActivity.class);
                // With a matching server this button opens the route deviation list, which fits
                // the caption set in getView.
                if(fuwuqi_url.contains(SHOUGANGURL)){
                    intent_accbaojing.putExtra("biaoti","路线偏离报警");
                    intent_accbaojing.putExtra("t","偏离报警");
                }else{
                    intent_accbaojing.putExtra("biaoti",biaotiArr[11]);
                    intent_accbaojing.putExtra("t","ACC");
                }
                mContext.startActivity(intent_accbaojing);
                break;
            case R.id.item_shouye4_louyoubaojingbu:
                if(mList.get(14).equals("0")){
                    Toast.makeText(mContext,"没有车辆",Toast.LENGTH_SHORT).show();
                    return;
                }
                // With a matching server this opens a one-text list. Otherwise it opens the
                // statistics report for the vehicle id string that is kept in MyApplication.
                if(fuwuqi_url.contains(SHOUGANGURL)){
                    Intent intent_louyoubaojing=new Intent(mContext,ShouYeOneTextActivity.class);
                    intent_louyoubaojing.putExtra("biaoti","靠近报警");
                    intent_louyoubaojing.putExtra("t","靠近报警");
                    mContext.startActivity(intent_louyoubaojing);
                }else{
                    // TextUtils.isEmpty is true for both null and "", so the report only opens
                    // after vhcid_str has been filled; until then the user is asked to refresh.
                    if(TextUtils.isEmpty(MyApplication.vhcid_str)){
                        Toast.makeText(mContext,"请刷新",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent=new Intent(mContext,TongJiBaoBiaoActivity.class);
                    intent.putExtra("biaoti",biaotiArr[12]);
                    intent.putExtra("cheidstr",MyApplication.vhcid_str);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.item_shouye4_pilaojiashibu:
                if(mList.get(15).equals("0")){
                    Toast.makeText(mContext,"没有车辆",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent_pilaojiashi=new Intent(mContext,ShouYeOneTextActivity.class);
                // Same server test as getView: a matching server gets the unloading alarm, and the
                // others get the power-cut alarm.
                if(fuwuqi_url.contains(SHOUGANGURL)){
                    intent_pilaojiashi.putExtra("biaoti","卸料报警");
                    intent_pilaojiashi.putExtra("t","卸料报警");
                }else{
                    intent_pilaojiashi.putExtra("biaoti",biaotiArr[13]);
                    intent_pilaojiashi.putExtra("t","断电报警");
                }
                mContext.startActivity(intent_pilaojiashi);
                break;
            default:break;
        }
    }
}
