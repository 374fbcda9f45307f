/*
 * Sets up a ComponentRegistry that only passes one table string to super twice.
 */
package model;

import strings.StringTable;

import registry.ComponentRegistry;

public class SimpleModel extends ComponentRegistry {

	public SimpleModel() {

		super(StringTable.get(5367), StringTable.get(5367));
	}
}
