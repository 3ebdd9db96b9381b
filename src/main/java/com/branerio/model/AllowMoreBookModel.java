/*
 * A reply model whose data is a single string, next to the code and version from BaseModel.
 */
package com.branerio.model;

public class AllowMoreBookModel extends BaseModel
{
	private String data;

	public String getData()
	{
		return data;
	}

	public void setData(String data)
	{
		this.data = data;
	}
}
