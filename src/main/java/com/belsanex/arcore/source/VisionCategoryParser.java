/*
 * Loads a category tree from XML and installs it as the core model's category list. parse opens
 * the source, runs a SAX reader that feeds CategoryHandler, and closes the stream. The handler
 * builds each category from the attributes of its start tag and links it either under an earlier
 * parent or at top level. The model's categories are replaced only in endDocument. Any exception
 * is printed and swallowed, so a parse that throws before the document ends leaves the model
 * untouched.
 */
package com.belsanex.arcore.source;

import android.content.Context;
import android.util.Log;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.model.VisionCategory;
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

public class VisionCategoryParser extends VisionParser {

	
	public VisionCategoryParser(Context ctx, String f) {
		super(ctx, f);
	}

	@Override
	public void parse() {
		try {
			// Get xml source data
			InputStream input = null;
			// Only these two prefixes are fetched remotely; any other value is read as a raw
			// resource name through the context.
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
					// Returning an empty source rather than null stops the parser from opening the
					// referenced system id on its own.
					return new InputSource(new StringReader(""));
				}
			});
			reader.setContentHandler(new CategoryHandler());
			// The inner finally closes the stream even when parsing throws; the outer catch then
			// reports the error.
			try {
				reader.parse(new InputSource(input));
			} finally {
				if (input != null) input.close();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private class CategoryHandler extends DefaultHandler {
		
		/**
		 * Holds top-level categories only; subcategories are reached through their parents' lists.
		 */
		List<VisionCategory> categories = new Vector<VisionCategory>();
		VisionCategory currentCategory;
		StringBuffer	textBuffer = null;
		boolean    	inText = false;
		
		@Override
		public void startDocument() throws SAXException {
		}
		
		@Override
		public void endDocument() throws SAXException {
			// Swapping the list in here means the model sees the new tree only after the whole
			// document has been read.
			VisionCore.core.model.setCategories(this.categories);
			Log.e("Cats", String.valueOf(VisionCore.getCategories().size()));
		}
		
		@Override
		public void startElement(String namespaceURI, String localName,String qName, Attributes atts) throws SAXException {
			if (localName.equals("category")){
				currentCategory = new VisionCategory();
				try {
					
					// Missing attributes come back as "", so a category without an id attribute
					// gets an empty id rather than failing.
					currentCategory.setId(getStringAttribute(atts, "categoryIDStr")); 
					currentCategory.setTitle(getStringAttribute(atts, "categoryTitleStr"));
					currentCategory.setText(getStringAttribute(atts, "categoryTextStr"));
					
					String parentId = getStringAttribute(atts, "categoryParentIDStr");
					// An empty or absent parent id makes this a top-level category.
					if(parentId.equalsIgnoreCase("")){
						currentCategory.setParent(null);
						this.categories.add(currentCategory);
					} else {
						// Only categories already parsed are searched, so a parent must appear
						// earlier in the document than its children.
						VisionCategory parent = VisionModelManager.searchCategoryById(this.categories,parentId,true); 
						if(parent!=null){
							currentCategory.setParent(parent);
							parent.getSubCategories().add(currentCategory);
						} else {
							currentCategory.setParent(null);
							this.categories.add(currentCategory);
						}
					}
					
					// Each icon is created only when its attribute is non-empty. The prefixes keep
					// the three kinds distinct; for category "7" the ids are "icon_7",
					// "selected_7" and "noselected_7".
					String imageStr = getStringAttribute(atts, "categoryIconStr");
					if(!imageStr.equalsIgnoreCase("")){
						VisionImage image = new VisionImage();
						// For non-http values getImageUrl drops the extension, so "pins/red.png"
						// is stored as "pins/red".
						image.setImageURL(getImageUrl(imageStr));
						image.setId("icon_"+currentCategory.getId());
						currentCategory.setIcon(image);
					}
					
					String selectedStr = getStringAttribute(atts, "categorySelectedPoiIconStr");
					if(!selectedStr.equalsIgnoreCase("")){
						VisionImage image = new VisionImage();
						image.setImageURL(getImageUrl(selectedStr));
						image.setId("selected_"+currentCategory.getId());
						currentCategory.setSelectedIcon(image);
					}
					
					String noselectedStr = getStringAttribute(atts, "categoryNoSelectedPoiIconStr");
					if(!noselectedStr.equalsIgnoreCase("")){
						VisionImage image = new VisionImage();
						image.setImageURL(getImageUrl(noselectedStr));
						image.setId("noselected_"+currentCategory.getId());
						currentCategory.setNoSelectedIcon(image);
					}
					
					// The three background images are given no id, unlike the icons above.
					String panelbgStr = getStringAttribute(atts, "categoryPanelBackgroundStr");
					if(!panelbgStr.equalsIgnoreCase("")){
						VisionImage image = new VisionImage();
						image.setImageURL(getImageUrl(panelbgStr));
						currentCategory.setPanelBackground(image);
					}
					
					String arrowbgStr = getStringAttribute(atts, "categoryArrowBackgroundStr");
					if(!arrowbgStr.equalsIgnoreCase("")){
						VisionImage image = new VisionImage();
						image.setImageURL(getImageUrl(arrowbgStr));
						currentCategory.setArrowBackground(image);
					}
					
					String infopanelbgStr = getStringAttribute(atts, "categoryInfoPanelBackgroundStr");
					if(!infopanelbgStr.equalsIgnoreCase("")){
						VisionImage image = new VisionImage();
						image.setImageURL(getImageUrl(infopanelbgStr));
						currentCategory.setInfoPanelBackground(image);
					}
					
				} catch(Exception e){
					// The category was already linked into the tree before the icon steps ran, so
					// a failure there leaves it in place with only some fields set.
					e.printStackTrace();
					currentCategory = null;
				}
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length) {
			if (inText){
		        textBuffer.append(ch, start, length);
		    }
		} 
		
		/**
		 * No work is needed on end tags because each category is complete and linked once its
		 * start tag has been handled.
		 */
		@Override
		public void endElement(String namespaceURI, String localName, String qName)
				throws SAXException {
		}
		
	}
}
