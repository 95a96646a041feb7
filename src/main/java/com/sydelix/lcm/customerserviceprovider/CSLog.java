/*
 * Customer-service log calls, done entirely by the inherited VolleyLog methods.
 */
package com.sydelix.lcm.customerserviceprovider;

import com.sydelix.lcm.util.VolleyLog;

public class CSLog extends VolleyLog {
}
