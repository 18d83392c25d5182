/*
 * Declares an empty interface: it has no members, so implementing it adds no behavior.
 */
package com.zenrorel.interfaces;

public interface interData {
}
