/*
 * Lets the user edit nine quick-dial phone numbers, one list row per slot, and save them to user
 * defaults. loadQuickDials fills two parallel lists from the keys QuickDial_1 to QuickDial_9.
 * mOriginalSettings keeps the loaded baseline, and mCurrentSettings receives every keystroke
 * through each row's TextWatcherWithControl. After each edit, reloadUserInterfaceObjects compares
 * the two lists and turns the save button on only when they differ; tapping it writes
 * mCurrentSettings back and closes the screen. A clear-all button wipes the stored keys and both
 * lists after confirmation, and each row's add button records its slot and opens
 * SelectContactActivity for a result.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenix.lagoonatv.data.UserDefaults;
import com.gartenix.lagoonatv.system.Language;

import java.util.ArrayList;

public class QuickDialSettingsActivity extends Activity 
{
    private Context                                        mContext = null;
    /**
     * Baseline of the nine values as loaded; apart from clear-all nothing changes it, so
     * isModified always measures edits against what was read at start.
     */
    private ArrayList<String>                              mOriginalSettings = null;
    /**
     * Live values, where index i holds slot QuickDial_(i+1). TextWatcherWithControl writes them,
     * the adapter reads them, and saveQuickDials persists them. Both lists must keep the same
     * length, or isModified reports no change.
     */
    private ArrayList<String>                              mCurrentSettings = null;

    private QuickDialSettingsActivityListViewDataAdapter   mListViewDataAdapter = null;
    /**
     * Request code passed to startActivityForResult for the contact picker and matched again in
     * onActivityResult.
     */
    public final static int Action_SelectContact = 101;
    
    /**
     * Index of the row whose add button was tapped last; it is set just before the contact picker
     * opens.
     */
    private int						                       mCurrentSelectContactCellIndex = 0;
    
    private TextView                                       mNavigationTitleTextView = null;
    private ImageView						               mNavigationRightButtonImageView = null;
    private TextView                                       mNavigationRightButtonTextView = null;
    
    private ListView                                       mListView = null;
 
    private TextView                                       mClearAllTextView = null;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Must run before setContentView, because Android rejects window feature requests once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.quickdialsettingsactivity);
        
        mContext = this;
        
        mOriginalSettings = new ArrayList<String>();
        mCurrentSettings = new ArrayList<String>();
        
        // Runs before the adapter exists, so the first getCount already sees nine entries.
        loadQuickDials();
        
        // Navigation title.
		mNavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);
		if(mNavigationTitleTextView!=null){
			mNavigationTitleTextView.setText(Language.getString(mContext, R.string.menu_quickdialsettings));
		}
	
		// Navigation right button for save.
		mNavigationRightButtonImageView = (ImageView)findViewById(R.id.navigationbar_rightbutton_imageview);
		if(mNavigationRightButtonImageView!=null){
			// Starts disabled because nothing differs from the loaded values yet;
			// reloadUserInterfaceObjects enables it after the first edit that changes a slot.
			mNavigationRightButtonImageView.setEnabled(false);
			mNavigationRightButtonImageView.setOnClickListener(new View.OnClickListener()
	    	{
	        	public void onClick(View view)
	        	{
	        		// Writes only when some slot differs, but the screen closes either way.
	        		if (QuickDialSettingsActivity.this.isModified())
	        		{
	        			QuickDialSettingsActivity.this.saveQuickDials();
		    		}
	        		
	        		QuickDialSettingsActivity.this.finish();
	    		}
	    	});
		}
		
		// Navigation right button text view.
		mNavigationRightButtonTextView = (TextView)findViewById(R.id.navigationbar_rightbutton_textview);
		if(mNavigationRightButtonTextView!=null){
			// The label stays empty until there is something to save, matching the disabled
			// button.
			mNavigationRightButtonTextView.setText(null);
		}
    	
    	// ListView & messages.
		mListView = (ListView)findViewById(R.id.quickdialsettingsactivity_content_listview);
    	if(mListView!=null)
    	{
    		// Disable the seperator.
    		mListView.setDivider(null);
    		mListView.setDividerHeight(0);
    		
    
    		// Set adapter.
    		mListViewDataAdapter = new QuickDialSettingsActivityListViewDataAdapter(mContext);
    		if(mListViewDataAdapter!=null){
    			mListView.setAdapter(mListViewDataAdapter);
    		}
    	}
    	
    	mClearAllTextView = (TextView)findViewById(R.id.quickdialsettingsactivity_clearall_textview);
    	if(mClearAllTextView!=null)
    	{
	    	mClearAllTextView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
    		mClearAllTextView.setText(mContext.getText(R.string.action_clearall));
    		// The pressed and normal backgrounds are swapped by hand, and the confirm dialog opens
    		// on finger lift rather than through a click listener.
    		mClearAllTextView.setOnTouchListener( new View.OnTouchListener(){
    			@Override
    			public boolean onTouch(View  v, MotionEvent event)
    			{
    				int eventAction = event.getAction();
    				if(eventAction==MotionEvent.ACTION_DOWN){
    		    		((TextView)v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_pressed));
    	    		}
    	    		else if(eventAction==MotionEvent.ACTION_UP){
    	    			((TextView)v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
    	    			
    	    			// Ask for confirm to clear all data.
    	    			QuickDialSettingsActivity.this.askForClearAllItems();
    				}
    	    		else if((eventAction==MotionEvent.ACTION_CANCEL) || (eventAction==MotionEvent.ACTION_OUTSIDE) ){
    	    			((TextView)v).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
    	    		}
    				
    	    		// Returning true on ACTION_DOWN is what makes the later ACTION_UP,
    	    		// ACTION_CANCEL and ACTION_OUTSIDE events reach this listener.
    	    		return true;
    			}
    		});
    	}
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if (requestCode == Action_SelectContact && resultCode == RESULT_OK && data!=null)
        {
            data.getExtras();
        }
        
        // Reload.
        reloadUserInterfaceObjects();
        
        // Rebinds every visible row from mCurrentSettings after the picker returns, whatever its
        // result.
        if (mListViewDataAdapter != null){
        	mListViewDataAdapter.notifyDataSetChanged();
        }
        
    }
    
    /**
     * The button's enabled state and its label both follow isModified, so the save text shows
     * exactly when a tap would write.
     */
    private void reloadUserInterfaceObjects()
    {
    	boolean isModified = this.isModified();
    	
    	if (mNavigationRightButtonImageView != null){
    		mNavigationRightButtonImageView.setEnabled(isModified);
    	}
    	
    	if(mNavigationRightButtonTextView!=null)
    	{
    		if(isModified){
    			mNavigationRightButtonTextView.setText(Language.getString(mContext, R.string.action_save));
    		}
    		else{
    			mNavigationRightButtonTextView.setText(null);
    		}
    				
    	}
    }
    
    private boolean isModified()
    {
    	boolean isModified = false;
    	
    	// Compares slot by slot, ignoring letter case. It reports no change when either list is
    	// null, empty, or the lengths differ. Example: original "123" and current "1234" at index
    	// 0 differ, so the loop stops at i=0 and returns true.
    	if ((mOriginalSettings!=null) && (mCurrentSettings!=null) && (mOriginalSettings.size()==mCurrentSettings.size()) && (mOriginalSettings.size()>0))
    	{
    		for (int i=0; i<mOriginalSettings.size(); i++)
    		{
    			String originalNumber = mOriginalSettings.get(i);
    			String currentNumber = mCurrentSettings.get(i);
    			if (originalNumber.equalsIgnoreCase(currentNumber)==false){
    				isModified = true;
    				break;
    			}
    		}
    	}
    	
    	return isModified;
    }
    
    /**
     * Appends one entry per slot to both lists instead of setting by index, so it expects them
     * freshly created and empty; a second call would grow them to 18.
     */
    private void loadQuickDials()
    {
    	String phoneNumber = null;
    	
    	for (int i=0; i<9; i++)
    	{
    		switch (i) {
			case 0:
				phoneNumber = UserDefaults.getString(mContext, "QuickDial_1");
				break;
			case 1:
				phoneNumber = UserDefaults.getString(mContext, "QuickDial_2");
				break;
			case 2:
				phoneNumber = UserDefaults.getString(mContext, "QuickDial_3");
				break;
			case 3:
				phoneNumber = UserDefaults.getString(mContext, "QuickDial_4");
				break;
			case 4:
				phoneNumber = UserDefaults.getString(mContext, "QuickDial_5");
				break;
			case 5:
				phoneNumber = UserDefaults.getString(mContext, "QuickDial_6");
				break;
			case 6:
				phoneNumber = UserDefaults.getString(mContext, "QuickDial_7");
				break;
			case 7:
				phoneNumber = UserDefaults.getString(mContext, "QuickDial_8");
				break;
			case 8:
				phoneNumber = UserDefaults.getString(mContext, "QuickDial_9");
				break;
    		}
    		
    		// A missing key becomes an empty string, so every slot has an entry and the
    		// equalsIgnoreCase call in isModified never runs on null.
    		if (phoneNumber!=null)
    		{
    			mOriginalSettings.add(phoneNumber);
    			mCurrentSettings.add(phoneNumber);
    		}
    		else
    		{
    			mOriginalSettings.add("");
    			mCurrentSettings.add("");
    		}
    	}
    }
    
    private void saveQuickDials()
    {
    	// Writes every slot, unchanged and empty ones included; index i goes to key
    	// QuickDial_(i+1), and an index above 8 matches no case and is skipped.
    	for (int i=0; i<mCurrentSettings.size(); i++)
    	{
    		switch (i) {
			case 0:
				UserDefaults.setString(mContext, "QuickDial_1", mCurrentSettings.get(i));
				break;
			case 1:
				UserDefaults.setString(mContext, "QuickDial_2", mCurrentSettings.get(i));
				break;
			case 2:
				UserDefaults.setString(mContext, "QuickDial_3", mCurrentSettings.get(i));
				break;
			case 3:
				UserDefaults.setString(mContext, "QuickDial_4", mCurrentSettings.get(i));
				break;
			case 4:
				UserDefaults.setString(mContext, "QuickDial_5", mCurrentSettings.get(i));
				break;
			case 5:
				UserDefaults.setString(mContext, "QuickDial_6", mCurrentSettings.get(i));
				break;
			case 6:
				UserDefaults.setString(mContext, "QuickDial_7", mCurrentSettings.get(i));
				break;
			case 7:
				UserDefaults.setString(mContext, "QuickDial_8", mCurrentSettings.get(i));
				break;
			case 8:
				UserDefaults.setString(mContext, "QuickDial_9", mCurrentSettings.get(i));
				break;
    		}
    	}
    }
    
    /**
     * On confirmation this clears the stored keys, the in-memory lists and the visible rows.
     */
    private void askForClearAllItems()
    {
    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setTitle(Language.getString(mContext, R.string.dialog_title_confirmtoclearall));
		dialogBuilder.setMessage(Language.getString(mContext, R.string.dialog_message_confirmtoclearalldata));
		dialogBuilder.setPositiveButton(Language.getString(mContext, R.string.action_yes), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				UserDefaults.setString(mContext, "QuickDial_1", null);
				UserDefaults.setString(mContext, "QuickDial_2", null);
				UserDefaults.setString(mContext, "QuickDial_3", null);
				UserDefaults.setString(mContext, "QuickDial_4", null);
				UserDefaults.setString(mContext, "QuickDial_5", null);
				UserDefaults.setString(mContext, "QuickDial_6", null);
				UserDefaults.setString(mContext, "QuickDial_7", null);
				UserDefaults.setString(mContext, "QuickDial_8", null);
				UserDefaults.setString(mContext, "QuickDial_9", null);
				// Sets entries in place, so both lists keep nine slots and end up equal;
				// isModified then returns false and the reload below disables save.
				for (int i=0; i<mCurrentSettings.size(); i++){
					mOriginalSettings.set(i, "");
					mCurrentSettings.set(i, "");
				}
				if (mListViewDataAdapter != null){
					mListViewDataAdapter.notifyDataSetChanged();
				}
				reloadUserInterfaceObjects();
			}
		});
		// A null listener makes No simply dismiss the dialog and change nothing.
		dialogBuilder.setNegativeButton(Language.getString(mContext, R.string.action_no), null);
		
		// Create dialog.
		AlertDialog dialog = dialogBuilder.create();
		if(dialog!=null){
			dialog.show();
		}
    }
    
    /**
     * Holds its EditText so each change can read the row index from the view's tag instead of
     * fixing it at creation; the adapter reuses rows and retags them on every bind.
     */
    private class TextWatcherWithControl implements TextWatcher
    {
		private EditText mEditText = null;
		
		public TextWatcherWithControl(EditText editText){
			mEditText = editText;
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Every keystroke copies the whole text into the slot and refreshes the save button at
			// once.
			int itemIndex = (Integer)mEditText.getTag();
			mCurrentSettings.set(itemIndex, s.toString());
			
			// Reload UI objects.
	    	reloadUserInterfaceObjects();	    	
		}
    }
    
    
    /**
     * Serves one row per entry in mCurrentSettings and binds rows by position straight from that
     * list, so getItem and getItemId are not involved.
     */
    private class QuickDialSettingsActivityListViewDataAdapter extends BaseAdapter
    {
    	private Context                  mContext = null;
		private LayoutInflater           mLayoutInflater;
    	
		public QuickDialSettingsActivityListViewDataAdapter(Context context)
    	{
			mContext = context;
    		mLayoutInflater = LayoutInflater.from(context);
    	}
    	
    	/**
    	 * Returns 0 rows while mCurrentSettings is null.
    	 */
    	public int getCount(){
			int countOfItems = 0;
			
    		if (mCurrentSettings!=null){
    			countOfItems = mCurrentSettings.size();
    		}
    		
    		return countOfItems;
    	}

        public Object getItem(int position) {
            return null; 
        }

        public long getItemId(int position) {
            return 0; 
        }

    	public View getView(final int position, View convertView, ViewGroup parent)
        {
            QuickDialSettingsActivityListViewItem item = null;
                        
            // A new row is inflated and its listeners attached only once; a recycled row reuses
            // the holder kept in its tag, so only the per-position values below are rebound.
            if (convertView == null)
            {
            	item = new  QuickDialSettingsActivityListViewItem();
            	
            	convertView = mLayoutInflater.inflate(R.layout.quickdialsettingsactivitylistviewitem, null);
            	if (convertView != null)
            	{
            		// Number edit text.
            		item.mContentEditText = (EditText) convertView.findViewById(R.id.quickdialsettingsactivitylistviewitem_content_edittext);
                    if (item.mContentEditText != null)
                    {
                    	// Shows a phone-number keyboard with suggestions turned off.
                    	item.mContentEditText.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    	item.mContentEditText.addTextChangedListener(new TextWatcherWithControl(item.mContentEditText));
                    }
                    
                    // Position number.
                    // Its number is set on every bind below, so a recycled row shows the number of
                    // the position it currently edits.
                    item.mNumberTextView = (TextView) convertView.findViewById(R.id.quickdialsettingsactivitylistviewitem_number_textview);
                    
                    // Select button.
                    item.mAddImageView = (ImageView) convertView.findViewById(R.id.quickdialsettingsactivitylistviewitem_add_imageview);
                    if (item.mAddImageView != null)
                    {
                    	item.mAddImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.action_add));
                    	item.mAddImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Reads the position stored on the button at bind time, so a
								// recycled row opens the picker for the slot it currently shows.
								int buttonIndex = (Integer) view.getTag();
								QuickDialSettingsActivity.this.mCurrentSelectContactCellIndex = buttonIndex;
								QuickDialSettingsActivity.this.displaySelectContactActivity();
							}
						});
                    }
                    
                    // Set tag.
                    convertView.setTag(item);
            	}
            }
            else
            {
            	item =  (QuickDialSettingsActivityListViewItem) convertView.getTag();
            }
                        
            if (item != null)
            {
            	if (item.mAddImageView  != null){
            		item.mAddImageView.setTag(position);
            	}
            	
            	if (item.mNumberTextView != null){
            		// Position 0 is shown as 1, matching key QuickDial_1.
            		item.mNumberTextView.setText(String.valueOf(position+1));
            	}
            	
            	if(item.mContentEditText!=null)
            	{
            		// The tag must be set before setText, because setText fires onTextChanged,
            		// which reads this tag to choose the slot; in that order, binding writes the
            		// row's own value back and leaves it unchanged.
            		item.mContentEditText.setTag(position);
            		item.mContentEditText.setText(mCurrentSettings.get(position));
            	}
           }
            
            return convertView;
    }
  }
    
    /**
     * Holder kept in each row view's tag, so findViewById runs only when a row is first inflated.
     */
    private class QuickDialSettingsActivityListViewItem 
	{
        
    	public EditText 		mContentEditText = null;
    	public TextView     	mNumberTextView = null;
		public ImageView        mAddImageView = null;
	}
        
    /**
     * Opens SelectContactActivity expecting a result; onActivityResult then refreshes the save
     * button and all rows.
     */
    private void displaySelectContactActivity()
    {
    	Intent intent = new Intent();
    
    	intent.setClass(mContext, SelectContactActivity.class);       
    	startActivityForResult(intent, Action_SelectContact);
    }
}
