/*
 * Record of one parsed item. Its text fields start as empty strings and entries as an empty list,
 * so a fresh instance holds no nulls.
 */
package com.mivorio.dev225140.app214200;

import java.util.ArrayList;
import java.util.List;

final class ItemDetails
{
    String title;
    String subtitle;
    String summary;
	String category;
    String year;
    List entries;

    final ItemParser owner;

    private ItemDetails(ItemParser parser)
    {
        owner = parser;
        title = "";
        subtitle = "";
        summary = "";
		category = "";
        year = "";
        entries = new ArrayList();
    }

	/**
	 * The byte argument only picks this package-visible constructor, which delegates to the
	 * private one.
	 */
	ItemDetails(ItemParser parser, byte unused) {
		this(parser);
	}

}
