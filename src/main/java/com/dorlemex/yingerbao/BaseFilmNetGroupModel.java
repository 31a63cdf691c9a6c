/*
 * Holds one group record in public string fields, with no behaviour of its own.
 */
package com.dorlemex.yingerbao;

public class BaseFilmNetGroupModel
{
	public String id;
	public String name;
	public String groupid;
	public String childcount;
	public String other;
}
