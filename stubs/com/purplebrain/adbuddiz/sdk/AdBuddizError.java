/*
 * Stand-in for the AdBuddiz error type, which no registry here serves. The stand-in never fails,
 * so it has no values.
 */
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizError {
}
