/*
 * Shows one screen that switches, by the tab held in mFilter, between the device contact list, the
 * recent-call lists (all, missed, incoming) and an alert panel that replaces the list when the
 * backing service is not in a listable state. Service events, tab taps and deletions all end in
 * reloadUserInterfaceObjects, which runs on the UI thread, resets the alert, then reads the
 * contact or phone service state to either fill the alert and its button action or attach the
 * matching adapter and size the list to its rows. Both inner adapters read the fragment's mFilter
 * and services directly, so they always render the tab that reload just used. Row touches open a
 * dialing action sheet or a dial/delete sheet, or go straight to startCallActivity, which gates
 * every call on the phone state. Service listeners are built in onCreateView and registered only
 * between onResume and onPause, so onCreateView must run first.
 */
package com.gartenix.lagoonatv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltano.core.Contact;
import com.eltano.core.ContactService;
import com.eltano.phone.Call;
import com.eltano.phone.PhoneService;
import com.eltano.phone.RecentService;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Relies on MainFragmentActivity.gActivity being set: reload posts its work through it, and the
 * menu and login actions cast it to MainFragmentActivity.
 */
public class ContactFragment extends Fragment
{
    /**
     * Taken from the inflated root view in onCreateView; every later use assumes that assignment
     * happened.
     */
    private Context                             mContext                                        = null;

    /**
     * Contact source read by reload and by the contact adapter; its listener rebuilds the screen
     * on any event code, unlike the recent listener, which reacts to one code only.
     */
    private ContactService                      mContactService                                 = null;
    private ContactService.EventListener        mContactServiceEventListener                    = null;

    /**
     * Its phoneState value decides both what the call tabs show and whether startCallActivity may
     * dial; its listener reloads on every event.
     */
    private PhoneService                        mPhoneService                                   = null;
    private PhoneService.PhoneStateEventListener        mPhoneServiceEventListener                      = null;

    /**
     * Source of the recent-call lists and counts, indexed 0 for all, 1 for missed and 2 for
     * incoming everywhere in this file.
     */
    private RecentService                       mRecentService                                  = null;
    private RecentService.EventListener         mRecentServiceEventListener                     = null;

    /**
     * Tab identifiers. Each call tab is one above the recent-list index it shows, so
     * Filter_MissedCalls (2) reads list 1.
     */
    private static final int Filter_Contact =   0;
    private static final int Filter_AllCalls =  1;
    private static final int Filter_MissedCalls =   2;
    private static final int Filter_IncomingCalls = 3;
    /**
     * Current tab, written only by setFilter and read by reload, both adapters and the row
     * listeners at the moment they fire; starts on the contact list.
     */
    private int mFilter =                       Filter_Contact;

    private static final int Action_Display =   0;
    private static final int Action_Edit =      1;
    private static final int Action_Delete =    2;
    private static final int Action_Dial =      3;
    private int mAction =                       Action_Display;

    /**
     * Created once per view; reload swaps whichever one matches the tab into the single mListView.
     */
    private ContactFragmentContactListViewDataAdapter   mContactListViewDataAdapter             = null;
    private ContactFragmentRecentListViewDataAdapter    mRecentListViewDataAdapter              = null;

    private static final int AlertView_Action_None = 0;
    private static final int AlertView_Action_AppSettings =     1;
    private static final int AlertView_Action_Login =   2;
    /**
     * Chooses what the alert's centre button does on release. Reload sets it for each state it
     * handles, and None makes a release do nothing.
     */
    private int mAlertViewSingleLayoutCenterAction =            AlertView_Action_None;
    private int mAlertViewDualLayoutLeftAction =                AlertView_Action_None;
    private int mAlertViewDualLayoutRightAction =               AlertView_Action_None;

    /**
     * Shared by every recent row. It is set on press and cleared on cancel, outside or long click,
     * so a release that follows a long press does not also dial.
     */
    private boolean mIsListViewItemTouchedDown =                false;

    /**
     * Root of the inflated layout; all views below are looked up inside it, and reload measures
     * list rows with its context.
     */
    private View                    mMainView =                 null;

    private TextView                mNavigationTitleTextView =  null;
    private ImageView               mNavigationLeftButtonImageView = null;
    private TextView                mNavigationLeftButtonTextView = null;
    private ImageView               mNavigationRightButtonImageView = null;
    private TextView                mNavigationRightButtonTextView = null;

    /**
     * Reload shows it only in the cases that display a list and hides it whenever the alert is up.
     */
    private RelativeLayout          mContentLayout =            null;

    private TextView                mFilterContactTextView =    null;
    private TextView                mFilterAllCallsTextView =   null;
    private TextView                mFilterMissedCallsTextView = null;
    private TextView                mFilterIncomingCallsTextView = null;
    private EditText                mSearchEditText =           null;
    private ListView                mListView =                 null;

    /**
     * Alert views reused for every message: reload clears the title and text and hides both button
     * rows before filling in what the current state needs.
     */
    private LinearLayout            mAlertLayout =              null;
    private TextView                mAlertTitleTextView =       null;
    private TextView                mAlertContentTextView =     null;
    private LinearLayout            mAlertActionSingleLayout =  null;
    private TextView                mAlertActionSingleCenterTextView = null;
    private LinearLayout            mAlertActionDualLayout =    null;
    private TextView                mAlertActionDualLeftTextView = null;
    private TextView                mAlertActionDualRightTextView = null;

    private ProgressDialog          mProgressDialog =           null;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this must
     * stay and must not take arguments.
     */
    public ContactFragment()
    {
        super();
    }

