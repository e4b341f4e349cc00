/*
 * Shows a grid of entertainment-city service providers for the active account, and turns a tap on
 * one into either a product list screen or a web view that launches a single product. onCreate
 * wires the views and calls loadServiceContent, which fetches the providers into
 * mContentJSONArray. The inner adapter reads that array for its count and icons, and
 * reloadUserInterfaceObjects refreshes the grid after each fetch. A tap on an available provider
 * starts a product fetch: more than one product opens EntertainmentCityProductListActivity, while
 * exactly one product with open style 0 goes through a launch request whose answer opens
 * WebBrowserActivity. All three requests share mProgressDialog, and a login prompt starts
 * LoginActivity for a result whose return reloads the providers.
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.support.Callbacks;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.ui.ExpandableHeightGridView;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class EntertainmentCityActivity extends Activity {

    /**
     * Request code passed to startActivityForResult for the login screen. onActivityResult matches
     * on it alone, so the providers reload whatever result code the login screen returns.
     */
    private static final int Action_Login = 101;

    private static final String ServiceProvider_Vsson_UniiqueIdentifier = "M7KUbC";

    /**
     * Set first in onCreate, before any view setup reads it, and used for dialogs, strings,
     * colours and the adapter.
     */
    private Context mContext = null;

    /**
     * Provider array from the last fetch, read directly by the grid adapter. It is null before the
     * first fetch and after any failed, non-zero or unparsable result, which gives the grid zero
     * cells. Grid tap indices index into it.
     */
    private JSONArray mContentJSONArray = null;

    private ServiceStoreContentGridViewDataAdapter mContentGridViewDataAdapter = null;

    private TextView mNavigationTitleTextView = null;
    private TextView mNavigationRightButtonTextView = null;

    private LinearLayout mContentLayout = null;
    private ExpandableHeightGridView mContentGridView = null;

    private LinearLayout mAlertLayout = null;

    /**
     * The one loading dialog shared by every request. Each request dismisses and clears any
     * existing dialog before showing its own, and each callback dismisses it again, so a new
     * request never strands an older dialog on screen.
     */
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can no longer be requested once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.entertainmentcity_activity);

        mContext = this;

        //Setup navigation bar objects.
        mNavigationTitleTextView = (TextView) findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null) {
            mNavigationTitleTextView.setText(Language.getString(mContext,R.string.entertainmentcity_title));
        }

        mNavigationRightButtonTextView = (TextView) findViewById(R.id.navigationbar_rightbutton_textview);
        if (mNavigationRightButtonTextView != null) {
            // The histories button starts invisible. Its touch handler only swaps the text colour
            // between the pressed and normal resources.
            mNavigationRightButtonTextView.setVisibility(View.INVISIBLE);
            mNavigationRightButtonTextView.setText(Language.getString(mContext,R.string.action_histories));
            mNavigationRightButtonTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    TextView textView = null;
                    switch(motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            textView = (TextView) view;
                            textView.setTextColor(mContext.getColor(R.color.navigationbar_button_text_color_pressed));
                            break;
                        case MotionEvent.ACTION_UP:
                            textView = (TextView) view;
                            textView.setTextColor(mContext.getColor(R.color.navigationbar_button_text_color_normal));
                            UserInterfaceUtility.isTouchedUpInside(view, motionEvent);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            textView = (TextView) view;
                            textView.setTextColor(mContext.getColor(R.color.navigationbar_button_text_color_normal));
                            break;
                    }
                    // Returning true for ACTION_DOWN is what keeps the later ACTION_UP and
                    // ACTION_CANCEL events of the same gesture coming to this listener, so the
                    // colour is restored.
                    return true;
                }
            });
        }

        //Setup user interface objects.
        mContentLayout = (LinearLayout) findViewById(R.id.entertainmentcity_activity_content_layout);

        mContentGridView = (ExpandableHeightGridView) findViewById(R.id.entertainmentcity_activity_content_gridview);
        if (mContentGridView != null) {
            mContentGridView.setExpanded(true);
            // The adapter reads the activity's mContentJSONArray directly, so no data is handed
            // over here. It reports zero items until a fetch fills the array.
            mContentGridViewDataAdapter = new ServiceStoreContentGridViewDataAdapter(mContext);
            if (mContentGridViewDataAdapter != null) {
                mContentGridView.setAdapter(mContentGridViewDataAdapter);
            }
        }

        mAlertLayout = (LinearLayout) findViewById(R.id.entertainmentcity_activity_alert_layout);
        if (mAlertLayout != null) {
            mAlertLayout.setVisibility(View.INVISIBLE);
        }

        // Shows the content layout and hides the alert layout before any data exists. The grid is
        // empty at this point because the array is still null.
        reloadUserInterfaceObjects();

        //Load service content.
        loadServiceContent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // Any return from the login screen, cancelled or not, retries the load. If there is still
        // no active account, loadServiceContent returns without doing anything.
        if (requestCode == Action_Login)
        {
            loadServiceContent();
        }
    }

    /**
     * First step of the flow. With no AccountManager or no active account it returns before any
     * dialog is shown and leaves the grid as it was.
     */
    private void loadServiceContent()
    {
        Account account = null;

        //Get active account.
        AccountManager accountManager = AccountManager.getInstance(mContext);
        if (accountManager != null) {
            account = accountManager.activeAccount();
        }else{
            account = null;
        }

        if (account == null)
        {
            return;
        }

        // Clears a leftover dialog first; overwriting the field without dismissing would lose the
        // only reference to a dialog still on screen.
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        //Display progress dialog.
        mProgressDialog = ProgressDialog.show(mContext,null,Language.getString(mContext,R.string.dialog_message_loading));

        //Request entertainment city service providers.
        account.requestEntertainmentCityServiceProviders(new Callbacks.FinishedCallback() {
            @Override
            public void finished(int resultCode, String resultDescription) {
                if (mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // Cleared before parsing, so every outcome other than a successful parse leaves
                // the grid empty instead of showing stale providers. That covers a login error, a
                // non-zero code, a null body, malformed JSON and a missing "data" key.
                mContentJSONArray = null;

                // Either of these two codes shows the login prompt, and any other non-zero code
                // just empties the grid. For example, -1001 shows the dialog and then the reload
                // below binds zero cells.
                if ((resultCode == -1003)||(resultCode == -1001))
                {
                    displayNotLoggedInAlertDialog();
                }else{
                    //Load entertainment city service providers.
                    if (resultCode == 0)
                    {
                        if (resultDescription != null)
                        {
                            try {
                                // The body is expected to be an object whose "data" key holds the
                                // provider array; {"data":[{...},{...}]} gives a grid of two
                                // cells. Parse errors are swallowed and leave the array null.
                                JSONObject resultJSONObject = new JSONObject(resultDescription);
                                //Get response contents array.
                                if (resultJSONObject.has("data"))
                                {
                                    mContentJSONArray = resultJSONObject.getJSONArray("data");
                                }
                            }catch(Exception ex){}
                        }
                    }
                }

                // Runs on every outcome, the login-error path included, so notifyDataSetChanged
                // picks up the new or cleared array.
                reloadUserInterfaceObjects();
            }
        });
    }

    /**
     * Resets the visibility to content shown and alert hidden. It then makes the grid ask getCount
     * again and rebind its visible cells.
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
     * itemIndex comes from the mask-view tag set in getView. An item without "is_available" is
     * ignored, 1 continues to the product fetch, and any other integer shows the coming-soon
     * toast. An index past the end of the array, or a non-numeric flag, throws and is swallowed
     * here.
     */
    private void onServiceStoreContentGridViewItemClicked(int itemIndex)
    {
        if (mContentJSONArray != null)
        {
            try
            {
                JSONObject itemJSONObject = mContentJSONArray.getJSONObject(itemIndex);
                if ((itemJSONObject != null)&&(itemJSONObject.has("is_available")))
                {
                    if (itemJSONObject.getInt("is_available") != 1)
                    {
                        //Service not prepared, should display toast.
                        displayServiceNotReadyToast();
                    }else {
                        requestEntertainmentServiceProviderProductList(itemJSONObject);
                    }
                }
            }catch (Exception ex){}
        }
    }

    private void displayServiceNotReadyToast()
    {
        Toast toast = null;

        toast = Toast.makeText(mContext, Language.getString(mContext, R.string.dialog_message_comingsoon), Toast.LENGTH_SHORT);
        if (toast != null)
        {
            toast.show();
        }
    }

    /**
     * Hands the whole provider object to the list screen as a JSON string under
     * "Bundle_ServiceProviderJSONString", which the receiver has to parse back. A null provider
     * returns without starting anything.
     */
    private void startEntertainmentCityProductListActivity(JSONObject serviceProviderJSONObject) {
        if (serviceProviderJSONObject == null)
        {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, EntertainmentCityProductListActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("Bundle_ServiceProviderJSONString",serviceProviderJSONObject.toString());
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * A fresh dialog is built on each call. The positive button opens login for a result, and the
     * negative button finishes this activity.
     */
    private void displayNotLoggedInAlertDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Language.getString(mContext,R.string.dialog_title_error));
        builder.setMessage(Language.getString(mContext,R.string.dialog_message_needtologin));
        builder.setPositiveButton(Language.getString(mContext,R.string.action_gotosettings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startLoginActivity();
            }
        });
        builder.setNegativeButton(Language.getString(mContext,R.string.action_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        if (dialog != null)
        {
            dialog.show();
        }
    }

    public void startLoginActivity()
    {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivityForResult(intent,Action_Login);
    }

    /**
     * Second step after the availability check. It needs an active account and a readable
     * "unique_id" on the provider; if any piece is missing it returns before a dialog appears, so
     * the tap has no visible effect.
     */
    private void requestEntertainmentServiceProviderProductList(JSONObject serviceProviderJSONObject)
    {
        Account account = null;
        AccountManager accountManager = null;

        //Get active account.

        accountManager = AccountManager.getInstance(mContext);
        if (accountManager != null) {
            account = accountManager.activeAccount();
        }else{
            account = null;
        }

        if (account == null)
        {
            return;
        }

        if (serviceProviderJSONObject == null)
        {
            return;
        }

        String providerIdentifier = null;

        if (serviceProviderJSONObject.has("unique_id"))
        {
            try {
                providerIdentifier = serviceProviderJSONObject.getString("unique_id");
            }catch(Exception ex)
            {
                providerIdentifier = null;
            }
        }else{
            providerIdentifier = null;
        }

        if (providerIdentifier == null)
        {
            return;
        }

        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        //Display progress dialog.
        mProgressDialog = ProgressDialog.show(mContext,null,Language.getString(mContext,R.string.dialog_message_loading));
        account.requestEntertainmentCityServiceProviderProducts(providerIdentifier, new Callbacks.FinishedCallback() {
            @Override
            public void finished(int resultCode, String resultDescription) {

                if (mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                if (resultCode == 0)
                {
                    if (resultDescription != null)
                    {
                        try {
                            JSONObject resultJSONObject = new JSONObject(resultDescription);
                            if (resultJSONObject.has("data"))
                            {
                                JSONArray dataJSONArray = resultJSONObject.getJSONArray("data");
                                if (dataJSONArray != null)
                                {
                                    // Branches on the product count. For example, 3 products open
                                    // the list screen with the provider, exactly 1 product is
                                    // handled directly, and 0 products or a missing "data" key
                                    // open nothing and only refresh the grid.
                                    if (dataJSONArray.length() > 1)
                                    {
                                        startEntertainmentCityProductListActivity(serviceProviderJSONObject);
                                    }else if (dataJSONArray.length() == 1)
                                    {
                                        JSONObject dataItemJSONObject = dataJSONArray.getJSONObject(0);
                                        if (dataItemJSONObject != null)
                                        {
                                            processSingleEntertainmentProduct(serviceProviderJSONObject,dataItemJSONObject);
                                        }
                                    }
                                }
                            }
                        }catch(Exception ex){}
                    }
                }

                // The provider array is unchanged here, but the call still rebinds the cells and
                // resets layout visibility on every outcome.
                reloadUserInterfaceObjects();
            }
        });
    }

    /**
     * Only a product with "item_target_open_style" equal to 0 moves on to the launch request. A
     * missing key or any other value does nothing.
     */
    private void processSingleEntertainmentProduct(JSONObject serviceProviderJSONObject, JSONObject productJSONObject)
    {
        int targetOpenStyle = -1;

        if (productJSONObject == null)
        {
            return;
        }

        try {
            if ((productJSONObject != null)&&(productJSONObject.has("item_target_open_style")))
            {
                targetOpenStyle = productJSONObject.getInt("item_target_open_style");
                if (targetOpenStyle == 0)
                {

                    requestEntertainmentCityLaunchGame(serviceProviderJSONObject,productJSONObject);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Final step for a single product. It sends the provider's "unique_id" (null if the provider
     * lacks one), the product's "unique_id" and a null third argument. The callback reads the
     * launch target from the response, not from the product passed in.
     */
    private void requestEntertainmentCityLaunchGame(JSONObject serviceProviderJSONObject, JSONObject productJSONObject)
    {
        //Get active account.
        Account account = null;
        AccountManager accountManager = null;
        accountManager = AccountManager.getInstance(mContext);
        if (accountManager != null) {
            account = accountManager.activeAccount();
            if (account != null)
            {
                if (account.isLoggedIn().booleanValue())
                {

                }
            }
        }

        String providerIdentifier = null;
        if ((serviceProviderJSONObject != null)&&(serviceProviderJSONObject.has("unique_id")))
        {
            try {
                providerIdentifier = serviceProviderJSONObject.getString("unique_id");
            }catch(Exception ex)
            {
                providerIdentifier = null;
            }
        }else{
            providerIdentifier = null;
        }

        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        //Display progress dialog.
        mProgressDialog = ProgressDialog.show(mContext,null,Language.getString(mContext,R.string.progress_message_authenticating));

        try {
            // The product's "unique_id" is read inside this try, so a product without one throws
            // before the request is sent, and the exception is swallowed by the outer catch.
            account.requestEntertainmentCityLaunchGame(providerIdentifier, productJSONObject.getString("unique_id"), null, new Callbacks.FinishedCallback() {
                @Override
                public void finished(int resultCode, String resultDescription) {

                    // These locals shadow the method parameter of the same name. From here on, the
                    // product is the "data" object of the launch response.
                    int targetOpenStyle = -1;
                    JSONObject productJSONObject = null;

                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }

                    if (resultCode == 0) {
                        if (resultDescription != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultDescription);

                                if (jsonObject.has("data")) {
                                    productJSONObject = jsonObject.getJSONObject("data");

                                    if ((productJSONObject != null) && (productJSONObject.has("item_target_open_style"))) {
                                        targetOpenStyle = productJSONObject.getInt("item_target_open_style");
                                        // Opens the browser only when all three hold: the response
                                        // product has open style 0, the provider has "item_name"
                                        // (used as the title) and the response has
                                        // "item_target_link_url". Otherwise nothing follows the
                                        // dialog dismissal. Unlike the other callbacks, this one
                                        // does not call reloadUserInterfaceObjects.
                                        if (targetOpenStyle == 0) {
                                            if ((serviceProviderJSONObject != null) && (serviceProviderJSONObject.has("item_name"))) {
                                                if ((productJSONObject != null) && (productJSONObject.has("item_target_link_url"))) {
                                                    startWebBrowserActivty(serviceProviderJSONObject.getString("item_name"), productJSONObject.getString("item_target_link_url"), null);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            });
        }catch (Exception ex){}
    }

    /**
     * The arguments are copied into final locals so the anonymous Runnable can capture them.
     * runOnUiThread runs the block at once when already on the UI thread and posts it otherwise,
     * so callers on any thread can start the screen.
     */
    private void startWebBrowserActivty(String title, String URLString, JSONArray customCookieArray)
    {
        final String finalTitle = title;
        final String finalURLString = URLString;
        final JSONArray finalCustomCookieArray = customCookieArray;

        this.runOnUiThread(new Runnable() {
            @Override
                public void run() {

            Intent intent = new Intent();
            intent.setClass(EntertainmentCityActivity.this, WebBrowserActivity.class);

            Bundle bundle = new Bundle();
            // Extras for the browser: navigation bar hidden, a title and the URL to open. The
            // cookie array is added as its JSON string only when it is non-null, and the shown
            // caller always passes null.
            bundle.putBoolean("Bundle_ShowNavigationBar",false);
            bundle.putString("Bundle_Title", finalTitle);
            bundle.putString("Bundle_OpenURL", finalURLString);

            if (finalCustomCookieArray != null)
            {
                bundle.putString("Bundle_CustomCookieArrayString",finalCustomCookieArray.toString());
            }

            intent.putExtras(bundle);

            startActivity(intent);
                    }
        });
    }

    /**
     * Builds the grid cells straight from the outer mContentJSONArray. getItem returns null and
     * getItemId returns 0, so taps find their item by the position stored in each mask view's tag
     * instead.
     */
    private class ServiceStoreContentGridViewDataAdapter extends BaseAdapter {

        /**
         * Shadows the activity's mContext and holds the context passed to the constructor, which
         * is used for inflation and Glide.
         */
        private Context mContext = null;

        private LayoutInflater mLayoutInflater = null;

        public ServiceStoreContentGridViewDataAdapter(Context context)
        {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {

            if (mContentJSONArray != null)
            {
                return mContentJSONArray.length();
            }else{
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * New cells inflate the layout, attach the mask touch handler once and keep their views in
         * a holder stored as the cell's tag. Recycled cells reuse that holder, and both paths then
         * rebind the position tag and the icon.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ServiceStoreActivityGridViewItem item = null;
            if (convertView == null) {

                item = new ServiceStoreActivityGridViewItem();

                view = mLayoutInflater.inflate(R.layout.entertainmentcity_activity_gridview_item, null);
                if (view != null) {
                    item.mMaskView = view.findViewById(R.id.entertainmentcity_activity_gridview_item_mask_view);
                    if (item.mMaskView != null) {
                        item.mMaskView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                Integer itemIndex = null;
                                switch(motionEvent.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        // The mask overlay acts as the press highlight: alpha 0.4
                                        // on press and back to 0 on release or cancel. Returning
                                        // true keeps ACTION_UP coming to this listener.
                                        view.setAlpha(0.4f);
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        view.setAlpha(0.0f);
                                        if (UserInterfaceUtility.isTouchedUpInside(view,motionEvent))
                                        {
                                            // The tag is read at release time, so a recycled cell
                                            // reports the position from its most recent bind
                                            // rather than the position it was created for.
                                            itemIndex = (Integer) view.getTag();
                                            if (itemIndex != null)
                                            {
                                                onServiceStoreContentGridViewItemClicked(itemIndex.intValue());
                                            }
                                        }
                                        break;
                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_OUTSIDE:
                                        view.setAlpha(0.0f);
                                        break;
                                }
                                return true;
                            }
                        });
                    }

                    item.mIconImageView = (ImageView) view.findViewById(R.id.entertainmentcity_activity_gridview_item_icon_imageview);

                    view.setTag(item);
                }
            }else{
                view = convertView;
                item = (ServiceStoreActivityGridViewItem) view.getTag();
            }

            try
            {
                if (item.mMaskView != null)
                {
                    // Rewritten on every bind, which is what keeps the tap index in step with cell
                    // recycling.
                    item.mMaskView.setTag(Integer.valueOf(position));
                }

                // The icon URL is read from the item's image.url, as in {"image":{"url":"..."}}.
                // Any missing key or type error is swallowed, and the cell is still returned.
                JSONObject itemJSONObject = mContentJSONArray.getJSONObject(position);
                if ((itemJSONObject != null)&&(itemJSONObject.has("image")))
                {
                    JSONObject imageJSONObject = itemJSONObject.getJSONObject("image");
                    if ((imageJSONObject != null)&&(imageJSONObject.has("url")))
                    {
                        if (item.mIconImageView != null)
                        {
                            // Glide loads asynchronously into the view, keyed to the activity
                            // context passed to the adapter.
                            Glide.with(mContext).load(imageJSONObject.getString("url")).into(item.mIconImageView);
                        }
                    }
                }
            }catch (Exception ex){}
            return view;
        }
    }

    /**
     * Holder stored in each cell's tag so a recycled cell finds its mask and icon views without
     * calling findViewById again.
     */
    private class ServiceStoreActivityGridViewItem {

        public View mMaskView = null;
        public ImageView mIconImageView = null;

        public ServiceStoreActivityGridViewItem()
        {

        }
    }
}
