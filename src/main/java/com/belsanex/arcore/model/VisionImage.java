package com.belsanex.arcore.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.utils.VisionUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Only id and imageURL are serialized. The drawable, the bitmap and the loading flags start as
 * their defaults after deserialization and are rebuilt on demand.
 */
public class VisionImage implements Serializable
{

	private static final long serialVersionUID = 1L;
	protected String id;
	protected String imageURL;
	protected Drawable image = null;
	protected Bitmap bitmap = null;
	protected volatile boolean loading = false;
	protected volatile boolean loadingBitmap = false;

	public String getId()
	{
		return this.id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * 
	 * @param ctx : Application context, load the icon with the specified Context if needed
	 * @param link: If false the icon will not link to the attribute image avoiding memory leaks
	 * @param wait: wait until image is fully loaded from server (not asyncronous)
	 * @param saveToMemory: Save the downloaded image to device internal storage
	 * @return
	 */
	public Drawable getImage(Context ctx, boolean link, boolean wait, final boolean saveToMemory)
	{
		// A load runs only while no drawable is cached. For an http URL, while a background
		// download runs, later calls return the field as it is until the thread assigns it; a
		// failed download clears loading so a later call tries again. Other URLs are loaded again
		// on every call while the field is null.
		if (this.image == null && (!loading || !imageURL.startsWith("http")))
		{
			loading = true;
			if (ctx == null)
			{
				ctx = VisionCore.core.appContext;
			}
			Drawable d = null;
			if (saveToMemory && this.imageURL.startsWith("http"))
			{
				d = VisionUtils.getImageFromMemory(this.id);
			}
			// Non-blocking remote path: this call returns null, and the thread stores the
			// downloaded drawable in the field itself, whatever link says.
			if (d == null && this.imageURL.startsWith("http") && !wait)
			{
				final Context ctx2 = ctx;
				Thread thread = new Thread(){
					@Override
					public void run()
					{
						if (VisionImage.this.image == null)
						{
							VisionImage.this.image = VisionUtils.downloadImage(ctx2, VisionImage.this.id, VisionImage.this.imageURL, saveToMemory);
							if (VisionImage.this.image != null)
							{
								VisionImage.this.image.mutate();
							}
						}
						loading = false;
					}
				};
				thread.start();
			}
			else
			{
				// Reached when wait is true or the URL is not http. Stored copy by id first, then
				// a direct load.
				if (saveToMemory)
				{
					d = VisionUtils.getImageFromMemory(this.id);
				}
				if (d == null)
				{
					d = VisionUtils.getImage(this.imageURL, ctx);
					if (d != null)
					{
						// mutate() gives this drawable its own state, so changes to it do not
						// affect other drawables that share the same source.
						d.mutate();
					}
				}
				loading = false;
			}
			// With link false the result is not cached, so the next call loads it again. A null
			// result leaves the field to the download thread.
			if (link && d != null)
			{
				this.image = d;
			}
			return d;
		}
		return this.image;
	}

	/**
	 * Return image as bitmap object
	 * @param ctx : Application context, load the icon with the specified Context if needed
	 * @param link: If false the icon will not link to the attribute image avoiding memory leaks
	 * @param wait: wait until image is fully loaded from server (not asyncronous)
	 * @param saveToMemory: Save the downloaded image to device internal storage
	 * @return Bitmap object
	 */
	public Bitmap getBitmap(Context ctx, boolean link, boolean wait, final boolean saveToMemory)
	{
		if (this.bitmap == null && (!loadingBitmap || !imageURL.startsWith("http")))
		{
			loadingBitmap = true;
			if (ctx == null)
			{
				ctx = VisionCore.core.appContext;
			}
			Bitmap bmp = null;
			if (saveToMemory && this.imageURL.startsWith("http"))
			{
				bmp = VisionUtils.getBitmapFromMemory(this.id);
			}
			if (bmp == null && this.imageURL.startsWith("http") && !wait)
			{
				final Context ctx2 = ctx;
				Thread thread = new Thread(){
					@Override
					public void run()
					{
						if (VisionImage.this.bitmap == null)
						{
							VisionImage.this.image = VisionUtils.downloadImage(ctx2, VisionImage.this.id, VisionImage.this.imageURL, saveToMemory);
							if (VisionImage.this.image != null)
							{
								VisionImage.this.image.mutate();
								VisionImage.this.bitmap = ((BitmapDrawable) VisionImage.this.image).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
							}
						}
						loadingBitmap = false;
					}
				};
				thread.start();
			}
			else
			{
				if (saveToMemory)
				{
					bmp = VisionUtils.getBitmapFromMemory(this.id);
				}
				if (bmp == null)
				{
					bmp = VisionUtils.getBitmap(this.imageURL, ctx);
				}
				loadingBitmap = false;
			}
			if (link && bmp != null)
			{
				this.bitmap = bmp;
			}
			return bmp;
		}
		return this.bitmap;
	}

	/**
	 * 
	 * @return image attribute
	 */
	public Drawable getDrawable()
	{
		return this.image;
	}

	/**
	 * 
	 * @param imageURL: URL image
	 */
	public void setImageURL(String imageURL)
	{
		this.imageURL = imageURL;
	}

	@Override
	public boolean equals(Object v)
	{
		if (v instanceof VisionImage)
		{
			VisionImage other = (VisionImage) v;
			// Equality is the id ignoring case, and this.id must be non-null. searchImageById
			// depends on this rule.
			return this.id.equalsIgnoreCase(other.id);
		}
		return false;
	}

	/**
	 * readObject must read the fields in this same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeObject(this.id);
		out.writeObject(this.imageURL);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		this.id = (String) in.readObject();
		this.imageURL = (String) in.readObject();
	}

	public String getImageURL()
	{
		return this.imageURL;
	}

	/**
	 * Recycle resources object (bitmaps)
	 */
	public void free()
	{
		// Assumes the drawable is a BitmapDrawable. Any other type throws inside the try, and the
		// field stays set.
		try
		{
			if (this.image != null)
			{
				((BitmapDrawable) this.image).getBitmap().recycle();
				this.image = null;
				loading = false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
