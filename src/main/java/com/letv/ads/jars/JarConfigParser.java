/*
 * Reads an XML configuration from the app assets (ad_jars/ad_jarsconfig.xml) with a SAX parser and
 * turns each item element into a JarEntity. ConfigHandler keeps a state field that records which
 * child element was opened last. The characters callback writes that text into the current entity
 * and then resets the state, so only the first text chunk after a start tag is stored. Each
 * closing item tag appends the entity to the list. Any failure while opening or parsing makes the
 * whole result null instead of a partial list.
 */
package com.letv.ads.jars;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 动态加载jar包配置文件解析类
 * 
 * 
 */
public class JarConfigParser {

	public class JarEntity {

		private String name;
		private String packageName;
		private int version;
		private String description;

		private String title;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public int getVersion() {
			return version;
		}

		public void setVersion(int version) {
			this.version = version;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setDescription(String description) {
			this.description = description;
		}

	}

	private Context context;

	public JarConfigParser(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * 解析assets中的动态jar配置文件
	 * 
	 * @return ArrayList<JarEntity>，解析失败时返回null
	 */
	public ArrayList<JarEntity> parseJarConfig() {
		// Stays null if anything throws, including a missing asset, malformed XML or a non-numeric
		// version, so callers read null as "configuration unreadable" and not as "no jars".
		ArrayList<JarEntity> list = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			ConfigHandler handler = new ConfigHandler();
			parser.parse(context.getResources().getAssets()
					.open("ad_jars" +File.separator+"ad_jarsconfig.xml"), handler);
			list = handler.getJars();

		} catch (Exception e) {
		}
		return list;
	}

	private class ConfigHandler extends DefaultHandler {

		private final int STATE_NAME = 1;
		private final int STATE_PACKAGE_NAME = 2;
		private final int STATE_VERSION = 3;
		private final int STATE_TITLE = 4;
		private final int STATE_DESCRIPTION = 5;

		/**
		 * The entity being filled. It is replaced at each item start tag, and its fields are set
		 * by the child elements that follow.
		 */
		private JarEntity commonJar;
		/**
		 * Zero means no field is awaiting text. Whitespace between tags and unknown elements are
		 * then ignored.
		 */
		private int state = 0;
		private ArrayList<JarEntity> jarList;

		private ConfigHandler() {
		}

		public ArrayList<JarEntity> getJars() {
			return jarList;
		}

		@Override
		public void startDocument() {
			jarList = new ArrayList<JarEntity>();
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) {

			if (localName.equals("jars")) {
				state = 0;
			} else if (localName.equals("item")) {
				// The entity exists only from this point on. Text for name, version and the other
				// fields that arrives before any item start tag would hit a null commonJar.
				commonJar = new JarEntity();
			} else if (localName.equals("name")) {
				state = STATE_NAME;
			} else if (localName.equals("packagename")) {
				state = STATE_PACKAGE_NAME;
			} else if (localName.equals("version")) {
				state = STATE_VERSION;
			} else if (localName.equals("title")) {
				state = STATE_TITLE;
			} else if (localName.equals("desc")) {
				state = STATE_DESCRIPTION;
			} else {
				state = 0;
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// jarList is created in startDocument, so the null check only matters if endElement is
			// reached without a document start.
			if (localName.equals("item") && jarList != null) {
				jarList.add(commonJar);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			String chars = new String(ch, start, length);
			// Each case resets state to 0 right after storing. Later text, such as the whitespace
			// after the closing tag, therefore cannot overwrite the value just stored.
			switch (state) {
			case STATE_NAME:
				commonJar.setName(chars);
				state = 0;
				break;
			case STATE_PACKAGE_NAME:
				commonJar.setPackageName(chars);
				state = 0;
				break;
			case STATE_VERSION:
				// Integer.valueOf throws NumberFormatException for text such as " 3" with spaces.
				// The exception leaves parse and makes parseJarConfig return null.
				commonJar.setVersion(Integer.valueOf(chars));
				state = 0;
				break;
			case STATE_TITLE:
				commonJar.setTitle(chars);
				state = 0;
				break;
			case STATE_DESCRIPTION:
				commonJar.setDescription(chars);
				state = 0;
				break;
			default:
				break;
			}
		}

	}

}
