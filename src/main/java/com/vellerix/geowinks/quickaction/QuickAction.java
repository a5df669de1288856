package com.vellerix.geowinks.quickaction;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellerix.geowinks.R;

/**
 * Popup listing action items (icon, title, message, a mark on the selected one) under an anchor
 * view. Clicking an item reports it to the listener and closes the popup.
 */
public class QuickAction {

	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private LinearLayout container;
	private OnActionItemClickListener listener;
	private int itemCount = 0;

	/**
	 * @param orientation 0 lays the items out horizontally, 1 vertically
	 */
	public QuickAction(Context context, int orientation) {
		inflater = LayoutInflater.from(context);
		container = (LinearLayout) inflater.inflate(R.layout.quickaction_popup, null);
		container.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL
				: LinearLayout.VERTICAL);

		popupWindow = new PopupWindow(container,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is needed for touches outside the popup to close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
	}

	/**
	 * Adds the item with its message below the title; showDivider draws a line under it and
	 * selected marks it as the current choice.
	 */
	public void addActionItem(final ActionItem action, String message,
			boolean showDivider, boolean selected) {
		View itemView = inflater.inflate(R.layout.quickaction_item, container, false);

		ImageView imgIcon = (ImageView) itemView.findViewById(R.id.quickaction_item_iv_icon);
		TextView txtTitle = (TextView) itemView.findViewById(R.id.quickaction_item_txt_title);
		TextView txtMessage = (TextView) itemView.findViewById(R.id.quickaction_item_txt_message);

		imgIcon.setImageDrawable(action.getIcon());
		txtTitle.setText(action.getTitle());
		txtMessage.setText(message);
		itemView.findViewById(R.id.quickaction_item_iv_selected).setVisibility(
				selected ? View.VISIBLE : View.INVISIBLE);
		itemView.findViewById(R.id.quickaction_item_divider).setVisibility(
				showDivider ? View.VISIBLE : View.GONE);

		final int pos = itemCount;
		itemView.findViewById(R.id.quickaction_item_ll_row).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null)
							listener.onItemClick(QuickAction.this, pos, action.getActionId());
						popupWindow.dismiss();
					}
				});

		container.addView(itemView);
		itemCount++;
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the popup below the anchor.
	 */
	public void show(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}

	/**
	 * Told which item was clicked: its position in the popup and its action id.
	 */
	public interface OnActionItemClickListener {
		public abstract void onItemClick(QuickAction source, int pos, int actionId);
	}
}
