package com.obnolio.libcore.cache;

/**
 * Reference counts that decide when a recycling drawable's bitmaps may be recycled.
 */
public interface RecyclingInterface {
	
	public	int		getCacheRefCount();
	
	public	int		getDisplayRefCount();
	
	public	boolean	isBeenDisplayed();
	
	/**
	 * Notifies the drawable that it's being displayed.
	 */
	public	void 	setIsDisplayed(boolean isDisplayed);

	/**
	 * Notifies the drawable that it's being cached.
	 */
	public	void 	setIsCached(boolean isCached);
}
