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
	
	private void append2(String code, String val)
	{
		try
		{
			BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
			bw.write(code + "," + val);
			bw.newLine();
			bw.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public void clear()
	{
		if (file.exists())
			file.delete();
	}
	
	public void rewriteExcept(String nt)
	{
		if (values != null && values.containsKey(nt))
		{
			for (Object o : values.keySet())
			{
				String code = (String) o;
				if (!code.equals(nt))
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
	
	public void update(String code, boolean flag)
	{
		if (values != null && values.containsKey(code))
		{
			values.put(code, flag);
			for (Object o : values.keySet())
			{
				String nt = (String) o;
				BufferedWriter bw;
				try
				{
					bw = new BufferedWriter(new FileWriter(file, true));
					bw.write(nt + "," + values.get(nt));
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
	
	public boolean getOrStore(String code, String flag)
	{
		boolean retval = true;
		if (values == null)
			values = new HashMap();
		
		if (values.size() == 0)
		{
			values.put(code, Boolean.valueOf(flag));
			append2(code, flag);
			
		}
		else
		{
			if (values.containsKey(code))
			{
				retval = (Boolean) values.get(code);
			}
			else
			{
				values.put(code, Boolean.valueOf(flag));
				append2(code, flag);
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
			String temp = null;
			
			while ((temp = bfr.readLine()) != null)
			{
				String[] readline = temp.split(",");
				values.put(readline[0], Boolean.valueOf(readline[1]));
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
