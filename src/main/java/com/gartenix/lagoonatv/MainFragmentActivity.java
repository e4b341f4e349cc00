/*
 * Runs the app's main screen: a bottom bar of five fragment tabs, a slide-out left menu of account
 * and settings entries, and a phone control panel whose buttons forward to the phone tab's
 * fragment. onCreate keeps a per-install UUID in shared preferences, registers an incoming-call
 * listener that opens CallActivity, builds the drawer and the tabs, then calls
 * reloadUserInterfaceObjects to fill the menu, tab fragments and drawer title. onResume opens
 * LoginActivity whenever no logged-in account is active, and the login result triggers another
 * refresh. The inner tab manager adds, detaches and re-attaches fragments under their tab tags,
 * which is how the other methods find them with findFragmentByTag. Drawer rows and the selection
 * handler both index the shared mMenuArrayList by row position.
 */
package com.gartenix.lagoonatv;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.core.ContactService;
import com.eltano.core.SystemManager;
import com.eltano.phone.PhoneService;
import com.eltano.support.Callbacks;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.ui.SimpleSideDrawer;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

public class MainFragmentActivity extends FragmentActivity {
	/**
	 * Request code for LoginActivity; onActivityResult matches it and refreshes the UI without
	 * looking at the result code. It shares the value 101 with SlideMenu_Account, which does no
	 * harm because the two are only compared in separate switches.
	 */
	private static final int Action_Login = 101;
	/**
	 * Static handle set in onCreate to the newest instance;
	 * receivedIncomingCallAndStartCallActivity uses it as the Intent's package context.
	 */
	public static  FragmentActivity gActivity = null;
	/**
	 * Per-install identifier, read from or first written to shared preferences in onCreate; it
	 * stays null until onCreate has run.
	 */
	public static  String gAppUUID = null;

	private Context mContext = null;
	
	private AccountManager mAccountManager = null;
	
	private ContactService mContactService = null;
	private PhoneService mPhoneService = null;
	private PhoneService.CallEventListener mPhoneServiceCallEventListener = null;
	
	private String gTemporaryDirectory = null;

	/**
	 * Ordered SlideMenu_ ids shown in the drawer. A row's position indexes this list, so getView
	 * and onSlideMenuItemSelected must both see the same contents.
	 */
	private ArrayList<Integer> mMenuArrayList = null;

	private SimpleSideDrawer mSlideMenu = null;
	private TextView mSlideMenuTitleTextView = null;
	private SlideMenuListViewDataAdapter mSlideMenuListViewDataAdapter = null;

	
	private TabHost mTabHost = null;
	private MainFragmentActivityTabHostManager mTabManager = null;

	/**
	 * Non-null only inside the window after a first back press; onKeyDown uses its presence to
	 * decide whether the next back press leaves.
	 */
	private Timer mLeaveTimer = null;
	
	private ListView mSlideMenuListView = null;

	private RelativeLayout mPhoneControlRelativeLayout = null;

	private ImageView mPhoneControlHideKeypadImageView = null;
	private ImageView mPhoneControlDialImageView = null;
	private ImageView mPhoneControlBackspaceImageView = null;

