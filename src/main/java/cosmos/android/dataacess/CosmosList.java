/*
 * Ordered, index-based list of ScrVar items backed by an ArrayList. It allows null entries and
 * duplicates. find matches by equals and treats null safely, returning -1 when nothing matches.
 * Inserts report the index where the item landed.
 */
package cosmos.android.dataacess;

import cosmos.android.scrim.ScrVar;

import java.util.ArrayList;

public class CosmosList
{
	private ArrayList<ScrVar> list = new ArrayList<ScrVar>();
	
	public void append(CosmosList Value)
	{
		// The size is read once before the loop, so appending a list to itself doubles it once
		// instead of looping forever.
		int lb = Value.getSize();
		
		for (int i = 0; i < lb; i++)
		{
			insert(Value.get(i));
		}
	}
	
	public ScrVar get(int index)
	{
		return list.get(index);
	}
	
	public int getSize()
	{
		return list.size();
	}
	
	public void remove(int index)
	{
		list.remove(index);
	}
	
	public int find(ScrVar Value)
	{
		return find(Value, 0);
	}
	
	/**
	 * The search starts at StartIndex; a StartIndex past the end returns -1 at once.
	 */
	public int find(ScrVar Value, int StartIndex)
	{
		int ub = list.size();
		
		for (int i = StartIndex; i < ub; i++)
		{
			ScrVar Item = list.get(i);
			
			if (Item == null)
			{
				if (Value == null)
				{
					return i;
				}
			}
			else if (Item.equals(Value))
			{
				return i;
			}
		}
		
		return -1;
	}

	public int insert(ScrVar Value)
	{
		int i = list.size();
		list.add(Value);
		return i;
	}

	public int insert(ScrVar Value, int InsertAt)
	{
		// InsertAt is clamped to the range 0 to size, so out-of-range positions never throw. For
		// example, with 3 items, InsertAt 10 becomes 3 and -2 becomes 0; the clamped index is
		// returned.
		if (InsertAt < 0)
			InsertAt = 0;
		else
		{
			int ub = list.size();
			
			if (InsertAt > ub)
				InsertAt = ub;
		}
		
		list.add(InsertAt, Value);
		return InsertAt;
	}
	
	public void clear()
	{
		list.clear();
	}
}
