/*
 * Shared string keys and codes: SharedPreferences file names (PREFERENCES, FISHFOUNDER), keys such
 * as LANGUAGE, ISACTIVATE and PROBEMAC, and the language codes stored under LANGUAGE. It also
 * holds two mutable static fields that act as process-wide state and reset whenever the process
 * restarts.
 */
package com.drasavia.testfish;

public class Constants {
	public static final String FISHALARM = "FISHALARM";
	public static final String IFISHALARM = "IFISHALARM";
	public static final String SHALLOWALARM = "SHALLOWALARM";
	public static final String MAP = "MAP";
	public static final String FISHID = "FISHID";
	public static final String CHARTSPEED = "CHARTSPEED";
	public static final String ZOOMRANGE = "ZOOMRANGE";
	public static final String DEPTHRANGE = "DEPTHRANGE";
	public static final String CONFIG = "CONFIG";
	/**
	 * Mutable, unlike the keys around it, so any class can change it at run time.
	 */
	public static int chartSpeed = 0;
	public static boolean IFREFRESH = true;
	/**
	 * Two preference files: PREFERENCES holds the language, and FISHFOUNDER holds the activation
	 * flag and probe MAC.
	 */
	public static final String PREFERENCES = "PREFERENCES";
	public static final String FISHFOUNDER = "FISHFOUNDER";
	public static final String ISACTIVATE = "ISACTIVATE";
	public static final String PROBEMAC = "PROBEMAC";
	public static final String LANGUAGE = "LANGUAGE";
	/**
	 * These values equal the literals compared in the activities' onCreate locale chains, so
	 * changing one here also means changing those comparisons.
	 */
	public static final String LANGUAGE_ZH = "zh";
	public static final String LANGUAGE_EN = "en";
	public static final String LANGUAGE_GE = "de";
	public static final String LANGUAGE_RU = "ru_ru";
	public static final String LANGUAGE_KR = "ko";
	public static final String LANGUAGE_PT = "pt_pt";
	public static final String LANGUAGE_JP = "ja";
	public static final String LANGUAGE_SP = "es_es";	
	public static final String LANGUAGE_FR = "fr";
	public static final String LANGUAGE_NL = "nl_nl";
	public static final String LANGUAGE_PL = "pl_pl";
	public static final String LANGUAGE_HU = "hu_hu";
	public static final String UNIT = "UNIT";
	public static final String SEBSUTUVUTT = "SEBSUTUVUTT";
	public static final String CHANGE_LANGUAGE = "CHANGE_LANGUAGE";
}
