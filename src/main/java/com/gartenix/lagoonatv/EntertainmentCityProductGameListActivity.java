/*
 * Shows the games of one entertainment-city product in a three-column grid and opens a chosen game
 * in an in-app browser. onCreate connects the grid to an inner adapter, reads the provider and
 * product identifiers from the launch extras, then calls loadServiceContent, which asks the active
 * account for the item list and keeps the response's data array in mContentJSONArray. That array
 * is the shared state: the adapter reads its length and entries, and reloadUserInterfaceObjects
 * refreshes and resizes the grid on the UI thread after each load. Lifting a finger inside a cell
 * passes that cell's position to requestEntertainmentCityLaunchGame, which asks for a launch
 * target and, for open style 0, hands its URL to startWebBrowserActivty.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.support.Callbacks;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;
import com.gartenix.lagoonatv.utility.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class EntertainmentCityProductGameListActivity extends Activity
{
  /**
   * Extra keys read from the launching intent; onCreate reads each one only when it is present, so
   * a missing key leaves the matching field null.
   */
  public static final String Bundle_ServiceProviderUniqueIdentifier = "Bundle_ServiceProviderUniqueIdentifier";
  public static final String Bundle_ProductUniqueIdentifier = "Bundle_ProductUniqueIdentifier";
  
  private Context mContext = null;
  
  /**
   * Both stay null unless the launch extras carry them; the product identifier drives the list
   * request, and both go into the launch request.
   */
  private String mServiceProviderUniqueIdentifier = null;
  private String mProductUniqueIdentifier = null;
  /**
   * Data array from the last list response; it is null before the first response and after a
   * failed or unparsable one, and while it is null the adapter reports zero cells.
   */
  private JSONArray mContentJSONArray = null;
  
  private ServiceStoreProductListActivityContentGridViewDataAdapter mContentGridViewDataAdapter = null;
  
  private TextView mNavigationTitleTextView = null;
  
  private LinearLayout mContentLayout = null;
  private GridView mContentGridView = null;
  
  /**
   * At most one dialog is held here: each request dismisses the previous dialog before showing its
   * own, and each callback dismisses and clears it.
   */
  private ProgressDialog mProgressDialog = null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The no-title feature has to be requested before setContentView, or the framework throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.entertainmentcity_productgamelist_activity);

    Intent intent = null;
    Bundle bundle = null;

    // Get UI.
    mContext = this;

    mNavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);
    if (mNavigationTitleTextView != null) {
      mNavigationTitleTextView.setText(Language.getString(mContext, R.string.entertainmentcity_title));
    }

    mContentLayout = (LinearLayout)findViewById(R.id.entertainmentcity_productgamelist_activity_content_layout);
    mContentGridView = (GridView)findViewById(R.id.entertainmentcity_productgamelist_activity_content_game_gridview);
    if(mContentGridView != null) {
      // The adapter is created before any data arrives, so it first reports zero items until the
      // load callback refreshes it.
      mContentGridViewDataAdapter = new ServiceStoreProductListActivityContentGridViewDataAdapter(mContext);
      if (mContentGridViewDataAdapter != null) {
        mContentGridView.setAdapter(mContentGridViewDataAdapter);
      }
    }

    // Get launch data.
    intent = this.getIntent();
    if (intent != null) {
      bundle = intent.getExtras();
      if (bundle != null) {
        if (bundle.containsKey(Bundle_ServiceProviderUniqueIdentifier)) {
          mServiceProviderUniqueIdentifier = bundle.getString(Bundle_ServiceProviderUniqueIdentifier);
        }
        if (bundle.containsKey(Bundle_ProductUniqueIdentifier)) {
          mProductUniqueIdentifier = bundle.getString(Bundle_ProductUniqueIdentifier);
        }
      }
    }

    // Runs only after the extras are read, because the list request needs
    // mProductUniqueIdentifier.
    loadServiceContent();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void loadServiceContent()
  {
    AccountManager accountManager = AccountManager.getInstance(mContext);
    Account activeAccount = (accountManager != null)?accountManager.activeAccount():null;
    // With no active account nothing is requested and no dialog is shown, so the grid stays empty.
    if (activeAccount == null) {
      return;
    }

    if (mProgressDialog != null) {
      mProgressDialog.dismiss();
      mProgressDialog = null;
    }
    mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

    // A result code of 0 with a non-null message counts as success; the message is parsed as a
    // JSON object whose data member must be an array.
    activeAccount.requestEntertainmentCityServiceProviderProductItemList(mProductUniqueIdentifier, new Callbacks.FinishedCallback() {
      @Override
      public void finished(int resultCode, String resultMessage) {
        if (mProgressDialog != null) {
          mProgressDialog.dismiss();
          mProgressDialog = null;
        }

        // Cleared first so that a failed or unparsable response empties the grid instead of
        // leaving the earlier items.
        mContentJSONArray = null;

        if (resultCode == 0 && resultMessage != null) {
          try {
            JSONObject responseJSONObject = new JSONObject(resultMessage);
            if (responseJSONObject.has("data")) {
              mContentJSONArray = responseJSONObject.getJSONArray("data");
            }
          }
          catch (Exception e) {
            // Do nothing.
          }
        }

        // Called on every outcome, so the grid always matches the current mContentJSONArray.
        reloadUserInterfaceObjects();
      }
    });
  }

  private void reloadUserInterfaceObjects()
  {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mContentGridViewDataAdapter != null) {
          mContentGridViewDataAdapter.notifyDataSetChanged();
          if (mContentGridView != null) {
            ViewGroup.LayoutParams layoutParams = mContentGridView.getLayoutParams();
            if (layoutParams != null) {
              // Three items per row; size the grid to fit every row.
              int rowCount = mContentGridViewDataAdapter.getCount() / 3;
              if ((mContentGridViewDataAdapter.getCount() % 3) > 0) {
                rowCount += 1;
              }
              // Every row is taken to be as tall as the measured first cell. With 7 items, 7 / 3
              // gives 2 and 7 % 3 leaves 1, so rowCount becomes 3 and the height is 3 cell
              // heights; with 0 items the height is 0.
              layoutParams.height = rowCount * Utility.getListViewItemMeasureHeight(mContext, mContentGridViewDataAdapter, 0);
              mContentGridView.setLayoutParams(layoutParams);
            }
          }
        }
      }
    });
  }

  /**
   * index is the position stored on the touched cell's background image. An index past the end, or
   * an entry without unique_id, leaves the game identifier null, and the request is still sent.
   */
  private void requestEntertainmentCityLaunchGame(int index)
  {
    AccountManager accountManager = AccountManager.getInstance(mContext);
    Account activeAccount = (accountManager != null)?accountManager.activeAccount():null;

    boolean isLoggedIn = false;
    if (activeAccount != null) {
      isLoggedIn = activeAccount.isLoggedIn();
    }

    String productGameUniqueIdentifier = null;
    if (mContentJSONArray != null && index < mContentJSONArray.length()) {
      try {
        JSONObject productGameJSONObject = mContentJSONArray.getJSONObject(index);
        if (productGameJSONObject != null && productGameJSONObject.has("unique_id")) {
          productGameUniqueIdentifier = productGameJSONObject.getString("unique_id");
        }
      }
      catch (Exception e) {
        // Do nothing.
      }
    }

    if (mProgressDialog != null) {
      mProgressDialog.dismiss();
      mProgressDialog = null;
    }
    // Shown before the request so the user sees progress until the callback, or the exception
    // handler, dismisses it.
    mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.progress_message_authenticating));

    // Unlike loadServiceContent, this does not return early when there is no active account. The
    // call on a null account throws, and the handler below dismisses the authenticating dialog.
    try {
      activeAccount.requestEntertainmentCityLaunchGame(mServiceProviderUniqueIdentifier, mProductUniqueIdentifier, productGameUniqueIdentifier, new Callbacks.FinishedCallback() {
        @Override
        public void finished(int resultCode, String resultMessage) {
          if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
          }

          if (resultCode == 0 && resultMessage != null) {
            try {
              JSONObject responseJSONObject = new JSONObject(resultMessage);
              if (responseJSONObject.has("data")) {
                JSONObject dataJSONObject = responseJSONObject.getJSONObject("data");
                // Only open style 0 with a link URL opens the browser; any other style, a missing
                // field or a parse error ends quietly once the dialog is gone.
                if (dataJSONObject != null && dataJSONObject.has("item_target_open_style") && dataJSONObject.getInt("item_target_open_style") == 0 && dataJSONObject.has("item_target_link_url")) {
                  startWebBrowserActivty("", dataJSONObject.getString("item_target_link_url"));
                }
              }
            }
            catch (Exception e) {
              // Do nothing.
            }
          }
        }
      });
    }
    catch (Exception e) {
      if (mProgressDialog != null) {
        mProgressDialog.dismiss();
        mProgressDialog = null;
      }
    }
  }

  /**
   * Builds and starts the intent inside runOnUiThread, so it can be called from any thread.
   * WebBrowserActivity receives the title, the URL and a flag that hides its navigation bar, under
   * these string keys.
   */
  private void startWebBrowserActivty(final String title, final String targetURL)
  {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Intent webBrowserIntent = new Intent();
        webBrowserIntent.setClass(EntertainmentCityProductGameListActivity.this, WebBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("Bundle_ShowNavigationBar", false);
        bundle.putString("Bundle_Title", title);
        bundle.putString("Bundle_OpenURL", targetURL);
        webBrowserIntent.putExtras(bundle);
        startActivity(webBrowserIntent);
      }
    });
  }

  /**
   * Reads the outer activity's mContentJSONArray directly rather than holding its own data, so a
   * newly loaded array shows as soon as notifyDataSetChanged runs.
   */
  private class ServiceStoreProductListActivityContentGridViewDataAdapter extends BaseAdapter
  {
    /**
     * Holds the context the activity passes in; it shadows the outer field of the same name.
     */
    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;

    public ServiceStoreProductListActivityContentGridViewDataAdapter(Context context) {
      mContext = context;
      mLayoutInflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
      if (mContentJSONArray != null) {
        return mContentJSONArray.length();
      }
      return 0;
    }

    /**
     * The grid needs only the count and the views; the touch handler finds the position from the
     * image tag instead of calling getItem.
     */
    public Object getItem(int position) {
      return null;
    }

    public long getItemId(int position) {
      return 0;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
      EntertainmentProductGameListActivityGameGridViewItem viewItem = null;
      View view = null;

      if (convertView == null) {
        viewItem = new EntertainmentProductGameListActivityGameGridViewItem();

        view = mLayoutInflater.inflate(R.layout.entertainmentcity_productlist_activity_gridview_item, null);
        if (view != null) {
          viewItem.backgroundImageView = (ImageView)view.findViewById(R.id.entertainmentcity_productlist_activity_gridview_item_background_imageview);
          if (viewItem.backgroundImageView != null) {
            // The listener is set once for each inflated cell and reads the position from the tag
            // when it is touched, so a recycled cell acts on the position it shows now.
            viewItem.backgroundImageView.setOnTouchListener(new View.OnTouchListener() {
              @Override
              public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                  case MotionEvent.ACTION_DOWN:
                    ((ImageView)view).setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_selected_color));
                    break;
                  case MotionEvent.ACTION_UP:
                    ((ImageView)view).setBackgroundColor(0);
                    // Launches only when the finger lifts inside the image; a release outside just
                    // clears the highlight.
                    if (UserInterfaceUtility.isTouchedUpInside(view, event)) {
                      Integer itemPositionInteger = (Integer)view.getTag();
                      if (itemPositionInteger != null) {
                        requestEntertainmentCityLaunchGame(itemPositionInteger.intValue());
                      }
                    }
                    break;
                  case MotionEvent.ACTION_CANCEL:
                  case MotionEvent.ACTION_OUTSIDE:
                    ((ImageView)view).setBackgroundColor(0);
                    break;
                  default:
                    break;
                }
                // Returning true consumes every event, including ACTION_DOWN, which is what keeps
                // the later move and up events of the gesture coming to this view.
                return true;
              }
            });
          }
          viewItem.iconImageView = (ImageView)view.findViewById(R.id.entertainmentcity_productlist_activity_gridview_item_icon_imageview);
          viewItem.titleTextView = (TextView)view.findViewById(R.id.entertainmentcity_productlist_activity_gridview_item_title_textview);
          view.setTag(viewItem);
        }
      }
      else {
        // A recycled cell brings back its holder from the tag, skipping inflation and the view
        // lookups.
        viewItem = (EntertainmentProductGameListActivityGameGridViewItem)convertView.getTag();
        view = convertView;
      }

      if (viewItem != null) {
        if (viewItem.backgroundImageView != null) {
          // Set on every bind, for new and recycled cells alike, so the touch handler always sees
          // the position the cell shows.
          viewItem.backgroundImageView.setTag(Integer.valueOf(position));
        }

        try {
          if (mContentJSONArray != null) {
            // A position past the end of the array, or a member that is not an object, throws here
            // and is caught below, leaving the cell as it was.
            JSONObject productItemJSONObject = mContentJSONArray.getJSONObject(position);
            if (productItemJSONObject != null) {
              String titleString = null;
              String imageURLString = null;
              if (productItemJSONObject.has("image")) {
                JSONObject uiImageJSONObject = productItemJSONObject.getJSONObject("image");
                if (uiImageJSONObject != null && uiImageJSONObject.has("url") && viewItem.iconImageView != null) {
                  imageURLString = uiImageJSONObject.getString("url");
                  // Glide loads the icon from image.url into the cell's icon view.
                  Glide.with(mContext).load(imageURLString).into(viewItem.iconImageView);
                }
              }
              if (productItemJSONObject.has("item_name") && viewItem.titleTextView != null) {
                titleString = productItemJSONObject.getString("item_name");
                viewItem.titleTextView.setText(titleString);
              }
            }
          }
        }
        catch (Exception e) {
          // Do nothing
        }
      }

      return view;
    }
  }

  /**
   * Holder kept as each cell's tag so that rebinding a recycled cell needs no findViewById calls.
   */
  private class EntertainmentProductGameListActivityGameGridViewItem
  {
    public ImageView iconImageView = null;
    public ImageView backgroundImageView = null;
    public TextView titleTextView = null;
  }
}
