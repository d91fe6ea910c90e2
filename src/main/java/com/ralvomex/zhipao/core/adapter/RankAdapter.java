/*
 * Binds a list of ranking entries to the rows of a ListView, showing each runner's rank badge,
 * avatar, name, distance, rank number and praise state. getView reuses rows through a ViewHolder
 * kept in each row's tag, chooses badge drawables from the rank, and loads avatars through the
 * image loader with gender-specific placeholders. Each row's praise button sends a save-praise
 * request whose callback flips the icon and its tag and adjusts the item's praise count. The
 * comment button opens UserCommentActivity, passing the praise state read from that same icon tag,
 * so the tag must always mirror the shown icon.
 */
package com.ralvomex.zhipao.core.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.util.UnitFormat;
import com.ralvomex.zhipao.core.api.ApiClient;
import com.ralvomex.zhipao.core.model.PraiseJson;
import com.ralvomex.zhipao.core.model.RankInfoItem;
import com.ralvomex.zhipao.core.user.UserCommentActivity;
import com.ralvomex.zhipao.core.widget.RoundImageView;

import app.net.HttpTransport;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RankAdapter extends BaseAdapter {
	private List<RankInfoItem> items;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Sent as a string with every praise request.
	 */
	private int rankType;
	private String unit;
	/**
	 * Defaults to kilometres; when false, getView converts each distance before formatting it.
	 */
	private boolean km = true;
	
	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setKm(boolean km) {
		this.km = km;
	}

	public boolean isKm() {
		return km;
	}

	public RankAdapter(Context context, ListView listView, List<RankInfoItem> rankInfoItems, int rankType) {
		this.context = context;
		// The list is held by reference, and praise callbacks change praise counts on its items in
		// place.
		this.items = rankInfoItems;
		this.rankType = rankType;
		this.inflater = LayoutInflater.from(context);
	}

	public String getUnit() {
		return unit;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public RankInfoItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id does not follow an entry if the list is reordered.
		return position;
	}

	/**
	 * Shared by all getView calls; each call reassigns it before use, so it only refers to the row
	 * currently being bound.
	 */
	ViewHolder holder = null;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.rank_item_page, parent, false);
			holder.crown = (ImageView) convertView.findViewById(R.id.crown);
			holder.headImg = (RoundImageView) convertView.findViewById(R.id.headImg);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.total = (TextView) convertView.findViewById(R.id.total);
			holder.praise = (ImageView) convertView.findViewById(R.id.praise);
			holder.message = (ImageView) convertView.findViewById(R.id.message);
			holder.rank = (TextView) convertView.findViewById(R.id.rank);
			holder.crownCenter = (ImageView) convertView.findViewById(R.id.crownCenter);
			// Gives a new row a non-null tag so the URL comparisons below can call equals on the
			// first bind.
			holder.headImg.setTag("url");
			convertView.setTag(holder);
			ViewHelper.setAlpha(convertView, 1.0f);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Ranks 1 to 3 get the gold-named drawables, 4 to 9 the silver double-digit ones, and 10
		// or more the silver three-digit ones; for example, rank 10 fails both tests and reaches
		// the last branch.
		if (items.get(position).getRank() < 4) {
			holder.crownCenter.setBackgroundResource(R.drawable.worldrank_icon_numgold_double_me);
			holder.crown.setBackgroundResource(R.drawable.worldrank_icon_goldcrown_me);
		} else if (items.get(position).getRank() < 10) {
			holder.crownCenter.setBackgroundResource(R.drawable.worldrank_icon_numsliver_double_me);
			holder.crown.setBackgroundResource(R.drawable.worldrank_icon_slivercrown_me);
		} else {
			holder.crownCenter.setBackgroundResource(R.drawable.worldrank_icon_numsliver_thrdig_me);
			holder.crown.setBackgroundResource(R.drawable.worldrank_icon_slivercrown_me);
		}
		
		// Any value other than "1" or "0" leaves a recycled row's previous icon and tag in place.
		if (items.get(position).getIsPraise().equals("1")) {
			holder.praise.setBackgroundResource(R.drawable.worldrank_icon_like_selected);
			holder.praise.setTag("1");
		} else if (items.get(position).getIsPraise().equals("0")) {
			holder.praise.setBackgroundResource(R.drawable.worldrank_icon_like_normal);
			holder.praise.setTag("0");
		}

		String url = items.get(position).getHeadImg();
		gender = items.get(position).getGender();
		
		// The head image's tag holds the URL already shown, so the same image is not reloaded
		if (gender.equals("f")) {
			if (!holder.headImg.getTag().equals(url)) {
				holder.headImg.setTag(url);
				ImageLoader.getInstance().displayImage(url, holder.headImg, femaleOptions);
			}
		} else if (gender.equals("m")) {
			if (!holder.headImg.getTag().equals(url)) {
				holder.headImg.setTag(url);
				ImageLoader.getInstance().displayImage(url, holder.headImg, maleOptions);
			}
		} else {
			// Clearing the tag first means the comparison is made against an empty tag, so any
			// other URL is always loaded with the male options.
			holder.headImg.setTag("");
			if (holder.headImg.getTag().equals(url)) {
				holder.headImg.setImageResource(R.drawable.head_male1);
			} else {
				holder.headImg.setTag(url);
				ImageLoader.getInstance().displayImage(url, holder.headImg, maleOptions);
			}
		}
		
		holder.name.setText(items.get(position).getUserName());
		double total = items.get(position).getTotalRun();
		// With km true, a total of 5.0 is shown as "5.00" followed by the unit set through
		// setUnit.
		if (!isKm())
			total = UnitFormat.kmToMile(total);
		holder.total.setText(String.format("%.2f", total) + getUnit());
		holder.rank.setText(items.get(position).getRank() + "");

		// New listeners are made on every bind so that each captures the position this row now
		// shows; the comment listener keeps the praise icon so it can read the icon's tag at click
		// time.
		CommentClickListener listener = new CommentClickListener(position,holder.praise);
		holder.message.setOnClickListener(listener);
		holder.praise.setOnClickListener(new PraiseClickListener(position));
		
		return convertView;
	}

	public class PraiseClickListener implements View.OnClickListener {
		int position;
		public PraiseClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// The entry is looked up by position when the click happens, so it reflects whatever
			// the list holds at that index by then.
			String userId = items.get(position).getUserId() + "";
			// The clicked icon is handed to the callback so it can be updated when the server
			// replies.
			ApiClient.getInstance().savePraise(userId, "" + rankType, new PraiseCallback(v, position));
		}
	}
	
	public class CommentClickListener implements View.OnClickListener {
		int position;
		View view;
		public CommentClickListener(int position,View view) {
			this.position = position;
			this.view=view;
		}
		@Override
		public void onClick(View v) {
			String targetId = "";
			 targetId += items.get(position).getUserId();
			String userName = items.get(position).getUserName();
			String smallImg = items.get(position).getHeadImg();
			double total = items.get(position).getTotalRun();
			int praiseCount = items.get(position).getPraiseCount();
			int rank = items.get(position).getRank();
			Intent intent = new Intent(context, UserCommentActivity.class);
			intent.putExtra("targetId", targetId);
			intent.putExtra("userName", userName);
			intent.putExtra("total", total);
			intent.putExtra("imgPath", smallImg);
			intent.putExtra("praiseCount", praiseCount + "");
			// This tag is set in getView and updated by PraiseCallback, so it carries the latest
			// known praise state.
			intent.putExtra("isPraise", (String) view.getTag());
			intent.putExtra("position", position);
			intent.putExtra("gender", items.get(position).getGender());
			intent.putExtra("rank", rank);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Only onSuccess acts; onStart, onParsed and onError do nothing, so a failed request leaves
	 * the icon and count unchanged.
	 */
	public class PraiseCallback extends HttpTransport.ResponseCallback<PraiseJson> {
		View view;
		int index;
		
		public PraiseCallback(View v, int position) {
			this.view = v;
			this.index = position;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(PraiseJson praiseJson) {
			if (praiseJson == null) return ;
			String reCode = praiseJson.getReCode();
			// A reCode of "0" applies the flag, where flag "0" means the praise was removed (count
			// minus one) and "1" means it was added (count plus one); a reCode of "1" shows a
			// failure toast, and any other code is ignored.
			if (reCode == null || reCode.length() <= 0) return ;
			if (reCode.equals("0")) {
				String flag = praiseJson.getFlag();
				if (flag.equals("0")) {
					view.setBackgroundResource(R.drawable.worldrank_icon_like_normal);
					view.setTag("0");
					// The row does not display the praise count, so no list refresh is needed; the
					// new count only matters when the comment screen is opened.
					items.get(index).setPraiseCount(Integer.valueOf(items.get(index).getPraiseCount() - 1)); 
				} else if (flag.equals("1")) {
					view.setBackgroundResource(R.drawable.worldrank_icon_like_selected);
					view.setTag("1");
					items.get(index).setPraiseCount(Integer.valueOf(items.get(index).getPraiseCount() + 1));			
				}
			} else if (reCode.equals("1")) {
				Toast.makeText(context, R.string.praiseFailure, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onParsed(PraiseJson praiseJson) {

		}

		@Override
		public void onError(Throwable throwable) {
		}
	}
	
	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView crown;
		public RoundImageView headImg;
		public TextView name;
		public TextView total;
		public TextView rank;
		public ImageView praise;
		public ImageView message;
		public ImageView crownCenter;
	}
	
	
	String gender;
	/**
	 * The same placeholder is used while loading, on failure and for an empty URI, and images are
	 * cached both in memory and on disk.
	 */
	DisplayImageOptions femaleOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_female1).showImageOnFail(R.drawable.head_female1).showImageForEmptyUri(R.drawable.head_female1)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	DisplayImageOptions maleOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head_male1).showImageOnFail(R.drawable.head_male1).showImageForEmptyUri(R.drawable.head_male1).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).build();
}
