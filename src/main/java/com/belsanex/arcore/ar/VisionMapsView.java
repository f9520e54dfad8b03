/*
 * Shows the model's points of interest on a Google map and lets the user move a "teleport"
 * location. The location can be moved by long-pressing and dragging its marker, or by searching an
 * address in a popup. onCreate builds the views through generateScreen and wires the controls;
 * LoadTask then fetches points in the background, and refreshList rebuilds both overlays on the UI
 * thread. MapOverlay holds one item per point and DragOverlay holds the single location marker.
 * Teleport state (coordinates, flag, display name, help preference) lives in
 * VisionCore.core.configuration and is written by a drag drop, an address search and the center
 * button. Reverse geocoding fills in the teleport name that addLocation offers when saving a
 * location.
 */
package com.belsanex.arcore.ar;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.model.VisionGeoPoi;
import com.belsanex.arcore.model.VisionModelManager;
import com.belsanex.arcore.model.VisionMyLocation;
import com.belsanex.arcore.utils.VisionLanguage;
import com.belsanex.arcore.utils.VisionMyLocationsManager;
import com.belsanex.arcore.utils.VisionProgrammer;
import com.belsanex.arcore.utils.VisionSensorManager;
import com.belsanex.arcore.utils.VisionUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * View to show points of interest in a map.
 */
public class VisionMapsView extends VisionARActivity implements OnClickListener {
	/**
	 * Created in generateScreen, so every use of it in onCreate has to come after that call.
	 */
	protected MapView map;
	protected MapController mapController;
	protected List<Overlay> mapOverlays;
	/**
	 * Point-of-interest overlay, created once in onCreate and then emptied and refilled by every
	 * refreshList.
	 */
	protected MapOverlay mapOverlay = null;
	/**
	 * Draggable location marker; refreshList removes it and adds a new instance each time, so a
	 * reference to an older instance no longer belongs to the map.
	 */
	protected DragOverlay userLocation = null;
	/**
	 * Floating copy of the marker that is visible only while dragging; its layout params must stay
	 * RelativeLayout.LayoutParams because moveDragImage casts them.
	 */
	protected ImageView dragImage = null;
	protected Button zoomIn;
	protected Button zoomOut;
	protected Button center;
	protected Button layer;
	protected Button teleport;
	/**
	 * Starts from the stored preference and becomes false as soon as showHelp runs, so within one
	 * activity instance the help appears at most once, whatever the checkbox says.
	 */
	protected boolean showTeleportHelp = true;
	/**
	 * Full-screen image that covers the map while the help dialog is open; the dialog's cancel
	 * listener hides it again.
	 */
	protected View helpBackground = null;
	/**
	 * Search popup that the teleport button toggles and any touch on the map hides.
	 */
	protected View teleportPopup;
	protected EditText teleportEdit;
	protected View teleportCancel;
	protected View teleportAddLocation;
	protected Button teleportMyLocations;
	protected Geocoder geocoder;
	protected long blockingTime = 0;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// generateScreen assigns map, the buttons and the popup views that the following lines
		// dereference, so it must run first.
		View contentView = generateScreen();
		setContentView(contentView);

		geocoder = new Geocoder(VisionMapsView.this);

		vertical = VisionSensorManager.isVertical();

		mapController = map.getController();
		mapOverlays = map.getOverlays();

		// The gesture listener reacts only to scrolls, where it shows the teleport help the first
		// time the map is panned.
		final GestureDetector gd = new GestureDetector(this, new MyGestureListener());

