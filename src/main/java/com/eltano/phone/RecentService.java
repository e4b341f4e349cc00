/*
 * Keeps three lists of recent calls (outgoing, which also holds canceled calls; incoming; and
 * missed), normally shared through one lazily created instance. The lists are stored as JSON
 * strings in SharedPreferences. The constructor loads each stored string through
 * setDataJSONString, which rebuilds its list oldest first. insertCall and removeCall serialize all
 * three lists with dataJSONString, write them back, and then notify listeners with
 * Event_RecentChanged. Readers use getCount; getRecentList, which merges into a new list sorted
 * newest first; and getCall, which indexes a stored list in its stored order.
 */
package com.eltano.phone;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentService
{
	public static final int Event_None = 0;
	public static final int Event_RecentChanged = 1;
	
	public interface EventListener
	{
		public void onEvent(int event);
	}
	
	/**
	 * These are filter values for getCount, getRecentList and the JSON helpers. They differ from
	 * Call's type numbers: Missed is 1 here but 3 on Call, so the two sets must not be swapped.
	 */
	public static final int Type_All = 0;
	public static final int Type_Missed = 1;
	public static final int Type_Incoming = 2;
	public static final int Type_Outgoing = 3;
	
	/**
	 * Once a list holds 50 or more entries, each insert drops its oldest entry before appending,
	 * so the list size stays the same.
	 */
	private static final int MaximumCalls = 50;
	
	private static RecentService mStaticInstance = null;
	private ArrayList<EventListener> mEventListenerArrayList = null;
	
	/**
	 * These are the storage keys for the three lists. Renaming one means the history saved under
	 * the old key is no longer loaded.
	 */
	private static final String UserDefaults_Phone_IncomingCall_Recents = "UserDefaults_Phone_Incoming_Recents";
	private static final String UserDefaults_Phone_OutgoingCall_Recents = "UserDefaults_Phone_OutgoingCall_Recents";
	private static final String UserDefaults_Phone_MissedCall_Recents = "UserDefaults_Phone_MissedCall_Recents";
	
	private Context mContext = null;
	
	private ArrayList<Call> mIncomingCallArrayList = null;
	private ArrayList<Call> mOutgoingCallArrayList = null;
	private ArrayList<Call> mMissedCallArrayList = null;
	
	/**
	 * Only the first call creates the instance; the context passed on later calls is ignored.
	 */
	public static RecentService getInstance(Context context)
	{
		if (mStaticInstance == null)
			mStaticInstance = new RecentService(context);
		return mStaticInstance;
	}
	
	public RecentService(Context context)
	{
		// Loading at the end of the constructor needs this context; with a null context the lists
		// start empty.
		mContext = context;
		
		mEventListenerArrayList = new ArrayList<EventListener>();
		
		mIncomingCallArrayList = new ArrayList<Call>();
		mOutgoingCallArrayList = new ArrayList<Call>();
		mMissedCallArrayList = new ArrayList<Call>();
		
		//加载设置
		loadSettingsFromSharedPreferences();
	}
	
	/**
	 * Returns true without adding a second copy when an equal listener is already registered. A
	 * null listener is appended, and triggerEvent then skips it.
	 */
	public boolean registerOnEventListner(EventListener listener)
	{
		if (mEventListenerArrayList != null)
		{
			if (mEventListenerArrayList.size() > 0)
			{
				for (int index = 0; index < mEventListenerArrayList.size(); index++)
				{
					EventListener compareObject = mEventListenerArrayList.get(index);
					if (compareObject != null)
					{
						if (compareObject.equals(listener))
							return true;
					}
				}
			}
			mEventListenerArrayList.add(listener);
		}
		else
			return false;
		return true;
	}
	
	/**
	 * Removes the first registered listener that equals the argument and returns true. Returns
	 * false when none matches.
	 */
	public boolean unregisterOnEventListner(EventListener listener)
	{
		if (mEventListenerArrayList != null)
		{
			if (mEventListenerArrayList.size() > 0)
			{
				for (int index = 0; index < mEventListenerArrayList.size(); index++)
				{
					EventListener compareObject = mEventListenerArrayList.get(index);
					if (compareObject != null)
					{
						if (compareObject.equals(listener))
						{
							mEventListenerArrayList.remove(compareObject);
							return true;
						}
					}
				}
			}
		}
		else
			return false;
		return false;
	}
	
	/**
	 * Calls each non-null listener synchronously on the caller's thread, in registration order.
	 */
	private void triggerEvent(int event)
	{
		if (mEventListenerArrayList != null)
		{
			if (mEventListenerArrayList.size() > 0)
			{
				for (int index = 0; index < mEventListenerArrayList.size(); index++)
				{
					EventListener compareObject = mEventListenerArrayList.get(index);
					if (compareObject != null)
						compareObject.onEvent(event);
				}
			}
		}
	}
	
	/**
	 * Replaces one stored list with the calls parsed from a JSON array string. Type_All or an
	 * unknown type leaves targetArrayList null, and the method returns without changing anything.
	 */
	private void setDataJSONString(int type, String jsonString)
	{
		if (jsonString == null)
			return;
		
		ArrayList<Call> targetArrayList = null;
		
		switch (type)
		{
		case Type_Missed:
			if (mMissedCallArrayList != null)
				targetArrayList = mMissedCallArrayList;
			else
				return;
			break;
		case Type_Incoming:
			if (mIncomingCallArrayList != null)
				targetArrayList = mIncomingCallArrayList;
			else
				return;
			break;
		case Type_Outgoing:
			if (mOutgoingCallArrayList != null)
				targetArrayList = mOutgoingCallArrayList;
			else
				return;
			break;
		}
		
		if (targetArrayList == null)
			return;
		
		// The list is cleared before parsing. A string that fails to parse leaves the list empty,
		// and an error partway through keeps only the entries parsed before it.
		targetArrayList.clear();
		
		try
		{
			//restore the call list from the stored JSON array
			JSONArray jsonArray = new JSONArray(jsonString);
			if (jsonArray.length() > 0)
			{
				for (int index = 0; index < jsonArray.length(); index++)
				{
					JSONObject jsonObject = jsonArray.getJSONObject(index);
					if (jsonObject != null)
					{
						// Entries missing any of the four keys are skipped.
						boolean isCallObject = true;
						if (!jsonObject.has("type"))
							isCallObject = false;
						if (!jsonObject.has("datetime"))
							isCallObject = false;
						if (!jsonObject.has("number"))
							isCallObject = false;
						if (!jsonObject.has("duration"))
							isCallObject = false;
						if (isCallObject)
						{
							// A value of the wrong kind skips only that entry. An out-of-range
							// type value is ignored by Call.setType, leaving that call at type 0.
							try
							{
								Call call = new Call();
								call.setType(jsonObject.getInt("type"));
								call.setDateTime(new Date(jsonObject.getLong("datetime")));
								call.setNumber(jsonObject.getString("number"));
								call.setDuration(jsonObject.getInt("duration"));
								targetArrayList.add(call);
							}
							catch (Exception e)
							{
								
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			
		}
		
		if (targetArrayList.size() > 0)
		{
			// Oldest first, matching insertCall, which appends at the end and drops index 0 as
			// the oldest.
			Collections.sort(targetArrayList, new Comparator<Call>()
			{
				@Override
				public int compare(Call object1, Call object2)
				{
					long time1 = object1.dateTime().getTime();
					long time2 = object2.dateTime().getTime();
					
					if (time1 > time2)
						return 1;
					else if (time1 < time2)
						return -1;
					else
						return 0;
				}
			});
		}
	}
	
	/**
	 * Returns null for Type_All, for an unknown type, for an empty list, or when no entry could be
	 * serialized.
	 */
	private String dataJSONString(int type)
	{
		ArrayList<Call> targetArrayList = null;
		
		switch (type)
		{
		case Type_Missed:
			if (mMissedCallArrayList != null)
				targetArrayList = mMissedCallArrayList;
			else
				return null;
			break;
		case Type_Incoming:
			if (mIncomingCallArrayList != null)
				targetArrayList = mIncomingCallArrayList;
			else
				return null;
			break;
		case Type_Outgoing:
			if (mOutgoingCallArrayList != null)
				targetArrayList = mOutgoingCallArrayList;
			else
				return null;
			break;
		}
		
		try
		{
			if (targetArrayList != null)
			{
				if (targetArrayList.size() > 0)
				{
					JSONArray jsonArray = new JSONArray();
					for (int index = 0; index < targetArrayList.size(); index++)
					{
						Call call = targetArrayList.get(index);
						if (call == null)
							continue;
						try
						{
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("type", call.type());
							jsonObject.put("datetime", call.dateTime().getTime());
							jsonObject.put("number", call.number());
							jsonObject.put("duration", call.duration());
							jsonArray.put(jsonObject);
						}
						catch (Exception e)
						{
							
						}
					}
					if (jsonArray.length() > 0)
						return jsonArray.toString();
				}
			}
		}
		catch (Exception e)
		{
			
		}
		
		return null;
	}
	
	//加载设置
	private void loadSettingsFromSharedPreferences()
	{
		//Recent List
		if (mContext == null)
			return;
		
		// The preference file name and mode 0 (private) must match those used when saving.
		SharedPreferences sharedPreferences = mContext.getApplicationContext().getSharedPreferences("LagoonaTV_SharedPreferenceName", 0);
		if (sharedPreferences != null)
		{
			// A missing key leaves that list empty.
			if (sharedPreferences.contains(UserDefaults_Phone_IncomingCall_Recents))
			{
				String jsonArrayString = sharedPreferences.getString(UserDefaults_Phone_IncomingCall_Recents, null);
				if (jsonArrayString != null)
					setDataJSONString(Type_Incoming, jsonArrayString);
			}
			if (sharedPreferences.contains(UserDefaults_Phone_OutgoingCall_Recents))
			{
				String jsonArrayString = sharedPreferences.getString(UserDefaults_Phone_OutgoingCall_Recents, null);
				if (jsonArrayString != null)
					setDataJSONString(Type_Outgoing, jsonArrayString);
			}
			if (sharedPreferences.contains(UserDefaults_Phone_MissedCall_Recents))
			{
				String jsonArrayString = sharedPreferences.getString(UserDefaults_Phone_MissedCall_Recents, null);
				if (jsonArrayString != null)
					setDataJSONString(Type_Missed, jsonArrayString);
			}
		}
	}
	
	//保存设置
	private void saveSettingsToSharedPreferences()
	{
		//Recent List
		if (mContext == null)
			return;
		
		SharedPreferences sharedPreferences = mContext.getApplicationContext().getSharedPreferences("LagoonaTV_SharedPreferenceName", 0);
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			if (sharedPreferencesEditor != null)
			{
				// An empty list serializes to null, and putString with null removes the key, so a
				// cleared list is not reloaded with old entries.
				sharedPreferencesEditor.putString(UserDefaults_Phone_IncomingCall_Recents, dataJSONString(Type_Incoming));
				sharedPreferencesEditor.putString(UserDefaults_Phone_OutgoingCall_Recents, dataJSONString(Type_Outgoing));
				sharedPreferencesEditor.putString(UserDefaults_Phone_MissedCall_Recents, dataJSONString(Type_Missed));
				// commit writes to disk synchronously on the calling thread; its result is not
				// checked.
				sharedPreferencesEditor.commit();
			}
		}
	}
	
	/**
	 * Type_All sums all three lists, and an unknown type gives 0. For example, 3 incoming, 2
	 * outgoing and 1 missed gives 6.
	 */
	public int getCount(int type)
	{
		int count = 0;
		
		switch (type)
		{
		case Type_All:
			if (mIncomingCallArrayList != null)
				count += mIncomingCallArrayList.size();
			if (mOutgoingCallArrayList != null)
				count += mOutgoingCallArrayList.size();
			if (mMissedCallArrayList != null)
				count += mMissedCallArrayList.size();
			break;
		case Type_Missed:
			if (mMissedCallArrayList != null)
				count = mMissedCallArrayList.size();
			break;
		case Type_Incoming:
			if (mIncomingCallArrayList != null)
				count = mIncomingCallArrayList.size();
			break;
		case Type_Outgoing:
			if (mOutgoingCallArrayList != null)
				count = mOutgoingCallArrayList.size();
			break;
		}
		
		return count;
	}
	
	/**
	 * Returns a new list holding the same Call objects, sorted newest first. Example for Type_All:
	 * outgoing at 11:00, incoming at 10:00 and missed at 9:00 come out in that order, whichever
	 * lists they came from. An unknown type gives an empty list.
	 */
	public ArrayList<Call> getRecentList(int type)
	{
		ArrayList<Call> tmpCallArrayList = new ArrayList<Call>();
		
		switch (type)
		{
		case Type_All:
			if (mIncomingCallArrayList != null)
				tmpCallArrayList.addAll(mIncomingCallArrayList);
			if (mOutgoingCallArrayList != null)
				tmpCallArrayList.addAll(mOutgoingCallArrayList);
			if (mMissedCallArrayList != null)
				tmpCallArrayList.addAll(mMissedCallArrayList);
			break;
		case Type_Missed:
			if (mMissedCallArrayList != null)
				tmpCallArrayList.addAll(mMissedCallArrayList);
			break;
		case Type_Incoming:
			if (mIncomingCallArrayList != null)
				tmpCallArrayList.addAll(mIncomingCallArrayList);
			break;
		case Type_Outgoing:
			if (mOutgoingCallArrayList != null)
				tmpCallArrayList.addAll(mOutgoingCallArrayList);
			break;
		}
		
		if (tmpCallArrayList.size() > 0)
		{
			Collections.sort(tmpCallArrayList, new Comparator<Call>()
			{
				@Override
				public int compare(Call object1, Call object2)
				{
					long time1 = object1.dateTime().getTime();
					long time2 = object2.dateTime().getTime();
					
					// The comparator compares the millisecond values with branches rather than
					// subtraction, so large gaps cannot overflow an int result.
					if (time1 > time2)
						return -1;
					else if (time1 < time2)
						return 1;
					else
						return 0;
				}
			});
		}
		
		return tmpCallArrayList;
	}
	
	//插入一条新的呼叫记录
	public void insertCall(Call call)
	{
		// A null call is ignored, with nothing saved and no event sent.
		if (call == null)
			return;
		
		int type = call.type();
		
		switch (type)
		{
		// Canceled calls share the outgoing list, so getRecentList(Type_Outgoing) includes them.
		case Call.Type_Canceled:
		case Call.Type_Outgoing:
			if (mOutgoingCallArrayList != null)
			{
				// Example: with 50 outgoing calls, the one at index 0 is dropped and the new call
				// is appended, leaving 50.
				if (mOutgoingCallArrayList.size() >= MaximumCalls)
					mOutgoingCallArrayList.remove(0);
				mOutgoingCallArrayList.add(call);
			}
			break;
		case Call.Type_Incoming:
			if (mIncomingCallArrayList != null)
			{
				if (mIncomingCallArrayList.size() >= MaximumCalls)
					mIncomingCallArrayList.remove(0);
				mIncomingCallArrayList.add(call);
			}
			break;
		case Call.Type_Missed:
			if (mMissedCallArrayList != null)
			{
				if (mMissedCallArrayList.size() >= MaximumCalls)
					mMissedCallArrayList.remove(0);
				mMissedCallArrayList.add(call);
			}
			break;
		}
		
		//对注册变更自动保存到存储介质设定
		saveSettingsToSharedPreferences();
		
		// Listeners run only after the lists and the stored strings are both updated.
		triggerEvent(Event_RecentChanged);
	}
	
	//删除一条呼叫记录
	public void removeCall(Call call)
	{
		if (call == null)
			return;
		
		int index = 0;
		// An entry matches only when it holds the very same Date object as the argument, so the
		// Call must be one obtained from this service. Only the first match is removed, and the
		// save and the event happen even when nothing matched.
		int type = call.type();
		
		switch (type)
		{
		case Call.Type_Canceled:
		case Call.Type_Outgoing:
			if (mOutgoingCallArrayList != null && mOutgoingCallArrayList.size() > 0)
			{
				for (index = 0; index < mOutgoingCallArrayList.size(); index++)
				{
					if (mOutgoingCallArrayList.get(index).dateTime() == call.dateTime())
					{
						mOutgoingCallArrayList.remove(index);
						break;
					}
				}
			}
			break;
		case Call.Type_Incoming:
			if (mIncomingCallArrayList != null && mIncomingCallArrayList.size() > 0)
			{
				for (index = 0; index < mIncomingCallArrayList.size(); index++)
				{
					if (mIncomingCallArrayList.get(index).dateTime() == call.dateTime())
					{
						mIncomingCallArrayList.remove(index);
						break;
					}
				}
			}
			break;
		case Call.Type_Missed:
			if (mMissedCallArrayList != null && mMissedCallArrayList.size() > 0)
			{
				for (index = 0; index < mMissedCallArrayList.size(); index++)
				{
					if (mMissedCallArrayList.get(index).dateTime() == call.dateTime())
					{
						mMissedCallArrayList.remove(index);
						break;
					}
				}
			}
			break;
		}
		
		//对注册变更自动保存到存储介质设定
		saveSettingsToSharedPreferences();
		
		triggerEvent(Event_RecentChanged);
	}
	
	//更新一条呼叫记录
	public void updateCall(Call call)
	{
		//对注册变更自动保存到存储介质设定
		saveSettingsToSharedPreferences();
	}
	
	/**
	 * Takes Call's type numbers, not this class's filter values. Canceled and Outgoing both read
	 * the outgoing list. The index follows stored order, oldest first after loading, unlike
	 * getRecentList. Returns null for an unknown type or an index at or past the end.
	 */
	public Call getCall(int type, int index)
	{
		Call call = null;
		
		switch (type)
		{
			case Call.Type_Outgoing:
			case Call.Type_Canceled:
				if (mOutgoingCallArrayList != null && index < mOutgoingCallArrayList.size())
					call = mOutgoingCallArrayList.get(index);
				break;
			case Call.Type_Incoming:
				if (mIncomingCallArrayList != null && index < mIncomingCallArrayList.size())
					call = mIncomingCallArrayList.get(index);
				break;
			case Call.Type_Missed:
				if (mMissedCallArrayList != null && index < mMissedCallArrayList.size())
					call = mMissedCallArrayList.get(index);
				break;
		}
		
		return call;
	}
}
