/*
 * Base of every place. It holds the coordinates plus the distance and angle that subclasses
 * compute in updateAngleAndDistance. Distance and angle have no setters here, so only subclass
 * code changes them. Both the sort order and sameDistance read the distance alone.
 */
package com.belsanex.arcore.model;

import android.location.Location;

import com.belsanex.arcore.utils.VisionUtils;

import java.io.Serializable;

/**
 * A place on the map: id, coordinates, and the distance and angle from the user. Places order by
 * distance, nearest first.
 */
public abstract class VisionPlace implements Serializable, Comparable<VisionPlace>
{

	private static final long serialVersionUID = 1L;
	protected String id = "";
	protected double latitude = 0, longitude = 0;
	/** Distance in meters from the user, -1 when no location is known. */
	protected double distance = 0;
	/** Angle in degrees, 0 to 360, from the user to this place. */
	protected float angle = 0;

	/**
	 * Updates angle and distance to the given user location
	 * @param curLocation
	 */
	public abstract void updateAngleAndDistance(Location curLocation);

	/**
	 * True when the given distance reads the same as the current one, as the textures write it.
	 */
	public boolean sameDistance(double newDistance)
	{
		// Compares the distances as text, so two values that print alike count as the same. For
		// example, 950.2 and 950.7 both print "950m". Two unknown distances, -1 each, both print
		// as empty text and also match.
		return VisionUtils.getDistanceToString(distance).equals(VisionUtils.getDistanceToString(newDistance));
	}

	@Override
	public int compareTo(VisionPlace other)
	{
		// Sorts nearest first. A place with distance -1 (no location) sorts before all places with
		// a known distance.
		return Double.compare(distance, other.distance);
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public double getDistance()
	{
		return distance;
	}

	public float getAngle()
	{
		return angle;
	}
}
