/*
 * Shows the products of one entertainment-city service provider in a three-column grid and reacts
 * when a tile is tapped. onCreate reads the provider JSON from the intent extras and titles the
 * navigation bar with its "item_name". loadServiceContent then asks the active account for that
 * provider's products by its "unique_id" and stores the reply's "data" array in mContentJSONArray,
 * which the grid adapter reads directly; reloadUserInterfaceObjects refreshes the grid and resizes
 * it on the UI thread. A tap maps the tile's position to an array entry whose
 * "item_target_open_style" either requests a game launch, which can open a web page, or opens the
 * game-list activity for that product. Both network requests share one progress dialog field.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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

public class EntertainmentCityProductListActivity extends Activity
{
    // Bundle Parameters
    public static final String Bundle_ServiceProviderJSONString = "Bundle_ServiceProviderJSONString";

    private Context mContext = null;

    /**
     * Parsed provider object. It stays null when the extra is absent or is not valid JSON, and
     * then loadServiceContent returns before sending any request.
     */
    private JSONObject mServiceProviderJSONObject = null;

    /**
     * Product list from the last reply, replaced on every reply. The adapter's count, the tile
     * binding and the click handler all read it, so null means an empty grid and ignored taps.
     */
    private JSONArray mContentJSONArray = null;
    private ServiceStoreProductListActivityContentGridViewDataAdapter mContentGridViewDataAdapter = null;

    /**
     * Starts with the localized purchase title, which stays when the provider JSON has no
     * "item_name" or fails to parse.
     */
    private TextView mNavigationTitleTextView = null;
    private LinearLayout mContentLayout = null;
    private GridView mContentGridView = null;

    /**
     * One dialog is shared by the load and launch requests. Each path dismisses any dialog still
     * open before showing its own, so at most one is visible.
     */
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Remove Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set Content View
        setContentView(R.layout.entertainmentcity_productlist_activity);

        // Set Variable
        mContext = this;

        // Get Control Object
        mNavigationTitleTextView = findViewById(R.id.navigationbar_title_textview);

        // Localization UserInterface Language
        if (mNavigationTitleTextView != null)
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_purchase));

        // Layout Control Object
        mContentLayout = findViewById(R.id.entertainmentcity_productlist_activity_content_layout);

        mContentGridView = findViewById(R.id.entertainmentcity_productlist_activity_content_game_gridview);
        if (mContentGridView != null)
        {
            // The adapter is attached before any data exists; getCount reports 0 until a reply
            // fills mContentJSONArray.
            mContentGridViewDataAdapter = new ServiceStoreProductListActivityContentGridViewDataAdapter(mContext);
            if (mContentGridViewDataAdapter != null)
                mContentGridView.setAdapter(mContentGridViewDataAdapter);
        }

        // Get Intent
        Intent intent = getIntent();
        if (intent != null)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                // Get Bundle Parameters
                if (bundle.containsKey(Bundle_ServiceProviderJSONString))
                {
                    // A missing or malformed extra is swallowed here. mServiceProviderJSONObject
                    // is then left null, or parsed but without a name, and the screen still opens
                    // with the fallback title.
                    try
                    {
                        // The extra holds the provider as JSON text; only its "item_name" and
                        // "unique_id" keys are read anywhere in this class.
                        mServiceProviderJSONObject = new JSONObject(bundle.getString(Bundle_ServiceProviderJSONString));
                        if (mServiceProviderJSONObject != null)
                        {
                            if (mServiceProviderJSONObject.has("item_name"))
                            {
                                if (mNavigationTitleTextView != null)
                                    mNavigationTitleTextView.setText(mServiceProviderJSONObject.getString("item_name"));
                            }
                        }
                    }
                    catch (Exception exception)
                    {
                    }
                }
            }
        }

        // Get Service Provider Content
        loadServiceContent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the provider's products for the active account and hands the outcome to
     * reloadUserInterfaceObjects. It returns silently, without a dialog or a request, when there
     * is no active account or no provider "unique_id", and the grid then stays empty.
     */
    private void loadServiceContent()
    {
        // Get Active Account
        Account activeAccount = null;
        AccountManager accountManager = AccountManager.getInstance(mContext);
        if (accountManager != null)
            activeAccount = accountManager.activeAccount();
        if (activeAccount == null)
            return;

        // Get Service Provider Unique Identifier
        String serviceProviderUniqueIdentifier = null;
        if ((mServiceProviderJSONObject != null) && mServiceProviderJSONObject.has("unique_id"))
        {
            try
            {
                serviceProviderUniqueIdentifier = mServiceProviderJSONObject.getString("unique_id");
            }
            catch (Exception exception)
            {

            }
        }
        if (serviceProviderUniqueIdentifier == null)
            return;

        // Show Progress Dialog
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        // Shown before the request and dismissed in the callback whatever the result, so the user
        // cannot tap tiles while the list is loading.
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

        // Request Service Provider Content
        activeAccount.requestEntertainmentCityServiceProviderProducts(serviceProviderUniqueIdentifier, new com.eltano.support.Callbacks.FinishedCallback()
        {
            // UI updates go through reloadUserInterfaceObjects, which posts them with
            // runOnUiThread, so they run on the main thread whichever thread delivers this
            // callback.
            @Override
            public void finished(int result, String response)
            {
                // Dismiss Progress Dialog
                if (mProgressDialog != null)
                {
                    // The dialog is dismissed and the list cleared before parsing. A failed or
                    // malformed reply therefore closes the dialog and empties the grid rather than
                    // keeping a stale list.
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // Set Service Provider Content JSONArray NULL
                mContentJSONArray = null;

                // Succeeded
                if ((result == 0) && (response != null))
                {
                    try
                    {
                        // Only result 0 with a non-null body reaches here. The array comes from
                        // the reply's "data" key, and a reply without that key also leaves the
                        // list null.
                        JSONObject responseJSONObject = new JSONObject(response);
                        if (responseJSONObject.has("data"))
                            mContentJSONArray = responseJSONObject.getJSONArray("data");
                    }
                    catch (Exception exception)
                    {

                    }
                }
                Log.e("R", "gg = " + response);
                // Reload User Interface Objects
                reloadUserInterfaceObjects();
            }
        });

        return;
    }

    /**
     * Posts to the UI thread because it is called from the request callback.
     */
    private void reloadUserInterfaceObjects()
    {
        // Update User Interface Objects
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Notify Adapter Data Changed
                if (mContentGridViewDataAdapter != null)
                {
                    mContentGridViewDataAdapter.notifyDataSetChanged();

                    // Resize GridView Layout to fit all rows of 3 items
                    if (mContentGridView != null)
                    {
                        ViewGroup.LayoutParams layoutParams = mContentGridView.getLayoutParams();
                        if (layoutParams != null)
                        {
                            // The row count is the ceiling of items over three. For example, 7
                            // items give 7/3 = 2 plus 1 for the remainder, so 3 rows, while 6
                            // items give exactly 2.
                            int totalCycles = mContentGridViewDataAdapter.getCount()/3;
                            if (mContentGridViewDataAdapter.getCount() % 3 > 0)
                                totalCycles += 1;
                            // The height is the measured height of the first item times the row
                            // count, so the grid is tall enough to show every row at once. With 0
                            // items totalCycles is 0, so the product is 0 whatever height is
                            // measured.
                            layoutParams.height = Utility.getListViewItemMeasureHeight(mContext, mContentGridViewDataAdapter, 0) * totalCycles;
                            mContentGridView.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        });
        return;
    }

    /**
     * Called from a tile's touch listener with the position stored in the tile's tag. The bounds
     * check drops indexes that no longer fit the current array, and any JSON error is printed and
     * swallowed.
     */
    private void onContentListViewItemClicked(int itemIndex)
    {
        if ((mContentJSONArray != null) && (mContentJSONArray.length() > 0) &&
                (itemIndex >= 0) && (itemIndex < mContentJSONArray.length()))
        {
            try
            {
                JSONObject itemJSONObject = mContentJSONArray.getJSONObject(itemIndex);
                if ((itemJSONObject != null) && itemJSONObject.has("item_target_open_style"))
                {
                    // Get Item Open Style
                    int itemOpenStyle = itemJSONObject.getInt("item_target_open_style");

                    // Style 0 requests a game launch and style 1 opens the product game list.
                    // Other values, and items without the key, do nothing.
                    switch (itemOpenStyle)
                    {
                        // Launch Game
                        case 0:
                            requestEntertainmentCityLaunchGame(itemJSONObject);
                            break;

                        // Open Target Activity
                        case 1:
                            // Both the provider's and the item's identifiers are required; if
                            // either is missing the tap does nothing.
                            if ((mServiceProviderJSONObject != null) && mServiceProviderJSONObject.has("unique_id") &&
                                    itemJSONObject.has("unique_id"))
                            {
                                Log.e("R", "K1");
                                startEntertainmentCityProductGameListActivity(mServiceProviderJSONObject.getString("unique_id"), itemJSONObject.getString("unique_id"));
                            }
                            break;
                    }
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Asks the server to launch the tapped item for this provider; the item's "unique_id" is read
     * while the request is built. When the reply's "data" object has open style 0 and an
     * "item_target_link_url", that URL opens in WebBrowserActivity titled with the provider's
     * "item_name". Any other style, a failure or a parse error only dismisses the dialog.
     */
    private void requestEntertainmentCityLaunchGame(JSONObject launchGameJSONObject)
    {
        // Get Active Account
        Account activeAccount = null;
        AccountManager accountManager = AccountManager.getInstance(mContext);
        if (accountManager != null)
        {
            activeAccount = accountManager.activeAccount();
            if (activeAccount != null)
            {
                // Check Account is Logged In
                if (activeAccount.isLoggedIn())
                {

                }
            }
        }

        // Get Service Provider Unique Identifier
        String serviceProviderUniqueIdentifier = null;
        if ((mServiceProviderJSONObject != null) && mServiceProviderJSONObject.has("unique_id"))
        {
            try
            {
                serviceProviderUniqueIdentifier = mServiceProviderJSONObject.getString("unique_id");
            }
            catch (Exception exception)
            {

            }
        }

        // Show Progress Dialog
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // Replaces any dialog still open from an earlier load or launch.
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.progress_message_authenticating));

        // Launch Game
        try
        {
            // The provider identifier may still be null here if the provider JSON lacked
            // "unique_id"; a missing item "unique_id" throws and is caught by the outer catch,
            // which dismisses the dialog.
            activeAccount.requestEntertainmentCityLaunchGame(serviceProviderUniqueIdentifier, launchGameJSONObject.getString("unique_id"), null, new com.eltano.support.Callbacks.FinishedCallback()
            {
                @Override
                public void finished(int result, String response)
                {
                    // Dismiss Progress Dialog
                    if (mProgressDialog != null)
                    {
                        // Dismissed before parsing, so the dialog closes on every reply, failures
                        // included.
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }

                    // Succeeded
                    if ((result == 0) && (response != null))
                    {
                        try
                        {
                            JSONObject responseJSONObject = new JSONObject(response);
                            if (responseJSONObject.has("data"))
                            {
                                JSONObject resultJSONObject = responseJSONObject.getJSONObject("data");
                                if ((resultJSONObject != null) && resultJSONObject.has("item_target_open_style"))
                                {
                                    // Get Launch Game Options
                                    int itemTargetOpenStyle = resultJSONObject.getInt("item_target_open_style");

                                    // Only style 0 is handled here; other values leave the user on
                                    // this screen.
                                    switch (itemTargetOpenStyle)
                                    {
                                        case 0:
                                            if (mServiceProviderJSONObject.has("item_name") && resultJSONObject.has("item_target_link_url"))
                                            {
                                                // startWebBrowserActivty switches to the UI thread
                                                // itself, so it can be called from this callback.
                                                startWebBrowserActivty(mServiceProviderJSONObject.getString("item_name"), resultJSONObject.getString("item_target_link_url"), null);
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                        catch (Exception exception)
                        {

                        }
                    }
                }
            });
        }
        catch (Exception exception)
        {
            // Dismisses the dialog when building the request throws, because the callback that
            // would normally close it never runs.
            if (mProgressDialog != null)
            {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }

        return;
    }

    /**
     * Opens EntertainmentCityProductGameListActivity with the provider and product identifiers
     * under string keys, which the target must read by the same names.
     */
    private void startEntertainmentCityProductGameListActivity(String serviceProviderUniqueIdentifier, String productUniqueIdentifier)
    {
        // Set Intent
        Intent intent = new Intent();
        intent.setClass(mContext, EntertainmentCityProductGameListActivity.class);

        // Set Bundle Parameters
        Bundle bundle = new Bundle();
        bundle.putString("Bundle_ServiceProviderUniqueIdentifier", serviceProviderUniqueIdentifier);
        bundle.putString("Bundle_ProductUniqueIdentifier", productUniqueIdentifier);
        intent.putExtras(bundle);

        // Start Activity
        startActivity(intent);

        return;
    }

    /**
     * Opens WebBrowserActivity with the navigation bar hidden and the given title and URL. The
     * cookie array is passed as its JSON text only when present. Posted with runOnUiThread so it
     * can be called from a network callback.
     */
    private void startWebBrowserActivty(String title, String targetURL, JSONArray customCookieJSONArray)
    {
        // Update User Interface Objects
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Set Intent
                Intent intent = new Intent();
                intent.setClass(EntertainmentCityProductListActivity.this, WebBrowserActivity.class);

                // Set Bundle Parameters
                Bundle bundle = new Bundle();
                bundle.putBoolean("Bundle_ShowNavigationBar", false);
                bundle.putString("Bundle_Title", title);
                bundle.putString("Bundle_OpenURL", targetURL);
                if (customCookieJSONArray != null)
                    bundle.putString("Bundle_CustomCookieArrayString", customCookieJSONArray.toString());
                intent.putExtras(bundle);

                // Start Activity
                startActivity(intent);
            }
        });

        return;
    }

    /**
     * Adapter over the activity's mContentJSONArray field; it keeps no list of its own, so
     * notifyDataSetChanged is needed after that field changes. getItem and getItemId return null
     * and 0, because taps are routed through each tile's position tag rather than the grid's
     * item-click handling.
     */
    private class ServiceStoreProductListActivityContentGridViewDataAdapter extends BaseAdapter
    {
        /**
         * Shadows the activity's mContext; onCreate passes the activity itself, so both refer to
         * the same object.
         */
        private Context mContext = null;
        private LayoutInflater mLayoutInflater = null;

        public ServiceStoreProductListActivityContentGridViewDataAdapter(Context context)
        {
            mContext = context;

            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount()
        {
            // The count follows the shared array, so it is 0 before the first reply and after a
            // failed one.
            return (mContentJSONArray != null) ? mContentJSONArray.length() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        /**
         * Reuses convertView when given and finds its holder in the view tag; otherwise it
         * inflates a tile, wires the touch listener once and stores the holder. Every call re-tags
         * the background with the current position, so a recycled tile reports its new position
         * when tapped.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ServiceStoreProductListActivityListViewItem listViewItem = null;

            // Set Content GridView Item
            if (convertView == null)
            {
                listViewItem = new ServiceStoreProductListActivityListViewItem();

                convertView = mLayoutInflater.inflate(R.layout.entertainmentcity_productlist_activity_gridview_item, null);
                if (convertView != null)
                {
                    // Get Custom Object
                    listViewItem.backgroundImageView = convertView.findViewById(R.id.entertainmentcity_productlist_activity_gridview_item_background_imageview);
                    if (listViewItem.backgroundImageView != null)
                    {
                        // Attached once per inflated tile. It reads the position from the view tag
                        // at touch time, so it stays correct after the tile is recycled.
                        listViewItem.backgroundImageView.setOnTouchListener(new View.OnTouchListener()
                        {
                            @Override
                            public boolean onTouch(View view, MotionEvent motion)
                            {
                                // Pressing highlights the tile; up, cancel and outside all clear
                                // the highlight, and only an up counts as a click.
                                switch (motion.getAction())
                                {
                                    // TouchDown
                                    case MotionEvent.ACTION_DOWN:
                                        ((ImageView)view).setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_selected_color));
                                        break;

                                    // TouchUp
                                    case MotionEvent.ACTION_UP: {
                                        ((ImageView)view).setBackgroundColor(Color.TRANSPARENT);
                                        // The click fires only when the finger is lifted inside
                                        // the view; dragging off before release gives no click.
                                        if (UserInterfaceUtility.isTouchedUpInside(view, motion)) {
                                            Integer integerTag = (Integer) view.getTag();
                                            if (integerTag != null)
                                                onContentListViewItemClicked(integerTag);
                                        }
                                    }
                                    break;

                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_OUTSIDE:
                                        ((ImageView)view).setBackgroundColor(Color.TRANSPARENT);
                                        break;
                                }
                                // Returning true, including for ACTION_DOWN, keeps the rest of the
                                // gesture coming to this view, so the up or cancel that clears the
                                // highlight is received.
                                return true;
                            }
                        });
                    }

                    listViewItem.iconImageView = convertView.findViewById(R.id.entertainmentcity_productlist_activity_gridview_item_icon_imageview);
                    listViewItem.titleTextView = convertView.findViewById(R.id.entertainmentcity_productlist_activity_gridview_item_title_textview);

                    // Set Tag
                    convertView.setTag(listViewItem);
                }
            }
            else
            {
                listViewItem = (ServiceStoreProductListActivityListViewItem)convertView.getTag();
            }

            // Set Content
            if (listViewItem != null)
            {
                // Set Custom Tag
                if (listViewItem.backgroundImageView != null)
                    listViewItem.backgroundImageView.setTag(position);

                // Any JSON error stops binding part-way. A recycled tile can then keep the icon or
                // title from the item it showed before.
                try
                {
                    // Get Dictionary Data
                    if (mContentJSONArray != null)
                    {
                        JSONObject contentJSONObject = mContentJSONArray.getJSONObject(position);
                        if (contentJSONObject != null)
                        {
                            // Get Icon URL
                            if (contentJSONObject.has("image"))
                            {
                                JSONObject imageJSONObject = contentJSONObject.getJSONObject("image");
                                if (imageJSONObject != null)
                                {
                                    if (imageJSONObject.has("url"))
                                    {
                                        String urlString = imageJSONObject.getString("url");
                                        // Glide loads the image asynchronously into the icon view,
                                        // so the tile appears before its icon does.
                                        if ((listViewItem.iconImageView != null) && (urlString != null))
                                            Glide.with(mContext).load(urlString).into(listViewItem.iconImageView);
                                    }
                                }
                            }

                            // Set Item Title, localized when the title holds a per-language JSON object
                            if (contentJSONObject.has("item_title"))
                            {
                                if (listViewItem.titleTextView != null)
                                {
                                    String titleString = null;

                                    try
                                    {
                                        // The title may be JSON text keyed by String.valueOf of
                                        // the current language value. If it parses and has that
                                        // key, that entry is shown; otherwise, for example when
                                        // the title is plain text that fails to parse, the raw
                                        // "item_title" string is shown.
                                        JSONObject titleListJSONObject = new JSONObject(contentJSONObject.getString("item_title"));
                                        if ((titleListJSONObject != null) && titleListJSONObject.has(String.valueOf(Language.getCurrentLanguage(mContext))))
                                            titleString = titleListJSONObject.getString(String.valueOf(Language.getCurrentLanguage(mContext)));
                                    }
                                    catch (Exception exception)
                                    {

                                    }

                                    if (titleString != null)
                                        listViewItem.titleTextView.setText(titleString);
                                    else
                                        listViewItem.titleTextView.setText(contentJSONObject.getString("item_title"));
                                }
                            }
                        }
                    }
                }
                catch (Exception exception)
                {
                }
            }

            return convertView;
        }
    }

    /**
     * View holder stored in each tile's tag, so getView skips repeated findViewById calls on
     * recycled tiles.
     */
    private class ServiceStoreProductListActivityListViewItem
    {
        public ImageView backgroundImageView = null;
        public ImageView iconImageView = null;
        public TextView titleTextView = null;
    }
}
