/*
 * Shows sport history as an expandable list: each group row holds one day's totals (date,
 * duration, calories, distance), and its children are that day's single records. Distances are
 * converted with kmToMile unless setUseMetric(true) is called, and the unit text comes from
 * setUnit. A vertical line image in each row is sized by pre-draw listeners from measured heights.
 * The group dot's height is kept in the shared groupHeight field, which child rows add to their
 * own height. onGroupExpanded and onGroupCollapsed record the last toggled group, which
 * getGroupView uses to colour the line and dot, and they swap the footer image when the last group
 * toggles.
 */
package com.ralvomex.zhipao.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.model.SportDayDetail;
import com.ralvomex.zhipao.core.model.SportDayTotal;
import com.ralvomex.zhipao.core.util.UnitFormat;

import java.util.List;

public class SportHistoryAdapter extends BaseExpandableListAdapter  {

	/**
	 * Kept as passed, not copied; every count and bind reads its current size.
	 */
	private List<SportDayTotal> groups;
	private LayoutInflater inflater = null;
	/**
	 * groupExpanded tells whether the last toggle was an expand. expandedGroup and collapsedGroup
	 * hold the last expanded and last collapsed positions, and -1 means no group has collapsed
	 * yet. Because groupExpanded starts false, the initial expandedGroup of 0 styles nothing.
	 */
	private boolean groupExpanded = false;
	private int expandedGroup = 0;
	private int collapsedGroup = -1;
	private ImageView footerImage;
	/**
	 * False by default, so distances pass through kmToMile until setUseMetric(true) is called.
	 */
	private boolean useMetric;
	/**
	 * Measured height of a group row's dot. A group pre-draw listener writes it and both group and
	 * child line sizing read it; it is 0 until a group row has been measured.
	 */
	int groupHeight;
	String unit;
	View chartView;
     View bigDot;
	/**
	 * footerView must hold an ImageView with id footerView, because its image is swapped when the
	 * last group expands or collapses.
	 */
	public SportHistoryAdapter(Context context,List<SportDayTotal> list,View footerView) {
        groups = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
        // Set the footer image.
		footerImage = (ImageView) footerView.findViewById(R.id.footerView);
	}
	
	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they do not survive changes to the list.
        return false;
    }

    public void setUseMetric(boolean metric) {
        this.useMetric = metric;
    }
    
	@Override
	public SportDayDetail getChild(int groupPosition, int childPosition) {
		// An out-of-range group position gives null, but an out-of-range child position still
		// throws from the details list.
		if(getGroup(groupPosition) == null)
			return null;
		return getGroup(groupPosition).getDetails().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView != null) {
			holder = (ChildViewHolder) convertView.getTag();
		}else{
			holder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.user_dayhistory_item, null);
			final View dayHistoryBox =  convertView.findViewById(R.id.dayHistoryBox);
			final View lineImg = convertView.findViewById(R.id.lineImg);
			// Each newly inflated child row adds a listener that keeps its line as tall as the row
			// plus the group dot plus 8 px, for example 120 + 40 + 8 = 168 px. Returning true lets
			// the draw go ahead.
			dayHistoryBox.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

	            @Override
	            public boolean onPreDraw() {

	        		// Height of the child.
	            	final int childH = dayHistoryBox.getMeasuredHeight();
	            	
	            	// Now we have the height, draw the line.
	            	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)lineImg.getLayoutParams();
	            	if (lp.height != childH + groupHeight + 8) {
	            		lp.height = childH + groupHeight + 8;
	            		lineImg.setLayoutParams(lp);
	            	}
	            	return true;
	            }
	        });

			holder.timeTotal = (TextView) convertView.findViewById(R.id.timeTotal);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.kcalTotal = (TextView) convertView.findViewById(R.id.kcalTotal);
			holder.runTotal = (TextView) convertView.findViewById(R.id.runTotal);
			convertView.setTag(holder);
		}
		
		// No groups.
		int groupsSize = groups.size();
		if (groupsSize == 0) {
			return convertView;
		}
		// 越界
		if (groupPosition >= groupsSize || groupPosition < 0) {
			return convertView;
		}
		
		// 没有详细数据
		if (getChild(groupPosition, childPosition) == null) {
			return convertView;
		}
        // The start time must hold a space before its time part, or this throws. The time part is
        // split on colons and only hours and minutes are shown, so 07:05:30 shows as 07:05.
        String sTime = getChild(groupPosition, childPosition).getStartTime().split(" ")[1];
        String timeParts[] =sTime.split(":");
        holder.date.setText(""+timeParts[0]+":"+timeParts[1]);
        holder.kcalTotal.setText(getChild(groupPosition, childPosition).getCalori()  +"kcal");
		Double distance = getChild(groupPosition, childPosition).getDistance();
		// Child distances are converted to miles only when useMetric is false, as the groups' are.
		if (!useMetric)
			distance = UnitFormat.kmToMile(distance);

        // %.2f rounds to two decimals in the default locale. The unit from setUnit is appended as
        // it is, so set it before rows are bound.
        holder.runTotal.setText(String.format("%.2f",distance)+getUnit());

        holder.timeTotal.setText(UnitFormat.formatMillisMinSec(getChild(groupPosition, childPosition).getTimeLength()));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		// For a group with no child.
		if(groups.get(groupPosition).getDetails() == null)
			return 0;
		return groups.get(groupPosition).getDetails().size();
	}

	@Override
	public SportDayTotal getGroup(int groupPosition) {
	
		int groupsSize = groups.size();
		if(groupsSize == 0)
			return null;
		if (groupPosition >= groupsSize || groupPosition < 0) {
			return null;
		}
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.user_history_item, null);

			holder.timeTotal = (TextView) convertView.findViewById(R.id.timeTotal);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.kcalTotal = (TextView) convertView.findViewById(R.id.kcalTotal);
			holder.runTotal = (TextView) convertView.findViewById(R.id.runTotal);
			final TextView total = (TextView) convertView.findViewById(R.id.total);
			holder.lineImg = convertView.findViewById(R.id.lineImg);
			holder.bigDot = (ImageView)convertView.findViewById(R.id.bigdot);
			// These are fields, so they always point at the most recently inflated group row; the
			// listeners below read them when they run.
			chartView = convertView.findViewById(R.id.chartsStatistics);
			bigDot =  convertView.findViewById(R.id.bigdot);;
			chartView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					// Stores the dot height in the shared groupHeight field on each pre-draw,
					// before any line uses it.
					groupHeight = bigDot.getMeasuredHeight();
					// Height of the group.
					return true;
				}
			});

			// Set the automatic height adjust when the view is drawn out.
			chartView.getViewTreeObserver().addOnPreDrawListener(
	        new ViewTreeObserver.OnPreDrawListener() {
	
	            @Override
	            public boolean onPreDraw() {
	
	        		// Height of the group.
	            	final int groupH = chartView.getMeasuredHeight();
	            	
	            	// Now we have the height of the group, do the draw.
	            	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.lineImg.getLayoutParams();
	            	// For example, a 200 px chart with a 40 px dot gives a line of 250 px. Set only on
	            	// a change: setting it asks for another layout, and so another pre-draw.
	            	if (lp.height != groupH + groupHeight + 10) {
	            		lp.height = groupH + groupHeight + 10;
	            		holder.lineImg.setLayoutParams(lp);
	            	}
	            	return true;
	            }
	        });
			convertView.setTag(holder);
		}else{
			holder = (GroupViewHolder) convertView.getTag();
		}
		int groupsSize = groups.size();
		if(groupsSize == 0)
			return convertView;
		if (groupPosition >= groupsSize || groupPosition < 0){
			return convertView;
		}
		// The date's part before the first space is split on dashes, and the second and third
		// parts are shown, so a yyyy-MM-dd date shows as MM-dd. A date with fewer than three dash
		// parts throws.
		String dateParts[]=getGroup(groupPosition).getDate().split(" ")[0].split("-");
		holder.date.setText(dateParts[1]+"-"+dateParts[2]);
		holder.timeTotal.setText(UnitFormat.formatMillisMinSec(getGroup(groupPosition).getTimeLength()));
		holder.kcalTotal.setText(getGroup(groupPosition).getCalori()+"kcal");
		Double distance = getGroup(groupPosition).getDistance();

		// Group distances are converted to miles only when useMetric is false.
		if(!useMetric) {
			distance = UnitFormat.kmToMile(distance);
		}
		holder.runTotal.setText(String.format("%.2f",distance)+getUnit());

		// Rows that are neither the last collapsed nor the last expanded group are styled by their
		// own expanded state, so a recycled row does not keep its earlier line and dot.
		if (collapsedGroup == groupPosition && !groupExpanded) {
			// The last collapsed group gets the plain line and dot, and the last expanded group
			// gets the highlighted ones, whatever isExpanded says for that row.
			holder.lineImg.setBackgroundResource(R.color.historyLine);
			holder.bigDot.setImageResource(R.drawable.history_bigdot_normal);
		}else if (expandedGroup == groupPosition && groupExpanded) {
			
			holder.lineImg.setBackgroundResource(R.color.historyExpand);
			holder.bigDot.setImageResource(R.drawable.history_bigdot_selected);

		}else{
			holder.lineImg.setBackgroundResource(isExpanded ? R.color.historyExpand : R.color.historyLine);
			holder.bigDot.setImageResource(isExpanded ? R.drawable.history_bigdot_selected : R.drawable.history_bigdot_normal);
		}
	
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
    
    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Records the collapse so the next bind of this group draws it plain.
        collapsedGroup = groupPosition;
        groupExpanded = false;
        // Only a toggle of the last group swaps the footer image: one drawable on collapse, the
        // other on expand.
        if (groupPosition ==this.getGroupCount() - 1) {
            footerImage.setImageResource(R.drawable.history_endingdot1);
		}
    }
    
    @Override
    public void onGroupExpanded(int groupPosition) {
        expandedGroup = groupPosition;
        groupExpanded = true;
        if (groupPosition == this.getGroupCount() - 1) {
            footerImage.setImageResource(R.drawable.history_endingdot);
		}
    }

	private class ChildViewHolder {
	
		public TextView timeTotal;
		private TextView date;
		public TextView kcalTotal;
		public TextView runTotal;
	}
	
	private class GroupViewHolder {
		public TextView timeTotal;
		public TextView date;
		public TextView kcalTotal;	
		public TextView runTotal;
		public View lineImg;
		public ImageView bigDot;
	}
}
