/*
 * Lists contacts grouped into four sections, with a section title above the first row of each
 * group, the contact's name and a rounded picture, and opens the profile screen when a row is
 * tapped. Rows are read from the list passed in as listContats, which the filter later overwrites
 * with its results, so the caller's list changes too. Filtering walks the four group lists in a
 * fixed order and keeps names that start with the typed text regardless of case. It writes section
 * titles onto the shared model objects themselves. The hosting Activity has to be both a
 * BaseActivity, whose image loader fetches pictures, and a ContactsActivity, which is told whether
 * to show its no-results message.
 */
package com.vellerix.geowinks.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vellerix.geowinks.BaseActivity;
import com.vellerix.geowinks.ContactsActivity;
import com.vellerix.geowinks.R;
import com.vellerix.geowinks.ViewUserProfileActivity;
import com.vellerix.geowinks.model.ContactsModel;

import java.util.ArrayList;

public class ContactsAdapter extends BaseAdapter implements Filterable {

	private Activity context;
	private LayoutInflater layoutInflater;
	private ArrayList<ContactsModel> arrayList;
	private Filter newFilter;
	private ArrayList<ContactsModel> mainArrayList = new ArrayList<ContactsModel>();
	private ArrayList<ContactsModel> listMyConatcts, listSentRequest, listAwaitingResponse,
			listProspective;
	private BaseActivity baseActivity;
	private DisplayImageOptions options;

