/*
 * Turns an RSS-style XML stream into a list of content items for one news section, using Android's
 * pull parser. parseContent opens the parser, and parseRss walks its events, handing each start
 * tag, end tag and text chunk to a private Parser. Parser keeps a stack of tag names and a
 * parallel stack of State codes. startTag picks a code from the tag name and its parent's code,
 * text writes trimmed text into the current item or media JSON object, and endTag checks nesting
 * and commits finished items and media lists. finish rejects a document whose stacks are not
 * empty.
 */
package com.calvabex.network;

import android.util.Log;
import android.util.Xml;

import com.calvabex.database.ContentTable;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {
	/**
	 * Set to true only after a parse that throws no XmlPullParserException or IOException; the
	 * class itself never sets it back to false.
	 */
	boolean parseSuccess = false;

    public boolean isParseSuccess() {
        return parseSuccess;
    }

    /**
     * Returns null when parsing fails with an XML or IO error. It returns an empty list when a
     * channel has no accepted items. The stream is always closed before returning.
     */
    public ArrayList<ContentTable.ContentItem> parseContent(InputStream inputStream, SectionHandler.NewsSection xmlSection) {
		ArrayList<ContentTable.ContentItem> items = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
	    	// With namespaces off, getName returns prefixed names such as "media:content", which
	    	// match none of the tag cases in startTag and so get the inOther state.
	    	parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
	    	// A null encoding lets the parser detect the encoding from the stream or the XML
	    	// declaration.
	    	parser.setInput(inputStream, null);
            items = parseRss(parser, xmlSection);
            parseSuccess = true;
		} catch (XmlPullParserException | IOException e) {
			Utils.log(NetworkHelper.class.getName(), "Error in parseContent");
			e.printStackTrace();
		} finally {
			try {
				// Runs on both success and failure, so the caller must not reuse the stream
				// afterwards.
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

        Log.d("MF", "XmlParser: COUNT = " + ((items != null) ? items.size() : 0));
		return items;
	}
	
	/**
	 * Starts from the parser's current event (START_DOCUMENT right after setInput), so the loop
	 * sees every event up to END_DOCUMENT.
	 */
	private ArrayList<ContentTable.ContentItem> parseRss(XmlPullParser parser, SectionHandler.NewsSection xmlSection) throws XmlPullParserException, IOException {
		int eventType = parser.getEventType();
		Parser state = new Parser(parser, xmlSection);
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				state.startTag(parser.getName());
                break;
			case XmlPullParser.END_TAG:
				state.endTag(parser.getName());
                break;
			case XmlPullParser.TEXT:
				state.text(parser.getText());
				break;
			}
			
			// Other event types, such as comments and processing instructions, are skipped without
			// changing the stacks.
			eventType = parser.next();
		}
		
		return state.finish();
	}
	
	/**
	 * Int codes pushed on Parser.states; each names where the parser is, so text() knows which
	 * field the text belongs to.
	 */
	@Retention(RetentionPolicy.SOURCE)
	private @interface State {
		int inRss                = 1;
		int inChannel            = 2;
		int inItem               = 3;
		int inItemTitle          = 4;
		int inItemDescription    = 5;
		int inItemContent        = 6;
		int inItemLink           = 7;
		int inItemGuid           = 8;
		int inItemPaid           = 9;
		int inItemLastUpdate     = 10;
		int inItemPubDate        = 11;
		int inItemAuthor         = 12;
		int inItemEnclosureUrl   = 13;
		int inItemCaption        = 14;
		int inItemDfxp           = 15;
		int inItemComments       = 16;
		int inItemShareUrl       = 17;
		int inMultiMedia         = 18;
		int inMedia              = 19;
		int inMediaShareUrl      = 20;
		int inMediaThumbnail     = 21;
		int inMediaLink          = 22;
		int inMediaDfxp          = 23;
		int inMediaCaption       = 24;
		/**
		 * Pushed for unknown or misplaced tags. For example, a title directly under channel sits
		 * on inChannel, not inItem, so its text is ignored.
		 */
		int inOther              = 25;
		int inVideoGroup         = 26;
        int inGeoFlag            = 27;
	}
	
	/**
	 * Holds the parse state for one document, so a new instance is needed per stream.
	 */
	private static class Parser {
		JSONObject mediaObject;
		JSONArray mediaArray;
		XmlPullParser xmlParser;
		/**
		 * states and tags are pushed together in startTag and popped together in endTag, so they
		 * always have the same depth.
		 */
		Stack<Integer> states = new Stack<>();
		Stack<String> tags = new Stack<>();
		/**
		 * Stays null until a channel inside rss starts; finish then returns null for a document
		 * with no such channel.
		 */
		ArrayList<ContentTable.ContentItem> items = null;
		ContentTable.ContentItem item = null;
		SectionHandler.NewsSection xmlSection;
		boolean foundRss = false;
		boolean foundChannel = false;
        /**
         * Both flags are reset at each item start; endTag reads them to decide whether the item is
         * kept.
         */
        boolean foundItemTitle;
        boolean foundItemDescription;
		
		private Parser(XmlPullParser parser, SectionHandler.NewsSection xmlSection) {
			this.xmlParser = parser;
			this.xmlSection = xmlSection;
			mediaObject = null;
			mediaArray = null;
		}
		
		/**
		 * Called after END_DOCUMENT; any tag still open on the stacks means the document was
		 * truncated.
		 */
		private ArrayList<ContentTable.ContentItem> finish() throws XmlPullParserException {
			if (!states.isEmpty() || !tags.isEmpty()) {
				throw new XmlPullParserException("Unmatched start tags");
			}
			
			return items;
		}
		
		/**
		 * The tag name is pushed before the switch, and the chosen state after it, keeping both
		 * stacks aligned for endTag.
		 */
		private void startTag(String tag) throws XmlPullParserException {
			tags.push(tag);
			int state;
			
			switch (tag) {
			case "rss":
				// Only a root-level rss counts; an rss nested anywhere else gets inOther.
				if (states.isEmpty()) {
					if (foundRss) {
						throw new XmlPullParserException("Found second rss section");
					}
					
					foundRss = true;
					state = State.inRss;
				} else {
					state = State.inOther;
				}
				
				break;
			case "channel":
				if (states.peek() == State.inRss) {
					if (foundChannel) {
						throw new XmlPullParserException("Found second channel section");
					}
					
					// A fresh list is made here, so items are collected only from the single
					// allowed channel.
					items = new ArrayList<>();
					foundChannel = true;
					state = State.inChannel;
				} else {
					state = State.inOther;
				}
				
				break;
			case "item":
            case "entry":    // atom
				if (states.peek() == State.inChannel) {
					item = new ContentTable.ContentItem();
					// Items default to paid; a later paid element can override this in text().
					item.setIsPaid(true);
					item.setSectionId(xmlSection.mSectionId);
					item.setType("story");
                    foundItemTitle = false;
                    foundItemDescription = false;
					state = State.inItem;
				} else {
					state = State.inOther;
				}
				
				break;
			case "title":
				if (states.peek() == State.inItem) {
					state = State.inItemTitle;
				} else {
					state = State.inOther;
				}
				
				break;
			case "description":
				if (states.peek() == State.inItem) {
                    // Marked at the start tag, so an empty description element is enough to keep
                    // the item.
                    foundItemDescription = true;
					state = State.inItemDescription;
				} else {
					state = State.inOther;
				}
				
				break;
			case "content":
				if (states.peek() == State.inItem) {
					state = State.inItemContent;
				} else {
					state = State.inOther;
				}
				
				break;
			case "link":
				if (states.peek() == State.inItem) {
					state = State.inItemLink;
				} else if (states.peek() == State.inMedia) {
					state = State.inMediaLink;
				} else {
					state = State.inOther;
				}
				
				break;
			// createdDate fills the item's pubDate, while pubDate below fills its modified date.
			case "createdDate":
				if (states.peek() == State.inItem) {
					state = State.inItemPubDate;
				} else {
					state = State.inOther;
				}
				
				break;
			case "pubDate":
				if (states.peek() == State.inItem) {
					state = State.inItemLastUpdate;
				} else {
					state = State.inOther;
				}
				
				break;
			case "author":
				if (states.peek() == State.inItem) {
					state = State.inItemAuthor;
				} else {
					state = State.inOther;
				}
				
				break;
			case "enclosure":
				if (states.peek() == State.inItem) {
					// The enclosure URL comes from an attribute, not text, so it is stored here at
					// the start tag.
					String url = xmlParser.getAttributeValue(null, "url");
					if (url != null) {
						item.setIconPath(url.trim());
					}
					state = State.inItemEnclosureUrl;
				} else {
					state = State.inOther;
				}
				
				break;
			case "enclosureurl":
				if (states.peek() == State.inItem) {
					state = State.inItemEnclosureUrl;
				} else {
					state = State.inOther;
				}
				
				break;
			case "caption":
				if (states.peek() == State.inItem) {
					state = State.inItemCaption;
				} else if (states.peek() == State.inMedia) {
					state = State.inMediaCaption;
				} else {
					state = State.inOther;
				}
				
				break;
			case "dfxp":
				if (states.peek() == State.inItem) {
					state = State.inItemDfxp;
				} else if (states.peek() == State.inMedia) {
					state = State.inMediaDfxp;
				} else {
					state = State.inOther;
				}
				
				break;
			case "comments":
				if (states.peek() == State.inItem) {
					state = State.inItemComments;
				} else {
					state = State.inOther;
				}
				
				break;
			case "guid":
				if (states.peek() == State.inItem) {
					state = State.inItemGuid;
				} else {
					state = State.inOther;
				}
				
				break;
			case "paid":
				if (states.peek() == State.inItem) {
					state = State.inItemPaid;
				} else {
					state = State.inOther;
				}
				
				break;
			case "multimedia":
				if (states.peek() == State.inItem) {
					// A new array per multimedia element; endTag serialises it into the item.
					mediaArray = new JSONArray();
					state = State.inMultiMedia;
				} else {
					state = State.inOther;
				}
				
				break;
			case "share_url":
				if (states.peek() == State.inItem) {
					state = State.inItemShareUrl;
				}else if (states.peek() == State.inMedia) {
					state = State.inMediaShareUrl;
				} else {
					state = State.inOther;
				}
				
				break;
			case "media":
				if (states.peek() == State.inMultiMedia) {
					// The media type attribute is stored at once; if the attribute is missing,
					// org.json's put with a null value stores no key.
					mediaObject = new JSONObject();
					
					try {
						String type = xmlParser.getAttributeValue(null, "type");
						mediaObject.put("type", type);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					state = State.inMedia;
				} else {
					state = State.inOther;
				}
				
				break;
			case "thumbnail":
				if (states.peek() == State.inMedia) {
					state = State.inMediaThumbnail;
				} else {
					state = State.inOther;
				}
				
				break;
			case "video_group":
				if (states.peek() == State.inItem) {
					state = State.inVideoGroup;
				} else {
					state = State.inOther;
				}
				
				break;
			default:
				state = State.inOther;
				break;
			}
			
			// Every start tag pushes exactly one state, including inOther, so endTag can always
			// pop one.
			states.push(state);
		}
		
		/**
		 * Only item, media and multimedia end tags do work beyond popping the stacks; all other
		 * tags just close their state.
		 */
		private void endTag(String tag) throws XmlPullParserException {
			if (states.isEmpty() || tags.isEmpty()) {
				throw new XmlPullParserException("Too many end tags");
			}
			
			// The popped state tells whether this closing tag was the recognised one (for example
			// an item under channel) or an inOther copy of the same name.
			int state = states.pop();
			
			String startTag = tags.pop();	
			if (!startTag.equals(tag)) {
				throw new XmlPullParserException("Mismatched start and end tags " + '"' + startTag + '"' + " " + '"' + tag + '"');
			}
			
			switch (tag) {
			case "item":
				if (state == State.inItem) {
					// keep only items with a title or description, up to 100 per feed
					if ((foundItemTitle || foundItemDescription) && items.size() < 100) {
						items.add(item);
					}
					item = null;
				}
				
				break;
			case "media":
				if (state == State.inMedia) {
					// Media objects past the first 100 in one multimedia element are dropped.
					if (mediaArray.length() < 100) {
						mediaArray.put(mediaObject);
					}
					
					mediaObject = null;
				}
				
				break;
			case "multimedia":
				if (state == State.inMultiMedia) {
					// For example, two media children give a JSON string like
					// [{"type":...},{"type":...}] stored as the item's media list.
					String data = mediaArray.toString();
					item.setMediaList(data);
					mediaArray = null;
				}
				
				break;
			}
		}
		
		/**
		 * Whitespace between tags also arrives here, but it lands in structural states such as
		 * inItem, which the switch ignores.
		 */
		private void text(String text) {
			if (text != null) {
				text = text.trim();
			}
			
			// Text before the root start tag has no state and is skipped.
			if (!states.isEmpty()) {
				int state = states.peek();
				
				switch (state) {
				case State.inItemTitle:
					item.setTitle(text);
                    foundItemTitle = true;
					break;
				case State.inItemLink:
					item.setUrl(text);
					break;
				case State.inItemGuid:
					item.setAssetId(text);
					break;
				case State.inItemPaid:
					if (text != null) {
						// Any positive number marks the item paid; for example, "0" gives false
						// and "3" gives true.
						item.setIsPaid(Integer.parseInt(text) > 0);
					}
					
					break;
				case State.inItemPubDate:
					try {
						// The date string is parsed with Date's string constructor and then
						// formatted in the device's default time zone. Timestamp.valueOf rebuilds
						// it from that text, so the seconds field is kept and milliseconds are
						// lost. On a parse error the item keeps no pubDate.
						Date pubDate = new Date(text);
						String localDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(pubDate);
						Timestamp timeStamp = Timestamp.valueOf(localDate);
						item.setPubDate(timeStamp);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				case State.inItemLastUpdate:
					try {
						Date modifiedDate = new Date(text);
						String localDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(modifiedDate);
						Timestamp timeStamp = Timestamp.valueOf(localDate);
						item.setModifiedPubDate(timeStamp);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				case State.inItemAuthor:
					item.setAuthor(text);
					break;
				case State.inItemCaption:
					item.setCaption(text);
					break;
				case State.inItemComments:
					item.setCommentsUrl(text);
					break;
				case State.inItemShareUrl:
					if (text != null) {
						item.setShareUrl(text.trim());
					} else {
						item.setShareUrl(null);
					}

					break;
				case State.inMediaShareUrl:
					try {
						if (text != null) {
							mediaObject.put("share_url", text.trim());
						} else {
							// In org.json, putting a null value removes the key, so the object
							// ends up with no share_url entry.
							mediaObject.put("share_url", null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
				case State.inItemContent:
					item.setContent(text);
					break;
				case State.inItemDescription:
					item.setDescription(text);
                    foundItemDescription = true;
					break;
				case State.inMediaThumbnail:
					try {
						if (text != null) {
							mediaObject.put("thumbnail", text.trim());
						} else {
							mediaObject.put("thumbnail", null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
				case State.inMediaLink:
					try {
						if (text != null) {
							mediaObject.put("media", text.trim());
						} else {
							mediaObject.put("media", null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
				case State.inMediaDfxp:
					try {
						if (text != null) {
							mediaObject.put("dfxp", text.trim());
						} else {
							mediaObject.put("dfxp", null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
				case State.inItemDfxp:
					item.setDfxpUrl(text);
					break;
				case State.inMediaCaption:
					try {
						if (text != null) {
							mediaObject.put("caption", text.trim());
						} else {
							mediaObject.put("caption", null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
				case State.inVideoGroup:
					if (text != null) {
						item.setVideoGroup(text.trim());
					} else {
						item.setVideoGroup(null);
					}
					
					break;
				case State.inGeoFlag:
                    if (text != null) {
                        item.setGeoFlag(Integer.parseInt(text));
                    }

                    break;
				}
			}
		}
	}
}
