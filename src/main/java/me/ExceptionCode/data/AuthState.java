/*
 * The four authentication states that the commands read for each player from Data.playerStates.
 */
package me.ExceptionCode.data;

public enum AuthState {
	LOGGED_IN, NOT_LOGGED_IN, KEY_NEEDED, NOT_REGISTERED
}
