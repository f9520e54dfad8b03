/*
 * Plain holder of an icon, title, integer action code (-1 when new) and nested VisionAction
 * options.
 */
package com.belsanex.arcore.model;

import java.util.Vector;

public class VisionAction {
	public VisionImage icon;
	public String title;
	public int action;
	public Vector<VisionAction> options;
	
	public VisionAction(){
		this.icon=null;
		this.title=null;
		this.action=-1;
		this.options= new Vector<VisionAction>();
	}
}
