/*
 * A plain record of one cell's identifiers and CDMA station position; radioType starts as "" and
 * the int fields start at 0 until they are filled.
 */
package com.welmerex.gaea.client.util.location;

/**
 * A mobile cell seen by the phone: country and network codes, area and cell ids, radio type
 * ("gsm", "cdma" ...) and, for CDMA, the base station position in 1/14400 degrees.
 */
public class CellInfo {
	public String mcc;
	public String mnc;
	public int lac;
	public int cellId;
	public String radioType = "";
	public int baseStationLatitude;
	public int baseStationLongitude;
}
