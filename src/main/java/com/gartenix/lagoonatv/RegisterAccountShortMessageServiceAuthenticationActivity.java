/*
 * Runs the phone-number verification screen of account registration in three steps: enter a
 * country and phone number, enter the code received by SMS, then a done screen. mStep selects the
 * step, and reloadUserInterfaceObjects shows only that step's layout. requestValidateCellPhone
 * stores the server's temporary_code in mTemporaryCode. Both resending the SMS and activating the
 * account send that code back, so they only work after a successful validate call. A daemon Timer
 * reveals the "not received" link after a delay. The caller gets RESULT_OK from the done button,
 * or RESULT_CANCELED when the user confirms leaving.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltano.core.AccountManager;
import com.eltano.support.Callbacks;
import com.eltano.support.reference.Country;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;
import com.gartenix.lagoonatv.utility.Utility;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterAccountShortMessageServiceAuthenticationActivity extends Activity {
	/**
	 * Intent extra keys read in onCreate; callers use these constants to pass the user id and,
	 * optionally, to skip straight to sending the SMS for a known country and number.
	 */
	static public final String Bundle_UserUniqueIdentifier = "Bundle_UserUniqueIdentifier";
	static public final String Bundle_DirectStartShortMessageServiceAuthentication = "Bundle_DirectStartShortMessageServiceAuthentication";
	static public final String Bundle_UserCountryIdentifier = "Bundle_UserCountryIdentifier";
	static public final String Bundle_UserPhoneNumber = "Bundle_UserPhoneNumber";
	
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int Action_SelectCountryCode = 1;
	
	/**
	 * Step values for mStep; reloadUserInterfaceObjects has no case for Step_Unknown, so that
	 * value would leave all three layouts hidden.
	 */
	private static final int Step_Unknown = 0;
	private static final int Step_InputUserInformation = 1;
	private static final int Step_ConfirmRegistration = 2;
	private static final int Step_RegistrationResult = 3;

	private Context mContext = null;
	private String mUserUniqueIdentifier = null;
	/**
	 * Server-issued code from the validate response; resend and activation requests send it back
	 * to tie them to this registration.
	 */
	private String mTemporaryCode = null;
	private int mStep = Step_InputUserInformation;
	/**
	 * Selected country as JSON with at least "id" (an ISO-style identifier such as "TW") and
	 * "name"; "id" drives both the phone-length rules and the dialling code sent to the server.
	 */
	private JSONObject mSelectedCountryJSONObject = Country.defaultCountryCode();
	/**
	 * Non-null only while a reveal timer is pending;
	 * createDisplayConfirmRegistrationNotReceivedValidationCodeTimer uses this to avoid scheduling
	 * a second one.
	 */
	private Timer mDisplayConfirmRegistrationNotReceivedValidationCodeTimer = null;
	
	private TextView mNavigationTitleTextView = null;
	private LinearLayout mInputUserInformationLayout = null;
	private TextView mInputUserInformationCountryCodeTextView = null;
	private EditText mInputUserInformationPhoneText = null;
	private TextView mInputUserInformationValidateTextView = null;
	private LinearLayout mConfirmRegistrationLayout = null;
	private EditText mConfirmRegistrationValidationCodeEditText = null;
	private TextView mConfirmRegistrationValidateTextView = null;
	private TextView mConfirmRegistrationNotReceivedValidationCodeTextView = null;
	private RelativeLayout mRegistrationResultLayout = null;
	private TextView mRegistrationDoneTextView = null;
	private RelativeLayout mContentLayout = null;
	private ProgressDialog mProgressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.registeraccount_shortmessageserviceauthentication_activity);
		
		mContext = this;
		// Publishes this instance through a static field on LoginActivity so that class can reach
		// the running screen.
		LoginActivity.gRegisterAccountShortMessageServiceAuthenticationActivity = this;
		mNavigationTitleTextView = (TextView) findViewById(R.id.navigationbar_title_textview);
		if (mNavigationTitleTextView != null) {
			mNavigationTitleTextView.setText(Language.getString(mContext, R.string.registration_validatecellphone_title));
		}
		mContentLayout = (RelativeLayout) findViewById(R.id.registeraccount_shortmessageserviceauthentication_activity_content_layout);
		if (mContentLayout != null) {
			mContentLayout.setVisibility(View.VISIBLE);
		}
		//Step 1
		//Country code and cell phone information.
		mInputUserInformationLayout = (LinearLayout) findViewById(R.id.registeraccount_shortmessageserviceauthentication_activity_content_step_inputuserinformation_layout);
		//Country code
		mInputUserInformationCountryCodeTextView = (TextView) findViewById(R.id.registeraccount_shortmessageserviceauthentication_activity_content_countrycoude_content_textview);
		if (mInputUserInformationCountryCodeTextView != null) {
			// Every touch listener here returns true, consuming all events. Each swaps the
			// background (or text colour) for pressed feedback, and acts only on ACTION_UP when
			// the finger is still inside the view.
			mInputUserInformationCountryCodeTextView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						view.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
						break;
					case MotionEvent.ACTION_DOWN:
						view.setBackground(mContext.getDrawable(R.drawable.round_border_button_pressed));
						break;
					case MotionEvent.ACTION_UP:
						view.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
						if (UserInterfaceUtility.isTouchedUpInside(view, motionEvent)) {
							onCountryCodeTextViewTouchedUpInside();
						}
						break;
					}
					return true;
				}
			});
		}
		//Phone number
		mInputUserInformationPhoneText = (EditText) findViewById(R.id.registeraccount_shortmessageserviceauthentication_activity_content_step_inputuserinformation_phone_content_edittext);
		if (mInputUserInformationPhoneText != null) {
			mInputUserInformationPhoneText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The watcher works on every edit in four stages: keep only digits, cap the
					// length for a few countries, then write the cleaned text back if it changed.
					// For example, "09a12" becomes "0912"; the length differs from 5, so setText
					// runs. That re-enters this method, but the second pass changes nothing, which
					// ends the loop.
					String sCountryIdentifier = null;
					if (mSelectedCountryJSONObject != null && mSelectedCountryJSONObject.has("id")) {
						//Get country iso code.
						try {
							sCountryIdentifier = mSelectedCountryJSONObject.getString("id");
						} catch (Exception exception){}
					}
					String sText = String.valueOf(s);
					String sFilterText = null;
					if (sText != null && sText.length() > 0) {
						for (int i=0;i<sText.length();i++) {
							switch (sText.charAt(i)) {		
							case '0':
							case '1':
							case '2':
							case '3':
							case '4':
							case '5':
							case '6':
							case '7':
							case '8':
							case '9':
								{
									if (sFilterText == null) {
										sFilterText = String.valueOf(sText.charAt(i));
									} else {
										sFilterText += sText.charAt(i);
									}
									break;
								}
							}
						}
					}
					boolean isVerify = false;
					// When no digit remains, the field is cleared. When digits remain but no
					// country id is known, isVerify stays false and the raw text is left
					// untouched.
					if (sFilterText == null) {
						isVerify = true;
					} else if (sCountryIdentifier != null) {
						// Caps by country: CN at 11 digits, KH and TW at 10, others uncapped. For
						// example, typing an eleventh digit under TW cuts the text back to its
						// first 10 digits.
						int nMaxLength = -1;
						switch (sCountryIdentifier) {					
						case "CN":
							{
								nMaxLength = 11;
								break;
							}
						case "KH":
						case "TW":
							{
								nMaxLength = 10;
								break;
							}
						}
						if (nMaxLength > 0 && nMaxLength < sFilterText.length()) {
							sFilterText = sFilterText.substring(0,nMaxLength);
						}
						isVerify = true;
					}
					if (isVerify) {
						if (sFilterText == null) {
							// The length check stops setText(null) from firing again once the
							// field is already empty.
							if (mInputUserInformationPhoneText.getText().toString().length() != 0) {
								mInputUserInformationPhoneText.setText(null);
							}
						}
						else if (sFilterText.length() != sText.length()) {
							mInputUserInformationPhoneText.setText(sFilterText);
							// Moves the cursor to the end, since setText would otherwise leave it
							// at the start.
							mInputUserInformationPhoneText.setSelection(sFilterText.length());			
						}
					}
				}
				
				@Override
				public void afterTextChanged(Editable s) {}
			});
		}
		mInputUserInformationValidateTextView = (TextView) findViewById(R.id.registeraccount_shortmessageserviceauthentication_activity_content_step_inputuserinformation_validate_textview);
		if (mInputUserInformationValidateTextView != null) {
			mInputUserInformationValidateTextView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						((TextView)view).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
						break;
					case MotionEvent.ACTION_DOWN:
						((TextView)view).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_pressed));
						break;
					case MotionEvent.ACTION_UP:
						((TextView)view).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
						if (UserInterfaceUtility.isTouchedUpInside(view, motionEvent)) {
							requestValidateCellPhone();
						}
						break;
					}
					return true;
				}
			});
		}
		//Step 2
		//Validate code field.
		mConfirmRegistrationLayout = (LinearLayout) findViewById(R.id.registeraccount_shortmessageserviceauthentication_activity_content_step_confirmregistration_layout);
		mConfirmRegistrationValidationCodeEditText = (EditText) findViewById(R.id.registeraccount_shortmessageserviceauthentication_activity_content_step_confirmregistration_validationcode_edittext);
		mConfirmRegistrationValidateTextView = (TextView) findViewById(R.id.registeraccount_shortmessageserviceauthentication_activity_content_step_confirmregistration_validate_textview);
		if (mConfirmRegistrationValidateTextView != null) {
			mConfirmRegistrationValidateTextView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						((TextView)view).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
						break;
					case MotionEvent.ACTION_DOWN:
						((TextView)view).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_pressed));
						break;
					case MotionEvent.ACTION_UP:
						((TextView)view).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
						if (UserInterfaceUtility.isTouchedUpInside(view, motionEvent)) {
							actionActivateAccount();
						}
						break;
					}
					return true;
				}
			});
		}
		mConfirmRegistrationNotReceivedValidationCodeTextView = (TextView) findViewById(R.id.registeraccount_shortmessageserviceauthentication_activity_content_step_confirmregistration_notreceivedvalidationcode_textview);
		if (mConfirmRegistrationNotReceivedValidationCodeTextView != null) {
			mConfirmRegistrationNotReceivedValidationCodeTextView.setVisibility(View.INVISIBLE);
			mConfirmRegistrationNotReceivedValidationCodeTextView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						((TextView)view).setTextColor(mContext.getColor(R.color.button_text_color_normal));
						break;
					case MotionEvent.ACTION_DOWN:
						((TextView)view).setTextColor(mContext.getColor(R.color.button_text_color_pressed));
						break;
					case MotionEvent.ACTION_UP:
						((TextView)view).setTextColor(mContext.getColor(R.color.button_text_color_normal));
						if (UserInterfaceUtility.isTouchedUpInside(view, motionEvent)) {
							requestResendShortMessageServiceValidationCode();
						}
						break;
					}
					return true;
				}
			});
		}
		//Step 3
		//Done and go back the account main screen.
		mRegistrationResultLayout = (RelativeLayout) findViewById(R.id.registeraccount_shortmessageserviceauthentication_activity_content_step_registrationresult_layout);
		mRegistrationDoneTextView = (TextView) findViewById(R.id.registeraccount_shortmessageserviceauthentication_activity_content_step_registrationresult_done_textview);
		if (mRegistrationDoneTextView != null) {
			mRegistrationDoneTextView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						((TextView)view).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
						break;
					case MotionEvent.ACTION_DOWN:
						((TextView)view).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_pressed));
						break;
					case MotionEvent.ACTION_UP:
						((TextView)view).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
						if (UserInterfaceUtility.isTouchedUpInside(view, motionEvent)) {
							// Done button of step 3 ends the flow successfully for the caller.
							setResult(Activity.RESULT_OK);
							finish();
						}
						break;
					}
					return true;
				}
			});
		}
		
		// Reads the launch extras. With the direct-start flag, the country picker and phone field
		// are locked and the SMS request is sent at once.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.containsKey(Bundle_UserUniqueIdentifier)) {
					mUserUniqueIdentifier = bundle.getString(Bundle_UserUniqueIdentifier);
				}
				if (bundle.containsKey(Bundle_DirectStartShortMessageServiceAuthentication) && bundle.getBoolean(Bundle_DirectStartShortMessageServiceAuthentication)) {
					if (mInputUserInformationCountryCodeTextView != null) {
						// Removing the listener disables the country picker; the phone field also
						// loses focusability, so the passed values cannot be edited.
						mInputUserInformationCountryCodeTextView.setOnTouchListener(null);
					}
					if (mInputUserInformationPhoneText != null) {
						mInputUserInformationPhoneText.setFocusable(false);
					}
					if (bundle.containsKey(Bundle_UserCountryIdentifier)) {
						// The country is replaced before the phone text is set so the digit filter
						// caps the length using the passed country.
						mSelectedCountryJSONObject = Country.countryJSONObjectFromCountryIdentifier(bundle.getString(Bundle_UserCountryIdentifier));
					}
					if (bundle.containsKey(Bundle_UserPhoneNumber) && mInputUserInformationPhoneText != null) {
						mInputUserInformationPhoneText.setText(bundle.getString(Bundle_UserPhoneNumber));
					}
					// The request is sent before the first reloadUserInterfaceObjects. A
					// validation failure shows its error dialog, and the screen stays on step 1
					// with the locked fields.
					requestValidateCellPhone();
				}
			}
		}
		 
		// Shows the layout for the current mStep; without this, no step layout is made visible on
		// launch.
		reloadUserInterfaceObjects();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case Action_SelectCountryCode:
			// A new country is accepted only on RESULT_OK with parseable JSON; otherwise the
			// previous selection stays. The screen is reloaded either way to refresh the country
			// label.
			if (resultCode == Activity.RESULT_OK && intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null && bundle.containsKey("Bundle_CountryCodeJSONString")) {
					try {
						mSelectedCountryJSONObject = new JSONObject(bundle.getString("Bundle_CountryCodeJSONString"));
					} catch (Exception exception){}
				}
			}
			reloadUserInterfaceObjects();
			break;
		}
	}
	
	@Override
    public boolean onKeyDown(int nKeyCode, KeyEvent event) {
        boolean result = false;
        switch(nKeyCode) {
		// result is set to true, so the back key is consumed here and only the confirm
		// dialog decides whether the screen closes.
		case KeyEvent.KEYCODE_BACK:
			{
				displayAskForCancelRegistrationAlertDialog();
				result = true;
				break;
			}
        }
        if (!result) {
        	result = super.onKeyDown(nKeyCode, event);
        }
        return result;
    }
	
	/**
	 * Timer task that reveals the "not received" link. Its first run cancels and clears the timer,
	 * so the link appears once, 15 seconds after scheduling, despite the periodic schedule.
	 * Clearing the field lets a later validate call schedule a new timer.
	 */
	private class DisplayConfirmRegistrationNotReceivedValidationCodeTimerTask extends TimerTask {
		@Override
		public void run() {
			if (mDisplayConfirmRegistrationNotReceivedValidationCodeTimer != null) {
				mDisplayConfirmRegistrationNotReceivedValidationCodeTimer.cancel();
				mDisplayConfirmRegistrationNotReceivedValidationCodeTimer = null;
			}
			
			// TimerTask.run executes on the timer's background thread, so the view change is
			// posted to the UI thread.
			RegisterAccountShortMessageServiceAuthenticationActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mConfirmRegistrationNotReceivedValidationCodeTextView != null) {
						mConfirmRegistrationNotReceivedValidationCodeTextView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	
	private void onCountryCodeTextViewTouchedUpInside() {
		startSelectCountryCodeActivity();
	}
	
	private void reloadUserInterfaceObjects() {
		// Posted through runOnUiThread so network callbacks and other threads can call it. On the
		// UI thread the runnable runs immediately.
		RegisterAccountShortMessageServiceAuthenticationActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// All three step layouts are hidden first, then only the one matching mStep is
				// shown, so exactly one step is visible at a time.
				if (mInputUserInformationLayout != null) {
					mInputUserInformationLayout.setVisibility(View.INVISIBLE);
				}
				if (mConfirmRegistrationLayout != null) {
					mConfirmRegistrationLayout.setVisibility(View.INVISIBLE);
				}
				if (mRegistrationResultLayout != null) {
					mRegistrationResultLayout.setVisibility(View.INVISIBLE);
				}
				switch (mStep) {
				case Step_InputUserInformation:
					{
						if (mInputUserInformationLayout != null) {
							mInputUserInformationLayout.setVisibility(View.VISIBLE);
						}
						if (mInputUserInformationCountryCodeTextView != null) {			
							try {
								if (mSelectedCountryJSONObject != null) {
									if (mSelectedCountryJSONObject.has("id") && mSelectedCountryJSONObject.has("name")) {
										if (mInputUserInformationCountryCodeTextView != null) {
											// The label reads "<dialling code>, <country name>". A
											// JSON error is swallowed and leaves the previous text
											// in place.
											mInputUserInformationCountryCodeTextView.setText(Country.phoneCountryCode(mSelectedCountryJSONObject.getString("id")) + ", " +  mSelectedCountryJSONObject.getString("name"));
										}
									}
								}
							} catch (Exception exception) {
								
							}
						}
						break;
					}
				case Step_ConfirmRegistration:
					{
						if (mConfirmRegistrationLayout != null) {
							mConfirmRegistrationLayout.setVisibility(View.VISIBLE);
						}
						break;
					}
				case Step_RegistrationResult:
					{
						if (mRegistrationResultLayout != null) {
							mRegistrationResultLayout.setVisibility(View.VISIBLE);
						}
						break;
					}
				}
			}
		});
	}
	
	/**
	 * Returns true only for a non-empty number that meets its country's length rule: TW exactly 10
	 * digits, CN exactly 11, KH 9 or 10, other countries any length. Each failure shows its own
	 * error dialog before returning false, so callers just stop.
	 */
	private boolean vefityCellPhoneInput() {
		boolean result = false;
		
		if (mInputUserInformationPhoneText != null) {
			String sPhoneNumber = mInputUserInformationPhoneText.getText().toString();
			if (sPhoneNumber != null) {
				// Blank is reported separately from a bad format; the format check below runs only
				// when there is text.
				if (sPhoneNumber.length() == 0) {
					Utility.displayErrorAlertDialog(mContext, R.string.error_phonecannotbeblank);
				} else {
					result = true;
					String sCountryIdentifier = null;
					if (mSelectedCountryJSONObject != null && mSelectedCountryJSONObject.has("id")) {
						//Get country iso code.
						try {
							sCountryIdentifier = mSelectedCountryJSONObject.getString("id");
						} catch (Exception exception){}
					}
					// Without a country id no length rule applies, and any non-empty number
					// passes.
					if (sCountryIdentifier != null) {
						Log.e("R", "id = " + sCountryIdentifier);
						boolean isInvalidFormat = false;
						switch (sCountryIdentifier) {
						case "TW"://Taiwan
							{
								if (sPhoneNumber.length() != 10) {
									isInvalidFormat = true;
								}
								break;
							}
						case "CN"://China
							{
								if (sPhoneNumber.length() != 11) {
									isInvalidFormat = true;
								}
								break;
							}
						case "KH"://Cambodia
							{
								if (sPhoneNumber.length() != 9 && sPhoneNumber.length() != 10) {
									isInvalidFormat = true;
								}
								break;
							}
						}
						if (isInvalidFormat) {
							result = false;
							Utility.displayErrorAlertDialog(mContext, R.string.error_invalidcellphonenumber);
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Only a blank code is rejected here; its correctness is left to the server. Returns false
	 * without a dialog if the code field was not found in the layout.
	 */
	private boolean verfiyValidationInput() {
		boolean result = false;

		if (mConfirmRegistrationValidationCodeEditText != null) {
			if (mConfirmRegistrationValidationCodeEditText.getText() != null && mConfirmRegistrationValidationCodeEditText.getText().length() == 0) {
				Utility.displayErrorAlertDialog(mContext, R.string.error_validationcodecannotbeblank);
			} else {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Sends the dialling code derived from the country id, not the id itself, together with the
	 * typed number. It returns silently when validation fails, no AccountManager exists, or no
	 * dialling code is found.
	 */
	private void requestValidateCellPhone() {
		if (!vefityCellPhoneInput()) {
			return;
		}
		
		AccountManager accountManager = AccountManager.getInstance(mContext);
		if (accountManager == null) {
			return;
		}
		
		String sCountryId = null;
		if (mSelectedCountryJSONObject != null && mSelectedCountryJSONObject.has("id")) {
			//Get phone country code.
			try {
				sCountryId = Country.phoneCountryCode(mSelectedCountryJSONObject.getString("id"));
			} catch (Exception exception){}
		}
		if (sCountryId == null) {
			return;
		}
		
		// Any earlier progress dialog is dismissed first, so at most one is held in
		// mProgressDialog.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		mProgressDialog = ProgressDialog.show(mContext, null,Language.getString(mContext, R.string.progress_message_registering));
	
	        accountManager.requestValidateCellPhone(mUserUniqueIdentifier, sCountryId, mInputUserInformationPhoneText.getText().toString(),new Callbacks.FinishedCallback() {
			@Override
			public void finished(int httpResponseCode, String responseString) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				// In these callbacks a response code of 0 means success and any other value means
				// failure.
				if (httpResponseCode != 0) {
					Utility.displayErrorAlertDialog(mContext, R.string.error_shortmessageserviceauthentcationfailed);
				} else {
					if (responseString != null) {
						try {
							// The temporary code is read from data.temporary_code in the response
							// JSON; a parse error just leaves mTemporaryCode as it was.
							JSONObject jsonObject = new JSONObject(responseString);
							if (jsonObject != null && jsonObject.has("data")) {
								jsonObject = jsonObject.getJSONObject("data");
								if (jsonObject != null && jsonObject.has("temporary_code")) {
									mTemporaryCode = jsonObject.getString("temporary_code");
								}
							}
						} catch (Exception exception){}
					}
					// Moving to step 2 requires a temporary code. Without one the user stays on
					// step 1 and sees the failure dialog.
					if (mTemporaryCode != null) {
						mStep = Step_ConfirmRegistration;
						reloadUserInterfaceObjects();
					} else {
						Utility.displayErrorAlertDialog(mContext, R.string.error_shortmessageserviceauthentcationfailed);
					}
					// After any response with code 0, whether or not a code was found, the "not
					// received" link is hidden and the reveal timer is started.
					if (mConfirmRegistrationNotReceivedValidationCodeTextView != null) {
						mConfirmRegistrationNotReceivedValidationCodeTextView.setVisibility(View.INVISIBLE);
					}
					createDisplayConfirmRegistrationNotReceivedValidationCodeTimer();
				}
			}
		});
	}
	
	private void createDisplayConfirmRegistrationNotReceivedValidationCodeTimer() {
		// Returns early while a timer is pending so repeated validate calls do not stack timers;
		// the task itself clears the field after it fires.
		if (mDisplayConfirmRegistrationNotReceivedValidationCodeTimer != null) {
			return;
		}
		
		//Create the timer to display "Not Received".
		mDisplayConfirmRegistrationNotReceivedValidationCodeTimer = new Timer(true);
		if (mDisplayConfirmRegistrationNotReceivedValidationCodeTimer != null) {
			// 15*1000 ms = 15 seconds before the "not received" link is revealed.
			mDisplayConfirmRegistrationNotReceivedValidationCodeTimer.schedule(new DisplayConfirmRegistrationNotReceivedValidationCodeTimerTask(), 15*1000, 15*1000);
		}	
	}
	
	/**
	 * Asks the server to resend the SMS for mTemporaryCode. On success the link is hidden and a
	 * confirmation dialog shown, but the reveal timer is not restarted, so the link stays hidden.
	 */
	private void requestResendShortMessageServiceValidationCode() {
		AccountManager accountManager = AccountManager.getInstance(mContext);
		if (accountManager == null) {
			return;
		}
		
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		mProgressDialog = ProgressDialog.show(mContext, null,Language.getString(mContext, R.string.progress_message_authenticating));
	        accountManager.requestResendShortMessageServiceAuthentication(mUserUniqueIdentifier, mTemporaryCode, new Callbacks.FinishedCallback() {
			@Override
			public void finished(int httpResponseCode, String responseString) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				if (httpResponseCode != 0) {
					Utility.displayErrorAlertDialog(mContext, R.string.error_shortmessageserviceauthentcationfailed);
				} else {
					if (mConfirmRegistrationNotReceivedValidationCodeTextView != null) {
						mConfirmRegistrationNotReceivedValidationCodeTextView.setVisibility(View.INVISIBLE);
					}
					displayResendShortMessageServiceValidationCodeSucceededAlertDialog();
				}
			}
		});
		
	}
	
	private void displayResendShortMessageServiceValidationCodeSucceededAlertDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setTitle(Language.getString(mContext, R.string.dialog_title_message));
		dialogBuilder.setMessage(Language.getString(mContext, R.string.dialog_message_resendshortmessageservicevalidationcodesucceeded));
		dialogBuilder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);
		AlertDialog alertDialog = dialogBuilder.create();
		if(alertDialog != null) {
			alertDialog.show();
		}
	}
	
	/**
	 * Sends mTemporaryCode with the typed code. On success mStep moves to step 3 and the done
	 * layout appears; on failure the user stays on step 2 with an error dialog.
	 */
	private void actionActivateAccount() {
		if (!verfiyValidationInput()) {
			return;
		}
		
		AccountManager accountManager = AccountManager.getInstance(mContext);
		if (accountManager == null) {
			return;
		}
		
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		mProgressDialog = ProgressDialog.show(mContext, null,Language.getString(mContext, R.string.progress_message_registering));
		accountManager.requestActiveAccount(mTemporaryCode, mConfirmRegistrationValidationCodeEditText.getText().toString(),new Callbacks.FinishedCallback() {
			@Override
			public void finished(int httpResponseCode, String responseString) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				if (httpResponseCode != 0) {
					Utility.displayErrorAlertDialog(mContext, R.string.error_shortmessageserviceauthentcationfailed);
				} else {
					mStep = Step_RegistrationResult;
					reloadUserInterfaceObjects();
				}
			}
		});
		// Runs right after the request is issued, before its callback, while mStep is unchanged,
		// so it redraws the current step.
		reloadUserInterfaceObjects();
	}
	
	/**
	 * Opens the country picker, passing the current country id as Bundle_SelectedCountryCode when
	 * one is known; the choice comes back through onActivityResult.
	 */
	private void startSelectCountryCodeActivity() {
		Intent intent = new Intent();
		intent.setClass(this, RegisterAccountSelectCountryCodeActivity.class);
	
		String sCountryId = null;
		Bundle bundle = new Bundle();
		if (mSelectedCountryJSONObject != null && mSelectedCountryJSONObject.has("id")) {
			//Get country iso code.
			try {
				sCountryId = mSelectedCountryJSONObject.getString("id");
			} catch (Exception exception){}
		}
		if(sCountryId != null) {
			bundle.putString("Bundle_SelectedCountryCode",sCountryId);
		}
	
		intent.putExtras(bundle);
		startActivityForResult(intent, Action_SelectCountryCode);
	}
	
	/**
	 * Only the Yes button finishes with RESULT_CANCELED; No just dismisses the dialog and the flow
	 * continues.
	 */
	private void displayAskForCancelRegistrationAlertDialog () {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
		builder.setTitle(Language.getString(mContext, R.string.dialog_title_message));
		builder.setMessage(Language.getString(mContext, R.string.dialog_message_confirmcancelauthentication));
		builder.setPositiveButton(Language.getString(mContext, R.string.action_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		builder.setNegativeButton(Language.getString(mContext, R.string.action_no), null);
		android.app.AlertDialog alertDialog = builder.create();
		if(alertDialog != null) {
			alertDialog.show();
		}
	}
	
	/**
	 * Offers an OK button that finishes with RESULT_OK, the same result the step 3 done button
	 * returns.
	 */
	private void displayRegistrationSucceedefAlertDialog () {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
		builder.setTitle(Language.getString(mContext, R.string.dialog_title_message));
		builder.setMessage(Language.getString(mContext, R.string.dialog_message_registrationsucceed));
		builder.setPositiveButton(Language.getString(mContext, R.string.action_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		android.app.AlertDialog alertDialog = builder.create();
		if(alertDialog != null) {
			alertDialog.show();
		}
	}
}