	/**
	 * Drawer item ids. Only six go into mMenuArrayList; the adapter and displayActivity also
	 * handle some of the others.
	 */
	private static final int SlideMenu_Account = 101;
	private static final int SlideMenu_Wallet = 102;
	private static final int SlideMenu_WalletTransfer = 103;
	private static final int SlideMenu_QuickDialSettings = 104;
	private static final int SlideMenu_Settings = 105;
	private static final int SlideMenu_FrequentlyAskedQuestions = 106;
	private static final int SlideMenu_AboutUs = 107;
	private static final int SlideMenu_Codecs = 108;
	private static final int SlideMenu_ShareWithFriends = 109;
	private static final int SlideMenu_CallingRates = 110;
	private static final int SlideMenu_Login = 111;
	private static final int SlideMenu_Logout = 112;
	private static final int SlideMenu_ServiceStore = 113;	
	public static MediaPlayer sMediaPlayer = null;
	public static JSONObject sMediaPlayerPlayContentJSONObject = null;
	public static boolean sMediaPlayerIsPreparing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView; the platform rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.mainfragment_activity);
		
		Log.e("Main","Build Serial = "+Build.SERIAL);
		// App_UUID
		SharedPreferences theSharedPreferences = getSharedPreferences("LagoonaTV_SharedPreferenceName", Context.MODE_PRIVATE);
		// The UUID is generated only when the key is missing, so every later launch reuses the
		// stored value. commit() writes synchronously on the main thread before the UI is built.
		if(theSharedPreferences!=null)
		{
			if(theSharedPreferences.contains("App_UUID"))
			{
				gAppUUID = theSharedPreferences.getString("App_UUID", null);
			}
			else
			{
				gAppUUID = UUID.randomUUID().toString();
				if(gAppUUID!=null)
				{
					SharedPreferences.Editor theSharedPreferencesEditor = theSharedPreferences.edit();
					if(theSharedPreferencesEditor!=null)
					{
						theSharedPreferencesEditor.putString("App_UUID", gAppUUID);
						theSharedPreferencesEditor.commit();
					}
				}
			}
		}
		// Force initialize FacebookSdk with application context.
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		// Both fields must be set before an incoming call can arrive, because
		// receivedIncomingCallAndStartCallActivity reads gActivity and mContext.
		gActivity = this;
		mContext = this;
		
		mAccountManager = new AccountManager(mContext);
		
		mContactService = ContactService.getInstance(mContext);
		
		mPhoneService = PhoneService.getInstance(mContext);
		if(mPhoneService!=null)
		{
			// The service passes an event handle and a message. Only handle 3 is acted on, and its
			// message becomes the phone number extra for CallActivity; every other handle is only
			// logged.
			mPhoneServiceCallEventListener = new PhoneService.CallEventListener() {

				@Override
				public void onEvent(int handle, String theMessage) {
					Log.e("MainFragment", "mPhoneServiceCallEventListener = "+handle+", "+theMessage);
					
					switch(handle)
					{
						// Incoming call
						case 3:
							{
								receivedIncomingCallAndStartCallActivity(theMessage);
							}
							break;
					}
				}
			};
			
			if(mPhoneServiceCallEventListener!=null)
			{
				mPhoneService.registerCallEventListner(mPhoneServiceCallEventListener);
			}
		}
		
		// Created before the drawer adapter, whose getCount reads it. It stays empty, so the
		// drawer shows no rows, until prepareSlideMenuContent runs from
		// reloadUserInterfaceObjects.
		mMenuArrayList = new ArrayList<Integer>();
		
		// Get temporary cache folder.
		ContextWrapper theContextWrapper = new ContextWrapper(this);
		// mkdir creates only the last path level and returns false without throwing when the cache
		// folder already exists, so repeated launches are harmless.
		gTemporaryDirectory = mContext.getCacheDir().toString();
		if(gTemporaryDirectory!=null)
		{
			File theFile = new File(gTemporaryDirectory);
			theFile.mkdir();
		}
		
		mSlideMenu = new SimpleSideDrawer(this);
		if(mSlideMenu!=null)
		{
			mSlideMenu.setLeftBehindContentView(R.layout.mainfragment_activity_slidemenu);
			
			View theLeftBehindView = mSlideMenu.leftBehindView();
			if(theLeftBehindView!=null)
			{
				mSlideMenuTitleTextView = (TextView)theLeftBehindView.findViewById(R.id.mainfragment_activity_slidemenu_title_textview);

				TextView theCopyrightTextView = (TextView)theLeftBehindView.findViewById(R.id.mainfragment_activity_slidemenu_copyright_textview);
				if(theCopyrightTextView!=null)
				{
					theCopyrightTextView.setText(Language.getString(mContext, R.string.menu_copyright));
				}
			}
			
			// The drawer takes two thirds of the screen width with integer math: a 1080 px wide
			// display gives 1080 * 2 / 3 = 720 px.
			ViewGroup.LayoutParams theLayoutParams = mSlideMenu.getLeftBehindView().getLayoutParams();
			if(theLayoutParams!=null)
			{
				DisplayMetrics theDisplayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(theDisplayMetrics);
				theLayoutParams.width = theDisplayMetrics.widthPixels * 2 / 3 ;
				mSlideMenu.getLeftBehindView().setLayoutParams(theLayoutParams);
			}

			mSlideMenuListView = (ListView)mSlideMenu.getLeftBehindView().findViewById(R.id.mainfragment_activity_slidemenu_content_listview);
			if(mSlideMenuListView!=null)
			{
				// A null divider with zero height removes the separators between menu rows.
				mSlideMenuListView.setDivider(null);
				mSlideMenuListView.setDividerHeight(0);
				
				mSlideMenuListViewDataAdapter = new SlideMenuListViewDataAdapter(this);
				if(mSlideMenuListViewDataAdapter!=null)
				{
					mSlideMenuListView.setAdapter(mSlideMenuListViewDataAdapter);
				}
			}
		}

		mPhoneControlRelativeLayout = (RelativeLayout)findViewById(R.id.mainfragment_activity_phonecontrol_layout);
		if(mPhoneControlRelativeLayout!=null)
		{
			// The panel starts hidden. INVISIBLE keeps its layout space, so showing and hiding it
			// never shifts neighbouring views.
			mPhoneControlRelativeLayout.setVisibility(View.INVISIBLE);
		}
		
		mPhoneControlHideKeypadImageView = (ImageView)findViewById(R.id.mainfragment_activity_phonecontrol_hide_imageivew);
		if(mPhoneControlHideKeypadImageView!=null)
		{
			mPhoneControlHideKeypadImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_close_normal));
			// Each panel button swaps to its active icon on press and back to normal on release or
			// cancel. Returning true consumes ACTION_DOWN, which is what lets the later UP event
			// reach this listener. Close runs on ACTION_UP wherever the finger lifts, because no
			// inside-bounds check is made here.
			mPhoneControlHideKeypadImageView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							{
								mPhoneControlHideKeypadImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_close_active));
							}
							break;
				   		case MotionEvent.ACTION_CANCEL:
				   		case MotionEvent.ACTION_OUTSIDE:
				   			{
				   				mPhoneControlHideKeypadImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_close_normal));
				   			}
				   			break;
				   		case MotionEvent.ACTION_UP:
				   			{
				   				mPhoneControlHideKeypadImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_close_normal));
				   				
								closePhoneControlPanel();
				   			}
				   			break;
				   		default:
				   			break;
					}
					
					return true;
				}
			});
		}
		
		mPhoneControlDialImageView = (ImageView)findViewById(R.id.mainfragment_activity_phonecontrol_dial_imageivew);
		if(mPhoneControlDialImageView!=null)
		{
			mPhoneControlDialImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_dial_normal));
			// Dial follows the same pattern as close: icon feedback on press, and the dial is
			// forwarded on ACTION_UP.
			mPhoneControlDialImageView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							{
								mPhoneControlDialImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_dial_active));
							}
							break;
				   		case MotionEvent.ACTION_CANCEL:
				   		case MotionEvent.ACTION_OUTSIDE:
				   			{
				   				mPhoneControlDialImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_dial_normal));
				   			}
				   			break;
				   		case MotionEvent.ACTION_UP:
				   			{
				   				mPhoneControlDialImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_dial_normal));

				   				onPhoneControlPanelDialButtonTouchedUp();
				   			}
				   			break;
				   		default:
				   			break;
					}
					
					return true;
				}
			});
		}
		mPhoneControlBackspaceImageView = (ImageView)findViewById(R.id.mainfragment_activity_phonecontrol_backspace_imageivew);
		if(mPhoneControlBackspaceImageView!=null)
		{
			mPhoneControlBackspaceImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_backspace_normal));
			// Backspace differs from the other two buttons: it starts on ACTION_DOWN and stops on
			// UP, CANCEL or OUTSIDE. This lets the phone fragment keep acting while the button is
			// held.
			mPhoneControlBackspaceImageView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							{
								mPhoneControlBackspaceImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_backspace_active));
								onPhoneControlPancelBackspaceTouchedDown();
							}
							break;
				   		case MotionEvent.ACTION_CANCEL:
				   		case MotionEvent.ACTION_OUTSIDE:
				   			{
				   				mPhoneControlBackspaceImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_backspace_normal));
				   				onPhoneControlPancelBackspaceTouchedUp();
				   			}
				   			break;
				   		case MotionEvent.ACTION_UP:
				   			{
				   				mPhoneControlBackspaceImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_backspace_normal));
								onPhoneControlPancelBackspaceTouchedUp();
				   			}
				   			break;
				   		default:
				   			break;
					}
					
					return true;
				}
			});
		}

		mTabHost = (TabHost)findViewById(R.id.mainfragment_activity_tabhost);
		if(mTabHost!=null)
		{
			// The tabs are built only when the layout provides the TabHost. Without it, the tab
			// fragments are never created and every lookup by tag returns null.
			generateTabContent();
		}
		
	    // At this point it fills the drawer list and title; the tab fragment refreshes it makes
	    // only reach fragments that already exist.
	    reloadUserInterfaceObjects();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, including the return from LoginActivity, so the login screen opens
		// again for as long as no active account is logged in.
		checkUserIsLoggedIn();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Double-press to leave. The first back press shows a toast, starts the timer and returns
		// before super.onKeyDown, so the default back handling is skipped. A second press while
		// the timer is still set cancels it, moves the task to the background instead of
		// finishing, and then also passes the key to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(mLeaveTimer==null)
            {
    			Toast theToast = Toast.makeText(mContext, Language.getString(mContext,R.string.dialog_message_touchbackagaintoleave), Toast.LENGTH_SHORT);
    			if(theToast!=null)
    			{
    				theToast.show();
    			}
            	
    			mLeaveTimer = new Timer(true);
    			if(mLeaveTimer!=null)
    			{
    				// The period is 3000 ms, but the task cancels the timer on its first run, so
    				// it fires once after 3 s. For example, a first press at 0 s and a second at 2
    				// s leaves, while a second press at 4 s shows the toast again.
    				mLeaveTimer.schedule(new LeaveApplicationTimerTask(), 3000, 3000);
    			}
    			
            	return false; // Wait for a second back press to leave.
            }
            else
            {
            	mLeaveTimer.cancel();
            	mLeaveTimer = null;
            	
            	moveTaskToBack(true);
			}
        }
        
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		Log.e("R","MainFragmentActivity onActivityResult = "+requestCode+", result = "+resultCode);
		
		// Only the login request code is handled, and any result code, including a cancel,
		// triggers the refresh.
		switch(requestCode)
		{
			case Action_Login:
				{
					reloadUserInterfaceObjects();
				}
				break;
		}
	}

	/**
	 * Uses AccountManager.getInstance rather than the mAccountManager built in onCreate. A missing
	 * manager or a missing account counts as logged out.
	 */
	private void checkUserIsLoggedIn()
	{
		boolean isLoggedIn = false;
		Account activeAccount = null;
		
		AccountManager theAccountManager;
		theAccountManager = AccountManager.getInstance(mContext);
		if(theAccountManager!=null)
		{
			activeAccount = theAccountManager.activeAccount();
			if(activeAccount!=null)
			{
				isLoggedIn = activeAccount.isLoggedIn();
			}
		}

		if(isLoggedIn==false)
		{
			displayLoginActivity();
		}
	}
	
	/**
	 * Builds five tabs in a fixed order: 0 Tab_iPlus/LifeFragment, 1 Tab_Radio, 2 Tab_Phone, 3
	 * Tab_Contact, 4 Tab_Message. The icon switch in onTabChanged relies on these indexes, and the
	 * tags are the fragment tags other methods look up, so reordering or renaming tabs means
	 * changing those too.
	 */
	private void generateTabContent()
	{
		if(mTabHost!=null)
		{
			// On a rebuild, for example from reloadLanguage, the old tabs are cleared and a fresh
			// manager takes over with an empty tab map and no last tab.
			if(mTabManager!=null && mTabManager.mTabs!=null && mTabManager.mTabs.size()>0)
			{
				mTabHost.clearAllTabs();
			}
			
			// setup() is required before addTab when the TabHost is found by id rather than
			// supplied by a TabActivity.
			mTabHost.setup();
			mTabManager = new MainFragmentActivityTabHostManager(this,mTabHost,R.id.mainfragment_activity_tabcontent);
			if(mTabManager!=null)
			{
				View theView = getLayoutInflater().inflate(R.layout.tabhoststyle, null);
				if(theView!=null)
				{
					ImageView imageView = (ImageView)theView.findViewById(R.id.tabhoststyle_icon_imageview);
					if(imageView!=null)
					{
						// The first tab starts with the pressed icon and the selected text colour
						// because it becomes current; the others start in their normal state.
						imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.tabbar_life_pressed));
					}
					
					TextView textView = (TextView)theView.findViewById(R.id.tabhoststyle_title_textview);
					if(textView!=null)
					{
						textView.setText(getString(R.string.iplus_title));
						textView.setTextColor(getResources().getColor(R.color.tabbar_item_text_selected_color));
					}
					
					// addTab replaces this Intent content with a DummyTabFactory; the visible
					// content is the fragment placed in the tabcontent container.
					TabHost.TabSpec theTabSpec = mTabHost.newTabSpec("Tab_iPlus").setIndicator(theView).setContent(getIntent());
					if(theTabSpec!=null)
					{
						mTabManager.addTab(theTabSpec, LifeFragment.class, null);
					}
				}

				theView = getLayoutInflater().inflate(R.layout.tabhoststyle, null);
				if(theView!=null)
				{
					ImageView imageView = (ImageView)theView.findViewById(R.id.tabhoststyle_icon_imageview);
					if(imageView!=null)
					{
						imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.tabbar_radio_normal));
					}
					
					TextView textView = (TextView)theView.findViewById(R.id.tabhoststyle_title_textview);
					if(textView!=null)
					{
						textView.setText(getString(R.string.ratio_title));
						textView.setTextColor(getResources().getColor(R.color.tabbar_item_text_unselected_color));
					}
					
					TabHost.TabSpec theTabSpec = mTabHost.newTabSpec("Tab_Radio").setIndicator(theView).setContent(getIntent());
					if(theTabSpec!=null)
					{
						mTabManager.addTab(theTabSpec, RadioFragment.class, null);
					}
				}
				
				theView = getLayoutInflater().inflate(R.layout.tabhoststyle, null);
				if(theView!=null)
				{
					ImageView imageView = (ImageView)theView.findViewById(R.id.tabhoststyle_icon_imageview);
					if(imageView!=null)
					{
						imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.tabbar_phone_normal));
					}
					
					TextView textView = (TextView)theView.findViewById(R.id.tabhoststyle_title_textview);
					if(textView!=null)
					{
						textView.setText(getString(R.string.phone_title));
						textView.setTextColor(getResources().getColor(R.color.tabbar_item_text_unselected_color));
					}
					
					TabHost.TabSpec theTabSpec = mTabHost.newTabSpec("Tab_Phone").setIndicator(theView).setContent(getIntent());
					if(theTabSpec!=null)
					{
						mTabManager.addTab(theTabSpec, PhoneFragment.class, null);
					}
				}
				
				theView = getLayoutInflater().inflate(R.layout.tabhoststyle, null);
				if(theView!=null)
				{
					ImageView imageView = (ImageView)theView.findViewById(R.id.tabhoststyle_icon_imageview);
					if(imageView!=null)
					{
						imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.tabbar_contact_normal));
					}
					
					TextView textView = (TextView)theView.findViewById(R.id.tabhoststyle_title_textview);
					if(textView!=null)
					{
						textView.setText(getString(R.string.contact_title));
						textView.setTextColor(getResources().getColor(R.color.tabbar_item_text_unselected_color));
					}
					
					TabHost.TabSpec theTabSpec = mTabHost.newTabSpec("Tab_Contact").setIndicator(theView).setContent(getIntent());
					if(theTabSpec!=null)
					{
						mTabManager.addTab(theTabSpec, ContactFragment.class, null);
					}
				}
				
				theView = getLayoutInflater().inflate(R.layout.tabhoststyle, null);
				if(theView!=null)
				{
					ImageView imageView = (ImageView)theView.findViewById(R.id.tabhoststyle_icon_imageview);
					if(imageView!=null)
					{
						imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.tabbar_message_normal));
					}
					
					TextView textView = (TextView)theView.findViewById(R.id.tabhoststyle_title_textview);
					if(textView!=null)
					{
						textView.setText(getString(R.string.message_title));
						textView.setTextColor(getResources().getColor(R.color.tabbar_item_text_unselected_color));
					}
					
					TabHost.TabSpec theTabSpec = mTabHost.newTabSpec("Tab_Message").setIndicator(theView).setContent(getIntent());
					if(theTabSpec!=null)
					{
						mTabManager.addTab(theTabSpec, MessageFragment.class, null);
					}
				}

				// Select the first tab...
				mTabHost.setCurrentTab(0);
				
				// Determine the display width...
				DisplayMetrics theDisplayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(theDisplayMetrics);
				int width = theDisplayMetrics.widthPixels;
				
				// Modify width of each tab widget...
				TabWidget tabWidget = mTabHost.getTabWidget();
				if(tabWidget!=null)
				{
					int tabCount = tabWidget.getChildCount();
					if(tabCount>0)
					{
						// Tabs share the width by integer division. For example, 1080 px / 5 tabs
						// = 216 px each; on a 1082 px display the 2 px remainder is dropped.
						int tabItemWidth = width / tabCount;
						
						for(int i = 0; i < tabCount; i++)
						{
							View tabItem = tabWidget.getChildTabViewAt(i);
							if(tabItem!=null)
							{
								ViewGroup.LayoutParams params = tabItem.getLayoutParams();
								params.width = tabItemWidth;
								
								// android.R.id.title is searched for inside the custom indicator
								// layout, so the size and colour are applied only if that layout
								// contains a view with this id.
								TextView textView = (TextView)tabItem.findViewById(android.R.id.title);
								if(textView!=null)
								{
									textView.setTextSize(10);
									textView.setTextColor(Color.WHITE);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only visibility changes here. The digits and dial state belong to the phone fragment, which
	 * the panel buttons call into.
	 */
	public void showPhoneControlPanel()
	{
		if(mPhoneControlRelativeLayout!=null)
		{
			mPhoneControlRelativeLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void closePhoneControlPanel()
	{
		if(mPhoneControlRelativeLayout!=null)
		{
			mPhoneControlRelativeLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Dial and backspace are forwarded to the fragment tagged Tab_Phone. Until that tab has been
	 * selected once, no such fragment exists and the touch does nothing. Afterwards a detached
	 * fragment is still found by tag, so the call reaches it even while another tab is showing.
	 */
	private void onPhoneControlPanelDialButtonTouchedUp()
	{
		// Call the Dial...
		FragmentManager theFragmentManager = getSupportFragmentManager();
		if(theFragmentManager!=null)
		{
			Fragment theFragment = theFragmentManager.findFragmentByTag("Tab_Phone");
			if(theFragment!=null)
			{
				((PhoneFragment)theFragment).dial();
			}
		}
	}

	private void onPhoneControlPancelBackspaceTouchedDown()
	{
		FragmentManager theFragmentManager = getSupportFragmentManager();
		if(theFragmentManager!=null)
		{
			Fragment theFragment = theFragmentManager.findFragmentByTag("Tab_Phone");
			if(theFragment!=null)
			{
				((PhoneFragment)theFragment).onBackspaceTouchedDown();
			}
		}
	}
	
	private void onPhoneControlPancelBackspaceTouchedUp()
	{
		FragmentManager theFragmentManager = getSupportFragmentManager();
		if(theFragmentManager!=null)
		{
			Fragment theFragment = theFragmentManager.findFragmentByTag("Tab_Phone");
			if(theFragment!=null)
			{
				((PhoneFragment)theFragment).onBackspaceTouchedUp();
			}
		}
	}
	
	/**
	 * Rebuilds the list in display order: account, wallet, wallet transfer, service store,
	 * settings, about. It then notifies the adapter so the rows are redrawn from the new list.
	 */
	private void prepareSlideMenuContent()
	{
		if(mMenuArrayList!=null)
		{
			mMenuArrayList.clear();
			
			mMenuArrayList.add(SlideMenu_Account);
			mMenuArrayList.add(SlideMenu_Wallet);
			mMenuArrayList.add(SlideMenu_WalletTransfer);
			mMenuArrayList.add(SlideMenu_ServiceStore);
			mMenuArrayList.add(SlideMenu_Settings);
			mMenuArrayList.add(SlideMenu_AboutUs);
		}
		
		if(mSlideMenuListViewDataAdapter!=null)
		{
			mSlideMenuListViewDataAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Posts to the UI thread, so it can be called from any thread before the views are touched.
	 * The whole tab bar is rebuilt through generateTabContent.
	 */
	public void reloadLanguage()
	{
		runOnUiThread(new Runnable() {
			public void run() {
				
				 if(mSlideMenuListViewDataAdapter!=null)
				 {
					 mSlideMenuListViewDataAdapter.notifyDataSetChanged();
				 }
				 
				 generateTabContent();
			 }
		});
	}
	
	/**
	 * Order: the drawer list first, then each existing tab fragment, then the drawer title.
	 * Tab_Radio is not in this refresh list, and a tab never selected has no fragment to refresh.
	 */
	public void reloadUserInterfaceObjects()
	{
		prepareSlideMenuContent();
		
		FragmentManager theFragmentManager = getSupportFragmentManager();
		if(theFragmentManager!=null)
		{
			Fragment theFragment = theFragmentManager.findFragmentByTag("Tab_Contact");
			if(theFragment!=null)
			{
				((ContactFragment)theFragment).reloadUserInterfaceObjects();
			}

			theFragment = theFragmentManager.findFragmentByTag("Tab_Message");
			if(theFragment!=null)
			{
				((MessageFragment)theFragment).reloadUserInterfaceObjects();
			}
			
			theFragment = theFragmentManager.findFragmentByTag("Tab_Phone");
			if(theFragment!=null)
			{
				((PhoneFragment)theFragment).reloadUserInterfaceObjects();
			}
			
			theFragment = theFragmentManager.findFragmentByTag("Tab_iPlus");
			if(theFragment!=null)
			{
				((LifeFragment)theFragment).reloadUserInterfaceObjects();
			}
		}
		
		if(mSlideMenuTitleTextView!=null)
		{
			Account activeAccount = null;
			String stringValue = null;
			
			if(mAccountManager!=null)
			{
				activeAccount = mAccountManager.activeAccount();
				if(activeAccount!=null)
				{
					stringValue = activeAccount.displayName();
				}
            }
            // Falls back to menu_title when there is no account manager, no active account, or a
            // null or empty display name.
            if(stringValue==null)
            {
            	stringValue = Language.getString(mContext, R.string.menu_title);
            }
            if(stringValue.length()==0)
            {
            	stringValue = Language.getString(mContext, R.string.menu_title);
            }
			if(stringValue!=null)
			{
				mSlideMenuTitleTextView.setText(stringValue);
				mSlideMenuTitleTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			}
		}
	}

	public void displaySlideMenu()
	{
		if(mSlideMenu!=null)
		{
			mSlideMenu.toggleLeftDrawer();
		}
	}

	/**
	 * The position comes from the row's tag, and out-of-range positions are ignored. For example,
	 * position 2 maps to SlideMenu_WalletTransfer (103), which opens SubWalletActivity.
	 */
	private void onSlideMenuItemSelected(int extra)
	{
		Integer menuItem = null;
		
		if(mMenuArrayList!=null)
		{
			if(extra>=0 && extra<mMenuArrayList.size())
			{
				menuItem = mMenuArrayList.get(extra);
			}
		}
		if(menuItem!=null)
		{
			Log.e("R","id = "+menuItem);

			// Ids outside these cases, such as Login or Logout, fall through and do nothing.
			switch(menuItem)
			{
				case SlideMenu_Account:
				case SlideMenu_Wallet:
				case SlideMenu_WalletTransfer:
				case SlideMenu_ServiceStore:
				case SlideMenu_Settings:
				case SlideMenu_AboutUs:
				case SlideMenu_FrequentlyAskedQuestions:
				case SlideMenu_QuickDialSettings:
					{
						displayActivity(menuItem);
					}
					break;
			}
		}
	}

	/**
	 * Maps a menu id to an activity class. An unmapped id leaves the class null, and nothing is
	 * started.
	 */
	@SuppressWarnings("rawtypes")
	private void displayActivity(int theActivity)
	{
		Class theActivityClass = null;
		
		switch(theActivity)
		{
			case SlideMenu_Account:
				{
					theActivityClass = AccountActivity.class;
				}
				break;
			case SlideMenu_Wallet:
				{
					theActivityClass = WalletActivity.class;
				}
				break;
			case SlideMenu_WalletTransfer:
				{
					theActivityClass = SubWalletActivity.class;
				}
				break;
			case SlideMenu_ServiceStore:
				{
					theActivityClass = ServiceStoreActivity.class;
				}
				break;
			case SlideMenu_Settings:
				{					
					theActivityClass = SettingsActivity.class;
				}
				break;
			case SlideMenu_AboutUs:
				{					
					theActivityClass = AboutActivity.class;
				}
				break;
			case SlideMenu_FrequentlyAskedQuestions:
				{					
					theActivityClass = FrequentlyAskedQuestionsActivity.class;
				}
				break;
			case SlideMenu_QuickDialSettings:
				{					
					theActivityClass = QuickDialSettingsActivity.class;
				}
				break;
		}
		if(theActivityClass!=null)
		{
			Intent theIntent = new Intent();
			theIntent.setClass(this, theActivityClass);
			startActivity(theIntent);
		}
	}

	/**
	 * Same Intent and request code as displayLoginActivity, so onActivityResult handles a login
	 * started from either path in the same way.
	 */
	public void startLoginActivity()
	{
		Intent theIntent = new Intent();
		theIntent.setClass(this, LoginActivity.class);
		startActivityForResult(theIntent, Action_Login);
	}
	
	public void check()
	{
		// Each call creates a new SystemManager and requests the latest app version.
		SystemManager theSystemManager = new SystemManager(mContext);
		theSystemManager.requestLatestAppVersion(new Callbacks.FinishedCallback() {
            @Override
            public void finished(int errorCode, String errorMessage) {
            }
        });
	}
	
	/**
	 * The raw event message is passed as the Bundle_PhoneNumber extra, and Bundle_Action is set to
	 * 0. gActivity and mContext are both assigned in onCreate.
	 */
	private void receivedIncomingCallAndStartCallActivity(String theCallInformation)
	{
		Intent theIntent = new Intent();
		theIntent.setClass(gActivity, CallActivity.class);
		
		Bundle theBundle = new Bundle();
		theBundle.putInt("Bundle_Action", 0);
		theBundle.putString("Bundle_PhoneNumber", theCallInformation);
		
		theIntent.putExtras(theBundle);
		
		mContext.startActivity(theIntent);
	}
	
	public void displayLoginActivity()
	{
		Intent theIntent = new Intent();
		theIntent.setClass(this, LoginActivity.class);
		startActivityForResult(theIntent, Action_Login);
	}

	/**
	 * Runs on the Timer's own thread and clears mLeaveTimer, which closes the double-press window
	 * opened in onKeyDown.
	 */
	private class LeaveApplicationTimerTask extends TimerTask
	{
		@Override
		public void run() {
			
			if(mLeaveTimer!=null)
			{
				mLeaveTimer.cancel();
				mLeaveTimer = null;
			}
		}
	}
	
	/**
	 * Swaps tab content as fragments. Each tab's fragment is created the first time its tab is
	 * selected, detached when another tab is chosen and re-attached on return, so the fragment
	 * instance is kept while its tab is not showing.
	 */
	private class MainFragmentActivityTabHostManager implements TabHost.OnTabChangeListener {

	    private FragmentActivity mActivity = null;
	    private TabHost mTabHost = null;
	    private final int mContainerId;
	    /**
	     * Keyed by tab tag; adding a second tab with the same tag replaces the earlier entry.
	     */
	    private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
	    private TabInfo mLastTab = null;

	    private class TabInfo {
	        private final String tag;
	        private final Class<?> clss;
	        private final Bundle args;
	        /**
	         * Null until the tab is first selected, unless addTab found an existing fragment under
	         * the same tag.
	         */
	        private Fragment fragment;

	        TabInfo(String _tag, Class<?> _class, Bundle _args) {
	            tag = _tag;
	            clss = _class;
	            args = _args;
	        }
	    }

	    /**
	     * Supplies empty zero-size views to satisfy TabHost; the real content goes into
	     * mContainerId as fragments.
	     */
	    private class DummyTabFactory implements TabHost.TabContentFactory {
	        private final Context mContext;

	        public DummyTabFactory(Context context) {
	            mContext = context;
	        }

	        @Override
	        public View createTabContent(String tag) {
	            View v = new View(mContext);
	            v.setMinimumWidth(0);
	            v.setMinimumHeight(0);
	            return v;
	        }
	    }

	    public MainFragmentActivityTabHostManager(FragmentActivity activity, TabHost tabHost, int containerId) {
	        mActivity = activity;
	        mTabHost = tabHost;
	        mContainerId = containerId;
	        // The listener is registered before any tab is added, so selection changes made while
	        // the tabs are being built are also handled.
	        mTabHost.setOnTabChangedListener(this);
	    }

	    /**
	     * After a rebuild, fragments from the previous manager are still registered under the same
	     * tags. addTab adopts any such fragment and detaches it if attached, so only the selected
	     * tab's fragment gets attached again.
	     */
	    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
	    	
	        tabSpec.setContent(new DummyTabFactory(mActivity));
	        String tag = tabSpec.getTag();

	        TabInfo info = new TabInfo(tag, clss, args);
	        
	        info.fragment = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
	        if(info.fragment!=null && !info.fragment.isDetached())
	        {
	        	// Detach a fragment that is already attached under this tag.
	        	FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
	            ft.detach(info.fragment);
	            // commitAllowingStateLoss lets this run even after the activity state has been
	            // saved; in that case the change may be lost on restore instead of throwing.
	            ft.commitAllowingStateLoss();	        	
	        }
	        
	        mTabs.put(tag, info);
	        
	        mTabHost.addTab(tabSpec);
	    }

	    @Override
	    public void onTabChanged(String tabId) {
	    	
	        // newTab is null for an unknown tag, and then the previous fragment is only detached.
	        TabInfo newTab = mTabs.get(tabId);
	        
	        if(mActivity!=null)
	        {
		        FragmentManager theFragmentManager = mActivity.getSupportFragmentManager();
		        if(theFragmentManager!=null)
		        {
		        	FragmentTransaction ft = theFragmentManager.beginTransaction();
		        	if(ft!=null)
		        	{
				        // Within one transaction the old fragment is detached first, then the new
				        // one is added or attached. Committing and then executing pending
				        // transactions makes the change take effect immediately instead of later
				        // on the main loop.
				        if(mLastTab!=null)
				        {
				        	if(mLastTab.fragment!=null)
				        	{
				        		ft.detach(mLastTab.fragment);
				        	}
				        }
				        
				        if(newTab!=null)
				        {
				            if(newTab.fragment==null)
				            {
				            	// Fragment.instantiate builds the class by name through its
				            	// no-argument constructor and sets the arguments. Adding it under
				            	// the tab tag is what lets other methods find it with
				            	// findFragmentByTag.
				            	newTab.fragment = Fragment.instantiate(mActivity, newTab.clss.getName(), newTab.args);
				            	
				            	ft.add(mContainerId, newTab.fragment, newTab.tag);
				            }
				            else
				            {
				            	ft.attach(newTab.fragment);
				            }
				            
				            if(newTab.fragment==null)
				            {
				            	ft.detach(mLastTab.fragment);
				            }
				            else
				            {
								// Any exception from popping the back stack or from the replace
								// and attach is caught and ignored, which leaves whatever had
								// already been queued in the transaction.
								try {
									mActivity.getSupportFragmentManager().popBackStack();
									ft.replace(mContainerId, newTab.fragment);
									ft.attach(newTab.fragment);
								} catch (Exception e) {
								}
	
				            }
				        }
				        
				        mLastTab = newTab;
				        
				        ft.commitAllowingStateLoss();
				        try {
				            theFragmentManager.executePendingTransactions();
				        } catch (Exception e) {
						
				        }
		        	}
		        }
	        }
	        
	        // After a change, every tab is restyled: the current index gets its pressed icon and
	        // selected text colour, all others the normal ones. For example, selecting index 2
	        // shows tabbar_phone_pressed and sets the other four icons to normal. The cases rely
	        // on generateTabContent's tab order.
	        if(mTabHost!=null && mLastTab!=null && newTab!=null)
	        {
				// Modify the tab color...
				TabWidget tabWidget = mTabHost.getTabWidget();
				if(tabWidget!=null)
				{
					int tabCount = tabWidget.getChildCount();
					if(tabCount>0)
					{
						for(int i = 0; i < tabCount; i++)
						{
							View tabItem = tabWidget.getChildTabViewAt(i);
							if(tabItem!=null)
							{
								ImageView theImageView = (ImageView)tabItem.findViewById(R.id.tabhoststyle_icon_imageview);
								if(theImageView!=null)
								{
									switch(i)
									{
										case 0:
											{
												if(i==mTabHost.getCurrentTab())
												{
													theImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.tabbar_life_pressed));
												}
												else
												{
													theImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.tabbar_life_normal));						
												}
											}
											break;
										case 1:
											{
												if(i==mTabHost.getCurrentTab())
												{
													theImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.tabbar_radio_pressed));
												}
												else
												{
													theImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.tabbar_radio_normal));						
												}
											}
											break;
										case 2:
											{
												if(i==mTabHost.getCurrentTab())
												{
													theImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.tabbar_phone_pressed));
												}
												else
												{
													theImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.tabbar_phone_normal));						
												}
											}
											break;
											case 3:
												{
													if(i==mTabHost.getCurrentTab())
													{
														theImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.tabbar_contact_pressed));
													}
													else
													{
														theImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.tabbar_contact_normal));						
													}
												}
												break;
										case 4:
											{
												if(i==mTabHost.getCurrentTab())
												{
													theImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.tabbar_message_pressed));
												}
												else
												{
													theImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.tabbar_message_normal));						
												}
											}
											break;
									}
								}
								
								TextView theTextView = (TextView)tabItem.findViewById(R.id.tabhoststyle_title_textview);
								if(theTextView!=null)
								{
									if(i==mTabHost.getCurrentTab())
									{
										theTextView.setTextColor(mContext.getResources().getColor(R.color.tabbar_item_text_selected_color));
									}
									else
									{
										theTextView.setTextColor(mContext.getResources().getColor(R.color.tabbar_item_text_unselected_color));
									}
								}
							}
						}
					}
				}

		        // System.gc() is only a request; the runtime may ignore it.
		        System.gc();
		        
		        // Set the current tab...
		        mActivity.setResult(mTabHost.getCurrentTab());
	        }
	    }
	}
	
	/**
	 * Reads the outer mMenuArrayList for its row count and ids. Selection is handled by each row's
	 * touch listener rather than by ListView item clicks.
	 */
	private class SlideMenuListViewDataAdapter extends BaseAdapter
	{
		private Context mContext = null;
		private LayoutInflater mLayoutInflater = null;

		public SlideMenuListViewDataAdapter(Context theContext)
		{
			super();
			
			mContext = theContext;
			mLayoutInflater = LayoutInflater.from(mContext);
		}
		
		public int getCount() {
			
			int numberOfRecords = 0;
			
			if(mMenuArrayList!=null)
			{
				numberOfRecords = mMenuArrayList.size();
			}
			
			return numberOfRecords;
		}

		/**
		 * Always returns null, and getItemId always returns 0, so any per-row data must come from
		 * the position.
		 */
		public Object getItem(int position) {
			
			Object item = null;
			
			
			return item;
		}

		public long getItemId(int position) {
			
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			SlideMenuListViewItem viewItem = null;
			View cellView = null;
			
			// View-holder reuse: a new row is inflated and its touch listener attached once, while
			// a recycled row gets its holder back from the tag. Because the position is re-stored
			// on contentLayout at every bind, the listener reads the row's current position when
			// touched.
			if(convertView==null)
			{
				viewItem = new SlideMenuListViewItem();
				cellView = mLayoutInflater.inflate(R.layout.slidemenulistviewitem, null);
				
				if(cellView!=null)
				{
					viewItem.contentLayout = (RelativeLayout)cellView.findViewById(R.id.slidemenulistviewitem_content_layout);
					if(viewItem.contentLayout!=null)
					{
						viewItem.contentLayout.setOnTouchListener(new View.OnTouchListener() {

							public boolean onTouch(View v, MotionEvent event) {
								
								switch(event.getAction())
								{
									case MotionEvent.ACTION_DOWN:
										{
											// Context.getColor needs API level 23 or higher,
											// unlike the Resources.getColor used elsewhere in this
											// class.
											v.setBackgroundColor(mContext.getColor(R.color.slidemenu_item_selected_color));
										}
										break;
							   		case MotionEvent.ACTION_CANCEL:
							   		case MotionEvent.ACTION_OUTSIDE:
							   			{
							   				v.setBackgroundColor(Color.TRANSPARENT);
							   			}
							   			break;
							   		case MotionEvent.ACTION_UP:
							   			{
							   				v.setBackgroundColor(Color.TRANSPARENT);

							   				// The drawer closes on any release, but the item runs
							   				// only when the finger lifts inside the row, which
							   				// isTouchedUpInside decides.
							   				mSlideMenu.closeLeftSide();
							   				
							   				if(UserInterfaceUtility.isTouchedUpInside(v, event)==true)
							   				{
							   					Integer thePosition = (Integer)v.getTag();
							   					if(thePosition!=null)
							   					{
							   						onSlideMenuItemSelected(thePosition);							   						
							   					}
								   			}
							   			}
							   			break;
							   		default:
							   			break;
								}
								
								return true;
							}
						
						});
					}
				
					viewItem.iconImageView = (ImageView)cellView.findViewById(R.id.slidemenulistviewitem_icon_imageview);
					viewItem.titleTextView = (TextView)cellView.findViewById(R.id.slidemenulistviewitem_title_textview);
					
					cellView.setTag(viewItem);
				}
			}
			else
			{
				viewItem = (SlideMenuListViewItem)convertView.getTag();
				cellView = convertView;
			}
			
			if(viewItem!=null)
			{
				if(viewItem.contentLayout!=null)
				{
					viewItem.contentLayout.setTag(Integer.valueOf(position));
				}
				
				if(viewItem.iconImageView!=null)
				{
					// The switch covers more ids than prepareSlideMenuContent puts in the list.
					// The default case clears only the icon and sets no title.
					Integer theMenuItem = mMenuArrayList.get(position);
					if(theMenuItem!=null)
					{
						switch(theMenuItem)
						{
							case SlideMenu_Account:
								{
									viewItem.iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.slidemenu_account));									
									viewItem.titleTextView.setText(Language.getString(mContext,R.string.menu_account));
								}
								break;
							case SlideMenu_Wallet:
								{
									viewItem.iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.slidemenu_wallet));									
									viewItem.titleTextView.setText(Language.getString(mContext,R.string.menu_wallet));
								}
								break;
							case SlideMenu_WalletTransfer:
								{
									viewItem.iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.slidemenu_wallet_transfer));									
									viewItem.titleTextView.setText(Language.getString(mContext,R.string.action_wallettransfer));
								}
								break;
							case SlideMenu_ServiceStore:
								{
									viewItem.iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.slidemenu_servicestore));									
									viewItem.titleTextView.setText(Language.getString(mContext,R.string.menu_servicestore));
								}
								break;
							case SlideMenu_QuickDialSettings:
								{
									viewItem.iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.slidemenu_quickdialsettings));									
									viewItem.titleTextView.setText(Language.getString(mContext,R.string.menu_quickdialsettings));
								}
								break;
							case SlideMenu_Settings:
								{
									viewItem.iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.slidemenu_setting));									
									viewItem.titleTextView.setText(Language.getString(mContext,R.string.menu_settings));
								}
								break;
							case SlideMenu_AboutUs:
								{
									viewItem.iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.slidemenu_aboutus));									
									viewItem.titleTextView.setText(Language.getString(mContext,R.string.menu_about));
								}
								break;
							case SlideMenu_FrequentlyAskedQuestions:
								{
									viewItem.iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.slidemenu_frequentlyaskedquestions));									
									viewItem.titleTextView.setText(Language.getString(mContext,R.string.menu_frequentlyaskedquestions));
								}
								break;
							case SlideMenu_ShareWithFriends:
								{
									viewItem.iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.login_facebook));									
									viewItem.titleTextView.setText(Language.getString(mContext,R.string.menu_sharewithfriends));
								}
								break;
							case SlideMenu_CallingRates:
								{
									viewItem.iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.slidemenu_callingrates));									
									viewItem.titleTextView.setText(Language.getString(mContext,R.string.menu_callingrates));
								}
								break;
							case SlideMenu_Login:
								{
									viewItem.iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.slidemenu_login));									
									viewItem.titleTextView.setText(Language.getString(mContext,R.string.action_login));
								}
								break;
							case SlideMenu_Logout:
								{
									viewItem.iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.slidemenu_logout));									
									viewItem.titleTextView.setText(Language.getString(mContext,R.string.action_logout));
								}
								break;
							default:
								{
									viewItem.iconImageView.setImageDrawable(null);									
								}
								break;
						}
					}
				}
			}
			
			return cellView;
		}
	}
	
	/**
	 * Holder stored as the row view's tag, so a recycled row skips its findViewById lookups.
	 */
	private class SlideMenuListViewItem {
		private RelativeLayout contentLayout = null;
		private ImageView iconImageView = null;
		private TextView titleTextView = null;
		
		public SlideMenuListViewItem()
		{
			super();
		}
	}
}
