/*
 * Builds a network component set in the inherited registry. The constructor registers five
 * providers and two formats, each from string-table entries read at construction.
 */
package app.model;

import strings.StringTable;

import registry.ComponentRegistry;

/**
 * Section du réseau
 *
 */
public class NetworkSection extends ComponentRegistry {

	/** Constructeur par défaut */
	public NetworkSection() {
		super(StringTable.get(2803));

		String pathOne = StringTable.get(2804);
		String pathTwo = StringTable.get(2805);
		String pathThree = StringTable.get(2806);
		// The value held in pathThree goes first here, while the next call passes the variables in
		// declared order, so each call's argument order must be kept as written.
		addProvider(pathThree, pathOne, pathTwo);

		pathOne = StringTable.get(2807);
		pathTwo = StringTable.get(2808);
		String path = StringTable.get(2810);
		pathThree = StringTable.get(2809);
		addProvider(pathOne, pathTwo, pathThree);
		// Shares entry 2809, held in pathThree, as its third argument with the provider registered
		// just above.
		addProvider(path, StringTable.get(2811), pathThree);

		pathOne = StringTable.get(2812);
		pathTwo = StringTable.get(2814);
		pathThree = StringTable.get(2813);
		addProvider(pathTwo, pathOne, pathThree);
		// Reuses entry 2808 as its second argument, the same as the second provider.
		addProvider(StringTable.get(2815), StringTable.get(2808),
				StringTable.get(2816));

		addFormat(StringTable.get(2817), StringTable.get(2818));
		addFormat(StringTable.get(2819), StringTable.get(2820));
	}
}
