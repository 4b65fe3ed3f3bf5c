/*
 * Shows a dialog listing color palettes, each row painting a palette's seven colors as swatches
 * and checking the row at selectedIndex. The caller supplies the palettes and preselected index in
 * the constructor and registers a listener. onCreate builds the list, and tapping a row reports
 * its position and palette to the listener and closes the dialog. The cancel button closes it
 * without reporting.
 */
package com.pridelin.flashlight.ctrl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelin.flashlight.R;

import java.util.ArrayList;

public class ColorPickerDialog extends Dialog implements android.view.View.OnClickListener, OnItemClickListener{
	Context context;
	ListView listView;
	/**
	 * Entries are cast to ColorPalette wherever read, so every element must be one.
	 */
	ArrayList colors;
	OnColorSelectedListener onColorSelectedListener;
	ColorListAdapter adapter;
	/**
	 * The row at this position gets the checked mark; every other row gets the unchecked one.
	 */
	int selectedIndex;

	public ColorPickerDialog(Context context, int themeResId, int selectedIndex, ArrayList colors) {
		super(context,themeResId);
        this.context=context;		
        this.selectedIndex=selectedIndex;
        this.colors=colors;
	}
	
	/**
	 * Must be set before a row is tapped, because onItemClick calls the listener without a null
	 * check.
	 */
	public void setOnColorSelectedListener(OnColorSelectedListener listener){
		this.onColorSelectedListener=listener;
	}
	
	public void onClick(View v) {
		if (v.getId()==R.id.btn_cancel){		
		  this.dismiss();
		}
	}
	
	/**
	 * Views are looked up only after setContentView installs the layout. The adapter reads the
	 * dialog's colors field directly.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_color_list);
		Button btnCancel=(Button)this.findViewById(R.id.btn_cancel);
		listView=(ListView) this.findViewById(R.id.color_list);
		adapter=new ColorListAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setSelector(R.drawable.list_item_select_bkg);
		btnCancel.setOnClickListener(this);
	}
	
	public class ColorListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		
		class ViewHolder{
			TextView swatch1;
			TextView swatch2;
			TextView swatch3;
			TextView swatch4;
			TextView swatch5;
			TextView swatch6;
			TextView swatch7;
			ImageView selectedMark;
		}

		public ColorListAdapter(Context context) {			
			this.inflater = LayoutInflater.from(context);					
		}

		public ColorPalette getItem(int position) {
			return (ColorPalette) colors.get(position);
		}

		/**
		 * Every row reports id 0, so only the position tells rows apart.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public int getCount() {
			return colors.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder =null;
			// A recycled row already carries its ViewHolder in its tag, so the swatches and the
			// mark are looked up only when a new row is inflated.
			if (convertView == null) {
				holder=new ViewHolder();

				convertView = inflater.inflate(R.layout.dialog_color_list_item, parent, false);
				holder.swatch1 = (TextView) convertView.findViewById(R.id.swatch1);
				holder.swatch2 = (TextView) convertView.findViewById(R.id.swatch2);
				holder.swatch3 = (TextView) convertView.findViewById(R.id.swatch3);
				holder.swatch4 = (TextView) convertView.findViewById(R.id.swatch4);
				holder.swatch5 = (TextView) convertView.findViewById(R.id.swatch5);
				holder.swatch6 = (TextView) convertView.findViewById(R.id.swatch6);
				holder.swatch7 = (TextView) convertView.findViewById(R.id.swatch7);
				holder.selectedMark=(ImageView) convertView.findViewById(R.id.selected_mark);
				convertView.setTag(holder);
			}
			else {
				holder=(ViewHolder) convertView.getTag();				
			}


			ColorPalette palette=(ColorPalette) colors.get(position);
			holder.swatch1.setBackgroundColor(palette.colorSlot1);
			holder.swatch2.setBackgroundColor(palette.colorSlot2);
			holder.swatch3.setBackgroundColor(palette.colorSlot3);
			holder.swatch4.setBackgroundColor(palette.colorSlot4);
			holder.swatch5.setBackgroundColor(palette.colorSlot5);
			holder.swatch6.setBackgroundColor(palette.colorSlot6);
			holder.swatch7.setBackgroundColor(palette.colorSlot7);
			
			// Both branches set an image because a recycled row may still show the previous row's
			// mark.
			if (selectedIndex==position){
				holder.selectedMark.setImageResource(R.drawable.chk_on);
			}
			else{
				holder.selectedMark.setImageResource(R.drawable.chk_off);
			}
			
			return convertView;
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The listener runs before dismiss. For example, tapping the third row passes 2 and
		// colors.get(2).
		onColorSelectedListener.onColorSelected(position, (ColorPalette) colors.get(position));
		ColorPickerDialog.this.dismiss();
		
	}
	
	public interface OnColorSelectedListener{
		void onColorSelected(int position, ColorPalette selected);
	}
}
