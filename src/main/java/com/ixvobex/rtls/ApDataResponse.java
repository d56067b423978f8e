/*
 * Response carrying the base code and message plus one ApInfo record; toString prints five of that
 * record's fields.
 */
package com.ixvobex.rtls;

class ApDataResponse extends BaseResponse {

  public ApInfo apData;

  @Override
  public String toString() {
	String apAttri = "apno: " + apData.apno +",rssi: " + apData.rssi + ",seq_no: "+ apData.seqNo +",uodFlag: " + apData.uodFlag +",hotzone_message: " + apData.hotzoneMessage;

    String toReturn = "Code = " + code + ", Msg = " + message + ", Data = [\n";

    toReturn += apAttri + "]";

    return toReturn;
  }

}
