/*
 * Fields shared by the reply models: a code and a version, both kept as strings. Every subclass
 * except TestModel adds a data field.
 */
package com.branerio.model;

public class BaseModel
{
	private String code;
	private String version;

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}
}
