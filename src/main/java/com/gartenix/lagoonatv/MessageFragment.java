/*
 * Shows a fixed list of seven help topics in a ListView and lets the user open each topic's PDF
 * guide or video. onCreateView builds the topics as JSON objects in mListViewContentArrayList. The
 * inner adapter reads that list directly and tags each row layout with its position. Releasing a
 * touch on a row passes that position to onListViewSelectedItem, which opens a two-entry dialog:
 * read the guideline through a web viewer, or play a video in VideoPlayerActivity. A navigation
 * bar on top opens MainFragmentActivity's slide menu while mAction is Action_Display. onCreateView
 * must run before the other methods, because it fills the list and looks up the views they use.
 */
package com.gartenix.lagoonatv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fragment that owns the topic list, the navigation bar views and the display/edit mode; its inner
 * adapter and touch listeners call back into its private methods.
 */
public class MessageFragment extends Fragment {
    /**
     * These seven keys are each topic's unique_id. getView maps them to icons, and
     * displayDocumentViewerActivity decides which of them open a document. The PDF and video
     * addresses use them as file names, so each key must stay distinct for the string switches to
     * tell the topics apart.
     */
    private final static String Item_Document_RegisterYourAccount = "H9MNhB3F";
    private final static String Item_Document_TopUpFromWing = "7BOS3IVH";
    private final static String Item_Document_WingAuthentication = "9gvgdgwl";
    private final static String Item_Document_ProfileSetUp = "0mGY6dwk";
    private final static String Item_Document_BuyPackage = "1C23xXoW";
    private final static String Item_Document_WalletTransferToPlayGamingOnline = "wKULZWQB";
    private final static String Item_Document_WithdrawalBalanceToWingAccount = "eOWbn9Az";

    /**
     * Stored in every topic under "open_type"; all seven topics are given OpenType_PDF.
     */
    private final static int OpenType_WebURL = 1;
    private final static int OpenType_PDF = 2;

    /**
     * mAction holds one of these values. The left button opens the slide menu only under
     * Action_Display, and each click on the right text button flips between the two.
     */
    private final static int Action_Display = 0;
    private final static int Action_Edit = 1;

    private Context mContext = null;
    private int mAction = Action_Display;

    /**
     * Filled once per onCreateView and read by index from the adapter and from
     * onListViewSelectedItem, so ListView positions must index this list directly.
     */
    private ArrayList<JSONObject> mListViewContentArrayList = null;

    private View mMainView = null;
    private TextView mNavigationTitleTextView = null;
    private ImageView mNavigationLeftButtonImageView = null;
    private TextView mNavigationLeftButtonTextView = null;
    private ImageView mNavigationRightButtonImageView = null;
    private TextView mNavigationRightButtonTextView = null;
    private RelativeLayout mContentLayout = null;
    private ListView mListView = null;

