/*
 * Holds objects parsed from one response together with the raw ResponseInfo and data string, and
 * offers a cursor over them.
 */
package com.base.framework.net;

import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ObjectContainer<T extends AbstractBaseObj> {

	/**
	 * 当前读取到列表的位置
	 */
	private final AtomicInteger mCurrentPostion = new AtomicInteger(0);

	private final List<T> mValues = new ArrayList<>();

	/**
	 * 原响应数据
	 */
	private ResponseInfo responseInfo;

	private String dataString;

	private boolean isList;

	boolean isSingleItem() {
		return mValues.size() == 1;
	}

	boolean isEmpty() {
		return mValues.size() == 0;
	}

	public List<T> getValues() {
		// Returns the live list, so a caller's changes alter the container.
		return mValues;
	}

	public Object getResult() {
		if (mValues.isEmpty()) {
			return null;
		}
		// An empty container gives null; one item with isList false gives that item, while one
		// item with isList true, or two or more, gives the whole list.
		return (mValues.size() == 1 && !isList) ? mValues.get(0) : mValues;
	}

	public T getNextValue() {
		// getAndAdd returns the current position and then moves it on, so with two items the calls
		// yield item 0, item 1, then null.
		return mValues.size() > mCurrentPostion.get() ? mValues.get(mCurrentPostion.getAndAdd(1)) : null;
	}

	public boolean hasNext() {
		return mValues.size() > mCurrentPostion.get();
	}

	public int getCount() {
		return mValues == null ? 0 : mValues.size();
	}

	public void add(T item) {
		mValues.add(item);
	}

	public void addAll(Collection<T> items) {
		mValues.addAll(items);
	}

	public void clear() {
		mValues.clear();
	}

	public ResponseInfo getResponseInfo() {
		return responseInfo;
	}

	public void setResponseInfo(ResponseInfo responseInfo) {
		this.responseInfo = responseInfo;
	}

	public String getDataString() {
		return dataString;
	}

	public void setDataString(String dataString) {
		this.dataString = dataString;
	}

	public T getOrginObj() {
		return mValues.isEmpty() ? null : mValues.get(0);
	}

	public void setList(boolean list) {
		isList = list;
	}

}
