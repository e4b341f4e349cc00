/*
 * Shows the content list of one service. onCreate reads the service identifier and display name
 * from the launching intent, sets the title and attaches the inner adapter, then
 * loadServiceContent asks the service singleton for the content JSON. The request's callback
 * stores the returned array in mServiceContentJSONArray and builds a Favorites store plus a
 * ContentListWithFavorites, which the adapter reads in getCount and getView. Touching a row's
 * background reports that row's index, kept in the view tag, to onListViewItemSelected, which may
 * start the video player. Tapping the star toggles the item's favorite state and filters the list
 * again.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltano.core.AccountManager;
import com.eltano.core.LagoonaTVService;
import com.eltano.support.Callbacks;
import com.gartenix.lagoonatv.data.ContentListWithFavorites;
import com.gartenix.lagoonatv.data.Favorites;
import com.gartenix.lagoonatv.system.Language;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeFragmentContentListActivity extends Activity
{
	/**
	 * Set to this activity in onCreate and used for dialogs, the service singletons, the favorites
	 * store and the intent to the player.
	 */
	private Context mContext = null;
	/**
	 * Both values come from the launching intent's extras and stay null when a key is absent; with
	 * a null identifier no favorites list is built, so the list shows no rows.
	 */
	private String mServiceUniqueIdentifier = null;
	private String mServiceName = null;
	/**
	 * Raw content array from the last accepted reply; it is reset to null before each request, so
	 * onListViewItemSelected ignores taps while a load is pending or after a rejected reply.
	 */
	private JSONArray mServiceContentJSONArray = null;
	private LifeFragmentContentListActivityContentListViewDataAdapter mListViewDataAdaper = null;
	/**
	 * Built only after a reply with result 0 that carries a content array; until then the adapter
	 * reports zero rows, and row indexes always refer to this list.
	 */
	private ContentListWithFavorites mContentListWithFavorites = null;
	private Favorites mFavorites = null;
	private TextView mNavigationTitleTextView = null;
	private ListView mListView = null;
	/**
	 * At most one loading dialog is held; it is dismissed when the reply arrives or when the
	 * activity is destroyed.
	 */
	private ProgressDialog mProgressDialog = null;




	//-----------------------------------------------------------------------------------------------------------
	/* Constants */
	//-----------------------------------------------------------------------------------------------------------
	static public final String Bundle_ServiceUniqueIdentifier = "Bundle_ServiceUniqueIdentifier";
	/**
	 * Extra keys a caller puts in the starting intent; both values are read with getString.
	 */
	static public final String Bundle_ServiceName = "Bundle_ServiceName";




	//-----------------------------------------------------------------------------------------------------------
	/* Activity lifecycle */
	//-----------------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can no longer be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Lifts every StrictMode check for this thread, so blocking disk or network work on the
		// main thread raises no policy violation.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		this.setContentView(R.layout.life_fragmentcontentlistactivity);
		mContext = this;

		// Each extra is read only if its key is present; a missing name leaves the title field
		// null, and setText(null) shows empty text.
		Intent tIntent = getIntent();
		if(tIntent != null)
		{
			Bundle tBundle = tIntent.getExtras();
			if(tBundle != null)
			{
				if(tBundle.containsKey(LifeFragmentContentListActivity.Bundle_ServiceUniqueIdentifier) == true)
				{
					mServiceUniqueIdentifier = tBundle.getString(LifeFragmentContentListActivity.Bundle_ServiceUniqueIdentifier);
				}
				if(tBundle.containsKey(LifeFragmentContentListActivity.Bundle_ServiceName) == true)
				{
					mServiceName = tBundle.getString(LifeFragmentContentListActivity.Bundle_ServiceName);
				}
			}
		}


		mNavigationTitleTextView = (TextView) this.findViewById(R.id.navigationbar_title_textview);
		if(mNavigationTitleTextView != null)
		{
			mNavigationTitleTextView.setText(mServiceName);
		}

		mListView = (ListView)this.findViewById(R.id.life_fragmentcontentlistactivity_content_listview);
		if(mListView != null)
		{
			// The adapter is attached before any data exists, so the list starts with zero rows.
			mListViewDataAdaper = new LifeFragmentContentListActivityContentListViewDataAdapter((Context) this);

			if(mListViewDataAdaper != null)
			{
				mListView.setAdapter(mListViewDataAdaper);
			}
		}

		// Runs last, after the adapter is attached, so the refresh in the reply callback has a
		// list to redraw.
		this.loadServiceContent();
	}

	@Override
	protected void onDestroy()
	{
		// Dismissing here keeps the dialog from outliving the activity's window when the activity
		// closes during a load.
		if(mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		super.onDestroy();
	}




	//-----------------------------------------------------------------------------------------------------------
	/* Content management */
	//-----------------------------------------------------------------------------------------------------------
	private void filterContent()
	{
		// Called after a favorite is toggled: the list object filters its content again, and the
		// adapter then redraws from it.
		if(mContentListWithFavorites != null)
		{
			mContentListWithFavorites.filterContent();
		}

		if(mListViewDataAdaper != null)
		{
			mListViewDataAdaper.notifyDataSetChanged();
		}
	}




	//-----------------------------------------------------------------------------------------------------------
	/* EltaNo */
	//-----------------------------------------------------------------------------------------------------------
	private void loadServiceContent()
	{
		// Nothing is requested unless an account manager exists and has an active account;
		// otherwise no dialog is shown and the list keeps its current rows.
		LagoonaTVService tLagoonaTVService = null;

		AccountManager tAccountManager = AccountManager.getInstance(mContext);
		if(tAccountManager != null)
		{
			if(tAccountManager.activeAccount() != null)
			{
				tLagoonaTVService = LagoonaTVService.getInstance(mContext);
			}
		}

		if(tLagoonaTVService == null)
		{
			return;
		}




		// Any earlier dialog is dismissed before a new one is shown, so a repeated load never
		// leaves a dialog without a reference.
		if(mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

		mServiceContentJSONArray = null;
		// Every path through this callback dismisses the dialog and refreshes the list, including
		// when the request or the parsing fails.
		tLagoonaTVService.requestLifeServiceContent(mServiceUniqueIdentifier, new Callbacks.FinishedCallback() {
				@Override
				public void finished(int pResultCode, String pResultData)
				{
					if(mProgressDialog != null)
					{
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}

					// A reply is accepted only when the code is 0, the data is non-null and the
					// JSON itself has "result" 0 and a "data" object. For example,
					// {"result":0,"data":{"content":[...]}} builds the list. {"result":1}, or a
					// reply without "content", leaves the array null, so no list is built.
					if(pResultCode == 0 && pResultData != null)
					{
						try
						{
							JSONObject tResultJSONObject = new JSONObject(pResultData);

							Integer tIntegerValue = null;
							boolean tResultChecked = false;
							if(tResultJSONObject.has("result") == true)
							{
								tIntegerValue = tResultJSONObject.getInt("result");
								if(tIntegerValue != null)
								{
									if(tIntegerValue.intValue() == 0)
									{
										tResultChecked = true;
									}
								}
							}
							if(tResultChecked == true && tResultJSONObject.has("data") == true)
							{
								JSONObject tDataJSONObject = tResultJSONObject.getJSONObject("data");
								if(tDataJSONObject != null)
								{
									if(tDataJSONObject.has("content") == true)
									{
										mServiceContentJSONArray = tDataJSONObject.getJSONArray("content");
									}

									if(mServiceUniqueIdentifier != null && mServiceContentJSONArray != null)
									{
										// Favorites are kept per service under "service_" plus the
										// identifier, so identifier 42 gives "service_42". The
										// list receives the favorites first and the content
										// second.
										mFavorites = new Favorites(mContext, "service_" + mServiceUniqueIdentifier, true);
										if(mFavorites != null)
										{
											mContentListWithFavorites = new ContentListWithFavorites();
											if(mContentListWithFavorites != null)
											{
												mContentListWithFavorites.setFavorites(mFavorites);
												mContentListWithFavorites.setContent(mServiceContentJSONArray);
											}
										}
									}
								}
							}
						}
						catch(Exception tException)
						{
							// A parse error is only logged; fields assigned before the throw keep
							// their values, and the list is still refreshed below.
							tException.printStackTrace();
						}
					}

					reloadUserInterfaceObjects();
				}
			}
		);
	}




	//-----------------------------------------------------------------------------------------------------------
	/* User interface */
	//-----------------------------------------------------------------------------------------------------------
	private void reloadUserInterfaceObjects()
	{
		// The adapter then reads getCount again and rebuilds the visible rows from
		// mContentListWithFavorites.
		if(mListViewDataAdaper != null)
		{
			mListViewDataAdaper.notifyDataSetChanged();
		}
	}




	//-----------------------------------------------------------------------------------------------------------
	/* User interface actions */
	//-----------------------------------------------------------------------------------------------------------
	private void onListViewItemSelected(int pItemIndex)
	{
		// The index comes from the background view's tag set in getView; the item itself is
		// fetched from mContentListWithFavorites, not from the raw array.
		if(mServiceContentJSONArray == null)
		{
			return;
		}
		if(mServiceUniqueIdentifier == null)
		{
			return;
		}

		// A negative index is not excluded here; getItem then throws and the catch below
		// ignores it.
		if(mServiceContentJSONArray != null && pItemIndex < mServiceContentJSONArray.length())
		{
			try
			{
				JSONObject tJSONObjectContentItem = mContentListWithFavorites.getItem(pItemIndex);
				if(tJSONObjectContentItem != null)
				{
					// The item's open style picks the action: for 12, the item's link URL is
					// handed to the video player, and no other value starts anything here.
					if(tJSONObjectContentItem.has("item_target_open_style") == true)
					{
						int tTargetOpenStyle = tJSONObjectContentItem.getInt("item_target_open_style");
						switch(tTargetOpenStyle)
						{
							case 12:
								if(tJSONObjectContentItem.has("item_target_link_url") == true)
								{
									this.displayVideoPlayerActivity(tJSONObjectContentItem.getString("item_target_link_url"));
								}
								break;
							case 21:
								if(tJSONObjectContentItem.has("item_target_link_url") == true)
								{
								}
								break;
							default:
								break;
						}
					}
				}
			}
			catch(Exception tException)
			{
			}
		}
	}




	//-----------------------------------------------------------------------------------------------------------
	/* Activity management */
	//-----------------------------------------------------------------------------------------------------------
	private void displayVideoPlayerActivity(String pVideoURL)
	{
		// A null URL starts nothing; otherwise the URL is passed to VideoPlayerActivity under the
		// extra key "Bundle_DirectPlayVideoURL".
		if(pVideoURL == null)
		{
			return;
		}

		Intent tIntent = new Intent();
		tIntent.setClass(mContext, VideoPlayerActivity.class);

		Bundle tExtras = new Bundle();
		tExtras.putString("Bundle_DirectPlayVideoURL", pVideoURL);

		tIntent.putExtras(tExtras);
		this.startActivity(tIntent);
	}




	//-----------------------------------------------------------------------------------------------------------
	/* List view */
	//-----------------------------------------------------------------------------------------------------------
	private class iPlusLiveTrafficActivityListViewItem
	{
		/**
		 * Holder for one row's views, found once at inflation and kept in the row's tag so a
		 * reused row skips findViewById.
		 */
		public ImageView mBackgroundImageView = null;
		public ImageView mIconImageView = null;
		public TextView mTitleTextView = null;
		public TextView mDescriptionTextView = null;
		public RelativeLayout mFavoriteLayout = null;
		public ImageView mFavoriteImageView = null;
	}

	/**
	 * Reads the activity's list and favorites fields directly; since getItem returns null and
	 * getItemId returns 0, rows fetch their data from mContentListWithFavorites in getView and in
	 * the handlers.
	 */
	private class LifeFragmentContentListActivityContentListViewDataAdapter extends BaseAdapter
	{
		private Context mContext = null;
		private LayoutInflater mLayoutInflater;

		public LifeFragmentContentListActivityContentListViewDataAdapter(Context pContext)
		{
			mContext = pContext;
			mLayoutInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount()
		{
			if(mContentListWithFavorites != null)
			{
				// The row count follows the favorites-aware list, so it changes after
				// filterContent and stays 0 until a reply is accepted.
				return mContentListWithFavorites.contentArrayListSize();
			}

			return 0;
		}

		@Override
		public Object getItem(int pItemIndex)
		{
			return null;
		}

		@Override
		public long getItemId(int pItemIndex)
		{
			return 0;
		}

		@Override
		public int getViewTypeCount()
		{
			// A single view type means every reused view carries the holder that getView stored in
			// its tag.
			return 1;
		}

		@Override
		public int getItemViewType(int position)
		{
			return 0;
		}

		@Override
		public View getView(int pItemIndex, View pReusedConvertView, ViewGroup pParent)
		{
			iPlusLiveTrafficActivityListViewItem tItem;
			View tView;

			// A new row is inflated and wired only once. Its listeners read the row index from the
			// view tag when an event fires, so they stay correct when the row is reused for
			// another index.
			if(pReusedConvertView == null)
			{
				tItem = new iPlusLiveTrafficActivityListViewItem();

				// Inflated with a null parent, so the item layout's root layout parameters are not
				// applied against the list.
				tView = mLayoutInflater.inflate(R.layout.life_fragmentcontentlistviewitem, null);
				if(tView != null)
				{
					tItem.mBackgroundImageView = (ImageView) tView.findViewById(R.id.life_fragmentcontentlistviewitem_background_imageview);
					if(tItem.mBackgroundImageView != null)
					{
						// Returns true for every event, so this listener handles the whole
						// gesture. ACTION_DOWN highlights the row and ACTION_UP clears the
						// highlight and selects the tagged row; a touch ending on the row tagged 3
						// calls onListViewItemSelected(3). Cancel or outside events only clear the
						// highlight.
						tItem.mBackgroundImageView.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View pView, MotionEvent pEvent)
							{
								int tActionCode = pEvent.getAction();
								switch(tActionCode)
								{
									case MotionEvent.ACTION_DOWN:
										((ImageView)pView).setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_selected_color));
										break;
									case MotionEvent.ACTION_UP:
										((ImageView)pView).setBackgroundColor(0);

										Integer tTag = (Integer)pView.getTag();
										if(tTag != null)
										{
											onListViewItemSelected(tTag.intValue());
										}
										break;
									case MotionEvent.ACTION_CANCEL:
									case MotionEvent.ACTION_OUTSIDE:
										((ImageView)pView).setBackgroundColor(0);
										break;
									default:
										break;
								}

								return true;
							}
						});
					}

					tItem.mIconImageView = (ImageView) tView.findViewById(R.id.life_fragmentcontentlistviewitem_thumbnail_imageview);

					tItem.mTitleTextView = (TextView) tView.findViewById(R.id.life_fragmentcontentlistviewitem_title_textview);

					tItem.mDescriptionTextView = (TextView) tView.findViewById(R.id.life_fragmentcontentlistviewitem_description_textview);

					tItem.mFavoriteLayout = (RelativeLayout) tView.findViewById(R.id.life_fragmentcontentlistviewitem_favorite_layout);
					if(tItem.mFavoriteLayout != null)
					{
						tItem.mFavoriteLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View pView)
							{
							}
						});
					}

					tItem.mFavoriteImageView = (ImageView) tView.findViewById(R.id.life_fragmentcontentlistviewitem_favorite_icon_imageview);
					if(tItem.mFavoriteImageView != null)
					{
						tItem.mFavoriteImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View pView)
							{
								// Toggles the item's favorite state by its "unique_id", then
								// filters again. The tag is checked against the list's current
								// size because it was set when the row was last bound.
								Integer tTag = (Integer)pView.getTag();
								if(tTag != null && mContentListWithFavorites != null)
								{
									if(tTag.intValue() < mContentListWithFavorites.contentArrayListSize())
									{
										JSONObject tContentJSONObject = mContentListWithFavorites.getItem(tTag);
										if(tContentJSONObject != null)
										{
											if(tContentJSONObject.has("unique_id") == true)
											{
												if(mFavorites != null)
												{
													try
													{
														String tUniqueIdentifier = tContentJSONObject.getString("unique_id");
														if(tUniqueIdentifier != null)
														{
															if(mFavorites.isFavorite(tUniqueIdentifier) == true)
															{
																mFavorites.removeItem(tUniqueIdentifier);
															}
															else
															{
																mFavorites.insertItem(tUniqueIdentifier);
															}

															// Filtering again redraws all rows, which updates
															// this star's image through the bind code below.
															filterContent();
														}
													}
													catch(Exception tException)
													{
													}
												}
											}
										}
									}
								}
							}
						});
					}

					// Stores the holder on the row so the reuse branch can take it back.
					tView.setTag(tItem);
				}
			}
			else
			{
				tView = pReusedConvertView;
				// Reused rows come from this adapter, so their tag holds the holder set when they
				// were inflated.
				tItem = (iPlusLiveTrafficActivityListViewItem) tView.getTag();
			}

			if(tItem != null)
			{
				try
				{
					if(tItem.mBackgroundImageView != null)
					{
						// Tags are set on every bind, new or reused, so the touch and star
						// handlers see the index this row shows now.
						tItem.mBackgroundImageView.setTag(Integer.valueOf(pItemIndex));
					}
					if(tItem.mFavoriteImageView != null)
					{
						tItem.mFavoriteImageView.setTag(Integer.valueOf(pItemIndex));
					}

					// If binding throws, for example when the "image" object has no "url", the
					// rest of this row's fields are skipped and keep their previous content.
					JSONObject tJSONObjectContentItem = mContentListWithFavorites.getItem(pItemIndex);
					if(tJSONObjectContentItem != null)
					{
						if(tJSONObjectContentItem.has("image") == true)
						{
							JSONObject tJSONObjectPictureSet = tJSONObjectContentItem.getJSONObject("image");
							if(tJSONObjectPictureSet != null && tItem.mIconImageView != null)
							{
								// Glide loads the image from the item's "url" into the thumbnail
								// view.
								Glide.with(mContext).load(tJSONObjectPictureSet.getString("url")).into(tItem.mIconImageView);
							}
						}

						if(tJSONObjectContentItem.has("item_name") == true)
						{
							if(tItem.mTitleTextView != null)
							{
								tItem.mTitleTextView.setText(tJSONObjectContentItem.getString("item_name"));
							}
						}
						if(tJSONObjectContentItem.has("item_description") == true)
						{
							if(tItem.mDescriptionTextView != null)
							{
								tItem.mDescriptionTextView.setText(tJSONObjectContentItem.getString("item_description"));
							}
						}

						// The star defaults to the deactivated image and switches to activated
						// only when the item's unique_id is a favorite. Resetting it on every bind
						// keeps a reused row from showing the previous item's state.
						if(tItem.mFavoriteImageView != null && mFavorites != null)
						{
							int tFavoriteImageResourceIdentifier = R.mipmap.button_favorite_deactivated;
							if(tJSONObjectContentItem.has("unique_id") == true)
							{
								if(mFavorites.isFavorite(tJSONObjectContentItem.getString("unique_id")) == true)
								{
									tFavoriteImageResourceIdentifier = R.mipmap.button_favorite_activated;
								}
							}
							tItem.mFavoriteImageView.setImageDrawable(mContext.getResources().getDrawable(tFavoriteImageResourceIdentifier));
						}
					}
				}
				catch(Exception tException)
				{
				}
			}

			return tView;
		}
	}
}
