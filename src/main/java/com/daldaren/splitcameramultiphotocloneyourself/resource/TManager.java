/*
 * Contract for an indexed set of named resources that can be looked up.
 */
package com.daldaren.splitcameramultiphotocloneyourself.resource;

public interface TManager
{
	int getCount();

	TRes getRes(String name);

	TRes getRes(int index);

	boolean isRes(String name);
}
