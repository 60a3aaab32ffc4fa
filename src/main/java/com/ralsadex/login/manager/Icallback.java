/*
 * Receives a login result as a raw Map; LoginManager forwards results to it.
 */
package com.ralsadex.login.manager;

import java.util.Map;

public interface Icallback {
	public void callback(Map map);
}
