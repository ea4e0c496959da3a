/*
 * Media kind of a track, which selects its channel type and name.
 */
package com.dratetro.qm;

public enum DataDefinition {
	PICTURE, SOUND, DATA
}
