/*
 * A video view that takes the space its parent offers, instead of sizing itself from the video's
 * own dimensions.
 */
package com.ralvomex.zhipao.core.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomerVideoView extends VideoView {

	    public CustomerVideoView (Context context){
	        super(context);
	    }
	    
	    public CustomerVideoView (Context context, AttributeSet attrs, int defStyle){
	        super(context, attrs, defStyle);
	    }
	    
	    public CustomerVideoView (Context context, AttributeSet attrs){
	        super(context, attrs);
	    }
	    
	    @Override   
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
	            // With a default of 0, getDefaultSize returns the spec size for EXACTLY and
	            // AT_MOST and returns 0 for UNSPECIFIED. For example, EXACTLY 1080 by AT_MOST 1920
	            // measures as 1080x1920.
	            int width = getDefaultSize(0, widthMeasureSpec);   
	            int height = getDefaultSize(0, heightMeasureSpec);   

	            setMeasuredDimension(width, height); 
	    }

}
