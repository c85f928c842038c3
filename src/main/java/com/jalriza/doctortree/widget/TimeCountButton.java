/*
 * Countdown button: startCount disables it and shows a number that drops by one each second, then
 * restores the original label and enables it again; endCount ends the countdown early.
 */
package com.jalriza.doctortree.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

public class TimeCountButton extends Button{

	public static final int START_WHAT = 100;
	public static final int END_WHAT = 101;
	private int timeLen=0;
	private Handler handler=null;
	public String oldStr ="";
	public TimeCountButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The handler is created on the constructing thread, so ticks run there; startCount(3)
		// shows 3, 2 and 1 one second apart and restores the label one second after 1.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case START_WHAT:
					if(timeLen>0){
						TimeCountButton.this.setText((timeLen--)+"");
						handler.sendEmptyMessageDelayed(START_WHAT, 1000);
					}else{
						TimeCountButton.this.setEnabled(true);
						TimeCountButton.this.setText(oldStr);
					}
					break;
				}
			};
		};
	}
	
	public void startCount(int time){
		timeLen = time;
		oldStr = TimeCountButton.this.getText().toString();
		this.setEnabled(false);
		handler.sendEmptyMessage(START_WHAT);
	}
	
	public void endCount(){
		this.setText(oldStr);
		this.setEnabled(true);
		// Pending ticks are discarded, so no further tick runs after this.
		handler.removeMessages(START_WHAT);
		timeLen = 0;
	}
	
}
