/*
 * Declares an empty final class with no fields or methods.
 */
package com.cynomex.resources;

public final class ReservedIds {
}
