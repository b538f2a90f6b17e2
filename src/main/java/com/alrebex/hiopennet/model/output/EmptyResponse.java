/*
 * Declares no fields, so Gson parsing into it ignores every key in the JSON.
 */
package com.alrebex.hiopennet.model.output;

public class EmptyResponse {
}
