/*
 * A named pair of coordinates whose identity rests on the name alone. Sorting, equality and
 * hashing never look at the coordinates.
 */
package com.belsanex.arcore.model;

import java.io.Serializable;

/**
 * A location saved by the user under a name. Locations sort and match by name.
 */
public class VisionMyLocation implements Serializable, Comparable<VisionMyLocation>
{

	private static final long serialVersionUID = 1L;
	protected String name = "";
	protected double latitude = 0, longitude = 0;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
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

	@Override
	public int compareTo(VisionMyLocation other)
	{
		// Ignores case, so "home" and "Home" compare as 0. A null name on either side throws.
		return name.compareToIgnoreCase(other.name);
	}

	@Override
	public boolean equals(Object obj)
	{
		// Uses the exact name: two entries with the same name and different positions are equal,
		// while "home" and "Home" are not.
		return (obj instanceof VisionMyLocation) && name.equals(((VisionMyLocation) obj).name);
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}
}