		map.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent e) {
				teleportPopup.setVisibility(View.GONE);
				// Every gesture callback returns false, so the detector does not consume the event
				// and the map still pans and zooms.
				return gd.onTouchEvent(e);
			}
		});

		mapOverlay = new MapOverlay();
		mapOverlays.add(mapOverlay);

		// The parent class's menu is added as a second content view laid over the generated
		// screen.
		View menuView = loadMenu();
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addContentView(menuView, layoutParams);

		zoomIn.setOnClickListener(this);
		zoomOut.setOnClickListener(this);
		layer.setOnClickListener(this);
		center.setOnClickListener(this);
		// if the ar can be teleported then show this option
		if (VisionCore.core.ar.canBeTeleported()) {
			teleport.setOnClickListener(this);
			// A teleport that is still active from before starts with the selected button image.
			if (VisionCore.core.configuration.IsTeleported()) {
				teleport.setBackgroundResource(VisionUtils.getResourceIdentifier(
						"vision_button_teleport_selected", "drawable"));
			}
		} else {
			teleport.setVisibility(View.GONE);
		}

		showTeleportHelp = VisionCore.core.configuration.showTeleportHelp();

		teleportEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent ev) {

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					String address = teleportEdit.getText().toString();

					// Only an empty string is rejected; any other text, even blanks, goes to the
					// geocoder.
					if (address.equalsIgnoreCase("")) {
						Toast.makeText(VisionMapsView.this, VisionLanguage.getString("vision_put_address"),
								Toast.LENGTH_LONG).show();
					} else {
						// Geocoding runs off the UI thread, and GeocoderTask shows a blocking
						// progress dialog until it finishes.
						new GeocoderTask().execute(address);
					}

					return true;
				}
				return false;
			}
		});

		teleportCancel.setOnClickListener(this);
		teleportAddLocation.setOnClickListener(this);
		teleportMyLocations.setText(VisionLanguage.getString("vision_my_locations"));
		teleportMyLocations.setOnClickListener(this);

		setMessage(VisionLanguage.getString("vision_loading"));

		VisionCore.core.ar.drawApplicationMenu(applicationMenu, this, null, VisionSensorManager.TOP);

		updateCorners(vertical ? VisionSensorManager.TOP : VisionSensorManager.BOTTOM);

		// GeoPoint takes integer microdegrees; for example latitude 40.4168 becomes 40416800, with
		// the cast truncating toward zero.
		updatedLocation = VisionCore.core.model.getLocation();
		updatedLocationNear = null;
		if (updatedLocation != null) {
			mapController
					.animateTo(new GeoPoint((int) (updatedLocation.getLatitude() * 1E6), (int) (updatedLocation.getLongitude() * 1E6)));
		}
		mapController.setZoom(17);
		// The first draw uses whatever points the model already holds; the LoadTask started below
		// redraws once loading ends.
		refreshList(false);

		new LoadTask().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		startPolling();
	}

	@Override
	public void onPause() {
		// Polling runs only while the screen is in the foreground and is stopped before the
		// parent's onPause.
		stopPolling();
		super.onPause();
	}

	@Override
	protected void loadPois() {
		// The parent calls this to reload; each call starts its own LoadTask.
		new LoadTask().execute();
	}

	@Override
	protected void refreshList(final boolean onlyLocation) {
		// Rebuilding replaces the DragOverlay, which would drop a drag or a pending long-press, so
		// the refresh is retried every 200 ms until isDragging returns false.
		if (userLocation != null && userLocation.isDragging()) {
			handler.postDelayed(new Runnable() {

				public void run() {
					refreshList(onlyLocation);
				}
			}, 200);

		} else {
			// With onlyLocation true the current pois list is kept and only the overlays are
			// rebuilt.
			if (!onlyLocation) {
				pois = VisionCore.core.model.getPoisToShow();
			}
			// Runs before the overlay is filled, so if it empties pois the map shows no points.
			clearPoisForForeignPackage();
			mapOverlay.clear();
			mapOverlay.addOverlays(pois);
			if (userLocation != null)
				// remove the previous user location overlay before creating a new one
				mapOverlays.remove(userLocation);
			// The constructor places the new marker at the model's current location.
			userLocation = new DragOverlay(getResources().getDrawable(VisionCore.core.ar.myLocationImage),
					this);
			mapOverlays.add(userLocation);
			map.invalidate();
		}
	}

	public void onClick(View v) {

		// All clickable controls share this listener and are told apart by identity.
		if (v == layer) {
			map.setSatellite(!map.isSatellite());
		} else if (v == center) {
			// Centering ends teleport mode: the flag is cleared, the button image is reset and the
			// map animates to the device's own location when one is known.
			VisionCore.core.configuration.setTeleported(false);
			teleport.setBackgroundResource(VisionUtils.getResourceIdentifier(
					"vision_button_teleport_enabled", "drawable"));
			Location currentLocation = VisionCore.getLocation();
			if (currentLocation != null)
				mapController
						.animateTo(new GeoPoint((int) (currentLocation.getLatitude() * 1E6), (int) (currentLocation.getLongitude() * 1E6)));
			refreshList(false);
		} else if (v == teleport) {
			// The first tap shows the help instead of the popup; later taps toggle the popup.
			if (showTeleportHelp) {
				showHelp();
			} else {
				if (teleportPopup.getVisibility() == View.VISIBLE) {
					teleportPopup.setVisibility(View.GONE);
				} else {
					teleportPopup.setVisibility(View.VISIBLE);
				}
			}
		} else if (v == teleportCancel) {
			// Only clears the search text; the popup stays open.
			teleportEdit.setText("");
		} else if (v == teleportAddLocation) {
			addLocation();
		} else if (v == teleportMyLocations) {
			// Opens the saved-locations screen and finishes this one, so this map does not stay on
			// the back stack.
			Intent myLocationsIntent = new Intent(VisionMapsView.this,
					VisionCore.core.ar.myLocationsCall);
			startActivity(myLocationsIntent);
			finish();
		} else if (v == zoomIn) {
			mapController.zoomIn();
		} else if (v == zoomOut) {
			mapController.zoomOut();
		}
	}

	/**
	 * Builds the help dialog in code; its children are placed by RelativeLayout rules that refer
	 * to the ids 2001 to 2003 set below, so those ids must stay distinct within this layout.
	 */
	protected void showHelp() {
		// Cleared before the dialog opens, so further scrolls or taps in this activity do not open
		// it again.
		showTeleportHelp = false;
		helpBackground.setVisibility(View.VISIBLE);
		final Dialog dlgHelp = new Dialog(VisionMapsView.this,
				VisionUtils.getResourceIdentifier("VisionTheme", "style"));
		dlgHelp.requestWindowFeature(Window.FEATURE_NO_TITLE);

		RelativeLayout layHelp = new RelativeLayout(VisionMapsView.this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				VisionUtils.scalePixels(310), ViewGroup.LayoutParams.WRAP_CONTENT);
		layHelp.setLayoutParams(params);

		TextView txtTitle = new TextView(VisionMapsView.this);
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		txtTitle.setLayoutParams(params);
		txtTitle.setTextColor(Color.WHITE);
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setTextSize(18);
		txtTitle.setPadding(0, VisionUtils.scalePixels(10), 0, 0);
		txtTitle.setId(2001);
		txtTitle.setText(VisionLanguage.getString("vision_teleport_help_title"));
		layHelp.addView(txtTitle);

		TextView txtText = new TextView(VisionMapsView.this);
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 2001);
		txtText.setLayoutParams(params);
		txtText.setTextColor(Color.WHITE);
		txtText.setGravity(Gravity.CENTER);
		txtText.setPadding(VisionUtils.scalePixels(5), VisionUtils.scalePixels(5),
				VisionUtils.scalePixels(5), 0);
		txtText.setId(2002);
		txtText.setText(VisionLanguage.getString("vision_teleport_help_text"));
		layHelp.addView(txtText);

		Button buttonClose = new Button(VisionMapsView.this);
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 2002);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(0, VisionUtils.scalePixels(15), VisionUtils.scalePixels(10), 0);
		buttonClose.setLayoutParams(params);
		buttonClose.setTextColor(Color.WHITE);
		buttonClose.setGravity(Gravity.CENTER);
		buttonClose.setPadding(VisionUtils.scalePixels(5), VisionUtils.scalePixels(5),
				VisionUtils.scalePixels(5), 0);
		buttonClose.setBackgroundDrawable(VisionUtils.getStateListDrawable("vision_button_dark"));
		layHelp.addView(buttonClose);
		buttonClose.setText(VisionLanguage.getString("vision_close"));
		buttonClose.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dlgHelp.cancel();
			}
		});

		final ImageView imgCheck = new ImageView(VisionMapsView.this);
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 2002);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.setMargins(VisionUtils.scalePixels(10), VisionUtils.scalePixels(22), 0, 0);
		imgCheck.setLayoutParams(params);
		imgCheck.setImageResource(VisionUtils.getResourceIdentifier("vision_icon_empty_check",
				"drawable"));
		layHelp.addView(imgCheck);

		// The ticked image uses the same rules and margins as the empty one and sits on top of it;
		// INVISIBLE rather than GONE keeps its space, so the label's RIGHT_OF rule still lines up.
		final ImageView imgCheckV = new ImageView(VisionMapsView.this);
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 2002);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.setMargins(VisionUtils.scalePixels(10), VisionUtils.scalePixels(22), 0, 0);
		imgCheckV.setLayoutParams(params);
		imgCheckV.setImageResource(VisionUtils
				.getResourceIdentifier("vision_icon_check", "drawable"));
		imgCheckV.setId(2003);
		imgCheckV.setVisibility(View.INVISIBLE);
		layHelp.addView(imgCheckV);

		TextView txtCheck = new TextView(VisionMapsView.this);
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 2002);
		params.addRule(RelativeLayout.RIGHT_OF, 2003);
		params.setMargins(0, VisionUtils.scalePixels(25), 0, 0);
		txtCheck.setLayoutParams(params);
		txtCheck.setTextColor(Color.WHITE);
		txtCheck.setPadding(VisionUtils.scalePixels(5), 0, 0, 0);
		txtCheck.setText(VisionLanguage.getString("vision_teleport_help_check"));
		layHelp.addView(txtCheck);

		// The stored preference is the inverse of the tick: ticking stores false so later sessions
		// skip the help, unticking stores true.
		imgCheck.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (imgCheckV.getVisibility() == View.VISIBLE) {
					imgCheckV.setVisibility(View.INVISIBLE);
					VisionCore.core.configuration.setTeleportHelp(true);
				} else {
					imgCheckV.setVisibility(View.VISIBLE);
					VisionCore.core.configuration.setTeleportHelp(false);
				}
			}
		});

		dlgHelp.setContentView(layHelp);
		// Both the close button and the back key cancel the dialog, and this listener then hides
		// the help background.
		dlgHelp.setOnCancelListener(new Dialog.OnCancelListener() {

			public void onCancel(DialogInterface arg0) {
				helpBackground.setVisibility(View.GONE);
			}
		});
		dlgHelp.show();

	}

	/**
	 * Dialog that saves the current teleport coordinates under a name; the field is prefilled with
	 * the teleport name, which stays empty until a reverse lookup has stored one.
	 */
	protected void addLocation() {

		final Dialog dlgAddLocation = new Dialog(VisionMapsView.this,
				VisionUtils.getResourceIdentifier("VisionTheme", "style"));
		dlgAddLocation.requestWindowFeature(Window.FEATURE_NO_TITLE);

		RelativeLayout layAddLoc = new RelativeLayout(VisionMapsView.this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				VisionUtils.scalePixels(310), ViewGroup.LayoutParams.WRAP_CONTENT);
		layAddLoc.setLayoutParams(params);

		TextView txtIntroduceName = new TextView(VisionMapsView.this);
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, VisionUtils.scalePixels(5), 0, 0);
		txtIntroduceName.setLayoutParams(params);
		txtIntroduceName.setTextColor(Color.WHITE);
		txtIntroduceName.setTextSize(16);
		txtIntroduceName.setId(3001);
		txtIntroduceName.setText(VisionLanguage.getString("vision_location_name"));
		layAddLoc.addView(txtIntroduceName);

		final EditText editName = new EditText(VisionMapsView.this);
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 3001);
		params.setMargins(0, VisionUtils.scalePixels(7), 0, 0);
		editName.setLayoutParams(params);
		editName.setTextColor(0xFF4D4D4D);
		editName.setSingleLine(true);
		editName.setTextSize(13);
		editName.setBackgroundResource(VisionUtils.getResourceIdentifier(
				"vision_white_border", "drawable"));
		editName.setId(3002);
		editName.setText(VisionCore.core.configuration.getTeleportName());
		layAddLoc.addView(editName);

		Button buttonSave = new Button(VisionMapsView.this);
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 3002);
		params.setMargins(0, VisionUtils.scalePixels(10), VisionUtils.scalePixels(10), 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonSave.setLayoutParams(params);
		buttonSave.setTextColor(Color.WHITE);
		buttonSave.setBackgroundDrawable(VisionUtils.getStateListDrawable("vision_button_dark"));
		buttonSave.setText(VisionLanguage.getString("vision_save"));
		layAddLoc.addView(buttonSave);

		buttonSave.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String name = editName.getText().toString();

				// An empty name only shows a hint and keeps the dialog open.
				if (name.equalsIgnoreCase("")) {
					Toast.makeText(VisionMapsView.this, VisionLanguage.getString("vision_put_name"), Toast.LENGTH_SHORT)
							.show();
				} else {
					// Save the actual teleported location
					VisionMyLocation location = new VisionMyLocation();
					location.setName(name);
					// Coordinates come from the configuration, not from the map view, so the saved
					// point is the last teleport target.
					Location locationToSave = VisionCore.core.configuration.getTeleportCoordinates();
					location.setLatitude(locationToSave.getLatitude());
					location.setLongitude(locationToSave.getLongitude());
					VisionMyLocationsManager.addLocation(location, VisionMapsView.this);
					dlgAddLocation.cancel();
					Toast.makeText(VisionMapsView.this,
							"'" + name + "' " + VisionLanguage.getString("vision_location_added"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		dlgAddLocation.setContentView(layAddLoc);
		dlgAddLocation.show();
	}


	/**
	 * Gesture callbacks used only to spot a scroll; all of them return false so the map keeps
	 * handling the touch.
	 */
	class MyGestureListener implements OnGestureListener {

		public boolean onDown(MotionEvent e) {
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		public void onLongPress(MotionEvent e) {

		}

		public boolean onScroll(MotionEvent evMotionEvent1, MotionEvent evMotionEvent2,
				float distanceX, float distanceY) {

			// The help appears only when teleporting is allowed and it has not yet been shown
			// here.
			if (VisionCore.core.ar.canBeTeleported() && showTeleportHelp) {
				showHelp();
			}

			return false;
		}

		public void onShowPress(MotionEvent e) {

		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	/**
	 * One overlay item per point of interest. mOverlays is locked for adds, clears and size, and
	 * populate() reads size() and createItem for each index, so the list must be complete before
	 * populate is called.
	 */
	protected class MapOverlay extends ItemizedOverlay<OverlayItem> {

		public List<OverlayItem> mOverlays = new Vector<OverlayItem>();

		public MapOverlay() {
			super(null);
			// Resetting the focused index before populate keeps it from pointing at an item that
			// is no longer in the list.
			this.setLastFocusedIndex(-1);
			populate();
		}

		public void addOverlays(List<VisionGeoPoi> pois) {
			synchronized (mOverlays) {
				// Items are appended, not replaced; refreshList calls clear first so points are
				// not duplicated.
				mOverlays.addAll(buildItems(pois));
				this.setLastFocusedIndex(-1);
				populate();
			}
		}

		public void addOverlay(OverlayItem overlay) {
			synchronized (mOverlays) {
				mOverlays.add(overlay);
				this.setLastFocusedIndex(-1);
				populate();
			}
		}

		@Override
		protected OverlayItem createItem(int i) {
			// Called by populate, which the mutating methods invoke while holding the lock on
			// mOverlays.
			return mOverlays.get(i);
		}

		@Override
		public int size() {
			synchronized (mOverlays) {
				return mOverlays.size();
			}
		}

		public void clear() {

			synchronized (mOverlays) {
				mOverlays.clear();
				populate();
			}
		}

		@Override
		protected boolean onTap(int i) {
			try {
				// Taps on VisionItem entries are forwarded with this activity; a tap on any other
				// item still counts as handled, while an exception reports it as not handled.
				if (mOverlays.get(i) instanceof VisionItem) {
					((VisionItem) mOverlays.get(i)).onClick(VisionMapsView.this);
				}
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return false;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			try {
				// false is passed whatever shadow holds, so nothing is drawn for the shadow pass;
				// if drawing throws, the map is invalidated to redraw.
				super.draw(canvas, mapView, false);
			} catch (Exception e) {
				mapView.invalidate();
			}
		}

		/**
		 * A null list gives an empty result; each point is converted to microdegrees as in
		 * onCreate and wrapped in a VisionItem tied to this map.
		 */
		public List<OverlayItem> buildItems(List<VisionGeoPoi> pois) {
			List<OverlayItem> items = new ArrayList<OverlayItem>();
			if (pois != null) {
				int count = pois.size();
				for (int i = 0; i < count; i++) {
					GeoPoint point = new GeoPoint((int) (pois.get(i).getLatitude() * 1E6), (int) (pois.get(i).getLongitude() * 1E6));
					items.add(new VisionItem(VisionMapsView.this, map, point,
							pois.get(i)));
				}
			}
			return items;
		}
	}

	/**
	 * Holds the single location marker and runs long-press-and-drag. A press on the marker starts
	 * checkLongPress; if the finger stays within 20 px, after 200 ms the item leaves the overlay
	 * and dragImage follows the finger. On release a new item is added at the drop point, and
	 * teleportTo stores that point.
	 */
	protected class DragOverlay extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> items = new ArrayList<OverlayItem>();
		private Drawable marker = null;
		private OverlayItem draggedItem = null;
		/**
		 * Sizes come from dragImage's drawable and let moveDragImage put the image's bottom center
		 * under the finger.
		 */
		private int markerHalfWidth = 0;
		private int markerHeight = 0;
		/**
		 * Distance from the marker's anchor pixel to where the finger grabbed it, so the marker
		 * does not jump under the finger during the drag.
		 */
		private int grabOffsetX = 0;
		private int grabOffsetY = 0;
		Activity mapActivity;
		/**
		 * Start of the pending press; moving more than 20 px from it on either axis cancels the
		 * long-press.
		 */
		private int pressX = 0;
		private int pressY = 0;
		/**
		 * Time of the pending press in milliseconds, 0 meaning none; isDragging treats any
		 * non-zero value as a drag in progress.
		 */
		long pressTime = 0;

		/**
		 * Needs dragImage to exist already (it is built in generateScreen). The single item is
		 * placed at the model's location; before the first fix the overlay holds no item.
		 */
		public DragOverlay(Drawable marker, Activity ctx) {
			// boundCenterBottom makes the marker's anchor its bottom center, the same anchor
			// moveDragImage uses for dragImage.
			super(boundCenterBottom(marker));

			mapActivity = ctx;
			this.marker = marker;
			dragImage.setImageResource(VisionCore.core.ar.myLocationImage);
			markerHalfWidth = dragImage.getDrawable().getIntrinsicWidth() / 2;
			markerHeight = dragImage.getDrawable().getIntrinsicHeight();

			Location myLocation = VisionCore.core.model.getLocation();
			if (myLocation != null) {
				GeoPoint location = new GeoPoint((int) (myLocation.getLatitude() * 1E6), (int) (myLocation.getLongitude() * 1E6));

				OverlayItem locationOverlay = new OverlayItem(location, "Teleportation", "Teleportation");
				items.add(locationOverlay);
			}

			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return items.get(i);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, false);
			boundCenterBottom(marker);
		}

		@Override
		public int size() {
			return items.size();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event, MapView mapView) {
			final int action = event.getAction();
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			boolean result = false;

			// The hit test uses touch coordinates relative to each item's anchor pixel. On the
			// first hit the help shows if still due; otherwise the press is recorded and the
			// long-press timer starts.
			if (action == MotionEvent.ACTION_DOWN) {
				if (VisionCore.core.ar.canBeTeleported()) {
					for (final OverlayItem item : items) {
						Point p = new Point(0, 0);
						mapView.getProjection().toPixels(item.getPoint(), p);
						if (hitTest(item, marker, x - p.x, y - p.y)) {
							if (showTeleportHelp) {
								showHelp();
							} else {
								pressX = x;
								pressY = y;
								pressTime = (new Date()).getTime();
								checkLongPress(item, p, x, y);
							}

							break;
						}
					}
				}
			} else if (action == MotionEvent.ACTION_MOVE && draggedItem != null) {
				// While an item is dragged, moves are consumed so the map does not pan underneath.
				result = true;
				moveDragImage(x, y);
			} else if (action == MotionEvent.ACTION_MOVE) {
				// For example, a press at (100,100) moved to (125,105) has dx 25 > 20, so
				// pressTime becomes 0 and the timer later ignores the press.
				if (Math.abs(x - pressX) > 20 || Math.abs(y - pressY) > 20) {
					pressTime = 0;
				}
			} else if (action == MotionEvent.ACTION_UP && draggedItem != null) {
				result = true;
				dragImage.setVisibility(View.GONE);

				// Subtracting the grab offset converts the anchor pixel rather than the finger;
				// see moveDragImage for a worked case.
				GeoPoint pt = mapView.getProjection().fromPixels(x - grabOffsetX, y - grabOffsetY);
				OverlayItem toDrop = new OverlayItem(pt, draggedItem.getTitle(), draggedItem.getSnippet());
				items.add(toDrop);
				populate();

				draggedItem = null;
				// Update the teleport location
				teleportTo(pt);

				// Reset only after teleportTo, so the refreshList it triggers still sees
				// isDragging true and reposts itself 200 ms later, after this reset.
				pressTime = 0;

			} else if (action == MotionEvent.ACTION_UP) {
				pressTime = 0;
			}

			// Events not consumed here get ItemizedOverlay's own handling.
			return result || super.onTouchEvent(event, mapView);
		}

		public void checkLongPress(final OverlayItem item, final Point p, final int x, final int y) {
			// One timer per press; the task cancels it so its thread ends after this one run.
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					timer.cancel();
					long time = (new Date()).getTime();
					// This checks that the press is still pending: the timer fires about 200 ms
					// after it, so with pressTime 1000 and now 1200 the gap is 200 and the drag
					// starts. A lifted or moved press has pressTime 0, making the gap the full
					// epoch time, far above 300.
					if (Math.abs(pressTime - time) > 100 && Math.abs(pressTime - time) < 300) {
						// The timer thread cannot touch views, so the drag start is posted to the
						// UI handler.
						handler.post(new Runnable() {

							public void run() {
								draggedItem = item;
								items.remove(draggedItem);
								populate();
								// Offsets are zeroed first so moveDragImage places the image
								// exactly at the anchor p, then set to the finger's distance from
								// p so later moves keep that distance.
								grabOffsetX = 0;
								grabOffsetY = 0;

								moveDragImage(p.x, p.y);
								dragImage.setVisibility(View.VISIBLE);
								grabOffsetX = x - p.x;
								grabOffsetY = y - p.y;
								// A 50 ms vibration signals that dragging has started.
								Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
								vibrator.vibrate(50);
							}
						});
					}
				}
			};
			timer.schedule(task, 200);

		}

		/**
		 * Converts back from microdegrees, e.g. 40416800 becomes 40.4168. The old name is cleared
		 * before the reverse lookup starts, so a stale name never belongs to the new point, and
		 * the overlays are then rebuilt.
		 */
		private void teleportTo(GeoPoint geopoint) {
			VisionCore.core.configuration.setTeleportCoordinates(geopoint.getLatitudeE6() / 1E6,
					geopoint.getLongitudeE6() / 1E6);
			VisionCore.core.configuration.setTeleported(true);

			VisionCore.core.configuration.setTeleportName("");
			teleport.setBackgroundResource(VisionUtils.getResourceIdentifier(
					"vision_button_teleport_selected", "drawable"));
			ReverseGeocoderTask task = new ReverseGeocoderTask(geopoint.getLatitudeE6() / 1E6,
					geopoint.getLongitudeE6() / 1E6);
			task.execute();

			refreshList(false);
		}

		/**
		 * Example with a 40x60 marker and a grab offset of (5,-10): a finger at (305,390) gives
		 * margins (280,340). That puts the image's bottom center at (300,400), the pixel the drop
		 * converts.
		 */
		private void moveDragImage(int x, int y) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dragImage
					.getLayoutParams();
			params.setMargins(x - markerHalfWidth - grabOffsetX, y - markerHeight - grabOffsetY, 0, 0);
			dragImage.setLayoutParams(params);
		}

		public boolean isDragging() {
			// refreshList polls this to postpone rebuilding the overlays.
			return draggedItem != null || pressTime > 0;
		}
	}

	protected class LoadTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs on the thread that creates the task, so the loading flag is set before the
		 * background work starts.
		 */
		public LoadTask() {
			if (VisionCore.core.model.getLoadPoisContinouosly()) {
				VisionCore.core.model.setLoadingPois(true);
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Off the UI thread: the model refreshes its nearest points, pois is read, and the
			// identity check may empty it; onPostExecute then rebuilds the overlays on the UI
			// thread.
			VisionCore.core.model.updateNearestPois(VisionMapsView.this);
			pois = VisionCore.core.model.getPoisToShow();
			verifyAppIdentity();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			refreshList(false);
		}
	}

	/**
	 * Looks up an address for a teleport point and stores its text as the teleport name; with no
	 * result or an exception the name is not changed.
	 */
	protected class ReverseGeocoderTask extends AsyncTask<Void, Void, Void> {

		double latitude;
		double longitude;

		public ReverseGeocoderTask(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// At most one result is requested.
				List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

				if (addresses != null && addresses.size() > 0) {
					String name = getAddressName(addresses.get(0));
					VisionCore.core.configuration.setTeleportName(name);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		public String getAddressName(Address address) {
			String addressName = "";
			// Appends every address line followed by a space, e.g. "Main St 1" and "Madrid" give
			// "Main St 1 Madrid "; with no lines the max index is -1 and the result is empty.
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				addressName += address.getAddressLine(i) + " ";
			}

			return addressName;
		}

	}

	/**
	 * Forward lookup of the address typed in the popup; a non-cancelable progress dialog blocks
	 * the screen from onPreExecute until onPostExecute or onCancelled closes it.
	 */
	protected class GeocoderTask extends AsyncTask<String, Void, List<Address>> {

		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(VisionMapsView.this, null, VisionLanguage.getString("vision_loading"));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected List<Address> doInBackground(String... locationName) {
			try {

				// Only the first match is requested; a failure returns null, which onPostExecute
				// reports as not found.
				return geocoder.getFromLocationName(locationName[0], 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Address> addresses) {
			try {
				if (addresses != null && addresses.size() > 0) {
					// hide the keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(teleportEdit.getWindowToken(), 0);

					// Set the teleport location
					double latitude = addresses.get(0).getLatitude();
					double longitude = addresses.get(0).getLongitude();

					// The match becomes the teleport point, and a reverse lookup supplies its
					// display name. The lookup starts after the name is cleared, so a quick
					// answer is not cleared with it.
					VisionCore.core.configuration.setTeleportCoordinates(latitude, longitude);
					VisionCore.core.configuration.setTeleportName("");
					VisionCore.core.configuration.setTeleported(true);
					ReverseGeocoderTask task = new ReverseGeocoderTask(latitude, longitude);
					task.execute();
					teleport.setBackgroundResource(VisionUtils.getResourceIdentifier(
							"vision_button_teleport_selected", "drawable"));

					refreshList(false);
					// setCenter jumps straight to the point, while the center button animates.
					map.getController().setCenter(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)));
				} else {
					Toast.makeText(VisionMapsView.this,
							VisionLanguage.getString("vision_address_not_found"), Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(VisionMapsView.this, VisionLanguage.getString("vision_address_not_found"),
						Toast.LENGTH_LONG).show();
			} finally {
				// In finally so the dialog closes on the found, not-found and exception paths
				// alike.
				progressDialog.cancel();
			}
		}

		@Override
		protected void onCancelled() {
			progressDialog.cancel();
		}

	}

	/**
	 * Empties pois when the running application's package name differs from
	 * VisionCore.core.appPackageName; refreshList calls it before filling the overlay.
	 */
	private void clearPoisForForeignPackage() {
		Context context = VisionCore.core.appContext.getApplicationContext();
		String etalon = VisionCore.core.appPackageName;

		if (!context.getPackageName().equals(etalon)) {
			pois.clear();

		}
	}

	/**
	 * Compares the hex hash from hashPackageName with a string resource and empties pois on a
	 * mismatch; it runs on LoadTask's background thread.
	 */
	private void verifyAppIdentity() {
		// The resource name is produced at runtime by reversing the literal.
		String etalon = getString(VisionUtils.getResourceIdentifier(
				new StringBuffer("yek_noisiv").reverse().toString(), "string"));

		String hash = hashPackageName();

		if (!hash.equals(etalon)) {
			pois.clear();

		}
	}

	/**
	 * Reverses the package name, regroups its characters and hashes the result. For "ab.cd" the
	 * reverse is "dc.ba"; even indices give "d.a", odd ones give "cb", so "d.acb" is hashed.
	 */
	private String hashPackageName() {
		Context context = VisionCore.core.appContext.getApplicationContext();
		String reversedPackageName = new StringBuffer(context.getPackageName()).reverse().toString();
		String newPackageName = "";

		for (int i = 0; i < reversedPackageName.length(); i += 2) {
			newPackageName += reversedPackageName.charAt(i);
		}

		for (int i = 1; i < reversedPackageName.length(); i += 2) {
			newPackageName += reversedPackageName.charAt(i);
		}

		byte[] digest = null;

		try {
			// SHA-1 over the platform-default byte encoding of the regrouped name.
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			digest = md.digest(newPackageName.getBytes());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		String hexString = "";
		// Each byte is read back as 0 to 255 and written as two lowercase hex digits, e.g. 10
		// gives "a", padded to "0a"; SHA-1's 20 bytes give 40 characters.
		ByteArrayInputStream input = new ByteArrayInputStream(digest);
		int b;
		b = input.read();
		while (b != -1) {
			String hex = Integer.toHexString(b);
			if (hex.length() < 2) {
				hexString += "0";
			}
			hexString += hex;
			b = input.read();
		}
		return hexString;
	}

	/**
	 * Return the view that displays the map screen.
	 * 
	 * @return the view that displays the map screen
	 */
	protected View generateScreen() {
		// Children draw in the order they are added: map at the bottom, then dragImage, message
		// bar, menu, corners, help background, popup and finally the zoom buttons on top.
		RelativeLayout result = new RelativeLayout(VisionMapsView.this);
		result.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		map = new MapView(VisionMapsView.this, getString(VisionUtils.getResourceIdentifier(
				"map_key", "string")));
		map.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		map.setClickable(true);
		result.addView(map);

		dragImage = new ImageView(VisionMapsView.this);
		dragImage.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		dragImage.setVisibility(View.GONE);
		result.addView(dragImage);

		addMessageBar(result);

		// Now create the menu buttons

		LinearLayout menu = new LinearLayout(VisionMapsView.this);
		RelativeLayout.LayoutParams menuLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		menuLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Puts the menu below the view with id 1001.
		menuLayoutParams.addRule(RelativeLayout.BELOW, 1001);
		menu.setLayoutParams(menuLayoutParams);
		menu.setOrientation(LinearLayout.HORIZONTAL);
		// Id 1003 lets the teleport popup align with this menu.
		menu.setId(1003);
		result.addView(menu);

		center = new Button(VisionMapsView.this);
		center.setBackgroundResource(VisionUtils.getResourceIdentifier("vision_button_center",
				"drawable"));
		menu.addView(center);

		teleport = new Button(VisionMapsView.this);
		teleport.setBackgroundResource(VisionUtils.getResourceIdentifier(
				"vision_button_teleport_enabled", "drawable"));
		menu.addView(teleport);

		layer = new Button(VisionMapsView.this);
		layer.setBackgroundResource(VisionUtils.getResourceIdentifier("vision_button_layer",
				"drawable"));
		menu.addView(layer);

		addCorners(result);

		helpBackground = new ImageView(VisionMapsView.this);
		helpBackground.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		((ImageView) helpBackground).setImageResource(VisionUtils.getResourceIdentifier(
				"vision_teleport_help_background", "drawable"));
		((ImageView) helpBackground).setScaleType(ScaleType.FIT_XY);
		helpBackground.setVisibility(View.GONE);
		result.addView(helpBackground);

		teleportPopup = new RelativeLayout(VisionMapsView.this);
		RelativeLayout.LayoutParams teleportPopupLayoutParams = new RelativeLayout.LayoutParams(
				VisionUtils.scalePixels(253), RelativeLayout.LayoutParams.WRAP_CONTENT);
		teleportPopupLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 1003);
		teleportPopupLayoutParams.addRule(RelativeLayout.BELOW, 1003);
		// The negative right margin lets the popup reach 38 scaled pixels past the menu's right
		// edge.
		teleportPopupLayoutParams.setMargins(0, 0, VisionUtils.scalePixels(-38), 0);
		teleportPopup.setLayoutParams(teleportPopupLayoutParams);
		teleportPopup.setBackgroundResource(VisionUtils.getResourceIdentifier(
				"vision_teleport_popup_background", "drawable"));
		teleportPopup.setVisibility(View.GONE);
		result.addView(teleportPopup);

		teleportEdit = new EditText(VisionMapsView.this);
		RelativeLayout.LayoutParams teleportEditLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		teleportEditLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		teleportEditLayoutParams.setMargins(VisionUtils.scalePixels(3),
				VisionUtils.scalePixels(17), VisionUtils.scalePixels(3), 0);
		teleportEdit.setLayoutParams(teleportEditLayoutParams);
		teleportEdit.setBackgroundResource(VisionUtils.getResourceIdentifier(
				"vision_teleport_popup_search", "drawable"));
		// Padding keeps text clear of both ends of the search field; the cancel image is overlaid
		// at the right end.
		teleportEdit.setPadding(VisionUtils.scalePixels(32), VisionUtils.scalePixels(2),
				VisionUtils.scalePixels(40), 0);
		teleportEdit.setSingleLine(true);
		teleportEdit.setTextColor(0xFF4D4D4D);
		teleportEdit.setTextSize(12);
		teleportEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Id 1004 anchors the cancel image and both popup buttons.
		teleportEdit.setId(1004);
		((RelativeLayout) teleportPopup).addView(teleportEdit);

		teleportCancel = new ImageView(VisionMapsView.this);
		RelativeLayout.LayoutParams teleportCancelLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		teleportCancelLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 1004);
		teleportCancelLayoutParams.addRule(RelativeLayout.ALIGN_TOP, 1004);
		teleportCancelLayoutParams.setMargins(0, VisionUtils.scalePixels(10),
				VisionUtils.scalePixels(15), 0);
		teleportCancel.setLayoutParams(teleportCancelLayoutParams);
		teleportCancel.setBackgroundResource(VisionUtils.getResourceIdentifier(
				"vision_teleport_popup_search_cancel", "drawable"));
		((RelativeLayout) teleportPopup).addView(teleportCancel);

		teleportAddLocation = new Button(VisionMapsView.this);
		RelativeLayout.LayoutParams teleportAddLocationLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		teleportAddLocationLayoutParams.addRule(RelativeLayout.BELOW, 1004);
		teleportAddLocationLayoutParams.setMargins(VisionUtils.scalePixels(30),
				VisionUtils.scalePixels(20), 0, 0);
		teleportAddLocation.setLayoutParams(teleportAddLocationLayoutParams);
		teleportAddLocation.setBackgroundDrawable(VisionUtils
				.getStateListDrawable("vision_button_add_location"));
		((RelativeLayout) teleportPopup).addView(teleportAddLocation);

		teleportMyLocations = new Button(VisionMapsView.this);
		RelativeLayout.LayoutParams teleportMyLocationsLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		teleportMyLocationsLayoutParams.addRule(RelativeLayout.BELOW, 1004);
		teleportMyLocationsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		teleportMyLocationsLayoutParams.setMargins(0, VisionUtils.scalePixels(20),
				VisionUtils.scalePixels(30), 0);
		teleportMyLocations.setLayoutParams(teleportMyLocationsLayoutParams);
		teleportMyLocations.setBackgroundDrawable(VisionUtils
				.getStateListDrawable("vision_button_gray"));
		teleportMyLocations.setTextColor(0xFF4D4D4D);
		((RelativeLayout) teleportPopup).addView(teleportMyLocations);

		zoomOut = new Button(VisionMapsView.this);
		RelativeLayout.LayoutParams zoomOutLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Zoom buttons stack upward from the view with id 1013: zoomOut sits above it, and zoomIn
		// sits above zoomOut through id 1005.
		zoomOutLayoutParams.addRule(RelativeLayout.ABOVE, 1013);
		zoomOutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		zoomOutLayoutParams.setMargins(0, 0, VisionUtils.scalePixels(5),
				VisionUtils.scalePixels(10));
		zoomOut.setLayoutParams(zoomOutLayoutParams);
		zoomOut.setBackgroundResource(VisionUtils.getResourceIdentifier("vision_button_zoom_out",
				"drawable"));
		zoomOut.setId(1005);
		result.addView(zoomOut);

		zoomIn = new Button(VisionMapsView.this);
		RelativeLayout.LayoutParams zoomInLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		zoomInLayoutParams.addRule(RelativeLayout.ABOVE, 1005);
		zoomInLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		zoomInLayoutParams.setMargins(0, 0, VisionUtils.scalePixels(5), 0);
		zoomIn.setLayoutParams(zoomInLayoutParams);
		zoomIn.setBackgroundResource(VisionUtils.getResourceIdentifier("vision_button_zoom_in",
				"drawable"));
		result.addView(zoomIn);
		return result;
	}

}
