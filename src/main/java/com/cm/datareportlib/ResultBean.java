package com.cm.datareportlib;

import java.io.Serializable;

/**
 * Server reply; a report counts as delivered only if success is true.
 */
class ResultBean implements Serializable {
	public boolean success;
	public String msg;
}
