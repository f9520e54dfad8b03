/*
 * Serializable holder of the three strings for a POI's audio. Each field starts as an empty
 * string, not null, and the setters store any value they get, null included.
 */
package com.belsanex.arcore.model;

import java.io.Serializable;

/**
 * An audio of a POI: its URL, a title and a text.
 */
public class VisionAudio implements Serializable
{

	private static final long serialVersionUID = 1L;
	protected String audioURL = "";
	protected String title = "";
	protected String text = "";

	public String getAudioURL()
	{
		return audioURL;
	}

	public void setAudioURL(String audioURL)
	{
		this.audioURL = audioURL;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}
}
