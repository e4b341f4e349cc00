/*
 * Shows the active account's service store providers as a grid of image cells and opens a product
 * list for the one the user taps. onCreate reads the age-18 setting, wires the views and starts
 * loadServiceContent, whose callback rebuilds mContentJSONArray and calls
 * reloadUserInterfaceObjects to refresh the grid. The inner adapter and the click handler both
 * read mContentJSONArray directly, so that field is the state the activity and adapter share.
 * Login-related error codes show a dialog that starts LoginActivity for result, and returning from
 * it with the login request code triggers another load.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.support.Callbacks;
import com.gartenix.lagoonatv.data.UserDefaults;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.ui.ExpandableHeightGridView;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceStoreActivity extends Activity
{
    // Define variables.
    private static final String ServiceProvider_Vsson_LiveTV_UniiqueIdentifier = "M7KUbC";
    /**
     * Together with the identifier above, these are the unique_id values for which tapping an
     * available provider does nothing; any other unique_id opens the product list.
     */
    private static final String ServiceProvider_Vsson_OnlineEducaion_UniiqueIdentifier = "wI14jz";
    private static final String ServiceProvider_Vsson_Age18Channel_UniiqueIdentifier = "ELCzWN";

    /**
     * Request code given to startActivityForResult for login; onActivityResult reloads content
     * only for this code and ignores the result code.
     */
    private static final int Action_Login = 101;

    /**
     * Set to the activity itself in onCreate and used for string lookups, colors, dialogs and
     * toasts.
     */
    private Context mContext = null;

    /**
     * Filtered provider list, replaced by a new array on every load callback. It stays null until
     * the first callback runs, so the grid reports zero items until then.
     */
    private JSONArray mContentJSONArray = null;

    // UI object variables.
    private ServiceStoreContentGridViewDataAdapter mContentGridViewDataAdapter = null;
    /**
     * True only when the stored setting is exactly 1; a missing value or any other number leaves
     * it false. It is read once in onCreate, so a changed setting applies the next time the
     * activity is created.
     */
    private boolean mShouldDisplayAge18Content = false;

    private TextView mNavigationTitleTextView = null;
    private TextView mNavigationRightButtonTextView = null;

    private RelativeLayout mContentLayout = null;
    private ExpandableHeightGridView mContentGridView = null;

    private LinearLayout mAlertLayout = null;

    private ProgressDialog mProgressDialog = null;

    // Implement override methods of Activity class.

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Call super's onCreate method.
        super.onCreate(savedInstanceState);

        // Request window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set content view.
        setContentView(R.layout.service_store_activity);

        // Retrieve variables.
        mContext = this;

        // The cast yields null when the setting was never stored, which the following check
        // handles.
        Integer displayAge18Content = (Integer)UserDefaults.getInteger(mContext, "Settings_DisplayAge18Content");
        if ((displayAge18Content != null) && (displayAge18Content == 1))
        {
            mShouldDisplayAge18Content = true;
        }

        // Initialize and reload user interface objects.
        mNavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null)
        {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.menu_servicestore));
        }

        mNavigationRightButtonTextView = (TextView)findViewById(R.id.navigationbar_rightbutton_textview);
        if (mNavigationRightButtonTextView != null)
        {
            // The histories button is set up with text and a touch listener but starts hidden.
            mNavigationRightButtonTextView.setVisibility(View.INVISIBLE);
            mNavigationRightButtonTextView.setText(Language.getString(mContext, R.string.action_histories));
            // The listener only swaps the text color between pressed and normal; no action is
            // started from it.
            mNavigationRightButtonTextView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            ((TextView)v).setTextColor(mContext.getColor(R.color.navigationbar_button_text_color_pressed));

                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        {
                            ((TextView)v).setTextColor(mContext.getColor(R.color.navigationbar_button_text_color_normal));

                            UserInterfaceUtility.isTouchedUpInside(v, event);

                            break;
                        }
                        case MotionEvent.ACTION_OUTSIDE:
                        case MotionEvent.ACTION_CANCEL:
                        {
                            ((TextView)v).setTextColor(mContext.getColor(R.color.navigationbar_button_text_color_normal));

                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }

                    // Returning true consumes ACTION_DOWN, which Android requires for the view to
                    // keep receiving the rest of the gesture, including ACTION_UP and
                    // ACTION_CANCEL.
                    return true;
                }
            });
        }

        mContentLayout = (RelativeLayout)findViewById(R.id.service_store_activity_content_layout);
        mContentGridView = (ExpandableHeightGridView)findViewById(R.id.service_store_activity_content_gridview);
        if (mContentGridView != null)
        {
            mContentGridView.setExpanded(true);

            // The adapter is attached before any data exists; getCount returns 0 while
            // mContentJSONArray is null.
            mContentGridViewDataAdapter = new ServiceStoreContentGridViewDataAdapter(mContext);
            if (mContentGridViewDataAdapter != null)
            {
                mContentGridView.setAdapter(mContentGridViewDataAdapter);
            }
        }

        mAlertLayout = (LinearLayout)findViewById(R.id.service_store_activity_alert_layout);
        if (mAlertLayout != null)
        {
            // reloadUserInterfaceObjects hides this layout again on every refresh, so it never
            // becomes visible in this activity.
            mAlertLayout.setVisibility(View.INVISIBLE);
        }

        // Shows the content layout with an empty grid before the network request is made.
        reloadUserInterfaceObjects();

        // Load service content.
        loadServiceContent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The load runs even if login was cancelled; with no active account it returns at once,
        // leaving the grid as it was.
        if (requestCode == Action_Login)
        {
            // Load service content.
            loadServiceContent();
        }
    }

    // Define private methods.
    private void loadServiceContent()
    {
        // Retrieve variables.
        AccountManager accountManager = AccountManager.getInstance(mContext);

        // A null manager is treated the same as having no active account.
        Account activeAccount = null;
        if (accountManager != null)
        {
            activeAccount = accountManager.activeAccount();
        }

        // Without an active account nothing is requested and no dialog or message is shown.
        if (activeAccount == null)
        {
            return;
        }

        // Dismisses a dialog left by an earlier load so repeated loads, for example after
        // returning from login, do not stack dialogs.
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

        // Request service providers of service store.
        activeAccount.reqeustServiceStoreServiceProviders(new Callbacks.FinishedCallback()
        {
            // The progress dialog is dismissed first and the list is reset to an empty array
            // before parsing, so every failure path ends with an empty grid rather than stale
            // providers.
            @Override
            public void finished(int errorCode, String responseString)
            {
                // Hide progress dialog.
                if (mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // Retrieve service provider list.
                mContentJSONArray = new JSONArray();

                // These two error codes lead to the login dialog; any other nonzero code or a null
                // response just leaves the grid empty with no message.
                if ((errorCode == -1003) ||
                        (errorCode == -1001))
                {
                    // Display not logged in alert dialog.
                    displayNotLoggedInAlertDialog();
                }
                else if ((errorCode == 0) && (responseString != null))
                {
                    try
                    {
                        // A parse error or a non-integer item_age18_warning is caught below, but
                        // items already added stay in the list. For example, if the third entry
                        // fails, the first two are still shown.
                        JSONObject responseJSONObject = new JSONObject(responseString);
                        if (responseJSONObject.has("data") == true)
                        {
                            // Retrieve service provider content layout array.
                            JSONArray jsonArray = responseJSONObject.getJSONArray("data");
                            if ((jsonArray != null) && (jsonArray.length() > 0))
                            {
                                for (int k = 0; k < jsonArray.length(); k++)
                                {
                                    JSONObject jsonObject = jsonArray.getJSONObject(k);
                                    // Entries without item_age18_warning are dropped. A value of 0
                                    // is always kept; any other value is kept only when the age-18
                                    // setting is on. For example, entries with warnings 0, 1 and
                                    // none give one item with the setting off and two with it on.
                                    if ((jsonObject != null) && (jsonObject.has("item_age18_warning") == true))
                                    {
                                        int item_age18_warning = jsonObject.getInt("item_age18_warning");
                                        if (item_age18_warning == 0)
                                        {
                                            if (mContentJSONArray != null)
                                            {
                                                mContentJSONArray.put(jsonObject);
                                            }
                                        }
                                        else
                                        {
                                            if (mShouldDisplayAge18Content == true)
                                            {
                                                if (mContentJSONArray != null)
                                                {
                                                    mContentJSONArray.put(jsonObject);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Do nothing.
                    }
                }

                // Update user interface objects.
                reloadUserInterfaceObjects();
            }
        });
    }

    /**
     * Called after each load and once during onCreate. notifyDataSetChanged makes the grid call
     * getCount and getView again, which read the newly assigned mContentJSONArray.
     */
    private void reloadUserInterfaceObjects()
    {
        if (mContentLayout != null)
        {
            mContentLayout.setVisibility(View.VISIBLE);
        }

        if (mAlertLayout != null)
        {
            mAlertLayout.setVisibility(View.INVISIBLE);
        }

        if (mContentGridViewDataAdapter != null)
        {
            mContentGridViewDataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The position comes from the mask view's tag. An is_available of 1 is required; any other
     * value shows the coming-soon toast, while a missing is_available or unique_id does nothing.
     */
    private void onServiceStoreContentGridViewItemClicked(int position)
    {
        if (mContentJSONArray != null)
        {
            try
            {
                // Throws if the position is out of range for the current array; the catch below
                // ignores it, so the tap has no effect.
                JSONObject jsonObject = mContentJSONArray.getJSONObject(position);
                if ((jsonObject != null) && (jsonObject.has("is_available") == true))
                {
                    int is_available = jsonObject.getInt("is_available");
                    if (is_available != 1)
                    {
                        // Display service not ready toast.
                        displayServiceNotReadyToast();
                    }
                    else
                    {
                        // Take actions by unique identifier of service provider.
                        if (jsonObject.has("unique_id") == true)
                        {
                            String uniqueIdentifier = jsonObject.getString("unique_id");
                            // A switch on a String compares with equals, and the case labels are
                            // allowed because the fields are static final compile-time constants.
                            switch (uniqueIdentifier)
                            {
                                case ServiceProvider_Vsson_LiveTV_UniiqueIdentifier:
                                case ServiceProvider_Vsson_OnlineEducaion_UniiqueIdentifier:
                                case ServiceProvider_Vsson_Age18Channel_UniiqueIdentifier:
                                {
                                    // Do nothing.
                                    break;
                                }
                                default:
                                {
                                    startServiceStoreProductListActivity(jsonObject);

                                    break;
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Do nothing.
            }
        }
    }

    /**
     * The message is looked up through Language, like every other text shown by this activity.
     */
    private void displayServiceNotReadyToast()
    {
        Toast toast = Toast.makeText(mContext, Language.getString(mContext, R.string.dialog_message_comingsoon), Toast.LENGTH_SHORT);
        if (toast != null)
        {
            toast.show();
        }
    }

    /**
     * Passes the whole provider object as a JSON string under Bundle_ServiceProviderJSONString, so
     * the receiving activity must read that key and parse it back.
     */
    private void startServiceStoreProductListActivity(JSONObject serviceProvider)
    {
        if (serviceProvider == null)
        {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(ServiceStoreActivity.this, ServiceStoreProductListActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("Bundle_ServiceProviderJSONString", serviceProvider.toString());
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * The positive button starts login for result, so a successful login reloads the list. The
     * negative button finishes this activity.
     */
    private void displayNotLoggedInAlertDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(Language.getString(mContext, R.string.dialog_title_error));
        builder.setMessage(Language.getString(mContext, R.string.dialog_message_needtologin));

        builder.setPositiveButton(Language.getString(mContext, R.string.action_gotosettings), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Start login activity.
                startLoginActivity();
            }
        });

        builder.setNegativeButton(Language.getString(mContext, R.string.action_exit), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Close this activity.
                finish();
            }
        });

        // Create alert dialog.
        AlertDialog dialog = builder.create();

        // Show alert dialog.
        if (dialog != null)
        {
            dialog.show();
        }
    }

    /**
     * Uses Action_Login so onActivityResult can recognise the return from login and reload.
     */
    public void startLoginActivity()
    {
        // Start login activity for result.
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivityForResult(intent, Action_Login);
    }

    // Define service store activity grid view item class.
    private class ServiceStoreActivityGridViewItem
    {
        /**
         * View holder stored as the cell root's tag. The mask view takes the touches and shows the
         * pressed highlight, and the icon view receives the provider image.
         */
        public View mMaskView = null;
        public ImageView mIconImageView = null;
    }

    // Define service store content grid view data adapter class.
    private class ServiceStoreContentGridViewDataAdapter extends BaseAdapter
    {
        // Define variables.
        private Context mContext = null;
        private LayoutInflater mLayoutInflater = null;

        // Constructor.
        public ServiceStoreContentGridViewDataAdapter(Context context)
        {
            // The context passed in is the activity, so this field refers to the same object as
            // the activity's own mContext.
            this.mContext = context;
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        // Implement methods of BaseAdapter class.
        @Override
        public int getCount()
        {
            // Reads the activity's field each time, so the count follows whichever array the
            // latest load assigned.
            if (mContentJSONArray != null)
            {
                return mContentJSONArray.length();
            }

            return 0;
        }

        @Override
        public Object getItem(int position)
        {
            // No item objects or ids are exposed here; getView and the click handler index
            // mContentJSONArray by position themselves.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Standard recycling: a new cell is inflated only when convertView is null, otherwise
            // its holder is taken from its tag.
            View gridViewItemView = null;
            ServiceStoreActivityGridViewItem item = null;

            // Retrieve or create service store activity grid view item.
            if (convertView == null)
            {
                item = new ServiceStoreActivityGridViewItem();

                gridViewItemView = mLayoutInflater.inflate(R.layout.service_store_activity_gridview_item, null);
                if (gridViewItemView != null)
                {
                    // Retrieve mask view.
                    item.mMaskView = gridViewItemView.findViewById(R.id.service_store_activity_gridview_item_mask_view);
                    if (item.mMaskView != null)
                    {
                        // The listener is attached once per inflated cell. Since cells are
                        // recycled, it reads the position from the view's tag at touch time
                        // instead of capturing it, so it always uses the cell's current position.
                        item.mMaskView.setOnTouchListener(new View.OnTouchListener()
                        {
                            @Override
                            public boolean onTouch(View v, MotionEvent event)
                            {
                                switch (event.getAction())
                                {
                                    case MotionEvent.ACTION_DOWN:
                                    {
                                        // Alpha 0.4 shows the mask as a pressed highlight; release
                                        // and cancel return it to 0, fully transparent.
                                        v.setAlpha(0.4f);
                                        break;
                                    }
                                    case MotionEvent.ACTION_UP:
                                    {
                                        v.setAlpha(0.0f);
                                        // A click counts only when the finger is lifted inside the
                                        // mask view, as judged by isTouchedUpInside.
                                        if (UserInterfaceUtility.isTouchedUpInside(v, event) == true)
                                        {
                                            Integer position = (Integer)v.getTag();
                                            if (position != null)
                                            {
                                                onServiceStoreContentGridViewItemClicked(position);
                                            }
                                        }

                                        break;
                                    }
                                    case MotionEvent.ACTION_OUTSIDE:
                                    case MotionEvent.ACTION_CANCEL:
                                    {
                                        v.setAlpha(0.0f);
                                        break;
                                    }
                                }

                                // Consuming every event keeps the gesture's later events coming to
                                // this view after ACTION_DOWN.
                                return true;
                            }
                        });
                    }

                    // Retrieve icon image view.
                    item.mIconImageView = (ImageView)gridViewItemView.findViewById(R.id.service_store_activity_gridview_item_icon_imageview);

                    gridViewItemView.setTag(item);
                }
            }
            else
            {
                // The holder was stored on the cell root when the cell was inflated, so the cast
                // recovers its mask and icon views.
                item = (ServiceStoreActivityGridViewItem)convertView.getTag();
                gridViewItemView = convertView;
            }

            try
            {
                // Set position into mask view tag and wait for event to be triggered.
                if (item.mMaskView != null)
                {
                    // The tag is rewritten on every bind, so a recycled cell reports its new
                    // position when tapped.
                    item.mMaskView.setTag(Integer.valueOf(position));
                }

                // Display service store content image.
                if (mContentJSONArray != null)
                {
                    // Only entries with an image object that has a url load an icon; JSON errors
                    // here are caught and leave the cell as it is.
                    JSONObject jsonObject = mContentJSONArray.getJSONObject(position);
                    if ((jsonObject != null) && (jsonObject.has("image") == true))
                    {
                        JSONObject imageJSONObject = jsonObject.getJSONObject("image");
                        if ((imageJSONObject != null) && (imageJSONObject.has("url") == true))
                        {
                            String urlString = imageJSONObject.getString("url");
                            if ((urlString != null) && (item.mIconImageView != null))
                            {
                                Glide.with(mContext)
                                    .load(urlString)
                                    .into(item.mIconImageView);
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Do nothing.
            }

            // May be null if inflation returned null, since the holder is only set up inside that
            // null check.
            return gridViewItemView;
        }
    }
}
