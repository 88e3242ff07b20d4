/*
 * Holds the picker's depth choice. It is built through Builder, which defaults to PRO_CITY_DIS,
 * and setShowType can change it after build.
 */
package com.obnolio.controller.citypickerview.style.cityjd;

/**
 * 仿京东城市选择器的配置
 */
public class JDCityConfig {

    /**
     * PRO_CITY：选到市为止；PRO_CITY_DIS：选到区县
     */
    public enum ShowType {
        PRO_CITY, PRO_CITY_DIS
    }

    private ShowType showType;

    private JDCityConfig(Builder builder) {
        this.showType = builder.showType;
    }

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public static class Builder {
        /**
         * A Builder used unchanged gives a picker that goes down to districts.
         */
        private ShowType showType = ShowType.PRO_CITY_DIS;

        public Builder setShowType(ShowType showType) {
            this.showType = showType;
            return this;
        }

        public JDCityConfig build() {
            return new JDCityConfig(this);
        }
    }
}
