package com.belsanex.arcore.ar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.ar.view.VisionCornerOption;
import com.belsanex.arcore.ar.view.VisionMenuLayout;
import com.belsanex.arcore.ar.view.VisionTextView;
import com.belsanex.arcore.model.VisionAction;
import com.belsanex.arcore.model.VisionGeoPoi;
import com.belsanex.arcore.model.VisionPoi;
import com.belsanex.arcore.utils.VisionLanguage;
import com.belsanex.arcore.utils.VisionSensorManager;
import com.belsanex.arcore.utils.VisionUtils;

import java.util.List;

/**
 * This class manages the views of the AR application:
 * 
 * - Initialize the available views.
 * 
 * - Implement the action to be made when clicking the views or menu of the
 * application.
 * 
 * - Draw the messages to show and images to use for the views.
 * 
 */
public class VisionARManager {

	// IDs for each possible view in order to use the
	// verticalViews and horizontalViews arrays
	/**
	 * Floating panel view.
	 */
	protected final static int	FLOATING_PANEL		= 1;
	
	/**
	 * List of the Points of Interest.
	 */
	protected final static int	POI_LIST	= 2;
	
	/**
	 * Floating arrow view. 
	 */
	protected final static int	FLOATING_ARROW		= 3;

	/**
	 * Radar view.
	 */
	protected final static int	RADAR		= 4;

    /**
	 * Map view.
	 */
	protected final static int	MAP		= 5;

	
	// IDs for different possible actions when clicking on the screen
	/**
	 * Show the options of the action.
	 */
	protected final static int	ACTION_SHOWOPTIONS = -1;
    
	/**
	 * Show the menu to select the view to change the current one.
	 */
	protected final static int	ACTION_SHOWCHANGEVIEW= 0;


	/**
	 * Action to change the view to the selected one.
	 */
	protected final static int	ACTION_CHANGEVIEW = 1;

	/**
	 * Current selected view order.
	 */
	protected int selectedOrder = 0; 

	/**
	 * Number of views of the application.
	 */
	protected int viewsNum = 4;

	/**
	 * Table of active views to show in portrait orientation.
	 */
	protected int [] verticalViews = {FLOATING_PANEL, FLOATING_PANEL, MAP, POI_LIST};

	/**
	 * Table of active views to show in landscape orientation.
	 */  
	protected int [] horizontalViews = {FLOATING_ARROW, RADAR, MAP, POI_LIST};

	// Main activities of the application
	/** Activity for the map view. 
	 * Uses {@link VisionMapsView} by default. 
	 */
	protected Class<? extends Activity> mapsViewCall = VisionMapsView.class;

    /** Activity started for the map view.
     * Uses {@link VisionMapsView2} by default.
     */
    protected Class<? extends Activity> mapsViewCall2 = VisionMapsView2.class;

	/** Activity for the AR view. 
	 * Uses {@link VisionARView} by default. 
	 */
	protected Class<? extends Activity> aRViewCall = VisionARView.class;
  
    /** Activity for the list view. 
     * Uses {@link VisionPoiListView} by default. 
     */
    protected Class<? extends Activity> poiListViewCall = VisionPoiListView.class;

	/** Activity for the my locations view. 
	 * Uses {@link VisionMyLocations} by default. 
	 */
	protected Class<? extends Activity> myLocationsCall = VisionMyLocations.class;

	/**
	 * Content of the top left corner
	 */
	protected VisionAction topLeftAction = null; 

	/**
	 * Content of the top right corner
	 */
	protected VisionAction topRightAction = null;

	/**
	 * Content of the bottom left corner
	 */
	protected VisionAction bottomLeftAction = null;

	/**
	 * Content of the bottom right corner
	 */
	protected VisionAction bottomRightAction = null;

	// Images
	/** The image to show for the user position in the map. */
	public int myLocationImage = VisionUtils.getResourceIdentifier("vision_icon_map_marker", "drawable");

	/** The image to show for the the selected views menu options. */
	public int selectedIcon = VisionUtils.getResourceIdentifier("vision_selected_icon", "drawable");

	/** The image to show for the the no selected views menu options. */
	public int noSelectedIcon = VisionUtils.getResourceIdentifier("vision_noselected_icon", "drawable");

	/** The background image to show for the the floating panel view. */
	public int panelBackground = VisionUtils.getResourceIdentifier("vision_panel_background", "drawable");

