/*
 * Sends a wallet payment to a phone number. The user picks a country on a country-selection screen
 * and types a phone number. They pick an amount on a separate amount screen, then confirm. Both
 * child screens report back through onActivityResult, which updates mSelectedCountryJSONObject or
 * mAmount and then calls reloadUserInterfaceObjects to redraw the labels. Confirming runs
 * checkInput and then a yes/no dialog, and only a yes reaches requestWalletTransfer. That method
 * shows a progress dialog and hands the country code, phone text and amount to the active
 * logged-in Account, whose result code chooses a success or failure dialog.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.support.Callbacks;
import com.eltano.support.reference.Country;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;

import org.json.JSONObject;

public class WalletTransferActivity extends Activity
{
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
	 * which child screen returned.
	 */
	private static final int Action_SelectCountryCode = 101;
	private static final int Action_SetAmount = 102;

	private Context mContext = null;
	/**
	 * The selected country as JSON. Its "id" drives the phone-length rules and the label, "name"
	 * feeds the label, and "code" is what the transfer request sends. It starts as the library's
	 * default country.
	 */
	private JSONObject mSelectedCountryJSONObject = Country.defaultCountryCode();
	/**
	 * Amount chosen on the amount screen. Zero means not yet set, and checkInput refuses to
	 * continue while it is zero.
	 */
	private double mAmount = 0.0;

	private TextView mNavigationTitleTextView = null;
	private TextView mContentCountryCodeTextView = null;
	private EditText mContentPhoneEditText = null;
	private TextView mContentAmountTextView = null;
	private TextView mConfirmTextView = null;

	/**
	 * Non-null only while a transfer request is in progress. Every path that dismisses it also
	 * sets it back to null, so a later dismiss attempt is skipped.
	 */
	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.wallet_transfer_activity);

		mContext = WalletTransferActivity.this;

		mNavigationTitleTextView = (TextView)findViewById(R.id.navigationbar_title_textview);

		if (mNavigationTitleTextView != null)
			mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_transfer));

		mContentCountryCodeTextView = (TextView)findViewById(R.id.wallet_transfer_activity_content_country_code_textview);

		if (mContentCountryCodeTextView != null)
		{
			// Gives press feedback by swapping the background, and opens the country screen only
			// when the finger lifts inside the view. Returning true consumes ACTION_DOWN, which is
			// what lets the later ACTION_UP reach this listener.
			mContentCountryCodeTextView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							v.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));
							break;

						case MotionEvent.ACTION_DOWN:
							v.setBackground(mContext.getDrawable(R.drawable.round_border_button_pressed));
							break;

						case MotionEvent.ACTION_UP:
							v.setBackground(mContext.getDrawable(R.drawable.round_border_edittext));

							if (UserInterfaceUtility.isTouchedUpInside(v, event))
								onCountryCodeTextViewTouchedUpInside();
							break;
					}

					return true;
				}
			});
		}

		mContentPhoneEditText = (EditText)findViewById(R.id.wallet_transfer_activity_content_phone_edittext);

		mContentAmountTextView = (TextView)findViewById(R.id.wallet_transfer_activity_content_amount_edittext);

		if (mContentAmountTextView != null)
		{
			// Same press pattern as the country field, but with text colour. The amount is never
			// typed here; a lift inside opens the amount screen instead.
			mContentAmountTextView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					TextView textView = (TextView)v;

					if (textView != null)
					{
						switch (event.getAction())
						{
							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_OUTSIDE:
								textView.setTextColor(mContext.getColor(R.color.edittext_text_color));
								break;

							case MotionEvent.ACTION_DOWN:
								textView.setTextColor(mContext.getColor(R.color.button_text_color_pressed));
								break;

							case MotionEvent.ACTION_UP:
								textView.setTextColor(mContext.getColor(R.color.edittext_text_color));

								if (UserInterfaceUtility.isTouchedUpInside(v, event))
									startWalletReceiptSetAmountActivity();
								break;
						}
					}

					return true;
				}
			});
		}

		mConfirmTextView = (TextView)findViewById(R.id.wallet_transfer_activity_content_confirm_textview);

		if (mConfirmTextView != null)
		{
			// Confirm button: a lift inside starts validation and the confirmation dialog rather
			// than sending anything directly.
			mConfirmTextView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					TextView textView = (TextView)v;

					if (textView != null)
					{
						switch (event.getAction())
						{
							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_OUTSIDE:
								textView.setTextColor(mContext.getColor(R.color.edittext_text_color));
								break;

							case MotionEvent.ACTION_DOWN:
								textView.setTextColor(mContext.getColor(R.color.button_text_color_pressed));
								break;

							case MotionEvent.ACTION_UP:
								textView.setTextColor(mContext.getColor(R.color.edittext_text_color));

								if (UserInterfaceUtility.isTouchedUpInside(v, event))
									startWalletTransfer();
								break;
						}
					}

					return true;
				}
			});
		}

		// Draws the initial country label and the 0.00 amount before any child screen has
		// returned.
		reloadUserInterfaceObjects();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			// Even when the country screen is cancelled or returns bad JSON, the previous country
			// stays selected and the phone text is still re-trimmed against it.
			case Action_SelectCountryCode:
			{
				if (resultCode == RESULT_OK)
				{
					if (data != null)
					{
						Bundle bundle = data.getExtras();

						if (bundle != null)
						{
							if (bundle.containsKey("Bundle_CountryCodeJSONString"))
							{
								try
								{
									String countryCodeJSONStringString = bundle.getString("Bundle_CountryCodeJSONString");

									// A malformed JSON string throws here and is swallowed,
									// leaving the old country in place.
									mSelectedCountryJSONObject = new JSONObject(countryCodeJSONStringString);
								}
								catch (Exception e)
								{
									// Ignore
								}
							}
						}
					}
				}

				checkPhoneNumberLength();
			}
			break;

			case Action_SetAmount:
			{
				if (resultCode == RESULT_OK)
				{
					if (data != null)
					{
						Bundle bundle = data.getExtras();

						if (bundle != null)
						{
							if (bundle.containsKey("Bundle_Amount"))
							{
								double amount = bundle.getDouble("Bundle_Amount");

								if (amount != mAmount)
									mAmount = amount;
							}
						}
					}
				}
			}
			break;
		}

		// Runs for every request code, so the labels reflect the current fields after any child
		// screen returns.
		reloadUserInterfaceObjects();
	}

	/**
	 * Strips every non-digit from the phone field and cuts the digits to the country's maximum: 11
	 * for CN, 10 for KH and TW, and no limit for other ids. Example: with TW and the text
	 * "0912-345-6789", the digits "09123456789" (11 of them) are cut to "0912345678". Since 10
	 * differs from the 13 typed characters, the field is rewritten and the cursor is moved to the
	 * end.
	 */
	private void checkPhoneNumberLength()
	{
		String countryCodeString = null;

		if ((mSelectedCountryJSONObject != null) && (mSelectedCountryJSONObject.has("id") == true))
		{
			try
			{
				countryCodeString = mSelectedCountryJSONObject.getString("id");
			}
			catch (Exception e)
			{
				// Ignore
			}
		}

		if (mContentPhoneEditText != null)
		{
			String phoneCharactersString = mContentPhoneEditText.getText().toString();
			String phoneNumericString = null;

			if ((phoneCharactersString != null) && (phoneCharactersString.length() > 0))
			{
				for (int i = 0 ; i < phoneCharactersString.length() ; i++)
				{
					switch (phoneCharactersString.charAt(i))
					{
						case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7': case '8': case '9':
							if (phoneNumericString == null)
								phoneNumericString = String.valueOf(phoneCharactersString.charAt(i));
							else
								phoneNumericString = phoneNumericString + phoneCharactersString.charAt(i);
							break;

						default:
							break;
					}
				}
			}

			// No digits at all means the field is cleared, unless it is already empty.
			if (phoneNumericString == null)
			{
				if (mContentPhoneEditText.getText().toString().length() != 0)
					mContentPhoneEditText.setText(null);
			}
			else
			{
				// Rewriting happens only when a country id is known. Without one, a field
				// containing digits keeps its non-digit characters.
				if (countryCodeString != null)
				{
					switch (countryCodeString)
					{
						case "CN":
							if (phoneNumericString.length() > 11)
								phoneNumericString = phoneNumericString.substring(0, 11);
							break;

						case "KH":
						case "TW":
							if (phoneNumericString.length() > 10)
								phoneNumericString = phoneNumericString.substring(0, 10);
							break;
					}

					// Comparing lengths catches both removed characters and truncation. When
					// nothing changed, the field is left untouched so the cursor does not jump.
					if (phoneNumericString.length() != phoneCharactersString.length())
					{
						mContentPhoneEditText.setText(phoneNumericString);
						mContentPhoneEditText.setSelection(phoneNumericString.length());
					}
				}
			}
		}
	}

	private void onCountryCodeTextViewTouchedUpInside()
	{
		startSelectCountryCodeActivity();
	}

	/**
	 * Passes the current country id so the selection screen can receive it. The chosen country
	 * comes back in onActivityResult under Bundle_CountryCodeJSONString.
	 */
	private void startSelectCountryCodeActivity()
	{
		Intent i = new Intent();

		i.setClass(WalletTransferActivity.this, RegisterAccountSelectCountryCodeActivity.class);

		Bundle bundle = new Bundle();

		String countryCodeString = null;

		if ((mSelectedCountryJSONObject != null) && (mSelectedCountryJSONObject.has("id") == true))
		{
			try
			{
				countryCodeString = mSelectedCountryJSONObject.getString("id");
			}
			catch (Exception e)
			{
				// Ignore
			}
		}

		if (countryCodeString != null)
			bundle.putString("Bundle_SelectedCountryCode", countryCodeString);

		i.putExtras(bundle);

		startActivityForResult(i, Action_SelectCountryCode);
	}

	/**
	 * Opens the amount screen without passing the current amount. The new value comes back under
	 * Bundle_Amount.
	 */
	private void startWalletReceiptSetAmountActivity()
	{
		Intent i = new Intent();

		i.setClass(WalletTransferActivity.this, WalletReceiptSetAmountActivity.class);

		startActivityForResult(i, Action_SetAmount);
	}

	/**
	 * Checks the raw phone text length against the current country id, then reports only the first
	 * problem found, with a zero amount taking precedence over a bad phone length. CN needs
	 * exactly 11 characters, while KH and TW need 9 or 10; other countries have no length rule
	 * here. On failure it shows an error dialog and returns false.
	 */
	private boolean checkInput()
	{
		boolean success = true;

		String countryCodeString =  null;

		if ((mSelectedCountryJSONObject != null) && (mSelectedCountryJSONObject.has("id") == true))
		{
			try
			{
				countryCodeString = mSelectedCountryJSONObject.getString("id");
			}
			catch (Exception e)
			{
				// Ignore
			}
		}

		boolean phoneLengthIsInvalid = false;

		if (mContentPhoneEditText != null)
		{
			String phoneString = mContentPhoneEditText.getText().toString();

			if (phoneString != null)
			{
				switch (countryCodeString)
				{
					case "CN":
					{
						if (phoneString.length() != 11)
							phoneLengthIsInvalid = true;
					}
					break;

					case "KH":
					case "TW":
					{
						if ((phoneString.length() != 9) && (phoneString.length() != 10))
							phoneLengthIsInvalid = true;
					}
					break;
				}
			}
		}

		if (mAmount == 0)
		{
			success = false;

			displayErrorAlertDialog(R.string.error_amount_can_not_be_zero);
		}
		else if (phoneLengthIsInvalid == true)
		{
			success = false;

			displayErrorAlertDialog(R.string.error_invalid_phone_number_length);
		}

		return success;
	}

	private void displayErrorAlertDialog(int titleResourceId)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

		alertDialogBuilder.setTitle(Language.getString(mContext, R.string.dialog_title_error));

		alertDialogBuilder.setMessage(Language.getString(mContext, titleResourceId));

		alertDialogBuilder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);

		AlertDialog alertDialog = alertDialogBuilder.create();

		if (alertDialog != null)
			alertDialog.show();
	}

	/**
	 * The work is posted through runOnUiThread, so callers such as the transfer callback can
	 * invoke it from any thread. It shows the country as phone code plus name, formats the amount
	 * to two decimals, and dismisses any progress dialog still showing.
	 */
	private void reloadUserInterfaceObjects()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// A missing id or name skips the label update. Any exception while reading them
				// leaves the previous label unchanged.
				try
				{
					if ((mSelectedCountryJSONObject != null) && (mSelectedCountryJSONObject.has("id") == true) && (mSelectedCountryJSONObject.has("name") == true))
					{
						if (mContentCountryCodeTextView != null)
						{
							String countryCode = mSelectedCountryJSONObject.getString("id");
							String phoneCountryCode = Country.phoneCountryCode(countryCode);
							String countryName = mSelectedCountryJSONObject.getString("name");

							mContentCountryCodeTextView.setText(phoneCountryCode + ", " + countryName);
						}
					}
				}
				catch (Exception e)
				{
					// Ignore
				}

				if (mContentAmountTextView != null)
					mContentAmountTextView.setText(String.format("%.2f", mAmount));

				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		});
	}

	/**
	 * The transfer is requested only after validation passes and the user answers yes in the
	 * confirmation dialog.
	 */
	private void startWalletTransfer()
	{
		boolean ready = checkInput();

		if (ready == false)
			return;

		askForConfirmToExecuteTransactionAlertDialog();
	}

	/**
	 * Sends the country's "code" field, not its "id", together with the raw phone text and the
	 * amount. A missing code leaves countryString null. The progress dialog is shown before the
	 * login check, so the branch for a missing or logged-out account has to dismiss it as well.
	 */
	private void requestWalletTransfer()
	{
		String countryString = null;

		if ((mSelectedCountryJSONObject != null) && (mSelectedCountryJSONObject.has("code") == true))
		{
			try
			{
				countryString = mSelectedCountryJSONObject.getString("code");
			}
			catch (Exception e)
			{
				// Ignore
			}
		}

		mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

		AccountManager accountManager = AccountManager.getInstance(mContext);

		Account account = null;
		boolean isLoggedIn = false;

		if (accountManager != null)
		{
			account = accountManager.activeAccount();

			if (account != null)
				isLoggedIn = account.isLoggedIn();
		}

		if ((account != null) && (isLoggedIn == true))
		{
			// The callback dismisses the progress dialog, logs the result code and any message,
			// shows the outcome and redraws the screen.
			account.requestWalletPaymentTransfer(countryString, mContentPhoneEditText.getText().toString(), mAmount, new Callbacks.FinishedCallback()
			{
				@Override
				public void finished(int r, String message)
				{
					if (mProgressDialog != null)
					{
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}

					Log.e("R", "return = " + r);

					if (message != null)
						Log.e("R", message);

					displayWalletTransferResultAlertDialog(r);

					reloadUserInterfaceObjects();
				}
			});
		}
		else
		{
			// With no active or logged-in account, the attempt is reported to the user as a failed
			// transfer by passing -1.
			if (mProgressDialog != null)
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			displayWalletTransferResultAlertDialog(-1);
		}
	}

	/**
	 * Builds the confirmation text from the generic question, the target phone text and the amount
	 * shown as USD with two decimals. Choosing No just closes the dialog.
	 */
	private void askForConfirmToExecuteTransactionAlertDialog()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

		alertDialogBuilder.setTitle(Language.getString(mContext, R.string.dialog_title_action));

		String message = Language.getString(mContext, R.string.dialog_message_areyousurewanttoexecutethistramsaction);

		// If the localized question is missing, the dialog appears without any message, including
		// the phone and amount lines.
		if (message != null)
			alertDialogBuilder.setMessage(message + "\n\n" + Language.getString(mContext, R.string.action_transferto) + " " + mContentPhoneEditText.getText().toString() + "\n\n" + String.format("USD $%.2f", mAmount));

		alertDialogBuilder.setPositiveButton(Language.getString(mContext, R.string.action_yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				requestWalletTransfer();
			}
		});

		alertDialogBuilder.setNegativeButton(Language.getString(mContext, R.string.action_no), null);

		AlertDialog alertDialog = alertDialogBuilder.create();

		if (alertDialog != null)
			alertDialog.show();
	}

	/**
	 * Only a result code of 0 counts as success. Any other value, including the -1 used when no
	 * one is logged in, shows the failure message.
	 */
	private void displayWalletTransferResultAlertDialog(int r)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

		alertDialogBuilder.setTitle(Language.getString(mContext, R.string.dialog_title_message));

		if (r != 0)
			alertDialogBuilder.setMessage(Language.getString(mContext, R.string.dialog_message_wallettransfer_failed));
		else
			alertDialogBuilder.setMessage(Language.getString(mContext, R.string.dialog_message_wallettransfer_succeeded));

		alertDialogBuilder.setPositiveButton(Language.getString(mContext, R.string.action_ok), null);

		AlertDialog alertDialog = alertDialogBuilder.create();

		if (alertDialog != null)
			alertDialog.show();
	}
}