    /**
     * Builds the view tree, wires the menu, tab and alert-button listeners, creates the three
     * service listeners and both adapters, then calls reload once so the first frame shows the
     * contact tab's state. If inflation returns null, nothing else is set up and null is returned.
     */
    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState)
    {
        // attachToRoot is false because the framework adds the returned view to aContainer itself.
        mMainView = aInflater.inflate(R.layout.contact_fragment, aContainer, false);

        if(mMainView != null)
        {
            // Context of the inflated view, used for strings, resources and the service
            // singletons.
            mContext = mMainView.getContext();

            mContactService = ContactService.getInstance(mContext);
            // Any contact-service event rebuilds the screen. The listener is only created here;
            // registration waits for onResume.
            mContactServiceEventListener = new ContactService.EventListener()
            {
                @Override
                public void onEvent(int aEvent)
                {
                    reloadUserInterfaceObjects();
                }
            };

            mPhoneService = PhoneService.getInstance(mContext);
            // A phone-state change can alter which alert or list the call tabs show, so every code
            // triggers a full reload.
            mPhoneServiceEventListener = new PhoneService.PhoneStateEventListener()
            {
                @Override
                public void onEvent(int aEvent)
                {
                    reloadUserInterfaceObjects();
                }
            };

            mRecentService = RecentService.getInstance(mContext);
            // Only Event_RecentChanged from the recent service triggers a rebuild; other codes are
            // ignored here.
            mRecentServiceEventListener = new RecentService.EventListener()
            {
                @Override
                public void onEvent(int aEvent)
                {
                    // Other codes leave the screen as it is until another event or filter change
                    // reloads it.
                    if(aEvent == RecentService.Event_RecentChanged)
                    {
                        reloadUserInterfaceObjects();
                    }
                }
            };

            mContentLayout = (RelativeLayout) mMainView.findViewById(R.id.contact_fragment_content_layout);

            // Each lookup is null-checked, so a layout without that view simply skips its setup.
            mNavigationTitleTextView = (TextView) mMainView.findViewById(R.id.navigationbar_title_textview);
            if(mNavigationTitleTextView != null)
                mNavigationTitleTextView.setText(Language.getString(mContext, R.string.contact_title));

            mNavigationLeftButtonImageView = (ImageView) mMainView.findViewById(R.id.navigationbar_leftbutton_imageview);
            if(mNavigationLeftButtonImageView != null)
            {
                mNavigationLeftButtonImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.navigation_menu));
                // Dims the menu button while pressed and opens the slide menu only when the finger
                // lifts inside it; returning true keeps the whole gesture on this view.
                mNavigationLeftButtonImageView.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View aView, MotionEvent aMotionEvent)
                    {
                        switch(aMotionEvent.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                ((ImageView) aView).setAlpha(0.5F);
                                break;
                            case MotionEvent.ACTION_UP:
                            {
                                ((ImageView) aView).setAlpha(1.0F);
                                // A release after dragging off the button restores the alpha but
                                // does not open the menu.
                                if(UserInterfaceUtility.isTouchedUpInside(aView, aMotionEvent))
                                    ((MainFragmentActivity) MainFragmentActivity.gActivity).displaySlideMenu();
                                break;
                            }
                            // Cancel or outside only restores full opacity.
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                ((ImageView) aView).setAlpha(1.0F);
                                break;
                        }
                        return true;
                    }
                });
            }
            mNavigationLeftButtonTextView = (TextView) mMainView.findViewById(R.id.navigationbar_leftbutton_textview);
            mNavigationRightButtonImageView = (ImageView) mMainView.findViewById(R.id.navigationbar_rightbutton_imageview);
            mNavigationRightButtonTextView = (TextView) mMainView.findViewById(R.id.navigationbar_rightbutton_textview);

            // Each tab starts in the default colour. The reload at the end of onCreateView then
            // gives the selected tab its colour and bold type and gives the others the unselected
            // colour.
            mFilterContactTextView = (TextView) mMainView.findViewById(R.id.contact_fragment_filter_contact_textview);
            if(mFilterContactTextView != null)
            {
                mFilterContactTextView.setText(Language.getString(mContext, R.string.filter_contact));
                mFilterContactTextView.setTextColor(mContext.getResources().getColor(R.color.default_text_color));
                mFilterContactTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Taps go through setFilter, which validates the id and reloads.
                        setFilter(Filter_Contact);
                    }
                });
            }
            mFilterAllCallsTextView = (TextView) mMainView.findViewById(R.id.contact_fragment_filter_allcalls_textview);
            if(mFilterAllCallsTextView != null)
            {
                mFilterAllCallsTextView.setText(Language.getString(mContext, R.string.filter_allcalls));
                mFilterAllCallsTextView.setTextColor(mContext.getResources().getColor(R.color.default_text_color));
                mFilterAllCallsTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        setFilter(Filter_AllCalls);
                    }
                });
            }
            mFilterMissedCallsTextView = (TextView) mMainView.findViewById(R.id.contact_fragment_filter_missedcalls_textview);
            if(mFilterMissedCallsTextView != null)
            {
                mFilterMissedCallsTextView.setText(Language.getString(mContext, R.string.filter_missedcalls));
                mFilterMissedCallsTextView.setTextColor(mContext.getResources().getColor(R.color.default_text_color));
                mFilterMissedCallsTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        setFilter(Filter_MissedCalls);
                    }
                });
            }
            mFilterIncomingCallsTextView = (TextView) mMainView.findViewById(R.id.contact_fragment_filter_incomingcalls_textview);
            if(mFilterIncomingCallsTextView != null)
            {
                mFilterIncomingCallsTextView.setText(Language.getString(mContext, R.string.filter_incomingcalls));
                mFilterIncomingCallsTextView.setTextColor(mContext.getResources().getColor(R.color.default_text_color));
                mFilterIncomingCallsTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        setFilter(Filter_IncomingCalls);
                    }
                });
            }
            if(mSearchEditText != null)
            {
                mSearchEditText.setBackgroundColor(Color.TRANSPARENT);
                mSearchEditText.setTypeface(Typeface.SERIF);
                mSearchEditText.setHint(Language.getString(mContext, R.string.action_search));
            }
            // Scrolling as a container and dividers are turned off. With no divider height, the
            // rows' total height equals the count-times-row-height value that reload assigns.
            mListView = (ListView) mMainView.findViewById(R.id.contact_fragment_content_listview);
            if(mListView != null)
            {
                mListView.setScrollContainer(false);
                mListView.setDivider(null);
                mListView.setDividerHeight(0);
            }
            // Both adapters read the fragment's services and mFilter, so no data is handed to them
            // here.
            mContactListViewDataAdapter = new ContactFragmentContactListViewDataAdapter(mContext);
            mRecentListViewDataAdapter = new ContactFragmentRecentListViewDataAdapter(mContext);

            mAlertLayout = (LinearLayout) mMainView.findViewById(R.id.contact_fragment_alert_layout);
            mAlertTitleTextView = (TextView) mMainView.findViewById(R.id.activity_alert_title_textview);
            mAlertContentTextView = (TextView) mMainView.findViewById(R.id.activity_alert_content_textview);
            // Shown here, but the first reload hides it again at once and re-shows it only for
            // states that need a button.
            mAlertActionSingleLayout = (LinearLayout) mMainView.findViewById(R.id.activity_alert_action_single_layout);
            if(mAlertActionSingleLayout != null)
                mAlertActionSingleLayout.setVisibility(View.VISIBLE);
            mAlertActionSingleCenterTextView = (TextView) mMainView.findViewById(R.id.activity_alert_action_single_center_textview);
            if(mAlertActionSingleCenterTextView != null)
            {
                // Swaps the pressed and normal backgrounds and, on a release inside, runs the
                // action that reload last chose for this button.
                mAlertActionSingleCenterTextView.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View aView, MotionEvent aMotionEvent)
                    {
                        switch(aMotionEvent.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                ((TextView)aView).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_pressed));
                                break;
                            case MotionEvent.ACTION_UP:
                            {
                                ((TextView)aView).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
                                // A release outside the button only restores the normal
                                // background.
                                if(false == UserInterfaceUtility.isTouchedUpInside(aView, aMotionEvent))
                                    break;

                                // AppSettings calls the permission-settings helper with the
                                // context and activity, and Login asks the activity to start its
                                // login screen. None has no case, so nothing happens.
                                switch(mAlertViewSingleLayoutCenterAction)
                                {
                                    case AlertView_Action_AppSettings:
                                        UserInterfaceUtility.startAndroidAppPermissionSettingsActivity(mContext, MainFragmentActivity.gActivity);
                                        break;
                                    case AlertView_Action_Login:
                                        ((MainFragmentActivity)MainFragmentActivity.gActivity).startLoginActivity();
                                        break;
                                }
                                break;
                            }
                        }
                        return true;
                    }
                });
            }
            // Hidden here and again by every reload; no code in this file makes it visible.
            mAlertActionDualLayout = (LinearLayout) mMainView.findViewById(R.id.activity_alert_action_dual_layout);
            if(mAlertActionDualLayout != null)
                mAlertActionDualLayout.setVisibility(View.INVISIBLE);
            mAlertActionDualLeftTextView = (TextView) mMainView.findViewById(R.id.activity_alert_action_dual_left_textview);
            mAlertActionDualRightTextView = (TextView) mMainView.findViewById(R.id.activity_alert_action_dual_right_textview);

            // First build of the screen, for the contact tab. The listeners are not registered
            // yet, so this call alone fills the initial view.
            reloadUserInterfaceObjects();
        }

        return mMainView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Stops all three services from calling back while the fragment is not resumed. Each
     * unregister mirrors a register in onResume, so the two methods must stay paired on the same
     * listener objects.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        if(mContactService != null)
        {
            if(mContactServiceEventListener != null)
                mContactService.unregisterOnEventListner(mContactServiceEventListener);
        }
        if(mRecentService != null)
        {
            if(mRecentService != null)
                mRecentService.unregisterOnEventListner(mRecentServiceEventListener);
        }
        if(mPhoneService != null)
        {
            if(mPhoneServiceEventListener != null)
                mPhoneService.unregisterPhoneStateEventListner(mPhoneServiceEventListener);
        }
    }

    /**
     * Registers the listener objects created in onCreateView. Nothing is reloaded here, so the
     * screen keeps what the last reload drew until the next service event or tab tap.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if(mContactService != null)
        {
            if(mContactServiceEventListener != null)
                mContactService.registerOnEventListner(mContactServiceEventListener);
        }
        if(mRecentService != null)
        {
            if(mRecentService != null)
                mRecentService.registerOnEventListner(mRecentServiceEventListener);
        }
        if(mPhoneService != null)
        {
            if(mPhoneServiceEventListener != null)
                mPhoneService.registerPhoneStateEventListner(mPhoneServiceEventListener);
        }
    }

    /**
     * Accepts only the four tab ids; any other value, such as 7, leaves mFilter and the screen
     * untouched. A valid id reloads even when it equals the current tab, so tapping the active tab
     * refreshes it.
     */
    private void setFilter(int aFilter)
    {
        if((aFilter == Filter_Contact) || (aFilter == Filter_AllCalls) ||
                (aFilter == Filter_MissedCalls) || (aFilter == Filter_IncomingCalls))
        {
            mFilter = aFilter;
            reloadUserInterfaceObjects();
        }
    }

    /**
     * Redraws the whole screen from mFilter and the current service state. Posting through
     * runOnUiThread lets service listeners call it from any thread; on the UI thread the runnable
     * runs at once. Each run starts from a blank, visible alert with the content hidden, and the
     * state switch then either fills the alert or swaps to the list, so a state with no case
     * leaves an empty alert showing.
     */
    public void reloadUserInterfaceObjects()
    {
        MainFragmentActivity.gActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Stays 0 when the relevant service is null. No case below matches 0, so the blank
                // alert stays up.
                int vPhoneState = 0;

                // Reset step: without it, text or a button left from the previous state could
                // remain beside the new one.
                if(mAlertLayout != null)
                {
                    if(mAlertTitleTextView != null)
                        mAlertTitleTextView.setText(null);
                    if(mAlertContentTextView != null)
                        mAlertContentTextView.setText(null);
                    if(mAlertActionSingleLayout != null)
                        mAlertActionSingleLayout.setVisibility(View.INVISIBLE);
                    if(mAlertActionDualLayout != null)
                        mAlertActionDualLayout.setVisibility(View.INVISIBLE);
                    mAlertLayout.setVisibility(View.VISIBLE);
                }
                if(mContentLayout != null)
                    mContentLayout.setVisibility(View.INVISIBLE);

                // Exactly one tab gets the selected colour and bold type; the other three get the
                // unselected colour and normal type.
                if(mFilterContactTextView != null)
                {
                    if(mFilter == Filter_Contact)
                    {
                        mFilterContactTextView.setTextColor(mContext.getResources().getColor(R.color.filter_text_selected_color));
                        mFilterContactTextView.setTypeface(null, Typeface.BOLD);
                    }
                    else
                    {
                        mFilterContactTextView.setTextColor(mContext.getResources().getColor(R.color.filter_text_unselected_color));
                        mFilterContactTextView.setTypeface(null, Typeface.NORMAL);
                    }
                }
                if(mFilterAllCallsTextView != null)
                {
                    if(mFilter == Filter_AllCalls)
                    {
                        mFilterAllCallsTextView.setTextColor(mContext.getResources().getColor(R.color.filter_text_selected_color));
                        mFilterAllCallsTextView.setTypeface(null, Typeface.BOLD);
                    }
                    else
                    {
                        mFilterAllCallsTextView.setTextColor(mContext.getResources().getColor(R.color.filter_text_unselected_color));
                        mFilterAllCallsTextView.setTypeface(null, Typeface.NORMAL);
                    }
                }
                if(mFilterMissedCallsTextView != null)
                {
                    if(mFilter == Filter_MissedCalls)
                    {
                        mFilterMissedCallsTextView.setTextColor(mContext.getResources().getColor(R.color.filter_text_selected_color));
                        mFilterMissedCallsTextView.setTypeface(null, Typeface.BOLD);
                    }
                    else
                    {
                        mFilterMissedCallsTextView.setTextColor(mContext.getResources().getColor(R.color.filter_text_unselected_color));
                        mFilterMissedCallsTextView.setTypeface(null, Typeface.NORMAL);
                    }
                }
                if(mFilterIncomingCallsTextView != null)
                {
                    if(mFilter == Filter_IncomingCalls)
                    {
                        mFilterIncomingCallsTextView.setTextColor(mContext.getResources().getColor(R.color.filter_text_selected_color));
                        mFilterIncomingCallsTextView.setTypeface(null, Typeface.BOLD);
                    }
                    else
                    {
                        mFilterIncomingCallsTextView.setTextColor(mContext.getResources().getColor(R.color.filter_text_unselected_color));
                        mFilterIncomingCallsTextView.setTypeface(null, Typeface.NORMAL);
                    }
                }

                // The contact tab reads ContactService.state(). The three call tabs share
                // PhoneService.phoneState() and differ only in which recent list the adapter
                // reads.
                switch(mFilter)
                {
                    case Filter_Contact:
                        if(mContactService != null)
                            vPhoneState = mContactService.state();
                        switch(vPhoneState)
                        {
                            // Contact state 1 shows the permissions message listing the contacts
                            // permission and points the button at the settings helper.
                            case 1:
                                mAlertViewSingleLayoutCenterAction = AlertView_Action_AppSettings;
                                if(mAlertTitleTextView != null)
                                    mAlertTitleTextView.setText(Language.getString(mContext, R.string.dialog_title_requiredpermissionswerenotgranted));
                                if(mAlertContentTextView != null)
                                    mAlertContentTextView.setText(Language.getString(mContext, R.string.dialog_message_requiredpermissionswerenotgranted) + "\n\n    - " + Language.getString(mContext, R.string.permission_readcontacts));
                                if(mAlertActionSingleLayout != null)
                                    mAlertActionSingleLayout.setVisibility(View.VISIBLE);
                                if(mAlertActionSingleCenterTextView != null)
                                    mAlertActionSingleCenterTextView.setText(Language.getString(mContext, R.string.action_gotosettings));
                                break;
                            // Contact state 2 shows only the loading text, with no title and no
                            // button. The action is reset to None, so the hidden button carries no
                            // earlier action.
                            case 2:
                                mAlertViewSingleLayoutCenterAction = AlertView_Action_None;
                                if(mAlertContentTextView != null)
                                    mAlertContentTextView.setText(Language.getString(mContext, R.string.progress_message_loading));
                                break;
                            // Contact state 3 hides the alert and shows the contact list.
                            case 3:
                                if(mAlertLayout != null)
                                    mAlertLayout.setVisibility(View.INVISIBLE);
                                if(mContentLayout != null)
                                    mContentLayout.setVisibility(View.VISIBLE);
                                // Setting the adapter again and notifying makes the list re-read
                                // the contacts from the service.
                                if((mListView != null) && (mContactListViewDataAdapter != null))
                                {
                                    mListView.setAdapter(mContactListViewDataAdapter);
                                    mContactListViewDataAdapter.notifyDataSetChanged();
                                    ViewGroup.LayoutParams vLayoutParams = mListView.getLayoutParams();
                                    if(vLayoutParams != null)
                                    {
                                        // The helper's height for position 0 is multiplied by the
                                        // count. For example, a 150-pixel row and 4 contacts give
                                        // a 600-pixel list, and an empty list gets height 0. Every
                                        // row is taken to be as tall as the first.
                                        vLayoutParams.height = UserInterfaceUtility.getListViewItemMeasureHeight(mMainView.getContext(), mContactListViewDataAdapter, 0) * mContactListViewDataAdapter.getCount();
                                        mListView.setLayoutParams(vLayoutParams);
                                    }
                                }
                                break;
                        }
                        break;
                    case Filter_AllCalls:
                    case Filter_MissedCalls:
                    case Filter_IncomingCalls:
                        if(mPhoneService != null)
                            vPhoneState = mPhoneService.phoneState();

                        switch(vPhoneState)
                        {
                            // Phone state 1 lists the phone and microphone permissions and points
                            // the button at the settings helper.
                            case 1:
                                mAlertViewSingleLayoutCenterAction = AlertView_Action_AppSettings;
                                if(mAlertTitleTextView != null)
                                    mAlertTitleTextView.setText(Language.getString(mContext, R.string.dialog_title_requiredpermissionswerenotgranted));
                                if(mAlertContentTextView != null)
                                    mAlertContentTextView.setText(Language.getString(mContext, R.string.dialog_message_requiredpermissionswerenotgranted) + "\n\n    - " + Language.getString(mContext, R.string.permission_phone) + "\n    - " + Language.getString(mContext, R.string.permission_microphone));
                                if(mAlertActionSingleLayout != null)
                                    mAlertActionSingleLayout.setVisibility(View.VISIBLE);
                                if(mAlertActionSingleCenterTextView != null)
                                    mAlertActionSingleCenterTextView.setText(Language.getString(mContext, R.string.action_gotosettings));
                                break;
                            // Phone state 2 asks the user to log in and makes the button start the
                            // activity's login screen.
                            case 2:
                                mAlertViewSingleLayoutCenterAction = AlertView_Action_Login;
                                if(mAlertTitleTextView != null)
                                    mAlertTitleTextView.setText(Language.getString(mContext, R.string.dialog_title_needtologin));
                                if(mAlertContentTextView != null)
                                    mAlertContentTextView.setText(Language.getString(mContext, R.string.dialog_message_needtologin));
                                if(mAlertActionSingleLayout != null)
                                    mAlertActionSingleLayout.setVisibility(View.VISIBLE);
                                if(mAlertActionSingleCenterTextView != null)
                                    mAlertActionSingleCenterTextView.setText(Language.getString(mContext, R.string.action_login));
                                break;
                            // States 3 to 6 all show the recent list, but only state 5 later lets
                            // startCallActivity dial; a tap in states 3, 4 or 6 gives a toast
                            // instead.
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                if(mAlertLayout != null)
                                    mAlertLayout.setVisibility(View.INVISIBLE);
                                if(mContentLayout != null)
                                    mContentLayout.setVisibility(View.VISIBLE);
                                if((mListView != null) && (mRecentListViewDataAdapter != null))
                                {
                                    mListView.setAdapter(mRecentListViewDataAdapter);
                                    mRecentListViewDataAdapter.notifyDataSetChanged();
                                    ViewGroup.LayoutParams vLayoutParams = mListView.getLayoutParams();
                                    if(vLayoutParams != null)
                                    {
                                        // Same sizing as the contact list, using the recent
                                        // adapter's count for the current tab.
                                        vLayoutParams.height = UserInterfaceUtility.getListViewItemMeasureHeight(mMainView.getContext(), mRecentListViewDataAdapter, 0) * mRecentListViewDataAdapter.getCount();
                                        mListView.setLayoutParams(vLayoutParams);
                                    }
                                }
                                switch(mAction)
                                {
                                    case Action_Edit:
                                        break;
                                    case Action_Delete:
                                        break;
                                }
                                break;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Opens a dialog titled with the dial label and the contact's name, listing one entry per
     * phone number of the contact at aIndex. Returns without a dialog when the index is past the
     * list end, the contact is null, or it has no phones.
     */
    private void displayContactActionSheet(final int aIndex)
    {
        Contact vContact = null;
        if(mContactService != null)
        {
            ArrayList<Contact> vContacts = mContactService.contacts();
            if(vContacts != null)
            {
                // Only the upper bound is checked; aIndex comes from a row tag that was set from a
                // list position.
                if(aIndex < vContacts.size())
                    vContact = vContacts.get(aIndex);
            }
        }
        if(vContact == null)
            return ;
        ArrayList<String> vPhones = vContact.phones();
        if(vPhones == null)
            return ;
        if(vPhones.size() == 0)
            return ;

        AlertDialog.Builder vActionSheet = new AlertDialog.Builder(mContext);
        vActionSheet.setTitle(Language.getString(mContext, R.string.action_dialto) + " " + vContact.name());
        // Labels come from phoneAtIndex while the click handler dials from phones(), so entry i is
        // taken to be the i-th phone.
        String[] vItems = new String[vPhones.size()];
        for(int i = 0;i < vPhones.size();i ++)
            vItems[i] = vContact.phoneAtIndex(i);
        vActionSheet.setItems(vItems, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface aInterface, int aWhich)
            {
                // The state and the contact are read again at click time, not taken from when the
                // dialog opened.
                int vPhoneState = 0;

                if(mPhoneService == null)
                    return ;
                vPhoneState = mPhoneService.phoneState();
                switch(vPhoneState)
                {
                    // States 0 to 4 give the not-ready toast, 6 gives the authentication toast,
                    // and only 5 goes on to dial; any other value does nothing.
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        displayPhoneServiceNotReadyToastMessage();
                        break;
                    case 5:
                    {
                        Contact vSelectedContact = null;

                        // The contact and number are looked up again by index in the current list.
                        // If the list has become shorter than aIndex or aWhich, the tap does
                        // nothing.
                        if(mContactService != null)
                        {
                            ArrayList<Contact> vContacts = mContactService.contacts();
                            if(vContacts != null)
                            {
                                if(aIndex < vContacts.size())
                                    vSelectedContact = vContacts.get(aIndex);
                            }
                        }
                        if(vSelectedContact != null)
                        {
                            ArrayList<String> vPhones = vSelectedContact.phones();
                            if(vPhones != null)
                            {
                                if(aWhich < vPhones.size())
                                    startCallActivity(vPhones.get(aWhich));
                            }
                        }
                        break;
                    }
                    case 6:
                        displayPhoneServiceAuthenticationFailedToastMessage();
                        break;
                }
            }
        });
        AlertDialog vDialog = vActionSheet.create();
        if(vDialog != null)
            vDialog.show();
    }

    /**
     * Offers Dial and Delete for the recent call at aIndex under tab aFilter, both captured when
     * the long press fired. Item order matters: the click handler treats 0 as dial and 1 as
     * delete, matching the order the labels are added below.
     */
    private void displayRecentLongClickActionSheet(final int aFilter, final int aIndex)
    {
        AlertDialog.Builder vActionSheet = new AlertDialog.Builder(mContext);
        vActionSheet.setTitle(Language.getString(mContext, R.string.action_action));
        ArrayList<String> vSegments = new ArrayList<String>();
        vSegments.add(Language.getString(mContext, R.string.action_dial));
        vSegments.add(Language.getString(mContext, R.string.action_delete));
        String[] vItems = new String[vSegments.size()];
        for(int i = 0;i < vSegments.size();i ++)
            vItems[i] = vSegments.get(i);
        vActionSheet.setItems(vItems, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface aInterface, int aWhich)
            {
                // Fetched again rather than taken from mRecentService; a null instance ends the
                // click.
                RecentService vRecentService = RecentService.getInstance(mContext);
                if(vRecentService == null)
                    return ;
                // The row index is into the list the adapter showed for this filter (the recent
                // list one lower). A null result, such as a call already gone, ends the click silently.
                ArrayList<Call> vCalls = vRecentService.getRecentList(aFilter - 1);
                Call vCall = (aIndex < vCalls.size()) ? vCalls.get(aIndex) : null;
                if(vCall == null)
                    return ;
                switch(aWhich)
                {
                    case 0:
                        startCallActivity(vCall.number());
                        break;
                    case 1:
                        // Removes the call, then reloads so the list and its computed height
                        // reflect one row fewer.
                        vRecentService.removeCall(vCall);
                        reloadUserInterfaceObjects();
                        break;
                }
            }
        });
        AlertDialog vDialog = vActionSheet.create();
        if(vDialog != null)
            vDialog.show();

    }

    /**
     * Confirmation dialog: Yes runs deleteSelectedItems, and No has no listener, so that button
     * only closes the dialog.
     */
    private void askForDeleteSelectedItems()
    {
        AlertDialog.Builder vAlertDialog = new AlertDialog.Builder(mContext);
        vAlertDialog.setTitle(Language.getString(mContext, R.string.dialog_title_message));
        vAlertDialog.setMessage(Language.getString(mContext, R.string.dialog_message_confirmtodeleteselecteditems));
        vAlertDialog.setPositiveButton(Language.getString(mContext, R.string.action_yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface aInterface, int aIndex)
            {
                deleteSelectedItems();
            }
        });
        vAlertDialog.setNegativeButton(Language.getString(mContext, R.string.action_no), null);
        AlertDialog vDialog = vAlertDialog.create();
        if(vDialog != null)
            vDialog.show();
    }

    private void deleteSelectedItems()
    {
        reloadUserInterfaceObjects();
    }

    /**
     * Short toast shared by every path that finds the phone not ready for a call (states 0 to 4).
     */
    private void displayPhoneServiceNotReadyToastMessage()
    {
        Toast vToast = Toast.makeText(mContext, Language.getString(mContext, R.string.dialog_message_phoneservicenotready), Toast.LENGTH_SHORT);
        if(vToast != null)
            vToast.show();
    }

    /**
     * Short toast used wherever phone state 6 blocks a call: the contact sheet and
     * startCallActivity.
     */
    private void displayPhoneServiceAuthenticationFailedToastMessage()
    {
        Toast vToast = Toast.makeText(mContext, Language.getString(mContext, R.string.dialog_message_phoneauthenticationfailed), Toast.LENGTH_SHORT);
        if(vToast != null)
            vToast.show();
    }

    /**
     * The one place that launches CallActivity. It dials only for phone state 5; states 0 to 4 and
     * 6 show one of the two toasts, and other values do nothing. The number travels in the intent
     * extras under Bundle_PhoneNumber, alongside Bundle_Action with value 1.
     */
    private void startCallActivity(final String aPhone)
    {
        switch(mPhoneService.phoneState())
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                displayPhoneServiceNotReadyToastMessage();
                break;
            case 5:
            {
                Intent vIntent = new Intent();
                vIntent.setClass(mContext, CallActivity.class);
                Bundle vExtras = new Bundle();
                vExtras.putInt("Bundle_Action", 1);
                vExtras.putString("Bundle_PhoneNumber", aPhone);
                vIntent.putExtras(vExtras);
                mContext.startActivity(vIntent);
                break;
            }
            case 6:
                displayPhoneServiceAuthenticationFailedToastMessage();
                break;
        }
    }

    private boolean onKeyDown(int aKeyCode, KeyEvent aKeyEvent)
    {
        switch(aKeyCode)
        {
            case KeyEvent.KEYCODE_ENTER:
            {
                return true;
            }
            default:
                break;
        }
        return true;
    }

    private boolean isListViewItemSelected()
    {
        return false;
    }

    /**
     * Serves the call list for the current tab by reading RecentService afresh for every count and
     * row, keeping no copy of the calls, so notifyDataSetChanged in reload is enough to pick up
     * changes.
     */
    private class ContactFragmentRecentListViewDataAdapter extends BaseAdapter
    {
        private Context mContext =                      null;
        private LayoutInflater mLayoutInflater =        null;

        public ContactFragmentRecentListViewDataAdapter(Context aContext)
        {
            mContext = aContext;
            mLayoutInflater = LayoutInflater.from(aContext);
        }

        /**
         * Maps the tab to a list index (all 0, missed 1, incoming 2); the contact tab and a null
         * service give 0 rows.
         */
        @Override
        public int getCount()
        {
            int vCount = 0;
            Log.e("R", "ContactFragmentRecentListViewDataAdapter getCount");
            if(mRecentService == null)
                return 0;
            switch(mFilter)
            {
                case Filter_Contact:
                    break;
                case Filter_AllCalls:
                    Log.e("R", "ContactFragmentRecentListViewDataAdapter getCount All = " + mRecentService.getCount(0));
                    vCount = mRecentService.getCount(0);
                    break;
                case Filter_MissedCalls:
                    Log.e("R", "ContactFragmentRecentListViewDataAdapter getCount Type_Missed = " + mRecentService.getCount(1));
                    vCount = mRecentService.getCount(1);
                    break;
                case Filter_IncomingCalls:
                    Log.e("R", "ContactFragmentRecentListViewDataAdapter getCount Type_Incoming = " + mRecentService.getCount(2));
                    vCount = mRecentService.getCount(2);
                    break;
            }
            return vCount;
        }

        /**
         * Returns no item object; getView reads each call by position from the service instead.
         */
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
         * Inflates a row and attaches its listeners only when no recycled view is offered. A
         * recycled row keeps its listeners and holder, and the code below rebinds its data and
         * position tag on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View vView = null;
            ContactFragmentRecentListViewItem vItem = null;
            ArrayList<Call> vCalls = null;
            if(convertView == null)
            {
                vItem = new ContactFragmentRecentListViewItem();
                // Inflated with no parent, so the row is not attached here; the ListView adds it.
                vView = mLayoutInflater.inflate(R.layout.contact_fragment_call_listview_item, null);
                if(vView != null)
                {
                    vItem.mBackgroundImageView = (ImageView) vView.findViewById(R.id.contact_fragment_call_listview_item_content_background_imageview);
                    if(vItem.mBackgroundImageView != null)
                    {
                        // Highlights on press and dials the row's call on a release inside. The
                        // position is read from the view tag at that moment, so a recycled row
                        // dials its current call.
                        vItem.mBackgroundImageView.setOnTouchListener(new View.OnTouchListener()
                        {
                            @Override
                            public boolean onTouch(View aView, android.view.MotionEvent aMotionEvent)
                            {
                                // The tag is the position set during binding, and null if this row
                                // was never bound to a call.
                                Integer vTag = (Integer)aView.getTag();
                                switch(aMotionEvent.getAction())
                                {
                                    case MotionEvent.ACTION_DOWN:
                                        aView.setBackgroundColor(mContext.getColor(R.color.listview_item_selected_color));
                                        mIsListViewItemTouchedDown = true;
                                        break;
                                    case MotionEvent.ACTION_CANCEL:
                                        aView.setBackgroundColor(Color.TRANSPARENT);
                                        mIsListViewItemTouchedDown = false;
                                        break;
                                    case MotionEvent.ACTION_OUTSIDE:
                                        aView.setBackgroundColor(Color.TRANSPARENT);
                                        mIsListViewItemTouchedDown = false;
                                        break;
                                    case MotionEvent.ACTION_UP:
                                    {
                                        aView.setBackgroundColor(Color.TRANSPARENT);
                                        // Dials only if the press started on a row and no long
                                        // press came in between, since onLongClick clears the
                                        // flag.
                                        if(UserInterfaceUtility.isTouchedUpInside(aView, aMotionEvent) && mIsListViewItemTouchedDown)
                                        {
                                            mIsListViewItemTouchedDown = false;
                                            ArrayList<Call> vCalls = null;
                                            // The call list is fetched again at release time with
                                            // the same tab-to-index mapping as getCount, and the
                                            // tag is bounds-checked against it.
                                            switch(mFilter)
                                            {
                                                case Filter_Contact:
                                                    break;
                                                case Filter_AllCalls:
                                                    vCalls = mRecentService.getRecentList(0);
                                                    break;
                                                case Filter_MissedCalls:
                                                    vCalls = mRecentService.getRecentList(1);
                                                    break;
                                                case Filter_IncomingCalls:
                                                    vCalls = mRecentService.getRecentList(2);
                                                    break;
                                            }
                                            if((vCalls != null) && (vTag != null))
                                            {
                                                if(vTag < vCalls.size())
                                                {
                                                    Call vCall = vCalls.get(vTag);
                                                    if(vCall != null)
                                                        startCallActivity(vCall.number());
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                                // Returning false leaves the event to the view's own handling,
                                // which is what lets the long-click listener below fire.
                                return false;
                            }
                        });
                        // Clears the shared flag first so the finger's later release does not also
                        // dial, then opens the dial/delete sheet for the tab current at that
                        // moment.
                        vItem.mBackgroundImageView.setOnLongClickListener(new View.OnLongClickListener()
                        {
                            @Override
                            public boolean onLongClick(View aView)
                            {
                                mIsListViewItemTouchedDown = false;
                                Integer vTag = (Integer)aView.getTag();
                                if(vTag != null)
                                    displayRecentLongClickActionSheet(mFilter, vTag);
                                return true;
                            }
                        });
                    }
                    vItem.mIconImageView = (ImageView) vView.findViewById(R.id.contact_fragment_call_listview_item_content_icon_imageview);
                    vItem.mTitleTextView = (TextView) vView.findViewById(R.id.contact_fragment_call_listview_item_content_title_textview);
                    vItem.mDateTimeTextView = (TextView) vView.findViewById(R.id.contact_fragment_call_listview_item_content_datetime_textview);
                    vItem.mAccessoryImageView = (ImageView) vView.findViewById(R.id.contact_fragment_call_listview_item_content_accessory_imageview);
                    // The holder is stored on the root so recycled rows skip the view lookups.
                    vView.setTag(vItem);
                }
            }
            else
            {
                vView = convertView;
                vItem = (ContactFragmentRecentListViewItem) vView.getTag();
            }
            // Same tab-to-list mapping as getCount; the contact tab leaves vCalls null, so nothing
            // is bound.
            switch(mFilter)
            {
                case Filter_Contact:
                    break;
                case Filter_AllCalls:
                    vCalls = mRecentService.getRecentList(0);
                    break;
                case Filter_MissedCalls:
                    vCalls = mRecentService.getRecentList(1);
                    break;
                case Filter_IncomingCalls:
                    vCalls = mRecentService.getRecentList(2);
                    break;
            }
            Call vCall = null;
            // A position past the current list end leaves vCall null, and the row is returned
            // without rebinding.
            if((vCalls != null) && (position < vCalls.size()))
                vCall = vCalls.get(position);
            if((vItem != null) && (vCall != null))
            {
                if(vItem.mBackgroundImageView != null)
                    vItem.mBackgroundImageView.setTag(position);
                if(vItem.mIconImageView != null)
                {
                    // Missed calls get their own icon; the all and incoming tabs share the call
                    // icon.
                    switch(mFilter)
                    {
                        case Filter_Contact:
                            break;
                        case Filter_AllCalls:
                            vItem.mIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.icon_phone_call));
                            break;
                        case Filter_MissedCalls:
                            vItem.mIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.icon_phone_missed));
                            break;
                        case Filter_IncomingCalls:
                            vItem.mIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.icon_phone_call));
                            break;
                    }
                }
                if(vItem.mTitleTextView != null)
                    vItem.mTitleTextView.setText(vCall.number());
                // Formats the call time as year-month-day with 24-hour hours and minutes, in the
                // default locale.
                SimpleDateFormat vDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                if(vItem.mDateTimeTextView != null)
                    vItem.mDateTimeTextView.setText(vDateFormat.format(vCall.dateTime()));
            }
            return vView;
        }
    }

    /**
     * Cached child views of one recent row, filled once when the row is inflated.
     */
    private class ContactFragmentRecentListViewItem
    {
        public ImageView mBackgroundImageView =             null;
        public ImageView mIconImageView =                   null;
        public TextView mTitleTextView =                    null;
        public TextView mDateTimeTextView =                 null;
        public ImageView mAccessoryImageView =              null;
    }

    /**
     * Lists contacts straight from ContactService by position, re-reading the list for each count
     * and each row.
     */
    private class ContactFragmentContactListViewDataAdapter extends BaseAdapter
    {
        private Context mContext =                      null;
        private LayoutInflater mLayoutInflater =        null;

        public ContactFragmentContactListViewDataAdapter(Context aContext)
        {
            mContext = aContext;
            mLayoutInflater = LayoutInflater.from(aContext);
        }

        /**
         * Size of the current contact list, or 0 when the service or its list is null.
         */
        @Override
        public int getCount()
        {
            if(mContactService != null)
            {
                ArrayList<Contact> vContacts = mContactService.contacts();
                if(vContacts != null)
                    return vContacts.size();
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
            View vView = null;
            ContactFragmentContactListViewItem vItem = null;
            Contact vContact = null;
            // The contact is fetched before inflating. An out-of-range position or a null list
            // leaves it null, and the row is returned without binding.
            if(mContactService != null)
            {
                ArrayList<Contact> vContacts = mContactService.contacts();
                if(vContacts != null)
                {
                    if(position < vContacts.size())
                        vContact = vContacts.get(position);
                }
            }
            if(convertView == null)
            {
                vItem = new ContactFragmentContactListViewItem();
                vView = mLayoutInflater.inflate(R.layout.contact_fragment_contact_listview_item, null);
                if(vView != null)
                {
                    vItem.mBackgroundImageView = (ImageView) vView.findViewById(R.id.contact_fragment_contact_listview_item_content_background_imageview);
                    if(vItem.mBackgroundImageView != null)
                    {
                        // Unlike the recent rows, this listener returns true, so it consumes every
                        // event and no long click applies. A release inside on the contact tab
                        // opens the number sheet for the tagged position.
                        vItem.mBackgroundImageView.setOnTouchListener(new View.OnTouchListener()
                        {
                            @Override
                            public boolean onTouch(View aView, android.view.MotionEvent aMotionEvent)
                            {
                                switch(aMotionEvent.getAction())
                                {
                                    case MotionEvent.ACTION_DOWN:
                                        aView.setBackgroundColor(mContext.getColor(R.color.listview_item_selected_color));
                                        break;
                                    case MotionEvent.ACTION_CANCEL:
                                        aView.setBackgroundColor(Color.TRANSPARENT);
                                        break;
                                    case MotionEvent.ACTION_OUTSIDE:
                                        aView.setBackgroundColor(Color.TRANSPARENT);
                                        break;
                                    case MotionEvent.ACTION_UP:
                                    {
                                        aView.setBackgroundColor(Color.TRANSPARENT);
                                        if(UserInterfaceUtility.isTouchedUpInside(aView, aMotionEvent))
                                        {
                                            Integer vTag = (Integer)aView.getTag();
                                            if(vTag != null)
                                            {
                                                // Only the contact tab acts here; the call tabs use
                                                // the recent adapter, so their cases do nothing.
                                                switch(mFilter)
                                                {
                                                    case Filter_Contact:
                                                        displayContactActionSheet(vTag);
                                                        break;
                                                    case Filter_AllCalls:
                                                        break;
                                                    case Filter_MissedCalls:
                                                        break;
                                                    case Filter_IncomingCalls:
                                                        break;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                                return true;
                            }
                        });
                    }
                    vItem.mIconImageView = (ImageView) vView.findViewById(R.id.contact_fragment_contact_listview_item_content_icon_imageview);
                    vItem.mTitleTextView = (TextView) vView.findViewById(R.id.contact_fragment_contact_listview_item_content_title_textview);
                    vItem.mAccessoryImageView = (ImageView) vView.findViewById(R.id.contact_fragment_contact_listview_item_content_accessory_imageview);
                    // The holder is stored on the root so recycled rows skip the view lookups.
                    vView.setTag(vItem);
                }
            }
            else
            {
                vView = convertView;
                vItem = (ContactFragmentContactListViewItem) vView.getTag();
            }
            if((vItem != null) && (vContact != null))
            {
                if(vItem.mBackgroundImageView != null)
                    vItem.mBackgroundImageView.setTag(position);
                if(vItem.mIconImageView != null)
                    vItem.mIconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.list_icon_contact));
                if(vItem.mTitleTextView != null)
                    vItem.mTitleTextView.setText(vContact.name());
            }
            return vView;
        }
    }

    /**
     * Cached child views of one contact row, filled once when the row is inflated.
     */
    private class ContactFragmentContactListViewItem
    {
        public ImageView mBackgroundImageView =             null;
        public ImageView mIconImageView =                   null;
        public TextView mTitleTextView =                    null;
        public ImageView mAccessoryImageView =              null;
    }
}