	/** The background image to show for the the floating arrow view. */
	public int arrowBackground = VisionUtils.getResourceIdentifier("vision_arrow_background", "drawable");

	/** The background image to show for the info panels. */
	public int infoPanelBackground = VisionUtils.getResourceIdentifier("vision_infopanel_background", "drawable");

	/** The background image to show for the list items / cards of the list view. */
	public int listItemBackground = VisionUtils.getResourceIdentifier("vision_listitem_background", "drawable");

	/** The background image to show for the the radar view. */
	public int radarImage = VisionUtils.getResourceIdentifier("vision_radar", "drawable");

	/** The background image to show for the the system menu. */
	public int androidMenuBackground = VisionUtils.getResourceIdentifier("vision_menu_background", "drawable");
	
	/** The background image to show for the the system menuDropDown Left. */
	public int androidMenuLeftBackground = VisionUtils.getResourceIdentifier("vision_menu_background_left", "drawable");
	
	/** The background image to show for the the system menu DropDown Right. */
	public int androidMenuRightBackground = VisionUtils.getResourceIdentifier("visoin_menu_background_right", "drawable");
	
	/** The background image to show for the the system menu options. */
	public int androidMenuItemBackground = VisionUtils.getResourceIdentifier("vision_menuitem_background", "drawable");
	
	// Colors
    /** The background color to show for the main views. */
	public int backgroundColor = 0xFFF2F2F2;

	/** The background color to show for the messages. */
	public int messageColor = 0xBB000000;

	/** The color to show for the text of the messages. */
	public int messageTextColor = 0xFFFFFFFF;

	/** The color to show for the text of the title of the POI list. */
	public int poiListTitleTextColor = 0xFFFFFFFF;

	/** The color to show for the text of the corner buttons. */
	public int buttonTextColor = 0xFFFFFFFF;
	
	/** The background color to show for the teleport messages. */
	public int teleportMessageColor = 0xBB635A71;

	/** Controls the order of showing messages and the current shown message. */
	protected int messageState = 0;


	/**
	 * Empty constructor to create a {@link VisionARManager} element.
	 */
	public VisionARManager(){

		// Only the bottom-left corner gets a default action, which opens the view-change menu. The
		// other corners stay null, and drawCorner hides them.
		VisionAction defaultAction = new VisionAction();
		defaultAction.action = ACTION_SHOWCHANGEVIEW;
		defaultAction.title = "";
		defaultAction.icon = null;
		bottomLeftAction = defaultAction;
	}

	/**
	 * Method to do tasks when the AR View {@link VisionARView} is resumed.
	 * 
	 * @param act Current {@link Activity} activity.
	 */
	public void onVisionARViewResume(Activity act){

	}

	/**
	 * Method to call when the AR View {@link VisionARView} is paused.
	 * 
	 * @param act Current {@link Activity} activity.
	 */
	public void onVisionARViewPause(Activity act){

	}
	
	/**
	 * Method to call when the AR actvity {@link VisionARView} is destroyed.
	 * 
	 * @param act Current {@link Activity} activity.
	 */
	public void onVisionARViewDestroy(Activity act){
		
	}

	/**
	 * Method to show view specified by the parameter isVertical.
	 * @param isVertical If true show the view associated to the portrait orientation 
	 * in {@link VisionARManager#verticalViews}, if false show the view associated
	 * to the landscape orientation in {@link VisionARManager#horizontalViews}.
	 * @param context Current {@link Context}.
	 */
	protected void startView(boolean isVertical, Context context) {
		int viewId = getActiveView(isVertical);
		switch (viewId) {
			case MAP:
            // The map view starts mapsViewCall2, not mapsViewCall.
            context.startActivity(new Intent(context, mapsViewCall2));
            break;
			case POI_LIST:
			context.startActivity(new Intent(context, poiListViewCall));
			break;
			// Every id other than MAP and POI_LIST, including -1, opens the AR activity.
			default:
			context.startActivity(new Intent(context, aRViewCall));
		}
	}

