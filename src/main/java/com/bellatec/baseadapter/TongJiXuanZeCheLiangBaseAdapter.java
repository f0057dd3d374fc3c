/*
 * Drives a two-level vehicle picker: groups come from zuList, and each group's children come from
 * the matching inner list of yuanList. Two parallel boolean structures hold display state.
 * zu_biaozhiList toggles each group's icon and yuan_biaozhiList picks each child's selected or
 * unselected radio image. Views are recycled through tag-stored holders.
 */
package com.bellatec.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatec.youhaoapp.R;

import java.util.List;

/**
 * 选择车辆的ExpandableListView的Adapter
 */
public class TongJiXuanZeCheLiangBaseAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<String> zuList;
	/**
	 * yuanList.get(g) lists the children of group g, so it must have the same number of entries as
	 * zuList.
	 */
	private List<List<String>> yuanList;
	/**
	 * One flag per group, aligned with zuList by index; a shorter list throws when a later group
	 * is drawn.
	 */
	private List<Boolean> zu_biaozhiList;
	/**
	 * yuan_biaozhiList.get(g).get(c) must exist for every child that yuanList has, because
	 * getChildView reads it unchecked.
	 */
	private List<List<Boolean>> yuan_biaozhiList;

	public TongJiXuanZeCheLiangBaseAdapter(Context mContext,
			List<String> zuList, List<List<String>> yuanList,
			List<Boolean> zu_biaozhiList, List<List<Boolean>> yuan_biaozhiList) {
		super();
		this.mContext = mContext;
		this.zuList = zuList;
		this.yuanList = yuanList;
		this.zu_biaozhiList = zu_biaozhiList;
		this.yuan_biaozhiList = yuan_biaozhiList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return yuanList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Unique only within one group. The child at index 2 of any group gets id 2, which is one
		// reason hasStableIds returns false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return yuanList.get(groupPosition).size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderYuan holder=null;
		// A null convertView means no view to recycle, so the layout is inflated and its widgets
		// are cached in a holder. Otherwise the holder stored in the tag is reused, which skips
		// findViewById.
		if (convertView==null) {
			holder=new ViewHolderYuan();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_tongjixuanzecheliang2, null);
			holder.yuan_textView = (TextView) convertView.findViewById(R.id.item_tongjixuanzecheliang2_textview);
			holder.yuan_imageView = (ImageView) convertView.findViewById(R.id.item_tongjixuanzecheliang2_image);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolderYuan) convertView.getTag();
		}
		holder.yuan_textView.setText(yuanList.get(groupPosition).get(childPosition));
		// Both branches set an image, so a recycled view never keeps the radio state of the child
		// it showed before.
		if (yuan_biaozhiList.get(groupPosition).get(childPosition)) {
			holder.yuan_imageView.setImageResource(R.drawable.radioselected);
		}else {
			holder.yuan_imageView.setImageResource(R.drawable.radiounselected);
		}
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return zuList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return zuList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderZu holder=null;
		if (convertView==null) {
			holder=new ViewHolderZu();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_tongjixuanzecheliang1, null);
			holder.zu_textView = (TextView) convertView.findViewById(R.id.item_tongjixuanzecheliang1_textview);
			holder.zu_imageView = (ImageView) convertView.findViewById(R.id.item_tongjixuanzecheliang1_image);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolderZu) convertView.getTag();
		}
		holder.zu_textView.setText(zuList.get(groupPosition));
		// The icon is shown or hidden on every call for the same reason: a recycled group view may
		// have had the other state.
		if (zu_biaozhiList.get(groupPosition)) {
			holder.zu_imageView.setVisibility(View.VISIBLE);
		}else {
			holder.zu_imageView.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list deliver child click events, which callers can use to change
		// yuan_biaozhiList.
		return true;
	}

	class ViewHolderZu { // 缓存每一个组的控件对象，减少重复查找控件
		TextView zu_textView; // 组的文本内容
		ImageView zu_imageView;  // 组的标志图标，标志为 true 时显示，否则隐藏
	}
	
	class ViewHolderYuan { // 缓存组下面每一个元素的控件对象，减少重复查找控件
		TextView yuan_textView; // 组下面的元素的文本内容
		ImageView yuan_imageView; // 组下面的元素的选中标示
	}
}
