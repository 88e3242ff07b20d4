package com.obnolio.libcore.cache.exception;

/**
 * 描述：接口请求失败
 */
public class CacheException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 错误码，没有时为0
	 */
	private int errno;

	/**
	 * @param module 模块
	 * @param action 接口
	 * @param params 请求参数
	 * @param detail 返回内容或错误说明
	 */
	public CacheException(String module, String action, Object params, Object detail) {
		super(module + "@" + action + " params:" + params + " result:" + detail);
	}

	public CacheException(String url, Object params, Object detail) {
		super(url + " params:" + params + " result:" + detail);
	}

	public CacheException(int errno, String message) {
		super(message);
		this.errno = errno;
	}

	public int getErrno() {
		return errno;
	}
}
