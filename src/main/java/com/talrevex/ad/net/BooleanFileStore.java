/*
 * Keeps a map from code to boolean flag, mirrored in a comma-separated text file in the app cache
 * directory with one "code,value" line per entry. The constructor loads the file when it exists.
 * getOrStore answers from the map and appends new entries. update and rewriteExcept append further
 * lines rather than truncating the file, so on the next load a later line for a code overrides an
 * earlier one.
 */
package com.talrevex.ad.net;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BooleanFileStore
{
	private File file;
	private Map values;
	
	public BooleanFileStore(Context context, String filename)
	{
		file = new File(context.getCacheDir(), filename);
		if (file.exists())
		{
			this.load();
		}
		else
		{
			if (values == null)
				values = new HashMap();
		}
	}
	
	private void append(String code, String value)
	{
		try
		{
			BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
			bw.write(code + "," + value);
			bw.newLine();
			bw.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the file is deleted; the in-memory map keeps its entries.
	 */
	public void clear()
	{
		if (file.exists())
			file.delete();
	}
	
	/**
	 * Acts only when exceptCode is known, and then appends the current value of every other entry;
	 * the map itself still holds exceptCode.
	 */
	public void rewriteExcept(String exceptCode)
	{
		if (values != null && values.containsKey(exceptCode))
		{
			for (Object o : values.keySet())
			{
				String code = (String) o;
				if (!code.equals(exceptCode))
				{
					BufferedWriter bw;
					try
					{
						bw = new BufferedWriter(new FileWriter(file, true));
						bw.write(code + "," + values.get(code));
						bw.newLine();
						bw.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public void update(String code, boolean value)
	{
		if (values != null && values.containsKey(code))
		{
			values.put(code, value);
			for (Object o : values.keySet())
			{
				String key = (String) o;
				BufferedWriter bw;
				try
				{
					bw = new BufferedWriter(new FileWriter(file, true));
					bw.write(key + "," + values.get(key));
					bw.newLine();
					bw.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns the stored flag for a known code. For a new code it records Boolean.valueOf(value)
	 * and returns true, so getOrStore("A", "false") yields true once and false afterwards.
	 */
	public boolean getOrStore(String code, String value)
	{
		boolean retval = true;
		if (values == null)
			values = new HashMap();
		
		if (values.size() == 0)
		{
			values.put(code, Boolean.valueOf(value));
			append(code, value);
			
		}
		else
		{
			if (values.containsKey(code))
			{
				retval = (Boolean) values.get(code);
			}
			else
			{
				values.put(code, Boolean.valueOf(value));
				append(code, value);
			}
		}
		
		return retval;
	}
	
	public void load()
	{
		if (values == null)
			values = new HashMap();
		
		BufferedReader bfr;
		try
		{
			bfr = new BufferedReader(new FileReader(file));
			String line = null;
			
			while ((line = bfr.readLine()) != null)
			{
				// A line without a comma throws on fields[1]; the catch ends loading there and
				// keeps the entries already read.
				String[] fields = line.split(",");
				values.put(fields[0], Boolean.valueOf(fields[1]));
			}
			bfr.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