	/**
	 * Checks if it is necessary to change the current view being shown and opens
	 * the new view.
	 * If required, it stops the camera also.
	 * @param isVertical If true use a view associated to the portrait orientation 
	 * set in {@link VisionARManager#verticalViews}, if false a view associated
	 * to the landscape orientation set in {@link VisionARManager#horizontalViews}
	 * @param newOrder Order of the view to show in {@link VisionARManager#verticalViews} or
	 *  {@link VisionARManager#horizontalViews}.
	 * @param cameraView The {@link VisionCameraView} object to stop the camera, if required.
	 * @param context The current {@link Context}.
	 * @return True if it's necessary to change the view, false otherwise.
	 */
	protected boolean startNextView(boolean isVertical, int newOrder, VisionCameraView cameraView, Context context){
        
        // Clear the selected POI
        VisionCore.setSelectedPoi(null);
        
		int oldViewId = getActiveView(isVertical);
		// selectedOrder is updated before the checks, so it changes even when this method returns
		// false and no activity is started.
		selectedOrder = newOrder;
		int newViewId = getActiveView(isVertical);
		// The floating panel, floating arrow and radar share the AR activity, while MAP and
		// POI_LIST each have their own. A new activity is started only when the view moves between
		// these groups, and the camera is stopped first. For example, FLOATING_ARROW to RADAR
		// returns false.
		if ( oldViewId ==  MAP && newViewId !=  MAP ) {
			if( cameraView != null )
				cameraView.stopCamera();
			startView(isVertical,context);
			return true;
		}
		else if ( oldViewId ==  POI_LIST && newViewId !=  POI_LIST ) {
			if( cameraView != null )
				cameraView.stopCamera();
			startView(isVertical,context);
			return true;

		}
		else if ( oldViewId !=  POI_LIST && oldViewId !=  MAP && ( newViewId ==  POI_LIST || newViewId ==  MAP ) ) {
			if( cameraView != null )
				cameraView.stopCamera();
			startView(isVertical,context);
			return true;
		}

		return false;
	}
	
	/**
	 * Returns the text associated to the view in the parameter {@code order}.
	 * @param order Order of the view to get the name from {@link VisionARManager#verticalViews} or
	 *  {@link VisionARManager#horizontalViews}.
	 * @return String with the lenguage text associated to the view.
	 */
	protected String getNextViewName(int order){
		// The language key is "vision_view" followed by the view id, so it depends on the numeric
		// constants above.
		return VisionLanguage.getString("vision_view" + getNextViewId(order));
	}
	
	/**
	 * Returns the id associated to the view in the parameter {@code order}.
	 * @param order Order of the view to get the id from {@link VisionARManager#verticalViews} or
	 *  {@link VisionARManager#horizontalViews}.
	 *  @return Integer with the id of the view, -1 if the order is out of range.
	 */
	protected int getNextViewId(int order){
		int viewId = -1;
		// Out-of-range orders give -1, which then builds names such as "vision_view-1". The table
		// comes from the sensor's current orientation, not from a parameter.
		if ( order < viewsNum && order >= 0 ) {
			if ( VisionSensorManager.isVertical() )
				viewId = verticalViews[order];
			else
				viewId = horizontalViews[order];
		}
			
		return viewId;
	}

	/**
	 * Checks if it is necessary to change the current view being shown because of
	 * the orientation and if so it opens the current view showing the current orientation.
	 * @param wasVertical If true use a view associated to the portrait orientation 
	 * set in {@link VisionARManager#verticalViews}, if false a view associated
	 * to the landscape orientation set in {@link VisionARManager#horizontalViews}
	 * @param context The current {@link Context}.
	 * @return True if it's necessary to change the view, false otherwise.
	 */
	protected boolean changeOrientation(boolean wasVertical, Context context){
		
		// The previous view is read from the other orientation's table at the same selectedOrder.
		// For example, at order 1, portrait FLOATING_PANEL and landscape RADAR both use the AR
		// activity, so nothing is restarted.
		int oldViewId = getActiveView(!wasVertical);
		int newViewId = getActiveView(wasVertical);
		if ( oldViewId ==  MAP && newViewId !=  MAP ) {
			startView(wasVertical,context);
			return true;
		}
		else if ( oldViewId ==  POI_LIST && newViewId !=  POI_LIST ) {
			startView(wasVertical,context);
			return true;

		}
		else if ( oldViewId !=  POI_LIST && oldViewId !=  MAP && ( newViewId ==  POI_LIST || newViewId ==  MAP ) ) {
			startView(wasVertical,context);
			return true;
		}
		
		return false;
	}

	/**
	 * Adds the menu elements when the application menu is shown.
	 * 
	 * @param v {@link LinearLayout} to add the menu items.
	 * @param act {@link Activity} which shows the menu.
	 * @param cameraView {@link VisionCameraView} with the AR view.
	 * @param orientation Current device orientation.
	 */
	public void drawApplicationMenu(LinearLayout v, Activity act, VisionCameraView cameraView, int orientation){

	}

