/*
 * Holds one update entry: a component name with its type code, content, version, date, delta
 * source, file name and size. It can be built from separate values, from a type alone with
 * defaults, or from a cursor row. The type comes from the component name, except in the type-only
 * constructor.
 */
package com.miterix.ead21;

import android.database.Cursor;

public class Update {
	public int rowid;
	public int type;
	public String component;
	public String content;
	public int version;
	public int date;
	public int delta_from;
	public String filename;
	public float size;

	public static final int IDLE = 0;
	public static final int UPDATE = 1;
	public static final int APP = 2;
	public static final int DICTIONARY = 3;
	public static final int SOUND = 4;
	public static final int SOUND_DELTA = 5;
	public static final int GRAMMAR = 6;
	public static final int SERVER = 99;

	/**
	 * Indexed by type code, so a name's position is its type; SERVER has no entry here.
	 */
	public static final String component_names[] = { "", "download", "app",
			"dict", "sound", "delta", "grammar" };

	public Update(int id, String component, String content, int version,
			int date, int delta_from, String filename, float size) {
		this.rowid = id;
		this.type = componentToType(component);
		this.component = component;
		this.content = content;
		this.version = version;
		this.date = date;
		this.delta_from = delta_from;
		this.filename = filename;
		this.size = size;
	}

	public Update(int type) {
		this.rowid = 0;
		this.type = type;
		// type must be SERVER or 0 to 6, since any other value indexes past component_names. Only
		// UPDATE gets a file name, UpdateDb.UPDATE_DB.
		this.component = (type == SERVER) ? "server" : component_names[type];
		this.content = "";
		this.version = 1;
		this.date = 0;
		this.delta_from = 0;
		this.filename = (type == UPDATE) ? UpdateDb.UPDATE_DB : "";
		this.size = 0;
	}

	/**
	 * The cursor's columns must come in the order rowid, component, content, version, date,
	 * delta_from, filename, size.
	 */
	public Update(Cursor cursor) {
		this.rowid = cursor.getInt(0);
		this.component = cursor.getString(1);
		this.type = componentToType(this.component);
		this.content = cursor.getString(2);
		this.version = cursor.getInt(3);
		this.date = cursor.getInt(4);
		this.delta_from = cursor.getInt(5);
		this.filename = cursor.getString(6);
		this.size = cursor.getFloat(7);
	}

	/**
	 * Returns the index of the matching name. An unknown name or null gives IDLE, and so does
	 * "server", which yields IDLE rather than SERVER.
	 */
	private static int componentToType(String component) {
		int type = IDLE;
		for (int i = 0; i < component_names.length; i++) {
			if (component_names[i].equals(component)) {
				type = i;
			}
		}
		return type;
	}
}
