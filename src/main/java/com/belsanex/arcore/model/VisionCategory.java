/*
 * Models a node in a category tree that groups VisionGeoPoi items and carries display images for
 * its panels and icons. Children are held in subCategories and each node may point up to a parent;
 * the two links are set separately, so callers must keep them consistent for getTopCategory and
 * isLeaf to agree. Identity for equals and hashCode is the id with case ignored, while natural
 * ordering and toString use the title.
 */
package com.belsanex.arcore.model;

import java.io.Serializable;
import java.util.Locale;
import java.util.Vector;

public class VisionCategory implements Serializable, Comparable<VisionCategory> {

	private static final long serialVersionUID = 1L;
	protected String id;
	protected VisionCategory parent;
	protected String title;
	protected String text;
	protected VisionImage icon;
	protected Vector<VisionGeoPoi> pois;
	protected Vector<VisionCategory> subCategories;	
	protected VisionImage selectedIcon;
	protected VisionImage noSelectedIcon;
	protected VisionImage panelBackground;
	protected VisionImage arrowBackground;
	protected VisionImage infoPanelBackground;
	/**
	 * Starts true, so a freshly built category counts as selected until cleared.
	 */
	protected boolean selected;
	/**
	 * Defaults to 0; compareTo ignores it and sorts by title only.
	 */
	protected int order;
	
	public VisionCategory() {
		this.id="";
		this.parent=null;
		this.title="";
		this.text="";
		this.icon=null;
		this.pois=new Vector<VisionGeoPoi>();
		this.subCategories=new Vector<VisionCategory>();
		this.selectedIcon=null;
		this.noSelectedIcon=null;
		this.panelBackground=null;
		this.arrowBackground=null;
		this.infoPanelBackground=null;
		this.selected=true;
		this.order=0;
	}	
	
	/**
	 * A null vector counts the same as an empty one, so setSubCategories(null) yields a leaf.
	 */
	public final boolean isLeaf(){		
		return subCategories==null || subCategories.size()==0;		
	}
	
	/**
	 * Climbs parent links recursively to the node with no parent; for A > B > C, calling on C
	 * returns A, and calling on A returns A itself.
	 */
	public final VisionCategory getTopCategory(){
		if (parent == null)
			return this;
		else
			return parent.getTopCategory();
	}
	
	@Override
	public boolean equals(Object obj) {		
		if (obj instanceof VisionCategory)  {
			VisionCategory cat = (VisionCategory)obj;
			// Case is ignored, so ids "poi" and "POI" match; an argument whose id is null compares
			// unequal.
			return id.equalsIgnoreCase(cat.getId());				
		}
		else
			return false;		
	}

	@Override
	public int hashCode() {
		// Matches equals: ids that differ only in case hash alike.
		return id.toLowerCase(Locale.ROOT).hashCode();
	}
	
	/**
	 * Comparator that order VisionCategory by title
	 */
	@Override
	public int compareTo(VisionCategory c) {
		// Case-sensitive title comparison; two categories with equal titles but different ids
		// compare as 0 while equals is false.
		return this.title.compareTo(c.getTitle());
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public VisionCategory getParent() {
		return parent;
	}

	public void setParent(VisionCategory parent) {
		this.parent = parent;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public VisionImage getIcon() {
		return icon;
	}

	public void setIcon(VisionImage icon) {
		this.icon = icon;
	}

	public Vector<VisionGeoPoi> getPois() {
		return pois;
	}

	public void setPois(Vector<VisionGeoPoi> pois) {
		this.pois = pois;
	}

	public Vector<VisionCategory> getSubCategories() {
		return subCategories;
	}

	/**
	 * Stores the given vector itself and does not set each child's parent link.
	 */
	public void setSubCategories(Vector<VisionCategory> subCategories) {
		this.subCategories = subCategories;
	}

	public VisionImage getSelectedIcon() {
		return selectedIcon;
	}

	public void setSelectedIcon(VisionImage selectedIcon) {
		this.selectedIcon = selectedIcon;
	}

	public VisionImage getNoSelectedIcon() {
		return noSelectedIcon;
	}

	public void setNoSelectedIcon(VisionImage noSelectedIcon) {
		this.noSelectedIcon = noSelectedIcon;
	}

	public VisionImage getPanelBackground() {
		return panelBackground;
	}

	public void setPanelBackground(VisionImage panelBackground) {
		this.panelBackground = panelBackground;
	}

	public VisionImage getArrowBackground() {
		return arrowBackground;
	}

	public void setArrowBackground(VisionImage arrowBackground) {
		this.arrowBackground = arrowBackground;
	}

	public VisionImage getInfoPanelBackground() {
		return infoPanelBackground;
	}

	public void setInfoPanelBackground(VisionImage infoPanelBackground) {
		this.infoPanelBackground = infoPanelBackground;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return this.title;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
	
}
