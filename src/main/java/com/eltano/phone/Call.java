/*
 * A plain value object for one phone call: its type, its time, the number and the duration. The
 * setters normalise bad input, so a Call never holds a null date or number, a negative duration,
 * or an unknown type.
 */
package com.eltano.phone;

import java.util.Date;

public class Call
{
	public static final int Type_Outgoing = 0; //去电
	public static final int Type_Canceled = 1; //拨打电话，但是还没有接通前挂断电话
	public static final int Type_Incoming = 2; //来电
	public static final int Type_Missed = 3; //未接来电
	
	//通话的类型
	private int mType = 0;
	
	//通话的时间
	private Date mDateTime = new Date(System.currentTimeMillis());
	
	//来电号码
	private String mNumber = "";
	
	//通话持续时间
	private int mDuration = 0;
	
	public Call()
	{
		
	}
	
	public Call(int type, Date datetime, String number, int duration)
	{
		setType(type);
		setDateTime(datetime);
		setNumber(number);
		setDuration(duration);
	}
	
	public void setType(int type)
	{
		// An unknown type is ignored, so the earlier value is kept. For a new Call that value is
		// 0, which is Type_Outgoing.
		if (type == Type_Outgoing || type == Type_Canceled || type == Type_Incoming || type == Type_Missed)
			mType = type;
	}
	
	public int type()
	{
		return mType;
	}
	
	public void setDateTime(Date dateTime)
	{
		// A null date is replaced by the current time.
		if (dateTime != null)
			mDateTime = dateTime;
		else
			mDateTime = new Date(System.currentTimeMillis());		
	}
	
	public Date dateTime()
	{
		return mDateTime;
	}
	
	public void setNumber(String number)
	{
		if (number != null)
			mNumber = number;
		else
			mNumber = "";
	}
	
	public String number()
	{
		return mNumber;
	}
	
	public void setDuration(int duration)
	{
		// Zero or negative durations are stored as 0; for example, -5 becomes 0.
		if (duration > 0)
			mDuration = duration;
		else
			mDuration = 0;
	}
	
	public int duration()
	{
		return mDuration;
	}
}
