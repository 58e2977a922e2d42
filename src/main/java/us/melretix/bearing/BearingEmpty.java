/*
 * Declares an empty final class with no members or behavior.
 */
package us.melretix.bearing;

public final class BearingEmpty {

}
