/*
 * Binds a caller-owned list of FileItem entries to folder rows that show the name with its item
 * count in red, the last-modified text, and a checked or unchecked folder icon. Rows are recycled
 * through a ViewHolder kept in each view's tag, so getView inflates only when the list has no
 * spare row to reuse.
 */
package com.um.player.hd.videos;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.um.player.hd.R;

import java.util.ArrayList;

public class FileItemAdapter extends BaseAdapter {
	private LayoutInflater inflater;	
	private ArrayList<FileItem> itemList;
	private OnItemCheckListener checkListener;

	/**
	 * Caches the three child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	class ViewHolder {
		TextView name;
		TextView info;
		ImageView chkbox;
	}
	
	public FileItemAdapter(Context context, ArrayList<FileItem> itemList) {
		this.inflater = LayoutInflater.from(context);
		// The list is held by reference, so the caller's changes show after notifyDataSetChanged.
		this.itemList = itemList;
	}

	public void setOnCheckListener(OnItemCheckListener checkListener) {
		this.checkListener = checkListener;
	}
	
	@Override
	public int getCount() {
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the FileItem; callers that need the item must index
		// their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.folder_item, null);
			holder = new ViewHolder();
			
			holder.name =  (TextView) convertView.findViewById(R.id.folder_name);
			holder.info = (TextView) convertView.findViewById(R.id.folder_info);
			holder.chkbox = (ImageView) convertView.findViewById(R.id.chk_icon);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		FileItem item = this.itemList.get(position);
		// Example: name "Movies" with size 12 renders as "Movies (12项)", with 12 in red through
		// Html.fromHtml.
		String strVal = item.getName() + " (<font color='#BC2C2C'>" + item.getSize() + "</font>项)";
		holder.name.setText(Html.fromHtml(strVal));		
		holder.info.setText(item.getLastModifiedDate());
		
		if (item.isChecked()) {
			holder.chkbox.setBackgroundResource(R.drawable.folder_checked);
		} else {
			holder.chkbox.setBackgroundResource(R.drawable.folder_unchecked);
		}
		
		return convertView;
	}
	
	public interface OnItemCheckListener {
		void onCheck(int position, boolean checked);
	}	
}
