/*
 * Lists the top-up service providers fetched for the active account and starts the matching flow
 * when one is tapped. onCreate wires a ListView to an inner adapter that reads the shared
 * mContentJSONArray. It then calls loadServiceContent, which requests the providers, stores the
 * response's "data" array there and calls reloadUserInterfaceObjects to refresh and resize the
 * list. A touch listener on each row reports its position to onListViewItemSelected, which either
 * shows a coming-soon toast or launches a follow-up activity, based on the provider's availability
 * and unique_id. When product selection returns RESULT_OK, this activity finishes too.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.support.Callbacks;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;
import com.gartenix.lagoonatv.utility.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopUpActivity extends Activity
{
    /**
     * Request code for the points card screen; onActivityResult has no case for it, so its result
     * is ignored.
     */
    private static final int Action_DisplayTopUpPointsCardActivity = 1001;
    /**
     * Request code for TopUpSelectProductActivity, matched in onActivityResult.
     */
    public static final int Action_SelectProduct = 101;
    public static final int Action_TopUpiPay88Customized = 102;

    private Context mContext = null;
    /**
     * Provider array from the last response, shared with the adapter. It is null until loaded and
     * reset to null on any failed or unparsable response, which shows an empty list.
     */
    private JSONArray mContentJSONArray = null;

    private TopUpActivityListViewDataAdapter mListViewDataAdapter = null;

    // User interface objects

    private TextView mNavigationTitleTextView = null;
    private LinearLayout mContentLayout = null;
    private ListView mListView = null;
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.topup_activity);
        mContext = this;

        mNavigationTitleTextView = (TextView) findViewById(R.id.navigationbar_title_textview);
        if (mNavigationTitleTextView != null)
        {
            mNavigationTitleTextView.setText(Language.getString(mContext, R.string.topup_title));
        }

        mContentLayout = (LinearLayout) findViewById(R.id.topup_activity_content_layout);
        mListView = (ListView) findViewById(R.id.topup_activity_content_listview);
        if (mListView != null)
        {
            mListView.setDivider(null);
            mListView.setDividerHeight(0);

            mListViewDataAdapter = new TopUpActivityListViewDataAdapter(mContext);
            if (mListViewDataAdapter != null)
            {
                mListView.setAdapter(mListViewDataAdapter);
            }
        }

        // Runs before any data exists, so the list starts with zero rows and zero height.
        reloadUserInterfaceObjects();

        loadServiceContent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful product selection closes this screen; other request codes or result
        // codes leave it open.
        switch (requestCode)
        {
            case Action_SelectProduct:
            {
                if (resultCode == RESULT_OK)
                {
                    finish();
                }

                break;
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Dismissing here keeps the dialog window from outliving the activity. The field is
        // nulled, so a late callback skips its own dismiss.
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        super.onDestroy();
    }

    private void loadServiceContent()
    {
        Account account = null;
        AccountManager accountManager = AccountManager.getInstance(mContext);
        if (accountManager != null)
        {
            account = accountManager.activeAccount();
        }

        if (account == null)
        {
            return;
        }

        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));
        account.requestTopupServiceProviders(new Callbacks.FinishedCallback() {
            // Status 0 is treated as success; any other status, or a body without "data", leaves
            // the array null.
            @Override
            public void finished(int statusCode, String responseString)
            {
                if (mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                Log.e("TopUpAct", "requestTopupServiceProviders = " + statusCode);

                if (responseString != null)
                {
                    Log.e("TopUpAct", responseString);
                }

                // Cleared first so a failed reload shows no rows instead of stale ones.
                mContentJSONArray = null;
                if (statusCode == 0)
                {
                    if (responseString != null)
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(responseString);
                            Log.e("R","p1");
                            if (jsonObject.has("data"))
                            {
                                Log.e("R","p2");
                                // getJSONArray throws if "data" is not an array, and the catch
                                // then leaves the field null.
                                mContentJSONArray = jsonObject.getJSONArray("data");
                                Log.e("R","p3 = "+mContentJSONArray.toString());
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                // Called on every outcome, so the list reflects the response whether it is empty
                // or not.
                reloadUserInterfaceObjects();
            }
        });
    }

    /**
     * Shows the content layout, rebinds the rows and sets the list height so that every row fits.
     */
    private void reloadUserInterfaceObjects()
    {
        if (mContentLayout != null)
        {
            mContentLayout.setVisibility(View.VISIBLE);
        }

        if (mListViewDataAdapter != null)
        {
            mListViewDataAdapter.notifyDataSetChanged();
        }

        if (mListView != null)
        {
            // Size the list to show all items without scrolling
            ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
            if (layoutParams != null)
            {
                // Assumes all rows share row 0's measured height. For example, a 120 px row and 5
                // providers give 600 px. With a count of 0 the product is 0 whatever the helper
                // measures.
                layoutParams.height = (Utility.getListViewItemMeasureHeight(mContext, mListViewDataAdapter, 0) * mListViewDataAdapter.getCount());
                mListView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Row adapter reading mContentJSONArray from the enclosing activity. getCount follows that
     * array, while getItem and getItemId return fixed values because selection goes through the
     * row touch listener rather than the ListView.
     */
    private class TopUpActivityListViewDataAdapter extends BaseAdapter
    {
        private Context mContext = null;
        private LayoutInflater mLayoutInflater = null;

        public TopUpActivityListViewDataAdapter(Context context)
        {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount()
        {
            if (mContentJSONArray != null)
            {
                return mContentJSONArray.length();
            }

            return 0;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            PurchaseActivityListViewItem listViewItem = null;

            // Inflates and wires a row only when no recycled view is offered; otherwise the holder
            // stored in the view's tag is reused.
            if (v == null)
            {
                listViewItem = new PurchaseActivityListViewItem();
                v = mLayoutInflater.inflate(R.layout.topup_activity_listview_item, null);

                if (v != null)
                {
                    listViewItem.mBackgroundImageView = (ImageView) v.findViewById(R.id.topup_activity_listview_item_background_imageview);
                    if (listViewItem.mBackgroundImageView != null)
                    {
                        // Attached once per inflated row. It reads the position from the view's
                        // tag at touch time, so a recycled row reports the position it was last
                        // bound to.
                        listViewItem.mBackgroundImageView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event)
                            {
                                // Highlights on down, clears on cancel or up, and acts only when
                                // the finger lifts inside the view.
                                int actionMasked = event.getAction();
                                switch (actionMasked)
                                {
                                    case MotionEvent.ACTION_DOWN :
                                    {
                                        ((ImageView) view).setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_selected_color));
                                        break;
                                    }

                                    case MotionEvent.ACTION_MOVE :
                                    {
                                        break;
                                    }

                                    case MotionEvent.ACTION_CANCEL :
                                    case MotionEvent.ACTION_OUTSIDE :
                                    {
                                        ((ImageView) view).setBackgroundColor(Color.TRANSPARENT);
                                        break;
                                    }

                                    case MotionEvent.ACTION_UP :
                                    {
                                        ((ImageView) view).setBackgroundColor(Color.TRANSPARENT);

                                        boolean touchedUpInside = UserInterfaceUtility.isTouchedUpInside(view, event);
                                        if (touchedUpInside)
                                        {
                                            Integer number = (Integer) view.getTag();
                                            if (number != null)
                                            {
                                                onListViewItemSelected(number.intValue());
                                            }
                                        }
                                        break;
                                    }
                                }

                                // Returning true consumes every event, including the down, so this
                                // listener receives the rest of the gesture.
                                return true;
                            }
                        });
                    }

                    listViewItem.mIconImageView = (ImageView) v.findViewById(R.id.topup_activity_listview_item_icon_imageview);
                    listViewItem.mTitleTextView = (TextView) v.findViewById(R.id.topup_activity_listview_item_title_textview);

                    v.setTag(listViewItem);
                }
            }
            else
            {
                listViewItem = (PurchaseActivityListViewItem) v.getTag();
            }

            try
            {
                if (listViewItem.mBackgroundImageView != null)
                {
                    // Refreshed on every bind so the touch listener sees this row's current
                    // position.
                    listViewItem.mBackgroundImageView.setTag(Integer.valueOf(position));
                }

                // Missing keys are skipped; a malformed entry throws into the empty catch, and the
                // row is returned as it stands.
                JSONObject jsonObject = mContentJSONArray.getJSONObject(position);
                if (jsonObject != null)
                {
                    if (jsonObject.has("image"))
                    {
                        JSONObject secondJSONObject = jsonObject.getJSONObject("image");
                        if (secondJSONObject != null)
                        {
                            if (secondJSONObject.has("url"))
                            {
                                if (listViewItem.mIconImageView != null)
                                {
                                    // Glide loads the icon asynchronously from the entry's
                                    // image.url.
                                    Glide.with(mContext).load(secondJSONObject.getString("url")).into(listViewItem.mIconImageView);
                                }
                            }
                        }
                    }

                    if (jsonObject.has("item_name"))
                    {
                        if (listViewItem.mTitleTextView != null)
                        {
                            listViewItem.mTitleTextView.setText(jsonObject.getString("item_name"));
                        }
                    }
                }
            }
            catch (Exception e)
            {

            }

            return v;
        }
    }

    /**
     * Acts on a tapped provider. It checks the position against the current array length first, so
     * a stale tag cannot index past the end.
     */
    private void onListViewItemSelected(int position)
    {
        if (mContentJSONArray != null)
        {
            if (position < mContentJSONArray.length())
            {
                try
                {
                    JSONObject jsonObject = mContentJSONArray.getJSONObject(position);
                    if (jsonObject != null)
                    {
                        // A missing is_available counts as 0, meaning not ready.
                        int isAvailable = 0;
                        if (jsonObject.has("is_available"))
                        {
                            isAvailable = jsonObject.getInt("is_available");
                        }

                        // Values other than 0 and 1 do nothing.
                        switch (isAvailable)
                        {
                            case 0:
                            {
                                displayServiceNotReadyToast();
                                break;
                            }

                            case 1:
                            {
                                if (jsonObject.has("unique_id"))
                                {
                                    String uniqueID = jsonObject.getString("unique_id");
                                    if (uniqueID != null)
                                    {
                                        // The one fixed id opens the points card screen; every
                                        // other id goes to product selection with the full
                                        // provider entry.
                                        switch (uniqueID)
                                        {
                                            case "9XXs0R" : startTopUpPointsCardActivity(); break;
                                            default : displayTopupSelectProductActivity(jsonObject); break;
                                        }
                                    }
                                }

                                break;
                            }
                        }
                    }
                }
                catch (Exception e)
                {

                }
            }
        }
    }

    /**
     * View holder cached in each row's tag, so the child views are looked up once per inflated
     * row.
     */
    private class PurchaseActivityListViewItem
    {
        public ImageView mBackgroundImageView = null;
        public ImageView mIconImageView = null;
        public TextView mTitleTextView = null;
    }

    /**
     * Needs the entry's unique_id; if it is missing or unreadable, the method returns without
     * launching. Otherwise it passes the id as Bundle_ServiceProviderUniqueIdentifier and waits
     * for a result under Action_TopUpiPay88Customized.
     */
    private void displayTopUpiPay88CustomizedActivity(JSONObject jsonObject)
    {
        String uniqueIdentifier = null;

        if (jsonObject != null)
        {
            if (jsonObject.has("unique_id"))
            {
                try
                {
                    uniqueIdentifier = jsonObject.getString("unique_id");
                }
                catch (Exception e)
                {

                }
            }
        }

        if (uniqueIdentifier == null)
        {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(TopUpActivity.this, TopupiPay88CustomizedPaymentActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("Bundle_ServiceProviderUniqueIdentifier", uniqueIdentifier);
        intent.putExtras(bundle);
        startActivityForResult(intent, Action_TopUpiPay88Customized);
    }

    private void displayTopupSelectProductActivity(JSONObject jsonObject)
    {
        if (jsonObject == null)
        {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(TopUpActivity.this, TopUpSelectProductActivity.class);

        Bundle bundle = new Bundle();
        // Provider type 2 and the entry's JSON text are the inputs TopUpSelectProductActivity
        // receives. A RESULT_OK from it closes this screen through onActivityResult.
        bundle.putInt("Bundle_TopupServiceProviderType", 2);
        bundle.putString("Bundle_TopupServiceProviderJSONString", jsonObject.toString());
        intent.putExtras(bundle);
        startActivityForResult(intent, Action_SelectProduct);
    }

    private void displayServiceNotReadyToast()
    {
        // Shown for providers whose is_available is 0 or missing.
        Toast toast = Toast.makeText(mContext, Language.getString(mContext, R.string.dialog_message_comingsoon), Toast.LENGTH_SHORT);
        if (toast != null)
        {
            toast.show();
        }
    }

    /**
     * Launches with no extras, and its request code is not handled when it returns.
     */
    private void startTopUpPointsCardActivity()
    {
        Intent intent = new Intent();
        intent.setClass(TopUpActivity.this, TopUpPointsCardActivity.class);
        startActivityForResult(intent, Action_DisplayTopUpPointsCardActivity);
    }
}
