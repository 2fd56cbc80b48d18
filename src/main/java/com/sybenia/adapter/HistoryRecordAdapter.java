/*
 * Binds scan records to list rows with a title, a time, an icon chosen from the scanned content, a
 * delete checkbox and an edit button. Checked rows collect in deleteList for callers to read and
 * clear. The edit button opens a rename dialog that writes the new title through DBManager, then
 * reloads the whole list from the database via update, which also refreshes the view.
 */
package com.sybenia.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybenia.R;
import com.sybenia.db.DBManager;
import com.sybenia.entity.ScanRecord;
import com.sybenia.util.CheckFormat;

import java.util.ArrayList;

public class HistoryRecordAdapter extends BaseAdapter{
	private Context context;	
	private ArrayList<ScanRecord> list = new ArrayList<ScanRecord>();	
	private ArrayList<ScanRecord> deleteList = new ArrayList<ScanRecord>();	
    private DBManager dbManager;
	
	public HistoryRecordAdapter(Context context,ArrayList<ScanRecord> list){
		this.context = context;
		this.list = list;
		dbManager = new DBManager(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Swaps the data without notifying the view; unlike update, this requires callers to call
	 * notifyDataSetChanged themselves.
	 */
	public void setList(ArrayList<ScanRecord> list){
		this.list = list;
	}
	public ArrayList<ScanRecord> getDeleteList(){
		return deleteList;
	}
	public void clearDeleteList(){
		deleteList.clear();
	}
	/**
	 * Re-reads all records from the database and redraws the list; the rename dialog calls this
	 * after saving.
	 */
	public void update(){
		list = dbManager.queryScanRecords();
		this.notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.history_listitem, null);
		}
		((TextView)convertView.findViewById(R.id.history_item_title_tv)).setText(list.get(position).title);
		((TextView)convertView.findViewById(R.id.history_item_time_tv)).setText(list.get(position).time);
	
		String urlContent = list.get(position).urlString;
		
		// Content that contains ZYT and also passes CheckFormat.isFormat or is exactly 13
		// characters long gets the item icon; otherwise the prefix test picks the URL icon or the
		// text icon.
		if(urlContent.indexOf("ZYT") != -1 && (CheckFormat.isFormat(urlContent) || urlContent.length() == 13)){
			((ImageView) convertView.findViewById(R.id.history_item_image)).setBackgroundResource( R.drawable.item_icon);
		}
		else{
			if(isLegalUrl(list.get(position).urlString))
			{
				((ImageView) convertView.findViewById(R.id.history_item_image)).setBackgroundResource( R.drawable.url_icon);
			}
			else{
				((ImageView) convertView.findViewById(R.id.history_item_image)).setBackgroundResource( R.drawable.text_icon);
			}
		}
		
		convertView.setBackgroundResource(R.drawable.history_item_select);
		CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.history_item_checkbt);
		// The checkbox is reset on each bind because rows are recycled; setChecked does not
		// trigger the click listener below.
		if(deleteList.contains(list.get(position))){
			checkBox.setChecked(true);
		}
		else{
			checkBox.setChecked(false);
		}
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The contains checks keep each record in deleteList at most once.
				if (((CheckBox) v).isChecked()) {
					if (!deleteList.contains(list.get(position))) {
						deleteList.add(list.get(position));
					}
				} else {
					if (deleteList.contains(list.get(position))) {
						deleteList.remove(list.get(position));
					}
				}
			}
		});
		Button editBt = (Button)convertView.findViewById(R.id.history_item_edit_bt);
		editBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            // The record is captured when the dialog opens, so Ok renames that object even if
	            // the list has been reloaded in the meantime.
	            final ScanRecord scanRecode = list.get(position);
	            final Dialog inputDialog = new Dialog(context,R.style.dialog);
	            View dialogView = LayoutInflater.from(context).inflate(R.layout.input_dialog, null);
	            inputDialog.setContentView(dialogView);
	            Button editOk = (Button)dialogView.findViewById(R.id.history_edit_ok);
	            Button editCancle = (Button)dialogView.findViewById(R.id.history_edit_cancle);
	            final EditText editText = (EditText)dialogView.findViewById(R.id.history_edit_rename);
	            TextView txContentView = (TextView)dialogView.findViewById(R.id.urlstring_tv);
	            txContentView.setText(list.get(position).urlString );
	            editText.setText(list.get(position).title);
	            editOk.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						String title = editText.getText().toString();
						// Blank or whitespace-only titles are refused and the dialog stays open;
						// any other title is saved exactly as typed, without trimming.
						if(title.trim().equals("")){
							Toast.makeText(context, "内容不能为空",Toast.LENGTH_SHORT).show();
						}
						else{
							scanRecode.title = title;
							dbManager.modifyScanRecord(scanRecode);
							inputDialog.dismiss();	
							// Reloading after the write makes the row show the title as stored in
							// the database.
							update();
						}
					}
				});
	            editCancle.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						inputDialog.dismiss();					
					}
				});
	            inputDialog.show();
			}
		});
		return convertView;
	}
	
	// 验证网址是否合法
	public boolean isLegalUrl(String urlString) {
		boolean response;
		if (urlString.startsWith("http:") || urlString.startsWith("https:")
				|| urlString.startsWith("ftp:")) {
			response = true;
		} else {
			response = false;
		}
		return response;
	}
}
