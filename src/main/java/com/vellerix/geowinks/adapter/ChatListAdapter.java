/*
 * Binds chat messages to list rows. Each row holds both a sent-message block and a
 * received-message block, and only one of them is shown. The adapter reads from the list passed to
 * its constructor, not a copy, so setArraylist refills that same list and then tells the view to
 * redraw. getView inflates a row once and caches its child views in a Holder kept in the row's
 * tag. On each reuse it fills the visible block from the message at that position.
 */
package com.vellerix.geowinks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellerix.geowinks.R;
import com.vellerix.geowinks.model.ChatModel;
import com.vellerix.geowinks.util.Util;

import java.util.ArrayList;

public class ChatListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ChatModel> mChatList;
	private LayoutInflater layoutInflater;

	public ChatListAdapter(Context c, ArrayList<ChatModel> arraylist) {
		mContext = c;
		mChatList = arraylist;

		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the contents in place. chatModels must be a different list from the held one,
	 * because clear runs first and would empty it before addAll.
	 */
	public void setArraylist(ArrayList<ChatModel> chatModels) {
		mChatList.clear();
		mChatList.addAll(chatModels);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mChatList.size();
	}

	@Override
	public Object getItem(int position) {
		return mChatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so a given message's id changes when setArraylist
		// reorders or replaces the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.chat_msg_row, null);

			holder.txtSender = (TextView) convertView
					.findViewById(R.id.chat_msg_row_txt_sender_msg);
			holder.txtReceiver = (TextView) convertView
					.findViewById(R.id.chat_msg_row_txt_receiver_msg);

			holder.txtSenderTime = (TextView) convertView
					.findViewById(R.id.chat_msg_row_txt_sender_time);

			holder.txtReceiverTime = (TextView) convertView
					.findViewById(R.id.chat_msg_row_txt_receive_time);

			holder.rlSender = (RelativeLayout) convertView
					.findViewById(R.id.chat_msg_row_rl_sender);

			holder.rlReceiver = (RelativeLayout) convertView
					.findViewById(R.id.chat_msg_row_rl_receiver);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ChatModel chatModel = mChatList.get(position);
		if (chatModel.getIsread() == 0) {

		}
		// A sender flag of 1 shows the sent block, and any other value shows the received block.
		// Both visibilities are set in each branch because a recycled row may still show the other
		// block.
		if (chatModel.getIsSender() == 1) {
			holder.rlReceiver.setVisibility(View.GONE);
			holder.rlSender.setVisibility(View.VISIBLE);

			holder.txtSender.setText(chatModel.getMsg());
			String time = Util.getTime(mContext, chatModel.getChatTime());
			holder.txtSenderTime.setText(time);
		} else {
			holder.rlSender.setVisibility(View.GONE);
			holder.rlReceiver.setVisibility(View.VISIBLE);

			holder.txtReceiver.setText(chatModel.getMsg());
			String time = Util.getTime(mContext, chatModel.getChatTime());
			holder.txtReceiverTime.setText(time);
		}

		return convertView;
	}

	public class Holder {
		TextView txtSender, txtReceiver, txtSenderTime, txtReceiverTime;
		RelativeLayout rlReceiver, rlSender;
	}

}
