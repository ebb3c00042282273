/*
 * Holds the app's custom permission names as string constants, grouped in a nested permission
 * class.
 */
package com.rennonix.game.funnyblast;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.rennonix.game.funnyblast.permission.C2D_MESSAGE";
		public static final String JPUSH_MESSAGE = "com.rennonix.game.funnyblast.permission.JPUSH_MESSAGE";
	}
	
}
