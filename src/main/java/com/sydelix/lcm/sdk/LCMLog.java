/*
 * SDK log calls, done entirely by the inherited VolleyLog methods.
 */
package com.sydelix.lcm.sdk;

import com.sydelix.lcm.util.VolleyLog;

public class LCMLog extends VolleyLog {
}
