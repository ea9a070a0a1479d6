/*
 * Picks an index with probability proportional to the weights given to addWeight. A weight of -1
 * keeps its list slot but never wins; an unparsable string is skipped and takes no slot.
 */
package com.talrevex.ad.net;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WeightedRandomPicker
{
	
	private int total = 0;
	
	private List weights = new ArrayList();
	
	public int pick()
	{
		int retval = 0;
		Random rand = new Random();
		
		// With no positive total, 0 is returned.
		if (total > 0)
		{
			int value = rand.nextInt(total);
			for (int i = 0; i < weights.size(); i++)
			{
				if ((Integer) weights.get(i) != -1)
				{
					value -= (Integer) weights.get(i);
					if (value < 0)
					{
						retval = i;
						break;
					}
				}
			}
		}
		
		return retval;
	}
	
	public void addWeight(String _weight)
	{
		try
		{
			int weight = Integer.valueOf(_weight);
			weights.add(weight);
			if (weight != -1)
				total += weight;
		}
		catch (Exception e)
		{
		}
	}
	
}
