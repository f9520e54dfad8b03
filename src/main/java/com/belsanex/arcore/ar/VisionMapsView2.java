package com.belsanex.arcore.ar;

/**
 * The map screen that VisionARManager.startView opens (mapsViewCall2). It is VisionMapsView, so
 * everything on the map runs through that screen's code.
 */
public class VisionMapsView2 extends VisionMapsView {
}
