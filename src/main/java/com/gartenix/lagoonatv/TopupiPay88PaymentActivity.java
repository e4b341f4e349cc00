/*
 * Collects a payer's name, email and phone number for a top-up product passed in as a JSON string,
 * then asks the active account for a payment order and hands the returned order to
 * TopUpiPay88PaymentWebBrowserActivity. onCreate parses the product, wires the phone-number
 * cleaner and the confirm button, and starts an asynchronous profile load whose "data" object
 * pre-fills the fields through reloadUserInterfaceObjects. Confirming runs checkInput, fetches the
 * order by the product's "unique_id", merges the typed contact details into the order's
 * "parameters" and launches the browser for a result. One mProgressDialog field is shared by both
 * network calls, and the browser's result code alone picks the success or failure dialog.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.support.Callbacks;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;

import org.json.JSONObject;

public class TopupiPay88PaymentActivity extends Activity
{
    /**
     * Extra key for the product as a JSON string; its "description" is shown on screen and its
     * "unique_id" names the product when the payment order is requested.
     */
    public static final String Bundle_TopUp_Product_JSONString = "Bundle_TopUp_Product_JSONString";
    /**
     * Request code that ties the browser activity's result back to onActivityResult.
     */
    private final static int Action_iPay88PaymentWebBrowser = 101;

    private Context                   mContext                               = null;
    private JSONObject                mTopUpProductJSONObject                = null;

    /**
     * The "data" object of the last profile response; it is reset to null before each parse, so a
     * failed or empty load leaves it null and reloadUserInterfaceObjects then leaves the fields
     * untouched.
     */
    private JSONObject                mProfileJSONObject                     = null;

    private TextView                  mNavigationTitleTextView               = null;

    private TextView                  mProductInformationTextView            = null;
    private EditText                  mContentUserNameEditText               = null;
    private EditText                  mContentUserEmailEditText              = null;
    private EditText                  mContentUserContactPhoneNumberEditText = null;

    private TextView                  mConfirmTextView                       = null;

    /**
     * Shared by the profile load and the order request; each caller dismisses any previous dialog
     * before showing its own, and each callback dismisses and clears it when the response arrives.
     */
    private ProgressDialog            mProgressDialog                        = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.topup_ipay88_payment_activity);

        this.mContext = this;

        Bundle tmpExtras = null;
        Intent tmpIntent = getIntent();
        if (tmpIntent != null)
        {
            tmpExtras = tmpIntent.getExtras();
            if ((tmpExtras != null) && tmpExtras.containsKey(Bundle_TopUp_Product_JSONString))
            {
                try
                {
                    // A missing or malformed extra leaves mTopUpProductJSONObject null: no
                    // description is shown, and requestPay88Payment later returns before
                    // contacting the server because it finds no "unique_id".
                    mTopUpProductJSONObject = new JSONObject(tmpExtras.getString(Bundle_TopUp_Product_JSONString));
                }
                catch (Exception e)
                {
                	// Do nothing...
                }
            }
        }

        this.mNavigationTitleTextView = (TextView) findViewById(R.id.navigationbar_title_textview);
        if (this.mNavigationTitleTextView != null)
        {
            this.mNavigationTitleTextView.setText(Language.getString(this.mContext, R.string.action_topup));
        }

        this.mProductInformationTextView = (TextView) findViewById(R.id.topup_ipay88_payment_activity_content_product_information_textview);
        if ((this.mProductInformationTextView != null) && (mTopUpProductJSONObject != null))
        {
            if (mTopUpProductJSONObject.has("description"))
            {
                try
                {
                    this.mProductInformationTextView.setText(mTopUpProductJSONObject.getString("description"));
                }
                catch (Exception e)
                {
                	// Do nothing...
                }
            }
        }

        this.mContentUserNameEditText = (EditText) findViewById(R.id.topup_ipay88_payment_activity_content_user_name_edittext);
        this.mContentUserEmailEditText = (EditText) findViewById(R.id.topup_ipay88_payment_activity_content_user_email_textview);

        this.mContentUserContactPhoneNumberEditText = (EditText) findViewById(R.id.topup_ipay88_payment_activity_content_user_contact_phone_number_textview);
        // The watcher rewrites the field in place, so text typed by the user, pasted, or set by
        // reloadUserInterfaceObjects from the profile is normalised the same way.
        if (this.mContentUserContactPhoneNumberEditText != null)
        {
        	this.mContentUserContactPhoneNumberEditText.addTextChangedListener(new TextWatcher()
        	{
        	    public void afterTextChanged(Editable s)
        	    {
        	    }

        	    public void beforeTextChanged(CharSequence s, int start, int count, int after)
        	    {
        	    }

        	    public void onTextChanged(CharSequence s, int start, int before, int count)
        	    {
        	    	// Keep only digits (at most 11) and strip known country prefixes
        	    	String tmpPhoneNumberString = null;
        	    	String tmpSrcPhoneNumberString = String.valueOf(s);
        	    	if ((tmpSrcPhoneNumberString != null) && (tmpSrcPhoneNumberString.length() > 0))
        	    	{
        	    		// Builds the digit string one character at a time; tmpPhoneNumberString
        	    		// stays null when the text holds no digit at all.
        	    		for (int i = 0 ; i < tmpSrcPhoneNumberString.length() ; i++)
        	    		{
        	    			switch (tmpSrcPhoneNumberString.charAt(i))
        	    			{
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
        	    						if (tmpPhoneNumberString == null)
        	    						{
        	    							tmpPhoneNumberString = String.valueOf(tmpSrcPhoneNumberString.charAt(i));
        	    						}
        	    						else
        	    						{
        	    							tmpPhoneNumberString += tmpSrcPhoneNumberString.charAt(i);
        	    						}
        	    						break;
        	    					}
			    				default: break;
        	    			}
        	    		}
        	    	}
        	    	if (tmpPhoneNumberString != null)
        	    	{
        	    		// Prefixes are tested in order on the running result. Example: typing
        	    		// "+855 12 345 678" yields digits "85512345678", which becomes "0" +
        	    		// "12345678" = "012345678"; an "86" prefix is simply dropped, so
        	    		// "8613812345678" becomes "13812345678".
        	    		if (tmpPhoneNumberString.startsWith("855"))
        	    		{
        	    			tmpPhoneNumberString = '0' + tmpPhoneNumberString.substring(3);
        	    		}
        	    		if (tmpPhoneNumberString.startsWith("886"))
        	    		{
        	    			tmpPhoneNumberString = '0' + tmpPhoneNumberString.substring(3);
        	    		}
        	    		if (tmpPhoneNumberString.startsWith("86"))
        	    		{
        	    			tmpPhoneNumberString = tmpPhoneNumberString.substring(2);
        	    		}
        	    		// Digits beyond the eleventh are dropped silently once the prefix is
        	    		// removed, so pasting a longer number truncates it rather than
        	    		// rejecting it.
        	    		if (tmpPhoneNumberString.length() > 11)
        	    		{
        	    			tmpPhoneNumberString = tmpPhoneNumberString.substring(0, 11);
        	    		}
        	    	}
        	    	
        	    	// No digits at all: the field is emptied if it held only non-digits, which
        	    	// re-enters this method with empty text; that pass finds length zero and does
        	    	// not set the text again.
        	    	if (tmpPhoneNumberString == null)
        	    	{
        	    		if (mContentUserContactPhoneNumberEditText.getText().toString().length() != 0)
        	    		{
        	    			mContentUserContactPhoneNumberEditText.setText(null);
        	    		}
        	    		
            	    	if (mContentUserContactPhoneNumberEditText != null)
            	    	{
                			int tmpEdittextTextColor = getColor(R.color.edittext_text_color);
                			mContentUserContactPhoneNumberEditText.setTextColor(tmpEdittextTextColor);
            	    	}
        	    	}
        	    	else
        	    	{
        	    		// Every rewrite above only removes characters, so a change in length is
        	    		// enough to detect one. setText re-enters onTextChanged with the cleaned
        	    		// text, which that pass leaves as it is; moving the cursor to the end
        	    		// keeps typing continuous after the rewrite.
        	    		if (tmpPhoneNumberString.length() != tmpSrcPhoneNumberString.length())
        	    		{
        	    			mContentUserContactPhoneNumberEditText.setText(tmpPhoneNumberString);
        	    			mContentUserContactPhoneNumberEditText.setSelection(tmpPhoneNumberString.length());
        	    		}
        	    		
        	    		// The colour alone signals the length: 8 to 11 digits show in the normal
        	    		// edit-text colour, 1 to 7 digits in red. checkInput tests only for
        	    		// emptiness.
        	    		switch (tmpPhoneNumberString.length())
        	    		{
        	    			case 8:
        	    			case 9:
        	    			case 10:
        	    			case 11:
			    		    	{
			    		    		if (mContentUserContactPhoneNumberEditText != null)
			    		    		{
			            				int tmpEdittextTextColor = getColor(R.color.edittext_text_color);
			            				mContentUserContactPhoneNumberEditText.setTextColor(tmpEdittextTextColor);
			    		    		}
			    		    		break;
			    		    	}
        	    		
        	    			default:
			    		    	{
			    		    		if (mContentUserContactPhoneNumberEditText != null)
			    		    		{
			            				int tmpEdittextTextColor = Color.RED;
			            				mContentUserContactPhoneNumberEditText.setTextColor(tmpEdittextTextColor);
			    		    		}
			    		    		break;
			    		    	}
        	    		}
        	    	}
        	    }
        	});
        }

        this.mConfirmTextView = (TextView) findViewById(R.id.topup_ipay88_payment_activity_content_confirm_textview);
        if (this.mConfirmTextView != null)
        {
            // The text colour follows the press: the pressed colour on down, the normal colour
            // again on up, outside or cancel.
            this.mConfirmTextView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    TextView tmpView = (TextView) view;
                    if (tmpView != null)
                    {
                        switch (motionEvent.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                {
                                    int tmpButtonTextColor = getColor(R.color.button_text_color_pressed);
                                    tmpView.setTextColor(tmpButtonTextColor);
                                    break;
                                }
                            case MotionEvent.ACTION_UP:
                                {
                                    int tmpButtonTextColor = getColor(R.color.edittext_text_color);
                                    tmpView.setTextColor(tmpButtonTextColor);
                                    // Payment starts only when
                                    // UserInterfaceUtility.isTouchedUpInside reports the release
                                    // for this view, so lifting the finger after sliding off does
                                    // not submit.
                                    if (UserInterfaceUtility.isTouchedUpInside(view, motionEvent))
                                    {
                                        requestPay88Payment();
                                    }
                                    break;
                                }
                            case MotionEvent.ACTION_OUTSIDE:
                            case MotionEvent.ACTION_CANCEL:
                                {
                                    int tmpButtonTextColor = getColor(R.color.edittext_text_color);
                                    tmpView.setTextColor(tmpButtonTextColor);
                                    break;
                                }
                        }
                    }
                    // Returning true consumes every event, which keeps the rest of the gesture,
                    // including the UP event, coming to this listener after DOWN.
                    return true;
                }
            });
        }

        // mProfileJSONObject is still null at this point, so this call changes nothing; the
        // profile callback calls it again once data arrives.
        reloadUserInterfaceObjects();

        loadUserProfile();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
        	// Any result code other than RESULT_OK, including RESULT_CANCELED, shows the failure
        	// dialog.
        	case Action_iPay88PaymentWebBrowser:
        		{
        			if (resultCode != Activity.RESULT_OK)
        			{
        				displayTopupResultDialog(false);
        			}
        			else
        			{
        				displayTopupResultDialog(true);
        			}
        		}
            
            default: break;
        }

        // Refills the fields from the cached profile, so when a profile was loaded anything typed
        // before the payment is replaced by the profile values.
        reloadUserInterfaceObjects();
    }


    /**
     * With no account manager or no active account it returns before showing the dialog, and the
     * fields stay empty for the user to fill in.
     */
    private void loadUserProfile()
    {
        AccountManager tmpAccountManager = AccountManager.getInstance(this.mContext);
        if (tmpAccountManager == null)
        {
            return;
        }
        Account tmpActiveAccount = tmpAccountManager.activeAccount();
        if (tmpActiveAccount == null)
        {
            return;
        }

        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));
        tmpActiveAccount.requestGetProfile(new Callbacks.FinishedCallback()
        {
            @Override
            public void finished(int responseCode, String jsonString)
            {
                if (mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                mProfileJSONObject = null;
                
                // Only response code 0 with a body counts as success; the profile is the nested
                // "data" object, not the top-level response.
                if ((responseCode == 0) && (jsonString != null))
                {
                    try
                    {
                        JSONObject tmpJSONObject = new JSONObject(jsonString);
                        if (tmpJSONObject.has("data"))
                        {
                            mProfileJSONObject = tmpJSONObject.getJSONObject("data");
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // Called after both success and failure; with a null profile it leaves the fields
                // as they are.
                reloadUserInterfaceObjects();
            }
        });
    }

    /**
     * Checks run in order: the typed fields, an active account, then the product's "unique_id";
     * any miss returns with no server call, and only checkInput shows a message to the user.
     */
    private void requestPay88Payment()
    {
    	if (!checkInput())
    	{
    		return;
    	}
    	
        AccountManager tmpAccountManager = AccountManager.getInstance(this.mContext);
        if (tmpAccountManager == null)
        {
            return;
        }
        Account tmpActiveAccount = tmpAccountManager.activeAccount();
        if (tmpActiveAccount == null)
        {
            return;
        }

        String tmpUniqueIDString = null;
        if (this.mTopUpProductJSONObject != null)
        {
        	if (this.mTopUpProductJSONObject.has("unique_id"))
        	{
        		try
        		{
        			tmpUniqueIDString = this.mTopUpProductJSONObject.getString("unique_id");
        		}
        		catch (Exception e)
        		{
        			tmpUniqueIDString = null;
        		}
        	}
        }
        
        if (tmpUniqueIDString == null)
        {
        	return;
        }
        
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.progress_message_processing));
        tmpActiveAccount.requestTopupiPay88PaymentOrder(tmpUniqueIDString, new Callbacks.FinishedCallback()
        {
            @Override
            public void finished(int responseCode, String jsonString)
            {
            	if (mProgressDialog != null)
            	{
            		mProgressDialog.dismiss();
            		mProgressDialog = null;
            	}
            	
            	if (jsonString != null)
            	{
            		Log.e("R", "requestTopupiPay88PaymentOrder = " + jsonString);
            	}
            	
            	JSONObject tmpIPay88PaymentJSONObject = null;
            	// On success the "data" object is the order sent on to the browser; for any other
            	// code, a missing "data" key or a parse error, the dialog just closes with no
            	// message shown.
            	if ((responseCode == 0) && (jsonString != null))
            	{
            		try
            		{
            			JSONObject tmpJSONObject = new JSONObject(jsonString);
            			if (tmpJSONObject.has("data"))
            			{
            				tmpIPay88PaymentJSONObject = tmpJSONObject.getJSONObject("data");
            				if (tmpIPay88PaymentJSONObject != null)
            				{
            					startiPay88PayementWebBrowserActivity(tmpIPay88PaymentJSONObject);
            				}
            			}
            		}
            		catch (Exception e)
            		{
            		}
            	}
            }
        });
    }

    /**
     * Merges the typed name, email and phone into the order's "parameters" under UserName,
     * UserEmail and UserContact, overwriting those keys if the server sent them. With no
     * "parameters" key the order is forwarded unchanged; if "parameters" is not a JSON object, the
     * exception stops the launch.
     */
    private void startiPay88PayementWebBrowserActivity(JSONObject requestJSONObject)
    {
    	if (requestJSONObject == null)
    	{
    		return;
    	}
    	if (requestJSONObject.has("parameters"))
    	{
    		boolean tmpDataInvalidFlag = false;

    		try
			{
    			JSONObject tmpParametersJSONObject = requestJSONObject.getJSONObject("parameters");
    			if (tmpParametersJSONObject != null)
    			{
    				if (this.mContentUserNameEditText != null)
    				{
    					tmpParametersJSONObject.put("UserName", this.mContentUserNameEditText.getText().toString());
    				}
    				if (this.mContentUserEmailEditText != null)
    				{
    					tmpParametersJSONObject.put("UserEmail", this.mContentUserEmailEditText.getText().toString());
    				}
    				if (this.mContentUserContactPhoneNumberEditText != null)
    				{
    					tmpParametersJSONObject.put("UserContact", this.mContentUserContactPhoneNumberEditText.getText().toString());
    				}
    				requestJSONObject.put("parameters", tmpParametersJSONObject);
    			}
			}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    			tmpDataInvalidFlag = true;
    		}
    		
    		if (tmpDataInvalidFlag)
    		{
    			return;
    		}
    	}
    	
    	Intent tmpIntent = new Intent();
    	tmpIntent.setClass(TopupiPay88PaymentActivity.this, TopUpiPay88PaymentWebBrowserActivity.class);
    			
    	Bundle tmpExtras = new Bundle();
    	// The order travels as a string extra under "Bundle_Request_JSONString"; the browser's
    	// result returns to onActivityResult under Action_iPay88PaymentWebBrowser.
    	tmpExtras.putString("Bundle_Request_JSONString", requestJSONObject.toString());
    	tmpIntent.putExtras(tmpExtras);
    			
    	startActivityForResult(tmpIntent, Action_iPay88PaymentWebBrowser);
    }
    
    /**
     * Requires a non-empty name and phone and reports only the first failure; the email is not
     * checked, and a view that is absent skips its own check.
     */
    private boolean checkInput()
    {
        if ((this.mContentUserNameEditText != null) && (this.mContentUserNameEditText.getText().length() == 0))
        {
            displayErrorAlertDialog(R.string.error_namecannotbeblank);
            return false;
        }

        if ((this.mContentUserContactPhoneNumberEditText != null) && (this.mContentUserContactPhoneNumberEditText.getText().length() == 0))
        {
            displayErrorAlertDialog(R.string.error_phonecannotbeblank);
            return false;
        }

        return true;
    }

    private void displayErrorAlertDialog(int resourceID)
    {
        AlertDialog.Builder tmpAlertDialogBuilder = new AlertDialog.Builder(mContext);

        tmpAlertDialogBuilder.setTitle(Language.getString(mContext, R.string.dialog_title_error));
        tmpAlertDialogBuilder.setMessage(Language.getString(mContext, resourceID));
        tmpAlertDialogBuilder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);

        AlertDialog tmpAlertDialog = tmpAlertDialogBuilder.create();

        if (tmpAlertDialog != null)
        {
            tmpAlertDialog.show();
        }
    }

    /**
     * Posted to the UI thread because it is also called from the profile callback. The name is
     * filled only when both "first_name" and "last_name" exist, joined by one space; the phone
     * number set here passes through the watcher and is normalised.
     */
    private void reloadUserInterfaceObjects()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mProfileJSONObject != null)
                {
                    if (mProfileJSONObject.has("first_name") && mProfileJSONObject.has("last_name") && (mContentUserNameEditText != null))
                    {
                        try
                        {
                            mContentUserNameEditText.setText(mProfileJSONObject.getString("first_name") + " " + mProfileJSONObject.getString("last_name"));
                        }
                        catch (Exception e)
                        {
                            // Do Nothing...
                        }
                    }
                    if (mProfileJSONObject.has("email_address") && (mContentUserEmailEditText != null))
                    {
                        try
                        {
                            mContentUserEmailEditText.setText(mProfileJSONObject.getString("email_address"));
                        }
                        catch (Exception e)
                        {
                            // Do Nothing...
                        }
                    }
                    if (mProfileJSONObject.has("contact_phone_number") && (mContentUserContactPhoneNumberEditText != null))
                    {
                        try
                        {
                            mContentUserContactPhoneNumberEditText.setText(mProfileJSONObject.getString("contact_phone_number"));
                        }
                        catch (Exception e)
                        {
                            // Do Nothing...
                        }
                    }
                }
            }
        });
    }
    
    /**
     * The flag only picks the message; the OK button has no listener, so closing the dialog leaves
     * the user on this screen.
     */
    private void displayTopupResultDialog(boolean TopupSucceeded)
    {
    	AlertDialog.Builder tmpAlertDialogBuilder = new AlertDialog.Builder(mContext);

    	tmpAlertDialogBuilder.setTitle(Language.getString(mContext, R.string.dialog_title_message));
    	if (TopupSucceeded)
    	{
    		tmpAlertDialogBuilder.setMessage(Language.getString(mContext, R.string.dialog_message_topup_succeeded));
    	}
    	else
    	{
    		tmpAlertDialogBuilder.setMessage(Language.getString(mContext, R.string.dialog_message_topup_failed));
    	}
        tmpAlertDialogBuilder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);

        AlertDialog tmpAlertDialog = tmpAlertDialogBuilder.create();

        if (tmpAlertDialog != null)
        {
            tmpAlertDialog.show();
        }
    }
}
