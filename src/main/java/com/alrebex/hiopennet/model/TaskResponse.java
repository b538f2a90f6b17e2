/*
 * Reply type that carries only the inherited message and statusCode, with no data.
 */
package com.alrebex.hiopennet.model;

public class TaskResponse extends BaseResponse {
}
