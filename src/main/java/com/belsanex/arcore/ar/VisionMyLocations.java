/*
 * Activity listing the user's saved locations, with its whole screen built in code. A back button
 * sits top-left, an edit toggle top-right, a title in the centre, and the list below. Rows come
 * from VisionMyLocationsManager. Edit mode reveals a remove icon on each row, and tapping a
 * location stores it as the teleport target in the core configuration before reopening the AR
 * screen. Back, by button or key, also returns to the AR screen and finishes.
 */
package com.belsanex.arcore.ar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.model.VisionMyLocation;
import com.belsanex.arcore.utils.VisionLanguage;
import com.belsanex.arcore.utils.VisionMyLocationsManager;
import com.belsanex.arcore.utils.VisionUtils;

public class VisionMyLocations extends Activity implements View.OnClickListener {

	protected View back;
	protected View edit;
	protected ImageView iconEdit;
	protected TextView screenTitle;
	protected ListView list;
	
	/**
	 * Read by the adapter's getView each time a row is built, so toggling it takes effect on the
	 * next refresh.
	 */
	protected boolean isEditing = false;
	protected MyLocationAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		setContentView(generateScreen());
		screenTitle.setText(VisionLanguage.getString("vision_my_locations"));
		
		back.setOnClickListener(this);
		edit.setOnClickListener(this);
		
		// Rows carry their own padding and background, so the list draws no divider lines.
		list.setDivider(null);
		list.setDividerHeight(0);
		