	public ContactsAdapter(Activity c, ArrayList<ContactsModel> listContats,
			ArrayList<ContactsModel> listMyConatct,
			ArrayList<ContactsModel> listSentRequest,
			ArrayList<ContactsModel> listAwaitingResponse,
			ArrayList<ContactsModel> listProspective) {

		this.arrayList = listContats;
		this.context = c;

		// Copy taken at construction and held apart from arrayList, whose contents publishResults
		// replaces in place.
		mainArrayList.addAll(arrayList);

		// Throws ClassCastException unless the Activity extends BaseActivity. Its imageLoader
		// field is used for every picture in getView.
		baseActivity = (BaseActivity) context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The noimage drawable is shown while a picture loads and ic_empty for an empty URI, and
		// corners are rounded with radius 5.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.noimage)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.displayer(new RoundedBitmapDisplayer(5)).build();
		this.listMyConatcts = listMyConatct;
		this.listSentRequest = listSentRequest;
		this.listAwaitingResponse = listAwaitingResponse;
		this.listProspective = listProspective;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arrayList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.contacts_list_row,
					null);
			holder = new ViewHolder();

			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.progressBar);

			holder.txtHeader = (TextView) convertView
					.findViewById(R.id.contacts_list_row_header);

			holder.txtName = (TextView) convertView
					.findViewById(R.id.contacts_row_txt_name);

			holder.imgPic = (ImageView) convertView
					.findViewById(R.id.contacts_list_row_img_pic);

			holder.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.contacts_list_row_item);

			holder.view = convertView
					.findViewById(R.id.contacts_list_row_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ContactsModel contactsModel = arrayList.get(position);

		// Only rows given a non-empty header by the filter show the title and the view beside it.
		// Other rows hide both, which also removes a title left on a recycled row.
		if(contactsModel.getHeader() != null && contactsModel.getHeader().length() != 0){
			holder.txtHeader.setVisibility(View.VISIBLE);
			holder.view.setVisibility(View.VISIBLE);
			holder.txtHeader.setText(contactsModel.getHeader());
		}else{
			holder.txtHeader.setVisibility(View.GONE);
			holder.view.setVisibility(View.GONE);
		}

		holder.txtName.setText(contactsModel.getName());

		

		// The listener is set on each bind so it captures the contact now at this position, not
		// the one the recycled row last showed.
		holder.relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ViewUserProfileActivity.class);
				intent.putExtra("user_id", contactsModel.getUserId());
				intent.putExtra("user_name", contactsModel.getName());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

			}
		});
		// A URL that is null, empty or the text "null" in any case counts as no picture and goes
		// to the else branch.
		if (contactsModel.getImageURL() != null
				&& !contactsModel.getImageURL().equalsIgnoreCase("null")
				&& !contactsModel.getImageURL().equalsIgnoreCase("")) {
			holder.imgPic.setTag(contactsModel.getImageURL());
			baseActivity.imageLoader.displayImage(
					contactsModel.getImageURL(), holder.imgPic, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String photoUrl, View v) {
							holder.progress.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String photoUrl, View v,
								FailReason arg2) {
							holder.progress.setVisibility(View.INVISIBLE);

						}

						@Override
						public void onLoadingComplete(String photoUrl, View v,
								Bitmap bitmap) {
							holder.progress.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onLoadingCancelled(String arg0, View v) {
							holder.progress.setVisibility(View.INVISIBLE);
						}
					});

		} else {
			// With no image to load, the spinner is hidden and the picture cleared so that a
			// recycled row does not keep spinning or show the previous contact's picture.
			holder.progress.setVisibility(View.INVISIBLE);
			baseActivity.imageLoader.cancelDisplayTask(holder.imgPic);
			holder.imgPic.setImageDrawable(null);
		}

		convertView.setTag(holder);

		return convertView;
	}

	/**
	 * Caches the row's child views so getView can skip the lookups on reused rows. progress is the
	 * spinner shown while a picture loads.
	 */
	public class ViewHolder {
		public TextView txtName, txtHeader;
		public ImageView imgPic;
		public ProgressBar progress;
		public View view;
		public RelativeLayout relativeLayout;

	}

	@SuppressLint("DefaultLocale")
	@Override
	public Filter getFilter() {
		// One Filter is created on the first call and reused after that.
		if (newFilter == null)
			newFilter = new Filter() {

				@Override
				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence constraint,
						FilterResults results) {

					arrayList.clear();
					// arrayList is the list the caller passed in, so clearing and refilling it
					// here also changes the caller's list. The values come from performFiltering
					// below.
					arrayList.addAll((ArrayList<ContactsModel>) results.values);

					// Zero results makes the hosting ContactsActivity show its message, and any
					// other count hides it. The cast fails if the context is any other Activity.
					if (results.count == 0) {
						((ContactsActivity) context).displayVisibleMsg();
					} else {
						((ContactsActivity) context).displayGoneMsg();
					}
					notifyDataSetChanged();
				}

				@SuppressLint("DefaultLocale")
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// The constraint and each name are upper-cased the same way with the default
					// locale, so the prefix test ignores case.
					constraint = constraint.toString().toUpperCase();
					ArrayList<ContactsModel> filteredFriendList = new ArrayList<ContactsModel>();
					ArrayList<ContactsModel> filteredMyContactList = new ArrayList<ContactsModel>();
					ArrayList<ContactsModel> filteredSentReqList = new ArrayList<ContactsModel>();
					ArrayList<ContactsModel> filteredAwaitingResList = new ArrayList<ContactsModel>();
					ArrayList<ContactsModel> filteredProspectiveList = new ArrayList<ContactsModel>();
					ContactsModel contactsModel = null;
					FilterResults newFilterResults = new FilterResults();
					// Non-empty text keeps the names in each group that begin with it. For
					// example, with "an" and My Contacts holding Bob, Anna and Andy, Bob is
					// skipped, Anna is the first match and gets the "My Contacts" title, and Andy
					// gets an empty title.
					if (constraint.length() > 0) {
						for (int i = 0; i < listMyConatcts.size(); i++) {
							contactsModel = listMyConatcts.get(i);
							// The title is cleared before the test so that a contact which headed
							// its group in an earlier search, but is no longer first or no longer
							// matches, does not keep it.
							contactsModel.setHeader("");
							if (contactsModel.getName().toUpperCase()
									.startsWith(constraint.toString().toUpperCase())) {
								if (filteredMyContactList.size() == 0) {
									contactsModel.setHeader("My Contacts");
									Log.v("Contacts Header add", "Add");
								}
								filteredMyContactList.add(contactsModel);
							}
						}
						for (int i = 0; i < listSentRequest.size(); i++) {
							contactsModel = listSentRequest.get(i);
							contactsModel.setHeader("");
							if (contactsModel.getName().toUpperCase()
									.startsWith(constraint.toString().toUpperCase())) {
								if (filteredSentReqList.size() == 0) {
									contactsModel.setHeader("Sent Request");
								}
								filteredSentReqList.add(contactsModel);
							}
						}
						for (int i = 0; i < listAwaitingResponse.size(); i++) {
							contactsModel = listAwaitingResponse.get(i);
							contactsModel.setHeader("");
							if (contactsModel.getName().toUpperCase()
									.startsWith(constraint.toString().toUpperCase())) {
								if (filteredAwaitingResList.size() == 0) {
									contactsModel.setHeader("Awaiting Response");
								}
								filteredAwaitingResList.add(contactsModel);
							}
						}
						for (int i = 0; i < listProspective.size(); i++) {
							contactsModel = listProspective.get(i);
							contactsModel.setHeader("");
							if (contactsModel.getName().toUpperCase()
									.startsWith(constraint.toString().toUpperCase())) {
								if (filteredProspectiveList.size() == 0) {
									contactsModel.setHeader("Prospective");
								}
								filteredProspectiveList.add(contactsModel);
							}
						}

						// Groups are joined in a fixed order (My Contacts, Sent Request, Awaiting
						// Response, Prospective), so each title lands directly above its own
						// group.
						filteredFriendList.addAll(filteredMyContactList);
						filteredFriendList.addAll(filteredSentReqList);
						filteredFriendList.addAll(filteredAwaitingResList);
						filteredFriendList.addAll(filteredProspectiveList);

					} else {
						// Empty text keeps every contact, and the first item of each non-empty
						// group carries its title. An empty group adds neither rows nor a title.
						for (int i = 0; i < listMyConatcts.size(); i++) {
							contactsModel = listMyConatcts.get(i);
							if (i == 0) {
								contactsModel.setHeader("My Contacts");
							} else {
								contactsModel.setHeader("");
							}
							filteredMyContactList.add(contactsModel);
						}
						for (int i = 0; i < listSentRequest.size(); i++) {
							contactsModel = listSentRequest.get(i);
							if (i == 0) {
								contactsModel.setHeader("Sent Request");
							} else {
								contactsModel.setHeader("");
							}
							filteredSentReqList.add(contactsModel);
						}
						for (int i = 0; i < listAwaitingResponse.size(); i++) {
							contactsModel = listAwaitingResponse.get(i);
							if (i == 0) {
								contactsModel.setHeader("Awaiting Response");
							} else {
								contactsModel.setHeader("");
							}
							filteredAwaitingResList.add(contactsModel);
						}
						for (int i = 0; i < listProspective.size(); i++) {
							contactsModel = listProspective.get(i);
							if (i == 0) {
								contactsModel.setHeader("Prospective");
							} else {
								contactsModel.setHeader("");
							}
							filteredProspectiveList.add(contactsModel);
						}

						filteredFriendList.addAll(filteredMyContactList);
						filteredFriendList.addAll(filteredSentReqList);
						filteredFriendList.addAll(filteredAwaitingResList);
						filteredFriendList.addAll(filteredProspectiveList);
					}
					// In publishResults, the count decides whether the Activity shows or hides its
					// message.
					newFilterResults.count = filteredFriendList.size();
					newFilterResults.values = filteredFriendList;
					return newFilterResults;
				}
			};
		return newFilter;
	}

}
