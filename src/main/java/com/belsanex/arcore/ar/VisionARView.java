/*
 * Stacks three layers in a FrameLayout: the camera view, the GL renderer and a RelativeLayout
 * overlay that loadLayout fills. loadLayout, drawRadar and drawInfoPanel hand their work to
 * runOnUiThread. updateRadar and updateMiniRadar only pass data on and call postInvalidate, so the
 * renderer can call all of them from its own thread. Each rebuild replaces the radar, miniRadar
 * and infoPanel fields with new views. The lifecycle hooks start and stop the resource listeners,
 * the renderer and the camera, and report each step to the AR manager.
 */
package com.belsanex.arcore.ar;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belsanex.arcore.VisionConfiguration;
import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.model.VisionGeoPoi;
import com.belsanex.arcore.utils.VisionSensorManager;
import com.belsanex.arcore.utils.VisionUtils;

import java.util.List;

/**
 * The AR screen: the camera preview under the translucent OpenGL view (VisionARRenderer). The
 * renderer draws a panel or an arrow per POI and calls back here for the layout, the radars and
 * the info panel, often from the GL thread, so the views change on the UI thread.
 */
public class VisionARView extends VisionARActivity {

	/** OpenGL view over the camera */
	protected VisionARRenderer renderer;

	/** Views over the renderer, rebuilt by loadLayout */
	protected RelativeLayout overlay;

	/** Radar of the panel view (mini) and of the radar view (big) */
	protected VisionRadar miniRadar;
	/**
	 * Both radars are replaced on every buildLayout, so a reference kept from before a rebuild
	 * points at a view that is no longer on screen.
	 */
	protected VisionRadar radar;

	/** Holder of the POI info panel, under the big radar */
	protected LinearLayout infoPanel;

	/** Orientation of the current layout, 0 to 3 as VisionSensorManager gives it */
	protected int orientation = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Children draw in the order they are added. The camera is at the bottom, the renderer is
		// in the middle and the overlay is on top, so the overlay gets touches first.
		FrameLayout root = new FrameLayout(this);
		camera = VisionCameraView.getCamera(this);
		root.addView(camera);
		renderer = VisionCore.core.ar.getRenderer(this);
		// The translucent GL surface sits over the camera surface
		renderer.setZOrderMediaOverlay(true);
		root.addView(renderer);
		overlay = new RelativeLayout(this);
		root.addView(overlay);
		setContentView(root);

