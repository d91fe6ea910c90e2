/*
 * Lists the user's sport history for a date range and shows totals for time, calories and
 * distance. initViews builds the list with a header for the totals and a footer, fills both date
 * texts with a default range that ends today, and fetches that range. search refetches whatever
 * range the two texts hold. Each fetch reports through a HistoryCallback, which drives a loading
 * dialog, appends the returned days to historyList and refreshes the adapter and totals. Picking a
 * start date pulls the end date back to within 30 days of it, and on API 11 and above the end
 * picker is bounded to that same window.
 */
package com.ralvomex.zhipao.core.user;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.net.HttpTransport;
import app.network.ActivityHelper;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.adapter.SportHistoryAdapter;
import com.ralvomex.zhipao.core.api.ApiClient;
import com.ralvomex.zhipao.core.model.SportDataJson;
import com.ralvomex.zhipao.core.model.SportDayTotal;
import com.ralvomex.zhipao.core.util.ClickThrottle;
import com.ralvomex.zhipao.core.util.NetworkErrorHandler;
import com.ralvomex.zhipao.core.util.SdkVersion;
import com.ralvomex.zhipao.core.util.UnitFormat;
import com.ralvomex.zhipao.core.widget.ScrollingTextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserHistoryActivity extends BaseBleActivity implements DatePicker.OnDateChangedListener{
	
	/**
	 * Passed to SportHistoryAdapter at construction, and every change made here is followed by
	 * notifyDataSetChanged.
	 */
	private List<SportDayTotal> historyList = new ArrayList<>();
	private SportHistoryAdapter historyAdapter;
	private TextView startTimeView;
	private DatePicker startDatePicker;
	private DatePicker endDatePicker;
	private TextView endTimeView;
	/**
	 * Rebuilt by every showPickerDialog call; the confirm handlers use it to attach their click
	 * and to dismiss.
	 */
	private NiftyDialogBuilder pickerDialog;
	private ExpandableListView historyListView;
	private TextView totalTimeView;
	private ScrollingTextView totalCaloriesView;
	private TextView totalDistanceView;
	
	
	/**
	 * Holds the callback of the latest search, which also serves as its Cancelable. The request
	 * started in initViews is not stored here.
	 */
	HttpTransport.Cancelable currentRequest = null;
	
	
	private void stopCurrentRequest(){
		// Stops only a live request, and a request that is already cancelled stays in the field
		// until the next search replaces it. Stopping reaches HistoryCallback.stop, which also
		// dismisses the loading dialog.
		if ((this.currentRequest != null) && (!this.currentRequest.isCancelled()))
	    {
	      this.currentRequest.stop();
	      this.currentRequest = null;
	    }
	}
	
	private String formatDate(Date date)
	  {
	    // Uses a new formatter on each call in the default locale and time zone, producing the
	    // yyyy-MM-dd text that the date handlers later split and parse.
	    return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
	
	/**
	 * Each call builds a new dialog and replaces pickerDialog. A confirm listener therefore has
	 * to be attached after this call, to the new instance, as both date handlers do.
	 */
	private void showPickerDialog(View view, Context context, int titleId)
	  {
	    this.pickerDialog = NiftyDialogBuilder.getInstance(context);
	    this.pickerDialog.withTitle(getResources().getString(titleId));
	    this.pickerDialog.withTitleColor("#FFFFFF");
	    this.pickerDialog.withDividerColor("#11000000");
	    this.pickerDialog.withMessageColor("#FFFFFFFF");
	    this.pickerDialog.withDialogColor("#a8a8a8");
	    this.pickerDialog.isCancelableOnTouchOutside(true);
	    this.pickerDialog.withDuration(400);
	    this.pickerDialog.withEffect(Effectstype.SlideBottom);
	    this.pickerDialog.withButton1Text(getString(R.string.Ok));
	    // The picker layout passed in becomes the dialog body, and its only button carries the Ok
	    // string.
	    this.pickerDialog.setCustomView(view, context);
	    this.pickerDialog.show();
	}

	@Override
	public void onBleConnected() {
	}

	@Override
	public void onBleDisconnected() {
	}

	@Override
	public void onBleConnectFailed() {
	}

	@Override
	public void onBleServicesDiscovered() {
	}

	@Override
	public void onBleDataReceived() {
	}

	@Override
	public void onBleScanStarted() {
	}

	@Override
	public void onBleScanStopped() {
	}

	@Override
	public void initViews() {
		super.initViews();
		
		findViewById(R.id.container);
		
		View rlLeftBox = getSupportActionBar().getCustomView().findViewById(R.id.left_box);
		rlLeftBox.setVisibility(View.VISIBLE);
		TextView tvLeft = (TextView) rlLeftBox.findViewById(R.id.left_text);
		tvLeft.setVisibility(View.VISIBLE);
		tvLeft.setText(getResources().getString(R.string.Return));
		
		
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		
		LayoutInflater inflater = LayoutInflater.from(UserHistoryActivity.this);
		
		
		// Inflated without a parent because it is added to the list as a header below. The totals
		// views are found inside it, while the two date texts come from the activity layout.
		View headView = inflater.inflate(R.layout.user_history_headview, null);
		this.startTimeView = (TextView)findViewById(R.id.startTime);
		this.endTimeView = (TextView)findViewById(R.id.endTime);
		
		
		this.totalTimeView = (TextView)headView.findViewById(R.id.historyTime);
		this.totalCaloriesView = (ScrollingTextView)headView.findViewById(R.id.historycalories);
		this.totalDistanceView = (TextView)headView.findViewById(R.id.historyDistance);
		
		this.startTimeView.setOnClickListener(new DateClickListener());
		this.endTimeView.setOnClickListener(new DateClickListener());
		
		historyListView = (ExpandableListView)findViewById(R.id.expandableListView);
		// A null indicator and divider remove the default group arrow and the row lines.
		historyListView.setGroupIndicator(null);
		historyListView.setDivider(null);
		
		// Inflated against the list to get layout params but not attached. The same view is given
		// to the adapter and added as the list footer.
		View footerView = inflater.inflate(R.layout.history_footerview, historyListView, false);
		historyAdapter = new SportHistoryAdapter(this, historyList, footerView);
		historyAdapter.setUnit(getMyApp().getDistanceUnit());
		historyAdapter.setUseMetric(!getMyApp().isImperialUnit());
		historyListView.addHeaderView(headView);
		// Header and footer are added before setAdapter, which ListView required on older platform
		// versions.
		historyListView.addFooterView(footerView);
		historyListView.setAdapter(historyAdapter);
		
		
		
		long curTime = System.currentTimeMillis();
	    String startTime = formatDate(new Date());
	    String userId = "" + ((MyApplication)getApplication()).getUserSession().getCurrentUser().getUserId();
	    String endTime = formatDate(new Date(curTime));
	    Date date = null;
	    
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    
	    // Parsing the formatted text back drops the time of day, so the calendar starts at local
	    // midnight before the seven days are subtracted.
	    try {
			date = sdf.parse(startTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
	    // Calendar.add carries across month and year ends, so the default start is seven days
	    // before today even at a month or year boundary.
	    calendar.add(Calendar.DAY_OF_MONTH, -7);
	    
	    startTime = sdf.format(calendar.getTime());
		startTimeView.setText(startTime);
	    endTimeView.setText(endTime);
	    // The request uses the same two strings shown in the date texts, so a later search with
	    // untouched texts asks for the same range.
	    ApiClient.getInstance().getSportData(userId, startTime, endTime, new HistoryCallback());
	    
	    // Added to the list's parent, which has to be a RelativeLayout for the cast below.
	    // setEmptyView then shows it in place of the list whenever the adapter has no rows.
	    TextView emptyView = new TextView(UserHistoryActivity.this);
	    emptyView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    emptyView.setText(R.string.InformationNotLoaded);
	    emptyView.setTextColor(Color.WHITE);
	    emptyView.setGravity(Gravity.CENTER);
	    emptyView.setVisibility(View.GONE);
	    ((RelativeLayout) historyListView.getParent()).addView(emptyView);
	    historyListView.setEmptyView(emptyView);
	    
	}

	@Override
	public void initData() {
		super.initData();
		// The views looked up in initViews come from this layout.
		super.setContentView(R.layout.user_history_page);
	}

	@Override
	public void onBleStateChanged() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityHelper.setup(this);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * One instance serves one request and drives the loading dialog from onStart until onSuccess,
	 * onError or stop.
	 */
	public class HistoryCallback extends HttpTransport.ResponseCallback<SportDataJson>{

		@Override
		public void onError(Throwable error) {
			delayedDismissLoading();
			NetworkErrorHandler.showNetworkError(UserHistoryActivity.this, error);
		}

		@Override
		public void onParsed(SportDataJson json) {
		}

		@Override
		public void onStart() {
			// Cancelling the loading dialog closes the whole screen, not just the request.
			showLoading(R.string.holdOn, new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					UserHistoryActivity.this.finish();
				}
				
			});
		}

		@Override
		public void onSuccess(SportDataJson json) {
			
			// A null response empties the list, and a reCode other than "0" or "1" leaves the list
			// and totals as they are. Every path ends by dismissing the loading dialog.
			if (json != null)
	        {
				String code = json.getReCode();
				if(code.equals("0")){
					// Days are appended to the list, while the totals below are replaced outright.
					historyList.addAll(json.getSportData());
					historyAdapter.notifyDataSetChanged();
					totalTimeView.setText(UnitFormat.formatSecondsHms((int) json.getTotalTimeLength()));
					totalCaloriesView.setText(json.getTotalCalori() + "kcal");
					// The distance goes through kmToMile only under imperial units, and the number
					// and unit text are joined without a space.
					totalDistanceView.setText((getMyApp().isImperialUnit() ? UnitFormat.kmToMile(json.getTotalDistance()) : json.getTotalDistance()) + getMyApp().getDistanceUnit());
					// Opens the first day so its details show without a tap; with no groups there
					// is nothing to expand.
					if (historyAdapter.getGroupCount() > 0)
		              historyListView.expandGroup(0);
				}else if(code.equals("1")){
					Toast.makeText(UserHistoryActivity.this, R.string.HistoryAcquisitionFailure, Toast.LENGTH_SHORT).show();
					historyList.clear();
					historyAdapter.notifyDataSetChanged();
				}
				
	        }else{
	        	historyList.clear();
				historyAdapter.notifyDataSetChanged();
			}
			delayedDismissLoading();
		}

		@Override
		public void stop() {
			// Dismissing here also ends the loading dialog when stopCurrentRequest stops a search.
			super.stop();
			delayedDismissLoading();
		}
	}
	
	
	 public class DateClickListener
	  implements View.OnClickListener
	{
	  public DateClickListener()
	  {
	  }

	  @Override
	  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onClick(View view)
	  {
	    // Used only by the end-date branch, where it receives the parsed start date.
	    Date date = null;
	    
	    switch (view.getId())
	    {
	    // Clicks from any other view are ignored.
	    default:
	      return;

	    case R.id.startTime:
	      LinearLayout startDialogView = (LinearLayout)getLayoutInflater().inflate(R.layout.user_starttime_dialog, null);
	      startDatePicker = ((DatePicker)startDialogView.findViewById(R.id.datepicker));
	      showPickerDialog(startDialogView, UserHistoryActivity.this, R.string.startTime);
	      // The picker is preset only when the text contains a dash; otherwise it keeps its
	      // default date.
	      if ((startTimeView != null) && (startTimeView.getText().toString().contains("-")))
	      {
	        String[] dateParts = startTimeView.getText().toString().split("-");
	        // The text is yyyy-MM-dd. DatePicker months are 0-based, hence month - 1 below.
	        int year = Integer.parseInt(dateParts[0]);
	        int month = Integer.parseInt(dateParts[1]);
	        int day = Integer.parseInt(dateParts[2]);
	        
	        // The change listener given here does nothing, and the picked value is read only on
	        // confirm.
	        startDatePicker.init(year, month - 1, day,  new DatePicker.OnDateChangedListener(){
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					}
				});
	      }
	      pickerDialog.setButton1Click(new View.OnClickListener()
	      {
	    	  @Override
	    	  public void onClick(View v){
	    		  int year = startDatePicker.getYear();
	    	      int month = startDatePicker.getMonth();
	    	      int day = startDatePicker.getDayOfMonth();
	    	      SimpleDateFormat startdateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    	      Calendar startCal = Calendar.getInstance();
	    	      // Hours, minutes, seconds and milliseconds are zeroed so that startDate compares
	    	      // at midnight, the same as a date parsed from the yyyy-MM-dd end text.
	    	      startCal.set(year, month, day, 0, 0, 0);
	    	      startCal.set(Calendar.MILLISECOND, 0);
	    	      startTimeView.setText(startdateFormat.format(startCal.getTime()));
	    	      Date startDate = startCal.getTime();
	    	      Date endDate;
				try {
					endDate = startdateFormat.parse(endTimeView.getText().toString());
					Log.w(tag, "startDate=" + startDate.getTime() + ", endDate=" + endDate.getTime()  + ", startDate+30=" + (startDate.getTime() + 30L * 24 * 60 * 60 * 1000) );
					// keep the end date after the start date and at most 30 days away from it
					if(startDate.after(endDate)){
						// For example, a start picked 5 days past the end moves the end to 30 days
						// after the new start.
						startCal.add(Calendar.DAY_OF_MONTH, 30);
						endTimeView.setText(startdateFormat.format(startCal.getTime()));
					}else if(endDate.getTime() > startDate.getTime() + 30L * 24 * 60 * 60 * 1000){
						startCal.add(Calendar.DAY_OF_MONTH, 30);
						endTimeView.setText(startdateFormat.format(startCal.getTime()));
					}
				} catch (ParseException e) {
					e.printStackTrace();
					// An end text that cannot be parsed is replaced by the new start date.
					endTimeView.setText(startTimeView.getText());
				}
	    		   pickerDialog.dismiss();
	    	    }
            });
	      return;
	    case R.id.endTime:
	    	 LinearLayout endDialogView = (LinearLayout)getLayoutInflater().inflate(R.layout.user_starttime_dialog, null);
	    	    endDatePicker = ((DatePicker)endDialogView.findViewById(R.id.datepicker));
                String startTimeStr = startTimeView.getText().toString();
                final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // The start text gives the end picker's lower bound and, with 30 days added, its
                // upper bound.
                Calendar minDate = Calendar.getInstance();
                try {
					date = dateFormat.parse(startTimeStr);
					minDate.setTime(date);
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
              // The picker bounds are passed as the millisecond distance from this local calendar.
              Calendar epoch = Calendar.getInstance();
              epoch.set(1970, 0, 1, 0, 0, 0);
              Calendar maxDate = Calendar.getInstance();
              maxDate.setTime(date);   
              maxDate.add(Calendar.DAY_OF_MONTH, 30); 
              // setMinDate and setMaxDate exist only from API 11, so on older devices the end
              // picker has no bounds.
              if (SdkVersion.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
              {
                UserHistoryActivity.this.endDatePicker.setMinDate(minDate.getTimeInMillis() - epoch.getTimeInMillis());
                UserHistoryActivity.this.endDatePicker.setMaxDate(maxDate.getTimeInMillis()-epoch.getTimeInMillis());
              }
              showPickerDialog(endDialogView, UserHistoryActivity.this, R.string.endTime);
              UserHistoryActivity.this.pickerDialog.setButton1Click(new View.OnClickListener()
              {
                @Override
                public void onClick(View v)
                {
                  int year = UserHistoryActivity.this.endDatePicker.getYear();
                  // getMonth is 0-based, so 1 is added before formatting.
                  int month = 1 + UserHistoryActivity.this.endDatePicker.getMonth();
                  int day = UserHistoryActivity.this.endDatePicker.getDayOfMonth();
                  StringBuilder text = new StringBuilder().append(year).append("-");
                  String part;
                  // Zero-padding keeps the yyyy-MM-dd shape that the start handler parses; for
                  // example, month 3 and day 5 become 03 and 05.
                  if (month > 9)
                    part = month + "";
                  else
                    part = "0" + month;
                  text = text.append(part).append("-");
                  if (day > 9)
                    part = day + "";
                  else
                    part = "0" + day;
                  // The chosen date is written without any further check against the start text.
                  UserHistoryActivity.this.endTimeView.setText(text.append(part).toString());
                  UserHistoryActivity.this.pickerDialog.dismiss();
                }
              });
  	      return;
	    }
	  }
	}
	
	
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		
	}
	
	public void search(View view){
		// A click that comes too soon after the previous one is dropped, as ClickThrottle decides.
		if(ClickThrottle.isRapidClick()){
			return;
		}
		String start = startTimeView.getText().toString();
		String end = endTimeView.getText().toString();
		String userId = "" + ((MyApplication)getApplication()).getUserSession().getCurrentUser().getUserId();
		// Any live earlier search is stopped before the new one starts.
		stopCurrentRequest();
		HistoryCallback cb = new HistoryCallback();
		ApiClient.getInstance().getSportData(userId, start, end, cb);
		// The callback is kept as the Cancelable for the next stopCurrentRequest.
		currentRequest = cb;
		// The list is cleared here because onSuccess appends to it.
		historyList.clear();
		
	}
}
