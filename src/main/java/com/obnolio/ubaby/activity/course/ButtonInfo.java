/*
 * Holds one server-configured button: its label, target url and show flag.
 */
package com.obnolio.ubaby.activity.course;

public class ButtonInfo {
    public String title;

 
    public String url;
    
    public  String  showFlag;//是否展示按钮  	1--展示

}
