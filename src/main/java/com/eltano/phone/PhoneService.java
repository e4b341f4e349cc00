/*
 * Wraps a Linphone SIP core as a single shared phone service that keeps a registration state and a
 * call state and tells registered listeners when either changes. The constructor seeds the
 * permission requester and the listener lists, then calls initialize(), which builds and
 * configures the core, loads stored credentials through setLoginInformation(), and starts two
 * timers: one drives the core's iterate() every 50 ms, and one asks the core to re-register every
 * 10 s while offline or rejected. Linphone callbacks fire inside iterate(), on the timer thread or
 * on a dial thread, and map SIP registration and call states onto the State_ and Call_ codes.
 * dial(), pickUp() and hangUp() act on the core, while the DTMF, microphone and loudspeaker
 * methods forward to it directly.
 */
package com.eltano.phone;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.support.PermissionRequester;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallStats;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneContent;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneEvent;
import org.linphone.core.LinphoneFriend;
import org.linphone.core.LinphoneFriendList;
import org.linphone.core.LinphoneInfoMessage;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PayloadType;
import org.linphone.core.PublishState;
import org.linphone.core.Reason;
import org.linphone.core.SubscriptionState;

/**
 * Built through getInstance(); state is kept in plain fields that the timer threads, the dial
 * thread and callers all read and write.
 */
public class PhoneService {

	/**
	 * Phone registration states, held in mPhoneState and reported through PhoneStateEventListener;
	 * the registration callback sets Offline, Registering, Online and AuthenticationFailed.
	 */
	public final static int                    State_NotInitialized          = 0;
	public final static int                    State_NotAllPermissionGranted = 1;
	public final static int                    State_NoRegistration          = 2;
	public final static int                    State_Offline                 = 3;
	public final static int                    State_Registering             = 4;
	public final static int                    State_Online                  = 5;
	public final static int                    State_AuthenticationFailed    = 6;

	/**
	 * Event codes passed to listeners: PhoneStateEventListener gets Event_NotAllPermissionGranted
	 * or Event_PhoneStateChanged, and CallEventListener gets Event_ReceivedIncomingCall with the
	 * caller's user id.
	 */
	public final static int                    Event_None                    = 0;
	public final static int                    Event_NotAllPermissionGranted = 1;
	public final static int                    Event_PhoneStateChanged       = 2;
	public final static int                    Event_ReceivedIncomingCall    = 3;	

	/**
	 * Call states kept in mCallState and sent as-is to CallStateEventListener; the outgoing ones
	 * are in the 1x range, the incoming one is in the 2x range, and Standby and Talking are
	 * shared.
	 */
	public final static int                    Call_Standby                  = 0;
	public final static int                    Call_OutgoingPreparation      = 11;
	public final static int                    Call_OutgoingRemoteRinging    = 12;	
	public final static int                    Call_IncomingRinging          = 21;
	public final static int                    Call_Talking                  = 2;	

	/**
	 * Both permissions must be granted before initialize() creates the core, and before the watch
	 * timer refreshes registrations.
	 */
	public final static String[]               RequiredPermissions           = new String []{Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO};	


	/**
	 * Process-wide instance, created lazily by getInstance().
	 */
	private static PhoneService           mStaticInstance                    = null;	
	private Context           	          mContext                           = null;
	private Account.LoginStateChangedListener mAccountLoginStateChangedListener    = null;
	private PermissionRequester               mPermissionRequester                 = null;
	private Timer                             mPhoneStateWatchTimer                = null;
	/**
	 * Starts at State_NotInitialized (0) and is only changed through setPhoneState().
	 */
	private int                               mPhoneState                          = 0;
	private Timer                             mLinphoneCoreOperationTimer          = null;
	private LinphoneCore                      mLinphoneCore                        = null;
	private LinphoneCoreListener              mLinphoneCoreListener                = null;
	/**
	 * Volatile because the dial thread polls it in its loop, while the Linphone callbacks and
	 * setCallState() write it from other threads.
	 */
	private volatile int                      mCallState                           = 0;
	private ArrayList<PhoneStateEventListener> mPhoneStateEventListenerArrayList   = null; 	
	private ArrayList<CallStateEventListener> mCallStateEventListenerArrayList     = null; 
	private ArrayList<CallEventListener>      mCallEventListenerArrayList          = null; 
	/**
	 * Set when the core reports an incoming call and cleared when that call ends or is released;
	 * pickUp() accepts this call.
	 */
	private LinphoneCall                      mTemporaryIncomingCall  = null;


