package com.dorlemex.yingerbao;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.warkiz.widget.IndicatorSeekBar;

public class PublicUtil {

	
	/**
	 * While li is held, steps icsb by sp every 100 ms until the finger lifts or the gesture is
	 * cancelled. A negative sp steps down.
	 */
	public static void SBTouchListener(LinearLayout li, final IndicatorSeekBar icsb, final int sp){
		
		li.setOnTouchListener(new View.OnTouchListener() {
			boolean isDown = false;  //判断是否按下
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:{
						isDown = true;
						new Thread(){
							@Override
							public void run() {
								try {
									while (isDown) { //根据是否点击的变量时长连续执行
										// setProgress has to run on the UI thread, so the worker
										// posts each step instead of calling it directly.
										icsb.post(new Runnable() { //run方法由UI线程消息队列调用，因此该线程应该是UI主线程

											@Override
											public void run() {
												icsb.setProgress(icsb.getProgress()+sp);											}
										});
										Thread.sleep(100);
									}
								} catch (InterruptedException e) {
								}
							}
						}.start();
						break;
					}
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:{
						isDown = false;
						break;
					}
					default:
						break;
				}
				// Returning true on ACTION_DOWN keeps the later ACTION_UP or ACTION_CANCEL coming to
				// this listener, which is what stops the loop.
				return isDown?true:false;
			}
		});
	}
}
