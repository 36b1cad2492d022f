package com.zm.cccharge.jsonrpc;

/**
 * JSON-RPC调用失败：服务端返回error、HTTP状态错误或应答无法解析
 */
public class JSONRPCException extends Exception {

	/**
	 * Exception is Serializable, and the fixed id keeps the serialized form stable.
	 */
	private static final long serialVersionUID = 1L;

	public JSONRPCException(String message) {
		super(message);
	}

	public JSONRPCException(String message, Throwable cause) {
		super(message, cause);
	}
}