	/**
	 * Called when the user exits the AR view, so that subclasses can handle it.
	 * 
	 * @param act {@link Activity} which shows the AR view.
	 * @param cameraView {@link VisionCameraView} with the AR view.
	 * @return false by default.
	 */
	public boolean onExitAR (Activity act, VisionCameraView cameraView){

		// Returning false means the exit was not handled here.
		return false;
	}

	/**
	 * This method returns the current active view for the given orientation.
	 * @param isVertical If true use a view associated to the portrait orientation 
	 * set in {@link VisionARManager#verticalViews}, if false a view associated
	 * to the landscape orientation set in {@link VisionARManager#horizontalViews}
	 * @return int with the current active view.
	 */
	protected int getActiveView( boolean isVertical ) {
		// No range check is made here. selectedOrder must be a valid index in both tables.
		return isVertical ?  verticalViews[selectedOrder] : horizontalViews[selectedOrder];
	}

	/**
	 * This method updates the collision height for a list of POIs. Each POI has a collision height 
	 * which displays it vertically to avoid collisions between the POIs in the sensor view.
	 * It takes as parameter the minimum angle difference to be collided the POIs.
	 * For each POI, all the previous POIs whose angle difference is within the parameter
	 * are considered, and the highest of their collision heights, incremented by 1,
	 * is assigned to the POI.
	 * @param pois List of POIs to calculate the collision height.
	 * @param minDiffAngle Minimum angle difference to be consider as collided POIs.
	 */
	public static void updateCollisionHeight( List<VisionGeoPoi> pois , int minDiffAngle ) {
		try{
			if ( pois != null && pois.size() > 0 ){
				// The first POI keeps whatever collision height it already has; each later POI is
				// compared only with the POIs before it, so the list order decides who is stacked
				// on whom.
				for(int i=1; i<pois.size(); i++){
					VisionPoi poi1 = pois.get(i);
					// Starting at -1 gives a POI with no close predecessor a height of 0 after the
					// increment below.
					int higher = -1;
					for(int j=0; j<i; j++){
						VisionPoi poi2 = pois.get(j);
						float angle = poi1.getAngle() - poi2.getAngle(); 
						// The second test handles the wrap at 0/360 degrees. For example, with
						// minDiffAngle 5, angles 359 and 2 differ by 357, which is at least 355,
						// so they count as collided.
						if( ((Math.abs( angle ) <= minDiffAngle) || (Math.abs( angle ) >= 360-minDiffAngle)) && 
							poi2.getCollisionHeight() > higher ) {
							higher = poi2.getCollisionHeight();
						}
					}
					// For example, with minDiffAngle 5, POIs at 10, 12 and 14 degrees, and the
					// first at height 0, the second gets 0+1 = 1 and the third gets max(0,1)+1 =
					// 2.
					poi1.setCollisionHeight(higher+1);
				}
			}
		} catch(Exception e){
			// Any exception stops the pass and is only printed, so POIs already processed keep
			// their new heights and the rest keep their old ones.
			e.printStackTrace();
		}
	}

	/**
	 * Allows to customized the action to be produced when the user press something that is
	 * in the options linear layout of the aplication menu.
	 * 
	 * @param item {@link VisionMenuLayout} of the menu.
	 * @param activity {@link Activity} which items are shown in the previous stage.
	 * @param cameraView {@link VisionCameraView} with the AR view.
	 * @return false by default.
	 */
	public boolean onAndroidMenu(VisionMenuLayout item, Activity activity, VisionCameraView cameraView) {

		// Returning false means the menu item was not handled here.
		return false;
	}

	/**
	 * Adds the vision renderer to use to show the augmented reality objects over
	 * the camera view.
	 * 
	 * @param act {@link VisionARView} to be used by the renderer.
	 * @return {@link VisionARRenderer} to use by the AR view.
	 */
	public VisionARRenderer getRenderer(VisionARView act){
		
		// A new renderer is created on every call. Subclasses can override this to supply their
		// own.
		return new VisionARRenderer(act);
	}
	
	/**
	 * This method starts the AR view.
	 * 
	 * @param context Initial {@link Context} from which the AR view is started.
     */
	public void startAR(Context context){		
		// The starting view follows the sensor's current orientation and the current
		// selectedOrder.
		startView(VisionSensorManager.isVertical(), context);
	}
	
