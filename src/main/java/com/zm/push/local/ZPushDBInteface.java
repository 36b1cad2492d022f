package com.zm.push.local;

import java.util.ArrayList;

/**
 * 本地存储的统一操作
 */
public interface ZPushDBInteface {

	/**
	 * Fills the caller's list rather than returning a new one.
	 */
	public int load(ArrayList<ZPushDBItem> list);

	public void insert(ZPushDBItem item);

	public void update(ZPushDBItem item);

	public void updateAll(ArrayList<ZPushDBItem> list);

	public void delete(ZPushDBItem item);

	public void deleteAll();

	public void deleteExpired();

	public boolean isExist(ZPushDBItem item);
}