	/**
	 * The listener lists must exist before initialize() runs, because initialize() already sets
	 * phone states that go through triggerPhoneStateEvent().
	 */
	public PhoneService(Context mContext) {
		super();
		this.mContext = mContext;
		
		// Hooks a login-state listener onto the active account, if there is one; the listener body
		// does nothing.
		AccountManager accMgr = AccountManager.getInstance(mContext);
	    if(accMgr != null)
	    {
	    	com.eltano.core.Account account = accMgr.activeAccount();
	    	if(account != null)
	    	{
	    		if(mAccountLoginStateChangedListener == null)
	    		{
	    			mAccountLoginStateChangedListener = new com.eltano.core.Account.LoginStateChangedListener() {
	    	             
	    	             @Override
	    	         
	    	             public void onLoginStateChanged()
	    	             {
	    	            
	    	             }
	    	         
	    	         };  
	    	         
	    	         if(mAccountLoginStateChangedListener != null)
	    	         {
	    	        	 account.registerLoginStateChangedEventListner(mAccountLoginStateChangedListener);
	    	         }         
	    		}
	    	}
	    }		
		// Seeds the requester with RequiredPermissions so that isAllPermissionGranted() checks
		// exactly those two.
		this.mPermissionRequester = new PermissionRequester(this.mContext);
		if(this.mPermissionRequester != null)
		{
			this.mPermissionRequester.insertRequestPermissions(PhoneService.RequiredPermissions);
		}
		this.mPhoneStateEventListenerArrayList = new ArrayList<PhoneStateEventListener>();
		this.mCallStateEventListenerArrayList = new ArrayList<CallStateEventListener>();
		this.mCallEventListenerArrayList = new ArrayList<CallEventListener>();
		// Either records State_NotAllPermissionGranted, or creates the core and starts the timers.
		this.initialize();
	}	
	
	/**
	 * The first context passed in builds the instance; any context passed on a later call is
	 * ignored.
	 */
	public static PhoneService getInstance(Context context)
	{
		if(mStaticInstance == null)
		{
			mStaticInstance = new PhoneService(context);
		}
		return mStaticInstance;
	}
	
	public int phoneState()
	{
		return this.mPhoneState;
	}
	/**
	 * Always stores the value, but notifies listeners for every state except State_NoRegistration.
	 * For example, clearLoginInformation() sets 2, and registered listeners hear nothing.
	 */
	public void setPhoneState(int state)
	{
		this.mPhoneState = state;
		if(	this.mPhoneState == PhoneService.State_NotInitialized || 
			this.mPhoneState == PhoneService.State_NotAllPermissionGranted ||
			this.mPhoneState == PhoneService.State_Offline || 
			this.mPhoneState == PhoneService.State_Registering || 
			this.mPhoneState == PhoneService.State_Online ||
			this.mPhoneState == PhoneService.State_AuthenticationFailed )
		{
			triggerPhoneStateEvent(PhoneService.Event_PhoneStateChanged);
		}
	}
	/**
	 * Can run more than once, from the constructor and from each new phone-state listener
	 * registration. Every part is guarded by a null check: the core listener, the core, the
	 * iterate timer and the watch timer are each built once, and the permission check and
	 * credential check are repeated on each call.
	 */
	private void initialize()
	{
		// A missing requester counts as permissions not granted, so the core is never created in
		// that case.
		boolean bPermission = (this.mPermissionRequester != null) ? this.mPermissionRequester.isAllPermissionGranted() : false;

		if(bPermission == false)
		{
			this.setPhoneState(PhoneService.State_NotAllPermissionGranted);
			return;
		}		
		// One listener object is reused, so a core created on a later call gets the same
		// callbacks.
		if(this.mLinphoneCoreListener == null)
		{
			this.mLinphoneCoreListener = new LinphoneCoreListener() {

				@Override
				public void show(LinphoneCore arg0) {
					Log.e("PhoneService", "show");
				}
				
				@Override
				public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState cstate, String smessage) {
					// Maps Linphone registration states onto phone states: None and Cleared become
					// Offline, Progress becomes Registering, Ok becomes Online, and Failed becomes
					// AuthenticationFailed; any other state leaves mPhoneState unchanged.
					if(cstate == LinphoneCore.RegistrationState.RegistrationNone)
					{
						setPhoneState(PhoneService.State_Offline);						
					}
					else if(cstate == LinphoneCore.RegistrationState.RegistrationProgress)
					{
						setPhoneState(PhoneService.State_Registering);
						
					}else if(cstate == LinphoneCore.RegistrationState.RegistrationOk){
						setPhoneState(PhoneService.State_Online);						
					}else if(cstate == LinphoneCore.RegistrationState.RegistrationCleared){
						setPhoneState(PhoneService.State_Offline);						
					}
					else if(cstate == LinphoneCore.RegistrationState.RegistrationFailed){
						setPhoneState(PhoneService.State_AuthenticationFailed);						
					}
				}
				
				@Override
				public void ecCalibrationStatus(LinphoneCore lc, LinphoneCore.EcCalibratorStatus status, int delay_ms, Object data) {
				}
				
				@Override
				public void authInfoRequested(LinphoneCore lc, String realm, String username, String Domain) {
				}
				
				@Override
				public void authenticationRequested(LinphoneCore lc, LinphoneAuthInfo authInfo, LinphoneCore.AuthMethod method) {
				}
				
				@Override
				public void callStatsUpdated(LinphoneCore lc, LinphoneCall call, LinphoneCallStats stats) {
				}
				
				// Runs inside iterate(), so on whichever thread called it: the 50 ms timer, or a
				// dial() thread. Outgoing progress states are not handled here, because the dial
				// loop polls them itself.
				@Override
				public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate, String message) {
					if(cstate == LinphoneCall.State.IncomingReceived)
					{
						// incoming call
						mTemporaryIncomingCall = call;
						// The caller id is sent to CallEventListeners before call-state listeners
						// hear Call_IncomingRinging, so a listener that reacts to the ringing
						// state can already know who is calling.
						receivedIncomingCall(call);						
						setCallState(Call_IncomingRinging);
					}else if(cstate == LinphoneCall.State.StreamsRunning)
					{
						// Incoming calls accepted
						setCallState(Call_Talking);
					}
					else if(cstate == LinphoneCall.State.CallReleased)
					{
						// Both incoming and outgoing calls are finished
						mTemporaryIncomingCall = null;
						setCallState(Call_Standby);
					}
					else if(cstate == LinphoneCall.State.CallEnd)
					{
						// CallEnd ends the call on the core and returns to Standby; CallReleased,
						// which comes later, also sets Standby, so listeners can receive Standby
						// twice for one call.
						lc.terminateCall(call);
						mTemporaryIncomingCall = null;
						setCallState(Call_Standby);
					}	

				}
				
				@Override
				public void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted, String encryptionAuthenticationToken) {
				}
				
