/*
 * Binds a list of Comment objects to rows that show a user name, content text, time and a round
 * head image. Inflated rows are reused through a view holder kept in each row's tag. Two image
 * option sets differ only in their placeholder drawable, and the comment's gender picks which set
 * loads the head image. The image view's tag records the last url given to it, so a recycled row
 * bound to the same url skips the reload.
 */
package com.ralvomex.zhipao.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.model.Comment;
import com.ralvomex.zhipao.core.widget.RoundImageView;

import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CommentAdapter extends BaseAdapter  {
	private List<Comment> comments;
	private LayoutInflater inflater;
	/**
	 * Shared by every getView call and reassigned to the holder of the row being bound, so it only
	 * means something during that call.
	 */
	CommentViewHolder holder;
	DisplayImageOptions femaleOptions;
	DisplayImageOptions maleOptions;
	String gender;
	public CommentAdapter(Context context,List<Comment> comments,String gender){
		// Both option sets use one drawable for loading, empty url and failure, cache images in
		// memory and on disk, and apply EXIF orientation.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(R.drawable.head_female1);
		builder.showImageForEmptyUri(R.drawable.head_female1);
		builder.showImageOnFail(R.drawable.head_female1);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		femaleOptions = builder.build();

		DisplayImageOptions.Builder maleBuilder = new DisplayImageOptions.Builder();
		maleBuilder.showImageOnLoading(R.drawable.head_male1);
		maleBuilder.showImageForEmptyUri(R.drawable.head_male1);
		maleBuilder.showImageOnFail(R.drawable.head_male1);
		maleBuilder.cacheInMemory(true);
		maleBuilder.cacheOnDisk(true);
		maleBuilder.considerExifParams(true);
		maleOptions = maleBuilder.build();
		this.comments = comments;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Comment getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null){
			holder = new CommentViewHolder();
			convertView = inflater.inflate(R.layout.comment_item_page, null);
			holder.headImg = (RoundImageView) convertView.findViewById(R.id.headImg);
			holder.name=(TextView)convertView.findViewById(R.id.name);
			holder.content=(TextView)convertView.findViewById(R.id.content);
			holder.date=(TextView)convertView.findViewById(R.id.date);
			holder.line=convertView.findViewById(R.id.line);
			// A non-null starting tag, so the url comparisons below can call equals on a freshly
			// inflated row.
			holder.headImg.setTag( "url");
			convertView.setTag(holder);
		}else{
			holder = (CommentViewHolder) convertView.getTag();
		}
		// Only the first row shows the divider line; the else branch hides it again on a recycled
		// view that was once the first row.
		if(position == 0){
			holder.line.setVisibility(View.VISIBLE);
		}else{
			holder.line.setVisibility(View.GONE);
		}
		holder.name.setText(comments.get(position).getUserName());
		holder.content.setText(comments.get(position).getContent());
		holder.date.setText(comments.get(position).getTime());
		String url=comments.get(position).getHeadImg();
		gender=comments.get(position).getGender();
		// With a null gender, the image view and its tag stay as the previous row bound to this
		// view left them.
		if(gender!=null) {
			if(gender.equals("f")) {
				// A matching tag means this view was already given this url, so the row returns
				// without starting another load.
				if(holder.headImg.getTag().equals(url)==true) { //gender != null 且 相同url
					return convertView;
				}else {
					holder.headImg.setTag(url); //设置url
					// 开始下载一张图 
					ImageLoader.getInstance().displayImage(url, holder.headImg, femaleOptions); // 第一个参数为URL地址，第二个为ImageView控件，第三个为配置类。。
				}
			}else if(gender.equals("m")){
				if(holder.headImg.getTag().equals(url)==true) { //gender != null 且 相同url
					return convertView;
				}else {
					holder.headImg.setTag(url); //设置url
					// 开始下载一张图 
					ImageLoader.getInstance().displayImage(url, holder.headImg, maleOptions); // 第一个参数为URL地址，第二个为ImageView控件，第三个为配置类。。
				}
			}else {
				// Any other gender clears the tag before the comparison. A url equal to the
				// cleared tag gets the fixed male drawable; any other url is loaded with the male
				// options, and the tag stays cleared, so the next bind of this view loads again.
				holder.headImg.setTag(""); //设置url
				if(holder.headImg.getTag().equals(url)==true) { //gender != null 且 相同url
					holder.headImg.setImageResource(R.drawable.head_male1);
					return convertView;
				}else {
					ImageLoader.getInstance().displayImage(url, holder.headImg, maleOptions); // 第一个参数为URL地址，第二个为ImageView控件，第三个为配置类。。
				}
			}
		}
		
		return convertView;
	}
	
	public final class CommentViewHolder  {
		public RoundImageView headImg;
		public TextView name;
		public TextView content;
		public TextView date;
		public View line;
		
	}
}
