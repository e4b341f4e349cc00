/*
 * Registration form screen: onCreate binds the navigation bar and four input fields (email, email
 * confirmation, password, password confirmation), and turns the register label into a button
 * through a touch listener. Lifting a finger on that label calls actionRegister. actionRegister
 * runs verfiyRegistreationInput, which stops at the first failed check with an error dialog. It
 * then passes the password text to Utility.encryptStringToSHA256 and shows a progress dialog.
 * displayShortMessageServiceAuthenticationActivity starts the SMS authentication screen with
 * mUserUniqueID under request code Action_ShortMessageServiceAuthentication, and onActivityResult
 * closes this screen once that screen returns RESULT_OK.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.Utility;

public class RegisterUserProfileActivity extends Activity {

	
	/*******************************************************************************************/
	// CLASS CONST(S)
	/*******************************************************************************************/
	private static final int Action_ShortMessageServiceAuthentication = 101;
	/*******************************************************************************************/
	// INSTANCE MEMBER(S)
	/*******************************************************************************************/
	/******************************/
	// General
	/******************************/
	private Context mContext = null;
	/**
	 * Carried to the SMS authentication screen as the Bundle_UserUniqueIdentifier extra; this
	 * class reads it only there.
	 */
	private String mUserUniqueID = null;
	/******************************/
	// Navigation Bar
	/******************************/
	private TextView mNavigationTitleTextView = null;
	/**
	 * The four navigation button views are looked up in onCreate, but this class sets no text,
	 * image or listener on any of them.
	 */
	private ImageView mNavigationLeftButtonImageView = null;
	private TextView mNavigationLeftButtonTextView = null;
	private ImageView mNavigationRightButtonImageView = null;
	private TextView mNavigationRightButtonTextView = null;
	/******************************/
	// Content
	/******************************/
	private RelativeLayout mContentLayout = null;
	private LinearLayout mInputUserInformationLayout = null;
	private EditText mInputUserInformationEmailEditText = null;
	private EditText mInputUserInformationEmailConfirmationEditText = null;
	private EditText mInputUserInformationPasswordEditText = null;
	private EditText mInputUserInformationPasswordConfirmationEditText = null;
	/**
	 * Acts as the register button; both its pressed look and the registration call come from the
	 * touch listener set in onCreate.
	 */
	private TextView mInputUserInformationRegisterTextView = null;
	/******************************/
	// Progress Dialog
	/******************************/
	private ProgressDialog mProgressDialog = null;

	
	/*******************************************************************************************/
	// INSTANCE METHOD(S)
	/*******************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registeraccount_activity);
		// Kept as a field so the anonymous touch listener and the Language and Utility helpers can
		// reach the activity as a Context.
		mContext = this;
		
		//-------------------------------------------------------- Navigation Bar --------------------------------------------------------//
		// Title
		this.mNavigationTitleTextView = (TextView) findViewById(R.id.navigationbar_title_textview);
		// Each lookup is null-checked, so a layout without that view just skips its setup instead
		// of crashing.
		if (mNavigationTitleTextView != null) {
			this.mNavigationTitleTextView.setText(Language.getString(this.mContext, R.string.registration_title));
		}
		
		// Left Button(s)
		this.mNavigationLeftButtonImageView = (ImageView) findViewById(R.id.navigationbar_leftbutton_imageview);
		
		this.mNavigationLeftButtonTextView = (TextView) findViewById(R.id.navigationbar_leftbutton_textview);
		
		// Right Button(s)
		this.mNavigationRightButtonImageView = (ImageView) findViewById(R.id.navigationbar_rightbutton_imageview);
		
		this.mNavigationRightButtonTextView = (TextView) findViewById(R.id.navigationbar_rightbutton_textview);
		
		//-------------------------------------------------------- Content --------------------------------------------------------//
		// Content Layout
		this.mContentLayout = (RelativeLayout) findViewById(R.id.registeraccountactivity_content_layout);
		if (this.mContentLayout != null) {
			this.mContentLayout.setVisibility(View.VISIBLE);
		}
		
		// Input User Information Layout
		this.mInputUserInformationLayout = (LinearLayout) findViewById(R.id.registeraccountactivity_content_step_inputuserinformation_layout);
		// Input User Information Layout - Email Edit Text
		this.mInputUserInformationEmailEditText = (EditText) findViewById(R.id.registeraccountactivity_content_step_inputuserinformation_email_content_edittext);
		if (this.mInputUserInformationEmailEditText != null) {
			// Turns off keyboard suggestions so the typed address is not autocorrected before the
			// two email fields are compared.
			this.mInputUserInformationEmailEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
		// Input User Information Layout - Email Confirmation Edit Text
		this.mInputUserInformationEmailConfirmationEditText = (EditText) findViewById(R.id.registeraccountactivity_content_step_inputuserinformation_emailconfirmation_content_edittext);
		if (this.mInputUserInformationEmailConfirmationEditText != null) {
			this.mInputUserInformationEmailConfirmationEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
		// Input User Information Layout - Password Edit Text
		this.mInputUserInformationPasswordEditText = (EditText) findViewById(R.id.registeraccountactivity_content_step_inputuserinformation_password_content_edittext);
		if (this.mInputUserInformationPasswordEditText != null) {
			// The text class plus the password variation makes the field mask its characters, and
			// suggestions are off so the keyboard proposes no corrections.
			this.mInputUserInformationPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
		// Input User Information Layout - Password Confirmation Edit Text
		this.mInputUserInformationPasswordConfirmationEditText = (EditText) findViewById(R.id.registeraccountactivity_content_step_inputuserinformation_passworconfirmation_content_edittext);
		if (this.mInputUserInformationPasswordConfirmationEditText != null) {
			this.mInputUserInformationPasswordConfirmationEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
		
		// Input User Information Layout - Register Text View
		this.mInputUserInformationRegisterTextView = (TextView) findViewById(R.id.registeraccountactivity_content_step_inputuserinformation_register_textview);
		if (this.mInputUserInformationRegisterTextView != null) {
			// A touch listener instead of a click listener lets the label swap between pressed and
			// normal backgrounds itself as the finger goes down and up.
			this.mInputUserInformationRegisterTextView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					int eventAction;
					eventAction = event.getAction();
					switch (eventAction) {
					case MotionEvent.ACTION_DOWN:
						// Update Background Drawable
						((TextView) view).setBackgroundDrawable(RegisterUserProfileActivity.this.mContext.getResources().getDrawable(R.drawable.round_border_button_pressed));
						break;
					// Finger lifted: the normal background is restored before actionRegister runs,
					// so the button is not left drawn as pressed while validation dialogs or the
					// progress dialog show.
					case MotionEvent.ACTION_UP:
						// Update Background Drawable
						((TextView) view).setBackgroundDrawable(RegisterUserProfileActivity.this.mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
						
						// Perform Action
						RegisterUserProfileActivity.this.actionRegister();
						
						break;
					// A cancelled gesture, for example when a parent view takes over the touch,
					// only restores the background and never registers.
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						// Update Background Drawable
						((TextView) view).setBackgroundDrawable(RegisterUserProfileActivity.this.mContext.getResources().getDrawable(R.drawable.round_border_button_normal));
						break;
					}
					// Returning true for every event, ACTION_DOWN included, keeps the rest of the
					// gesture coming to this listener; returning false on down would mean
					// ACTION_UP never arrives here.
					return true;
				}
			});
		}
		
		// Reload User Interface Objects
		reloadUserInterfaceObjects();
	}
	/*******************************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the SMS authentication request code is handled; results for any other code are
		// ignored here.
		switch (requestCode) {
		case Action_ShortMessageServiceAuthentication:
			{
				// Other results, such as RESULT_CANCELED after the user backs out, leave this form
				// open with its input intact.
				if (resultCode == Activity.RESULT_OK) {
					// Finish Current Activity
					finish();
				}
			}
			break;
		}
	}
	/*******************************************************************************************/
	private void reloadUserInterfaceObjects() {
	}
	/*******************************************************************************************/
	private boolean verfiyRegistreationInput() {
		// Validation
		// Parameter(s)
		if (mInputUserInformationEmailEditText == null) {
			// Any missing field makes validation fail quietly, with no dialog, because there is
			// nothing to read or point the user to.
			return false;
		}
		
		if (mInputUserInformationEmailConfirmationEditText == null) {
			return false;
		}
		
		if (mInputUserInformationPasswordEditText == null) {
			return false;
		}
		
		if (mInputUserInformationPasswordConfirmationEditText == null) {
			return false;
		}
		
		// Checks run in a fixed order and return at the first failure, so the user sees one error
		// dialog at a time: email, email confirmation, their match, password, password
		// confirmation, then their match.
		if (mInputUserInformationEmailEditText.getText() != null) {
			if (mInputUserInformationEmailEditText.getText().length() == 0) {
				// Error
				Utility.displayErrorAlertDialog(this.mContext, R.string.error_emailaddresscannotbeblank);
				return false;
			}
			
			if (Patterns.EMAIL_ADDRESS.matcher(mInputUserInformationEmailEditText.getText()).matches() == false) {
				// Error
				Utility.displayErrorAlertDialog(this.mContext, R.string.error_invalidemailformat);
				return false;
			}
		}
		
		if (mInputUserInformationEmailConfirmationEditText.getText() != null) {
			if (mInputUserInformationEmailConfirmationEditText.getText().length() == 0) {
				// Error
				Utility.displayErrorAlertDialog(this.mContext, R.string.error_emailconfirmationaddresscannotbeblank);
				return false;
			}

			if (Patterns.EMAIL_ADDRESS.matcher(mInputUserInformationEmailConfirmationEditText.getText()).matches() == false) {
				// Error
				Utility.displayErrorAlertDialog(this.mContext, R.string.error_invalidemailconfirmationformat);
				return false;
			}
			
		}
		
		if (this.mInputUserInformationEmailEditText.getText().toString().compareTo(mInputUserInformationEmailConfirmationEditText.getText().toString()) != 0) {
			// Error
			Utility.displayErrorAlertDialog(this.mContext, R.string.error_emailandemailconfirmationarenotequal);
			return false;
		}
		
		// Passwords are only required to be non-empty; no length or character rule is applied
		// here.
		if (mInputUserInformationPasswordEditText.getText() != null) {
			if (mInputUserInformationPasswordEditText.getText().length() == 0) {
				// Error
				Utility.displayErrorAlertDialog(this.mContext, R.string.error_passwordcannotbeblank);
				return false;
			}	
		}
		
		if (mInputUserInformationPasswordConfirmationEditText.getText() != null) {
			if (mInputUserInformationPasswordConfirmationEditText.getText().length() == 0) {
				// Error
				Utility.displayErrorAlertDialog(this.mContext, R.string.error_passwordconfirmationcannotbeblank);
				return false;
			}
		}
		
		// Exact, case-sensitive comparison of the two password strings, the last check before
		// validation succeeds.
		if (mInputUserInformationPasswordEditText.getText().toString().compareTo(mInputUserInformationPasswordConfirmationEditText.getText().toString()) != 0) {
			// Error
			Utility.displayErrorAlertDialog(this.mContext, R.string.error_passwordandpasswordconfirmationarenotequal);
			return false;
		}
		
		return true;
	}
	/*******************************************************************************************/
	private void actionRegister() {
		// Validation shows its own error dialog, so a failed check just ends the action here.
		if (verfiyRegistreationInput() == false) {
			return;
		}
		
		// Validation
		// Parameter(s)
		if (this.mInputUserInformationEmailEditText == null) {
			return;
		}
		
		if (this.mInputUserInformationEmailConfirmationEditText == null) {
			return;
		}
		
		if (this.mInputUserInformationPasswordEditText == null) {
			return;
		}
		
		if (this.mInputUserInformationPasswordConfirmationEditText == null) {
			return;
		}
		
		// Encrypt Password
		String encryptedPassword = Utility.encryptStringToSHA256(this.mInputUserInformationPasswordEditText.getText().toString());
		// The password is read only to be hashed; a null result ends the action before the
		// progress dialog is shown.
		if (encryptedPassword == null) {
			return;
		}
		
		// Display Progress Dialog
		mProgressDialog = ProgressDialog.show(this.mContext, null, Language.getString(this.mContext, R.string.progress_message_registering));
	}
	/*******************************************************************************************/
	private void displayShortMessageServiceAuthenticationActivity() {
		// Explicit intent naming the SMS authentication activity class, so it opens that screen
		// within this app.
		Intent intent = new Intent();
		intent.setClass(this, RegisterAccountShortMessageServiceAuthenticationActivity.class);
		
		Bundle bundle = new Bundle();
		// The user ID travels under the literal key "Bundle_UserUniqueIdentifier"; a reader of
		// this extra has to use the same string.
		bundle.putString("Bundle_UserUniqueIdentifier", this.mUserUniqueID);
		intent.putExtras(bundle);
		
		// Starting for a result with code 101 routes that screen's answer back to
		// onActivityResult, where RESULT_OK closes this screen as well.
		startActivityForResult(intent, Action_ShortMessageServiceAuthentication);
	}
	/*******************************************************************************************/
}
