package com.belsanex.arcore.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.opengl.GLUtils;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.ar.VisionTextureManager;
import com.belsanex.arcore.utils.VisionUtils;

import java.io.Serializable;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class VisionGeoPoi extends VisionPoi implements Serializable
{
	
	/**
	 * UID serializable
	 */
	private static final long serialVersionUID = 1L;
	
	//***** POI DATA *****//
	
	//Title
	protected String title = "";
	
	//Subtitle
	protected String subtitle = "";
	
	//Text
	protected String text = "";
	
	//Web link
	protected String web = "";
	
	//Email
	protected String email = "";
	
	//Telephone number
	protected String phone = "";
	
	//Video
	protected String video = "";
	
	//Images list
	protected Vector<VisionImage> images = new Vector<VisionImage>();
	
	//Icons list
	protected Vector<VisionImage> icons = new Vector<VisionImage>();
	
	//Audios list
	protected Vector<VisionAudio> audios = new Vector<VisionAudio>();
	
	//Categories list
	protected Vector<VisionCategory> categories = new Vector<VisionCategory>();
	
	//POI order
	protected int order = 0;
	
	public VisionGeoPoi()
	{
		
	}
	
	/**
	 * Flattens each category together with its ancestors, root first. Only chains added for
	 * earlier categories are checked for duplicates. Example: [A, B], both children of R, gives
	 * [R, A, B], because R is skipped on B's walk. The walk still goes all the way to the root
	 * after meeting a known ancestor. Each entry in categories must be non-null.
	 */
	public Vector<VisionCategory> getCategoriesTree()
	{
		//Categories list result
		Vector<VisionCategory> categoriesList = new Vector<VisionCategory>();
		
		//Get poi categories list
		for(int i=0;i<categories.size();i++)
		{
			//Get current category
			VisionCategory actualCategory = categories.get(i);
			
			//Temp list
			Vector<VisionCategory> categoryList = new Vector<VisionCategory>();
			
			//Get all parent categories
			do
			{
				//Check if the category already exists
				if(VisionModelManager.searchCategoryById(categoriesList, actualCategory.getId(), false)==null)
					categoryList.add(0, actualCategory);
				
				//Get parent category
				actualCategory = actualCategory.getParent();
				
			}while(actualCategory!=null);
			
			//Add category
			categoriesList.addAll(categoryList);
		}
		
		return categoriesList;
	}
	
	/**
	 * A POI is shown if any of its categories, or any ancestor of them, is selected. With no
	 * categories it is never shown.
	 */
	@Override
	public boolean canBeShown()
	{
		//POI visibility value
		boolean visible = false;
		
		//Check categories of the POI
		Vector<VisionCategory> categories = getCategoriesTree();
		for(int i=0; i<categories.size() && !visible; i++)
		{
			visible = categories.get(i).isSelected();
		}
		
		return visible;
	}
	
	
	
	//***** TEXTURES OPENGL *****//
	
	@Override
	public void drawArrowTexture(GL10 gl, Context context)
	{
		// Rebuilds only when no texture slot exists yet or a redraw was requested. The
		// updateTexture flag is shared with drawPanelTexture, so whichever of the two runs first
		// clears it.
		if(arrowTextureIndex==-1 || updateTexture)
		{
			updateTexture = false;
			
			if(arrowTextureIndex==-1)
			{
				//Update texture
				arrowTextureIndex = VisionTextureManager.updateTextureId(this, gl);
			}
			
			//Layout component to interactive button
			LinearLayout layout = getArrowTextureLayout(context);
			
			//Create cache bitmap
			// Same size as the layout's hand-set 256x128 bounds. Both sides are powers of two, as
			// OpenGL ES 1.x textures require.
			Bitmap bitmap = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
			layout.draw(new Canvas(bitmap));
			layout = null;
			
			//Link with OpenGL texture
			gl.glBindTexture(GL10.GL_TEXTURE_2D, VisionTextureManager.getTexture(arrowTextureIndex));
			
			//Texture filters
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			// Nearest filtering when shrinking and linear when enlarging the label texture.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
			
			//Set bitmap in OpenGL texture
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			// texImage2D has already uploaded the pixels to OpenGL, so the bitmap can be released
			// here.
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Builds a view tree that is never attached to a window and never measured. Every child is
	 * placed by its own layout() call in raw pixels of the 256x128 texture bitmap, so LayoutParams
	 * here do not position anything.
	 */
	public LinearLayout getArrowTextureLayout(Context context)
	{
		
		//Get screen density
		float sd = VisionCore.core.configuration.getScreenDensity();
		
		//Create layout
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(256, 128));
		layout.setPadding(16, 32, 16, 8);
		layout.setBackgroundDrawable(getArrowBackground(context));
		// Hand-set bounds are needed because draw() on an unattached view uses whatever bounds it
		// has, which would otherwise be empty.
		layout.layout(0, 0, 256, 128);
		
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.HORIZONTAL);
		panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 40));
		// Bounds match the parent's left and top padding (16, 32). That leaves a 216x40 row for
		// the icons and the distance.
		panel.layout(16, 32, 232, 72);
		layout.addView(panel);
		
		LinearLayout icons = new LinearLayout(context);
		icons.setOrientation(LinearLayout.HORIZONTAL);
		icons.setLayoutParams(new LinearLayout.LayoutParams(110, 25));
		icons.layout(0, 0, 110, 25);
		panel.addView(icons);
		
		TextView text = new TextView(context);
		text.setText(VisionUtils.getDistanceToString(distance));
		// Starts at x=110, just right of the 110-wide icon strip.
		text.layout(110, 0, 240, 40);
		text.setTextColor(Color.WHITE);
		// Text size is in sp, which Android scales by density. Dividing by density keeps it near
		// 20 bitmap pixels. The int cast truncates: density 1.5 gives 13sp, or 19.5px.
		text.setTextSize((int)(20/sd));
		panel.addView(text);
		
		text = new TextView(context);
		text.setLayoutParams(new LinearLayout.LayoutParams(180, LinearLayout.LayoutParams.WRAP_CONTENT));
		text.setTextColor(Color.WHITE);
		text.setTextSize((int)(20/sd));
		text.setMaxLines(2);
		text.setText(title);
		// The title sits below the 32..72 row. Two lines at about 20px fit within the 128px
		// height.
		text.layout(16, 55, 196, 120);
		layout.addView(text);
		
		if(categories!=null && categories.size()>0)
		{
			//Padding
			int cont = 0;
			for(int i=0;i<categories.size();i++)
			{
				//Create icon
				if(categories.get(i).getIcon()!=null && categories.get(i).getIcon().getImage(null, true, false, true) != null)
				{
					//Create icon
					ImageView image = new ImageView(context);
					image.setLayoutParams(new ViewGroup.LayoutParams(25, 25));
					image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					image.setImageDrawable(categories.get(i).getIcon().getImage(null, true, false, true));
					icons.addView(image);
					// Icons are placed left to right only for categories whose icon resolves, so
					// skipped categories leave no gap. The right edge is 28*cont+25. Example: cont
					// 0 spans 0..25 and cont 1 spans 25..53. The strip is 110 wide.
					image.layout(25*cont, 0, 28*(cont+1) - 3 ,25);
					cont ++;
				}
			}
		}
		return layout;
	}
	
	@Override
	public View drawInfoPanel(Context context)
	{
		//Create panel
		LinearLayout panel = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(VisionUtils.scalePixels(10), VisionUtils.scalePixels(20), VisionUtils.scalePixels(10), 0);
		panel.setLayoutParams(params);
		panel.setOrientation(LinearLayout.HORIZONTAL);
		panel.setGravity(Gravity.CENTER_VERTICAL);
		panel.setPadding(VisionUtils.scalePixels(10), 0, VisionUtils.scalePixels(10), VisionUtils.scalePixels(20));
		panel.setBackgroundDrawable(getInfoPanelBackground(context));
		
		//Category icon
		ImageView categoryIcon = new ImageView(context);
		categoryIcon.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(30), VisionUtils.scalePixels(30)));
		categoryIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		panel.addView(categoryIcon);
		
		//Category icon
		Vector<VisionCategory> categories = getCategories();
		// Uses the icon of the first category that has one. If none resolves,
		// setImageDrawable(null) leaves the icon view empty.
		if(categories!=null && categories.size()>0)
		{
			Drawable icon = null;
			
			//Get icon
			for(int i=0; i<categories.size() && icon==null; i++)
			{
				if(categories.get(i).getIcon()!=null)
					icon = categories.get(i).getIcon().getImage(context, true, false, true);
			}
			
			//Set icon
			categoryIcon.setImageDrawable(icon);
		}
		
		//Title
		TextView poiTitle = new TextView(context);
		// Zero width with weight 1 makes the title take the leftover width and ellipsize, so the
		// distance and the arrow stay visible.
		poiTitle.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		poiTitle.setTextColor(Color.BLACK);
		poiTitle.setTextSize(15);
		poiTitle.setTypeface(Typeface.DEFAULT_BOLD);
		poiTitle.setSingleLine(true);
		poiTitle.setEllipsize(TextUtils.TruncateAt.END);
		poiTitle.setPadding(VisionUtils.scalePixels(5), 0, 0, 0);
		// Title and subtitle are parsed as HTML, so markup in the data is rendered rather than
		// shown literally.
		poiTitle.setText(Html.fromHtml(title));
		panel.addView(poiTitle);
		
		//Distance
		TextView distanceText = new TextView(context);
		LinearLayout.LayoutParams distanceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		distanceParams.setMargins(VisionUtils.scalePixels(5), 0, 0, 0);
		distanceText.setLayoutParams(distanceParams);
		distanceText.setTextColor(0xff333333);
		distanceText.setText(VisionUtils.getDistanceToString(distance));
		panel.addView(distanceText);
		
		//Arrow
		ImageView arrow = new ImageView(context);
		LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		arrowParams.setMargins(VisionUtils.scalePixels(5), 0, 0, 0);
		arrow.setLayoutParams(arrowParams);
		arrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		arrow.setBackgroundResource(VisionUtils.getResourceIdentifier("vision_icon_arrow_ar", "drawable"));
		panel.addView(arrow);
		
		return panel;
	}

	/**
	 * The convertView argument is always replaced by a new row, so rows are never recycled.
	 */
	@Override
	public View drawListItem(Context context, View convertView)
	{	
		convertView = new LinearLayout(context);
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		convertView.setPadding(VisionUtils.scalePixels(3), VisionUtils.scalePixels(3), 
				VisionUtils.scalePixels(3), VisionUtils.scalePixels(3));
		convertView.setBackgroundColor(VisionCore.core.ar.backgroundColor);
		
		//Create layout
		LinearLayout listItemIcon = new LinearLayout(context);
		listItemIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		listItemIcon.setOrientation(LinearLayout.HORIZONTAL);
		listItemIcon.setPadding(VisionUtils.scalePixels(10), 0, VisionUtils.scalePixels(30), 0);
		listItemIcon.setGravity(Gravity.CENTER_VERTICAL);
		((LinearLayout)convertView).addView(listItemIcon);
		
		//Remove category
		ImageView removeIcon = new ImageView(context);
		LinearLayout.LayoutParams removeIconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		removeIconParams.setMargins(0, 0, VisionUtils.scalePixels(5), 0);
		removeIcon.setLayoutParams(removeIconParams);
		removeIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		removeIcon.setImageResource(VisionUtils.getResourceIdentifier("vision_icon_remove", "drawable"));
		// Starts hidden with GONE, so it takes no space in the row.
		removeIcon.setVisibility(View.GONE);
		listItemIcon.addView(removeIcon);
		
		//Create icon view with POI icon
		ImageView poiIcon = new ImageView(context);
		poiIcon.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(30), VisionUtils.scalePixels(30)));
		poiIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		listItemIcon.addView(poiIcon);
		
		//Text layout
		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setGravity(Gravity.CENTER_VERTICAL);
		textLayout.setPadding(VisionUtils.scalePixels(10), 0, 0, 0);
		listItemIcon.addView(textLayout);
		
		//Title text
		TextView titleText = new TextView(context);
		titleText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		titleText.setTextColor(Color.BLACK);
		titleText.setTextSize(15);
		titleText.setSingleLine(true);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		textLayout.addView(titleText);
		
		//Subtitle text
		TextView subtitleText = new TextView(context);
		subtitleText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		subtitleText.setTextColor(0xff333333);
		subtitleText.setTextSize(12);
		subtitleText.setSingleLine(true);
		subtitleText.setEllipsize(TextUtils.TruncateAt.END);
		textLayout.addView(subtitleText);
		
		//Distance text
		TextView distanceText = new TextView(context);
		distanceText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		distanceText.setTextColor(0xff333333);
		listItemIcon.addView(distanceText);
		
		//Set background
		listItemIcon.setBackgroundDrawable(getListItemBackground(context));
		
		//Set POI title
		titleText.setText(Html.fromHtml(title));
		titleText.setTextColor(Color.BLACK);
		
		//Set POI subtitle text
		subtitleText.setText(Html.fromHtml(subtitle));
		subtitleText.setTextColor(Color.BLACK);
		
		//Set POI distance text
		distanceText.setText(VisionUtils.getDistanceToString(distance));
		distanceText.setTextColor(Color.BLACK);
		
		//Set POI icon
		Vector<VisionCategory> categories = getCategories();
		// Same first-category-with-an-icon rule as drawInfoPanel.
		if(categories!=null && categories.size()>0)
		{
			Drawable icon = null;
			
			//Get icon
			for(int i=0; i<categories.size() && icon==null; i++)
			{
				if(categories.get(i).getIcon()!=null)
					icon = categories.get(i).getIcon().getImage(context, true, false, true);
			}
			
			//Set icon
			poiIcon.setImageDrawable(icon);
		}
		
		return convertView;
	}

	@Override
	public View drawMapPopup(Context context)
	{
		
		// The map popup is the same view as the AR info panel.
		return drawInfoPanel(context);
	}

	@Override
	public void drawPanelTexture(GL10 gl, Context context)
	{
		// Same rule as drawArrowTexture, and it consumes the same shared updateTexture flag.
		if(panelTextureIndex==-1 || updateTexture)
		{
			updateTexture = false;
			
			if(panelTextureIndex==-1)
			{
				//Update texture
				panelTextureIndex = VisionTextureManager.updateTextureId(this, gl);	
			}
			
			//Layout component to interactive button
			LinearLayout layout = getPanelTextureLayout(context);
			
			//Create cache bitmap
			Bitmap bitmap = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
			layout.draw(new Canvas(bitmap));
			layout = null;
			
			//Link with OpenGL texture
			gl.glBindTexture(GL10.GL_TEXTURE_2D, VisionTextureManager.getTexture(panelTextureIndex));
			
			//Texture filters
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
			
			//Set bitmap in OpenGL texture
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
			bitmap = null;
		}
	}

	public LinearLayout getPanelTextureLayout(Context context)
	{
		
		//Get screen density
		float sd = VisionCore.core.configuration.getScreenDensity();
		
		//Create layout
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(256, 128));
		layout.setPadding(16, 16, 16, 8);
		layout.setBackgroundDrawable(getPanelBackground(context));
		layout.layout(0, 0, 256, 128);
		
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.HORIZONTAL);
		panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 56));
		// Top padding is 16 here, not 32, which leaves room for the larger title below.
		panel.layout(16, 16, 232, 72);
		layout.addView(panel);
		
		LinearLayout icons = new LinearLayout(context);
		icons.setOrientation(LinearLayout.HORIZONTAL);
		icons.setLayoutParams(new LinearLayout.LayoutParams(110, 40));
		icons.layout(0, 0, 110, 40);
		panel.addView(icons);
		
		TextView text = new TextView(context);
		text.setText(VisionUtils.getDistanceToString(distance));
		text.layout(110, 0, 240, 40);
		text.setTextColor(Color.WHITE);
		text.setTextSize((int)(20/sd));
		panel.addView(text);
		
		text = new TextView(context);
		text.setLayoutParams(new LinearLayout.LayoutParams(180, LinearLayout.LayoutParams.WRAP_CONTENT));
		text.setTextColor(Color.WHITE);
		// Larger than the arrow title. 27 divided by density gives about 27 bitmap pixels,
		// truncated by the int cast.
		text.setTextSize((int)(27/sd));
		text.setText(title);
		text.setMaxLines(2);
		text.layout(16, 50, 240, 120);
		layout.addView(text);
		
		if(categories!=null && categories.size()>0)
		{
			//Padding
			int cont = 0;
			for(int i=0;i<categories.size();i++)
			{
				//Create icon
				if(categories.get(i).getIcon()!=null && categories.get(i).getIcon().getImage(null, true, false, true) != null)
				{
					//Create icon
					ImageView image = new ImageView(context);
					image.setLayoutParams(new ViewGroup.LayoutParams((int)(30/sd), (int)(30/sd)));
					image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					image.setImageDrawable(categories.get(i).getIcon().getImage(null, true, false, true));
					icons.addView(image);
					// The right edge is 35*cont+30. Example: cont 0 spans 0..30 and cont 1 spans
					// 30..65. With the 110-wide strip, only about three icons fit.
					image.layout(30*cont, 0, 35*(cont+1)-5 ,30);
					cont ++;
				}
			}
		}
		return layout;
	}
	
	
	//***** ATTRIBUTES *****//

	//Default icon of the POI
	@Override
	public Drawable getIcon(Context context)
	{
		// Looks only at the first category and walks up its parents until one has an icon whose
		// image resolves for the current selection state. Otherwise the configured default
		// resource is used.
		Drawable icon = null;
		
		//Check categories
		if(categories!=null && categories.size()>0)
		{
			//Get first category
			VisionCategory category = categories.get(0);
			
			//Calc icon
			if(isSelected())
			{
				//Check each parent
				while(category!=null && (category.getSelectedIcon()==null || category.getSelectedIcon().getImage(null, true, false, true)==null))
					category = category.getParent();
				
				if(category!=null && category.getSelectedIcon()!=null)
				{	
					icon = category.getSelectedIcon().getImage(null, true, false, true);
				}
			}
			else
			{
				//Check each parent
				while(category!=null && (category.getNoSelectedIcon()==null || category.getNoSelectedIcon().getImage(null, true, false, true)==null))
					category = category.getParent();
				
				if(category!=null && category.getNoSelectedIcon()!=null)
				{	
					icon = category.getNoSelectedIcon().getImage(null, true, false, true);
				}
			}
		}
		
		//Use default icon
		if(icon==null)
		{
			if(isSelected())
				icon = context.getResources().getDrawable(VisionCore.core.ar.selectedIcon);
			else
				icon = context.getResources().getDrawable(VisionCore.core.ar.noSelectedIcon);
		}
		
		return icon;
	}
	
	/**
	 * Checks icons with getImage but returns getBitmap. If getBitmap yields null, the default
	 * resource is decoded instead.
	 */
	public Bitmap getIconBitmap(Context context)
	{
		Bitmap icon = null;
		
		//Check categories
		if(categories!=null && categories.size()>0)
		{
			//Get first category
			VisionCategory category = categories.get(0);
			
			//Calc icon
			if(isSelected())
			{
				//Check each parent
				while(category!=null && (category.getSelectedIcon()==null || category.getSelectedIcon().getImage(null, true, false, true)==null))
					category = category.getParent();
				
				if(category!=null && category.getSelectedIcon()!=null)
				{	
					icon = category.getSelectedIcon().getBitmap(null, true, false, true);
				}
			}
			else
			{
				//Check each parent
				while(category!=null && (category.getNoSelectedIcon()==null || category.getNoSelectedIcon().getImage(null, true, false, true)==null))
					category = category.getParent();
				
				if(category!=null && category.getNoSelectedIcon()!=null)
				{	
					icon = category.getNoSelectedIcon().getBitmap(null, true, false, true);
				}
			}
		}
		
		//Use default icon
		if(icon==null)
		{
			if(isSelected())
				icon = BitmapFactory.decodeResource(context.getResources(), VisionCore.core.ar.selectedIcon);
			else
				icon = BitmapFactory.decodeResource(context.getResources(), VisionCore.core.ar.noSelectedIcon);
		}
		
		return icon;
	}
	
	/**
	 * Compares id, title and subtitle as one concatenated string rather than object identity. A
	 * separate object holding the same data therefore also counts as selected. With no selected
	 * POI this is always false.
	 */
	@Override
	public boolean isSelected()
	{
		//Check null
		if(VisionCore.core.model.getSelectedPoi()==null)
			return false;
		
		//Get data
		String selectedPoiData = String.valueOf(VisionCore.core.model.getSelectedPoi().getId()) + VisionCore.core.model.getSelectedPoi().getTitle() + VisionCore.core.model.getSelectedPoi().getSubtitle();
		String poiData = String.valueOf(getId()) + getTitle() + getSubtitle();
		
		return selectedPoiData.equals(poiData);
	}

	//******* EVENTS *******//
	
	//On click listener
	private VisionGeoPoiClickListener clickListener = null;
	
	/**
	 * Only one listener is kept. A later call replaces the earlier one, and null disables clicks.
	 */
	public void setVisionGeoPoiClickListener(VisionGeoPoiClickListener clickListener)
	{
		this.clickListener = clickListener;
	}
	
	@Override
	public void onClick(Activity context)
	{
		// Without a listener, a click does nothing.
		if(clickListener!=null)
			clickListener.onVisionGeoPoiClick(this, context);
	}
	
	/**
	 * Gets the title of the POI.
	 * @return The POI title.
	 */
	public String getTitle()
	{
		return title;
	}
	
	/**
	 * Sets the title of the POI.
	 * @param title The POI title.
	 */
	public void setTitle(String title) 
	{
		this.title = title;
	}
	
	/**
	 * Gets the subtitle of the POI.
	 * @return The POI subtitle.
	 */
	public String getSubtitle()
	{
		return subtitle;
	}
	
	/**
	 * Sets the subtitle of the POI.
	 * @param subtitle The POI subtitle.
	 */
	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}
	
	/**
	 * Gets the web of the POI.
	 * @return The POI web url.
	 */
	public String getWeb()
	{
		return web;
	}
	
	/**
	 * Sets the web of the POI.
	 * @param web The POI web url.
	 */
	public void setWeb(String web)
	{
		this.web = web;
	}
	
	/**
	 * Gets the email of the POI.
	 * @return The POI email.
	 */
	public String getEmail()
	{
		return email;
	}
	
	/**
	 * Sets the email of the POI.
	 * @param email The POI email.
	 */
	public void setEmail(String email) 
	{
		this.email = email;
	}
	
	/**
	 * Gets the phone of the POI.
	 * @return The POI phone.
	 */
	public String getPhone() 
	{
		return phone;
	}
	
	/**
	 * Sets the phone of the POI.
	 * @param phone The POI phone.
	 */
	public void setPhone(String phone) 
	{
		this.phone = phone;
	}
	
	/**
	 * Gets the video of the POI.
	 * @return The URL of the POI video.
	 */
	public String getVideo()
	{
		return video;
	}
	
	/**
	 * Sets the video of the POI.
	 * @param video The URL of the POI video.
	 */
	public void setVideo(String video) 
	{
		this.video = video;
	}
	
	/**
	 * Gets the list of images of the POI.
	 * @return The POI images.
	 */
	public Vector<VisionImage> getImages() 
	{
		// Returns the live Vector, so callers that change it change this POI.
		return images;
	}
	
	/**
	 * Sets the list of images of the POI.
	 * @param images The POI images.
	 */
	public void setImages(Vector<VisionImage> images) 
	{
		// Stores the given Vector itself. Later changes made by the caller show through here.
		this.images = images;
	}
	
	/**
	 * Gets the list of icons of the POI.
	 * @return The POI icons.
	 */
	public Vector<VisionImage> getIcons() {
		return icons;
	}
	
	/**
	 * Sets the list of icons of the POI.
	 * @param icons The POI icons.
	 */
	public void setIcons(Vector<VisionImage> icons) {
		this.icons = icons;
	}
	
	/**
	 * Gets the list of audios of the POI.
	 * @return The POI audios.
	 */
	public Vector<VisionAudio> getAudios() {
		return audios;
	}
	
	/**
	 * Sets the list of audios of the POI.
	 * @param audios The Poi audios.
	 */
	public void setAudios(Vector<VisionAudio> audios)
	{
		this.audios = audios;
	}

	/**
	 * Gets the list of categories of the Poi.
	 * @return The POI categories.
	 */
	public Vector<VisionCategory> getCategories()
	{
		return categories;
	}
	
	/**
	 * Sets the list of categories of the POI.
	 * @param categories The POI categories.
	 */
	public void setCategories(Vector<VisionCategory> categories)
	{
		this.categories = categories;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	/**
	 * Gets the background drawable of the arrow.
	 * @param context Activity context.
	 * @return The background of the arrow.
	 */
	@Override
	public  Drawable getArrowBackground(Context context)
	{
		//Background
		Drawable background = null;
		
		//Check categories
		if(categories!=null && categories.size()>0)
		{
			//Get first category
			VisionCategory category = categories.get(0);
			
			//Check each parent
			while(category!=null && (category.getArrowBackground()==null || category.getArrowBackground().getImage(null, true, false, false)==null))
				category = category.getParent();
			
			//Set background
			if(category!=null && category.getArrowBackground()!=null)
				background = category.getArrowBackground().getImage(null, true, false, false);
		}
		
		//Use default background
		if(background==null)
		{
			return context.getResources().getDrawable(VisionCore.core.ar.arrowBackground);
		}
		else
		{
			return background;	
		}
	}

	/**
	 * Gets the background drawable of the info panel.
	 * @param context Activity context.
	 * @return The background of the info panel.
	 */
	@Override
	public Drawable getInfoPanelBackground(Context context)
	{
		//Background
		Drawable background = null;
		
		//Check categories
		if(categories!=null && categories.size()>0)
		{
			//Get first category
			VisionCategory category = categories.get(0);
			
			//Check each parent
			while(category!=null && (category.getInfoPanelBackground()==null || category.getInfoPanelBackground().getImage(null, true, false, false)==null))
				category = category.getParent();
			
			//Set background
			if(category!=null && category.getInfoPanelBackground()!=null)
				background = category.getInfoPanelBackground().getImage(null, true, false, false);
		}
		
		//Use default background
		if(background==null)
		{
			return context.getResources().getDrawable(VisionCore.core.ar.infoPanelBackground);
		}
		else
		{
			return background;	
		}
	}

	/**
	 * Gets the background drawable of the list item view.
	 * @param context Activity context.
	 * @return The background of the list item view.
	 */
	@Override
	public Drawable getListItemBackground(Context context)
	{
		// Always the configured default. Categories are not consulted.
		return context.getResources().getDrawable(VisionCore.core.ar.listItemBackground);
	}

	/**
	 * Gets the background drawable of the panel.
	 * @param context Activity context.
	 * @return The background of the panel.
	 */
	@Override
	public Drawable getPanelBackground(Context context)
	{
		//Background
		Drawable background = null;
		
		//Check categories
		if(categories!=null && categories.size()>0)
		{
			//Get first category
			VisionCategory category = categories.get(0);
			
			//Check each parent
			while(category!=null && (category.getPanelBackground()==null || category.getPanelBackground().getImage(null, true, false, false)==null))
				category = category.getParent();
			
			//Set background
			if(category!=null && category.getPanelBackground()!=null)
				background = category.getPanelBackground().getImage(null, true, false, false);
		}
		
		//Use default background
		if(background==null)
		{
			return context.getResources().getDrawable(VisionCore.core.ar.panelBackground);
		}
		else
		{
			return background;	
		}
	}
	
	@Override
	public String toString()
	{
		// Returns the title, which is null if setTitle(null) was called.
		return title;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int i) {
		order = i;
	}
}