				@Override
				public void configuringStatus(LinphoneCore lc, LinphoneCore.RemoteProvisioningState status, String message) {
				}
				
				@Override
				public void dtmfReceived(LinphoneCore lc, LinphoneCall call, int dtmf) {
				}
				
				@Override
				public void fileTransferProgressIndication(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, int progress) {
				}
				
				@Override
				public void fileTransferRecv(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, byte[] buffer, int size) {
				}
				
				@Override
				public int fileTransferSend(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, ByteBuffer buffer, int size) {
					int iRc = 0;
					
					return iRc;
				}
				
				@Override
				public void friendListCreated(LinphoneCore arg0, LinphoneFriendList arg1) {
				}
				
				@Override
				public void friendListRemoved(LinphoneCore arg0, LinphoneFriendList arg1) {
				}
				
				@Override
				public void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message) {
				}
				
				@Override
				public void infoReceived(LinphoneCore lc, LinphoneCall call, LinphoneInfoMessage info) {
				}
				
				@Override
				public void isComposingReceived(LinphoneCore lc, LinphoneChatRoom cr) {
				}
				
				@Override
				public void messageReceived(LinphoneCore lc, LinphoneChatRoom cr, LinphoneChatMessage message) {
				}
				
				@Override
				public void messageReceivedUnableToDecrypted(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message) {
				}
				
				@Override
				public void networkReachableChanged(LinphoneCore lc, boolean enable) {
				}
				
				@Override
				public void newSubscriptionRequest(LinphoneCore lc, LinphoneFriend lf, String url) {
				}
				
				@Override
				public void notifyPresenceReceived(LinphoneCore lc, LinphoneFriend lf) {
				}
				
				@Override
				public void notifyReceived(LinphoneCore lc, LinphoneCall call, LinphoneAddress from, byte[] event) {
				}
				
				@Override
				public void notifyReceived(LinphoneCore lc, LinphoneEvent ev, String eventName, LinphoneContent content) {
				}
				
				@Override
				public void publishStateChanged(LinphoneCore lc, LinphoneEvent ev, PublishState state) {
				}
				
				@Override
				public void subscriptionStateChanged(LinphoneCore lc, LinphoneEvent ev, SubscriptionState state) {
				}
				
				@Override
				public void transferState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State new_call_state) {
				}
				
				@Override
				public void uploadProgressIndication(LinphoneCore lc, int offset, int total) {
				}
				
				@Override
				public void uploadStateChanged(LinphoneCore lc, LinphoneCore.LogCollectionUploadState state, String info) {
				}
				
				@Override
				public void displayMessage(LinphoneCore lc, String message) {
				}
				
				@Override
				public void displayStatus(LinphoneCore lc, String message) {
				}
				
				@Override
				public void displayWarning(LinphoneCore lc, String message) {
				}
			};
		}

		// Creation and setup run only while mLinphoneCore is still null. If createLinphoneCore
		// throws, the exception is printed, the field stays null, and a later initialize() call
		// tries again.
		LinphoneCoreFactory lcFactory = LinphoneCoreFactory.instance();
		if(lcFactory != null)
		{
			if(this.mLinphoneCoreListener != null)
			{
				if(this.mLinphoneCore == null)
				{
					try {
						this.mLinphoneCore = lcFactory.createLinphoneCore(this.mLinphoneCoreListener, this.mContext);
						if(this.mLinphoneCore != null)
						{
							// Starts from an empty account setup so that registration only uses
							// what setLoginInformation() adds. The rest of this block sets
							// audio-only operation, IPv4, no ring file, a single call at a time,
							// and one thread per available processor.
							this.mLinphoneCore.clearAuthInfos();
							this.mLinphoneCore.clearProxyConfigs();                            
							this.mLinphoneCore.enableIpv6(false);
							this.mLinphoneCore.setRing(null);                            
							this.mLinphoneCore.setMaxCalls(1);
							this.mLinphoneCore.setNetworkReachable(true);
							this.mLinphoneCore.enableVideo(false, false);
							this.mLinphoneCore.setCpuCount(Runtime.getRuntime().availableProcessors());							

							// Keep only G729, GSM and iLBC enabled
							PayloadType[] plTypes = this.mLinphoneCore.getAudioCodecs();
							// The three named codecs keep whatever enabled flag the core gave
							// them; this loop only switches the other codecs off. A codec whose
							// MIME is "opus", for example, falls to default and is disabled.
							if(plTypes != null && plTypes.length > 0)
							{
								for(int i = 0; i < plTypes.length; i++)
								{
									String strMime = plTypes[i].getMime().toString();
									boolean bEnable = false;
									switch(strMime)
									{
									case "G729":
										bEnable = true;
										break;
									case "GSM":
										bEnable = true;								
										break;
									case "iLBC":
										bEnable = true;								
										break;
									default:
										break;									
									}
									if(bEnable == false)
									{
										this.mLinphoneCore.enablePayloadType(plTypes[i], false);
									}
								}
							}
							
						}
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					// This timer is created inside the core-creation branch, so it starts on the
					// first creation attempt even if that attempt failed; its task checks for a
					// null core before each run.
					if(this.mLinphoneCoreOperationTimer == null)
					{
						TimerTask timerTask = new TimerTask() {

							@Override
							public void run() {
									if(mLinphoneCore != null)
									{
										// iterate() is serialized on the service's monitor,
										// because dial() threads also call it during outgoing
										// calls.
										synchronized(PhoneService.this)
										{
											mLinphoneCore.iterate();
										}
									}

							}
						};
						this.mLinphoneCoreOperationTimer = new Timer();
						if(this.mLinphoneCoreOperationTimer != null && timerTask != null)
						{
							// Starts at once and runs every 50 ms at a fixed rate; incoming calls
							// and registration changes only reach the callbacks through these
							// iterate() calls.
							this.mLinphoneCoreOperationTimer.scheduleAtFixedRate(timerTask, 0, 50);
						}
					}
				}
			}
		}
		// The first check runs 10 s after start (1000 * 10 ms), then every 10 s.
		if(this.mPhoneStateWatchTimer == null)
		{
			this.mPhoneStateWatchTimer = new Timer();
			if(this.mPhoneStateWatchTimer != null)
			{
				// Auto - refresh of Phone State every 10 seconds
				this.mPhoneStateWatchTimer.schedule(new StateWatchTimerTask(), 1000 * 10, 1000 * 10);
			}
		}
		// Stays true when there is no core, so a failed core creation skips the credential load.
		// With a core and an empty or null auth list, the state becomes NoRegistration and the
		// stored credentials are tried.
		boolean bHasValidPhoneSettings = true;
		if(this.mLinphoneCore != null)
		{
			LinphoneAuthInfo[] infos = this.mLinphoneCore.getAuthInfosList();
			if(infos == null || infos.length == 0)
			{
				bHasValidPhoneSettings = false;	
			}else
			{
				bHasValidPhoneSettings = true;
			}
		}
		if(bHasValidPhoneSettings == false)
		{
			this.setPhoneState(PhoneService.State_NoRegistration);
			this.loadLoginInformation();
		}
	}
	/**
	 * Stricter than the check in initialize(): it needs at least one proxy config and at least one
	 * auth info, and it returns false when either list is null or empty, or when the core is
	 * missing.
	 */
	private boolean hasValidPhoneSettings()
	{
		boolean bValidPhoneSettings = false;
		if(this.mLinphoneCore != null)
		{
			LinphoneProxyConfig[] configs = this.mLinphoneCore.getProxyConfigList();
			if(configs == null)
			{
				bValidPhoneSettings = false;	
			}else
			{
				if(configs.length == 0)
				{
					bValidPhoneSettings = false;		
				}else
				{
					LinphoneAuthInfo[] infos = this.mLinphoneCore.getAuthInfosList();
					if(infos == null)
					{
						bValidPhoneSettings = false;	
					}else
					{
						if(infos.length == 0)
						{
							bValidPhoneSettings = false;	
						}else
						{
							bValidPhoneSettings = true;
						}
					}
				}
			}
		}
		return bValidPhoneSettings;
	}
	/**
	 * Empties the core's credentials and proxies, and records NoRegistration, which is not
	 * announced to listeners.
	 */
	public void clearLoginInformation()
	{
		if(this.mLinphoneCore != null)
		{
			this.mLinphoneCore.clearAuthInfos();
			this.mLinphoneCore.clearProxyConfigs();
		}
		this.setPhoneState(PhoneService.State_NoRegistration);	
	}
	/**
	 * Reads the account and password stored in the app's private preferences. Nothing happens
	 * unless both keys exist and hold non-null strings.
	 */
	private void loadLoginInformation()
	{
		SharedPreferences sharedPref = this.mContext.getSharedPreferences("LagoonaTV_SharedPreferenceName", Context.MODE_PRIVATE);
		if(sharedPref != null)
		{
			String strPhoneAccount = null;
			String strPhonePassword = null;
			if(sharedPref.contains("Phone_Account"))
			{
				strPhoneAccount = sharedPref.getString("Phone_Account", null);
			}
			if(sharedPref.contains("Phone_Password"))
			{
				strPhonePassword = sharedPref.getString("Phone_Password", null);				
			}
			if(strPhoneAccount != null && strPhonePassword != null)
			{
				this.setLoginInformation(strPhoneAccount, strPhonePassword);
			}
		}
	}
	/**
	 * Replaces any existing registration with one proxy built from the account, and then records
	 * State_Offline. The registration callback then moves the state on to Registering, Online or
	 * AuthenticationFailed. If there is no core, or if any step throws, the state is left
	 * unchanged.
	 */
	public void setLoginInformation(String strAccount, String strPassword)
	{
		Log.e("R", "setLoginInformation = " + strAccount);
		boolean bSuccess = false;
		if(this.mLinphoneCore != null)
		{
			// Clearing first keeps a single proxy and auth entry, so calling this again with a new
			// account replaces the old one.
			this.mLinphoneCore.clearAuthInfos();
			this.mLinphoneCore.clearProxyConfigs();

			try
			{
				LinphoneAddress proxyAddr = LinphoneCoreFactory.instance().createLinphoneAddress("sip:203.0.113.10");
				if(proxyAddr != null)
				{
					// Forces UDP signalling on the proxy URI, which is used as both the proxy and
					// the route.
					proxyAddr.setTransport(LinphoneAddress.TransportType.LinphoneTransportUdp);
					Log.e("R", "acc = sip:" + strAccount + "@203.0.113.10" + ", proxy = " + proxyAddr.asStringUriOnly().toString());
					// The identity has the form sip:<account>@host, and the final true asks the
					// core to register with it.
					LinphoneProxyConfig prxCfg = this.mLinphoneCore.createProxyConfig("sip:" + strAccount + "@203.0.113.10", proxyAddr.asStringUriOnly(), proxyAddr.asStringUriOnly(), true);
					if(prxCfg != null)
					{
						Log.e("R", "sip reg 3");
						// Registration expiry is 5 seconds, so the core renews the registration
						// that often.
						prxCfg.setExpires(5);
						this.mLinphoneCore.addProxyConfig(prxCfg);
						// The realm is left null, and the domain is the same host used in the
						// identity. Success does not depend on this auth info being created.
						LinphoneAuthInfo authInfo = LinphoneCoreFactory.instance().createAuthInfo(strAccount, strPassword, null, "203.0.113.10");
						if(authInfo != null)
						{
							Log.e("R", "sip reg 4");
							this.mLinphoneCore.addAuthInfo(authInfo);
						}
						this.mLinphoneCore.setDefaultProxyConfig(prxCfg);
						bSuccess = true;
					}
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		// bSuccess is set only after the default proxy is installed.
		if(bSuccess)
		{
			this.setPhoneState(PhoneService.State_Offline);			
		}
	}	
	/**
	 * Returns true whether the listener was just added or was already present (found with
	 * equals()). Only a newly added listener triggers a permission check: if permissions are
	 * missing, every listener is told NotAllPermissionGranted; otherwise initialize() runs again,
	 * which may create the core on a late grant.
	 */
	public boolean registerPhoneStateEventListner(PhoneStateEventListener mPhoneStateEventListener)
	{
		boolean bSuccess = false;
		if(this.mPhoneStateEventListenerArrayList != null)
		{
			if(this.mPhoneStateEventListenerArrayList.size() > 0)
			{
				for(int i = 0; i < this.mPhoneStateEventListenerArrayList.size(); i++)
				{
					PhoneStateEventListener listener = this.mPhoneStateEventListenerArrayList.get(i);
					if(listener != null)
					{
						if(listener.equals(mPhoneStateEventListener) == true)
						{
							bSuccess = true;
							break;
						}
					}
				}
			}
			if(bSuccess == false)
			{
				this.mPhoneStateEventListenerArrayList.add(mPhoneStateEventListener);					
				bSuccess = true;
				if(this.mPermissionRequester != null)
				{
					boolean bAllPermissionGranted = this.mPermissionRequester.isAllPermissionGranted();
					if(bAllPermissionGranted == false)
					{
						this.setPhoneState(PhoneService.State_NotAllPermissionGranted);
					}else
					{
						this.initialize();
					}
				}
			}
		}
		return bSuccess;
	}
	/**
	 * Removes the first entry equal to the argument and returns true, or returns false if no entry
	 * matched.
	 */
	public boolean unregisterPhoneStateEventListner(PhoneStateEventListener mPhoneStateEventListener)
	{
		boolean bSuccess = false;
		if(this.mPhoneStateEventListenerArrayList != null)
		{
			if(this.mPhoneStateEventListenerArrayList.size() > 0)
			{
				for(int i = 0; i < this.mPhoneStateEventListenerArrayList.size(); i++)
				{
					PhoneStateEventListener listener = this.mPhoneStateEventListenerArrayList.get(i);
					if(listener != null)
					{
						if(listener.equals(mPhoneStateEventListener) == true)
						{
							this.mPhoneStateEventListenerArrayList.remove(listener);
							bSuccess = true;
							break;
						}
					}
				}
			}
			
		}
		return bSuccess;
	}
	/**
	 * Calls each listener in list order, on the caller's thread, which for Linphone callbacks is a
	 * timer or dial thread rather than the main thread.
	 */
	private void triggerPhoneStateEvent(int iEvent)
	{
		if(this.mPhoneStateEventListenerArrayList != null)
		{
			if(this.mPhoneStateEventListenerArrayList.size() > 0)
			{
				for(int i = 0; i < this.mPhoneStateEventListenerArrayList.size(); i++)
				{					
					PhoneStateEventListener listener = this.mPhoneStateEventListenerArrayList.get(i);
					if(listener != null)
					{
						listener.onEvent(iEvent);
					}
				}
			}
			
		}
	}	
	/**
	 * Same de-duplication as the phone-state list, but adding a listener triggers no other action.
	 */
	public boolean registerCallStateEventListner(CallStateEventListener mCallStateEventListener)
	{
		boolean bSuccess = false;
		if(this.mCallStateEventListenerArrayList != null)
		{
			if(this.mCallStateEventListenerArrayList.size() > 0)
			{
				for(int i = 0; i < this.mCallStateEventListenerArrayList.size(); i++)
				{
					CallStateEventListener listener = this.mCallStateEventListenerArrayList.get(i);
					if(listener != null)
					{
						if(listener.equals(mCallStateEventListener) == true)
						{
							bSuccess = true;
							break;
						}
					}
				}
			}
			if(bSuccess == false)
			{
				this.mCallStateEventListenerArrayList.add(mCallStateEventListener);					
				bSuccess = true;
			}
		}
		return bSuccess;
	}
	public boolean unregisterCallStateEventListner(CallStateEventListener mCallStateEventListener)
	{
		boolean bSuccess = false;
		if(this.mCallStateEventListenerArrayList != null)
		{
			if(this.mCallStateEventListenerArrayList.size() > 0)
			{
				for(int i = 0; i < this.mCallStateEventListenerArrayList.size(); i++)
				{
					CallStateEventListener listener = this.mCallStateEventListenerArrayList.get(i);
					if(listener != null)
					{
						if(listener.equals(mCallStateEventListener) == true)
						{
							this.mCallStateEventListenerArrayList.remove(listener);
							bSuccess = true;
							break;
						}
					}
				}
			}
			
		}
		return bSuccess;
	}
	private void triggerCallStateEvent(int iEvent)
	{
		if(this.mCallStateEventListenerArrayList != null)
		{
			if(this.mCallStateEventListenerArrayList.size() > 0)
			{
				for(int i = 0; i < this.mCallStateEventListenerArrayList.size(); i++)
				{					
					CallStateEventListener listener = this.mCallStateEventListenerArrayList.get(i);
					if(listener != null)
					{
						listener.onEvent(iEvent);
					}
				}
			}
		}
	}	
	/**
	 * Listeners are notified even when the state did not change, so repeated calls with the same
	 * value reach them each time.
	 */
	private void setCallState(int iLatestState)
	{
		if(this.mCallState != iLatestState)
		{
			this.mCallState = iLatestState;
		}
		this.triggerCallStateEvent(iLatestState);
	}	
	
	
	/**
	 * Adds a listener for caller-id events only if no equal entry is present; it returns true in
	 * both cases.
	 */
	public boolean registerCallEventListner(CallEventListener mCallEventListener)
	{
		boolean bSuccess = false;
		if(this.mCallEventListenerArrayList != null)
		{
			if(this.mCallEventListenerArrayList.size() > 0)
			{
				for(int i = 0; i < this.mCallEventListenerArrayList.size(); i++)
				{
					CallEventListener listener = this.mCallEventListenerArrayList.get(i);
					if(listener != null)
					{
						if(listener.equals(mCallEventListener) == true)
						{
							bSuccess = true;
							break;
						}
					}
				}
			}
			if(bSuccess == false)
			{
				this.mCallEventListenerArrayList.add(mCallEventListener);					
				bSuccess = true;
			}
		}
		return bSuccess;
	}
	public boolean unregisterCallEventListner(CallEventListener mCallEventListener)
	{
		boolean bSuccess = false;
		if(this.mCallEventListenerArrayList != null)
		{
			if(this.mCallEventListenerArrayList.size() > 0)
			{
				for(int i = 0; i < this.mCallEventListenerArrayList.size(); i++)
				{
					CallEventListener listener = this.mCallEventListenerArrayList.get(i);
					if(listener != null)
					{
						if(listener.equals(mCallEventListener) == true)
						{
							this.mCallEventListenerArrayList.remove(listener);
							bSuccess = true;
							break;
						}
					}
				}
			}
		}
		return bSuccess;
	}
	/**
	 * Sends the event code and its text to every non-null listener; at present the only sender is
	 * receivedIncomingCall().
	 */
	private void triggerCallEvent(int iEvent, String strMessage)
	{
		if(this.mCallEventListenerArrayList != null)
		{
			if(this.mCallEventListenerArrayList.size() > 0)
			{
				for(int i = 0; i < this.mCallEventListenerArrayList.size(); i++)
				{					
					CallEventListener listener = this.mCallEventListenerArrayList.get(i);
					if(listener != null)
					{
						listener.onEvent(iEvent, strMessage);
					}
				}
			}
		}
	}	
	
	/**
	 * Returns at once and runs the call on a new thread, which drives the core itself until the
	 * call leaves the outgoing and talking states.
	 */
	public void dial(String strUserId)
	{
		final String TargetUserId = strUserId;
		if(this.mLinphoneCore == null)
		{
			return;
		}
		
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
            	
            }
        };
		
		// The target URI is built from the user id and the fixed proxy host, so dial("1001")
		// invites sip:1001@<host>.
		Thread mThread = new Thread()
		{
			public void run()
			{
				String strUri = "sip:" + TargetUserId + "@203.0.113.10";
				LinphoneCall outgoingCall = null;
				try
				{
					outgoingCall = mLinphoneCore.invite(strUri);
					mLinphoneCore.enableSpeaker(false); 		//To use earpod
				}catch(LinphoneCoreException e)
				{
					e.printStackTrace();
				}		

				// Set before the poll loop starts, so the loop condition holds on its first pass.
				setCallState(Call_OutgoingPreparation);
				if(outgoingCall != null)
				{
					// Loops while the state is Preparation, RemoteRinging or Talking. It stops
					// when the polled call ends, or when a callback on another thread sets Standby
					// or IncomingRinging.
					while(mCallState == Call_OutgoingPreparation || mCallState == Call_OutgoingRemoteRinging || mCallState == Call_Talking)
					{
						// This thread also pumps the core, under the same lock as the 50 ms timer,
						// so events for this call are processed up to twice per 50 ms.
						synchronized(PhoneService.this)
						{
							mLinphoneCore.iterate();
						}
						try
						{
							Thread.sleep(50);

							// Each pass maps the polled call state onto a call state and announces
							// it twice, once directly and once through setCallState(). CallEnd or
							// CallReleased sets Standby and ends the loop; StreamsRunning or
							// OutgoingEarlyMedia counts as Talking; OutgoingRinging counts as
							// RemoteRinging; any other state leaves mCallState unchanged.
							if(outgoingCall.getState().equals(LinphoneCall.State.CallEnd) == true || outgoingCall.getState().equals(LinphoneCall.State.CallReleased) == true)
							{
								triggerCallStateEvent(Call_Standby);	
								setCallState(Call_Standby);	
							}else
							{
								if(outgoingCall.getState().equals(LinphoneCall.State.StreamsRunning) == true || outgoingCall.getState().equals(LinphoneCall.State.OutgoingEarlyMedia) == true)
								{
									triggerCallStateEvent(Call_Talking);	
									setCallState(Call_Talking);		
								}else
								{
									if(outgoingCall.getState().equals(LinphoneCall.State.OutgoingRinging) == true)
									{
										triggerCallStateEvent(Call_OutgoingRemoteRinging);								
										setCallState(Call_OutgoingRemoteRinging);
									}
								}
							}	
						}catch(InterruptedException e)
						{
						}
					}
					// Runs however the loop ended, then announces Standby.
					mLinphoneCore.terminateCall(outgoingCall);
					setCallState(Call_Standby);	
				}
			}
		};
		mThread.start();
	}
	/**
	 * Accepts the call saved by the IncomingReceived callback, so it only answers the most recent
	 * incoming call.
	 */
	public void pickUp()
	{
		if(this.mLinphoneCore != null)
		{
			try
			{
				this.mLinphoneCore.acceptCall(this.mTemporaryIncomingCall);
			}catch(LinphoneCoreException e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * When the state is Standby or OutgoingPreparation, nothing is sent to the core, but listeners
	 * are still told Standby. An incoming ringing call is declined with Reason.Declined. A
	 * connected or ringing outgoing call is terminated, and then so is every other call.
	 */
	public void hangUp()
	{
		if(this.mCallState != Call_Standby && this.mCallState != Call_OutgoingPreparation)
		{
			if(this.mCallState == Call_IncomingRinging)
			{
				LinphoneCall call = this.mLinphoneCore.getCurrentCall();
				if(call != null)
				{
					this.mLinphoneCore.declineCall(call, Reason.Declined);
				}
			}else
			{
				LinphoneCall call = this.mLinphoneCore.getCurrentCall();
				if(call != null)
				{
					this.mLinphoneCore.terminateCall(call);
				}
				this.mLinphoneCore.terminateAllCalls();
			}
		}
		// Only notifies listeners; mCallState itself changes later, when the core reports CallEnd
		// or CallReleased through the callbacks.
		triggerCallStateEvent(Call_Standby);
	}
	public void sendDTMF(char cData)
	{
		if(this.mLinphoneCore != null)
		{
			this.mLinphoneCore.sendDtmf(cData);
		}

	}
	/**
	 * Plays a 300 ms tone locally, with the loudspeaker forced on, and then restores the speaker
	 * setting read before the call.
	 */
	public void playDTMF(char cData)
	{
		if(this.mLinphoneCore != null)
		{
			// Play the tone through the loudspeaker, then switch back
			boolean bSpeakerEnabled = this.mLinphoneCore.isSpeakerEnabled();
			this.mLinphoneCore.enableSpeaker(true);
			this.mLinphoneCore.playDtmf(cData, 300);		
			this.mLinphoneCore.enableSpeaker(bSpeakerEnabled);
		}		
	}
	/**
	 * Reports muted when no core exists.
	 */
	public boolean isMicrophoneMuted()
	{
		boolean bMuted = true;
		if(this.mLinphoneCore != null)
		{
			bMuted = this.mLinphoneCore.isMicMuted();
		}
		return bMuted;
	}
	public void muteMicrophone()
	{
		if(this.mLinphoneCore != null)
		{
			this.mLinphoneCore.muteMic(true);
		}
	}
	public void unmuteMicrophone()
	{
		if(this.mLinphoneCore != null)
		{
			this.mLinphoneCore.muteMic(false);
		}
	}
	public boolean isLoudspeakerEnabled()
	{
		boolean bEnabled = false;
		if(this.mLinphoneCore != null)
		{
			bEnabled = this.mLinphoneCore.isSpeakerEnabled();
		}
		return bEnabled;
	}
	public void enableLoudSpeaker()
	{
		if(this.mLinphoneCore != null)
		{
			this.mLinphoneCore.enableSpeaker(true);
		}
	}
	public void disableLoudSpeaker()
	{
		if(this.mLinphoneCore != null)
		{
			this.mLinphoneCore.enableSpeaker(false);
		}
	}


	/*******************************************************************************************/

	
	private class StateWatchTimerTask extends TimerTask
	{
		public StateWatchTimerTask()
		{
			
		}
		/**
		 * Runs on the watch timer thread every 10 s. With permissions granted and a core present,
		 * it asks the core to resend registrations while the phone is Offline or
		 * AuthenticationFailed; other states are left alone.
		 */
		public void run()
		{
			boolean bPermission = (mPermissionRequester != null) ? mPermissionRequester.isAllPermissionGranted() : false;
			if(bPermission == true)
			{
				if(mLinphoneCore != null)
				{
					if(mPhoneState == PhoneService.State_Offline || mPhoneState == PhoneService.State_AuthenticationFailed)
					{
						mLinphoneCore.refreshRegisters();
					}
				}
			}
		}
    	
    }
	
	/*******************************************************************************************/

	private void receivedIncomingCall(LinphoneCall inComingCall)
	{		
		// Extracts the user part from the remote address: "sip:1001@host" becomes "1001@host"
		// after substring(4), then "1001" after cutting at '@'. No event is sent if "sip:" or '@'
		// is missing.
		if(inComingCall != null)
		{
			String strRemoteAddress = inComingCall.getRemoteAddress().asString();
			if(strRemoteAddress != null && strRemoteAddress.indexOf("sip:") > -1)
			{
				String strRealUserId = strRemoteAddress.substring(4);
				if(strRealUserId != null)
				{
					int ioffset = strRealUserId.indexOf("@");
					if(ioffset > -1)
					{
						String strTargetUserId = strRealUserId.substring(0, ioffset);
						if(strTargetUserId != null)
						{
							triggerCallEvent(PhoneService.Event_ReceivedIncomingCall, strTargetUserId);
						}
					}
				}
			}
		}
	}	

	/**
	 * Receives Event_ReceivedIncomingCall together with the caller's user id.
	 */
	public interface CallEventListener
	{
		void onEvent(int iEvent, String strMessage);
	}

	/**
	 * Receives the Call_ state codes, not Event_ codes.
	 */
	public interface CallStateEventListener
	{
		void onEvent(int iEvent);
	}

	/**
	 * Receives Event_PhoneStateChanged or Event_NotAllPermissionGranted; the new state itself is
	 * read through phoneState().
	 */
	public interface PhoneStateEventListener
	{
		void onEvent(int iEvent);
	}
}
