/*
 * A text view that always reports itself as focused and ignores focus changes, so TextView
 * behaviour that depends on focus acts as if it had focus.
 */
package com.ralvomex.zhipao.core.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {
  
  public ScrollingTextView(Context context) {
    super(context);
  }

  public ScrollingTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean isFocused() {
    return true;
  }

  /**
   * No super call, so the base class never handles focus changes.
   */
  @Override 
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
  }
}
