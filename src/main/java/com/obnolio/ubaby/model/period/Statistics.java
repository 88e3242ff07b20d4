/*
 * Plain mutable data holder with public fields and no methods; callers set and read the fields
 * directly, and three nested types group related values.
 */
package com.obnolio.ubaby.model.period;

public class Statistics {
    
    /**
     * Non-static inner class, so creating one needs an enclosing Statistics instance, as in
     * stats.new Field(); the same applies to SymField and WeightField.
     */
    public class Field{
        public String id;
        public String name;
        public String xCoord;
        public String yCoord;
        public float  decimal;
    }
    
    public class SymField{
        public int frequency_1;
        public int frequency_2;
        public int frequency_3;
        public int frequency_4;

    }
    
    public class WeightField{
        /**
         * Weight strings default to empty rather than null, while the numeric summaries start at
         * zero.
         */
        public String lastWeight = "";
        public String earlyWeight = "";
        public float maxWeight = 0;
        public float minWeight = 0;
        public float avgWeight = 0;
    }
    /**
     * Stays null until a caller assigns it; fields and symField below behave the same way.
     */
    public WeightField weightField;
    
    public Field fields;
    public SymField symField;
    
    public String content = "";
    public String title = "";
    public String brief = "";
    public String factorValue = "";
    public String dateline = "";
    public String temperatureValue = "";
    public long datetime = 0L;
    
    public int id = 0;
    
    public int totalDays = 0;
    public int frequency_1 = 0;
    public int frequency_2 = 0;
    public int frequency_3 = 0;
    public boolean hasValidData = false;
    
    public boolean isSex = false;
    public boolean isEgg = false;
    public boolean isDanger = false;
    public float temperature = 0;
    public float weight = 0;
    public float hightTemperature = 0;
    public float lowerTemperature = 0;
    public float avgTemperature = 0;
    
    public int maxFetalMovement = 0;
    public int minFetalMovement = 0;
    public int maxFHR = 0;
    public int minFHR = 0;    
}
