/*
 * A reply carrying a list of catalog entries, each only a string id and a name. As in the other
 * models, getData returns the held list itself, and it is null until set.
 */
package com.branerio.model;

import java.util.ArrayList;

public class CatalogModel extends BaseModel
{
	private ArrayList<CatalogMasterModel> data;

	public ArrayList<CatalogMasterModel> getData()
	{
		return data;
	}

	public void setData(ArrayList<CatalogMasterModel> data)
	{
		this.data = data;
	}

	public static class CatalogMasterModel
	{
		private String id;
		private String name;

		public String getId()
		{
			return id;
		}

		public void setId(String id)
		{
			this.id = id;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}
	}
}
