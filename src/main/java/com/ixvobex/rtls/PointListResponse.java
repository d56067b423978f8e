/*
 * Extends BaseResponse with a list of PointRecord entries.
 */
package com.ixvobex.rtls;

import java.util.ArrayList;

class PointListResponse extends BaseResponse {
	public ArrayList<PointRecord> points;
}
