package com.obnolio.ubaby.logic;

/**
 * BabyInfoLogic under the name the knowledge screens use.
 */
public class PregnancyLogic extends BabyInfoLogic {
}
