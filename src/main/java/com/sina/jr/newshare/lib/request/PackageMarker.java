/*
 * Empty class with no members or behaviour; it only occupies the request package.
 */
package com.sina.jr.newshare.lib.request;

public class PackageMarker {
}
