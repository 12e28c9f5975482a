/*
 * Compound view for choosing a job from the job_selector string array. The constructors load the
 * array, and onFinishInflate inflates job_picker, fills its ScrollerNumberPicker with the list and
 * selects index 0. When a scroll ends on a non-empty entry, a message goes to the handler, which
 * calls OnSelectingListener.selected(true) on the thread that created the view. getJobString reads
 * the picker's current text.
 */
package com.solnorel.android.nightclub.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.solnorel.android.nightclub.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JobPicker extends LinearLayout {
	private static final int REFRESH_VIEW = 0x001;
	private ScrollerNumberPicker jobPicker;  //行业
	private String[] jobArr;
	private OnSelectingListener onSelectingListener;
	/**
	 * Index of the last completed selection; -1 until a scroll first ends on a non-empty entry.
	 */
	private int tempJobIndex = -1;
	private List<String> jobList = new ArrayList<String>();
	private Context context;
	public JobPicker(Context context) {
		super(context);
		this.context = context ;
		getjobinfo();
	}
	public JobPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context ;
		getjobinfo();
	}
	private void getjobinfo(){
		jobArr = getResources().getStringArray(R.array.job_selector);		
		// Arrays.asList gives a fixed-size list backed by the array, so onFinishInflate hands the
		// picker an ArrayList copy instead.
		jobList = Arrays.asList(jobArr);
	}
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.job_picker, this);
		jobPicker = (ScrollerNumberPicker) findViewById(R.id.job);
		jobPicker.setData(new ArrayList<String>(jobList));
		jobPicker.setDefault(0);//默认
		jobPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {			
			@Override
			public void selecting(int id, String text) {
			}          
			@Override
			public void endSelect(int id, String text) {
				// Null or empty text is not a real entry, so the listener is not told.
				if (text == null || text.equals(""))
					return;
				tempJobIndex = id;
				// The listener call is posted rather than made here, so it runs after endSelect
				// returns, on the handler's thread.
				Message message = new Message();
				message.what = REFRESH_VIEW;
				handler.sendMessage(message);
			}
		});
	}


	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_VIEW:
				if (onSelectingListener != null)
					onSelectingListener.selected(true);
				break;
			default:
				break;
			}
		}
	};
	public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
		this.onSelectingListener = onSelectingListener;
	}
	/**
	 * Needs inflation to have finished; before onFinishInflate runs, jobPicker is null.
	 */
	public String getJobString() {
		return jobPicker.getSelectedText();
	}
	public interface OnSelectingListener {
		public void selected(boolean selected);
	}
}
