/*
 * Empty class with no fields, no methods and no superclass other than Object.
 */
package com.alrebex.hiopennet.model;

public class PlainModel {
}
