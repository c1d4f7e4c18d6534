package com.selvatix.core.analytics.v1.statistics;

import java.io.Serializable;

/** A controller key in a ControllerKeyLogBean (no code builds one yet). */
public class Key implements Serializable {
	private static final long serialVersionUID = 1L;
}
