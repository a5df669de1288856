/*
 * Shows the user's contacts from a web service, fetched again on every resume, and filters them by
 * the text in the search box. FetchContactTask calls WSContacts in the background. On code "200"
 * it builds a new ContactsAdapter from the full list plus four category lists. On "103" it shows
 * the message view and empties the list, and on other codes it shows the service's error text.
 * Each keystroke runs the adapter's filter, and Back shows a quit alert instead of leaving
 * directly.
 */
package com.vellerix.geowinks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.vellerix.geowinks.adapter.ContactsAdapter;
import com.vellerix.geowinks.model.ContactsModel;
import com.vellerix.geowinks.util.Util;
import com.vellerix.geowinks.webservice.WSContacts;
import com.vellerix.geowinks.webservice.WebService;

import java.util.ArrayList;

public class ContactsActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	private ListView lvContacts;
	private EditText edtSearch;
	private ArrayList<ContactsModel> contactList;
	private ContactsAdapter contactsAdapter;
	/**
	 * These are taken from WSContacts after each successful fetch and handed to the new adapter.
	 */
	private ArrayList<ContactsModel> listMyConatcts,listSentRequest,listAwaitingResponse, listProspective;
	/**
	 * Shown when the fetched list is empty or the service returns "103", and hidden otherwise.
	 */
	private TextView  txtMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_activity);
		initComponent();
	}

	private void initComponent() {
		lvContacts = (ListView) findViewById(R.id.contacts_activity_lv_conatcts);
		edtSearch = (EditText) findViewById(R.id.contacts_activity_edt_search);
		txtMsg = (TextView) findViewById(R.id.contacts_activity_txt_msg);
		txtMsg.setVisibility(View.GONE);
		edtSearch.addTextChangedListener(this);
		contactList = new ArrayList<ContactsModel>();
		edtSearch.setOnEditorActionListener(new DoneOnEditorActionListener());
		edtSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTotalMsg();
		// Because this runs in onResume, coming back to the screen always reloads the list.
		if(WebService.isNetworkAvailable(this)){
			new FetchContactTask(this).execute();
		}else{
			Util.errorDialog(this, getString(R.string.error_internet));
		}
	}

	private class FetchContactTask extends AsyncTask<Void, Void, ArrayList<ContactsModel>> {
		private ProgressDialog mProgressDialog;
		private Context context;
		private WSContacts wsContacts;

		public FetchContactTask(Context context) {
			this.context = context;
			this.wsContacts = new WSContacts(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (context != null) {
				mProgressDialog = ProgressDialog.show(context, "",	context.getString(R.string.please_wait));
			}
		}

		@Override
		protected ArrayList<ContactsModel> doInBackground(Void... params) {
			 return wsContacts.executeService();
			
		}

		@Override
		protected void onPostExecute(ArrayList<ContactsModel> result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// The service result code is compared as a string.
			if (wsContacts.getErrorCode().equals("200")) {
				// contactList is cleared and refilled, and a fresh adapter is built on it each
				// time.
				contactList.clear();
				contactList.addAll(result);
				listMyConatcts = wsContacts.getListMyConatcts();
				listSentRequest = wsContacts.getListSentRequest();
				listAwaitingResponse = wsContacts.getListAwaitingResponse();
				listProspective = wsContacts.getListProspective();
				contactsAdapter = new ContactsAdapter(ContactsActivity.this, contactList,listMyConatcts,listSentRequest,listAwaitingResponse,listProspective);
				lvContacts.setAdapter(contactsAdapter);
				// A filter still typed in the search box applies to the reloaded list.
				if (edtSearch.length() > 0)
					contactsAdapter.getFilter().filter(edtSearch.getText());
				displayGoneMsg();
				// A successful but empty result shows the message view.
				if (contactList.size() == 0) {
					txtMsg.setVisibility(View.VISIBLE);
				} else if (contactList.size() > 0) {
					txtMsg.setVisibility(View.GONE);
				}
			} else if (wsContacts.getErrorCode().equals("103")) {
				displayVisibleMsg();
				// Code "103" clears contactList and notifies an adapter if one exists.
				contactList.clear();
				if(contactsAdapter != null){
					contactsAdapter.notifyDataSetChanged();
				}
			}else{
				// Any other code shows the service's error message.
				Util.errorDialog(context, wsContacts.getErrorMessage());
				displayGoneMsg();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are only passed on to BaseActivity.
		super.onClick(v);

	}

	public void displayVisibleMsg(){
		txtMsg.setVisibility(View.VISIBLE);
	}
	
	public void displayGoneMsg(){
		txtMsg.setVisibility(View.GONE);
	}
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Before the first successful fetch there is no adapter, so typing filters nothing.
		if (contactsAdapter != null) {
			contactsAdapter.getFilter().filter(s);
		}
	}

	private class DoneOnEditorActionListener implements OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Done, Go and IME_NULL hide the keyboard and report the action as handled. Other
			// actions return false and keep their default handling.
			if (actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_GO
					|| actionId == EditorInfo.IME_NULL) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
				handled = true;
			}
			return handled;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back does not close the screen directly but shows the quit alert.
		Util.displayQuitAlert(this);
	}
}
