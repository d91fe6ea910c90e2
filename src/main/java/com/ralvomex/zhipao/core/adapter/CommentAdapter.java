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

import c.f.a.b.c_2;
import c.f.a.b.d_2;

public class CommentAdapter extends BaseAdapter  {
	private List<Comment> comments;
	private LayoutInflater inflater;
	CommentViewHolder holder;
	c_2 femaleOptions;
	c_2 maleOptions;
	String gender;
	public CommentAdapter(Context context,List<Comment> comments,String gender){
		c_2.b_2 builder = new c_2.b_2();
		builder.a(R.drawable.head_female1);
		builder.b(R.drawable.head_female1);
		builder.c(R.drawable.head_female1);
		builder.a(true);
		builder.b(true);
		builder.c(true);
		femaleOptions = builder.a();

		c_2.b_2 maleBuilder = new c_2.b_2();
		maleBuilder.a(R.drawable.head_male1);
		maleBuilder.b(R.drawable.head_male1);
		maleBuilder.c(R.drawable.head_male1);
		maleBuilder.a(true);
		maleBuilder.b(true);
		maleBuilder.c(true);
		maleOptions = maleBuilder.a();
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

		// A recycled row reuses the holder stored in its tag, so the views are looked up only
		// once.
		if(convertView == null){
			holder = new CommentViewHolder();
			convertView = inflater.inflate(R.layout.comment_item_page, null);
			holder.headImg = (RoundImageView) convertView.findViewById(R.id.headImg);
			holder.name=(TextView)convertView.findViewById(R.id.name);
			holder.content=(TextView)convertView.findViewById(R.id.content);
			holder.date=(TextView)convertView.findViewById(R.id.date);
			holder.line=convertView.findViewById(R.id.line);
			// A non-null starting tag lets the getTag().equals(url) checks below run on a freshly
			// inflated row.
			holder.headImg.setTag( "url");
			convertView.setTag(holder);
		}else{
			holder = (CommentViewHolder) convertView.getTag();
		}
		// Recycled rows may have shown a divider before, so visibility is set in both branches;
		// only the first row keeps it.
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
		// When gender is null, the head image of a recycled row is left as it was.
		if(gender!=null) {
			if(gender.equals("f")) {
				// The tag holds the URL last requested for this image view. A match means the row
				// already shows that head, so the load is skipped.
				if(holder.headImg.getTag().equals(url)==true) { //gender != null 且 相同url
					return convertView;
				}else {
					holder.headImg.setTag(url); //设置url
					// 开始下载一张图 
					d_2.b().a(url, holder.headImg, femaleOptions); // 第一个参数为URL地址，第二个为ImageView控件，第三个为配置类。。
				}
			}else if(gender.equals("m")){
				if(holder.headImg.getTag().equals(url)==true) { //gender != null 且 相同url
					return convertView;
				}else {
					holder.headImg.setTag(url); //设置url
					// 开始下载一张图 
					d_2.b().a(url, holder.headImg, maleOptions); // 第一个参数为URL地址，第二个为ImageView控件，第三个为配置类。。
				}
			}else {
				// The tag is reset before the comparison, so only an empty url takes the
				// placeholder branch. Any other url loads with the male options and leaves the tag
				// empty.
				holder.headImg.setTag(""); //设置url
				if(holder.headImg.getTag().equals(url)==true) { //gender != null 且 相同url
					holder.headImg.setImageResource(R.drawable.head_male1);
					return convertView;
				}else {
					d_2.b().a(url, holder.headImg, maleOptions); // 第一个参数为URL地址，第二个为ImageView控件，第三个为配置类。。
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
