package com.obnolio.libcore.cache;

/**
 *  Disk LRU磁盘
 */                  
public class DiskLruCache {
    
}
