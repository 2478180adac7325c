/*
 * Empty Serializable base, so every subclass inherits the Serializable marker.
 */
package com.sina.jr.newshare.lib.model;

import java.io.Serializable;

public class JRBaseModel implements Serializable {
}