	/**
	 * Informs if the current view can be teleported through using a click or not.
	 * Some times it is necessary to select a POI or do another action in the screen
	 * and it is needed not to teleport when the click on the view is produced.
	 * 
	 * @return true if the teleport can be done by using a click on the current view,
	 * false otherwise.
	 */
	public boolean canBeTeleported(){
		// Always true here. Subclasses return false while a click must select a POI instead of
		// teleporting.
		return true;
	}

	/**
	 * This method performs the action of a corner or of one of its options.
	 * 
	 * @param vaction Current action.
	 * @param actionOrder Order of the current action.
	 * @param dropDown Current {@link LinearLayout} for the corner menu to show all the possibilities.
	 * @param left If true, left corner. False, right corner.
	 * @param top If true, top corner. False, bottom corner.
	 * @param orientation Current device orientation.
	 * @param cameraView Current {@link VisionCameraView} with the AR view of the application.
	 * @param act Current {@link VisionARActivity}.
	 * @return {@link Boolean} saying if the action was handled.
	 */
	protected boolean doAction(final VisionAction vaction, final int actionOrder, final LinearLayout dropDown, 
			 final boolean left, final boolean top, final int orientation, final VisionCameraView cameraView, final VisionARActivity act){
		
		switch(vaction.action){
			case ACTION_SHOWCHANGEVIEW:
			case ACTION_SHOWOPTIONS:
				// Both menu actions toggle the dropdown. Passing "not GONE" as show makes animate
				// hide a dropdown that is open and open one that is hidden.
				animate( act, dropDown, left, top, orientation, dropDown.getVisibility() !=  View.GONE);
				break;
			case ACTION_CHANGEVIEW:
				// Any orientation other than BOTTOM picks the portrait table. If a new activity was
				// started, this one is finished; otherwise the corners are redrawn so they show
				// the new selection.
				if( startNextView( orientation != VisionSensorManager.BOTTOM , actionOrder, cameraView, act) )
					act.finish();
				else
					act.updateCorners(orientation);
				break;
			default:
				// Unknown action codes return false so the caller can handle them.
				return false;
		}
		return true;
	}

	/**
	 * This method animates the dropDown menu
	 * 
	 * @param act Current {@link VisionARActivity}.
	 * @param v Current {@link View}.
	 * @param left If true, left corner. False, right corner.
	 * @param top If true, top corner. False, bottom corner.
	 * @param orientation Current device orientation.
	 * @param show If true, hide the view; if false, show it and hide the other open dropdowns.
	 */
	protected void animate(VisionARActivity act, final View v, final boolean left, final boolean top, final int orientation, final boolean show){
		// Opening a dropdown first closes any other open one. Each condition excludes only the
		// corner being opened. The recursive calls pass show=true, so they never recurse again.
		if( !show) {
			if( !left || !top ) {
				if( act.topLeftCornerDropdown.getVisibility() == View.VISIBLE )
					animate(act, act.topLeftCornerDropdown , true, true, orientation, true);
			}
			if( left || !top ) {
				if( act.topRightCornerDropdown.getVisibility() == View.VISIBLE )
					animate(act, act.topRightCornerDropdown, false, true, orientation, true);
			}
			if( left || top ) {
				if( act.bottomRightCornerDropdown.getVisibility() == View.VISIBLE )
					animate(act, act.bottomRightCornerDropdown, false, false, orientation, true);
			}
			if( !left || top ) {
				if( act.bottomLeftCornerDropdown.getVisibility() == View.VISIBLE )
					animate(act, act.bottomLeftCornerDropdown, true, false, orientation, true);
			}
		}
		

        int  fromXType = Animation.RELATIVE_TO_SELF, toXType = Animation.RELATIVE_TO_SELF,
        			fromYType = Animation.RELATIVE_TO_SELF, toYType = Animation.RELATIVE_TO_SELF;
        float fromXDelta = 0, toXDelta = 0, fromYDelta = 0, toYDelta = 0;
        
        // In LEFT orientation the slide runs along Y with the signs reversed: left dropdowns hide
        // toward +1, right ones toward -1.
        if (orientation == VisionSensorManager.LEFT){
        	if(left & show){
        		fromYDelta = 0;
        		toYDelta = 1;
        	} else if (left & !show){
				fromYDelta = 1;
        		toYDelta = 0;
        	} else if (!left & show){
        		fromYDelta = 0;
        		toYDelta = -1;
        	} else if (!left & !show){            		
				fromYDelta = -1;
        		toYDelta = 0;
        	}
        } else if (orientation == VisionSensorManager.RIGHT){
        	// Here show=true means hide. On this axis left corners slide toward -1 and right
        	// corners toward +1. For example, a left dropdown hides from 0 to -1 and opens from -1
        	// to 0, and a right one hides from 0 to 1 and opens from 1 to 0.
        	fromYDelta = ( left ^ show ) ? -1 : 0;
        	if(!left) fromYDelta++;
        	toYDelta = (fromYDelta == 0) ? -1 : 0;
        	if(!left) toYDelta = 1 - fromYDelta;
        }  else {
        	// Orientations other than RIGHT and LEFT use the same rule as RIGHT on the X axis.
        	fromXDelta = ( left ^ show ) ? -1 : 0;
        	if(!left) fromXDelta++;
        	toXDelta = (fromXDelta == 0) ? -1 : 0;
        	if(!left) toXDelta = 1 - fromXDelta;
        }
        
        Animation animation = new TranslateAnimation(fromXType, fromXDelta, toXType, toXDelta, fromYType, fromYDelta, toYType, toYDelta);
        
        animation.setDuration(500);
        
        //Start Offset
        animation.setStartOffset(0);
        
        
        animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				// An opening dropdown becomes visible as the slide starts, and a closing one is
				// set to GONE only at the end, so it stays visible while it slides out.
				if(!show) v.setVisibility(View.VISIBLE);
			}
			
