/*
 * Fixed bounds for cycle length, 0 to 100, and period length, 1 to 20.
 */
package com.obnolio.ubaby.logic;

public class PeriodLogic {

	public Integer getMaxCycleLength(){
		return 100;
	}
	
	public Integer getMinCycleLength(){
		return 0;
	}
	
	public Integer getMaxPeriodLength(){
		return 20;
	}
	
	public Integer getMinPeriodLength(){
		return 1;
	}
	
}
