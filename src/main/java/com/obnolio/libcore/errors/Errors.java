/*
 * Enumerates errors, each packing a type and a code into one number that prefixes its message.
 */
package com.obnolio.libcore.errors;

/** 
 * 错误类 
 */  
public enum Errors {  
  // 数据库相关错误  
  SettingsDBUpgradeErrors("settings DB upgrade error: dbver 42 to 43", 0, getDBErrorType()), 
  ;  
  
  private static final int ERROR_TYPE_DB = 1;  
  // 错误类型在错误号中的位移
  private static final int ERROR_TYPE_SHIT = 1 << 4;  
  
  private final String errorMsg;  
  private final int errorCode;  
  private final int errorType;
  private final int errorNumber;  
  
  
  
  /** 
   * 构造方法 
   *  
   * @param errorMsg 
   * @param errorCode 
   * @param errorType 
   */  
  private Errors(String errorMsg,final int errorCode, final int errorType) {  
    this.errorMsg = errorMsg;  
    this.errorCode = errorCode;  
    this.errorType = errorType;  
    // The type is shifted left by ERROR_TYPE_SHIT (16 bits), so SettingsDBUpgradeErrors gets (1 <<
    // 16) | 0 = 65536. Codes must stay below 65536 or they overlap the type bits.
    this.errorNumber = (errorType << ERROR_TYPE_SHIT) | (errorCode); 
  }  
  
  public String getErrorMsg() {  
    // Concatenates the decimal error number, the literal "12" and the message, e.g.
    // "6553612settings DB upgrade error...".
    return Integer.toString(getErrorNumber()) + "12"+ this.errorMsg;  
  }  
  /** 
   * 错误号 
   *  
   * @return 
   */  
  private int getErrorNumber() {  
    return errorNumber;  
  } 
  
  /**
   * 数据库相关错误
   * @return
   */
  private final static int getDBErrorType() {  
	 
	    // ERROR_TYPE_DB is a compile-time constant, so it is already 1 when the enum constant is
	    // built.
	    return ERROR_TYPE_DB; 
  } 
   
}