    private MessageFragmentListViewDataAdapter mListViewDataAdapter = null;
    private boolean[] mListViewSelectionArray = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is recreated on every view creation, so rebuilding the view never duplicates
        // topics. If any put throws, the empty catch swallows it, and the list keeps only the
        // topics added before the failure, so fewer rows appear.
        mListViewContentArrayList = new ArrayList<>();
        if(mListViewContentArrayList != null) {
            try {
                JSONObject registerAccount = new JSONObject();
                registerAccount.put("unique_id", Item_Document_RegisterYourAccount);
                registerAccount.put("open_type", OpenType_PDF);
                registerAccount.put("item_datetime", "2018-07-15 00:00:00");
                registerAccount.put("item_name", "REGISTER HARBOR ACCOUNT");
                registerAccount.put("item_description", "Valid phone number is required to register an account with Harbor. System will send validation code vis sms to phone number that use for registering Harbor Account");
                mListViewContentArrayList.add(registerAccount);

                JSONObject topupAccount = new JSONObject();
                topupAccount.put("unique_id", Item_Document_TopUpFromWing);
                topupAccount.put("open_type", OpenType_PDF);
                topupAccount.put("item_datetime", "2018-07-15 00:00:00");
                topupAccount.put("item_name", "WALLET TOP UP USING WING ACCOUNT");
                topupAccount.put("item_description", "Valid Wing Account number and 6 digit security code are used for toping up balance to Harbor Wallet. Please make sure you already  create 6 digits security code from your wing account using Wing App.");
                mListViewContentArrayList.add(topupAccount);

                JSONObject wingSecurityCode = new JSONObject();
                wingSecurityCode.put("unique_id", Item_Document_WingAuthentication);
                wingSecurityCode.put("open_type", OpenType_PDF);
                wingSecurityCode.put("item_datetime", "2018-07-15 00:00:00");
                wingSecurityCode.put("item_name", "CREATE 6 DIGITS SECURITY CODE IN WING APP");
                wingSecurityCode.put("item_description", "This tutorial will guide you how to create 6 digits security code inside Wing App. This require to have Wing Account, and Wing App already installed on your phone. Valid Wing Account and 6 Digits Security code are required to do top up to Harbor Wallet");
                mListViewContentArrayList.add(wingSecurityCode);

                JSONObject profileSetting = new JSONObject();
                profileSetting.put("unique_id", Item_Document_ProfileSetUp);
                profileSetting.put("open_type", OpenType_PDF);
                profileSetting.put("item_datetime", "2018-07-15 00:00:00");
                profileSetting.put("item_name", "PROFILE SETUP");
                profileSetting.put("item_description", "Profile setup is important for our policy and privacy and also for subscription condition. Base on your profile, our system will verify whether you are eligible to enter to Game Zone, and 18+ channel.");
                mListViewContentArrayList.add(profileSetting);

                JSONObject buyingPackage = new JSONObject();
                buyingPackage.put("unique_id", Item_Document_BuyPackage);
                buyingPackage.put("open_type", OpenType_PDF);
                buyingPackage.put("item_datetime", "2018-07-15 00:00:00");
                buyingPackage.put("item_name", "BUY PACKAGE LIVE TV & VOD");
                buyingPackage.put("item_description", "This tutorial will guide you how to buy Live TV and VOD Package. This package will unlock all 85 TV Channel and all VOD Content for your subscription. ");
                mListViewContentArrayList.add(buyingPackage);

                JSONObject walletTransferToGamingOnline = new JSONObject();
                walletTransferToGamingOnline.put("unique_id", Item_Document_WalletTransferToPlayGamingOnline);
                walletTransferToGamingOnline.put("open_type", OpenType_PDF);
                walletTransferToGamingOnline.put("item_datetime", "2018-07-15 00:00:00");
                walletTransferToGamingOnline.put("item_name", "WALLET TRANSFER DEPOSIT TO GAME ZONE");
                walletTransferToGamingOnline.put("item_description", "This tutorial will let you know how to deposit to any game product before you are able to place your betting");
                mListViewContentArrayList.add(walletTransferToGamingOnline);

                JSONObject withdrawalBalanceToWingAccount = new JSONObject();
                withdrawalBalanceToWingAccount.put("unique_id", Item_Document_WithdrawalBalanceToWingAccount);
                withdrawalBalanceToWingAccount.put("open_type", OpenType_PDF);
                withdrawalBalanceToWingAccount.put("item_datetime", "2018-07-15 00:00:00");
                withdrawalBalanceToWingAccount.put("item_name", "WALLET TRANSFER WITHDRAWAL FROM GAME ZONE");
                withdrawalBalanceToWingAccount.put("item_description", "This tutorial will let you know how to withdraw back your balance from game product after you win your betting");
                mListViewContentArrayList.add(withdrawalBalanceToWingAccount);
            } catch (Exception ex) {

            }
        }

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself. The context taken from the inflated view serves resources, strings,
        // the adapter and the dialog.
        mMainView = inflater.inflate(R.layout.message_fragment, container, false);
        if(mMainView != null) {
            mContext = mMainView.getContext();

            mNavigationTitleTextView = (TextView)mMainView.findViewById(R.id.navigationbar_title_textview);
            if(mNavigationTitleTextView != null) {
                mNavigationTitleTextView.setText(Language.getString(mContext, R.string.message_title));
            }
            mNavigationLeftButtonImageView = (ImageView)mMainView.findViewById(R.id.navigationbar_leftbutton_imageview);
            if(mNavigationLeftButtonImageView != null) {
                mNavigationLeftButtonImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.navigation_menu));
                // Dims the icon to half alpha while pressed and restores it on cancel, outside or
                // release; only a release inside the view's bounds counts as a tap. Returning true
                // consumes every event, so the view keeps receiving the gesture through ACTION_UP.
                mNavigationLeftButtonImageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                ((ImageView)v).setAlpha(0.50f);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                ((ImageView)v).setAlpha(1.0f);
                                break;
                            case MotionEvent.ACTION_UP:
                                ((ImageView)v).setAlpha(1.0f);

