/*
 * Contact picker screen: onCreate sets the title and makes the left navigation image finish the
 * activity under a cancel label. It also attaches a SelectContactActivityListViewDataAdapter to
 * the list, with the dividers removed. The adapter inflates one row layout for each new row view.
 * It keeps that row's child views in a SelectContactActivityListViewItem stored as the view's tag,
 * so recycled rows skip the findViewById lookups. Bundle_SelectedPhoneNumber is exposed as a
 * public key name for the selected number.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.content.Context;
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

import com.gartenix.lagoonatv.system.Language;

public class SelectContactActivity extends Activity {

	
	/*******************************************************************************************/
	// CLASS CONSTANT(s)
	/*******************************************************************************************/
	public static final String Bundle_SelectedPhoneNumber = "Bundle_SelectedPhoneNumber";
	/*******************************************************************************************/
	// INSTANCE MEMBERS
	/*******************************************************************************************/
	private Context mContext = null;
	/**************************************/
	private SelectContactActivityListViewDataAdapter mListViewDataAdapter = null;
	/**************************************/
	// Navigation Bar
	/**************************************/
	private TextView mNavigationTitleTextView = null;
	/**
	 * The image is the tappable cancel control; the text view beside it only shows the cancel
	 * label.
	 */
	private ImageView mNavigationLeftButtonImageView = null;
	private TextView mNavigationLeftButtonTextView = null;
	/**************************************/
	// Content
	private ListView mListView = null;
	/**************************************/

	
	/*******************************************************************************************/
	// +---------------------+
	// | Instance METHOD(S) |
	// +---------------------+
	/*******************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectcontactactivity);
		// The activity doubles as the Context handed to the adapter and to Language lookups.
		mContext = this;
		
		//-------------------------------------------------------- Navigation Bar --------------------------------------------------------//
		// Title
		this.mNavigationTitleTextView = (TextView) findViewById(R.id.navigationbar_title_textview);
		if (this.mNavigationTitleTextView != null) {
			this.mNavigationTitleTextView.setText(Language.getString(this.mContext, R.string.action_selectcontact));
		}
		// Left Button
		this.mNavigationLeftButtonImageView = (ImageView) findViewById(R.id.navigationbar_leftbutton_imageview);
		if (this.mNavigationLeftButtonImageView != null) {
			// Finishing without setResult hands the caller RESULT_CANCELED.
			this.mNavigationLeftButtonImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finish
					SelectContactActivity.this.finish();
				}
			});
		}
		
		this.mNavigationLeftButtonTextView = (TextView) findViewById(R.id.navigationbar_leftbutton_textview);
		if (this.mNavigationLeftButtonTextView != null) {
			this.mNavigationLeftButtonTextView.setText(Language.getString(this.mContext, R.string.action_cancel));
		}
		
		//-------------------------------------------------------- Content --------------------------------------------------------//
		// List View
		this.mListView = (ListView) findViewById(R.id.selectcontactactivity_content_listview);
		if (this.mListView != null) {
			// A null divider plus zero height removes the separator lines, so rows sit directly
			// against each other.
			this.mListView.setDivider(null);
			this.mListView.setDividerHeight(0);
		
			// Create List View Data Adapter
			this.mListViewDataAdapter = new SelectContactActivityListViewDataAdapter(this.mContext);
			if (this.mListViewDataAdapter != null) {
				// Once set, the ListView asks the adapter for getCount and then getView for each
				// visible position.
				this.mListView.setAdapter(this.mListViewDataAdapter);
			}
		}
	}
	/*******************************************************************************************/
	
	
	/*******************************************************************************************/
	// +-----------------------------+
	// | ListView Data Adapter CLASS |
	// +-----------------------------+
	/*******************************************************************************************/
	private class SelectContactActivityListViewDataAdapter extends BaseAdapter {
		// +---------------------+
		// | INSTANCE MEMBER(S) |
		// +---------------------+
		/**************************************/
		private Context mContext = null;
		/**
		 * Built once from the context in the constructor and reused for every row inflation.
		 */
		private LayoutInflater mLayoutInflater = null;
		// +---------------+
		// | CONSTRUCTOR |
		// +---------------+
		public SelectContactActivityListViewDataAdapter(Context context) {
			this.mContext = context;
			this.mLayoutInflater = LayoutInflater.from(this.mContext);
		}
		
		/*******************************************************************************************/
		@Override
		public int getCount() {
			// With a count of 0 the ListView requests no rows, so getView is not called and the
			// list stays empty.
			return 0;
		}
		
		/*******************************************************************************************/
		@Override
		public Object getItem(int position) {
			// No item object backs any position.
			return null;
		}

		/*******************************************************************************************/
		@Override
		public long getItemId(int position) {
			// Every position reports the same id, 0.
			return 0;
		}
		
		/*******************************************************************************************/
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder for the row's child views, filled on first inflation or taken from the tag of
			// a recycled view.
			SelectContactActivityListViewItem listViewItem = null;
			
			// Create View
			if (convertView == null) {
				listViewItem = new SelectContactActivityListViewItem();
				
				// Inflated without a parent; the ListView attaches the returned row itself after
				// getView.
				convertView = this.mLayoutInflater.inflate(R.layout.contact_fragment_contact_listview_item, null);
				if (convertView != null) {
					// Background
					listViewItem.mBackgroundImageView = (ImageView) convertView.findViewById(R.id.contact_fragment_contact_listview_item_content_background_imageview);
					// Returning true consumes every touch on the background image, so that view
					// keeps the gesture rather than passing it to the views or list behind it.
					if (listViewItem.mBackgroundImageView != null) {
						listViewItem.mBackgroundImageView.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View view, MotionEvent event) {
								// Consume all touch events
								return true;
							}
						});
					}
					
					// Icon
					listViewItem.mIconImageView = (ImageView) convertView.findViewById(R.id.contact_fragment_contact_listview_item_content_icon_imageview);
					
					// Title
					listViewItem.mTitleTextView = (TextView) convertView.findViewById(R.id.contact_fragment_contact_listview_item_content_title_textview);
					
					// Accessory View
					listViewItem.mAccessoryImageView = (ImageView) convertView.findViewById(R.id.contact_fragment_contact_listview_item_content_accessory_imageview);
					
					// Store List View Item as Tag
					convertView.setTag(listViewItem);
				}
			}
			else {
				// A recycled row already carries its holder as the tag set at inflation, so no
				// findViewById lookup is repeated.
				listViewItem = (SelectContactActivityListViewItem) convertView.getTag();
			}
			
			// The inflated or recycled row goes back to the ListView, which may hand it back later
			// as convertView.
			return convertView;
		}
		/*******************************************************************************************/
	}
	/*******************************************************************************************/
	
	
	/*******************************************************************************************/
	// +--------------------+
	// | ListView Item CLASS |
	// +--------------------+
	/*******************************************************************************************/
	private class SelectContactActivityListViewItem {
		// +---------------------+
		// | INSTANCE MEMBER(S) |
		// +---------------------+
		/**************************************/
		// Background
		public ImageView mBackgroundImageView = null;
		// Icon
		public ImageView mIconImageView = null;
		// Title
		public TextView mTitleTextView = null;
		
		// Accessory View
		public ImageView mAccessoryImageView = null;
	}
	/*******************************************************************************************/
}
