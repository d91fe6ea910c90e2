/*
 * Receives swipe navigation from ProgramController: previous() for a rightward swipe, next() for a
 * leftward one.
 */
package com.ralvomex.zhipao.core.run;

public abstract interface ProgramSwitchListener {
	 public  abstract void previous();
	 public  abstract void next();
}
