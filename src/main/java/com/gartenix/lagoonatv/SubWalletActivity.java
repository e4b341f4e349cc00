/*
 * Shows the account's main wallet balance and a list of provider sub-wallets, each with its own
 * balance, and lets the user deposit into or withdraw from a chosen sub-wallet. Loading is a
 * chain: loadServiceContent fetches the wallet information, its success callback calls
 * loadEntertainmentWalletList, and a non-empty list starts a background loop that asks for one
 * provider balance at a time through requestSubEntertainmentWalletBalance. Every callback writes
 * into the shared fields mWalletInformationJSONObject, mWalletListJSONArray or
 * mWalletBalanceJSONObject and then calls reloadUserInterfaceObjects, which redraws on the UI
 * thread; the list adapter reads those same fields. A tapped row leads through an action sheet, an
 * amount dialog and a confirmation to a transfer request, and the result dialog reloads
 * everything. Result codes -1001 and -1003 lead to the login screen, whose return triggers a
 * reload.
 */
package com.gartenix.lagoonatv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltano.core.Account;
import com.eltano.core.AccountManager;
import com.eltano.support.Callbacks;
import com.gartenix.lagoonatv.system.Language;
import com.gartenix.lagoonatv.ui.circleprogress.CircleProgressView;
import com.gartenix.lagoonatv.utility.UserInterfaceUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubWalletActivity extends Activity
{
	final private static int ListViewActionItem_TopUp = 0, ListViewActionItem_TransactionHistory = 1;
	/**
	 * Request code for the login screen; onActivityResult compares against it to know when to
	 * reload.
	 */
	final private static int Action_Login = 101;
	private Context mContext = null;
	/**
	 * The information object holds the "data" object of the wallet information reply and is read
	 * for "main_wallet" then "balance". The balance object maps a provider unique id to its
	 * balance, with -1 marking a failed or impossible request; each wallet information reply
	 * replaces it with a new object, which the balance loop detects by identity.
	 */
	private JSONObject mWalletInformationJSONObject = null, mWalletBalanceJSONObject = new JSONObject();
	/**
	 * Providers from the list reply, each read for "unique_id" and "item_name"; null means no
	 * rows, since the adapter's count is this array's length.
	 */
	private JSONArray mWalletListJSONArray = null;

	private WalletActivityListViewDataAdapter mListViewDataAdapter = null;
	/**
	 * The handler, thread and runnable below belong to the balance loop; they are set together
	 * when it starts and cleared together when it ends.
	 */
	private Handler mUpdateSubWalletHandler = null;
	private HandlerThread mUpdateSubWalletThread = null;
	private Runnable mUpdateSubWalletThreadRunnable = null;
	/**
	 * Set from callers on other threads and read inside the running loop without a lock, hence
	 * volatile; true means the loop should start a fresh pass over the list.
	 */
	private volatile boolean mUpdateSubWalletPassPending = false;

	private TextView mNavigationTitleTextView = null;
	private TextView mAccountWalletBalanceTextView = null;
	private ListView mListView = null;
	/**
	 * At most one progress dialog is kept; each request dismisses the current one before showing
	 * its own.
	 */
	private ProgressDialog mProgressDialog = null;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sub_wallet_activity);
		mContext = this;

		mNavigationTitleTextView = findViewById(R.id.navigationbar_title_textview);
		if (mNavigationTitleTextView != null)
			mNavigationTitleTextView.setText(Language.getString(mContext, R.string.action_wallettransfer));

		mAccountWalletBalanceTextView = findViewById(R.id.sub_wallet_activity_main_wallet_balance_textview);
		mListView = findViewById(R.id.sub_wallet_activity_action_listview);
		if (mListView != null)
		{
			// Dividers are removed because each row draws its own layout and pressed colour.
			mListView.setDivider(null);
			mListView.setDividerHeight(0);

			mListViewDataAdapter = new WalletActivityListViewDataAdapter(mContext);
			if (mListViewDataAdapter != null)
				mListView.setAdapter(mListViewDataAdapter);
		}

		// Starts the load chain; with no active account it returns at once and the list stays
		// empty.
		loadServiceContent();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Any return from the login screen reloads, including a cancel; loadServiceContent simply
		// returns if still no account is active.
		if (requestCode == Action_Login)
			loadServiceContent();
	}

	@Override protected void onPause()
	{
		super.onPause();

		// Removes a posted pass that has not yet started and quits the looper so the thread can
		// end.
		if (mUpdateSubWalletThread != null)
		{
			if (mUpdateSubWalletHandler != null && mUpdateSubWalletThreadRunnable != null)
				mUpdateSubWalletHandler.removeCallbacks(mUpdateSubWalletThreadRunnable);
			mUpdateSubWalletThread.quit();
		}
	}

	private void loadServiceContent()
	{
		// The active account is looked up on every request rather than stored, so a login in
		// between is picked up.
		Account account = null;
		AccountManager accountManager = AccountManager.getInstance(mContext);
		if (accountManager != null)
			account = accountManager.activeAccount();

		if (account == null)
			return;

		// Dismissing first keeps a single progress dialog even when a reload starts before an
		// earlier request has answered.
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

		account.requestWalletInformation(new Callbacks.FinishedCallback() {
			@Override public void finished(int result, String message) {
				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}

				// Both results are reset before the code is read, so earlier balances are dropped
				// and any balance wait in progress ends because the map is no longer the object it
				// captured.
				mWalletInformationJSONObject = null;
				mWalletBalanceJSONObject = new JSONObject();

				// Codes -1003 and -1001 ask for login; 0 parses and continues to the list; any
				// other code leaves the information empty, so the main balance shows "-".
				switch (result)
				{
					case -1003:
					case -1001:
						displayNotLoggedInAlertDialog();
						break;

					case 0:
						if (message != null)
						{
							try
							{
								// A parse failure is swallowed and leaves the information null,
								// yet the provider list is still requested below.
								JSONObject jsonObject = new JSONObject(message);
								if (jsonObject.has("data"))
									mWalletInformationJSONObject = jsonObject.getJSONObject("data");
							}
							catch (Exception e) { }
						}

						// The list is fetched only after the information reply so its progress
						// dialog follows this one instead of overlapping it.
						loadEntertainmentWalletList();
						break;
				}

				// Runs for every result code so the screen always reflects the reset above.
				reloadUserInterfaceObjects();
			}
		});
	}

	private void loadEntertainmentWalletList()
	{
		Account account = null;
		AccountManager accountManager = AccountManager.getInstance(mContext);
		if (accountManager != null)
			account = accountManager.activeAccount();

		if (account == null)
			return;

		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.dialog_message_loading));

		account.requestEntertainmentWalletList(new Callbacks.FinishedCallback() {
			@Override public void finished(int result, String message) {
				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}

				// Cleared before parsing, so a failed or unparsable reply leaves the list with
				// zero rows.
				mWalletListJSONArray = null;
				switch (result)
				{
					case 0:
						if (message != null)
						{
							try
							{
								JSONObject jsonObject = new JSONObject(message);
								if (jsonObject.has("data"))
								{
									mWalletListJSONArray = jsonObject.getJSONArray("data");
									// Balances are fetched only when at least one provider exists.
									if (mWalletListJSONArray != null && mWalletListJSONArray.length() > 0)
										requestEntertainmentWalletBalance();
								}
							}
							catch (Exception e) { e.printStackTrace(); }
						}
						break;
				}

				reloadUserInterfaceObjects();
			}
		});
	}

	/**
	 * A provider counts as answered whenever it has a key, including the -1 failure marker, so a
	 * failed provider is not requested again within the same balance map.
	 */
	private boolean containsBalance(String serviceProviderUniqueIdentifier)
	{
		return (mWalletBalanceJSONObject != null && mWalletBalanceJSONObject.has(serviceProviderUniqueIdentifier));
	}
	/**
	 * Fetches provider balances one at a time on a background thread. Only one such thread runs at
	 * once; a call while one exists marks a new pass, which the running loop starts over the
	 * current list once its own pass is left.
	 */
	private void requestEntertainmentWalletBalance()
	{
		// Locks the activity instance, the same monitor the loop takes when it decides to finish,
		// so a caller either sees the thread still present and marks a new pass, or sees it gone
		// and starts another.
		synchronized (this)
		{
			if (mUpdateSubWalletThread != null)
			{
				mUpdateSubWalletPassPending = true;
				return;
			}
		}

		mUpdateSubWalletThread = new HandlerThread("requestEntertainmentWalletBalance");
		if (mUpdateSubWalletThread != null)
		{
			mUpdateSubWalletThread.start();

			mUpdateSubWalletHandler = new Handler(mUpdateSubWalletThread.getLooper());
			// A runnable is built only when none exists, so one loop at most owns the thread.
			if (mUpdateSubWalletHandler != null && mUpdateSubWalletThreadRunnable == null)
			{
				mUpdateSubWalletThreadRunnable = new Runnable() {
					@Override public void run() {
						// Each outer iteration is one pass over the current list; it repeats while
						// a pass request arrived during the previous one.
						boolean repeat = true;
						while (repeat)
						{
							// Cleared at the start of a pass so only requests made after this
							// point cause a further pass.
							mUpdateSubWalletPassPending = false;
							if (mWalletListJSONArray != null && mWalletListJSONArray.length() > 0)
							{
								// A new pass request ends this pass early. Example: providers A, B
								// and C with A already stored; A is skipped, B is requested and
								// waited for, then C.
								for (int i = 0; i < mWalletListJSONArray.length() && mUpdateSubWalletPassPending == false; i++)
								{
									try
									{
										JSONObject currentJSONObject = mWalletListJSONArray.getJSONObject(i);
										if (currentJSONObject != null && currentJSONObject.has("unique_id"))
										{
											String serviceProviderUniqueIdentifier = currentJSONObject.getString("unique_id");
											if (serviceProviderUniqueIdentifier != null && containsBalance(serviceProviderUniqueIdentifier) == false)
											{
												// Captures the current map object so the wait below
												// can notice the map being replaced by a reload.
												JSONObject balanceJSONObject = mWalletBalanceJSONObject;
												requestSubEntertainmentWalletBalance(serviceProviderUniqueIdentifier);

												// Wait until the balance of this provider has arrived before asking for the next one
												boolean stopped = false;
												// Each balance request must be answered before the
												// next is sent. The check runs once a second, so N
												// providers take at least N seconds. Any answer ends
												// the wait, including a failure, because the failure
												// callback also writes a key. A reset balance map or
												// a new pass also ends it.
												while (stopped == false)
												{
													// An interrupted sleep is ignored; the condition is
													// simply checked again.
													try { Thread.sleep(1000); } catch (Exception e) { }
													stopped = containsBalance(serviceProviderUniqueIdentifier) || balanceJSONObject != mWalletBalanceJSONObject || mUpdateSubWalletPassPending;
												}
											}
										}
									}
									catch (Exception e) { }
								}
							}

							// The finish decision and the clearing of the thread fields happen
							// under the lock used by the early check in the method above.
							synchronized (SubWalletActivity.this)
							{
								// A pass request that arrived after the last one was read keeps
								// the loop running for another pass.
								repeat = mUpdateSubWalletPassPending;
								if (repeat == false)
								{
									// Ending the thread and nulling the fields lets the next call
									// create a new thread and runnable.
									mUpdateSubWalletHandler.removeCallbacks(this);
									mUpdateSubWalletThread.quit();
									mUpdateSubWalletThread = null;
									mUpdateSubWalletThreadRunnable = null;
								}
							}
						}
					}
				};

				if (mUpdateSubWalletThreadRunnable != null)
					mUpdateSubWalletHandler.post(mUpdateSubWalletThreadRunnable);
			}
		}
	}
	private void requestSubEntertainmentWalletBalance(final String serviceProviderUniqueIdentifier)
	{
		Account account = null;
		AccountManager accountManager = AccountManager.getInstance(mContext);
		if (accountManager != null)
			account = accountManager.activeAccount();

		// Without an account the -1 marker is written at once so the waiting loop ends on its next
		// check.
		if (account == null)
		{
			try
			{
				if (mWalletBalanceJSONObject != null)
					mWalletBalanceJSONObject.put(serviceProviderUniqueIdentifier, -1);
			}
			catch (Exception e) { }
			return;
		}

		account.requestEntertainmentWalletBalance(serviceProviderUniqueIdentifier, new Callbacks.FinishedCallback() {
			@Override public void finished(int result, String message) {
				// Any progress dialog still showing is closed when a balance answers.
				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}

				// Code 0 stores the reply's balance; every other code stores -1 under the
				// requested id.
				switch (result)
				{
					case 0:
						if (message != null)
						{
							try
							{
								JSONObject jsonObject = new JSONObject(message);
								if (jsonObject.has("data"))
								{
									// The key stored comes from the response's own id field, not
									// the requested id. A success without both fields therefore
									// leaves the requested id to the check after this switch.
									jsonObject = jsonObject.getJSONObject("data");

									// "{"data":{"service_provider_unique_id":"eFaR7x","balance":0}}"
									if (jsonObject != null && jsonObject.has("service_provider_unique_id") && jsonObject.has("balance"))
									{
										// Example: a data object with id "X" and balance 12.5
										// stores "X" to 12.5, shown later as "USD 12.50".
										if (mWalletBalanceJSONObject != null)
											mWalletBalanceJSONObject.put(jsonObject.getString("service_provider_unique_id"), jsonObject.getDouble("balance"));
									}
								}
							}
							catch (Exception e) { e.printStackTrace(); }
						}
						break;

					default:
						try
						{
							if (mWalletBalanceJSONObject != null)
								mWalletBalanceJSONObject.put(serviceProviderUniqueIdentifier, -1);
						}
						catch (Exception e) { }
						break;
				}

				// A reply that stored nothing under the requested id counts as a failure.
				try
				{
					if (mWalletBalanceJSONObject != null && mWalletBalanceJSONObject.has(serviceProviderUniqueIdentifier) == false)
						mWalletBalanceJSONObject.put(serviceProviderUniqueIdentifier, -1);
				}
				catch (Exception e) { }

				// Refreshing after each provider lets rows switch from spinner to balance one by
				// one.
				reloadUserInterfaceObjects();
			}
		});
	}

	private void reloadUserInterfaceObjects()
	{
		// runOnUiThread lets callbacks and the background loop update views from any thread; on
		// the UI thread it runs at once.
		runOnUiThread(new Runnable() {
			@Override public void run() {
				// The dash is set first so a missing or unparsable main wallet leaves "-" instead
				// of a stale balance.
				if (mAccountWalletBalanceTextView != null)
					mAccountWalletBalanceTextView.setText("-");

				if (mWalletInformationJSONObject != null && mWalletInformationJSONObject.has("main_wallet"))
				{
					try
					{
						JSONObject jsonObject = mWalletInformationJSONObject.getJSONObject("main_wallet");
						if (jsonObject != null && jsonObject.has("balance"))
						{
							if (mAccountWalletBalanceTextView != null)
								mAccountWalletBalanceTextView.setText("USD " + String.format("%.2f", jsonObject.getDouble("balance")));
						}
					}
					catch (Exception e) { }
				}

				// The adapter then re-reads the shared list and balance map for every visible row.
				if (mListViewDataAdapter != null)
					mListViewDataAdapter.notifyDataSetChanged();
			}
		});
	}

	private void displayWalletActionSheetAlertDialog(final int position)
	{
		boolean enabled = false;
		// A row acts only once its provider has any key in the balance map, which includes the -1
		// marker; positions beyond the list do nothing.
		if (mWalletListJSONArray != null && mWalletListJSONArray.length() > 0 && position < mWalletListJSONArray.length())
		{
			try
			{
				JSONObject jsonObject = mWalletListJSONArray.getJSONObject(position);
				if (jsonObject != null && jsonObject.has("unique_id"))
				{
					if (mWalletBalanceJSONObject != null && mWalletBalanceJSONObject.has(jsonObject.getString("unique_id")) == true)
						enabled = true;
				}
			}
			catch (Exception e)
			{
				enabled = false;
			}
		}

		if (enabled == false)
			return;

		List<String> dialogMenuList = new ArrayList<>();
		dialogMenuList.add(Language.getString(mContext, R.string.action_deposit));
		dialogMenuList.add(Language.getString(mContext, R.string.action_withdrawal));

		if (dialogMenuList.size() <= 0)
			enabled = false;

		if (enabled)
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
			if (alertDialog != null)
			{
				alertDialog.setTitle(Language.getString(mContext, R.string.dialog_title_action));

				// setItems takes an array, so the list is copied in order, keeping deposit at 0
				// and withdrawal at 1.
				String[] dialogMenus = new String[dialogMenuList.size()];
				if (dialogMenus != null)
				{
					for (int i = 0; i < dialogMenuList.size(); i++)
						dialogMenus[i] = dialogMenuList.get(i);
				}

				alertDialog.setItems(dialogMenus, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						String serviceProviderUniqueIdentifier = null;
						// The id is read again at click time from the list as it is then; if the
						// position is no longer valid a null id is passed on.
						if (mWalletListJSONArray != null && position < mWalletListJSONArray.length())
						{
							try
							{
								JSONObject jsonObject = mWalletListJSONArray.getJSONObject(position);
								if (jsonObject != null && jsonObject.has("unique_id"))
									serviceProviderUniqueIdentifier = jsonObject.getString("unique_id");
							}
							catch (Exception e) { }
						}

						// The index matches the order the menu items were added: 0 deposit, 1
						// withdrawal.
						switch (which)
						{
							case 0:
								displayEnterAmountAlertDialog(serviceProviderUniqueIdentifier, true);
								break;

							case 1:
								displayEnterAmountAlertDialog(serviceProviderUniqueIdentifier, false);
								break;
						}
					}
				});

				AlertDialog alert = alertDialog.create();
				if (alert != null)
					alert.show();
			}
		}
	}

	private void displayEnterAmountAlertDialog(final String serviceProviderUniqueIdentifier, final boolean deposit)
	{
		android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(mContext);
		if (alertDialog != null)
		{
			alertDialog.setTitle(Language.getString(mContext, R.string.dialog_title_enteramount));
			if (deposit == true)
				alertDialog.setMessage(Language.getString(mContext, R.string.dialog_message_enterthedepositamount));
			else
				alertDialog.setMessage(Language.getString(mContext, R.string.dialog_message_enterthewithdrawalamount));

			final EditText editText = new EditText(mContext);
			if (editText != null)
			{
				// The keyboard allows decimal and signed input, but the watcher below strips
				// everything except digits.
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				editText.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						String inputValue = String.valueOf(s);
						if (inputValue != null)
						{
							// Keep only digits and drop a leading zero
							String finalValue = "";
							if (inputValue.length() > 0)
							{
								// Only index 0 drops a zero. Examples: "0.5" becomes "5", "-3"
								// becomes "3", "105" stays, and "00" becomes "0".
								for (int i = 0; i < inputValue.length(); i++)
								{
									switch (inputValue.charAt(i))
									{
										case '0':
											if (i == 0)
												break;
										case '1':
										case '2':
										case '3':
										case '4':
										case '5':
										case '6':
										case '7':
										case '8':
										case '9':
											if (finalValue != null)
												finalValue += inputValue.charAt(i);
											break;
									}
								}
							}

							// setText fires this watcher again; the second time the filtered text
							// equals the input, so the lengths match and it stops.
							if (finalValue != null && finalValue.length() != inputValue.length())
							{
								if (editText != null)
								{
									editText.setText(finalValue);
									// Puts the cursor at the end of the rewritten text.
									editText.setSelection(finalValue.length());
								}
							}
						}
					}
					public void afterTextChanged(Editable s) { }
				});
				alertDialog.setView(editText);
			}

			alertDialog.setPositiveButton(Language.getString(mContext, R.string.action_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The filter leaves only digits, so the text parses; an amount of zero, such
					// as "0", closes the dialog without asking to confirm.
					if (editText != null && editText.getText().length() > 0 && Double.parseDouble(editText.getText().toString()) > 0)
						askForConfirmToExecuteTransactionAlertDialog(serviceProviderUniqueIdentifier, deposit, Double.parseDouble(editText.getText().toString()));
				}
			});
			alertDialog.setNegativeButton(Language.getString(mContext, R.string.action_cancel), null);

			android.app.AlertDialog alertDialogObject = alertDialog.create();
			if (alertDialogObject != null)
				alertDialogObject.show();
		}
	}

	private void askForConfirmToExecuteTransactionAlertDialog(final String serviceProviderUniqueIdentifier, final boolean deposit, final double amount)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		if (alertDialog != null)
		{
			alertDialog.setTitle(Language.getString(mContext, R.string.dialog_title_action));

			String message = Language.getString(mContext, R.string.dialog_message_areyousurewanttoexecutethistramsaction);
			if (message != null)
			{
				if (deposit)
					message = message + "\n\n" + Language.getString(mContext, R.string.action_deposit) + " " + String.format("USD $%.2f", amount);
				else
					message = message + "\n\n" + Language.getString(mContext, R.string.action_withdrawal) + " " + String.format("USD $%.2f", amount);
				alertDialog.setMessage(message);
			}

			alertDialog.setPositiveButton(Language.getString(mContext, R.string.action_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (deposit)
						requestDepositToEntertainmentWallet(serviceProviderUniqueIdentifier, amount);
					else
						requestWithdrawalFromEntertainmentWallet(serviceProviderUniqueIdentifier, amount);
				}
			});
			alertDialog.setNegativeButton(Language.getString(mContext, R.string.action_no), null);

			AlertDialog alertDialogObject = alertDialog.create();
			if (alertDialogObject != null)
				alertDialogObject.show();
		}
	}

	private void requestDepositToEntertainmentWallet(final String serviceProviderUniqueIdentifier, final double amount)
	{
		Account account = null;
		AccountManager accountManager = AccountManager.getInstance(mContext);
		if (accountManager != null)
			account = accountManager.activeAccount();

		// Without an active account the request returns silently, with no dialog.
		if (account == null)
			return;

		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.progress_message_processing));

		account.requestDepositToEntertainmentWallet(serviceProviderUniqueIdentifier, amount, new Callbacks.FinishedCallback() {
			@Override public void finished(int result, String message) {
				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}

				// The raw result code decides the message shown in the result dialog.
				displayDepositToEntertainmentWalletResultAlertDialog(result);
			}
		});
	}

	private void requestWithdrawalFromEntertainmentWallet(final String serviceProviderUniqueIdentifier, final double amount)
	{
		Account account = null;
		AccountManager accountManager = AccountManager.getInstance(mContext);
		if (accountManager != null)
			account = accountManager.activeAccount();

		if (account == null)
			return;

		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mProgressDialog = ProgressDialog.show(mContext, null, Language.getString(mContext, R.string.progress_message_processing));

		account.requestWithdrawalFromEntertainmentWallet(serviceProviderUniqueIdentifier, amount, new Callbacks.FinishedCallback() {
			@Override public void finished(int result, String message) {
				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}

				displayWithdrawalFromEntertainmentWalletResultAlertDialog(result);
			}
		});
	}

	private void displayDepositToEntertainmentWalletResultAlertDialog(int result)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		if (alertDialog != null)
		{
			alertDialog.setTitle(Language.getString(mContext, R.string.dialog_title_message));

			// Codes -1003 and -1001 open the login dialog and set no message here; 0 reports
			// success and any other code failure.
			switch (result)
			{
				case -1003:
				case -1001:
					displayNotLoggedInAlertDialog();
					break;

				case 0:
					alertDialog.setMessage(Language.getString(mContext, R.string.dialog_message_depositoentertainmentwallet_succeeded));
					break;

				default:
					alertDialog.setMessage(Language.getString(mContext, R.string.dialog_message_depositoentertainmentwallet_failed));
					break;
			}

			alertDialog.setPositiveButton(Language.getString(mContext, R.string.action_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// OK clears the list so the rows vanish at once, then runs the whole load
					// chain to show fresh balances.
					mWalletListJSONArray = null;
					reloadUserInterfaceObjects();
					loadServiceContent();
				}
			});

			AlertDialog alertDialogObject = alertDialog.create();
			if (alertDialogObject != null)
				alertDialogObject.show();
		}
	}

	private void displayWithdrawalFromEntertainmentWalletResultAlertDialog(int result)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		if (alertDialog != null)
		{
			alertDialog.setTitle(Language.getString(mContext, R.string.dialog_title_message));

			// Unlike the deposit result, login codes are not handled separately; any non-zero code
			// shows the failure message.
			switch (result)
			{
				case 0:
					alertDialog.setMessage(Language.getString(mContext, R.string.dialog_message_withdrawalfromentertainmentwallet_succeeded));
					break;

				default:
					alertDialog.setMessage(Language.getString(mContext, R.string.dialog_message_withdrawalfromentertainmentwallet_failed));
					break;
			}

			alertDialog.setPositiveButton(Language.getString(mContext, R.string.action_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Same reload as after a deposit: empty rows first, then the full load chain.
					mWalletListJSONArray = null;
					reloadUserInterfaceObjects();
					loadServiceContent();
				}
			});

			AlertDialog alertDialogObject = alertDialog.create();
			if (alertDialogObject != null)
				alertDialogObject.show();
		}
	}

	private void displayNotLoggedInAlertDialog()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		if (alertDialog != null)
		{
			alertDialog.setTitle(Language.getString(mContext, R.string.dialog_title_error));
			alertDialog.setMessage(Language.getString(mContext, R.string.dialog_message_needtologin));

			alertDialog.setPositiveButton(Language.getString(mContext, R.string.action_gotosettings), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Opens the login screen; its return reaches onActivityResult and reloads.
					startLoginActivity();
				}
			});

			alertDialog.setNegativeButton(Language.getString(mContext, R.string.action_exit), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Leaving without login closes this screen.
					finish();
				}
			});

			AlertDialog alertDialogObject = alertDialog.create();
			if (alertDialogObject != null)
				alertDialogObject.show();
		}
	}

	public void startLoginActivity()
	{
		Intent intent = new Intent();
		if (intent != null)
		{
			intent.setClass(this, LoginActivity.class);
			// The request code ties the login screen's return to the reload in onActivityResult.
			startActivityForResult(intent, Action_Login);
		}
	}

	/**
	 * Reads the outer activity's list and balance map directly, so notifyDataSetChanged is all a
	 * refresh needs.
	 */
	private class WalletActivityListViewDataAdapter extends BaseAdapter
	{
		/**
		 * Set from the constructor argument, which is the activity itself.
		 */
		private Context mContext = null;
		private LayoutInflater mLayoutInflater = null;

		public WalletActivityListViewDataAdapter(Context context)
		{
			mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
		}
		public int getCount()
		{
			if (mWalletListJSONArray != null)
				return mWalletListJSONArray.length();
			else
				return 0;
		}
		/**
		 * Items and ids are not used; taps are resolved through the position stored in each row's
		 * tag.
		 */
		public Object getItem(int position)
		{
			return null;
		}
		public long getItemId(int position)
		{
			return 0;
		}
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			WalletActivityListViewItem listViewItem = null;
			// A new row builds its holder once and stores it in the view's tag; a recycled row
			// takes the holder back from the tag.
			if (convertView == null)
			{
				listViewItem = new WalletActivityListViewItem();
				convertView = mLayoutInflater.inflate(R.layout.sub_wallet_activity_listview_item, null);
				if (convertView != null)
				{
					listViewItem.backgroundLayout = convertView.findViewById(R.id.sub_wallet_activity_listview_item_background_layout);
					if (listViewItem.backgroundLayout != null)
					{
						// The listener draws the pressed colour itself and returns true, consuming
						// every event, so a tap counts only when released inside the row.
						listViewItem.backgroundLayout.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View view, MotionEvent event) {
								switch(event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										((LinearLayout)view).setBackgroundColor(mContext.getResources().getColor(R.color.listview_item_selected_color));
										break;

									case MotionEvent.ACTION_UP:
										((LinearLayout)view).setBackgroundColor(Color.TRANSPARENT);
										if (UserInterfaceUtility.isTouchedUpInside(view, event))
										{
											// The tag is refreshed on each bind, so a recycled row
											// reports the position it shows now.
											Integer tag = (Integer)view.getTag();
											if (tag != null)
												displayWalletActionSheetAlertDialog(tag.intValue());
										}
										break;

									case MotionEvent.ACTION_CANCEL:
									case MotionEvent.ACTION_OUTSIDE:
										((LinearLayout)view).setBackgroundColor(Color.TRANSPARENT);
										break;
								}
								return true;
							}
						});
					}

					listViewItem.iconImageView = convertView.findViewById(R.id.sub_wallet_activity_listview_item_content_icon_imageview);
					listViewItem.titleTextView = convertView.findViewById(R.id.sub_wallet_activity_listview_item_content_title_textview);

					listViewItem.displayLayout = convertView.findViewById(R.id.sub_wallet_activity_listview_item_content_display_layout);
					listViewItem.displayBalanceTextView = convertView.findViewById(R.id.sub_wallet_activity_listview_item_content_display_balance_textview);
					listViewItem.displayAccessoryImageView = convertView.findViewById(R.id.sub_wallet_activity_listview_item_content_display_accessory_imageview);
					listViewItem.waitCirclePrgroessView = convertView.findViewById(R.id.sub_wallet_activity_listview_item_content_wait_circleprogressview);

					convertView.setTag(listViewItem);
				}
			}
			else
				listViewItem = (WalletActivityListViewItem)convertView.getTag();

			try
			{
				// Throws if the list was cleared while rows were still shown; the catch below
				// leaves the row as it was.
				JSONObject jsonObject = mWalletListJSONArray.getJSONObject(position);
				if (jsonObject != null && listViewItem != null)
				{
					if (listViewItem.backgroundLayout != null)
						listViewItem.backgroundLayout.setTag(position);

					if (jsonObject.has("unique_id"))
					{
						if (listViewItem.iconImageView != null)
						{
							String serviceProviderUniqueIdentifier = jsonObject.getString("unique_id");
							// Known provider ids get their own icon; any other id gets the generic
							// balance icon.
							switch (serviceProviderUniqueIdentifier)
							{
								case "ioZDX0":
									listViewItem.iconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.list_icon_microgaming));
									break;

								case "eFaR7x":
									listViewItem.iconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.list_icon_asiagaming));
									break;

								case "eIvdLC":
									listViewItem.iconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.list_icon_cmd368));
									break;

								case "ptESxD":
									listViewItem.iconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.list_icon_sabaplatform));
									break;

								default:
									listViewItem.iconImageView.setImageDrawable(mContext.getDrawable(R.mipmap.status_balance));
									break;
							}
						}
					}
					if (jsonObject.has("item_name"))
					{
						if (listViewItem.titleTextView != null)
							listViewItem.titleTextView.setText(jsonObject.getString("item_name"));
					}

					if (jsonObject.has("unique_id") && mWalletBalanceJSONObject != null)
					{
						// Starts at -1 so a provider without a stored balance shows the spinner.
						double balance = -1;
						try
						{
							if (mWalletBalanceJSONObject.has(jsonObject.getString("unique_id")))
								balance = mWalletBalanceJSONObject.getDouble(jsonObject.getString("unique_id"));
						}
						catch (Exception e)
						{
							e.printStackTrace();
							balance = -1;
						}

						// -1 covers three cases: no answer yet, a failure marker, or an unreadable
						// stored value; all show the spinner instead of an amount.
						if (balance == -1)
						{
							if (listViewItem.displayLayout != null)
								listViewItem.displayLayout.setVisibility(View.INVISIBLE);

							if (listViewItem.waitCirclePrgroessView != null)
							{
								listViewItem.waitCirclePrgroessView.setVisibility(View.VISIBLE);

								// The spinner is styled on every bind because recycled rows may
								// have been stopped.
								listViewItem.waitCirclePrgroessView.setInnerContourSize(0);
								listViewItem.waitCirclePrgroessView.setOuterContourSize(0);
								listViewItem.waitCirclePrgroessView.setRimWidth(8);
								listViewItem.waitCirclePrgroessView.setBarWidth(8);
								listViewItem.waitCirclePrgroessView.setBarColor(mContext.getColor(R.color.default_circleprogress_bar_color));
								listViewItem.waitCirclePrgroessView.setRimColor(mContext.getColor(R.color.default_circleprogress_bar_color));

								listViewItem.waitCirclePrgroessView.setSpinningBarLength(60.0f);
								listViewItem.waitCirclePrgroessView.setSpinSpeed(4.0f);
								listViewItem.waitCirclePrgroessView.setSpinBarColor(Color.WHITE);

								listViewItem.waitCirclePrgroessView.spin();
							}
						}
						else
						{
							if (listViewItem.displayLayout != null)
								listViewItem.displayLayout.setVisibility(View.VISIBLE);
							if (listViewItem.displayBalanceTextView != null)
								listViewItem.displayBalanceTextView.setText(String.format("USD %.2f", balance));
							if (listViewItem.displayAccessoryImageView != null)
								listViewItem.displayAccessoryImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.list_accessory_next));

							if (listViewItem.waitCirclePrgroessView != null)
							{
								listViewItem.waitCirclePrgroessView.setVisibility(View.INVISIBLE);
								// Stopping the spinner when a balance shows avoids animating a
								// hidden view.
								listViewItem.waitCirclePrgroessView.stopSpinning();
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Row holder kept in the row view's tag so views are looked up only when the row is first
	 * inflated.
	 */
	private class WalletActivityListViewItem
	{
		public LinearLayout backgroundLayout = null;

		public ImageView iconImageView = null;
		public TextView titleTextView = null;

		public RelativeLayout displayLayout = null;
		public TextView displayBalanceTextView = null;
		public ImageView displayAccessoryImageView = null;

		public CircleProgressView waitCirclePrgroessView = null;
	}
}
