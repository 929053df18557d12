package com.mivorio.dev225140.app214200;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a podcast's RSS 2.0 feed: the channel's title and itunes:author, and one ItemDetails per
 * &lt;item&gt; with its title, subtitle (itunes:subtitle), summary (itunes:summary, else
 * description), the year of its pubDate, and the URLs of its enclosures as entries.
 * Other elements are skipped.
 */
final class ItemParser
{
    private static final String ITUNES_NS = "http://www.itunes.com/dtds/podcast-1.0.dtd";
    private static final Pattern YEAR = Pattern.compile("\\b(\\d{4})\\b");

    private String title = "";
    private String author = "";

    /** The channel's title. */
    String getTitle() {
        return title;
    }

    /** The channel's itunes:author. */
    String getAuthor() {
        return author;
    }

    /**
     * Parses a whole feed; the stream is read to its end but not closed.
     *
     * @throws IOException when the stream can't be read or is no well-formed XML
     */
    List<ItemDetails> parse(InputStream in) throws IOException {
        List<ItemDetails> items = new ArrayList<ItemDetails>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "channel".equals(parser.getName())) {
                    readChannel(parser, items);
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            throw new IOException("Feed is not well-formed: " + e.getMessage());
        }
        return items;
    }

    private void readChannel(XmlPullParser parser, List<ItemDetails> items) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        while (next(parser, depth)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            boolean itunes = ITUNES_NS.equals(parser.getNamespace());
            if ("item".equals(name) && !itunes) {
                items.add(readItem(parser));
            } else if ("title".equals(name) && !itunes) {
                title = readText(parser);
            } else if ("author".equals(name) && itunes) {
                author = readText(parser);
            } else {
                skip(parser);
            }
        }
    }

    private ItemDetails readItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        ItemDetails item = new ItemDetails(this, (byte) 0);
        String description = "";
        int depth = parser.getDepth();
        while (next(parser, depth)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            boolean itunes = ITUNES_NS.equals(parser.getNamespace());
            if ("title".equals(name) && !itunes) {
                item.title = readText(parser);
            } else if ("subtitle".equals(name) && itunes) {
                item.subtitle = readText(parser);
            } else if ("summary".equals(name) && itunes) {
                item.summary = readText(parser);
            } else if ("description".equals(name)) {
                description = readText(parser);
            } else if ("pubDate".equals(name)) {
                Matcher m = YEAR.matcher(readText(parser));
                if (m.find()) {
                    item.year = m.group(1);
                }
            } else if ("enclosure".equals(name)) {
                String url = parser.getAttributeValue(null, "url");
                if (url != null && url.trim().length() > 0) {
                    item.entries.add(url.trim());
                }
                skip(parser);
            } else {
                skip(parser);
            }
        }
        if (item.summary.length() == 0) {
            item.summary = description;
        }
        return item;
    }

    /**
     * Moves to the next event inside the element opened at depth; false at its end tag.
     */
    private static boolean next(XmlPullParser parser, int depth) throws XmlPullParserException, IOException {
        int event = parser.next();
        return event != XmlPullParser.END_DOCUMENT && !(event == XmlPullParser.END_TAG && parser.getDepth() == depth);
    }

    /**
     * The text of the current element (CDATA included), trimmed; leaves the parser on its end tag.
     */
    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        int depth = parser.getDepth();
        while (next(parser, depth)) {
            int event = parser.getEventType();
            if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                text.append(parser.getText());
            }
        }
        return text.toString().trim();
    }

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        while (next(parser, depth)) {
        }
    }
}
