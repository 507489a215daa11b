/*
 * Mutable record of one fax send, copied to and from a database row column by column.
 */
package com.valrebex.tools;

public final class FaxRecord
{

	public long orderId = 0;
	public String toName = "J";
	public long cost = 0;
	public String toNumber;
	public int toCountry;
	public String filePath = "";
	public String data = "";
	public String errorInfo = "";
	// -1 正在发送  1 发送成功  0 发送失败
	public int status = -1;
	
}