		adapter = new MyLocationAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(adapter);
       
	}
	
	public void onClick(View v) {
		
		if (v == back) {
			VisionCore.startAR(this);
			finish();
		} else if (v == edit) {
			
			// Toggles edit mode, swaps the edit icon, and rebuilds all rows so remove icons appear
			// or disappear.
			isEditing = !isEditing;
			
			if (isEditing)
				iconEdit.setImageResource(VisionUtils.getResourceIdentifier("vision_icon_edit_selected", "drawable"));
			else
				iconEdit.setImageResource(VisionUtils.getResourceIdentifier("vision_icon_edit_enabled", "drawable"));
			
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			VisionCore.startAR(this);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected View generateScreen() {
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		layout.setBackgroundColor(VisionCore.core.ar.backgroundColor);
		
			back = new LinearLayout(this);
			RelativeLayout.LayoutParams backLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			back.setLayoutParams(backLayout);
			back.setBackgroundDrawable(VisionUtils.getStateListDrawable("vision_button_topleftcorner"));
			((LinearLayout) back).setOrientation(LinearLayout.VERTICAL);
			back.setClickable(true);
			back.setPadding(VisionUtils.scalePixels(3), VisionUtils.scalePixels(3), VisionUtils.scalePixels(3), VisionUtils.scalePixels(3));
			// The list is positioned BELOW this id.
			back.setId(1001);
			layout.addView(back);
			
				ImageView backHome = new ImageView(this);
				// Zero height with weight 1 lets the icon fill the vertical button layout.
				backHome.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, 1.0f));
				backHome.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				backHome.setImageResource(VisionUtils.getResourceIdentifier("vision_icon_back", "drawable"));
				((LinearLayout) back).addView(backHome);
			
			edit = new LinearLayout(this);
			RelativeLayout.LayoutParams editLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Edit button pinned to the right edge.
			editLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			edit.setLayoutParams(editLayout);
			edit.setBackgroundDrawable(VisionUtils.getStateListDrawable("vision_button_toprightcorner"));
			((LinearLayout) edit).setOrientation(LinearLayout.VERTICAL);
			edit.setClickable(true);
			edit.setPadding(VisionUtils.scalePixels(3), VisionUtils.scalePixels(3), VisionUtils.scalePixels(3), VisionUtils.scalePixels(3));
			layout.addView(edit);
			
				iconEdit = new ImageView(this);
				LinearLayout.LayoutParams iconEditLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, 1.0f);
				iconEdit.setLayoutParams(iconEditLayout);
				iconEdit.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				iconEdit.setImageResource(VisionUtils.getResourceIdentifier("vision_icon_edit_enabled", "drawable"));
				((LinearLayout) edit).addView(iconEdit);
		
			LinearLayout titleLayoutMain = new LinearLayout(this);
			// Title box is 200 scaled pixels wide and centred horizontally.
			RelativeLayout.LayoutParams mainTitleLayout = new RelativeLayout.LayoutParams(VisionUtils.scalePixels(200),ViewGroup.LayoutParams.WRAP_CONTENT);
			mainTitleLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			titleLayoutMain.setLayoutParams(mainTitleLayout);
			titleLayoutMain.setBackgroundResource(VisionUtils.getResourceIdentifier("vision_title_background", "drawable"));
			titleLayoutMain.setGravity(Gravity.CENTER);
			titleLayoutMain.setPadding(VisionUtils.scalePixels(10), 0, VisionUtils.scalePixels(10), 0);
			titleLayoutMain.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(titleLayoutMain);
		
				ImageView icon = new ImageView(this);
				LinearLayout.LayoutParams icLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				icLayout.setMargins(0, 0, VisionUtils.scalePixels(5), 0);
				icon.setLayoutParams(icLayout);
				icon.setImageResource(VisionUtils.getResourceIdentifier("vision_icon_menu_favorite", "drawable"));
				titleLayoutMain.addView(icon);
			
				screenTitle = new TextView(this);
				LinearLayout.LayoutParams screenTitleLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				screenTitle.setLayoutParams(screenTitleLayout);
				screenTitle.setTextColor(Color.WHITE);
				screenTitle.setTextSize(14);
				// Long titles wrap to at most two lines, then end in an ellipsis.
				screenTitle.setMaxLines(2);
				screenTitle.setEllipsize(TextUtils.TruncateAt.END);
				titleLayoutMain.addView(screenTitle);
		
			list = new ListView(this);
			list.setId(3000);
			RelativeLayout.LayoutParams listLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			// List sits under the back button with a 5 scaled pixel top gap.
			listLayout.addRule(RelativeLayout.BELOW, 1001);
			listLayout.setMargins(0, VisionUtils.scalePixels(5), 0, 0);
			list.setLayoutParams(listLayout);
			// A zero (transparent) cache colour hint keeps the layout background showing while the
			// list scrolls.
			list.setCacheColorHint(0);
			list.setHeaderDividersEnabled(false);
			list.setFooterDividersEnabled(false);
			layout.addView(list);
				
		
		return layout;
	} 

	/**
	 * Serves both as the list's row source and its click listener. Resource id 0 is passed because
	 * getView builds every row itself.
	 */
	protected class MyLocationAdapter extends ArrayAdapter<VisionMyLocation> implements AdapterView.OnItemClickListener {
		Activity activity;
		
		public MyLocationAdapter(Activity context) {
			super(context, 0, VisionMyLocationsManager.getMyLocations());
			activity = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Null here marks the placeholder row shown when there are no locations.
			final VisionMyLocation location = getItem(position);
		
			// A new row is built on every call; the recycled convertView is replaced.
			convertView = new LinearLayout(activity);
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			convertView.setPadding(VisionUtils.scalePixels(3), VisionUtils.scalePixels(3), VisionUtils.scalePixels(3), VisionUtils.scalePixels(3));
			convertView.setBackgroundColor(VisionCore.core.ar.backgroundColor);
			
			LinearLayout main = new LinearLayout(activity);
			main.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			main.setOrientation(LinearLayout.HORIZONTAL);
			main.setPadding(VisionUtils.scalePixels(10), 0, VisionUtils.scalePixels(30), 0);
			main.setGravity(Gravity.CENTER_VERTICAL);
			
			((LinearLayout) convertView).addView(main);
				
				final ImageView remove = new ImageView(activity);
				LinearLayout.LayoutParams removeLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				removeLayout.setMargins(0, 0, VisionUtils.scalePixels(5), 0);
				remove.setLayoutParams(removeLayout);
				remove.setScaleType(ImageView.ScaleType.FIT_CENTER);
				remove.setImageResource(VisionUtils.getResourceIdentifier("vision_icon_remove", "drawable"));
				remove.setVisibility(View.GONE);
				main.addView(remove);
				
				ImageView icon = new ImageView(activity);
				icon.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(30), VisionUtils.scalePixels(30)));
				icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				main.addView(icon);
				
				LinearLayout textLayout = new LinearLayout(activity);
				// Zero width with weight 1 gives the text column all space left after the remove
				// icon and thumbnail.
				textLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
				textLayout.setOrientation(LinearLayout.VERTICAL);
				textLayout.setGravity(Gravity.CENTER_VERTICAL);
				textLayout.setPadding(VisionUtils.scalePixels(10), 0, 0, 0);
				main.addView(textLayout);
				
					TextView name = new TextView(activity);
					name.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					name.setTextColor(Color.BLACK);
					name.setTextSize(15);
					name.setSingleLine(true);
					name.setEllipsize(TextUtils.TruncateAt.END);
					textLayout.addView(name);
					
					TextView descriptionLabel = new TextView(activity);
					descriptionLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					descriptionLabel.setTextColor(0xFF333333);
					descriptionLabel.setTextSize(12);
					descriptionLabel.setSingleLine(true);
					descriptionLabel.setEllipsize(TextUtils.TruncateAt.END);
					textLayout.addView(descriptionLabel);
					
				TextView perimeterTitle = new TextView(activity);
				perimeterTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				perimeterTitle.setTextColor(0xFF333333);
				main.addView(perimeterTitle);
			
			main.setBackgroundResource(VisionCore.core.ar.listItemBackground);
			
			// Icon, description and perimeter views always stay hidden; only the name and remove
			// icon vary per row.
			icon.setVisibility(View.GONE);
			descriptionLabel.setVisibility(View.GONE);
			perimeterTitle.setVisibility(View.GONE);
			
			// Placeholder row: shows the localised "no items" text and no remove icon.
			if (location == null) {
				remove.setVisibility(View.GONE);
				name.setText(VisionLanguage.getString("vision_no_items"));
			} else {
				name.setText(location.getName());
				
				if (isEditing) {
					remove.setVisibility(View.VISIBLE);
					// Removal goes through the manager, then the adapter is refreshed so the list
					// redraws.
					remove.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							VisionMyLocationsManager.removeFavorite(location, VisionMyLocations.this);
							adapter.notifyDataSetChanged();
						}
					});
				} else {
					remove.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}
		
		@Override
		public int getCount() {
			// An empty list reports one row so the placeholder appears; its getItem(0) then yields
			// null.
			if (super.getCount() == 0)
				return 1;
			
			return super.getCount();
		}
		
		@Override
		public VisionMyLocation getItem(int position) {
			// ArrayAdapter throws on an out-of-range position, which happens for the placeholder;
			// it is turned into null.
			try {
				return super.getItem(position);
			} catch (Exception e) {
				return null;
			}
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			// Every row, placeholder included, is clickable; onItemClick ignores the null
			// placeholder.
			return true;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return true;
		}
		
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			// Teleport coordinates, flag and name are all written to the configuration before the
			// AR screen starts, then this screen finishes.
			if (getItem(position) != null) {
				VisionMyLocation loc = getItem(position);
				VisionCore.core.configuration.setTeleportCoordinates(loc.getLatitude(), loc.getLongitude());
				VisionCore.core.configuration.setTeleported(true);
				VisionCore.core.configuration.setTeleportName(loc.getName());
				VisionCore.startAR(VisionMyLocations.this);
				finish();
			}
		}
	}
}
