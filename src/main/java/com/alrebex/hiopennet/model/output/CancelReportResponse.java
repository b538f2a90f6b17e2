/*
 * Adds no fields of its own; everything it holds comes from BaseResponse.
 */
package com.alrebex.hiopennet.model.output;

import com.alrebex.hiopennet.model.BaseResponse;

public class CancelReportResponse extends BaseResponse {
}
