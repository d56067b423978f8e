/*
 * Request priority levels declared lowest to highest, so ordinals run from 0 to 3.
 */
package com.ixvobex.rtls;

public enum Priority {
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE
}
