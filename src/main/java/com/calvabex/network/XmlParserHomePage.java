package com.calvabex.network;

/**
 * The RSS parser used for the home page grid, where a section's feed is read for its first
 * story image (NetworkHelper.getSectionImage). The feed format is the one XmlParser reads.
 */
public class XmlParserHomePage extends XmlParser {
}
