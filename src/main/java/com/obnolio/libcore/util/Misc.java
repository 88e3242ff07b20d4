package com.obnolio.libcore.util;

/**
 * 常用工具，与MiscUtils为同一个类（旧名）
 */
public class Misc extends MiscUtils {
}
