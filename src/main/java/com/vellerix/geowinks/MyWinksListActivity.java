/*
 * Shows the user's own winks in two lists, posted and drafts, and opens a wink's details when a
 * row is tapped. Each resume and each refresh tap runs MyPostedWinkAsynch, which calls
 * WSMyPostedWinks on a worker thread behind a progress dialog the user cannot dismiss. The two
 * public setters swap in new lists, and onPostExecute builds a fresh adapter from whatever the
 * fields hold at that moment, hiding a list that is empty. Row taps read the same fields by
 * position, so they match the adapters last set.
 */
package com.vellerix.geowinks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vellerix.geowinks.adapter.MyWinksDraftAdapter;
import com.vellerix.geowinks.adapter.MywinksPostAdapter;
import com.vellerix.geowinks.model.MyWinksDraftModel;
import com.vellerix.geowinks.model.MyWinksPostModel;
import com.vellerix.geowinks.util.Util;
import com.vellerix.geowinks.webservice.WSMyPostedWinks;

import java.util.ArrayList;

public class MyWinksListActivity extends BaseActivity
{
	private ArrayList<MyWinksPostModel> arryPostWink;
	private ArrayList<MyWinksDraftModel> arryDraftWink;
	private ListView listPosted, listDrafts;
	private Context mContext;
	/**
	 * Task used only by the refresh button; onResume starts its own separate instance, so this
	 * field's status reflects refresh taps alone.
	 */
	private MyPostedWinkAsynch myPostedWinkAsynch;
	private MywinksPostAdapter adapterPostWinks;
	private MyWinksDraftAdapter adapterDraftAdapter;

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywinkslist);
		initComponent();
		listPosted.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Intent inteWinkDesc = new Intent(MyWinksListActivity.this, MyWinkDetailsActivity.class);
				// The position indexes arryPostWink directly, which lines up with the rows because
				// the posted adapter is built over this same list.
				inteWinkDesc.putExtra("INTENT_WINKID",arryPostWink.get(position).getMyWinkid());
				// IS_POSTED is passed as the string "true" or "false", not a boolean like
				// IS_WINK_OF_OTHER, so the receiving screen has to read it as a string extra.
				inteWinkDesc.putExtra("IS_POSTED", "true");
				inteWinkDesc.putExtra("IS_WINK_OF_OTHER", false);
				startActivity(inteWinkDesc);
			}
		});
		
		listDrafts.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Intent inteWinkDesc = new Intent(MyWinksListActivity.this, MyWinkDetailsActivity.class);
				// Same lookup as the posted list, but on the drafts list, whose adapter is built
				// over arryDraftWink.
				inteWinkDesc.putExtra("INTENT_WINKID",arryDraftWink.get(position).getMyWinkid());
				inteWinkDesc.putExtra("IS_POSTED", "false");
				inteWinkDesc.putExtra("IS_WINK_OF_OTHER", false);
				startActivity(inteWinkDesc);
			}
		});
	}
	
    private void initComponent()
    {
		mContext = this;
		listPosted = (ListView) findViewById(R.id.listPosted);
		listDrafts = (ListView) findViewById(R.id.listDrafted);
		arryPostWink = new ArrayList<MyWinksPostModel>();
		arryDraftWink = new ArrayList<MyWinksDraftModel>();
		// Created here but not run; it starts only when refresh is tapped.
		myPostedWinkAsynch = new MyPostedWinkAsynch();
    }
    
	@Override
	protected void onResume() 
	{
		super.onResume();
		setTotalMsg();
		// A new instance each time, because an AsyncTask can be executed only once; every return
		// to this screen reloads both lists.
		new MyPostedWinkAsynch().execute();
	}

	@Override
	public void onClick(View v) 
	{
		// BaseActivity handles the click first, so this switch only adds the refresh case.
		super.onClick(v);
		
		switch (v.getId()) 
		{
			case R.id.commonheader_header_btn_refresh:
				// An AsyncTask runs only once: a PENDING task is started, a FINISHED one is
				// replaced by a new instance, and a tap while it is RUNNING does nothing, so
				// refresh taps never start a second run through this field.
				if(myPostedWinkAsynch.getStatus() == AsyncTask.Status.PENDING)
				{
					myPostedWinkAsynch.execute();
				}
				else if(myPostedWinkAsynch .getStatus() == AsyncTask.Status.FINISHED)
				{
					myPostedWinkAsynch = new MyPostedWinkAsynch();
					myPostedWinkAsynch.execute();
				}
				break;
		
			default:
				break;
		}
	}
	
	/**
	 * This sets arraylist data of User posted location wink to arryPostWink.
	 * */
	public void setArryPostWink(ArrayList<MyWinksPostModel> arryPostWink) 
	{
		// Replaces the list reference, not its contents; the posted list shows the new data only
		// after onPostExecute builds an adapter over it.
		this.arryPostWink = arryPostWink;
	}
	
	/**
	 * This sets arraylist data of User draft location wink to arryDraftWink.
	 * */
	public void setArryDraftWink(ArrayList<MyWinksDraftModel> arryDraftWink) 
	{
		this.arryDraftWink = arryDraftWink;
	}
	
	@Override
	public void onBackPressed() 
	{
		// super is not called, so back does not close the screen by itself; Util.displayQuitAlert
		// decides what follows.
		Util.displayQuitAlert(this);
	}
	
	private class MyPostedWinkAsynch extends AsyncTask<Void, Void, Void>
	{
		private WSMyPostedWinks wsMyPostedWinks;
		private ProgressDialog mProgressDialog;
		
		/**
		 * Pre method.
		 * */
		@Override 
		protected void onPreExecute()
		{
			super.onPreExecute();
			// A new service object per run, so the error code read in onPostExecute belongs to
			// this request only.
			wsMyPostedWinks = new WSMyPostedWinks(mContext);
       	 	if(mContext != null)
       	 	{
       	 		// Indeterminate and not cancelable, so it stays up for the whole request until
       	 		// onPostExecute dismisses it.
       	 		mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.please_wait),true,false);
       	 	}
		}
		
		/**
		 * Background method.
		 * */
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			// Runs on a worker thread; its outcome reaches the screen only through the error code
			// and the list fields read in onPostExecute.
			wsMyPostedWinks.executeService();
			return null;
		}
		
		/**
		 * post method.
		 * */
		@Override 
		protected void onPostExecute(Void args)
		{
			super.onPostExecute(args);
			if(mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
			// Both outcomes redraw the lists from the current fields, so a failed request still
			// shows what the fields already held, and an empty list is set to GONE instead of
			// being shown blank.
			if (wsMyPostedWinks.getErrorCode().equals("200"))
			{
				if(arryPostWink.size() > 0)
				{
					adapterPostWinks = new MywinksPostAdapter(mContext, arryPostWink);
					listPosted.setAdapter(adapterPostWinks);
					listPosted.setVisibility(View.VISIBLE);
				}
				else
				{
					listPosted.setVisibility(View.GONE);
				}
				
				if(arryDraftWink.size() > 0)
				{
					adapterDraftAdapter = new MyWinksDraftAdapter(mContext, arryDraftWink);
					listDrafts.setAdapter(adapterDraftAdapter);
					listDrafts.setVisibility(View.VISIBLE);
				}
				else
				{
					listDrafts.setVisibility(View.GONE);
				}
			}
			else
			{
				if(arryPostWink.size() > 0)
				{
					adapterPostWinks = new MywinksPostAdapter(mContext, arryPostWink);
					listPosted.setAdapter(adapterPostWinks);
					listPosted.setVisibility(View.VISIBLE);
				}
				else
				{
					listPosted.setVisibility(View.GONE);
				}
				
				if(arryDraftWink.size() > 0)
				{
					adapterDraftAdapter = new MyWinksDraftAdapter(mContext, arryDraftWink);
					listDrafts.setAdapter(adapterDraftAdapter);
					listDrafts.setVisibility(View.VISIBLE);
				}
				else
				{
					listDrafts.setVisibility(View.GONE);
				}
			}
		}
	}

}
