/*
 * Shows the countries from Country.countryCodeList in a list and returns the one the user taps to
 * the calling activity. onCreate copies the list, reads an optional preselected country id from
 * the starting intent, and scrolls to that row. Each row shows the phone code for the country's
 * id, then a comma and its name. Lifting a finger on a row stores that country's JSON text in the
 * result under Bundle_CountryCodeJSONString and finishes. The row index travels through the tag of
 * each row's background view, set again on every bind.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltano.support.reference.Country;
import com.gartenix.lagoonatv.system.Language;

import java.util.ArrayList;

import org.json.JSONObject;

public class RegisterAccountSelectCountryCodeActivity extends Activity 
{
    private Context                 											mContext = null;
    
    /**
     * Country JSON objects read by "id" and "name"; a row's title is set only when both keys are
     * present.
     */
    private ArrayList<JSONObject>												mCountryArrayList = null;
    /**
     * Id of the country to scroll to; the value under Bundle_SelectedCountryCode replaces it when
     * the starting intent carries that key.
     */
    private String																mCountryCode = "KH";
    
    private RegisterAccountSelectCountryCodeActivityListViewDataAdapter   		mListViewDataAdapter = null;
    
    /**
     * Input extra naming the id of the country to preselect.
     */
    public final static String                                            Bundle_SelectedCountryCode = "Bundle_SelectedCountryCode";
    /**
     * Result extra holding the chosen country's JSONObject as text.
     */
    public final static String                                            Bundle_CountryCodeJSONString = "Bundle_CountryCodeJSONString";
    
    private TextView                                       						mNavigationTitleTextView = null;
    private ListView                                       						mListView = null;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.registeraccount_selectcountrycode_activity);
        
        mContext = this;
        
        mCountryArrayList = new ArrayList<JSONObject>();
        
        if (mCountryArrayList!=null){
        	ArrayList<JSONObject> countryCodeArrayList = Country.countryCodeList();
        	if (countryCodeArrayList!=null){
        		mCountryArrayList.addAll(countryCodeArrayList);
        	}
        }
        
        // Navigation title.
		mNavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);
		if(mNavigationTitleTextView!=null){
			mNavigationTitleTextView.setText(Language.getString(mContext, R.string.registration_select_country_code));
		}
		
		mListView = (ListView)findViewById(R.id.registeraccount_selectcountrycode_activity_action_listview);
    	if(mListView!=null)
    	{
    		// Disable the seperator.
    		mListView.setDivider(null);
    		mListView.setDividerHeight(0);
    		
    
    		// Set adapter.
    		mListViewDataAdapter = new RegisterAccountSelectCountryCodeActivityListViewDataAdapter(mContext);
    		if(mListViewDataAdapter!=null){
    			mListView.setAdapter(mListViewDataAdapter);
    		}
    	}
    	
    	Intent intent = this.getIntent();
        if (intent!=null)
        {
        	Bundle bundle = intent.getExtras();
        	if (bundle!=null) 
        	{
        		// Checked with containsKey, so a bundle without the key keeps the default id; if
        		// the key holds null, no row matches and no scrolling happens.
        		if (bundle.containsKey(RegisterAccountSelectCountryCodeActivity.Bundle_SelectedCountryCode)) {
        			mCountryCode = bundle.getString(RegisterAccountSelectCountryCodeActivity.Bundle_SelectedCountryCode);
        		}
        	}
        }
        
    	// Called after both the adapter and mCountryCode are set, so the scroll target is final.
    	reloadUserInterfaceObjects();
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void reloadUserInterfaceObjects()
    {
    	// Posted through runOnUiThread; from onCreate, which is already on the main thread, it
    	// runs at once.
    	runOnUiThread(new Runnable(){
    		@Override
    		public void run(){
    			
    			if (mListViewDataAdapter != null){
                	mListViewDataAdapter.notifyDataSetChanged();
                }

    			int countryPosition = RegisterAccountSelectCountryCodeActivity.this.getCountryItemPosition(RegisterAccountSelectCountryCodeActivity.this.mCountryCode);
            	// -1 means no country has that id, so the list keeps its top position.
            	if (countryPosition>-1){
            		RegisterAccountSelectCountryCodeActivity.this.mListView.setSelection(countryPosition);
            	}
    		}
    	});
    }
    
    private int getCountryItemPosition(String countryCode)
    {
    	// Linear search by exact, case-sensitive id that returns the first matching index or -1.
    	// Entries that are null, lack "id", or throw while being read are skipped.
    	int itemPoistion = -1;
    	
    	if ((mCountryArrayList!=null) && (mCountryArrayList.size()>0))
    	{
    		for (int i=0; i<mCountryArrayList.size(); i++)
    		{
    			try
    			{
    	        	JSONObject countryObject = mCountryArrayList.get(i);
    	        	if ((countryObject!=null) && (countryObject.has("id")))
    	        	{
    	        		String countryID = countryObject.getString("id");
    	        		if ((countryID!=null) && (countryID.equals(countryCode))){
    	        			itemPoistion = i;
    	            		break;
    	        		}
    	        	}
    			}
    			catch(Exception e){
    			}
    		}
    	}
    	
    	return itemPoistion;
    }
    
    private class RegisterAccountSelectCountryCodeActivityListViewDataAdapter extends BaseAdapter
    {
    	private Context                  mContext = null;
		private LayoutInflater           mLayoutInflater;
    	
		public RegisterAccountSelectCountryCodeActivityListViewDataAdapter(Context context)
    	{
			mContext = context;
    		mLayoutInflater = LayoutInflater.from(context);
    	}
    	
    	public int getCount(){
			// Reports 10 rows only while mCountryArrayList is null; otherwise it reports the list
			// size.
			int countOfItems = 10;
			
    		if (mCountryArrayList!=null){
    			countOfItems = mCountryArrayList.size();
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
            RegisterAccountSelectCountryCodeActivityListViewItem item = null;
                        
            if (convertView == null)
            {
            	item = new  RegisterAccountSelectCountryCodeActivityListViewItem();
            	
            	convertView = mLayoutInflater.inflate(R.layout.registeraccount_selectcountrycode_acivity_listview_item, null);
            	if (convertView != null)
            	{
            		// Background image view.
            		item.mBackgroundImageView = (ImageView) convertView.findViewById(R.id.registeraccount_selectcountrycode_acivity_listview_item_background_imageview);
                    if (item.mBackgroundImageView != null)
                    {
                    	// Highlights the row while pressed and selects it on finger lift;
                    	// returning true keeps the rest of the gesture coming to this listener.
                    	item.mBackgroundImageView.setOnTouchListener(new View.OnTouchListener() {
	            			@Override
	            			public boolean onTouch(View v, MotionEvent event) {
	            				int eventAction = event.getAction();
	                			if(eventAction==MotionEvent.ACTION_DOWN){
	                				((ImageView)v).setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_selected_color));
	            				}
	        		    		else if(eventAction==MotionEvent.ACTION_UP)
	                			{
	        		    			((ImageView)v).setBackgroundColor(Color.TRANSPARENT);
	        		    			
	        		    			try
	        		    			{
	        		    				// Row index comes from the tag set on each bind, so a
	        		    				// recycled row selects the country it currently shows.
	        		    				Integer itemIndex = (Integer)v.getTag();
	        		    				if (itemIndex!=null)
	        		    				{
	        		    					JSONObject countryObject = mCountryArrayList.get(itemIndex);
	        		    					if (countryObject!=null)
	        		    					{
	        		    						Intent resultIntent = new Intent();
	        		    						Bundle bundle = new Bundle();
	        		    						bundle.putString(Bundle_CountryCodeJSONString, countryObject.toString());
	        		    						resultIntent.putExtras(bundle);
	        		    						
	        		    						// If anything above fails, no result is set, yet the
	        		    						// activity still finishes below; the caller then
	        		    						// gets RESULT_CANCELED with no data.
	        		    						setResult(RESULT_OK, resultIntent);
	        		    					}
	        		    				}
	        		    			}
	        		    			catch(Exception e){
	        		    			}
	        		    			
	        		    			// Finish.
		    						RegisterAccountSelectCountryCodeActivity.this.finish();
	        		    		}
	        		    		else if((eventAction==MotionEvent.ACTION_CANCEL) || (eventAction==MotionEvent.ACTION_OUTSIDE) ){
	        		    			((ImageView)v).setBackgroundColor(Color.TRANSPARENT);
	            				}
	            				
	                			return true;
	            			}
	            		});
                    }
                    
                    // Title.
                    item.mTitleTextView =  (TextView) convertView.findViewById(R.id.registeraccount_selectcountrycode_acivity_listview_item_title_textview);
                    
                    // Set tag.
                    convertView.setTag(item);
            	}
            }
            else
            {
            	item =  (RegisterAccountSelectCountryCodeActivityListViewItem) convertView.getTag();
            }
                        
            if (item != null)
            {
            	if (item.mBackgroundImageView  != null){
            		// Retagged on every bind so the touch listener, attached once per view, always
            		// reads the current position.
            		item.mBackgroundImageView.setTag(position);
            	}
            	
            	try
            	{
            		JSONObject countryObject = mCountryArrayList.get(position);
                	if ((countryObject!=null) && (countryObject.has("id")) && (countryObject.has("name")))
                	{
                		if (item.mTitleTextView!=null){
                			// The title is the phone code Country.phoneCountryCode returns for the
                			// id, followed by ", " and the country name.
                			item.mTitleTextView.setText(Country.phoneCountryCode(countryObject.getString("id")) + ", " + countryObject.getString("name"));
                		}
                	}
            	}
            	catch(Exception e){
            	}
           }
            
            return convertView;
    }
  }
    
    /**
     * Holder kept in each row view's tag, so views are looked up only when a row is first
     * inflated.
     */
    private class RegisterAccountSelectCountryCodeActivityListViewItem 
	{
        public ImageView           mBackgroundImageView = null;
        
        public TextView            mTitleTextView = null;
	}
}
