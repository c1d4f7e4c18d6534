/*
 * Serializes one report record to and from a tagged stream: readFrom pulls tags 0 to 10 from the
 * input into the public fields, and writeTo emits the same tags in the same order. Tags 0 to 5 are
 * scalar fields that writeTo always writes; tags 6 to 10 hold a map, a nested object and three
 * lists, written only when non-null. Reading the collections needs a prototype value per tag, kept
 * in static fields shared by every instance.
 */
package com.dataeye.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ReportData extends com.dataeye.b.f implements Cloneable {
	static Map propsDefault;
	static j deviceDefault;
	static ArrayList eventsDefault;
	static ArrayList sessionsDefault;
	static ArrayList tasksDefault;
	public String version = "810205000";
	public String name = "";
	public int type = 0x2;
	public String key = "";
	public String value = "";
	public String extra = "";
	public Map props = null;
	public j device = null;
	public ArrayList events = null;
	public ArrayList sessions = null;
	public ArrayList tasks = null;

	@Override
	public void readFrom(com.dataeye.b.c input) {
		this.version = input.a(0, true);
		this.name = input.a(1, true);
		this.type = input.a(this.type, 2, true);
		this.key = input.a(3, true);
		this.value = input.a(4, true);
		this.extra = input.a(5, true);
		// Prototype instances tell the reader which element types to decode
		if (propsDefault == null) {
			propsDefault = new HashMap();
			propsDefault.put("", "");
		}

		// The flag passed here is false for tags 6 to 10 and true for tags 0 to 5, matching
		// writeTo, which may leave the later tags out.
		this.props = (Map) input.a((Object) propsDefault, 6, false);
		// Each prototype is built on the first read and reused by every later one.
		if (deviceDefault == null) {
			deviceDefault = new j();
		}

		this.device = (j) input.a(deviceDefault, 7, false);
		if (eventsDefault == null) {
			eventsDefault = new ArrayList();
			eventsDefault.add(new i());
		}

		this.events = (ArrayList) input.a((Object) eventsDefault, 8, false);
		if (sessionsDefault == null) {
			sessionsDefault = new ArrayList();
			sessionsDefault.add(new h());
		}

		this.sessions = (ArrayList) input.a((Object) sessionsDefault, 9, false);
		if (tasksDefault == null) {
			tasksDefault = new ArrayList();
			tasksDefault.add(new g());
		}

		this.tasks = (ArrayList) input.a((Object) tasksDefault, 10, false);
	}

	@Override
	public void writeTo(com.dataeye.b.e output) {
		output.a(this.version, 0);
		output.a(this.name, 1);
		output.a(this.type, 2);
		output.a(this.key, 3);
		output.a(this.value, 4);
		output.a(this.extra, 5);
		if (this.props != null) {
			output.a(this.props, 6);
		}

		if (this.device != null) {
			output.a(this.device, 7);
		}

		if (this.events != null) {
			output.a(this.events, 8);
		}

		if (this.sessions != null) {
			output.a(this.sessions, 9);
		}

		if (this.tasks != null) {
			output.a(this.tasks, 10);
		}
	}
}