			public void onAnimationRepeat(Animation animation) {				
			}
			
			public void onAnimationEnd(Animation animation) {
				if(show) v.setVisibility(View.GONE);
			}
		});
        v.startAnimation(animation);
	}

	/** 
	 * This method draws the corner of the VisionARActivity
	 * 
	 * @param vcaction Current {@link VisionAction}.
	 * @param view {@link View}.
	 * @param icon {@link ImageView}.
	 * @param title {@link TextView}.
	 * @param dropDown Current {@link LinearLayout} for the corner menu to show all the possibilities.
	 * @param orientation Current device orientation.
	 * @param left If true, left corner. False, right corner.
	 * @param top If true, top corner. False, bottom corner.
	 * @param cameraView Current {@link VisionCameraView} with the AR view of the application.
	 * @param act Current {@link VisionARActivity}.
	 */
	public void drawCorner(final VisionAction vcaction, final View view, final ImageView icon, final TextView title, 
			final LinearLayout dropDown, final int orientation, final boolean left, final boolean top ,final VisionCameraView cameraView, final VisionARActivity act){

		// The dropdown is emptied and hidden first so repeated calls do not stack duplicate
		// options.
		dropDown.setVisibility(View.GONE);
		dropDown.removeAllViews();
		
		if( vcaction == null ){
			view.setVisibility( View.GONE );
		}else{
			view.setVisibility( View.VISIBLE );
			view.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// A click on the corner itself passes -1 as the order. Only ACTION_CHANGEVIEW
					// uses the order.
					doAction(vcaction, -1, dropDown, left, top, orientation, cameraView, act);

				}
			});

			String titleToShow = "";

			if( vcaction.action == ACTION_SHOWCHANGEVIEW  ){
				
				int nextViewId = -1; 
				Drawable background = null;
				
				// The corner shows the view currently selected, using the icon
				// "vision_icon_menu_v" plus its id.
				nextViewId = getNextViewId(selectedOrder);
				background = view.getContext().getResources().getDrawable(
						VisionUtils.getResourceIdentifier("vision_icon_menu_v" + nextViewId, "drawable"));
							
				// LEFT rotates icons by -90 degrees and RIGHT by +90. Other
				// orientations leave them unrotated.
				if ( orientation == VisionSensorManager.LEFT )
					background = VisionUtils.rotateDrawable(background, -90);
				if ( orientation == VisionSensorManager.RIGHT )
					background = VisionUtils.rotateDrawable(background, 90);
				
				titleToShow = getNextViewName(selectedOrder);
				icon.setImageDrawable(background);

				title.setTextColor(buttonTextColor);
				title.setText(titleToShow);

				for ( int i=0; i < viewsNum; i++ )
				{	 
					// nextViewId is overwritten inside the loop, so each order is compared only
					// with the id last assigned. For example, with the portrait table and
					// selectedOrder 0, order 1 (also FLOATING_PANEL) is skipped, and MAP and
					// POI_LIST are added.
					if ( i != selectedOrder && getNextViewId(i) != nextViewId ) {
						VisionCornerOption vo = new VisionCornerOption(act, orientation);
						ImageView image = vo.image;
						TextView text = vo.text;

						nextViewId = getNextViewId(i);
						background = act.getResources().getDrawable(
								VisionUtils.getResourceIdentifier("vision_icon_menu_v" + nextViewId, "drawable"));

						if ( orientation == VisionSensorManager.LEFT ) {
							background = VisionUtils.rotateDrawable(background, -90);
							((VisionTextView)text).setTextOrientation(orientation);
							// In LEFT orientation options are inserted at the front, so they appear
							// in reverse order.
							dropDown.addView(vo, 0);
						}
						else if ( orientation == VisionSensorManager.RIGHT ) {
							background = VisionUtils.rotateDrawable(background, 90);
							((VisionTextView)text).setTextOrientation(orientation);
							dropDown.addView(vo);
						}
						else
							dropDown.addView(vo);

						titleToShow = getNextViewName(i);
						image.setImageDrawable(background);
						text.setTextColor(buttonTextColor);
						text.setText(titleToShow);

						final VisionAction actionAux = new VisionAction();
						actionAux.action = ACTION_CHANGEVIEW;
						final int ii = i;

						vo.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								// ii is the table order, so ACTION_CHANGEVIEW switches to the view
								// at that position.
								doAction(actionAux, ii, dropDown, left, top, orientation, cameraView, act);
							}
						});
					}
				}
			}
			else {
				// A corner action with no icon hides the icon view. An empty translated title
				// hides the title.
				if (vcaction.icon != null) {
					Drawable background = vcaction.icon.getImage(null, false, true, false);
					if ( orientation == VisionSensorManager.LEFT )
						background = VisionUtils.rotateDrawable(background, -90);
					else if ( orientation == VisionSensorManager.RIGHT )
						background = VisionUtils.rotateDrawable(background, 90);

					icon.setImageDrawable(background);
				} else {
					icon.setVisibility( View.GONE );
				}

				titleToShow = VisionLanguage.getString(vcaction.title);
				if(titleToShow.equalsIgnoreCase("") ){
					title.setVisibility( View.GONE );
				}else{
					title.setTextColor(buttonTextColor);
					title.setText(titleToShow);
				}

				if( vcaction.action == ACTION_SHOWOPTIONS  ){

					// options must be non-null for ACTION_SHOWOPTIONS. Each option runs its own
					// action with its index as the order.
					for( int i=0; i<vcaction.options.size(); i++){

						VisionCornerOption vo = new VisionCornerOption(act, orientation);
						ImageView image = vo.image;
						TextView text = vo.text;

						if( vcaction.options.get(i).icon != null){
							Drawable background = vcaction.options.get(i).icon.getImage(null, false, true, false);
							if ( orientation == VisionSensorManager.LEFT )
								background = VisionUtils.rotateDrawable(background, -90);
							else if ( orientation == VisionSensorManager.RIGHT )
								background = VisionUtils.rotateDrawable(background, 90);
							image.setImageDrawable(background);
						}

						if ( orientation == VisionSensorManager.LEFT ) {
							((VisionTextView)text).setTextOrientation(orientation);
							dropDown.addView(vo, 0);
						}
						else if ( orientation == VisionSensorManager.RIGHT ) {
							((VisionTextView)text).setTextOrientation(orientation);
							dropDown.addView(vo);
						}
						else
							dropDown.addView(vo);

						text.setTextColor(buttonTextColor);
						text.setText(VisionLanguage.getString(vcaction.options.get(i).title));
						// Options whose translated title is empty keep only the icon.
						if(text.getText().toString().equalsIgnoreCase("") ){
							text.setVisibility( View.GONE );
						}

						final int ii = i;

						vo.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								doAction(vcaction.options.get(ii), ii, dropDown, left, top, orientation, cameraView, act);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Updates the current message to show in the {@link VisionARActivity}.
	 * Indicates if the application uses teleport or not.
	 * @param act The {@link VisionARActivity} to show the message.
	 * @param poisSize The number of POIs showed in AR.
	 */
	public void updateMessage(VisionARActivity act, int poisSize) {

		// Messages cycle on each call. Without teleport the cycle is 0,1,2, so state 3 is never
		// reached. With teleport it is 0,1,2,3.
		if ( !VisionCore.core.configuration.IsTeleported() )
			messageState = ( messageState + 1 ) % 3;//So that only show the name in case of teleport
		else
			messageState = ( messageState + 1 ) % 4;

		Location loc = VisionCore.getLocation();

		switch (messageState) {
			case 0:{
				if(!VisionCore.core.model.isLoadingPois()) 
					act.setMessage( poisSize + " " + VisionLanguage.getString("vision_pois_found") );
				else
					act.setMessage( VisionLanguage.getString("vision_loading") );
			}
			break;
			case 1:{
				// With no location, "..." stands in for the accuracy.
				if( loc == null )
					act.setMessage( VisionLanguage.getString("vision_gps_error") + " ..." );
				else
					act.setMessage( VisionLanguage.getString("vision_gps_error") + 
							VisionUtils.getDistanceToString( loc.getAccuracy() ) );
			}
			break;
			case 2:{
				if( VisionCore.core.configuration.IsTeleported() )
					act.setMessage( VisionLanguage.getString("vision_teleport_on") );
				else
					act.setMessage( VisionLanguage.getString("vision_teleport_off") );
			}
			break;
			case 3:{
				String name = VisionCore.core.configuration.getTeleportName();
				// The first else belongs to the location check and the second to the name check.
				// Without a name, coordinates are shown only for a location whose latitude is at
				// least -180.
				if(name.equalsIgnoreCase(""))
					if(loc != null && loc.getLatitude() >= -180)
						act.setMessage( VisionLanguage.getString("vision_teleported_to") + " " + 
											(float)loc.getLatitude() + "," + (float)loc.getLongitude() );
					else
						act.setMessage( VisionLanguage.getString("vision_no_teleported_to") );
				else
					act.setMessage( VisionLanguage.getString("vision_teleported_to") + " " + name );
			}
		}
	}
	
	/**
	 * Returns the prefix used in the image resources path.
	 * @return Prefix string, empty if it is not set.
	 */
	public String getPrefixForImages(){
		SharedPreferences pref;
		// The getter and setter must use the same preference file "ARCORE" and key
		// "prefix_for_images". With nothing stored, the result is an empty string.
		pref = VisionCore.core.appContext.getSharedPreferences("ARCORE", Context.MODE_PRIVATE);
		return pref.getString("prefix_for_images", "");
	}

	/**
	 * Sets the prefix used in the images path and reloads the image resources.
	 * @param prefix Prefix string.
	 */
	public void setPrefixForImages(String prefix){
		SharedPreferences pref;
		try {
			pref = VisionCore.core.appContext.getSharedPreferences("ARCORE", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("prefix_for_images", prefix);
			// commit writes synchronously, so the new prefix is stored before the ids below are
			// looked up again.
			edit.commit();
		} catch(Exception e){
			e.printStackTrace();
		}
		// The lookups run even if saving failed, and every id is recomputed so that anything
		// depending on the stored prefix sees the new value.
		myLocationImage = VisionUtils.getResourceIdentifier("vision_icon_map_marker", "drawable");
		selectedIcon = VisionUtils.getResourceIdentifier("vision_selected_icon", "drawable");
		noSelectedIcon = VisionUtils.getResourceIdentifier("vision_noselected_icon", "drawable");
		panelBackground = VisionUtils.getResourceIdentifier("vision_panel_background", "drawable");
		arrowBackground = VisionUtils.getResourceIdentifier("vision_arrow_background", "drawable");
		infoPanelBackground = VisionUtils.getResourceIdentifier("vision_infopanel_background", "drawable");
		listItemBackground = VisionUtils.getResourceIdentifier("vision_listitem_background", "drawable");
		radarImage = VisionUtils.getResourceIdentifier("vision_radar", "drawable");
		androidMenuBackground = VisionUtils.getResourceIdentifier("vision_menu_background", "drawable");
		androidMenuLeftBackground = VisionUtils.getResourceIdentifier("vision_menu_background_left", "drawable");
		androidMenuRightBackground = VisionUtils.getResourceIdentifier("visoin_menu_background_right", "drawable");
		androidMenuItemBackground = VisionUtils.getResourceIdentifier("vision_menuitem_background", "drawable");
	}
}
