/*
 * A reply carrying a list of books, each a BookMasterModel made only of string fields with plain
 * getters and setters.
 */
package com.branerio.model;

import java.util.ArrayList;

public class BookListModel extends BaseModel
{
	/**
	 * getData returns the held list itself, not a copy, so changes to it change the model. It is
	 * null until setData is called.
	 */
	private ArrayList<BookMasterModel> data;

	public ArrayList<BookMasterModel> getData()
	{
		return data;
	}

	public void setData(ArrayList<BookMasterModel> data)
	{
		this.data = data;
	}

	/**
	 * Static, so instances can be made without an enclosing BookListModel.
	 */
	public static class BookMasterModel
	{
		/**
		 * Every field is a string, size and download included, so any number in them must be
		 * parsed by whoever reads the model.
		 */
		private String id;
		private String name;
		private String author;
		private String size;
		private String pic;
		private String desc;
		private String file;
		private String pkg;
		private String tag;
		private String download;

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

		public String getAuthor()
		{
			return author;
		}

		public void setAuthor(String author)
		{
			this.author = author;
		}

		public String getSize()
		{
			return size;
		}

		public void setSize(String size)
		{
			this.size = size;
		}

		public String getPic()
		{
			return pic;
		}

		public void setPic(String pic)
		{
			this.pic = pic;
		}

		public String getDesc()
		{
			return desc;
		}

		public void setDesc(String desc)
		{
			this.desc = desc;
		}

		public String getFile()
		{
			return file;
		}

		public void setFile(String file)
		{
			this.file = file;
		}

		public String getPkg()
		{
			return pkg;
		}

		public void setPkg(String pkg)
		{
			this.pkg = pkg;
		}

		public String getTag()
		{
			return tag;
		}

		public void setTag(String tag)
		{
			this.tag = tag;
		}

		public String getDownload()
		{
			return download;
		}

		public void setDownload(String download)
		{
			this.download = download;
		}
	}
}
