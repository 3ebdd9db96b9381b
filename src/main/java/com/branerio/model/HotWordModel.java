/*
 * A reply whose data is a plain list of strings, held and returned without copying.
 */
package com.branerio.model;

import java.util.ArrayList;

public class HotWordModel extends BaseModel
{
	private ArrayList<String> data;

	public ArrayList<String> getData()
	{
		return data;
	}

	public void setData(ArrayList<String> data)
	{
		this.data = data;
	}
}
