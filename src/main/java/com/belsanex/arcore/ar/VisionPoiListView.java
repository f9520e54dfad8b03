/*
 * Builds its screen first: the message bar, a title below view 1001, the list between the title
 * and view 1002, and the corners. It then shows the model's POIs at once and starts a LoadTask to
 * refresh them. The adapter reads rows, a fresh copy that refreshList makes from pois, so changes
 * the model makes in the background do not alter what the list counts. refreshList runs from
 * onCreate and from onPostExecute, both on the UI thread. Polling starts on resume and stops on
 * pause.
 */
package com.belsanex.arcore.ar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.model.VisionGeoPoi;
import com.belsanex.arcore.utils.VisionLanguage;
import com.belsanex.arcore.utils.VisionSensorManager;
import com.belsanex.arcore.utils.VisionUtils;

import java.util.List;
import java.util.Vector;

/**
 * The POI list screen: the nearest POIs to show, each drawn as its own row. A tap on a row is a
 * click on that POI.
 */
public class VisionPoiListView extends VisionARActivity implements AdapterView.OnItemClickListener {

	protected ListView list;
	/**
	 * The adapter is an inner class and always reads this activity's current rows field.
	 */
	protected PoiAdapter adapter = new PoiAdapter();

	/** Rows shown, changed only on the UI thread */
	protected List<VisionGeoPoi> rows = new Vector<VisionGeoPoi>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(generateScreen());
		// The menu is added over the whole content after setContentView, so it lies above the
		// list.
		addContentView(loadMenu(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		vertical = VisionSensorManager.isVertical();
		setMessage(VisionLanguage.getString("vision_loading"));
		VisionCore.core.ar.drawApplicationMenu(applicationMenu, this, null, VisionSensorManager.TOP);
		updateCorners(vertical ? VisionSensorManager.TOP : VisionSensorManager.BOTTOM);

		updatedLocation = VisionCore.core.model.getLocation();
		updatedLocationNear = null;
		// Shows what the model already holds before the background load finishes.
		refreshList(false);
		loadPois();
	}

	@Override
	public void onResume() {
		super.onResume();
		startPolling();
	}

	@Override
	public void onPause() {
		stopPolling();
		super.onPause();
	}

	@Override
	protected void loadPois() {
		// A new task every time, since one AsyncTask can only execute once.
		new LoadTask().execute();
	}

	@Override
	protected void refreshList(boolean onlyLocation) {
		// With onlyLocation true, the current pois are kept and only the rows are rebuilt from
		// them.
		if (!onlyLocation)
			pois = VisionCore.core.model.getPoisToShow();
		// Copies rows out of pois, then makes the ListView ask for the count and the rows again.
		// This must run on the UI thread.
		rows = new Vector<VisionGeoPoi>(pois);
		adapter.notifyDataSetChanged();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes rows, the same list whose size the adapter reported.
		rows.get(position).onClick(this);
	}

	protected View generateScreen() {
		RelativeLayout result = new RelativeLayout(this);
		result.setBackgroundColor(VisionCore.core.ar.backgroundColor);
		addMessageBar(result);

		TextView title = new TextView(this);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				VisionUtils.scalePixels(200), RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.BELOW, 1001);
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		title.setLayoutParams(titleParams);
		title.setBackgroundResource(VisionUtils.getResourceIdentifier("vision_title_background", "drawable"));
		title.setGravity(Gravity.CENTER);
		title.setTextColor(VisionCore.core.ar.poiListTitleTextColor);
		// The title's text key is "vision_view" followed by the POI_LIST constant.
		title.setText(VisionLanguage.getString("vision_view" + VisionARManager.POI_LIST));
		title.setId(1020);
		result.addView(title);

		list = new ListView(this);
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		listParams.addRule(RelativeLayout.BELOW, 1020);
		// The list is held between the title and the view with id 1002.
		listParams.addRule(RelativeLayout.ABOVE, 1002);
		list.setLayoutParams(listParams);
		// No divider is drawn between rows. A cache color hint of 0 keeps the screen's background
		// visible while the list scrolls.
		list.setDivider(null);
		list.setCacheColorHint(0);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		result.addView(list);

		// The corners are added last, so they draw over the list.
		addCorners(result);
		return result;
	}

	protected class PoiAdapter extends BaseAdapter {

		public int getCount() {
			return rows.size();
		}

		public VisionGeoPoi getItem(int position) {
			return rows.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Each POI draws its own row, reusing convertView when the list hands one back.
			return rows.get(position).drawListItem(VisionPoiListView.this, convertView);
		}
	}

	/**
	 * Loads the nearest POIs in the background and then redraws the rows.
	 */
	protected class LoadTask extends AsyncTask<Void, Void, Void> {

		public LoadTask() {
			// Runs where the task is created, the UI thread here. The loading flag is raised only
			// in continuous mode, and before the background work starts.
			if (VisionCore.core.model.getLoadPoisContinouosly())
				VisionCore.core.model.setLoadingPois(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread and passes this activity to the model.
			VisionCore.core.model.updateNearestPois(VisionPoiListView.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread and reads the model's list of POIs to show again.
			refreshList(false);
		}
	}
}
