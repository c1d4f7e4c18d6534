package com.selvatix.core.analytics.v1.domain;

import java.io.Serializable;

/** One analytics event; travels to LogService as a Serializable intent extra. */
public interface LogBean extends Serializable {
}
