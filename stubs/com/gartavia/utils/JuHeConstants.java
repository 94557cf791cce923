/** Stand-in for the aggregator SDK's JuHeConstants (not served by any registry): the game data types. */
package com.gartavia.utils;

/**
 * Data types passed to doJuHeSubmitGameData.
 */
public class JuHeConstants {
	public static final String JUHE_DATA_CREATE_ROLE = "createRole";
	public static final String JUHE_DATA_ROLE_LEVELUP = "levelUp";
	public static final String JUHE_DATA_ROLE_LOGIN = "enterServer";
}
