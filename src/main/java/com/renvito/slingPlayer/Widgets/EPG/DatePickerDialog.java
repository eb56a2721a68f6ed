package com.renvito.slingPlayer.Widgets.EPG;

import android.app.Dialog;
import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.android.vending.licensing.R;

/**
 * Date and time picker of the guide. "Done" or switchToNow passes the chosen moment to the
 * listener. Dates are limited to the guide's range, SBEPGManager.MAX_PAST_DAY before now to
 * MAX_FUTURE_DAY after it.
 */
public class DatePickerDialog extends Dialog
{
	private DatePicker _datePicker = null;
	private TimePicker _timePicker = null;
	private OnDateSelectedListener _listener = null;

	public DatePickerDialog(Context context)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.epg_date_picker);
		_datePicker = (DatePicker) findViewById(R.id.epg_date_picker);
		_timePicker = (TimePicker) findViewById(R.id.epg_time_picker);
		long now = System.currentTimeMillis();
		_datePicker.setMinDate(now - (long) (SBEPGManager.MAX_PAST_DAY * DateUtils.DAY_IN_MILLIS));
		_datePicker.setMaxDate(now + (long) (SBEPGManager.MAX_FUTURE_DAY * DateUtils.DAY_IN_MILLIS));
		findViewById(R.id.epg_date_done).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				_listener.OnDateSelected(_datePicker);
			}
		});
	}

	/**
	 * Gravity TOP|LEFT makes x and y offsets from the screen's top-left corner.
	 */
	public void setXY(int x, int y)
	{
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.x = x;
		params.y = y;
		params.gravity = Gravity.TOP | Gravity.LEFT;
		getWindow().setAttributes(params);
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener)
	{
		_listener = listener;
	}

	public Time getDatePickerDate()
	{
		Time date = new Time();
		date.set(getDatePickerDayOfMonth(), getDatePickerMonth(), getDatePickerYear());
		return date;
	}

	public int getDatePickerYear()
	{
		return _datePicker.getYear();
	}

	public int getDatePickerMonth()
	{
		return _datePicker.getMonth();
	}

	public int getDatePickerDayOfMonth()
	{
		return _datePicker.getDayOfMonth();
	}

	public int getTimePickerHour()
	{
		return _timePicker.getCurrentHour();
	}

	public int getTimePickerMinute()
	{
		return _timePicker.getCurrentMinute();
	}

	public void updateToTime(Time time)
	{
		_datePicker.updateDate(time.year, time.month, time.monthDay);
		_timePicker.setCurrentHour(time.hour);
		_timePicker.setCurrentMinute(time.minute);
	}

	/**
	 * Sets the pickers to the present moment and passes it on, as if chosen.
	 */
	public void switchToNow()
	{
		Time now = new Time();
		now.setToNow();
		updateToTime(now);
		_listener.OnDateSelected(_datePicker);
	}

	public interface OnDateSelectedListener
	{
		void OnDateSelected(DatePicker date_picker);
	}
}
