/*
 * Binds alarm records to list rows showing time, address and a code derived from the record's URL,
 * with a checkbox on each row. Checked rows are gathered in deleteList, which callers read through
 * getDeleteList and empty with clearDeleteList. The checkbox state is redrawn from that list on
 * every bind.
 */
package com.sybenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sybenia.R;
import com.sybenia.db.DBManager;
import com.sybenia.entity.AlarmRecord;
import com.sybenia.util.CheckFormat;

import java.util.ArrayList;

public class AlarmRecordAdapter extends BaseAdapter{
	private Context context;	
	private ArrayList<AlarmRecord> list = new ArrayList<AlarmRecord>();	
	private ArrayList<AlarmRecord> deleteList = new ArrayList<AlarmRecord>();	
    private DBManager dbManager;
	
	public AlarmRecordAdapter(Context context,ArrayList<AlarmRecord> list){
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
	 * Replaces the data without notifying the list view, so callers must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setList(ArrayList<AlarmRecord> list){
		this.list = list;
	}
	public ArrayList<AlarmRecord> getDeleteList(){
		return deleteList;
	}
	public void clearDeleteList(){
		deleteList.clear();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.alarm_listitem, null);
		}
		((TextView)convertView.findViewById(R.id.alarm_item_time_tv)).setText(list.get(position).time);
		((TextView)convertView.findViewById(R.id.alarm_item_address_tv)).setText(list.get(position).address);
		((TextView)convertView.findViewById(R.id.alarm_code)).setText(CheckFormat.getCode(list.get(position).urlString));
		
		convertView.setBackgroundResource(R.drawable.history_item_select);
		CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.alarm_item_checkbt);
		// Recycled rows keep their last checkbox state, so it is reset from deleteList on every
		// bind; setChecked does not fire the click listener.
		if(deleteList.contains(list.get(position))){
			checkBox.setChecked(true);
		}
		else{
			checkBox.setChecked(false);
		}
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds or removes the record at click time. The contains checks prevent duplicate
				// entries, and matching follows AlarmRecord's equals.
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
		return convertView;
	}

}
