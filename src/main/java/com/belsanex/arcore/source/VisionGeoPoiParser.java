/*
 * Reads points of interest from XML, links each one to categories and icons, and installs the POIs
 * and categories in the core model together. The constructor picks the category list to link
 * against: either a list that is passed in, after its old POI links are cleared, or the model's
 * current categories. During parsing, a poi start tag opens the current POI, and category, icon,
 * audio and image tags nested inside it are attached to it. The POI is collected when its end tag
 * arrives. Icon tags outside any poi register shared icons in the model by id, and POIs refer to
 * those icons later.
 */
package com.belsanex.arcore.source;

import android.content.Context;
import android.util.Log;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.model.VisionAudio;
import com.belsanex.arcore.model.VisionCategory;
import com.belsanex.arcore.model.VisionGeoPoi;
import com.belsanex.arcore.model.VisionImage;
import com.belsanex.arcore.model.VisionModelManager;
import com.belsanex.arcore.utils.VisionUtils;

import java.io.InputStream;
import java.io.StringReader;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class VisionGeoPoiParser extends VisionParser {

	// Tags XML values
	protected static final String POI = "poi";
	/**
	 * Local element names matched in startElement.
	 */
	protected static final String ICON = "icon";
	protected static final String IMAGE = "image";
	protected static final String CATEGORY = "category";
	protected static final String AUDIO = "audio";

	protected List<VisionCategory> 	myCategories 	= null;
	/**
	 * Created once per instance, so a second call to parse appends to the POIs from the first.
	 */
	protected List<VisionGeoPoi> 	pois			= new Vector<VisionGeoPoi>();
	
	
	public VisionGeoPoiParser(Context ctx, String from) {
		this(ctx,from,null);
	}
	
	public VisionGeoPoiParser(Context ctx, String from, List<VisionCategory> cats) {
		super(ctx,from);
		if (cats != null){
			this.myCategories = cats;
			// Clearing the old POI lists keeps a reparse from leaving stale or duplicate POIs in
			// the categories passed in.
			unlinkPois(this.myCategories);
		} else {
			// The model's list is read at construction time and used as is, with its existing POI
			// links kept.
			this.myCategories = VisionCore.core.model.getCategories();
		} 
	}
	
	@Override
	public void parse() {
		try {
			// Get xml source data
			InputStream input = null;
			if(this.from.startsWith("http://") || this.from.startsWith("https://")){
				input = VisionUtils.getInputFromURL(this.from);
			} else {
				input = VisionUtils.getInputFromRawFile(this.from,this.context);
			}
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// External entities are never resolved
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// An empty source means external entities are never opened.
					return new InputSource(new StringReader(""));
				}
			});
			reader.setContentHandler(new VisionGeoPoiHandler());
			// The stream is closed in finally, so it is released even when parsing throws.
			try {
				reader.parse(new InputSource(input));
			} finally {
				if (input != null) input.close();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	public class VisionGeoPoiHandler extends DefaultHandler {

		/**
		 * Set at each poi start tag and set to null only when that POI's attributes fail to parse.
		 */
		VisionGeoPoi 			currentPoi;  // Stores pois currently being parsed
		
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}
		
		@Override
		public void endDocument() throws SAXException {
			// Both lists are replaced only after the whole document has been read.
			VisionCore.core.model.setPois(VisionGeoPoiParser.this.pois);
			VisionCore.core.model.setCategories(VisionGeoPoiParser.this.myCategories);
			Log.e("Pois", String.valueOf(VisionCore.getPois().size()));
			Log.e("Cats", String.valueOf(VisionCore.getCategories().size()));
		}
		
		@Override
		public void startElement(String namespaceURI, String localName,String qName, Attributes atts) throws SAXException {
			if(localName.equals(POI)) {
				// Reset current poi
				this.currentPoi = new VisionGeoPoi();
				// Parse attributes
				try{
					
					this.currentPoi.setId(getStringAttribute(atts, "poiIDStr"));
					// A missing or malformed coordinate such as "abc" makes parseDouble throw. The
					// POI is then discarded, and its nested tags and end tag are skipped.
					this.currentPoi.setLatitude(Double.parseDouble(getStringAttribute(atts, "poiLatitudeDouble")));
					this.currentPoi.setLongitude(Double.parseDouble(getStringAttribute(atts, "poiLongitudeDouble")));
					this.currentPoi.setTitle(getStringAttribute(atts, "poiTitleStr"));
					this.currentPoi.setSubtitle(getStringAttribute(atts, "poiSubtitleStr"));
					this.currentPoi.setText(getStringAttribute(atts, "poiTextStr"));
					this.currentPoi.setWeb(getStringAttribute(atts, "poiWebStr"));
					this.currentPoi.setEmail(getStringAttribute(atts, "poiEmailStr"));
					this.currentPoi.setPhone(getStringAttribute(atts, "poiPhoneStr"));
					this.currentPoi.setVideo(getStringAttribute(atts, "poiVideoStr"));
					
				}catch(Exception e){
					e.printStackTrace();
					this.currentPoi = null;
				}
			} 
			else if (localName.equals(CATEGORY)){
				try{
					if(this.currentPoi!=null){
						// An unknown category id is ignored. A match is linked both ways, from the
						// POI to the category and from the category to the POI.
						String catIDStr = getStringAttribute(atts, "poiCategoryIDStr");
						VisionCategory category = VisionModelManager.searchCategoryById(VisionGeoPoiParser.this.myCategories, catIDStr, true);
						if(category!=null){
							this.currentPoi.getCategories().add(category);
							category.getPois().add(this.currentPoi);
						}
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			else if(localName.equals(ICON)){
				try{
					// An icon outside a POI defines a shared icon. If an icon with the same id is
					// already in the model, the new one is ignored, so the first definition wins.
					if(this.currentPoi==null){
						VisionImage icon = new VisionImage();
						icon.setId(getStringAttribute(atts, "poiIconIDStr"));
						VisionImage exists = VisionModelManager.searchImageById(VisionCore.core.model.getIcons(), icon.getId());
						if(exists==null){
							String urlStr = getStringAttribute(atts, "poiIconStr");
							icon.setImageURL(getImageUrl(urlStr));
							VisionCore.core.model.getIcons().add(icon);
						}
					} else {
						// Inside a POI the tag only refers to an icon by id, so that icon must
						// already be defined. Ids that are not found are dropped without notice.
						String iconIDStr = getStringAttribute(atts, "poiIconIDStr");
						VisionImage icon = VisionModelManager.searchImageById(VisionCore.core.model.getIcons(), iconIDStr);
						if(icon!=null){
							this.currentPoi.getIcons().add(icon);
						}
					}

				}catch(Exception e){
					e.printStackTrace();
				}
			} 
			else if(localName.equals(AUDIO)){
				try{
					if(this.currentPoi!=null){
						VisionAudio audio = new VisionAudio();
						// Audio URLs are stored exactly as given, without the extension stripping
						// applied to images.
						audio.setAudioURL(getStringAttribute(atts, "poiAudioStr"));
						audio.setText(getStringAttribute(atts, "poiAudioTextStr"));
						audio.setTitle(getStringAttribute(atts, "poiAudioTitleStr"));
						this.currentPoi.getAudios().add(audio);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			} 
			else if(localName.equals(IMAGE)){
				try{
					if(this.currentPoi!=null){
						// POI images get no id and are not checked for duplicates.
						VisionImage img = new VisionImage();
						String urlStr = getStringAttribute(atts, "poiImageStr");
						img.setImageURL(getImageUrl(urlStr));
						this.currentPoi.getImages().add(img);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
		} 
		
		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			// POIs are collected here rather than at the start tag, so one whose attributes failed
			// (null) is never added.
			if (localName.equals(POI)){
				if(this.currentPoi!=null){
					VisionGeoPoiParser.this.pois.add(this.currentPoi);
				}
			}
		}
	}

	/**
	 * Walks the tree depth first and gives every category, nested ones included, a fresh empty POI
	 * list. A null or empty list ends the recursion.
	 */
	protected void unlinkPois(List<VisionCategory> cats) {
		if(cats==null || cats.size() <=0){
			return;
		}
		for(int i = 0; i< cats.size(); i++){
			cats.get(i).setPois(new Vector<VisionGeoPoi>());
			unlinkPois(cats.get(i).getSubCategories());
		}
	}
	
}
