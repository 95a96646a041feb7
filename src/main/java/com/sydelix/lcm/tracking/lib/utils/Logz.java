/*
 * Tracking log calls, done entirely by the inherited VolleyLog methods.
 */
package com.sydelix.lcm.tracking.lib.utils;

import com.sydelix.lcm.util.VolleyLog;

public class Logz extends VolleyLog {
}