                                if(UserInterfaceUtility.isTouchedUpInside(v, event)) {
                                    // Under Action_Edit a tap only restores the alpha and opens
                                    // nothing.
                                    if(mAction == Action_Display) {
                                        ((MainFragmentActivity) MainFragmentActivity.gActivity).displaySlideMenu();
                                    }
                                }
                                break;
                        }
                        return true;
                    }
                });
            }

            mNavigationLeftButtonTextView = (TextView)mMainView.findViewById(R.id.navigationbar_leftbutton_textview);

            mNavigationRightButtonImageView = (ImageView)mMainView.findViewById(R.id.navigationbar_rightbutton_imageview);
            mNavigationRightButtonTextView = (TextView)mMainView.findViewById(R.id.navigationbar_rightbutton_textview);
            if(mNavigationRightButtonTextView != null) {
                // Each click flips mAction to the other mode, then reloadUserInterfaceObjects
                // redraws the navigation bar for the new mode.
                mNavigationRightButtonTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch(mAction) {
                            case Action_Display:
                                mAction = Action_Edit;
                                break;
                            case Action_Edit:
                                mAction = Action_Display;
                                break;
                        }
                        reloadUserInterfaceObjects();
                    }
                });
            }

            mContentLayout = (RelativeLayout)mMainView.findViewById(R.id.message_fragment_content_layout);

            mListView = (ListView)mMainView.findViewById(R.id.message_fragment_content_content_listview);
            if(mListView != null) {
                // With dividers and inner scrolling turned off, the list is sized below to its
                // full height and scrolls with its parent instead.
                mListView.setScrollContainer(false);
                mListView.setDivider(null);
                mListView.setDividerHeight(0);

                mListViewDataAdapter = new MessageFragmentListViewDataAdapter(mContext);
                if(mListViewDataAdapter != null) {
                    mListView.setAdapter(mListViewDataAdapter);
                }
            }

            // First call sets up the navigation bar for Action_Display before the view is
            // returned.
            reloadUserInterfaceObjects();
        }

        // Size the list so that all items are shown without inner scrolling
        if((mListView != null) && (mListViewDataAdapter != null)) {
            // Height is the row count times the measured height of row 0, so every row is assumed
            // to be as tall as the first. For example, seven topics with a first row measuring 120
            // px give 840 px. This block runs outside the mMainView check, but mListView is only
            // assigned inside it, so it is skipped when inflation returns null.
            ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
            if(layoutParams != null) {
                layoutParams.height = (mListViewDataAdapter.getCount() * UserInterfaceUtility.getListViewItemMeasureHeight(mMainView.getContext(), mListViewDataAdapter, 0));
                mListView.setLayoutParams(layoutParams);
            }
        }

        return mMainView;
    }

    /**
     * Hides the right text button on every call. Under Action_Display it also resets the left icon
     * to the menu image, clears the left text and sets the right text to the edit label; under
     * Action_Edit only the hiding takes effect.
     */
    public void reloadUserInterfaceObjects() {
        if(mNavigationRightButtonTextView != null) {
            mNavigationRightButtonTextView.setVisibility(View.INVISIBLE);
        }

        if(mAction == Action_Display) {
            if(mNavigationLeftButtonImageView != null) {
                mNavigationLeftButtonImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.navigation_menu));
            }
            if(mNavigationLeftButtonTextView != null) {
                mNavigationLeftButtonTextView.setText(null);
            }
            if(mNavigationRightButtonTextView != null) {
                mNavigationRightButtonTextView.setText(Language.getString(mContext, R.string.action_edit));
            }
        }
    }

    /**
     * Row holder kept in the row view's tag, so a recycled row reuses its looked-up child views
     * instead of searching for them again.
     */
    private class MessageFragmentListViewItem {
        public LinearLayout layout = null;

        public ImageView iconImageView = null;

        public TextView dateTimeTextView = null;
        public TextView titleTextView = null;
        public TextView descriptionTextView = null;
    }
    /**
     * Adapter over the outer fragment's list rather than a copy; getCount falls back to 0 when the
     * list is null.
     */
    private class MessageFragmentListViewDataAdapter extends BaseAdapter {
        private Context mContext = null;
        private LayoutInflater mLayoutInflater = null;

        public MessageFragmentListViewDataAdapter(Context context) {
            mContext = context;

            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return ((mListViewContentArrayList != null) ? (mListViewContentArrayList.size()) : (0));
        }

        /**
         * Returns null for every position, and getItemId returns 0, so row identity comes only
         * from the position stored in each row layout's tag.
         */
        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            View view = null;
            MessageFragmentListViewItem listItemView = null;

            // A new row is inflated, given its touch listener once and has its children looked up.
            // A recycled row takes its holder back from the tag. The listener reads the position
            // from the tag when touched, so it stays correct after rebinding.
            if(convertView == null) {
                listItemView = new MessageFragmentListViewItem();

                view = mLayoutInflater.inflate(R.layout.message_fragment_listview_item_normal, null);
                if(view != null) {
                    listItemView.layout = (LinearLayout) view.findViewById(R.id.message_fragment_listview_item_normal_layout);
                    if(listItemView.layout != null) {
                        // Highlights the row while pressed and clears it on cancel, outside or
                        // release. Unlike the menu button, any ACTION_UP selects the tagged
                        // position, with no bounds check.
                        listItemView.layout.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        ((LinearLayout)v).setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_selected_color));
                                        break;
                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_OUTSIDE:
                                        ((LinearLayout)v).setBackgroundColor(Color.TRANSPARENT);
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        ((LinearLayout)v).setBackgroundColor(Color.TRANSPARENT);

                                        // The tag is set in the binding step below; it is null
                                        // only if the layout was never bound.
                                        Integer index = (Integer)v.getTag();
                                        if(index != null) {
                                            onListViewSelectedItem(index);
                                        }
                                        break;
                                }
                                return true;
                            }
                        });
                    }

                    listItemView.iconImageView = (ImageView) view.findViewById(R.id.message_fragment_listview_item_normal_icon_imageview);

                    listItemView.dateTimeTextView = (TextView) view.findViewById(R.id.message_fragment_listview_item_normal_datetime_textview);
                    listItemView.titleTextView = (TextView) view.findViewById(R.id.message_fragment_listview_item_normal_title_textview);
                    listItemView.descriptionTextView = (TextView) view.findViewById(R.id.message_fragment_listview_item_normal_description_textview);
                    view.setTag(listItemView);
                }
            } else {
                view = convertView;

                listItemView = (MessageFragmentListViewItem)(view.getTag());
            }

            if(listItemView != null) {
                if(listItemView.layout != null) {
                    // Reset on every bind, because a recycled row arrives carrying the position it
                    // showed before; without this, a tap would open the wrong topic.
                    listItemView.layout.setTag(Integer.valueOf(index));
                }

                // has() guards each getString, and the empty catch swallows any other failure,
                // which leaves the row only partly bound.
                try {
                    JSONObject jsonObject = mListViewContentArrayList.get(index);
                    if(jsonObject != null) {
                        // Chooses one of seven icons by unique_id. An id that matches no case
                        // leaves whatever image the recycled view showed before.
                        if(jsonObject.has("unique_id") && (listItemView.iconImageView != null)) {
                            String unique_id = jsonObject.getString("unique_id");
                            switch(unique_id) {
                                case Item_Document_RegisterYourAccount:
                                    listItemView.iconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.help_01));
                                    break;
                                case Item_Document_TopUpFromWing:
                                    listItemView.iconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.help_02));
                                    break;
                                case Item_Document_WingAuthentication:
                                    listItemView.iconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.help_03));
                                    break;
                                case Item_Document_ProfileSetUp:
                                    listItemView.iconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.help_04));
                                    break;
                                case Item_Document_BuyPackage:
                                    listItemView.iconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.help_05));
                                    break;
                                case Item_Document_WalletTransferToPlayGamingOnline:
                                    listItemView.iconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.help_06));
                                    break;
                                case Item_Document_WithdrawalBalanceToWingAccount:
                                    listItemView.iconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.help_07));
                                    break;
                            }
                        }
                        if(jsonObject.has("item_datetime") && (listItemView.dateTimeTextView != null)) {
                            listItemView.dateTimeTextView.setText(jsonObject.getString("item_datetime"));
                        }
                        if(jsonObject.has("item_name") && (listItemView.titleTextView != null)) {
                            listItemView.titleTextView.setText(jsonObject.getString("item_name"));
                        }
                        if(jsonObject.has("item_description") && (listItemView.descriptionTextView != null)) {
                            listItemView.descriptionTextView.setText(jsonObject.getString("item_description"));
                        }
                    }
                } catch (Exception ex) {

                }
            }

            return view;
        }
    }

    /**
     * The position comes from a row tag set in getView, so it lies within the list's size when the
     * row was bound. A null entry opens no dialog.
     */
    private void onListViewSelectedItem(int index) {
        JSONObject jsonObject = mListViewContentArrayList.get(index);
        if(jsonObject != null) {
            displayActionSheetAlertDialog(jsonObject);
        }
    }
    /**
     * Builds a titled dialog listing two actions. The order in which they are added must match the
     * `which` cases below: 0 reads the guideline and 1 plays the video.
     */
    private void displayActionSheetAlertDialog(final JSONObject jsonObject) {
        ArrayList actionSheetArray = new ArrayList<String>();
        if(actionSheetArray != null) {
            actionSheetArray.add(Language.getString(mContext, R.string.action_read_guideline));
            actionSheetArray.add(Language.getString(mContext, R.string.action_watch_video));

            // Two entries are added just above, so enabled is true on every call.
            boolean enabled = (actionSheetArray.size() > 0);

            if(enabled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                if(builder != null) {
                    builder.setTitle(Language.getString(mContext, R.string.dialog_title_action));

                    // setItems takes a CharSequence array, so the raw list's strings are copied
                    // into one of matching length.
                    CharSequence items[] = new CharSequence[actionSheetArray.size()];
                    for(int index = 0; index < actionSheetArray.size(); index++) {
                        items[index] = (CharSequence)actionSheetArray.get(index);
                    }

                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // jsonObject is captured final from the enclosing call; the guard
                            // returns before any key lookup if it is null.
                            if(jsonObject == null) {
                                return;
                            }

                            try {
                                switch(which) {
                                    case 0:
                                        if(jsonObject.has("unique_id")) {
                                            displayDocumentViewerActivity(jsonObject.getString("unique_id"));
                                        }
                                        break;
                                    case 1:
                                        if (jsonObject.has("unique_id")) {
                                            // The address is a fixed service path, then the
                                            // topic's unique_id, then ".mp4"; for example, an id
                                            // "abc" gives a path ending in "/videos/abc.mp4".
                                            String videoURL = "http://service.tvapp.example/2.2/service/data/videos/" + jsonObject.getString("unique_id") + ".mp4";
                                            if(videoURL != null) {
                                                startVideoPlayerActivity(videoURL);
                                            }
                                        }
                                }
                            } catch(Exception ex) {

                            }
                        }
                    });

                    // The dialog is created and shown with mContext, the inflated view's context,
                    // which backs its window.
                    final AlertDialog alertDialog = builder.create();
                    if(alertDialog != null) {
                        alertDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read so
     * the last partial chunk is not padded; for example, 2500 bytes go out as 1024, 1024 and 452.
     * Each chunk is logged. It returns true once the loop ends, any read or write failure
     * propagates as IOException, and neither stream is closed here.
     */
    private boolean copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];

        int read;
        while((read = in.read(buffer)) != -1) {
            Log.e("R", "copy "+read+" bytes");
            out.write(buffer, 0, read);
        }

        return true;
    }


    // Opens the PDF guide through the Google Docs embedded viewer in the browser
    private void displayDocumentViewerActivity(String unique_id) {
        // openID stays -1 for ids not listed in this switch, and the next switch has no case for
        // -1. So the WingAuthentication and BuyPackage topics open nothing when their guideline is
        // chosen.
        int openID = -1;

        switch(unique_id) {
            case Item_Document_ProfileSetUp:
                openID = 0;
                break;
            case Item_Document_WalletTransferToPlayGamingOnline:
                openID = 0;
                break;
            case Item_Document_WithdrawalBalanceToWingAccount:
                openID = 0;
                break;
            case Item_Document_RegisterYourAccount:
                openID = 0;
                break;
            case Item_Document_TopUpFromWing:
                openID = 0;
                break;
        }

        switch(openID) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                // Logs the direct PDF address, then opens the viewer address, which carries the
                // same PDF address as its url parameter.
                Log.e("R", "https://service.tvapp.example/2.2/service/data/documents/"+unique_id+".pdf");
                startWebBrowserActivty("http://docs.google.com/gview?embedded=true&url=https://service.tvapp.example/2.2/service/data/documents/"+unique_id+".pdf");
                break;
        }
    }
    /**
     * Returns early on null; otherwise it passes the address to VideoPlayerActivity in a Bundle
     * under the key "Bundle_DirectPlayVideoURL" and starts that activity from this fragment.
     */
    private void startVideoPlayerActivity(String directPlayURL) {
        if(directPlayURL == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(mContext, VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Bundle_DirectPlayVideoURL", directPlayURL);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    /**
     * Posts to the UI thread of the static MainFragmentActivity.gActivity. There an ACTION_VIEW
     * intent lets the system pick an app that handles the URI's scheme, such as a browser.
     * startActivity is the fragment's, so the fragment must still be attached when the Runnable
     * runs.
     */
    private void startWebBrowserActivty(final String targetURL) {
        MainFragmentActivity.gActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(targetURL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
           }
        });
    }

    /**
     * Returns false for every key code, reporting that this fragment handles no key itself.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return false;
    }
}
