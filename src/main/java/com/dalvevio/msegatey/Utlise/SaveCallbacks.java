/*
 * An empty final class with no members, on which WeakerAccess warnings are suppressed.
 */
package com.dalvevio.msegatey.Utlise;

@SuppressWarnings("WeakerAccess")
public final class SaveCallbacks
{
}