		// A device that is not upright shows the horizontal views, whatever side it was last
		// held on.
		loadLayout(VisionSensorManager.isVertical() ? VisionSensorManager.getOrientation() : VisionSensorManager.BOTTOM, false);
	}

	/**
	 * Builds the screen for an orientation: 0 to 3 are VisionSensorManager's TOP, BOTTOM, RIGHT
	 * and LEFT.
	 * @param orientation The device orientation
	 * @param poiSelected True when the renderer has just selected a POI in the arrow view, which
	 * it then draws as the big arrow; the layout is built the same way.
	 */
	public void loadLayout(final int orientation, boolean poiSelected) {
		// runOnUiThread runs the build at once when called on the UI thread and queues it
		// otherwise. Either way, buildLayout only ever touches views from the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				buildLayout(orientation);
			}
		});
	}

	/**
	 * Must run on the UI thread. It clears the overlay and recreates every view in it, so calling
	 * it again for the same orientation gives a fresh, identical layout.
	 */
	protected void buildLayout(int orientation) {
		this.orientation = orientation;
		// Clearing first keeps views from piling up when the layout is rebuilt after a change of
		// orientation.
		overlay.removeAllViews();

		// Message bar, application menu and corners
		addMessageBar(overlay);
		addCorners(overlay);
		// Only RIGHT and LEFT change the dropdowns. For TOP and BOTTOM they keep the orientation
		// they already have.
		if (orientation == VisionSensorManager.RIGHT || orientation == VisionSensorManager.LEFT) {
			// The corner options stand on the side edges, one below the other
			topLeftCornerDropdown.setOrientation(LinearLayout.VERTICAL);
			topRightCornerDropdown.setOrientation(LinearLayout.VERTICAL);
			bottomLeftCornerDropdown.setOrientation(LinearLayout.VERTICAL);
			bottomRightCornerDropdown.setOrientation(LinearLayout.VERTICAL);
		}
		VisionCore.core.ar.drawApplicationMenu(applicationMenu, this, camera, orientation);

		// Radars, on the configured side
		int side = VisionCore.core.configuration.getRadarPosition() == VisionConfiguration.RADAR_POSITION_LEFT
				? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT;

		miniRadar = new VisionRadar(this);
		RelativeLayout.LayoutParams miniParams = new RelativeLayout.LayoutParams(
				VisionUtils.scalePixels(70), VisionUtils.scalePixels(70));
		// The mini radar hangs below the view with id 1010 when the radar is on the left, and
		// below 1011 when it is on the right, on the same side as the big radar.
		miniParams.addRule(RelativeLayout.BELOW, side == RelativeLayout.ALIGN_PARENT_LEFT ? 1010 : 1011);
		miniParams.addRule(side);
		miniRadar.setLayoutParams(miniParams);
		miniRadar.setVisibility(View.GONE);
		overlay.addView(miniRadar);

		radar = new VisionRadar(this);
		radar.setBig();
		RelativeLayout.LayoutParams radarParams = new RelativeLayout.LayoutParams(
				radar.width + 2 * radar.x, radar.width + 2 * radar.y);
		radarParams.addRule(RelativeLayout.BELOW, 1001);
		radarParams.addRule(side);
		radar.setLayoutParams(radarParams);
		// Id 1020 is what the info panel's BELOW rule points at.
		radar.setId(1020);
		radar.setVisibility(View.GONE);
		overlay.addView(radar);

		// Info panel of the selected or nearest POI, under the big radar
		infoPanel = new LinearLayout(this);
		RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		infoParams.addRule(RelativeLayout.BELOW, 1020);
		infoPanel.setLayoutParams(infoParams);
		infoPanel.setOrientation(LinearLayout.VERTICAL);
		overlay.addView(infoPanel);

		// Android menu, on the side the device is held
		LinearLayout menuView;
		// RIGHT and LEFT get their own menus. TOP, BOTTOM and any other value get loadMenu.
		if (orientation == VisionSensorManager.RIGHT)
			menuView = loadMenuRight();
		else if (orientation == VisionSensorManager.LEFT)
			menuView = loadMenuLeft();
		else
			menuView = loadMenu();
		// The menu is added last and fills the whole overlay, so it lies above every other overlay
		// view.
		overlay.addView(menuView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		// Runs after every view exists, with the orientation just stored in the field.
		updateCorners(orientation);
	}

	/**
	 * Shows the big radar (radar view), the mini radar (panel view) or none (arrow view)
	 */
	public void drawRadar(final boolean big, final boolean mini) {
		// The two flags are independent. Both true shows both radars, and both false hides both.
		runOnUiThread(new Runnable() {
			public void run() {
				radar.setVisibility(big ? View.VISIBLE : View.GONE);
				miniRadar.setVisibility(mini ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * There is no thread hop here: postInvalidate may be called off the UI thread and makes the
	 * redraw happen on it. The radar also gets the current layout orientation.
	 */
	public void updateMiniRadar(List<VisionGeoPoi> pois) {
		miniRadar.setPois(pois);
		miniRadar.setOrientation(orientation);
		miniRadar.postInvalidate();
	}

	/**
	 * Same as updateMiniRadar, plus the touched POIs that the big radar draws apart.
	 */
	public void updateRadar(List<VisionGeoPoi> pois, List<VisionGeoPoi> touchedPois) {
		radar.setPois(pois);
		radar.setTouchedPois(touchedPois);
		radar.setOrientation(orientation);
		radar.postInvalidate();
	}

	/**
	 * Top of the big radar, which the renderer's radar tap test subtracts
	 */
	public int getRadarTopY() {
		// Reads whichever radar the last rebuild made.
		return radar.getTopY();
	}

	/**
	 * Shows a POI info panel, or none for null
	 */
	public void drawInfoPanel(final View panel) {
		// Clearing first means at most one panel is shown at a time, and null simply leaves the
		// holder empty.
		runOnUiThread(new Runnable() {
			public void run() {
				infoPanel.removeAllViews();
				if (panel != null)
					infoPanel.addView(panel);
			}
		});
	}

	@Override
	public void onResume() {
		// The listeners start before the renderer resumes, and the manager hears about the resume
		// last.
		super.onResume();
		VisionCore.startResourceListeners();
		renderer.onResume();
		VisionCore.core.ar.onVisionARViewResume(this);
	}

	@Override
	public void onPause() {
		// Pausing runs in the reverse order of onResume: manager, renderer, camera, listeners, and
		// super last.
		VisionCore.core.ar.onVisionARViewPause(this);
		renderer.onPause();
		camera.stopCamera();
		VisionCore.stopResourceListeners();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The manager is told before the activity's own teardown runs.
		VisionCore.core.ar.onVisionARViewDestroy(this);
		super.onDestroy();
	}
}
